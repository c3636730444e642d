/*
 * Binds an ArticleTag list to simpler tag rows that show the name, optional content and a marker
 * for psychological tags, reusing rows through a ViewHolder. The night-mode flag is read from
 * shared preferences only when a new row is inflated, so the day colours are set once per inflated
 * row. Clicking a row starts TagArticleListActivity with the tag's fields as extras, as a plain
 * start that returns no result.
 */
package secret.app.tags;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import secret.app.R;
import secret.app.model.ArticleTag;

public class TagAdapter extends BaseAdapter {

	public static class ViewHolder {
		TextView text_view_name;
		TextView text_view_content;
		View layout_tag;
		View seperator;
		View seperator_bottom;
		ImageView image_view;
		ImageView image_is_psy_tag;
	}

	ArrayList<ArticleTag> data;
	Context context;
	/**
	 * Opened once in the constructor so getView can check the night-mode flag without looking the
	 * preferences up again.
	 */
	SharedPreferences mSharedPreferences;

	public TagAdapter(Context context, ArrayList<ArticleTag> data) {
		this.context = context;
		this.mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids stay tied to rows only while the list order is
		// unchanged.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			// Read only at inflation; recycled rows keep the colours they received when they were
			// inflated.
			boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_tag, null);
			holder = new ViewHolder();
			holder.text_view_name = (TextView) convertView.findViewById(R.id.text_view_name);
			holder.text_view_content = (TextView) convertView.findViewById(R.id.text_view_content);
			holder.seperator = convertView.findViewById(R.id.seperator);
			holder.layout_tag = convertView.findViewById(R.id.layout_tag);
			holder.seperator_bottom = convertView.findViewById(R.id.seperator_bottom);
			holder.image_view = (ImageView) convertView.findViewById(R.id.image_view_more_4);
			holder.image_is_psy_tag = (ImageView) convertView.findViewById(R.id.image_is_psy_tag);

			if (result==false) {
				holder.text_view_name.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

				holder.image_view.setBackgroundResource(R.drawable.more_day);

				 holder.seperator_bottom.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));

				holder.image_is_psy_tag.setImageResource(R.drawable.psy_tag_day);

			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ArticleTag item = data.get(position);

		holder.text_view_name.setText(item.name);
		// The marker shows only when psychological is exactly 1. Any other value hides it, which
		// also resets recycled rows.
		if (item.psychological == 1) {
			holder.image_is_psy_tag.setVisibility(View.VISIBLE);
		} else {
			holder.image_is_psy_tag.setVisibility(View.GONE);
		}
		// Null or empty content clears the content text view because rows are recycled.
		if (item.content != null && item.content.length() > 0) {
			holder.text_view_content.setText(item.content);
		} else {
			holder.text_view_content.setText("");
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, TagArticleListActivity.class);
				intent.putExtra("", item.id);
				intent.putExtra("extra_tag_name", item.name);
				intent.putExtra("extra_content", item.content);
				intent.putExtra("extra_info", item.tag_info);
				intent.putExtra("extra_image", item.tag_image);
				context.startActivity(intent);
			}
		});
		// The last row drops its bottom separator. For example, with 5 tags only position 4 hides
		// it, and the other rows show it again in case a recycled view was once last.
		if (position == data.size() - 1) {
			holder.seperator_bottom.setVisibility(View.GONE);
		} else {
			holder.seperator_bottom.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public Context getContext() {
		return context;
	}
}
