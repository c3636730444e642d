package secret.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.miyou.ConversationActivityForRongYun;
import server.Store;

@RunWith(HostRunner.class)
public class BottleActivityTest {

	/** J63: the composer opens once the server allows a throw; the bottle is stored and the screen says so after the throw. */
	@Test
	public void throwsABottle() {
		Host.launch("device-j63");
		throwBottle(open(), "扔一个瓶子 j63");
		Store.Bottle b = bottleWith("扔一个瓶子 j63");
		assertNotNull(b);
		assertEquals(Host.user("device-j63").uid, b.uid);
		Host.settle(5000);
		assertEquals(app().getString(R.string.bottle_success), ShadowToast.getTextOfLatestToast());
	}

	/** J64: fishing stays locked until the app was shared, then shows a bottle someone else threw. */
	@Test
	public void fishesABottleOnceTheAppIsShared() {
		BottleActivity bottles = fish("device-j64");
		Store.Bottle b = fished("device-j64");
		assertTrue(Host.text(bottles).contains(b.content));
	}

	/** J65: a reply to a fished bottle opens the chat with its sender; each line sent goes back to the bottle. */
	@Test
	public void repliesToABottleByChat() {
		BottleActivity bottles = fish("device-j65");
		bottles.onClickReplyDrift(null);
		Activity conversation = Host.next(bottles);
		secret.app.miyou.ConversationActivityForRongYunTest.send(conversation, "你好，捞到你的瓶子了");
		Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return fished("device-j65").replies.size() > 0;
			}
		});
		assertEquals("你好，捞到你的瓶子了", fished("device-j65").replies.get(0));
	}

	/** J66: the settings screen sets whom bottles come from and whether strangers may write. */
	@Test
	public void setsWhoMaySendBottlesAndMessages() {
		Host.launch("device-j66");
		BottleActivity bottles = open();
		bottles.findViewById(R.id.icon_setting).performClick();
		Activity settings = Host.next(bottles);
		settings.findViewById(R.id.button2).performClick();
		((CheckBox) settings.findViewById(R.id.check_box_stranger)).setChecked(false);
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return SecretApp.getPiaoState(app()) == 2 && SecretApp.getStrangerMessageSwitch(app()) == 0;
			}
		}));
		assertEquals(2, Host.user("device-j66").driftType);
		assertEquals(0, Host.user("device-j66").strangerSwitch);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static BottleActivity open() {
		return (BottleActivity) Host.start(new Intent(app(), BottleActivity.class));
	}

	/** Throws a bottle of the given text from the screen and hands the composer's result back to it. */
	private static void throwBottle(BottleActivity bottles, String text) {
		bottles.findViewById(R.id.image_view_send).performClick();
		Host.settle(500);
		Intent intent = shadowOf(bottles).getNextStartedActivity();
		final Activity composer = Host.start(intent);
		((EditText) composer.findViewById(R.id.edit_text_bottle)).setText(text);
		composer.findViewById(R.id.button_send).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return composer.isFinishing();
			}
		}));
		shadowOf(bottles).receiveResult(intent, shadowOf(composer).getResultCode(), null);
	}

	/** Another device throws a bottle; the given device shares the app and fishes one. */
	private static BottleActivity fish(String device) {
		Host.launch(device + "-thrower");
		throwBottle(open(), "瓶子 " + device);
		SecretApp.setUserId(app(), 0);
		Host.launch(device);
		final BottleActivity bottles = open();
		bottles.findViewById(R.id.image_view_receive).performClick();
		AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("点我分享", lock.getListView().getAdapter().getItem(1));
		lock.dismiss();
		BottleActivity.shared(app());
		bottles.findViewById(R.id.image_view_receive).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return bottles.findViewById(R.id.layout_drift_text).getVisibility() == View.VISIBLE;
			}
		}));
		return bottles;
	}

	private static Store.Bottle fished(String device) {
		int uid = Host.user(device).uid;
		for (Store.Bottle b : HostRunner.SERVER.getBottles()) {
			if (b.fishedBy == uid) {
				return b;
			}
		}
		return null;
	}

	private static Store.Bottle bottleWith(String content) {
		for (Store.Bottle b : HostRunner.SERVER.getBottles()) {
			if (b.content.equals(content)) {
				return b;
			}
		}
		return null;
	}
}
