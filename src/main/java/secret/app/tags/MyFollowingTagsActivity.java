/*
 * Lists the tags the current user follows, building the request URL from the stored user id and
 * hiding the top navigation bar.
 */
package secret.app.tags;

import android.os.Bundle;

import secret.app.SecretApp;
import secret.app.utils.Contants;

public class MyFollowingTagsActivity extends BaseTagListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getURL() {
		return Contants.urlFeedTopics(SecretApp.getUserId(getContext()));
	}

	@Override
	public boolean hasNavigation() {
		return false;
	}
}
