/*
 * Wraps the app's server API as static calls. Headers are added once by init to a shared
 * AsyncHttpClient, and the callback-style get and post helpers send through it. Most endpoint
 * methods instead start a new Thread that makes a blocking NetUtil request and reports back
 * through a Handler. The worker posts a Message with what 1 and the parsed JSONObject, or what 5
 * when anything throws. The Handler calls onFinish, then success when err is 0, logicalFail with
 * the err code otherwise, or networkFail for any other what. A JSON array kept in the secret_app
 * SharedPreferences caches user objects, and Contants.requestUserIds holds the uids that getUser
 * is currently fetching.
 */
package secret.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;

/**
 * Every member is static, so callers never create instances. The shared state is the client field,
 * the USER_CACHE entry in the secret_app preferences and Contants.requestUserIds; each can be
 * touched from any caller at any time.
 */
public class SecretClient {

	/** 用户信息缓存 */
	private static final String USER_CACHE = "user_info_cache";

	/**
	 * Shared by the three get overloads and post, and so by every helper built on them. Headers
	 * added in init stay on this client for all later requests it sends. The thread-based helpers
	 * use NetUtil instead of this client.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Adds the fixed request headers to the shared client. It has to run before the first get or
	 * post, because those send whatever headers the client holds at that moment. The package info
	 * is looked up twice, once for Version and once for the User-Agent. If the first lookup throws
	 * NameNotFoundException, control jumps straight to the catch, the exception is only printed,
	 * and the client carries none of the headers.
	 */
	public static void init(Context ctx) {
		try {
			// Version is the versionName from the package manager, the same value that the
			// User-Agent string embeds below.
			client.addHeader("Version",
					ctx.getPackageManager()
							.getPackageInfo(ctx.getPackageName(), 0).versionName);
			String appversion = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
			// The StringBuilder produces slash-separated fields in a fixed order. For example,
			// versionName 2.1 on a device with release 9 gives
			// Secret/Android/2.1/Release_Version/9/Device_Name/<Build.DEVICE>/Build_Model/<Build.MODEL>.
			// The label words are literal text placed between the values.
			StringBuilder ua = new StringBuilder();
			ua.append("Secret/Android").append("/").append(appversion)
					.append("/").append("Release_Version").append("/")
					.append(Build.VERSION.RELEASE).append("/")
					.append("Device_Name").append("/").append(Build.DEVICE)
					.append("/").append("Build_Model").append("/")
					.append(Build.MODEL);
			client.addHeader("User-Agent", ua.toString());
			// The three device identifiers come from SystemUtils and go out with each request on
			// this client. registerBind repeats the same three values in its JSON body.
			client.addHeader("Serial", SystemUtils.getSerialID());
			client.addHeader("Device-Id", SystemUtils.getDeviceID(ctx));
			client.addHeader("Andro-Id", SystemUtils.getAndroidID(ctx));
			// Secret-Lang is read once here, through SharePreferenceUtils with the two keys shown.
			// A language chosen later reaches the server only after init runs again.
			client.addHeader("Secret-Lang", SharePreferenceUtils
					.getSharePreferencesValue(ctx, "CONTENT_LANGUAGE_TAG",
							"CONTENT_LANGUAGE"));

			// Charset is sent as an ordinary header. It tells the server nothing that post does
			// not already settle by encoding its bodies as UTF-8.
			client.addHeader("Charset", "UTF-8");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * baseUrl and url are joined by plain concatenation, so one of them has to supply the
	 * separating slash. The joined string then passes through NetUtil.getFormatedUrl and
	 * NetUtil.getParamedUrl with method GET, in that order, before the shared client sends it.
	 * params travel separately, and the response reaches responseHandler on the client's callback
	 * mechanism.
	 */
	public static void get(Context context, String baseUrl, String url,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String result = baseUrl + url;
		result = NetUtil.getFormatedUrl(result);
		result = NetUtil.getParamedUrl(context, result, "GET");
		client.get(result, params, responseHandler);

	}

	/**
	 * Same pipeline as the four-argument get, with the base fixed to entry 0 of
	 * Contants.BASE_URL_ARR. The thread-based helpers pass the whole array to NetUtil, but this
	 * path reads only its first element.
	 */
	public static void get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		String result = Contants.BASE_URL_ARR[0] + url;
		result = NetUtil.getFormatedUrl(result);
		result = NetUtil.getParamedUrl(context, result, "GET");
		client.get(result, params, responseHandler);
	}

	/**
	 * Sends url exactly as given, with no base prefix and no NetUtil processing. web_login and
	 * web_radio rely on this to reach a full address supplied by the caller.
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	/**
	 * Builds the address like the three-argument get, but tags it POST for NetUtil.getParamedUrl.
	 * body goes out as UTF-8 bytes with content type application/json. The
	 * UnsupportedEncodingException branch cannot trigger for utf-8, because every Java platform
	 * must support that charset.
	 */
	public static void post(Context context, String url, String body,
			AsyncHttpResponseHandler responseHandler) {
		ByteArrayEntity entity = null;
		String result = Contants.BASE_URL_ARR[0] + url;
		result = NetUtil.getFormatedUrl(result);
		result = NetUtil.getParamedUrl(context, result, "POST");
		try {
			entity = new ByteArrayEntity(body.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The context argument lets the client group this request with others from the same
		// context. The reply is delivered to responseHandler asynchronously.
		client.post(context, result, entity, "application/json",
				responseHandler);
	}

	/** 扔一个漂流瓶 */
	public static void sendBottle(final Context context, String content,
			String image, String sound, double longitude,
			double latitude, String province, String city, String district,
			String address, int duration,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		// new Handler() binds to the Looper of the calling thread, so that thread must have one,
		// normally the main thread. Every callback below then runs there, where toasts and UI
		// changes are allowed. handleMessage always calls onFinish first and then exactly one of
		// success, logicalFail or networkFail.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					// optInt returns 0 when err is missing or cannot be read as a number, so a
					// reply with no err field counts as success. A reply with err 3 goes to
					// logicalFail(3).
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						// Only a non-empty alert decides whether a toast appears. The text shown
						// is alert on a Chinese-language device, as judged by
						// SystemUtils.isChineseLanguage, and alert_en otherwise.
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				// Any what other than 1 lands here. The worker sends 5 both for request failures
				// and for a reply that is not valid JSON, so a malformed server answer is also
				// reported as networkFail with the err_network toast.
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// The body is filled on the calling thread before the worker starts. Android's
		// JSONObject.put drops the key for a null value, so a null image or sound is simply
		// absent. put with a double throws JSONException for NaN or infinite coordinates; the
		// remaining fields are then skipped, and the partly filled object is still sent.
		JSONObject object = new JSONObject();
		try {
			object.put("content", content);
			object.put("image", image);
			object.put("sound", sound);
			object.put("longitude", longitude);
			object.put("latitude", latitude);
			object.put("province", province);
			object.put("city", city);
			object.put("district", district);
			object.put("address", address);
			object.put("duration", duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final JSONObject finalObject = object;
		// Each call starts its own Thread, with no pool and no way to cancel it. NetUtil.doRequest
		// blocks on that thread while it POSTs the JSON text to drift_bottle/publish/ under
		// Contants.BASE_URL_ARR.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.doRequest(context,
							Contants.BASE_URL_ARR, "drift_bottle/publish/",
							"POST", finalObject.toString());
					JSONObject json = new JSONObject(result);
					// what 1 always travels with a JSONObject in obj. handleMessage casts obj
					// without checking, so the two must stay paired if this code changes.
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// what 5 carries no obj. It covers any exception from the request or from new
					// JSONObject, including the JSONException for a reply that is not JSON.
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * GETs the path built by Contants.getIgnorePushUrl(articleId) on a fresh thread. The reply is
	 * dispatched the same way as in sendBottle: an alert toast and logicalFail when err is
	 * non-zero, and the err_network toast when the request or the parse fails.
	 */
	public static void ignorePush(final Context context, final int articleId,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getIgnorePushUrl(articleId));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Goes through the shared async client rather than a worker thread. user_name is sent as a
	 * query parameter of member/check_user_name/ under BASE_URL_ARR[0]. How err and alerts are
	 * handled is decided by the MyJSONResponseHandler passed in, not here.
	 */
	public static void checkUserNameAvailable(Context context, String userName,
			MyJSONResponseHandler myJSONResponseHandler) {
		RequestParams params = new RequestParams();
		params.add("user_name", userName);
		get(context, "member/check_user_name/", params, myJSONResponseHandler);
	}

	/**
	 * Both passwords are hashed with MD5Util.MD5 before they go into the body, so the server
	 * receives only the two digests and the plain user name. The body is posted as JSON to
	 * member/change_password/.
	 */
	public static void changePassword(Context context, String userName,
			String oldPassword, String newPassword,
			MyJSONResponseHandler myJSONResponseHandler) {

		JSONObject params = new JSONObject();
		try {
			params.put("user_name", userName);
			params.put("password", MD5Util.MD5(newPassword));
			params.put("old_password", MD5Util.MD5(oldPassword));
		} catch (JSONException e) {

			// A JSONException here is only printed. The fields put before it are still posted by
			// the call below.
			e.printStackTrace();
		}

		post(context, "member/change_password/", params.toString(),
				myJSONResponseHandler);

	}

	/**
	 * Posts the JSON object with a single birthday key to member/change_birthday/. time goes out
	 * in whatever string form the caller built; nothing here parses or checks it.
	 */
	public static void changeBirthday(Context context, String time,
			MyJSONResponseHandler myJSONResponseHandler) {
		JSONObject params = new JSONObject();
		try {
			params.put("birthday", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(context, "member/change_birthday/", params.toString(),
				myJSONResponseHandler);

	}

	/**
	 * This is the only helper aimed at Contants.MESSAGE_BASE_URL instead of the BASE_URL_ARR
	 * entries. uid becomes a string through concatenation with "", so whatever SecretApp.getUserId
	 * returns is sent as its decimal text.
	 */
	public static void acceptMessage(Context context,
			MyJSONResponseHandler myJSONResponseHandler) {
		RequestParams params = new RequestParams();
		params.add("uid", SecretApp.getUserId(context) + "");
		get(context, Contants.MESSAGE_BASE_URL, "message/accept/", params,
				myJSONResponseHandler);
	}

	/**
	 * The empty path makes the target BASE_URL_ARR[0] itself, after NetUtil processing. The error
	 * text is the raw POST body and is labelled application/json whatever it contains.
	 * onRequestSuccess is empty, so any reply is dropped; failures are left to
	 * MyJSONResponseHandler's own defaults.
	 */
	public static void sendError(Context context, String error) {
		post(context, "", error, new MyJSONResponseHandler(context) {

			@Override
			public void onRequestSuccess(JSONObject response) {

			}
		});
	}

	/**
	 * Loads the black list through the path from Contants.getGetBlackListUrl(uid), on a new
	 * thread. On err 0 the caller's success receives the whole reply object unmodified, so the
	 * list has to be read from it by the caller.
	 */
	public static void getBlackList(final Context context, final int uid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getGetBlackListUrl(uid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Needs no id: the path comes from Contants.getCancelBindUrl() alone. Whether it uses the
	 * signed-in account is decided inside Contants, not here. Server alerts and the network toast
	 * appear as in the other helpers.
	 */
	public static void cancelBind(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getCancelBindUrl());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Removes uid through the path from Contants.getRemoveBlackListUrl(uid). This is the
	 * counterpart of addToBlackList; the two differ only in the path builder they call.
	 */
	public static void removeFromBlackList(final Context context,
			final int uid, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getRemoveBlackListUrl(uid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Adds uid to the black list through Contants.getAddToBlackListUrl(uid) as a GET request on a
	 * worker thread. success, logicalFail or networkFail follows onFinish on the caller's thread.
	 */
	public static void addToBlackList(final Context context, final int uid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getAddToBlackListUrl(uid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * POSTs the avatar value and uid to member/change_avatar. Unlike most helpers, a non-zero err
	 * shows no alert toast and only calls logicalFail. A failed request still toasts err_network.
	 */
	public static void changeAvatar(final Context context,
			final String avatar, final int uid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// The object is final and filled before the thread starts, so the worker can read it
		// directly without the extra finalObject copy that sendBottle makes.
		final JSONObject object = new JSONObject();
		try {
			object.put("avatar", avatar);
			object.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.doRequest(context,
							Contants.BASE_URL_ARR, "member/change_avatar",
							"POST", object.toString());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches a profile through Contants.getUserProfileUrl(uid). It shares its dispatch with
	 * getUserInfo and getUser; the three differ only in the path builder and in getUser's
	 * de-duplication.
	 */
	public static void getUserProfile(final Context context, final int uid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getUserProfileUrl(uid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * page is handed straight to Contants.getUserArticleUrl along with uid. Which page value is
	 * the first one is decided by that builder and the server, not here.
	 */
	public static void getUserArticle(final Context context, final int uid,
			final int page, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getUserArticleUrl(uid, page));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * topic is used twice: Base64-encoded in the POST body and unencoded as an argument to
	 * Contants.getSearchTopicUrl for the path. Because the body is built inside the worker, a
	 * JSONException from put is caught there and reported as networkFail.
	 */
	public static void searchTopic(final Context context, final int uid,
			final String topic, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject object = new JSONObject();
					object.put("topic", Base64.encode(topic));
					String result = NetUtil.doRequest(context,
							Contants.BASE_URL_ARR,
							Contants.getSearchTopicUrl(uid, topic), "POST",
							object.toString());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * title and content are each Base64-encoded before going into the body for label/api/create/.
	 * The object is complete before the thread starts, and the worker only reads it to produce the
	 * request text.
	 */
	public static void createTopic(final Context context, final String title,
			final String content, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		final JSONObject object = new JSONObject();
		try {
			object.put("title", Base64.encode(title));
			object.put("content", Base64.encode(content));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.doRequest(context,
							Contants.BASE_URL_ARR, "label/api/create/", "POST",
							object.toString());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Signs up through member/signup with a JSON body. The body carries the account fields, the
	 * three device identifiers that init also sends as headers, gender, resultYear under the
	 * birthday key, and type. Every value is placed as received; nothing here hashes or validates
	 * it.
	 */
	public static void registerBind(final int type, final Context context,
			final String user_name, final String password,
			final String nickname, final int gender,
			final int resultYear, final String avatarUrl,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		JSONObject object = new JSONObject();
		try {
			object.put("user_name", user_name);
			object.put("password", password);
			object.put("nickname", nickname);
			// The login key repeats nickname, so the server gets the same value under both names.
			object.put("login", nickname);
			object.put("serial", SystemUtils.getSerialID());
			object.put("device_id", SystemUtils.getDeviceID(context));
			object.put("andro_id", SystemUtils.getAndroidID(context));
			object.put("gender", gender);
			// The birthday key holds only the year number, an int, unlike changeBirthday, which
			// sends a caller-formatted string.
			object.put("birthday", resultYear);
			object.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final JSONObject finalObject = object;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.doRequest(context,
							Contants.BASE_URL_ARR, "member/signup", "POST",
							finalObject.toString());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Pages through a user's comments using the path from Contants.getUserCommentUrl(uid, page).
	 * The response is dispatched like getUserArticle's, to whichever callbacks the caller
	 * supplied.
	 */
	public static void getUserComment(final Context context, final int uid,
			final int page, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getUserCommentUrl(uid, page));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Undoes a topic follow through Contants.cancelFeedTopicUrl(topicId). On a non-zero err it
	 * also writes a Log.d line tagged new_message, holding a URL from Contants and the full reply,
	 * before the alert toast.
	 */
	public static void cancelFeedTopic(final Context context, final int topicId,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						// The log line is written only on the logical-failure path. It prints the
						// whole reply, so a long reply becomes a long log entry.
						Log.d("new_message",
								Contants.feedTopicUrl(topicId)
										+ ", result: "
										+ result.toString());
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.cancelFeedTopicUrl(topicId));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Follows a topic through Contants.feedTopicUrl(topicId). On a non-zero err it logs that same
	 * URL and the reply under tag new_message, which helps match server rejections to the request
	 * that caused them.
	 */
	public static void feedTopic(final Context context, final int topicId,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						Log.d("new_message",
								Contants.feedTopicUrl(topicId)
										+ ", result: "
										+ result.toString());
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.feedTopicUrl(topicId));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Deletes the comment identified by commentId through Contants.removeCommentUrl. Only the
	 * server's err value decides between success and logicalFail, so the caller must update its
	 * list itself inside success.
	 */
	public static void removeComment(final Context context, final int commentId,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.removeCommentUrl(commentId));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Both articleId and commentId go into Contants.removeParticipateUrl. A caller that mixes up
	 * the two ints gets a different path, not an error from this method.
	 */
	public static void removeParticipate(final Context context, final int articleId,
			final int commentId, final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.removeParticipateUrl(articleId, commentId));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Needs no arguments beyond context: the path from Contants.clearParticipateUrl() carries no
	 * ids from here. The callbacks are dispatched as in removeParticipate.
	 */
	public static void clearParticipate(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.clearParticipateUrl());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * The nickname is Base64-encoded into the name field and POSTed to
	 * member/check_name_register/. An empty string is still encoded and sent, leaving the server
	 * to reject it.
	 */
	public static void checkNickname(final Context context,
			final String nickname, final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		JSONObject object = new JSONObject();
		try {
			object.put("name", Base64.encode(nickname));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// finalObject only gives the worker a final reference to the object, which the anonymous
		// Runnable needs.
		final JSONObject finalObject = object;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.doRequest(context,
							Contants.BASE_URL_ARR,
							"member/check_name_register/", "POST",
							finalObject.toString());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * The path is built from context and xintuiToken by Contants.changeXinTuiToken. On a non-zero
	 * err that builder is called a second time to produce the new_message log line, so the logged
	 * URL reflects whatever state it reads at that later moment.
	 */
	public static void changeXinTuiToken(final Context context,
			final int uid, final String xintuiToken,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						Log.d("new_message", Contants
								.changeXinTuiToken(context, xintuiToken)
								+ ", result: " + result.toString());
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.changeXinTuiToken(context, xintuiToken));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * GETs message/api/get_rongclound_token/ and dispatches the reply like the other
	 * alert-toasting helpers. The single-argument overload below wraps this one with a handler
	 * that stores the token.
	 */
	public static void refreshRongCloudToken(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							"message/api/get_rongclound_token/");
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Convenience overload. Its success stores response.optString("token") through
	 * Contants.setRongYunToken; a reply without token gives optString's empty string, and that
	 * empty string is what gets stored. Its other callbacks are empty, yet the delegated method's
	 * Handler still shows the alert and err_network toasts.
	 */
	public static void refreshRongCloudToken(final Context context) {
		SimpleJSONResponseHandler simpleJSONResponseHandler = new SimpleJSONResponseHandler() {

			@Override
			public void success(JSONObject response) {
				Log.d("rongyun", "token refreshed");
				Contants
						.setRongYunToken(context, response.optString("token"));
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
		};
		refreshRongCloudToken(context, simpleJSONResponseHandler);
	}

	/**
	 * push_type is passed to Contants.getChangePushTypeURL, which builds the path. This method
	 * checks no range; a value the server rejects comes back as logicalFail with its err code.
	 */
	public static void changePushType(final Context context,
			final int push_type, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getChangePushTypeURL(push_type));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Sends the old and new credentials plus bind_type as JSON to member/change_bind/. The
	 * passwords go exactly as received, so any hashing the server expects must be done by the
	 * caller.
	 */
	public static void changeBind(final Context context,
			final String old_user_name, final String old_password,
			final String new_user_name, final String new_password,
			final int bind_type, final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		JSONObject object = new JSONObject();
		try {
			object.put("old_user_name", old_user_name);
			object.put("old_password", old_password);
			object.put("new_user_name", new_user_name);
			object.put("new_password", new_password);
			object.put("type", bind_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The local object is copied into a final variable only so the anonymous Runnable can
		// capture it.
		final JSONObject finalObject = object;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.doRequest(context,
							Contants.BASE_URL_ARR, "member/change_bind/",
							"POST", finalObject.toString());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Reports the stored location to member/check_in and stays silent on failure: neither
	 * logicalFail nor networkFail shows a toast. For example, latitude 31.2, longitude 121.5,
	 * province P, an empty city and a null district give
	 * member/check_in?latitude=31.2&longitude=121.5&province=<Base64 of P>.
	 */
	public static void backToTop(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Latitude and longitude are concatenated as whatever Contants returns. They
					// are not encoded, unlike the three place names appended below.
					StringBuilder result = new StringBuilder(
							"member/check_in?latitude="
									+ Contants.getLatitude(context)
									+ "&longitude="
									+ Contants.getLongitude(context));
					// Each of province, city and district is appended only when it is non-null and
					// non-empty, so none of those keys is ever sent with an empty value. Each
					// getter runs up to three times per field: twice for the test and once for the
					// value.
					if (Contants.getProvince(context) != null
							&& Contants.getProvince(context).length() > 0) {
						result.append("&").append("province=")
								.append(Base64.encode(Contants
										.getProvince(context)));
					}
					if (Contants.getCity(context) != null
							&& Contants.getCity(context).length() > 0) {
						result.append("&").append("city=")
								.append(Base64.encode(Contants.getCity(context)));
					}
					if (Contants.getDistrict(context) != null
							&& Contants.getDistrict(context).length() > 0) {
						result.append("&").append("district=")
								.append(Base64.encode(Contants.getDistrict(context)));
					}
					String re = NetUtil.get(context,
							Contants.BASE_URL_ARR, result.toString());
					JSONObject json = new JSONObject(re);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * url is a path supplied by the caller and passed unchanged to NetUtil.get with BASE_URL_ARR.
	 * base_get_attention_users works the same way for an Activity.
	 */
	public static void getNearUser(final Context context,
			final String url, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR, url);
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * GETs comment/clean_push_token/ with no parameters. The reply goes through the standard
	 * dispatch, so a non-zero err still toasts the server alert.
	 */
	public static void clearToken(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							"comment/clean_push_token/");
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * data is concatenated into the query of message/api/message_receive_confirm/ unchanged, so
	 * the caller must pass a value that is already valid inside a URL. Neither failure path shows
	 * a toast.
	 */
	public static void confirmMessage(final Context context, final String data,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							"message/api/message_receive_confirm/?data="
									+ data);
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The sender id is read from SecretApp.getUserId on the worker thread when the path is built,
	 * and fid is the other party. Both go to Contants.getConfirmFriendUrl.
	 */
	public static void confirmFriendRequest(final Context context, final int fid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getConfirmFriendUrl(
									SecretApp.getUserId(context), fid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The path is assembled here rather than in Contants: report/api/<memberId>/?type=<type>. For
	 * memberId 42 and type spam this gives report/api/42/?type=spam; type is inserted without
	 * encoding.
	 */
	public static void reportUser(final Context context, final int memberId, final String type,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							"report/api/" + memberId + "/?type=" + type);
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Inserts or replaces one user in the JSON array kept under USER_CACHE in the secret_app
	 * preferences. Users are matched by uid, and missing uids compare as 0. For example, cache
	 * [{uid:1},{uid:2}] plus a new {uid:1} becomes [{uid:2},{uid:1 new}], so the latest insert
	 * sits at the end and no uid appears twice.
	 */
	public static final void addUserCache(Context context, JSONObject user) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Before the first write there is nothing stored, so the default "[]" makes the loop below
		// run zero times and the cache starts with just this user.
		String userCache = sharedPreferences.getString(USER_CACHE, "[]");

		try {
			JSONArray array = new JSONArray(userCache);
			JSONArray resultArray = new JSONArray();

			// The array is rebuilt rather than edited in place, so the old entry for this uid is
			// dropped and the rest keep their order.
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item.optInt("uid") != user.optInt("uid")) {
					resultArray.put(item);
				}
			}
			resultArray.put(user);

			editor.putString(USER_CACHE, resultArray.toString());
			// commit writes synchronously on the calling thread and returns only after the write.
			// A JSONException from a corrupt stored string skips both the write and the commit,
			// leaving the old text unchanged.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the whole cached array, an empty array when nothing has been stored yet, or null
	 * when the stored text is not a valid JSON array. Callers must handle both the empty and the
	 * null result.
	 */
	public static JSONArray getUserCache(Context context) {
		String userCache = context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE).getString(USER_CACHE, "[]");
		JSONArray array = null;
		try {
			array = new JSONArray(userCache);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Linear scan for the entry whose uid equals userId. addUserCache keeps at most one entry per
	 * uid, so the first match is the only one. Returns null when the uid is absent and also when
	 * the stored text cannot be parsed.
	 */
	public static JSONObject getUserCache(Context context, int userId) {
		String userCache = context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE).getString(USER_CACHE, "[]");
		try {
			JSONArray array = new JSONArray(userCache);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object.optInt("uid") == userId) {
					return object;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Stores "[]" rather than removing the key, so both getUserCache overloads read an empty array
	 * afterwards and never hit the parse-failure null.
	 */
	public static void clearUserCache(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USER_CACHE, "[]");
		editor.commit();
	}

	/**
	 * Fetches a user through Contants.getUser(uid), de-duplicated by uid through
	 * Contants.requestUserIds. A second call for the same uid while the first is pending returns
	 * at once, and its handler gets no callback at all, not even onFinish.
	 */
	public static void getUser(final Context context, final int uid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		// skip if a request for this user is already in flight
		final Integer value = new Integer(uid);
		for (int i = 0; i < Contants.requestUserIds.size(); i++) {
			Integer tmpInteger = Contants.requestUserIds.get(i);
			if (tmpInteger.equals(value)) {
				return;
			}
		}

		// The id is recorded before the Handler and the thread exist, so a call for the same uid
		// made right after this one already finds it in the list.
		Contants.requestUserIds.add(new Integer(uid));

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				// The id is cleared before any callback runs. A failed lookup can therefore be
				// retried, and a callback that calls getUser again for this uid starts a fresh
				// request.
				for (int i = 0; i < Contants.requestUserIds.size(); i++) {
					Integer tmpInteger = Contants.requestUserIds.get(i);
					if (tmpInteger.equals(value)) {
						Contants.requestUserIds.remove(i);
					}
				}
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR, Contants.getUser(uid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * This helper differs from the others. The worker passes the raw reply string, and the Handler
	 * parses it, so a reply that is not JSON becomes networkFail without a toast. Any parsed reply
	 * goes to success without an err check. The request goes to Contants.BASE_URL_WEIXIN at
	 * sns/oauth2/access_token, with code appended unencoded and grant_type authorization_code.
	 */
	public static void reportWx(final Context context, final String code,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					try {
						String resultString = (String) msg.obj;
						// The parse happens on the Handler's thread, so a very large reply is
						// parsed there instead of on the worker.
						JSONObject json = new JSONObject(resultString);
						simpleJSONResponseHandler.success(json);
					} catch (JSONException e) {
						e.printStackTrace();
						simpleJSONResponseHandler.networkFail();
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_WEIXIN,
							"sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
									+ "&secret=YOUR_WECHAT_APP_SECRET&code="
									+ code
									+ "&grant_type=authorization_code");
					// obj is a String here, not a JSONObject. Copying the cast pattern from the
					// other helpers would throw ClassCastException in handleMessage.
					msg.obj = result;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					msg.obj = e.getLocalizedMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches user details through Contants.getGetUserInfoURL(uid). Unlike getUser there is no
	 * in-flight check, so repeated calls each start their own request.
	 */
	public static void getUserInfo(final Context context, final int uid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.getGetUserInfoURL(uid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Marks an article as ignored through Contants.ignoreArticleURL(article_id). The success
	 * callback receives the server's reply object as is.
	 */
	public static void ignoreArticleURL(final Context context,
			final int article_id, final SimpleJSONResponseHandler simpleJSONResponseHandler) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.ignoreArticleURL(article_id));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Opens a drift bottle through drift_bottle/open_drift_bottle/?id=<bottle_id>, a path built
	 * here. Both failure paths are silent, so the caller has to give its own feedback in
	 * logicalFail and networkFail.
	 */
	public static void open_bottle(final Context context, final int bottle_id,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							"drift_bottle/open_drift_bottle/?id=" + bottle_id);
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Replies to a bottle through drift_bottle/reply_drift_bottle/ with id and content in the
	 * query. content is Base64-encoded first; Base64 text may itself contain characters such as +,
	 * / or =, which are not escaped further. Failures show no toast.
	 */
	public static void reply_bottle(final Context context, final int bottle_id,
			final String content, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							"drift_bottle/reply_drift_bottle/?id=" + bottle_id
									+ "&content=" + Base64.encode(content));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends bind_type to member/ravel_bind/ in the query string. A non-zero err reaches
	 * logicalFail without any toast, and a failed request reaches networkFail without the
	 * err_network toast.
	 */
	public static void ravelbind(final Context context, final int bind_type,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR, "member/ravel_bind/?bind_type=" + bind_type);
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * type goes to Contants.setPiaoEnableUrl, which builds the path. Like change_receive_switch,
	 * this is a settings toggle whose new state is known only from the server's reply.
	 */
	public static void setPiaoState(final Context context, final int type,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.setPiaoEnableUrl(type));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The receive switch value type is passed to Contants.change_receive_switch to build the path.
	 * The reply follows the standard dispatch with alert toasts.
	 */
	public static void change_receive_switch(final Context context, final int type,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.change_receive_switch(type));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches location data for uid through Contants.get_user_lbs(uid). The result is not cached
	 * here; each call goes to the server.
	 */
	public static void get_user_lbs(final Context context, final int uid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.get_user_lbs(uid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * POSTs the stored location to the path from Contants.drag_for_drift_bottle(). It delays
	 * delivery so the result never arrives sooner than about one second after the request began.
	 */
	public static void drag_for_drift_bottle(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The start time is taken before the body is built, so building the body, the
					// request and the parse all count toward the one-second minimum.
					Calendar tempCalendar = Calendar.getInstance();
					JSONObject object = new JSONObject();
					// Longitude and latitude are put as returned by Contants. The four place names
					// are Base64-encoded and, unlike backToTop, are sent even when empty.
					object.put("longitude", Contants.getLongitude(context));
					object.put("latitude", Contants.getLatitude(context));
					object.put("province",
							Base64.encode(Contants.getProvince(context)));
					object.put("city", Base64.encode(Contants.getCity(context)));
					object.put("district",
							Base64.encode(Contants.getDistrict(context)));
					object.put("address",
							Base64.encode(Contants.getAddress(context)));

					String result = NetUtil.doRequest(context,
							Contants.BASE_URL_ARR,
							Contants.drag_for_drift_bottle(), "POST",
							object.toString());
					JSONObject json = new JSONObject(result);
					// keep the request visible for at least one second
					long diff = Calendar.getInstance().getTimeInMillis()
							- tempCalendar.getTimeInMillis();
					// For a round trip of 300 ms the thread sleeps 700 ms more. For 1500 ms it
					// does not sleep. An interrupt during the sleep throws into the catch and is
					// reported as networkFail.
					if (diff < 1000) {
						Thread.sleep(1000 - diff);
					}
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * type and text go to Contants.rongcloud_baulk_rate, which builds the path. Both failure paths
	 * are silent, so any feedback is left to the caller's callbacks.
	 */
	public static void rongcloud_baulk_rate(final Context context,
			final int type, final String text,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.rongcloud_baulk_rate(type, text));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The path builder takes context, so the limit is derived from state that Contants reads when
	 * the worker runs, not from an argument.
	 */
	public static void set_stranger_conversation_limit(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil
							.get(context, Contants.BASE_URL_ARR,
									Contants.set_stranger_conversation_limit(context));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Asks for the drift bottle count through the fixed path from
	 * Contants.get_drift_bottle_count(). Errors show the server alert or the err_network toast.
	 */
	public static void get_drift_bottle_count(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.get_drift_bottle_count());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests one page of the list through Contants.doctor_list(page). The reply goes to success
	 * unchanged; no paging state is kept here, so the caller tracks the page number.
	 */
	public static void doctor_list(final Context context, final int page,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.doctor_list(page));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Loads a single profile for user_id through Contants.doctor_profile. Shaped like doctor_list
	 * with an id in place of a page.
	 */
	public static void doctor_profile(final Context context, final int user_id,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.doctor_profile(user_id));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * GETs the fixed path from Contants.add_register(). Neither failure path shows a toast.
	 */
	public static void add_register(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR, Contants.add_register());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * type goes to Contants.unlock_type, which builds the path. A failure calls only logicalFail
	 * or networkFail, with no toast.
	 */
	public static void unlock_type(final Context context, final int type,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.unlock_type(type));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Uses Contants.get_permission(1), the single-argument form. get_conversation_permission uses
	 * the two-argument form with 0 and an article id.
	 */
	public static void get_drift_permission(final Context context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.get_permission(1));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Takes a DefaultActivity because it shows context.waitingDialog before starting. The dialog
	 * must exist when this is called. handleMessage dismisses it before onFinish, so it closes on
	 * success and on both failure paths.
	 */
	public static void get_conversation_permission(final DefaultActivity context, final int article_id,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		context.waitingDialog.show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				context.waitingDialog.dismiss();
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.get_permission(0, article_id));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * context is typed Activity but is used only for the request and for toasts, as in the
	 * Context-based helpers. The path comes from Contants.get_level_detail().
	 */
	public static void get_level_detail(final Activity context,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.get_level_detail());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Pages through comments for user_id using Contants.get_partake_comment(user_id, page). Paging
	 * state belongs to the caller.
	 */
	public static void get_partake_comment(final Activity context, final int user_id,
			final int page, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.get_partake_comment(user_id, page));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests one page from the path built by Contants.attention_hot_comment(page). The full
	 * reply goes to success unchanged.
	 */
	public static void attention_hot_comment(final Activity context, final int page,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.attention_hot_comment(page));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Thanks a comment through Contants.thank(commentId). cancel_thank reverses it. Repeated calls
	 * are not suppressed here, so the server decides what a second thanks means.
	 */
	public static void thank(final Activity context, final int commentId,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR, Contants.thank(commentId));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reverses thank for commentId through Contants.cancel_thank. Like thank, it reports the
	 * server's err through logicalFail with an optional alert.
	 */
	public static void cancel_thank(final Activity context, final int commentId,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.cancel_thank(commentId));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Follows uid through the path from Contants.add_follow. cancel_follow reverses it. Both run
	 * on a worker thread and report back on the caller's Looper.
	 */
	public static void add_follow(final Activity context, final int uid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.add_follow(uid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * url is a path chosen by the caller, such as a follower or following listing. Only the
	 * transport and dispatch live here; no path is built.
	 */
	public static void base_get_attention_users(final Activity context,
			final String url, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR, url);
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Unfollows uid through Contants.cancel_follow(uid). The reply is handled exactly as in
	 * add_follow.
	 */
	public static void cancel_follow(final Activity context, final int uid,
			final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.cancel_follow(uid));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests page page of messages for user_id through Contants.get_my_information. The reply
	 * object goes unchanged to success.
	 */
	public static void get_my_information(final Activity context, final int user_id,
			final int page, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.get_my_information(user_id, page));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * rank_type and page go to Contants.day_or_weekUrl. The string value chosen by the caller
	 * selects the ranking, and no value is checked here.
	 */
	public static void day_or_week(final Context context, final String rank_type,
			final int page, final SimpleJSONResponseHandler simpleJSONResponseHandler) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						if (result.optString("alert").length() > 0) {
							if (SystemUtils
									.isChineseLanguage(context)) {
								Toast.makeText(context,
										result.optString("alert"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										result.optString("alert_en"),
										Toast.LENGTH_SHORT).show();
							}
						}
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							Contants.day_or_weekUrl(rank_type, page));
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds an absolute address: result + /?uid=<user_id>&argv=<MD5 of a fixed prefix string
	 * followed by the user id>. It sends that address through the raw get, without BASE_URL_ARR or
	 * NetUtil processing. For user 7, argv is the MD5 of the prefix text with 7 appended.
	 */
	public static void web_login(Context context, final String result,
			final int user_id, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		get(result + "/?uid=" + user_id + "&argv="
				+ MD5Util.MD5("YOUR_WEB_LOGIN_SALT" + user_id), params, responseHandler);
	}

	/**
	 * Sends result unchanged through the raw get with empty params, so result has to be a complete
	 * address.
	 */
	public static void web_radio(Context context, final String result,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		get(result, params, responseHandler);
	}
	
	/**
	 * POSTs a chat message with sender and recipient ids, the sender's login and avatar, and the
	 * content to chat/api/send/. A non-zero err goes to logicalFail without an alert toast. Only a
	 * failed request toasts err_network.
	 */
	public static void chatSendMessage(final Context context,final int sender_id,final int accept_id,final String sender_login,final String sender_avatar,final String content,final SimpleJSONResponseHandler simpleJSONResponseHandler){
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				simpleJSONResponseHandler.onFinish();
				switch (msg.what) {
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					if (result.optInt("err") == 0) {
						simpleJSONResponseHandler.success(result);
					} else {
						simpleJSONResponseHandler.logicalFail(result.optInt("err"));
					}
					break;
				default:
					simpleJSONResponseHandler.networkFail();
					Toast.makeText(context, R.string.err_network,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		JSONObject object = new JSONObject();
		try {
			object.put("sender_id", sender_id);
			object.put("accept_id", accept_id);
			object.put("sender_login", sender_login);
			object.put("sender_avatar", sender_avatar);
			object.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The values are filled before the thread starts. As in sendBottle, a null login, avatar
		// or content removes that key from the body instead of sending null.
		final JSONObject finalObject = object;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.doRequest(context,
							Contants.BASE_URL_ARR, "chat/api/send/", "POST",
							finalObject.toString());
					JSONObject json = new JSONObject(result);
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 5;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

}
