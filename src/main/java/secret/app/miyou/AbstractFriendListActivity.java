/*
 * Base screen for a server-backed list of users. Subclasses supply the request path, cache key,
 * list type and title. On creation it binds and themes the views, shows whatever list is already
 * cached under the subclass's key, and then starts a background GET. The handler stops the
 * spinning refresh button, stores the response's "lists" array under that key on success, and
 * rebuilds the shown rows from the cache. The list caches live in the inherited mSharedPreferences
 * and editor, and static helpers read and update per-friend message counts in preferences.
 */
package secret.app.miyou;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.User;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;

public abstract class AbstractFriendListActivity extends DefaultActivity {

	/**
	 * This is the key that isNeedToNotify scans, and its value is a JSON array of objects that
	 * carry "uid".
	 */
	public static final String TAG_FRIEND_LIST_CACHE = "friend_list_cache";
	/**
	 * This is the same key string that updateStoredMessageNum writes, and it holds objects with
	 * "fid" and "num".
	 */
	public static final String TAG_MESSAGE_NUM_CACHE = "tag_friend_list_message_num_cache";
	/**
	 * These list types reach FriendListAdapter through getType.
	 */
	public static final int TYPE_FRIEND_LIST = 100;
	public static final int TYPE_BLACK_LIST = 101;

