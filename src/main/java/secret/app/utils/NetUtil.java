/*
 * Builds, signs and sends HTTP requests to the app's server, and reports the device's connection
 * type. Each request path is normalised by getFormatedUrl, then getParamedUrl adds query
 * parameters that include an MD5 token from the user id and password and an MD5 checksum over the
 * method and path. Matching headers are then set before the request goes out through
 * HttpURLConnection (doRequest, delete) or Apache HttpClient (get, getTest). Overloads taking a
 * baseUrl array try each base in order and return the first successful body, or an empty string if
 * every base fails. publishComment runs on its own thread, posts a JSON comment through doRequest
 * and reports the outcome to a Handler as a Message.
 */
package secret.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.publish.Publish;

public class NetUtil {
	
	/**
	 * Result of getNetworkType when the active network is Wi-Fi; NET_NOT_WIFI covers every other
	 * case, including having no active network.
	 */
	public static final int NET_TYPE_WIFI = 100;
	public static final int NET_NOT_WIFI = 102;
	
	/**
	 * Map keys that the params overload of doRequest reads from each map, to take the JSON field
	 * name and its value.
	 */
	public static final String FIELD = "field";
	public static final String VALUE = "value";
	
	public static int versionCode = -1;

	/**
	 * 获取当前网络连接的类型信息
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		// Returns NET_TYPE_WIFI only when an active network exists and its type is TYPE_WIFI. A
		// missing network therefore also yields NET_NOT_WIFI, so this cannot tell "offline" from
		// "mobile".
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		if (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_TYPE_WIFI;
		}
		return NET_NOT_WIFI;
	}
	
	public static String checkNetType(Context ctx) {
		// Stays empty when there is no ConnectivityManager, no active network, or the network is
		// not in the CONNECTED state, so callers can treat "" as offline.
		String netType = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
       
		if(connectivityManager != null) {
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
	        	// Produces "<typeName>--<extraInfo>", for example "WIFI--" followed by the extra
	        	// info, with a null extra info replaced by "" so the separator is always present.
	        	netType = activeNetInfo.getTypeName() + "--" + (activeNetInfo.getExtraInfo() == null ? "" : activeNetInfo.getExtraInfo());
	        }
		}
		return netType;
	}
	
	/**
	 * 是否2g网
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean is2G(Context ctx) {
		// The type name must contain "mobile" (case-insensitive), which rules out Wi-Fi and
		// disconnected states. Only the GPRS, EDGE and CDMA subtypes then return true; any other
		// subtype returns false.
		if (checkNetType(ctx).toLowerCase().contains("mobile")) {
			ConnectivityManager connectMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			if (networkInfo != null
					&& networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				switch (networkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return true;
				}
			}
		}
		return false;
	}
	
	public static HttpURLConnection getConnection(Context ctx, String url) throws IOException{
		// Only opens the connection object; no network traffic happens until the caller configures
		// it and calls connect().
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		return conn;
	}
	
	/**
	 * Tries each base URL in turn with a DELETE request and returns the first body answered with
	 * 200, decoded as UTF-8. A non-200 answer is logged and shown in a Toast, and an exception is
	 * logged; both move on to the next base. The checksum parameter is computed from strWay, and
	 * contents is not sent. If every base fails, the result is "".
	 */
	public static String delete(Context ctx, String[] baseUrl, String _url, String strWay, String contents){
		
		String url = getFormatedUrl(_url);
		for (int i = 0; i < baseUrl.length; i++) {
			String ur = baseUrl[i] + url;
			try {
				// The query parameters are added per base URL, so each attempt carries its own
				// full URL and checksum.
				ur = getParamedUrl(ctx, ur, strWay);
				HttpURLConnection conn = getConnection(ctx, ur);
				conn.setConnectTimeout(30000);
	
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Charset", "UTF-8");
	
				// A NameNotFoundException here lands in the outer catch and skips this base URL
				// entirely.
				String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
				conn.setRequestProperty("User-Agent","Secret/Android/"+versionName); 
	
				conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencode");
				
				// The stored content language is sent in the Secret-Lang header; it is the same
				// value getParamedUrl puts in the lang parameter.
				String serial = SharePreferenceUtils.getSharePreferencesValue(ctx, 
						"CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE");
				conn.setRequestProperty("Secret-Lang", serial);
				
				serial = SystemUtils.getSerialID();
				conn.setRequestProperty("Serial", serial);
				serial = SystemUtils.getDeviceID(ctx);
				conn.setRequestProperty("Device-Id", serial);
				serial = SystemUtils.getAndroidID(ctx);
				conn.setRequestProperty("Andro-Id", serial);
	
				conn.setRequestMethod("DELETE");

				conn.connect();
				Log.i("returncode", "" + conn.getResponseCode());
	
				// getResponseCode blocks until the server answers, and it is called up to three
				// times per attempt on the same connection.
				if (conn.getResponseCode() == 200) {
					InputStream vStream = conn.getInputStream();
					byte[] data = NetUtil.readStream(vStream);
					return new String(data,"UTF-8");
				}else{
					int code = conn.getResponseCode();
					Log.d("net_error", url + ", " + code);
					Toast.makeText(ctx, "网络error url: " + ur + ", response code: " + code, 0).show();
				}
			} catch (Exception e) {
				Log.d("net_error", e.toString());
			}
		}
		
		return "";
	}
	
