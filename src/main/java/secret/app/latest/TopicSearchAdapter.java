/*
 * Lists ArticleTag search results by name, and tapping a row opens TagArticleListActivity for that
 * tag. The adapter reads the list it was given, so its owner refills that list and calls
 * notifyDataSetChanged to show new results. Rows are reused through a ViewHolder kept in each
 * row's tag, and day styling is applied only when a row is first inflated.
 */
package secret.app.latest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import secret.app.R;
import secret.app.model.ArticleTag;
import secret.app.tags.TagArticleListActivity;

public class TopicSearchAdapter extends BaseAdapter {
	Context context;
	List<ArticleTag> data;

	public TopicSearchAdapter(Context context, List<ArticleTag> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Counts only search results; the header row added by the activity is outside this
		// adapter, so position 0 is the first result.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Read on every call, but applied only when a new row is inflated below.
		SharedPreferences preferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		boolean is_night_mode = preferences.getBoolean("tag_is_night_mode", false);
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.list_item_search_tag, null);
			holder = new ViewHolder();
			holder.text_view_tag_name = (TextView) convertView.findViewById(R.id.text_view_tag_name);
			holder.layout_root = convertView.findViewById(R.id.layout_root);
			holder.tag_search = (RelativeLayout) convertView.findViewById(R.id.tag_search);
			holder.image_view_more_4 = (ImageView) convertView.findViewById(R.id.image_view_more_4);
			// Styling is set once per inflated row, so a recycled row keeps the look it was given
			// when it was created.
			if (!is_night_mode) {
				holder.text_view_tag_name.setTextColor(context.getResources().getColor(R.color.text_color_day));
				holder.tag_search.setBackgroundResource(R.drawable.article_row_bg_day);
				holder.image_view_more_4.setBackgroundResource(R.drawable.more_day);
			}
			
			// The holder stays with the row, so reusing the row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ArticleTag item = data.get(position);
		// Rebound on every call because a recycled row may now show a different tag. The final
		// item ties the listener to this position's tag.
		holder.layout_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, TagArticleListActivity.class);
				intent.putExtra("", item.id);
				intent.putExtra("extra_tag_name", item.name);
				context.startActivity(intent);
			}
		});

		// The tag's content field is not shown; only the name is.
		holder.text_view_tag_name.setText(item.name);

		

		return convertView;
	}

	/**
	 * Holds the views looked up once for each inflated row.
	 */
	public static class ViewHolder {
		View layout_root;
		TextView text_view_tag_name;
		RelativeLayout tag_search;
		ImageView image_view_more_4;
	}

}
