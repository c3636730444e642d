/*
 * Publishing helpers: two private methods append a just-published article or comment to a JSON
 * array cache file, and publishSuggest sends user feedback from a background thread. The cache
 * methods read the current array through CacheData, add one object shaped like a server record,
 * and rewrite the whole file with FileUtils.saveContentToSD. publishSuggest checks the length,
 * posts through NetUtil.doRequest, and always reports back through the given Handler, using
 * msg.what to say which outcome occurred.
 */
package secret.app.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;

public class PublishUtil {
	public static final String ARTICLE_CACHE_FILE_NAME = "article_cache";	
	public static final String COMMENT_CACHE_FILE_NAME = "comment_cache";
	/**
	 * Inclusive bounds on feedback length in characters, also substituted into the length error
	 * message.
	 */
	private static int min_strlen = 6;
	private static int max_strlen = 600;
	public enum PublishType{
		ARTICLE,
		COMMENT,
		SUGGESTION,
		MODIFY,
	};
	
	private static void addArticleToCache(Context context, String content, int id) throws JSONException{
		String cacheData = CacheData.getCacheDataContent(context, ARTICLE_CACHE_FILE_NAME);
		// An empty cache starts from an empty array; any other content that is not valid JSON
		// makes the JSONArray constructor throw JSONException to the caller.
		if(cacheData.length() == 0){
			cacheData = "[]";
		}
		JSONArray array = new JSONArray(cacheData);
		JSONObject object = new JSONObject();
		object.put("id", id);
		object.put("content", content);
		object.put("login", SecretApp.getLogin(context));
		// score and public_comments_count start at 1, and is_cached flags the entry as local.
		object.put("score", 1);
		object.put("is_cached", true);
		object.put("public_comments_count", 1);
		
		array.put(object);
		FileUtils.saveContentToSD(context, array.toString(), ARTICLE_CACHE_FILE_NAME);
	}
	
	private static void addCommentToCache(Context context, String content, int commentId, int articleId) throws JSONException{
		String cacheData = CacheData.getCacheDataContent(context, COMMENT_CACHE_FILE_NAME);
		if(cacheData.length() == 0){
			cacheData = "[]";
		}
		JSONArray array = new JSONArray(cacheData);
		JSONObject object = new JSONObject();
		object.put("id", commentId);
		object.put("content", content);
		object.put("login", SecretApp.getLogin(context));
		object.put("is_cached", true);
		object.put("pos", 0);
		object.put("neg", 0);
		object.put("voted", 0);
		object.put("article_id", articleId);
		Calendar calendar = Calendar.getInstance();
		// created_at is the current time in whole seconds: milliseconds divided by 1000, then cast
		// to int.
		object.put("created_at", (int)(calendar.getTimeInMillis() / 1000));
		
		array.put(object);
		FileUtils.saveContentToSD(context, array.toString(), COMMENT_CACHE_FILE_NAME);
	}
	
	public static void publishSuggest(final Context context, final String contents, 
			final String contactInformation, final Handler handler){
		// The network work runs off the calling thread, and the result reaches the handler on the
		// thread that owns its Looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				String err_content = "";
				String content_base64 = "";
				String URL = "";
				String contents1 = "";
				String strWay="";
				String publish_result = "";
				try{
					strWay="POST"; 							
					// Accepts 6 to 600 characters inclusive: a 5-character text gets what 10, and
					// a 600-character one is sent.
					if (!contents.equals("") && contents.length() >= min_strlen
							&& contents.length() <= max_strlen) {
						URL = "feedback/add/";
						
						// The text is Base64-encoded with the platform default charset and passed
						// through replaceBlank before being spliced into a hand-built JSON body.
						content_base64 = new String(Base64.encodeBytes(contents.getBytes()));
						/* 去掉空行新加入的 */
						content_base64 = StringUtils.replaceBlank(content_base64);
						contents1 = "{\"content\":\"" + content_base64 + "\"}";
						// Each extra value travels as a field/value map: the contact text plus the
						// OS release, device and model from Build.
						List<Map<String, String>> params = new ArrayList<Map<String, String>>();
						Map<String, String> param2 = new HashMap<String, String>();
						param2.put("field", "Contact_Information");
						param2.put("value", contactInformation);
						params.add(param2);

						Map<String, String> param4 = new HashMap<String, String>();
						param4.put("field", "Release_Version");
						param4.put("value", Build.VERSION.RELEASE);
						params.add(param4);

						Map<String, String> param5 = new HashMap<String, String>();
						param5.put("field", "Device_Name");
						param5.put("value", Build.DEVICE);
						params.add(param5);

						Map<String, String> param6 = new HashMap<String, String>();
						param6.put("field", "Build_Model");
						param6.put("value", Build.MODEL);
						params.add(param6);
						
						publish_result = NetUtil.doRequest(context,Contants.BASE_URL_ARR, URL, strWay, contents1,
								params);
						JSONObject publish_object= new JSONObject(publish_result); 
						int err = publish_object.optInt("err");
						// Results map as follows: err 0 gives what 1 with the raw response; 401,
						// 403, 501 and 502 give what 5 with a localized message; any other err
						// leaves msg with what 0 and no obj.
						if(err == 0){
							msg.obj = publish_result;
							msg.what = 1;
						}else if(err == 401){
							msg.obj = context.getResources().getString(
									R.string.err_publish);
							msg.what = 5;
						}else if(err == 403){
							msg.obj = context.getResources().getString(
									R.string.err_publish_comment);
							msg.what = 5;
						}else if(err == 501){
							msg.obj = context.getResources().getString(
									R.string.err_publish_article_limit);
							msg.what = 5;
						}else if(err == 502){
							msg.obj = context.getResources().getString(
									R.string.err_publish_comment_limit);
							msg.what = 5;
						}
					} else {// 判断长度是否合法
						err_content = String.format(context.getResources().getString(R.string.err_content1), min_strlen, max_strlen);
						msg.obj = err_content;
						msg.what = 10;
					}
				}catch(Exception e){
					msg.obj = context.getResources().getString(R.string.err_network);
					msg.what = 3;
					e.printStackTrace();
				}finally{
					// Sending in finally gives the handler one message per call whatever path was
					// taken.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
}
