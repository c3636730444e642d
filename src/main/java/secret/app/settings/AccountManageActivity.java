/*
 * Shows and edits the signed-in user's profile: avatar, nickname, birth year, gender, level and
 * post visibility. It also links or unlinks QQ, Weibo and Weixin accounts, and offers password
 * change and logout. onCreate reads the launch extras, builds the three SDK clients, wires views
 * and click handlers in initViews, fills values with resetData and registers a receiver; onResume
 * and that receiver call resetData again so the screen follows what SecretApp stores. A platform
 * login callback feeds bind, which registers or attaches the account and appends the platform's
 * type code to the stored JSON array of linked types, while ravel_bind removes a code from that
 * array.
 */
package secret.app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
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
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.BindAccountActivity;
import secret.app.instruction.login.ChangePasswordActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.SetNickName;
import secret.app.message.BaseMessageActivity;
import secret.app.mine.MyLevelActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.notification.NotificationHelper;
import secret.app.utils.AvatarChangeListener;
import secret.app.utils.AvatarUtils;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.MD5Util;
import secret.app.utils.MyJSONResponseHandler;
import secret.app.utils.NetUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.ShareUtils;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.CircleImageView;
import secret.app.wxapi.WXEntryActivity;

/**
 * Uses waitingDialog, inflater, editor, mSharedPreferences, showDialog, showShortToast,
 * sendBroadCast and getContext without declaring them, so by Java's rules they are inherited from
 * DefaultActivity or a class above it.
 */
public class AccountManageActivity extends DefaultActivity {

	RelativeLayout layout_top;
	View layout_has_not_bind, layout_has_bind;
	RelativeLayout layout_back;
	ImageView return_back;
	TextView title, text_logout;
	RelativeLayout layout_avatar_of_mine, layout_nickname_of_mine,
			layout_gender_of_mine, layout_age_of_mine, layout_level_of_mine;
	RelativeLayout layout_other_bind;
	Button button_bind, button_change_password, button_reborn;
	View layout_birthday, layout_reborn;

	CircleImageView avatar;
	TextView text_view_bind_hint, text_view_nickname, text_view_gender,
			text_view_born_year, text_view_account_name;
	TextView text_of_age, text_of_nickname, text_of_gender, text_of_avatar,
			text_of_level, text_of_profile_age, text_of_profile_nickname,
			text_of_profile_gender, text_other_bind;
	Button button_back_avatar, button_back_nickname, button_back_gender,
			button_back_age, button_back_level, button_logout,
			button_login_with_account;
	private Button button_bind_sina;
	RelativeLayout layout_bind;
	ImageView bind_qq, bind_sina, bind_weixin, bind_qq_yes, bind_sina_yes,
			bind_weixin_yes;
	TextView text_remind_other_bind;

	View view_about_profile_info_separator01,
			view_about_profile_info_separator02,
			view_about_profile_info_separator03,
			view_about_profile_info_separator04,
			view_about_profile_info_separator05,
			view_about_profile_info_separator06,
			view_about_profile_info_separator07,
			view_about_profile_info_separator08,
			view_about_profile_info_separator09,
			view_about_profile_info_separator10;

	TextView[] textViews;
	RelativeLayout layout_allow;
	TextView text_view_allow;
	View[] layouts;
	CheckBox check_box_articles_visibility;
	ImageButton action_next;
	private View image_view_seperator_0;
	private RelativeLayout layout_account_name;
	View[] image_view_seperators;
	RelativeLayout layout_out_login;

	private AvatarUtils avatarUtils;
	private static final int REQUEST_CODE_CHANGE_AVATAR = 100;

	private Tencent mTencent;
	private WeiboAuth mWeiboAuth;
	private SsoHandler ssoHandler;
	private IWXAPI mWeixinAPI;

	private IWeiboShareAPI weibo;
	/**
	 * Holds 0 only until onCreate replaces it with the intent extra, or with LAUNCH_TYPE_NORMAL
	 * when the extra is absent.
	 */
	public int launchType = 0;
	/**
	 * These codes are compared only with launchType; bind checks for LAUNCH_TYPE_REGISTER_AND_BIND
	 * to choose between registering a new account and attaching a platform to the current one.
	 */
	public static int LAUNCH_TYPE_NORMAL = 100,
			LAUNCH_TYPE_CANCEL_BIND = 101,
			LAUNCH_TYPE_REGISTER_AND_BIND = 102;

	public static final String EXTRA_LAUNCH_TYPE = "extra_launch_type";
	public static final String ACTION_UPDATE_LOGIN = "action_update_user_login";
	/**
	 * Filled only from the launch intent; only the register-and-bind request reads them, so in a
	 * normal launch they stay null and 0.
	 */
	String nickname, avatarUrl;
	int gender, resultYear;

	public static final String EXTRA_NICKNAME = "extra_nickname";
	public static final String EXTRA_AVATAR_URL = "extra_avatar_url";
	public static final String EXTRA_GENDER = "extra_gender";
	public static final String EXTRA_RESULTYEAR = "extra_result_year";