	/**
	 * Returns "" unless both the stored user name and password are non-empty. Otherwise it returns
	 * the MD5 of the user id followed by the password: user id 42 and password "pw" hash the
	 * string "42pw". The user name is checked here but not hashed.
	 */
	public static String getToken(Context ctx) {
		String user_name =  SecretApp.getUserName(ctx);
		String password = SecretApp.getPassword(ctx);
		
		StringBuilder p = new StringBuilder();
		if(user_name != null && user_name.length() > 0 && password != null && password.length() > 0){
			p.append(SecretApp.getUserId(ctx));
			p.append(password);
			return MD5Util.MD5(p.toString());
		}
		return "";
	}
	
	/**
	 * Hashes the upper-cased method, a fixed string, the path and a second fixed string. For
	 * example, ("get", "/a/b/") hashes "GET" followed by the first fixed string, then "/a/b/",
	 * then the second. A null method throws a NullPointerException.
	 */
	public static String getChecksum(String method, String url){
		StringBuilder check_sum = new StringBuilder();
		method = method.toUpperCase();
		check_sum.append(method);
		check_sum.append("secretcccc");
		check_sum.append(url);
		check_sum.append("checkkkkkk");
		return MD5Util.MD5(check_sum.toString());
	}
	
	public static String getURLPath(String os_url) {
		String url = os_url;
		if(url.contains("//")){
			url = url.substring(url.indexOf("//") + 2);
		}
		if(url.contains("/")){
			url = url.substring(url.indexOf("/"));
			if(url.contains("?")){
				url = url.substring(0, url.indexOf("?"));
			}
			if(!url.endsWith("/")){
				url = url + "/";
			}
		}else{
			url = "";
		}

		return url;
	}
	
