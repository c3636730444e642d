package secret.app.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Announce;
import secret.app.model.ConversationMessage;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.ui.CircleImageView;
import secret.app.utils.ui.DialogUtils;

/**
 * Lists conversations, one per row, showing the avatar, name, latest system message, time and an
 * unread badge. A tap opens the chat and a long press offers remove or blacklist.
 */
public class MessageOutAdapter extends BaseAdapter {
	List<ConversationMessage> data = null;
	DefaultActivity context = null;
	ArrayList<Announce> announces = null;
	SharedPreferences mSharedPreferences = null;
	SharedPreferences.Editor editor = null;

	public MessageOutAdapter(final DefaultActivity context,
			List<ConversationMessage> data, ArrayList<Announce> announces) {
		this.context = context;
		this.data = data;
		this.announces = announces;

		// The "secret_app" preferences hold "system_message_cache", which removeSystemMessage
		// rewrites. The editor is kept so each removal can reuse it.
		mSharedPreferences = context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Built once per adapter and shown only while a blacklist request runs.
		initWaitingDialog(context);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so the ids of later rows shift when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView_, ViewGroup parent) {

		final ConversationMessage conversationMessage = data.get(position);

		final ConversationMessage item = conversationMessage;
		View convertView = convertView_;
		ViewHolder holder;
		// New rows are inflated without a parent. The holder is attached by the setTag below,
		// which both branches reach, so recycled views find it on their next bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_message, null);

			holder = new ViewHolder();
			holder.text_view_content = (TextView) convertView
					.findViewById(R.id.text_view_content);

			holder.text_view_login = (TextView) convertView
					.findViewById(R.id.text_view_login);
			holder.image_view_seperator = convertView
					.findViewById(R.id.image_view_seperator);
			holder.layout_list_item = convertView
					.findViewById(R.id.layout_list_item);
			holder.text_view_date = (TextView) convertView
					.findViewById(R.id.text_view_date);
			holder.image_view_notification = (ImageView) convertView
					.findViewById(R.id.image_view_notification);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.avatar);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because a recycled row still shows the previous row's avatar.
		DataUtil.setImageViewAvatar(context, holder.avatar, item.avatar,
				item.fid);

		convertView.setTag(holder);
		// Both branches set every themed color, so a recycled row never keeps the other theme's
		// colors.
		if (ThemeSettingActivity.isNightMode(context)) {
			holder.layout_list_item.setBackgroundResource(R.drawable.article_row_bg);
			holder.text_view_login.setTextColor(context.getContext().getResources()
					.getColor(R.color.text_color));
			holder.text_view_date.setTextColor(context.getContext().getResources()
					.getColor(R.color.sub_text_color));
			holder.text_view_content.setTextColor(context.getContext().getResources()
					.getColor(R.color.sub_text_color));
			holder.image_view_seperator.setBackgroundColor(context.getResources()
					.getColor(R.color.seperator));
		} else {
			holder.layout_list_item.setBackgroundColor(Color.WHITE);
			holder.text_view_login.setTextColor(context.getContext().getResources()
					.getColor(R.color.text_color_day));
			holder.text_view_date.setTextColor(context.getContext().getResources()
					.getColor(R.color.sub_text_color_day));
			holder.text_view_content.setTextColor(context.getContext().getResources()
					.getColor(R.color.sub_text_color_day));
			holder.image_view_seperator.setBackgroundColor(context.getResources()
					.getColor(R.color.seperator_day));
		}

		int messageNumber = item.unread_number;

		// The badge counts unread messages plus pending friend requests from the same user. For
		// example, 2 unread and 1 request show noti_3, and a total of 6 or more shows noti_n.
		messageNumber = messageNumber
				+ DataUtil.friendRequestNumber(context, item.fid);

		if (messageNumber > 0) {
			holder.image_view_notification.setVisibility(View.VISIBLE);
			switch (messageNumber) {
			case 1:
				holder.image_view_notification
						.setBackgroundResource(R.drawable.noti_1);
				break;
			case 2:
				holder.image_view_notification
						.setBackgroundResource(R.drawable.noti_2);
				break;
			case 3:
				holder.image_view_notification
						.setBackgroundResource(R.drawable.noti_3);
				break;
			case 4:
				holder.image_view_notification
						.setBackgroundResource(R.drawable.noti_4);
				break;
			case 5:
				holder.image_view_notification
						.setBackgroundResource(R.drawable.noti_5);
				break;
			default:
				holder.image_view_notification
						.setBackgroundResource(R.drawable.noti_n);
			}
		} else {
			holder.image_view_notification.setVisibility(View.GONE);
		}

