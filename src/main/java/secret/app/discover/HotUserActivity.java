/*
 * Hosts HotDayUserActivity and HotWeekUserActivity as the two pages of a ViewPager, with a tab
 * header above it. A LocalActivityManager starts each activity, and that activity's window decor
 * view becomes a page. For this to work, the manager must be created and given dispatchCreate
 * before initPagerViewer runs, and it is destroyed along with this screen. Tapping a tab scrolls
 * the pager to page 0 or 1. Pager scroll callbacks store the page index and recolor the tabs
 * through resetTitleColorAndBackground, and the back layout finishes the screen.
 */
package secret.app.discover;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import secret.app.R;
import secret.app.base.MyPagerAdapter;

public class HotUserActivity 	extends Activity{
	ViewPager viewPager;
	ArrayList<View> list;
	/**
	 * Index of the page the tab header highlights: 0 for day, 1 for week. It starts at 0 and only
	 * onPageScrolled changes it.
	 */
	int currentPageIndex;
	LocalActivityManager localActivityManager;
	
	RelativeLayout layout_top;
	
	/** 
	 * 返回按钮
	 */
	RelativeLayout layout_left;
	ImageView image_back;
	
	/**
	 * 今日之星
	 */
	RelativeLayout layout_day_list;
	TextView text_day_list;
	View view_day_list;
	
	
	/**
	 * 周热门
	 */
	RelativeLayout layout_week_list;
	TextView text_week_list;
	View view_week_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_user);
		getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean("tag_is_night_mode", false);
		// The true argument puts the manager in single mode, in which at most one embedded
		// activity is kept resumed.
		localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);
		
		layout_top = (RelativeLayout)findViewById(R.id.layout_top);
		
		/**
		 * 返回按钮
		 */
		layout_left = (RelativeLayout)findViewById(R.id.layout_left);
		image_back = (ImageView)findViewById(R.id.image_back);
		
		/**
		 * 日热门按钮
		 */
		layout_day_list = (RelativeLayout)findViewById(R.id.layout_day_list);
		text_day_list = (TextView)findViewById(R.id.text_day_list);
		view_day_list = findViewById(R.id.view_day_list);
		
		/**
		 * 周热门按钮
		 */
		layout_week_list = (RelativeLayout)findViewById(R.id.layout_week_list);
		text_week_list = (TextView)findViewById(R.id.text_week_list);
		view_week_list = findViewById(R.id.view_week_list);
		
		viewPager = (ViewPager) findViewById(R.id.vPager);
		initPagerViewer();
		
		/**
		 * 日热门ViewPager
		 */
		layout_day_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0,true);
			}
		});
		
		/**
		 * 周热门ViewPager
		 */
		layout_week_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1, true);
			}
		});
		
		// Runs once while currentPageIndex is still 0, so the day tab starts highlighted to match
		// the pager's first page.
		resetTitleColorAndBackground();
		
		layout_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HotUserActivity.this.finish();
			}
		});
		
	}
	
	public class PageChange implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageSelected(int index) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the leftmost page on screen. It is 0 during any scroll between the two
			// pages and becomes 1 only once the week page fully fills the view, so the week tab
			// lights up only at that point.
			currentPageIndex = position;
			resetTitleColorAndBackground();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	private void initPagerViewer() {
		list = new ArrayList<View>();
		Intent intent_day = new Intent(getApplicationContext(), HotDayUserActivity.class);
		list.add(getView("hot_day_list", intent_day));
		Intent intent_week = new Intent(getApplicationContext(), HotWeekUserActivity.class);
		list.add(getView("hot_week_list", intent_week));
		
		viewPager.setAdapter(new MyPagerAdapter(list));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChange());
	}
	
	private View getView(String id, Intent intent) {
		// The id names the embedded activity inside the manager, and the decor view of the
		// returned window serves as the page view.
		return localActivityManager.startActivity(id, intent).getDecorView();
	}
	
	
	public void resetTitleColorAndBackground(){
		// Any index other than 0 or 1 leaves the tab colours as they are.
		if(currentPageIndex == 0){
			text_day_list.setTextColor(getResources().getColor(R.color.hot_list_yes_day));
			text_week_list.setTextColor(getResources().getColor(R.color.hot_list_no_day));
			view_day_list.setBackgroundColor(getResources().getColor(R.color.hot_list_yes_view_day));
			view_week_list.setBackgroundColor(getResources().getColor(R.color.hot_list_no_view_day));
		}else if(currentPageIndex == 1){
			text_day_list.setTextColor(getResources().getColor(R.color.hot_list_no_day));
			text_week_list.setTextColor(getResources().getColor(R.color.hot_list_yes_day));
			view_day_list.setBackgroundColor(getResources().getColor(R.color.hot_list_no_view_day));
			view_week_list.setBackgroundColor(getResources().getColor(R.color.hot_list_yes_view_day));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The embedded pages end with this screen.
		localActivityManager.dispatchDestroy(isFinishing());
	}
}
