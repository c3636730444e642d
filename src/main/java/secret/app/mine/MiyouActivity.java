/*
 * Shows the user's friend list, parsed from a JSON array cached in shared preferences, and keeps
 * the other local caches in step with it. On create, and whenever the
 * "action_system_message_reset_data" broadcast arrives, resetFriendListData refills the list
 * behind the adapter, toggles the empty hint, writes each friend's current name into the
 * system-message and conversation caches, then broadcasts "action_system_message_reset_data_only".
 * The static helpers decide whether any friend has new messages by comparing a stored per-friend
 * message count with the count found in the conversation cache, and updateStoredMessageNum records
 * a new count. The receiver registered in initViews is unregistered in onDestroy.
 */
package secret.app.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.miyou.FriendListActivity;
import secret.app.miyou.FriendListAdapter;
import secret.app.model.User;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SystemUtils;

/**
 * 消息的主界面
 */
public class MiyouActivity extends DefaultActivity {

	/**
	 * Preferences key holding the friend list as a JSON array of user objects; isNeedToNotify
	 * reads the same key and takes each entry's "uid".
	 */
	public static final String TAG_FRIEND_LIST_CACHE = "friend_list_cache";
	/**
	 * Preferences key holding a JSON array of {"fid", "num"} objects, one per friend, each with
	 * the message count last recorded for that friend.
	 */
	public static final String TAG_MESSAGE_NUM_CACHE = "tag_friend_list_message_num_cache";
	FriendListAdapter adapter;
	ListView listView;
	TextView title;
	View layout_hint;
	TextView text_view_hint;
	private IntentFilter intentFilter = new IntentFilter();

