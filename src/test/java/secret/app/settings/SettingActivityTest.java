/*
 * Robolectric tests for the settings screen, each opened by open(), which presses the menu key on
 * the main activity. Three helpers serve the tests: type presses digit keys on the lock-code
 * screen, pick clicks the row of the latest list dialog whose text matches, and sent scans the
 * broadcasts recorded for the application. The tests cover the app lock, display settings,
 * feedback, content language, sharing, the FAQ and recommendation rows, and the update check. The
 * update test publishes a newer build on the static HostRunner.SERVER and puts build 1 back in a
 * finally block.
 */
package secret.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.base.service.SystemUpdateService;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.instruction.login.PasswdManage;
import secret.app.utils.MD5Util;
import secret.app.utils.SharePreferenceUtils;

@RunWith(HostRunner.class)
public class SettingActivityTest {

	/** J37: the lock box asks a four-digit code twice (a mismatch starts over), keeps it, and turns off again. */
	@Test
	public void setsAndClearsTheAppLockCode() {
		// Entering 1234 asks for the code again. Entering 1235 as the second code is a mismatch,
		// which shows the error toast and starts over. The next two entries of 1234 then complete
		// setup, finish the lock screen, and store the MD5 of the code together with the "check"
		// flag.
		SettingActivity settings = open("device-j37");
		settings.findViewById(R.id.use_passwd).performClick();
		Activity lock = Host.next(settings);
		assertTrue(lock instanceof PasswdManage);
		type(lock, "1234");
		assertEquals(lock.getString(R.string.input_password_again), ShadowToast.getTextOfLatestToast());
		type(lock, "1235");
		assertEquals(lock.getString(R.string.setting_4passwd_err), ShadowToast.getTextOfLatestToast());
		type(lock, "1234");
		type(lock, "1234");
		assertEquals(lock.getString(R.string.finish_4passwd), ShadowToast.getTextOfLatestToast());
		assertTrue(lock.isFinishing());
		assertEquals(MD5Util.MD5("1234"), SharePreferenceUtils.getSharePreferencesValue(settings, "USER_PASS_TAG", "USER_PASS"));
		assertEquals("check", SharePreferenceUtils.getSharePreferencesValue(settings, "CHECK_PASS_TAG", "CHECK_PASS"));

		// A second click on the lock row stores "nocheck". No code screen is driven in between.
		settings.findViewById(R.id.use_passwd).performClick();
		assertEquals("nocheck", SharePreferenceUtils.getSharePreferencesValue(settings, "CHECK_PASS_TAG", "CHECK_PASS"));
	}

	/**
	 * Each character of digits becomes an index into keys. For example, '7' - '0' is 7, which
	 * selects R.id.number7. A character other than a digit would index outside the ten-element
	 * array and throw.
	 */
	private static void type(Activity lock, String digits) {
		int[] keys = { R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5,
				R.id.number6, R.id.number7, R.id.number8, R.id.number9 };
		for (int i = 0; i < digits.length(); i++) {
			lock.findViewById(keys[digits.charAt(i) - '0']).performClick();
		}
	}

	/** The settings screen as the user opens it: the menu key on the main screen. */
	private static SettingActivity open(String device) {
		MainActivity main = Host.launch(device);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return (SettingActivity) Host.next(main);
	}

