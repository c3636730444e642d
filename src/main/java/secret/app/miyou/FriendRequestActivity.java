/*
 * Collects the text of a friend request for one friend and hands it back by broadcast rather than
 * sending it from here. startInstance passes the friend id in, and the header's right button
 * broadcasts ACTION_FRIEND_REQUEST with that id and the typed text, then closes the screen. Empty
 * text shows a toast and keeps the screen open. resetNightMode swaps the backgrounds and title
 * colours between night and day drawables, using views that initViews binds in onCreate.
 */
package secret.app.miyou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import secret.app.R;
import secret.app.base.DefaultActivity;

public class FriendRequestActivity extends DefaultActivity {
	public static final String EXTRA_FRIEND_ID = "extra_friend_id";
	public static final String EXTRA_CONTENT = "extra_content";
	public  static final String ACTION_FRIEND_REQUEST = "action_friend_request";
	int friendId = 0;
	private View layout_edit;
	private EditText edit_text_content;
	private ImageButton return_back;
	private View layout_top;
	private TextView title;
	private TextView text_view_right;
	public static void startInstance(Context context, int friendId){
		Intent intent = new Intent(context, FriendRequestActivity.class);
		// The literal key equals EXTRA_FRIEND_ID, so onCreate reads the value back.
		intent.putExtra("extra_friend_id", friendId);
		context.startActivity(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_request);
		// A missing extra gives friend id 0.
		friendId = getIntent().getIntExtra(EXTRA_FRIEND_ID, 0); 
		initViews();
	}
	private void initViews(){
		layout_edit = findViewById(R.id.layout_edit);
		edit_text_content = (EditText) findViewById(R.id.edit_text_content);
		View layout_right = findViewById(R.id.layout_right);
		text_view_right = (TextView) findViewById(R.id.text_view_right);
		View layout_back = findViewById(R.id.layout_back);
		title = (TextView) findViewById(R.id.title);
		return_back = (ImageButton) findViewById(R.id.return_back);
		layout_top = findViewById(R.id.layout_top);
		layout_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an empty string is rejected; text made only of spaces passes.
				if(edit_text_content.getText().toString().length()==0){
					Toast.makeText(getContext(), "请输入申请内容", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(ACTION_FRIEND_REQUEST);
					intent.putExtra(EXTRA_FRIEND_ID, friendId);
					intent.putExtra(EXTRA_CONTENT, edit_text_content.getText().toString());
					// Any receiver registered for this action gets the id and text; the screen
					// closes without waiting for a reply.
					sendBroadcast(intent);
					finish();					
				}
			}
		});
		layout_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(R.string.friend_request);
		// Bound here with the other header views because resetNightMode sets its background.
		layout_root = findViewById(R.id.layout_root);
	}
	View layout_root;
	@Override
	protected void resetNightMode(boolean isNightMode) {
		super.resetNightMode(isNightMode);
		if (isNightMode) {
            layout_root.setBackgroundResource(R.drawable.bg);
            title.setTextColor(getResources().getColor(R.color.text_color));
            text_view_right.setTextColor(getResources().getColor(
                    R.color.text_color));
            return_back.setBackgroundResource(R.drawable.back);
            layout_top.setBackgroundResource(R.drawable.head_background);
            layout_edit.setBackgroundResource(R.drawable.edit_text_request_bg_night);
        } else {
            layout_root.setBackgroundResource(R.drawable.bg_day);
            title.setTextColor(getResources().getColor(
                    R.color.text_color_title_day));
            text_view_right.setTextColor(getResources().getColor(
                    R.color.text_color_title_day));
            return_back.setBackgroundResource(R.drawable.back_day);
            layout_top.setBackgroundResource(R.drawable.head_background_day);
            layout_edit.setBackgroundResource(R.drawable.edit_text_request_bg_day);
        }
	}
}