		holder.text_view_login.setText(item.f_login);
		SpannableStringBuilder str = item.getSystemMessage(context);
		holder.text_view_content.setText(str);
		holder.text_view_date.setText(item.getDisplayTime(context));

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The order must match listeners_edit: 0 removes, 1 blacklists, 2 cancels and does
				// nothing.
				String[] titles_delete = {
						context.getString(R.string.remove_this_system_message),
						context.getString(R.string.add_to_blacklist),
						context.getString(R.string.cancel_back) };

				// message type 105: drift bottle
				if (item.message_type == ConversationMessage.TYPE_BOTTLE) {
					titles_delete[0] = context
							.getString(R.string.remove_drift_bottle);
				}

				View.OnClickListener[] listeners_edit = new View.OnClickListener[] {
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								removeMessage(position);
							}
						},
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The dialog cannot be cancelled and is dismissed in onFinish. The
								// row is removed only on success, and the failure callbacks leave
								// the list unchanged.
								waitingDialog.show();

								SecretClient.addToBlackList(
										context,
										data.get(position).fid,
										new SimpleJSONResponseHandler() {

											@Override
											public void success(
													JSONObject response) {
												removeMessage(position);
												Toast.makeText(
														context,
														context.getString(R.string.add_to_blacklist_successfully),
														Toast.LENGTH_SHORT)
														.show();
											}

											@Override
											public void onFinish() {
												waitingDialog.dismiss();
											}

											@Override
											public void logicalFail(int errCode) {
											}

											@Override
											public void networkFail() {
											}
										});

							}
						},
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						} };

				DialogUtils.showDialog(context.getContext(), titles_delete,
						listeners_edit);

				return false;
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Friend-request handling runs only when this user has a pending count.
				if (DataUtil.friendRequestNumber(context.getContext(), item.fid) != 0) {
					DataUtil.clickFriendRequest(context.getContext(), item.fid);
				}

				// The chat opens only after the RongCloud login flag is set; otherwise a toast is
				// shown. This adapter passes 100 where SayHelloAdapter passes 101.
				if(Contants.isLoginedRongYun){
					ConversationActivityForRongYun.startInstance(context.getContext(),
							100, item.f_login,
							item.f_original_login, item.fid, item.birthday, item.gender,
							item.getDisplayTime(context), item.message.toString(),
							ConversationActivityForRongYun.MESSAGE_TYPE_NONE, "");
				}else{
					Toast.makeText(context.getContext(), R.string.err_rong, Toast.LENGTH_SHORT).show();
				}

			}

		});

		return convertView;
	}

	// remove the message at the given index from the cached json array
	private void removeSystemMessage(int position) {
		// A missing key reads as "[]". Entries other than position are copied in order, so later
		// entries move down by one. For example, with 3 entries and position 1, entries 0 and 2
		// are kept. If position is out of range, the cache is written back unchanged. A parse
		// failure is only printed and nothing is written.
		try {
			JSONArray cache = new JSONArray(mSharedPreferences.getString(
					"system_message_cache", "[]"));
			JSONArray rs = new JSONArray();
			for (int n = 0; n < cache.length(); n++) {
				if (n != position) {
					rs.put(cache.optJSONObject(n));
				}
			}
			editor.putString("system_message_cache", rs.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected ProgressDialog waitingDialog = null;

	/**
	 * Not cancellable, so the back key cannot hide it while a request is pending.
	 */
	private void initWaitingDialog(Context context) {
		waitingDialog = new ProgressDialog(context);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(context.getString(R.string.please_wait));
		waitingDialog.setCancelable(false);
	}

	/**
	 * The cache entry is removed by the same position before data.remove shifts the indices. The
	 * item is read first so its fid is still available for the RongIM calls.
	 */
	private void removeMessage(int position) {
		removeSystemMessage(position);

		ConversationMessage item = data.get(position);

		data.remove(position);
		RongIM.getInstance().removeConversation(context.getContext(),
				io.rong.imlib.RongIMClient.ConversationType.PRIVATE,
				item.fid + "");

		// Drift bottles (type 105) also have their stored messages cleared, not just the
		// conversation entry.
		if (item.message_type == ConversationMessage.TYPE_BOTTLE) {
			RongIM.getInstance().clearMessages(context.getContext(),
					io.rong.imlib.RongIMClient.ConversationType.PRIVATE,
					item.fid + "");
		}

		// The empty view is updated only when the activity provides one.
		if(context.empty_view() != null)
		if (data.size() == 0) {

			context.empty_view().setVisibility(View.VISIBLE);

		} else {
			context.empty_view().setVisibility(View.GONE);
		}
		
		// Tells receivers of this action that the message list changed.
		Intent intent=new Intent("action_system_message_reset_data_only");
		context.getContext().sendBroadcast(intent);

	}

	/**
	 * Caches one row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView text_view_content;

		TextView text_view_login;
		ImageView image_view_notification;
		View image_view_seperator;
		View layout_list_item;
		TextView text_view_date;

		CircleImageView avatar;

	}

}
