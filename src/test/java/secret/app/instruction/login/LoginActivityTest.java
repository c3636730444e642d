package secret.app.instruction.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.settings.AccountManageActivityTest;
import secret.app.utils.MD5Util;
import server.Store;

@RunWith(HostRunner.class)
public class LoginActivityTest {

	@After
	public void noThirdParty() {
		System.clearProperty("stub.qq.openid");
		System.clearProperty("stub.weibo.uid");
		System.clearProperty("stub.weibo.token");
		System.clearProperty("stub.wechat.code");
	}

	/** J29: name and password are checked, a wrong password refused, the right one signs in as that account. */
	@Test
	public void signsInWithNameAndPassword() throws Exception {
		int owner = account(0, "j29-account", "secret29");
		Activity login = loginScreen("device-j29");
		enter(login, "j29", "secret29");
		assertEquals(login.getString(R.string.at_least_6_words), ShadowToast.getTextOfLatestToast());
		enter(login, "j29-account", "wrong-password");
		shown(login.getString(R.string.password_error));
		enter(login, "j29-account", "secret29");
		finished(login);
		assertTrue(Host.next(login) instanceof MainActivity);
		assertEquals(owner, SecretApp.getUserId(login));
		assertEquals("j29-account", SecretApp.getUserName(login));
	}

	/** J30: QQ, Weibo and WeChat sign in the account bound to that identity. */
	@Test
	public void signsInWithQQWeiboAndWeChat() throws Exception {
		int qq = account(1, "qq-j30", "qq-j30");
		int weibo = account(2, "wb-j30", "wb-j30");
		String openId = "wx" + Store.md5("openid:code-j30").substring(0, 24);
		int wechat = account(3, openId, openId);
		Activity login = loginScreen("device-j30");

		System.setProperty("stub.qq.openid", "qq-j30");
		login.findViewById(R.id.button_login_with_qq).performClick();
		finished(login);
		assertEquals(qq, SecretApp.getUserId(login));

		System.setProperty("stub.weibo.uid", "wb-j30");
		login = logOutAndIn((MainActivity) Host.next(login));
		login.findViewById(R.id.button_login_with_sina).performClick();
		finished(login);
		assertEquals(weibo, SecretApp.getUserId(login));

		System.setProperty("stub.wechat.code", "code-j30");
		login = logOutAndIn((MainActivity) Host.next(login));
		login.findViewById(R.id.button_login_with_weixin).performClick();
		assertNotNull(Host.next(login));
		finished(login);
		assertEquals(wechat, SecretApp.getUserId(login));
	}

	/** J30: after a WeChat sign-in and a log out, the login screen leaves the name empty, not the WeChat open id. */
	@Test
	public void weChatSignInLeavesTheNameEmpty() throws Exception {
		String openId = "wx" + Store.md5("openid:code-j30-name").substring(0, 24);
		account(3, openId, openId);
		Activity login = loginScreen("device-j30-name");
		System.setProperty("stub.wechat.code", "code-j30-name");
		login.findViewById(R.id.button_login_with_weixin).performClick();
		assertNotNull(Host.next(login));
		finished(login);
		login = logOutAndIn((MainActivity) Host.next(login));
		assertEquals("", ((EditText) login.findViewById(R.id.edit_text_account_name)).getText().toString());
	}

	/** J30: an identity bound to no account is refused with the matching hint, QQ after its second pass. */
	@Test
	public void unboundThirdPartyIdentityIsRefused() {
		Activity login = loginScreen("device-j30-unbound");
		System.setProperty("stub.qq.openid", "qq-nobody");
		System.setProperty("stub.weibo.uid", "wb-nobody");
		login.findViewById(R.id.button_login_with_qq).performClick();
		shown(login.getString(R.string.qq_not_bind_before));
		login.findViewById(R.id.button_login_with_sina).performClick();
		shown(login.getString(R.string.sina_not_bind_before));
		assertEquals(0, SecretApp.getUserId(login));
	}

