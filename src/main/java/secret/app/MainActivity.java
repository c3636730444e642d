/*
 * Hosts the app's four tab screens in a TabHost and runs everything around them: startup
 * bookkeeping in the "secret_app" preferences, login, the messaging-service connection, version
 * and announcement checks, the bottom bar and the unread badge. onCreate sets things up in a fixed
 * order: preferences and editor, the broadcast receiver, tabs, bottom bar, background threads, and
 * last the launch intent, which picks the first tab. Worker threads for the friend list, login and
 * version check report back through Handlers on the UI thread. UpdateReceiver turns app-wide
 * broadcasts into badge, tab or connection refreshes. Much state sits in public static fields that
 * other screens read, and onDestroy resets most of them.
 */
package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.EasyTracker;
import com.ixintui.pushsdk.PushSdkApi;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.RongSecretUser;
import io.rong.imlib.RongIMClient;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.InformationNotificationMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.base.BottomStatus;
import secret.app.base.NeedLoginListener;
import secret.app.base.service.SystemUpdateService;
import secret.app.discover.BottleActivity;
import secret.app.discover.DiscoverActivity;
import secret.app.featured.FeaturedActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.AvatarSelectionActivity;
import secret.app.instruction.login.BindAccountActivity;
import secret.app.instruction.login.LoginActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.Logining;
import secret.app.instruction.login.OnLoginStatusChangedListener;
import secret.app.instruction.login.PasswdManage;
import secret.app.instruction.login.SetNickName;
import secret.app.message.MessageActivity;
import secret.app.message.MessageMainActivity;
import secret.app.message.StrangerMessageActivity;
import secret.app.mine.AboutMyActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.miyou.FriendListActivity;
import secret.app.miyou.MessageHandler;
import secret.app.miyou.SystemMessageActivity;
import secret.app.model.Announce;
import secret.app.model.Article;
import secret.app.model.SecretAD;
import secret.app.model.SecretUser;
import secret.app.model.User;
import secret.app.notification.NotificationHelper;
import secret.app.publish.ArticlePublishService;
import secret.app.publish.Publish;
import secret.app.settings.AccountManageActivity;
import secret.app.settings.SettingActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.CheckVersion;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.FileUtils;
import secret.app.utils.MessageUtils;
import secret.app.utils.NetUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.SharePreferenceUtils;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ToastUtils;
import secret.app.utils.ui.DialogUtils;

/**
 * Extends ActivityGroup so the TabHost can run each tab as an embedded activity through
 * getLocalActivityManager().
 */
public class MainActivity extends ActivityGroup {
	public final static int REQUEST_CODE_SET_PASSWORD = 102;
	public final static int RESULT_CODE_SECCESSFUL_PASSWORD = 102;
	public final static String APP_NAME = "secret_app";
	public final static String DELETED_ATTENTION_FILE_NAME = "deleted_attentions";
	
	/**
	 * Values of the launch_type extra, read in onCreate and again in the messaging connect
	 * callback. 101 opens the messages tab, 102 waits for the messaging connection and then opens
	 * a conversation, and 103 opens a single article screen.
	 */
	public final static int TYPE_SPECIFIC_ARTICLE = 101;
	public final static int TYPE_CONVERSATION = 102;
	public final static int TYPE_SYSTEM_ARTICLE = 103;
	
	/**
	 * The run count is capped: onCreate writes runTimes + 1 only while it is below 10, so the
	 * stored value stops at 9.
	 */
	public final static String TAG_RUN_TIMES = "run_times";
	// 统计相关
	public final static String TAG_TOTAL_OPEN_COUNT = "total_open_count";
	/**
	 * doCountThings reads this threshold with a default of 10. Nothing in this class writes it.
	 */
	public final static String TAG_OLD_USER_COUNT = "old_user_count";
	public final static String TAG_TODAY_OPEN_COUNT = "today_open_count";
	/**
	 * Although the name says seconds, doCountThings stores a millisecond timestamp from
	 * getTimeInMillis here, marking the last reset of today's open count.
	 */
	public final static String LAST_CLEAR_TIME_SECOND = "last_clear_time_second";
	// 主屏幕底端按钮
	public static BottomStatus mBottomStatus = BottomStatus.TOP;
	/**
	 * Shared editor for mSharedPreferences. Puts are batched and only become visible to reads
	 * after commit(), so several methods commit before reading back.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences mSharedPreferences;
	public IWXAPI iwxapi;
	// form service
	ArticlePublishService mService;
	boolean mServiceConnected;
	/**
	 * A second binding to the publish service with empty callbacks, made in onCreate and released
	 * in onDestroy. While it exists, BIND_AUTO_CREATE keeps the service created between onStop and
	 * the next onStart.
	 */
	private ServiceConnection conn;
	/**
	 * Volatile because the polling thread in startCheckNewMessageThread reads it while onDestroy
	 * writes it on the UI thread.
	 */
	private volatile boolean isCheckStopped;
	// 检测要绑定Service的信息
	// UI中所需元素
	private View layout_publish;
	private View layout_publish_article;
	View image_view_bottom_bar_clean;
	private LinearLayout layout_bottle;
	private RelativeLayout layout_new_message;
	private RelativeLayout layout_about_me;
	private RelativeLayout layout_top;
	private RelativeLayout layout_new;
	private RelativeLayout layout_publish_selection;
	private Button bottom_message;
	private Button bottom_new;
	private Button bottom_top;
	private Button bottom_my;
	private TabHost mTabHost;
	// 动画效果
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	private RotateAnimation rotateBackAnimation;
	/**
	 * Read by fadeOutPublishSelection to decide between fading the publish menu and treating the
	 * press as an exit request.
	 */
	boolean isAnimating;
	// 检测是否需要退出
	boolean isExit;
	// 延混退出的hint
	String exitHint = "";
	// 退出AsynTask 相关
	Handler exitHandler = new Handler();
	/**
	 * Keeps a second delayed reset of isExit from being posted while one is already pending.
	 */
	boolean hasTask;
	MediaPlayer mediaPlayerNotificationPlayer;
	public final static String EXTRA_JSON = "extra_json";
	public final static String EXTRA_LAUNCH_TYPE = "launch_type";
	/**
	 * Bottom-bar indicator width in pixels, computed from 50.55215 dp in initViews.
	 */
	int barWidth;
	private int marginLeft;
	protected ProgressDialog waitingDialog;
	public static final String ACTION_OPEN_DETAIL = "action_open_detail_activity";
	public static final String ACTION_RESET_NOTIFICATION_NUMBER = "action_reset_notification_number";
	/**
	 * Static so other screens can show or hide the badges. They are assigned in onCreate before
	 * any handler or receiver can touch them.
	 */
	public static ImageView notificationImageView;
	public static ImageView friendNotificationImageView;
	public static final String ACTION_LOGIN_OVER = "action_login_over";
	public static final boolean isDebug = false;
	public  static final String ACTION_REFRESH_RONGYUN = "action_refresh_rongyun";

	public static boolean isFromUmeng = false;
	/**
	 * Static, so the gender prompt appears at most once until onDestroy resets the flag, even if
	 * both onCreate and the login broadcast qualify.
	 */
	public static boolean hasShowedGenderSelection = false;
	public static String TAG_HAS_SHOWED_BIND_SELECTION = "tag_has_bind_selection";

	private IntentFilter filter = new IntentFilter();

	private UpdateReceiver updateReceiver = new UpdateReceiver();

	public static final String TAG_SITE_LOG_CACHE = "tag_site_log_cache";
	public static final String TAG_NOTIFICATION_NUM = "tag_notification_num";
	public static final String ACTION_RESET_MESSAGE_DATA = "action_reset_main_activity_message_data";
	public static final String ACTION_GET_AD_SUCCESSED = "action_get_ad_success";
	public static final String ACTION_RESET_FRIEND_LIST = "action_reset_friend_list_main_activity";
	public static ArrayList<SecretAD> ads = new ArrayList<SecretAD>();
	// 浮空消息提醒
	public static final String TAG_FEED_NOTIFICATION_NUM = "tag_feed_notification_num";
	/**
	 * Set in onStop when the app process is no longer foreground. onResume consumes it to re-run
	 * the password, version and login checks once.
	 */
	public static boolean isBackground = false;
	public static boolean isAutoOpenNear = false;
	public static boolean hasNewMessage = false;
	/**
	 * Loop condition of the message-polling thread. onDestroy clears it together with
	 * isCheckStopped.
	 */
	public static boolean isAppRunning = false;
	public static final String TAG_LOCAL_READ_ANNOUNCE_ID_ARR = "tag_local_read_announce_id_arr";
	/**
	 * Holds a day-of-year number (1–366), not a timestamp. checkVersionRequest compares it with
	 * today to clean up at most once per calendar day.
	 */
	private final String LAST_CLEAR_TIME = "last_clear_time";
	private NotificationHelper notificationHelper;
	private LocationManager mAMapLocationManager;
	public static final String TAG_REMOVE_CACHE_FOR_2_7 = "remove_cache_for_2_7";
	
	/**
	 * Sums the unread count and the stored friend-request count of every messaging conversation,
	 * then adds the saved "tag_all_hudong_message_number". It returns 0 when the messaging client
	 * has no instance or no user is stored. Target ids must be numeric strings, or parseInt
	 * throws. Example: two conversations with 3 and 1 unread, one pending request on the second,
	 * and a stored count of 2 give 3 + 1 + 1 + 2 = 7.
	 */
	public static final int getNotificationNumber(Context context){
		// 未读的消息
		if(RongIM.getInstance() == null)
			return 0;
		if(!SecretApp.hasUser(context))
			return 0;
		int messageNumber = 0;
		List<RongIMClient.Conversation> conversations = RongIM.getInstance().getConversationList();
		for(int i = 0; i < conversations.size();i++){
			RongIMClient.Conversation item = conversations.get(i);
			messageNumber += item.getUnreadMessageCount();
			messageNumber += DataUtil.friendRequestNumber(context, Integer.parseInt(item.getTargetId()));
		}
		// 纸条的数量
		int hudongMessageNumber = context.getSharedPreferences(MainActivity.APP_NAME, MODE_PRIVATE).getInt("tag_all_hudong_message_number", 0);
		int number = hudongMessageNumber + messageNumber;
		return number;
	}
	
