/*
 * Lets a user bind an account to the current profile, either with a typed user name and password
 * or with a Weibo, QQ or Weixin login. Each path ends in bind(), which receives a numeric type (0
 * for user name and password, 1 for QQ, 2 for Weibo, 3 for Weixin) and the pair to send. For the
 * social logins, the id the SDK returns is sent as both user name and password. The launch type
 * read in onCreate decides whether bind() registers a new account with the profile extras or binds
 * the existing one. On success it stores the credentials in SecretApp and finishes the screen.
 */
package secret.app.instruction.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.notification.NotificationHelper;
import secret.app.utils.MD5Util;
import secret.app.utils.MyJSONResponseHandler;
import secret.app.utils.SecretClient;
import secret.app.utils.ShareUtils;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.wxapi.WXEntryActivity;

public class BindAccountActivity extends DefaultActivity {
	public static final String EXTRA_NICKNAME = "extra_nickname";
	public static final String EXTRA_GENDER = "extra_gender";
	public static final String EXTRA_RESULTYEAR = "extra_result_year";
	public static final String EXTRA_AVATAR_URL = "extra_avatar_url";
	public static final String EXTRA_LAUNCH_TYPE = "extra_launch_type";
	
	/**
	 * Launch modes read from EXTRA_LAUNCH_TYPE. Only LAUNCH_TYPE_REGISTER_AND_BIND changes which
	 * request bind() sends; both other values take the plain bind path.
	 */
	public static int LAUNCH_TYPE_NORMAL = 100;
	public static int LAUNCH_TYPE_CANCEL_BIND = 101;
	public static int LAUNCH_TYPE_REGISTER_AND_BIND = 102;
	
	/**
	 * Holds 0 until onCreate runs. After that it holds the intent's launch type, or
	 * LAUNCH_TYPE_NORMAL when the extra is absent.
	 */
	public int launchType = 0;
	
	TextView title;
	View layout_back;
	ImageView return_back;
	
	View layout_top;
	
	/**
	 * Builds the intent for the register-and-bind mode. It carries the profile values that bind()
	 * later forwards to SecretClient.registerBind alongside the account credentials.
	 */
	public static Intent getRegisterAndBindIntent(Context context, String nickname, int gender, int resultYear, String avatarUrl) {
		Intent intent = new Intent(context, BindAccountActivity.class);
		intent.putExtra(EXTRA_NICKNAME, nickname);
		intent.putExtra(EXTRA_GENDER, gender);
		intent.putExtra(EXTRA_RESULTYEAR, resultYear);
		intent.putExtra(EXTRA_AVATAR_URL, avatarUrl);
		intent.putExtra(EXTRA_LAUNCH_TYPE, LAUNCH_TYPE_REGISTER_AND_BIND);
		
		return intent;
	}
	
