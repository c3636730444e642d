/*
 * Exercises the profile screens reached from the latest feed: a replier's profile and following
 * them, the author page and reporting its user, the empty hints, follower lists that load by page,
 * and the full-size avatar. Setup talks straight to the test server through Host.call, with text
 * Base64-encoded by b64. The private helpers then move through the UI as a user would, and await
 * polls until a screen's text contains a string. Each test uses its own device ids so its users
 * stay apart on the shared server.
 */
package secret.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;

@RunWith(HostRunner.class)
public class ProfileActivityTest {

	/** J38, J40, J41: another user's profile lists their replies; following them counts me and lists me. */
	@Test
	public void profileListsRepliesAndFollowingListsMe() throws Exception {
		MainActivity main = Host.launch("device-j38");
		// replier publishes a secret from a separate author device and answers it from
		// device-j38-b, so the profile opened below is the replier's, not the author's.
		final int uid = replier("device-j38-b", "抱抱你");
		final Activity profile = profile(main, "device-j38-b", "抱抱你");
		assertTrue(profile instanceof ProfileActivity);
		await(profile, "抱抱你");

		profile.findViewById(R.id.button_follow).performClick();
		await(profile, "已关注");
		// The follow is checked on the server, where the viewer's following set now holds uid, and
		// on screen, where the follower count reads 1.
		assertTrue(Host.user("device-j38").following.contains(uid));
		assertEquals("1", ((TextView) profile.findViewById(R.id.text_view_follow_number)).getText().toString());
		// The follower list opened from the profile must show the viewer's own login.
		profile.findViewById(R.id.layout_my_attention).performClick();
		Activity followers = Host.next(profile);
		await(followers, Host.user("device-j38").login);
		assertTrue(Host.text(followers).contains("关注Ta的人"));

		// A second click on the same button unfollows, and the condition waits until both the
		// server set and the on-screen count are back to 0.
		profile.findViewById(R.id.button_follow).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return !Host.user("device-j38").following.contains(uid)
						&& ((TextView) profile.findViewById(R.id.text_view_follow_number)).getText().toString().equals("0");
			}
		}));
	}

	/** J39, J42: the author page lists the user's secrets; reporting them reaches the server. */
	@Test
	public void authorPageListsSecretsAndReportsTheUser() throws Exception {
		MainActivity main = Host.launch("device-j39");
		// peer creates the author's user and returns its id, which the report record checked below
		// must name.
		final int uid = Host.peer("device-j39-b");
		Host.call("article/publish?device_id=device-j39-b", "{\"content\":\"" + b64("今天很难过") + "\"}");
		Activity page = authorPage(main, "今天很难过");
		await(page, "今天很难过");

		page.findViewById(R.id.layout_report).performClick();
		// The positive button confirms the report; both the success toast and the server record
		// are required.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return "举报成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertTrue(HostRunner.SERVER.getRecords().contains("report user " + uid + " by " + Host.user("device-j39").uid));
	}

	/** J38, J39: a user with no replies and hidden secrets shows the empty hints on both pages. */
	@Test
	public void emptyProfileAndHiddenSecretsShowHints() throws Exception {
		MainActivity main = Host.launch("device-j38-empty");
		int uid = Host.peer("device-j38-c");
		Host.call("article/publish?device_id=device-j38-c", "{\"content\":\"" + b64("不想给人看") + "\"}");
		// articles_visibility=0 hides the peer's secrets, so the author page must show the
		// empty-list hint instead of the text.
		Host.call("member/change_articles_visibility?articles_visibility=0&device_id=device-j38-c", "{}");
		// The peer follows the tester so that it shows up in the tester's follower list, which is
		// this test's way to reach the peer's profile.
		Host.call("attention/api/add_follow?uid=" + Host.user("device-j38-empty").uid + "&device_id=device-j38-c", "{}");
		main.findViewById(R.id.layout_about_me).performClick();
		Host.settle(1000);
		// The Me tab runs as an embedded activity, so it is fetched from the local activity
		// manager after the settle.
		Activity about = main.getLocalActivityManager().getCurrentActivity();
		about.findViewById(R.id.my_secret).performClick();
		Activity followers = Host.next(about);
		await(followers, "匿名" + uid);
		View row = Host.find(followers.getWindow().getDecorView(), TextView.class, "匿名" + uid);
		// The matched text view sits inside the row's layout; climbing parents until the parent is
		// the ListView yields the row itself, whose click the list handles.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		Activity profile = Host.next(followers);
		// The peer has no replies, so the profile shows the no-article hint.
		await(profile, profile.getString(R.string.no_article));
		// layout_top goes back to the feed so the author page can be opened from the hidden
		// secret's row.
		main.findViewById(R.id.layout_top).performClick();
		Activity page = authorPage(main, "不想给人看");
		await(page, "倾诉列表为空");
		assertFalse(Host.text(page).contains("不想给人看"));
	}

	/** J40: with more followers than a page holds, scrolling 关注我的人 to its end lists the rest. */
	@Test
	public void followersBeyondTheFirstPageLoadOnScroll() throws Exception {
		MainActivity main = Host.launch("device-j40-many");
		int uid = Host.user("device-j40-many").uid;
		// 21 followers are one more than the 20 rows the test expects on the first page.
		for (int i = 0; i < 21; i++) {
			Host.peer("device-j40-fan" + i);
			Host.call("attention/api/add_follow?uid=" + uid + "&device_id=device-j40-fan" + i, "{}");
		}
		main.findViewById(R.id.layout_about_me).performClick();
		Host.settle(1000);
		Activity about = main.getLocalActivityManager().getCurrentActivity();
		about.findViewById(R.id.my_secret).performClick();
		Activity followers = Host.next(about);
		final ListView list = (ListView) followers.findViewById(R.id.list_view);
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return rows(list) == 20;
			}
		}));
		// Selecting the last position scrolls to the end of the list, and the wrapped adapter must
		// then reach 21 rows.
		list.setSelection(list.getCount() - 1);
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return rows(list) == 21;
			}
		}));
	}

	private static int rows(ListView list) {
		// Counts only the wrapped adapter's items, so header and footer views are not counted; the
		// cast holds only while the list has a header or footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** J43: the profile's avatar opens the full-size picture, the avatar URL without its size suffix. */
	@Test
	public void avatarOpensTheFullSizePicture() throws Exception {
		MainActivity main = Host.launch("device-j43");
		final int uid = replier("device-j43-b", "我懂你");
		// The avatar URL ends in !avatar; the preview must fetch it without that suffix, so
		// SERVER/avatar/7.jpg!avatar becomes GET /avatar/7.jpg for uid 7.
		Host.call("member/change_avatar?device_id=device-j43-b", "{\"avatar\":\"" + HostRunner.SERVER.getBaseUrl() + "avatar/" + uid + ".jpg!avatar\"}");
		Activity profile = profile(main, "device-j43-b", "我懂你");
		await(profile, "我懂你");
		profile.findViewById(R.id.image_view_avatar).performClick();
		final Activity preview = Host.next(profile);
		assertTrue(preview instanceof AvatarPreviewActivity);
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// The test server has no route for avatars and records the request as an unknown
				// path, which is enough to show the stripped URL was requested.
				return HostRunner.SERVER.getRecords().contains("unknown path GET /avatar/" + uid + ".jpg");
			}
		}));
		// A tap on the preview's root view must finish it.
		preview.findViewById(R.id.layout_root).performClick();
		assertTrue(preview.isFinishing());
	}

	private static void await(final Activity activity, final String text) {
		// The awaited text is the failure message, so a timeout says what never appeared.
		assertTrue(text, Host.await(new Host.Condition() {
			public boolean holds() {
				return Host.text(activity).contains(text);
			}
		}));
	}

	/** The author page, as a tap on the avatar of the secret's row in the latest feed opens it. */
	private static Activity authorPage(MainActivity main, String text) {
		Host.feedRow(main, text).findViewById(R.id.avatar).performClick();
		Activity page = Host.next(main);
		assertTrue(page instanceof AnonymousArticleActivity);
		return page;
	}

	/** The replier's profile, as a tap on the reply's avatar under the secret (opened from the latest feed) opens it. */
	private static Activity profile(MainActivity main, String device, String reply) {
		// The secret's text is the prefix plus the device, exactly as replier published it.
		Host.feedRow(main, "秘密 " + device).performClick();
		Activity detail = Host.next(main);
		await(detail, reply);
		ListView list = (ListView) detail.findViewById(R.id.commentView);
		// Only rows currently laid out are searched, and every row whose comment content contains
		// the reply gets its comment_layout clicked.
		for (int i = 0; i < list.getChildCount(); i++) {
			View content = list.getChildAt(i).findViewById(R.id.comment_content);
			if (content instanceof TextView && ((TextView) content).getText().toString().contains(reply)) {
				list.getChildAt(i).findViewById(R.id.comment_layout).performClick();
			}
		}
		return Host.next(detail);
	}

	/** A new user who answered someone else's secret ("秘密 " and the user's device); returns the user's id. */
	private static int replier(String device, String reply) throws Exception {
		// The author uses its own device id ending in -author, so the secret is never the
		// replier's own.
		Host.peer(device + "-author");
		// The server's reply carries the new secret's id, which the comment path needs.
		int aid = Host.call("article/publish?device_id=" + device + "-author", "{\"content\":\"" + b64("秘密 " + device) + "\"}").getInt("id");
		int uid = Host.peer(device);
		Host.call("comment/publish/" + aid + "?device_id=" + device, "{\"content\":\"" + b64(reply) + "\"}");
		return uid;
	}

	private static String b64(String text) throws Exception {
		// NO_WRAP keeps the encoding on one line so it can sit inside a JSON string literal.
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
