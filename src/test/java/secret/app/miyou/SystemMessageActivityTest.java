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
		main.findViewById(R.id.layout_new_message).performClick();
		Host.settle(300);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		tab.findViewById(R.id.layout_miyou).performClick();
		MiyouActivity notes = (MiyouActivity) Host.next(tab);
		SystemMessageActivity page = (SystemMessageActivity) notes.manager.getActivity("message");
		assertTrue(Host.text(page), Host.text(page).contains("欢迎你来倾诉心事"));

		ListView list = (ListView) page.findViewById(R.id.list_view_system_message);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, ((ViewSwitcher) page.findViewById(R.id.view_switcher)).getDisplayedChild());
	}
}
