/*
 * Binds interaction messages to list rows and routes taps. A follow message opens the sender's
 * profile, other messages open the article, and rows with a comment button lead to Publish.
 * Long-press offers read, say hello, reply, delete one and delete all. The deletes change both the
 * HuDongMessage store and this list, so the two must stay in the same order. Hug and
 * follow-article messages show several clickable names instead of one sender.
 */
package secret.app.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Article;
import secret.app.model.HuDongMessage;
import secret.app.profile.ProfileActivity;
import secret.app.publish.Publish;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SayHelloUtils;

/**
 * 互动消息列表（HuDongMessageActivity）。点一行打开倾诉，长按弹出阅读、打招呼、回复、删除、全部删除。
 * 行的位置就是 HuDongMessage 缓存里的位置，列表按页顺序追加。
 */
public class HudongMessageAdapter extends BaseAdapter {
	/**
	 * May be null until the first getView, which then takes the list's own Activity.
	 */
	Activity context;
	List<HuDongMessage> data;
	ProgressDialog waitingDialog;

	// context 是承载互动消息页的 Activity；单独打开时为 null，这时用列表自己的 Activity
	public HudongMessageAdapter(Activity context, List<HuDongMessage> data) {
		this.context = context;
		this.data = data;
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
		// The position serves as the id, matching the store's position-based removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (context == null)
			context = (Activity) parent.getContext();
		// Rows are recycled, so each branch below resets the movement method, the name listener
		// and the comment button's visibility instead of relying on inflated defaults.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_for_message, null);
		final HuDongMessage item = data.get(position);
		TextView text_view_name = (TextView) convertView.findViewById(R.id.text_view_name);
		TextView text_view_date = (TextView) convertView.findViewById(R.id.text_view_date);
		TextView text_view_content = (TextView) convertView.findViewById(R.id.text_view_message_content);
		TextView text_view_reference = (TextView) convertView.findViewById(R.id.text_view_message_reference_content);
		View layout_comment_num = convertView.findViewById(R.id.layout_comment_num);

		text_view_name.setText(item.getUserName(context));
		text_view_date.setText(item.getDataStr());
		text_view_reference.setText(item.getReferenceContent(context));
		if (item.type == HuDongMessage.TYPE_HUG_ME || item.type == HuDongMessage.TYPE_FOLLOW_MY_ARTICLE) {
			// 多人的拥抱和关注：每个名字可点
			text_view_content.setText(item.getUserNames(context));
			text_view_content.setMovementMethod(LinkMovementMethod.getInstance());
			// For these types the name line gets no listener, since the content holds the per-name
			// links.
			text_view_name.setOnClickListener(null);
		} else {
			text_view_content.setText(item.getMessageContent(context));
			text_view_content.setMovementMethod(null);
			text_view_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(ProfileActivity.getIntent(context, item.sender_id, item.sender_login, item.sender_avatar, 0, 1, ""));
				}
			});
		}
		layout_comment_num.setVisibility(item.hasCommentButton() ? View.VISIBLE : View.GONE);
		layout_comment_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reply(item);
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.type == HuDongMessage.TYPE_FOLLOW_ME)
					context.startActivity(ProfileActivity.getIntent(context, item.sender_id, item.sender_login, item.sender_avatar, 0, 1, ""));
				else
					openSecret(item);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMoreDialog(position);
				return true;
			}
		});
		// Day colours and backgrounds are set only outside night mode; in night mode the layout's
		// own values stay.
		if (!ThemeSettingActivity.isNightMode(context)) {
			convertView.findViewById(R.id.layout_list_item_message).setBackgroundResource(R.drawable.article_row_bg_day);
			text_view_name.setTextColor(context.getResources().getColor(R.color.tag_username_day));
			text_view_date.setTextColor(context.getResources().getColor(R.color.tag_little_text_day));
			text_view_content.setTextColor(context.getResources().getColor(R.color.text_color_day));
			text_view_reference.setBackgroundResource(R.drawable.message_reference_bg_day);
		}
		return convertView;
	}

	private void showMoreDialog(final int position) {
		final HuDongMessage item = data.get(position);
		String[] items = new String[] { context.getString(R.string.read_secret), context.getString(R.string.action_say_hello),
				context.getString(R.string.reply), context.getString(R.string.delete_this_message),
				context.getString(R.string.delete_all_message) };
		new AlertDialog.Builder(context).setTitle(R.string.please_select).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cases follow the item order above: 0 read, 1 say hello, 2 reply, 3 delete
				// this message, 4 delete all.
				switch (which) {
				case 0:
					openSecret(item);
					break;
				case 1:
					// One progress dialog is made on first use and reused for later greetings.
					if (waitingDialog == null) {
						waitingDialog = new ProgressDialog(context);
						waitingDialog.setMessage(context.getString(R.string.please_wait));
						waitingDialog.setCancelable(false);
					}
					SayHelloUtils.openSayHelloDialog(context, item.sender_login, item.sender_id, 0, 0, waitingDialog,
							ConversationActivityForRongYun.MESSAGE_TYPE_NONE, "");
					break;
				case 2:
					reply(item);
					break;
				case 3:
					// The store entry is removed at the same position before the list entry, which
					// keeps both aligned; the list is then redrawn.
					HuDongMessage.removeFromMessageList(context, position);
					data.remove(position);
					notifyDataSetChanged();
					break;
				case 4:
					HuDongMessage.removeAllMessage(context);
					data.clear();
					notifyDataSetChanged();
					break;
				}
			}
		}).create().show();
	}

	private void openSecret(HuDongMessage item) {
		Intent intent = new Intent(context, SpecificArticleActivity.class);
		intent.putExtra("launch_type", 2);
		intent.putExtra("article_id", item.getArticleId());
		intent.putExtra("is_launch_from_message", true);
		context.startActivity(intent);
	}

	/**
	 * 评论我的倾诉（status 5）、回复我的评论（status 2）、楼主补充（status 6）；其他类型不能回复。
	 */
	private void reply(HuDongMessage item) {
		// uid is chosen per type: the user's own id for comments on their article, the sender for
		// replies to their comment, and -1 for both append types.
		int status;
		int uid;
		switch (item.type) {
		case HuDongMessage.TYPE_REPLY_MY_ARTICLE:
			status = Publish.STATUS_POST_OWNER_AT_COMMENT;
			uid = SecretApp.getUserId(context);
			break;
		case HuDongMessage.TYPE_REPLY_MY_COMMENT:
			status = Publish.STATUS_POST_AT_COMMENT;
			uid = item.sender_id;
			break;
		case HuDongMessage.TYPE_APPEND_MY_FOLLOW_ARTICLE:
		case HuDongMessage.TYPE_APPEND_MY_REPLY_ARTICLE:
			status = Publish.STATUS_APPEND_COMMET;
			uid = -1;
			break;
		default:
			return;
		}
		// SecretApp.currentSecret is replaced with a bare article holding only the id and uid
		// before Publish opens.
		SecretApp.currentSecret = new Article();
		SecretApp.currentSecret.id = item.getArticleId();
		SecretApp.currentSecret.uid = uid;
		Intent intent = new Intent(context, Publish.class);
		intent.putExtra("comment_id", item.comment_id);
		intent.putExtra("user_name", item.sender_login);
		// Appends carry no target comment or user, so only the other two statuses add
		// at_comment_id and user_id.
		if (status != Publish.STATUS_APPEND_COMMET) {
			intent.putExtra("at_comment_id", item.at_comment_id);
			intent.putExtra("user_id", item.sender_id);
		}
		intent.putExtra("status", status);
		// Started for a result with request code 103, which comes back to the hosting Activity's
		// onActivityResult.
		context.startActivityForResult(intent, 103);
	}
}
