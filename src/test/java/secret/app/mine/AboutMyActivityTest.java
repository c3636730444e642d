package secret.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SpecificArticleActivity;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.model.ArticleTag;
import secret.app.settings.AccountManageActivity;
import server.Store;

@RunWith(HostRunner.class)
public class AboutMyActivityTest {

	/** J44, J41: the mine tab shows my name and what the server counts for me; it opens whom I follow and my account. */
	@Test
	public void mineTabShowsMyCounts() throws Exception {
		Activity about = mineTab("device-j44", "他的秘密");
		Store.User me = Host.user("device-j44");
		assertEquals(me.login, text(about, R.id.text_view_name));
		assertEquals("1", text(about, R.id.my_secret_number));
		assertEquals("0", text(about, R.id.my_friend_number));
		assertEquals("1", text(about, R.id.text_confide_count));
		assertEquals("1", text(about, R.id.text_reply_count));
		about.findViewById(R.id.my_friend).performClick();
		await(Host.next(about), "你还没有关注任何人");
		about.findViewById(R.id.image_view_my_avatar).performClick();
		assertTrue(Host.next(about) instanceof AccountManageActivity);
	}

	/** J45: my secrets list what I published; deleting one removes it on the server. */
	@Test
	public void mySecretsListAndDelete() throws Exception {
		Activity about = mineTab("device-j45", "他的秘密");
		about.findViewById(R.id.my_confide).performClick();
		Activity mine = Host.next(about);
		await(mine, "我自己的秘密");
		// A long press on the row opens a dialog; its delete layout is then clicked.
		row(mine, "我自己的秘密").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
		Host.settle(1000);
		assertEquals(mine.getString(R.string.successfully_deleted), ShadowToast.getTextOfLatestToast());
		assertFalse(Host.text(mine).contains("我自己的秘密"));
		// Deletion marks the server record with deleted == 1 rather than removing it, so
		// `mySecret` still finds it.
		assertEquals(1, mySecret("device-j45").deleted);
	}

	/** J46: my replies list the secret and my answer; a tap opens that secret. */
	@Test
	public void myRepliesOpenTheSecret() throws Exception {
		Activity about = mineTab("device-j46", "他的秘密");
		about.findViewById(R.id.my_reply).performClick();
		Activity replies = Host.next(about);
		await(replies, "我的回复内容");
		row(replies, "我的回复内容").performClick();
		Activity secret = Host.next(replies);
		assertTrue(secret instanceof SpecificArticleActivity);
		await(secret, "他的秘密");
	}