	ListView list_view_friend;
	View layout_back;
	Button button_right;
	private ImageButton refresh_button;
	TextView title;
	/**
	 * These are the rows handed to the adapter; resetFriendListData clears and refills the list in
	 * place from the cache.
	 */
	List<User> data  = new ArrayList<User>();
	FriendListAdapter adapter;
	RelativeLayout layout_empty;
	ImageView image_empty;
	TextView text_empty;
	JSONArray cacheArray;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_refresh_friend_list);
		// initViews must run first. It binds refresh_button, which getFriendList starts spinning
		// at once, and it shows the cached rows before the network reply arrives.
		initViews();
		getFriendList();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	public void onClickTitle(View v) {

	}

	public void getFriendList() {
		startRotateRefreshButton();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Any exception from the request or the JSON parse turns into what = 5. The
				// finally block posts the message in every case, so the handler always runs and
				// stops the spinner.
				Message msg = new Message();
				try {
					String result = NetUtil.get(getContext(),Contants.BASE_URL_ARR,getURL());
					JSONObject object = new JSONObject(result);
					msg.what = 1;
					// optJSONArray yields null when "lists" is missing or is not an array, and the
					// handler treats that as nothing to update.
					msg.obj = object.optJSONArray("lists");
				} catch (Exception e) {
				msg.what = 5;
					e.printStackTrace();
				} finally {
					handlerGetFriendList.sendMessage(msg);
				}
			}
		}).start();

	}

	public abstract String getURL();

	public abstract int getType();

	public abstract String getEmptyHint();

	public String getTitleText() {
		return getString(R.string.friend_list);
	}

	public boolean isRightButtonVisibile() {
		return false;
	}

	public String getRightButtonText() {
		return "";
	}

	public void onRightButtonClicked() {

	}

	public abstract String getCacheTag();

	private void startRotateRefreshButton(){
		// Cancels any spin still running before starting a new one.
		if (refresh_button.getAnimation() != null) {
			refresh_button.getAnimation().cancel();
		}
		// The button makes one full turn about its centre every 1500 ms. With 100 repeats it runs
		// at most 101 turns, about 151.5 seconds, unless afterLoading cancels it first.
		RotateAnimation rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1500);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(100);
		refresh_button.startAnimation(rotateAnimation);
	}

	public void afterLoading() {
		if (refresh_button.getAnimation() != null) {
			refresh_button.getAnimation().cancel();
		}
		refresh_button.setVisibility(View.VISIBLE);
	}

	Handler handlerGetFriendList = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The spinner is stopped before the result is inspected, so it also stops on failure
			// and on the early return.
			afterLoading();
			if (msg.what == 1) {
				// A success without a "lists" array returns here, leaving both the cache and the
				// shown rows as they were.
				if(msg.obj == null){
					return ;
				}
				JSONArray array = (JSONArray) msg.obj;
				
				if (editor != null) {
					editor.putString(getCacheTag(), array.toString());
					editor.commit();
				}
			} else {
				// On failure the stored value is written back unchanged, or "[]" if nothing was
				// stored, so the reload below falls back to the last cached rows.
				if (editor != null) {
					editor.putString(getCacheTag(), mSharedPreferences.getString(getCacheTag(), "[]"));
					editor.commit();
				}
			}

			try {
				resetFriendListData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	};

	private void initViews() {
		SharedPreferences preferences = getSharedPreferences("secret_app", 0);
		// Only the day branch restyles the top bar, list background, back button, title and right
		// button. In night mode those views keep what the layout sets.
		boolean result = preferences.getBoolean("tag_is_night_mode", false);
		RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		list_view_friend = (ListView)findViewById(R.id.list_view_friend);
		layout_back = findViewById(R.id.layout_back);
		ImageButton return_back = (ImageButton) findViewById(R.id.return_back);
		title = (TextView)findViewById(R.id.title);
		button_right = (Button)findViewById(R.id.button_right);
		refresh_button = (ImageButton)findViewById(R.id.refresh_button);
		layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
		image_empty = (ImageView) findViewById(R.id.image_empty);
		text_empty = (TextView) findViewById(R.id.text_empty);
		
		if (result) {
			refresh_button.setBackgroundResource(R.drawable.button_refresh);
			image_empty.setBackgroundResource(R.drawable.un_attention);
			text_empty.setTextColor(getContext().getResources().getColor(R.color.text_empty));
		} else {
			refresh_button.setBackgroundResource(R.drawable.button_refresh_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			list_view_friend.setBackgroundResource(R.drawable.bg_day);
			return_back.setBackgroundResource(R.drawable.back_day);
			title.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
			button_right.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
			image_empty.setBackgroundResource(R.drawable.un_atention_day);
			text_empty.setTextColor(getContext().getResources().getColor(R.color.text_empty_day));
		}
		
		// These are subclass hooks; by default the right button is GONE, with empty text and a
		// click that does nothing.
		if (isRightButtonVisibile()) {
			button_right.setVisibility(View.VISIBLE);
		} else {
			button_right.setVisibility(View.GONE);
		}
		button_right.setText(getRightButtonText());
		button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onRightButtonClicked();
			}
		});
	
		
		title.setText(getTitleText());
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AbstractFriendListActivity.this.finish();
			}
		});

		adapter = new FriendListAdapter(data,this,getType());
		list_view_friend.setAdapter(adapter);
		// The empty view replaces the list whenever the adapter has no rows, for example when the
		// cache is "[]".
		list_view_friend.setEmptyView(layout_empty);
		try {
			// Shows the cached rows at once, before the request from getFriendList returns.
			resetFriendListData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the cached friend list in the "secret_app" preferences and returns true at the first
	 * friend whose stored and actual message counts differ. A cache that is not a JSON array gives
	 * false.
	 */
	public static boolean isNeedToNotify(Context context) {
		try {
			JSONArray cacheArray = new JSONArray(context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getString(TAG_FRIEND_LIST_CACHE, "[]"));
			for (int index = 0; index < cacheArray.length(); index++) {
				if (hasNewMessage(context, cacheArray.optJSONObject(index).optInt("uid"), context.getSharedPreferences("secret_app", Context.MODE_PRIVATE))) {
					return true;
				}
			}
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Compares the two counts FriendListActivity reports for uid; for example, stored 3 and actual
	 * 5 gives true.
	 */
	public static boolean hasNewMessage(Context context, int uid,
			SharedPreferences mSharedPreferences) {
		int storedNum = FriendListActivity.getStoredMessageNum(
				mSharedPreferences, uid);
		int actualNum = FriendListActivity.getActualMessageNum(context,
				mSharedPreferences, uid);
		return storedNum != actualNum;
	}

	/**
	 * Throws JSONException before anything is cleared when the cached string is not a JSON array.
	 * The caller prints it, and the shown rows stay as they were.
	 */
	private void resetFriendListData() throws JSONException {
		cacheArray = new JSONArray(mSharedPreferences.getString(getCacheTag(), "[]"));
		Gson gson = SystemUtils.getGson();
		// Rows are cleared before parsing, so if Gson throws, the exception is swallowed and the
		// list ends up empty.
		data.clear();
		try {
			data.addAll((List<User>) gson.fromJson( cacheArray.toString(), new TypeToken<List<User>>(){}.getType()));
		} catch (UnsupportedOperationException e) {
		} catch (ClassCastException e) {
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Inserts or updates one friend's count and commits synchronously. With [{"fid":7,"num":2}],
	 * the call (7, 5) sets that entry's num to 5, while (9, 3) appends {"fid":9,"num":3}. Only the
	 * first entry matching the fid is changed.
	 */
	public static void updateStoredMessageNum(
			SharedPreferences mSharedPreferences, int friendUid, int i) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		try {
			JSONArray array = new JSONArray(mSharedPreferences.getString(
					"tag_friend_list_message_num_cache", "[]"));
			for (int j = 0; j < array.length(); j++) {
				if (array.optJSONObject(j).optInt("fid") == friendUid) {
					array.optJSONObject(j).put("num", i);
					editor.putString("tag_friend_list_message_num_cache",
							array.toString());
					editor.commit();
					return;
				}
			}
			JSONObject object = new JSONObject();
			object.put("fid", friendUid);
			object.put("num", i);
			array.put(object);
			editor.putString("tag_friend_list_message_num_cache",
					array.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets f_login on every system-message entry with this fid, then writes the cache back even
	 * when nothing matched.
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
			editor.putString("system_message_cache", systemCacheArr.toString());
			editor.commit();
		} catch (JSONException e) {
		}
	}

	/**
	 * Renames the sender in every message of the first conversation whose fid matches, saves the
	 * cache and broadcasts a reset for that friend. With no match, nothing is written or sent.
	 */
	private void updateUserNameInMessage(int fid, String userName) {
		String messageCache = mSharedPreferences.getString(
				ConversationActivityForRongYun.getMessageCache(getContext()),
				"[]");
		try {
			JSONArray array = new JSONArray(messageCache);
			JSONObject messageData = null;
			for (int m = 0; m < array.length(); m++) {
				JSONObject item = array.optJSONObject(m);
				if (item.optInt("fid") == fid) {
					messageData = item;
					break;
				}
			}
			if (messageData != null) {
				JSONArray messageArr = messageData.optJSONArray("data");
				for (int m = 0; m < messageArr.length(); m++) {
					messageArr.optJSONObject(m).put("f_login", userName);
				}
				editor.putString(
						ConversationActivityForRongYun.getMessageCache(getContext()),
						array.toString());
				editor.commit();
				// The extra is a JSON array of id strings; for example, fid 42 gives ["42"].
				Intent intent = new Intent("action_my_conversation_reset_message");
				JSONArray array2 = new JSONArray();
				array2.put(fid + "");
				intent.putExtra("extra_friend_ids",
						array2.toString());
				sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
