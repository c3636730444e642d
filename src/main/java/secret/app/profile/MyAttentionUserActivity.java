/*
 * Lists the users a given user follows, taking the user id and an optional title from the
 * launching intent and building each page's request path from them.
 */
package secret.app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MyAttentionUserActivity extends BaseFollowersActivity {

	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_UID = "extra_uid";
	int uid;
	String title = "";
	public static void startInstance(Context context, int uid, String title){
		
		Intent intent = new Intent(context, MyAttentionUserActivity.class);
		intent.putExtra(EXTRA_UID, uid);
		intent.putExtra(EXTRA_TITLE, title);
		context.startActivity(intent);
	}
	@Override
	public String getTitleText() {

		return title == null || title.length() == 0 ? "关注的人" : title;
	}

	@Override
	public String getEmptyText() {

		return "你还没有关注任何人";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate because that call builds the title and starts the
		// first load, and both use uid and title.
		uid = getIntent().getIntExtra(EXTRA_UID, 0);
		title = getIntent().getStringExtra(EXTRA_TITLE);
		super.onCreate(savedInstanceState);
	}
	@Override
	public String getEmptyHint() {

		return "暂无关注的人";
	}

	@Override
	public String getURL(int page) {

		// Example: uid 42 and page 2 give "attention/my_attention/42/2/".
		return "attention/my_attention/" + uid
				+ "/" + page + "/";
	}

}
