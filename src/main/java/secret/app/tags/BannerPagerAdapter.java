package secret.app.tags;

import android.app.Activity;
import android.view.View;

import java.util.List;

import secret.app.base.MyPagerAdapter;
import secret.app.model.ArticleTag;

/**
 * The topic banner of TagListActivity: one page for each banner view (each view opens its topic).
 */
public class BannerPagerAdapter extends MyPagerAdapter {

	public BannerPagerAdapter(Activity activity, List<View> views, List<ArticleTag> tags) {
		super(views);
	}

	/**
	 * The banner views are made anew on each load, so every page is made again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