	/**
	 * The order matters. The preferences and editor must exist before checkVersionRequest, the
	 * handlers and doCountThings use them. Views and tabs must exist before the launch-type
	 * branches highlight buttons. The single commit at the end writes the puts that were only
	 * batched along the way.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		// Set true only by the connect success callback in initRongYun, so every fresh start
		// counts as disconnected until then.
		Contants.isLoginedRongYun = false;
		// Created early because the login and publish paths show this dialog and later dismiss it.
		initWaitingDialog();
		mSharedPreferences = this.getSharedPreferences(APP_NAME, MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		isFromUmeng = getIntent().getBooleanExtra("tag_from_umeng", false);
		Contants.hasLocation = false;
		SystemUtils.getLoca(getContext());
		SecretClient.init(this);
		conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// The service object itself is obtained through mConn in onStart. This binding only keeps
		// the service alive.
		Intent publishServiceIntent = new Intent(this, ArticlePublishService.class);
		this.bindService(publishServiceIntent, conn, BIND_AUTO_CREATE);
		// Batched here and written by the commit at the end of onCreate. onResume repeats the
		// reset on every return.
		editor.putInt("tag_new_message_num_receiver", 0);
		Contants.isChinese = SystemUtils.isChineseLanguage(this);
		// 获取分辨率
		Contants.SCREEN_WIDTH = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		Contants.SCREEN_HEIGHT = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		// Every action that UpdateReceiver handles must be listed here, or its broadcasts never
		// arrive. The receiver is unregistered in onDestroy.
		filter.addAction("android.intent.action.secret_update");
		filter.addAction(ACTION_RESET_MESSAGE_DATA);
		filter.addAction(ACTION_RESET_FRIEND_LIST);
		filter.addAction("action_night_mode_changed");
		filter.addAction(MainActivity.ACTION_LOGIN_OVER);
		filter.addAction("action_publish_finished");
		filter.addAction(ACTION_REFRESH_RONGYUN);
		filter.addAction(ACTION_OPEN_DETAIL);
		filter.addAction(ACTION_RESET_NOTIFICATION_NUMBER);
		registerReceiver(updateReceiver, filter);
		// MediaPlayer.create returns an already-prepared player, or null if creation fails. The
		// announcement task checks for null before playing.
		mediaPlayerNotificationPlayer = MediaPlayer.create(this,
				R.raw.secret_newmessage);
		isAppRunning = true;
		hasNewMessage = false;
		// Resets the cached received-notification list to an empty JSON array on each start.
		editor.putString("receiver_notification_cache", "[]");
		// Must be assigned before initRongYun runs, because the message listener calls
		// addHelloMessage on it. After the base handling, it clears the friend notification count
		// and hides that badge only while tab 3 (the about-me tab) is showing.
		hasNewMessageHandler = new MessageHandler(this){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(MainActivity.this.mTabHost.getCurrentTab() == 3){
					editor.putInt(TAG_NOTIFICATION_NUM, 0);
					editor.commit();
					friendNotificationImageView.setVisibility(View.GONE);
				}
			}
		};
		// Example: a stored 8 becomes 9. At a stored 9, 9 + 1 = 10 is not below 10, so nothing is
		// written.
		int runTimes = mSharedPreferences.getInt(TAG_RUN_TIMES, 0);
		if (runTimes + 1 < 10) {
			editor.putInt(TAG_RUN_TIMES, runTimes + 1);
		}
		mBottomStatus = BottomStatus.TOP;

		// Runs before doCountThings so that, on a new day, today's open count is already reset.
		checkVersionRequest();
		notificationImageView = (ImageView) findViewById(R.id.image_view_notification);
		friendNotificationImageView = (ImageView) findViewById(R.id.image_view_friend_notification);
		// Initial badge state comes from the friend and system screens' own checks.
		// resetFeedNotificationImage later replaces it with the numeric badge.
		if(FriendListActivity.isNeedToNotify(this) || SystemMessageActivity.isNeedToNotify(this))
			notificationImageView.setVisibility(View.VISIBLE);
		else
			notificationImageView.setVisibility(View.GONE);
	
		notificationHelper = new NotificationHelper(this);
		notificationHelper.startPostClientIdThread();
		// ------------------------tab----------------------------
		mTabHost = (TabHost) findViewById(R.id.tabhost);

		// setup(getLocalActivityManager()) is required before adding intent-based tabs. The
		// insertion order fixes the indices that setCurrentTab uses elsewhere: 0 featured, 1
		// discover, 2 messages, 3 about-me.
		mTabHost.setup(getLocalActivityManager());
		mTabHost.addTab(mTabHost
				.newTabSpec("1")
				.setIndicator("1")
				.setContent(
						new Intent(this,
								FeaturedActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("2")
				.setIndicator("2")
				.setContent(
						new Intent(this,
								DiscoverActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("3")
				.setIndicator("3")
				.setContent(
						new Intent(this,
								MessageMainActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("4")
				.setIndicator("4")
				.setContent(
						new Intent(this,
								AboutMyActivity.class)));
		// ------------------------tab----------------------------
		initViews();
		// 初始化推送
		PushSdkApi.register(this, 0 /* ixintui app id */, "d","1.0");

		// 启动检测新消息的线程
		startCheckNewMessageThread();
		new CheckAnnounceAsyncTask().execute();
		getFriendList();
		// The launch type can arrive as a string or an int extra. A missing or empty string falls
		// back to the int extra with default 0. Otherwise the string is parsed, so "103" gives 103
		// and non-numeric text throws NumberFormatException.
		int launchType = -1;
		if(getIntent().getStringExtra(EXTRA_LAUNCH_TYPE) == null || getIntent().getStringExtra(EXTRA_LAUNCH_TYPE).length() == 0){
			launchType = getIntent().getIntExtra(EXTRA_LAUNCH_TYPE, 0);
		}else{
			launchType = Integer.parseInt(getIntent().getStringExtra(EXTRA_LAUNCH_TYPE));
		}
		// Same string-or-int fallback as the launch type. It is final so the value can be used
		// where needed after this point.
		final int extraAid;
		if(getIntent().getStringExtra("extra_aid") == null || getIntent().getStringExtra("extra_aid").length() <= 0){
			extraAid = getIntent().getIntExtra("extra_aid", 0);
		}else{
			extraAid = Integer.parseInt(getIntent().getStringExtra("extra_aid"));
		}
		// 进入 详细页
		if(launchType == MainActivity.TYPE_CONVERSATION){
			// 融云连接成功后再处理
		}else if(launchType == MainActivity.TYPE_SYSTEM_ARTICLE){
			// 打开系统消息
			runLoginThread();
			reset_button_sav();
			Intent intent = new Intent(MainActivity.this, SpecificArticleActivity.class);
			intent.putExtra("extra_aid", extraAid);
			intent.putExtra("is_launch_from_message", true);
			// Puts a shared Article holding only the id in place before the detail screen starts,
			// alongside the extra_aid extra.
			SecretApp.currentSecret = new Article();
			SecretApp.currentSecret.id = extraAid;
			startActivity(intent);
		}else if(launchType == MainActivity.TYPE_SPECIFIC_ARTICLE){
			// 打开消息页
			runLoginThread();
			reset_button_sav();
			// reset_button_sav must run first, because it un-highlights the button belonging to
			// the old mBottomStatus.
			mBottomStatus = BottomStatus.NEW_MESSAGE;
			moveToMyFeedsScreen();
			bottom_message.setBackgroundResource(getBottomMy(true));
		}else{
			// 默认打开热门页
			reset_button_sav();
			mBottomStatus = BottomStatus.TOP;
			moveToTopArticleScreen();
			bottom_top.setBackgroundResource(getBottomPupular(true));
			doCountThings();
		}
		// 避免重复提示
		if (InstructionActivity.getLoginStatus(this) == InstructionActivity.STATUS_SUCCEED && !hasShowedGenderSelection && InstructionActivity.getLoginStatus(this) == InstructionActivity.STATUS_SUCCEED && SecretApp.getGender(this) == 0) {
			hasShowedGenderSelection = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.please_select_your_gender).setItems(R.array.gender_array, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// 变更性别
					changeGender(which+1);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		// Asks once per install, because the flag is committed right away before showing. It only
		// asks when login succeeded and no password is saved.
		if(InstructionActivity.getLoginStatus(this) == InstructionActivity.STATUS_SUCCEED && !mSharedPreferences.getBoolean(TAG_HAS_SHOWED_BIND_SELECTION, false) && SecretApp.getPassword(this).length() == 0){
			editor.putBoolean(TAG_HAS_SHOWED_BIND_SELECTION, true);
			editor.commit();
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.please_select).setMessage(getString(R.string.suggest_hint)).setPositiveButton(getString(R.string.bind_now), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(MainActivity.this, AccountManageActivity.class);
					MainActivity.this.startActivity(intent);
				}
			}).setNegativeButton(getString(R.string.next_time), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
		}
		// -------------------------------密码相关---------------------------
		openPasswordIfNeeded();
		
		// 友盟推送
		String device_token = UmengRegistrar.getRegistrationId(getContext());
		Log.d("new_message", "umeng: " + device_token);
		final PushAgent mPushAgent = PushAgent.getInstance(getContext());
		PushAgent.getInstance(getContext()).onAppStart();
		// Reads the push tags on a worker thread because the list call must not block the UI. Only
		// "dislike_xxoo" and "like_xxoo" set local flags, and any failure is just logged.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					List<String> tags = mPushAgent.getTagManager().list();
					for(int i = 0; i < tags.size(); i++){
						if(tags.get(i).equals("dislike_xxoo")){
							// 已经添加了
							Contants.setDislikeXXOOTag(MainActivity.this.getContext());
						}else if(tags.get(i).equals("like_xxoo")){
							Contants.setLikeXXOOTag(MainActivity.this.getContext());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		// Initializes the messaging client and connects when a user is stored. A TYPE_CONVERSATION
		// launch completes in that connect callback.
		initRongYunToken();
		// 判断从其他客户端进来
		if(getIntent().getData() != null && getIntent().getData().toString().contains("conversationlist")){
			mTabHost.setCurrentTab(2);
			mBottomStatus = BottomStatus.NEW_MESSAGE;
			reset_button_sav();
			bottom_message.setBackgroundResource(getBottomMy(true));
			moveToMyFeedsScreen();
		}
		// Commits everything batched above, such as the run count, the receiver counter and the
		// emptied notification cache.
		editor.commit();
	}
	
	/**
	 * Creates the WeChat API object and registers the app id with it. iwxapi stays null until this
	 * method runs.
	 */
	private void regToWx(){
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
		iwxapi.registerApp("YOUR_WX_APP_ID");
	}
	
	/**
	 * Connects the messaging client with the stored token. On success it installs, on the UI
	 * thread, a reconnect-on-DISCONNECTED listener and the message listener, registers both
	 * user-info providers, and handles a deferred conversation launch. On error it clears the
	 * logged-in flag and reports the error code to the server.
	 */
	private void initRongYun(){
		String token = Contants.getRongYunToken(getContext());
		Log.d("rong_debug", "connecting");
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				
				@Override
				public void onSuccess(String userId) {
					Log.d("rong_debug", "connected" + userId);
					Contants.isLoginedRongYun = true;
					Log.d("rongyun","login success");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RongIM.getInstance().setConnectionStatusListener(new RongIM.ConnectionStatusListener() {
								
								@Override
								public void onChanged(RongIM.ConnectionStatusListener.ConnectionStatus status) {
									// Reconnecting calls initRongYun again, so each successful
									// reconnect installs a fresh listener through the same path.
									if(status == RongIM.ConnectionStatusListener.ConnectionStatus.DISCONNECTED){
										initRongYun();
									}
								}
							});
							// Refreshed right after connecting, because getNotificationNumber
							// returns 0 until the client instance exists.
							resetFeedNotificationImage();
							RongIM.getInstance().setReceiveMessageListener(new RongIM.OnReceiveMessageListener() {
								
								@Override
								public void onReceived(RongIMClient.Message message, int arg1) {
									// 处理好友申请的数字
									/// ----------------------加好友----------------------
									if(message.getObjectName().equals("RC:ContactNtf")){
										if(!ConversationActivityForRongYun.isRunning ||  ConversationActivityForRongYun.friendUid != Integer.parseInt(message.getTargetId())){
											Log.d("unread_number", "friend_request");
											ContactNotificationMessage item = (ContactNotificationMessage)message.getContent();
											DataUtil.addFriendRequestNumber(MainActivity.this.getContext(), Integer.parseInt(item.getSourceUserId()));
										}
										// 打招呼记录
										try {
											// The notice's extra is expected to be JSON with uid,
											// content and login. A malformed extra is only logged,
											// and the rest of the handling still runs.
											JSONObject hello = new JSONObject(((ContactNotificationMessage)message.getContent()).getExtra());
											hasNewMessageHandler.addHelloMessage(hello.optInt("uid"), hello.optString("content"), hello.optString("login"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									int senderUid = Integer.parseInt(message.getSenderUserId());
									// Counts as a stranger message only when the sender is not a
									// friend, the message is not a piao message, and the stranger
									// screen is not open.
									if(!SecretApp.isFriend(MainActivity.this.getContext(), senderUid) && !DataUtil.isPiaoMessage(MainActivity.this.getContext(), message) && !StrangerMessageActivity.isRunning){
										MessageActivity.inscreaseStrangerMessageNumber(MainActivity.this.getContext());
									}
									// 通知feed列表
									if(mBottomStatus != BottomStatus.NEW_MESSAGE && (!ConversationActivityForRongYun.isRunning ||  ConversationActivityForRongYun.friendUid != Integer.parseInt(message.getTargetId()))){
										if(message.getObjectName().equals("RC:InfoNtf")){
											return;
										}else{
											// Skips counting only when the bottle screen is open
											// and the message is a piao message.
											if(!BottleActivity.isRunning || !DataUtil.isPiaoMessage(MainActivity.this.getContext(), message)){
												// Read, increment and commit happen together, so 4
												// becomes 5 on disk before the badge is redrawn from
												// it.
												int oldCount = mSharedPreferences.getInt(TAG_FEED_NOTIFICATION_NUM, 0);
												oldCount++;
												editor.putInt(TAG_FEED_NOTIFICATION_NUM, oldCount);
												editor.commit();
												MessageUtils.addRongYun(MainActivity.this.getContext());
												// Badge views are changed only through runOnUiThread
												// from this listener.
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														resetFeedNotificationImage();
													}
												});
											}
										}
									}
									// UpdateReceiver in this class also handles this broadcast: it
									// clears the token and refetches the friend list.
									if(message.getContent() instanceof ContactNotificationMessage){
										Intent inte = new Intent(ACTION_RESET_FRIEND_LIST);
										sendBroadcast(inte);
									}
									if(message.getContent() instanceof InformationNotificationMessage){
										InformationNotificationMessage mes = (InformationNotificationMessage)message.getContent();
										// Only this exact notice text triggers a friend-list
										// refresh. Any other information notice leaves the list
										// alone.
										if(mes.getMessage().equals("对方同意了你的好友申请")){
											Intent inte = new Intent(ACTION_RESET_FRIEND_LIST);
											sendBroadcast(inte);
										}
									}
									// Reached for every message except an "RC:InfoNtf" that took
									// the early return above.
									Intent intent = new Intent("action_system_message_reset_data_only");
									sendBroadcast(intent);
									
								}
							});
						}
					});
					RongIM.setSecretUserInfoProvider(new RongSecretUser.SecretUserInfoProvider() {
						
						@Override
						public RongSecretUser getUserInfo(int uid) {
							RongSecretUser secretUser = new RongSecretUser();
							SecretUser secretUserMy = SecretApp.getUserInfo(MainActivity.this.getContext(), uid);
							if(secretUserMy == null){
								secretUser = null;
							}else{
								secretUser.uid = secretUserMy.uid;
								secretUser.login = secretUserMy.login;
								secretUser.avatar = secretUserMy.avatar;
								secretUser.birthday = secretUserMy.birthday;
								secretUser.article_number = secretUserMy.article_number;
								secretUser.commented_number = secretUserMy.commented_number;
								secretUser.gender = secretUserMy.gender;
							}
							return secretUser;
						}
					});
					
					RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {  
			            @Override  
			            public RongIMClient.UserInfo getUserInfo(String userId) {  
			                List<User> data = FriendListActivity.getFriendListData(getApplicationContext());
			                if(Integer.parseInt(userId)  != SecretApp.getUserId(getApplicationContext())){
			                	for (int i = 0; i < data.size(); i++) {  
			                		User item = data.get(i);
				                    if (item.uid == Integer.parseInt(userId)) {  
				                        return new RongIMClient.UserInfo(userId, item.name, item.avatar);  
				                    }
				                }  
			                }else{
			                	return new RongIMClient.UserInfo(userId, SecretApp.getLogin(getApplicationContext()), SecretApp.getAvatar(getApplicationContext()));
			                }
			                return null;  
			            }  
			        }, false); // 把用户数据设置到UserInfo。
					// Re-parsed with the same string-or-int fallback as in onCreate, so a
					// conversation launch is handled only after the connection exists.
					int launchType = -1;
					if(getIntent().getStringExtra(EXTRA_LAUNCH_TYPE) == null || getIntent().getStringExtra(EXTRA_LAUNCH_TYPE).length() == 0){
						launchType = getIntent().getIntExtra(EXTRA_LAUNCH_TYPE, 0);
					}else{
						launchType = Integer.parseInt(getIntent().getStringExtra(EXTRA_LAUNCH_TYPE));
					}
					// 进入消息列表
					if(launchType == MainActivity.TYPE_CONVERSATION){
						editor.putInt(TAG_FEED_NOTIFICATION_NUM, 0);
						editor.commit();
						runLoginThread();
						// Tab 0 is selected first, and moveToFriendScreen then switches to tab 3
						// when the status is not FRIEND. The status becomes MY_FEEDS, which
						// isBottomStatusMy treats as the about-me button.
						mTabHost.setCurrentTab(0);
						if(mBottomStatus != BottomStatus.FRIEND){
							moveToFriendScreen();
							reset_button_sav();
							bottom_my.setBackgroundResource(getBottomSetting(true));
							mBottomStatus = BottomStatus.MY_FEEDS;
						}
						
						String jsonStr = getIntent().getStringExtra(EXTRA_JSON);
						try {
							JSONObject object = new JSONObject(jsonStr);
							Calendar calendar = Calendar.getInstance();
							// "time" is in seconds, hence × 1000. The month is 0-based, hence + 1,
							// and only minutes are zero-padded: hour 9 and minute 5 print as
							// "9:05".
							calendar.setTimeInMillis(object.optLong("time") * 1000);
							StringBuilder builder = new StringBuilder();
							builder.append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH) + 1).append("-")
							.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").
							append(String.format("%02d", calendar.get(Calendar.MINUTE)));
							ConversationActivityForRongYun.isLaunchFromPush = false;
							ConversationActivityForRongYun.startInstance(getContext(), 101, object.optString("f_name"),object.optString("f_name"),  object.optInt("fid"), object.optInt("birthday"), object.optInt("gender"), builder.toString(), object.optString("message"), ConversationActivityForRongYun.MESSAGE_TYPE_NONE, "");
							Log.d("new_message", "extra_json: " + object.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onError(final RongIMClient.ConnectCallback.ErrorCode errorCode) {
					// Clears the logged-in flag, so any check of it sees the client as
					// disconnected after a failed attempt.
					Contants.isLoginedRongYun = false;
					Log.d("rong_debug", "login fail: " + errorCode);
					// Sends the error description Base64-encoded to the server. Every response
					// callback is empty, so the result is ignored.
					SecretClient.rongcloud_baulk_rate(getContext(), 1, Base64.encode("error code: " +  errorCode + " rongyun login fail"), new SimpleJSONResponseHandler() {
						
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
					if(errorCode == RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							}
						});
					}
				}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty token makes the next initRongYunToken call fetch a fresh token from the server
	 * before connecting.
	 */
	private void clearRongYunToken(){
		Contants.setRongYunToken(getContext(), "");
	}
	
	/**
	 * Always initializes the client first, then stops if no user is stored. With an empty stored
	 * token, it fetches one, saves it and connects in the success callback. Otherwise it connects
	 * at once. Network and logical failures are only logged, with no retry.
	 */
	private void initRongYunToken(){
		RongIM.init(getContext(), "YOUR_RONGCLOUD_APP_KEY", R.drawable.ic_launcher);
		if(!SecretApp.hasUser(getContext()))
			return;
		String token = Contants.getRongYunToken(getContext());
		if(token.length() == 0){
			SecretClient.refreshRongCloudToken(getContext(), new SimpleJSONResponseHandler() {
				
				@Override
				public void success(JSONObject response) {
					Contants.setRongYunToken(MainActivity.this.getContext(), response.optString("token"));
					initRongYun();
				}
				
				@Override
				public void networkFail() {
					Log.d("bb","bb");
					
				}
				
				@Override
				public void logicalFail(int errCode) {
					Log.d("cc","cc");
					
				}
				
				@Override
				public void onFinish() {
					Log.d("dd","dd");
				}
			});
		}else{
			initRongYun();
		}
		
	}
	
	/**
	 * Not cancelable, so each path that shows it must also dismiss it, or the screen stays
	 * blocked.
	 */
	private void initWaitingDialog(){
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(getString(R.string.please_wait));
		waitingDialog.setCancelable(false);
	}
	
	/**
	 * On confirm, it shows the waiting dialog and asks the server to cancel the account binding.
	 * On success it opens the bind screen in cancel mode and wipes the stored password, bind type,
	 * bind flag and user name. Dismissal sits in onFinish, so it is not tied to the success path.
	 */
	private void showConfirmReleaseBindDialog(){
		final Dialog dialog = new Dialog(this, R.style.NormalDialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_article_start_next, null);
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
		dialog.setContentView(dialogView);
		dialog.show();
		layout_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				waitingDialog.show();
				SecretClient.cancelBind(getContext(), new SimpleJSONResponseHandler() {
					
					@Override
					public void success(JSONObject response) {
						Intent intent = new Intent(MainActivity.this, BindAccountActivity.class);
						intent.putExtra("extra_launch_type", BindAccountActivity.LAUNCH_TYPE_CANCEL_BIND);
						MainActivity.this.startActivity(intent);
						SecretApp.setPassword(getContext(), "");
						SecretApp.setBindType(getContext(), -1);
						SecretApp.setHasBinded(getContext(), 0);
						SecretApp.setUserName(getContext(), "");
					}
					
					@Override
					public void networkFail() {
					}
					
					@Override
					public void logicalFail(int errCode) {
					}
					
					@Override
					public void onFinish() {
						waitingDialog.dismiss();
					}
				});
			}
		});
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Sends the gender change as a GET on a worker thread. The response is ignored, and the stored
	 * gender is not updated here.
	 */
	public void changeGender(final int selection){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				NetUtil.get(MainActivity.this, Contants.BASE_URL_ARR, Contants.getChangeGenderUrl(selection));
			}
		}).start();
	}
	
	// check the password
	private void openPasswordIfNeeded() {
		String check_passwd = SharePreferenceUtils.getSharePreferencesValue(
				getContext(), "CHECK_PASS_TAG",
				"CHECK_PASS");
		String passwd_sav = SharePreferenceUtils.getSharePreferencesValue(
				getContext(), "USER_PASS_TAG",
				"USER_PASS");
		if (check_passwd.equals("check") && !passwd_sav.equals("")) {
			Intent PasswdMan_i = new Intent(getContext(), PasswdManage.class);
			PasswdMan_i.putExtra(EXTRA_LAUNCH_TYPE, 101);
			startActivity(PasswdMan_i);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}

	}

	/**
	 * Logining performs the request on its own thread and posts the result to loginOver.
	 */
	private void runLoginThread() {
		Thread loginThread = new Thread(new Logining(this, loginOver, "login", ""));
		loginThread.start();
	}

	/**
	 * Login result handler. With what == 1, obj is the JSON string. A non-empty "alert" shows a
	 * toast in Chinese or English and skips all state changes. Otherwise err 0 stores the full
	 * profile and broadcasts ACTION_LOGIN_OVER, 301 marks not registered, and 403 or 405 clear the
	 * saved password and require password entry. Other err values change nothing, and any other
	 * what marks the login FAILED.
	 */
	final Handler loginOver = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				JSONObject login_result;
				try {
					login_result = new JSONObject((String) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				String alert = login_result.optString("alert");
				String alertEn = login_result.optString("alert_en");
				if (alert.length() > 0) {
					if (SystemUtils.isChineseLanguage(MainActivity.this))
						Toast.makeText(MainActivity.this, alert,
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(MainActivity.this, alertEn,
								Toast.LENGTH_LONG).show();
				} else {
					switch (login_result.optInt("err")) {
					case 0:
						LoginInstance.status = LoginInstance.LoginStatus.SUCCEED;
						InstructionActivity.setLoginStatus(MainActivity.this,
								InstructionActivity.STATUS_SUCCEED);
						SecretApp.setUserId(MainActivity.this,
								login_result.optInt("uid"));
						SecretApp.setLogin(MainActivity.this,
								login_result.optString("login"));
						// The server sends this as Unix seconds, so × 1000 stores milliseconds.
						SecretApp.setNextRebornAt(
								MainActivity.this,
								login_result
										.optLong("UNIX_TIMESTAMP(next_reborn_at)") * 1000);
						SecretApp.setSessionId(MainActivity.this,
								login_result.optString("sessionid"));
						SecretApp.setGender(MainActivity.this,
								login_result.optInt("gender"));
						SecretApp.setUserName(MainActivity.this,
								login_result.optString("user_name"));
								
						SecretApp.setHasBinded(MainActivity.this, login_result.optInt("registered"));
						SecretApp.setAvatar(MainActivity.this, login_result.optString("avatar"));
						SecretApp.setSayHelloLimit(getContext(), login_result.optInt("say_hello_limit"));
						SecretApp.setSharedApp(getContext(), login_result.optInt("has_shared"));
						SecretApp.setBirthday(getContext(), login_result.optInt("birthday"));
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
						SecretApp.setBornUnixTime(MainActivity.this, login_result.optInt("birthday"));
						// This class's own UpdateReceiver receives it, then shows the gender and
						// bind prompts and refetches the friend list.
						Intent intent = new Intent(ACTION_LOGIN_OVER);
						sendBroadcast(intent);
						break;
					case 301:
						LoginInstance.status = LoginInstance.LoginStatus.NOT_REGISTERED;
						InstructionActivity.setLoginStatus(MainActivity.this,
								InstructionActivity.STATUS_NOT_REGISTERED);
						break;
					case 403:
					case 405:
						SecretApp.setPassword(MainActivity.this, "");
						InstructionActivity.setLoginStatus(MainActivity.this,
								InstructionActivity.STATUS_NOT_INPUT_PASSWORD);
						SecretApp.setHasBinded(MainActivity.this, login_result.optInt("registered"));
						SecretApp.setSayHelloLimit(getContext(), login_result.optInt("say_hello_limit"));
						SecretApp.setSharedApp(getContext(), login_result.optInt("has_shared"));
						break;

					}
				}
			} else {
				LoginInstance.status = LoginInstance.LoginStatus.FAILED;
			}
		}
	};

	/**
	 * Shows a short success toast when what is 1 and a failure toast for any other value.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(MainActivity.this, "测试成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainActivity.this, "失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Resets today's count when more than 24 hours have passed since the last reset, then
	 * increments both counters and picks the start screen. The first launch ever, or the first of
	 * the day, broadcasts selection 2. Otherwise total > old_user_count (default 10) opens the
	 * latest view, and anything else broadcasts selection 0. Example: total 12 and today 3 give 12
	 * > 10, so isAutoOpenNear is set and selection 1 is used.
	 */
	private void doCountThings() {
		long lastOpenSecond = mSharedPreferences.getLong(LAST_CLEAR_TIME_SECOND, 0);
		Calendar calendar = Calendar.getInstance();
		// The default of 0 makes the very first run count as more than a day old, so it always
		// resets.
		if(calendar.getTimeInMillis() - lastOpenSecond > 24 * 60 * 60 * 1000){
			// 跟新时间，并且数据清零
			editor.putLong(LAST_CLEAR_TIME_SECOND, calendar.getTimeInMillis());
			editor.putInt(TAG_TODAY_OPEN_COUNT, 0);
		}
		// Committed before reading back, because uncommitted puts are not visible to
		// mSharedPreferences.getInt.
		editor.commit();
		int totalOpenCount = mSharedPreferences.getInt(TAG_TOTAL_OPEN_COUNT, 0);
		int todayOpenCount = mSharedPreferences.getInt(TAG_TODAY_OPEN_COUNT, 0);
		totalOpenCount++;
		todayOpenCount++;
		editor.putInt(TAG_TOTAL_OPEN_COUNT, totalOpenCount);
		editor.putInt(TAG_TODAY_OPEN_COUNT, todayOpenCount);
		// The new counts are only put, not committed, here. They are written by later commits,
		// such as the one at the end of onCreate.
		if (totalOpenCount == 1) {
			openTopArticleScreen(2);
		} else if (todayOpenCount == 1) {
			openTopArticleScreen(2);
		} else {
			// Reports the second open of the day to the statistics service as an "Old User" event,
			// then still goes on to choose a screen.
			if(todayOpenCount == 2)
				StatService.onEvent(getApplicationContext(), "210", "Old User");
			if (totalOpenCount > mSharedPreferences.getInt(TAG_OLD_USER_COUNT,
					10)) {

				isAutoOpenNear = true;
				openLatestArticleScreen();
				
			} else {
				openTopArticleScreen(0);
			}
		}
	}

	/**
	 * Starts a version check thread on every call, which happens in onCreate and on return from
	 * background. The per-day cleanup runs only when the stored day-of-year differs from today. It
	 * resets today's open count (batched, not committed here) and empties the cache files.
	 */
	private void checkVersionRequest() {
		// 检测新版本，每天清理一次数据
		Calendar calendar = Calendar.getInstance();
		int day = mSharedPreferences.getInt(LAST_CLEAR_TIME, 0);
		Thread checkVersionThread = new Thread(new CheckVersion(this, newVersionHandler));
		checkVersionThread.start();
		if (day != calendar.get(Calendar.DAY_OF_YEAR)) {
			editor.putInt(LAST_CLEAR_TIME, calendar.get(Calendar.DAY_OF_YEAR));
			editor.putInt(TAG_TODAY_OPEN_COUNT, 0);
			clearData();
		}
	}

	/**
	 * Only what == 1 is handled: it records today as checked and shows a dialog with the local
	 * version, the new version and the change text. Download starts SystemUpdateService, and
	 * ignore just dismisses.
	 */
	@SuppressLint("HandlerLeak")
	private Handler newVersionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 检测成功
			case 1:
				Calendar calendar = Calendar.getInstance();
				editor.putInt(LAST_CLEAR_TIME, calendar.get(Calendar.DAY_OF_YEAR));
				editor.commit();
				StringBuffer msg_show = new StringBuffer();
				msg_show.append(String.format(getString(R.string.newest_version), Contants.localVersionName,
						Contants.versionName, Contants.change));
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setTitle(getString(R.string.download_title))
						.setMessage(msg_show)
						.setPositiveButton(getString(R.string.begin_download),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent updateIntent = new Intent(
												MainActivity.this,
												SystemUpdateService.class);
										updateIntent.putExtra("titleId",
												R.string.app_file);
										MainActivity.this
												.startService(updateIntent);
									}
								})
						.setNegativeButton(getString(R.string.ignore_update),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				alert.create().show();
				break;
			}
		}
	};

	/**
	 * Overwrites the three cache files with an empty JSON array "[]".
	 */
	private void clearData() {
		JSONArray array = new JSONArray();
		FileUtils.saveContentToSD(this, array.toString(),
				DELETED_ATTENTION_FILE_NAME);
		FileUtils.saveContentToSD(this, array.toString(),
				"article_cache");
		FileUtils.saveContentToSD(this, array.toString(),
				"comment_cache");
	}

	/**
	 * Undoes onCreate: unregisters the receiver, drops the auto-create binding and releases the
	 * sound player. Clearing isCheckStopped and isAppRunning lets the polling thread stop after
	 * its current sleep. Statics are reset so a new instance starts fresh, and the messaging
	 * client is disconnected last.
	 */
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		unbindService(conn);
		if (mediaPlayerNotificationPlayer != null) {
			mediaPlayerNotificationPlayer.release();
			mediaPlayerNotificationPlayer = null;
		}
		isCheckStopped = true;
		isAppRunning = false;
		SecretApp.NUM_ACTIVITY = 0;
		hasShowedGenderSelection = false;
		PasswdManage.enteredPassword = false;
		isBackground = false;
		super.onDestroy();
		if(RongIM.getInstance() != null){
			RongIM.getInstance().disconnect(true);
		}
	}

	// 初始化底部栏
	private void initViews() {
		// ----------------------------------左下角进入发帖----------------------------------
		layout_publish = findViewById(R.id.layout_publish);
		layout_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				someThingNeedLogin(new NeedLoginListener() {
					
					@Override
					public void canGo() {
						onClickPublishArticle();
					}
				});
			}
		});
		image_view_bottom_bar_clean = findViewById(R.id.image_view_bottom_bar_clean);
		// ----------------------------------各个图标----------------------------------
		// ---------------layout----------------------------
		layout_new_message = (RelativeLayout) findViewById(R.id.layout_new_message);
		layout_new_message.setOnClickListener(onBottomClickedListener);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		layout_top.setOnClickListener(onBottomClickedListener);
		layout_new = (RelativeLayout) findViewById(R.id.layout_new);
		layout_new.setOnClickListener(onBottomClickedListener);
		layout_about_me = (RelativeLayout) findViewById(R.id.layout_about_me);
		layout_about_me.setOnClickListener(onBottomClickedListener);
		// ---------------layout----------------------------

		// ---------------button----------------------------
		bottom_message = (Button) findViewById(R.id.bottom_message);
		bottom_new = (Button) findViewById(R.id.bottom_new);
		bottom_top = (Button) findViewById(R.id.bottom_top);
		bottom_my = (Button) findViewById(R.id.bottom_my);
		// 为大button,设定宽度，和高度
		barWidth = SystemUtils.getPixels(getResources(), 50.55215f);
		int barHeight = SystemUtils.getPixels(getResources(), 17.177916f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				barWidth, barHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Centers the bar in the first of four equal slots. Example: a 1080 px wide screen with
		// barWidth 152 gives 1080 / 8 − 76 = 135 − 76 = 59.
		marginLeft = (int) (Contants.SCREEN_WIDTH / 8.0f - barWidth / 2);
		params.setMargins(marginLeft, 0, 0, 0);

		bottom_message.setBackgroundResource(getBottomMy(false));
		bottom_top.setBackgroundResource(getBottomPupular(false));
		bottom_new.setBackgroundResource(getBottomLatest(false));
		bottom_my.setBackgroundResource(getBottomSetting(false));

		// Applies the night or day backgrounds last, after all buttons have their initial
		// drawables.
		resetNightMode();
	}

	/**
	 * Broadcasts "new_message" so listeners reload, switches to tab 2, and zeroes the feed
	 * counter, because the user is now looking at it.
	 */
	private void moveToMyFeedsScreen() {
		try {
			resetMessageData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mTabHost.setCurrentTab(2);
		editor.putInt(TAG_FEED_NOTIFICATION_NUM, 0);
		editor.commit();
	}

	/**
	 * Binds through mConn to get the service object, and starts the service so it keeps running
	 * independently of the binding. onStop unbinds and stops it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, ArticlePublishService.class), mConn,
				Context.BIND_AUTO_CREATE);
		startService(new Intent(this, ArticlePublishService.class));
		EasyTracker.getInstance(this).activityStart(this);
	}

	ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mServiceConnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mService = ((ArticlePublishService.LocalBinder) binder)
					.getService();
			mServiceConnected = true;
		}
	};

	/**
	 * On the messages tab (index 2), it zeroes the feed counter and clears hasNewMessage. On any
	 * other tab it sets hasNewMessage. The badge image follows getNotificationNumber: 0 hides it,
	 * 1 to 5 use their own drawable, and 6 or more use noti_n.
	 */
	private void resetFeedNotificationImage(){
		if(mTabHost.getCurrentTab() == 2){
			editor.putInt(MainActivity.TAG_FEED_NOTIFICATION_NUM, 0);
			editor.commit();
			MainActivity.hasNewMessage = false;
		}else{
			MainActivity.hasNewMessage = true;
		}
		notificationImageView.setVisibility(View.VISIBLE);
		int messageNumber = getNotificationNumber(getContext());
		switch (messageNumber) {
		case 0:
			notificationImageView.setVisibility(View.GONE);
			break;
		case 1:
			notificationImageView.setBackgroundResource(R.drawable.noti_1);
			break;
		case 2:
			notificationImageView.setBackgroundResource(R.drawable.noti_2);
			break;
		case 3:
			notificationImageView.setBackgroundResource(R.drawable.noti_3);
			break;
		case 4:
			notificationImageView.setBackgroundResource(R.drawable.noti_4);
			break;
		case 5:
			notificationImageView.setBackgroundResource(R.drawable.noti_5);
			break;
		default:
			notificationImageView.setBackgroundResource(R.drawable.noti_n);
			break;
		
		}
	}
	@Override
	protected void onResume() {
		// Paired with the decrement in onPause, so NUM_ACTIVITY tracks resumed screens.
		SecretApp.NUM_ACTIVITY++;
		View layout_mask = findViewById(R.id.layout_mask);
		// The night-mode mask is re-applied on each resume, because the setting can change on
		// another screen.
		if (ThemeSettingActivity.isNightMode(getContext())) {
			layout_mask.setVisibility(View.VISIBLE);
		} else {
			layout_mask.setVisibility(View.GONE);
		}
		editor.putInt("tag_new_message_num_receiver", 0);
		editor.commit();
		// Only after the app really went to background, as set in onStop. It repeats the password
		// lock, version check and login, and clears the cached requested user ids.
		if (isBackground) {
			openPasswordIfNeeded();
			checkVersionRequest();
			LoginInstance loginInstance = LoginInstance.getInstance();
			loginInstance.login(this, new OnLoginStatusChangedListener() {

						@Override
						public void onSucceed() {
						}

						@Override
						public void onFailed() {
						}

						@Override
						public void notRegistered() {
						}
					});
			Contants.requestUserIds.clear();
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
		}
		// Cleared after use, so a plain resume from another in-app screen skips the block above.
		isBackground = false;
		// 消息提醒图标更新
		resetFeedNotificationImage();
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(getContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		editor.putBoolean("tag_saved_night_mode",
				ThemeSettingActivity.isNightMode(getContext()));
		editor.commit();
		MobclickAgent.onPause(this);
		SecretApp.NUM_ACTIVITY--;
		StatService.onPause(getContext());
	}

	/**
	 * Returns true only when a running process named like this package has foreground importance.
	 * A null process list returns false.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		boolean result = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return result;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * True when the top activity of the front task belongs to another package. An empty task list
	 * returns false.
	 */
	private boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private void moveToTopArticleScreen() {
		mTabHost.setCurrentTab(0);
	}
	
	/**
	 * Switches to tab 0, highlights the top button, and broadcasts the selection index (0, 1 or 2
	 * from the callers here) to whichever screen listens for "action_discovery_refresh".
	 */
	private void openTopArticleScreen(final int i){
		moveToTopArticleScreen();
		reset_button_sav();
		mBottomStatus = BottomStatus.TOP;
		bottom_top.setBackgroundResource(getBottomPupular(true));
		Intent intent = new Intent("action_discovery_refresh");
		intent.putExtra("extra_top_selection", i); 
		sendBroadcast(intent);
	}

	/**
	 * Opens the discover tab (index 1) and may show the avatar prompt.
	 */
	private void moveToLatestArticleScreen() {
		mTabHost.setCurrentTab(1);
		needToShowAvatarInstruction(getContext());
	}
	/**
	 * Shows the avatar prompt while the "don't remind" flag is unset, a user exists, and the
	 * stored avatar does not start with "http". Titles and listeners line up by index: the first
	 * entry does nothing, the second opens avatar selection with launch type 101, and the third
	 * commits the flag so the prompt stops.
	 */
	public static void needToShowAvatarInstruction(final Context context){
		final SharedPreferences mSharedPreference = context.getSharedPreferences(MainActivity.APP_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = mSharedPreference.edit();
		boolean hasNotified = mSharedPreference.getBoolean("tag_has_notified_avatar_alert", false);
		if(!hasNotified && SecretApp.hasUser(context) && !SecretApp.getAvatar(context).startsWith("http")){
			String titles[] = new String[]{"赶紧上传个自定义头像吧，可以获得更多关注哦。", "立即上传", "不再提示"};
			View.OnClickListener listeners[] = new View.OnClickListener[]{new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, AvatarSelectionActivity.class);
					intent.putExtra("extra_launch_type", 101);
					context.startActivity(intent);
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					editor.putBoolean("tag_has_notified_avatar_alert", true);
					editor.commit();
				}
			}};
			DialogUtils.showDialog(context, titles, listeners);
		}
	}
	/**
	 * Stays on tab 0 and broadcasts selection 1 through openTopArticleScreen.
	 */
	private void openLatestArticleScreen() {
		openTopArticleScreen(1);
	}
	
	/**
	 * Zeroes the friend notification count before showing tab 3.
	 */
	private void moveToFriendScreen(){
		editor.putInt(TAG_NOTIFICATION_NUM, 0);
		editor.commit();
		mTabHost.setCurrentTab(3);
	}

	/**
	 * Un-highlights the button for the current status and returns its x offset, which is the
	 * layout's left plus the button's left. It returns 0 for a status it does not cover, and
	 * callers here ignore the value.
	 */
	private int reset_button_sav() {
		int i = 0;
		if (isBottomStatusMy()) {
			bottom_my.setBackgroundResource(getBottomSetting(false));
			i = layout_about_me.getLeft() + bottom_my.getLeft();
		} else if (mBottomStatus == BottomStatus.TOP) {
			bottom_top.setBackgroundResource(getBottomPupular(false));
			i = layout_top.getLeft() + bottom_top.getLeft();
		} else if (mBottomStatus == BottomStatus.LATEST) {
			bottom_new.setBackgroundResource(getBottomLatest(false));
			i = layout_new.getLeft() + bottom_new.getLeft();
		} else if (mBottomStatus == BottomStatus.NEW_MESSAGE) {
			bottom_message.setBackgroundResource(getBottomMy(false));
			i = layout_new_message.getLeft() + bottom_message.getLeft();
		}
		return i;
	}

	/**
	 * The three MY_ statuses all map to the about-me button.
	 */
	public static boolean isBottomStatusMy() {
		return mBottomStatus == BottomStatus.MY_FEEDS
				|| mBottomStatus == BottomStatus.MY_ARTICLES
				|| mBottomStatus == BottomStatus.MY_COMMENTS;
	}

	// 底部按钮点击，切换标签页
	private View.OnClickListener onBottomClickedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_top:
				if (mBottomStatus != BottomStatus.TOP) {
					moveToTopArticleScreen();
					reset_button_sav();
					mBottomStatus = BottomStatus.TOP;
					bottom_top.setBackgroundResource(getBottomPupular(true));
				}
				break;
			case R.id.layout_new:
				if (mBottomStatus != BottomStatus.LATEST) {
					isAutoOpenNear = false;
					moveToLatestArticleScreen();
					reset_button_sav();
					mBottomStatus = BottomStatus.LATEST;
					bottom_new.setBackgroundResource(getBottomLatest(true));
				}
				break;
			case R.id.layout_new_message:
				if (mBottomStatus != BottomStatus.NEW_MESSAGE) {
					reset_button_sav();
					mBottomStatus = BottomStatus.NEW_MESSAGE;
					moveToMyFeedsScreen();
					bottom_message.setBackgroundResource(getBottomMy(true));
				}
				break;
			case R.id.layout_about_me:
				if (!isBottomStatusMy()) {
					moveToFriendScreen();
					reset_button_sav();
					bottom_my.setBackgroundResource(getBottomSetting(true));
					mBottomStatus = BottomStatus.MY_FEEDS;
				}
				break;
			}
		}
	};

	/**
	 * Sets the window background and the mask from the night-mode setting. It redraws only the top
	 * button, because only that button's state is known here. Other buttons are redrawn by
	 * resetBottomButton.
	 */
	private void resetNightMode() {
		if (ThemeSettingActivity.isNightMode(getContext()))
			getWindow().setBackgroundDrawableResource(R.drawable.bg);
		else
			getWindow().setBackgroundDrawableResource(R.drawable.bg_day);
		View layout_mask = findViewById(R.id.layout_mask);
		if (ThemeSettingActivity.isNightMode(getContext())) {
			layout_mask.setVisibility(View.VISIBLE);
		} else {
			layout_mask.setVisibility(View.GONE);
		}
		if (ThemeSettingActivity.isNightMode(getContext())) {
			image_view_bottom_bar_clean
					.setBackgroundResource(R.drawable.bar_background);
			if (mBottomStatus == BottomStatus.TOP)
				bottom_top.setBackgroundResource(getBottomPupular(true));
		} else {
			image_view_bottom_bar_clean
					.setBackgroundResource(R.drawable.bar_background_day);
			if (mBottomStatus == BottomStatus.TOP)
				bottom_top
						.setBackgroundResource(getBottomPupular(true));
		}
	}

	/**
	 * Clears all four buttons, then highlights one. Any status other than TOP, LATEST or MY_FEEDS
	 * highlights the message button.
	 */
	private void resetBottomButton() {
		bottom_top.setBackgroundResource(getBottomPupular(false));
		bottom_new.setBackgroundResource(getBottomLatest(false));
		bottom_message.setBackgroundResource(getBottomMy(false));
		bottom_my.setBackgroundResource(getBottomSetting(false));
		if (mBottomStatus == BottomStatus.TOP) {
			bottom_top.setBackgroundResource(getBottomPupular(true));
		} else if (mBottomStatus == BottomStatus.LATEST) {
			bottom_new.setBackgroundResource(getBottomLatest(true));
		} else if (mBottomStatus == BottomStatus.MY_FEEDS) {
			bottom_my.setBackgroundResource(getBottomSetting(true));
		} else {
			bottom_message.setBackgroundResource(getBottomMy(true));
		}
	}

	/**
	 * Dispatches on the action string. Every action it handles must also be in the filter built in
	 * onCreate.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Clearing the token means the next initRongYunToken call fetches a new one. The
			// friend list is then refetched and the about-me screen is told to refresh.
			if(action.equals(MainActivity.ACTION_RESET_FRIEND_LIST)){
				clearRongYunToken();
				getFriendList();
				Intent intent2 = new Intent(AboutMyActivity.ACTION_REFRESH);
				MainActivity.this.sendBroadcast(intent2);
			}else if (intent.getAction().equals("dddddddd")) {
				Toast.makeText(MainActivity.this.getContext(), "" + intent.getIntExtra("code", -1), Toast.LENGTH_SHORT).show();
			}else if (intent.getAction().equals(ACTION_OPEN_DETAIL)) {
				if(mBottomStatus != BottomStatus.NEW_MESSAGE){
					reset_button_sav();
					mBottomStatus = BottomStatus.NEW_MESSAGE;
					moveToMyFeedsScreen();
					bottom_message.setBackgroundResource(getBottomMy(true));
				}
			} else if (intent.getAction().equals(ACTION_REFRESH_RONGYUN)){
				initRongYunToken();
			} else if(intent.getAction().equals("action_publish_finished")){
				// Expects the broadcast to carry extras with "extra_publish_result". getExtras()
				// must be non-null here.
				ToastUtils.showPublishToast(MainActivity.this, intent.getExtras().getInt("extra_publish_result"));
			}else if (action.equals(MainActivity.ACTION_LOGIN_OVER)) {
				if (InstructionActivity.getLoginStatus(MainActivity.this) == InstructionActivity.STATUS_SUCCEED && !hasShowedGenderSelection && SecretApp.getGender(MainActivity.this) == 0) {
					hasShowedGenderSelection = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.select_your_gender).setItems(R.array.gender_array, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									// 变更性别
									changeGender(which + 1);
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				// Same one-time bind suggestion as in onCreate. Here it tests the server's bind
				// flag instead of the saved password.
				if(InstructionActivity.getLoginStatus(MainActivity.this) == InstructionActivity.STATUS_SUCCEED && InstructionActivity.getLoginStatus(MainActivity.this) != InstructionActivity.STATUS_NOT_INPUT_PASSWORD && !mSharedPreferences.getBoolean(TAG_HAS_SHOWED_BIND_SELECTION, false) && SecretApp.getHasBinded(MainActivity.this) == 0){
					editor.putBoolean(TAG_HAS_SHOWED_BIND_SELECTION, true);
					editor.commit();
					AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.please_select).setMessage(getString(R.string.suggest_hint)).setPositiveButton(getString(R.string.bind_now), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(MainActivity.this, AccountManageActivity.class);
							MainActivity.this.startActivity(intent);
						}
					}).setNegativeButton(getString(R.string.next_time), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					AlertDialog alertDialog = dialog.create();
					alertDialog.show();
				}
				getFriendList();
			} else if (action.equals(ACTION_RESET_MESSAGE_DATA)) {
				hasNewMessage = true;
				try {
					resetMessageData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if(mSharedPreferences.getBoolean(
							"toggle_notification_sound",
							true)
							&& !mediaPlayerNotificationPlayer.isPlaying()) {
						mediaPlayerNotificationPlayer.stop();
						mediaPlayerNotificationPlayer.prepare();
						mediaPlayerNotificationPlayer.start();
					}
					resetFeedNotificationImage();
					resetMessageData();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (action.equals("action_night_mode_changed")) {
				resetBottomButton();
				resetNightMode();
			} else if(intent.getAction().equals(ACTION_RESET_NOTIFICATION_NUMBER)){
				resetFeedNotificationImage();
			} else {
				try {
					if(mSharedPreferences.getBoolean("toggle_notification_sound", true) && !mediaPlayerNotificationPlayer.isPlaying()) {
						mediaPlayerNotificationPlayer.stop();
						mediaPlayerNotificationPlayer.prepare();
						mediaPlayerNotificationPlayer.start();
					}
					resetFeedNotificationImage();
					resetMessageData();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// 获取好友列表，
	Handler handlerGetFriendList = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (msg.obj == null)
					return;
				JSONArray array = (JSONArray) msg.obj;
				if (editor != null) {
					editor.putString("friend_list_cache",
							array.toString());
					editor.commit();
				}
			} else {
				if (editor != null) {
					editor.putString("friend_list_cache", mSharedPreferences.getString("friend_list_cache", "[]"));
					editor.commit();
				}
			}
			Intent intent = new Intent(
					"action_system_message_reset_data");
			sendBroadcast(intent);
		}
	};

	/**
	 * The finally block always posts the message. what is 1 with the "lists" array (null if the
	 * key is missing), or 5 after any exception, including bad JSON.
	 */
	private void getFriendList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(MainActivity.this,
							Contants.BASE_URL_ARR,
							Contants.getFriendListUrl(SecretApp
									.getUserId(MainActivity.this)));
					Log.d("new_message", "friend: " + result);
					JSONObject object = new JSONObject(result);
					msg.what = 1;
					msg.obj = object.optJSONArray("lists");
				} catch (Exception e) {
					msg.what = 5;
					e.printStackTrace();
				} finally {
					handlerGetFriendList.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Only broadcasts "new_message". It throws no JSONException itself.
	 */
	private void resetMessageData() throws JSONException {
		Intent intent = new Intent("new_message");
		sendBroadcast(intent);
	}

	// 检测产看是否有公告
	public class CheckAnnounceAsyncTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String result = NetUtil.get(MainActivity.this,
					Contants.BASE_URL_ARR, "sitelog/api/get_valid/");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject object = new JSONObject(result);
				JSONArray array = object.optJSONArray("data");
				// An empty or missing "data" array leaves the cache and the count untouched.
				if (array == null || array.length() == 0)
					return;
				String cache = mSharedPreferences.getString(TAG_SITE_LOG_CACHE,
						"[]");
				// 获取公告数据缓存
				ArrayList<Announce> cachedAnnounces = new ArrayList<Announce>();
				cachedAnnounces
						.addAll(MainActivity.this.jsonToAnnounceList(cache));
				int leftNum = 0;
				for (int i = 0; i < array.length(); i++) {
					Announce item = MainActivity.this.jsonToAnnounce(array
							.optJSONObject(i).toString());
					boolean isFound = false;
					for (int j = 0; j < cachedAnnounces.size(); j++) {
						if (cachedAnnounces.get(j).id == item.id) {
							isFound = true;
							break;
						}
					}
					// 新的公告
					if (!isFound) {
						// 统计
						editor.putBoolean(
								"announce_removed",
								false);
						leftNum++;
						cachedAnnounces.add(item);
						new Thread(new Runnable() {

							@Override
							public void run() {
								NetUtil.get(
										MainActivity.this,
										Contants.BASE_URL_ARR,
										Contants.getReceivedSiteLogUrl(
												MainActivity.this, item.id));
							}
						}).start();
					}
				}
				editor.commit();
				int cacheNum = mSharedPreferences.getInt(
						MainActivity.TAG_NOTIFICATION_NUM, 0);
				cacheNum += leftNum;
				// Plays the sound only when at least one announcement is new, the player exists,
				// sound is enabled, and it is not already playing.
				if ( leftNum > 0 && mediaPlayerNotificationPlayer != null && mSharedPreferences.getBoolean(
						"toggle_notification_sound", true)
						&& !mediaPlayerNotificationPlayer.isPlaying()) {
					mediaPlayerNotificationPlayer.stop();
					try {
						mediaPlayerNotificationPlayer.prepare();
						mediaPlayerNotificationPlayer.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				editor.putInt(MainActivity.TAG_NOTIFICATION_NUM, cacheNum);
				editor.putString(TAG_SITE_LOG_CACHE,
						announceListToJSON(cachedAnnounces).toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 循环获取消息
	public void startCheckNewMessageThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isAppRunning && !isCheckStopped) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							MessageUtils.sendMessageNumber(MainActivity.this.getContext());
						}
					});
					
					try {
						Thread.sleep(1000 * 60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * When the publish menu is visible and not animating, it fades the menu out, rotates the
	 * publish button back and disables both entries. While animating, it instead behaves like a
	 * first back press and arms the 2000 ms exit window.
	 */
	private void fadeOutPublishSelection() {
		if (layout_publish_selection.getVisibility() == View.VISIBLE) {
			if (!isAnimating) {
				layout_publish_selection.startAnimation(fadeOut);
				layout_publish.startAnimation(rotateBackAnimation);
				layout_publish_selection.setVisibility(View.GONE);
				layout_bottle.setClickable(false);
				layout_publish_article.setClickable(false);
			} else {
				isExit = true;
				Toast.makeText(this, R.string.exitHint, Toast.LENGTH_SHORT)
						.show();
				if (!hasTask) {
					hasTask = true;
					exitHandler.postDelayed(task, 2000);
				}
			}
		}
	}

	/**
	 * The first back press shows the exit hint and arms a 2000 ms window. A second press inside it
	 * goes to the home screen without finishing this activity. Back is always consumed. Menu opens
	 * settings unless the lock screen is running, and is then passed on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(
						this,
						R.string.exitHint,
						Toast.LENGTH_SHORT).show();
				if (!hasTask) {
					hasTask = true;
					exitHandler.postDelayed(task, 2000);
				}
			} else {
				Intent home = new Intent(Intent.ACTION_MAIN);  
				home.addCategory(Intent.CATEGORY_HOME);  
				startActivity(home); 
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(!PasswdManage.isRunning){
				Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
			}
			super.openOptionsMenu();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Ends the double-back window and allows a new reset to be posted.
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};

	/**
	 * Each of the four getBottom methods picks one of four drawables, from night or day mode and
	 * active or inactive. They read the night-mode setting on every call, so a theme change shows
	 * on the next redraw.
	 */
	private int getBottomPupular(boolean isActive) {
		if (ThemeSettingActivity.isNightMode(getContext())) {
			return isActive ? R.drawable.featured_active_unpressed
					: R.drawable.featured_unpressed;
		} else {
			return isActive ? R.drawable.featured_active_unpressed_day
					: R.drawable.featured_unpressed_day;
		}
	}

	private int getBottomLatest(boolean isActive) {
		if (ThemeSettingActivity.isNightMode(getContext())) {
			return isActive ? R.drawable.discover_bottom_active_unpressed
					: R.drawable.discover_bottom_unpressed ;
		} else {
			return isActive ? R.drawable.discover_bottom_active_unpressed_day
					: R.drawable.discover_bottom_unpressed_day;
		}
	}

	private int getBottomMy(boolean isActive) {
		if (ThemeSettingActivity.isNightMode(getContext())) {
			return isActive ? R.drawable.message_bottom_active_unpressed
					: R.drawable.message_bottom_unpressed;
		} else {
			return isActive ? R.drawable.message_bottom_active_unpressed_day
					: R.drawable.message_bottom_unpressed_day;
		}
	}

	private int getBottomSetting(boolean isActive) {
		if (ThemeSettingActivity.isNightMode(getContext())) {
			return isActive ? R.drawable.my_bottom_active_unpressed
					: R.drawable.my_bottom_unpressed;
		} else {
			return isActive ? R.drawable.my_bottom_active_unpressed_day
					: R.drawable.my_bottom_unpressed_day;
		}
	}

	/**
	 * Assigned in onCreate before initRongYun, whose message listener uses it.
	 */
	MessageHandler hasNewMessageHandler = null;

	/**
	 * Marks background only when the whole process has left the foreground, not on switching to
	 * another in-app screen. It then undoes onStart's binding and service start, if the binding
	 * had connected.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(!isAppOnForeground()){
			isBackground = true;
		}
		if (mServiceConnected) {
			unbindService(mConn);
			stopService(new Intent(this, ArticlePublishService.class));
			mServiceConnected = false;
		}
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * On malformed JSON it returns an Announce with default field values, id 0 included.
	 */
	private Announce jsonToAnnounce(String str) {
		Announce announce = new Announce();
		try {
			JSONObject object = new JSONObject(str);
			announce.id = object.optInt("id");
			announce.title = object.optString("title");
			announce.content = object.optString("content");
			announce.add_datetime = object.optString("add_datetime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return announce;
	}

	/**
	 * The inverse of jsonToAnnounceList. It writes the same four keys, so the cache round-trips.
	 */
	private JSONArray announceListToJSON(ArrayList<Announce> list) {
		JSONArray array = new JSONArray();
		for (Announce item : list) {
			array.put(announceToJSON(item));
		}
		return array;
	}

	private JSONObject announceToJSON(Announce item) {
		JSONObject object = new JSONObject();
		try {
			object.put("id", item.id);
			object.put("title", item.title);
			object.put("content", item.content);
			object.put("add_datetime", item.add_datetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * An unparsable cache string yields an empty list, so every announcement from the server
	 * counts as new.
	 */
	private ArrayList<Announce> jsonToAnnounceList(String str) {
		ArrayList<Announce> list = new ArrayList<Announce>();
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				list.add(jsonToAnnounce(array.optJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns this activity. Anonymous classes use it in place of MainActivity.this.
	 */
	public Activity getContext() {
		return this;
	}
	
	/**
	 * Compares the package of the top activity in the front task with this app's package. It
	 * assumes getRunningTasks(1) returns at least one entry.
	 */
	public static boolean isAppOnBackground(final Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    String appPackageName = context.getPackageName();
    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
    String topAppPackageName =  runningTaskInfos.get(0).topActivity.getPackageName();
    return !appPackageName.equals(topAppPackageName);
	}
	/**
	 * -1 means no recommended tag, so no extra_tag_id is added.
	 */
	protected void onClickPublishArticle() {
		this.onClickPublishArticle(-1);
	}
	/**
	 * Checks login state in order: not registered goes to nickname setup, a missing password goes
	 * to the login screen, no cached user while trying shows a wait toast, and no cached user
	 * after failure retries login and opens publish on success. Otherwise publish opens at once
	 * with request code 100, carrying the tag only when it is not -1.
	 */
	protected void onClickPublishArticle(final int tagId) {
		LoginInstance loginInstance = LoginInstance.getInstance();
		// Not registered yet
		if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_REGISTERED) {
			editor.putBoolean("tag_is_need_to_show_bg_setting", false);
			editor.commit();
			Intent setnickname_i = new Intent(getApplicationContext(), SetNickName.class);
			setnickname_i.putExtra(SetNickName.EXTRA_LAUNCH_TYPE, 100);
			setnickname_i.putExtra("set_nick_name_type",
					1);
			startActivity(setnickname_i);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			// Not input password yet;
		} else if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_INPUT_PASSWORD) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else if (loginInstance.getCachedUserId(getContext()) == 0
				&& loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING) {
			Toast.makeText(getContext(), R.string.logining_please_wait,
					Toast.LENGTH_SHORT).show();
		} else if (loginInstance.getCachedUserId(getContext()) == 0
				&& loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED) {
			waitingDialog.show();
			loginInstance.login(this, new OnLoginStatusChangedListener() {

				@Override
				public void onSucceed() {
					waitingDialog.dismiss();
					Intent publish_i = new Intent(getContext(), Publish.class);
					publish_i.putExtra("status", Publish.STATUS_POST_ARTICLE);
					publish_i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(publish_i, 100);
					overridePendingTransition(R.anim.roll_bottom_to_middle,
							R.anim.hold);
				}

				@Override
				public void onFailed() {
					waitingDialog.dismiss();
					Toast.makeText(getContext(),
							R.string.login_failed_please_restart_app,
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void notRegistered() {
					waitingDialog.dismiss();
					editor.putBoolean("tag_is_need_to_show_bg_setting", false);
					editor.commit();
					Intent setnickname_i = new Intent(getApplicationContext(),
							SetNickName.class);
					setnickname_i.putExtra(SetNickName.EXTRA_LAUNCH_TYPE, 100);
					setnickname_i
							.putExtra(
									"set_nick_name_type",
									1);
					startActivity(setnickname_i);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			});
		} else {
			Intent publish_i = new Intent(this, Publish.class);
			publish_i.putExtra("status", Publish.STATUS_POST_ARTICLE);
			if(tagId != -1){
				// recomand tag
				publish_i.putExtra("extra_tag_id", tagId);
			}
			startActivityForResult(publish_i, 100);
			overridePendingTransition(R.anim.roll_bottom_to_middle, R.anim.hold);
		}
	}
	/**
	 * Inflates the login prompt and recolors it for day mode, since the layout's own colors are
	 * used in night mode. OK opens the login screen and cancel only dismisses. Touching outside
	 * also cancels.
	 */
	private void openLoginDialogAlert(){
		View dialogView = LayoutInflater.from(getContext())
				.inflate(R.layout.dialog_login_now, null);
		View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
		View seperator1 = dialogView.findViewById(R.id.seperator1);
		View seperator2 = dialogView.findViewById(R.id.seperator2);
		if(!ThemeSettingActivity.isNightMode(getContext())){
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
		}
		final Dialog dialog = new Dialog(getContext(), R.style.dialog); 
		
		View layout_ok = dialogView
				.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView
				.findViewById(R.id.layout_cancel);
		layout_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		layout_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	/**
	 * Same construction as the login prompt, but OK opens nickname setup with launch type 100 and
	 * type 1.
	 */
	private void openRegisterDialogAlert(){
		View dialogView = LayoutInflater.from(getContext())
				.inflate(R.layout.dialog_register_now, null);
		View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
		View seperator1 = dialogView.findViewById(R.id.seperator1);
		View seperator2 = dialogView.findViewById(R.id.seperator2);
		if(!ThemeSettingActivity.isNightMode(getContext())){
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
		}
		final Dialog dialog = new Dialog(getContext(), R.style.dialog); 
		
		View layout_ok = dialogView
				.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView
				.findViewById(R.id.layout_cancel);
		layout_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent setnickname_i = new Intent(getApplicationContext(),
						SetNickName.class);
				setnickname_i.putExtra(SetNickName.EXTRA_LAUNCH_TYPE, 100);
				setnickname_i
						.putExtra(
								"set_nick_name_type",
								1);
				startActivity(setnickname_i);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				dialog.dismiss();
			}
		});
		layout_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	/**
	 * Follows the same state chain as onClickPublishArticle, but shows the register or login
	 * dialog instead of opening screens. listener.canGo() runs at once when logged in, or after a
	 * successful retry login. It never runs on failure or when registration is needed.
	 */
	protected void someThingNeedLogin(final NeedLoginListener listener) {
		LoginInstance loginInstance = LoginInstance.getInstance();
		// Not registered yet
		if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_REGISTERED) {
			editor.putBoolean("tag_is_need_to_show_bg_setting", false);
			editor.commit();
			openRegisterDialogAlert();
			// Not input password yet;
		} else if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_INPUT_PASSWORD) {
			openLoginDialogAlert();
		} else if (loginInstance.getCachedUserId(getContext()) == 0
				&& loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING) {
			Toast.makeText(getContext(), R.string.logining_please_wait,
					Toast.LENGTH_SHORT).show();
		} else if (loginInstance.getCachedUserId(getContext()) == 0
				&& loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED) {
			waitingDialog.show();
			loginInstance.login(this, new OnLoginStatusChangedListener() {

				@Override
				public void onSucceed() {
					waitingDialog.dismiss();
					listener.canGo();
				}

				@Override
				public void onFailed() {
					waitingDialog.dismiss();
					Toast.makeText(getContext(),
							R.string.login_failed_please_restart_app,
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void notRegistered() {
					waitingDialog.dismiss();
					editor.putBoolean("tag_is_need_to_show_bg_setting", false);
					editor.commit();
					openRegisterDialogAlert();
				}
			});
		} else {
			listener.canGo();
		}
	}

	
}
