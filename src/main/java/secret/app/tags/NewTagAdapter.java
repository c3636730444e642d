/*
 * Binds an ArticleTag list owned by the caller to tag rows in a ListView, reusing inflated rows
 * through a ViewHolder stored as each row's tag. Each row shows the tag's name, an avatar loaded
 * through the shared ImageLoader instance, and follower and article counts. A click opens
 * TagArticleListActivity with the tag's fields, started for a result from the hosting Activity.
 * The list is read directly, so its owner must call notifyDataSetChanged after changing it.
 */
package secret.app.tags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import secret.app.R;
import secret.app.model.ArticleTag;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.ui.CircleImageView;

public class NewTagAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so that getView looks them up once per inflated row rather than
	 * on every bind.
	 */
	public static class ViewHolder {
		View myListItem;
		CircleImageView image_tag_avatar;
		TextView text_tag_name;
		TextView tag_attention_count;
		View view_cut;
		TextView tag_secret_count;
		View attention_button;
		View view_bottom;
	}
	Activity context;
	/**
	 * Not copied: this is the same list object the caller passes in, such as
	 * BaseTagListActivity.data, so its changes appear after notifyDataSetChanged.
	 */
	public ArrayList<ArticleTag> data;
	public NewTagAdapter(Activity context, ArrayList<ArticleTag> data) {
		this.data = data;
		this.context = context;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) 
    {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root layout parameters from the XML are not
            // resolved against the ListView.
            convertView = inflater.inflate(R.layout.list_items, null);
            holder = new ViewHolder();
            holder.myListItem = convertView.findViewById(R.id.myListItem);
            holder.image_tag_avatar = (CircleImageView) convertView.findViewById(R.id.image_tag_avatar);
            holder.text_tag_name = (TextView) convertView.findViewById(R.id.text_tag_name);
            holder.tag_attention_count = (TextView) convertView.findViewById(R.id.tag_attention_count);
            holder.view_cut = convertView.findViewById(R.id.view_cut);
            holder.tag_secret_count = (TextView) convertView.findViewById(R.id.tag_secret_count);
            holder.attention_button = convertView.findViewById(R.id.attention_button);
            holder.view_bottom = convertView.findViewById(R.id.view_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only day mode changes the row's colours and backgrounds; in night mode the layout's own
        // resources stay in place.
        if (ThemeSettingActivity.isNightMode(getContext()) == false) {
            holder.myListItem.setBackgroundResource(R.drawable.article_row_bg_day);
            holder.view_cut.setBackgroundColor(getContext().getResources().getColor(R.color.view_day));
            holder.text_tag_name.setTextColor(getContext().getResources().getColor(R.color.tag_info_day));
            holder.tag_attention_count.setTextColor(getContext().getResources().getColor(R.color.tag_info_day));
            holder.tag_secret_count.setTextColor(getContext().getResources().getColor(R.color.tag_info_day));
            holder.view_bottom.setBackgroundResource(R.drawable.bg_day);
         }

        // Captured as final for the click listener below. A new listener replaces the old one on
        // each bind, so a recycled row opens the tag now bound to it.
        final ArticleTag tagItem = (ArticleTag) getItem(position);
        holder.text_tag_name.setText(tagItem.name);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(tagItem.tag_image, holder.image_tag_avatar);
        // Each count is turned into text and followed by a fixed label; for example, an
        // attention_count of 12 shows as 12 followed by the label.
        holder.tag_attention_count.setText(String.valueOf(tagItem.attention_count)+"关注");
        holder.tag_secret_count.setText(String.valueOf(tagItem.article_count)+"条秘密");
        // The follow button is hidden on every bind in this list.
        holder.attention_button.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TagArticleListActivity.class);
                intent.putExtra("", tagItem.id);
                intent.putExtra("extra_tag_name", tagItem.name);
                intent.putExtra("extra_content", tagItem.content);
                intent.putExtra("extra_info", tagItem.tag_info);
                intent.putExtra("extra_image", tagItem.tag_image);
                // Set to 1 for every tag opened from this adapter.
                intent.putExtra("has_attention", 1);
                // Request code 100 lets the hosting Activity recognise this result in
                // onActivityResult.
                context.startActivityForResult(intent,100);
            }
        });
        return convertView;
    }

	public Activity getContext() {
		return context;
	}
}