	String nickname;
	String avatarUrl;
	int resultYear;
	int gender;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bind_account);
		
		// Read before the SDKs and views are set up, because bind() checks it on every call to
		// pick the request.
		launchType = getIntent().getIntExtra(EXTRA_LAUNCH_TYPE, LAUNCH_TYPE_NORMAL);
		
		nickname = getIntent().getStringExtra(EXTRA_NICKNAME);
		avatarUrl = getIntent().getStringExtra(EXTRA_AVATAR_URL);
		// When gender and birth-year extras are missing they default to 0, and the strings default
		// to null. In the register path these values are sent as given.
		gender = getIntent().getIntExtra(EXTRA_GENDER, 0);
		resultYear = getIntent().getIntExtra(EXTRA_RESULTYEAR, 0);
		
		weibo = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
		
        mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
        		"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The SSO handler wraps the Weibo auth object. It only completes once onActivityResult
		// forwards the result to authorizeCallBack.
		ssoHandler = new SsoHandler(this, mWeiboAuth);
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mTencent2 = Tencent.createInstance("YOUR_QQ_APP_ID_2", getApplicationContext());
		
		// The Weixin app must be registered with its id before sendReq in onClickBindWeixin can
		// start an authorization.
		mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		
		initViews();
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(WXEntryActivity.ACTION_RECEIVED_WEIXIN_OPENID);
		
		// Only broadcasts sent with SecretApp.PERMISSION_BROADCAST reach the receiver. It stays
		// registered until onDestroy, which must keep the matching unregister call.
		registerReceiver(receiver, iFilter, SecretApp.PERMISSION_BROADCAST, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	// Receives the Weixin open id delivered by WXEntryActivity after authorization
	BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if ( intent.getAction().equals(WXEntryActivity.ACTION_RECEIVED_WEIXIN_OPENID) ) {
				// The flag is set only after this screen has sent a Weixin auth request. A
				// broadcast that arrives before any such request is ignored.
				if ( loginWeixin ) {
					String openId = intent.getStringExtra(WXEntryActivity.EXTRA_WEIXIN_OPENID);
					// The Weixin open id is used as both user name and password, with type 3.
					bind(openId, openId, 3);
				}
			}
		}
	};
	boolean loginWeixin = false;
	
	Tencent mTencent;
	Tencent mTencent2;
	
	String openID1;
	String openID2;
	
	private SsoHandler ssoHandler;
	private WeiboAuth mWeiboAuth;
	
	private IWeiboShareAPI weibo;
	
	private IWXAPI mWeixinAPI;
	
	private Button button_bind_sina;
	private Button button_bind_weixin;
	EditText[] editTexts;
	ImageView image_view_check;
	ImageView image_view_check_password;
	ImageView image_view_check_password_again;
	View load_more_progressbar;
	
	private void initViews() {
		
		// The day styling below runs only when the stored night-mode flag is false. In night mode
		// the layout's own drawables and colors stay in place.
		boolean isNightMode = getSharedPreferences("secret_app", MODE_PRIVATE).getBoolean("tag_is_night_mode", false);
		
		button_bind_sina = (Button) findViewById(R.id.button_bind_sina);
		image_view_check = (ImageView) findViewById(R.id.image_view_check);
		image_view_check_password = (ImageView) findViewById(R.id.image_view_check_password);
		image_view_check_password_again = (ImageView) findViewById(R.id.image_view_check_password_again);
		load_more_progressbar = findViewById(R.id.load_more_progressbar);
		
		if ( !isNightMode ) {
			button_bind_sina.setBackgroundResource(R.drawable.head_background_day);
			button_bind_sina.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
		}
		
		button_bind_sina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.loginWithSina(ssoHandler, getContext(), new WeiboAuthListener(){

					@Override
					public void onComplete(Bundle values) {
						Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
						// A session that is not valid, for example a missing or expired token,
						// leaves the screen unchanged with no message.
						if ( mAccessToken.isSessionValid() ) {
							mAccessToken.getToken();
							// The Weibo uid is used as both credential values with type 2. The
							// follow request below runs after bind() has started, and its result
							// is ignored either way.
							bind(mAccessToken.getUid(), mAccessToken.getUid(), 2);
							// Follow the app's official Weibo account
							 FriendshipsAPI friendshipsAPI = new FriendshipsAPI(mAccessToken);
					            friendshipsAPI.create(2297899503L, "秘密", new RequestListener(){
					                @Override
					                public void onComplete(String response) {}
					                @Override
					                public void onWeiboException(WeiboException e) {}
					            });
						}
					}

					@Override
					public void onWeiboException(WeiboException e) {}

					@Override
					public void onCancel() {}
					
				});
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		
		action_next = findViewById(R.id.action_next);
		return_back = (ImageView) findViewById(R.id.return_back);
		layout_top = findViewById(R.id.layout_top);
		layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		action_next.setVisibility(View.GONE);
		
		title.setText(getString(R.string.title_bind_account));
		
		edit_text_account_name = (EditText) findViewById(R.id.edit_text_account_name);
		edit_text_password = (EditText) findViewById(R.id.edit_text_password);
		edit_text_password_again = (EditText) findViewById(R.id.edit_text_password_again);
		
		button_finish = (Button) findViewById(R.id.button_finish);
		button_bind_qq = (Button) findViewById(R.id.button_bind_qq);
		
		if ( !isNightMode ) {
			button_bind_qq.setBackgroundResource(R.drawable.head_background_day);
			button_bind_qq.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			
			title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			return_back.setBackgroundResource(R.drawable.back_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
		}
		
		button_bind_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickBindQQ();
			}
		});
		button_bind_weixin = (Button) findViewById(R.id.button_bind_weixin);
		
		if ( !isNightMode ) {
			button_bind_weixin.setBackgroundResource(R.drawable.head_background_day);
			button_bind_weixin.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
		}
		
		button_bind_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickBindWeixin();
			}
		});
		image_view_check.setVisibility(View.GONE);
		edit_text_account_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On focus loss the trimmed name is checked. An empty name hides the marker. A
				// name under 6 characters, such as "  abc  ", which trims to 3, shows the wrong
				// marker without asking the server.
				if ( !hasFocus ) {
					if ( edit_text_account_name.getText().toString().trim().length() == 0 ) {
						image_view_check.setVisibility(View.GONE);
					}
					else if ( edit_text_account_name.getText().toString().trim().length() < 6 ) {
						Toast.makeText(BindAccountActivity.this, R.string.at_least_6_words, Toast.LENGTH_SHORT).show();
						image_view_check.setImageResource(R.drawable.input_wrong);
						image_view_check.setVisibility(View.VISIBLE);
					} else {
						// The progress bar is hidden in onFinish, so it clears whether the
						// availability check succeeds or fails.
						load_more_progressbar.setVisibility(View.VISIBLE);
						SecretClient.checkUserNameAvailable(BindAccountActivity.this, edit_text_account_name.getText().toString().trim(), new MyJSONResponseHandler(BindAccountActivity.this) {

							@Override
							public void onRequestSuccess(JSONObject response) {
								image_view_check.setVisibility(View.VISIBLE);
								image_view_check.setImageResource(R.drawable.input_ok);
							}

							@Override
							public void onRequestFail(int code) {
								image_view_check.setVisibility(View.VISIBLE);
								image_view_check.setImageResource(R.drawable.input_wrong);
								Toast.makeText(BindAccountActivity.this, R.string.user_name_has_used, Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void onFinish() {
								load_more_progressbar.setVisibility(View.GONE);
								super.onFinish();
							}
							
						});
					}
				}
				// Regaining focus hides the marker, so a result from an earlier check does not
				// stay visible while the name is being edited.
				if ( hasFocus ) {
					image_view_check.setVisibility(View.GONE);
				}
				
			}
		});
		
		button_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name is trimmed but the password is not. A password of five letters plus a
				// trailing space has length 6 and passes.
				String userName = edit_text_account_name.getText().toString().trim();
				String password = edit_text_password.getText().toString();
				// The checks run in order: name length, then password length, then whether the two
				// passwords match. Only the first failing rule is reported, and bind() runs only
				// when all three pass.
				if ( userName.length() < 6 ) {
					Toast.makeText(BindAccountActivity.this, R.string.at_least_6_words, Toast.LENGTH_SHORT).show();
				} else if ( password.length() < 6 ) {
					Toast.makeText(BindAccountActivity.this, R.string.password_at_least_6_words, Toast.LENGTH_SHORT).show();
				} else if ( !password.equals(edit_text_password_again.getText().toString()) ) {
					Toast.makeText(BindAccountActivity.this, R.string.password_does_not_match, Toast.LENGTH_SHORT).show();
				} else {
					bind(userName, password, 0);
				}
			}
		});
		
		// Collects the labels, the finish button and the title, and groups the three input fields
		// below.
		textViews = new TextView[]{
			(TextView) findViewById(R.id.text_view_1),
			(TextView) findViewById(R.id.text_view_2),
			(TextView) findViewById(R.id.text_view_3),
			(TextView) findViewById(R.id.text_view_4),
			button_finish,
			title,	
		};
		
		editTexts = new EditText[] {
			edit_text_account_name, edit_text_password, edit_text_password_again	
		};
		
		edit_text_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Emptiness is tested on the trimmed text but the length rule on the raw text. Six
				// spaces therefore hide the marker instead of marking the field as wrong.
				if ( !hasFocus ) {
					image_view_check_password.setVisibility(View.VISIBLE);
					if (edit_text_password.getText().toString().trim().length() == 0) {
						image_view_check_password.setVisibility(View.GONE);
					} 
					else if (edit_text_password.getText().toString().length() < 6) {
						Toast.makeText(BindAccountActivity.this, R.string.password_at_least_6_words, Toast.LENGTH_SHORT).show();
						image_view_check_password.setImageResource(R.drawable.input_wrong);
						
					} else {
						image_view_check_password.setImageResource(R.drawable.input_ok);
					}
				}
				else if ( hasFocus ) {
					image_view_check_password.setVisibility(View.GONE);
				}
			}
		});
		
		// The QQ option is shown only when SystemUtils reports a Chinese-language device.
		if ( !SystemUtils.isChineseLanguage(getContext()) ) {
			findViewById(R.id.layout_bind_qq).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_bind_qq).setVisibility(View.VISIBLE);
		}
	}

	private void onClickBindQQ() {
		// The login uses mTencent2, so its result reaches this listener only through that
		// instance's onActivityResult forwarding.
		ShareUtils.loginWithQQ(this, mTencent2, new IUiListener() {
			
			@Override
			public void onComplete(JSONObject response) {
				String openId = response.optString("openid");
				// The QQ open id from the login response is sent as both credentials with type 1.
				// A missing "openid" key yields an empty string from optString.
				bind(openId, openId, 1);
			}				
			@Override
			public void onError(UiError uiError) {
				String err = uiError.errorDetail;
				Toast.makeText(BindAccountActivity.this, err, Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onCancel() {
				Toast.makeText(BindAccountActivity.this, "取消了", Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	private void onClickBindWeixin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// Sets loginWeixin after sending the request. The open id comes back later through the
		// broadcast receiver, not through a return value here.
		req.state = "wechat_sdk_demo_test";
		mWeixinAPI.sendReq(req);
		loginWeixin = true;
	}
	Button button_finish, button_bind_qq;
	EditText edit_text_account_name, edit_text_password, 
				edit_text_password_again;
	View action_next;
	TextView[] textViews;
	
	/**
	 * Sends the bind request for the given type. Both branches show waitingDialog first and
	 * dismiss it in their finish callbacks. Both hash the password with MD5 before sending and
	 * before storing it.
	 */
	public void bind(String userName, String password, final int type) {
		
		// Register-and-bind sends the profile extras from onCreate along with the credentials.
		// Every other launch type binds to the existing account.
		if ( launchType == LAUNCH_TYPE_REGISTER_AND_BIND ) {
			waitingDialog.show();
			SecretClient.registerBind(type, getContext(), userName, MD5Util.MD5(password), nickname, gender, resultYear, avatarUrl, new SimpleJSONResponseHandler() {
				
				@Override
				public void success(JSONObject response) {
					if ( launchType == LAUNCH_TYPE_NORMAL ) {
						Intent intent = new Intent(BindAccountActivity.this, MainActivity.class);
						startActivity(intent);
					}
					// Beyond the shared credential fields, this path also records the login
					// status, the uid, the login name and the birthday from the server response.
					LoginInstance.status = LoginInstance.LoginStatus.SUCCEED;
					InstructionActivity.setLoginStatus(getContext(), InstructionActivity.STATUS_SUCCEED);
					SecretApp.setUserName(BindAccountActivity.this, userName);
					SecretApp.setPassword(BindAccountActivity.this, MD5Util.MD5(password));
					SecretApp.setHasBinded(BindAccountActivity.this, 1);
					SecretApp.setLoginType(BindAccountActivity.this, type);
					SecretApp.setSayHelloLimit(getContext(), 10);
					SecretApp.setUserId(getContext(), response.optInt("uid"));
					SecretApp.setLogin(getContext(), response.optString("login"));
					SecretApp.setBirthday(getContext(), response.optInt("birthday"));
					
					try {
						// The stored bind types form a JSON array string, and this type is
						// appended to it. For example, "[1]" becomes "[1,2]" after a Weibo bind.
						// If the stored text does not parse, the exception is printed and the
						// stored list stays as it was.
						JSONArray resultArray = new JSONArray(SecretApp.getBindsType(getContext()));
						resultArray.put(type);
						
						SecretApp.setBindTypes(getContext(), resultArray.toString());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Announces the changed login to other parts of the app before the client id
					// is posted and the screen closes.
					sendBroadCast("action_update_user_login");
					
					NotificationHelper helper = new NotificationHelper(BindAccountActivity.this);
					helper.startPostClientIdThread();
					finish();
					showShortToast(getString(R.string.bind_successfully));
				}
				
				@Override
				public void networkFail() {}
				
				@Override
				public void logicalFail(int err) {
					// Only error code 1 gets a message. For type 0 the name field's text is also
					// selected for editing. Other codes close the dialog with no message.
					if (err == 1) {
						if ( type == 0 ) {
							Toast.makeText(BindAccountActivity.this, getString(R.string.user_name_has_used), Toast.LENGTH_SHORT).show();
							edit_text_account_name.setSelection(0, edit_text_account_name.getText().length()-1);
						} else {
							Toast.makeText(BindAccountActivity.this, "该QQ已经绑定过用户", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
				
				@Override
				public void onFinish() {
					waitingDialog.dismiss();
				};
			});
		}
		else {
			// The plain bind posts a JSON body with the user name and the hashed password. A
			// JSONException while building it is only printed, and the post still goes out.
			JSONObject PostContent = new JSONObject();
			try {
				PostContent.put("user_name", userName);
				PostContent.put("password", MD5Util.MD5(password));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The type travels in the query string. For example, a Weibo bind posts to
			// "member/bind/?type=2".
			String address = "member/bind/?type=" + type;
			waitingDialog.show();
			MyJSONResponseHandler handler = new MyJSONResponseHandler(this) {
				@Override
				public void onRequestSuccess(JSONObject response) {
					// Here the screen finishes first, and the credential and bind-type updates
					// follow in the same callback. Unlike the register path, no uid or login
					// status is stored.
					finish();
					if ( launchType == LAUNCH_TYPE_NORMAL ) {
						Intent intent = new Intent(BindAccountActivity.this, MainActivity.class);
						startActivity(intent);
					}
					
					SecretApp.setUserName(BindAccountActivity.this, userName);
					SecretApp.setPassword(BindAccountActivity.this, MD5Util.MD5(password));
					SecretApp.setHasBinded(BindAccountActivity.this, 1);
					SecretApp.setLoginType(BindAccountActivity.this, type);
					SecretApp.setSayHelloLimit(getContext(), 10);
					NotificationHelper helper = new NotificationHelper(BindAccountActivity.this);
					helper.startPostClientIdThread();
					try {
						JSONArray resultArray = new JSONArray(SecretApp.getBindsType(getContext()));
						resultArray.put(type);
						
						SecretApp.setBindTypes(getContext(), resultArray.toString());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					showShortToast(getString(R.string.bind_successfully));
				};
				
				@Override
				public void onRequestFail(int err) {
					if (err == 1) {
						if ( type == 0 ) {
							Toast.makeText(BindAccountActivity.this, getString(R.string.user_name_has_used), Toast.LENGTH_SHORT).show();
							edit_text_account_name.setSelection(0, edit_text_account_name.getText().length()-1);
						} else {
							Toast.makeText(BindAccountActivity.this, "该QQ已经绑定过用户", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onRequestFinish() {
					super.onRequestFinish();
					waitingDialog.dismiss();
				};
			};
			SecretClient.post(BindAccountActivity.this, address, PostContent.toString(), handler);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
		
		// On each resume the background is redrawn from the shared preferences, so a change made
		// on another screen shows up here.
		SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
		
		resetNightMode();
	}

	@Override
	protected void resetNightMode() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both Tencent instances get every activity result, and so does the Weibo SSO handler when
		// it exists. This forwarding is how the QQ and Weibo login listeners receive their
		// results.
		mTencent.onActivityResult(requestCode, resultCode, data);
		mTencent2.onActivityResult(requestCode, resultCode, data);
		
		  if (ssoHandler != null) {
	        	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	        }
	}
}
