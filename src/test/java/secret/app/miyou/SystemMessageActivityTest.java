package secret.app.miyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
		assertEquals(1, Host.user("device-j54").receivedLogs.size());
		SystemMessageActivity page = notesPage(main);
		assertTrue(Host.text(page), Host.text(page).contains("欢迎你来倾诉心事"));

		rows(page).getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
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

		rows(page).getChildAt(1).performClick();
		Activity chat = Host.next(page);
		assertTrue(chat instanceof ConversationActivityForRongYun);
		assertTrue(Host.text(chat), Host.text(chat).contains("匿名" + peer));
		assertEquals(peer, ConversationActivityForRongYun.friendUid);
	}

	private static SystemMessageActivity notesPage(MainActivity main) {
		main.findViewById(R.id.layout_new_message).performClick();
		Host.settle(300);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		tab.findViewById(R.id.layout_miyou).performClick();
		MiyouActivity notes = (MiyouActivity) Host.next(tab);
		return (SystemMessageActivity) notes.manager.getActivity("message");
	}

	private static ListView rows(SystemMessageActivity page) {
		ListView list = (ListView) page.findViewById(R.id.list_view_system_message);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}
}
