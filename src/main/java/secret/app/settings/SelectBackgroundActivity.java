/*
 * Shows thirteen background choices as check boxes that the user cannot toggle directly. Touches
 * land on each box's row container instead: on finger lift, the row logs an analytics event with
 * its label and 1-based position, then forwards the matching check box to the activity's own
 * onTouch. On creation the stored choice is marked only when automatic changing, night mode and
 * system-picked backgrounds are all off, and the labels are recoloured white. A broadcast receiver
 * is registered in onCreate and unregistered in onDestroy, and onResume reapplies the background
 * image from shared preferences.
 */
package secret.app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.SystemUtils;

public class SelectBackgroundActivity extends DefaultActivity implements View.OnTouchListener{

	/**
	 * Preference key holding the chosen background's index into checkBoxs, read with a default of
	 * 0.
	 */
	public static final String TAG_SELECTED_BG = "tag_selected_bg";
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_night_mode_changed")) {
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.resetNightMode(this);
		setContentView(R.layout.activity_bg_select);
		initViews();
		// Looked up after initViews, and nothing in initViews reads it.
		layoutRoot = findViewById(R.id.layout_root);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_night_mode_changed");
		registerReceiver(receiver, intentFilter);
		// Must follow initViews, which assigns textViews and titleTextView that this method reads.
		resetTextViewColors();
	}
	
	@Override
	protected void onDestroy() {
		// Mirrors the registration in onCreate and runs before super.onDestroy while the activity
		// is still valid.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		ImageView image_view_bg = (ImageView)findViewById(R.id.image_view_bg);
		// Reads the preferences on every resume, so a background change saved elsewhere shows on
		// return.
		SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
		super.onResume();
	}

	/**
	 * Thirteen entries; index i belongs to layout_check_box_(i+1), so layout_check_box_1 maps to
	 * checkBoxs[0].
	 */
	CheckBox checkBoxs[]; 
	View layoutRoot;
	
	private void initViews(){
		checkBoxs  = new CheckBox[]{
				(CheckBox)findViewById(R.id.check_box_bg_1),
				(CheckBox)findViewById(R.id.check_box_bg_2),
				(CheckBox)findViewById(R.id.check_box_bg_3),
				(CheckBox)findViewById(R.id.check_box_bg_4),
				(CheckBox)findViewById(R.id.check_box_bg_5),
				(CheckBox)findViewById(R.id.check_box_bg_6),
				(CheckBox)findViewById(R.id.check_box_bg_7),
				(CheckBox)findViewById(R.id.check_box_bg_8),
				(CheckBox)findViewById(R.id.check_box_bg_9),				
				(CheckBox)findViewById(R.id.check_box_bg_10),
				(CheckBox)findViewById(R.id.check_box_bg_11),				
				(CheckBox)findViewById(R.id.check_box_bg_12),
				(CheckBox)findViewById(R.id.check_box_bg_13)};
		
		// Every box starts unchecked and unclickable, so a direct tap cannot toggle it and changes
		// come only through delegateTouchListener.
		for (int i = 0;i<checkBoxs.length;i++){
			checkBoxs[i].setChecked(false);
			checkBoxs[i].setClickable(false);
		}
		
		// With these defaults, a fresh install has auto-change on and so shows no box checked.
		boolean isAutoChangeBg = mSharedPreferences.getBoolean("tag_is_auto_change_bg", true);
		boolean isSelectBgFromSystem = mSharedPreferences.getBoolean("tag_is_select_bg_from_system", false);
		
		// Example: auto-change off, day mode, no system background and a stored index of 4 checks
		// the fifth box. The stored index must lie in 0..12, or the array access throws.
		if(!isAutoChangeBg && !ThemeSettingActivity.isNightMode(getContext()) && !isSelectBgFromSystem)	{
			int index = mSharedPreferences.getInt(TAG_SELECTED_BG, 0);
			checkBoxs[index].setChecked(true);
		}
		
		layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}	
			}
		);
		
		// Fourteen text views, one more than the check boxes; resetTextViewColors copies them all.
		textViews = new TextView[]{
			(TextView)findViewById(R.id.text_view_1),
			(TextView)findViewById(R.id.text_view_2),
			(TextView)findViewById(R.id.text_view_3),
			(TextView)findViewById(R.id.text_view_4),
			(TextView)findViewById(R.id.text_view_5),
			(TextView)findViewById(R.id.text_view_6),
			(TextView)findViewById(R.id.text_view_7),
			(TextView)findViewById(R.id.text_view_8),
			(TextView)findViewById(R.id.text_view_9),				
			(TextView)findViewById(R.id.text_view_10),
			(TextView)findViewById(R.id.text_view_11),				
			(TextView)findViewById(R.id.text_view_12),
			(TextView)findViewById(R.id.text_view_13),
			(TextView)findViewById(R.id.text_view_14)};	
		
		layout_top = findViewById(R.id.layout_top);
		return_back = findViewById(R.id.return_back);
		layout_selection = findViewById(R.id.layout_selection);
		titleTextView = (TextView)findViewById(R.id.title);
		
		View [] views = {
				findViewById(R.id.layout_check_box_1),
				findViewById(R.id.layout_check_box_2),
				findViewById(R.id.layout_check_box_3),
				findViewById(R.id.layout_check_box_4),
				findViewById(R.id.layout_check_box_5),
				findViewById(R.id.layout_check_box_6),
				findViewById(R.id.layout_check_box_7),
				findViewById(R.id.layout_check_box_8),
				findViewById(R.id.layout_check_box_9),				
				findViewById(R.id.layout_check_box_10),
				findViewById(R.id.layout_check_box_11),				
				findViewById(R.id.layout_check_box_12),
				findViewById(R.id.layout_check_box_13)};
		
		// Each row container gets the same delegate, which tells the rows apart by view id.
		for (int i = 0; i<views.length; i++){
			views[i].setOnTouchListener(delegateTouchListener);
		}
	}
	
    /**
     * Returns true for every action, so the container consumes ACTION_DOWN and keeps receiving the
     * gesture through to ACTION_UP, the only action it reacts to.
     */
    View.OnTouchListener delegateTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			if(motionevent.getAction() == MotionEvent.ACTION_UP) {

				// Each case logs event "208" with the row's label and 1-based position, then
				// forwards checkBoxs[position-1]. For example, layout_check_box_3 logs position 3
				// and passes checkBoxs[2]; unknown ids do nothing.
				switch (view.getId()) {
				case R.id.layout_check_box_1:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"凌晨",1);
					SelectBackgroundActivity.this.onTouch(checkBoxs[0], motionevent);
					break;
				case R.id.layout_check_box_2:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"清晨",2);
					SelectBackgroundActivity.this.onTouch(checkBoxs[1], motionevent);
					break;

				case R.id.layout_check_box_3:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"正午",3);
					SelectBackgroundActivity.this.onTouch(checkBoxs[2], motionevent);
					break;
			
				case R.id.layout_check_box_4:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"黄昏",4);
					SelectBackgroundActivity.this.onTouch(checkBoxs[3], motionevent);
					break;

				case R.id.layout_check_box_5:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"夜晚",5);
					SelectBackgroundActivity.this.onTouch(checkBoxs[4], motionevent);
					break;

				case R.id.layout_check_box_6:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"蓝黄渐变",6);
					SelectBackgroundActivity.this.onTouch(checkBoxs[5], motionevent);
					break;

				case R.id.layout_check_box_7:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"蓝粉渐变",7);
					SelectBackgroundActivity.this.onTouch(checkBoxs[6], motionevent);
					break;
				case R.id.layout_check_box_8:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"黄紫渐变",8);
					SelectBackgroundActivity.this.onTouch(checkBoxs[7], motionevent);
					break;

				case R.id.layout_check_box_9:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"酒红渐变",9);
					SelectBackgroundActivity.this.onTouch(checkBoxs[8], motionevent);
					break;

				case R.id.layout_check_box_10:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"蓝色渐变",10);
					SelectBackgroundActivity.this.onTouch(checkBoxs[9], motionevent);
					break;

				case R.id.layout_check_box_11:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"红岛1",11);
					SelectBackgroundActivity.this.onTouch(checkBoxs[10], motionevent);
					break;

				case R.id.layout_check_box_12:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"红岛2",12);
					SelectBackgroundActivity.this.onTouch(checkBoxs[11], motionevent);
					break;
				case R.id.layout_check_box_13:
					StatService.onEvent(SelectBackgroundActivity.this, "208",
							"红岛3",13);
					SelectBackgroundActivity.this.onTouch(checkBoxs[12], motionevent);
					break;
				default:
					break;
				}
			}

			return true;
		}
	};
	
	public TextView textViews[];
	View layout_top;
	View return_back;
	View layout_selection;
	View layout_back;
	TextView titleTextView;
	
	/**
	 * Builds a 15-slot array pre-filled with titleTextView, then overwrites slots 0..13 with the
	 * 14 textViews. Slot 14 therefore stays the title, and all 15 views receive 0xffffffff.
	 * textViews must hold at most 15 entries, or the copy runs past the array.
	 */
	void resetTextViewColors() {
		TextView[] _textViews = new TextView[]{
			titleTextView,
			titleTextView,
			titleTextView,
			titleTextView,
			titleTextView,
			titleTextView,
			titleTextView,
			titleTextView,
			titleTextView,				
			titleTextView,
			titleTextView,				
			titleTextView,
			titleTextView,
			titleTextView,
			titleTextView};	
		
		for (int i = 0; i<textViews.length; i++) {
			_textViews[i] = textViews[i];
		}
		
		
		SystemUtils.resetTextColor(this, _textViews, new int[]{
				0xffffffff,
				0xffffffff,
				0xffffffff,
				0xffffffff,
				0xffffffff,
				0xffffffff,
				0xffffffff,
				0xffffffff,
				0xffffffff,				
				0xffffffff,
				0xffffffff,				
				0xffffffff,
				0xffffffff,
				0xffffffff,
				0xffffffff});
	}

	/**
	 * The cast requires a CheckBox; delegateTouchListener passes only entries of checkBoxs.
	 * Returns true.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {

		CheckBox checkBox = (CheckBox) view;

		return true;

	}
	
}
