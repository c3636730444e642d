/*
 * Counts pushes received from three push channels and reports the totals to the server. Each add
 * method increments one integer in the "secret_app" preferences. sendMessageNumber reads all
 * three, zeroes them in one commit, and then sends one confirmMessage request for each channel
 * whose count was positive. Because the counters live in shared preferences, increments from any
 * component accumulate until the next report.
 */
package secret.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
	public static boolean isTCPOpened = false;
	public static String TAG_MESSAGE_NUMBER_AIXINTUI = "tag_message_number_aixintui";
	public static String TAG_MESSAGE_NUMBER_UMENG = "tag_message_number_umeng";
	public static String TAG_MESSAGE_NUMBER_RONGYUN = "tag_message_number_rongyun";
	
	/**
	 * 爱心推推送消息数目自增
	 * @param context	
	 */
	public static void addAiXinTui(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A missing key reads as 0, so the first call stores 1; commit writes synchronously before
		// returning.
		int number = sharedPreferences.getInt(TAG_MESSAGE_NUMBER_AIXINTUI, 0);
		number++;
		editor.putInt(TAG_MESSAGE_NUMBER_AIXINTUI, number);
		editor.commit();
	}
	/**
	 * 融云推送消息数目自增
	 * @param context	
	 */
	public static void addRongYun(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int number = sharedPreferences.getInt(TAG_MESSAGE_NUMBER_RONGYUN, 0);
		number++;
		editor.putInt(TAG_MESSAGE_NUMBER_RONGYUN, number);
		editor.commit();
	}
	/**
	 * 友盟推送消息数目自增
	 * @param context	
	 */
	public static void addUmeng(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int number = sharedPreferences.getInt(TAG_MESSAGE_NUMBER_UMENG, 0);
		number++;
		editor.putInt(TAG_MESSAGE_NUMBER_UMENG, number);
		editor.commit();
	}
	/**
	 * 统计三方推送消息收取量并上报服务器
	 * @param context
	 */
	public static void sendMessageNumber(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int aixintui = sharedPreferences.getInt(TAG_MESSAGE_NUMBER_AIXINTUI, 0);
		int rongyun = sharedPreferences.getInt(TAG_MESSAGE_NUMBER_RONGYUN, 0);
		int umeng = sharedPreferences.getInt(TAG_MESSAGE_NUMBER_UMENG, 0);
		// All three counters are zeroed and committed before any request is made, and the handlers
		// below ignore every outcome, so each count is sent at most once whatever the server
		// answers.
		editor.putInt(TAG_MESSAGE_NUMBER_AIXINTUI, 0);
		editor.putInt(TAG_MESSAGE_NUMBER_RONGYUN, 0);
		editor.putInt(TAG_MESSAGE_NUMBER_UMENG, 0);
		editor.commit();
		
		if(aixintui > 0){
			// The request body is the JSON text {"amount":n,"type":"ixintui"} passed through
			// Base64.encode; for example, three pushes send amount 3.
			JSONObject object = new JSONObject();
			try {
				object.put("amount", aixintui);
				object.put("type", "ixintui");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SecretClient.confirmMessage(context, Base64.encode(object.toString()), new SimpleJSONResponseHandler() {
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
		}
		
		// Same payload shape, with type "umeng".
		if(umeng > 0){
			JSONObject object = new JSONObject();
			try {
				object.put("amount", umeng);
				object.put("type", "umeng");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SecretClient.confirmMessage(context, Base64.encode(object.toString()), new SimpleJSONResponseHandler() {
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
		}
		
		// Same payload shape, with type "rongyun".
		if(rongyun > 0){
			JSONObject object = new JSONObject();
			try {
				object.put("amount", rongyun);
				object.put("type", "rongyun");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SecretClient.confirmMessage(context, Base64.encode(object.toString()), new SimpleJSONResponseHandler() {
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
		}
	}
	
}
