/*
 * Tests the account screen opened from the Me tab: binding and unbinding third-party accounts,
 * logging out, editing profile fields, and binding a name and password. Third-party sign-in
 * results come from system properties that a test sets before its click, and noThirdParty clears
 * them after every test so no values carry over. Results are read back from the server's
 * Store.User, whose binds map uses key 0 for name and password, 1 for QQ, 2 for Weibo and 3 for
 * WeChat, as the asserts show. open is public so other tests can reach the same screen.
 */
package secret.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.BindAccountActivity;
import secret.app.utils.MD5Util;
import server.Store;

@RunWith(HostRunner.class)
public class AccountManageActivityTest {

	/**
	 * Runs after every test, pass or fail.
	 */
	@After
	public void noThirdParty() {
		System.clearProperty("stub.qq.openid");
		System.clearProperty("stub.weibo.uid");
		System.clearProperty("stub.weibo.token");
		System.clearProperty("stub.wechat.code");
	}

	/** J32/J33: the anonymous account binds QQ, Weibo and WeChat; unbinding works but not for the last one left. */
	@Test
	public void bindsAndUnbindsThirdPartyAccounts() {
		MainActivity main = Host.launch("device-j32");
		Store.User user = Host.user("device-j32");
		System.setProperty("stub.qq.openid", "qq-j32");
		System.setProperty("stub.weibo.uid", "wb-j32");
		System.setProperty("stub.weibo.token", "wb-token");
		System.setProperty("stub.wechat.code", "code-j32");

		Activity account = open(main);
		account.findViewById(R.id.bind_qq).performClick();
		Host.settle(1000);
		assertEquals(account.getString(R.string.bind_successfully), ShadowToast.getTextOfLatestToast());
		// The screen is opened again after each bind, and the bound ids are then checked on the
		// server, not on an older screen.
		account = open(main);
		account.findViewById(R.id.bind_sina).performClick();
		Host.settle(1000);
		account = open(main);
		account.findViewById(R.id.bind_weixin).performClick();
		// WeChat binding passes through another activity, which Host.next takes before the settle.
		Host.next(account);
		Host.settle(1000);
		assertEquals("qq-j32", user.binds.get(1)[0]);
		assertEquals("wb-j32", user.binds.get(2)[0]);
		// The expected WeChat id is wx plus the first 24 hex characters of the md5 of the string
		// openid: followed by the code, here code-j32.
		assertEquals("wx" + Store.md5("openid:code-j32").substring(0, 24), user.binds.get(3)[0]);

		account = open(main);
		// No name and password are bound yet, so change-password stays hidden.
		assertEquals(View.GONE, account.findViewById(R.id.button_change_password).getVisibility());
		account.findViewById(R.id.bind_qq).performClick();
		confirm();
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		account.findViewById(R.id.bind_sina).performClick();
		confirm();
		// After QQ and Weibo are unbound, only key 3 remains.
		assertEquals("[3]", user.binds.keySet().toString());
		account.findViewById(R.id.bind_weixin).performClick();
		// The last remaining binding is refused with a toast and no dialog, and the key set stays
		// the same.
		assertEquals("只绑定了微信账号不能解绑", ShadowToast.getTextOfLatestToast());
		assertEquals("[3]", user.binds.keySet().toString());
	}

	/** J35: a bound account logs out: the local user is gone, the push token cleared, the main screen asks for a login. */
	@Test
	public void logsOut() {
		MainActivity main = Host.launch("device-j35");
		Store.User user = Host.user("device-j35");
		System.setProperty("stub.qq.openid", "qq-j35");
		open(main).findViewById(R.id.bind_qq).performClick();
		Host.settle(1000);
		Activity account = open(main);
		account.findViewById(R.id.button_logout).performClick();
		// Logout is confirmed through a custom dialog, so its layout_ok view is clicked rather
		// than a standard button.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
		Host.settle(500);
		// User id 0 together with the not-input-password status means the local login is gone.
		assertEquals(0, SecretApp.getUserId(account));
		assertEquals(InstructionActivity.STATUS_NOT_INPUT_PASSWORD, InstructionActivity.getLoginStatus(account));
		// The server's push token is now an empty string, while the account's bindings remain.
		assertEquals("", user.umToken);
		assertTrue(Host.next(account) instanceof MainActivity);
		assertFalse(user.binds.isEmpty());
	}

