/*
 * Robolectric tests for the topic list, reached from the main activity's layout_new tab, then
 * Discover's layout_least_tag row. open() waits until the list has loaded. Helpers locate a
 * topic's row by its ArticleTag name, build that row's view from the adapter, open a topic by
 * clicking the row, and look up the topic in the test server's Store. The tests check texts on
 * screen together with the server's secrets and followers, and one test publishes a secret as a
 * second device through Host.call.
 */
package secret.app.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.model.ArticleTag;
import secret.app.publish.Publish;
import server.Store;

@RunWith(HostRunner.class)
public class TagListActivityTest {

	/** J67: Discover's topics row lists the recommended topics. */
	@Test
	public void listsTheTopics() {
		TagListActivity tags = open("device-j67");
		String shown = Host.text(tags);
		assertTrue(shown, shown.contains("推荐的话题"));
		assertTrue(shown, shown.contains("心事") && shown.contains("职场"));
	}

	/** J68: a topic's page shows its info and its secrets, newest and hot; "post" publishes into the topic. */
	@Test
	public void readsATopicAndPostsInIt() {
		// topic() returns null for an unknown name, so this line throws if the server has no "心事"
		// topic.
		final int tagId = topic("心事").id;
		// an empty topic's page shows only its hint, without the post button: another user's secret is in it
		Host.peer("device-j68-b");
		// The secret is posted as device-j68-b through the server API. Its content is
		// base64-encoded with Store.b64, and tag_id places it in the topic.
		Host.call("article/publish?device_id=device-j68-b", "{\"content\":\"" + Store.b64("别人的心事 j68") + "\",\"tag_id\":" + tagId + "}");
		final TagArticleListActivity topic = (TagArticleListActivity) openRow(open("device-j68"), "心事");
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(topic).contains("别人的心事 j68");
			}
		}));
		// The hint "说出你的心事" must be on the page.
		assertTrue(Host.text(topic), Host.text(topic).contains("说出你的心事"));
		topic.findViewById(R.id.layout_post).performClick();
		Activity publish = Host.next(topic);
		assertTrue(publish instanceof Publish);
		((EditText) publish.findViewById(R.id.content)).setText("在话题里说一句 j68");
		publish.findViewById(R.id.action_next).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				for (Store.Secret s : HostRunner.SERVER.getSecrets()) {
					// A secret counts only if it has this topic's id and its decoded text is
					// exactly the one typed.
					if (s.tagId == tagId && s.text().equals("在话题里说一句 j68")) {
						return true;
					}
				}
				return false;
			}
		}));

		// The post must also appear after switching to the topic's hot list.
		topic.findViewById(R.id.layout_tag_hot).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(topic).contains("在话题里说一句 j68");
			}
		}));
	}

	/** J69: the list's follow button follows a topic; the topic's page unfollows it. */
	@Test
	public void followsAndUnfollowsATopic() {
		final TagListActivity tags = open("device-j69");
		final int uid = Host.user("device-j69").uid;
		// The follow button belongs to the row view built by rowView. Success shows up as the
		// "我关注的话题" section in the list and as the user's uid in the server topic's followers.
		rowView(tags, "职场").findViewById(R.id.attention_button).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(tags).contains("我关注的话题");
			}
		}));
		assertEquals("成功添加到关注", ShadowToast.getTextOfLatestToast());
		assertTrue(topic("职场").followers.contains(uid));

		TagArticleListActivity topic = (TagArticleListActivity) openRow(tags, "职场");
		// The topic page opened after following shows the cancel control. Clicking it removes the
		// uid on the server and switches the page to the add control.
		assertEquals(View.VISIBLE, topic.findViewById(R.id.layout_attention_cancel).getVisibility());
		topic.findViewById(R.id.layout_attention_cancel).performClick();
		Host.settle(1000);
		assertEquals(topic.getString(R.string.cancel_feed_topic_successfully), ShadowToast.getTextOfLatestToast());
		assertFalse(topic("职场").followers.contains(uid));
		assertEquals(View.VISIBLE, topic.findViewById(R.id.layout_attention_add).getVisibility());
	}

	private static TagListActivity open(String device) {
		MainActivity main = Host.launch(device);
		main.findViewById(R.id.layout_new).performClick();
		Host.settle(300);
		// Main hosts its tabs as child activities, so Discover is taken from its
		// LocalActivityManager rather than from Host.next.
		Activity discover = main.getLocalActivityManager().getCurrentActivity();
		discover.findViewById(R.id.layout_least_tag).performClick();
		final TagListActivity tags = (TagListActivity) Host.next(discover);
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(tags).contains("推荐的话题");
			}
		}));
		return tags;
	}

	/** The list position of the named topic, the last one (recommended) when it is listed twice. */
	private static int row(TagListActivity tags, String name) {
		ListView list = (ListView) tags.findViewById(R.id.list_tag);
		int found = -1;
		// The loop starts after the header rows and keeps overwriting found, so a name listed
		// twice resolves to its last position. It returns -1 when no ArticleTag item has the name.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ArticleTag && name.equals(((ArticleTag) item).name)) {
				found = i;
			}
		}
		return found;
	}

	private static View rowView(TagListActivity tags, String name) {
		ListView list = (ListView) tags.findViewById(R.id.list_tag);
		// getView with a null convertView builds a new row rather than returning the one on
		// screen. Clicks on it reach only the listeners the adapter sets on the view itself.
		return list.getAdapter().getView(row(tags, name), null, list);
	}

	private static Activity openRow(TagListActivity tags, String name) {
		rowView(tags, name).performClick();
		Activity topic = Host.next(tags);
		// The wait of 1000 lets the topic page load before callers read it.
		Host.settle(1000);
		return topic;
	}

	/**
	 * Searches the server's topics by exact name and returns null when none matches.
	 */
	private static Store.Topic topic(String name) {
		for (Store.Topic t : HostRunner.SERVER.getTopics()) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}
}
