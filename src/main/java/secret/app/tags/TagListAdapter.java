/*
 * Backs the tag ListView with two sections built from the activity's lists: a title row and the
 * followed tags (myData), then a second title row and the recommended tags (data). Each row is
 * inflated anew and takes day colors when the night-mode flag in shared preferences is off.
 * Tapping a tag opens its detail for result, so the activity can reload. The follow button on
 * recommended rows calls the server after a login check, and on success makes the activity fetch
 * its lists again.
 */
package secret.app.tags;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.base.NeedLoginListener;
import secret.app.model.ArticleTag;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.CircleImageView;

public class TagListAdapter extends BaseAdapter {
	
	/**
	 * The owning activity; detail screens start from it, and a successful follow calls its
	 * getData.
	 */
	TagListActivity context;
	/**
	 * The same list objects the activity refills in place, so notifyDataSetChanged alone shows new
	 * contents.
	 */
	private List<ArticleTag> myData;
	private List<ArticleTag> data;
	/**
	 * Views of the row bound most recently; each getView call overwrites them.
	 */
	RelativeLayout myListItem;
	CircleImageView image_tag_avatar;
	TextView text_tag_name;
	TextView tag_attention_count;
	View view_cut;
	TextView tag_secret_count;
	Button attention_button;
	RelativeLayout layout_tag_title;
	TextView item_title;
	TextView text_count;
	View view_bottom;
	View view_top;
	SharedPreferences mSharedPreferences;

	public TagListAdapter (TagListActivity context, List<ArticleTag> myData, List<ArticleTag> data) {
		this.context = context;
		this.myData = myData;
		this.data = data;
		// The same preferences file holds the night-mode key read in getView; mode 0 is private.
		mSharedPreferences = context.getSharedPreferences("secret_app", 0);
	}
	

	public DefaultActivity getContext() {
		return context;
	}
	
