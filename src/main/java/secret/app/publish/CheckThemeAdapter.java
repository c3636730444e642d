/*
 * Adapts the shared list of Theme objects to rows in CheckThemeActivity's list. Each row shows the
 * theme name, plus an icon when the theme is marked psychological. Tapping a row broadcasts a
 * "THEME" intent with the theme's id and name, then finishes the host activity.
 */
package secret.app.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.adapter.BaseAdapter;

import java.util.ArrayList;

import secret.app.R;
import secret.app.model.Theme;

public class CheckThemeAdapter extends BaseAdapter {
    Activity context;
    SharedPreferences mSharedPreferences;
    ArrayList<Theme> data;

    public CheckThemeAdapter(Activity context, ArrayList<Theme> data) {
        super(context);
        this.context = context;
        // The same "secret_app" preferences whose "tag_is_night_mode" flag getView reads for every
        // row.
        mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
        // Keeps the caller's list rather than a copy, so getCount and getView follow the
        // activity's changes.
        this.data = data;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return (data.size());
    }

    @Override
    public Object getItem(int position) {
        return (data.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Theme item = data.get(position);
        final boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
        CheckThemeAdapter.ViewHolder holder;
        // A row is inflated and its views cached in a ViewHolder tag only when no recycled view is
        // given; recycled rows reuse the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_item_theme, null);
            holder = new CheckThemeAdapter.ViewHolder();

            holder.layout_theme = (RelativeLayout) convertView.findViewById(R.id.layout_theme);
            holder.text_view_name = (TextView) convertView.findViewById(R.id.text_view_name);

            holder.seperator_bottom = convertView.findViewById(R.id.seperator_bottom);
            holder.image_is_psy_theme = (ImageView) convertView.findViewById(R.id.image_is_psy_theme);
            convertView.setTag(holder);
        } else {
            holder = (CheckThemeAdapter.ViewHolder) convertView.getTag();
        }

        // Day styling is applied only when the night flag is false.
        if (!result) {
            holder.layout_theme.setBackgroundResource(R.drawable.article_row_bg_day);
            holder.text_view_name.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            holder.seperator_bottom.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
        }
        holder.text_view_name.setText(item.name);
        // A psychological value of 1 shows the marker, and any other value hides it, which also
        // resets recycled rows.
        if (item.psychological == 1) {
            holder.image_is_psy_theme.setVisibility(View.VISIBLE);
        } else {
            holder.image_is_psy_theme.setVisibility(View.GONE);
        }
        // A new listener is set on each bind and captures this row's item, so a recycled view
        // sends the theme it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("THEME");
                intent.putExtra("theme_id", item.id);
                intent.putExtra("theme_name", item.name);
                context.sendBroadcast(intent);
                context.finish();
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        RelativeLayout layout_theme;
        TextView text_view_name;
        ImageView image_is_psy_theme;
        View seperator_bottom;
    }
}
