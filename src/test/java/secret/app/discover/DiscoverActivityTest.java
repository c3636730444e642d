/*
 * Exercises the Discover tab against the in-process server. Each test launches a device, switches
 * the main screen's bottom bar to Discover, clicks a row, then checks the activity started next
 * and what the server recorded. Search, QR web login, radio, store and the hot-user ranking are
 * covered. The store test flips a server-wide flag and resets it in a finally block, so the store
 * stays off for tests that follow. The ranking test builds its data through raw API calls from
 * peer devices before the screen is opened.
 */
package secret.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.tags.TagArticleListActivity;
import server.Store;

@RunWith(HostRunner.class)
public class DiscoverActivityTest {

	/** The Discover tab of a signed-in device, opened from the main screen's bottom bar. */
	private static DiscoverActivity open(String device) {
		MainActivity main = Host.launch(device);
		main.findViewById(R.id.layout_new).performClick();
		// The pause lets the tab switch create the Discover activity, which is then fetched under
		// local id "2" from the main screen's LocalActivityManager.
		Host.settle(300);
		return (DiscoverActivity) main.getLocalActivityManager().getActivity("2");
	}

	/** J79: the search bar finds a topic by keyword; its row opens the topic's secrets. */
	@Test
	public void searchFindsTopics() {
		DiscoverActivity discover = open("device-j79");
		discover.findViewById(R.id.layout_search_bg).performClick();
		Activity search = Host.next(discover);
		assertTrue(search instanceof SearchArticleActivity);
		((EditText) search.findViewById(R.id.edit_text_search)).setText("职场");
		search.findViewById(R.id.button_search).performClick();
		Host.settle(1500);
		// The results must show the create-topic entry directly followed by the searched keyword,
		// newline-separated.
		assertTrue(Host.text(search).contains("创建新话题\n职场\n"));
		ListView list = (ListView) search.findViewById(R.id.list_view);
		// The row at position 1, after the create entry at 0, is built through the adapter's
		// getView rather than from laid-out children, and its root layout is clicked.
		list.getAdapter().getView(1, null, list).findViewById(R.id.layout_root).performClick();
		assertTrue(Host.next(search) instanceof TagArticleListActivity);
	}

	/** J80: a web page's QR address logs the user in on the server; the radio row shows its page; the store row stays hidden while the config has no store. */
	@Test
	public void qrRadioAndStore() {
		DiscoverActivity discover = open("device-j80");
		// With the server flag left at 0, the store row stays hidden.
		assertEquals(View.GONE, discover.findViewById(R.id.layout_least_store).getVisibility());
		discover.findViewById(R.id.layout_least_QR).performClick();
		final Activity qr = Host.next(discover);
		assertTrue(qr instanceof QRActivity);
		// Confirming with an empty field must only toast the input hint.
		qr.findViewById(R.id.button_confirm).performClick();
		assertEquals(qr.getString(R.string.qr_input_hint), ShadowToast.getTextOfLatestToast());
		((EditText) qr.findViewById(R.id.edit_text_qr_result)).setText(HostRunner.SERVER.getBaseUrl() + "web/qr_login/j80code");
		qr.findViewById(R.id.button_confirm).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return qr.isFinishing();
			}
		}));
		assertEquals(qr.getString(R.string.qr_login_successfully), ShadowToast.getTextOfLatestToast());
		// Boxing the uid makes assertEquals compare two Integer objects, matching the map's value
		// type.
		assertEquals(Integer.valueOf(Host.user("device-j80").uid), HostRunner.SERVER.getWebLogins().get("j80code"));

		discover.findViewById(R.id.layout_least_radio).performClick();
		final Activity radio = Host.next(discover);
		assertTrue(radio instanceof RadioActivity);
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				// The value stays null until the radio page calls loadDataWithBaseURL, so the
				// condition guards against null.
				ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) radio.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
				return page != null && page.data.contains("秘密电台");
			}
		}));
	}

	/** J80: the store row shows once the operator turns the store on, and opens the store. */
	@Test
	public void storeRowWhenTheOperatorHasAStore() {
		// The store flag is shared server state, so the finally block below always puts it back to
		// 0.
		HostRunner.SERVER.setShangcheng(1);
		try {
			DiscoverActivity discover = open("device-j80-store");
			assertEquals(View.VISIBLE, discover.findViewById(R.id.layout_least_store).getVisibility());
			discover.findViewById(R.id.layout_least_store).performClick();
			assertTrue(Host.next(discover) instanceof StoreActivity);
		} finally {
			HostRunner.SERVER.setShangcheng(0);
		}
	}

	/** J78: a user thanked today leads the day ranking, with the likes and thanks of their comments. */
	@Test
	public void hotUsersRanking() throws Exception {
		Host.peer("device-j78-author");
		Host.peer("device-j78-helper");
		// The author publishes and the helper comments. The author thanks the comment, then the
		// author and a fan each up-vote it, giving 2 likes and 1 thanks.
		Host.call("article/publish?device_id=device-j78-author", "{\"content\":\"" + b64("失眠了") + "\"}");
		Store.Secret secret = last(HostRunner.SERVER.getSecrets());
		Host.call("comment/publish/" + secret.id + "?device_id=device-j78-helper", "{\"content\":\"" + b64("早点睡") + "\"}");
		Store.Comment comment = last(HostRunner.SERVER.getComments());
		Host.call("comment/api/thank/" + comment.id + "?device_id=device-j78-author", "{}");
		Host.peer("device-j78-fan");
		Host.call("comment/vote/up/" + comment.id + "/?device_id=device-j78-author", "{}");
		Host.call("comment/vote/up/" + comment.id + "/?device_id=device-j78-fan", "{}");
		String helper = null;
		// The loop finds the commenter's login. It keeps the last matching user, and stays null if
		// none matches.
		for (Store.User u : HostRunner.SERVER.getUsers()) {
			helper = u.uid == comment.uid ? u.login : helper;
		}

		DiscoverActivity discover = open("device-j78");
		discover.findViewById(R.id.layout_least_hot_user).performClick();
		Activity hot = Host.next(discover);
		assertTrue(hot instanceof HotUserActivity);
		// The ranking loads from the server, so the test waits before reading the screen.
		Host.settle(1500);
		String shown = Host.text(hot);
		assertTrue(shown.contains(helper + "\n"));
		// the helper's row: 2 likes (up-votes of their comments), 1 thanks
		String row = shown.substring(shown.indexOf(helper + "\n")), zan = hot.getString(R.string.hot_user_zan) + "\n";
		// Both index lookups agree only when the first like label after the helper's name is
		// followed by 2, the thanks label and 1. If that sequence is absent, the right side is -1
		// and the check fails.
		assertEquals(row.indexOf(zan), row.indexOf(zan + "2\n" + hot.getString(R.string.hot_user_thank) + "\n1\n"));
	}

	/**
	 * Throws on an empty list; it is used right after an insert, so the newest element is
	 * returned.
	 */
	private static <T> T last(java.util.List<T> l) {
		return l.get(l.size() - 1);
	}

	private static String b64(String s) throws Exception {
		return Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
	}
}
