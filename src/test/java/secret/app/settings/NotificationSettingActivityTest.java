/*
 * Robolectric tests, run under HostRunner, for the notification settings screen, reached the way a
 * user reaches it: launch the main activity for a device id, press the menu key to get
 * SettingActivity, then click its notification row. Each test clicks views and then reads the
 * results back from the "secret_app" shared preferences, from PushAgent's enabled flag and tag
 * list, or from the latest mute-time dialog. Every click goes through click(), which calls
 * Host.settle(200) before any assertion runs. Each test uses its own device id.
 */
package secret.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;

@RunWith(HostRunner.class)
public class NotificationSettingActivityTest {

	/** 设置 as the user opens it: the menu key on the main screen. */
	private static SettingActivity settings(String device) {
		// Host.next(main) returns the activity that main started. The cast fails with a
		// ClassCastException, and so fails the test, if the menu key opens anything other than
		// SettingActivity.
		MainActivity main = Host.launch(device);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return (SettingActivity) Host.next(main);
	}

	/** 设置's 通知设置 row. */
	private static NotificationSettingActivity open(SettingActivity setting) {
		// Each call starts a new NotificationSettingActivity, so calling open again gives a screen
		// that re-reads the stored state rather than reusing the one already open.
		setting.findViewById(R.id.layout_notification_setting).performClick();
		return (NotificationSettingActivity) Host.next(setting);
	}

	/**
	 * Every click is followed by Host.settle(200), so the assertions that follow see what the
	 * click changed rather than racing it.
	 */
	private static void click(NotificationSettingActivity screen, int id) {
		screen.findViewById(id).performClick();
		Host.settle(200);
	}

	/** J83: push on/off, a notification type and the mute window are stored; push follows the switch. */
	@Test
	public void switchesAndMuteWindowAreStored() {
		Context app = RuntimeEnvironment.getApplication();
		// The file name and mode 0 (MODE_PRIVATE) must match what the screen writes to. Otherwise
		// every read below only returns its default.
		SharedPreferences prefs = app.getSharedPreferences("secret_app", 0);
		NotificationSettingActivity screen = open(settings("device-j83"));
		// The first click turns the switch off, so the test assumes the box starts checked. The
		// default of true in the next read means the check passes only if false was actually
		// written.
		click(screen, R.id.check_box_notification);
		assertFalse(prefs.getBoolean("is_notification_enabled", true));
		assertFalse(PushAgent.getInstance(app).isEnabled());
		// A second click on the same box turns push back on. This shows the PushAgent state
		// follows each change, not only the first.
		click(screen, R.id.check_box_notification);
		assertTrue(PushAgent.getInstance(app).isEnabled());
		click(screen, R.id.check_box_receive_comment);
		assertFalse(prefs.getBoolean("receive_comment", true));

		// Setting the bars to 22 and 8 gives a window that crosses midnight. Confirming with the
		// positive button is what stores the two values.
		click(screen, R.id.layout_mute_time);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.seek_bar_start_time)).setProgress(22);
		((SeekBar) dialog.findViewById(R.id.seek_bar_end_time)).setProgress(8);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(200);
		assertEquals(22, prefs.getInt("start_time_seek_bar_process", 0));
		assertEquals(8, prefs.getInt("end_time_seek_bar_process", 0));
		// The summary text is compared with the static getAlertDialogTitleText(app, 22, 8) rather
		// than with a literal. The screen and the helper must therefore produce the same text for
		// the same two values.
		assertEquals(NotificationSettingActivity.getAlertDialogTitleText(app, 22, 8),
				((TextView) screen.findViewById(R.id.text_view_mute_time)).getText().toString());
	}

	/** J83: the mute dialog's title follows both bars; a cancelled change is not what a later OK saves. */
	@Test
	public void muteDialogShowsAndKeepsOnlyWhatIsConfirmed() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("secret_app", 0);
		NotificationSettingActivity screen = open(settings("device-j83-cancel"));
		click(screen, R.id.layout_mute_time);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.seek_bar_start_time)).setProgress(22);
		((SeekBar) dialog.findViewById(R.id.seek_bar_end_time)).setProgress(8);
		// The dialog's title changes as soon as the bars move, before any button is pressed.
		assertEquals(NotificationSettingActivity.getAlertDialogTitleText(app, 22, 8),
				((TextView) dialog.findViewById(R.id.text_view_mute_time_title)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle(200);

		// The dialog is reopened and confirmed without touching the bars. Whatever OK saves now
		// comes from the bars' initial state, not from the cancelled 22 and 8.
		click(screen, R.id.layout_mute_time);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(200);
		// With a default of 0, these checks pass both when OK stores 0 and when it stores nothing.
		// They fail only if the cancelled 22 or 8 was kept.
		assertEquals(0, prefs.getInt("start_time_seek_bar_process", 0));
		assertEquals(0, prefs.getInt("end_time_seek_bar_process", 0));
	}

	/**
	 * J83: the push-category opt-out sets the Umeng tags; both screens that offer it (here and
	 * RecommendSetting) show the choice made on either, and showing it changes nothing.
	 */
	@Test
	public void pushCategoryChoiceSurvivesReopening() {
		Context app = RuntimeEnvironment.getApplication();
		SettingActivity setting = settings("device-j83-category");
		// Checking the box on a fresh notification screen opts out of the category. The tag list
		// must then contain "dislike_xxoo".
		click(open(setting), R.id.check_box_xxoo);
		assertTrue(PushAgent.getInstance(app).getTagManager().list().contains("dislike_xxoo"));
		// A second notification screen, opened with open(setting), must show the box already
		// checked, read from the stored choice.
		assertTrue(((CheckBox) open(setting).findViewById(R.id.check_box_xxoo)).isChecked());

		setting.findViewById(R.id.layout_recommend_setting).performClick();
		RecommendSetting recommend = (RecommendSetting) Host.next(setting);
		assertTrue(((CheckBox) recommend.findViewById(R.id.check_box_xxoo)).isChecked());
		// Unchecking the box on RecommendSetting must swap the tags: "like_xxoo" is added and
		// "dislike_xxoo" is removed. A newly opened notification screen then shows the box
		// unchecked.
		recommend.findViewById(R.id.check_box_xxoo).performClick();
		Host.settle(200);
		assertTrue(PushAgent.getInstance(app).getTagManager().list().contains("like_xxoo"));
		assertFalse(PushAgent.getInstance(app).getTagManager().list().contains("dislike_xxoo"));
		assertFalse(((CheckBox) open(setting).findViewById(R.id.check_box_xxoo)).isChecked());

		// Here the click is not followed by a settle. The reopened screen must still show the box
		// checked, so the stored choice is read when the screen opens.
		recommend.findViewById(R.id.check_box_xxoo).performClick();
		assertTrue(((CheckBox) open(setting).findViewById(R.id.check_box_xxoo)).isChecked());
	}
}