	/**
	 * Only the most recent dialog is searched. Each adapter item is compared by String.valueOf, so
	 * pick("大") clicks the first item whose text is exactly "大" and then settles for 300. When no
	 * item matches, the test fails with an AssertionError that names the missing row.
	 */
	private static void pick(String row) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).equals(row)) {
				shadowOf(list).performItemClick(i);
				Host.settle(300);
				return;
			}
		}
		throw new AssertionError(row + " not in the dialog");
	}

	/** J81: night mode, font size and font colour are stored and announced to the other screens. */
	@Test
	public void displaySettingsAreStoredAndAnnounced() {
		SettingActivity setting = open("device-j81");
		Context app = RuntimeEnvironment.getApplication();
		((CheckBox) setting.findViewById(R.id.check_box_night_mode)).performClick();
		// Night mode is read back through ThemeSettingActivity.isNightMode, and its broadcast must
		// appear in the recorded broadcasts.
		assertTrue(ThemeSettingActivity.isNightMode(app));
		assertTrue(sent("action_night_mode_changed"));

		setting.findViewById(R.id.laytou_font_size).performClick();
		pick("大");
		assertEquals("字体大小设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("大", ((TextView) setting.findViewById(R.id.text_view_font_size_type)).getText().toString());
		// For "大", the font size row stores 102 under "tag_default_text_size".
		assertEquals(102, app.getSharedPreferences("secret_app", 0).getInt("tag_default_text_size", 0));

		setting.findViewById(R.id.layout_font_color).performClick();
		pick("黑色");
		assertEquals("字体颜色设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("黑色", ((TextView) setting.findViewById(R.id.text_view_font_color_type)).getText().toString());
		// The font colour action is taken from SettingActivity's constant, so the test and the
		// screen agree on its name.
		assertTrue(sent(SettingActivity.ACTION_FONT_COLOR_CHANGED));
	}

	/** J81: after 黑色 is chosen, the publish editor writes in black. */
	@Test
	public void chosenFontColourShowsInTheEditor() {
		MainActivity main = Host.launch("device-j81-editor");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		SettingActivity setting = (SettingActivity) Host.next(main);
		setting.findViewById(R.id.layout_font_color).performClick();
		pick("黑色");
		// onBackPressed returns to the main activity. The publish editor is then opened from
		// there, after the colour has been stored.
		setting.onBackPressed();
		main.findViewById(R.id.layout_publish).performClick();
		Activity publish = Host.next(main);
		assertEquals(Color.BLACK, ((TextView) publish.findViewById(R.id.content)).getCurrentTextColor());
	}

	/** J81: in day mode the default colour leaves 通知设置's labels readable; after 黑色 they are black. */
	@Test
	public void fontColourOnTheNotificationSettings() {
		SettingActivity setting = open("device-j81-labels");
		setting.findViewById(R.id.layout_notification_setting).performClick();
		Activity notification = Host.next(setting);
		// Before any colour is chosen, a label on the notification screen must have the day-mode
		// default 0xFF333333.
		assertEquals(0xFF333333, ((TextView) notification.findViewById(R.id.text_view_1)).getCurrentTextColor());
		setting.findViewById(R.id.layout_font_color).performClick();
		pick("黑色");
		// A new notification screen is opened after the colour change. Only this new instance is
		// checked for black.
		setting.findViewById(R.id.layout_notification_setting).performClick();
		notification = Host.next(setting);
		assertEquals(Color.BLACK, ((TextView) notification.findViewById(R.id.text_view_1)).getCurrentTextColor());
	}

	/** J85: feedback written from the settings' feedback row reaches the server. */
	@Test
	public void feedbackReachesTheServer() {
		SettingActivity setting = open("device-j85");
		setting.findViewById(R.id.layout_my_suggest).performClick();
		Activity suggest = Host.next(setting);
		((TextView) suggest.findViewById(R.id.content)).setText("j85 希望能按话题筛选");
		suggest.findViewById(R.id.action_next).performClick();
		// A server record counts only if it starts with "feedback from " plus this user's uid and
		// ends with the exact text that was typed.
		final String record = "feedback from " + Host.user("device-j85").uid;
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				for (String r : HostRunner.SERVER.getRecords()) {
					if (r.startsWith(record) && r.endsWith("j85 希望能按话题筛选")) {
						return true;
					}
				}
				return false;
			}
		}));
		// The anonymous Condition can only read final locals, so the non-final suggest is copied
		// here.
		final Activity sent = suggest;
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return sent.isFinishing();
			}
		}));
	}

	/**
	 * Scans every broadcast recorded for the application during the test. It returns true at the
	 * first intent whose action equals the one given, and false when none does.
	 */
	private static boolean sent(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** J82: the content language picked (outside Chinese) is stored and shown. */
	@Test
	public void contentLanguageIsStored() {
		SettingActivity setting = open("device-j82");
		setting.findViewById(R.id.language).performClick();
		// Choosing "Deutsch" must store "de" under CONTENT_LANGUAGE and show "Deutsch" on the
		// screen.
		pick("Deutsch");
		assertEquals("de", SharePreferenceUtils.getSharePreferencesValue(RuntimeEnvironment.getApplication(),
				"CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE"));
		assertEquals("Deutsch", ((TextView) setting.findViewById(R.id.current_language)).getText().toString());
	}

	/** J76: sharing the app to QQ tells the server the user shared. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void sharingTheAppIsRecorded() {
		SettingActivity setting = open("device-j76");
		setting.findViewById(R.id.layout_share_app).performClick();
		pick("QQ");
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// The share counts only once the server's user record has hasShared equal to 1.
				return Host.user("device-j76").hasShared == 1;
			}
		}));
	}

	/** J86: the FAQ and recommendation rows open their pages. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void faqAndRecommendationsOpen() {
		SettingActivity setting = open("device-j86");
		setting.findViewById(R.id.layout_user_faq).performClick();
		Activity faq = Host.next(setting);
		assertTrue(faq instanceof UserFAQ);
		assertTrue(Host.text(faq).contains("常见问题"));
		setting.findViewById(R.id.layout_recommend).performClick();
		assertTrue(Host.next(setting) instanceof RecommendActivity);
	}

	/** J87: no newer build, then a released one: the dialog offers it and the download opens the installer. */
	@Test
	public void updateCheck() throws Exception {
		// The first check must show the "checking" toast and then "already latest", because the
		// server has no newer build yet.
		SettingActivity setting = open("device-j87");
		setting.findViewById(R.id.layout_check_update).performClick();
		assertEquals("正在检查新版本…", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return "已是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// Build 2 is released as version "2.0" with the bytes "apk-2" on the static SERVER. The
		// finally block always restores build 1 with empty bytes, so later tests that use SERVER
		// do not see build 2.
		HostRunner.SERVER.release(2, "2.0", "更快", "apk-2".getBytes("UTF-8"));
		try {
			setting.findViewById(R.id.layout_check_update).performClick();
			assertTrue(Host.await(new Host.Condition() {
				public boolean holds() {
					AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
					return d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains("2.0");
				}
			}));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.settle(100);
			Intent start;
			// Started services are drained until the SystemUpdateService intent is found. If the
			// queue runs out, getNextStartedService returns null and start.getComponent throws,
			// which fails the test.
			do {
				start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			} while (!start.getComponent().getClassName().equals(SystemUpdateService.class.getName()));
			// Robolectric does not run started services by itself, so the service is built from
			// that same intent and its start command is run here.
			Robolectric.buildService(SystemUpdateService.class, start).create().startCommand(0, 1);
			final Intent[] install = new Intent[1];
			assertTrue(Host.await(new Host.Condition() {
				public boolean holds() {
					install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					return install[0] != null;
				}
			}));
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The file the installer intent points to must hold exactly the bytes that were
			// released.
			assertEquals("apk-2", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
		} finally {
			HostRunner.SERVER.release(1, "1.0", "", new byte[0]);
		}
	}
}