	/**
	 * Builds the intent for the register-and-bind mode: the profile values ride as extras, and
	 * when a platform login later reaches bind they are sent with the registration in place of
	 * member/bind.
	 */
	public static Intent getRegisterAndBindIntent(Context context,
			String nickname, int gender, int born_year, String avatarUrl) {
		Intent intent = new Intent(context, AccountManageActivity.class);
		intent.putExtra(EXTRA_NICKNAME, nickname);
		intent.putExtra(EXTRA_GENDER, gender);
		intent.putExtra(EXTRA_RESULTYEAR, born_year);
		intent.putExtra(EXTRA_AVATAR_URL, avatarUrl);
		intent.putExtra(EXTRA_LAUNCH_TYPE, LAUNCH_TYPE_REGISTER_AND_BIND);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		// A missing extra yields LAUNCH_TYPE_NORMAL, so opening this screen with a plain intent
		// means linking attaches to the account already signed in.
		launchType = getIntent().getIntExtra(EXTRA_LAUNCH_TYPE,
				LAUNCH_TYPE_NORMAL);
		
		// getStringExtra gives null and getIntExtra gives the default 0 when a key is absent,
		// which is the normal-launch case.
		nickname =  getIntent().getStringExtra(EXTRA_NICKNAME);
		avatarUrl = getIntent().getStringExtra(EXTRA_AVATAR_URL);
		gender = getIntent().getIntExtra(EXTRA_GENDER, 0);
		resultYear = getIntent().getIntExtra(EXTRA_RESULTYEAR, 0);

		// The Weibo auth object, its SSO handler and the Tencent instance must exist before any
		// bind click and before onActivityResult, which calls mTencent without a null check.
		weibo = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(this, mWeiboAuth);
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());

		initViews();
		// resetData runs after initViews because it writes into the views that initViews looks up;
		// in the other order those fields would still be null.
		resetData();

