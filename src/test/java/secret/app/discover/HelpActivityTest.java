package secret.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import server.Store;

@RunWith(HostRunner.class)
public class HelpActivityTest {

	/** J74: the help area posts a request for help; once a psychologist answered, it is listed with the psychologist's avatar. */
	@Test
	public void asksForHelpAndListsAnsweredRequests() {
		MainActivity main = askAndAnswer("device-j74", "最近总是失眠 j74");
		final HelpActivity help = (HelpActivity) Host.start(new Intent(main, HelpActivity.class));
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(help).contains("最近总是失眠 j74");
			}
		}));
		// one psychologist's avatar, the spacer and the arrow
		assertEquals(3, ((ViewGroup) help.findViewById(R.id.layout_help_header)).getChildCount());
	}

	/**
	 * The device asks for help from the help area (Discover builds its Intent; its row is hidden), then the
	 * psychologist answers from his own app; returns the device's main screen.
	 */
	public static MainActivity askAndAnswer(String device, final String text) {
		MainActivity main = Host.launch(device);
		HelpActivity help = (HelpActivity) Host.start(new Intent(main, HelpActivity.class));
		help.findViewById(R.id.layout_help).performClick();
		Activity publish = Host.next(help);
		assertTrue(Host.text(publish).contains("咨询求助"));
		((EditText) publish.findViewById(R.id.content)).setText(text);
		publish.findViewById(R.id.action_next).performClick();
		final Store.Secret[] asked = new Store.Secret[1];
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				for (Store.Secret s : HostRunner.SERVER.getSecrets()) {
					if (s.text().equals(text) && s.help == 1) {
						asked[0] = s;
					}
				}
				return asked[0] != null;
			}
		}));
		for (Store.User u : HostRunner.SERVER.getUsers()) {
			if (u.doctor == 1) {
				Host.call("comment/publish/" + asked[0].id + "?secret_uid=" + u.uid, "{\"content\":\"" + Store.b64("试试规律作息，睡前别看手机") + "\"}");
				break;
			}
		}
		return main;
	}
}
