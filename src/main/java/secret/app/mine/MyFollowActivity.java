/*
 * Hosts two screens as swipeable pages: MyFocusActivity and MyFollowingTagsActivity are started
 * inside a LocalActivityManager, and their window views are handed to MyPagerAdapter on the
 * MyViewPager. Tapping a tab header jumps to its page. The page-change listener stores
 * currentPageIndex and calls resetTitle, which restyles both tab headers for day or night. The
 * manager must be created and given dispatchCreate before initViews, because initPagerViewer
 * starts the embedded screens through it. onDestroy passes the destroy on to those screens.
 */
package secret.app.mine;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.base.MyPagerAdapter;
import secret.app.tags.MyFollowingTagsActivity;
import secret.app.utils.ui.MyViewPager;

/**
 * 我的关注的主界面：
 *      以两个分页显示 MyFocusActivity 和 MyFollowingTagsActivity
 *
 */
public class MyFollowActivity extends DefaultActivity {

	private View layout_tab, layout_top;
	private ImageView return_back;
	private TextView title;
	private ImageButton action_next;
	private Button button_right;
	private RelativeLayout layout_back;
	/**
	 * Tab header views: the "recommend" set belongs to page 0 (MyFocusActivity) and the "new" set
	 * to page 1 (MyFollowingTagsActivity).
	 */
	RelativeLayout layout_recommend_article,layout_new_article;
	ImageView image_view_recommend_article , image_view_new_article;
	TextView text_recommend_article,text_new_article;
	private MyViewPager featured_pager;

	LocalActivityManager manager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_follow);
		// The second argument puts the manager in single mode, so only one embedded activity is
		// kept resumed at a time.
		manager = new LocalActivityManager(this, true);
		// Passes the saved state on so the embedded activities can restore theirs.
		manager.dispatchCreate(savedInstanceState);
		initViews();
		// Needs the tab views from initViews; with currentPageIndex still 0, it styles the first
		// tab as selected.
		resetTitle();
	}

	void initViews(){
		layout_tab = findViewById(R.id.layout_tab);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		return_back = (ImageView) findViewById(R.id.return_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("我的关注");
		action_next = (ImageButton) findViewById(R.id.action_next);
		button_right = (Button) findViewById(R.id.button_right);

		layout_top = findViewById(R.id.layout_top);
		featured_pager = (MyViewPager) findViewById(R.id.featured_pager);
		layout_recommend_article = (RelativeLayout) findViewById(R.id.layout_recommend_article);
		layout_new_article = (RelativeLayout) findViewById(R.id.layout_new_article);
		layout_recommend_article.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				featured_pager.setCurrentItem(0, true);
			}
		});
		layout_new_article.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				featured_pager.setCurrentItem(1, true);
			}
		});
		text_recommend_article = (TextView) findViewById(R.id.text_recommend_article);
		text_new_article = (TextView) findViewById(R.id.text_new_article);
		image_view_recommend_article = (ImageView) findViewById(R.id.image_view_recommend_article);
		image_view_new_article = (ImageView) findViewById(R.id.image_view_new_article);
		initPagerViewer();
	}

	private void initPagerViewer() {
		ArrayList<View> list = new ArrayList<View>();
		Intent intent = new Intent(getApplicationContext(),
				MyFocusActivity.class);

		// "featured" and "latest" are the keys the manager stores the embedded activities under;
		// each must be unique.
		list.add(getView("featured", intent));
		Intent intentLatest = new Intent(getApplicationContext(),MyFollowingTagsActivity.class);
		list.add(getView("latest", intentLatest));
		featured_pager.setAdapter(new MyPagerAdapter(list));
		// Matches the initial currentPageIndex of 0, so the tab styling and the shown page agree
		// at start.
		featured_pager.setCurrentItem(0);
		featured_pager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	private View getView(String id, Intent intent) {
		// Starts or resumes the embedded activity and returns its window's root view, which
		// becomes a pager page.
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Only 0 or 1 occur with two pages; resetTitle styles just these two values.
	 */
	int currentPageIndex = 0;

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			onScreenSelected(index);

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * 判断选中了哪个
	 * @param index
	 */
	private void onScreenSelected(int index) {
		currentPageIndex = index;
		resetTitle();
	}
	/**
	 * For example, index 1 in day mode gives the recommend tab tab_no_color_day and tab_day_no,
	 * and the new tab tab_yes_color_day and tab_day_yes.
	 */
	private void resetTitle(){
		if (currentPageIndex == 0) {
			if (isNightMode()){
				text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));
				text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
				image_view_recommend_article.setBackgroundResource(R.drawable.tab_night_yes);
				image_view_new_article.setBackgroundResource(R.drawable.tab_night_no);
			}else{
				text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
				text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
				image_view_recommend_article.setBackgroundResource(R.drawable.tab_day_yes);
				image_view_new_article.setBackgroundResource(R.drawable.tab_day_no);
			}
		} else if (currentPageIndex == 1) {
			if (isNightMode()){
				text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
				text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));
				image_view_recommend_article.setBackgroundResource(R.drawable.tab_night_no);
				image_view_new_article.setBackgroundResource(R.drawable.tab_night_yes);
			}else{
				text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
				text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
				image_view_recommend_article.setBackgroundResource(R.drawable.tab_day_no);
				image_view_new_article.setBackgroundResource(R.drawable.tab_day_yes);
			}
		}
	}

	/**重新设置夜间模式
	 *
	 * @param isNightMode 是否是夜间模式
	 */
	@Override
	protected void resetNightMode(boolean isNightMode){
		// Only the day theme is reapplied here; night mode makes no change in this method.
		if (!isNightMode) {
			return_back.setBackgroundResource(R.drawable.back_day);
			title.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			layout_tab.setBackgroundResource(R.drawable.tab_background_day);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The embedded pages end with this screen.
		manager.dispatchDestroy(isFinishing());
	}
}
