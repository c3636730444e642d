package secret.app.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import secret.app.MainActivity;
import secret.app.R;

/**
 * The start command (README): runs the launcher of the manifest under Robolectric beside the API
 * replacement, follows the Activities the app starts, and prints what each screen shows, then the
 * four tabs of the main screen.
 */
@RunWith(HostRunner.class)
public class StartApp {

	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Host.startServices();
		Activity screen = Host.start(launch);
		while (true) {
			Host.settle(1500);
			print(screen.getClass().getName(), screen);
			Activity next = Host.next(screen);
			if (next == null || screen instanceof MainActivity) {
				break;
			}
			screen = next;
		}
		int[] tabs = { R.id.layout_top, R.id.layout_new, R.id.layout_new_message, R.id.layout_about_me };
		for (int i = 0; i < tabs.length; i++) {
			View tab = screen.findViewById(tabs[i]);
			if (tab != null) {
				tab.performClick();
				Host.settle(1500);
				print("tab " + i, screen);
			}
		}
	}

	private static void print(String title, Activity screen) {
		System.out.println("==== " + title + " ====");
		System.out.print(Host.text(screen));
	}
}
