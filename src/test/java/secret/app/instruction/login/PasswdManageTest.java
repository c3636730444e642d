package secret.app.instruction.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;

@RunWith(HostRunner.class)
public class PasswdManageTest {

	private static void type(Activity lock, String digits) {
		int[] ids = { R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5,
				R.id.number6, R.id.number7, R.id.number8, R.id.number9 };
		for (int i = 0; i < digits.length(); i++) {
			lock.findViewById(ids[digits.charAt(i) - '0']).performClick();
		}
		Host.settle(100);
	}

	/** The screen the app opens on when launched again after the user turned the lock on with 2580 in 设置. */
	private static Activity lockedLaunch(String device) {
		MainActivity main = Host.launch(device);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Activity settings = Host.next(main);
		settings.findViewById(R.id.use_passwd).performClick();
		Activity set = Host.next(settings);
		type(set, "2580");
		type(set, "2580");
		return Host.next(Host.launch(device));
	}

	/** J03: with the lock on, the app opens on the passcode screen; a wrong code is refused, the right one closes it. */
	@Test
	public void lockedAppOpensOnlyWithTheRightPasscode() {
		Context app = RuntimeEnvironment.getApplication();
		Activity lock = lockedLaunch("device-j03");
		assertTrue(lock instanceof PasswdManage);
		assertTrue(Host.text(lock).contains(app.getString(R.string.input_password)));

		type(lock, "1234");
		assertEquals(app.getString(R.string.err_password), ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());

		type(lock, "2580");
		assertTrue(lock.isFinishing());
		assertTrue(PasswdManage.enteredPassword);
	}

	/** J03: Back twice on the passcode screen leaves to the Home screen instead of the app. */
	@Test
	public void backTwiceOnTheLockGoesHome() {
		Context app = RuntimeEnvironment.getApplication();
		Activity lock = lockedLaunch("device-j03-back");
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.exitHint), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(lock).getNextStartedActivity() == null);
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(lock).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(lock.isFinishing());
	}
}
