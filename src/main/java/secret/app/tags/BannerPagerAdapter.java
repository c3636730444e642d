package secret.app.tags;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import secret.app.model.ArticleTag;

/**
 * The topic banner of TagListActivity: one page for each banner view; a tap opens the page's
 * topic. With two or more topics the views hold a copy of the last topic in front and of the
 * first at the end, so page p shows topic p - 1 and the two copies show the topics they copy.
 */
public class BannerPagerAdapter extends PagerAdapter {
	private Activity activity;
	private List<View> views;
	private List<ArticleTag> tags;

	public BannerPagerAdapter(Activity activity, List<View> views, List<ArticleTag> tags) {
		this.activity = activity;
		this.views = views;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		final ArticleTag tag = tags.get(views.size() > tags.size()
				? (position - 1 + tags.size()) % tags.size() : position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = TagArticleListActivity.getIntent(activity, tag.id, tag.name, tag.content, tag.tag_info, tag.tag_image);
				activity.startActivity(intent);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * The banner views are made anew on each load, so every page is made again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
