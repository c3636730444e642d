/*
 * Robolectric tests of the home tab's feed pages (featured, latest, hot day or week, attention)
 * run the app against the server that HostRunner holds. Each test first seeds that server as other
 * users through Host.call, then launches the app as a new device, taps a page's tab and lets it
 * load. Rows are checked by finding the secret's Article in the page's list adapter and building
 * its view, loading later pages when needed. Server lists are shared across tests, so tests that
 * add event or ad cards remove them in a finally block. Secrets must be published before the
 * launch for the page's first load to include them.
 */
package secret.app.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.model.Article;
import secret.app.publish.Publish;
import secret.app.tags.TagArticleListActivity;
import secret.app.utils.MD5Util;
import secret.app.utils.ui.PullToRefreshListView;
import server.Store;

@RunWith(HostRunner.class)
public class FeaturedActivityTest {

	/**
	 * The request body's content field carries the text as Base64 of its UTF-8 bytes, so non-ASCII
	 * text such as Chinese travels as plain ASCII inside the JSON string.
	 */
	private static String b64(String text) throws Exception {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
	}

	/** Signs a device in on the server as the app would for the device of that id; returns the uid. */
	private static int signIn(String device) {
		// The device id is "IMEI_" plus the MD5 of the name, the same form Host.user matches on,
		// so Host.user(device) later finds this record.
		return Host.peer("IMEI_" + MD5Util.MD5(device));
	}

	/** Publishes a secret as the user (more: extra JSON pairs); returns its id. */
	private static int publish(int uid, String text, String more) throws Exception {
		// The body is built by concatenation, so more must start with a comma: ",\"help\":1" gives
		// {"content":"…","help":1}, and "" leaves only content. getInt throws if the answer has no
		// id.
		return Host.call("article/publish?secret_uid=" + uid, "{\"content\":\"" + b64(text) + "\"" + more + "}").getInt("id");
	}

