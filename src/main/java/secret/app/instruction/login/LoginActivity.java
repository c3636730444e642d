/*
 * Lets a user sign in with an account name and password or through QQ, Sina Weibo or Weixin, and
 * sends every route through one login method that posts a JSON body to member/login/ on a worker
 * thread and hands the parsed reply back to the main thread through a Handler. The social routes
 * yield an id that serves as both user name and password, plus an optional token, and the login
 * type (0 account, 1 QQ, 2 Weibo, 3 Weixin) is kept in a field so the failure and success paths
 * can act on it. A reply with err 0 stores the session and opens MainActivity; any other err goes
 * to onRequestFail, which for QQ may retry once with a second app id. Weixin results arrive by
 * broadcast and QQ and Weibo results through onActivityResult, so the receiver and that forwarding
 * must stay in place.
 */
package secret.app.instruction.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.notification.NotificationHelper;
import secret.app.utils.Contants;
import secret.app.utils.MD5Util;
import secret.app.utils.NetUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.ShareUtils;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.CircleImageView;
import secret.app.wxapi.WXEntryActivity;

public class LoginActivity extends DefaultActivity {
	/**
	 * Intent extra key; when the extra is false the register link is hidden, and a missing extra
	 * counts as true.
	 */
	public static final String EXTRA_SHOW_REGISTER = "extra_show_register";
	boolean showRegister = true;
	/**
	 * openID2 comes from the first QQ attempt through mTencent2, openID1 from mTencent, which is
	 * only asked after a failed QQ login; an empty openID1 means that retry has not run yet.
	 */
	String openID1, openID2;
	Tencent mTencent,mTencent2;
	/**
	 * Set only once a Weixin auth request has been sent, so the receiver ignores openid broadcasts
	 * this screen did not ask for.
	 */
	boolean loginWeixin = false;
	
	
	private IWeiboShareAPI weibo;
	private WeiboAuth mWeiboAuth;
	private SsoHandler ssoHandler;
	private IWXAPI mWeixinAPI;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		showRegister = getIntent().getBooleanExtra(EXTRA_SHOW_REGISTER, true);
		// The two instances use different app ids: mTencent2 serves the first QQ attempt and
		// mTencent the retry in onRequestFail.
		mTencent2 = Tencent.createInstance("YOUR_QQ_APP_ID_2", this);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		weibo = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		
		// Redirect URL and scope list for Weibo authorization; the SsoHandler below wraps this
		// object and runs the actual sign-in.
		mWeiboAuth=new WeiboAuth(this,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(this,mWeiboAuth);
		initViews();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WXEntryActivity.ACTION_RECEIVED_WEIXIN_OPENID);
		// Registered with a broadcast permission, so only senders holding
		// SecretApp.PERMISSION_BROADCAST reach it; it must be matched by the unregister call in
		// onDestroy.
		registerReceiver(receiver, intentFilter, SecretApp.PERMISSION_BROADCAST, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The openid from the broadcast becomes both user name and password, with login type 3
			// and no token.
			if (intent.getAction().equals(WXEntryActivity.ACTION_RECEIVED_WEIXIN_OPENID) && loginWeixin) {
				String openID = intent.getStringExtra(WXEntryActivity.EXTRA_WEIXIN_OPENID);
				login(openID, openID, 3, "");
			}
		}
	};

	RelativeLayout layout_top;
	View layout_back;
	TextView title;
	View action_next, button_right;
	EditText edit_text_account_name, edit_text_password;
	TextView text_register;
	private EditText editTexts[];
	private TextView textViews[];
	Button button_login, button_register;
	ImageView return_back;
	CircleImageView button_login_with_qq, button_login_with_sina, button_login_with_weixin;

	/**
	 * Hold the values last passed to login so onRequestSuccess can store them once the reply
	 * arrives.
	 */
	String userName, password;

	@Override
	protected void resetNightMode() {

	}

	private void initViews() {
		// Reads the night-mode flag; each styling block below runs only when it is false (day
		// mode), leaving the layout defaults otherwise.
		SharedPreferences mSharedPreferences = getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
		layout_top = (RelativeLayout) findViewById(R.id.login_top);

		action_next = findViewById(R.id.action_next);
		action_next.setVisibility(View.GONE);
		layout_back = findViewById(R.id.layout_back);
		return_back = (ImageView) findViewById(R.id.return_back);
		button_right = findViewById(R.id.button_right);
		button_right.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.login_title));

		if (!result) {
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			title.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));

			return_back.setBackgroundResource(R.drawable.back_day);

		}

		/**
		 * 排版 文本框 字体 登陆布局
		 */
		LinearLayout login_LinearLayout = (LinearLayout) findViewById(R.id.login_LinearLayout);

		TextView login_text_1 = (TextView) findViewById(R.id.login_text_1);
		button_login_with_qq = (CircleImageView) findViewById(R.id.button_login_with_qq);
		button_login_with_sina = (CircleImageView) findViewById(R.id.button_login_with_sina);
		button_login_with_weixin = (CircleImageView) findViewById(R.id.button_login_with_weixin);
		View password_view_1 = this.findViewById(R.id.password_view_1);
		View password_view_2 = this.findViewById(R.id.password_view_2);
		TextView text_view_login_hint = (TextView) findViewById(R.id.text_view_login_hint);

		/**
		 * 排版 文本框 字体 登录方式
		 */
		RelativeLayout name_RelativeLayout = (RelativeLayout) findViewById(R.id.name_RelativeLayout);
		RelativeLayout login_RelativeLayout = (RelativeLayout) findViewById(R.id.login_RelativeLayout);

		TextView text_view_name = (TextView) findViewById(R.id.text_view_name);
		TextView text_view_login = (TextView) findViewById(R.id.text_view_login);

		edit_text_account_name = (EditText) findViewById(R.id.edit_text_account_name);
		edit_text_password = (EditText) findViewById(R.id.edit_text_password);
		button_login = (Button) findViewById(R.id.button_login);
		View view_center = this.findViewById(R.id.view_center);
		
		button_register = (Button) findViewById(R.id.button_register);
		text_register = (TextView) findViewById(R.id.text_register);

		View register_view_1 = this.findViewById(R.id.register_view_1);
		View register_view_2 = this.findViewById(R.id.register_view_2);
		TextView text_view_register_hint = (TextView) findViewById(R.id.text_view_register_hint);

		if (!result) {
			login_LinearLayout.setBackgroundResource(R.drawable.bg_day);
			login_text_1.setTextColor(Color.argb(155, 86, 86, 87));

			password_view_1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			password_view_2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));

			text_view_login_hint.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

			// 登录方式
			name_RelativeLayout.setBackgroundColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			login_RelativeLayout.setBackgroundColor(
					getContext().getResources().getColor(R.color.comment_title_bg_day));

			text_view_name.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view_login.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			edit_text_account_name.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			edit_text_password.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

			button_login.setBackgroundColor(getContext().getResources().getColor(R.color.text_color_title));
			button_login.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
			view_center.setBackgroundColor(Color.rgb(240, 240, 240));
			
			


			register_view_1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			register_view_2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			text_view_register_hint
					.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

		}

		button_login_with_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickLoginWithQQ();
			}
		});
		button_login_with_sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickLoginWithSina();
			}
		});
		button_login_with_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickLoginWithWeixin();
			}
		});

		if (showRegister) {
			text_register.setVisibility(View.VISIBLE);
		} else {
			text_register.setVisibility(View.GONE);
		}

		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLoginClicked();
			}
		});

		
		text_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = SetNickName.getBindDirectlyIntent(getContext());
				startActivity(intent);
				finish();
			}
		});
		

		/**
		 * 如果之前以QQ、新浪或微信登录，则用户名为空
		 */
		if (SecretApp.getLoginType(getContext()) == 1
				|| SecretApp.getLoginType(getContext()) == 2
				|| SecretApp.getLoginType(getContext()) == 3) {
			edit_text_account_name.setText("");
		} else {
			edit_text_account_name.setText(SecretApp.getUserName(this));
		}

		// When a stored name was filled in, focus moves straight to the password field.
		if (edit_text_account_name.getText().toString().length() > 0) {
			edit_text_password.requestFocus();
		}

		textViews = new TextView[] { (TextView) findViewById(R.id.text_view_1), (TextView) findViewById(R.id.text_view_2), title };
		editTexts = new EditText[] { edit_text_account_name, edit_text_password };
	}

	private void onClickLoginWithSina() {
		ShareUtils.loginWithSina(ssoHandler, getContext(), new WeiboAuthListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
				
			}
			
			@Override
			public void onComplete(Bundle values) {
	            String  uid = values.getString("uid");
	            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	            // The Weibo uid becomes both user name and password, and the access token is
	            // passed too, which adds token_user_name and token_password to the request body.
	            login(mAccessToken.getUid(), mAccessToken.getUid(), 2, mAccessToken.getToken());
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}

	private void onClickLoginWithQQ() {
		ShareUtils.loginWithQQ(getContext(), mTencent2, new IUiListener() {

			@Override
			public void onError(UiError uiError) {
				Toast.makeText(getContext(), getString(R.string.qq_error), Toast.LENGTH_SHORT).show();

				return;
			}

			@Override
			public void onComplete(JSONObject object) {
				// optString yields an empty string when openid is absent, and that empty value is
				// still sent to login as type 1 with no token.
				openID2 = object.optString("openid");
				Log.d("qq_debug", "clicked qq login");
				login(openID2, openID2, 1, "");
			}

			@Override
			public void onCancel() {
				Toast.makeText(getContext(), "取消了", Toast.LENGTH_SHORT).show();

			}
		});
	}


	private void onClickLoginWithWeixin() {
		// The app is registered with the Weixin SDK before every request; the result does not come
		// back here but through WXEntryActivity's broadcast, handled by receiver.
		mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		mWeixinAPI.sendReq(req);
		// Set after sendReq so the receiver will accept the openid that follows.
		loginWeixin = true;
	}



	/**
	 * Both fields are trimmed and must be non-empty and at least 6 characters, checked in order so
	 * only the first failing rule is reported; for example the name "alice" (5 characters) shows
	 * the at_least_6_words toast and no request is sent.
	 */
	private void onLoginClicked() {
		String userName = edit_text_account_name.getText().toString().trim();
		String password = edit_text_password.getText().toString().trim();

		if (userName.length() == 0) {
			Toast.makeText(this, R.string.please_input_user_name, Toast.LENGTH_SHORT).show();
		} else if (userName.length() < 6) {
			showShortToast(getString(R.string.at_least_6_words));
		} else if (password.length() == 0) {
			Toast.makeText(getContext(), R.string.input_password, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			showShortToast(getString(R.string.password_at_least_6_words));
		} else {
			login(userName, password, 0, "");
		}
	}

	/**
	 * Login type of the latest request: 0 account, 1 QQ, 2 Weibo, 3 Weixin; read by onRequestFail
	 * and stored by onRequestSuccess.
	 */
	int type;

	/**
	 * Copies the arguments into fields, builds the JSON body with the password and token passed
	 * through MD5Util.MD5, and runs the request off the main thread. Token fields are added only
	 * for a non-empty token, so account, Weixin and first-attempt QQ logins send just user_name
	 * and password.
	 */
	private void login(String userName, String password, int type, String token) {
		this.type = type;
		this.userName = userName;
		this.password = password;

		if (waitingDialog != null) {
			waitingDialog.show();
		}
		JSONObject body = new JSONObject();
		try {
			body.put("user_name", userName);
			body.put("password", MD5Util.MD5(password));
			if (!TextUtils.isEmpty(token)) {
				body.put("token_user_name", token);
				body.put("token_password", MD5Util.MD5(token));
			}
		} catch (JSONException e) {
			Log.e("net_error", e.toString());
			showShortToast(e.toString());

			e.printStackTrace();
		}
		// For QQ with a token, as in the retry from onRequestFail, the body also gets change set
		// to 1; login(openID2, openID2, 1, openID1) sends user_name, password, token_user_name,
		// token_password and change.
		if (type == 1) {
		try {
			body.put("user_name", userName);
			body.put("password", MD5Util.MD5(password));
			if (!TextUtils.isEmpty(token)) {
				body.put("token_user_name", token);
				body.put("token_password", MD5Util.MD5(token));
				body.put("change", 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}

		// Created on the calling thread, the main thread here, so handleMessage may touch views;
		// what 1 carries the parsed reply and any other value means the request or parsing threw.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				waitingDialog.dismiss();

				if (msg.what == 1) {
					JSONObject object = (JSONObject) msg.obj;
					// optInt returns 0 when err is absent, so a reply without err is treated as
					// success.
					int err = object.optInt("err");
					if (err == 0) {
						onRequestSuccess(object);
					} else {
						onRequestFail(err);
					}
				} else {
					Toast.makeText(getContext(), R.string.err_network, Toast.LENGTH_SHORT).show();
				}
			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// The request and the JSON parse share this try, so any exception, including a
				// reply that is not JSON, becomes what 5 and a network-error toast.
				try {
					String result = NetUtil.doRequest(getContext(), Contants.BASE_URL_ARR,
							"member/login/", "POST", body.toString());
					msg.what = 1;
					JSONObject object = new JSONObject(result);
					msg.obj = object;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 5;
				}

				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Chooses the message by login type alone; the err value itself is not inspected.
	 */
	private void onRequestFail(int err) {
		if (type == 0) {
			Toast.makeText(this, R.string.password_error, Toast.LENGTH_SHORT).show();
		} else if (type == 1) {
			// On the first QQ failure openID1 is empty, so the user authorizes through the second
			// app id and login is retried with openID2 as name and openID1 as token, taking the
			// change path. If that retry fails as well, openID1 is already set and the not-bound
			// toast appears instead, so at most one retry happens.
			if (this.openID1 == null || this.openID1.length() == 0) {
				ShareUtils.loginWithQQ(getContext(), mTencent, new IUiListener() {

					@Override
					public void onError(UiError uiError) {
						Toast.makeText(getContext(), getString(R.string.qq_error), Toast.LENGTH_SHORT).show();

						return;
					}

					@Override
					public void onComplete(JSONObject object) {
						openID1 = object.optString("openid");
						login(openID2, openID2, 1, openID1);
					}

					@Override
					public void onCancel() {

					}
				});
			} else {
				Toast.makeText(this, getString(R.string.qq_not_bind_before), Toast.LENGTH_SHORT).show();
			}
		} else if (type == 2) {
			Toast.makeText(this, getString(R.string.sina_not_bind_before), Toast.LENGTH_SHORT).show();
		} else if (type == 3) {
			Toast.makeText(this, getString(R.string.weixin_not_bind_before), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Closes this screen and opens MainActivity, then stores the reply, user name, password digest
	 * and login type, and marks both LoginInstance.status and the InstructionActivity status as
	 * succeeded.
	 */
	private void onRequestSuccess(JSONObject object) {
		LoginActivity.this.finish();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);

		SecretApp.resetUserState(getContext(), object.toString());
		
		SecretApp.setUserName(this, userName);
		// For social logins the stored value is the digest of the provider id, since that id was
		// passed as the password.
		SecretApp.setPassword(this, MD5Util.MD5(password));
		SecretApp.setLoginType(this, type);
		SecretApp.resetUserState(getContext(), object.toString());
		SecretClient.refreshRongCloudToken(getContext());
		
		LoginInstance.status = LoginInstance.LoginStatus.SUCCEED;
		
		InstructionActivity.setLoginStatus(getContext(), InstructionActivity.STATUS_SUCCEED);
		// Cached message lists are reset to empty JSON arrays, then broadcasts tell other screens
		// to reload messages and the friend list.
		editor.putString("message_list", "[]");
		editor.commit();
		editor.putString("system_message_cache", "[]");
		editor.commit();
		Intent intent2 = new Intent("new_message");
		sendBroadcast(intent2);

		Intent intent3 = new Intent("action_reset_friend_list_main_activity");
		sendBroadcast(intent3);
		NotificationHelper mNotifiCationHelper = new NotificationHelper(this);
		mNotifiCationHelper.startPostClientIdThread();
		

		// This request and the next are fire-and-forget: every callback is empty, so their outcome
		// does not affect the login.
		SecretClient.backToTop(getContext(), new SimpleJSONResponseHandler() {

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

		
		SecretClient.changeXinTuiToken(getContext(), SecretApp.getUserId(getContext()), Contants.getXinTuiToken(getContext()), new SimpleJSONResponseHandler() {
			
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
		
		InstructionActivity.setLoginStatus(LoginActivity.this,InstructionActivity.STATUS_SUCCEED);
		
		sendBroadCast("action_refresh_rongyun");
	}
	
	@Override
	public void onResume() {
		super.onResume();

		ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);

		// Reapplies the background image on every resume using the shared preferences.
		SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);

		resetNightMode();
	}
	
	/**
	 * Forwards each activity result to both QQ instances and the Weibo SSO handler; the SDK
	 * listeners in onClickLoginWithQQ, onRequestFail and onClickLoginWithSina fire only after this
	 * hand-off.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mTencent.onActivityResult(requestCode, resultCode, data);
		mTencent2.onActivityResult(requestCode, resultCode, data);
		if(ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
