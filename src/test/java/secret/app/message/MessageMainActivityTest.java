/*
 * Tests the messages tab of MainActivity through three ways a message can arrive: a push handed to
 * the push SDK, a private message fed into RongIM, and greetings sent straight to the test server
 * with Host.call. Each test launches its own device id, and the peers use their own device ids
 * too, so the shared server state from one test is not mistaken for another's. `messagesTab`
 * switches to the tab and returns the child activity hosting it, and `rowOf` lays a list out so
 * that its rows can be built and clicked.
 */
package secret.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ixintui.pushsdk.PushSdkApi;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SpecificArticleActivity;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.miyou.ConversationActivityForRongYun;

@RunWith(HostRunner.class)
public class MessageMainActivityTest {

	/** J51: a pushed reply to my secret counts on the messages tab, lists in my interactions and opens the secret. */
	@Test
	public void pushedReplyShowsInInteractionsAndOpensTheSecret() throws Exception {
		MainActivity main = Host.launch("device-j51");
		// created_at is in seconds, so the current milliseconds are divided by 1000. article_id 42
		// is the value checked again when the secret opens.
		JSONObject push = new JSONObject().put("type", 1).put("article_id", 42).put("comment_id", 7)
				.put("content", "抱抱你").put("sender_id", 99).put("sender_login", "路人甲")
				.put("reference_content", "我的秘密").put("created_at", System.currentTimeMillis() / 1000);
		// The JSON string goes in as the raw push payload, with MainActivity as the context.
		PushSdkApi.receiveMessage(main, push.toString());
		Activity tab = messagesTab(main);
		// The tab's whole text is the failure message, so a failing run shows what the tab held.
		// The check only needs a "1" somewhere on the tab.
		assertTrue(Host.text(tab), Host.text(tab).contains("1"));

		tab.findViewById(R.id.layout_hudong_message).performClick();
		Activity list = Host.next(tab);
		assertTrue(list instanceof HuDongMessageActivity);
		String shown = Host.text(list);
		assertTrue(shown, shown.contains("路人甲") && shown.contains("抱抱你"));
		ListView listView = (ListView) list.findViewById(R.id.my_message_list_view);
		// The row at adapter position 1 is taken, not position 0.
		rowOf(listView, 1).performClick();
		Activity secret = Host.next(list);
		assertTrue(secret instanceof SpecificArticleActivity);
		// The opened secret must carry the article_id from the push (42) in its intent.
		assertEquals(42, secret.getIntent().getIntExtra("article_id", 0));
	}

	/** J52: a stranger's message counts on the tab, lists among the stranger messages and opens the chat. */
	@Test
	public void strangerMessageListsAndOpensTheChat() {
		final int peer = Host.peer("device-j52-peer");
		MainActivity main = Host.launch("device-j52");
		// The peer's uid, as a string, is the target id of the private conversation, which ties
		// the message to that stranger.
		RongIM.getInstance().receiveMessage(RongIMClient.ConversationType.PRIVATE, String.valueOf(peer),
				TextMessage.obtain("在吗"));
		Activity tab = messagesTab(main);
		assertEquals(1, MessageActivity.getStrangerMessageNumber(tab));

		tab.findViewById(R.id.layout_stranger_message).performClick();
		final Activity list = Host.next(tab);
		assertTrue(list instanceof StrangerMessageActivity);
		// The stranger list is read by polling with Host.await, not at once; the peer shows under
		// the name "匿名" plus its uid.
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(list).contains("匿名" + peer) && Host.text(list).contains("在吗");
			}
		}));
		ListView listView = (ListView) list.findViewById(R.id.my_message_list_view);
		rowOf(listView, 0).performClick();
		Activity chat = Host.next(list);
		assertTrue(chat instanceof ConversationActivityForRongYun);
		assertTrue(Host.text(chat).contains("匿名" + peer));
	}

	/** J53: two peers greet me; the greetings history, opened from the tab, lists both with their names. */
	@Test
	public void greetingsListInTheHistory() {
		int first = Host.peer("device-j53-first"), second = Host.peer("device-j53-second");
		MainActivity main = Host.launch("device-j53");
		int me = Host.user("device-j53").uid;
		// The call is made as the peer (secret_uid=first), with fid naming me as the receiver. The
		// empty reference keeps the greeting unlinked to any secret.
		Host.call("message/api/send_hello?secret_uid=" + first, "{\"fid\":" + me + ",\"message\":\"你好呀\",\"reference\":\"\"}");
		Host.call("message/api/send_hello?secret_uid=" + second, "{\"fid\":" + me + ",\"message\":\"交个朋友\",\"reference\":\"\"}");
		Activity tab = messagesTab(main);
		tab.findViewById(R.id.layout_say_hello_history).performClick();
		Activity hello = Host.next(tab);
		assertTrue(hello instanceof SayHelloHistoryActivity);
		String shown = Host.text(hello);
		assertTrue(shown, shown.contains("匿名" + first) && shown.contains("你好呀"));
		assertTrue(shown, shown.contains("匿名" + second) && shown.contains("交个朋友"));
	}

	/**
	 * The messages tab runs as a child activity, so it is read from MainActivity's
	 * LocalActivityManager after a short settle.
	 */
	private static Activity messagesTab(MainActivity main) {
		main.findViewById(R.id.layout_new_message).performClick();
		Host.settle(300);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The list gets a 480 by 2000 layout before getView, so rows can be built inside a sized
	 * parent. A null convert view gives a fresh row each call.
	 */
	private static android.view.View rowOf(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getAdapter().getView(position, null, list);
	}
}
