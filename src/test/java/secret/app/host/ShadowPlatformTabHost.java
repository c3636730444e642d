package secret.app.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run (Robolectric's default shadow keeps tab contents that are
 * Intents unstarted); with ShadowLocalActivityManager it starts each tab's Activity.
 */
@Implements(TabHost.class)
public class ShadowPlatformTabHost extends ShadowViewGroup {

	/** The same for TabSpec, whose default shadow drops the Intent content strategy. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowPlatformTabSpec {
	}
}
