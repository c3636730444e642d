/*
 * Covers the secret editor: opening it from the main screen or the help page, sending short and
 * long secrets, picking a topic, the daily limit that turns a secret into a draft, and saving and
 * reopening drafts. Each test fills title and body through write, presses the next action, and
 * checks the result on the test server through secret, which polls SERVER.getSecrets for an exact
 * match on the body. toastText reads the toast_hint view of the app's custom toast.
 */
package secret.app.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.discover.HelpActivity;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.settings.DraftsActivity;
import server.Store;

@RunWith(HostRunner.class)
public class PublishTest {

	/** J26: the bottom publish button opens the editor; a short secret is sent by the service and shows in the server. */
	@Test
	public void publishesAShortSecretFromTheMainScreen() {
		MainActivity main = Host.launch("device-j26");
		Activity publish = openEditor(main);
		write(publish, "", "j26 a short secret");
		publish.findViewById(R.id.action_next).performClick();
		Host.settle(1500);
		assertTrue(publish.isFinishing());
		// The stored secret must belong to this device's user.
		assertEquals(Host.user("device-j26").uid, secret("j26 a short secret").uid);
		assertEquals("发布成功", toastText());
		Host.end(publish);
		assertFalse(Host.listens(Publish.class));
	}

	/** J26: a long secret with a title asks for a topic first; the chosen topic goes with it. */
	@Test
	public void longSecretWithTitleIsSentInTheChosenTopic() {
		MainActivity main = Host.launch("device-j26-topic");
		Activity publish = openEditor(main);
		// The body runs past fifty characters, so the next action opens the topic picker instead
		// of sending.
		String text = "j26 long secret that runs past the fifty characters after which a topic is asked";
		write(publish, "j26 title", text);
		publish.findViewById(R.id.action_next).performClick();
		Activity topics = Host.next(publish);
		assertTrue(topics instanceof CheckThemeActivity);
		Host.settle(1000);
		ListView list = (ListView) topics.findViewById(R.id.check_theme_list);
		View row = null;
		// Rows are built with getView for each adapter position until one is named for the wanted
		// topic.
		for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
			View each = list.getAdapter().getView(i, null, list);
			if (((TextView) each.findViewById(R.id.text_view_name)).getText().toString().equals("职场")) {
				row = each;
			}
		}
		row.performClick();
		Host.settle(1500);
		Store.Secret sent = secret(text);
		// The chosen topic must arrive on the server as tag 2.
		assertEquals(2, sent.tagId);
		// The server keeps the title Base64-encoded, so it is decoded before comparing.
		assertEquals("j26 title", Store.unb64(sent.title));
	}

	/** J26/J28: over the server's daily limit the secret goes to the drafts; the toast leads there; a long press deletes it. */
	@Test
	public void secretOverTheDailyLimitIsKeptAsADraft() {
		MainActivity main = Host.launch("device-j26-limit");
		// Twenty sends fill the daily limit; each is awaited on the server before the next editor
		// opens.
		for (int i = 0; i < 20; i++) {
			String text = "j26 limit " + i;
			Activity each = openEditor(main);
			write(each, "", text);
			each.findViewById(R.id.action_next).performClick();
			secret(text);
		}
		Activity publish = openEditor(main);
		write(publish, "", "j26 one too many");
		publish.findViewById(R.id.action_next).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return RuntimeEnvironment.getApplication().getString(R.string.limit_hint).equals(toastText());
			}
		}));
		// The 21st is refused, so no secret on the server carries its text.
		assertNull(secretOrNull("j26 one too many"));

		// A click on the toast's view opens the drafts screen from main.
		ShadowToast.getLatestToast().getView().performClick();
		Activity drafts = Host.next(main);
		assertTrue(drafts instanceof DraftsActivity);
		assertTrue(Host.text(drafts).contains("j26 one too many\n"));
		assertTrue(Host.text(drafts).contains(drafts.getString(R.string.draft_reason_limit)));

		ListView list = (ListView) drafts.findViewById(R.id.list_view);
		// A long press on row 0 opens a menu whose item 0 deletes the draft; both the list and the
		// stored drafts must then be empty.
		list.getAdapter().getView(0, null, list).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(DraftsActivity.getDrafts(drafts).isEmpty());
	}

	/** J27: from the help page the editor offers "only psychologists can see"; the request is sent so. */
	@Test
	public void helpRequestCanBeVisibleToPsychologistsOnly() {
		MainActivity main = Host.launch("device-j27");
		Activity help = Host.start(new Intent(main, HelpActivity.class));
		help.findViewById(R.id.layout_help).performClick();
		Activity publish = Host.next(help);
		assertTrue(Host.text(publish).contains("咨询求助"));
		// The help checkbox limits the request to psychologists, which the server stores as
		// onlyDoctor 1.
		publish.findViewById(R.id.check_box_help).performClick();
		write(publish, "", "j27 please help");
		publish.findViewById(R.id.action_next).performClick();
		Host.settle(1500);
		assertEquals(1, secret("j27 please help").onlyDoctor);
	}

	/** J28: leaving the editor saves a draft; the draft list opens it again and sending it removes it. */
	@Test
	public void draftIsSavedOnLeavingAndSentFromTheDraftList() {
		MainActivity main = Host.launch("device-j28");
		Activity publish = openEditor(main);
		write(publish, "j28 title", "j28 draft");
		publish.findViewById(R.id.return_back).performClick();
		Host.settle(700);
		// Item 1 of the dialog shown on leaving saves the draft, as the toast check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.settle(300);
		assertEquals(publish.getString(R.string.add_to_draft_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(publish.isFinishing());

		main.findViewById(R.id.layout_about_me).performClick();
		Host.settle(1000);
		Activity about = main.getLocalActivityManager().getCurrentActivity();
		about.findViewById(R.id.my_draft).performClick();
		Activity drafts = Host.next(about);
		assertTrue(Host.text(drafts).contains("j28 title\nj28 draft\n"));
		ListView list = (ListView) drafts.findViewById(R.id.list_view);
		list.getAdapter().getView(0, null, list).performClick();
		Activity again = Host.next(drafts);
		// Reopening a draft restores its body into the editor.
		assertEquals("j28 draft", ((EditText) again.findViewById(R.id.content)).getText().toString());
		write(again, "", "j28 draft, sent");
		again.findViewById(R.id.action_next).performClick();
		Host.settle(1500);
		secret("j28 draft, sent");
		// The same adapter now has no rows and the empty hint is visible, so sending removed the
		// draft.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, drafts.findViewById(R.id.layout_empty_hint).getVisibility());
	}

	private static Activity openEditor(MainActivity main) {
		main.findViewById(R.id.layout_publish).performClick();
		Activity publish = Host.next(main);
		assertTrue(publish instanceof Publish);
		return publish;
	}

	private static void write(Activity publish, String title, String text) {
		((EditText) publish.findViewById(R.id.edit_text_title)).setText(title);
		((EditText) publish.findViewById(R.id.content)).setText(text);
	}

	/**
	 * Linear scan with an exact match on the decoded text; returns the first match, or null when
	 * there is none.
	 */
	private static Store.Secret secretOrNull(String text) {
		for (Store.Secret s : HostRunner.SERVER.getSecrets()) {
			if (s.text().equals(text)) {
				return s;
			}
		}
		return null;
	}

	private static Store.Secret secret(final String text) {
		// Polls until the secret exists, failing with the text in the message, and then looks it
		// up again to return it.
		assertTrue("the server holds \"" + text + "\"", Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return secretOrNull(text) != null;
			}
		}));
		return secretOrNull(text);
	}

	private static String toastText() {
		// Only the latest toast is read; earlier toasts are ignored.
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.toast_hint)).getText().toString();
	}
}
