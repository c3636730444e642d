/*
 * Shows the user's friend list from a JSON cache in the "secret_app" shared preferences, and
 * copies each friend's current name into the system-message and conversation caches. On create it
 * registers a receiver for a data-reset broadcast and a night-mode broadcast, and builds the
 * adapter over a shared list. It then loads the cache through initViews, which switches between an
 * empty hint and the list. Static helpers let other code read the cached friends with the
 * signed-in user appended, look up a user by id, and compare a stored per-friend message count
 * against the conversation cache to decide whether to flag new messages.
 */
package secret.app.miyou;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.model.User;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SecretClient;
import secret.app.utils.SystemUtils;

public class FriendListActivity extends Activity {

	/**
	 * Preferences key holding the friend list as a JSON array of user objects; both the instance
	 * loader and the static loaders read it.
	 */
	public final static String TAG_FRIEND_LIST_CACHE = "friend_list_cache";
	/**
	 * Key for a JSON array of {fid, num} entries recording the last stored message count per
	 * friend, which hasNewMessage compares against the conversation cache.
	 */
	public final static String TAG_MESSAGE_NUM_CACHE = "tag_friend_list_message_num_cache";

	ListView listViewFriend;

	private IntentFilter intentFilter = new IntentFilter();
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * keeps pointing at the same list.
	 */
	List<User> data = new ArrayList<User>();
	FriendListAdapter adapter;

	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;

	ViewSwitcher viewSwithcer;
	TextView text_view_hint;
	View layout_hint;
	/**
	 * Reloads the list on a reset broadcast; on a night-mode change it redraws the rows and, only
	 * when the current mode is day, restores the hint's day colour and background.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_system_message_reset_data")) {
				try {
					resetFriendListData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (action.equals("action_night_mode_changed")) {
				adapter.notifyDataSetChanged();
				if (!ThemeSettingActivity.isNightMode(getContext())) {
					text_view_hint.setTextColor(getResources().getColor(R.color.text_color_day));
					layout_hint.setBackgroundResource(R.drawable.dbsh);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend);

		listViewFriend = (ListView) findViewById(R.id.list_view_friend);

		// The adapter must exist before initViews, because resetFriendListData calls
		// notifyDataSetChanged on it.
		adapter = new FriendListAdapter(data, this, 0);
		listViewFriend.setAdapter(adapter);

		intentFilter.addAction("action_system_message_reset_data");
        intentFilter.addAction("action_night_mode_changed");

		registerReceiver(receiver, intentFilter);

		mSharedPreferences = getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
		editor =  mSharedPreferences.edit();

		try {
			initViews();
		} catch (JSONException e) {
			// Cached friend data that is not valid JSON makes activity creation fail with an
			// unchecked exception.
			throw new RuntimeException();
		}
		resetTextViewColors();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so broadcasts stop reaching this activity once
		// it is destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Searches the cached friends, including the signed-in user, by uid; otherwise builds a User
	 * from SecretClient's per-user cache, using the login as the name, and returns null when that
	 * cache has no entry.
	 */
	public static User getUserById(Context context, int uid) {
		List<User> data = getFriendListData(context);
		for (int n = 0; n < data.size(); n++) {
			User item = data.get(n);
			if (item.uid == uid) {
				return item;
			}
		}
		User item = new User();
		if(SecretClient.getUserCache(context, uid) != null){
			JSONObject user = SecretClient.getUserCache(context, uid);
			item.f_original_login = user.optString("login");
			item.gender = user.optInt("gender");
			item.birthday = user.optInt("birthday");
			item.name = item.f_original_login;
			item.avatar = user.optString("avatar");
		}else{
			item = null;
		}
		
		return item;
	}