	JSONArray cacheArray ;
	/**
	 * This same list instance is handed to the adapter in initViews, so resetFriendListData clears
	 * and refills it instead of replacing it; a new list would leave the adapter showing the old
	 * one.
	 */
	List<User> data = new ArrayList<User>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miyou);
		initViews();
		try{
			// Must run after initViews, because it uses the adapter and layout_hint created there.
			// A JSONException leaves the list empty and the hint unchanged.
			resetFriendListData();
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	void initViews(){
		listView = (ListView)findViewById(R.id.list_view_system_message);
		adapter = new FriendListAdapter(data ,this ,0);
		listView.setAdapter(adapter);
		layout_hint = findViewById(R.id.layout_hint);
		intentFilter.addAction("action_system_message_reset_data");
		intentFilter.addAction("action_night_mode_changed");
		// The receiver field is initialised at its declaration, so it already exists here; it
		// stays registered until onDestroy.
		registerReceiver(receiver ,intentFilter);

		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.friend_title);

	}

	private void resetFriendListData() throws JSONException{
		// A missing key falls back to "[]", which gives an empty list and shows the hint;
		// malformed JSON throws to the caller before the list is touched.
		cacheArray = new JSONArray(mSharedPreferences.getString(TAG_FRIEND_LIST_CACHE ,"[]"));
		// The hint depends on the raw array length, checked before the Gson conversion below.
		if (cacheArray.length() > 0){
			hideEmptyHint();
		}else{
			showEmptyHint();
		}
		Gson gson = SystemUtils.getGson();
		data.clear();
		try {
			// Every exception from the conversion is swallowed, so a failed parse leaves data
			// empty after the clear above.
			data.addAll((Collection<? extends User>) gson.fromJson(cacheArray.toString(), new TypeToken<List<User>>() {
			}.getType()));
		}catch (UnsupportedOperationException e){

		}catch (ClassCastException e){

		}catch (IllegalArgumentException e){

		}catch (Exception e){

		}
		adapter.notifyDataSetChanged();

		// For each friend both caches are read, rewritten and committed separately, so n friends
		// cause 2n commits.
		for (int n = 0 ; n < data.size() ; n++){
			updateUserNameInSystemMessage(data.get(n).uid, data.get(n).name);
			updateUserNameInMessage(data.get(n).uid, data.get(n).name);
		}

		// Sent only after both caches have been rewritten, so listeners read the new names.
		Intent intent = new Intent("action_system_message_reset_data_only");
		sendBroadcast(intent);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_system_message_reset_data")){
				try {
					resetFriendListData();
				}catch (JSONException e){
					e.printStackTrace();
				}
			}else if (action.equals("action_night_mode_changed")){
				// Redraws the rows so they pick up the current theme.
				adapter.notifyDataSetChanged();

				// Only the switch to day mode restyles the hint; switching to night mode changes
				// nothing here. text_view_hint is null-checked, layout_hint is not.
				if (!ThemeSettingActivity.isNightMode(MiyouActivity.this.getContext())){
					if (text_view_hint != null){
						text_view_hint.setTextColor(getResources().getColor(R.color.text_color));
					}
					layout_hint.setBackgroundResource(R.drawable.dbsh);
				}
			}
		}
	};

	private boolean isFriend(int uid){
		for (int n = 0 ; n < data.size() ; n++){
			if (data.get(n).uid == uid){
				return true;
			}
		}
		return false;
	}

	/**
	 * Static so it works without this screen: it opens the "secret_app" preferences itself and
	 * returns true at the first friend whose counts differ, false for an empty list or a parse
	 * failure.
	 */
	public static boolean isNeedToNotify(Context context){
		try {
			SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app",
					Context.MODE_PRIVATE);
			JSONArray cacheArray = new JSONArray(mSharedPreferences.getString(TAG_FRIEND_LIST_CACHE ,"[]"));
			for (int n = 0 ;n < cacheArray .length() ;n ++){
				// optInt yields 0 when an entry has no "uid", so such an entry is checked as uid
				// 0.
				if (hasNewMessage(context ,cacheArray.optJSONObject(n).optInt("uid"),mSharedPreferences)){
					return true;
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 给定用户id ，查询是否与该用户有新消息
	 * @param context
	 * @param uid
	 * @return
     */
	public static boolean hasNewMessage(Context context, int uid ,SharedPreferences mSharedPreferences){
		// Both counts come from FriendListActivity's methods, not from the same-named ones in this
		// class.
		int storedNum = FriendListActivity.getStoredMessageNum(mSharedPreferences ,uid);
		int actualNum = FriendListActivity.getActualMessageNum(context ,mSharedPreferences , uid);
		// Any difference counts as new: stored 5 against actual 7 gives true, and so does stored 7
		// against actual 5.
		if (storedNum == actualNum){	//说明没有新消息
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 查询缓存中记录的与给定用户的消息条数
	 * @param mSharedPreferences
	 * @param friendUid
	 * @return
     */
	public static int getStoredMessageNum(SharedPreferences mSharedPreferences , int friendUid){
		try{
			JSONArray array = new JSONArray(mSharedPreferences.getString(TAG_MESSAGE_NUM_CACHE ,"[]"));
			for (int n = 0 ;n < array.length() ; n++){
				// The first entry with a matching fid wins; no match or a parse failure returns 0.
				if (array.optJSONObject(n).optInt("fid") == friendUid){
					return array.optJSONObject(n).optInt("num");
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 *   查询本地的消息记录，给定Context，查询当前给定用户(friendUid)有多少条消息记录(我发送出去的和对方发送过来的都包括)
	 * @param sharedPreferences
	 * @param friendUid
	 * @return
     */
	public static int getActualMessageNum(Context context , SharedPreferences sharedPreferences , int friendUid){
		try {
			// The cache key comes from ConversationActivityForRongYun.getMessageCache for this
			// context; each entry is {"fid", "data": [...]}, and the count is the length of the
			// first matching entry's data array, for example 3 messages give 3.
			JSONArray array = new JSONArray(sharedPreferences.getString(ConversationActivityForRongYun.getMessageCache(context) ,"[]"));
			for (int n = 0 ;n < array.length() ;n ++){
				JSONObject object = array.optJSONObject(n);
				if (object.optInt("fid") == friendUid){
					JSONArray msgArray = object.optJSONArray("data");
					return  msgArray.length();
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return 0;
	}



	/**
	 * 修改缓存，把给定的fid 和 num 写入 TAG_MESSAGE_NUM_CACHE
	 * @param mSharedPreferences
	 * @param friendUid
	 * @param num
     */
	public static void updateStoredMessageNum(SharedPreferences mSharedPreferences , int friendUid , int num){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		try{
			// Updates in place or appends: with the cache [{"fid":3,"num":2}], a call with (3, 5)
			// gives [{"fid":3,"num":5}], and a call with (4, 1) appends {"fid":4,"num":1}. commit
			// writes synchronously before returning.
			JSONArray array = new JSONArray(mSharedPreferences.getString(TAG_MESSAGE_NUM_CACHE ,"[]"));
			for (int n = 0 ;n < array.length() ; n++){
				if (array.optJSONObject(n).optInt("fid") == friendUid){
					array.optJSONObject(n).put("num" , num);
					editor.putString(TAG_MESSAGE_NUM_CACHE ,array.toString());
					editor.commit();
					return ;
				}
			}
			JSONObject object = new JSONObject();
			object.put("fid" ,friendUid);
			object.put("num" ,num);
			array.put(object);
			editor.putString(TAG_MESSAGE_NUM_CACHE ,array.toString());
			editor.commit();
		}catch (JSONException e){
			e.printStackTrace();
		}
	}


	/**
	 * 修改系统消息缓存， 找到 fid 是 给定值的对象， 将其f_login属性修改为 userName
	 * @param fid
	 * @param userName
	 */
	private void updateUserNameInSystemMessage(int fid ,String userName){
		String systemCache = mSharedPreferences.getString("system_message_cache" , "[]");
		try {
			JSONArray systemCacheArr = new JSONArray(systemCache);
			// Every entry with a matching fid is changed, not only the first.
			for (int m = 0; m<systemCacheArr.length();m++){
				JSONObject objectSystem = systemCacheArr.optJSONObject(m);
				if (fid == objectSystem.optInt("fid")){
					objectSystem.put("f_login",userName);
				}
			}
			// The cache is written back even when no entry matched; JSON errors are dropped
			// silently.
			editor.putString("system_message_cache",systemCacheArr.toString());
			editor.commit();
		}catch (JSONException e){}
	}

	/**
	 * 修改会话消息缓存中与给定用户的所有消息的f_login属性，并通知会话界面刷新
	 * @param fid
	 * @param userName
     */
	private void updateUserNameInMessage(int fid ,String userName){
		String messageCache = mSharedPreferences.getString(ConversationActivityForRongYun.getMessageCache(getContext()) ,"[]");
		try{
			JSONArray array = new JSONArray(messageCache);
			JSONObject messageData = null ;
			// Only the first conversation entry for this fid is used, and every message in its
			// data array gets the new name.
			for (int n = 0 ;n < array.length() ;n++){
				JSONObject item =  array.optJSONObject(n);
				if (item.optInt("fid") == fid){
					messageData = item;
					break;
				}
			}
			if (messageData != null){
				JSONArray messageArr = messageData.optJSONArray("data");
				for (int n = 0 ;n < messageArr.length() ;n++){
					messageArr.optJSONObject(n).put("f_login" , userName );
				}
				editor.putString(ConversationActivityForRongYun.getMessageCache(getContext()), array.toString());
				editor.commit();

				// Sent only when a matching conversation exists; the extra is a JSON array holding
				// the id as a string, so fid 42 gives ["42"].
				Intent intent = new Intent("action_my_conversation_reset_message");
				JSONArray array2 = new JSONArray();
				array2.put(""+fid);
				intent.putExtra("extra_friend_ids",array2.toString());
				sendBroadcast(intent);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public void showEmptyHint(){
		layout_hint.setVisibility(View.VISIBLE);
	}

	public void hideEmptyHint(){
		layout_hint.setVisibility(View.GONE);
	}
}
