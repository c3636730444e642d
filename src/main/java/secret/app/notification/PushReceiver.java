/*
 * Receives broadcasts from the ixintui push service and turns pushed JSON into status-bar
 * notifications. onReceive branches on the action: MESSAGE posts a notification when the app is
 * not in the foreground, then hands the parsed JSONObject to a MessageHandler if a user is signed
 * in; RESULT saves the reported token and sends it to the server through SecretClient;
 * notification CLICK only logs. addNotification, also called by MessageReceiveHandler, raises an
 * unread counter, picks a title by message type or a summary once several are pending, and records
 * each posted id in a cache kept in the "secret_app" preferences.
 */
package secret.app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.miyou.MessageHandler;
import secret.app.model.HuDongMessage;
import secret.app.utils.Contants;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

public class PushReceiver extends BroadcastReceiver {
	public static final String TAG_NOTIFICATION_CACHE = "receiver_notification_cache";
	public static String extra = "";
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;
	public static final String TAG_NEW_MESSAGE_NUM = "tag_new_message_num_receiver";
	String TAG = "xt_new_message";

	public void onReceive(Context context, Intent intent) {
		// Preferences are reopened on every broadcast because a receiver has no context before
		// onReceive; addNotification reopens them too, since MessageReceiveHandler calls it on an
		// instance that never went through onReceive.
		mSharedPreferences = context.getSharedPreferences(
				"secret_app", 0);
		editor = mSharedPreferences.edit();
		String action = intent.getAction();
		if (action.equals("com.ixintui.action.MESSAGE")) // 如果是收到信息的動作
		{
			String msg = intent.getStringExtra("com.ixintui.MESSAGE");
			String extra = intent.getStringExtra("com.ixintui.ADDITION");
			Log.d(TAG, "message received, msg is: " + msg + "extra: " + extra);

			String resultString = msg;
			MessageHandler hasNewMessageHandler = new MessageHandler(context);
			String result = resultString;
			if (result != null) {
				Log.d("xt_new_message", "message_received: " + result);
				if (mSharedPreferences.getBoolean("is_notification_enabled",
						true)
						&& (!MainActivity.isAppRunning || MainActivity
								.isAppOnBackground(context))) {
					if (context == null)
						return;
					addNotification(context, result);
				}
				// Parsing runs whether or not a notification was posted, and invalid JSON is only
				// logged; handleMessage is called directly rather than posted, so it runs
				// synchronously on the broadcast thread.
				try {
					JSONObject object = new JSONObject(result);
					Message message = Message.obtain();
					message.what = 1;
					message.obj = object;
					message.arg1 = 1;
					if (SecretApp.hasUser(context))
						hasNewMessageHandler.handleMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else if (action.equals("com.ixintui.action.RESULT")) // 收到回执的动作
		{
			String cmd = intent.getStringExtra("com.ixintui.COMMAND");
			// A non-zero CODE marks a failed command; a missing CODE reads as 0 and is logged as
			// OK.
			int code = intent.getIntExtra("com.ixintui.CODE", 0);
			if (code != 0) {
				String error = intent.getStringExtra("com.ixintui.ERROR");
				Log.d(TAG, "command is: " + cmd + " result error: " + error);
			} else {
				Log.d(TAG, "command is: " + cmd + "result OK");
			}
			String extra = intent.getStringExtra("com.ixintui.ADDITION");
			// Any ADDITION extra is taken as the push token: saved locally, then sent with the
			// current user id, and every response callback ignores its outcome, so nothing here
			// retries a failed upload.
			if (extra != null) {
				Log.d("xt_new_message", "xintui token: " + extra);
				Contants.setXinTuiToken(context, extra);
				SecretClient.changeXinTuiToken(context,
						SecretApp.getUserId(context), extra,
						new SimpleJSONResponseHandler() {

							@Override
							public void success(JSONObject response) {

							}

							@Override
							public void networkFail() {

							}

							@Override
							public void logicalFail(int errCode) {

							}

							@Override
							public void onFinish() {

							}
						});
				Log.d(TAG, "result extra: " + extra);
			}
		} else if (action.equals("com.ixintui.action.notification.CLICK")) {
			String msg = intent.getStringExtra("com.ixintui.MESSAGE");
			Log.d(TAG, "notification click received, msg is: " + msg);

		}
	}

	/** Posts the notification of a pushed message (JSON); MessageReceiveHandler shares it for Umeng's. */
	void addNotification(Context context, String jsonStr) {
		mSharedPreferences = context.getSharedPreferences("secret_app", 0);
		editor = mSharedPreferences.edit();
		Gson gson = new Gson();
		// Gson supplies type, article id and unique id, while org.json below parses the same text
		// again to forward it as "extra_json" in the intent.
		HuDongMessage message = gson.fromJson(jsonStr, HuDongMessage.class);
		if (mSharedPreferences.getBoolean("is_notification_enabled", true)
				&& SecretApp.hasUser(context) && jsonStr != null) {
			// Acquiring and at once releasing a screen wake lock with ACQUIRE_CAUSES_WAKEUP turns
			// the screen on briefly as the notification arrives.
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire();
			wl.release();
			NotificationManager manager = (NotificationManager) context
					.getSystemService(context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = context
					.getString(R.string.new_notification_from_secret);
			// Sound is added only outside the mute window; inside it the notification still posts,
			// silently.
			if (!isInMuteDuration()) {
				notification.defaults = Notification.DEFAULT_SOUND;
			}
			notification.audioStreamType = -1;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			try {
				String title = null;
				String content = null;
				Intent mainIntent = new Intent(context, MainActivity.class);
				JSONObject object = new JSONObject(jsonStr);
				if (object != null) {

					// The counter rises by one for every message reaching this point and is not
					// reset in this class; a stored 2 becomes 3, which selects the summary branch
					// below.
					int newMessageNum = mSharedPreferences.getInt(
							TAG_NEW_MESSAGE_NUM, 0);
					mainIntent.putExtra("extra_json", object.toString());
					newMessageNum += 1;
					editor.putInt(TAG_NEW_MESSAGE_NUM, newMessageNum);
					editor.commit();
					// Only when it is the first pending message does the notification open the
					// article directly, adding article_id and launch_type 101 if isOpenDetail
					// holds.
					if (newMessageNum == 1
							&& message.isOpenDetail()) {
							mainIntent.putExtra("article_id",
									message.article_id);
							mainIntent.putExtra("launch_type", 101);
					}
					// This broadcast goes out for every message, before the type filters below can
					// return.
					Intent bro = new Intent("action_open_detail_activity");
					context.sendBroadcast(bro);
					// Each request code from getUniqueId differs from the previous one, so earlier
					// pending notifications keep their own extras; FLAG_ONE_SHOT lets each fire
					// once.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, getUniqueId(mSharedPreferences),
							mainIntent, PendingIntent.FLAG_ONE_SHOT);

					String uniqueId = message.getUniqueId();
					if (newMessageNum == 1) {
						{
							// Types 1 to 4 each check a preference and return without posting when
							// it is off, but the counter was already committed, so a suppressed
							// message still counts toward the next summary; unknown types leave
							// title and content null.
							switch (message.type) {

							case 1:
								if (mSharedPreferences.getBoolean(
										"receive_comment", true)) {
									title = context
											.getString(R.string.secret_has_new_comment);
									content = "";
								} else
									return;
								break;
							case 2:
								if (mSharedPreferences.getBoolean(
										"lz_appended_the_secret", true)) {
									title = "你关注的秘密有了新的追加";
									content = message.getSimpleContent(context);
								} else
									return;
								break;

							case 3:
								if (mSharedPreferences.getBoolean(
										"lz_appended_the_secret", true)) {
									title = "你回复的秘密有了新的追加";
									content = message.getSimpleContent(context);
								} else
									return;
								break;
							case 4:
								if (mSharedPreferences.getBoolean(
										"at_by_other", true)) {
									title = String.format(
											context.getString(R.string.you_were_noted_by),
											message.sender_login);
									content = message.getSimpleContent(context);
								} else
									return;
								break;
							case 5:
								title = "关注了我";
								content = "";
								break;
							case 6:
								title = "有人拥抱了我的倾诉";
								content = message
										.getSimpleReferenceContent(context);
								break;
							case 7:
								title = "关注了我的倾诉";
								content = message
										.getSimpleReferenceContent(context);
								break;
							case 8:
								title = "有人感谢我";
								content = message
										.getSimpleReferenceContent(context);
								break;

							default:
								break;
							}
						}
					} else {
						// From the second pending message on, one summary replaces per-message
						// text; with newMessageNum 3 the content is formatted with "3".
						title = context
								.getString(R.string.multi_new_message_title);
						content = context.getString(
								R.string.multi_new_message_content, newMessageNum + "");
					}

					{
						// The id is the message's unique id run through Integer.parseInt, so it
						// must be digits; a NumberFormatException is not caught by the
						// JSONException handler and propagates out of this method.
						manager.cancel(R.string.fake);
						int id = Integer.parseInt(message.getUniqueId());
						// Notifying with an id already shown replaces that earlier notification.
						notification.setLatestEventInfo(context, title, content,
								pendingIntent);
						manager.notify(id, notification);
					}
					// The id is cached only after the post succeeds.
					addToNotificationCache(uniqueId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Settings hold a start hour and a length in hours. Start 22, length 1 does not wrap, so only
	 * hour 22 is muted. Start 22, length 8 wraps to end 6: hours 22 and 23 are muted, hour 3 is
	 * muted since 6 > 3, hour 10 is not. The defaults 0 and 0 never mute.
	 */
	private boolean isInMuteDuration() {
		Calendar mCalendar = Calendar.getInstance();
		int hourNow = mCalendar.get(Calendar.HOUR_OF_DAY);
		int startHour = mSharedPreferences.getInt(
				"start_time_seek_bar_process", 0);
		int duration = mSharedPreferences.getInt(
				"end_time_seek_bar_process", 0);
		boolean flag = true;
		if (startHour + duration < 24) {
			if (startHour > hourNow || startHour + duration <= hourNow)
				flag = false;
		} else {
			// the mute period wraps past midnight
			if (hourNow < startHour) {
				int endHour = (startHour + duration) % 24;
				if (endHour <= hourNow) {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * Cycles through 1 to 999 and then 0: a stored 999 becomes 1000 % 1000 = 0.
	 */
	private int getUniqueId(SharedPreferences sharedPreference) {
		SharedPreferences.Editor edit = sharedPreference.edit();
		int number = sharedPreference.getInt("notification_id", 0);
		number += 1;
		number = number % 1000;
		edit.putInt("notification_id", number);
		edit.commit();
		return number;
	}

	/**
	 * Appends without checking for duplicates, so the stored array grows by one entry for each
	 * posted notification.
	 */
	private void addToNotificationCache(String uniqueId) {
		try {
			String cacheStr = mSharedPreferences.getString(
					TAG_NOTIFICATION_CACHE, "[]");
			JSONArray array = new JSONArray(cacheStr);
			array.put(uniqueId);
			editor.putString(TAG_NOTIFICATION_CACHE, array.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
