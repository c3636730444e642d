package secret.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;

@RunWith(HostRunner.class)
public class NotificationSettingActivityTest {

	private static NotificationSettingActivity open() {
		return (NotificationSettingActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(),
				NotificationSettingActivity.class));
	}

	private static void click(NotificationSettingActivity screen, int id) {
		screen.findViewById(id).performClick();
		Host.settle(200);
	}

	/** J83: push on/off, a notification type and the mute window are stored; push follows the switch. */
	@Test
	public void switchesAndMuteWindowAreStored() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("secret_app", 0);
		NotificationSettingActivity screen = open();
		click(screen, R.id.check_box_notification);
		assertFalse(prefs.getBoolean("is_notification_enabled", true));
		assertFalse(PushAgent.getInstance(app).isEnabled());
		click(screen, R.id.check_box_notification);
		assertTrue(PushAgent.getInstance(app).isEnabled());
		click(screen, R.id.check_box_receive_comment);
		assertFalse(prefs.getBoolean("receive_comment", true));

		click(screen, R.id.layout_mute_time);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.seek_bar_start_time)).setProgress(22);
		((SeekBar) dialog.findViewById(R.id.seek_bar_end_time)).setProgress(8);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(200);
		assertEquals(22, prefs.getInt("start_time_seek_bar_process", 0));
		assertEquals(8, prefs.getInt("end_time_seek_bar_process", 0));
		assertEquals(NotificationSettingActivity.getAlertDialogTitleText(app, 22, 8),
				((TextView) screen.findViewById(R.id.text_view_mute_time)).getText().toString());
	}

	/**
	 * J83: the push-category opt-out sets the Umeng tags; both screens that offer it (here and
	 * RecommendSetting) show the choice made on either, and showing it changes nothing.
	 */
	@Test
	public void pushCategoryChoiceSurvivesReopening() {
		Context app = RuntimeEnvironment.getApplication();
		click(open(), R.id.check_box_xxoo);
		assertTrue(PushAgent.getInstance(app).getTagManager().list().contains("dislike_xxoo"));
		assertTrue(((CheckBox) open().findViewById(R.id.check_box_xxoo)).isChecked());

		RecommendSetting recommend = (RecommendSetting) Host.start(new Intent(app, RecommendSetting.class));
		assertTrue(((CheckBox) recommend.findViewById(R.id.check_box_xxoo)).isChecked());
		recommend.findViewById(R.id.check_box_xxoo).performClick();
		Host.settle(200);
		assertTrue(PushAgent.getInstance(app).getTagManager().list().contains("like_xxoo"));
		assertFalse(PushAgent.getInstance(app).getTagManager().list().contains("dislike_xxoo"));
		assertFalse(((CheckBox) open().findViewById(R.id.check_box_xxoo)).isChecked());

		recommend.findViewById(R.id.check_box_xxoo).performClick();
		assertTrue(((CheckBox) open().findViewById(R.id.check_box_xxoo)).isChecked());
	}
}