	/** J50: birth year, article visibility, nickname and avatar changed on my account screen reach the server. */
	@Test
	public void editMyProfile() throws Exception {
		MainActivity main = Host.launch("device-j50");
		Activity account = open(main);

		account.findViewById(R.id.layout_age_of_mine).performClick();
		// The test expects item 20 of the year list to be 1990; the server keeps the birthday in
		// seconds, hence the multiplication by 1000 before the year is read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(20);
		Host.settle(1000);
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(Host.user("device-j50").birthday * 1000L);
		assertEquals(1990, born.get(Calendar.YEAR));
		assertTrue(Host.text(account).contains("1990"));

		CheckBox visible = (CheckBox) account.findViewById(R.id.check_box_articles_visibility);
		// Articles start out visible, and one click turns visibility to 0 on the server.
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
		// Item 0 of the avatar dialog starts a camera intent, which is answered with a 60x60
		// bitmap in the data extra.
		Intent camera = shadowOf(account).getNextStartedActivity();
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK, photo);
		Host.settle(1000);
		Store.User me = Host.user("device-j50");
		// The new avatar is a file: URI, and the locally saved avatar must equal the server's.
		assertTrue(me.avatar, me.avatar.startsWith("file:"));
		assertEquals(me.avatar, SecretApp.getAvatar(account));
	}

	/** J32: the anonymous account binds a name and password; a mismatch of the two passwords is refused; only then may the password be changed (J34). */
	@Test
	public void bindsANameAndPassword() {
		MainActivity main = Host.launch("device-j32-name");
		Activity account = open(main);
		assertEquals(View.GONE, account.findViewById(R.id.button_change_password).getVisibility());
		// With no name bound, the logout button opens the bind screen instead of logging out.
		account.findViewById(R.id.button_logout).performClick();
		Activity bind = Host.next(account);
		assertTrue(bind instanceof BindAccountActivity);
		((EditText) bind.findViewById(R.id.edit_text_account_name)).setText("j32name");
		((EditText) bind.findViewById(R.id.edit_text_password)).setText("secret1");
		((EditText) bind.findViewById(R.id.edit_text_password_again)).setText("secret2");
		// The two passwords differ, so the finish click is refused with a toast.
		bind.findViewById(R.id.button_finish).performClick();
		assertEquals(bind.getString(R.string.password_does_not_match), ShadowToast.getTextOfLatestToast());

		((EditText) bind.findViewById(R.id.edit_text_password_again)).setText("secret1");
		bind.findViewById(R.id.button_finish).performClick();
		Host.settle(1000);
		assertEquals(bind.getString(R.string.bind_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("j32name", Host.user("device-j32-name").binds.get(0)[0]);
		// The server keeps the MD5 of the password, not the password itself.
		assertEquals(MD5Util.MD5("secret1"), Host.user("device-j32-name").binds.get(0)[1]);
		assertTrue(SecretApp.isLogined(bind));
		Host.end(bind);
		assertFalse(Host.listens(BindAccountActivity.class));
		// Once a name is bound, change-password is shown.
		assertEquals(View.VISIBLE, open(main).findViewById(R.id.button_change_password).getVisibility());
	}

	/** My account screen, from my avatar on the Me tab. */
	public static Activity open(MainActivity main) {
		main.findViewById(R.id.layout_about_me).performClick();
		// 300 ms let the Me tab's embedded activity start before it is fetched.
		Host.settle(300);
		Activity about = main.getLocalActivityManager().getCurrentActivity();
		about.findViewById(R.id.image_view_my_avatar).performClick();
		return Host.next(about);
	}

	private static void confirm() {
		// Clicks OK on the latest custom dialog and waits for the request to finish.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.layout_ok).performClick();
		Host.settle(1000);
	}
}
