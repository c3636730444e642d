/*
 * Hosts two embedded activities, NearArticleActivity and NearHotArticleActive, as the pages of a
 * MyViewPager, with a two-segment title switch that follows the selected page. onCreate sets up
 * the LocalActivityManager before initViews, because building the pager starts both page
 * activities through it and uses their decor views as pages. A page change updates
 * currentPageIndex and restyles the switch for day or night. The first time the hot page is shown,
 * it also sends one refresh broadcast. A receiver listens for start-loading and loading-over
 * broadcasts, and the gender dialog writes the static NEAR_GENDER, broadcasts a refresh and
 * redraws the check button that shows the choice.
 */
package secret.app.latest;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.base.MyPagerAdapter;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Contants;
import secret.app.utils.ui.DialogUtils;
import secret.app.utils.ui.GenderSelectionListener;
import secret.app.utils.ui.MyViewPager;

public class NearTabActivity extends DefaultActivity {

	private View layout_near;

	private View layout_near_hot;

	/**
	 * Index of the selected pager page: 0 is the nearby list and 1 the hot list. It starts at 0 to
	 * match the pager's initial item and is read by resetTitleColorAndBackground and
	 * onClickRefresh.
	 */
	private int currentPageIndex;

	public static final String EXTRA_PAGE_INDEX = "extra_page_index";

	private Button button_late;

	private Button button_hot;

	private TextView title;
	
	RelativeLayout title_layout;
	
	MyViewPager featured_pager;

	ImageView image_view_active_bar;
 
	TextView text_view_featured_title;
	
	
	/**
	 * Broadcast action that ends loading; together with ACTION_START_REFRESH it is one of only two
	 * actions the receiver's filter admits.
	 */
	public static final String ACTION_REFRESH_OVER = "action_refresh_near_over";
	
	public static final String ACTION_START_REFRESH = "action_start_refresh_near";

	private View layout_title_switch;
	
	ImageButton refresh_button;
	RelativeLayout layout_title_right;
	
	Button action_next_edit;
	/**
	 * Hosts the two embedded page activities and is created in onCreate before initViews.
	 */
	LocalActivityManager manager = null;
	/**
	 * Static, so one value is shared by every instance of this screen. It starts at 102; a value
	 * of 100 or 101 gives action_next_edit its check_after drawable, and any other value gives the
	 * plain check drawable.
	 */
	public static int NEAR_GENDER = 102;
	
