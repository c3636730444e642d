/*
 * Signs the stored user back in by posting location fields to member/signin on a worker thread and
 * mapping the reply onto a static status and an optional listener. The Handler is created inside
 * login on the calling thread, so that thread needs a Looper, normally the main thread, and the
 * listener runs there. status moves to TRYING and then to SUCCEED, FAILED, WRONG_PASSWORD or
 * NOT_REGISTERED; getStatus reads the same static field that LoginActivity also sets on success.
 */
package secret.app.instruction.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.SecretApp;
import secret.app.instruction.InstructionActivity;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;

public class LoginInstance {

	/**
	 * Reply err value that leads to the not-registered branch instead of a plain failure.
	 */
	public static final int ERROR_CODE_NOT_REGISTERED = 301;

	/**
	 * Static, so one value is shared by every caller in the process; READY until a login starts.
	 */
	public static LoginStatus status = LoginStatus.READY;

	public enum LoginStatus {
		READY, TRYING, FAILED, SUCCEED, NOT_REGISTERED, WRONG_PASSWORD
	};

	private static LoginInstance loginInstance = null;

	public LoginStatus getStatus() {
		return status;
	}

	/**
	 * Creates the single instance lazily on first call and returns it afterwards.
	 */
	public static LoginInstance getInstance() {
		if (loginInstance == null) {
			loginInstance = new LoginInstance();
		}
		return loginInstance;
	}

	public int getCachedUserId(Context context) {
		return SecretApp.getUserId(context);
	}

	public void login(final Context context, final OnLoginStatusChangedListener onLoginStatusChangedListener) {

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					JSONObject login_result = (JSONObject) msg.obj;
					if (login_result != null) {
						String alert = login_result.optString("alert");
						String alertEn = login_result.optString("alert_en");
						// A non-empty alert overrides err: the text is shown in Chinese or English
						// according to the device language and the login counts as failed.
						if (alert.length() > 0) {
							if (SystemUtils.isChineseLanguage(context)) {
								Toast.makeText(context, alert, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, alertEn, Toast.LENGTH_LONG).show();
							}
							status = LoginStatus.FAILED;
							if (onLoginStatusChangedListener != null) {
								onLoginStatusChangedListener.onFailed();
							}
						} else {
							switch (login_result.optInt("err")) {
							case 0:
								status = LoginStatus.SUCCEED;
								if (onLoginStatusChangedListener != null) {
									onLoginStatusChangedListener.onSucceed();
								}

								InstructionActivity.setLoginStatus(context, InstructionActivity.STATUS_SUCCEED);
								SecretApp.resetUserState(context, login_result.toString());
								Intent intent = new Intent("action_login_over");
								context.sendBroadcast(intent);
								Intent intent2 = new Intent("action_refresh_rongyun");
								context.sendBroadcast(intent2);
								break;
							// 403 and 405 both mean a rejected password: the cached user id,
							// password and bind type are cleared, while a few flags from the reply
							// are still saved.
							case 403:
							case 405:
								status = LoginStatus.WRONG_PASSWORD;

								InstructionActivity.setLoginStatus(context,
										InstructionActivity.STATUS_NOT_INPUT_PASSWORD);

								SecretApp.setUserId(context, 0);
								SecretApp.setPassword(context, "");
								SecretApp.setBindType(context, -1);
								InstructionActivity.setLoginStatus(context,
										InstructionActivity.STATUS_NOT_INPUT_PASSWORD);
								SecretApp.setHasBinded(context, login_result.optInt("registered"));
								SecretApp.setSayHelloLimit(context, login_result.optInt("say_hello_limit"));
								SecretApp.setSharedApp(context, login_result.optInt("has_shared"));
								if (onLoginStatusChangedListener != null) {
									onLoginStatusChangedListener.onFailed();
								}

								break;
							// Resets the user id to 0 and calls notRegistered on the listener
							// instead of onFailed.
							case ERROR_CODE_NOT_REGISTERED:
								SecretApp.setUserId(context, 0);
								SecretApp.setPiaoLiuPingNumber(context, login_result.optInt("piaoliuping"));
								status = LoginStatus.NOT_REGISTERED;
								if (onLoginStatusChangedListener != null) {
									onLoginStatusChangedListener.notRegistered();
								}
								InstructionActivity.setLoginStatus(context, InstructionActivity.STATUS_NOT_REGISTERED);
								break;
							default:
								status = LoginStatus.FAILED;
								if (onLoginStatusChangedListener != null) {
									onLoginStatusChangedListener.onFailed();
								}
								break;
							}
						}
					}
				} else {
					status = LoginStatus.FAILED;
					if (onLoginStatusChangedListener != null) {
						onLoginStatusChangedListener.onFailed();
					}
				}
			}

		};
		// Set before the thread starts so anyone polling getStatus sees TRYING at once.
		status = LoginStatus.TRYING;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// Body holds only the cached location values; a JSONException while adding them is
				// logged and the request still goes out.
				JSONObject object = new JSONObject();
				try {
					object.put("latitude", Contants.getLatitude(context));
					object.put("longitude", Contants.getLongitude(context));
					object.put("province", Contants.getProvince(context));
					object.put("city", Contants.getCity(context));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String result = NetUtil.doRequest(context, Contants.BASE_URL_ARR, "member/signin",
							"POST", object.toString());
					if(result == null){
						msg.what = 5;
						handler.sendMessage(msg);
						// the message is already queued and must not be sent again
						return;
					}
					JSONObject resultObject = new JSONObject(result);
					msg.what = 1;
					msg.obj = resultObject;
				} catch (Exception e) {
					msg.what = 5;
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		}).start();
	}

}
