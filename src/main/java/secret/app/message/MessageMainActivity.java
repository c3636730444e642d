package secret.app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.miyou.FriendListActivity;
import secret.app.miyou.MiyouActivity;
import secret.app.miyou.SystemMessageActivity;

/**
 * 消息页（MainActivity 的第三个标签）：互动消息、陌生人消息、打招呼记录和小纸条的入口，带未读数。
 */
public class MessageMainActivity extends DefaultActivity {
	TextView text_view_hudong_number, text_view_stranger_number;
	View image_view_miyou_notification;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			resetNumbers();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_message);
		text_view_hudong_number = (TextView) findViewById(R.id.text_view_hudong_number);
		text_view_stranger_number = (TextView) findViewById(R.id.text_view_stranger_number);
		image_view_miyou_notification = findViewById(R.id.image_view_miyou_notification);
		findViewById(R.id.layout_hudong_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuDongMessageActivity.startInstance(getContext());
			}
		});
		findViewById(R.id.layout_stranger_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putInt(MessageActivity.TAG_STRANGER_MESSAGE_NUM, 0);
				editor.commit();
				StrangerMessageActivity.startInstance(getContext());
			}
		});
		findViewById(R.id.layout_say_hello_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(SayHelloHistoryActivity.class);
			}
		});
		findViewById(R.id.layout_miyou).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(MiyouActivity.class);
			}
		});
		IntentFilter filter = new IntentFilter(HuDongMessageActivity.ACTION_NEW_MESSAGE);
		filter.addAction(MainActivity.ACTION_RESET_FRIEND_LIST);
		filter.addAction(MainActivity.ACTION_RESET_NOTIFICATION_NUMBER);
		filter.addAction(SystemMessageActivity.ACTION_RESET_DATA_ONLY);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		resetNumbers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void resetNumbers() {
		showNumber(text_view_hudong_number, mSharedPreferences.getInt(MessageActivity.TAG_HUDONG_MESSAGE_NUM, 0));
		showNumber(text_view_stranger_number, MessageActivity.getStrangerMessageNumber(getContext()));
		if (FriendListActivity.isNeedToNotify(getContext()) || SystemMessageActivity.isNeedToNotify(getContext()))
			image_view_miyou_notification.setVisibility(View.VISIBLE);
		else
			image_view_miyou_notification.setVisibility(View.GONE);
	}

	private void showNumber(TextView textView, int number) {
		textView.setText(String.valueOf(number));
		textView.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
	}
}
