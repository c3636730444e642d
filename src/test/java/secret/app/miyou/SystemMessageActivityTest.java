/*
 * Tests the notes page that the messages tab opens. A MiyouActivity hosts SystemMessageActivity as
 * its "message" child page. The page lists the site announcement a new user receives on launch
 * and, below it, greetings from peers. The tests check removal by long press, opening a chat from
 * a greeting row, the cursor animation when the second tab is picked, and that leaving the screen
 * destroys the page and stops its receivers. `notesPage` walks MainActivity to the page, and
 * `rows` lays out its list so that row children exist.
 */
package secret.app.miyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;

@RunWith(HostRunner.class)
public class SystemMessageActivityTest {

	/** J54: the site's announcement reaches the notes page of the messages tab; a long press removes it. */
	@Test
	public void announcementIsListedAndRemoved() {
		MainActivity main = Host.launch("device-j54");
		// Right after launch the server must hold exactly one received log for the new user, the
		// announcement shown below.
		assertEquals(1, Host.user("device-j54").receivedLogs.size());
		SystemMessageActivity page = notesPage(main);
		assertTrue(Host.text(page), Host.text(page).contains("欢迎你来倾诉心事"));

		// Item 0 of the alert dialog is the first menu entry, used here to remove the row.
		rows(page).getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// After removal the page's ViewSwitcher must show its child 0.
		assertEquals(0, ((ViewSwitcher) page.findViewById(R.id.view_switcher)).getDisplayedChild());
	}

	/** J54: a peer's greeting lists below the announcement; its row opens the chat of that peer. */
	@Test
	public void greetingRowOpensTheChatOfItsUser() {
		int peer = Host.peer("device-j54-peer");
		MainActivity main = Host.launch("device-j54-chat");
		Host.call("message/api/send_hello?secret_uid=" + peer,
				"{\"fid\":" + Host.user("device-j54-chat").uid + ",\"message\":\"在吗\",\"reference\":\"\"}");
		SystemMessageActivity page = notesPage(main);
		assertTrue(Host.text(page), Host.text(page).contains("在吗"));

		// Child 0 is the announcement, so child 1 is the peer's greeting.
		rows(page).getChildAt(1).performClick();
		Activity chat = Host.next(page);
		assertTrue(chat instanceof ConversationActivityForRongYun);
		assertTrue(Host.text(chat), Host.text(chat).contains("匿名" + peer));
		// The chat keeps the peer in the static friendUid, which must be the greeting's sender.
		assertEquals(peer, ConversationActivityForRongYun.friendUid);
	}

	/** J54: the second tab moves the cursor under it; leaving the screen ends its pages and their receivers. */
	@Test
	public void cursorFollowsTheTabAndLeavingEndsThePages() {
		SystemMessageActivity page = notesPage(Host.launch("device-j54-tabs"));
		MiyouActivity notes = (MiyouActivity) page.getParent();
		notes.findViewById(R.id.message_text_view).performClick();
		Host.settle(300);
		// The animation is started at time 0 and sampled at its duration, which yields its end
		// state. The X translation of the end matrix must be half the display width, within 0.5;
		// for a 480-wide display that is 240.
		Animation move = notes.findViewById(R.id.cursor).getAnimation();
		move.initialize(0, 0, 0, 0);
		move.setStartTime(0);
		Transformation end = new Transformation();
		move.getTransformation(move.getDuration(), end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		assertEquals(notes.getWindowManager().getDefaultDisplay().getWidth() / 2, values[Matrix.MTRANS_X], 0.5f);

		notes.onBackPressed();
		Host.end(notes);
		// Back, then Host.end, must destroy the hosted page too and leave no receiver of
		// SystemMessageActivity listening.
		assertTrue(page.isDestroyed());
		assertFalse(Host.listens(SystemMessageActivity.class));
	}

	private static SystemMessageActivity notesPage(MainActivity main) {
		main.findViewById(R.id.layout_new_message).performClick();
		Host.settle(300);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		tab.findViewById(R.id.layout_miyou).performClick();
		MiyouActivity notes = (MiyouActivity) Host.next(tab);
		// The page is fetched from the notes activity's manager by its id "message".
		return (SystemMessageActivity) notes.manager.getActivity("message");
	}

	/**
	 * Measuring and laying the list out at 480 by 800 creates its visible children, so getChildAt
	 * can return rows.
	 */
	private static ListView rows(SystemMessageActivity page) {
		ListView list = (ListView) page.findViewById(R.id.list_view_system_message);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}
}
