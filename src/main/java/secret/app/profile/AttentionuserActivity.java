/*
 * Lists the users who follow a given uid, page by page, using the base follower list. The caller
 * may pass a title and an empty-list hint, and either one falls back to a fixed text when it is
 * missing or empty.
 */
package secret.app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AttentionuserActivity extends BaseFollowersActivity {

	public static final String EXTRA_UID = "extra_uid";
	
	public static final String EXTRA_TITLE = "extra_title";
	
	public static final String EXTRA_EMPTY_HINT = "extra_empty_hint";
	
	public static void startInstance(Context context,int uid,String title,String emptyHint){
		Intent dIntent = new Intent(context,AttentionuserActivity.class);
		dIntent.putExtra(EXTRA_UID, uid);
		dIntent.putExtra(EXTRA_TITLE, title);
		dIntent.putExtra(EXTRA_EMPTY_HINT, emptyHint);
		context.startActivity(dIntent);
	}
	
	/**
	 * Passes no title or hint, so onCreate and getEmptyHint use their fallback texts.
	 */
	public static void startInstance(Context context,int uid){
		Intent dIntent = new Intent(context,AttentionuserActivity.class);
		dIntent.putExtra(EXTRA_UID, uid);
		context.startActivity(dIntent);
	}
	
	int uid;
	
	String title;
	
	String emptyHint;
	
	@Override
	public String getTitleText() {
		return title;
	}

	@Override
	public String getEmptyText() {
		return "还没有人关注你";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		uid = getIntent().getIntExtra(EXTRA_UID, 0);
		title = getIntent().getStringExtra(EXTRA_TITLE);
		emptyHint = getIntent().getStringExtra(EXTRA_EMPTY_HINT);
		
		// The fallback is set before super.onCreate so a title is ready when the base class calls
		// getTitleText.
		if(title == null || title.length() == 0){
			title = "关注Ta的人";
		}
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getEmptyHint() {
		if(emptyHint == null || emptyHint.length() == 0){
			return "没有人关注Ta";
		}
		return emptyHint;
	}

	@Override
	public String getURL(int page) {
		// For example, uid 42 and page 2 give "attention/attention_users/42/2/".
		return "attention/attention_users/"+uid+"/"+page+"/"; 
	}
}
