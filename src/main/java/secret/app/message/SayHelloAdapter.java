/*
 * Feeds a list of greeting conversation messages to a list view. Each row layout is inflated once,
 * its child views are cached in a ViewHolder stored as the row's tag, and the row is filled again
 * for each position. Binding sets day-mode colors, loads the avatar, fills the name, message and
 * reference text, hides empty parts, and opens the sender's conversation screen on tap. The
 * caller's list is held by reference, so the view shows changes only after notifyDataSetChanged.
 */
package secret.app.message;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import secret.app.R;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.ConversationMessage;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.DataUtil;

public class SayHelloAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read resources, check night mode and start the conversation screen.
	 */
	Activity context = null;

	/**
	 * Must not be null, since getCount calls size on it directly.
	 */
	ArrayList<ConversationMessage> data = null;

	public SayHelloAdapter(Activity context, ArrayList<ConversationMessage> data) {
		this.context = context;

		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int item) {
		return data.get(item);
	}

	@Override
	public long getItemId(int position) {
		// Gives 0 for each position, so row ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int item, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// With no recycled view, the row is inflated and its views are cached; otherwise the
		// cached holder is read back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.say_hello_row, null);
			holder = new ViewHolder();
			holder.image_view_avatar = (ImageView) convertView
					.findViewById(R.id.image_view_avatar);
			holder.text_view_user_name = (TextView) convertView
					.findViewById(R.id.text_view_user_name);
			holder.text_view_say_hello_message = (TextView) convertView
					.findViewById(R.id.text_view_say_hello_message);

			holder.say_hello_bellow = convertView
					.findViewById(R.id.say_hello_bellow);
			holder.text_view_say_hello_message_from = (TextView) convertView
					.findViewById(R.id.text_view_say_hello_message_from);

			holder.seperator_bottom = convertView
					.findViewById(R.id.seperator_bottom);

			holder.say_hello_main_part = convertView
					.findViewById(R.id.say_hello_main_part);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the last row hides its bottom separator, e.g. position 2 of 3; the other branch
		// restores it on recycled rows.
		if (item == data.size() - 1) {
			holder.seperator_bottom.setVisibility(View.GONE);
		} else {
			holder.seperator_bottom.setVisibility(View.VISIBLE);
		}

		// Colors are set only in day mode; in night mode the row keeps whatever colors it already
		// has, including those from an earlier day-mode bind.
		if (!ThemeSettingActivity.isNightMode(context)) {
			holder.text_view_user_name.setTextColor(context.getResources()
					.getColor(R.color.text_color_day));
			holder.text_view_say_hello_message_from.setTextColor(context.getResources()
					.getColor(R.color.sub_text_color_day));
			holder.text_view_say_hello_message
					.setTextColor(context.getResources().getColor(
							R.color.sub_text_color_day));

			holder.text_view_say_hello_message_from.setTextColor(context.getResources()
					.getColor(R.color.sub_text_color_day));

			holder.seperator_bottom.setBackgroundColor(context.getResources()
					.getColor(R.color.seperator_day));

			holder.say_hello_main_part
					.setBackgroundResource(R.drawable.article_row_bg_day);

			
			holder.image_view_avatar.setBackgroundResource(R.drawable.avatar_day);
		}

		// Final so that the click listener below opens the conversation for this position.
		final ConversationMessage item_ = data.get(item);

		// A null or empty avatar skips image loading, clears the image and logs.
		if (item_.avatar == null || item_.avatar.length() == 0) {
			holder.image_view_avatar.setImageDrawable(null);
			Log.d("new_message", "no");
		} else {

			Log.d("new_message", "avatar: " + item_.avatar);
			DataUtil.setImageViewAvatar(context, holder.image_view_avatar,
					item_.avatar,item_.fid);
		}

		holder.text_view_user_name.setText(item_.f_login);
		holder.text_view_say_hello_message.setText(item_
				.getSystemMessage(context));
		// The label is set even when reference is null or empty; the block below is then hidden.
		holder.text_view_say_hello_message_from.setText(context
				.getString(R.string.reference_message) + item_.reference);

		if (item_.reference == null || item_.reference.length() == 0) {
			holder.say_hello_bellow.setVisibility(View.GONE);
		} else {
			holder.say_hello_bellow.setVisibility(View.VISIBLE);
		}
		
		// A new listener is set on each bind so that a recycled row opens the current item, not an
		// earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// message must not be null here, because toString is called on it when the row is
				// tapped.
				ConversationActivityForRongYun.startInstance(context,
						101,
						item_.f_login, item_.f_original_login, item_.fid, item_.birthday, item_.gender, item_
								.getDisplayTime(context), item_.message
								.toString(), ConversationActivityForRongYun.MESSAGE_TYPE_NONE,"");
				
			}
		});

		return convertView;

	}

	/**
	 * Caches a row's child views so that rebinding avoids repeated findViewById lookups.
	 */
	public static class ViewHolder {
		ImageView image_view_avatar;
		TextView text_view_user_name;

		TextView text_view_say_hello_message;
		View say_hello_bellow;
		TextView text_view_say_hello_message_from;

		View seperator_bottom;

		View say_hello_main_part;
	}

}
