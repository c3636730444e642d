/*
 * Keeps one ActivityController per embedded id in an insertion-ordered map and remembers the id
 * last started as current. startActivity pauses the current Activity when another id is asked for,
 * then either builds and runs a new one up to resumed or resumes the kept one. Pause and resume
 * from the owner reach only the current Activity; stop and destroy reach every kept one. Starting
 * "a", then "b", then "a" again creates a, pauses a and creates b, then pauses b and resumes the
 * kept a.
 */
package secret.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric lacks: it does not run LocalActivityManager, so the embedded
 * Activities of an ActivityGroup (tabs, pagers) never start. This shadow builds each embedded
 * Activity from its Intent with Robolectric, gives it the owning Activity as its parent, and hands
 * back its window, as the platform does.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	LocalActivityManager realObject;
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = started.get(id);
		// Looked up before the new id is stored, so this is the Activity shown until now; asking
		// again for the current id finds the same controller and pauses nothing.
		ActivityController<? extends Activity> current = currentId == null ? null : started.get(currentId);
		if (current != null && current != controller) {
			current.pause();
		}
		if (controller == null) {
			Class<? extends Activity> type;
			try {
				// The Intent must name an explicit component, whose class is loaded by name and
				// must be an Activity.
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			controller = Robolectric.buildActivity(type, intent);
			// The parent comes from the manager's private mParent field.
			shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(realObject, "mParent"));
			started.put(id, controller);
			controller.create().start().postCreate(null).resume();
		} else if (current != controller) {
			controller.resume();
		}
		currentId = id;
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected void dispatchResume() {
		ActivityController<? extends Activity> current = currentId == null ? null : started.get(currentId);
		// A finishing Activity is not resumed again.
		if (current != null && !current.get().isFinishing()) {
			current.resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		ActivityController<? extends Activity> current = currentId == null ? null : started.get(currentId);
		if (current != null) {
			current.pause();
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> controller : started.values()) {
			controller.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> controller : started.values()) {
			controller.destroy();
		}
		// Clearing lets a later start of the same id build a fresh Activity; currentId is kept, so
		// getCurrentActivity then returns null.
		started.clear();
	}
}