	RelativeLayout check_gender_layout,layout_main_top;
	Button check_gender_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_tab);
		manager = new LocalActivityManager(this,true);
		// Must run before initViews, because initPagerViewer starts the embedded activities
		// through this manager.
		manager.dispatchCreate(savedInstanceState);
		initViews();
		// Warns about a failed location only when MainActivity did not open this tab
		// automatically.
		if(!Contants.isLocateSuccess() && !MainActivity.isAutoOpenNear) {
			showShortToast(getString(R.string.location_error));
		}
		resetTitleText();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_OVER);
		intentFilter.addAction(ACTION_START_REFRESH);
		// Unregistered in onDestroy.
		registerReceiver(receiver, intentFilter);
		
	}

	
	
	public void loading() {
		startRotateRefreshButton();
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only these two actions, so getAction here is never null.
			if(intent.getAction().equals(ACTION_REFRESH_OVER)) {
				afterLoading();
			}else if(intent.getAction().equals(ACTION_START_REFRESH)) {
				loading();
			}
		}
	};
	
	private void startRotateRefreshButton() {
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1500);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(100);
	}
	
	
	public void afterLoading() {
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver is released along with the
		// activity.
		unregisterReceiver(receiver);
		// The embedded pages end with this screen.
		manager.dispatchDestroy(isFinishing());
	}
	
	void initViews() {
		layout_main_top = (RelativeLayout) findViewById(R.id.layout_main_top);
		check_gender_layout = (RelativeLayout) findViewById(R.id.check_gender_layout);
		// Tapping this layout closes the screen.
		check_gender_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		check_gender_button = (Button) findViewById(R.id.check_gender_button);
		layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		action_next_edit = (Button) findViewById(R.id.action_next_edit);
		layout_near_hot = findViewById(R.id.layout_near_hot);
		layout_near = findViewById(R.id.layout_near);
		button_late = (Button) findViewById(R.id.button_late);
		button_hot = (Button) findViewById(R.id.button_hot);
		layout_title_switch = findViewById(R.id.layout_title_switch);
		featured_pager = (MyViewPager) findViewById(R.id.featured_pager);
		image_view_active_bar = (ImageView) findViewById(R.id.image_view_active_bar);
		// The right side of the title bar opens the gender dialog.
		layout_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showGenderCheck();
			}
		});
		
		// Needs featured_pager, which is looked up above. resetTitleColorAndBackground then needs
		// the switch layouts and buttons found above.
		initPagerViewer();
		resetTitleColorAndBackground();

		// Each segment's tap index must match the page order in initPagerViewer: 1 is the hot list
		// and 0 the nearby list.
		layout_near_hot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				featured_pager.setCurrentItem(1,true);
			}
		});

		layout_near.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				featured_pager.setCurrentItem(0,true);
			}
		});
	}

	@Override
	protected void resetNightMode(boolean isNightMode) {
		super.resetNightMode(isNightMode);
		// Reads the stored theme through ThemeSettingActivity instead of the isNightMode argument.
		// It then picks day or night drawables for the top bar, the back button and the gender
		// check button.
		if (ThemeSettingActivity.isNightMode(getContext())) {
			layout_main_top.setBackgroundResource(R.drawable.head_background);
			check_gender_button.setBackgroundResource(R.drawable.back);
			if (NEAR_GENDER == 100 || NEAR_GENDER == 101) {
				action_next_edit.setBackgroundResource(R.drawable.check_after_night);
			} else {
				action_next_edit.setBackgroundResource(R.drawable.check_night);
			}
		} else {
			layout_main_top.setBackgroundResource(R.drawable.head_background_day);
			check_gender_button.setBackgroundResource(R.drawable.back_day);
			if (NEAR_GENDER == 100 || NEAR_GENDER == 101) {
				action_next_edit.setBackgroundResource(R.drawable.check_after_day);
			} else {
				action_next_edit.setBackgroundResource(R.drawable.check_day);
			}
		}
		// Re-applies the segment colours, which depend on both the theme and currentPageIndex.
		resetTitleColorAndBackground();
	}

	public void resetTitleColorAndBackground() {
		// On page 0, layout_near gets the active background and button_hot the active text colour,
		// while the other pair is set to normal. Any other index swaps the two, each in a night or
		// a day variant.
		if (currentPageIndex == 0) {
			if (ThemeSettingActivity.isNightMode(getContext())) {
				layout_near.setBackgroundResource(R.drawable.left_active);
				button_hot.setTextColor(getResources().getColor(R.color.title_active));
				layout_near_hot.setBackgroundResource(R.drawable.right_normal);
				button_late.setTextColor(getResources().getColor(R.color.title_normal));
			} else {
				layout_near.setBackgroundResource(R.drawable.left_active_day);
				button_hot.setTextColor(getResources().getColor(R.color.title_active_day));
				layout_near_hot.setBackgroundResource(R.drawable.right_normal_day);
				button_late.setTextColor(getResources().getColor(R.color.title_normal_day));
			}
		} else {
			if (ThemeSettingActivity.isNightMode(getContext())) {
				layout_near.setBackgroundResource(R.drawable.left_normal);
				button_hot.setTextColor(getResources().getColor(R.color.title_normal));
				layout_near_hot.setBackgroundResource(R.drawable.right_active);
				button_late.setTextColor(getResources().getColor(R.color.title_active));
			} else {
				layout_near.setBackgroundResource(R.drawable.left_normal_day);
				button_hot.setTextColor(getResources().getColor(R.color.title_normal_day));
				layout_near_hot.setBackgroundResource(R.drawable.right_active_day);	
				button_late.setTextColor(getResources().getColor(R.color.title_active_day));
			}
		}
	}

	boolean view1Refreshed = false;

	/**
	 * Set the first time page 1 is selected, so the hot page refreshes only on its first visit
	 * within this activity instance.
	 */
	boolean view2Refreshed = false;

	/**
	 * Broadcasts the article refresh action when the index is 0 or 1; any other index sends
	 * nothing.
	 */
	private void onClickRefresh() {
		if (currentPageIndex == 0) {
			sendBroadCast("ACTION_REFRESH_NEAR_ARTICLE");
		} else if (currentPageIndex == 1) {
			sendBroadCast("ACTION_REFRESH_NEAR_ARTICLE");
		}
	}

	/**
	 * This page order fixes the indices used throughout the class: the NearArticleActivity view is
	 * page 0 and the NearHotArticleActive view is page 1.
	 */
	private void initPagerViewer() {
		ArrayList<View> list = new ArrayList<View>();
		Intent intent = new Intent(getApplicationContext(), NearArticleActivity.class);
		list.add(getView("near", intent));
		Intent intent_hot = new Intent(getApplicationContext(), NearHotArticleActive.class);
		list.add(getView("near_hot", intent_hot));
		featured_pager.setAdapter(new MyPagerAdapter(list));
		featured_pager.setCurrentItem(0);
		// Attached after setCurrentItem(0), so the initial page does not go through
		// onPageSelected.
		featured_pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private View getView(String id, Intent intent) {
		// The string id keys the activity inside the LocalActivityManager, and its window's decor
		// view becomes the pager page.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	private void resetTitleText() {
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Only the hot page repeats the location warning shown in onCreate.
			if (!Contants.isLocateSuccess() && position == 1) {
				showShortToast(getString(R.string.location_error));
			}
			// Stored before resetTitleColorAndBackground, which reads it to pick the highlighted
			// segment.
			currentPageIndex = position;
			// For example, selecting page 1 for the first time sends a refresh, but going back to
			// 0 and then to 1 again does not.
			if (position == 1 && !view2Refreshed) {
				view2Refreshed = true;
				onClickRefresh();
			}
			resetTitleColorAndBackground();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	
	/**
	 * Passes the current NEAR_GENDER to the dialog. Cancelling leaves both the value and the
	 * button unchanged.
	 */
	public void showGenderCheck(){
		DialogUtils.showGenderSelection(getContext(), NEAR_GENDER, new GenderSelectionListener() {
			@Override
			public void onSelect(int type) {
				Intent intent = new Intent();
				intent.setAction("ACTION_REFRESH_NEAR_ARTICLE");
				// Assigned before the broadcast is sent, so code handling the refresh finds the
				// newly chosen value.
				NEAR_GENDER = type;
				sendBroadcast(intent);
				
				// Uses the same drawable rule as resetNightMode, but takes the theme from the base
				// class's isNightMode().
				if (isNightMode()) {
					if (NEAR_GENDER == 100 || NEAR_GENDER == 101) {
						action_next_edit.setBackgroundResource(R.drawable.check_after_night);
					} else {
						action_next_edit.setBackgroundResource(R.drawable.check_night);
					}
				} else {
					if (NEAR_GENDER == 100 || NEAR_GENDER == 101) {
						action_next_edit.setBackgroundResource(R.drawable.check_after_day);
					} else {
						action_next_edit.setBackgroundResource(R.drawable.check_day);
					}
				}
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	

}
