/*
 * Shows the notification settings screen, restoring each toggle and the mute window from the
 * private "secret_app" preferences and writing every change straight back through one shared
 * editor. initViews applies day styling when the night mode flag is off, binds each checkbox to
 * its preference key, and keeps the push agent's enabled state and interest tags in step with the
 * boxes. Tapping the mute-time row opens a dialog of two seek bars whose values live in
 * startTimeProgress and durationProgress until the positive button saves them.
 * getAlertDialogTitleText turns a start hour and a duration into the label shown both in the
 * dialog and on the row.
 */
package secret.app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.umeng.message.PushAgent;

import java.util.HashMap;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.SystemUtils;

public class NotificationSettingActivity extends DefaultActivity implements
		View.OnClickListener {

	/**
	 * Holds the ten row labels in layout order, the last being the mute-time label; initViews
	 * fills it and resetTextViewColors reads it, so initViews must run first.
	 */
	public TextView[] textViews;
	private SharedPreferences mSharedPreferences;
	/**
	 * One editor reused by every listener; each write is followed by commit(), which saves
	 * synchronously before the handler returns.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Working copies of the two seek bar values, shared between the dialog's listeners so the
	 * title can combine the slider being moved with the current value of the other; they reach the
	 * preferences only through the dialog's positive button.
	 */
	private int startTimeProgress = 0;
	private int durationProgress = 0;
	/**
	 * Point at the labels of the most recently opened dialog; the seek bar listeners update them
	 * through these fields.
	 */
	private TextView textViewStartTime;
	private TextView textViewDuration;

	TextView textViewTitle;
	/**
	 * Preference keys written by the listeners below; when read, every key defaults to true except
	 * the publish sound toggle, which defaults to false, and the two seek bar values, which
	 * default to 0.
	 */
	public final static String TAG_IS_NOTIFICATION_ENABLED = "is_notification_enabled";
	public final static String TAG_RECEIVE_COMMENT = "receive_comment";
	public final static String TAG_AT_BY_OTHER = "at_by_other";
	public final static String TAG_LZ_APPENDED_THE_SECRET = "lz_appended_the_secret";
	public final static String TAG_START_TIME_SEEK_BAR_PROCESS = "start_time_seek_bar_process";
	public final static String TAG_DURATION_SEEK_BAR_PROCESS = "end_time_seek_bar_process";
	public final static String TAG_TOGGLE_NOTIFICATION_SOUND = "toggle_notification_sound";
	public final static String TAG_TOGGLE_PUBLISH_SOUND = "toggle_publish_sound";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_setting);
		// Reports a screen view for this screen to both analytics services before the layout is
		// wired up.
		Tracker mGaTracker = GoogleAnalytics.getInstance(this).getTracker(
				"UA-XXXXXXXX-X");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("&cd", "Notification Setting");
		mGaTracker.send(map);

		StatService.onEvent(getApplicationContext(), "100",
				"Notification Setting");

		// The preferences and editor must exist before initViews, which reads and writes through
		// them.
		mSharedPreferences = getSharedPreferences("secret_app",
				MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		initViews();
		View layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	      //换肤
        resetTextViewColors();
	}
	@Override
	public void onResume(){
		// Runs on every resume, not just after creation, so the background is refreshed from the
		// stored preferences each time the screen returns to the front.
		ImageView image_view_bg=(ImageView)findViewById(R.id.image_view_bg);
		SystemUtils.resetBackground(this,mSharedPreferences,image_view_bg);
		
		super.onResume();
	}
	private void initViews() {
		// When the night mode flag is false, which is also its default, the block below swaps in
		// the day drawables and colors for the header, rows, separator, checkboxes and all ten
		// labels; when it is true the layout's own resources are left as they are.
		boolean result = mSharedPreferences.getBoolean(
				"tag_is_night_mode", false);
		//换肤
		RelativeLayout layout_top=(RelativeLayout)findViewById(R.id.layout_top);
		textViewTitle = (TextView) findViewById(R.id.title);
		View layoutBack = findViewById(R.id.layout_back);
		ImageButton return_back=(ImageButton)findViewById(R.id.return_back);
		
		RelativeLayout layout_01=(RelativeLayout)findViewById(R.id.layout_01);
		RelativeLayout layoutMuteTime=(RelativeLayout)findViewById(R.id.layout_mute_time);
		ImageView image_view_01=(ImageView)findViewById(R.id.image_view_01);
		
		
		RelativeLayout layout_02=(RelativeLayout)findViewById(R.id.layout_02);
		LinearLayout layout_03=(LinearLayout)findViewById(R.id.layout_03);
		LinearLayout layout_04=(LinearLayout)findViewById(R.id.layout_04);
		
		CheckBox checkBoxNotification = (CheckBox) findViewById(R.id.check_box_notification);
		CheckBox checkBoxReceiveComment = (CheckBox) findViewById(R.id.check_box_receive_comment);
		CheckBox checkBoxAtByOther = (CheckBox) findViewById(R.id.check_box_at_by_other);
		CheckBox checkBoxLzAppendedTheSecret = (CheckBox) findViewById(R.id.check_box_lz_appended_the_secret);
		CheckBox checkBoxToggleNotificationSound = (CheckBox) findViewById(R.id.check_box_sound_toggle_notification);
		CheckBox checkBoxTogglePublishSound = (CheckBox) findViewById(R.id.check_box_toggle_article_published);
		
		//换肤
				textViews = new TextView[] {
						(TextView) findViewById(R.id.text_view_1),
						(TextView) findViewById(R.id.text_view_2),
						(TextView) findViewById(R.id.text_view_3),
						(TextView) findViewById(R.id.text_view_4),
						(TextView) findViewById(R.id.text_view_5),
						(TextView) findViewById(R.id.text_view_6),
						(TextView) findViewById(R.id.text_view_7),
						(TextView) findViewById(R.id.text_view_8),
						(TextView) findViewById(R.id.text_view_9),
						(TextView) findViewById(R.id.text_view_mute_time)};
		//switch day and night background
		 if(!result){
				// 日间模式
				layout_top.setBackgroundResource(R.drawable.head_background_day);
				textViewTitle.setTextColor(getContext().getResources().getColor(
						R.color.comment_title_bg_day));
				return_back.setBackgroundResource(R.drawable.back_day);
				layout_01.setBackgroundResource(R.drawable.article_row_bg_day);
				layout_02.setBackgroundResource(R.drawable.article_row_bg_day);
				layoutMuteTime.setBackgroundResource(R.drawable.article_row_bg_day);
				image_view_01.setBackgroundColor(getContext().getResources().getColor(
						R.color.seperator_day));
				layout_04.setBackgroundResource(R.drawable.article_row_bg_day);
				layout_03.setBackgroundResource(R.drawable.article_row_bg_day);
				//checkbox
				checkBoxNotification.setButtonDrawable(R.drawable.publish_checkbox_day);
				checkBoxReceiveComment.setButtonDrawable(R.drawable.publish_checkbox_day);
				checkBoxAtByOther.setButtonDrawable(R.drawable.publish_checkbox_day);
				
				checkBoxLzAppendedTheSecret.setButtonDrawable(R.drawable.publish_checkbox_day);
				checkBoxToggleNotificationSound.setButtonDrawable(R.drawable.publish_checkbox_day);
				checkBoxTogglePublishSound.setButtonDrawable(R.drawable.publish_checkbox_day);
				//textview
				textViews[0].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				textViews[1].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				textViews[2].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				textViews[3].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				textViews[4].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				textViews[5].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				textViews[6].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				textViews[7].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				textViews[8].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				textViews[9].setTextColor(getContext().getResources().getColor(
						R.color.text_color_day));
				
			      
				}
		textViewTitle.setText(getString(R.string.notification_setting));
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Stores "tag_push_setting" as -1 when checked and 1 when unchecked, then swaps the push
		// agent's pair of tags to match on a new thread so the tag manager calls stay off the UI
		// thread; any exception there is only printed.
		CheckBox check_box_xxoo = ((CheckBox) findViewById(R.id.check_box_xxoo));
		check_box_xxoo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putInt("tag_push_setting", -1);
					editor.commit();

					final PushAgent mPushAgent = PushAgent
							.getInstance(getContext());
					new Thread(new Runnable() {
						public void run() {
							try {
								mPushAgent.getTagManager().add("dislike_xxoo");
								mPushAgent.getTagManager().delete("like_xxoo");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					editor.putInt("tag_push_setting", 1);
					editor.commit();

					final PushAgent mPushAgent = PushAgent
							.getInstance(getContext());
					new Thread(new Runnable() {
						public void run() {
							try {
								mPushAgent.getTagManager()
										.delete("dislike_xxoo");
								mPushAgent.getTagManager().add("like_xxoo");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});

		// The stored value defaults to 0 when never written, so 0 and 1 both leave the box
		// unchecked and only -1 checks it. Because the listener is attached first, checking here
		// fires it and re-sends the tags if the layout left the box unchecked.
		if (mSharedPreferences.getInt("tag_push_setting", 0) == -1) {
			check_box_xxoo.setChecked(true);
		}

		checkBoxNotification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Saves the flag first, then enables or disables the push agent only when
						// its current state differs, so an event carrying the state the agent
						// already has makes no extra call.
						editor.putBoolean(TAG_IS_NOTIFICATION_ENABLED,
								isChecked);
						editor.commit();

						final PushAgent mPushAgent = PushAgent
								.getInstance(getContext());
						if (isChecked) {
							if (!mPushAgent.isEnabled()) {
								mPushAgent.enable();
							}
						} else {
							if (mPushAgent.isEnabled()) {
								mPushAgent.disable();
							}
						}
					}
				});
		// Restoring after the listener is attached means a saved value that differs from the
		// layout's initial state fires the listener once on screen open, re-committing the value
		// and syncing the push agent.
		checkBoxNotification.setChecked(mSharedPreferences.getBoolean(
				TAG_IS_NOTIFICATION_ENABLED, true));
		checkBoxReceiveComment
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean(TAG_RECEIVE_COMMENT, isChecked);
						editor.commit();
					}
				});
		checkBoxReceiveComment.setChecked(mSharedPreferences.getBoolean(
				TAG_RECEIVE_COMMENT, true));
		checkBoxAtByOther
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean(TAG_AT_BY_OTHER, isChecked);
						editor.commit();
					}
				});
		checkBoxAtByOther.setChecked(mSharedPreferences.getBoolean(
				TAG_AT_BY_OTHER, true));

		checkBoxLzAppendedTheSecret
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean(TAG_LZ_APPENDED_THE_SECRET, isChecked);
						editor.commit();
					}
				});
		checkBoxLzAppendedTheSecret.setChecked(mSharedPreferences.getBoolean(
				TAG_LZ_APPENDED_THE_SECRET, true));

		// The activity itself handles this row's click; onClick routes it to showDialog.
		layoutMuteTime.setOnClickListener(this);

		// Loads the saved mute window into the working copies; the row text is then built from the
		// same two stored values, so start 22 with duration 5 shows the next-day form with 22 and
		// 03.
		startTimeProgress = mSharedPreferences.getInt(TAG_START_TIME_SEEK_BAR_PROCESS,
				0);
		durationProgress = mSharedPreferences.getInt(TAG_DURATION_SEEK_BAR_PROCESS,
				0);
		TextView textViewMuteTime = (TextView) findViewById(R.id.text_view_mute_time);
		textViewMuteTime.setText(getAlertDialogTitleText(this,
				mSharedPreferences.getInt(TAG_START_TIME_SEEK_BAR_PROCESS, 0),
				mSharedPreferences.getInt(TAG_DURATION_SEEK_BAR_PROCESS, 0)));
		// For the two sound toggles the saved value is restored before the listener is attached,
		// so loading the screen never re-commits them.
		checkBoxToggleNotificationSound
				.setChecked(mSharedPreferences.getBoolean(
						TAG_TOGGLE_NOTIFICATION_SOUND, true));
		checkBoxToggleNotificationSound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean(TAG_TOGGLE_NOTIFICATION_SOUND,
								isChecked);
						editor.commit();
					}
				});

		checkBoxTogglePublishSound.setChecked(mSharedPreferences.getBoolean(
				TAG_TOGGLE_PUBLISH_SOUND, false));
		checkBoxTogglePublishSound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean(TAG_TOGGLE_PUBLISH_SOUND, isChecked);
						editor.commit();
					}
				});
		findViewById(R.id.layout_notification_setting);
	}

	/**
	 * Builds a fresh dialog view on each call and repoints textViewStartTime and textViewDuration
	 * at its labels.
	 */
	private void showDialog() {
		View layout = getLayoutInflater()
				.inflate(R.layout.mute_time_dialog, null);
		textViewStartTime = (TextView) layout
				.findViewById(R.id.text_view_start_time);
		textViewDuration = (TextView) layout
				.findViewById(R.id.text_view_end_time);
		SeekBar seekBarStartTime = (SeekBar) layout
				.findViewById(R.id.seek_bar_start_time);
		SeekBar seekBarDuration = (SeekBar) layout
				.findViewById(R.id.seek_bar_end_time);
		// Reloading the working copies from preferences discards any slider moves left over from a
		// dialog closed with the negative button.
		startTimeProgress = mSharedPreferences.getInt(
				TAG_START_TIME_SEEK_BAR_PROCESS, 0);
		durationProgress = mSharedPreferences.getInt(
				TAG_DURATION_SEEK_BAR_PROCESS, 0);
		// Progress is set before the listeners are attached, so no listener runs here and the
		// labels below are filled by hand from the same values.
		seekBarStartTime.setProgress(mSharedPreferences.getInt(
				TAG_START_TIME_SEEK_BAR_PROCESS, 0));
		seekBarDuration.setProgress(mSharedPreferences.getInt(
				TAG_DURATION_SEEK_BAR_PROCESS, 0));
		// The start hour is zero-padded to two digits, so 7 shows as 07; the duration is passed as
		// a plain number.
		textViewStartTime.setText(String.format(getString(R.string.start_time),
				String.format("%1$02d", seekBarStartTime.getProgress())));
		textViewDuration.setText(String.format(getString(R.string.duration),
				seekBarDuration.getProgress()));
		final TextView textViewAlertDialogTitle = (TextView) layout
				.findViewById(R.id.text_view_mute_time_title);
		textViewAlertDialogTitle.setText(getAlertDialogTitleText(this,
				mSharedPreferences.getInt(TAG_START_TIME_SEEK_BAR_PROCESS, 0),
				mSharedPreferences.getInt(TAG_DURATION_SEEK_BAR_PROCESS, 0)));
		seekBarStartTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// Runs for programmatic and user changes alike: refreshes the start label and
					// the title using the latest duration, then records the new start in the
					// shared field.
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						textViewStartTime.setText(String.format(
								getString(R.string.start_time),
								String.format("%1$02d", progress)));
						textViewAlertDialogTitle
								.setText(getAlertDialogTitleText(
										NotificationSettingActivity.this,
										progress,
										durationProgress));
						startTimeProgress = progress;
					}
				});
		seekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// Mirrors the start listener: refreshes the duration label and the title using
					// the latest start, then records the new duration.
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						textViewDuration.setText(String.format(
								getString(R.string.duration), progress));
						textViewAlertDialogTitle
								.setText(getAlertDialogTitleText(
										NotificationSettingActivity.this,
										startTimeProgress,
										progress));
						durationProgress = progress;
					}
				});

		// Only the positive button saves: it commits both working copies and rebuilds the row text
		// from the committed preferences. The negative button does nothing, leaving the
		// preferences unchanged.
		new AlertDialog.Builder(this).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								editor.putInt(TAG_START_TIME_SEEK_BAR_PROCESS,
										startTimeProgress);
								editor.putInt(TAG_DURATION_SEEK_BAR_PROCESS,
										durationProgress);
								editor.commit();
								// Looked up on the activity rather than on the dialog view, since
								// the row label belongs to the screen's own layout.
								TextView textViewMuteTime = (TextView) findViewById(R.id.text_view_mute_time);
								textViewMuteTime.setText(getAlertDialogTitleText(
										NotificationSettingActivity.this,
										mSharedPreferences.getInt(
												TAG_START_TIME_SEEK_BAR_PROCESS, 0),
										mSharedPreferences.getInt(
												TAG_DURATION_SEEK_BAR_PROCESS, 0)));
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Builds the mute window label from an hour of day and a length in hours. A duration of 24
	 * gives the all-day string and 0 gives the none string, both checked before any arithmetic.
	 * Otherwise the end is (start + duration) mod 24, and a sum reaching 24 selects the next-day
	 * template: start 20 with duration 4 sums to 24, giving end 00 on the next day, while start 8
	 * with duration 4 gives 08 to 12 on the same day. Both hours are zero-padded to two digits.
	 */
	public static String getAlertDialogTitleText(Context context,
			int progressStartTime, int progressDuration) {
		String string;
		if (progressDuration == 24) {
			string = context.getString(R.string.all_day);
		} else if (progressDuration == 0) {
			string = context.getString(R.string.none);
		} else {
			boolean isNextDay = progressStartTime + progressDuration >= 24;
			int endTime = (progressStartTime + progressDuration) % 24;
			if (isNextDay) {
				string = String.format(
						context.getString(R.string.mute_time_another_day_time),
						String.format("%1$02d", progressStartTime),
						String.format("%1$02d", endTime));
			} else {
				string = String.format(
						context.getString(R.string.mute_time_one_day_title),
						String.format("%1$02d", progressStartTime),
						String.format("%1$02d", endTime));
			}
		}
		return string;
	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Only the mute-time row is routed here; any other view id is ignored.
		switch (v.getId()) {
		case R.id.layout_mute_time:
			showDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds an array of the ten row labels plus the title, eleven in all, pairs each with
	 * Color.WHITE as its old color, and hands both arrays to SystemUtils.resetTextColor; textViews
	 * and textViewTitle must already be set by initViews.
	 */
	void resetTextViewColors() {
		TextView[] changeColorTextViews = new TextView[textViews.length + 1];
		int n = 0;
		for (n = 0; n < textViews.length; n++)
			changeColorTextViews[n] = textViews[n];
		changeColorTextViews[changeColorTextViews.length - 1] = textViewTitle;
		int[] oldColors = new int[changeColorTextViews.length];
		for (n = 0; n < oldColors.length; n++)
			oldColors[n] = Color.WHITE;
		SystemUtils.resetTextColor(this, changeColorTextViews, oldColors);
	}

}
