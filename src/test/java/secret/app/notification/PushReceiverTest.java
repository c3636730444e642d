package secret.app.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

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
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(home));

		Intent push = new Intent("com.ixintui.action.MESSAGE");
		push.putExtra("com.ixintui.MESSAGE", "{\"type\":1,\"article_id\":7,\"comment_id\":3,\"content\":\"抱抱你\","
				+ "\"created_at\":" + System.currentTimeMillis() / 1000 + ",\"sender_id\":2,\"sender_login\":\"匿名2\"}");
		app.sendBroadcast(push);
		Host.settle(300);

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals(app.getString(R.string.secret_has_new_comment), shadowOf(n).getContentTitle());
		assertEquals(1, HuDongMessage.getMessageList(app).size());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		MainActivity main = (MainActivity) Host.start(open);
		Host.settle(500);
		assertEquals(2, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
	}
}
