/*
 * Tests the secret detail screen under Robolectric against the server HostRunner runs. Peers
 * publish and comment straight through Host.call. The app is launched for each test's own device
 * id, the secret is opened from the latest feed, and views are tapped. Host.await then polls both
 * the screen and the server's Store records. open and loaded bring up a fully loaded detail
 * screen, row and texts read the comment list, and reply sends a comment as the signed-in user.
 */
package secret.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.miyou.ConversationActivityForRongYun;
import server.Store;

@RunWith(HostRunner.class)
public class SpecificArticleActivityTest {

	/** J14: a secret opened from the latest feed shows its text and the comments under it. */
	@Test
	public void readsASecretWithItsComments() {
		int author = Host.peer("device-j14-author"), other = Host.peer("device-j14-other");
		int aid = publish(author, "今天的心事");
		// atCommentId 0 makes this a top-level comment, not a reply in a thread.
		comment(other, aid, "抱抱你", 0);
		Activity detail = open(Host.launch("device-j14"), "今天的心事");
		assertTrue(Host.text(detail).contains("今天的心事"));
		assertTrue(Host.text(detail).contains("抱抱你"));
	}

	/** J14: a secret its author has deleted shows the "deleted" notice instead of its comments. */
	@Test
	public void showsADeletedSecretAsDeleted() {
		int author = Host.peer("device-j14d-author");
		int aid = publish(author, "删掉的心事");
		MainActivity main = Host.launch("device-j14d");
		// The row is taken while the secret still exists, so the tap after the server-side delete
		// opens a secret that is gone.
		View row = Host.feedRow(main, "删掉的心事");
		Host.call("article/delete/" + aid + "/?secret_uid=" + author, "{}");
		row.performClick();
		// loaded also accepts the deleted layout as a loaded screen, since no comments will
		// arrive.
		Activity detail = loaded(Host.next(main));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_has_delete).getVisibility());
	}

	/** J14: the "more" menu's filter shows only the threads I took part in, and all again. */
	@Test
	public void filtersMyOwnComments() {
		int author = Host.peer("device-j14f-author");
		int aid = publish(author, "考研还是工作");
		comment(Host.peer("device-j14f-other"), aid, "考研吧", 0);
		final Activity detail = open(Host.launch("device-j14f"), "考研还是工作");
		// There are now two comments, the peer's and mine, so the filter has one to drop.
		reply(detail, "先工作");
		detail.findViewById(R.id.action_next).performClick();
		// The more menu is the latest dialog, and its self-comment item toggles the filter, so the
		// same two clicks turn it on here and off again below.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_self_comment_only).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// Filtered, only my "先工作" is left: one row in the adapter.
				return row(detail, "先工作") != null && comments(detail) == 1;
			}
		}));
		detail.findViewById(R.id.action_next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_self_comment_only).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return comments(detail) == 2;
			}
		}));
	}

	/** J14: the author's appended text shows once, also after the comment filter has reloaded the secret. */
	@Test
	public void showsAnAppendedTextOnceAfterAReload() {
		int author = Host.peer("device-j14a-author");
		int aid = publish(author, "搬家了");
		comment(author, aid, "新家很好", 0);
		comment(Host.peer("device-j14a-other"), aid, "恭喜", 0);
		final Activity detail = open(Host.launch("device-j14a"), "搬家了");
		// The viewer wrote nothing, so filtering gives 0 rows. Unfiltering gives 1 row, the peer's
		// "恭喜", because the author's comment is expected outside the list as appended text. The
		// second pass reloads the secret, which is where a doubled appended text would show up.
		for (final int shown : new int[] {0, 1}) {
			detail.findViewById(R.id.action_next).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.layout_self_comment_only).performClick();
			assertTrue(Host.await(new Host.Condition() {
				public boolean holds() {
					return comments(detail) == shown;
				}
			}));
		}
		String text = Host.text(detail);
		assertTrue(text.contains("新家很好"));
		// indexOf equal to lastIndexOf means the text appears exactly once among all the screen's
		// texts.
		assertEquals(text, text.indexOf("新家很好"), text.lastIndexOf("新家很好"));
	}

	/** J15: a comment typed in the bottom bar is sent, shown under the secret and stored; an empty one is refused. */
	@Test
	public void commentsOnASecret() {
		int author = Host.peer("device-j15-author");
		int aid = publish(author, "第一次面试");
		final Activity detail = open(Host.launch("device-j15"), "第一次面试");
		detail.findViewById(R.id.layout_button_reply).performClick();
		focus(detail);
		// Nothing is typed yet, so the send is refused with the empty-comment toast.
		detail.findViewById(R.id.image_button_send_focus).performClick();
		assertEquals(detail.getString(R.string.can_not_send_empty_comment), ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.edit_text_content_focus)).setText("加油，会顺利的");
		detail.findViewById(R.id.image_button_send_focus).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return row(detail, "加油，会顺利的") != null;
			}
		}));
		// toast() falls back to the toast's own view, for a success toast that carries no plain
		// text.
		assertTrue(toast().contains(detail.getString(R.string.comment_successfully)));
		Store.Comment stored = last(HostRunner.SERVER.getComments());
		assertEquals(aid, stored.aid);
		assertEquals(Host.user("device-j15").uid, stored.uid);
		assertEquals("加油，会顺利的", stored.text());
	}

	/** J15: the secret's author comments under it; the new comment shows its text. */
	@Test
	public void showsTheAuthorsOwnComment() {
		MainActivity main = Host.launch("device-j15a");
		Host.publish(main, "说出来好多了");
		// Host.publish posts through the app's own UI, so here the viewer is the author.
		final Activity detail = open(main, "说出来好多了");
		detail.findViewById(R.id.layout_button_reply).performClick();
		focus(detail);
		((EditText) detail.findViewById(R.id.edit_text_content_focus)).setText("谢谢大家");
		detail.findViewById(R.id.image_button_send_focus).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return row(detail, "谢谢大家") != null;
			}
		}));
	}

	/** J16: the comment menu's "reply" addresses a reply to that comment; it joins the comment's thread. */
	@Test
	public void repliesToAComment() {
		int author = Host.peer("device-j16-author"), other = Host.peer("device-j16-other");
		int aid = publish(author, "想换工作");
		int cid = comment(other, aid, "先想清楚", 0);
		final Activity detail = open(Host.launch("device-j16"), "想换工作");
		// A tap on the comment body opens its menu dialog, which holds the reply item.
		row(detail, "先想清楚").findViewById(R.id.comment_main_part).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_reply).performClick();
		focus(detail);
		((EditText) detail.findViewById(R.id.edit_text_content_focus)).setText("说得对");
		detail.findViewById(R.id.image_button_send_focus).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// A reply is drawn inside its parent's row, so all the texts of that row are
				// searched instead of looking for a row of its own.
				return texts(row(detail, "先想清楚")).contains("说得对");
			}
		}));
		Store.Comment reply = last(HostRunner.SERVER.getComments());
		assertEquals("说得对", reply.text());
		// The reply is stored as a child of the thread's comment and addressed to that comment's
		// writer.
		assertEquals(cid, reply.parentId);
		assertEquals(other, reply.atUid);
	}

	/** J17: the author's reply button opens the append screen; the appended text is stored and shown. */
	@Test
	public void appendsToMySecret() {
		MainActivity main = Host.launch("device-j17");
		Host.publish(main, "我的心事");
		final Activity detail = open(main, "我的心事");
		detail.findViewById(R.id.layout_button_reply).performClick();
		// For the author, the reply button starts the append screen instead of opening the bottom
		// bar.
		final Activity append = Host.next(detail);
		((EditText) append.findViewById(R.id.content)).setText("后来好多了");
		append.findViewById(R.id.action_next).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return toast().contains(append.getString(R.string.append_success));
			}
		}));
		Store.Comment stored = last(HostRunner.SERVER.getComments());
		assertTrue(stored.append);
		assertEquals("后来好多了", stored.text());
		// Robolectric does not deliver the append screen's result by itself; receiveResult hands
		// it to the detail screen, which then has to show the appended text.
		shadowOf(detail).receiveResult(append.getIntent(), shadowOf(append).getResultCode(), shadowOf(append).getResultIntent());
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return Host.text(detail).contains("后来好多了");
			}
		}));
	}

	/** J18: the author's share slot opens a new secret linked to this one. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void postsAFollowUpSecret() {
		MainActivity main = Host.launch("device-j18");
		// Host.publish returns the stored secret, whose id the follow-up must point back to.
		int aid = Host.publish(main, "第一天上班").id;
		Activity detail = open(main, "第一天上班");
		// For the author, the share slot starts the publish screen.
		detail.findViewById(R.id.layout_button_share).performClick();
		Activity publish = Host.next(detail);
		((EditText) publish.findViewById(R.id.content)).setText("第二天上班");
		publish.findViewById(R.id.action_next).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return last(HostRunner.SERVER.getSecrets()).text().equals("第二天上班");
			}
		}));
		// previousId links the new secret to the one it follows.
		assertEquals(aid, last(HostRunner.SERVER.getSecrets()).previousId);
	}

	/** J19: the vote icons vote a comment up, then turn the vote down. */
	@Test
	public void votesAComment() {
		int author = Host.peer("device-j19-author"), other = Host.peer("device-j19-other");
		int aid = publish(author, "失眠了");
		comment(other, aid, "听听音乐", 0);
		final Activity detail = open(Host.launch("device-j19"), "失眠了");
		final int me = Host.user("device-j19").uid;
		row(detail, "听听音乐").findViewById(R.id.image_view_comment_vote_up).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// Both the server's vote, keyed by the voter's uid, and the shown count must
				// change; e.g. up gives a vote of 1 and the count "1".
				return Integer.valueOf(1).equals(last(HostRunner.SERVER.getComments()).votes.get(me))
						&& ((TextView) row(detail, "听听音乐").findViewById(R.id.text_view_vote_number)).getText().toString().equals("1");
			}
		}));
		row(detail, "听听音乐").findViewById(R.id.image_view_comment_vote_down).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// Down after up replaces the vote: the stored value goes from 1 to -1 and the
				// count from "1" to "-1", not to 0.
				return Integer.valueOf(-1).equals(last(HostRunner.SERVER.getComments()).votes.get(me))
						&& ((TextView) row(detail, "听听音乐").findViewById(R.id.text_view_vote_number)).getText().toString().equals("-1");
			}
		}));
	}

	/** J20: the author thanks a commenter, and takes it back. */
	@Test
	public void thanksACommenter() {
		MainActivity main = Host.launch("device-j20");
		final int me = Host.user("device-j20").uid;
		// The viewer is the author here and thanks a peer's comment under their own secret.
		int aid = Host.publish(main, "分手了").id;
		comment(Host.peer("device-j20-other"), aid, "会好起来的", 0);
		final Activity detail = open(main, "分手了");
		row(detail, "会好起来的").findViewById(R.id.layout_thank).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return last(HostRunner.SERVER.getComments()).thanks.containsKey(me)
						&& texts(row(detail, "会好起来的")).contains(detail.getString(R.string.thanked));
			}
		}));
		// A second tap takes the thanks back: the viewer's key leaves the thanks map, and the
		// label goes back to thank_him.
		row(detail, "会好起来的").findViewById(R.id.layout_thank).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return !last(HostRunner.SERVER.getComments()).thanks.containsKey(me)
						&& texts(row(detail, "会好起来的")).contains(detail.getString(R.string.thank_him));
			}
		}));
	}

	/** J21: a comment is reported from its menu with a reason. */
	@Test
	public void reportsAComment() {
		int author = Host.peer("device-j21-author"), other = Host.peer("device-j21-other");
		int aid = publish(author, "被骂了");
		final int cid = comment(other, aid, "活该", 0);
		Activity detail = open(Host.launch("device-j21"), "被骂了");
		row(detail, "活该").findViewById(R.id.comment_main_part).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_report).performClick();
		// clickOnItem(0) picks the first reason in the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// The records are searched as one text, since the test does not fix the reason's
				// wording.
				return HostRunner.SERVER.getRecords().toString().contains("report comment " + cid + " reason ");
			}
		}));
		String record = last(HostRunner.SERVER.getRecords());
		// The record must end with the reporter's uid, the viewer's, and not the uid of the
		// comment's writer.
		assertTrue(record, record.endsWith(" by " + Host.user("device-j21").uid));
	}

	/** J22: my own comment's menu copies it to the clipboard, and deletes it. */
	@Test
	public void copiesAndDeletesMyComment() {
		int author = Host.peer("device-j22-author");
		publish(author, "好累");
		final Activity detail = open(Host.launch("device-j22"), "好累");
		final Store.Comment mine = reply(detail, "早点睡吧");
		// button_more opens the menu of my own comment, where copy and delete sit.
		row(detail, "早点睡吧").findViewById(R.id.button_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("早点睡吧", clipboard.getText().toString());
		row(detail, "早点睡吧").findViewById(R.id.button_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// mine's deleted flag is read again on each poll, and the row must also be gone
				// from the list.
				return mine.deleted == 1 && row(detail, "早点睡吧") == null;
			}
		}));
	}

	/** J23: the @name of a comment opens a dialog with everything that user wrote under the secret. */
	@Test
	public void showsWhatOneUserSaid() {
		int author = Host.peer("device-j23-author"), other = Host.peer("device-j23-other");
		int aid = publish(author, "该不该辞职");
		// There are three voices under one secret: a third peer starts a thread, the other peer
		// writes "辞吧" addressed to the author, and the author answers inside the thread.
		int thread = comment(Host.peer("device-j23-third"), aid, "别冲动", 0);
		// at_uid addresses the comment to the author, which puts the author's @name into its text
		// as a clickable span.
		Host.call("comment/publish/" + aid + "?secret_uid=" + other, "{\"content\":\"" + Store.b64("辞吧") + "\",\"at_uid\":" + author + "}");
		comment(author, aid, "再想想", thread);
		Activity detail = open(Host.launch("device-j23"), "该不该辞职");
		TextView content = (TextView) row(detail, "辞吧").findViewById(R.id.comment_content);
		Spanned text = (Spanned) content.getText();
		// The first ClickableSpan is taken as the @name and its onClick is called directly.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// The dialog lists what that user wrote, so the author's "再想想" must be in it.
				return ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("再想想");
			}
		}));
		String said = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(said, said.contains(detail.getString(R.string.said)));
	}

	/** J24: the author deletes the secret from the "more" menu; the screen closes. */
	@Test
	public void deletesMySecret() {
		MainActivity main = Host.launch("device-j24");
		Host.publish(main, "不想说了");
		final Activity detail = open(main, "不想说了");
		detail.findViewById(R.id.action_next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
		// Delete asks for confirmation first, and the positive button gives it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return detail.isFinishing();
			}
		}));
		assertEquals(detail.getString(R.string.successfully_deleted), ShadowToast.getTextOfLatestToast());
		// The server keeps the secret and marks it deleted = 1.
		assertEquals(1, last(HostRunner.SERVER.getSecrets()).deleted);
	}

	/** J25: "say hello" on a stranger's secret opens a private chat with its author; not with myself. */
	@Test
	public void saysHelloToTheAuthor() {
		int author = Host.peer("device-j25-author");
		publish(author, "好孤单");
		MainActivity main = Host.launch("device-j25");
		final Activity detail = open(main, "好孤单");
		detail.findViewById(R.id.button_say_hello).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// The chat starts only after some async step, so the intent is peeked until it
				// appears and only then taken.
				return shadowOf(detail).peekNextStartedActivity() != null;
			}
		}));
		Intent chat = shadowOf(detail).getNextStartedActivity();
		// Resolving through the package manager maps the intent to its activity class, even when
		// the intent names no class.
		assertEquals(ConversationActivityForRongYun.class.getName(), detail.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		// The chat's target is the author's uid, carried as the targetId query parameter.
		assertEquals(String.valueOf(author), chat.getData().getQueryParameter("targetId"));
		Host.publish(main, "我自己的");
		main.getLocalActivityManager().getActivity("1").findViewById(R.id.layout_title_left).performClick();
		Activity own = open(main, "我自己的");
		own.findViewById(R.id.button_say_hello).performClick();
		// No screen change follows, so there is nothing to await; settle lets pending work run
		// before the toast is read.
		Host.settle(500);
		assertEquals(own.getString(R.string.can_not_say_hello_to_self), ShadowToast.getTextOfLatestToast());
	}

	/** The row of the comment list showing the given text, or null. */
	private static View row(Activity a, String text) {
		// Only the list's current children, the rows laid out now, are searched. The match uses
		// contains, so the first row whose text includes the given text wins.
		ListView list = (ListView) a.findViewById(R.id.commentView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View content = list.getChildAt(i).findViewById(R.id.comment_content);
			if (content instanceof TextView && ((TextView) content).getText().toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int comments(Activity a) {
		// The wrapped adapter's count leaves out the list's header and footer views, so only
		// comment rows are counted.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.commentView)).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Robolectric's Activity does not follow the window's focus: hands it the view that took the focus. */
	private static void focus(Activity a) {
		shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
	}

	/** The latest toast's text, or the texts of its own view. */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		String text = ShadowToast.getTextOfLatestToast();
		// With no toast at all the result is "null" from String.valueOf; a toast with no text but
		// with a view gives that view's texts.
		return text != null || t == null || t.getView() == null ? String.valueOf(text) : texts(t.getView());
	}

	private static String texts(View v) {
		// Depth-first: each TextView adds its text and a line break, and each ViewGroup then adds
		// its children's texts in order.
		String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out += texts(((ViewGroup) v).getChildAt(i));
		}
		return out;
	}

	private static <T> T last(List<T> l) {
		// Throws IndexOutOfBoundsException on an empty list.
		return l.get(l.size() - 1);
	}

	/** The detail screen as a tap on the secret's row in the latest feed opens it. */
	private static Activity open(MainActivity main, String text) {
		// Host.feedRow finds the secret's row in the latest feed, and Host.next takes the screen
		// the tap starts.
		Host.feedRow(main, text).performClick();
		return loaded(Host.next(main));
	}

	/** The detail screen once its comment list has come from the server. */
	private static Activity loaded(final Activity detail) {
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// Any of three states counts as loaded: comment rows, the no-comment layout, or
				// the deleted layout.
				return comments(detail) > 0 || detail.findViewById(R.id.layout_uncomment).getVisibility() == View.VISIBLE
						|| detail.findViewById(R.id.layout_has_delete).getVisibility() == View.VISIBLE;
			}
		}));
		return detail;
	}

	/** My comment, typed in the detail's bottom bar and sent; returns it once the server stored it. */
	private static Store.Comment reply(final Activity detail, final String text) {
		detail.findViewById(R.id.layout_button_reply).performClick();
		focus(detail);
		((EditText) detail.findViewById(R.id.edit_text_content_focus)).setText(text);
		detail.findViewById(R.id.image_button_send_focus).performClick();
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				// Waits on both the server and the list, so callers can use the row and the stored
				// comment at once.
				return last(HostRunner.SERVER.getComments()).text().equals(text) && row(detail, text) != null;
			}
		}));
		return last(HostRunner.SERVER.getComments());
	}

	// ---- other users act on the server directly ----

	private static int publish(int uid, String text) {
		// The text goes as Store.b64 of it; the new secret's id comes from "id", or 0 when that is
		// missing.
		return Host.call("article/publish?secret_uid=" + uid, "{\"content\":\"" + Store.b64(text) + "\"}").optInt("id");
	}

	private static int comment(int uid, int aid, String text, int atCommentId) {
		// at_comment_id 0 posts a top-level comment, and another comment's id posts a reply in its
		// thread; the result is "comment_id", or 0 when that is missing.
		return Host.call("comment/publish/" + aid + "?secret_uid=" + uid, "{\"content\":\"" + Store.b64(text)
				+ "\",\"at_comment_id\":" + atCommentId + "}").optInt("comment_id");
	}
}
