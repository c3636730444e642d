/*
 * A list adapter for the system-message page. It reads the data and announces lists owned by
 * SystemMessageActivity. While announces is non-empty it shows one extra announce row at position
 * 0 and shifts each message down by one. Tapping a row opens ConversationActivityForRongYun for
 * that message. A long press offers removal, which either marks announces removed in preferences
 * or deletes the message from both the cached JSON and the in-memory list, then tells the activity
 * whether to show its empty hint.
 */
package secret.app.miyou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import secret.app.R;
import secret.app.model.Announce;
import secret.app.model.ConversationMessage;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SystemUtils;

public class SystemMessageAdapter extends BaseAdapter {

    /**
     * Typed as SystemMessageActivity so the adapter can call showEmptyHint, hideEmptyHint and
     * getParent on it.
     */
    SystemMessageActivity context;
    /**
     * Shared with the activity, so items removed here also disappear from the activity's list.
     */
    List<ConversationMessage> data = null;
    ArrayList<Announce> announces;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;
    public SystemMessageAdapter(SystemMessageActivity context, List<ConversationMessage> data,
                                ArrayList<Announce> announces) {
        this.context = context;
        this.data = data;
        this.announces = announces;
        mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Depends only on whether announces has elements; clearing that list on removal is what hides
     * the announce row.
     */
    private boolean hasAnnounce() {
        return announces.size() > 0;
    }

    @Override
    public int getCount() {
        // For example, 3 messages plus an announce give 4 rows.
        return hasAnnounce() ? data.size() + 1 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Maps a row back to data by skipping the announce row. With an announce present, position
        // 2 gives data index 1.
        return hasAnnounce() ? data.get(position - 1) : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled view; otherwise it reuses the view lookups
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_for_system_message, null);
            holder = new ViewHolder();
            holder.message = (TextView) convertView.findViewById(R.id.text_view_system_message);
            holder.image_view_seperator = convertView.findViewById(R.id.image_view_seperator);
            holder.layout_list_item = convertView.findViewById(R.id.layout_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Applied on every bind because rows are recycled. In night mode the layout's own look
        // stays.
        if (!ThemeSettingActivity.isNightMode(getContext())) {
            holder.message.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.image_view_seperator.setBackgroundResource(R.drawable.line_seperator);
            holder.layout_list_item.setBackgroundResource(R.drawable.si_yu_background);
        }

        ConversationMessage item;
        if (hasAnnounce()) {
            if (position == 0) {
                item = new ConversationMessage();

                item.f_login = context.getString(R.string.announce);
                // On click, message_type 1 opens as 101 and any other type, including this 101,
                // opens as 100.
                item.message_type = 101;
                item.fid = -1;
                // Built fresh on each bind from the last element of announces. It carries fid -1,
                // so tapping it opens a conversation with uid -1.
                item.message = new SpannableStringBuilder(announces.get(announces.size() - 1).content);
                item.f_original_login = context.getString(R.string.announce);
            } else {
                item = data.get(position - 1);
            }
        } else {
            item = data.get(position);
        }

        holder.message.setText(item.getSystemMessage(context));
        // A final copy so the anonymous listener can read the item bound to this row.
        final ConversationMessage currentItem = item;

        // Set on every bind, replacing the listener a recycled view carried from an earlier row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationActivityForRongYun.startInstance(context, currentItem.message_type == 1 ? 101 : 100,
                        currentItem.f_login, currentItem.f_original_login, currentItem.fid, currentItem.birthday,
                        currentItem.gender, currentItem.getDisplayTime(context), currentItem.message.toString(),
                        ConversationActivityForRongYun.MESSAGE_TYPE_NONE, "");
            }
        });

        // The row position at bind time; the removal code below maps it to a data index.
        final int selectedItem = position;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            CharSequence[] items = new CharSequence[]{context.getString(R.string.remove_this_system_message),
                    context.getString(R.string.cancel_back)
            };

            @Override
            public boolean onLongClick(View v) {
                // The activity runs embedded in MiyouActivity, so the dialog is built on its
                // parent activity.
                AlertDialog dialog = new AlertDialog.Builder(context.getParent()).setTitle(R.string.please_select)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Removing the announce row sets the preference flag, so
                                        // the activity's hasAnnounces stays false on later
                                        // reloads, and clears the shared list so getCount drops
                                        // that row.
                                        if (hasAnnounce() && selectedItem == 0) {
                                            editor.putBoolean(SystemMessageActivity.TAG_ANNOUNCE_REMOVED, true);
                                            editor.commit();
                                            announces.clear();
                                            notifyDataSetChanged();
                                            dialog.dismiss();
                                            if (data.size() == 0) {
                                                context.showEmptyHint();
                                            } else {
                                                context.hideEmptyHint();
                                            }
                                        } else {
                                            // removeSystemMessage takes the row position and
                                            // subtracts the announce row itself, and data.remove
                                            // uses the same offset, so the cache index and list
                                            // index match. For example, with an announce present,
                                            // row 2 removes JSON index 1 and data index 1.
                                            removeSystemMessage(selectedItem);
                                            if (hasAnnounce()) {
                                                data.remove(selectedItem - 1);
                                            } else {
                                                data.remove(selectedItem);
                                            }

                                            // An announce row keeps the list visible even after
                                            // the last message is removed.
                                            if (hasAnnounce()) {
                                                context.hideEmptyHint();
                                            } else {
                                                if (data.size() == 0) {
                                                    context.showEmptyHint();
                                                } else {
                                                    context.hideEmptyHint();
                                                }
                                            }

                                            dialog.dismiss();
                                            notifyDataSetChanged();
                                        }

                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }).create();
                dialog.show();
                // Returning true consumes the long press, so releasing the touch does not
                // run the click listener.
                return true;
            }
        });
        resetTextViewColors(holder);
        return convertView;
    }

    /**
     * Removes by index rather than fid, which relies on the cached array having the same order as
     * data; resetData fills data in array order. An index outside the array leaves it unchanged.
     * No broadcast is sent, because the caller updates the in-memory list itself.
     */
    private void removeSystemMessage(int position) {
        if (hasAnnounce()) {
            position -- ;
        }

        //删除系统信息
        try {
            JSONArray systemMessages = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
            JSONArray newSystemMessages = new JSONArray();
            for (int i = 0; i < systemMessages.length(); i++) {
                if (i != position) {
                    newSystemMessages.put(systemMessages.optJSONObject(i));
                }
            }

            editor.putString("system_message_cache", newSystemMessages.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Holds view lookups, stored as the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView message;
        View image_view_seperator, layout_list_item;
    }
    /**
     * Pairs the message text with white for SystemUtils.resetTextColor.
     */
    void resetTextViewColors(ViewHolder holder) {
        TextView[] changeColorTextViews = new TextView[]{
                holder.message
        };
        int[] oldColors = new int[]{
                (Color.WHITE)
        };
        SystemUtils.resetTextColor(context, changeColorTextViews, oldColors);
    }
    /**
     * Returns the owning activity; it is used for the night-mode check in getView.
     */
    public Context getContext() {
        return context;
    }
}
