package secret.app.miyou;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;

@RunWith(HostRunner.class)
public class ConversationMessageActivityTest {

	/** J62: a line sent through the legacy chat comes back over its socket and shows in the conversation. */
	@Test
	public void sentLineComesBackOverTheChatSocket() throws Exception {
		int peer = Host.peer("device-j62-peer");
		Host.launch("device-j62");
		InputStream console = System.in;
		// the screen reads one line from the console before it listens
		System.setIn(new ByteArrayInputStream("hello\n".getBytes("UTF-8")));
		try {
			final Activity chat = Host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
					ConversationMessageActivity.class).putExtra("uid", peer));
			Host.settle(1000);
			((EditText) chat.findViewById(R.id.edit_chat)).setText("老地方见");
			chat.findViewById(R.id.button_send_chat).performClick();
			assertTrue(Host.await(new Host.Condition() {
				@Override
				public boolean holds() {
					return ((TextView) chat.findViewById(R.id.text_show)).getText().toString().contains("老地方见");
				}
			}));

			// leaving the screen closes its socket, which ends the reader
			chat.onBackPressed();
			Host.end(chat);
			assertTrue(Host.await(new Host.Condition() {
				@Override
				public boolean holds() {
					for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
						for (StackTraceElement e : stack) {
							if (e.getClassName().equals(ConversationMessageActivity.class.getName())) {
								return false;
							}
						}
					}
					return true;
				}
			}));
		} finally {
			System.setIn(console);
		}
	}
}
