/*
 * Binds a list of User records to the rows of a friend list and runs the actions each row offers.
 * Tapping a row opens a RongIM conversation, tapping the avatar opens a profile, and a long press
 * opens a menu to clear messages, delete the friend or blacklist them. When the adapter is built
 * with type 101, both tap and long press offer only removal from the blacklist. Network work goes
 * through SecretClient callbacks or a background thread that reports to the handler. Each request
 * shows the shared waitingDialog first, dismisses it when done, and on success removes the row
 * from data and refreshes the list. The "secret_app" preferences are shared state: they hold the
 * night-mode flag and the cached message and system-message JSON arrays that this adapter edits.
 */
package secret.app.miyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.model.User;
import secret.app.profile.ProfileActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.NetUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;

public class FriendListAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById; the
	 * fields are filled once, when getView inflates a new row.
	 */
	static class ViewHolder {
		Button buttonTalk;
		TextView userName;
		ImageView avatar;
		ImageView imageViewSeperator;
		ImageView imageViewNotification;
		View layout_list_item;
		View layout_avatar;
	}

	/**
	 * Held by reference, not copied, so every removal done here also changes the caller's list.
	 */
	List<User> data = null;
	/**
	 * 101 switches both row taps and long presses to the blacklist-removal menu; any other value
	 * gives the normal friend actions.
	 */
	int type = 0;
	Activity context;

	/**
	 * One spinner reused by every network action; it is built in the constructor, so it exists
	 * before any click handler can run.
	 */
	ProgressDialog waitingDialog;

	public FriendListAdapter(List<User> data, Activity context, int type) {
		this.data = data;
		this.context = context;
		// Preferences are opened before initWaitingDialog and before any getView, because row
		// binding and the menus read the night-mode flag from them.
		mSharedPreferences = context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		this.type = type;
		initWaitingDialog();
	}

	/**
	 * Opened once in the constructor; the editor below is reused by removeUnusedSystemMessage,
	 * while removeMessage makes its own.
	 */
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public User getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift whenever a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			// Night mode is read only when a row is created, so the day styling below stays on
			// that row even if the flag changes later; only the name colour is set again on each
			// bind.
			boolean result = mSharedPreferences
					.getBoolean("tag_is_night_mode", false);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_for_friend_list, null);
			holder = new ViewHolder();
			holder.buttonTalk = ((Button) convertView
					.findViewById(R.id.button_talk));
			holder.userName = ((TextView) convertView
					.findViewById(R.id.text_view_user_name));
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.imageViewSeperator = (ImageView) convertView
					.findViewById(R.id.image_view_seperator);
			holder.imageViewNotification = ((ImageView) convertView
					.findViewById(R.id.image_view_friend_list_notification));
			holder.layout_list_item = convertView
					.findViewById(R.id.layout_list_item);
			holder.layout_avatar = convertView.findViewById(R.id.layout_avatar);
			// The layout's own look serves night mode; day mode overrides the background, the name
			// colour and the avatar frame.
			if (!result) {
				holder.layout_list_item
						.setBackgroundResource(R.drawable.article_row_bg_day);
				holder.userName.setTextColor(getContext().getResources()
						.getColor(R.color.text_color_day));
				holder.avatar.setBackgroundResource(R.drawable.avatar_day);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are attached again on every bind, so a recycled row acts on its current
		// position rather than on the one it was created for.
		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean result = mSharedPreferences.getBoolean(
						"tag_is_night_mode", false);
				if (type == 101)// blacklist mode
					onClickBlackList(position);
				else {
					View dialogView = LayoutInflater.from(getContext())
							.inflate(R.layout.dialog_friend_more, null);
					// The dialog opens on the parent activity when this activity is embedded in
					// one, otherwise on the activity itself.
					Context context = getContext().getParent();
					if (context == null)
						context = getContext();
					final Dialog dialog = new Dialog(context, R.style.dialog);
					
					LinearLayout layout_friend_list_dialog = (LinearLayout) dialogView.findViewById(R.id.layout_friend_list_dialog);
					View layout_clear_message = dialogView.findViewById(R.id.layout_clear_message);
					View layout_delete = dialogView.findViewById(R.id.layout_delete);
					View layout_add_to_blacklist = dialogView.findViewById(R.id.layout_add_to_blacklist);
					View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
					TextView clear_message_text = (TextView) dialogView.findViewById(R.id.clear_message_text);
					TextView clear_friend_text = (TextView) dialogView.findViewById(R.id.clear_friend_text);
					TextView add_black_text = (TextView) dialogView.findViewById(R.id.add_black_text);
					TextView cancle_text = (TextView) dialogView.findViewById(R.id.cancle_text);
					View seperator_01 = dialogView.findViewById(R.id.seperator_01);
					View seperator_02 = dialogView.findViewById(R.id.seperator_02);
					View seperator_03 = dialogView.findViewById(R.id.seperator_03);
					// Day mode restyles the menu; in night mode the dialog layout keeps its own
					// colours.
					if (!result) {
						layout_friend_list_dialog.setBackgroundResource(R.drawable.article_row_bg_day);
						clear_message_text.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
						clear_friend_text.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
						add_black_text.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
						cancle_text.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
						seperator_01.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
						seperator_02.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
						seperator_03.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));		
					}
					// Closes the menu first, then asks for confirmation; only the confirm listener
					// calls removeMessage, and the second listener is empty.
					layout_clear_message.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							DialogUtils.showAlertDialog(getContext(),
									R.string.clear_message_confirm, new OnClickListener() {

										@Override
										public void onClick(View v) {											
												removeMessage(data.get(position).uid);
										}
										
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {												
											
										}
										
									});	
						}
					});
					layout_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onDeleteFriendClicked(position);
							dialog.dismiss();
						}
					});
					layout_add_to_blacklist.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The spinner goes up before the request and comes down in onFinish;
							// the row is dropped only in success, so a network or logical failure
							// leaves the list unchanged and shows no message.
							waitingDialog.show();
							SecretClient.addToBlackList(getContext(), data.get(position).uid, new SimpleJSONResponseHandler() {
								
								@Override
								public void onFinish() {
									waitingDialog.dismiss();									
								}

								@Override
								public void networkFail() {
									
								}

								@Override
								public void logicalFail(int error) {
									
								}

								@Override
								public void success(JSONObject json) {
									removeItem(position);
									Toast.makeText(getContext(), getContext().getString(R.string.add_to_blacklist_successfully), Toast.LENGTH_SHORT).show();
								}
							});
							// The menu closes at once while the request carries on in the
							// background.
							dialog.dismiss();
						}
					});
					layout_cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Touching outside closes the menu just like cancel; the content is set before
					// show so the custom view appears when the dialog opens.
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(dialogView);
					dialog.show();
				}
				return true;
			}
		});
		final User item = data.get(position);
		// The name colour is set on each bind: type 1 users get the admin colour whatever the
		// theme, and all others follow the current night-mode setting.
		if (item.type == 1) {
			holder.userName.setTextColor(getContext().getResources().getColor(
					R.color.is_admin));
		} else if (ThemeSettingActivity.isNightMode(context)) {
			holder.userName.setTextColor(getContext().getResources().getColor(
					R.color.text_color));
		} else {
			holder.userName.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
		}
		holder.layout_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = ProfileActivity.getIntent(getContext(),
						item.uid, item.f_original_login, item.avatar, 0, 1, "", 0);
				getContext().startActivity(intent);
			}
		});
		DataUtil.setImageViewAvatar(context, holder.avatar, item.avatar,
				item.uid);
		holder.userName.setText(item.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A chat opens only once the RongIM login flag is set, otherwise a toast reports
				// the error; for type 1 users an extra trailing argument of 1 is passed to
				// startInstance.
				if (type == 101)// blacklist mode
					onClickBlackList(position);
				else if(Contants.isLoginedRongYun){
					if(item.type == 1){
						ConversationActivityForRongYun.startInstance(getContext(), 100, item.name, item.f_original_login, 
								item.uid, item.birthday ,item.gender, "", "", ConversationActivityForRongYun.MESSAGE_TYPE_NONE, "", 1);						
					}else{
						ConversationActivityForRongYun.startInstance(getContext(), 100, item.name, item.f_original_login, 
							item.uid, item.birthday ,item.gender, "", "", ConversationActivityForRongYun.MESSAGE_TYPE_NONE, "");
					}
				}else{
					Toast.makeText(context,
							R.string.err_rong, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The dot shows whenever the stored and actual counts differ, in either direction.
		if (hasNewMessage(item.uid))
			holder.imageViewNotification.setVisibility(View.VISIBLE);
		else
			holder.imageViewNotification.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Returns the Activity rather than a plain Context, so callers can use getParent and
	 * startActivity on it.
	 */
	Activity getContext() {
		return context;
	}

	/**
	 * position must still be valid in data, or List.remove throws IndexOutOfBoundsException.
	 */
	private void removeItem(int position){
		data.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * A two-item chooser: item 0 opens a second confirm dialog whose positive button calls
	 * removeFromBlackList, and item 1 only closes the chooser.
	 */
	private void onClickBlackList(final int position) {
		String removeBlackList = context.getString(R.string.remove_from_black_list);
		String cancel = context.getString(R.string.cancel);
		final CharSequence[] items = new CharSequence[] { removeBlackList, cancel };
		final AlertDialog alertDialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 移出黑名单列表
					AlertDialog aDialog = new AlertDialog.Builder(context).setMessage(context.getString(R.string.alert_remove_from_black_list)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeFromBlackList(position);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					aDialog.show();
					break;
				case 1:
					dialog.dismiss();
					break;
				}
			}
		}).create();
		alertDialog.setTitle(R.string.please_select);
		alertDialog.show();
	}

	/**
	 * Uses the index captured when the menu opened and follows the same spinner pattern as adding
	 * to the blacklist; failures leave the row in place without a message.
	 */
	private void removeFromBlackList(final int index) {
		waitingDialog.show();
		SecretClient.removeFromBlackList(context, data.get(index).uid, new SimpleJSONResponseHandler() {
			@Override
			public void success(JSONObject json) {
				Toast.makeText(context, context.getString(R.string.remove_from_black_list_successfully), Toast.LENGTH_SHORT).show();
				data.remove(index);
				notifyDataSetChanged();
			}

			@Override
			public void networkFail() {

			}

			@Override
			public void logicalFail(int error) {

			}

			@Override
			public void onFinish() {
				waitingDialog.dismiss();
			}
		});
	}

	/**
	 * Compares the count saved in preferences with the current count from FriendListActivity; for
	 * example, stored 3 and actual 5 gives true, and equal counts give false.
	 */
	private boolean hasNewMessage(int uid) {
		int storedNum = FriendListActivity.getStoredMessageNum(
				mSharedPreferences, uid);
		int actualNum = FriendListActivity.getActualMessageNum(getContext(),
				mSharedPreferences, uid);
		return storedNum != actualNum;
	}

	/**
	 * Clears the private RongIM conversation whose target id is the uid as text, then rewrites the
	 * cached message list in preferences without the matching entry.
	 */
	private void removeMessage(int uid) {
		RongIM.getInstance().clearMessages(context, RongIMClient.ConversationType.PRIVATE, "" + uid);
		String messageCache = mSharedPreferences.getString(
				ConversationActivityForRongYun.getMessageCache(getContext()), "[]");
		try {
			JSONArray array = new JSONArray(messageCache);
			// Only the first entry whose fid matches is picked; index stays -1 when none matches,
			// so the copy keeps every entry. For example, fids [4,7,9] with uid 7 give index 1 and
			// a result of [4,9].
			int index = -1;
			for (int n = 0; n < array.length(); n++) {
				if (array.optJSONObject(n).optInt("fid") == uid) {
					index = n;
					break;
				}
			}
			JSONArray resultArray = new JSONArray();
			for (int n = 0; n < array.length(); n++) {
				if (n != index)
					resultArray.put(array.optJSONObject(n));
			}
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(
					ConversationActivityForRongYun.getMessageCache(getContext()),
					resultArray.toString());
			// commit writes synchronously; a JSONException skips the write and leaves the cache as
			// it was.
			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a confirm dialog that names the friend. On OK, NetUtil.get runs on a new thread and
	 * the outcome is posted to handler, so the list and UI updates happen on the handler's thread.
	 */
	private void onDeleteFriendClicked(final int position) {
		// The friend id is read now and captured for the request thread and the handler message.
		final int fid = data.get(position).uid;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View dialogView = inflater.inflate(
				R.layout.dialog_remove_message_confirm, null);
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
		View layout_dialog_root = dialogView
				.findViewById(R.id.layout_dialog_root);
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
		View seperator1 = dialogView.findViewById(R.id.seperator1);
		View seperator2 = dialogView.findViewById(R.id.seperator2);
		if (!ThemeSettingActivity.isNightMode(getContext())) {
			layout_dialog_root
					.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
		// This is the same view as text_view1; its text becomes the delete prompt, with the
		// friend's name filled into the format string.
		TextView text_view_text = (TextView) dialogView
				.findViewById(R.id.text_view1);
		text_view_text.setText(String.format(
				context.getString(R.string.delete_friend_alert), data
						.get(position).name));
		layout_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				waitingDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// what becomes 1 only when the response's error field is the string "0";
						// any other value, a parse error or a network exception gives 5.
						Message msg = new Message();
						try {
							String result = NetUtil
									.get(context,
											Contants.BASE_URL_ARR,
											Contants.getDeleteFriendUrl(
													SecretApp.getUserId(context),
													fid));
							JSONObject json = new JSONObject(result);
							if (json.optString("error").equals("0")) {
								msg.what = 1;
							} else {
								msg.what = 5;
							}
						} catch (Exception e) {
							msg.what = 5;
							e.printStackTrace();
						} finally {
							// The finally block sends the message on every path, so the handler
							// always dismisses the spinner.
							msg.arg1 = fid;
							msg.arg2 = position;
							handler.sendMessage(msg);
						}
					}
				}).start();
				dialog.dismiss();
				dialog.dismiss();
			}
		});
		layout_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Runs on the looper of the thread that built the adapter; arg1 carries the friend id and arg2
	 * the row position captured when the dialog opened. On success it broadcasts a reset for the
	 * main friend list, drops that friend's system messages, and then removes the row.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waitingDialog.dismiss();
			int fid = msg.arg1;
			int position = msg.arg2;
			if (msg.what == 1) {
				Toast.makeText(context, R.string.successfully_delete_friend,
						Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(
						"action_reset_friend_list_main_activity");
				context.sendBroadcast(intent);
				removeUnusedSystemMessage(fid);
				data.remove(position);
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, R.string.delete_friend_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Keeps every cached system message whose fid differs; for example, fids [2,5,2] with fid 2
	 * leave [5]. It then announces the change by broadcast, and a JSONException skips both the
	 * write and the broadcast.
	 */
	private void removeUnusedSystemMessage(int fid) {
		try {
			JSONArray array = new JSONArray(mSharedPreferences.getString(
					"system_message_cache", "[]"));
			JSONArray resultArray = new JSONArray();
			for (int n = 0; n < array.length(); n++) {
				if (array.optJSONObject(n).optInt("fid") != fid)
					resultArray.put(array.optJSONObject(n));
			}
			editor.putString("system_message_cache", resultArray.toString());
			editor.commit();
			Intent intent = new Intent(
					"action_system_message_reset_data_only");
			context.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not cancelable, so only the dismiss calls in the request callbacks and in handler close it.
	 */
	private void initWaitingDialog() {
		waitingDialog = new ProgressDialog(context);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(context.getString(R.string.please_wait));
		waitingDialog.setCancelable(false);
	}

	/**
	 * Pairs the name view with white, by array index, for SystemUtils.resetTextColor.
	 */
	void resetTextViewColors(ViewHolder holder){
    	TextView [] changeColorTextViews = new TextView[]{holder.userName};
    	int [] oldColors = new int[]{
    			Color.WHITE,
    			};
    	SystemUtils.resetTextColor(context, changeColorTextViews, oldColors);
    }

}