	@Override
	public int getCount() {
		// Two extra rows for the section titles. With 2 followed and 3 recommended tags there are
		// 7 rows: a title at 0, followed tags at 1–2, a title at 3 and recommended tags at 4–6.
		return myData.size() + data.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Title rows have no item. For recommended rows the two titles and the followed count are
		// subtracted: with 2 followed tags, position 4 maps to data index 0.
		if(position == 0 || position == myData.size()+1){
			return null;
		} else if(position > myData.size()+1){
			return data.get(position-myData.size()-2);
		} else {
			return myData.get(position-1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");  
        View view;
		// convertView is ignored; each call inflates a fresh row in the layout for its kind.
		if (position == 0) {
			view = layoutInflater.inflate(R.layout.list_items_tag, null);
			layout_tag_title = (RelativeLayout) view.findViewById(R.id.layout_tag_title);
			item_title = (TextView) view.findViewById(R.id.item_title);
			text_count = (TextView) view.findViewById(R.id.text_count);
			view_bottom =  view.findViewById(R.id.view_bottom);
			view_top =  view.findViewById(R.id.view_top);
			final boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
			// Only day mode sets colors here; night mode keeps the layout's own styling.
			if(!result){
				layout_tag_title.setBackgroundResource(R.drawable.bg_day);
				item_title.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				text_count.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				view_bottom.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
				view_top.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			}
			text_count.setText("（" + String.valueOf(myData.size()) + "）");
			item_title.setText("我关注的话题");
			// With no followed tags the first title row is hidden, though it still counts as a
			// position.
			if (myData.size()==0) {
				view.setVisibility(View.GONE);
				layout_tag_title.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				layout_tag_title.setVisibility(View.VISIBLE);
			}
		} else if (position == myData.size() + 1 ) {
			view = layoutInflater.inflate(R.layout.list_items_tag, null);
			layout_tag_title = (RelativeLayout) view.findViewById(R.id.layout_tag_title);
			item_title = (TextView) view.findViewById(R.id.item_title);
			text_count = (TextView) view.findViewById(R.id.text_count);
			view_bottom =  view.findViewById(R.id.view_bottom);
			view_top =  view.findViewById(R.id.view_top);
			final boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
			if(!result){
				layout_tag_title.setBackgroundResource(R.drawable.bg_day);
				item_title.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				text_count.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				view_bottom.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
				view_top.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			}
			// The recommended title shows no count.
			text_count.setVisibility(View.GONE);
			item_title.setText("推荐的话题");
		} else {
			view = layoutInflater.inflate(R.layout.list_items, null);
			myListItem = (RelativeLayout) view.findViewById(R.id.myListItem);
			image_tag_avatar = (CircleImageView) view.findViewById(R.id.image_tag_avatar);
			text_tag_name = (TextView) view.findViewById(R.id.text_tag_name);
			tag_attention_count = (TextView) view.findViewById(R.id.tag_attention_count);
			view_cut = view.findViewById(R.id.view_cut);
			tag_secret_count = (TextView) view.findViewById(R.id.tag_secret_count);
			attention_button = (Button) view.findViewById(R.id.attention_button);
			view_bottom =  view.findViewById(R.id.view_bottom);
			final boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
			if(!result){
				myListItem.setBackgroundResource(R.drawable.article_row_bg_day);
				view_cut.setBackgroundColor(getContext().getResources().getColor(R.color.view_day));	
				text_tag_name.setTextColor(getContext().getResources().getColor(R.color.tag_info_day));
				tag_attention_count.setTextColor(getContext().getResources().getColor(R.color.tag_info_day));
				tag_secret_count.setTextColor(getContext().getResources().getColor(R.color.tag_info_day));
				view_bottom.setBackgroundResource(R.drawable.bg_day);
			}
			// Positions that reach this branch are never title positions, so getItem returns a tag
			// and not null.
			final ArticleTag tagItem = (ArticleTag) getItem(position);
			text_tag_name.setText(tagItem.name);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(tagItem.tag_image, image_tag_avatar);
			tag_attention_count.setText(String.valueOf(tagItem.attention_count) + "关注");
			tag_secret_count.setText(String.valueOf(tagItem.article_count) + "条秘密");
			// Followed rows hide the follow button and pass has_attention 1; recommended rows show
			// it and pass 0. Both kinds start the detail with REQUEST_CODE_DETAIL, which allows
			// onActivityResult to reload.
			if(position>0 && position<myData.size()+1){
				attention_button.setVisibility(View.GONE);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, TagArticleListActivity.class);
						intent.putExtra("", tagItem.id);
						intent.putExtra("extra_tag_name", tagItem.name);
						intent.putExtra("extra_content", tagItem.content);
						intent.putExtra("extra_info", tagItem.tag_info);
						intent.putExtra("extra_image", tagItem.tag_image);
						intent.putExtra("has_attention", 1);
						context.startActivityForResult(intent, TagListActivity.REQUEST_CODE_DETAIL);
					}
				});
			} else {
				attention_button.setVisibility(View.VISIBLE);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, TagArticleListActivity.class);
						intent.putExtra("", tagItem.id);
						intent.putExtra("extra_tag_name", tagItem.name);
						intent.putExtra("extra_content", tagItem.content);
						intent.putExtra("extra_info", tagItem.tag_info);
						intent.putExtra("extra_image", tagItem.tag_image);
						intent.putExtra("has_attention", 0);
						context.startActivityForResult(intent, TagListActivity.REQUEST_CODE_DETAIL);
					}
				});
			}
			
			// tagItem is captured per row, so each button follows its own row's tag even though
			// the view fields above are shared.
			attention_button.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickAddToFeed(tagItem.id);
				}
			});
		}
		
		
		
		return view;
	}

	
	private void onClickAddToFeed(final int tag_id) {
		// feedTopic runs only after the login check calls canGo.
		SystemUtils.someThingNeedLogin(getContext(), new NeedLoginListener() {
			@Override
			public void canGo() {
				SecretClient.feedTopic(getContext(), tag_id, new SimpleJSONResponseHandler() {
					
					@Override
					public void success(JSONObject response) {
						Toast.makeText(getContext(), "成功添加到关注", Toast.LENGTH_SHORT).show();
						// Success reloads both lists from the server; onFinish and both failure
						// callbacks do nothing, so a failed follow shows no message.
						context.getData();
					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void networkFail() {
					}
					
					@Override
					public void logicalFail(int errCode) {
					}
				});
			}
		});
	}
	
}
