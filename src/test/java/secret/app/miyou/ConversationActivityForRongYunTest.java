package secret.app.miyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import server.Store;

@RunWith(HostRunner.class)
public class ConversationActivityForRongYunTest {

	/** J55: 打招呼 on a stranger's secret opens the chat; the peer's message shows, and the info line goes out with my first line only. */
	@Test
	public void chatsPrivatelyFromASecret() {
		int author = Host.peer("device-j55-author");
		Host.call("article/publish?secret_uid=" + author, "{\"content\":\"" + Store.b64("想找人聊聊 j55") + "\"}");
		Activity chat = chatFromSecret(Host.launch("device-j55"), "想找人聊聊 j55");

		RongIM.getInstance().receiveMessage(RongIMClient.ConversationType.PRIVATE, String.valueOf(author), TextMessage.obtain("你好呀 j55"));
		Host.settle(300);
		assertTrue(Host.text(chat), Host.text(chat).contains("你好呀 j55"));
		send(chat, "在的");
		send(chat, "聊聊吧");
		List<RongIMClient.Message> sent = RongIM.getInstance().getClient().getLatestMessages(RongIMClient.ConversationType.PRIVATE, String.valueOf(author), 5);
		assertEquals(4, sent.size());
		assertEquals("聊聊吧", ((TextMessage) sent.get(0).getContent()).getContent());
		assertTrue(((InformationNotificationMessage) sent.get(1).getContent()).getMessage().startsWith("私信来源自匿名" + author + "的秘密：想找人聊聊 j55"));
		assertEquals("在的", ((TextMessage) sent.get(2).getContent()).getContent());
		assertTrue(Host.text(chat).contains("聊聊吧"));
	}

