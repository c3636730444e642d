/*
 * Checks the first-run gender prompt end to end. It launches the app for a fresh device id, finds
 * the gender dialog among the shown dialogs, taps the female row, and waits for the server's
 * record of that user to change.
 */
package secret.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import secret.app.host.Host;
import secret.app.host.HostRunner;

@RunWith(HostRunner.class)
public class MainActivityTest {

	/** J02: after the first sign-in the app asks for the gender once, and the server stores the pick. */
	@Test
	public void firstSignInAsksForTheGenderAndStoresIt() {
		Host.launch("device-j02");
		AlertDialog dialog = null;
		// The last dialog that is still showing and whose title contains "性别" wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getTitle()).contains("性别")) {
				dialog = (AlertDialog) d;
			}
		}
		assertNotNull("the gender dialog is shown", dialog);
		ListView items = dialog.getListView();
		assertEquals("女", items.getAdapter().getItem(1));
		items.performItemClick(items.getChildAt(1), 1, items.getItemIdAtPosition(1));
		// await polls until the server has the pick; its result is ignored, so the assertEquals
		// below reports the failure.
		Host.await(new Host.Condition() {
			public boolean holds() {
				return Host.user("device-j02").gender == 2;
			}
		});
		assertEquals(2, Host.user("device-j02").gender);
	}
}
