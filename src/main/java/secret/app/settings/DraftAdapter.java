/*
 * Binds the saved drafts to rows of the drafts list and turns row gestures into edits or
 * deletions. The list it shows is the same ArrayList that the owning DraftsActivity loads from
 * preferences, so a removal here changes the activity's list too. Each deletion is followed by
 * notifyDataSetChanged and DraftsActivity.saveData to rewrite the stored copy. Tapping a row opens
 * the Publish screen with the draft's text and its position as the draft index, which
 * DraftsActivity's receiver uses to remove or update that entry. Row colors follow the night or
 * day theme, and the delete button shows only while the activity is in edit mode.
 */
package secret.app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import secret.app.R;
import secret.app.model.Draft;
import secret.app.publish.Publish;
import secret.app.utils.SystemUtils;

public class DraftAdapter extends BaseAdapter{


    /**
     * The activity's own drafts list passed by reference, not a copy; getView and the delete
     * handlers index into it by position.
     */
    ArrayList<Draft> data;
    DraftsActivity context;

    /**
     * One field reused by every getView call; it holds only the holder of the row currently being
     * bound.
     */
    ViewHolder holder;

    SharedPreferences mSharedPreference;

    public DraftAdapter(DraftsActivity context, ArrayList<Draft> data) {
        this.data = data;
        this.context = context;
        mSharedPreference = context.getSharedPreferences ("secret_app", 0);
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
        // The position doubles as the id, so the ids of later drafts shift down by one when an
        // earlier draft is removed.
        return position;
    }


    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int positon, View convertView, ViewGroup viewGroup) {
        // A new row is inflated and themed once, while a recycled row gets its holder back from
        // the view tag, so the color setup below runs only on first inflation.
        if(convertView == null){
            convertView = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_item_draft, null);

            mSharedPreference = context.getSharedPreferences ("secret_app", 0);
            holder = new ViewHolder();
            holder.text_view_title = (TextView) convertView.findViewById(R.id.text_view_title);
            holder.text_view_content = (TextView) convertView.findViewById(R.id.text_view_content);
            holder.image_seperator = convertView.findViewById(R.id.image_seperator);
            holder.layout = convertView.findViewById(R.id.layout);
            holder.text_view_date = (TextView) convertView.findViewById(R.id.text_view_date);
            holder.button_delete = (Button) convertView.findViewById(R.id.button_delete);
            holder.text_view_reason = (TextView) convertView.findViewById(R.id.text_view_reason);
            // 设置昼夜模式颜色
            if (ThemeSettingActivity.isNightMode(getContext())) {
                holder.layout.setBackgroundResource(R.drawable.dbsh);
                holder.text_view_title.setTextColor(getContext().getResources().getColor(R.color.text_color));
                holder.text_view_date.setTextColor(getContext().getResources().getColor(R.color.text_color));
                holder.text_view_content.setTextColor(getContext().getResources().getColor(R.color.text_color));
                holder.text_view_reason.setTextColor(getContext().getResources().getColor(R.color.text_color));
                holder.image_seperator.setBackgroundResource(R.drawable.dotted_line);
            } else {
                holder.layout.setBackgroundResource(R.drawable.dbsh_day);
                holder.text_view_title.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                holder.text_view_date.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                holder.text_view_content.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                holder.text_view_reason.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                holder.image_seperator.setBackgroundResource(R.drawable.dotted_line_day);
            }

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final Draft item = data.get(positon);
        // A null or empty title hides both the title and its separator. Otherwise both are set
        // visible again, because a recycled row may have had them hidden.
        if(item.title == null || item.title.length() == 0){
            holder.text_view_title.setVisibility(View.GONE);
            holder.image_seperator.setVisibility(View.GONE);
        }else{
            holder.image_seperator.setVisibility(View.VISIBLE);
            holder.text_view_title.setVisibility(View.VISIBLE);
            holder.text_view_title.setText(item.title);
        }


        // An empty reason text hides the reason line, which matters when a recycled row last
        // showed a draft that had a reason.
        if(item.getReasonText(context).length() > 0){
            holder.text_view_reason.setText(item.getReasonText(context));
            holder.text_view_reason.setVisibility(View.VISIBLE);
        }else{
            holder.text_view_reason.setVisibility(View.GONE);
        }

        holder.text_view_content.setText(item.content);
        holder.text_view_date.setText(item.getDisplayDate(context));

        // Listeners are replaced on every bind so they capture this row's current positon and
        // item, not those of the draft the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 跳转至编辑页面
                Intent intent = new Intent(context, Publish.class);
                intent.putExtra("status", Publish.STATUS_POST_ARTICLE);
                intent.putExtra("extra_content", item.content);
                intent.putExtra("extra_title", item.title);
                intent.putExtra("extra_is_draft", true);
                // The list position is sent as the draft index; DraftsActivity's receiver checks
                // it against the list size before removing or updating that entry.
                intent.putExtra("extra_draft_index", positon);
                context.startActivityForResult(intent, DraftsActivity.REQUEST_CODE_PUBLISH);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                CharSequence[] items = new CharSequence[]{
                        context.getString(R.string.delete),
                        context.getString(R.string.cancel),};

                new AlertDialog.Builder(context)
                    .setTitle(R.string.please_select)
                    .setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // which is the index into items: 0 is delete and 1 is cancel.
                            switch (which) {
                                case 0:
                                    // Removes by the position captured at bind time;
                                    // notifyDataSetChanged then rebinds every row, so the
                                    // remaining listeners capture their new positions before the
                                    // list is saved.
                                    data.remove(positon);
                                    notifyDataSetChanged();
                                    DraftsActivity.saveData(context, data);
                                    dialogInterface.dismiss();
                                    break;
                                case 1:
                                    dialogInterface.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create().show();

                return true;
            }
        });

        holder.button_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.delete_draft_alert))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Same removal as the long-press delete, but behind a confirmation;
                            // the negative button does nothing beyond closing the dialog.
                            data.remove(positon);
                            notifyDataSetChanged();
                            DraftsActivity.saveData(context, data);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .create().show();
            }
        });

        // 判断是否为编辑模式
        if(context.isNeedToShowDelete){
            // The activity's edit button toggles isNeedToShowDelete and calls
            // notifyDataSetChanged, so this check runs again for every row.
            holder.button_delete.setVisibility(View.VISIBLE);
        }else{
            holder.button_delete.setVisibility(View.GONE);
        }

        // 设置昼夜模式
        if (!ThemeSettingActivity.isNightMode(getContext())) {
            // In the day theme the background still follows the stored "tag_is_night_mode" flag,
            // which is read separately from ThemeSettingActivity.isNightMode.
            if(mSharedPreference.getBoolean("tag_is_night_mode", false))
                holder.layout.setBackgroundResource(R.drawable.dbsh);
            else
                holder.layout.setBackgroundResource(R.drawable.dbsh_day);
            // In the day theme the reason line gets the failure color; in the night theme it keeps
            // the text color set at inflation.
            holder.text_view_reason.setTextColor(context.getResources().getColor(R.color.draft_fail_text_color));
        }

        // 重设颜色
        resetTextViewColors(context, holder);

        return convertView;
    }
    void resetTextViewColors(Context context, ViewHolder holder) {

        // Paired by index with oldColors: content and date with text_color, reason with
        // draft_fail_text_color, and title with title_color; SystemUtils.resetTextColor receives
        // both arrays.
        TextView[] changeColorTextViews = {
                holder.text_view_content,
                holder.text_view_date,
                holder.text_view_reason,
                holder.text_view_title
        };

        int[] oldColors = {
                context.getResources().getColor(R.color.text_color),
                context.getResources().getColor(R.color.text_color),
                context.getResources().getColor(R.color.draft_fail_text_color),
                context.getResources().getColor(R.color.title_color)
        };

        SystemUtils.resetTextColor(context, changeColorTextViews, oldColors);
    }


    /**
     * Stored in each row's tag so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder{
        TextView text_view_title;
        TextView text_view_content;
        TextView text_view_date;
        View image_seperator;
        View layout;
        Button button_delete;
        TextView text_view_reason;
    }


    /**
     * Returns the owning DraftsActivity, which is used for the theme checks and for resources.
     */
    public Context getContext(){
        return context;
    }

}