	/**
	 * Appends the identifying and signing parameters to oldUrl. The method passed in has to match
	 * the one the request is sent with, because it enters the checksum. The checksum is taken over
	 * getURLPath(oldUrl), so any query already on oldUrl is left out of it.
	 */
	public static String getParamedUrl(Context ctx, String oldUrl, String method){
		StringBuilder newUrlBuilder = new StringBuilder(oldUrl);
		
		/*get url参数设置*/
		StringBuilder param = new StringBuilder();
		// If the package lookup fails, the version parameter is skipped and the parameter string
		// starts with "&android_id=".
		try {
			param.append("version=").append(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    	param.append("&android_id=").append(SystemUtils.getAndroidID(ctx));
    	param.append("&device_id=").append(SystemUtils.getDeviceID(ctx));
    	param.append("&serial=").append(SystemUtils.getSerialID());
    	param.append("&lang=").append(SharePreferenceUtils.getSharePreferencesValue(ctx, "CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE"));
    	param.append("&secret_token=").append(getToken(ctx));
    	param.append("&checksum=").append(getChecksum(method, getURLPath(oldUrl)));
    	
    	/*检查是否登录，没登录相应url为游客的url*/
        if(SecretApp.getUserId(ctx) == 0){
            param.append("&secret_uid=");
        }else{
            param.append("&secret_uid=").append(SecretApp.getUserId(ctx));
        }
		
		// Uses "&" when oldUrl already has a query string and "?" otherwise, so "a/?x=1" becomes
		// "a/?x=1&version=...".
		if(oldUrl.contains("?")){
			newUrlBuilder.append("&").append(param);
		}else{
			newUrlBuilder.append("?").append(param);
		}
		return newUrlBuilder.toString();
	}
	
	/**
	 * Like the other base-array overload, except that contents must be a JSON object string into
	 * which each params entry is merged as FIELD → VALUE before it is sent. Invalid JSON or a null
	 * params list raises an exception that is caught per base, so the loop moves on to the next
	 * URL. Non-200 answers also raise a Toast.
	 */
	public static String doRequest(Context ctx, String[] baseUrl, String _url, String strWay,
			String contents, List<Map<String, String>> params) throws Exception {
		String url = getFormatedUrl(_url);
		for (int i = 0; i < baseUrl.length; i++) {
			String ur = baseUrl[i] + url;
			try {
				ur = getParamedUrl(ctx, ur, strWay);
				HttpURLConnection conn = getConnection(ctx, ur);
				conn.setConnectTimeout(30000);
	
				conn.setDoOutput(true);
	
				conn.setUseCaches(false);
				conn.setRequestMethod(strWay);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Charset", "UTF-8");
	
				String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
				StringBuilder param = new StringBuilder();
				param.append("Secret/Android/").
				   append(versionName).
				   append("/Release_Version/").
				   append(android.os.Build.VERSION.RELEASE).
				   append("/Device_Name/").
				   append(android.os.Build.DEVICE).
				   append("/Build_Model/").
				   append(android.os.Build.MODEL);
				conn.setRequestProperty("User-Agent",param.toString());
	
				conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencode");
				
				String serial = SharePreferenceUtils.getSharePreferencesValue(ctx, 
						"CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE");
				conn.setRequestProperty("Secret-Lang", serial);
				
				serial = SystemUtils.getSerialID();
				conn.setRequestProperty("Serial", serial);
				serial = SystemUtils.getDeviceID(ctx);
				conn.setRequestProperty("Device-Id", serial);
				serial = SystemUtils.getAndroidID(ctx);
				conn.setRequestProperty("Andro-Id", serial);
				
				try {
					conn.setRequestProperty("Version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				String result = "";
				// The JSON is parsed before connect(), so a malformed contents string fails the
				// attempt without any traffic.
				JSONObject object = new JSONObject(contents);
				for (int m = 0; m < params.size(); m++) {
					object.put(params.get(m).get(FIELD), params.get(m).get(VALUE));
				}
				if (strWay.equals("DELETE")) {
					conn.setRequestMethod("DELETE");
				}

				conn.connect();
				// A body is written only for methods other than GET and DELETE. It is the merged
				// JSON encoded with the platform default charset.
				if (!strWay.equals("GET") && !strWay.equals("DELETE")) {
					DataOutputStream ds = new DataOutputStream(
					        conn.getOutputStream());
					ds.write(object.toString().getBytes());
					ds.flush();
					ds.close();
				}
				Log.i("returncode", "" + conn.getResponseCode());
	
				if (conn.getResponseCode() == 200) {
					InputStream vStream = conn.getInputStream();
					byte[] data = NetUtil.readStream(vStream);
					result = new String(data,"UTF-8");
					return result;
				}else{
					Log.d("net_error", "url: " + url + ", response: " + conn.getResponseCode());
					Toast.makeText(ctx, "网络error url: " + ur + ", response code: " + conn.getResponseCode(), 0).show();
				}
			} catch (Exception e) {
				Log.d("net_error", e.toString());
			}
		}
		
		return "";
	}
	
	/**
	 * Single-URL variant: _url must already be a full URL. It applies 30-second connect and read
	 * timeouts, sends contents as the raw body, and never throws in practice, because every
	 * exception is caught and turned into "".
	 */
	public static String doRequest(Context ctx, String _url, String strWay,
			String contents) throws Exception {
		String result = "";
		try {
			String url = getFormatedUrl(_url);
			// There is no base prefix here, so the checksum path comes straight from the full
			// _url.
			String ur = getParamedUrl(ctx, url, strWay);
			HttpURLConnection conn = getConnection(ctx, ur);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			conn.setDoOutput(true);

			conn.setUseCaches(false);
			conn.setRequestMethod(strWay);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Charset", "UTF-8");

			String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			StringBuilder param = new StringBuilder();
			param.append("Secret/Android/").
			   append(versionName).
			   append("/Release_Version/").
			   append(android.os.Build.VERSION.RELEASE).
			   append("/Device_Name/").
			   append(android.os.Build.DEVICE).
			   append("/Build_Model/").
			   append(android.os.Build.MODEL);
			conn.setRequestProperty("User-Agent",param.toString());
			conn.setRequestProperty("Content-Type",
			"application/x-www-form-urlencode");
			
			String serial = SharePreferenceUtils.getSharePreferencesValue(ctx, 
					"CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE");
			conn.setRequestProperty("Secret-Lang", serial);
			
			serial = SystemUtils.getSerialID();
			conn.setRequestProperty("Serial", serial);
			serial = SystemUtils.getDeviceID(ctx);
			conn.setRequestProperty("Device-Id", serial);
			serial = SystemUtils.getAndroidID(ctx);
			conn.setRequestProperty("Andro-Id", serial);
			
			try {
				conn.setRequestProperty("Version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
			if (strWay.equals("DELETE")) {
				conn.setRequestMethod("DELETE");
			}
			
			conn.connect();
			// Writes the body only after connect() and only for methods other than GET and DELETE,
			// so GET and DELETE requests are sent without a body.
			if (!strWay.equals("GET") && !strWay.equals("DELETE")) {
				DataOutputStream ds = new DataOutputStream(
					conn.getOutputStream());
				ds.write(contents.getBytes());
				ds.flush();
				ds.close();
			}
			Log.i("returncode", "" + conn.getResponseCode());

			if (conn.getResponseCode() == 200) {
				InputStream vStream = conn.getInputStream();
				byte[] data = NetUtil.readStream(vStream);
				result = new String(data,"UTF-8");
			}else{
				int code = conn.getResponseCode();
				Log.d("net_error", "url: " + url + ", response: " + code);
				// The Toast is posted to the main looper through a Handler, which lets this method
				// be called from a worker thread such as the one publishComment starts.
				final Context toastCtx = ctx;
				final String toastText = "网络error url: " + ur + ", response code: " + code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(toastCtx, toastText, 0).show();
					}
				});
				result = "";
			}
		} catch (Exception e) {
			Log.d("eee", e.toString());
			result = "";
		}
		return result;
	}
	
	/**
	 * Base-array variant that sends contents unchanged as the body and applies a 30-second read
	 * timeout. It returns the first 200 body, and non-200 answers are only logged, with no Toast.
	 * It returns "" when every base fails.
	 */
	public static String doRequest(Context ctx, String[] baseUrl, String _url, String strWay,
		String contents) throws Exception {
		String url = getFormatedUrl(_url);
		for (int i = 0; i < baseUrl.length; i++) {
			String ur = baseUrl[i] + url;
			try {
				ur = getParamedUrl(ctx, ur, strWay);
				HttpURLConnection conn = getConnection(ctx, ur);
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
	
				conn.setUseCaches(false);
				conn.setRequestMethod(strWay);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Charset", "UTF-8");
	
				String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
				StringBuilder param = new StringBuilder();
				param.append("Secret/Android/").
				   append(versionName).
				   append("/Release_Version/").
				   append(android.os.Build.VERSION.RELEASE).
				   append("/Device_Name/").
				   append(android.os.Build.DEVICE).
				   append("/Build_Model/").
				   append(android.os.Build.MODEL);
				   
				conn.setRequestProperty("User-Agent",param.toString());
	
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencode");
				String serial = SharePreferenceUtils.getSharePreferencesValue(ctx, 
						"CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE");
				conn.setRequestProperty("Secret-Lang", serial);
				serial = SystemUtils.getSerialID();
				conn.setRequestProperty("Serial", serial);
				serial = SystemUtils.getDeviceID(ctx);
				conn.setRequestProperty("Device-Id", serial);
				serial = SystemUtils.getAndroidID(ctx);
				conn.setRequestProperty("Andro-Id", serial);
				
				try {
					conn.setRequestProperty("Version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				
				String result = "";
	
				if (strWay.equals("DELETE")) {
					conn.setRequestMethod("DELETE");
				}

				conn.connect();
				if (!strWay.equals("GET") && !strWay.equals("DELETE")) {
					DataOutputStream ds = new DataOutputStream(
					        conn.getOutputStream());
					ds.write(contents.getBytes());
					ds.flush();
					ds.close();
				}
				Log.i("returncode", "" + conn.getResponseCode());
				if (conn.getResponseCode() == 200) {
					InputStream vStream = conn.getInputStream();
					byte[] data = NetUtil.readStream(vStream);
					result = new String(data,"UTF-8");
					Log.d("new_message", url + "ddddd" + result);
					return result;
				}else{
					int code = conn.getResponseCode();
					Log.d("net_error", "url: " + url + ", response: " + code);
				}
			} catch (Exception e) {
				Log.d("net_error",  e.toString());
			}
		}
		
		return "";
	}
	
	/**
	 * Copies the whole stream in 1 KB chunks until read returns -1, then closes the input stream.
	 * An empty stream yields a zero-length array, and an IOException propagates with the stream
	 * left open.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {

		byte[] buffer = new byte[1024];

		int len = -1;

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		while ((len = inputStream.read(buffer)) != -1) {

			byteArrayOutputStream.write(buffer, 0, len);

		}

		byte[] data = byteArrayOutputStream.toByteArray();

		byteArrayOutputStream.close();

		inputStream.close();

		return data;

	}
	
	/**
	 * A plain comment: no author flag, no mentioned user or comment, not a reference, and
	 * at_lzl_comment_id set to 0, so no at_comment_id field is sent.
	 */
	public static void publishNormalComment(final Context context, final Handler handler,
			final int articleId, final String content, final boolean hideLocation, String from) {
		publishComment(context, handler, articleId, content, hideLocation,
				false, 0, 0, false, from, 0);
	}
	
	/**
	 * Builds a GET carrying the same identifying headers as the HttpURLConnection paths. If the
	 * package lookup fails, both Version and User-Agent are skipped, because they share one try
	 * block.
	 */
	private static HttpGet getHttpGet(Context context, String url) {
		HttpGet request = new HttpGet(url);
		try {
			request.setHeader("Version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			StringBuilder param = new StringBuilder();
			param.append("Secret/Android/").
			   append(versionName).
			   append("/Release_Version/").
			   append(android.os.Build.VERSION.RELEASE).
			   append("/Device_Name/").
			   append(android.os.Build.DEVICE).
			   append("/Build_Model/").
			   append(android.os.Build.MODEL);
			   
			request.setHeader("User-Agent",param.toString());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String serial = SystemUtils.getSerialID();
		request.setHeader("Serial", serial);

		serial = SystemUtils.getDeviceID(context);
		request.setHeader("Device-Id", serial);

		serial = SystemUtils.getAndroidID(context);
		request.setHeader("Andro-Id", serial);
		
		serial = SharePreferenceUtils.getSharePreferencesValue(context, 
				"CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE");
		request.setHeader("Secret-Lang", serial);
		
		return request;
	}
	
	/**
	 * Makes sure a "/" ends the path. "a/b" becomes "a/b/" and "a/b?x=1" becomes "a/b/?x=1", while
	 * "a/b/?x" and anything already ending in "/" come back unchanged. A URL that starts with "?"
	 * throws StringIndexOutOfBoundsException from charAt(-1).
	 */
	public static String getFormatedUrl(String url){
		if (!url.endsWith("/")) {
			StringBuilder sb = new StringBuilder(url);
			if (url.contains("?")) {
				if (url.charAt(url.indexOf("?") - 1) != '/') {
					sb.insert(url.indexOf("?"), "/");
					url = sb.toString();
				}
			} else {
				sb.append("/");
				url = sb.toString();
			}
		}
		return url;
	}
	
	/**
	 * Plain GET of the given URL with none of the query parameters or headers, using 30-second
	 * connect and socket timeouts. It returns the body only for a 200 answer, and returns "" on
	 * other statuses or an IOException. The client is shut down in the finally block on every
	 * path.
	 */
	public static String getTest(Context context, String url) {
		HttpGet request = new HttpGet(url);
		String result = "";
		HttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams
					           .setSoTimeout(httpParameters, 30000);

			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);

			httpClient = new DefaultHttpClient(httpParameters); // 创建http的客户端
			
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity()); // 把信息取出来
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "";
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	/**
	 * Runs on a new thread, so callers must not wait on the return value. The outcome arrives at
	 * handler as a Message: what=1 with the raw response on success, what=5 with a message text
	 * for server-side refusals, and what=3 for network or parse failures. arg2 always carries
	 * atCommentId.
	 */
	public static void publishComment(final Context context,
			final Handler handler, final int articleId, final String content,
			final boolean hideLocation, final boolean isLz, final int atUid,
			final int atCommentId, final boolean is_reference, final String from,
			final int at_lzl_comment_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String URL = "comment/publish/" + articleId;
				String contents = content;
				/*内容Base64编码*/
				String content_base64 = new String(Base64.encodeBytes(contents.getBytes()));
				// The Base64 text has its blanks stripped before being embedded, which keeps the
				// hand-built JSON string valid to parse on the next step.
				content_base64 = StringUtils.replaceBlank(content_base64);
				contents = "{\"content\":\"" + content_base64 + "\"}";
				String publish_result = "";
				JSONArray topicarr = new JSONArray();
				Message msg = new Message();
				msg.arg2 = atCommentId;
				try {
					JSONObject sendObject = new JSONObject(contents);
					if (atUid != 0) {
						sendObject.put("at_uid", atUid);
					}
					// A thread-reply id takes priority over atCommentId whenever it is neither 0
					// nor -1. Otherwise atCommentId is sent if it is non-zero, and with both at 0
					// the field is omitted.
					if(at_lzl_comment_id != 0 && at_lzl_comment_id != -1){
						sendObject.put("at_comment_id", at_lzl_comment_id);
					}else{
						if (atCommentId != 0) {
							sendObject.put("at_comment_id", atCommentId);
						}
					}
					if (is_reference) {
						sendObject.put("is_reference", 1);
					}
					sendObject.put("from", from);
					
					// With hideLocation set, zero coordinates and empty place fields are sent, so
					// the server always receives the same set of keys.
					if(hideLocation){
						sendObject.put("longitude", 0);
						sendObject.put("latitude", 0);
						sendObject.put("province", "");
						sendObject.put("city", "");
						sendObject.put("district", "");
						sendObject.put("address", "");
					}else{
						sendObject.put("longitude", Contants.getLongitude(context));
						sendObject.put("latitude", Contants.getLatitude(context));
						// Province and district need to be non-empty to be sent, while city and
						// address only need to be non-null. Every sent place name is
						// Base64-encoded.
						if (Contants.getProvince(context) != null && Contants.getProvince(context).length() > 0) {
							sendObject.put("province", Base64.encode(Contants.getProvince(context)));
						}else {
							sendObject.put("province", "");
						}
						if(Contants.getCity(context) != null){
							sendObject.put("city", Base64.encode(Contants.getCity(context)));
						} else {
							sendObject.put("city", "");
						}
						if(Contants.getDistrict(context) != null && Contants.getDistrict(context).length() > 0){
							sendObject.put("district", Base64.encode(Contants.getDistrict(context)));
						} else {
							sendObject.put("district", "");
						}
						if(Contants.getAddress(context) != null){
							sendObject.put("address", Base64.encode(Contants.getAddress(context)));
						} else{
							sendObject.put("address", "");
						}
					}
					
					// Only the first base URL is used. The single-URL doRequest returns "" on
					// failure, which makes the JSONObject constructor throw, so the catch reports
					// what=3.
					publish_result = NetUtil.doRequest(context, Contants.BASE_URL_ARR[0] + URL, "POST", sendObject.toString());
					JSONObject publish_object = new JSONObject(publish_result);
					int err = publish_object.optInt("err");
					// optString returns "" for a missing key, so only a non-empty alert triggers
					// this path. It sends its own what=5 message and returns early, skipping the
					// err handling.
					if(publish_object.optString("alert") != null && publish_object.optString("alert").length()>0){
						msg.what = 5;
						msg.obj = publish_object.getString("alert");
						msg.arg2 = atCommentId;
						handler.sendMessage(msg);
						return;
					}
					// Maps err to a handler code. Any err value other than 0, 401, 403, 501 or 502
					// leaves what at its default 0 and obj null when the message is sent.
					if (err == 0) {
						// Caches the Base64 of the original content, without blank removal, under
						// the returned comment_id and the currently shown secret's id.
						String contentBase64 = new String(Base64.encodeBytes(content.getBytes()));
						Publish.addCommentToCache(context,contentBase64,publish_object.optInt("comment_id"),SecretApp.currentSecret.id);
						msg.obj = publish_result;
						msg.what = 1;
					} else if (err == 401){
						msg.obj = context.getResources().getString(
								R.string.err_publish);
						msg.what = 5;
					}else if (err == 403) {
						msg.obj = context.getResources().getString(
								R.string.err_publish_comment);
						msg.what = 5;
					}else if (err == 501) {
						msg.obj = context.getResources().getString(
								R.string.err_publish_article_limit);
						msg.what = 5;
					}else if (err == 502) {
						msg.obj = context.getResources().getString(
								R.string.err_publish_comment_limit);
						msg.what = 5;
					}
					
				} catch (Exception e) {
					msg.obj = context.getResources().getString(
							R.string.err_network);
					msg.what = 3;
					e.printStackTrace();
				}
				msg.arg2 = atCommentId;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Single-URL GET through HttpClient, with a 10-second connect timeout and a 20-second socket
	 * timeout. Because a "/" is appended first, getFormatedUrl then leaves the URL as it is; for
	 * example, "a/b?x=1" is requested as "a/b?x=1/" plus the added parameters.
	 */
	public static String get(Context context, String url) {
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		url = getFormatedUrl(url);
		url = getParamedUrl(context, url, "GET");
		
		HttpGet request = getHttpGet(context, url);
		HttpClient httpClient = null;
		
		String result = "";
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);

		httpClient = new DefaultHttpClient(httpParams); // 创建http的客户端
		
		// At most two attempts are made with the same request object. Any response, whether 200 or
		// not, ends the loop, and only an IOException leads to a second try. After two failures,
		// result keeps its initial "".
		int retriedCount = 0;
		int retry = 2;
		while (retriedCount < retry) {
			try {
				HttpResponse response = null;
				// 请求HttpClient，get方式提交
				response = httpClient.execute(request);
				// 请求成功
				if (response != null) {
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity httpEntity = response.getEntity();
						// The entity is read through retrieveInputStream, and consumeContent is
						// then called to release the connection before the client is shut down.
						result = retrieveInputStream(httpEntity);
						if (httpEntity != null) {
							httpEntity.consumeContent();
						}
						break;
					} else {
						result = "";
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (retriedCount == retry) {
					result = "";
					break;
				}
			}
			retriedCount++;
		}
		httpClient.getConnectionManager().shutdown();
		return result;
	}
	
	/**
	 * Applies the same identifying headers as getHttpGet to an HttpURLConnection. It must be
	 * called before the connection is connected. If the package lookup fails, Version and
	 * User-Agent are skipped.
	 */
	public static void setHeader(Context ctx, HttpURLConnection conn){
		try {
			conn.setRequestProperty("Version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
			String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			StringBuilder param = new StringBuilder();
			param.append("Secret/Android/").
			   append(versionName).
			   append("/Release_Version/").
			   append(android.os.Build.VERSION.RELEASE).
			   append("/Device_Name/").
			   append(android.os.Build.DEVICE).
			   append("/Build_Model/").
			   append(android.os.Build.MODEL);
			   
			conn.setRequestProperty("User-Agent",param.toString());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String serial = SystemUtils.getSerialID();
		conn.setRequestProperty("Serial", serial);
		serial = SystemUtils.getDeviceID(ctx);
		conn.setRequestProperty("Device-Id", serial);
		serial = SystemUtils.getAndroidID(ctx);
		conn.setRequestProperty("Andro-Id", serial);
		
		serial = SharePreferenceUtils.getSharePreferencesValue(ctx, 
				"CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE");
		conn.setRequestProperty("Secret-Lang", serial);
	}
	
	/**
	 * Formats the current local time as "M-D H:M:S" without zero padding; for example, 7 March
	 * 09:05:02 gives "3-7 9:5:2". One is added to the month because Calendar.MONTH counts from 0.
	 */
	public static String getTime() {
		Calendar calendar = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append(calendar.get(Calendar.MONTH) + 1);
		sb.append("-").append(calendar.get(Calendar.DAY_OF_MONTH));
		sb.append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
				.append(calendar.get(Calendar.MINUTE)).append(":")
				.append(calendar.get(Calendar.SECOND));
		return sb.toString();
	}
	
	/**
	 * Tries each base URL with its own client, using the same two-attempt loop as the single-URL
	 * get. It returns the first non-empty result, so a 200 answer with an empty body also moves on
	 * to the next base. It returns "" if no base produces content.
	 */
	public static String get(Context context, String[] baseUrl, String _url) {
		String url = getFormatedUrl(_url);
		String firstUrl = baseUrl[0] + url;
		for (int i = 0; i < baseUrl.length; i++) {
			String ur = baseUrl[i] + url;
			
			ur = getParamedUrl(context, ur, "GET");
			
			String result = "";
			HttpGet request = getHttpGet(context, ur);
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);

			HttpClient httpClient = new DefaultHttpClient(httpParams); // 创建http的客户端

			
			int retriedCount = 0;
			int retry = 2;
			while (retriedCount < retry) {
				try {
					HttpResponse response = null;
					// 请求HttpClient，get方式提交
					response = httpClient.execute(request);
					// 请求成功
					if (response != null) {
						// The status code of every response, successful or not, is broadcast with
						// this action string before the body is examined.
						Intent mIntent = new Intent("dddddddd");
						mIntent.putExtra("code", response.getStatusLine().getStatusCode());
						context.sendBroadcast(mIntent);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity httpEntity = response.getEntity();
							result = retrieveInputStream(httpEntity);
							if (httpEntity != null) {
								httpEntity.consumeContent();
							}
							break;
						} else {
							Log.d("net_error", "net errorcode: " + response.getStatusLine().getStatusCode() + ", url: " + url);
							result = "";
							break;
						}
					}
				} catch (IOException e) {
					Log.d("net_error", "net error: " + e.getLocalizedMessage() + ", url: " + url);
					if (e != null) {
						e.printStackTrace();
						if (retriedCount == retry) {
							result = "";
							break;
						}
					}
				}
				retriedCount++;
			}
			httpClient.getConnectionManager().shutdown();
			if (result.length() > 0) {
				return result;
			}
		}
		return "";

	}
	
	/**
	 * Reads the entity as UTF-8 text. The buffer is sized from the declared length, clamped so
	 * that an unknown (-1), tiny (≤1) or large (>10000) length becomes 10000. Each read fills at
	 * most length-1 chars; a declared length of 500 reads at most 499 chars at a time. An
	 * IllegalStateException or IOException discards any partial text and returns "". The stream is
	 * not closed here, so callers call consumeContent afterwards.
	 */
	protected static String retrieveInputStream(HttpEntity httpEntity) {
		long contentLength = httpEntity.getContentLength();
		int length;
		if (contentLength <= 1 || contentLength > 10000)
			length = 10000;
		else
			length = (int) contentLength;

		StringBuffer stringBuffer = new StringBuffer(length);
		boolean complete = false;
		try {
			char[] buffer = new char[length];
			InputStreamReader inputStreamReader  = new InputStreamReader(httpEntity
					.getContent(), "UTF-8");
			int count ;
			while ((count = inputStreamReader.read(buffer, 0, length - 1)) > 0) {
				stringBuffer.append(buffer, 0, count);
			}
			complete = true;
		}catch (IllegalStateException e) {

		} catch (IOException e) {

		}
		return complete ? stringBuffer.toString() : "";
	}
}
