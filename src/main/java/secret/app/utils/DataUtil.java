/*
 * Helpers for the app's UI and chat code. They pick level, gender and avatar images for views,
 * read a flag from chat message extras, fetch user profiles from a cache before the network, and
 * save bitmaps. Small persistent sets and counters live as JSON arrays under keys of the
 * "secret_app" SharedPreferences. Each write method reads the stored array, changes it and commits
 * the whole array back, and the matching query methods scan that same array. A missing key
 * defaults to "[]".
 */
package secret.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.model.Article;
import secret.app.model.User;
import secret.app.settings.ThemeSettingActivity;

public class DataUtil {
		
	/**
	 * Preference keys in "secret_app". The first two hold JSON arrays of int ids; the third holds
	 * a JSON array of {"uid", "num"} objects, one per user.
	 */
	private static final String TAG_RONG_MESSAGE_SEND_CACHE = "rong_message_send_cache";
	private static final String TAG_BOTTLE_OPEN_CACHE = "bottle_open_cache";
	private static final String TAG_HAS_CLICKED_REQUEST_CACHE = "has_clicked_request_cache2";
	
	
	/**
	 * Always makes the view visible. Any level at or below 1, including 0 and negatives, shows
	 * lv1, and levels 2 to 10 map to the drawable with the same number. A level above 10 matches
	 * no branch, so the view keeps its previous image.
	 */
	public static void resetLevelImage(ImageView imageView, int level){
		imageView.setVisibility(View.VISIBLE);	
		if(level<=1){
			imageView.setImageResource(R.drawable.lv1);
		}else if(level==2){
			imageView.setImageResource(R.drawable.lv2);
		}else if(level==3){
			imageView.setImageResource(R.drawable.lv3);
		}else if(level==4){
			imageView.setImageResource(R.drawable.lv4);
		}else if(level==5){
			imageView.setImageResource(R.drawable.lv5);
		}else if(level==6){
			imageView.setImageResource(R.drawable.lv6);
		}else if(level==7){
			imageView.setImageResource(R.drawable.lv7);
		}else if(level==8){
			imageView.setImageResource(R.drawable.lv8);
		}else if(level==9){
			imageView.setImageResource(R.drawable.lv9);
		}else if(level==10){
			imageView.setImageResource(R.drawable.lv10);
		}
	}
	
	
	/**
	 * Only voice, text, image and information-notification contents are inspected; any other type
	 * leaves the extra empty and yields false. An extra that is not valid JSON yields false
	 * through the catch. So does an object without the key or with a different value.
	 */
	public static boolean isPiaoMessage(Context context, RongIMClient.Message rongMessage) { 
		String extra = "";
		if(rongMessage.getContent() instanceof VoiceMessage){
			VoiceMessage message = (VoiceMessage)rongMessage.getContent();
			extra = message.getExtra();
		}
		if(rongMessage.getContent() instanceof TextMessage){
			TextMessage message = (TextMessage)rongMessage.getContent();
			extra = message.getExtra();
		}
		if(rongMessage.getContent() instanceof ImageMessage){
			ImageMessage message = (ImageMessage)rongMessage.getContent();
			extra = message.getExtra();
		}
		
		if(rongMessage.getContent() instanceof InformationNotificationMessage){
			InformationNotificationMessage message = (InformationNotificationMessage)rongMessage.getContent();
			extra = message.getExtra();
		}
		
		// bottle messages carry "bottle":1 in their extra JSON
		if(!TextUtils.isEmpty(extra)){
			try {
				JSONObject extraJson = new JSONObject(extra);
				if(extraJson.optInt("bottle")==1){
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Fills a fresh User with login, gender, birthday and avatar. On a cache hit the listener is
	 * called before this method returns. Otherwise it is called from the handler's success
	 * callback, and only when the response holds a "user" object.
	 */
	public static void getUserInfo(final Context context, final int uid, final GetUserInfoListener listener){
		final User item = new User();
		 if(SecretClient.getUserCache(context, uid)!=null){
        	JSONObject user = SecretClient.getUserCache(context, uid);
        	item.f_original_login = user.optString("login");	
    		item.gender = user.optInt("gender");
    		item.birthday = user.optInt("birthday");
    		item.avatar = user.optString("avatar");
    		listener.onSuccess(item);
	 	}else{
        	SecretClient.getUser(context, uid, new SimpleJSONResponseHandler(){
					@Override
					public void success(JSONObject response) {
						if(response!=null&&response.optJSONObject("user")!=null){
							JSONObject user = response.optJSONObject("user");
							item.f_original_login = user.optString("login");	
                    		item.gender = user.optInt("gender");
                    		item.avatar = user.optString("avatar");
                    		item.birthday = user.optInt("birthday");
                    		listener.onSuccess(item);
							// The profile is handed to the cache only after the listener has run.
							SecretClient.addUserCache(context, response.optJSONObject("user"));
						}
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
	
	/**
	 * Increments the count in the first entry whose uid equals fid, or appends a new entry with
	 * count 1. Example: from "[]", two calls with fid 7 store [{"uid":7,"num":1}] and then
	 * [{"uid":7,"num":2}].
	 */
	public static void addFriendRequestNumber(Context context, int fid){
		SharedPreferences preferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		String cache = preferences.getString(TAG_HAS_CLICKED_REQUEST_CACHE, "[]");
		try {
			JSONArray array = new JSONArray(cache);
			boolean hasFound = false;
			for(int n = 0; n<array.length(); n++){
				JSONObject object = array.optJSONObject(n);
				if(object.optInt("uid")==fid){
					object.put("num", object.optInt("num")+1);
					hasFound = true;
					break;
				}
			}
			if(!hasFound){
				JSONObject object = new JSONObject();
				object.put("uid", fid);
				object.put("num", 1);
				array.put(object);
			}
			editor.putString(TAG_HAS_CLICKED_REQUEST_CACHE, array.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the count from the first entry matching fid. It returns 0 when there is no match or
	 * the stored text fails to parse.
	 */
	public static int friendRequestNumber(Context context, int fid){
		SharedPreferences preferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		String cache = preferences.getString(TAG_HAS_CLICKED_REQUEST_CACHE, "[]");
		try {
			JSONArray array = new JSONArray(cache);
			for(int n = 0; n<array.length(); n++){
				JSONObject object = array.optJSONObject(n);
				if(object.optInt("uid")==fid){
					return object.optInt("num");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Linear scan of the stored id array. Returns false when the id is absent or the stored text
	 * cannot be parsed.
	 */
	public static boolean hasSentRongMessage(Context context, int messageid){
		SharedPreferences preferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		String cache = preferences.getString(TAG_RONG_MESSAGE_SEND_CACHE, "[]");
		try {
			JSONArray array = new JSONArray(cache);
			for(int n = 0; n<array.length();n++){
				if(array.optInt(n)==messageid){
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Replaces the sent-id list with an empty array, so afterwards every id counts as unsent.
	 */
	public static void resetRongMessageSendCache(Context context){
		SharedPreferences preferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(TAG_RONG_MESSAGE_SEND_CACHE, "[]");
		editor.commit();
	}
	/**
	 * Appends messageId only if the check finds it absent, which keeps the list free of
	 * duplicates.
	 */
	public static void sendRongMessage(Context context, int messageId){
		if(hasSentRongMessage(context, messageId)){
			return;
		}else{
			SharedPreferences preferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			String cache = preferences.getString(TAG_RONG_MESSAGE_SEND_CACHE, "[]");
			try {
				JSONArray array = new JSONArray(cache);
				array.put(messageId);
				editor.putString(TAG_RONG_MESSAGE_SEND_CACHE, array.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public static boolean hasOpenedBottle(Context context, int bottleId){
		SharedPreferences preferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		String cache = preferences.getString(TAG_BOTTLE_OPEN_CACHE, "[]");
		try {
			JSONArray array = new JSONArray(cache);
			for(int n = 0; n<array.length();n++){
				if(array.optInt(n)==bottleId){
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * A repeated bottleId returns early without writing.
	 */
	public static void openBottle(Context context, int bottleId){
		if(hasOpenedBottle(context, bottleId)){
			return;
		}else{
			SharedPreferences preferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			String cache = preferences.getString(TAG_BOTTLE_OPEN_CACHE, "[]");
			try {
				JSONArray array = new JSONArray(cache);
				array.put(bottleId);
				editor.putString(TAG_BOTTLE_OPEN_CACHE, array.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Drops every entry for fid, which brings friendRequestNumber for that user back to 0. When
	 * the count is already 0, nothing is written.
	 */
	public static void clickFriendRequest(Context context, int fid){
		if(friendRequestNumber(context, fid)>0){
			SharedPreferences preferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			String cache = preferences.getString(TAG_HAS_CLICKED_REQUEST_CACHE, "[]");
			try {
				JSONArray array = new JSONArray(cache);
				// Filtering into a new array avoids removing elements from the array being
				// iterated.
				JSONArray resultArray = new JSONArray();
				for(int n = 0; n<array.length();n++){
					JSONObject item = array.optJSONObject(n);
					if(item.optInt("uid")!=fid){
						resultArray.put(item);
					}
				}
				editor.putString(TAG_HAS_CLICKED_REQUEST_CACHE, resultArray.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			return;
		}
	}
	
	/**
	 * Returns a new array with object first, followed by the old elements in order; the passed
	 * array itself is not changed. Example: [a, b] with c gives [c, a, b].
	 */
	public static JSONArray insertObjectAtBegin(final JSONArray  array, final JSONObject object){
		JSONArray newArray = new JSONArray();
		newArray.put(object);
		for(int n = 0;n<array.length();n++){
			newArray.put(array.optJSONObject(n));
		}
		return newArray;
	}

	/**
	 * A birthday of 0 means unknown. Genders 1 and 2 show the icon layout with male or female art;
	 * 3, 4 and any other value hide it. With an unknown birthday the age text is hidden.
	 */
	public static void resetGenderView(Context context,	long birthday, int gender, View Layout_gender,	ImageView view_gender, TextView age_text) {
				// birthday is a unix timestamp in seconds; age is counted in 365-day years
				String user_age="";
				// Example: with birthday 1000000000 and the clock at 1756000000, the difference
				// 756000000 divided by 31536000 gives 23, shown as "23".
				if(birthday!=0){
					long unixTimestamp = Calendar.getInstance().getTimeInMillis()/1000;
					long date=(unixTimestamp-birthday)/(365*24*60*60);
					user_age=Long.toString(date);
					age_text.setText(user_age);

				}
				else{
					// This visibility is provisional: the gender branches below set the layout
					// visibility again for every gender value.
					if(gender==1||gender==2){
						Layout_gender.setVisibility(View.VISIBLE);
					}
					else{
						Layout_gender.setVisibility(View.GONE);
					}
				}
				// Shown by default here. Every branch below hides it again when birthday is 0, so
				// the age text ends up visible exactly when a birthday is set.
				age_text.setVisibility(View.VISIBLE);
				if(gender==2){
					if(ThemeSettingActivity.isNightMode(context)){
						Layout_gender.setBackgroundResource(R.drawable.gender_famale_bg_night);
						view_gender.setImageResource(R.drawable.famale);
					}
					else{
						Layout_gender.setBackgroundResource(R.drawable.gender_famale_bg);
						view_gender.setImageResource(R.drawable.famale);
					}
					Layout_gender.setVisibility(View.VISIBLE);
					view_gender.setVisibility(View.VISIBLE);
					if(birthday==0){
						Layout_gender.setVisibility(View.VISIBLE);
						view_gender.setVisibility(View.VISIBLE);
						age_text.setVisibility(View.GONE);
					}
				}
				else if(gender==1){
					if(ThemeSettingActivity.isNightMode(context)){
						Layout_gender.setBackgroundResource(R.drawable.gender_male_bg_night);
						view_gender.setImageResource(R.drawable.male);
					}
					else{
						Layout_gender.setBackgroundResource(R.drawable.gender_male_bg);
						view_gender.setImageResource(R.drawable.male);
					}
					Layout_gender.setVisibility(View.VISIBLE);
					view_gender.setVisibility(View.VISIBLE);
					if(birthday==0){
						age_text.setVisibility(View.GONE);
					}
					
				}
				else if(gender==3){
					if(ThemeSettingActivity.isNightMode(context)){
						Layout_gender.setBackgroundResource(R.drawable.gender_not_bg_night);
					}
					else{
						Layout_gender.setBackgroundResource(R.drawable.gender_not_bg);
					}
					Layout_gender.setVisibility(View.GONE);
					view_gender.setVisibility(View.GONE);
					if(birthday!=0){
						age_text.setText(user_age);
					}		
					else{
						Layout_gender.setVisibility(View.GONE);
						view_gender.setVisibility(View.GONE);
						age_text.setVisibility(View.GONE);					
					}
				}
				else if(gender==4){
					if(birthday!=0){
						if(ThemeSettingActivity.isNightMode(context)){
							Layout_gender.setBackgroundResource(R.drawable.gender_not_bg_night);
						}
						else{
							Layout_gender.setBackgroundResource(R.drawable.gender_not_bg);
						}
						Layout_gender.setVisibility(View.GONE);
						view_gender.setVisibility(View.GONE);
						age_text.setText(user_age);
					}
					else{
						Layout_gender.setVisibility(View.GONE);
						view_gender.setVisibility(View.GONE);
						age_text.setVisibility(View.GONE);						
					}
				}
				else{
					if(birthday==0){
						if(ThemeSettingActivity.isNightMode(context)){
							Layout_gender.setBackgroundResource(R.drawable.gender_not_bg_night);
						}
						else{
							Layout_gender.setBackgroundResource(R.drawable.gender_not_bg);
						}
						Layout_gender.setVisibility(View.GONE);
						view_gender.setVisibility(View.GONE);
						age_text.setVisibility(View.GONE);
					}		
					else{
						if(ThemeSettingActivity.isNightMode(context)){
							Layout_gender.setBackgroundResource(R.drawable.gender_not_bg_night);
						}
						else{
							Layout_gender.setBackgroundResource(R.drawable.gender_not_bg);
						}
						Layout_gender.setVisibility(View.GONE);
						view_gender.setVisibility(View.GONE);
						age_text.setText(user_age);					
					}
				}
	}


	/**
	 * Each character is matched on its own against a class of CJK ideographs from U+4E00 to
	 * U+9FA5, ASCII digits and letters, hyphen and underscore. The first character outside that
	 * class returns false. An empty name has nothing to test and returns true.
	 */
	public static boolean isCnEnNu(String name){
		
		for(int i = 0; i<name.length();i++){
			char character = name.charAt(i);
			boolean matches = String.valueOf(character).matches("[\\u4E00-\\u9FA50-9a-zA-Z-_]");
			if(!matches){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A usable avatar is non-null, non-empty and not the literal text "null". Values starting with
	 * "http" or "www" go to the shared ImageLoader, and any other value is treated as a drawable
	 * name in this package. The night flag is read straight from the "tag_is_night_mode"
	 * preference.
	 */
	public static void setImageViewAvatar(Context context, ImageView imageView, String avatarURL, int user_id,int defImg) {
		if (avatarURL != null && avatarURL.length() != 0 && !(avatarURL.equals("null"))) {

	        if (avatarURL.startsWith("http") || avatarURL.startsWith("www")) {
	            ImageLoader imageLoader = ImageLoader.getInstance();
	            if (avatarURL != null && avatarURL.length() > 0) {
	                imageLoader.displayImage(avatarURL,imageView);
	            }
	        }else {
		    	// non-URL avatars name a bundled drawable; day mode uses the "_day" variant
		    	boolean result = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean("tag_is_night_mode", false);
		    	if(result==true){
					String mDrawableName = avatarURL;
					// Example: "avatar_3" looks up drawable "avatar_3" at night and "avatar_3_day"
					// by day. getIdentifier returns 0 when no drawable has that name.
					int resID = context.getResources().getIdentifier(mDrawableName , "drawable",context.getPackageName());
					imageView.setImageResource(resID);
		    	}else if(result==false){
					String mDrawableName =  avatarURL + "_day";
					int resID = context.getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());
					imageView.setImageResource(resID);
					
		    	}
	        }
	    }
	    else if(avatarURL==null||avatarURL.length() == 0 ||(avatarURL.equals("null"))){
	    	boolean result = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean("tag_is_night_mode",false);
	    	if(result == true){
	    		if(defImg!=0){
	    			imageView.setImageResource(defImg);
	    		}
	    		else{
	    			imageView.setImageResource(R.drawable.avatar_default);
	    		}
	    	}else if(result == false){
	    		if(defImg!=0){
	    			imageView.setImageResource(defImg);
	    		}
	    		else{
	    			imageView.setImageResource(R.drawable.avatar_default_day);
	    		}

	    	}
	    }
	}
	/**
	 * Sets avatar_default first, then delegates with defImg 0. For a remote URL the view starts
	 * from that image before ImageLoader is asked to load. For an empty value, the delegate
	 * replaces it with the mode's default.
	 */
	public static void setImageViewAvatar(Context context, ImageView imageView, String avatarURL, int user_id) {
		imageView.setImageResource(R.drawable.avatar_default);
		setImageViewAvatar(context,imageView,avatarURL,user_id,0);  
	}
	
	
	
	/**
	 * Creates the folder tree if needed and writes the bitmap as a JPEG at quality 100, replacing
	 * any file with that name. An IOException is only printed, so the path is returned even when
	 * nothing was written.
	 */
	public static String saveMyBitmap(Context context, String folderName, String fileName, Bitmap mBitmap) {
		File folder = new File(folderName);
		if(!folder.exists()){
			folder.mkdirs();
		}
		File f = new File(folder, fileName);
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			try {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws.
				fOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Adds a separator only when needed: "/data/pics" and "/data/pics/" with "a.jpg" both give
		// "/data/pics/a.jpg".
		return folderName.endsWith("/") ? folderName + fileName : folderName + "/" + fileName;
	}
	
	
	/**
	 * Copies the list CacheData returns for tag into a new ArrayList, so callers may modify the
	 * result. The elements are cast to Article without a check.
	 */
	public static List<Article> getCachedDataObject(Context context, String tag) {
		@SuppressWarnings("unchecked")
		List<Article> articles = new ArrayList<Article>();
		articles.addAll((List<Article>) CacheData.readListArray(context,tag));
		return articles;
	}
	
}
