/*
 * Runs a background loop that drains a queue of pending posts stored as a JSON array string under
 * TAG_PUBLISH_CACHE in the "secret_app" preferences. onCreate opens the preferences and starts a
 * thread. That thread calls publish(), sleeps for waitTimeInMillis, and repeats until onDestroy
 * clears isRunning. publish() walks the queue in order and sends article entries through
 * publishArticle. It drops the entries the server accepted and writes the rest back. A failed send
 * ends the pass and doubles the sleep, while a success resets it to ten seconds, so retries back
 * off while the server is unreachable.
 */
package secret.app.publish;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.utils.Contants;
import secret.app.utils.NetUtil;

public class PublishService extends Service  {
	/**
	 * 每一次本地栈的保存格式如下
	 * {request:, time:, type:}
	 */
    public static final String JSON_TAG_REQUEST_BODY = "request";
    public static final String JSON_TAG_TIME = "time";
    public static final String JSON_TAG_TYPE = "type";
    public static final String TAG_PUBLISH_CACHE = "tag_publish_cache";
    public static final int TYPE_ARTICLE = 100;
    public static final int TYPE_COMMENT = 101;
    /**
     * Static and public, so it is shared across instances; publish() holds it true for the length
     * of one pass over the queue.
     */
    public static boolean isLocked = false; // 是否锁定该栈，如果锁定将不对该栈进行读写操作
	
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;
	
	
	/**
	 * Volatile so the worker thread sees the false written by onDestroy and leaves its loop after
	 * its current sleep.
	 */
	public volatile boolean isRunning = false;
	
	/**
	 * Delay between passes: publish() doubles it after a failure and resets it to 10000 after a
	 * success, so three failed passes in a row give 20000, 40000 and then 80000.
	 */
	public int waitTimeInMillis = 10000;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}
	@Override
	public void onCreate() {
		isRunning = true;
		super.onCreate();
		mSharedPreferences = getSharedPreferences ("secret_app", 0);
		editor = mSharedPreferences.edit();
        startPublishThread();

	}
	
	@Override
	public void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}
	
	/**
	 * 开启守候的线程进行发表
	 */
	public void startPublishThread(){
	    new Thread(new Runnable() {
            @Override
            public void run() {
                while(isRunning){
                    publish();
                    try {
                        // The delay is read on every round, so a change made by publish() applies
                        // to the very next sleep.
                        Thread.sleep(waitTimeInMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
	}
	
	
	/**
	 * 发表成功的文章依次从栈中取出，直至出现第一个失败，失败及之后的文章保留在本地栈中
	 * 考虑到服务器维护或突然断网等问题，发表失败时成倍增加两次发表之间的时间
	 */
	public void publish(){
	    
	    // 若Publish正在锁定，则每隔1秒等待，保证在publish正在进行的情况下不运行
	    while(Publish.isLocked){
	        try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
	    }
	    
	    // 当前将不对该栈进行读写操作
	    isLocked = true;
	    
	    try {
	        // A missing key reads as "[]", an empty queue, which the length check below catches;
	        // that early return must clear isLocked itself because it skips the reset at the end.
	        String cache = mSharedPreferences.getString(TAG_PUBLISH_CACHE, "[]");
	        JSONArray cacheArray = new JSONArray(cache);	        
	        
	        if(cacheArray.length() == 0){
	            isLocked = false;
	            return;
	        }
	        
	        // 发表成功的位置
	        ArrayList<Integer> successIndex = new ArrayList<Integer>();
	        
	        int index;
	        // Only a failed article ends the pass; comment entries and entries of any other type
	        // are passed over and never added to successIndex, so they stay queued.
	        for(index = 0; index < cacheArray.length(); index ++){
	            JSONObject item = cacheArray.optJSONObject(index);
	            if(item.optInt(JSON_TAG_TYPE) == TYPE_ARTICLE){
	                boolean result = publishArticle(item.optString(JSON_TAG_REQUEST_BODY));
	                if(result){ // 若成功发表，则继续发表下一个
                        successIndex.add(index);
                        waitTimeInMillis = 10000;
                    }else{ // 若失败不再发送，休眠一段时间
                        // The guard keeps the doubling from overflowing int, since
                        // Integer.MAX_VALUE / 2 is the largest value that is still doubled.
                        if(waitTimeInMillis <= Integer.MAX_VALUE / 2)
                            waitTimeInMillis = waitTimeInMillis * 2;
                        break;
                    }
	            }else if(item.optInt(JSON_TAG_TYPE) == TYPE_COMMENT){
	                // TODO 评论
	            }
	        }
	        
	        // 重新存储的JSONArray
	        JSONArray resultArray = new JSONArray();
	        // Rebuilt from the original array so that the failed entry, the entries after it and
	        // any skipped entries keep their relative order.
	        for(index = 0; index < cacheArray.length(); index ++){
	            if(!isIn(successIndex, index)){
	                resultArray.put(cacheArray.optJSONObject(index));
	            }
	        }
	        
	        // commit() writes synchronously on this worker thread, before isLocked is cleared.
	        editor.putString(TAG_PUBLISH_CACHE, resultArray.toString());
	        editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
	    
	    isLocked = false;
	}

    /**
     * Linear search; item is unboxed to int for the comparison, so equal values match whatever
     * Integer objects hold them.
     */
    private boolean isIn(ArrayList<Integer> list, int num){
        for(Integer item : list){
            if(item == num)
                return true;
        }
        return false;
    }
    
    /**
     * 发出文章请求
     */
    public boolean publishArticle(String body){
        try {
            // Parsing first means a body that is not a JSON object throws and counts as a failed
            // send, leaving the entry queued.
            JSONObject sendObject = new JSONObject(body);
            sendObject.optString("content");
            sendObject.optString("title");
            String result = NetUtil.doRequest(this, 
                    Contants.BASE_URL_ARR, "article/publish", "POST", body);
            JSONObject resultObject = new JSONObject(result);
            int err = resultObject.optInt("err");
            // optInt returns 0 when "err" is absent, so the contains check keeps a response
            // without that field from counting as success.
            if(result.contains("err") && err == 0){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Reached on any exception from parsing or the request, or when err is nonzero or absent.
        return false;
    }
    
    // TODO 实现
    public boolean publishComment(){
        return false;
    }
}
