package secret.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.miyou.ConversationActivityForRongYunTest;
import secret.app.profile.ProfileActivity;
import server.Store;

@RunWith(HostRunner.class)
public class BottleActivityTest {

	/** J63: the composer opens once the server allows a throw; the bottle is stored and the screen says so after the throw. */
	@Test
	public void throwsABottle() {
		throwBottle(open(Host.launch("device-j63")), "扔一个瓶子 j63");
		Store.Bottle b = bottleWith("扔一个瓶子 j63");
		assertNotNull(b);
		assertEquals(Host.user("device-j63").uid, b.uid);
		Host.settle(5000);
		assertEquals(app().getString(R.string.bottle_success), ShadowToast.getTextOfLatestToast());
	}

	/** J64: fishing stays locked until the app was shared, then shows a bottle someone else threw; its avatar opens the sender. */
	@Test
	public void fishesABottleOnceTheAppIsShared() {
		BottleActivity bottles = fish("device-j64");
		Store.Bottle b = fished("device-j64");
		assertTrue(Host.text(bottles).contains(b.content));
		bottles.findViewById(R.id.image_view_avatar).performClick();
		Activity profile = Host.next(bottles);
		assertTrue(profile instanceof ProfileActivity);
		assertTrue(Host.text(profile).contains(((TextView) bottles.findViewById(R.id.text_view_name)).getText()));
	}

	/** J65: a reply to a fished bottle opens the chat with its sender; each line sent goes back to the bottle. */
	@Test
	public void repliesToABottleByChat() {
		BottleActivity bottles = fish("device-j65");
		Host.find(bottles.getWindow().getDecorView(), Button.class, bottles.getString(R.string.reply)).performClick();
		Activity conversation = Host.next(bottles);
		ConversationActivityForRongYunTest.send(conversation, "你好，捞到你的瓶子了");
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
		BottleActivity bottles = open(Host.launch("device-j66"));
		bottles.findViewById(R.id.icon_setting).performClick();
		Activity settings = Host.next(bottles);
		assertTrue(((RadioButton) settings.findViewById(R.id.button1)).isChecked());
		assertEquals(1, Host.user("device-j66").driftType);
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

	/** J66: the strangers box unticked and ticked again before the server answers ends ticked, there and here. */
	@Test
	public void strangerBoxTickedBackBeforeTheReplyStaysOn() {
		BottleActivity bottles = open(Host.launch("device-j66-twice"));
		bottles.findViewById(R.id.icon_setting).performClick();
		Activity settings = Host.next(bottles);
		settings.findViewById(R.id.check_box_stranger).performClick();
		settings.findViewById(R.id.check_box_stranger).performClick();
		Host.settle(1000);
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return SecretApp.getStrangerMessageSwitch(app()) == 1 && Host.user("device-j66-twice").strangerSwitch == 1;
			}
		}));
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the drift bottles from the Discover tab of the main screen. */
	private static BottleActivity open(MainActivity main) {
		main.findViewById(R.id.layout_new).performClick();
		Host.settle(300);
		Activity discover = main.getLocalActivityManager().getCurrentActivity();
		discover.findViewById(R.id.layout_least_bottle).performClick();
		return (BottleActivity) Host.next(discover);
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

	/** A man throws a bottle; the given device, a woman's (bottles come from the other sex at first), shares the app and fishes one. */
	private static BottleActivity fish(String device) {
		MainActivity main = Host.launch(device + "-thrower");
		gender(device + "-thrower", 0);
		throwBottle(open(main), "瓶子 " + device);
		SecretApp.setUserId(app(), 0);
		main = Host.launch(device);
		gender(device, 1);
		final BottleActivity bottles = open(main);
		bottles.findViewById(R.id.image_view_receive).performClick();
		AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("点我分享", lock.getListView().getAdapter().getItem(1));
		shadowOf(lock.getListView()).performItemClick(1);
		ListView share = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("QQ", share.getAdapter().getItem(0));
		shadowOf(share).performItemClick(0);
		bottles.findViewById(R.id.image_view_receive).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return bottles.findViewById(R.id.layout_drift_text).getVisibility() == View.VISIBLE;
			}
		}));
		return bottles;
	}

	/** Answers the first sign-in's question for the gender with the given item (0 男, 1 女). */
	private static void gender(final String device, final int item) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getTitle()).contains("性别")) {
				ListView items = ((AlertDialog) d).getListView();
				items.performItemClick(items.getChildAt(item), item, items.getItemIdAtPosition(item));
			}
		}
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.user(device).gender == item + 1;
			}
		}));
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
