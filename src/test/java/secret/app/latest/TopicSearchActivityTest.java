/*
 * Tests the topic search screen, which is reached by clicking through the home screen, the
 * discover tab and the topic list. The `open` helper walks that route for a fresh device. The test
 * then checks that an empty search is refused with a toast, that a partial name lists the matching
 * topic and not another, and that tapping the first result opens that topic's article list.
 * `topicId` reads the expected topic id from the test server's store, so the intent extra can be
 * compared with what the server holds.
 */
package secret.app.latest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.tags.TagArticleListActivity;
import server.Store;

@RunWith(HostRunner.class)
public class TopicSearchActivityTest {

	/** J70: the topic list's search finds topics by part of their name and opens the one picked; empty input is refused. */
	@Test
	public void searchesTopics() {
		final TopicSearchActivity search = open("device-j70");
		search.findViewById(R.id.button_search).performClick();
		// No text has been typed yet, so this click must produce the "please input" toast and not
		// a search.
		assertEquals(search.getString(R.string.please_input_search_content), ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.edit_text_search)).setText("职");
		search.findViewById(R.id.button_search).performClick();
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(search).contains("职场");
			}
		}));
		assertTrue(!Host.text(search).contains("心事"));
		ListView list = (ListView) search.findViewById(R.id.list_view);
		// With header views the adapter counts them too, so position getHeaderViewsCount() is the
		// first result row. A fresh row is built with a null convert view and its root layout is
		// clicked.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.layout_root).performClick();
		Intent topic = shadowOf(search).getNextStartedActivity();
		assertEquals(TagArticleListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(topicId("职场"), topic.getIntExtra(TagArticleListActivity.EXTRA_TAG_ID, 0));
	}

	/**
	 * The route is the new tab on MainActivity, then the discover activity hosted in the local
	 * activity manager, then the least-tag row, then the search button of the topic list. Each
	 * Host.next call takes the screen opened from the one before.
	 */
	static TopicSearchActivity open(String device) {
		MainActivity main = Host.launch(device);
		main.findViewById(R.id.layout_new).performClick();
		Host.settle(300);
		Activity discover = main.getLocalActivityManager().getCurrentActivity();
		discover.findViewById(R.id.layout_least_tag).performClick();
		Activity tags = Host.next(discover);
		tags.findViewById(R.id.layout_search).performClick();
		return (TopicSearchActivity) Host.next(tags);
	}

	/**
	 * Looks the topic up by exact name in the server store and returns 0 when no topic has that
	 * name.
	 */
	static int topicId(String name) {
		for (Store.Topic t : HostRunner.SERVER.getTopics()) {
			if (t.name.equals(name)) {
				return t.id;
			}
		}
		return 0;
	}
}
