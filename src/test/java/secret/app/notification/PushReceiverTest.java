/*
 * Drives the app's push handling end to end: each test launches the app for a device, fakes a
 * launcher as the running task so the app counts as in the background, delivers the COMMENT
 * payload through one of the two push SDK entry points, and then checks the one notification that
 * was raised. tapOpensMessages replays that notification's content intent as a tap would. The
 * Umeng test changes a flag on the shared server and restores it afterwards.
 */
package secret.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.ixintui.pushsdk.PushSdkApi;
import com.umeng.message.PushAgent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.model.HuDongMessage;

@RunWith(HostRunner.class)
public class PushReceiverTest {

	/** J88: a pushed comment, while another app is in front, raises a notification whose tap opens the messages tab. */
	@Test
	public void pushedCommentNotifiesAndOpensMessages() {
		Host.launch("device-j88");
		Context app = inBackground();
		// settle gives the receiver time to store the message and post the notification before
		// anything is checked.
		PushSdkApi.receiveMessage(app, COMMENT);
		Host.settle(300);

		// Exactly one stored message shows the payload was kept once, neither dropped nor stored
		// twice.
		assertEquals(1, HuDongMessage.getMessageList(app).size());
		tapOpensMessages(app);
	}

	/** J88: with the operator's Umeng push on, a comment through Umeng raises the same notification. */
	@Test
	public void umengCommentNotifiesAndOpensMessages() {
		// xintui 1 on the shared server selects the Umeng path; the finally block puts it back to
		// 0 even when an assertion fails, because SERVER outlives this test.
		HostRunner.SERVER.setXintui(1);
		try {
			Host.launch("device-j88-umeng");
			Context app = inBackground();
			// The Umeng entry point must report that it accepted the payload.
			assertTrue(PushAgent.getInstance(app).receiveCustomMessage(COMMENT));
			Host.settle(300);
			tapOpensMessages(app);
		} finally {
			HostRunner.SERVER.setXintui(0);
		}
	}

	/**
	 * created_at is the current time in whole seconds, taken once when the class loads.
	 */
	private static final String COMMENT = "{\"type\":1,\"article_id\":7,\"comment_id\":3,\"content\":\"抱抱你\","
			+ "\"created_at\":" + System.currentTimeMillis() / 1000 + ",\"sender_id\":2,\"sender_login\":\"匿名2\"}";

	/** The user goes to the home screen: another app is in front. */
	private static Context inBackground() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// The task list holds only the fake launcher task, so the launcher is the top activity.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(home));
		return app;
	}

	private static void tapOpensMessages(Context app) {
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals(app.getString(R.string.secret_has_new_comment), shadowOf(n).getContentTitle());

		// getSavedIntent recovers the Intent wrapped in the notification's PendingIntent, so
		// starting it stands in for the user's tap.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		MainActivity main = (MainActivity) Host.start(open);
		Host.settle(500);
		// The tap must leave tab index 2 selected, the messages tab.
		assertEquals(2, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
	}
}
