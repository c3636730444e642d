/*
 * Checks the near screen against the API replacement with a simulated location. locateAt gives the
 * device a network fix before the app launches. The first test posts a secret, waits for the
 * server to store it at that latitude, then opens the near screen through the discover tab and
 * polls each embedded page's text for it. The second test opens the hot page, leaves the screen
 * and checks that its pages are destroyed and their receivers gone.
 */
package secret.app.latest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import server.Store;

@RunWith(HostRunner.class)
public class NearTabActivityTest {

	/** J72: a secret posted where the device is shows in the near list and, after switching, in the hot near list. */
	@Test
	public void showsSecretsNearMe() {
		// The fix is set before launch, so it is already in place when the app starts.
		locateAt(39.91, 116.40);
		MainActivity main = Host.launch("device-j72");
		main.findViewById(R.id.layout_publish).performClick();
		Activity publish = Host.next(main);
		((EditText) publish.findViewById(R.id.content)).setText("楼下的咖啡馆 j72");
		publish.findViewById(R.id.action_next).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				for (Store.Secret s : HostRunner.SERVER.getSecrets()) {
					// The latitude is compared exactly with the same double literal passed to
					// locateAt, so it matches only if it reaches the server unchanged.
					if (s.text().equals("楼下的咖啡馆 j72") && s.lat == 39.91) {
						return true;
					}
				}
				return false;
			}
		}));

		main.findViewById(R.id.layout_new).performClick();
		Host.settle(300);
		// The embedded Activity of the tapped tab, as kept by ShadowLocalActivityManager.
		Activity discover = main.getLocalActivityManager().getCurrentActivity();
		discover.findViewById(R.id.layout_least).performClick();
		final NearTabActivity near = (NearTabActivity) Host.next(discover);
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				// Each page is looked up by its embedded id in the screen's LocalActivityManager.
				return Host.text(near.manager.getActivity("near")).contains("楼下的咖啡馆 j72");
			}
		}));
		near.findViewById(R.id.layout_near_hot).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(near.manager.getActivity("near_hot")).contains("楼下的咖啡馆 j72");
			}
		}));
	}

	/** J72: leaving the near screen ends its pages, and the hot page's receivers with them. */
	@Test
	public void leavingTheNearScreenEndsItsPages() {
		locateAt(39.91, 116.40);
		MainActivity main = Host.launch("device-j72-leave");
		main.findViewById(R.id.layout_new).performClick();
		Host.settle(300);
		Activity discover = main.getLocalActivityManager().getCurrentActivity();
		discover.findViewById(R.id.layout_least).performClick();
		NearTabActivity near = (NearTabActivity) Host.next(discover);
		near.findViewById(R.id.layout_near_hot).performClick();
		Host.settle(300);
		Activity hot = near.manager.getActivity("near_hot");

		near.onBackPressed();
		Host.end(near);
		// The destroy reaches every kept page, including near_hot, which was current.
		assertTrue(hot.isDestroyed());
		assertFalse(Host.listens(NearHotArticleActive.class));
		assertFalse(Host.listens(NearArticleActivity.class));
	}

	/** The device's network fix, with the province and city the location SDK names. */
	public static void locateAt(double lat, double lng) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled first so it is reported as available.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("province", "北京市");
		extras.putString("city", "北京市");
		extras.putString("district", "东城区");
		fix.setExtras(extras);
		shadowOf(manager).simulateLocation(fix);
	}
}