	/** J48: the secrets I commented on in the app list my own one too; a long press removes it from the list, on the server too. */
	@Test
	public void myCommentedSecretsListAndRemoveMine() throws Exception {
		Host.peer("device-j48-b");
		Host.call("article/publish?device_id=device-j48-b", "{\"content\":\"" + b64("他的秘密 j48") + "\"}");
		MainActivity main = Host.launch("device-j48");
		final Store.User me = Host.user("device-j48");
		Host.publish(main, "我自己的秘密 j48");
		Activity own = openFromFeed(main, "我自己的秘密 j48");
		own.findViewById(R.id.layout_button_reply).performClick();
		Activity append = Host.next(own);
		((EditText) append.findViewById(R.id.content)).setText("后来想通了");
		append.findViewById(R.id.action_next).performClick();
		reply(openFromFeed(main, "他的秘密 j48"), "我的回复内容", me.uid);
		// The append on my own secret must land on the server as a comment by me on that secret,
		// which is why this waits for uid and aid to both match.
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				for (Store.Comment c : HostRunner.SERVER.getComments()) {
					if (c.uid == me.uid && c.aid == mySecret("device-j48").id) {
						return true;
					}
				}
				return false;
			}
		}));

		main.findViewById(R.id.layout_about_me).performClick();
		Host.settle(1000);
		Activity about = main.getLocalActivityManager().getCurrentActivity();
		about.findViewById(R.id.my_comment).performClick();
		Activity commented = Host.next(about);
		assertTrue(commented instanceof MyCommentActivity);
		await(commented, "他的秘密 j48");
		await(commented, "我自己的秘密 j48");
		row(commented, "我自己的秘密 j48").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_remove).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// Removal must both record my secret's id in the server's hiddenCommented set and
				// drop the row from the screen.
				return me.hiddenCommented.contains(mySecret("device-j48").id) && !Host.text(commented).contains("我自己的秘密 j48");
			}
		}));
	}

	/** J47: what I follow lists the secret and the topic I followed in the app; the secret's follow button there unfollows it. */
	@Test
	public void myFollowsListAndRemove() throws Exception {
		Activity about = mineTab("device-j47", "他的秘密");
		// The mine tab is a child activity, so its parent is the MainActivity that hosts the other
		// tabs.
		MainActivity main = (MainActivity) about.getParent();
		final int me = Host.user("device-j47").uid;
		// The collect layout on the secret's detail screen is the follow button that this test
		// checks on the server.
		openFromFeed(main, "他的秘密 device-j47").findViewById(R.id.layout_collect).performClick();
		main.findViewById(R.id.layout_new).performClick();
		Host.settle(300);
		Activity discover = main.getLocalActivityManager().getCurrentActivity();
		discover.findViewById(R.id.layout_least_tag).performClick();
		Activity tags = Host.next(discover);
		await(tags, "心事");
		ListView list = (ListView) tags.findViewById(R.id.list_tag);
		// Scans the tag list for the ArticleTag named 心事, builds its row and clicks its attention
		// button. Only the first match is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ArticleTag && ((ArticleTag) item).name.equals("心事")) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.attention_button).performClick();
				break;
			}
		}
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// Both follows are checked on the server: my uid must be in the followers of the
				// secret and of the topic.
				return secret("他的秘密 device-j47").followers.contains(me) && heart().followers.contains(me);
			}
		}));

		main.findViewById(R.id.layout_about_me).performClick();
		Host.settle(300);
		about = main.getLocalActivityManager().getCurrentActivity();
		about.findViewById(R.id.my_attention).performClick();
		Activity follows = Host.next(about);
		await(follows, "他的秘密 device-j47");
		await(follows, "心事");
		// The same collect layout inside the follows list row toggles the follow off again.
		row(follows, "他的秘密 device-j47").findViewById(R.id.layout_collect).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return !secret("他的秘密 device-j47").followers.contains(me);
			}
		}));
	}

	/** J49: my level shows the server's level, score and privileges; the info row opens the rules page. */
	@Test
	public void myLevelShowsScoreAndPrivileges() throws Exception {
		Activity about = mineTab("device-j49", "他的秘密");
		about.findViewById(R.id.my_level).performClick();
		Activity level = Host.next(about);
		await(level, "发布秘密和评论");
		assertTrue(Host.text(level).contains("Lv. 1"));
		// (?s) lets "." match line breaks, since the screen text spans lines. A first digit of 1
		// to 9 means the score is not zero.
		assertTrue(Host.text(level).matches("(?s).*当前积分：[1-9].*"));
		level.findViewById(R.id.layout_level_info).performClick();
		Activity info = Host.next(level);
		WebView web = (WebView) info.findViewById(R.id.wv);
		// The rules page is a WebView; only the URL it last loaded is checked.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("user_rank_intro"));
	}

	/**
	 * Opens the mine tab of a new device whose user, in the app, published a secret and answered
	 * another user's secret (of the given text and the device's name); that user follows them.
	 */
	private static Activity mineTab(String device, String secret) throws Exception {
		// The peer device is named after mine with "-b". The peer's secret text ends with the
		// device name, so feed lookups find only this test's secret even when the server already
		// holds other tests' data.
		Host.peer(device + "-b");
		Host.call("article/publish?device_id=" + device + "-b", "{\"content\":\"" + b64(secret + " " + device) + "\"}");
		MainActivity main = Host.launch(device);
		int me = Host.user(device).uid;
		// The follow is sent as the peer device, with uid naming me as the one followed.
		Host.call("attention/api/add_follow?uid=" + me + "&device_id=" + device + "-b", "{}");
		Host.publish(main, "我自己的秘密");
		reply(openFromFeed(main, secret + " " + device), "我的回复内容", me);
		main.findViewById(R.id.layout_about_me).performClick();
		Host.settle(1000);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Answers the secret shown on the detail screen; waits for the server to hold the answer. */
	private static void reply(Activity detail, final String text, final int me) {
		detail.findViewById(R.id.layout_button_reply).performClick();
		shadowOf(detail).setCurrentFocus(detail.getWindow().getCurrentFocus());
		((EditText) detail.findViewById(R.id.edit_text_content_focus)).setText(text);
		detail.findViewById(R.id.image_button_send_focus).performClick();
		// Waits until the server holds a comment by me whose text equals the typed text exactly.
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				for (Store.Comment c : HostRunner.SERVER.getComments()) {
					if (c.uid == me && c.text().equals(text)) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	/** Opens the secret of the given text from the home tab's latest feed. */
	private static Activity openFromFeed(MainActivity main, String text) {
		Host.feedRow(main, text).performClick();
		Activity secret = Host.next(main);
		// Pauses 1500 ms after opening, before the caller uses the detail screen.
		Host.settle(1500);
		return secret;
	}

	/**
	 * Returns the first server secret whose text matches exactly, or null.
	 */
	private static Store.Secret secret(String text) {
		for (Store.Secret s : HostRunner.SERVER.getSecrets()) {
			if (s.text().equals(text)) {
				return s;
			}
		}
		return null;
	}

	/** The starting topic 心事. */
	private static Store.Topic heart() {
		for (Store.Topic t : HostRunner.SERVER.getTopics()) {
			if (t.name.equals("心事")) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Returns the first secret in server order owned by that device's user, deleted or not; null
	 * if none.
	 */
	private static Store.Secret mySecret(String device) {
		for (Store.Secret s : HostRunner.SERVER.getSecrets()) {
			if (s.uid == Host.user(device).uid) {
				return s;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The awaited text is the assertion message, so a timeout names what never showed.
	 */
	private static void await(final Activity activity, final String text) {
		assertTrue(text, Host.await(new Host.Condition() {
			public boolean holds() {
				return Host.text(activity).contains(text);
			}
		}));
	}

	/** The list row that shows the given text. */
	private static View row(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Searches depth-first in child order and returns the first TextView whose trimmed text equals
	 * the given text exactly, or null.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String b64(String text) throws Exception {
		// NO_WRAP keeps line breaks out of the encoded text, which is pasted inside a JSON string.
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
