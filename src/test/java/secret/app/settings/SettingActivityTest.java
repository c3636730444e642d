package secret.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.instruction.login.PasswdManage;
import secret.app.utils.MD5Util;
import secret.app.utils.SharePreferenceUtils;

@RunWith(HostRunner.class)
@Config(shadows = SettingActivityTest.ShadowTextToast.class)
public class SettingActivityTest {

	/** Android gives an app that targets SDK 19 a text Toast with a view (a LinearLayout round the text); Robolectric's has none. */
	@Implements(Toast.class)
	public static class ShadowTextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout view = new LinearLayout(context);
			TextView textView = new TextView(context);
			textView.setText(text);
			view.addView(textView);
			toast.setView(view);
			return toast;
		}
	}

	@Before
	@After
	public void freshInstall() {
		Host.freshInstall();
	}

	/** J37: the lock box asks a four-digit code twice (a mismatch starts over), keeps it, and turns off again. */
	@Test
	public void setsAndClearsTheAppLockCode() {
		MainActivity main = Host.launch("device-j37");
		Activity settings = Host.start(new Intent(main, SettingActivity.class));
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

		settings.findViewById(R.id.use_passwd).performClick();
		assertEquals("nocheck", SharePreferenceUtils.getSharePreferencesValue(settings, "CHECK_PASS_TAG", "CHECK_PASS"));
	}

	private static void type(Activity lock, String digits) {
		int[] keys = { R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5,
				R.id.number6, R.id.number7, R.id.number8, R.id.number9 };
		for (int i = 0; i < digits.length(); i++) {
			lock.findViewById(keys[digits.charAt(i) - '0']).performClick();
		}
	}
}
