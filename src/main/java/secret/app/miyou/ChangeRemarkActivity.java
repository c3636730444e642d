/*
 * Screen for editing a friend's remark. The static starter passes the friend's uid and current
 * name as extras and opens the screen for a result under R.id.request_code_change_remark. onCreate
 * only sets the layout.
 */
package secret.app.miyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import secret.app.R;

public class ChangeRemarkActivity extends Activity {
	public static final String EXTRA_FRIEND_UID = "extra_friend_uid";
	public static final String EXTRA_FRIEND_NAME = "extra_friend_name";


	public static void startInstanceForResult(Activity context, int friendUid,
			String name) {
		Intent intent = new Intent(context, ChangeRemarkActivity.class);
		intent.putExtra(EXTRA_FRIEND_NAME, name);
		intent.putExtra(EXTRA_FRIEND_UID, friendUid);
		context.startActivityForResult(intent, R.id.request_code_change_remark);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_change_remark);
	}

}