	/**
	 * Linear scan of the server's secrets; returns the record the list holds, or null when no id
	 * matches.
	 */
	private static Store.Secret secret(int id) {
		for (Store.Secret s : HostRunner.SERVER.getSecrets()) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	private static FeaturedActivity home(MainActivity main) {
		// The home tab runs inside the main screen's LocalActivityManager under the id "1"; the
		// cast fails if another screen is registered there.
		return (FeaturedActivity) main.getLocalActivityManager().getActivity("1");
	}

	/** Taps the view of the home tab and lets the page load. */
	private static void tap(FeaturedActivity home, int id) {
		home.findViewById(id).performClick();
		// 1500 ms gives the page's request, its reply and the list refresh time to finish before
		// the test reads the screen.
		Host.settle(1500);
	}

	/** The row the feed page shows for the secret, on its later pages too (加载更多), or null when the page does not list it. */
	private static View row(FeaturedActivity home, String page, int secretId) {
		// page is the manager's id for a feed: "featured", "latest", "day" or "attention".
		Activity a = home.manager.getActivity(page);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_view_article)).getRefreshableView();
		final ListAdapter adapter = list.getAdapter();
		// The count includes header rows; their items are not Articles, so the instanceof check
		// skips them.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Article && ((Article) item).id == secretId) {
				return adapter.getView(i, null, list);
			}
		}
		// Not on the rows loaded so far: the footer's load-more view is clicked and, once the
		// adapter grows, the search runs again.
		View more = a.findViewById(R.id.load_more_text_view);
		final int shown = adapter.getCount();
		// The recursion ends when the footer is absent or hidden, or when no new rows arrive
		// within Host.await's ten seconds.
		if (more == null || more.getVisibility() != View.VISIBLE) {
			return null;
		}
		more.performClick();
		return Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return adapter.getCount() > shown;
			}
		}) ? row(home, page, secretId) : null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		// Throws ClassCastException if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the item of the latest list dialog that reads the text. */
	private static void pick(String item) {
		ListView items = dialog().getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are compared by their String.valueOf, so any item type whose string matches
			// the text can be picked.
			if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				// A null view is passed; position and id are both the index.
				items.performItemClick(null, i, i);
				Host.settle(1500);
				return;
			}
		}
		// Fails the test when no item reads the text.
		throw new AssertionError("no item " + item);
	}

	/** J04: the featured page lists the hot secrets with their author, counts and text. */
	@Test
	public void featuredPageListsTheHotSecrets() throws Exception {
		int id = publish(signIn("author-j04"), "周末一个人看海 j04", "");
		FeaturedActivity home = home(Host.launch("device-j04"));
		tap(home, R.id.layout_recommend_article);
		View row = row(home, "featured", id);
		assertNotNull(row);
		assertEquals("周末一个人看海 j04", text(row, R.id.content_text));
		// A fresh secret has no hugs yet, so the count reads "0".
		assertEquals("0", text(row, R.id.text_view_hug_num));
	}

	/** J05: the latest page puts the newest secret first. */
	@Test
	public void latestPageShowsTheNewestSecretFirst() throws Exception {
		publish(signIn("author-j05"), "旧的心事 j05", "");
		publish(signIn("author-j05"), "刚刚写下的心事 j05", "");
		FeaturedActivity home = home(Host.launch("device-j05"));
		tap(home, R.id.layout_new_article);
		String shown = Host.text(home);
		assertTrue(shown, shown.indexOf("刚刚写下的心事 j05") >= 0);
		// Passes when the older secret comes later or is not on screen at all (indexOf gives -1).
		assertTrue(shown.indexOf("刚刚写下的心事 j05") < shown.indexOf("旧的心事 j05") || shown.indexOf("旧的心事 j05") < 0);
	}

	/** J06: the hot page shows the day's secrets; the title selector switches it to the week's. */
	@Test
	public void hotPageSwitchesFromDayToWeek() throws Exception {
		int id = publish(signIn("author-j06"), "三天前的秘密 j06", "");
		// Moves the post time back three days in seconds, 3 * 24 * 3600 = 259200, so the secret
		// must drop out of the day list but stay in the week list.
		secret(id).postAt -= 3 * 24 * 3600;
		FeaturedActivity home = home(Host.launch("device-j06"));
		tap(home, R.id.layout_24_article);
		// null here means no page of the day list, after every load-more, lists the secret.
		assertNull("not among the day's secrets", row(home, "day", id));
		tap(home, R.id.layout_title_right);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_title_selection_bg).getVisibility());
		// Picking the week option reloads the same "day" page, so it is searched under that id
		// again.
		tap(home, R.id.text_view_24_hot_week);
		assertEquals(View.GONE, home.findViewById(R.id.layout_title_selection_bg).getVisibility());
		assertNotNull("among the week's secrets", row(home, "day", id));
	}

	/** J07: the attention page shows the answers of people I follow; a tap opens the secret at that answer. */
	@Test
	public void attentionPageShowsAnswersOfPeopleIFollow() throws Exception {
		int author = signIn("author-j07");
		int id = publish(signIn("writer-j07"), "工作好累 j07", "");
		// The followed user answers the writer's secret; the reply's comment_id is what the tap
		// must open later.
		JSONObject c = Host.call("comment/publish/" + id + "?secret_uid=" + author, "{\"content\":\"" + b64("抱抱你 j07") + "\"}");
		signIn("device-j07");
		// Following is set on the server record directly, after signIn has created the device's
		// user.
		Host.user("device-j07").following.add(author);
		FeaturedActivity home = home(Host.launch("device-j07"));
		tap(home, R.id.layout_attention_article);
		String shown = Host.text(home);
		assertTrue(shown, shown.contains("抱抱你 j07"));
		assertTrue(shown.contains("工作好累 j07"));

		Activity page = home.manager.getActivity("attention");
		// The attention page uses the handmark PullToRefreshListView under list_view, a different
		// class and id from the other pages' list.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.list_view)).getRefreshableView();
		// The first answer sits right after the header rows.
		int first = list.getHeaderViewsCount();
		list.getAdapter().getView(first, null, list).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(SpecificArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(c.getInt("comment_id"), open.getIntExtra(SpecificArticleActivity.EXTRA_COMMENT_ID, 0));
		// The tap stores the opened secret in SecretApp.currentSecret.
		assertEquals(id, SecretApp.currentSecret.id);
	}

	/** J07: after the user has pulled for more answers, a gender filter reloads the attention page from its first page. */
	@Test
	public void attentionPageKeepsItsAnswersWhenFilteredAfterLoadingMore() throws Exception {
		int author = signIn("author-j07b");
		int id = publish(signIn("writer-j07b"), "下雨天 j07b", "");
		Host.call("comment/publish/" + id + "?secret_uid=" + author, "{\"content\":\"" + b64("带伞了吗 j07b") + "\"}");
		signIn("device-j07b");
		Host.user("device-j07b").following.add(author);
		FeaturedActivity home = home(Host.launch("device-j07b"));
		tap(home, R.id.layout_attention_article);
		assertTrue(Host.text(home).contains("带伞了吗 j07b"));
		// The drag goes to the pull-to-refresh view itself, not its inner list, so the pull-up
		// load-more is what it sees.
		pullUp(home.manager.getActivity("attention").findViewById(R.id.list_view));
		Host.settle(1500);
		tap(home, R.id.check_gender_button);
		// Picking "全部" must reload from the first page and still show the answer.
		pick("全部");
		assertTrue(Host.text(home).contains("带伞了吗 j07b"));
	}

	/** Drags a finger up from the bottom of the list, as for loading more. */
	private static void pullUp(View list) {
		// All events share down time t; their event times step forward from it.
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom edge, at the middle of the width.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 20 ms and 40 px apart: for a list 800 px high, y goes from 790 to 390.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		// Lifts at 400 px above the start, 220 ms after the touch.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** J08: the gender button filters the current page by the author's gender. */
	@Test
	public void genderButtonFiltersTheFeed() throws Exception {
		int her = signIn("author-j08");
		// The author's gender is changed on the server before publishing, so the secret is listed
		// with that gender.
		Host.call("member/change_gender/?gender=2&secret_uid=" + her, "");
		int id = publish(her, "她的秘密 j08", "");
		FeaturedActivity home = home(Host.launch("device-j08"));
		tap(home, R.id.layout_new_article);
		assertNotNull(row(home, "latest", id));
		tap(home, R.id.check_gender_button);
		// The male filter reloads the latest page, and row finds the secret on none of its pages.
		pick(home.getString(R.string.male));
		assertNull("hidden from the male filter", row(home, "latest", id));
		tap(home, R.id.check_gender_button);
		pick(home.getString(R.string.female));
		assertNotNull("shown by the female filter", row(home, "latest", id));
	}

	/** J09: a hug counts at once and on the server; a second tap takes it back; my own secret takes none. */
	@Test
	public void hugAndUnhugASecret() throws Exception {
		int id = publish(signIn("author-j09"), "需要一个拥抱 j09", "");
		int mine = publish(signIn("device-j09"), "我自己的秘密 j09", "");
		FeaturedActivity home = home(Host.launch("device-j09"));
		tap(home, R.id.layout_new_article);
		// Read after the launch, which signs the device in and creates its server user.
		int me = Host.user("device-j09").uid;

		row(home, "latest", id).findViewById(R.id.layout_hug).performClick();
		Host.settle(500);
		assertEquals(home.getString(R.string.hug_successfully), ShadowToast.getTextOfLatestToast());
		// A fresh row view is built after the tap, so the count shown comes from the adapter's
		// data.
		assertEquals("1", text(row(home, "latest", id), R.id.text_view_hug_num));
		assertTrue(secret(id).hugs.contains(me));

		// A second tap on the same row takes the hug back, both on screen and on the server.
		row(home, "latest", id).findViewById(R.id.layout_hug).performClick();
		Host.settle(500);
		assertEquals("0", text(row(home, "latest", id), R.id.text_view_hug_num));
		assertFalse(secret(id).hugs.contains(me));

		// Counts the toasts so far: a tap on one's own secret must add no toast and no hug.
		int toasts = shadowOf(home.getApplication()).getShownToasts().size();
		row(home, "latest", mine).findViewById(R.id.layout_hug).performClick();
		Host.settle(500);
		assertEquals(toasts, shadowOf(home.getApplication()).getShownToasts().size());
		assertTrue(secret(mine).hugs.isEmpty());
	}

	/** J10: following a secret from its row, and unfollowing it. */
	@Test
	public void followAndUnfollowASecret() throws Exception {
		int id = publish(signIn("author-j10"), "想知道后来 j10", "");
		FeaturedActivity home = home(Host.launch("device-j10"));
		tap(home, R.id.layout_new_article);
		int me = Host.user("device-j10").uid;

		// The collect area both follows and unfollows, as the hug area does.
		row(home, "latest", id).findViewById(R.id.layout_collect).performClick();
		Host.settle(500);
		assertEquals(home.getString(R.string.follow_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(row(home, "latest", id), R.id.text_view_collect_num));
		assertTrue(secret(id).followers.contains(me));

		row(home, "latest", id).findViewById(R.id.layout_collect).performClick();
		Host.settle(500);
		assertEquals("0", text(row(home, "latest", id), R.id.text_view_collect_num));
		assertFalse(secret(id).followers.contains(me));
	}

	/** J11: an event card in the feed leads into its topic and to publishing in it. */
	@Test
	public void eventCardOpensItsTopicAndPublishing() throws Exception {
		publish(signIn("author-j11"), "有活动吗 j11", "");
		Map<String, Object> card = new HashMap<String, Object>();
		card.put("id", 1);
		card.put("title", "心事征集 j11");
		card.put("content", "说出你的心事");
		card.put("button_type", 0);
		card.put("position", 0);
		// Added to the shared server list before the launch, so the page's first load carries it.
		HostRunner.SERVER.getEvents().add(card);
		try {
			FeaturedActivity home = home(Host.launch("device-j11"));
			tap(home, R.id.layout_new_article);
			Activity page = home.manager.getActivity("latest");
			ListView list = ((PullToRefreshListView) page.findViewById(R.id.list_view_article)).getRefreshableView();
			int at = list.getHeaderViewsCount();
			// The card reaches the adapter as an Article flagged isTag.
			assertTrue(((Article) list.getAdapter().getItem(at)).isTag);
			View view = list.getAdapter().getView(at, null, list);
			assertEquals("心事征集 j11", text(view, R.id.text_view_title));

			view.findViewById(R.id.button_enter_topic).performClick();
			Intent topic = shadowOf(page).getNextStartedActivity();
			assertEquals(TagArticleListActivity.class.getName(), topic.getComponent().getClassName());
			// The topic screen gets the card's id, 1, as its tag id.
			assertEquals(1, topic.getIntExtra(TagArticleListActivity.EXTRA_TAG_ID, 0));

			view.findViewById(R.id.button_publish_secret).performClick();
			Intent publish = shadowOf(page).getNextStartedActivity();
			assertEquals(Publish.class.getName(), publish.getComponent().getClassName());
			// Publish reads the tag id under the literal key "extra_tag_id".
			assertEquals(1, publish.getIntExtra("extra_tag_id", 0));
		} finally {
			// The card is removed even when an assertion fails, so later tests' feeds do not carry
			// it.
			HostRunner.SERVER.getEvents().remove(card);
		}
	}

	/** J11: an event card placed past the rows the latest page has is left out, and the page still shows. */
	@Test
	public void eventCardPastTheLastRowIsLeftOut() throws Exception {
		int id = publish(signIn("author-j11-far"), "活动还没开始 j11", "");
		Map<String, Object> card = new HashMap<String, Object>();
		card.put("id", 1);
		card.put("title", "心事征集 j11 far");
		card.put("content", "说出你的心事");
		card.put("button_type", 0);
		// Position 30 lies past the rows this test's latest page holds; the page must still list
		// the secret.
		card.put("position", 30);
		HostRunner.SERVER.getEvents().add(card);
		try {
			FeaturedActivity home = home(Host.launch("device-j11-far"));
			tap(home, R.id.layout_new_article);
			assertNotNull(row(home, "latest", id));
		} finally {
			HostRunner.SERVER.getEvents().remove(card);
		}
	}

	/** J11: a sponsored-app card in the latest feed shows its name and text, after 加载更多 too; its download, confirmed, fetches its url for install. */
	@Test
	public void sponsoredCardShowsAndDownloadsItsApp() throws Exception {
		// 21 secrets over five authors: i / 5 is integer division, so i 0–4 go to author-j11-ad0
		// and only i = 20 to author-j11-ad4.
		for (int i = 0; i < 21; i++) {
			publish(signIn("author-j11-ad" + i / 5), "心事 j11 " + i, "");
		}
		Map<String, Object> ad = new HashMap<String, Object>();
		ad.put("id", 1);
		// The ad's row position; the test looks for the card after a load-more, scanning all rows.
		ad.put("position", 7);
		ad.put("alert_view", 1);
		ad.put("name", "推广应用 j11");
		ad.put("text", "好用的小工具");
		ad.put("url", HostRunner.SERVER.getBaseUrl() + "download/app.apk");
		ad.put("image", "drawable://" + R.drawable.avatar_day);
		ad.put("avatar", "drawable://" + R.drawable.avatar_day);
		HostRunner.SERVER.getAds().add(ad);
		try {
			FeaturedActivity home = home(Host.launch("device-j11-ad"));
			tap(home, R.id.layout_new_article);
			final Activity page = home.manager.getActivity("latest");
			final ListView list = ((PullToRefreshListView) page.findViewById(R.id.list_view_article)).getRefreshableView();
			// The count before load-more; the wait ends once the next page has added rows.
			final int firstPage = list.getAdapter().getCount();
			page.findViewById(R.id.load_more_text_view).performClick();
			assertTrue(Host.await(new Host.Condition() {
				@Override
				public boolean holds() {
					return list.getAdapter().getCount() > firstPage;
				}
			}));
			View card = null;
			// Takes the first row whose Article has isAd set; if there is none, card stays null
			// and text() below throws.
			for (int i = 0; i < list.getAdapter().getCount() && card == null; i++) {
				Object item = list.getAdapter().getItem(i);
				card = item instanceof Article && ((Article) item).isAd ? list.getAdapter().getView(i, null, list) : null;
			}
			assertEquals("推广应用 j11", text(card, R.id.text_view_name));
			assertEquals("好用的小工具", text(card, R.id.text_view_description));

			card.findViewById(R.id.button_download).performClick();
			// The download asks first; layout_ok confirms it.
			ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
			final Intent[] install = new Intent[1];
			assertTrue(Host.await(new Host.Condition() {
				@Override
				public boolean holds() {
					// Polls the page's started screens, since the download url is sent only after
					// the confirmation is handled.
					install[0] = shadowOf(page).getNextStartedActivity();
					return install[0] != null;
				}
			}));
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			// The expected path ends in /secret/download/app.apk, so the check relies on the base
			// URL's path ending in /secret/.
			assertTrue(install[0].getData().getPath().endsWith("/secret/download/app.apk"));
		} finally {
			HostRunner.SERVER.getAds().remove(ad);
		}
	}

	/** J12: reporting a secret from its row's "more" menu sends the picked reason. */
	@Test
	public void reportASecretFromItsRow() throws Exception {
		int id = publish(signIn("author-j12"), "不好的内容 j12", "");
		FeaturedActivity home = home(Host.launch("device-j12"));
		tap(home, R.id.layout_new_article);
		// The row's more area opens a dialog whose report entry opens the list of reasons.
		row(home, "latest", id).findViewById(R.id.layout_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_report).performClick();
		Host.settle(300);
		pick(home.getString(R.string.report_content1));
		// The server logs each report as "report article <id> reason <n> by <uid>";
		// report_content1 is expected to send reason 1.
		assertTrue(HostRunner.SERVER.getRecords().contains("report article " + id + " reason 1 by " + Host.user("device-j12").uid));
	}

	/** J13: a psychologist's "pending" list offers "no consultation needed", which takes the post off it. */
	@Test
	public void psychologistMarksAHelpPostAsNotNeedingConsultation() throws Exception {
		// The extra pair marks the post as a request for help.
		int id = publish(signIn("author-j13"), "我需要帮助 j13", ",\"help\":1");
		signIn("device-j13");
		// Made a psychologist on the server before the launch, so the app signs in as one.
		Host.user("device-j13").doctor = 1;
		FeaturedActivity home = home(Host.launch("device-j13"));
		tap(home, R.id.layout_24_article);
		// For a psychologist, the hot page's month option reads "待咨询" instead of the month.
		assertEquals("待咨询", ((TextView) home.findViewById(R.id.text_view_24_hot_month)).getText().toString());
		tap(home, R.id.layout_title_right);
		tap(home, R.id.text_view_24_hot_month);
		// The pending list loads into the "day" page.
		View row = row(home, "day", id);
		assertNotNull("the help post is pending", row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.text_view_not_zixun).getVisibility());
		row.findViewById(R.id.text_view_not_zixun).performClick();
		assertEquals("确定该文章不需要咨询？", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(1000);
		assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());
		// The server records the post as ignored with the value 1 once the positive button is
		// pressed.
		assertEquals(1, secret(id).ignored);
	}
}
