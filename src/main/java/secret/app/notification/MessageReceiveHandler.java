/*
 * Receives Umeng custom push messages and, when the app is not in the foreground, turns them into
 * status-bar notifications by delegating to PushReceiver.addNotification. dealWithCustomMessage
 * hands the custom payload to startCheckNewMessageThread, which stores it in the message field and
 * posts only when the stored TAG_XINTUI int is 1 and "is_notification_enabled" is true (default
 * true). The anonymous MessageHandler built in the constructor applies the same enabled and
 * foreground checks to the last stored message whenever it handles a non-empty JSONArray. All
 * state lives in the "secret_app" preferences file, the same file PushReceiver reads and writes.
 */
package secret.app.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.MainActivity;
import secret.app.miyou.MessageHandler;
import secret.app.utils.Contants;
import secret.app.utils.MessageUtils;

public class MessageReceiveHandler extends UmengMessageHandler{
	/**
	 * Holds the last payload passed to startCheckNewMessageThread; messageHandler reads this
	 * field, so it posts whichever payload arrived most recently, not anything carried inside its
	 * own Message.
	 */
	String message ;
	MessageHandler messageHandler;
	/**
	 * Both are opened from "secret_app" in private mode (0) in the constructor, and the single
	 * editor is reused for every write from this object.
	 */
	private SharedPreferences mSharedPreferences = null;
	private SharedPreferences.Editor editor = null;
	private Context context;
	public static final String TAG_NOTIFICATION_CACHE = "receiver_notification_cache";
	public static final String TAG_NEW_MESSAGE_NUM = "tag_new_message_num_receiver";

	public MessageReceiveHandler(Context context){
		this.context = context;
		mSharedPreferences = context.getSharedPreferences(
				"secret_app", 0);
		editor = mSharedPreferences.edit();
		// Casts msg.obj to JSONArray, so any other obj type throws ClassCastException; a null or
		// empty array skips both the superclass handling and the notification, though
		// MessageUtils.addUmeng still runs first.
		messageHandler = new MessageHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				JSONArray array = (JSONArray) msg.obj;
				MessageUtils.addUmeng(context);
				if (array != null && array.length() != 0) {
					super.handleMessage(msg);
					if (MessageReceiveHandler.this.context != null
							&& MessageReceiveHandler.this.message != null
							&& MessageReceiveHandler.this.mSharedPreferences.getBoolean(
									"is_notification_enabled", true)) {
						// A notification is posted only when the app is not running or sits in the
						// background, so a user in the foreground gets nothing in the status bar.
						if (!MainActivity.isAppRunning
								|| MainActivity.isAppOnBackground(context)) {
							addNotification(
									MessageReceiveHandler.this.context,
									MessageReceiveHandler.this.message);
						}
					}
				}
			}
		};
	}
	@Override
	public void dealWithCustomMessage(Context context, UMessage uMessage) {
		// Runs the Umeng base handling first, then treats uMessage.custom as the JSON payload.
		super.dealWithCustomMessage(context, uMessage);
		String message = uMessage.custom;
		Log.e("new_message", "received umegn"+message);
		startCheckNewMessageThread(context,message);
	}
	/**
	 * Uses a fresh PushReceiver, whose addNotification reopens "secret_app" itself and does all
	 * parsing, per-type filtering and posting.
	 */
	private void addNotification(Context context, String jsonStr) {
		new PushReceiver().addNotification(context, jsonStr);
	}
	private boolean hasNotified(String uniqueId) {
		try {
			String cacheStr = mSharedPreferences.getString(
					TAG_NOTIFICATION_CACHE, "[]");
			JSONArray array = new JSONArray(cacheStr);
			for (int n = 0; n < array.length(); n++) {
				if (array.optString(n).equals(uniqueId))
					return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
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
				if (endHour < hourNow) {
					flag = false;
				}
			}
		}
		return flag;
	}

	private int getUniqueId(SharedPreferences sharedPreference) {
		SharedPreferences.Editor edit = sharedPreference.edit();
		int number = sharedPreference.getInt("notification_id", 0);
		number += 1;
		number = number % 1000;
		edit.putInt("notification_id", number);
		edit.commit();
		return number;
	}
	private int getCommentNumAndIncrease(int articleId) throws JSONException {
		String str = mSharedPreferences.getString("notification_comment_list",
				"[]");
		int number = 0;
		JSONArray array = new JSONArray(str);
		JSONObject addObject = new JSONObject();
		addObject.put("aid", articleId);
		array.put(addObject);
		for (int n = 0; n < array.length(); n++) {
			JSONObject object = array.getJSONObject(n);
			if (object.optInt("aid") == articleId) {
				number++;
			}
		}
		editor.putString("notification_comment_list", array.toString());
		editor.commit();
		return number;
	}

	/**
	 * Runs synchronously on the caller's thread. The payload is stored before any check, so
	 * messageHandler can still see it when posting is blocked here; a missing TAG_XINTUI key reads
	 * as 0 and blocks posting.
	 */
	public void startCheckNewMessageThread(Context context,String message) {
		this.message = message;
		boolean isXinTuiShow = mSharedPreferences.getInt(Contants.TAG_XINTUI, 0) == 1 ? true
				: false;
		if (isXinTuiShow && context != null && message != null && this.context != null
				&& message != null
				&& mSharedPreferences.getBoolean("is_notification_enabled", true)) {
			if (!MainActivity.isAppRunning
					|| MainActivity.isAppOnBackground(context)) {
				// Posts with the context given to the constructor, not the one passed to this
				// method.
				addNotification(this.context, message);
			}
		}
	}
}
