package secret.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.Scanner;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.publish.ArticlePublishService;
import secret.app.utils.MD5Util;
import server.Store;

/** What the tests and the start need of the host: time passing, the screens the app starts, what a screen shows. */
public class Host {

	/** Lets the main looper and the app's background threads (loopj, plain threads) run for the given time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to ten seconds for the condition, letting the app run meanwhile. */
	public static boolean await(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			settle(100);
		}
		return true;
	}

	public interface Condition {
		boolean holds();
	}

	/**
	 * Waits up to ten seconds for the app's HTTP calls in flight, and those their replies start, to end, letting the main looper
	 * handle the replies; then lets go of the screens the test showed.
	 */
	public static void drain() {
		long end = System.currentTimeMillis() + 10000;
		do {
			while (requesting() && System.currentTimeMillis() < end) {
				settle(50);
			}
			settle(100);
		} while (requesting() && System.currentTimeMillis() < end);
		SHOWN.clear();
	}

	private static boolean requesting() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				// a SecretClient thread counts from its start, before it reaches NetUtil
				if (t.getKey() != Thread.currentThread() && (e.getClassName().equals("secret.app.utils.NetUtil")
						|| e.getClassName().startsWith("secret.app.utils.SecretClient$")
						|| e.getClassName().equals("com.loopj.android.http.AsyncHttpRequest"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Builds and shows the Activity the given one started last, or returns null if it started none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (intent != null && intent.getComponent() == null) {
			intent.setComponent(intent.resolveActivity(from.getPackageManager()));
		}
		return intent == null ? null : start(intent);
	}

	/**
	 * Robolectric neither creates a started or bound Service nor hands its binder to the binder's
	 * connection: the host creates the app's publishing service once and binds every caller to it.
	 */
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ArticlePublishService.class);
		Service service = Robolectric.buildService(ArticlePublishService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ArticlePublishService.class), service.onBind(intent));
	}

	/**
	 * Opens the app from its launcher, as a new process, as a device of the given id (a new device is a new user on the
	 * server) and returns the main screen once it is shown and signed in.
	 */
	public static MainActivity launch(String device) {
		freshInstall();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
		startServices();
		Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// a first launch in Chinese shows the first-time page, which waits for the user's tap
		View firstTime = splash.findViewById(R.id.first_time);
		if (firstTime.getVisibility() == View.VISIBLE) {
			firstTime.performClick();
		}
		settle(1500);
		Activity main = next(splash);
		settle(1000);
		return (MainActivity) main;
	}

	/** Writes a secret in the main screen's editor and sends it; returns the server's record once it holds it. */
	public static Store.Secret publish(MainActivity main, final String text) {
		final int me = SecretApp.getUserId(main);
		main.findViewById(R.id.layout_publish).performClick();
		Activity editor = next(main);
		((EditText) editor.findViewById(R.id.content)).setText(text);
		editor.findViewById(R.id.action_next).performClick();
		final Store.Secret[] mine = new Store.Secret[1];
		await(new Condition() {
			@Override
			public boolean holds() {
				for (Store.Secret s : HostRunner.SERVER.getSecrets()) {
					mine[0] = s.uid == me && s.text().equals(text) ? s : mine[0];
				}
				return mine[0] != null;
			}
		});
		if (mine[0] == null) {
			throw new AssertionError("the server holds \"" + text + "\"");
		}
		return mine[0];
	}

	/** The row of the home tab's latest feed that shows the text, once the feed shows it. */
	public static View feedRow(MainActivity main, final String text) {
		main.findViewById(R.id.layout_top).performClick();
		final Activity home = main.getLocalActivityManager().getActivity("1");
		home.findViewById(R.id.layout_new_article).performClick();
		await(new Condition() {
			@Override
			public boolean holds() {
				return find(home.getWindow().getDecorView(), TextView.class, text) != null;
			}
		});
		View row = find(home.getWindow().getDecorView(), TextView.class, text);
		if (row == null) {
			throw new AssertionError("the latest feed shows \"" + text + "\"");
		}
		while (row.getId() != R.id.layout_article_row) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** The server's record of the user the given device signed in as, or null. */
	public static Store.User user(String device) {
		for (Store.User u : HostRunner.SERVER.getUsers()) {
			if (u.device.equals("IMEI_" + MD5Util.MD5(device))) {
				return u;
			}
		}
		return null;
	}

	public static Activity start(Intent intent) {
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		sounds();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		Activity activity = controller.get();
		SHOWN.put(activity, controller);
		foreground(activity);
		settle(300);
		return activity;
	}

	private static final Map<Activity, ActivityController<? extends Activity>> SHOWN = new WeakHashMap<Activity, ActivityController<? extends Activity>>();

	/** Robolectric leaves a screen that has finished in place: the host ends it as the platform does. */
	public static void end(Activity activity) {
		if (!activity.isFinishing()) {
			throw new IllegalStateException(activity + " has not finished");
		}
		SHOWN.remove(activity).pause().stop().destroy();
		settle(100);
	}

	/** Whether a receiver that a screen of this class registered still hears broadcasts. */
	public static boolean listens(Class<?> screen) {
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (registered.broadcastReceiver.getClass().getEnclosingClass() == screen) {
				return true;
			}
		}
		return false;
	}

	/** Robolectric's media player knows no sound until told: the app's sounds play as on a device. */
	private static void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
	}

	/** Robolectric reports no running task: the screen last shown is the task in front, as on a device. */
	private static void foreground(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Another user's call to the server, as that user's own app would make it (who calls goes in the
	 * path's query: secret_uid or device_id): POSTs the JSON body and returns the answer.
	 */
	public static JSONObject call(String path, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(HostRunner.SERVER.getBaseUrl() + path).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return new JSONObject(answer);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs another device in on the server, as that user's own app would, and returns its uid. */
	public static int peer(String device) {
		return call("member/signin?device_id=" + device, "{}").optInt("uid");
	}

	/** The texts a user sees on the screen, in layout order, one per line. */
	public static String text(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The first view of the type under root that shows the text (any, when null), or null. */
	public static View find(View root, Class<?> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Robolectric clears the app's preferences before each test but keeps the static fields that
	 * mirror them (the signed-in user above all): this gives the next launch a new process's state.
	 * Host.launch starts with it.
	 */
	private static void freshInstall() {
		SecretApp.USER_ID = -1;
		SecretApp.LOGIN = null;
		SecretApp.SESSION_ID = null;
		SecretApp.USER_NAME = "";
		SecretApp.PASSWORD = "";
		SecretApp.BORN_UNIX_TIME = -1;
		SecretApp.ACTIVATED_AT = -1;
		SecretApp.NEXT_REBORN_AT = -1;
		SecretApp.BIRTHDAY = 0;
		SecretApp.GENDER = 0;
		SecretApp.LOGIN_TYPE = 0;
		SecretApp.is_doctor = 0;
		SecretApp.HAS_REGISTERED = false;
		secret.app.instruction.InstructionActivity.LOGIN_STATUS = -1;
		secret.app.instruction.login.LoginInstance.status = secret.app.instruction.login.LoginInstance.LoginStatus.READY;
		MainActivity.hasShowedGenderSelection = false;
		// nor is any screen of an earlier test still running
		secret.app.instruction.login.PasswdManage.isRunning = false;
		secret.app.discover.BottleActivity.isRunning = false;
		secret.app.miyou.ConversationActivityForRongYun.isRunning = false;
		secret.app.message.HuDongMessageActivity.IS_RUNNING = false;
		secret.app.message.StrangerMessageActivity.isRunning = false;
	}
}
