/*
 * Runs the app under a Robolectric host against an in-process server, checking what happens when
 * one device opens a secret that a peer device published. Each test has a peer publish through the
 * server API with Base64 UTF-8 content, then takes the newest stored secret's id. One test sends
 * that id in a Umeng notification message and starts the detail screen from the posted
 * notification; it then checks the answer's effect on the screen, on the server user and on the
 * push tags. The other test opens the secret from the feed and shares it by SMS.
 */
package secret.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.umeng.message.PushAgent;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import secret.app.host.Host;
import secret.app.host.HostRunner;
import server.Store;

@RunWith(HostRunner.class)
public class SpecificArticleShareAndPushTest {

	/** A secret pushed as a Umeng notification message, opened by a tap on the notification. */
	private static Activity openPushed(int id) {
		// The push agent and notification manager come from the shared application, so the tag
		// list and notifications persist across calls within one test.
		Context app = RuntimeEnvironment.getApplication();
		Map<String, String> extra = new HashMap<String, String>();
		// The id travels as a string extra; id 17 becomes "17".
		extra.put("article_id_umeng", String.valueOf(id));
		extra.put("is_xxoo", "1");
		// Delivery must report success before any posted notification is read.
		assertTrue(PushAgent.getInstance(app).receiveNotificationMessage("今晚的秘密", "看看大家在说什么",
				SpecificArticleActivity.class.getName(), extra));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// get(0) takes the first notification the shadow manager holds. The Intent saved in its
		// content PendingIntent is started directly, as a tap would.
		return Host.start(shadowOf(shown.get(0).contentIntent).getSavedIntent());
	}

	/** J84: the question on a pushed secret takes the answer to the server and the push tags, and is not asked again. */
	@Test
	public void answerIsSentAndNotAskedAgain() throws Exception {
		Host.peer("device-j84-author");
		Host.call("article/publish?device_id=device-j84-author", "{\"content\":\""
				+ Base64.getEncoder().encodeToString("今晚想喝一杯".getBytes("UTF-8")) + "\"}");
		// The last stored secret is taken as the one just published, since the list is read right
		// after the call.
		List<Store.Secret> secrets = HostRunner.SERVER.getSecrets();
		int id = secrets.get(secrets.size() - 1).id;
		Context app = RuntimeEnvironment.getApplication();
		// a device that has never answered: no push-category tag yet
		PushAgent.getInstance(app).getTagManager().delete("like_xxoo", "dislike_xxoo");
		// The device is launched only after the deletion above, so it starts with neither tag.
		Host.launch("device-j84");

		Activity detail = openPushed(id);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_push_setting).getVisibility());
		detail.findViewById(R.id.bottom_dislike).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.layout_push_setting).getVisibility());
		// The server update arrives asynchronously, so the test polls. pushType 1 is the value it
		// expects after a dislike answer.
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return Host.user("device-j84").pushType == 1;
			}
		}));
		assertTrue(PushAgent.getInstance(app).getTagManager().list().contains("dislike_xxoo"));

		// A second open of the same secret must keep the question hidden.
		assertEquals(View.GONE, openPushed(id).findViewById(R.id.layout_push_setting).getVisibility());
	}

	/** J77: a secret shared by SMS carries its text and its web page. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void secretIsSharedBySms() throws Exception {
		Host.peer("device-j77-author");
		Host.call("article/publish?device_id=device-j77-author", "{\"content\":\""
				+ Base64.getEncoder().encodeToString("雨天适合发呆".getBytes("UTF-8")) + "\"}");
		List<Store.Secret> secrets = HostRunner.SERVER.getSecrets();
		int id = secrets.get(secrets.size() - 1).id;
		MainActivity main = Host.launch("device-j77");
		Host.feedRow(main, "雨天适合发呆").performClick();
		final Activity detail = Host.next(main);
		// The detail text loads asynchronously, so the test waits for the secret's content before
		// acting on the screen.
		assertTrue(Host.await(new Host.Condition() {
			public boolean holds() {
				return Host.text(detail).contains("雨天适合发呆");
			}
		}));
		detail.findViewById(R.id.layout_next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_share).performClick();
		// The pause lets the share list dialog become the latest dialog before it is read.
		Host.settle(200);
		ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 2 is taken as SMS, which the SENDTO action check below confirms.
		shadowOf(rows).performItemClick(2);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("雨天适合发呆"));
		// The body links the secret's comments page; id 42 gives "/comments/42/list".
		assertTrue(sms.getStringExtra("sms_body").contains("/comments/" + id + "/list"));
	}
}
