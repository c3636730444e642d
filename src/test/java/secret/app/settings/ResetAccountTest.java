/*
 * Checks the account-reset flow for device-j36, starting ResetAccount directly by intent. The
 * "drink" button only toasts the building string. The "not drink" button opens a list dialog, and
 * choosing item 1 leads to SetNickName. Confirming a new nickname there must finish that screen
 * and change the login both on the test server and in the app's own store.
 */
package secret.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.instruction.login.SetNickName;

@RunWith(HostRunner.class)
public class ResetAccountTest {

	/** J36: "drink" is not built yet; "not drink" confirms and renames the account on the server. */
	@Test
	public void renamesTheAccount() {
		MainActivity main = Host.launch("device-j36");
		Activity reset = Host.start(new Intent(main, ResetAccount.class));
		reset.findViewById(R.id.button_reborn_drink_mengpo).performClick();
		assertEquals(reset.getString(R.string.building), ShadowToast.getTextOfLatestToast());

		reset.findViewById(R.id.button_reborn_not_drink_mengpo).performClick();
		// clickOnItem(1) picks the second entry of the dialog's list, because the index is
		// zero-based.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final Activity nick = Host.next(reset);
		assertTrue(nick instanceof SetNickName);
		((EditText) nick.findViewById(R.id.edit_text_nickname)).setText("新名字j36");
		nick.findViewById(R.id.text_next).performClick();
		// Host.await is wrapped in assertTrue, so the test fails if the nickname screen never
		// finishes.
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return nick.isFinishing();
			}
		}));
		// The server-side user record and the app's local login are both checked, so a rename that
		// reaches only one side fails.
		assertEquals("新名字j36", Host.user("device-j36").login);
		assertEquals("新名字j36", SecretApp.getLogin(nick));
	}
}
