/*
 * Drives the launcher from a cold start against the API replacement. Each test gives the shadow
 * TelephonyManager its own device id, starts the app's services, starts the launch Intent and
 * follows what it starts. The default locale hands on to the main screen by itself, while zh-rCN
 * waits on the first-time view.
 */
package secret.app.instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import server.Store;

@RunWith(HostRunner.class)
public class InstructionActivityTest {

	/** J01: the launcher signs the device in without any input and hands on to the main screen. */
	@Test
	public void launcherSignsTheDeviceInAndOpensTheMainScreen() {
		Context app = RuntimeEnvironment.getApplication();
		// A device id unique to this test lets the server's user for it be found below.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-j01");
		Host.startServices();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(InstructionActivity.class.getName(), launch.getComponent().getClassName());

		Activity splash = Host.start(launch);
		Host.settle(1500);
		Activity main = Host.next(splash);
		assertTrue(main instanceof MainActivity);
		Host.settle(1000);

		// The server's user for this device must carry the uid the app saved locally.
		Store.User user = Host.user("device-j01");
		assertNotNull("the server signed the device in", user);
		assertEquals(user.uid, SecretApp.getUserId(app));
		assertTrue(Host.text(main).contains("精选"));
	}

	/** J01: the first launch on a Chinese device shows the first-time page; its tap signs in and opens the main screen. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void firstChineseLaunchWaitsForTheTap() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-j01-zh");
		Host.startServices();
		Activity splash = Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Host.settle(1500);
		// Under zh-rCN nothing has started even after the settle.
		assertNull(Host.next(splash));
		View firstTime = splash.findViewById(R.id.first_time);
		assertEquals(View.VISIBLE, firstTime.getVisibility());

		firstTime.performClick();
		// No settle here: the main screen is expected right after the click.
		assertTrue(Host.next(splash) instanceof MainActivity);
	}
}
