/*
 * Keeps the signed-in user's state for the whole process. Each setter writes one key in the
 * private preferences file secret_app with a synchronous commit, and several also copy the value
 * into a static field that the matching getter returns before it falls back to the file.
 * resetUserState spreads one server user JSON across these setters, and logout clears the identity
 * keys and the chat state. getUserInfo resolves a user id to a profile, either from the cached
 * friend list or, for the own id, from the stored login, avatar and gender. onCreate sets up image
 * loading, push message handling and the RongIM chat client with a portrait-click handler and a
 * user-info provider.
 */
package secret.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.message.PushAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.ConversationBehaviorListener;
import io.rong.imkit.RongIM.GetUserInfoProvider;
import io.rong.imlib.RongIMClient.ConversationType;
import io.rong.imlib.RongIMClient.Message;
import io.rong.imlib.RongIMClient.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.message.MessageActivity;
import secret.app.miyou.FriendListActivity;
import secret.app.model.Article;
import secret.app.model.Comment;
import secret.app.model.SecretUser;
import secret.app.model.User;
import secret.app.notification.MessageReceiveHandler;
import secret.app.profile.ProfileActivity;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;

/**
 * Most members are static and work without an instance; only getInstance depends on onCreate
 * having run.
 */
public class SecretApp extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the Application object has been
	 * created.
	 */
	public static SecretApp instrance;
	public static int NUM_ACTIVITY = 0;
	public static Article currentSecret = null;
	public static Comment postArticle = null ;
	public static String postContent = null ;
	public static boolean isInConversationActivity = false ;
	/**
	 * USER_NAME and PASSWORD cache the stored strings; while one is empty, its getter reads the
	 * preferences again on each call.
	 */
	public static String USER_NAME ="";
	public static String PASSWORD ="";
	/**
	 * Second-based value mirrored by setBornUnixTime; getBornYear treats both -1 and 0 as not
	 * loaded or unknown.
	 */
	public static int BORN_UNIX_TIME = -1;
	public static boolean HAS_REGISTERED = false;
	public static String TAG_PIAOLIUPING_NUMBER = "tag_piaoliuping_number";
	
	
	/**
	 * In-memory copies of stored values. Each getter treats its sentinel as not loaded and reads
	 * the file instead: -1 for ACTIVATED_AT and NEXT_REBORN_AT, -1 or 0 for USER_ID, null for
	 * LOGIN and SESSION_ID, and 0 for BIRTHDAY, GENDER and is_doctor.
	 */
	public static int USER_ID = -1;
	public static  String LOGIN = null;
	public static  int ACTIVATED_AT = -1;
	public static  long NEXT_REBORN_AT = -1;
	public static  String SESSION_ID = null;
	/**
	 * Written by setLoginType, but getLoginType does not read it and always reads the stored
	 * value.
	 */
	public static int LOGIN_TYPE = 0;
	public static int BIRTHDAY =0;
	public static int GENDER =0;
	public static int is_doctor = 0;
	public static Map<String, String>activityState=new HashMap<String, String>();
	public static boolean start=true;
	public static boolean hasNewVersion=false;
	public static SecretApp getInstance(){
		return instrance;
	}
	
	/**
	 * Keys in the secret_app preferences file; changing a key string leaves any data already
	 * stored under the old key unread.
	 */
	public static final String TAG_AVATAR = "tag_avatar_self";
	public static final String TAG_BIND_TYPE = "tag_bind_type";
	public static final String TAG_HAS_BINDED = "tag_has_binded_lalala";
	public static final String TAG_CURRENT_SECRET = "tag_current_secret";
	
	public static final String TAG_SESSION_ID = "tag_session_id";
	public static final String PERMISSION_BROADCAST = "secret.app.permission.BROADCAST";
	public static final String TAG_USER_NAME = "tag_user_name";
	public static final String TAG_PASSWORD = "tag_password";
	
	public static final String TAG_USER_ID = "tag_global_user_id";
	public static  final String TAG_LOGIN ="tag_global_login";
	public static  final String TAG_ACTIVATED_AT ="tag_global_activated_at";
	public static  final String TAG_NEXT_REBORN_AT ="tag_global_next_reborn_at";
	public static  final String TAG_LOGIN_TYPE ="tag_global_login_type";
	public static  final String TAG_BIRTHDAY ="tag_birthday";
	public static  final String TAG_GENDER ="tag_global_gender_gender2";
	public static  final String TAG_IS_DOCTOR ="tag_is_doctor_myself";
	
	/**
	 * These values equal the field names that resetUserState reads from the user JSON.
	 */
	public static final String REQUEST_TAG_SAY_HELLO_LIMIT = "say_hello_limit";
	public static final String REQUEST_TAG_SHARED = "has_shared";

	public static final String TAG_SHARED_SHARED_APP = "tag_shared_app";
	public static final String TAG_BORN_YEAR = "tag_born_year_unix";
	public static final String TAG_MY_LEVEL = "tag_my_level";
	public static final String TAG_HAS_STRANGER_SETTING = "tag_has_stranger_setting";
  
	public static final String TAG_ARTICLE_VISIBILITY = "tag_article_visibility";
	public static final String TAG_STRANGER_CONVERSATION_LIMIT  = "stranger_conversation_limit";
	public static final String SAVE_TAG_SAY_HELLO_LIMIT  = "tag_say_hello_limit";
	public static final String TAG_LIKE_NUM = "like_num";
	public static final String TAG_THANK_NUM = "thank_num";
	
	
	
	
	/**
	 * Defaults to 1 when nothing is stored; resetUserState only overwrites it when the user JSON
	 * text contains articles_visibility.
	 */
	public static int getArticleVisibility(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		int limit = mSharedPreferences.getInt(TAG_ARTICLE_VISIBILITY, 1);
		return limit;
	}
	
	public static void setArticleVisibility(Context context,int result){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_ARTICLE_VISIBILITY, result);
		// commit writes synchronously on the calling thread, so the value is on disk when the
		// setter returns; every setter here commits the same way.
		editor.commit();
		
	}
	
	public static void setLevel(Context context,int level){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_MY_LEVEL, level);
		editor.commit();
	}
	
	public static int getLevel(Context context){
			
		// The level reads as 1 until setLevel has stored one.
		int level = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_MY_LEVEL, 1);
		return level;
	}
	
	
	
	public static void setStrangerConversationLimit(Context context ,int limit){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_STRANGER_CONVERSATION_LIMIT, limit);
		editor.commit();
	}
	
	