	/** J31: after a log out, the register link asks a nickname, then registers a new account bound to QQ. */
	@Test
	public void registersWithANicknameAndQQ() {
		Activity login = loginScreen("device-j31");
		login.findViewById(R.id.text_register).performClick();
		Activity nick = Host.next(login);
		assertTrue(nick instanceof SetNickName);
		((EditText) nick.findViewById(R.id.edit_text_nickname)).setText("小j31");
		nick.findViewById(R.id.text_next).performClick();
		finished(nick);
		Activity bind = Host.next(nick);
		assertTrue(bind instanceof BindAccountActivity);
		System.setProperty("stub.qq.openid", "qq-j31");
		bind.findViewById(R.id.button_bind_qq).performClick();
		finished(bind);
		assertEquals(bind.getString(R.string.bind_successfully), ShadowToast.getTextOfLatestToast());
		Store.User user = user(SecretApp.getUserId(bind));
		assertEquals("小j31", user.login);
		assertEquals("qq-j31", user.binds.get(1)[0]);
		assertEquals("小j31", SecretApp.getLogin(bind));
	}

	/** J34: my account screen changes the password of an account of a name: the old one is checked, the new one twice, and the server takes the change. */
	@Test
	public void changesThePassword() throws Exception {
		int owner = account(0, "j34-account", "secret34");
		Activity login = loginScreen("device-j34");
		enter(login, "j34-account", "secret34");
		finished(login);
		Activity account = AccountManageActivityTest.open((MainActivity) Host.next(login));
		account.findViewById(R.id.button_change_password).performClick();
		Activity change = Host.next(account);
		passwords(change, "wrong34", "newsecret34", "newsecret34");
		assertEquals(change.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
		passwords(change, "secret34", "newsecret34", "other34");
		assertEquals(change.getString(R.string.password_does_not_match), ShadowToast.getTextOfLatestToast());
		passwords(change, "secret34", "newsecret34", "newsecret34");
		shown(change.getString(R.string.change_password_successfully));
		assertEquals(MD5Util.MD5("newsecret34"), user(owner).binds.get(0)[1]);
	}

	/** The login screen as the user reaches it: my anonymous account binds Weibo and logs out, then 登录. */
	private static Activity loginScreen(String device) {
		MainActivity main = Host.launch(device);
		System.setProperty("stub.weibo.uid", "wb-" + device);
		System.setProperty("stub.weibo.token", "wb-token");
		Activity account = AccountManageActivityTest.open(main);
		account.findViewById(R.id.bind_sina).performClick();
		finished(account);
		return logOutAndIn(main);
	}

	/** Logs out on my account screen, then taps 登录 on the Me tab of the main screen the app shows. */
	private static Activity logOutAndIn(MainActivity main) {
		Activity account = AccountManageActivityTest.open(main);
		account.findViewById(R.id.button_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
		Host.settle(500);
		main = (MainActivity) Host.next(account);
		main.findViewById(R.id.layout_about_me).performClick();
		Host.settle(300);
		Activity about = main.getLocalActivityManager().getCurrentActivity();
		about.findViewById(R.id.button_login).performClick();
		return Host.next(about);
	}

	private static void finished(final Activity screen) {
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		}));
	}

	private static void shown(final String toast) {
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	private static void enter(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.edit_text_account_name)).setText(name);
		((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
	}

	private static void passwords(Activity change, String old, String password, String again) {
		((EditText) change.findViewById(R.id.edit_text_old_password)).setText(old);
		((EditText) change.findViewById(R.id.edit_text_password_new)).setText(password);
		((EditText) change.findViewById(R.id.edit_text_password_again)).setText(again);
		change.findViewById(R.id.button_finish).performClick();
	}

	private static Store.User user(int uid) {
		for (Store.User u : HostRunner.SERVER.getUsers()) {
			if (u.uid == uid) {
				return u;
			}
		}
		return null;
	}

	/** An account that signed up on another device, bound to the given name and password; its uid. */
	private static int account(int type, String name, String password) throws Exception {
		return Host.call("member/signup/?device_id=IMEI_other_" + name, new JSONObject().put("type", type).put("user_name", name)
				.put("password", MD5Util.MD5(password)).put("login", "owner of " + name).toString()).getInt("uid");
	}
}
