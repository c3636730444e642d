/*
 * Binds a list of conversation messages to a list view, drawing each row either as the user's own
 * bubble or as the other party's bubble, with a time header when the row starts a new group. Row
 * views are recycled through a ViewHolder stored in the view's tag. Long-pressing a row opens a
 * dialog that copies the message text or deletes it. Deletion first rewrites the JSON message
 * cache in shared preferences for the conversation matching fid, then removes the item from the
 * in-memory list and refreshes. Touching a row hides the soft keyboard when the input method is
 * active.
 */
package secret.app.miyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.model.ConversationMessage;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SystemUtils;

public class ConversationMessageAdapter extends BaseAdapter {

	/**
	 * The list passed in by the caller is mutated here on deletion, and its positions are used as
	 * indexes into the cached "data" array when a message is removed.
	 */
	List<ConversationMessage> data = null;
	Activity context;
	SharedPreferences mSharedPreferences;
	/**
	 * Selects which cached conversation object removeMessage edits, by comparing it with each
	 * object's "fid" value.
	 */
	int fid;

	public ConversationMessageAdapter(Activity context, List<ConversationMessage> data,
			int fid) {
		this.data = data;
		this.context = context;
		this.mSharedPreferences = context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
		this.fid = fid;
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
		// The id is just the position, so ids shift after a message is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// View lookups run only when a new row is inflated; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_for_conversation, null);
			holder = new ViewHolder();
			holder.layout_message_friend = convertView
					.findViewById(R.id.layout_message_friend);
			holder.text_view_friend_name = (TextView) convertView
					.findViewById(R.id.text_view_friend_name);
			holder.text_view_friend_content = (TextView) convertView
					.findViewById(R.id.text_view_friend_content);
			holder.layout_message_self = convertView
					.findViewById(R.id.layout_message_self);
			holder.text_view_self_name = (TextView) convertView
					.findViewById(R.id.text_view_self_name);
			holder.text_view_self_content = (TextView) convertView
					.findViewById(R.id.text_view_self_content);
			holder.text_view_friend_conversation_grouping = (TextView) convertView
					.findViewById(R.id.text_view_friend_conversation_grouping);
			holder.text_view_self_conversation_grouping = (TextView) convertView
					.findViewById(R.id.text_view_self_conversation_grouping);
			holder.layout_friend_conversation_grouping = convertView
					.findViewById(R.id.layout_friend_conversation_grouping);
			holder.layout_self_conversation_grouping = convertView
					.findViewById(R.id.layout_self_conversation_grouping);
			holder.layout_friend_content = convertView
					.findViewById(R.id.layout_friend_content);
			holder.layout_self_content = convertView
					.findViewById(R.id.layout_self_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// In night mode only the bubble backgrounds are set; the day branch also sets the text
		// colours of the names, contents and time headers.
		if (ThemeSettingActivity.isNightMode(context)) {
			holder.layout_friend_content
					.setBackgroundResource(R.drawable.message_bg_friend);
			holder.layout_self_content
					.setBackgroundResource(R.drawable.message_bg_self);
		} else {
			holder.layout_friend_content
					.setBackgroundResource(R.drawable.message_bg_friend_day);
			holder.layout_self_content
					.setBackgroundResource(R.drawable.message_bg_self_day);
			holder.text_view_friend_name.setTextColor(context.getResources().getColor(R.color.text_color_day));
			holder.text_view_friend_content.setTextColor(context.getResources().getColor(R.color.text_color_day));
			holder.text_view_self_name.setTextColor(context.getResources().getColor(R.color.text_color_day));
			holder.text_view_self_content.setTextColor(context.getResources().getColor(R.color.text_color_day));
			holder.text_view_friend_conversation_grouping.setTextColor(context.getResources().getColor(R.color.sub_text_color_day));
			holder.text_view_self_conversation_grouping.setTextColor(context.getResources().getColor(R.color.sub_text_color_day));
		}

		ConversationMessage item = data.get(position);

		// Both headers are hidden first because a recycled row may still show one from its
		// previous binding; the branches below re-show one only when needed.
		holder.layout_friend_conversation_grouping.setVisibility(View.GONE);
		holder.layout_self_conversation_grouping.setVisibility(View.GONE);

		// Type 100 marks a message sent by the user; every other type is drawn on the friend side.
		if (item.message_type == 100) {
			holder.layout_message_friend.setVisibility(View.GONE);
			holder.layout_message_self.setVisibility(View.VISIBLE);

			// Uses the login stored under "tag_global_login", falling back to SecretApp.getLogin
			// when that key is absent.
			holder.text_view_self_name.setText(mSharedPreferences.getString(
					"tag_global_login", SecretApp.getLogin(context)));
			holder.text_view_self_content.setText(item.message);
			// The first row always gets a header, and the short-circuit keeps data.get(-1) from
			// running; otherwise a header appears only when the gap from the previous message is
			// over 3 minutes, so a gap of 5 shows one and a gap of 3 does not.
			if (position == 0
					|| (data.get(position).getPassedMinutes(
							data.get(position - 1)) > 3)) {
				holder.layout_self_conversation_grouping
						.setVisibility(View.VISIBLE);
				holder.text_view_self_conversation_grouping
						.setText(item.getDisplayTime(context));
			}
		} else {
			holder.layout_message_friend.setVisibility(View.VISIBLE);
			holder.layout_message_self.setVisibility(View.GONE);

			// When f_login is null the name view keeps whatever text it already holds.
			if (item.f_login != null) {
				holder.text_view_friend_name.setText(item.f_login);
			}
			holder.text_view_friend_content.setText(item.message);
			if (position == 0
					|| (data.get(position).getPassedMinutes(
							data.get(position - 1)) > 3)) {
				holder.layout_friend_conversation_grouping
						.setVisibility(View.VISIBLE);
				holder.text_view_friend_conversation_grouping
						.setText(item.getDisplayTime(context));
			}
		}

		// The listener is set on every bind so it captures this row's current position; returning
		// false leaves the event to other handlers.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onLongClickMessage(position);
				return false;
			}
		});
		
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without a focused view and window token there is no keyboard window to hide.
				if (context == null 
						|| context.getCurrentFocus() == null 
						|| context.getCurrentFocus().getWindowToken() == null) {
					return false;
				}
				
				InputMethodManager imm = (InputMethodManager)
						context.getSystemService(Context.INPUT_METHOD_SERVICE);  
				
				boolean isOpen = imm.isActive();

				// Returning false below in every case lets the list still handle the touch for
				// scrolling and clicks.
				if (isOpen) { 
					InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(context
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN);
				}
				return false;
			}
		});
		
		return convertView;
	}

	/**
	 * Dialog choice 0 copies the message text to the clipboard; choice 1 deletes the message.
	 */
	private void onLongClickMessage(final int position) {
		String title = context.getString(R.string.please_select);
		String selection1 = context.getString(R.string.copy);
		String selection2 = context.getString(R.string.delete_this_message);
		final CharSequence[] items = { selection1, selection2 };
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							ClipboardManager cm = (ClipboardManager) context.
									getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(data.get(position).message);
						} else if (item == 1) {
							// The cache is edited before data.remove so that position still refers
							// to the same message in both places; notifyDataSetChanged then
							// redraws the rows with shifted positions.
							removeMessage(position);
							data.remove(position);
							ConversationMessageAdapter.this
									.notifyDataSetChanged();
						}
					}
				}).show();
	}

	/**
	 * Reads the cache string under the key from getMessageCache, defaulting to "[]", and finds the
	 * first object whose "fid" equals fid. It rebuilds that object's "data" array without the
	 * entry at position and writes the whole array back with a synchronous commit. For example, a
	 * data array of 4 entries and position 1 keeps entries 0, 2 and 3. If no object matches,
	 * nothing is written, and a JSON parse error is only printed.
	 */
	private void removeMessage(int position) {
		String messageCache = mSharedPreferences.getString(
				ConversationActivityForRongYun.getMessageCache(context), "[]");
		try {
			JSONArray array = new JSONArray(messageCache);
			JSONObject messageData = null;
			for (int n = 0; n < array.length(); n++) {
				JSONObject item = array.optJSONObject(n);
				// optInt yields 0 when "fid" is missing, so such objects match only when fid is 0.
				if (item.optInt("fid") == fid) {
					messageData = item;
					break;
				}
			}
			if (messageData != null) {
				JSONArray messageArr = messageData.optJSONArray("data");
				JSONArray resultArr = new JSONArray();
				for (int n = 0; n < messageArr.length(); n++) {
					if (n != position) {
						resultArr.put(messageArr.optJSONObject(n));
					}
				}
				// messageData is the object held inside array, so replacing its "data" here
				// changes the array before it is serialised.
				messageData.put("data", resultArr);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(ConversationActivityForRongYun.getMessageCache(context),
						array.toString());
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the view lookups made on inflation so that binding a recycled row skips findViewById.
	 */
	static class ViewHolder {
		View layout_message_friend, layout_message_self, layout_friend_content,
				layout_self_content;
		TextView text_view_friend_name, text_view_friend_content,
				text_view_self_name, text_view_self_content,
				text_view_friend_conversation_grouping,
				text_view_self_conversation_grouping;
		View layout_friend_conversation_grouping,
				layout_self_conversation_grouping;
	}
	
	/**
	 * Passes the six message text views to SystemUtils.resetTextColor along with a colour array of
	 * equal length, every entry white, in the same order.
	 */
	void resetTextViewColors(Context context, ViewHolder holder) {
		TextView[] changeColorTextViews = new TextView[] {
				holder.text_view_friend_name, 
				holder.text_view_friend_content, 
				holder.text_view_friend_conversation_grouping,
				holder.text_view_self_name, 
				holder.text_view_self_content,
				holder.text_view_self_conversation_grouping
		};
		
		SystemUtils.resetTextColor(context, changeColorTextViews, 
				new int[]{
					Color.WHITE, 
					Color.WHITE, 
					Color.WHITE,
					Color.WHITE,
					Color.WHITE,
					Color.WHITE
				});
	}
}