	/** J57: a stranger's friend request shows in the chat with its reason; 忽略 says so, 接受 makes us friends on the server. */
	@Test
	public void friendRequestIgnoredThenAcceptedInTheChat() {
		final int peer = Host.peer("device-j57-peer");
		MainActivity main = Host.launch("device-j57");
		final Store.User me = Host.user("device-j57");
		final Activity chat = requestChat(main, peer, me.uid);
		assertTrue(Host.text(chat), Host.text(chat).contains("申请理由：交个朋友吧"));

		chat.findViewById(R.id.button_refuse).performClick();
		assertEquals(chat.getString(R.string.ignore_friend_request), ShadowToast.getTextOfLatestToast());
		chat.findViewById(R.id.button_confirm).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return me.friends.contains(peer) && chat.findViewById(R.id.button_confirm) == null;
			}
		}));
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
	}

	/** J55, J56: the chat with a stranger shows the peer and sends the friend request typed in its form. */
	@Test
	public void friendRequestFromTheChatReachesTheServer() {
		int peer = Host.peer("device-j56-peer");
		Host.call("article/publish?secret_uid=" + peer, "{\"content\":\"" + Store.b64("今天好累 j56") + "\"}");
		Activity chat = chatFromSecret(Host.launch("device-j56"), "今天好累 j56");
		assertTrue(Host.text(chat).contains("匿名" + peer));

		chat.findViewById(R.id.layout_ignore).performClick();
		Activity form = Host.next(chat);
		assertTrue(form instanceof FriendRequestActivity);
		((EditText) form.findViewById(R.id.edit_text_content)).setText("交个朋友吧");
		form.findViewById(R.id.layout_right).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return main().getString(R.string.say_hello_successful).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		boolean stored = false;
		for (Store.Msg m : HostRunner.SERVER.getMessages()) {
			stored |= m.type.equals("friend_request") && m.to == peer && m.text.equals("交个朋友吧");
		}
		assertTrue(stored);
	}

	/** J59, J60, J61: a friend is renamed, then blacklisted from the chat's title menu, on the server too. */
	@Test
	public void friendRenamedAndBlacklistedFromTheChat() {
		final int peer = Host.peer("device-j59-peer");
		MainActivity main = Host.launch("device-j59");
		final Store.User me = Host.user("device-j59");
		View row = friendRow(main, peer, me);
		row.performClick();
		Activity chat = Host.next((Activity) row.getContext());
		Host.settle(500);

		chat.findViewById(R.id.text_view_1).performClick();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edit_text_rename)).setText("老友");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return "老友".equals(me.remarks.get(peer));
			}
		});
		assertTrue(Host.text(chat).contains("老友"));

		RongIM.getInstance().receiveMessage(RongIMClient.ConversationType.PRIVATE, String.valueOf(peer), TextMessage.obtain("hi"));
		chat.findViewById(R.id.text_view_4).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return main().getString(R.string.add_to_blacklist_successfully).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertTrue(me.blacklist.contains(peer));
		assertTrue(chat.isFinishing());
		assertEquals(0, RongIM.getInstance().getClient().getLatestMessages(RongIMClient.ConversationType.PRIVATE, String.valueOf(peer), 5).size());
	}

	/** J59: a friend who has since removed me cannot be renamed: the chat says so and keeps the old name. */
	@Test
	public void renameRefusedByTheServerKeepsTheName() {
		final int peer = Host.peer("device-j59b-peer");
		MainActivity main = Host.launch("device-j59b");
		Store.User me = Host.user("device-j59b");
		View row = friendRow(main, peer, me);
		row.performClick();
		Activity chat = Host.next((Activity) row.getContext());
		Host.settle(500);
		Host.call("friend/delete/?fid=" + me.uid + "&secret_uid=" + peer, "{}");

		chat.findViewById(R.id.text_view_1).performClick();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edit_text_rename)).setText("老友");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return "修改备注失败，请重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertFalse(Host.text(chat).contains("老友"));
	}

	/** J58, J60: my friend lists on the friend list screen; a long press deletes the friend, on the server too. */
	@Test
	public void friendListedAndDeletedFromTheFriendList() {
		final int peer = Host.peer("device-j58-peer");
		MainActivity main = Host.launch("device-j58");
		final Store.User me = Host.user("device-j58");
		View row = friendRow(main, peer, me);
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return main().getString(R.string.successfully_delete_friend).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertFalse(me.friends.contains(peer));
		Activity list = (Activity) row.getContext();
		list.onBackPressed();
		Host.end(list);
		assertFalse(Host.listens(FriendList.class));
	}

	private static android.content.Context main() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** I open the secret from the home tab's latest feed and press 打招呼 on it: the chat with its author. */
	private static Activity chatFromSecret(MainActivity main, final String text) {
		Host.feedRow(main, text).performClick();
		final Activity detail = Host.next(main);
		Host.settle(1500);
		detail.findViewById(R.id.button_say_hello).performClick();
		final Activity[] chat = new Activity[1];
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return (chat[0] = Host.next(detail)) != null;
			}
		}));
		Host.settle(500);
		return chat[0];
	}

	/** Types the text into the chat's input and presses its send button, as the user does. */
	public static void send(Activity chat, String text) {
		((EditText) Host.find(chat.getWindow().getDecorView(), EditText.class, null)).setText(text);
		Host.find(chat.getWindow().getDecorView(), Button.class, "发送").performClick();
		Host.settle(300);
	}

	/** The peer asks me to be friends (as his app would); I open his request from 陌生人消息: the chat that shows it. */
	private static Activity requestChat(MainActivity main, int peer, int me) {
		Host.call("message/api/send_hello?secret_uid=" + peer, "{\"fid\":" + me + ",\"message\":\"交个朋友吧\",\"reference\":\"\"}");
		main.findViewById(R.id.layout_new_message).performClick();
		Host.settle(300);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		tab.findViewById(R.id.layout_stranger_message).performClick();
		Activity strangers = Host.next(tab);
		Host.settle(1000);
		android.widget.ListView rows = (android.widget.ListView) strangers.findViewById(R.id.my_message_list_view);
		rows.getAdapter().getView(0, null, rows).performClick();
		return Host.next(strangers);
	}

	/** I accept the peer's request in the chat, then open my friend list from the Me tab: his row there. */
	private static View friendRow(MainActivity main, final int peer, final Store.User me) {
		requestChat(main, peer, me.uid).findViewById(R.id.button_confirm).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return me.friends.contains(peer) && SecretApp.isFriend(main(), peer);
			}
		}));
		main.findViewById(R.id.layout_about_me).performClick();
		Host.settle(1000);
		Activity about = main.getLocalActivityManager().getCurrentActivity();
		about.findViewById(R.id.my_secret_friend).performClick();
		Activity list = Host.next(about);
		Host.settle(300);
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.list_view_friend);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		// earlier tests' app threads may leave their friends in this process: find mine by its name
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.text_view_user_name);
			if (name != null && name.getText().toString().equals("匿名" + peer)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("匿名" + peer + " not in the friend list");
	}
}
