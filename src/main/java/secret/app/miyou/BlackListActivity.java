/*
 * Black-list variant of the friend list. It fetches from the blacklist path, caches its rows under
 * its own "black_friend_list" key and passes TYPE_BLACK_LIST to the adapter.
 */
package secret.app.miyou;

import android.os.Bundle;

import secret.app.R;

public class BlackListActivity extends AbstractFriendListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.blacklist);
	}

	@Override
	public String getCacheTag() {
		return "black_friend_list";
	}

	@Override
	public String getURL() {
		return "blacklist/list/";
	}

	@Override
	public String getEmptyHint() {
		return getString(R.string.black_list_empty_hint);
	}

	@Override
	public int getType() {
		return TYPE_BLACK_LIST;
	}

}
