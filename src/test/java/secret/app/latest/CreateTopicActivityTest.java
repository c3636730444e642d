/*
 * Checks topic creation end to end. The test reaches the composer through the topic search list,
 * submits a too-long title and then a valid one, and confirms the result from the toast and from
 * the API replacement's stored topics.
 */
package secret.app.latest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import server.Store;

@RunWith(HostRunner.class)
public class CreateTopicActivityTest {

	/** J71: the search list's header opens the composer; a title over ten characters is refused, a good topic is created. */
	@Test
	public void createsATopic() {
		TopicSearchActivity search = TopicSearchActivityTest.open("device-j71");
		((ListView) search.findViewById(R.id.list_view)).getChildAt(0).performClick();
		final CreateTopicActivity create = (CreateTopicActivity) Host.next(search);
		EditText title = (EditText) create.findViewById(R.id.edit_text_title);
		((EditText) create.findViewById(R.id.edit_text_content)).setText("周末去哪儿玩");
		// Eleven characters, one over the ten-character limit; topicId returning 0 shows nothing
		// was stored.
		title.setText("一二三四五六七八九十一");
		create.findViewById(R.id.button_commit).performClick();
		assertEquals(create.getString(R.string.max_topic_title), ShadowToast.getTextOfLatestToast());
		assertEquals(0, TopicSearchActivityTest.topicId("一二三四五六七八九十一"));

		title.setText("周末j71");
		create.findViewById(R.id.button_commit).performClick();
		// The valid commit goes to the server, so the test polls until the screen finishes.
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return create.isFinishing();
			}
		}));
		assertEquals(create.getString(R.string.topic_create_successful), ShadowToast.getTextOfLatestToast());
		for (Store.Topic topic : HostRunner.SERVER.getTopics()) {
			if (topic.name.equals("周末j71")) {
				assertEquals("周末去哪儿玩", topic.content);
				return;
			}
		}
		fail("the topic is stored");
	}
}