		// One receiver serves two jobs: refreshing after any login change and finishing a Weixin
		// link, whose openid comes back by broadcast rather than by a callback.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE_LOGIN);
		filter.addAction(WXEntryActivity.ACTION_RECEIVED_WEIXIN_OPENID);
		// Passing SecretApp.PERMISSION_BROADCAST means Android delivers these actions only from
		// senders that hold that permission.
		registerReceiver(receiver, filter, SecretApp.PERMISSION_BROADCAST, null);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A login update just redraws from stored state, while a Weixin openid is bound as
			// both user name and password with type code 3.
			if (intent.getAction().equals(ACTION_UPDATE_LOGIN)) {
				resetData();
			} else if(loginWeixin && intent.getAction().equals(WXEntryActivity.ACTION_RECEIVED_WEIXIN_OPENID)){
				String openID = intent.getStringExtra(WXEntryActivity.EXTRA_WEIXIN_OPENID);
				bind(openID, openID, 3);
			}

		}
	};
	/**
	 * Set to true in the Weixin click handler right after the auth request is sent; the receiver
	 * reads it to decide whether to bind.
	 */
	boolean loginWeixin = false;
	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed here; leaving it registered past the
		// activity's life would leak the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initViews() {
		ImageView mine_level = (ImageView) findViewById(R.id.mine_level);
		DataUtil.resetLevelImage(mine_level, SecretApp.getLevel(getContext()));
		// Reads the night-mode flag, default false. Only the day branch below restyles views in
		// code; with night mode on, the layout's own look stays as inflated.
		boolean result = getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean("tag_is_night_mode",false);
		RelativeLayout account_RelativeLayout = (RelativeLayout) findViewById(R.id.account_RelativeLayout);
		ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
		layout_top = (RelativeLayout) findViewById(R.id.has_login_top);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		return_back = (ImageView) findViewById(R.id.return_back);
		title = (TextView) findViewById(R.id.title);
		layout_avatar_of_mine = (RelativeLayout) findViewById(R.id.layout_avatar_of_mine);
		text_of_avatar = (TextView) findViewById(R.id.text_of_avatar);
		avatar = (CircleImageView) findViewById(R.id.avatar);
		button_back_avatar = (Button) findViewById(R.id.button_back_avatar);
		layout_nickname_of_mine = (RelativeLayout) findViewById(R.id.layout_nickname_of_mine);
		text_of_nickname = (TextView) findViewById(R.id.text_of_nickname);
		text_of_profile_nickname = (TextView) findViewById(R.id.text_of_profile_nickname);
		button_back_nickname = (Button) findViewById(R.id.button_back_nickname);
		layout_gender_of_mine = (RelativeLayout) findViewById(R.id.layout_gender_of_mine);
		text_of_gender = (TextView) findViewById(R.id.text_of_gender);
		text_of_profile_gender = (TextView) findViewById(R.id.text_of_profile_gender);
		button_back_gender = (Button) findViewById(R.id.button_back_gender);
		layout_age_of_mine = (RelativeLayout) findViewById(R.id.layout_age_of_mine);
		text_of_age = (TextView) findViewById(R.id.text_of_age);
		text_of_profile_age = (TextView) findViewById(R.id.text_of_profile_age);
		button_back_age = (Button) findViewById(R.id.button_back_age);
		layout_level_of_mine = (RelativeLayout) findViewById(R.id.layout_level_of_mine);
		text_of_level = (TextView) findViewById(R.id.text_of_level);
		button_back_level = (Button) findViewById(R.id.button_back_level);
		layout_allow = (RelativeLayout) findViewById(R.id.layout_allow);
		text_view_allow = (TextView) findViewById(R.id.text_view_allow);
		check_box_articles_visibility = (CheckBox) findViewById(R.id.check_box_articles_visibility);
		layout_out_login = (RelativeLayout) findViewById(R.id.layout_out_login);
		button_logout = (Button) findViewById(R.id.button_logout);
		button_change_password = (Button) findViewById(R.id.button_change_password);
		text_logout = (TextView) findViewById(R.id.text_logout);
		layout_other_bind = (RelativeLayout) findViewById(R.id.layout_other_bind);
		text_other_bind = (TextView) findViewById(R.id.text_other_bind);
		layout_bind = (RelativeLayout) findViewById(R.id.layout_bind);
		bind_qq = (ImageView) findViewById(R.id.bind_qq);
		bind_sina = (ImageView) findViewById(R.id.bind_sina);
		bind_weixin = (ImageView) findViewById(R.id.bind_weixin);
		bind_qq_yes = (ImageView) findViewById(R.id.bind_qq_yes);
		bind_sina_yes= (ImageView) findViewById(R.id.bind_sina_yes);
		bind_weixin_yes= (ImageView) findViewById(R.id.bind_weixin_yes);
		text_remind_other_bind = (TextView) findViewById(R.id.text_remind_other_bind);
		view_about_profile_info_separator01 = findViewById(R.id.view_about_profile_info_separator01);
		view_about_profile_info_separator02 = findViewById(R.id.view_about_profile_info_separator02);
		view_about_profile_info_separator03 = findViewById(R.id.view_about_profile_info_separator03);
		view_about_profile_info_separator04 = findViewById(R.id.view_about_profile_info_separator04);
		view_about_profile_info_separator05 = findViewById(R.id.view_about_profile_info_separator05);
		view_about_profile_info_separator06 = findViewById(R.id.view_about_profile_info_separator06);
		view_about_profile_info_separator07 = findViewById(R.id.view_about_profile_info_separator07);
		view_about_profile_info_separator08 = findViewById(R.id.view_about_profile_info_separator08);
		view_about_profile_info_separator09 = findViewById(R.id.view_about_profile_info_separator09);
		view_about_profile_info_separator10 = findViewById(R.id.view_about_profile_info_separator10);
		// Day mode: light backgrounds, day text colours and the unbound platform icons; resetData
		// later swaps in the bound icons for linked platforms.
		if (!result) {
			account_RelativeLayout.setBackgroundColor(Color.rgb(240, 240, 240));
			image_view_bg.setBackgroundResource(R.drawable.bg_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			title.setTextColor(getContext().getResources().getColor(
					R.color.text_color_title_day));
			return_back.setBackgroundResource(R.drawable.back_day);
			layout_avatar_of_mine.setBackgroundColor(Color.rgb(250, 248, 247));
			text_of_avatar.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			button_back_avatar.setBackgroundResource(R.drawable.more_day);
			layout_nickname_of_mine.setBackgroundColor(Color.rgb(250, 248, 247));
			text_of_nickname.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			text_of_profile_nickname.setTextColor(getContext().getResources()
					.getColor(R.color.text_color_day));
			button_back_nickname.setBackgroundResource(R.drawable.more_day);
			layout_gender_of_mine.setBackgroundColor(Color.rgb(250, 248, 247));
			text_of_gender.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			text_of_profile_gender.setTextColor(getContext().getResources()
					.getColor(R.color.text_color_day));
			button_back_gender.setBackgroundResource(R.drawable.more_day);
			layout_age_of_mine.setBackgroundColor(Color.rgb(250, 248, 247));
			text_of_age.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			text_of_profile_age.setTextColor(getContext().getResources()
					.getColor(R.color.text_color_day));
			button_back_age.setBackgroundResource(R.drawable.more_day);
			layout_level_of_mine.setBackgroundColor(Color.rgb(250, 248, 247));
			text_of_level.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			button_back_level.setBackgroundResource(R.drawable.more_day);
			layout_allow.setBackgroundColor(Color.rgb(250, 248, 247));
			text_view_allow.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			check_box_articles_visibility
					.setButtonDrawable(R.drawable.publish_checkbox_day);
			layout_out_login.setBackgroundColor(Color.rgb(240, 240, 240));
			button_logout.setBackgroundColor(getContext().getResources()
					.getColor(R.color.alert_day));
			button_change_password.setBackgroundColor(Color.rgb(250, 248, 247));
			button_change_password.setTextColor(getContext().getResources()
					.getColor(R.color.text_color_day));
			layout_other_bind.setBackgroundColor(Color.rgb(240, 240, 240));
			text_other_bind.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			view_about_profile_info_separator01.setBackgroundColor(Color.rgb(
					240, 240, 240));
			view_about_profile_info_separator02.setBackgroundColor(Color.rgb(
					240, 240, 240));
			view_about_profile_info_separator03.setBackgroundColor(Color.rgb(
					240, 240, 240));
			view_about_profile_info_separator04.setBackgroundColor(getContext()
					.getResources().getColor(R.color.cut_line_day));
			view_about_profile_info_separator05.setBackgroundColor(getContext()
					.getResources().getColor(R.color.cut_line_day));
			view_about_profile_info_separator06.setBackgroundColor(Color.rgb(
					240, 240, 240));
			view_about_profile_info_separator07.setBackgroundColor(Color.rgb(
					240, 240, 240));
			view_about_profile_info_separator08.setBackgroundColor(getContext()
					.getResources().getColor(R.color.cut_line_day));
			view_about_profile_info_separator09.setBackgroundColor(getContext()
					.getResources().getColor(R.color.cut_line_day));
			view_about_profile_info_separator10.setBackgroundColor(getContext()
					.getResources().getColor(R.color.cut_line_day));
			bind_qq.setBackgroundResource(R.drawable.qq_unbind_my_day);
			bind_sina.setBackgroundResource(R.drawable.sina_unbind_my_day);
			bind_weixin.setBackgroundResource(R.drawable.weixin_unbind_my_day);
		}
		// A user who signed in with user name and password (login type 0) gets this button
		// relabelled as a prompt to link a platform, shown in the alert colour.
		if(SecretApp.hasUser(getContext()) && SecretApp.getLoginType(getContext()) == 0){
			button_logout.setText("请绑定第三方账号");
			button_logout.setBackgroundColor(getContext().getResources().getColor(R.color.alert));
		}
		button_logout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// The same test is repeated at click time, so the button opens BindAccountActivity
				// for a type-0 user and shows the logout confirmation for anyone else.
				if(SecretApp.hasUser(getContext()) && SecretApp.getLoginType(getContext()) == 0){
					Intent intent = new Intent(getContext(), BindAccountActivity.class);
					startActivity(intent);
				} else {
					onLogoutClicked();
				}
				
			}
			
		});
		

		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		title.setText(getString(R.string.profile_info));

		// The first draw passes -1 where the change callback below passes the real user id.
		DataUtil.setImageViewAvatar(getContext(), avatar,
				SecretApp.getAvatar(getContext()), -1);
		// When a new avatar URL arrives, it is stored first so that the redraw and resetData read
		// the new value; the second argument false is passed to AvatarUtils unchanged.
		avatarUtils = new AvatarUtils(getContext(), false,
				new AvatarChangeListener() {

					@Override
					public void onChanged(String avatarUrl2) {
						SecretApp.setAvatar(getContext(), avatarUrl2);
						DataUtil.setImageViewAvatar(getContext(), avatar, SecretApp.getAvatar(getContext()), SecretApp.getUserId(getContext()));
						resetData();
					}
				});
		layout_avatar_of_mine
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						avatarUtils.showChangeAvatarDialog();
					}
				});

		layout_nickname_of_mine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SetNickName.class);
				// Mode 0 opens the nickname editor for an existing user; the logout path opens the
				// same screen with mode 1.
				intent.putExtra("set_nick_name_type", 0);
				startActivity(intent);
			}
		});

		layout_age_of_mine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offers the born-year list from resources; item i is taken to mean the year 1970
				// + i.
				new AlertDialog.Builder(AccountManageActivity.this)
						.setTitle(R.string.please_select_born_year)
						.setItems(R.array.born_year_array,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Example: item 20 gives 1990, and the Calendar keeps
										// today's month, day and time but moves the year to 1990,
										// so the result is that moment in 1990 in Unix seconds.
										long resultYear = 1970 + i;
										Calendar c = Calendar.getInstance();
										c.set(Calendar.YEAR, (int) resultYear);
										resultYear = c
												.getTimeInMillis() / 1000;
										// The seconds value fits in an int for dates up to early
										// 2038, which covers the years this list maps to.
										int result = (int) resultYear;
										// The server call runs in the background and its success
										// is only logged, so the local values below are written at
										// once whatever the server answers.
										SecretClient.changeBirthday(
												AccountManageActivity.this, ""
														+ result,
												new MyJSONResponseHandler(
														AccountManageActivity.this) {

													@Override
													public void onRequestSuccess(
															JSONObject response) {
														Log.d("dd", "eee");

													}

												});

										// The same seconds value goes to both stored fields, and
										// resetData then shows the year that SecretApp.getBornYear
										// derives.
										SecretApp.setBirthday(getContext(),
												(int) resultYear);
										SecretApp.setBornUnixTime(
												AccountManageActivity.this,
												result);
										resetData();
									}
								}).create().show();
			}
		});

		layout_level_of_mine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), MyLevelActivity.class);
				startActivity(intent);
			}
		});

		button_change_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
				startActivity(intent);
			}
		});

		// Stored visibility 1 means the box is checked; any other value leaves it unchecked.
		check_box_articles_visibility.setChecked(SecretApp
				.getArticleVisibility(getContext()) == 1);
		check_box_articles_visibility.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// By the time this runs the click has already toggled the box, so isChecked is the
				// state the user wants, sent to the server as 1 or 0.
				waitingDialog.show();
				final boolean isChecked = check_box_articles_visibility
						.isChecked();
				// The Handler is created on the UI thread, so handleMessage runs there and can
				// touch the dialog, the toast and the check box, which the worker threads must not
				// do.
				final Handler handler = new Handler() {

					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						waitingDialog.dismiss();
						// what == 1 means the server accepted the change, and only then is the new
						// visibility saved locally; 5 means a failed request or unreadable JSON.
						if (msg.what == 1) {
							Toast.makeText(
									getContext(),
									getString(R.string.set_successfully),
									Toast.LENGTH_SHORT).show();
							if (isChecked) {
								SecretApp.setArticleVisibility(getContext(), 1);
							} else {
								SecretApp.setArticleVisibility(getContext(), 0);
							}
						} else {
							Toast.makeText(getContext(), R.string.err_network,
									Toast.LENGTH_SHORT).show();
							// On failure the box is put back: arg1 carries the attempted state, 1
							// when turning on, so a failed enable unchecks and a failed disable,
							// with arg1 still 0, re-checks.
							if (msg.arg1 == 0) {
								check_box_articles_visibility.setChecked(true);
							} else {
								check_box_articles_visibility.setChecked(false);
							}
						}
					}
				};
				if (isChecked) {
					// NetUtil.get runs on a worker thread so the network call stays off the UI
					// thread; the outcome goes back through the handler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							String result = NetUtil.get(getContext(),
									Contants.BASE_URL_ARR,
									Contants.getChangeArticleVisibilityUrl(1));
							try {
								JSONObject object = new JSONObject(result);
								// Success needs an "err" key in the body whose value is 0; optInt
								// returns 0 for a missing key, which is why the text is checked
								// for "err" first.
								if (result.contains("err")
										&& object.optInt("err") == 0) {
									msg.what = 1;
								} else {
									msg.what = 5;
								}
							} catch (JSONException e) {
								msg.what = 5;
								e.printStackTrace();
							}
							// Marks the attempted state as on, for the handler's rollback.
							msg.arg1 = 1;
							handler.sendMessage(msg);

						}
					}).start();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							String result = NetUtil.get(getContext(),
									Contants.BASE_URL_ARR,
									Contants.getChangeArticleVisibilityUrl(0));
							try {
								JSONObject object = new JSONObject(result);
								if (result.contains("err")
										&& object.optInt("err") == 0) {
									msg.what = 1;
								} else {
									msg.what = 5;
								}
							} catch (JSONException e) {
								msg.what = 5;
								e.printStackTrace();
							}
							// Only arg2 is written here, so arg1 keeps the Message default 0,
							// which the handler reads as an attempt to turn visibility off.
							msg.arg2 = 0;
							handler.sendMessage(msg);
						}
					}).start();

				}

			}
		});
		bind_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The stored linked types are a JSON array string such as "[1,3]", tested by
				// substring; type 3 is Weixin, and it can be unlinked only while a QQ (1) or Weibo
				// (2) link remains.
				if(SecretApp.getBindsType(getContext()).contains("3")){
					if(SecretApp.getBindsType(getContext()).contains("1") || SecretApp.getBindsType(getContext()).contains("2")){
						ravel_bind(3);
					} else {
						Toast.makeText(getApplicationContext(), "只绑定了微信账号不能解绑", 1).show();
					}
				} else {
					// Sends a Weixin auth request; this handler gets no reply, and the openid
					// comes back later through the ACTION_RECEIVED_WEIXIN_OPENID broadcast.
					mWeixinAPI = WXAPIFactory.createWXAPI(getContext(), "YOUR_WEIXIN_APP_ID", true); 
					mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					mWeixinAPI.sendReq(req);
					loginWeixin = true;
				}

			}

		});

		bind_sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Weibo is type 2; it can be unlinked only while QQ or Weixin is still linked, so
				// the account always keeps at least one platform.
				if(SecretApp.getBindsType(getContext()).contains("2")){
					if(SecretApp.getBindsType(getContext()).contains("1") || SecretApp.getBindsType(getContext()).contains("3")){
						ravel_bind(2);
					} else {
						Toast.makeText(getApplicationContext(), "只绑定了新浪微博账号不能解绑", 1).show();
					}
				} else {
					ShareUtils.loginWithSina(ssoHandler, getContext(),
							new WeiboAuthListener() {

								@Override
								public void onComplete(Bundle values) {
									Oauth2AccessToken mAccessToken = Oauth2AccessToken
											.parseAccessToken(values);
									// Only a valid session carries a uid to use; an invalid token,
									// an error or a cancel ends without binding or any message.
									if (mAccessToken.isSessionValid()) {
										mAccessToken.getToken();
										String uid = mAccessToken.getUid();
										// The Weibo uid is both user name and password for bind,
										// which sends the password as its MD5.
										bind(uid, uid, 2);
										FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(
												mAccessToken);
										// After starting the bind, asks Weibo's friendships API to
										// create a friendship with a fixed account id; both result
										// callbacks are empty, so its outcome is ignored.
										mFriendshipsAPI.create(2297899503L,
												"秘密", new RequestListener() {

													@Override
													public void onWeiboException(
															WeiboException e) {
													}

													@Override
													public void onComplete(
															String response) {
													}
												});

									}
								}

								@Override
								public void onWeiboException(WeiboException e) {
								}

								@Override
								public void onCancel() {
								}
							});
				}

			}
		});
		bind_qq.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onClickBindQQ();
				
			}});

	}

	/**
	 * QQ is type 1 and follows the same rule as the other two platforms: unlink only while another
	 * platform stays linked, otherwise start a QQ login and bind its openid.
	 */
	private void onClickBindQQ() {
		if (SecretApp.getBindsType(getContext()).contains("1")) {
			if (SecretApp.getBindsType(getContext()).contains("2")
					|| SecretApp.getBindsType(getContext()).contains("3")) {
				ravel_bind(1);
			} else {
				Toast.makeText(getApplicationContext(), "只绑定了QQ账号不能解绑", 1)
						.show();
			}
		} else {
			ShareUtils.loginWithQQ(this, mTencent, new IUiListener() {

				@Override
				public void onComplete(JSONObject response) {
					// optString returns an empty string when openid is missing, and that value
					// would still be passed to bind.
					String openID = response.optString("openid");
					bind(openID, openID, 1);
				}

				@Override
				public void onError(UiError error) {
					// QQ errors and cancels only show a toast; no state changes.
					String err = error.errorDetail;
					Toast.makeText(AccountManageActivity.this, err,
							Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onCancel() {
					Toast.makeText(AccountManageActivity.this, "取消了",
							Toast.LENGTH_SHORT).show();

				}
			});
		}
	}

	/**
	 * Links a platform account identified by username, with the password sent as its MD5, under
	 * type 1 QQ, 2 Weibo or 3 Weixin. Register-and-bind mode creates a new account with the
	 * extras' profile; otherwise the current account is linked through member/bind. On success
	 * both paths append type to the stored array, save the credentials, login type and bound flag,
	 * set the greeting limit to 10 and start posting the client id.
	 */
	public void bind(final String username, final String password, final int type) {
		Log.d("bind_debug", "bind type " + type);
		// Register mode uses SecretClient.registerBind, which also carries nickname, gender, birth
		// seconds and avatar URL, and its reply supplies the new uid, login name and birthday.
		if(launchType == LAUNCH_TYPE_REGISTER_AND_BIND){
			waitingDialog.show();
			SecretClient.registerBind(type, getContext(), username, MD5Util.MD5(password), nickname, gender, resultYear, avatarUrl, new SimpleJSONResponseHandler() {
				
				@Override
				public void success(JSONObject response) {
					if (launchType == LAUNCH_TYPE_NORMAL) {
						Intent intent = new Intent(AccountManageActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
						try {
							// Appends the new code to the stored array, for example [1] with type
							// 3 becomes [1,3], then redraws; bad stored JSON skips the update and
							// only prints the trace.
							JSONArray resultArray = new JSONArray(SecretApp.getBindsType(getContext()));
							resultArray.put(type);
							SecretApp.setBindTypes(getContext(), resultArray.toString());
							resetData();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					// Marks the sign-in as succeeded in both LoginInstance and
					// InstructionActivity, since this path creates the account the user is now
					// signed in with.
					LoginInstance.status = LoginInstance.LoginStatus.SUCCEED;
					InstructionActivity.setLoginStatus(getContext(),
							InstructionActivity.STATUS_SUCCEED);
					SecretApp.setUserName(AccountManageActivity.this, username);
					SecretApp.setPassword(AccountManageActivity.this,
							MD5Util.MD5(password));
					SecretApp.setHasBinded(AccountManageActivity.this, 1);
					SecretApp.setLoginType(AccountManageActivity.this, type);
					SecretApp.setSayHelloLimit(getContext(), 10);
					// optInt and optString give 0 or "" if a field is missing from the reply, and
					// those values are stored as they are.
					SecretApp.setUserId(getContext(), response.optInt("uid"));
					SecretApp.setLogin(getContext(), response.optString("login"));
					SecretApp.setBirthday(getContext(), response.optInt("birthday"));
					// Passes ACTION_UPDATE_LOGIN to the inherited sendBroadCast; that is the
					// action this class's receiver answers with resetData.
					sendBroadCast(ACTION_UPDATE_LOGIN);
	
					NotificationHelper notificationHelper = new NotificationHelper(
							AccountManageActivity.this);
					notificationHelper.startPostClientIdThread();
	
					// finish only schedules the close, so the toast after it still shows.
					finish();
					showShortToast(getString(R.string.bind_successfully));
					
				}
				
				@Override
				public void networkFail() {
					
				}
				
				@Override
				public void logicalFail(int errCode) {
					// Error code 1 means the account is already taken: type 0 shows the
					// user-name-used string, and every other type shows one fixed message.
					if (errCode == 1) {
						if(type == 0){
							Toast.makeText(
									AccountManageActivity.this,
									getString(R.string.user_name_has_used),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									AccountManageActivity.this,
									"该QQ已经绑定过用户",
									Toast.LENGTH_SHORT).show();
						}

					}
					
				}
				
				@Override
				public void onFinish() {
					// Dismissing in onFinish hides the dialog opened before the request.
					waitingDialog.dismiss();
				}
			});
		} else {
						// Normal mode: the JSON body holds the user name and the MD5 password; a
						// JSONException only prints its trace and the partly built body is still
						// sent.
						JSONObject body = new JSONObject();
						try {
							body.put("user_name", username);
							body.put("password", MD5Util.MD5(password));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The type code goes in the query string, e.g. member/bind/?type=2 for
						// Weibo.
						String url = "member/bind/?type=" + type;
						waitingDialog.show();
						SecretClient.post(this, url, body.toString(),
								new MyJSONResponseHandler(this) {
		
									@Override
									public void onRequestSuccess(JSONObject object) {
										// Closes the screen first; the code below still runs in
										// this callback and saves the link state.
										finish();
										if (launchType == LAUNCH_TYPE_NORMAL) {
											Intent intent = new Intent(AccountManageActivity.this,
													MainActivity.class);
											startActivity(intent);
										}
											try {
												JSONArray resultArray = new JSONArray(SecretApp.getBindsType(getContext()));
												resultArray.put(type);
												SecretApp.setBindTypes(getContext(), resultArray.toString());
												resetData();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										SecretApp.setUserName(AccountManageActivity.this, username);
										SecretApp.setPassword(AccountManageActivity.this,MD5Util.MD5(password));
										SecretApp.setHasBinded(AccountManageActivity.this, 1);
										SecretApp.setLoginType(AccountManageActivity.this, type);
										SecretApp.setSayHelloLimit(getContext(), 10);
										NotificationHelper notificationHelper = new NotificationHelper(AccountManageActivity.this);
										notificationHelper.startPostClientIdThread();
										showShortToast(getString(R.string.bind_successfully));
									}
		
									@Override
									public void onRequestFail(int errCode) {
										if (errCode == 1) {
											if(type == 0){
												Toast.makeText(
														AccountManageActivity.this,
														getString(R.string.user_name_has_used),
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(
														AccountManageActivity.this,
														"该QQ已经绑定过用户",
														Toast.LENGTH_SHORT).show();
											}
		
										}
									}
		
									@Override
									public void onRequestFinish() {
										// The parent's finish handling runs first, then the
										// waiting dialog opened before the post is dismissed.
										super.onRequestFinish();
										waitingDialog.dismiss();
		
									}
								});
					}
	}

	/**
	 * Asks for confirmation before unlinking type 1, 2 or 3, then calls the unbind endpoint. On
	 * success it removes the code from the stored array and resets that platform's icon directly,
	 * because resetData only turns linked icons on and never turns them off.
	 */
	public void ravel_bind(final int type) {
		// Read into a final local so the success callback can pick night or day icons.
		final boolean result = getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean("tag_is_night_mode",false);
		View dialogView = inflater.inflate(R.layout.dialog_ravel_bind, null);
		LinearLayout logout_layout = (LinearLayout) dialogView.findViewById(R.id.logout_layout);
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
		View seperator_01 = dialogView.findViewById(R.id.seperator_01);
		View seperator_02 = dialogView.findViewById(R.id.seperator_02);
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
		// Picks the confirmation text by type; any other type leaves the layout's default text.
		if (type == 1) {
			text_view1.setText("您确定要解除QQ绑定吗？");
		} else if (type == 2) {
			text_view1.setText("您确定要解除新浪微博绑定吗？");
		}else if(type == 3){
			text_view1.setText("您确定要解除微信绑定吗？");
		}
		if(!result){
			logout_layout.setBackgroundResource(R.drawable.article_row_bg_day);
	        seperator_01.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
	        seperator_02.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
	        text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
	        text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
	        text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
		}
		// showDialog is inherited and returns the Dialog that both buttons dismiss.
		final Dialog dialog = showDialog(dialogView);
		layout_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SecretClient.ravelbind(AccountManageActivity.this, type,
						new SimpleJSONResponseHandler() {

							@Override
							public void success(JSONObject response) {
								Toast.makeText(getApplicationContext(), "解绑成功",
										Toast.LENGTH_SHORT).show();
								// Rebuilds the array without every entry equal to type, e.g.
								// [1,2,3] with type 2 becomes [1,3]; unreadable stored JSON leaves
								// the old value and prints the trace.
								String binds=SecretApp.getBindsType(getContext());
								try {
									JSONArray array= new JSONArray(binds);
									JSONArray resultArray = new JSONArray();
									for(int n = 0; n < array.length(); n ++){
										if(array.optInt(n) != type){
											resultArray.put(array.optInt(n));
										}
									}
									SecretApp.setBindTypes(getContext(), resultArray.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// The icon is reset here with the night or day unbound drawable
								// and the check mark hidden, since resetData would leave the bound
								// look in place.
								if (type == 1) {
									if(result){
										bind_qq
											.setBackgroundResource(R.drawable.qq_unbind_my);
									} else {
										bind_qq
											.setBackgroundResource(R.drawable.qq_unbind_my_day);
									}
									bind_qq_yes.setVisibility(View.GONE);

								} else if (type == 2) {
									if(result){
										bind_sina
											.setBackgroundResource(R.drawable.sina_unbind_my);
									} else {
										bind_sina
											.setBackgroundResource(R.drawable.sina_unbind_my_day);
									}
									bind_sina_yes.setVisibility(View.GONE);
								}else if(type == 3){
									if(result){
										bind_weixin
											.setBackgroundResource(R.drawable.weixin_unbind_my);
									} else {
										bind_weixin
											.setBackgroundResource(R.drawable.weixin_unbind_my_day);
									}
									bind_weixin_yes.setVisibility(View.GONE);
								}
							}

							@Override
							public void networkFail() {
								// Network and server failures only toast; stored link types are
								// unchanged.
								Toast.makeText(AccountManageActivity.this, R.string.err_network,
										Toast.LENGTH_SHORT).show();

							}

							@Override
							public void logicalFail(int errCode) {
								Toast.makeText(AccountManageActivity.this, "解绑失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {

							}
						});
				// Dismisses right after sending the request, without waiting for the reply; the
				// callbacks above still show the outcome.
				dialog.dismiss();
			}
		});
		layout_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Sends the gender change as a fire-and-forget GET on a new thread; the reply is dropped and
	 * nothing local is updated, so stored gender and the screen change only through other paths.
	 */
	public void changeGender(final int selection) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetUtil.get(AccountManageActivity.this,
						Contants.BASE_URL_ARR,
						Contants.getChangeGenderUrl(selection));
			}
		}).start();
	}

	/**
	 * Confirms logout in a dialog styled like the unlink one. On OK it clears the server token
	 * without waiting for a reply, wipes messages and local login state, empties cached lists,
	 * tells other screens to refresh and then routes the user onward.
	 */
	private void onLogoutClicked() {
		boolean result = getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean("tag_is_night_mode",false);
		View dialogView = inflater.inflate(R.layout.dialog_logout, null);
		LinearLayout logout_layout = (LinearLayout) dialogView.findViewById(R.id.logout_layout);
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
        View seperator_01 = dialogView.findViewById(R.id.seperator_01);
        View seperator_02 = dialogView.findViewById(R.id.seperator_02);
        TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
        TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
        TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
        if(!result){
        	logout_layout.setBackgroundResource(R.drawable.article_row_bg_day);
            seperator_01.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            seperator_02.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
        }
		final Dialog dialog = showDialog(dialogView);
		layout_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A never-bound user also has the saved user name cleared before the rest of
				// logout.
				if (SecretApp.getHasBinded(AccountManageActivity.this) == 0) {
					SecretApp.setUserName(AccountManageActivity.this, "");
				}
				// All four callbacks are empty, so logout goes on locally whether or not the
				// server clears the token.
				SecretClient.clearToken(getContext(), new SimpleJSONResponseHandler() {
					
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
				BaseMessageActivity.removeAllMessage(getContext());
				SecretApp.logout(getContext());
				// Both login status holders are reset, so other screens see a user who has not
				// entered a password.
				LoginInstance.status = LoginInstance.LoginStatus.WRONG_PASSWORD;
				InstructionActivity.setLoginStatus(getContext(),
						InstructionActivity.STATUS_NOT_INPUT_PASSWORD);
				// Each cached list is overwritten with an empty JSON array; the key for the
				// conversation cache comes from ConversationActivityForRongYun.getMessageCache.
				editor.putString(
						ConversationActivityForRongYun
								.getMessageCache(getContext()), "[]");
				editor.putString("message_list", "[]");
				editor.commit();
				editor.putString("system_message_cache", "[]");
				editor.commit();
				editor.putString("friend_list_cache", "[]");
				editor.commit();

				// These broadcasts let screens already open drop their message and friend lists.
				Intent intent3 = new Intent("new_message");
				sendBroadcast(intent3);
				Intent intent4 = new Intent("action_reset_friend_list_main_activity");
				sendBroadcast(intent4);
				
				// Routing follows the bound flag as SecretApp reports it after logout: 0 sends the
				// user to the nickname screen in mode 1 with status not-registered, otherwise to
				// MainActivity.
				if (SecretApp.getHasBinded(AccountManageActivity.this) == 0) {
					Intent intent = new Intent(AccountManageActivity.this,
							SetNickName.class);
					intent.putExtra("set_nick_name_type", 1);
					startActivity(intent);
					InstructionActivity.setLoginStatus(AccountManageActivity.this,
							InstructionActivity.STATUS_NOT_REGISTERED);
					finish();
				} else {
					Intent intent = new Intent(AccountManageActivity.this,
							MainActivity.class);
					startActivity(intent);
				}

				// Also empties the cached comment and post lists for the first pages, keyed by
				// their request paths, then commits.
				editor.putString("comment/my_commented/0/", "[]");
				editor.putString("article/mypost/0/", "[]");
				editor.putString("article/mycomment/20/page/0", "[]");
				editor.putString("article/mypost/20/page/0", "[]");
				editor.commit();
				
	            dialog.dismiss();
				finish();
			}
		});
		layout_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	

	/**
	 * Copies stored profile values into the views: nickname, birth year, gender label,
	 * password-button visibility and linked-platform icons. It reads only SecretApp state, so it
	 * is safe to call again from onCreate, onResume, the receiver, the avatar callback and after a
	 * bind.
	 */
	private void resetData() {
		text_of_profile_nickname.setText(SecretApp.getLogin(this));
		text_of_profile_age.setText(SecretApp.getBornYear(getContext()));

		// Gender codes 0 to 4 each map to one string; any other code leaves the previous text.
		if (SecretApp.getGender(this) == 0) {
			text_of_profile_gender.setText(getString(R.string.known));
		} else if (SecretApp.getGender(this) == 1) {
			text_of_profile_gender.setText(getString(R.string.male));
		} else if (SecretApp.getGender(this) == 2) {
			text_of_profile_gender.setText(getString(R.string.female));
		} else if (SecretApp.getGender(this) == 3) {
			text_of_profile_gender.setText(getString(R.string.neuter));
		} else if (SecretApp.getGender(this) == 4) {
			text_of_profile_gender.setText(getString(R.string.gender_secret));
		}
		// Only an account of a user name and password has a password its user knows; a third
		// party's account keeps one made from its openid.
		if (SecretApp.getLoginType(getContext()) == 0 && SecretApp.isLogined(getContext())) {
			button_change_password.setVisibility(View.VISIBLE);
		} else {
			button_change_password.setVisibility(View.GONE);
		}
		// Switches each linked platform to its bound icon and check mark; entries that are not 1,
		// 2 or 3 set the link prompt text instead, and nothing here ever turns an icon back off.
		String arr = SecretApp.getBindsType(getContext());
		try {
			JSONArray jsonArray = new JSONArray(arr);
			for(int n = 0; n < jsonArray.length(); n++){
				if(jsonArray.optInt(n) == 1){
					bind_qq.setBackgroundResource(R.drawable.qq_bind);
					bind_qq_yes.setVisibility(View.VISIBLE);
				} else if(jsonArray.optInt(n) == 2){
					bind_sina.setBackgroundResource(R.drawable.sina_bind);
					bind_sina_yes.setVisibility(View.VISIBLE);
				}else if(jsonArray.optInt(n) == 3){
					bind_weixin.setBackgroundResource(R.drawable.weixin_bind);
					bind_weixin_yes.setVisibility(View.VISIBLE);
				} else {
					text_other_bind.setText("请绑定第三方账号");
				}
			}
		} catch (JSONException e) {
			// If the stored string is not a JSON array, icons stay as they were and only the trace
			// is printed.
			e.printStackTrace();
		}
	}

	/**
	 * The QQ and Weibo login callbacks and the avatar picker only receive their results because
	 * this forwards every activity result to mTencent, avatarUtils and ssoHandler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mTencent.onActivityResult(requestCode, resultCode, data);
		avatarUtils.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * Coming back from the nickname, password, level or link screens refreshes the background and
	 * all profile values from storage.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
		SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
		resetData();
		
	}
}
