package secret.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import secret.app.host.Host;
import secret.app.host.HostRunner;
import server.Store;

@RunWith(HostRunner.class)
public class SpecificArticleActivityTest {

	/** J14: a secret opened from a message shows its text and the comments under it. */
	@Test
	public void readsASecretWithItsComments() {
		int author = signin("device-j14-author"), other = signin("device-j14-other");
		int aid = publish(author, "今天的心事");
		comment(other, aid, "抱抱你", 0);
		Host.launch("device-j14");
		Activity detail = open(aid);
		assertTrue(Host.text(detail).contains("今天的心事"));
		assertTrue(Host.text(detail).contains("抱抱你"));
	}

	/** J15: a comment typed in the bottom bar is sent, shown under the secret and stored; an empty one is refused. */
	@Test
	public void commentsOnASecret() {
		int author = signin("device-j15-author");
		int aid = publish(author, "第一次面试");
		Host.launch("device-j15");
		Activity detail = open(aid);
		detail.findViewById(R.id.layout_button_reply).performClick();
		focus(detail);
		detail.findViewById(R.id.image_button_send_focus).performClick();
		assertEquals(detail.getString(R.string.can_not_send_empty_comment), ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.edit_text_content_focus)).setText("加油，会顺利的");
		detail.findViewById(R.id.image_button_send_focus).performClick();
		Host.settle(2000);
		assertTrue(toast().contains(detail.getString(R.string.comment_successfully)));
		assertTrue(Host.text(detail).contains("加油，会顺利的"));
		Store.Comment stored = last(HostRunner.SERVER.getComments());
		assertEquals(aid, stored.aid);
		assertEquals(Host.user("device-j15").uid, stored.uid);
		assertEquals("加油，会顺利的", stored.text());
	}

	/** Robolectric's Activity does not follow the window's focus: hands it the view that took the focus. */
	private static void focus(Activity a) {
		shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
	}

	/** The latest toast's text, or the texts of its own view. */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		String text = ShadowToast.getTextOfLatestToast();
		return text != null || t == null || t.getView() == null ? String.valueOf(text) : texts(t.getView());
	}

	private static String texts(View v) {
		String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out += texts(((ViewGroup) v).getChildAt(i));
		}
		return out;
	}

	private static <T> T last(List<T> l) {
		return l.get(l.size() - 1);
	}

	/** The detail screen as a message row opens it (MyMessageAdapter.openSecret). */
	private static Activity open(int aid) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SpecificArticleActivity.class);
		intent.putExtra("launch_type", 2);
		intent.putExtra("article_id", aid);
		intent.putExtra("is_launch_from_message", true);
		Activity a = Host.start(intent);
		Host.settle(1500);
		return a;
	}

	// ---- other users act on the server directly ----

	private static int signin(String device) {
		return call("member/signin?device_id=" + device, "{}").optInt("uid");
	}

	private static int publish(int uid, String text) {
		return call("article/publish?secret_uid=" + uid, "{\"content\":\"" + Store.b64(text) + "\"}").optInt("id");
	}

	private static int comment(int uid, int aid, String text, int atCommentId) {
		return call("comment/publish/" + aid + "?secret_uid=" + uid, "{\"content\":\"" + Store.b64(text)
				+ "\",\"at_comment_id\":" + atCommentId + "}").optInt("comment_id");
	}

	private static JSONObject call(String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(HostRunner.SERVER.getBaseUrl() + path).openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return new JSONObject(text);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
