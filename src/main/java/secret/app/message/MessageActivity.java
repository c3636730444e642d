package secret.app.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import secret.app.MainActivity;

/**
 * 消息页的未读计数，MessageMainActivity 显示它们。
 */
public class MessageActivity {
	public static final String TAG_STRANGER_MESSAGE_NUM = "tag_stranger_message_num";
	public static final String TAG_HUDONG_MESSAGE_NUM = "tag_all_hudong_message_number";

	// 陌生人发来一条消息，而陌生人列表没有打开
	public static void inscreaseStrangerMessageNumber(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MainActivity.APP_NAME, Context.MODE_PRIVATE);
		preferences.edit().putInt(TAG_STRANGER_MESSAGE_NUM, preferences.getInt(TAG_STRANGER_MESSAGE_NUM, 0) + 1).commit();
	}

	public static int getStrangerMessageNumber(Context context) {
		return context.getSharedPreferences(MainActivity.APP_NAME, Context.MODE_PRIVATE).getInt(TAG_STRANGER_MESSAGE_NUM, 0);
	}

	// 退出登录时所有未读计数清零，底栏的提示跟着刷新
	public static void clearNotificationNumber(Context context) {
		context.getSharedPreferences(MainActivity.APP_NAME, Context.MODE_PRIVATE).edit()
				.putInt(MainActivity.TAG_NOTIFICATION_NUM, 0)
				.putInt(MainActivity.TAG_FEED_NOTIFICATION_NUM, 0)
				.putInt(TAG_HUDONG_MESSAGE_NUM, 0)
				.putInt(TAG_STRANGER_MESSAGE_NUM, 0).commit();
		context.sendBroadcast(new Intent(MainActivity.ACTION_RESET_NOTIFICATION_NUMBER));
	}
}
