/*
 * Reports the user's Umeng registration token to the server. postClientIdThread loops while
 * MainActivity.isAppRunning, sleeping a second while the user id is -1 or the token is null or
 * empty, then issues a GET built by getChangeUserIdUrl. It stops after the first call that returns
 * without throwing; a throwing call waits a second and retries, and the loop ends once the app
 * stops running.
 */
package secret.app.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.umeng.message.UmengRegistrar;

import secret.app.MainActivity;
import secret.app.SecretApp;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;

public class NotificationHelper {
	public static final String TAG_CLIENT_ID = "client_id";
	public static final String TAG_OLD_CLIENT_ID = "old_client_id";

	SharedPreferences.Editor editor;
	SharedPreferences mSharedPreferences;
	private Context context;
	public static final String TAG_BIND_USER_ID = "notificaiton_bind_user_id";

	private String getChangeUserIdUrl(String uid, String deviceToken) {
		// Stores the uid before building the path; a non-numeric uid makes parseInt throw, which
		// the thread catches and retries. Example: uid "42", token "abc" gives
		// "comment/set_push_token/?uid=42&um_token=abc".
		editor.putInt(TAG_BIND_USER_ID, Integer.parseInt(uid));
		editor.commit();
		return "comment/set_push_token/" + "?uid=" + uid + "&um_token="
				+ deviceToken;
	}
	public NotificationHelper(Context context) {
		this.context = context;

		mSharedPreferences = context.getSharedPreferences(
				"secret_app", 0);
		editor = mSharedPreferences.edit();
	}
	/**
	 * postClientIdThread is one Thread object, so a second call on the same helper throws
	 * IllegalThreadStateException.
	 */
	public void startPostClientIdThread() {
		postClientIdThread.start();
	}
	private Thread postClientIdThread = new Thread(new Runnable() {

		public void run() {
			while (true) {
				if (MainActivity.isAppRunning) {
					if (SecretApp.getUserId(context) == -1
							|| UmengRegistrar.getRegistrationId(context) == null
							|| UmengRegistrar.getRegistrationId(context)
									.length() <= 0) {
						try {

							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						Message msg = new Message();
						try {
							String token=UmengRegistrar.getRegistrationId(context);
							Log.d("new_message", "umeng token: "+token);
							String resultStr = NetUtil.get(
									context,
									Contants.BASE_URL_ARR,
									getChangeUserIdUrl(
											SecretApp.getUserId(context) + "",
											token));

							msg.what = 1;
							msg.obj = resultStr;

						} catch (Exception e) {
							msg.what = 5;
							e.printStackTrace();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
							continue;

						}
						break;
					}
				} else {
					break;
				}
			}
		}
	});
}