	/**
	 * Any Gson failure is swallowed and leaves the list empty, and the signed-in user is appended
	 * last, so the result always has at least one element; a cache of "[]" yields just the self
	 * entry.
	 */
	public static List<User> getFriendListData(Context context) {
		List<User> data = new ArrayList<User>();
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"secret_app", Context.MODE_PRIVATE);
		JSONArray cacheArray;
		try {
			cacheArray = new JSONArray(mSharedPreferences.getString(
					FriendListActivity.TAG_FRIEND_LIST_CACHE, "[]"));

			Gson gson = new Gson();
			data.clear();
			try {
				data.addAll((Collection<? extends User>) gson.fromJson(
						cacheArray.toString(), new TypeToken<List<User>>() {
						}.getType()));

			}catch (UnsupportedOperationException|ClassCastException|IllegalArgumentException e) {
			}catch(Exception e){
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		User selfUser = new User();
		selfUser.uid = SecretApp.getUserId(context);
		selfUser.avatar = SecretApp.getAvatar(context);
		selfUser.f_original_login = SecretApp.getLogin(context);
		selfUser.name = SecretApp.getLogin(context);
		data.add(selfUser);
		return data;
	}

	/**
	 * Last parsed friend cache, replaced on every reset.
	 */
	JSONArray cacheArray;
	private void resetFriendListData() throws JSONException {
		cacheArray = new JSONArray(mSharedPreferences.getString(TAG_FRIEND_LIST_CACHE, "[]"));
		// Child 1 shows the list and child 0 the empty hint; onResume treats child 0 as the cue to
		// try loading again.
		if(cacheArray.length() > 0){
			viewSwithcer.setDisplayedChild(1);
		}else{
			viewSwithcer.setDisplayedChild(0);
		}
		Gson gson = SystemUtils.getGson();
		data.clear();
		try {
			data.addAll((Collection<? extends User>) gson.fromJson(
					cacheArray.toString(), new TypeToken<List<User>>() {
					}.getType()));

		}catch (UnsupportedOperationException|ClassCastException|IllegalArgumentException e) {
		}catch(Exception e){
		}
		
		adapter.notifyDataSetChanged();
		// Writes each friend's current name into both message caches so older entries show it;
		// each call commits on its own, so n friends cause up to 2n commits.
		for (int n = 0; n < data.size(); n++) {
			updateUserNameInSystemMessage(data.get(n).uid, data.get(n).name);
			updateUserNameInMessage(data.get(n).uid, data.get(n).name);
		}
		// Sent after the caches are rewritten, so receivers read the updated names.
		Intent intent = new Intent("action_system_message_reset_data_only");
		sendBroadcast(intent);
	}

	/**
	 * Checks only the loaded list, which, unlike getFriendListData, has no self entry appended.
	 */
	private boolean isFriend(int uid) {
		for (int n = 0; n < data.size(); n++) {
			if (data.get(n).uid == uid)
				return true;

		}
		return false;
	}

	/**
	 * Returns true at the first cached friend whose counts differ; JSON that cannot be parsed
	 * yields false.
	 */
	public static boolean isNeedToNotify(Context context) {
		try {
			JSONArray cacheArray = new JSONArray(context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE).getString(TAG_FRIEND_LIST_CACHE, "[]"));
			for (int n = 0; n < cacheArray.length(); n++) {
				if (hasNewMessage(context, cacheArray.optJSONObject(n).optInt("uid"), context.getSharedPreferences("secret_app",
						Context.MODE_PRIVATE))) {
					return true;
				}
			}
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	// A friend has new messages when the cached message count differs from the last stored count
	public static boolean hasNewMessage(Context context, int uid,
			SharedPreferences mSharedPreferences) {
		// Both counts default to 0, so a friend missing from both caches reads as unchanged;
		// stored 3 with 5 cached messages gives true, and so does stored 5 with 3, since any
		// difference counts.
		int storedNum = getStoredMessageNum(mSharedPreferences, uid);
		int actualNum = getActualMessageNum(context, mSharedPreferences, uid);

		return storedNum != actualNum;
	}

	private void initViews() throws JSONException{
		viewSwithcer = (ViewSwitcher) findViewById(R.id.view_switcher);
		resetFriendListData();
		text_view_hint = (TextView) findViewById(R.id.text_view_hint);
		layout_hint = findViewById(R.id.layout_hint);
		if (!ThemeSettingActivity.isNightMode(getContext())) {
			text_view_hint.setTextColor(getResources().getColor(R.color.text_color));
			layout_hint.setBackgroundResource(R.drawable.dbsh);
		}
	}

	@Override
	protected void onResume() {
		// Reloads only while the empty view is shown, so a filled list is not parsed again on
		// every resume.
		if(viewSwithcer.getDisplayedChild() == 0){
			try {
				resetFriendListData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	/**
	 * Returns num from the first entry whose fid matches, or 0 when none matches or the stored
	 * string is not valid JSON.
	 */
	public static int getStoredMessageNum(SharedPreferences mSharedPreferences,
			int friendUid) {
		JSONArray array;
		try {
			array = new JSONArray(mSharedPreferences.getString(
					TAG_MESSAGE_NUM_CACHE, "[]"));
			for (int n = 0; n < array.length(); n++) {
				if (array.optJSONObject(n).optInt("fid") == friendUid) {
					return array.optJSONObject(n).optInt("num");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Counts the messages in the "data" array of the first conversation entry with a matching fid,
	 * under a key taken from ConversationActivityForRongYun; returns 0 when there is no match.
	 */
	public static int getActualMessageNum(Context context, SharedPreferences mSharedPreferences,
			int friendUid) {
		JSONArray array;
		try {
			array = new JSONArray(mSharedPreferences.getString(ConversationActivityForRongYun.getMessageCache(context),
					"[]"));
			for (int n = 0; n < array.length(); n++) {

				JSONObject object = array.optJSONObject(n);
				if (object.optInt("fid") == friendUid) {
					JSONArray msgArray = object.optJSONArray("data");
					return msgArray.length();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Updates the first entry with a matching fid in place, or appends a new {fid, num} entry;
	 * either path commits synchronously.
	 */
	public static void updateStoredMessageNum(
			SharedPreferences mSharedPreferences, int friendUid, int num) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		JSONArray array;
		try {
			array = new JSONArray(mSharedPreferences.getString(
					TAG_MESSAGE_NUM_CACHE, "[]"));
			for (int n = 0; n < array.length(); n++) {
				if (array.optJSONObject(n).optInt("fid") == friendUid) {
					// optJSONObject returns the object held by the array, so this put changes the
					// array before it is serialised.
					array.optJSONObject(n).put("num", num);
					editor.putString(TAG_MESSAGE_NUM_CACHE, array.toString());
					editor.commit();
					return;
				}
			}
			JSONObject object = new JSONObject();
			object.put("fid", friendUid);
			object.put("num", num);
			array.put(object);
			editor.putString(TAG_MESSAGE_NUM_CACHE, array.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Renames every system-message entry with a matching fid, and writes the array back even when
	 * nothing matched; JSON errors are dropped silently.
	 */
	private void updateUserNameInSystemMessage(int fid, String userName) {
		String systemCache = mSharedPreferences.getString(
				"system_message_cache", "[]");
		try {
			JSONArray systemCacheArr = new JSONArray(systemCache);
			for (int m = 0; m < systemCacheArr.length(); m++) {
				JSONObject objectSystem = systemCacheArr.optJSONObject(m);
				if (fid == objectSystem.optInt("fid")) {
					objectSystem.put("f_login", userName);
				}
			}
			editor.putString(
					"system_message_cache",
					systemCacheArr.toString());
			editor.commit();
		} catch (JSONException e) {
		}
	}

	/**
	 * Only the first conversation entry with a matching fid is changed, but every message in it
	 * gets the name. The broadcast is sent only when such an entry exists; fid 42 is sent as the
	 * string ["42"].
	 */
	private void updateUserNameInMessage(int fid, String userName) {
		String messageCache = mSharedPreferences.getString(
				ConversationActivityForRongYun.getMessageCache(getContext()),
				"[]");
		try {
			JSONArray array = new JSONArray(messageCache);
			JSONObject messageData = null;
			for (int n = 0; n < array.length(); n++) {
				JSONObject item = array.optJSONObject(n);
				if (item.optInt("fid") == fid) {
					messageData = item;
					break;
				}
			}
			if (messageData != null) {
				JSONArray messageArr = messageData.optJSONArray("data");
				for (int i = 0; i < messageArr.length(); i++) {
					JSONObject obj = messageArr.optJSONObject(i);
					obj.put("f_login", userName);
				}
				editor.putString(ConversationActivityForRongYun.getMessageCache(getContext()), array.toString());
				editor.commit();
				Intent intent = new Intent("action_my_conversation_reset_message");
				JSONArray array2 = new JSONArray();
				array2.put(fid + "");
				intent.putExtra("extra_friend_ids", array2.toString());
				sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Colours are matched to views by index, so GRAY is the old colour given for the hint view.
	 */
	void resetTextViewColors() {
		TextView[] changeColorTextViews = new TextView[] { text_view_hint };
		int[] oldColors = new int[] { Color.GRAY };
		SystemUtils.resetTextColor(this, changeColorTextViews, oldColors);
	}

	/**
	 * Lets the anonymous receiver reach the activity, since this inside the receiver refers to the
	 * receiver itself.
	 */
	public Context getContext(){
		return this;
	}

}
