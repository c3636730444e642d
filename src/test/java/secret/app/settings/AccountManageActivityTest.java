package secret.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import server.Store;

@RunWith(HostRunner.class)
public class AccountManageActivityTest {

	/** J50: birth year, article visibility, nickname and avatar changed on my account screen reach the server. */
	@Test
	public void editMyProfile() throws Exception {
		MainActivity main = launch("device-j50");
		Activity account = Host.start(new Intent(main, AccountManageActivity.class));

		account.findViewById(R.id.layout_age_of_mine).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(20);
		Host.settle(1000);
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(Host.user("device-j50").birthday * 1000L);
		assertEquals(1990, born.get(Calendar.YEAR));
		assertTrue(Host.text(account).contains("1990"));

		CheckBox visible = (CheckBox) account.findViewById(R.id.check_box_articles_visibility);
		assertTrue(visible.isChecked());
		visible.performClick();
		Host.settle(1000);
		assertEquals(account.getString(R.string.set_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Host.user("device-j50").visibility);

		account.findViewById(R.id.layout_nickname_of_mine).performClick();
		Activity rename = Host.next(account);
		((EditText) rename.findViewById(R.id.edit_text_nickname)).setText("新名字");
		rename.findViewById(R.id.text_next).performClick();
		Host.settle(1000);
		assertEquals("新名字", Host.user("device-j50").login);
		assertTrue(Host.text(account).contains("新名字"));

		account.findViewById(R.id.layout_avatar_of_mine).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(account).getNextStartedActivity();
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK, photo);
		Host.settle(1000);
		Store.User me = Host.user("device-j50");
		assertTrue(me.avatar, me.avatar.startsWith("file:"));
		assertEquals(me.avatar, SecretApp.getAvatar(account));
	}

	/**
	 * A new device is a new install in a new process: the app's static caches of the signed-in
	 * user (which outlive one test here) start empty, as the process's would.
	 */
	private static MainActivity launch(String device) {
		SecretApp.USER_ID = -1;
		SecretApp.LOGIN = null;
		SecretApp.SESSION_ID = null;
		SecretApp.BORN_UNIX_TIME = -1;
		SecretApp.BIRTHDAY = 0;
		SecretApp.GENDER = 0;
		SecretApp.is_doctor = 0;
		SecretApp.LOGIN_TYPE = 0;
		SecretApp.USER_NAME = "";
		SecretApp.PASSWORD = "";
		return Host.launch(device);
	}
}