/**
 * Stores the count under the like_num key; resetUserState fills it from the JSON field like.
 */
public static void setUpNum(Context context,int limit){
		
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		
		editor.putInt(TAG_LIKE_NUM, limit);
		editor.commit();
	}
	
      public static void setThankNum(Context context,int limit){
		
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		
		editor.putInt(TAG_THANK_NUM, limit);
		editor.commit();
	}
	
	/**
	 * Defaults to 0 when no thank count is stored.
	 */
	public static int getThankNum(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		return mSharedPreferences.getInt(TAG_THANK_NUM, 0);
	}
	
	
	/**
	 * Defaults to 0 when no like count is stored.
	 */
	public static int getUpNum(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		return mSharedPreferences.getInt(TAG_LIKE_NUM, 0);
	}
	
	
	
	/**
	 * Defaults to 1 when nothing is stored, the same default that descreaseConversationLimit uses.
	 */
	public static int getStrangerConversationLimit(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		int limit = mSharedPreferences.getInt(TAG_STRANGER_CONVERSATION_LIMIT, 1);
		return limit;
	}
	
	public static void descreaseConversationLimit(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		// This read defaults to 1, like getStrangerConversationLimit, so a first decrement with
		// nothing stored writes 0. There is no lower bound.
		int limit = mSharedPreferences.getInt(TAG_STRANGER_CONVERSATION_LIMIT, 1);
		--limit;
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_STRANGER_CONVERSATION_LIMIT, limit);
		editor.commit();
		// The server is told only after the local write, and all four callbacks are empty, so the
		// decremented value stays stored whether the request succeeds, fails or never finishes.
		SecretClient.set_stranger_conversation_limit(context, new SimpleJSONResponseHandler(){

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
	
	/**
	 * optString and optInt return an empty string or 0 for missing keys, so an absent field
	 * overwrites its stored value with that default. message_hint and the three checks at the end
	 * are the exceptions.
	 */
	public static  void resetUserState(Context context,String userInfo){
		
		
		try {
			// Only parsing can throw JSONException here; on malformed input the stack trace is
			// printed and no setter runs.
			JSONObject object = new JSONObject(userInfo);
			setLogin(context, object.optString("login"));
			// The server value is in seconds and is stored in milliseconds, e.g. 1500000000
			// becomes 1500000000000; a missing field stores 0.
			setNextRebornAt(context, object.optLong("UNIX_TIMESTAMP(next_reborn_at)")*1000);
			setSessionId(context, object.optString("sessionid"));
			setGender(context, object.optInt("gender"));
			// This call writes born_year, and the later call with birthday replaces it, so
			// TAG_BORN_YEAR ends up holding the birthday value.
			setBornUnixTime(context, object.optInt("born_year"));
			setAvatar(context, object.optString("avatar"));
			setSayHelloLimit(context, object.optInt("say_hello_limit"));
			setSharedApp(context, object.optInt("has_shared"));
			setUserId(context, object.optInt("uid"));
			setBornUnixTime(context, object.optInt("birthday"));
			setBindType(context, object.optInt("bind_type"));
			// The login type is taken from the same bind_type field as the bind type on the line
			// above.
			setLoginType(context, object.optInt("bind_type"));
			setBirthday(context, object.optInt("birthday"));
			setIsDoctor(context, object.optInt("doctor"));
			setPiaoEnabled(context, object.optInt("drift_bottle_switch"));
			setPiaoType(context, object.optInt("drift_bottle_type"));
			setStrangerMessageSwitch(context, object.optInt("stranger_information_switch"));
			setBindTypes(context, object.optString("binds"));
			setStrangerConversationLimit(context, object.optInt("stranger_conversation_limit"));
			setUpNum(context, object.optInt("like"));
			setThankNum(context, object.optInt("thank"));
			String message_hint = object.optString("message_hint");
			// An empty or missing hint leaves the previously stored hint untouched.
			if(message_hint != null && message_hint.length() > 0)Contants.setNewMessageHint(context, message_hint);
			// These three checks search the raw JSON text for the field name, so a missing field
			// keeps its stored value instead of being reset to 0. A match anywhere in the text,
			// even inside another value, also triggers the write.
			if(object.toString().contains("level"))setLevel(context, object.optInt("level"));
			if(userInfo.contains("registered"))setHasBinded(context, object.optInt("registered"));
			if(userInfo.contains("articles_visibility")) setArticleVisibility(context,object.optInt("articles_visibility"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
    /**
     * Defaults to 0 when nothing is stored.
     */
    public static int getSharedApp(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		int limit = mSharedPreferences.getInt(TAG_SHARED_SHARED_APP, 0);
		return limit;
	}
	
public static void setSharedApp(Context context,int shared){
		
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		
		editor.putInt(TAG_SHARED_SHARED_APP, shared);
		editor.commit();
		
	}
	
	public static String getAvatar(Context context){
		return context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getString(TAG_AVATAR, "");
	}
	/**
	 * Clears the stored login, password, user id and avatar, disconnects the chat and cancels all notifications.
	 */
	public static void logout(Context context){
		// LOGIN becomes an empty string rather than null, so getLogin returns it without reading
		// the file and hasUser then reports false.
		setLogin(context, "");
		setPassword(context, "");
		// Storing 0 makes getUserId fall back to the file, which now also holds 0.
		setUserId(context, 0);
		setAvatar(context, "");
		DataUtil.resetRongMessageSendCache(context);
		RongIM.getInstance().disconnect(false);
		MessageActivity.clearNotificationNumber(context);
		// cancelAll removes every notification this app has posted, not only chat notifications.
		NotificationManager mgr = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		mgr.cancelAll();
	}
	
	/**
	 * Decrements only when the count is non-zero: 3 becomes 2 and 0 stays 0. The check is != 0, so
	 * a stored negative value still decreases.
	 */
	public static void decreaseLimit(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		int limit = mSharedPreferences.getInt(SAVE_TAG_SAY_HELLO_LIMIT, 0);
		if(limit != 0){
			Editor editor = mSharedPreferences.edit();
			editor.putInt(SAVE_TAG_SAY_HELLO_LIMIT, limit - 1);
			editor.commit();
		}
	}
	
	public static int getSayHelloLimit(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		int limit = mSharedPreferences.getInt(SAVE_TAG_SAY_HELLO_LIMIT, 0);
		return limit;
	}
	
	
	public static void setSayHelloLimit(Context context,int limit){
		
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		
		editor.putInt(SAVE_TAG_SAY_HELLO_LIMIT, limit);
		editor.commit();
	}
	
	public static void setAvatar(Context context,String avatar){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putString(TAG_AVATAR, avatar);
		editor.commit();
		
	}
	
	
	public static void setHasBinded(Context context,int hasBinded){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_HAS_BINDED, hasBinded);
		editor.commit();
	}

	
	/**
	 * Returns -1 when no bind type has been stored.
	 */
	public static int getBindType(Context context){
		return	context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_BIND_TYPE, -1);
	}
	
	public static void setBindType(Context context,int bindType){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_BIND_TYPE, bindType);
		editor.commit();
	}
	
	/**
	 * Returns 0 when nothing is stored.
	 */
	public static int getHasBinded(Context context){
		return context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_HAS_BINDED, 0); 
	}
	
	
	/**
	 * getBornYear reads this value as seconds since the epoch, not as a calendar year.
	 */
	public static void setBornUnixTime(Context context ,int bornYear){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		BORN_UNIX_TIME = bornYear;
		editor.putInt(TAG_BORN_YEAR, bornYear);
		editor.commit();
	}
	
	public static String getBornYear(Context context){
		// The static copy is refreshed from the file only while it is -1 or 0. After one non-zero
		// read, later changes reach it only through setBornUnixTime.
		if(BORN_UNIX_TIME == -1 || BORN_UNIX_TIME ==0) BORN_UNIX_TIME = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_BORN_YEAR, 0); 
		Calendar calendar = Calendar.getInstance();
		double time = 0;	
		String s = "";
		// An unknown or unset value returns the fixed placeholder text instead of a year.
		if(BORN_UNIX_TIME == 0 || BORN_UNIX_TIME ==-1) s = "未知";
			else {
				// The multiplication is done in double so that seconds times 1000 cannot overflow
				// int. Double holds every such millisecond value exactly. The year is read in the
				// default time zone.
				time = BORN_UNIX_TIME*1000.0;
				calendar.setTimeInMillis((long)time);
				// For example, 86400 seconds becomes 86,400,000 ms, and the returned text is 1970.
				s += calendar.get(Calendar.YEAR);
			}
		
		
		return s;
	}
	
	
	
	public static void setUserName(Context context,String userName){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putString(TAG_USER_NAME, userName);
		USER_NAME = userName;
		 
		// Logs the name at debug level on every call.
		Log.d("bind_test", "set user name"+userName);
		editor.commit();
	}
	
	
	
	/**
	 * Each of these three checks calls its getter twice, and an empty string counts as absent just
	 * like null.
	 */
	public static boolean isBinded(Context context){
		return (getUserName(context)!=null && getUserName(context).length()>0);
	}
	
	
	public static boolean isLogined(Context context){
		return (getPassword(context)!=null && getPassword(context).length()>0);
	}
	
	
	public static boolean hasUser(Context context){
		return (getLogin(context)!=null && getLogin(context).length()>0);
	}
	
	
	public static String getUserName(Context context){
		 // Only a non-empty cached name is reused, so while the name is empty every call reads the
		 // file again.
		 if(USER_NAME == null || USER_NAME.length() ==0) USER_NAME =context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getString(TAG_USER_NAME, "");
		
		 return USER_NAME;
	}
	
	public static void setPassword(Context context,String password){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putString(TAG_PASSWORD, password);
		PASSWORD = password;
		editor.commit();
		
	}
	
	public static String getPassword(Context context){
		// The same caching rule as getUserName: an empty password in memory triggers a file read.
		if(PASSWORD ==null || PASSWORD.length() == 0) PASSWORD = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getString(TAG_PASSWORD, "");
		return PASSWORD;
	}
	

	public static int getActivatedAt(Context context){
		// The file default of 0 is returned but not cached, so until setActivatedAt runs every
		// call reads the file.
		return ACTIVATED_AT == -1 ? (context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_ACTIVATED_AT, 0)) : (ACTIVATED_AT);
	}
	
	public static void setActivatedAt(Context context,int activatedAt){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_ACTIVATED_AT, activatedAt);
		editor.commit();
		ACTIVATED_AT = activatedAt;
	}
	

	public static long getNextRebornAt(Context context){
		// Holds milliseconds when written through resetUserState; returns 0 when nothing is
		// stored.
		return NEXT_REBORN_AT == -1 ? (context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getLong(TAG_NEXT_REBORN_AT, 0)  ): (NEXT_REBORN_AT);
	}
	
	public static void setNextRebornAt(Context context,long nextRebornAt){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putLong(TAG_NEXT_REBORN_AT, nextRebornAt);
		editor.commit();
		NEXT_REBORN_AT = nextRebornAt;
	}
	
	
	public static void setSessionId(Context context,String sessionId){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		SESSION_ID =sessionId;
		editor.putString(TAG_SESSION_ID , sessionId);
		editor.commit();
	}
	
	public static String getSessionId(Context context){
		// Only null triggers the file read, and the file value is not copied back into SESSION_ID;
		// after setSessionId with an empty string, that empty string comes from memory.
		return SESSION_ID ==  null ? (context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getString(TAG_SESSION_ID, ""))
			: (SESSION_ID);
	}
	
	
	
	public static int getUserId(Context context){
		// A 0 from the file means no user. Because logout stores 0, every call after it keeps
		// reading the file.
		return USER_ID != -1 && USER_ID !=0 ? USER_ID : (context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_USER_ID, 0));
	}
	
	/**
	 * Also true for the current user's own id, because getUserInfo builds a profile for it instead
	 * of searching the friend list.
	 */
	public static boolean isFriend(Context context, int fid) {
		return getUserInfo(context, fid) != null;
	}
	
	/**
	 * Looks the user up in the cached friend list; for the current user a
	 * profile is built from the stored login, avatar and gender.
	 */
	public static SecretUser getUserInfo(Context context,int uid){
		List<SecretUser> data = new ArrayList<SecretUser>();
		SharedPreferences mSharedPreferences  = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		try {
			// The cache is JSON array text that defaults to "[]". Passing it through JSONArray and
			// back to text only confirms it is valid JSON before Gson maps it.
			JSONArray cacheArray = new JSONArray(mSharedPreferences.getString("friend_list_cache", "[]"));
			Gson gson = SystemUtils.getGson();
			data.clear();
			try {
				// Any Gson failure is swallowed and leaves data empty, so the lookup then returns
				// null for every other user.
				data.addAll((Collection<? extends SecretUser>) gson.fromJson(
						cacheArray.toString(),
						new TypeToken<List<SecretUser>>() {
						}.getType()));
			} catch (UnsupportedOperationException | ClassCastException
					| IllegalArgumentException e) {
			} catch (Exception e) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// With a stored id of 42, uid 42 returns a profile built from stored values and uid 7 is
		// searched in the cache. With no stored user, getUserId returns 0, so a uid of 0 takes the
		// own-profile branch.
		if(uid != getUserId(context)){
			for(int n=0;n<data.size();n++){
				SecretUser item = data.get(n);
				if(item.uid ==uid){
					return item;
				}
			}
			return null;
		}else{
			// Only avatar, login and gender are filled in; uid and every other field keep their
			// initial values.
			SecretUser item = new SecretUser();
			item.avatar = getAvatar(context);
			item.login = getLogin(context);
			item.gender = getGender(context);
			return item;
		}
	}
	
	public static void setPiaoLiuPingNumber(Context context ,int number){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_PIAOLIUPING_NUMBER, number);
		editor.commit();
	}
	
	
   /**
    * Defaults to 0 when nothing is stored.
    */
   public static int getPiaoliupingNumber(Context context){
	   SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
	   int state = mSharedPreferences.getInt(TAG_PIAOLIUPING_NUMBER, 0);
	   return state;
   } 	
	
	
	/**
	 * Writes both the static copy and the file. Passing 0 or -1 leaves getUserId reading the file,
	 * which then holds that same value.
	 */
	public static void setUserId(Context context, int userId){
		getUserId(context);
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		USER_ID = userId;
		editor.putInt(TAG_USER_ID, userId);
		editor.commit();
	}
	
	
	public static void setBirthday(Context context ,int unixTime){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		BIRTHDAY = unixTime;
		editor.putInt(TAG_BIRTHDAY, BIRTHDAY);
		editor.commit();
	}
	
	public static int getBirthday(Context context) {
		// A stored birthday of 0 looks the same as unset, so in that case each call reads the
		// file.
		return BIRTHDAY == 0 ? (context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_BIRTHDAY, 0)  ): (BIRTHDAY);
	}
	
	public static String getLogin(Context context){
		// Once setLogin has run, the static copy is used even when it is an empty string.
		return LOGIN == null ? (context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getString(TAG_LOGIN, ""))
			: (LOGIN);		
	}
	
	
	public static void setLogin(Context context, String login) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putString(TAG_LOGIN, login);
		editor.commit();
		LOGIN = login;
	}

	public void onCreate() {
		super.onCreate();
		// Set before any library setup, so getInstance returns this object from here on.
		instrance = this;
		// Fresco must be initialized before any of its views or its image pipeline is used.
		Fresco.initialize(getApplicationContext());
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		Context appContext = getApplicationContext();
		// Incoming push messages go to MessageReceiveHandler, which is given the application
		// context because that context outlives any activity.
		mPushAgent.setMessageHandler(new MessageReceiveHandler(appContext));
		// RGB_565 uses half the bitmap memory of ARGB_8888 but drops alpha. By default, images are
		// cached both in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
				.cacheInMemory(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).build();
		// The ImageLoader singleton has to be initialized once before any image is displayed
		// through it.
		ImageLoader.getInstance().init(config);
		// RongIM.init runs before the listener and provider below are registered with the client.
		RongIM.init(this, "YOUR_RONG_APP_KEY", R.drawable.ic_launcher);
		RongIM.setConversationBehaviorListener(new ConversationBehaviorListener() {

			@Override
			public boolean onClickUserPortrait(Context context,
					ConversationType conversationType, UserInfo userInfo) {
				// The chat user id is parsed as an int profile id, and a non-numeric id throws
				// NumberFormatException. The remaining arguments are passed as 0, 0 and an empty
				// string.
				Intent intent = ProfileActivity.getIntent(
						context,
						Integer.parseInt(userInfo.getUserId()),
						userInfo.getName(),
						userInfo.getPortraitUri(),0,0,"");
				context.startActivity(intent);
				// Both callbacks return false after doing their own handling.
				return false;
			}

			@Override
			public boolean onClickMessage(Context context, Message message) {
				return false;
			}
		});

		RongIM.setGetUserInfoProvider(new GetUserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {
				// This is the same lookup as the static getUserInfo(Context, String), but with the
				// application context; the friend list is fetched again on every request.
				List<User> data = FriendListActivity.getFriendListData(getApplicationContext());
				Log.d("rong_user", " "+data);
				// The own id is answered from the stored login and avatar; any other id that is
				// not in the friend list yields null.
				if(Integer.parseInt(userId) != SecretApp.getUserId(getApplicationContext())){
					for(int n=0;n<data.size();n++){
						User item = data.get(n);
						if(item.uid == Integer.parseInt(userId)){
							return new UserInfo(userId,
									item.name,
									item.avatar);
						}
					}
					return null;
				}else{
					return new UserInfo(userId,
							getLogin(getApplicationContext()),
							getAvatar(getApplicationContext()));
				}
			}
		}, false);
	}
	
	public static  void setGender(Context context,int gender){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_GENDER, gender);
		editor.commit();
		GENDER = gender;
		
	}
	
	public static int getGender(Context context){
		// The conditional assigns the file value to GENDER. After one non-zero read, later calls
		// skip the file, while a stored 0 keeps being read from it.
		return GENDER == 0 ? GENDER = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_GENDER, 0) : GENDER;
	}
	
	
	/**
	 * Maps each language's own display name to a language code. Keys must match these spellings
	 * exactly, including the accented letters written as Unicode escapes.
	 */
	public static HashMap<String , String> languageMap = new HashMap<String , String>();
	
	static {
		languageMap.put("English", "en");
		languageMap.put("中文", "zh-hans");
		languageMap.put("日本語", "ja");
		languageMap.put("한국어", "ko");
		languageMap.put("espa\u00f1ol", "es");
		languageMap.put("fran\u00e7ais",  "fr");
		languageMap.put("Deutsch", "de");
		languageMap.put("Nederlands", "nl");
		languageMap.put("italiano", "it");
		languageMap.put("portugu\u00eas", "PT");
		languageMap.put("portugu\u00eas (Portugal)", "pt-PT");
		languageMap.put("dansk", "da");
		languageMap.put("suomi", "fi");
		languageMap.put("norsk bokm\u00e5l", "nb");
		languageMap.put("svenska", "sv");
	}

	public static String TAG_BINDS_CACHE = "binds_cache";
    public static  void setBindTypes(Context context,String binds){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putString(TAG_BINDS_CACHE, binds);
		editor.commit();   	
    }  
    
    /**
     * Returns the raw binds text stored by setBindTypes, or "[]" when nothing has been stored.
     */
    public static String getBindsType(Context context){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
    	return mSharedPreferences.getString(TAG_BINDS_CACHE, "[]");
    }
	
	
	public void receviceMessage() {

	}
	
	
	public static void setIsDoctor(Context context ,int isDoctor){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_IS_DOCTOR, isDoctor);
		editor.commit();
		is_doctor = isDoctor;
	}
	
	
	public static int getIsDoctor(Context context) {
		// Uses the same load-once pattern as getGender: a non-zero value read from the file is
		// kept in is_doctor.
		return is_doctor == 0 ? is_doctor = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_IS_DOCTOR, 0) : is_doctor;

	}
    
	public static  void  setLoginType(Context context ,int type){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_LOGIN_TYPE, type);
		editor.commit();
		LOGIN_TYPE = type;
	}
	
	public static int getLoginType(Context context){
		// Always reads the file rather than LOGIN_TYPE, and a stored -1 is reported as 0: -1 gives
		// 0 and 2 stays 2.
		int type = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt(TAG_LOGIN_TYPE, 0);
		if(type == -1) type= 0;
		return type;
	}
	
	
	/**
	 * Overload for string chat ids. It parses the id, compares it with the own user id, and
	 * otherwise scans the friend list from FriendListActivity, returning null when no uid matches.
	 */
	public static UserInfo getUserInfo(Context context,String userId) {
		List<User> data = FriendListActivity.getFriendListData(context);
		if(Integer.parseInt(userId) != getUserId(context)){
			for(int n=0;n<data.size();n++){
				User item = data.get(n);
				if(item.uid == Integer.parseInt(userId)){
					return new UserInfo(userId,
							item.name,
							item.avatar);
				}
			}
			return null;
		}else{
			return new UserInfo(userId,
					getLogin(context),
					getAvatar(context));
		}
	}
	
	public static String TAG_PIAO_ENABLE = "piao_enable234";
	
	public static String TAG_PIAO_TYPE = "piao_type";
	
	public static void setPiaoType(Context context ,int type){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt( TAG_PIAO_TYPE, type);
		editor.commit();
		
	} 
	
	
	public static int getPiaoType(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is stored.
		int state = mSharedPreferences.getInt(TAG_PIAO_TYPE, 0);
		return state;
	}
	
	
	
	public static void setPiaoEnabled(Context context ,int result){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt( TAG_PIAO_ENABLE, result);
		editor.commit();
		
	}
	
	
	public static int getPiaoState(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		// Defaults to 1 when nothing is stored.
		int state = mSharedPreferences.getInt(TAG_PIAO_ENABLE, 1);
		return state;
	}
	
   public static String TAG_STRANGER_ENABLE = "stranger_enable2";
	
	public static void setStrangerMessageSwitch(Context context ,int result){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt( TAG_STRANGER_ENABLE, result);
		editor.commit();
	}
	
	public static int getStrangerMessageSwitch(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		// Defaults to 1 when nothing is stored.
		return mSharedPreferences.getInt(TAG_STRANGER_ENABLE, 1);
	}	
	
	
  public static void setHasStrangerSetting(Context context,int result) {
	SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
	Editor editor = mSharedPreferences.edit();
	// The literal equals the value of TAG_HAS_STRANGER_SETTING, so it is the same preferences key
	// that constant names.
	editor.putInt("tag_has_stranger_setting", result);
	editor.commit();
   }

 public static int getHasStrangerSetting(Context context){
	// Defaults to 0 when nothing is stored.
	return context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getInt("tag_has_stranger_setting", 0);
 }
  		
}
