package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import secret.app.base.DefaultActivity;
import secret.app.instruction.login.PasswdManage;
import secret.app.model.Article;
import secret.app.model.Comment;
import secret.app.utils.DataUtil;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.SharePreferenceUtils;
import secret.app.utils.SystemUtils;

@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements View.OnClickListener {

	/**
	 * Shared by every instance of this screen and cleared on each onCreate.
	 */
	public static List<String> appendedArticle = new ArrayList<String>();
	public static String TAG_GENDER = "tag_gender";
	public static String TAG_BIRTHDAY = "tag_birthday";
	public static String EXTRA_COMMENT_ID = "comment_id";

	private static final String APPID = "YOUR_QQ_APP_ID";
	private static final String AppKey = "YOUR_WEIBO_APP_KEY";

	private static final String DEBUG_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String DEBUG_SCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog," + "invitation_write";

	View image_view_append_spliter;
	ImageView view_gender;
	View Layout_gender;
	TextView age_text;
	LinearLayout layout_article_append;
	private int oldCommentNum;

	LayoutInflater layoutInflater;

	public int gender;
	public int birthday;

	public int isAnonymous;
	int isXXOO;

	private MediaPlayer mediaPlayerPublishSucceed;
	public boolean isSelf;
	private int public_comments_count;
	private ListView commentListView;
	private CommentAdapter commentAdapter;
	private ArrayList<Comment> commentsDataSource;
	private View fakeView;
	private boolean isLoadingMore;

	int commentId;

	public String from;
	private boolean isFromLatest;
	private boolean showHello;

	int notificationType;

	private boolean isFromUmeng;

	private boolean isLaunchFromMessage;

	public boolean selfCommentOnly;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	private IWeiboShareAPI weibo;
	private WeiboAuth mWeiboAuth;
	private SsoHandler ssoHandler;
	private Tencent mTencent;

	private Activity context;
	IntentFilter intentFilter;
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showHello = false;
		commentId = getIntent().getIntExtra(EXTRA_COMMENT_ID, 0);
		isAnonymous = getIntent().getIntExtra("extra_is_anonymous", 0);
		selfCommentOnly = false;
		from = getIntent().getStringExtra("extra_from");
		isLaunchFromMessage = getIntent().getBooleanExtra("is_launch_from_message", false);
		notificationType = getIntent().getIntExtra("notification_type", 0);
		isFromLatest = getIntent().getBooleanExtra("is_from_latest", false);
		gender = getIntent().getIntExtra(SpecificArticleActivity.TAG_GENDER, 0);
		birthday = getIntent().getIntExtra(SpecificArticleActivity.TAG_BIRTHDAY, 0);
		// Launch type 2 always replaces the current article with a new one holding only the
		// intent's id, and a missing id gives 0. Any other launch type keeps the shared article
		// and builds one only when none exists.
		if ((getIntent().getIntExtra("launch_type", 0) == 2)) {
			SecretApp.currentSecret = new Article();
			SecretApp.currentSecret.id = getIntent().getIntExtra("article_id", 0);
		}else if(SecretApp.currentSecret==null){
			SecretApp.currentSecret = new Article();
			SecretApp.currentSecret.id = getIntent().getIntExtra("article_id", 0);
		}

		int launchType = getIntent().getIntExtra("launch_type", 0);

		String check_passwd, passwd_sav;
		String article_id_umeng;
		article_id_umeng = getIntent().getStringExtra("article_id_umeng");
		// A non-empty article_id_umeng overrides the article chosen above. Text that is not a
		// number makes parseInt throw NumberFormatException, so onCreate never finishes. Only the
		// exact value "1" sets isXXOO.
		if (article_id_umeng != null && article_id_umeng.length() > 0) {
			String articleIdText = getIntent().getStringExtra("article_id_umeng");
			int articleId = Integer.parseInt(articleIdText);
			SecretApp.currentSecret = new Article();
			SecretApp.currentSecret.id = articleId;
			isLaunchFromMessage = true;
			isFromUmeng = true;
			String isXXOO = getIntent().getStringExtra("is_xxoo");
			if (isXXOO != null && isXXOO.equals("1")) {
				this.isXXOO = 1;
			} else {
				this.isXXOO = 0;
			}
		}
		// The password screen opens only on the article_id_umeng path, when the check flag is
		// "check" and a saved password is non-empty. This activity still finishes creating
		// underneath it.
		if (isFromUmeng) {
			check_passwd = SharePreferenceUtils.getSharePreferencesValue(getContext(), "CHECK_PASS_TAG",
					"CHECK_PASS");
			passwd_sav = SharePreferenceUtils.getSharePreferencesValue(getContext(), "USER_PASS_TAG", "USER_PASS");
			if (check_passwd.equals("check") && (!passwd_sav.equals(""))) {
				Intent PasswdMan_i = new Intent(getContext(), PasswdManage.class);
				PasswdMan_i.putExtra("launch_type", 101);
				startActivity(PasswdMan_i);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		}

		mediaPlayerPublishSucceed = MediaPlayer.create(this, R.raw.secret_tweet);

		context = this;

		SystemUtils.resetNightMode(this);

		mTencent = Tencent.createInstance(APPID, this);

		// 创建微博实例
		weibo = WeiboShareSDK.createWeiboAPI(this, AppKey);
		mWeiboAuth = new WeiboAuth(this, AppKey, DEBUG_REDIRECT_URL, DEBUG_SCOPE);
		ssoHandler = new SsoHandler(this, mWeiboAuth);

		if (SecretApp.currentSecret != null) {
			// isNotice is static, so it applies to every CommentAdapter, not only the one built
			// here.
			CommentAdapter.isNotice = SecretApp.currentSecret.notice;
		}
		intentFilter.addAction("action_night_mode_changed");
		intentFilter.addAction("hug_change");
		intentFilter.addAction("collect_change");
		intentFilter.addAction("action_publish_finished");
		this.registerReceiver(receiver, intentFilter);

		if (SecretApp.currentSecret != null && SecretApp.currentSecret.status.equals("self")) {
			isSelf = true;
		} else {
			isSelf = false;
		}

		layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mSharedPreferences = getSharedPreferences("secret_app", Activity.MODE_PRIVATE);
		editor = mSharedPreferences.edit();

		initWaitingDialog();

		// This cancels every notification the app has shown, not only those for this article.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService("notification");
		mNotificationManager.cancelAll();

		// GA init
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("YOUR_GA_TRACKING_ID");
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put("&cd", "Specific Article");

		mGaTracker.send(hitParameters);

		// Baidu init
		StatService.onEvent(getApplicationContext(), "100", "Specific Article");

		// The three pending notification lists are reset to empty JSON arrays, and commit writes
		// them at once, before the views are built.
		editor.putString("notification_article_append_list", "[]");
		editor.putString("notification_at_list", "[]");
		editor.putString("notification_comment_list", "[]");
		editor.commit();
		appendedArticle.clear();

		// The layout must be set before the init calls below, which look up its views.
		setContentView(R.layout.comment);

		initBottomButtonView();
		initHeaderView();
		resetHeaderData();
		openNormalBottomButtons(true);
		initView();
		initBottomButtonStatusThroughCache();

		commentsDataSource = new ArrayList<Comment>();
		commentsDataSource.clear();

		DataUtil.resetGenderView(getContext(), birthday, gender, Layout_gender, view_gender, age_text);

		// Launch type 0 gives the adapter false, and every other value gives it true.
		if (launchType == 0) {
			commentAdapter = new CommentAdapter(mTencent, commentListView, this, commentsDataSource, false, showHello);
		} else {
			commentAdapter = new CommentAdapter(mTencent, commentListView, this, commentsDataSource, true, showHello);
		}

		commentListView.setAdapter(commentAdapter);
		// Load the remaining comments once the list is scrolled to its bottom
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// This fires only when the last row is visible and the footer's bottom meets the
			// list's height. Paging stays off when the screen was opened on a single comment,
			// where commentId is non-zero.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {

					if (commentListView.getHeight() == fakeView.getBottom() && commentId == 0) {
						if (isLoadingMore) {
							return;
						} else {
							if (!HttpUtils_2.isNetworkConnected(getApplicationContext())) {
								Toast.makeText(getApplicationContext(), getString(R.string.err_network),
										Toast.LENGTH_LONG).show();
								showLoadMoreButton();
							} else {
								// If the adapter count is unchanged since the last load, no new
								// request is sent, so an empty page cannot cause repeated loads.
								if (isNeedToShowLoadMoreButton() && oldCommentNum != commentAdapter.getCount()) {
									loadRemainingItems();
								}
							}
						}
					}
				}
			}
		});
		commentListView.setScrollbarFadingEnabled(true);

		// This is read before the restore below, so it holds the count of the article chosen from
		// the intent, not the restored one.
		public_comments_count = SecretApp.currentSecret.public_comments_count;

		// On restore, JSON that parses to null leaves a new empty article in place. The id always
		// comes from the bundle, under the same keys onSaveInstanceState writes.
		if (savedInstanceState != null) {
			SecretApp.currentSecret = new Article();
			Gson gson = SystemUtils.getGson();
			Article TMPsecretList = gson.fromJson(savedInstanceState.getString("article"), Article.class);
			// Here we take the saved JSON string and convert it
			// back to the article
			if (TMPsecretList != null) {
				SecretApp.currentSecret = TMPsecretList;
			}
			SecretApp.currentSecret.id = savedInstanceState.getInt("id");
			resetHeaderData();
		}

		// The network load runs after the restore so it uses the restored article id.
		LoadNetData();
		resetTags();
		boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
		resetNightMode(result);

		// The append area is always shown once setup ends.
		layout_article_append.setVisibility(View.VISIBLE);
		image_view_append_spliter.setVisibility(View.VISIBLE);
	}

	/**
	 * This reads currentSecret without a null check, so a shared article must exist by this point.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Gson gson = SystemUtils.getGson();
		outState.putInt("id", SecretApp.currentSecret.id);
		outState.putString("article", gson.toJson(SecretApp.currentSecret));
		super.onSaveInstanceState(outState);

	}

}
