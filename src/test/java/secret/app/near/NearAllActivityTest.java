package secret.app.near;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import secret.app.MainActivity;
import secret.app.SecretApp;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.latest.NearTabActivityTest;

@RunWith(HostRunner.class)
public class NearAllActivityTest {

	/** J73: people who signed in near the device are listed with their place and distance. */
	@Test
	public void listsPeopleNearMe() {
		NearTabActivityTest.locateAt(39.95, 116.30);
		Host.launch("device-j73a");
		// the next sign-in carries the fix the first run stored
		Host.launch("device-j73a");
		final String neighbour = Host.user("device-j73a").login;
		SecretApp.setUserId(RuntimeEnvironment.getApplication(), 0);
		MainActivity main = Host.launch("device-j73b");
		final NearAllActivity near = (NearAllActivity) Host.start(new Intent(main, NearAllActivity.class));
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(near).contains(neighbour);
			}
		}));
		assertTrue(Host.text(near), Host.text(near).contains("北京市 北京市 | 0.0km"));
	}
}
