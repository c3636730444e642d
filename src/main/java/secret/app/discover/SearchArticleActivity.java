/*
 * Reuses the topic search screen unchanged as the discover page's search; startInstance opens it
 * from any context.
 */
package secret.app.discover;

import android.content.Context;
import android.content.Intent;

import secret.app.latest.TopicSearchActivity;

/**
 * 发现页的搜索：按关键词找话题，点话题看其中的倾诉。
 */
public class SearchArticleActivity extends TopicSearchActivity {

	public static void startInstance(Context context) {
		context.startActivity(new Intent(context, SearchArticleActivity.class));
	}
}
