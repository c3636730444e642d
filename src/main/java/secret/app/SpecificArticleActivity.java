/*
 * Shows one article, held in the shared static SecretApp.currentSecret, with its comment list, a
 * header holding the body, tags, appended parts and counters, and a bottom bar that switches
 * between buttons and two reply boxes. LoadNetData runs LoadingArticles on a worker thread, and
 * LoadNetDataOver then calls fillDataSource to replace currentSecret and refill commentsDataSource
 * before resetHeaderData redraws the header. Later pages go through LoadingRemain and
 * LoadRemainOver. Sent replies come back to handlerSendComment, which inserts them locally. Hug
 * and collect toggles change currentSecret before their request and broadcast the new counts.
 */
package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.umeng.message.PushAgent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.base.DefaultActivity;
import secret.app.base.NeedLoginListener;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.PasswdManage;
import secret.app.mine.AboutMyActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Article;
import secret.app.model.ArticleTag;
import secret.app.model.Comment;
import secret.app.model.Lzl;
import secret.app.model.ReplyCache;
import secret.app.profile.AnonymousArticleActivity;
import secret.app.publish.Publish;
import secret.app.settings.ThemeSettingActivity;
import secret.app.tags.TagArticleListActivity;
import secret.app.utils.Base64;
import secret.app.utils.CacheData;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.DateUtil;
import secret.app.utils.FileUtils;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.NetUtil;
import secret.app.utils.ReplyCacheUtil;
import secret.app.utils.SayHelloUtils;
import secret.app.utils.SecretClient;
import secret.app.utils.SharePreferenceUtils;
import secret.app.utils.ShareUtils;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.StringUtils;
import secret.app.utils.SystemUtils;
import secret.app.utils.ToastUtils;
import secret.app.utils.ui.DialogUtils;

/**
 * Almost all state lives in instance fields shared by the Handlers, the worker threads and the
 * listeners below; the worker threads hand their results to a Handler or to runOnUiThread before
 * any view changes. The class itself is the click listener for the title-bar back and more
 * buttons, dispatched by view id in onClick. The lint suppression covers the anonymous Handler
 * subclasses created as fields.
 */
@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements View.OnClickListener{

	// 回帖状态：回复帖子
	public final static int REPLY_TYPE_ARTICLE = 100;
	// 回帖状态：回复楼
	public final static int REPLY_TYPE_COMMENT = 101;

	// 通知类型
	int notificationType = 0;
	// 通知类型：追加过的密事有新评论
	public final static int NOTIFICATION_APPEND_SECRET = 1;
	// 通知类型：有人在自己的密事中@自己
	public final static int NOTIFICATION_AT = 2;
	// 通知类型：自己评论过的密事有新评论
	public final static int NOTIFICATION_COMMENT_SECRET = 3;

	/**
	 * Receives the reply result posted by NetUtil.publishComment and NetUtil.publishNormalComment.
	 * what 1 means success and msg.obj holds the server's JSON for the new comment; what 3, 5 and
	 * 10 carry an error text in msg.obj that is shown as a long toast; other values are ignored
	 * apart from closing the spinner.
	 */
	Handler handlerSendComment = new Handler() {
		@Override
		public void handleMessage(Message msg) { // handler接收到消息后就会执行此方法
			super.handleMessage(msg);
			// Both send paths show waitingDialog before calling NetUtil, so it is closed first,
			// whatever msg.what turns out to be.
			waitingDialog.dismiss();

			switch (msg.what) {

			case 1:
				SecretApp.currentSecret.open = 0;
				// When this activity runs inside a parent activity, the result has to be set on
				// the parent to reach the caller; either way the result is RESULT_OK with no data.
				if (getParent() == null) {
					setResult(RESULT_OK, null);
				} else {
					getParent().setResult(RESULT_OK, null);
				}

				// At least one comment now exists, so the "no replies yet" block in the header is
				// hidden.
				layout_uncomment.setVisibility(View.GONE);

				// Clearing the focused box also fires its TextWatcher from
				// initBottomButtonVisibility, which sees empty text and deletes the cached reply
				// draft for this article.
				edit_text_content.setText("");
				edit_text_content_focus.setText("");

				// msg.obj is parsed with the shared Gson into a Comment and kept in
				// SecretApp.postArticle, which the rest of this case reads; its user_id is filled
				// from the stored current user.
				SecretApp.postArticle = SystemUtils.getGson().fromJson(msg.obj.toString(), Comment.class);
				SecretApp.postArticle.user_id = SecretApp.getUserId(SpecificArticleActivity.this);

				SecretApp.postArticle = SystemUtils.getGson().fromJson(msg.obj.toString(), Comment.class);
				SecretApp.postArticle.user_id = SecretApp.getUserId(SpecificArticleActivity.this);

				// Location fields come from the current location only when hideLocation is 0; with
				// 1 they are set to empty strings, so the local copy carries no place.
				if (Publish.hideLocation(getContext()) == 0) {
					SecretApp.postArticle.province = Contants.getProvince(getContext());
					SecretApp.postArticle.city = Contants.getCity(getContext());
				} else {
					SecretApp.postArticle.province = "";
					SecretApp.postArticle.city = "";

				}
				Comment item = SecretApp.postArticle;
				// The server returns the body Base64-encoded, as in the comment pages parsed by
				// fillDataSource; it is decoded here, together with each lzl entry's content, so
				// the adapter receives plain text.
				item.content = Base64.decodeString(getContext(), item.content);
				for (int m = 0; m < item.lzl.size(); m++) {
					Lzl lzl = item.lzl.get(m);
					lzl.content = Base64.decodeString(getContext(), lzl.content);
				}
				// The success sound plays only when the toggle_publish_sound preference is true. A
				// MediaPlayer from MediaPlayer.create starts out prepared, but after stop() it
				// must be prepared again before start(), so the stop, prepare, start sequence lets
				// the same player replay on every successful reply; failures are only logged.
				if (mSharedPreferences.getBoolean("toggle_publish_sound", false)) {
					
					try {
						mediaPlayerPublishSucceed.stop();
						mediaPlayerPublishSucceed.prepare();
						mediaPlayerPublishSucceed.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				// 显示成功提示
				View toastRoot = getLayoutInflater().inflate(R.layout.toast_publish_success, null);
				// A custom toast view with the comment icon and the success text, centred on
				// screen for the short duration.
				toastRoot.findViewById(R.id.image_view).setBackgroundResource(R.drawable.icon_comment);
				TextView toastTextView = (TextView) toastRoot.findViewById(R.id.text_view_toast);
				toastTextView.setText(R.string.comment_successfully);
				Toast toastStart = new Toast(SpecificArticleActivity.this);
				toastStart.setGravity(Gravity.CENTER, 0, 0);
				toastStart.setDuration(Toast.LENGTH_SHORT);
				toastStart.setView(toastRoot);
				toastStart.show();

				boolean hasFound = false;
				// A non-zero atCommentId means the reply was aimed at a comment or an lzl entry
				// (set through the @-reply methods below). Each comment is searched: first its lzl
				// entries for one whose comment_id matches, then the comment itself; a match gets
				// a new Lzl holding the reply appended to that comment's lzl list, and openLzl
				// scrolls to and expands it.
				if (atCommentId != 0) {
					for (int n = 0; n < commentsDataSource.size(); n++) {
						Comment comment = commentsDataSource.get(n);
						for (int m = 0; m < comment.lzl.size(); m++) {
							Lzl lzlItem = comment.lzl.get(m);
							if (lzlItem.comment_id == atCommentId) {
								Lzl lzl = new Lzl();
								lzl.content = SecretApp.postArticle.content;
								lzl.login = SecretApp.postArticle.getLogin();
								lzl.created_at = SecretApp.postArticle.created_at;
								lzl.user_id = SecretApp.getUserId(getContext());

								// A reply to an lzl entry is addressed to that entry's author, not
								// to the owner of the enclosing comment.
								lzl.at_uid = lzlItem.user_id;
								lzl.at_login = lzlItem.login;

								comment.lzl.add(lzl);
								openLzl(n);
								hasFound = true;
								break;
							}
						}
						// When the comment itself is the target, the new Lzl is addressed to the
						// first user in postArticle.at if the server returned one, otherwise to
						// the comment's author.
						if (comment.comment_id == atCommentId) {
							Lzl lzl = new Lzl();
							lzl.content = SecretApp.postArticle.content;
							lzl.login = SecretApp.postArticle.getLogin();
							lzl.created_at = SecretApp.postArticle.created_at;
							lzl.user_id = SecretApp.postArticle.user_id;
							if (SecretApp.postArticle.at != null && SecretApp.postArticle.at.size() > 0) {
								lzl.at_login = SecretApp.postArticle.at.get(0).login;
								lzl.at_uid = SecretApp.postArticle.at.get(0).id;
							} else {
								lzl.at_login = comment.login;
								lzl.at_uid = comment.user_id;
							}

							comment.lzl.add(lzl);
							openLzl(n);
							is_commented = 1;
							hasFound = true;
							break;
						}
					}
					// When no loaded comment or lzl entry carries the targeted id, for example
					// because it sits on a page not yet loaded, the new comment is put at the top
					// of the list as its own row.
					if (!hasFound) {
						commentsDataSource.add(0, SecretApp.postArticle);
						is_commented = 1;
					}
				} else {
					// A plain reply to the article (atCommentId 0). If the current user already
					// has a comment in the list, the reply is appended under it as an Lzl
					// addressed to the article's author; otherwise it becomes a new row at index
					// 0.
					boolean found = false;
					for (int n = 0; n < commentsDataSource.size(); n++) {
						Comment comment = commentsDataSource.get(n);
						if (comment.user_id == SecretApp.getUserId(getContext())) {
							Lzl lzl = new Lzl();
							lzl.content = SecretApp.postArticle.content;
							lzl.login = SecretApp.postArticle.login;
							lzl.created_at = SecretApp.postArticle.created_at;
							lzl.user_id = SecretApp.postArticle.user_id;
							lzl.at_login = SecretApp.currentSecret.login;
							lzl.at_uid = SecretApp.currentSecret.uid;
							comment.lzl.add(lzl);
							openLzl(n);
							is_commented = 1;
							found = true;
							break;
						}
					}
					// Only plain replies use up left_permission; @-replies leave it unchanged.
					// With the starting value 1 a first plain reply makes it 0, after which
					// canComment() returns false while Contants.limitComment is on, and
					// openFocusedReply shows can_not_comment_for_now.
					left_permission--;
					if (!found) {
						commentsDataSource.add(0, SecretApp.postArticle);
					}

					is_commented = 1;
				}
				// The list has changed on the main thread, so the adapter is told before the
				// footer state is recomputed from commentsDataSource.
				commentAdapter.notifyDataSetChanged();
				// Passing false also hides the soft keyboard using the currently focused view's
				// window token.
				openNormalBottomButtons(false);
				if (commentsDataSource.size() == 0) {

					bg2.setVisibility(View.VISIBLE);

				} else {
					bg2.setVisibility(View.GONE);
				}
				// The count changed, so the load-more row is re-evaluated: with
				// public_comments_count 25 and 21 rows loaded it stays visible, with 25 of 25 the
				// "no more comments" hint shows instead.
				if (isNeedToShowLoadMoreButton()) {
					showLoadMoreButton();
				} else {
					hideLoadMoreButton();
				}
				break;
			// Failure codes from the NetUtil publish calls; the text shown comes from msg.obj,
			// which must therefore be non-null for these codes.
			case 3:
			case 5:
			case 10:
				Toast.makeText(SpecificArticleActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		}
	};
	
	// extra name 文章id
	public final static String EXTRA_AID = "extra_aid";
	/**
	 * A non-zero value read under this name becomes commentId, which getURL appends as comment_id;
	 * it also makes the footer show the "all replies" row instead of the load-more row and turns
	 * off paging on scroll.
	 */
	public static String EXTRA_COMMENT_ID  = "comment_id";
	public final static String EXTRA_IS_ANONYMOUS = "extra_is_anonymous";
	// extra name 是否显示hello弹窗的标记
	public final static String EXTRA_SHOW_HELLO = "is_from_near";
	
	// 当前文首文章的handler
	public final static String ACTION_HUG_CHANGE = "hug_change";
	/**
	 * Posted from the worker thread after the add-hug request returned parseable JSON.
	 * currentSecret was already changed before the request, so this only redraws the header on the
	 * main thread and confirms with a toast.
	 */
	final Handler addHugHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			resetHeaderData();
			Toast.makeText(SpecificArticleActivity.this, R.string.hug_successfully, Toast.LENGTH_SHORT).show();

		}
	};
	/** Run on the UI thread when a hug request fails: the hug is taken back, here and on the screens listening for "hug_change". */
	final Runnable undoHug = new Runnable() {
		@Override
		public void run() {
			// Reverses the change made before the request: status back to 0 and the count down by
			// one, so a count raised from 5 to 6 on the tap returns to 5 here.
			SecretApp.currentSecret.hug_status = 0;
			SecretApp.currentSecret.hug_num--;
			Intent in = new Intent("hug_change");
			in.putExtra("extra_aid", SecretApp.currentSecret.id);
			in.putExtra("extra_hug_status", SecretApp.currentSecret.hug_status);
			in.putExtra("extra_hug_num", SecretApp.currentSecret.hug_num);
			// The broadcast also reaches this activity's own receiver, registered for hug_change
			// in onCreate, which writes the same values again when extra_aid matches.
			sendBroadcast(in);
			resetHeaderData();
			Toast.makeText(SpecificArticleActivity.this, getString(R.string.err_network), Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Sent straight after the cancel-hug thread is started rather than when it ends, so it only
	 * redraws the header with the value already lowered locally.
	 */
	final Handler removeHugHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			resetHeaderData();

		}
	};
	
	//当前文首文章收藏状态改变时通知主页的extra name
	public final static String EXTRA_COLLECT_STATUS = "extra_collect_status";
	//当前文首文章收藏量改变时通知主页的extra name
	public final static String ACTION_COLLECT_CHANGE = "collect_change";
	public final static String EXTRA_COLLECT_NUM = "extra_collect_num";
	//当前文首文章赞状态改变时通知主页的extra name
	public final static String EXTRA_HUG_STATUS = "extra_hug_status";
	//当前文首文章赞量改变时通知主页的extra name
	public final static String EXTRA_HUG_NUM = "extra_hug_num";
	//从哪个页面进入此页面的标识
	public final static String EXTRA_FROM = "extra_from";
	/**
	 * Overwritten in onCreate from the extra_from extra and may be null when that extra is absent;
	 * getURL appends it as from= only when it is non-null and non-empty, and both publish calls
	 * pass it on.
	 */
	public String from = "other";
    /**
     * commentID可以在别处初始化
     */
	int commentId = 0;
	/**
	 * Becomes 1 only for a push launch whose is_xxoo extra is the string "1"; together with
	 * isFromUmeng and a tag_push_setting preference of 0 it shows layout_push_setting in initView.
	 */
	int isXXOO = 0;
	// 第一个tab拿到的secret数据
	public static JSONObject secretArticleAndCommentsJSONData;

	/**
	 * Decides in resetHeaderData whether the share button and bottom_view2 appear in the author's
	 * bottom bar.
	 */
	private boolean hasRelated = true;

    /**
     * 每页评论数
     */
	private static int article_one_page = 20;
	/**
	 * Set from the is_from_latest extra; when true getURL adds increase_mark=1 as the first query
	 * parameter.
	 */
	private boolean isFromLatest = false;
	public final static String TAG_IS_FROM_LATEST = "is_from_latest";
	public final static String TAG_ARTICLE_ID = "article_id";
	private boolean isXiaoxiao = false;
	public final static String TAG_IS_XXOO = "is_xxoo";
	public final static String TAG_LAUNCH_TYPE = "launch_type";
	public final static String TAG_IS_LAUNCH_FROM_MESSAGE = "is_launch_from_message";
	/**
	 * Set when the screen is opened with a non-empty article_id_umeng extra; it triggers the
	 * password check in onCreate, the push panel in initView and, in finish(), a start of
	 * InstructionActivity when MainActivity.isAppRunning is false.
	 */
	private boolean isFromUmeng = false;
	public final static String TAG_ARTICLE_ID_UMENG = "article_id_umeng";
	public final static String TAG_IS_LAUNCH_FROM_MESSAGE_UMENG = "is_launch_from_message_umeng";
	/**
	 * Read from is_launch_from_message and forced true for push launches; initHeaderView then
	 * hides the post time, which LoadNetDataOver makes visible again once loading ends.
	 */
	private boolean isLaunchFromMessage = false;
	/**
	 * Set to false in onCreate, passed to CommentAdapter and checked before a statistics event in
	 * performConversation.
	 */
	private boolean showHello = false;


	/**
	 * Backing list handed by reference to CommentAdapter in onCreate. It is changed on the main
	 * thread (handlers, onActivityResult, fillDataSource called from handlers) and each change is
	 * followed by notifyDataSetChanged. Comment index i sits at list position i + 1 because the
	 * header takes position 0.
	 */
	private ArrayList<Comment> commentsDataSource;
	View layout_bottom_buttons, layout_buton_bottom;

	public String atLogin;

	// 是否正在加载中的标识
	private boolean isLoadingMore = false;

    /**
     * 剩余的发言次数
     */
	public int left_permission = 1;
	/**
	 * Server flag from LoadingArticles; 1 makes LoadNetDataOver hide the list and the bottom bar
	 * and show layout_has_delete, and makes performConversation refuse with a toast.
	 */
	public int deleted = 0;

	// 之前的评论数
	private int oldCommentNum = 0;

	private WeiboAuth mWeiboAuth;
	private SsoHandler ssoHandler;
	private IWeiboShareAPI	weibo;
	private Tencent mTencent;
	/**
	 * Registered in onCreate for exactly four actions: action_publish_finished, hug_change,
	 * collect_change and action_night_mode_changed, so the final else branch only sees the
	 * night-mode action and reloads the page. Every action ends with a notifyDataSetChanged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_publish_finished")) {
				// The publish result code arrives in extra_publish_result and is turned into a
				// toast by ToastUtils.
				ToastUtils.showPublishToast(SpecificArticleActivity.this,
						intent.getExtras().getInt("extra_publish_result"));
			} else if (intent.getAction().equals("hug_change")) {
				// Counts broadcast for another article are ignored. getIntExtra falls back to 0,
				// so a broadcast without extra_aid matches only an article whose id is 0.
				int aid = intent.getIntExtra("extra_aid", 0);
				int hugStatus = intent.getIntExtra("extra_hug_status", 0);
				int hugNum = intent.getIntExtra("extra_hug_num", 0);
				if (aid == SecretApp.currentSecret.id) {
					SecretApp.currentSecret.hug_status = hugStatus;
					SecretApp.currentSecret.hug_num = hugNum;
					resetHeaderData();
				}
			} else if (intent.getAction().equals("collect_change")) {
				int aid = intent.getIntExtra("extra_aid", 0);
				int collectStatus = intent.getIntExtra("extra_collect_status", 0);
				int collectNum = intent.getIntExtra("extra_collect_num", 0);
				if (aid == SecretApp.currentSecret.id) {
					SecretApp.currentSecret.attention_status = collectStatus;
					SecretApp.currentSecret.attention_num = collectNum;
					resetHeaderData();
				}
			}

			else {
				LoadNetData();
			}
			commentAdapter.notifyDataSetChanged();

		}
	};
	/**
	 * Actions are added in onCreate just before registerReceiver.
	 */
	IntentFilter intentFilter = new IntentFilter();

	private GoogleAnalytics mGaInstance; 	// Google Analytics instance.
	private Tracker mGaTracker;		// Google analytics tracker.

	// 跳转到下一页或者上一页的tag
	public final static int REQUEST_CODE_NORMAL = 100;
	public final static int REQUEST_CODE_NORMAL_AT_COMMENT = 101;
	public final static int REQUEST_CODE_APPEND = 102;
	public final static int REQUEST_CODE_OWNER_AT_COMMENT = 103;
	
	public final int REPLY_DISPLAY_STATUS_GONE = 100;
	public final int REPLY_DISPLAY_STATUS_NORMAL = 101;
	public final int REPLY_DISPLAY_STATUS_FOCUSED = 102;
	
	// 当前回复框的状态
	// 100: bottom buttons shown, 101: normal reply box, 102: focused reply box
	public int replyDisplayStatus = REPLY_DISPLAY_STATUS_GONE;
	// 期望的返回结果码
	public final static int RESULT_CODE_NORMAL = 101;
	public final static int RESULT_CODE_DELETED = 100;

	/**
	 * Target of an @-reply: 0 means a plain reply to the article. Both send buttons choose
	 * onClickSend or onClickSendLZAt on this value, and the draft cache stores it with the text.
	 */
	public int atUid = 0;
	/**
	 * Decides in handlerSendComment where a successful reply is inserted locally; 0 sends it down
	 * the plain-reply path.
	 */
	public int atCommentId = 0;
	/**
	 * Extra id passed to NetUtil.publishComment; only openFocusedReplyComment with five arguments
	 * sets it.
	 */
	public int at_lzl_comment_id = 0;
	public int at_status = 0;
	/**
	 * True when currentSecret.status equals "self" at onCreate; resetHeaderData then shows the
	 * self_hint text instead of the comment total.
	 */
	public boolean isSelf = false;
	public boolean canAddLz = false;
	// 当前评论总数
    /**
     * 本次加载的评论数
     */
	public int commend_size;
	/**
	 * Starts from the tag_gender and tag_birthday extras, is overwritten by LoadingArticles from
	 * the article object, and fillDataSource sets gender to 0 before redrawing the gender view.
	 */
	public int gender = 0;
	public int birthday = 0;
	public final static String TAG_NOTIFICATION_TYPE = "notification_type";
	// extra name 密事数据json串
	public final static String TAG_APPEND_SECRET_CACHE = "append_secret_cache";
	public final static String TAG_AT_COMMENT_CACHE = "at_comment_cache";
	public final static int TYPE_NORMAL = 0;
	public final static int TYPE_FROM_MY_ARTICLE_AND_MY_COMMENTS = 1;
	public final static int TYPE_MESSAGE = 2;
	public final static int TYPE_NOTIFICATIOIN = 3;

	/**
	 * Sent on every comment-list request as the isAnonymous query parameter.
	 */
	public int isAnonymous = 0;
	// 追加记录里的追加内容和追加时间
	public static List<String> appendedArticle  = new ArrayList<String>();
	/**
	 * Static, so shared by every instance of this activity and outliving it; onCreate clears both
	 * before the first resetHeaderData, so a newly opened article does not show the previous one's
	 * appended parts while it loads.
	 */
	public static List<Integer> appendTime= new ArrayList<Integer>();


	/**
	 * Extra names for the initial gender and birthday shown in the header before the article is
	 * loaded.
	 */
	public static String TAG_GENDER = "tag_gender";
	public static String TAG_BIRTHDAY = "tag_birthday";

	View layout_load_failed;
	TextView text_load_failed;
	View layout_more;
	Button button_say_hello;
	private View layout_root,layout_all_reply;
	public View layout_hint;
	TextView comment_text;
	View layout_button_reply;
	public Button button_hug;
	View layout_button_share;
	ImageView image_view_lzl_hide_more;

	View count_read_talk;
	ImageView image_uncomment;

	View Layout_gender;
	ImageView view_gender;

	TextView article_username,text_comment,text_view_title;
	View image_view_title_spliter;
	TextView age_text, text_view_post_time,text_view_distance, article_content;
	private TextView text_view_position;//发布的位置
	LinearLayout layout_article_append;
	private RelativeLayout layout_has_delete;
	private TextView text_has_delete;
	View image_view_append_spliter,bottom_like,bottom_dislike,layout_say_hello,layout_publish_bottom_setting;
	View bottom_view1, bottom_view2;
	private ProgressBar loadingProgressBar;
	private LinearLayout loading;
	private View view;
	public View layout_hug;
	private View fakeView;
	private RelativeLayout root_layout;
	private RelativeLayout loadmore;
	private TextView text_view_load_more;
	private  ProgressBar loadmore_progressbar;

	private View bg2;
	public ImageView image_view_bg;
	private View seperator_top,seperator_bottom1,seperator_bottom;
	
	private View return_back;
	private View backLayout;

	private ImageButton action_next;
	private View layout_collect;
	private TextView text_view_next_article;

	private View layout_user;
	private View layout_content;
	private RelativeLayout layout_bottom;
	private View layout_top;
	private RelativeLayout top_title_bg;
	private View nextLayout;
	private View layout_previous;

	private LinearLayout label;

	TextView text_view_address;
	private ImageView image_is_psychologist;
	private ImageView image_view_location;
	private TextView text_view_collect_num;
	// widget bottom
	TextView text_view_hide_article_append,text_view_append_secret_bottom;
	private TextView text_view_comment_num;
	private TextView text_view_all_reply;
	private View seperator_article_bottom;
	private ImageView image_view_seperator;
	private TextView text_report;
	private ImageView button_more;

	private ImageView avatar;
	TextView title_view;
	TextView tag_comments_count;
	TextView total_comments;
	private View image_view_address;
	TextView text_comment_1;
	TextView text_comment_2;
	View layout_article_top;
	RelativeLayout layout_uncomment;
	private LinearLayout list_footer;
	View layout_reply;
	View layout_article_bottom;
	ImageView point_text;
	private TextView text_view_hint_ok;
	View layout_button_collect;
	private Button button_collect;
	TextView button_collect_text;// 收藏按钮上面的显示的收藏数量
	View layout_loading;
	TextView text_view_loading;
	ImageView image_view_bottom_seperator;// 底部的分割线
	View layout_push_setting;
	TextView button_hug_text;// 赞的数量
	private TextView text_view_content;
	private TextView text_view_previous;
	//背景高亮
	ImageView image_view_bottom_button_high_light;
	private ImageView image_view_fold;
    // comment listview header
	View headerView, layout_reply_normal, layout_reply_content;
	View layout_reply_focus;
	EditText edit_text_content,edit_text_content_focus;
	Button image_button_collect, image_button_reply, image_button_send, image_button_send_focus, image_button_share;
	LayoutInflater layoutInflater;

	private RelativeLayout emptyHintLayout;
	private TextView empty_hint;
	/**
	 * Non-cancelable spinner built by initWaitingDialog; it is shown before sends, deletes and the
	 * @-comment lookup, and each of those flows must dismiss it from its own handler or failure
	 * path.
	 */
	private ProgressDialog waitingDialog;

	// 发帖成功声音
	private MediaPlayer mediaPlayerPublishSucceed;

	/**
	 * Passed to NetUtil.publishComment; set from openFocusedReplyComment's argument and reset to
	 * false by openFocusedReply and the index-based openFocusedReplyComment.
	 */
	public boolean is_reference;
	final public String TAG = "CommentActivity";
	/**
	 * When true getURL asks the self_comments endpoint and LoadingArticles skips reading the
	 * article flags; showSelfCommentOnly and showAllComment flip it and reload from page 1.
	 */
	public boolean selfCommentOnly = false;

	/**
	 * Total public comments reported for the article; isNeedToShowLoadMoreButton compares the
	 * loaded row count against it.
	 */
	private int public_comments_count = 0;
	/**
	 * Last page loaded. LoadNetDataOver sets 1, LoadingRemain requests currentIndex + 1 and
	 * LoadRemainOver raises it only on success: after the first load it is 1, page 2 is requested,
	 * and a successful answer makes it 2 so page 3 is next. A failed request leaves it, so the
	 * same page is asked for again.
	 */
	private int currentIndex = 1;
	/**
	 * Set from the server's is_commented and to 1 whenever a comment or append is added locally.
	 */
	private int is_commented = 0; // 是否已经发表了评论
	/**
	 * Posted only after the add-attention request returned parseable JSON; shows the success toast
	 * and broadcasts AboutMyActivity.ACTION_REFRESH.
	 */
	final Handler addToCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(SpecificArticleActivity.this, getString(R.string.follow_successfully), Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(AboutMyActivity.ACTION_REFRESH);
			sendBroadcast(intent);
		}
	};
	/**
	 * Posted after the cancel-attention request thread ends, whether or not the request threw.
	 */
	final Handler removeFromCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(SpecificArticleActivity.this, getString(R.string.remove_follow_successfully),
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(AboutMyActivity.ACTION_REFRESH);
			sendBroadcast(intent);
		}
	};
	public TextView text_view_hug_num;
	/**
	 * True unless the article's comment_status is exactly "open"; a missing field reads as an
	 * empty string and therefore also counts as forbidden. For non-authors
	 * handleButtonAndTextViews then hides action_next and the empty hint.
	 */
	boolean isForbidComment = false;
	/**
	 * Set to this activity in onCreate and used where an Activity or Context is needed inside
	 * listeners and threads.
	 */
	private Activity context;
    private ListView commentListView;
    /**
     * Created in onCreate after the views; the receiver and onNightModeChanged call
     * notifyDataSetChanged on it, so neither may run before onCreate has built it.
     */
    private CommentAdapter commentAdapter;
    private View layout_next_article;

	/**
	 * Author's uid taken from the parsed article in fillDataSource; comments whose user_id equals
	 * it are left out of the list. It starts at -1 until an article has been parsed.
	 */
	private int writerUserId = -1;// 文章作者id
	/**
	 * Set by LoadNetDataOver; resetHeaderData shows the total_comments text only once this is
	 * true.
	 */
	public boolean hasLoadFinished = false;
	/**
	 * Handles the message from LoadingArticles on the main thread. For an article still queued for
	 * sending the message is empty and only the footer and header are refreshed from the local
	 * currentSecret; otherwise what 1 carries the response and what 3 an error text.
	 */
	private Handler LoadNetDataOver = new Handler() {
		private String appenede;

		@Override
		public void handleMessage(Message msg) { // handler接收到消息后就会执行此方法
			// Loading indicators go away and action_next reappears whatever the outcome, including
			// the queued case.
			layout_loading.setVisibility(View.GONE);
			text_view_post_time.setVisibility(View.VISIBLE);
			hasLoadFinished = true;
			action_next.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);

			if (waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			// article is in write queue
			if (SecretApp.currentSecret.is_cached_in_send_queue == 1) {
				// LoadingArticles skipped the request for a queued article, so no comments are
				// parsed; the header is drawn from what currentSecret already holds.
				list_footer.setVisibility(View.VISIBLE);
				hideLoadMoreButton();
				handleButtonAndTextViews();
				resetHeaderData();
			} else {
				switch (msg.what) {
				case 1:

					list_footer.setVisibility(View.VISIBLE);
					// LoadingArticles wraps the raw response in a one-element String array;
					// element 0 is the JSON text.
					String[] arr = (String[]) msg.obj;
					String aticlesJsonData = arr[0];
					try {
						// Page 1 was just fetched, so the next scroll or tap asks for page 2.
						currentIndex = 1;
						commentsDataSource.clear();
						// The list is cleared just above, which the duplicate check in
						// fillDataSource relies on when isClear is true. isRemain false makes it
						// also replace currentSecret with the response's article. A JSONException
						// is only logged, leaving the list empty or partly filled, and the steps
						// below still run.
						fillDataSource(false, aticlesJsonData, commentsDataSource, true);

					} catch (JSONException e2) {
						Log.d("json_error", e2.toString());
						e2.printStackTrace();
					}

					// An empty result shows the "no replies yet" block and bg2, and hides the "no
					// more comments" footer.
					if (commentsDataSource.size() == 0) {
						layout_uncomment.setVisibility(View.VISIBLE);
						emptyHintLayout.setVisibility(View.GONE);
						bg2.setVisibility(View.VISIBLE);
					} else {
						layout_uncomment.setVisibility(View.GONE);
					}
					commentAdapter.notifyDataSetChanged();

					if (isNeedToShowLoadMoreButton()) {
						showLoadMoreButton();
					} else {
						hideLoadMoreButton();
					}
					// Recomputes action_next and the empty hint from the freshly loaded author and
					// permission fields.
					handleButtonAndTextViews();

					// Header and tags are redrawn from the currentSecret that fillDataSource just
					// replaced.
					resetHeaderData();
					resetAddLzStatus();
					// deleted was written by LoadingArticles before the message was sent, so it
					// matches this response.
					if (deleted == 1) {
						layout_has_delete.setVisibility(View.VISIBLE);
						commentListView.setVisibility(View.GONE);
						layout_bottom.setVisibility(View.GONE);
					}

					break;
				case 3:

					// The retry row in the header becomes visible; tapping it calls LoadNetData
					// again.
					layout_load_failed.setVisibility(View.VISIBLE);
					Toast.makeText(SpecificArticleActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
			}

		}
	};
	/**
	 * 分页加载更多评论后，根据commentAdapter的数量决定是否继续显示加载更多按钮
	 */
	private Handler LoadRemainOver = new Handler() {
		@Override
		public void handleMessage(Message msg) { // handler接收到消息后就会执行此方法
			// The footer goes back to the load-more row before the result is read; on any what
			// other than 1 nothing else changes.
			loadmore.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			loadmore_progressbar.setVisibility(View.GONE);

			switch (msg.what) {
			case 1:
				// currentIndex rises before parsing, so a page whose JSON fails to parse still
				// counts as loaded.
				currentIndex++;
				String aticleJsonData = msg.obj.toString();
				boolean isRemain = true;
				try {
					// isRemain true keeps currentSecret as it is; isClear false appends, and
					// fillDataSource drops comments whose comment_id is already listed.
					fillDataSource(isRemain, aticleJsonData, commentsDataSource, false);

				} catch (JSONException e) {
					Log.d("json_error", e.toString());
					e.printStackTrace();
				}

				commentAdapter.notifyDataSetChanged();
				// The button stays only while fewer than public_comments_count rows are loaded and
				// this page added at least one row.
				if (isNeedToShowLoadMoreButton() && (oldCommentNum != commentAdapter.getCount())) {
					showLoadMoreButton();

				} else {
					hideLoadMoreButton();
				}
				handleButtonAndTextViews();

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Runs on every return to the screen: the background is redrawn from the preferences, and the
	 * collect and hug counters are rewritten from currentSecret, which other screens or broadcasts
	 * may have changed meanwhile.
	 */
	@Override
	public void onResume() {

		image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
		SystemUtils.resetBackground(getContext(), mSharedPreferences, image_view_bg);

		button_collect_text.setText(String.valueOf(SecretApp.currentSecret.attention_num));

		// For the article's author resetHeaderData puts a fixed label on button_hug_text, so the
		// count is written only for other users.
		if (SecretApp.getUserId(getContext()) != SecretApp.currentSecret.uid)
			button_hug_text.setText(String.valueOf(SecretApp.currentSecret.hug_num));

		super.onResume();

	}

	/**
	 * Rebuilds the tag row from currentSecret.tags; removeAllViews first keeps repeated calls from
	 * resetHeaderData from stacking duplicate tags. An empty tag list leaves the row empty.
	 */
	private void resetTags() {
		label.removeAllViews();

		if (SecretApp.currentSecret.tags.size() > 0) {
			for (int n = 0; n < SecretApp.currentSecret.tags.size(); n++) {
				View tagView = inflater.inflate(R.layout.tab_lable, null);
				RelativeLayout label_layout = (RelativeLayout) tagView.findViewById(R.id.label_layout);
				TextView label_text = (TextView) tagView.findViewById(R.id.label_text);
				label_text.setText(SecretApp.currentSecret.tags.get(n).name.toString());
				// Each tag picks its background and text colour from the current night-mode
				// setting when it is built, so a theme change needs another call to recolour.
				if (isNightMode()) {
					label_layout.setBackgroundResource(R.drawable.button_tag);
					label_text.setTextColor(getResources().getColor(R.color.tag));
				} else {
					label_layout.setBackgroundResource(R.drawable.button_tag_day);
					label_text.setTextColor(getResources().getColor(R.color.text_color_day));
				}
				label.addView(tagView);
			}
		}
	}

	@Override
	public boolean needPassword() {
		return true;
	}

	/**
	 * App identifiers passed to Tencent.createInstance and to the Weibo share and auth factories
	 * in onCreate.
	 */
	private static final String APPID = "YOUR_QQ_APP_ID";
	private static final String AppKey = "YOUR_WEIBO_APP_KEY";

	private static final String DEBUG_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Comma-separated permission scope handed, with the redirect address, to WeiboAuth in
	 * onCreate.
	 */
	private static final String DEBUG_SCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog," + "invitation_write";

	/**
	 * Reads the launch extras, settles which article currentSecret holds, then builds the screen
	 * and starts loading. launch_type 2 always makes a fresh Article from article_id; otherwise
	 * the static currentSecret prepared by the calling screen is kept and only created when null.
	 * Order matters: initBottomButtonView binds the reply views that initHeaderView's
	 * resetNightMode and resetHeaderData write to, and initView attaches the header to the list,
	 * so the header must exist first; the adapter is set after the header and footers are added.
	 * LoadNetData runs last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showHello = false;
		// A non-zero value narrows the request through getURL's comment_id parameter and switches
		// the footer to the "all replies" row.
		commentId = getIntent().getIntExtra(EXTRA_COMMENT_ID, 0);
		isAnonymous = getIntent().getIntExtra("extra_is_anonymous", 0);
		selfCommentOnly = false;
		from = getIntent().getStringExtra("extra_from");
		isLaunchFromMessage = getIntent().getBooleanExtra("is_launch_from_message", false);
		notificationType = getIntent().getIntExtra("notification_type", 0);
		isFromLatest = getIntent().getBooleanExtra("is_from_latest", false);
		gender = getIntent().getIntExtra(SpecificArticleActivity.TAG_GENDER, 0);
		birthday = getIntent().getIntExtra(SpecificArticleActivity.TAG_BIRTHDAY, 0);
		// launch_type 2 replaces whatever currentSecret held with a bare Article carrying only the
		// id from article_id.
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
		// A push launch carries the article id as text in article_id_umeng; it replaces
		// currentSecret with a bare Article of that id, marks the launch as coming from a message
		// and from push, and reads is_xxoo, where only the string "1" counts.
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
		// For push launches only: when the stored CHECK_PASS value is "check" and a password is
		// stored, PasswdManage is started with launch_type 101 on top of this screen, which goes
		// on loading underneath.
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

		// Loaded once here and released in onDestroy; handlerSendComment replays it after each
		// successful reply.
		mediaPlayerPublishSucceed = MediaPlayer.create(this, R.raw.secret_tweet);

		context = this;

		SystemUtils.resetNightMode(this);

		// Kept for CommentAdapter, the share dialog and onActivityResult, which forwards results
		// to it.
		mTencent = Tencent.createInstance(APPID, this);

		// 创建微博实例
		weibo = WeiboShareSDK.createWeiboAPI(this, AppKey);
		mWeiboAuth = new WeiboAuth(this, AppKey, DEBUG_REDIRECT_URL, DEBUG_SCOPE);
		ssoHandler = new SsoHandler(this, mWeiboAuth);

		// CommentAdapter.isNotice is static, so this value applies to every adapter instance.
		if (SecretApp.currentSecret != null) {
			CommentAdapter.isNotice = SecretApp.currentSecret.notice;
		}
		intentFilter.addAction("action_night_mode_changed");
		intentFilter.addAction("hug_change");
		intentFilter.addAction("collect_change");
		intentFilter.addAction("action_publish_finished");
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(receiver, intentFilter);

		if (SecretApp.currentSecret != null && SecretApp.currentSecret.status.equals("self")) {
			isSelf = true;
		} else {
			isSelf = false;
		}

		layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The "secret_app" preferences file holds the night-mode flag, the sound toggle, the push
		// setting, the cached current article and the deleted-article list read elsewhere in this
		// class.
		mSharedPreferences = getSharedPreferences("secret_app", Activity.MODE_PRIVATE);
		editor = mSharedPreferences.edit();

		initWaitingDialog();

		NotificationManager mNotificationManager = (NotificationManager) getSystemService("notification");
		// Opening the screen clears every notification the app has posted.
		mNotificationManager.cancelAll();

		// GA init
		mGaInstance = GoogleAnalytics.getInstance(this);
		// One screen-view hit for this screen, followed by one statistics event below.
		mGaTracker = mGaInstance.getTracker("YOUR_GA_TRACKING_ID");
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put("&cd", "Specific Article");

		mGaTracker.send(hitParameters);

		// Baidu init
		StatService.onEvent(getApplicationContext(), "100", "Specific Article");

		// The three stored notification lists are reset to empty JSON arrays, and the static
		// appended lists are cleared before any header is drawn.
		editor.putString("notification_article_append_list", "[]");
		editor.putString("notification_at_list", "[]");
		editor.putString("notification_comment_list", "[]");
		editor.commit();
		appendedArticle.clear();
		appendTime.clear();

		// Must precede every findViewById call made by the init methods below.
		setContentView(R.layout.comment);

		// Bottom bar first, then the header, which reads bottom-bar views in resetNightMode and
		// resetHeaderData, then the activity views and the list in initView.
		initBottomButtonView();
		initHeaderView();
		resetHeaderData();
		// true skips hiding the keyboard, which would need a focused view's window token.
		openNormalBottomButtons(true);
		initView();
		// Restores a saved reply draft and its @ target for this article id once both edit boxes
		// exist.
		initBottomButtonStatusThroughCache();

		commentsDataSource = new ArrayList<Comment>();
		commentsDataSource.clear();

		// Draws gender and age from the intent values until the server's values arrive.
		DataUtil.resetGenderView(getContext(), birthday, gender, Layout_gender, view_gender, age_text);

		// launch_type 0 gives the adapter false for its fifth argument, any other launch type
		// true.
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

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The end of the list is reached when the first visible position plus the visible
				// count equals the total. The empty fakeView footer must also sit exactly at the
				// list's bottom edge, and commentId must be 0, because the single-comment view
				// uses the "all replies" row instead of paging.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {

					if (commentListView.getHeight() == fakeView.getBottom() && commentId == 0) {
						if (isLoadingMore) {
							return;
						} else {
							// Offline: a toast, and the load-more row stays so the user can retry
							// by tapping it.
							if (!HttpUtils_2.isNetworkConnected(getApplicationContext())) {
								Toast.makeText(getApplicationContext(), getString(R.string.err_network),
										Toast.LENGTH_LONG).show();
								showLoadMoreButton();
							} else {
								// Loads only while rows are missing and the previous page added
								// something, so one scroll does not request the same empty page
								// again and again.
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

		// Taken from currentSecret as it stands before the load; fillDataSource overwrites it with
		// the server's value.
		public_comments_count = SecretApp.currentSecret.public_comments_count;

		// After recreation the article is rebuilt from the JSON saved by onSaveInstanceState; the
		// id is set from its own key, so it is present even when the JSON yields null and the bare
		// Article is kept.
		if (savedInstanceState != null) {
			SecretApp.currentSecret = new Article();
			Gson gson = SystemUtils.getGson();
			Article savedArticle = gson.fromJson(savedInstanceState.getString("article"), Article.class);
			// Here we take the saved JSON string and convert it
			// back to the article
			if (savedArticle != null) {
				SecretApp.currentSecret = savedArticle;
			}
			SecretApp.currentSecret.id = savedInstanceState.getInt("id");
			resetHeaderData();
		}

		// Starts the page-1 request; the header drawn above shows only what currentSecret held
		// locally.
		LoadNetData();
		resetTags();
		// The list, footer and title-bar colours follow the stored night-mode flag.
		boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
		resetNightMode(result);

		layout_article_append.setVisibility(View.VISIBLE);
		image_view_append_spliter.setVisibility(View.VISIBLE);
	}

	/**
	 * The article lives in a static field, which does not survive the process being recreated, so
	 * it is saved as Gson JSON with its id under a separate key for onCreate to restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Gson gson = SystemUtils.getGson();
		outState.putInt("id", SecretApp.currentSecret.id);
		outState.putString("article", gson.toJson(SecretApp.currentSecret));
		super.onSaveInstanceState(outState);

	}

    /**
     * Inflates the list header, binds its views and wires its listeners: previous and next
     * article, say hello, author profile, tags, retry, and a touch that collapses the focused
     * reply box. It ends with resetNightMode, which also styles bottom-bar views, so
     * initBottomButtonView must have run before. initView later adds this header to the list.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.comment_header, null);

        layout_previous = headerView.findViewById(R.id.layout_previous);
        layout_next_article = headerView.findViewById(R.id.layout_next_article);
        layout_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextId = SecretApp.currentSecret.previous_id;

                Intent intent = new Intent(getContext(), SpecificArticleActivity.class);
                intent.putExtra("extra_aid", SecretApp.currentSecret.next_id);
                intent.putExtra("is_launch_from_message", true);

                SecretApp.currentSecret = new Article();
                SecretApp.currentSecret.id = nextId;

                startActivity(intent);
                SpecificArticleActivity.this.finish();
            }
        });

        layout_next_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextId = SecretApp.currentSecret.next_id;

                Intent intent = new Intent(getContext(), SpecificArticleActivity.class);
                intent.putExtra("extra_aid", nextId);
                intent.putExtra("is_launch_from_message", true);

                // The new instance is started without launch_type, so its onCreate keeps the
                // static currentSecret prepared here, a bare Article with only the target id, and
                // loads it; this screen then finishes.
                SecretApp.currentSecret = new Article();
                SecretApp.currentSecret.id = nextId;

                startActivity(intent);
                SpecificArticleActivity.this.finish();
            }
        });

        text_view_previous = (TextView) headerView.findViewById(R.id.text_view_previous);
        text_view_next_article = (TextView) headerView.findViewById(R.id.text_view_next_article);

        image_view_address = headerView.findViewById(R.id.image_view_address);

        button_more = (ImageView) headerView.findViewById(R.id.button_more);
        text_report = (TextView) headerView.findViewById(R.id.text_report);

        layout_load_failed = headerView.findViewById(R.id.layout_load_failed);
        text_load_failed = (TextView) headerView.findViewById(R.id.text_load_failed);

        seperator_article_bottom = headerView.findViewById(R.id.seperator_article_bottom);

        layout_uncomment = (RelativeLayout) headerView.findViewById(R.id.layout_uncomment);
        image_uncomment = (ImageView) headerView.findViewById(R.id.image_uncomment);
        text_comment_1 = (TextView) headerView.findViewById(R.id.text_comment_1);
        text_comment_2 = (TextView) headerView.findViewById(R.id.text_comment_2);
        text_comment_1.setText("还没有回复过");
        text_comment_2.setText("去回复吧，给他一点关爱");

        // The empty-comments block takes its background, image and text colours from the theme
        // once, when the header is built.
        if (this.isNightMode()) {
            layout_uncomment.setBackgroundResource(R.drawable.article_row_bg);
            image_uncomment.setImageResource(R.drawable.uncommend);
            text_comment_1.setTextColor(getContext().getResources().getColor(R.color.text_remind_user));
            text_comment_2.setTextColor(getContext().getResources().getColor(R.color.text_remind_user));
        } else {
            layout_uncomment.setBackgroundResource(R.drawable.article_row_bg_day);
            image_uncomment.setImageResource(R.drawable.uncommend_day);
            text_comment_1.setTextColor(getContext().getResources().getColor(R.color.text_remind_user_day));
            text_comment_2.setTextColor(getContext().getResources().getColor(R.color.text_remind_user_day));
        }

        layout_loading = headerView.findViewById(R.id.layout_loading);

        button_say_hello = (Button) headerView.findViewById(R.id.button_say_hello);

        button_say_hello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires login. A pending hint is shown first; a stranger whose
                // stranger_information_switch is 0 cannot be messaged; any other stranger needs
                // the server's conversation permission first; friends go straight to
                // performConversation. The permission request's failure callbacks are empty, so a
                // refusal shows nothing.
                someThingNeedLogin(new NeedLoginListener() {
                    @Override
                    public void canGo() {

                        if(Contants.needShowHint(getContext())){
                            layout_hint.setVisibility(View.VISIBLE);
                        }else if(!SecretApp.isFriend(SpecificArticleActivity.this.getContext(), SecretApp.currentSecret.uid)
                        		&& SecretApp.currentSecret.stranger_information_switch == 0){
                        	showShortToast(getString(R.string.forbid_stranger_message_hint));
                        }else if(!SecretApp.isFriend(SpecificArticleActivity.this.getContext(), SecretApp.currentSecret.uid)){
                                // strangers need permission from the server before a conversation
                                SecretClient.get_conversation_permission(getSelf(), SecretApp.currentSecret.id, new SimpleJSONResponseHandler() {

                                    @Override
                                    public void success(JSONObject response) {
                                    performConversation();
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
                        	
                        }else {
                        	performConversation();
                        }

                    }
                });



            }
        });

        // Shown here even though the enclosing layout_say_hello is hidden a few lines below.
        button_say_hello.setVisibility(View.VISIBLE);

        text_view_comment_num = (TextView) headerView.findViewById(R.id.text_view_comment_num);

        avatar = (ImageView) headerView.findViewById(R.id.avatar);
        image_is_psychologist = (ImageView) headerView.findViewById(R.id.image_is_psychologist);

        text_view_address = (TextView) headerView.findViewById(R.id.text_view_address);
        text_view_distance = (TextView) headerView.findViewById(R.id.text_view_distance);

        text_view_hide_article_append = (TextView) headerView.findViewById(R.id.text_view_hide_article_append);
        image_view_lzl_hide_more = (ImageView) headerView.findViewById(R.id.image_view_lzl_hide_more); //折叠图标
        layout_article_append = (LinearLayout) headerView.findViewById(R.id.layout_article_append); //折叠层

        layout_user = headerView.findViewById(R.id.layout_user);
        // Tapping the author row opens the author's anonymous profile by uid.
        layout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnonymousArticleActivity.startInstance(getContext(), SecretApp.currentSecret.uid);
            }
        });

        // Any touch on the header turns a focused reply box back into the normal box;
        // openNormalReply(false) does nothing otherwise. Returning false lets the touch continue
        // to the header's children.
        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                openNormalReply(false);
                return false;
            }
        });

        for (int n = 0; n < SecretApp.currentSecret.tags.size(); n++) {
            View view = inflater.inflate(R.layout.item_tag_left, null);
            TextView text_view_tag_title = (TextView) view.findViewById(R.id.text_view_tag_title);
            text_view_tag_title.setText(SecretApp.currentSecret.tags.get(n).name);
            View seperator = view.findViewById(R.id.seperator);
            if (n == SecretApp.currentSecret.tags.size() - 1) {
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }
        }

        label = (LinearLayout) headerView.findViewById(R.id.label);
        // With exactly one tag the tap opens that tag's article list; with more it opens a dialog
        // listing every tag, and picking one opens its list and closes the dialog.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SecretApp.currentSecret.tags.size() == 1) {
                    ArticleTag tagModelItem = SecretApp.currentSecret.tags.get(0);
                    Intent intent = TagArticleListActivity.getIntent(getContext(), tagModelItem.id, tagModelItem.name, tagModelItem.content, tagModelItem.tag_info, tagModelItem.tag_image);
                    startActivity(intent);
                } else {

                    View dialog_view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tags_left, null);
                    final Dialog dialog = new Dialog(getContext(), R.style.dialog);

                    LinearLayout layout_tags_left = (LinearLayout) dialog_view.findViewById(R.id.layout_tags_left);
                    View layout_dialog_root = dialog_view.findViewById(R.id.layout_dialog_root);
                    TextView text_view1 = (TextView) dialog_view.findViewById(R.id.text_view1);
                    View seperator1 = dialog_view.findViewById(R.id.seperator1);

                    if (!ThemeSettingActivity.isNightMode(getContext())) {
                        layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
                        text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                        seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                    }

                    for (int n = 0; n < SecretApp.currentSecret.tags.size(); n++) {
                        View tagItem = inflater.inflate(R.layout.item_tag_left, null);
                        View seperator = tagItem.findViewById(R.id.seperator);
                        TextView text_view_tag_title = (TextView) tagItem.findViewById(R.id.text_view_tag_title);
                        View layout_tag_row = tagItem.findViewById(R.id.layout_tag_row);

                        if (!ThemeSettingActivity.isNightMode(getContext())) {
                            text_view_tag_title.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                            seperator.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                        }

                        final ArticleTag tagModelItem = SecretApp.currentSecret.tags.get(n);

                        layout_tag_row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = TagArticleListActivity.getIntent(getContext(), tagModelItem.id, tagModelItem.name, tagModelItem.content, tagModelItem.tag_info, tagModelItem.tag_image);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        text_view_tag_title.setText(tagModelItem.name);
                        layout_tags_left.addView(tagItem);
                    }

                    // The dialog closes on a tap outside it.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(dialog_view);

                    dialog.show();
                }
            }
        });

        layout_load_failed = headerView.findViewById(R.id.layout_load_failed);
        // The failed-load row doubles as a retry button.
        layout_load_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadNetData();
            }
        });

        layout_article_top = headerView.findViewById(R.id.layout_article_top);
        layout_article_bottom = headerView.findViewById(R.id.layout_article_bottom);

        text_view_title = (TextView) headerView.findViewById(R.id.text_view_title);
        article_content = (TextView) headerView.findViewById(R.id.article_content); //文章内容
        article_username = (TextView) headerView.findViewById(R.id.article_username);
        Layout_gender = headerView.findViewById(R.id.Layout_gender);
        view_gender = (ImageView) headerView.findViewById(R.id.view_gender);
        age_text = (TextView) headerView.findViewById(R.id.age_text);
        text_view_post_time = (TextView) headerView.findViewById(R.id.text_view_post_time); //文章发表时间
        // The post time stays hidden for message launches until LoadNetDataOver makes it visible.
        if(isLaunchFromMessage) {
            text_view_post_time.setVisibility(View.INVISIBLE);
        }
        layout_more = headerView.findViewById(R.id.layout_more);
        total_comments = (TextView) headerView.findViewById(R.id.total_comments);
        image_view_append_spliter = headerView.findViewById(R.id.image_view_append_spliter);

        text_view_collect_num = (TextView) headerView.findViewById(R.id.text_view_collect_num);
        layout_collect = headerView.findViewById(R.id.layout_collect); //收藏按钮
        button_collect = (Button) headerView.findViewById(R.id.button_collect); // 收藏图标

        layout_hug = headerView.findViewById(R.id.layout_hug);
        text_view_hug_num = (TextView) headerView.findViewById(R.id.text_view_hug_num);
        button_hug = (Button) headerView.findViewById(R.id.button_hug);

        layout_say_hello = headerView.findViewById(R.id.layout_say_hello);
        layout_say_hello.setVisibility(View.GONE);


        // Title and body text sizes are applied through DefaultActivity.resetTextSize from the
        // base sizes 19 and 17.
        DefaultActivity.resetTextSize(getContext(), new TextView[]{text_view_title, article_content}, new int[]{19, 17});

        tag_comments_count = (TextView) headerView.findViewById(R.id.tag_comments_count);
        text_comment = (TextView) headerView.findViewById(R.id.text_comment);

        count_read_talk = headerView.findViewById(R.id.count_read_talk);

        point_text = (ImageView)headerView.findViewById(R.id.point_text);

        // Runs after every header view above is bound, since the day branch touches most of them.
        resetNightMode();
    }

    /**
     * Applies day or night colours to the header and to both reply boxes, reading
     * "tag_is_night_mode" directly. The night branch changes only a few views; the day branch
     * restyles most header and reply-box views. It is called at the end of initHeaderView, so the
     * reply-box views must be bound by then.
     */
    @Override
    protected void resetNightMode() {
        super.resetNightMode();

        boolean isNightMode = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);

        if (isNightMode) {
        	text_report.setTextColor(getResources().getColor(R.color.sub_text_color));
        	button_more.setImageResource(R.drawable.icon_report_night);
        	layout_say_hello.setBackgroundResource(R.drawable.vote_value_bg);
            image_view_append_spliter.setBackgroundColor(getResources().getColor(R.color.title_seperator));
            layout_article_append.setBackgroundColor(getResources().getColor(R.color.append_bg));
            text_view_hide_article_append.setTextColor(getResources().getColor(R.color.text_color));
            image_view_lzl_hide_more.setBackgroundResource(R.drawable.item_fold);
        } else {
        	text_report.setTextColor(getResources().getColor(R.color.sub_text_color_day));
        	button_more.setImageResource(R.drawable.icon_report_day);

            text_view_post_time.setTextColor(getContext().getResources().getColor(R.color.tag_little_text));
            text_view_address.setTextColor(getContext().getResources().getColor(R.color.tag_little_text));
            image_view_address.setBackgroundResource(R.drawable.local_day);
            avatar.setBackgroundResource(R.drawable.avatar_day);
            layout_load_failed.setBackgroundResource(R.drawable.head_background_day);
            text_load_failed.setTextColor(Color.WHITE);

            tag_comments_count.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
            text_comment.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));

            count_read_talk.setBackgroundResource(R.drawable.article_row_bg_day);
            text_view_comment_num.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));

            int center_bg = R.drawable.article_row_bg_day;

            RelativeLayout relativeLayout = (RelativeLayout) headerView.findViewById(R.id.layout_hahae);
            relativeLayout.setBackgroundResource(center_bg);
            article_content.setTextColor(getResources().getColor(R.color.text_color_day));
            text_view_title.setTextColor(getResources().getColor(R.color.text_color_day));
            button_hug.setBackgroundResource(R.drawable.icon_hug_normal_day);
            button_collect.setBackgroundResource(R.drawable.icon_collect_normal_day);

            layout_reply_focus.setBackgroundColor(getResources().getColor(R.color.common_bottom_parent_bg));
            edit_text_content_focus.setBackgroundResource(R.drawable.comment_txt_bg);
            image_button_send_focus.setBackgroundResource(R.drawable.comment_send_btn_bg);
            layout_publish_bottom_setting.setBackgroundResource(R.drawable.comment_location_bg);

            layout_reply_normal.setBackgroundColor(getResources().getColor(R.color.common_bottom_parent_bg));
            layout_reply_content.setBackgroundResource(R.drawable.comment_txt_bg);
            image_button_send.setBackgroundResource(R.drawable.comment_send_btn_bg);

            button_say_hello.setTextColor(getResources().getColor(R.color.say_hello_text_color));
            layout_say_hello.setBackgroundResource(R.drawable.vote_value_bg_day);
            image_view_append_spliter.setBackgroundColor(getResources().getColor(R.color.title_seperator_day));
            layout_article_append.setBackgroundColor(getResources().getColor(R.color.append_bg_day));
            text_view_hide_article_append.setTextColor(getResources().getColor(R.color.text_color_day));
            image_view_lzl_hide_more.setBackgroundResource(R.drawable.item_fold_day);
        }
    }

	/**
	 * Redraws the header and the bottom bar from currentSecret and re-creates their click
	 * listeners, so it can be called after every change: tag and appended views are removed and
	 * rebuilt, not added twice.
	 */
	private void resetHeaderData() {
		// Previous and next links show only when the article names a non-zero neighbour id.
		if(SecretApp.currentSecret.previous_id != 0) {
			layout_previous.setVisibility(View.VISIBLE);
			text_view_previous.setText(SecretApp.currentSecret.previous_title);
		}else{
			layout_previous.setVisibility(View.GONE);
		}
		if(SecretApp.currentSecret.next_id != 0) {
			layout_next_article.setVisibility(View.VISIBLE);
			text_view_next_article.setText(SecretApp.currentSecret.next_title);
		}else{
			layout_next_article.setVisibility(View.GONE);
		}
		button_collect_text.setText(String.valueOf(SecretApp.currentSecret.attention_num));
		button_hug_text.setText(String.valueOf(SecretApp.currentSecret.hug_num));
		// The read count is followed directly by the read_number text.
		tag_comments_count.setText(SecretApp.currentSecret.read_number+getString(R.string.read_number));
		text_view_comment_num.setText(String.valueOf(SecretApp.currentSecret.public_comments_count));
		resetTags();
		text_view_comment_num.setText(""+SecretApp.currentSecret.public_comments_count);
		DataUtil.setImageViewAvatar(getContext(), avatar, SecretApp.currentSecret.avatar, SecretApp.currentSecret.uid);
		// doctor 1 shows the badge and 0 hides it; other values leave the badge as it was.
		if(SecretApp.currentSecret.doctor == 1){
			image_is_psychologist.setVisibility(View.VISIBLE);
		}else if(SecretApp.currentSecret.doctor == 0){
			image_is_psychologist.setVisibility(View.GONE);
		}
		text_view_address.setText(SecretApp.currentSecret.getAddress(this));
		text_view_distance.setText(SecretApp.currentSecret.getDistance(this));
		// For the signed-in author the bottom bar becomes an author bar: collect and the comment
		// text are hidden, the reply button gets the append icon, the share button the post icon,
		// and the hug label a fixed text.
		if(SecretApp.currentSecret.uid == SecretApp.getUserId(this) && SecretApp.currentSecret.uid !=0){
			text_view_append_secret_bottom.setVisibility(View.VISIBLE);
			if(hasRelated)
				layout_button_share.setVisibility(View.VISIBLE);
			else layout_button_share.setVisibility(View.GONE);
			layout_button_collect.setVisibility(View.GONE);
			comment_text.setVisibility(View.GONE);
			bottom_view1.setVisibility(View.GONE);
			if (hasRelated)
			bottom_view2.setVisibility(View.VISIBLE);
			else bottom_view2.setVisibility(View.GONE);
			button_hug_text.setText("后续发表");
			// The reply icon is resized to 20 by 20, converted by SystemUtils.getPixels, and
			// centred vertically.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(SystemUtils.getPixels(getResources(),20), SystemUtils.getPixels(getResources(),20));
			params.gravity=Gravity.CENTER_VERTICAL;
			image_button_reply.setLayoutParams(params);


			image_button_share.setBackgroundResource(R.drawable.icon_post);
			if (ThemeSettingActivity.isNightMode(this)) {
				image_button_reply.setBackgroundResource(R.drawable.icon_append_article_night);
				image_button_share.setBackgroundResource(R.drawable.icon_post);
				text_view_append_secret_bottom.setTextColor(0xff868686);
			} else {
				image_button_reply.setBackgroundResource(R.drawable.icon_append_article);
				image_button_share.setBackgroundResource(R.drawable.icon_post);
				text_view_append_secret_bottom.setTextColor(getResources().getColor(R.color.text_color));
			}
		}else{
			text_view_append_secret_bottom.setVisibility(View.GONE);
		}
		// A null or empty title hides the title row instead of showing an empty line.
		if(SecretApp.currentSecret.title != null &&SecretApp.currentSecret.title.length()> 0){
			text_view_title.setText(SecretApp.currentSecret.title);
			text_view_title.setVisibility(View.VISIBLE);
		}else{
			text_view_title.setVisibility(View.GONE);
		}
		text_view_collect_num.setText(String.valueOf(SecretApp.currentSecret.attention_num));
		text_view_hug_num.setText(String.valueOf(SecretApp.currentSecret.hug_num));
		// Hug toggle for users other than the author. Adding changes currentSecret first, then
		// sends the request on a thread: a parseable answer posts addHugHandler, any failure runs
		// undoHug. Removing also changes the state first, but its request's failures are only
		// logged and nothing is rolled back.
		layout_hug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(SpecificArticleActivity.this, "212", "article bottom bar", 1);
				if(SecretApp.currentSecret.uid != SecretApp.getUserId(SpecificArticleActivity.this)) {
					if (SecretApp.currentSecret.hug_status == 0) {
						// Local state changes before the request is sent and is rolled back when the
						// request fails.
						SecretApp.currentSecret.hug_status = 1;
						SecretApp.currentSecret.hug_num++;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// An empty answer (no network, no HTTP 200) does not parse and counts as a failure.
									new JSONObject(NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, Contants.getAddHugUrl(SecretApp.currentSecret.id)));
									SpecificArticleActivity.this.addHugHandler.sendMessage(new Message());
								} catch (Exception e1) {
									e1.printStackTrace();
									runOnUiThread(undoHug);
								}
							}
						}).start();
					} else {
						// Removing is not rolled back: the count is already lowered when the
						// request starts.
						SecretApp.currentSecret.hug_status = 0;
						SecretApp.currentSecret.hug_num--;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, Contants.getCancelHugUrl(SecretApp.currentSecret.id));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}).start();
						SpecificArticleActivity.this.removeHugHandler.sendMessage(new Message());
					}
					// The new values are broadcast at once, before the request ends; if an add
					// fails, undoHug sends a second broadcast with the restored values, e.g. 7,
					// then 8 on the tap, then 7 again.
					Intent in = new Intent("hug_change");
					in.putExtra("extra_aid", SecretApp.currentSecret.id);
					in.putExtra("extra_hug_status", SecretApp.currentSecret.hug_status);
					in.putExtra("extra_hug_num", SecretApp.currentSecret.hug_num);
					SpecificArticleActivity.this.sendBroadcast(in);
				}
			}
		});
		// Hug icons change only for other users; for the author image_button_share keeps the post
		// icon set above.
		if(SecretApp.currentSecret.uid != SecretApp.getUserId(getContext())){
			if (SecretApp.currentSecret.hug_status == 0) {
				if (isNightMode()) {
					button_hug.setBackgroundResource(R.drawable.icon_hug_normal);
					image_button_share.setBackgroundResource(R.drawable.icon_hug_normal);
				} else {
					button_hug.setBackgroundResource(R.drawable.icon_hug_normal_day);
					image_button_share.setBackgroundResource(R.drawable.icon_hug_normal_day);
				}
			} else {
				if (isNightMode()) {
					button_hug.setBackgroundResource(R.drawable.icon_hug_active);
					image_button_share.setBackgroundResource(R.drawable.icon_hug_active);
				} else {
					button_hug.setBackgroundResource(R.drawable.icon_hug_active_day);
					image_button_share.setBackgroundResource(R.drawable.icon_hug_active_day);
				}
			}
		}
		layout_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCollect();
			}
		});
		// Collect icons follow attention_status: 0 draws the normal icon, any other value the
		// active one, in the theme's day or night variant.
		if(SecretApp.currentSecret.attention_status == 0){
			if(isNightMode()) {
				button_collect.setBackgroundResource(R.drawable.icon_collect_normal);
				image_button_collect.setBackgroundResource(R.drawable.icon_collect_normal);
			}else{
				button_collect.setBackgroundResource(R.drawable.icon_collect_normal_day);
				image_button_collect.setBackgroundResource(R.drawable.icon_collect_normal_day);
			}
		}else{
			if(isNightMode()) {
				button_collect.setBackgroundResource(R.drawable.icon_collect_active);
				image_button_collect.setBackgroundResource(R.drawable.icon_collect_active);
			}else{
				button_collect.setBackgroundResource(R.drawable.icon_collect_active_day);
				image_button_collect.setBackgroundResource(R.drawable.icon_collect_active_day);
			}
		}
		// totalContent holds the body decoded by fillDataSource.
		article_content.setText(SecretApp.currentSecret.totalContent);
		layout_article_append.removeAllViews();
		getSharedPreferences("secret_app", Activity.MODE_PRIVATE).getBoolean("tag_is_night_mode", false);

		// One row per appended part, pairing appendedArticle and appendTime by index, so both
		// lists must be the same length. Each row shows the appended_article prefix, the text and
		// a time from DateUtil, coloured for the theme.
		if(appendedArticle.size()>0){
			for(int n=0;n<appendedArticle.size();n++) {
				View appendView = inflater.inflate(R.layout.item_append_article, null);
				TextView article_appended = (TextView) appendView.findViewById(R.id.article_appended);
				TextView text_view_append_post_time = (TextView) appendView.findViewById(R.id.text_view_append_post_time);

				article_appended.setText(getString(R.string.appended_article) + appendedArticle.get(n));
				String DiffDate_Info = DateUtil.getDisplayedTime(context,appendTime.get(n));
				text_view_append_post_time.setText(DiffDate_Info.toString());
				article_appended.setVisibility(View.VISIBLE);
				text_view_append_post_time.setVisibility(View.VISIBLE);
				resetTextSize(getContext(), new TextView[]{article_appended}, new int[]{17});
				if (isNightMode()) {
					article_appended.setTextColor(getResources().getColor(R.color.text_color));
					text_view_append_post_time.setTextColor(getResources().getColor(R.color.sub_text_color));
				} else {
					article_appended.setTextColor(getResources().getColor(R.color.text_color_day));
					text_view_append_post_time.setTextColor(getResources().getColor(R.color.sub_text_color_day));
				}
				layout_article_append.addView(appendView);
			}
			layout_article_append.setVisibility(View.VISIBLE);
		}else
			layout_article_append.setVisibility(View.GONE);
		image_view_append_spliter.setVisibility(View.GONE);
		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportArticle(getContext(), SecretApp.currentSecret.id);
			}
		});

		// Long press: the author gets showMoreDialog when MainActivity.isBottomStatusMy() also
		// returns true; everyone else gets the more menu. Returning false leaves the event
		// unconsumed.
		headerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(isLZ()  && MainActivity.isBottomStatusMy()){
					showMoreDialog();
				}else
					onClickMore();
				return false;
			}
		});

		String DiffDate_Info = DateUtil.getDisplayedTime(context, SecretApp.currentSecret.post_at);
		// Anonymous articles show the anonymity text instead of the login.
		if(SecretApp.currentSecret.anonymous==1)
			article_username.setText(R.string.anonymity);
		else
			article_username.setText(SecretApp.currentSecret.getLogin());
		text_view_post_time.setText(DiffDate_Info.toString());

		TextView btn_comments = (TextView) headerView.findViewById(R.id.total_comments);
		headerView.findViewById(R.id.layout_total_comments);
		// The comment total appears only after the first load has finished.
		if (hasLoadFinished == true) {
			btn_comments.setVisibility(View.VISIBLE);
		} else {
			btn_comments.setVisibility(View.GONE);
		}
		if (isSelf) {
			btn_comments.setText(context.getString(R.string.self_hint));
		}else {
			// The total_comment format string gets public_comments_count as its only argument.
			btn_comments.setText(String.format(context.getString(R.string.total_comment), SecretApp.currentSecret.public_comments_count));
		}
	}
	/**
	 * Renders a laid-out view into a bitmap with share_bottom_pic scaled to the same width under
	 * it. For a 720 by 1000 view and a 360 by 100 picture, sx is 2 and x is 200, giving a 720 by
	 * 1200 bitmap with the picture drawn from y 1000. The view must have a non-zero width and
	 * height, or createBitmap throws.
	 */
	public static Bitmap loadBitmapFromView(Context context,RelativeLayout v) {
		int w = v.getWidth();
		int h = v.getHeight();

		Bitmap bottomBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.share_bottom_pic);
		// The picture's width scale factor is also used for its height, keeping its aspect ratio.
		float sx = (float) w / bottomBitmap.getWidth();

		float x = sx*bottomBitmap.getHeight();


		Bitmap b = Bitmap.createBitmap(w, (int) (h + x), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		// The view is laid out at its current bounds before drawing into the canvas.
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap, w, (int) x, true);

		v.draw(c);
		c.drawBitmap(bottomBitmap, 0,h, new Paint());
		return b;
	}
	/**
	 * Collect toggle, not offered to the author and requiring login. Adding changes currentSecret
	 * first; a request whose answer does not parse undoes the change on the main thread,
	 * broadcasts the restored values, redraws and shows a toast, while success posts
	 * addToCollectHandler. Removing also changes the state first and always posts
	 * removeFromCollectHandler when its thread ends.
	 */
	private void onClickCollect() {
		if(SecretApp.currentSecret.uid != SecretApp.getUserId(context)) {
			someThingNeedLogin(new NeedLoginListener() {
				@Override
				public void canGo() {
					if (SecretApp.currentSecret.attention_status == 0) {
						SecretApp.currentSecret.attention_status = 1;
						SecretApp.currentSecret.attention_num++;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// An empty answer (no network, no HTTP 200) does not parse and counts as a failure.
									new JSONObject(NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, Contants.getAddAttentionUrl(SecretApp.currentSecret.id)));
								} catch (Exception e1) {
									e1.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											SecretApp.currentSecret.attention_status = 0;
											SecretApp.currentSecret.attention_num--;
											Intent in = new Intent("collect_change");
											in.putExtra("extra_aid", SecretApp.currentSecret.id);
											in.putExtra("extra_collect_status", SecretApp.currentSecret.attention_status);
											in.putExtra("extra_collect_num", SecretApp.currentSecret.attention_num);
											sendBroadcast(in);
											resetHeaderData();
											Toast.makeText(SpecificArticleActivity.this, getString(R.string.err_network), Toast.LENGTH_LONG).show();
										}
									});
									// Leaves the thread before the success message is sent.
									return;
								}
								// Sent after the request finishes without throwing.
								Message msg = new Message();
								// The message is sent only when the add request returned parseable
								// JSON.
								addToCollectHandler.sendMessage(msg);
							}
						}).start();
					} else {
						SecretApp.currentSecret.attention_status = 0;
						SecretApp.currentSecret.attention_num--;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, Contants.getCancelAttentionUrl(SecretApp.currentSecret.id));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								// Posted even when the cancel request threw; the lowered count
								// stays.
								Message msg = new Message();
								removeFromCollectHandler.sendMessage(msg);
							}
						}).start();
					}
					// The new values are broadcast at once and the header redrawn before either
					// request finishes.
					Intent in = new Intent("collect_change");
					in.putExtra("extra_aid", SecretApp.currentSecret.id);
					in.putExtra("extra_collect_status", SecretApp.currentSecret.attention_status);
					in.putExtra("extra_collect_num", SecretApp.currentSecret.attention_num);
					SpecificArticleActivity.this.sendBroadcast(in);
					resetHeaderData();
				}
			});
		}
	}

	/**
	 * Shows the tips_up layout as a short toast at the top; the report methods call it right after
	 * starting their request, not when it ends.
	 */
	public static void reportOver(Context context) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tips_up_view = inflater.inflate(R.layout.tips_up, null);
		toast.setView(tips_up_view);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The author gets three items (first item, delete, cancel), anyone else two (first item,
	 * cancel); the tap is dispatched on the item count. In the two-item menu the first item sends
	 * DELETE to feed/<id>, sets result 100 and finishes whatever the outcome. In the three-item
	 * menu the first item calls the remove URL and finishes whatever the outcome, the second calls
	 * the delete URL and clears the local caches only on success.
	 */
	protected void showMoreDialog() {
		final CharSequence[] sequences;
		String content1 = this.getString(R.string.delsecret_str1);
		String content2 = this.getString(R.string.cancel_back);
		String content3 = this.getString(R.string.delete_this_secret);
		if(SecretApp.currentSecret.uid == SecretApp.getUserId(context)) {
			sequences = new CharSequence[]{content1, content3, content2};
		}else{
			sequences = new CharSequence[]{content1, content2};
		}
		new AlertDialog.Builder(this)
				.setItems(sequences, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if(sequences.length == 2) {
							switch (item) {
								case 0:
									try {
										final int itemId = SecretApp.currentSecret.id;
										// Path relative to the base URLs, e.g. feed/42 for article
										// 42.
										final String URL = "feed/" + itemId;
										SpecificArticleActivity.this.waitingDialog.show();
										final Handler handler = new Handler() {
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												SpecificArticleActivity.this.waitingDialog.dismiss();
												// Result 100 and finish() follow the request whether
												// or not it threw.
												SpecificArticleActivity.this.setResult(100);
												SpecificArticleActivity.this.finish();
											}
										};

										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													NetUtil.delete(SpecificArticleActivity.this, Contants.BASE_URL_ARR, URL, "DELETE", "");
												} catch (Exception e) {
													e.printStackTrace();
												}
												handler.sendMessage(new Message());
											}
										}).start();
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case 1:
									dialog.cancel();
									break;
							}
						}else {
						switch (item) {
							case 0:
								try {
									final Handler handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											SpecificArticleActivity.this.waitingDialog.dismiss();
											finish();
										}
									};
									SpecificArticleActivity.this.waitingDialog.show();
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												// Errors are only logged; the handler below runs and
												// closes the screen either way.
												NetUtil.get(getContext(), Contants.BASE_URL_ARR, Contants.getRemoveMyArticleUrl(SecretApp.currentSecret.id));
											} catch (Exception e) {
												e.printStackTrace();
											}
											handler.sendMessage(new Message());
										}
									}).start();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1:
								try {
									final int itemId = SecretApp.currentSecret.id;
									SpecificArticleActivity.this.waitingDialog.show();
									final Handler handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											SpecificArticleActivity.this.waitingDialog.dismiss();
											try {
												// A JSONException here skips the remaining steps,
												// including the toast and finish().
												CacheData.removeSecretFromCache(SpecificArticleActivity.this, itemId);
												deleteArticleFromCache(itemId);
												addToDeletedArticleCache(itemId);
												Toast.makeText(SpecificArticleActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
												finish();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									};
									// The delete request runs off the main thread; the handler
									// clears caches and finishes only when the answer parses as
									// JSON.
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												// An empty answer (no network, no HTTP 200) does not parse and counts as a failure.
												new JSONObject(NetUtil.get(getContext(), Contants.BASE_URL_ARR, Contants.getDeletaMyArticleUrl(SecretApp.currentSecret.id)));
											} catch (Exception e) {
												e.printStackTrace();
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														SpecificArticleActivity.this.waitingDialog.dismiss();
														Toast.makeText(SpecificArticleActivity.this, getString(R.string.err_network), Toast.LENGTH_LONG).show();
													}
												});
												// Returning here skips the success message, so the
												// screen and the caches stay as they were.
												return;
											}
											handler.sendMessage(new Message());
										}
									}).start();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 2:
								dialog.cancel();
								break;
						}
					}
					}
				})
				.show();
	}

	//举报秘密
	public static void  reportArticle(final Activity context, final int id){
		// A Chinese locale ("zh" anywhere in the language code) shows a DialogUtils dialog; any
		// other locale shows an AlertDialog. Both send the same reason code for the same text,
		// e.g. report_content5 sends 9 in either dialog.
		if(SystemUtils.getLocalLanguage(context).indexOf("zh") != -1) {
			// Paired by index with the title array below: the first entry (the title) and the last
			// do nothing; the others send reason codes 3, 1, 4, 2, 5 and 9 for report_content3, 1,
			// 7, 4, 2 and 5.
			View.OnClickListener[] listeners ={
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					},  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context, id, 3);
				}
			},
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context,  id, 1);
				}
			},
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context,  id, 4);
				}
			},  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context, id, 2);
				}
			},  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context,  id, 5);
				}
			}, 	new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context,  id, 9);
				}
			},  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}};
			String[] title = {context.getString(R.string.report_title), context.getString(R.string.report_content3), context.getString(R.string.report_content1), context.getString(R.string.report_content7), context.getString(R.string.report_content4), context.getString(R.string.report_content2), context.getString(R.string.report_content5), context.getString(R.string.report_content6)};

			DialogUtils.showDialog(context, true, title, listeners);
		} else {
		String title = context.getString(R.string.report_title);
		String r1 = context.getString(R.string.report_content1);
		String r2 = context.getString(R.string.report_content2);
		String r3 = context.getString(R.string.report_content3);
		String r4 = context.getString(R.string.report_content4);
		String r5 = context.getString(R.string.report_content5);
		String r6 = context.getString(R.string.report_content6);
		String r7 = context.getString(R.string.report_content7);
		// Seven items; index 6 (report_content6) only closes the dialog.
		final CharSequence[] item = {r7, r5, r3, r4, r1, r2, r6};

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(item, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 6) {
							dialog.cancel();
						} else {
							try {
								final String URL = Contants.getUrlForReportArticle(id);
								// 列表项对应的举报原因代码
								int[] array = {4, 9, 3, 2,1, 5};
								// Index which selects the code from the array above: which 1
								// (report_content5) sends {"reason":9}, which 4 (report_content1)
								// sends {"reason":1}.
								final String contents = "{\"reason\":"+array[which]+"}";
								new Thread(new Runnable(){
									@Override
									public void run() {
										try{
											NetUtil.doRequest(context, Contants.BASE_URL_ARR, URL, "POST", contents);
										} catch(Exception e) {
											e.printStackTrace();
										}
									}

								}).start();

								// The confirmation toast appears as soon as the request thread
								// starts.
								reportOver(context);
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).show();
		}
	}

	/**
	 * Posts {"reason":N} for the article on a background thread and shows the confirmation toast
	 * at once; request errors are only logged.
	 */
	public static void reportArticle(final Context context, final int id, int reportReason){
		final String URL = Contants.getUrlForReportArticle(id);
		final String contents = "{\"reason\":"+reportReason+"}";
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					NetUtil.doRequest(context, Contants.BASE_URL_ARR, URL, "POST", contents);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		}).start();

		reportOver(context);
	}

	/**
	 * Appends the id to the JSON array stored under "deleted_attentions" in the "secret_app"
	 * preferences; an absent key starts from "[]". The same id can be appended more than once.
	 */
	private void addToDeletedArticleCache(int articleId){
        try {
            SharedPreferences deletedPref =  mSharedPreferences ;


            // A stored value that is not a JSON array throws here and is only logged, leaving the
            // stored list unchanged.
            JSONArray deleteArray = new JSONArray(deletedPref.getString("deleted_attentions", "[]"));
            SharedPreferences.Editor deletedEditor = deletedPref.edit();
            deleteArray.put(articleId);
            deletedEditor.putString("deleted_attentions", deleteArray.toString());
            deletedEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
	/**
	 * Rewrites the "article_cache" file without the entries whose id equals articleId:
	 * [{"id":5},{"id":9}] with 5 removed becomes [{"id":9}]. Empty content leaves the file
	 * untouched; malformed JSON throws to the caller. Entries without an id read as 0 and are kept
	 * unless articleId is 0.
	 */
	private void deleteArticleFromCache(int articleId) throws JSONException {
        String content = CacheData.getCacheDataContent(this, "article_cache");
	        if (content.length() != 0) {
				JSONArray jsonArray = new JSONArray(content);
				 JSONArray tmpJSONArray = new JSONArray();
					for (int i = 0; i < jsonArray.length(); i++) {
						if (jsonArray.getJSONObject(i).optInt("id") != articleId) {
							tmpJSONArray.put(jsonArray.getJSONObject(i));
						}
					}
				FileUtils.saveContentToSD(this, tmpJSONArray.toString(), "article_cache");
			}
	}


	/**
	 * True when the signed-in user's id equals the article's uid; isLz gives the same answer.
	 */
	private boolean isLZ(){
        if(SecretApp.currentSecret.uid == SecretApp.getUserId(context)){
            return true;
        }else{
            return false;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		if (mediaPlayerPublishSucceed != null) {
			mediaPlayerPublishSucceed.release();
		}
	}
	
	/**
	 * Muted hours run from the start hour for lastHours hours, both read from preferences. Without
	 * wrap-around, start 9 and 3 hours mute 9 to 11. Past midnight, start 22 and 8 hours: hour 23
	 * is above the start and muted; hour 5 gives endHour 30 % 24 = 6 and 6 >= 5 mutes; hour 7 is
	 * not muted.
	 */
	private boolean isInMuteDuration(){
		Calendar calendar = Calendar.getInstance();//获取当前时间，精确到毫秒
		int startHour = mSharedPreferences.getInt("start_time_seek_bar_process", 0);  
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int lastHours = mSharedPreferences.getInt("end_time_seek_bar_process", 0);  
		boolean isMute = false;
		
		int endHour;
		if(startHour+lastHours < 24){
			if(startHour <= hour  && startHour+lastHours > hour){
				isMute = true;
			}
		}else{
			if(hour <= startHour){
				if(hour == startHour){
					isMute = true;
				}else{
					endHour = (startHour + lastHours) % 24;
					if(endHour >= hour){
						isMute = true;
					}
				}
			}else{
				isMute = true;
			}
		}
		return isMute;
	}
	
	//初始化底部按钮布局
	private void initBottomButtonView() {
		// Binds the bottom bar and both reply boxes, writes the initial counters, hides share for
		// non-Chinese languages, wires the listeners through initBottomButtonVisibility and sets
		// the location label. It must run before initHeaderView, whose resetNightMode and
		// resetHeaderData write to these views.
		text_view_append_secret_bottom = (TextView)findViewById(R.id.text_view_append_secret_bottom);
		
		layout_reply = findViewById(R.id.layout_reply);
		layout_bottom_buttons = findViewById(R.id.layout_bottom_buttons);
		image_button_collect = (Button)findViewById(R.id.image_button_collect);
		image_button_reply = (Button)findViewById(R.id.image_button_reply);
		image_button_share = (Button)findViewById(R.id.image_button_share);
		image_view_bottom_seperator = (ImageView)findViewById(R.id.image_view_bottom_seperator);
		
		layout_reply_normal = findViewById(R.id.layout_reply_normal);
		edit_text_content = (EditText)findViewById(R.id.edit_text_content);
		layout_reply_content = findViewById(R.id.layout_reply_content);
		image_button_send = (Button)findViewById(R.id.image_button_send);
		image_view_bottom_button_high_light = (ImageView)findViewById(R.id.image_view_bottom_button_high_light);
		
		button_collect_text = (TextView)findViewById(R.id.button_collect_text);
		comment_text = (TextView)findViewById(R.id.comment_text);
		button_hug_text = (TextView)findViewById(R.id.button_hug_text);
		bottom_view1 = findViewById(R.id.bottom_view1);
		bottom_view2 = findViewById(R.id.bottom_view2);
		
		layout_reply_focus = findViewById(R.id.layout_reply_focus);
		edit_text_content_focus = (EditText)findViewById(R.id.edit_text_content_focus);
		image_button_send_focus = (Button)findViewById(R.id.image_button_send_focus);
		
		layout_button_collect = findViewById(R.id.layout_button_collect);
		layout_button_reply = findViewById(R.id.layout_button_reply);
		layout_button_share = findViewById(R.id.layout_button_share);
		
		button_collect_text.setText(String.valueOf(SecretApp.currentSecret.attention_num));
		button_hug_text.setText(String.valueOf(SecretApp.currentSecret.hug_num));
		// The share button is hidden when the device language is not Chinese.
		if(!SystemUtils.isChineseLanguage(this)){
			layout_button_share.setVisibility(View.GONE);
		}

		//发布位置
		layout_publish_bottom_setting = findViewById(R.id.layout_publish_bottom_setting);
		initBottomButtonVisibility();
		text_view_position = (TextView)findViewById(R.id.text_view_position);
		// The label reads in_the_moon when the location is hidden or locating failed, otherwise
		// the current address.
		if(Publish.hideLocation(getContext()) == 1 || !Contants.isLocateSuccess()) {
			text_view_position.setText(getString(R.string.in_the_moon));
		} else {
			text_view_position.setText(Contants.getAddress(getContext()));
		}
		// The choice sets Publish.setHideLocation to 0 (show address) or 1 (hide); the sends pass
		// hideLocation() == 1, and handlerSendComment fills or clears the local comment's place
		// from the same setting. After each choice the label is recomputed, and an empty address
		// also reads in_the_moon.
		layout_publish_bottom_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Contants.isLocateSuccess()) {
					Toast.makeText(getContext(), getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
				} else {
					String[] title = {Contants.getAddress(getContext()), getString(R.string.hide_in_moon)};

					View.OnClickListener[] listeners ={
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Publish.setHideLocation(getContext(),0);
									if(Publish.hideLocation(getContext()) == 1 || Contants.getAddress(getContext()).length() == 0) {
										text_view_position.setText(getString(R.string.in_the_moon));
									} else {
										text_view_position.setText(Contants.getAddress(getContext()));
									}
								}
							},  new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Publish.setHideLocation(getContext(),1);
							if(Publish.hideLocation(getContext()) == 1 || Contants.getAddress(getContext()).length() == 0) {
								text_view_position.setText(getString(R.string.in_the_moon));
							} else {
								text_view_position.setText(Contants.getAddress(getContext()));
							}
						}
					}};
					DialogUtils.showDialog(getContext(), title, listeners);
				}
			}
		});
	}

    /**
     * More menu. The author gets append, delete (after a confirmation), a toggle between own
     * comments and all comments, and cancel. Other users get say hello, report, share (Chinese
     * only), reply, the same toggle and cancel. Colours follow the day theme when night mode is
     * off.
     */
    private void onClickMore() {
        if (isLZ()) {
            View dialogView = inflater.inflate(R.layout.dialog_on_click_more_my, null);
            final Dialog dialog = showDialog(dialogView);

            View layout_append = dialogView.findViewById(R.id.layout_append);
            View layout_delete = dialogView.findViewById(R.id.layout_delete);
            View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
            View layout_self_comment_only = dialogView.findViewById(R.id.layout_self_comment_only);

            View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);

            TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
            TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
            TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
            TextView text_view4 = (TextView) dialogView.findViewById(R.id.text_view4);

            View seperator1 = dialogView.findViewById(R.id.seperator1);
            View seperator2 = dialogView.findViewById(R.id.seperator2);
            View seperator3 = dialogView.findViewById(R.id.seperator3);

            // The toggle's label shows the opposite of the current filter.
            if (selfCommentOnly) {
                text_view4.setText(getString(R.string.show_all_comment));
            } else {
                text_view4.setText(R.string.self_comment_only);
            }

            if (!ThemeSettingActivity.isNightMode(getContext())) {
                layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
                text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view4.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator3.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            }

            // Switching the filter reloads the list from page 1.
            layout_self_comment_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selfCommentOnly) {
                        showAllComment();
                    } else {
                        showSelfCommentOnly();
                    }
                    dialog.dismiss();
                }

            });

            // Append needs login and goes through openReplyActivity, which refuses while the
            // article is still queued for sending.
            layout_append.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    someThingNeedLogin(new NeedLoginListener() {
                        @Override
                        public void canGo() {
                            openReplyActivity();
                        }
                    });
                }
            });

            layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation's second button does nothing, leaving the article in place.
                    DialogUtils.showAlertDialog(getContext(), getString(R.string.sure_to_delete_secret), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // The id is captured before the thread starts and used for the
                                // cache cleanup once the request succeeds.
                                final int itemId = SecretApp.currentSecret.id;

                                waitingDialog.show();
                                final Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        waitingDialog.dismiss();
                                        try {
                                            // Removes the article from every local copy: the
                                            // CacheData cache, the article_cache file and the
                                            // deleted list in preferences.
                                            CacheData.removeSecretFromCache(SpecificArticleActivity.this, itemId);
                                            deleteArticleFromCache(itemId);
                                            addToDeletedArticleCache(itemId);

                                            Toast.makeText(SpecificArticleActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
                                            finish();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // The delete request runs off the UI thread. An empty
                                            // answer (no network, no HTTP 200) does not parse and
                                            // counts as a failure.
                                            new JSONObject(NetUtil.get(getContext(), Contants.BASE_URL_ARR, Contants.getDeletaMyArticleUrl(SecretApp.currentSecret.id)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    waitingDialog.dismiss();
                                                    Toast.makeText(SpecificArticleActivity.this, getString(R.string.err_network), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            return;
                                        }
                                        // The message is sent only when the request did not throw;
                                        // otherwise the waiting dialog is dismissed and the local
                                        // caches and the screen are left as they are.
                                        handler.sendMessage(new Message());
                                    }
                                }).start();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }

                    });

                    // The more menu closes as soon as the confirmation is shown.
                    dialog.dismiss();
                }
            });
            layout_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.layout_hahae);
            String article = article_content.getText().toString();
            article_content.setText(article);
            // Menu for users other than the author, built in a plain Dialog that closes on a tap
            // outside it.
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_article_more, null);
            final Dialog dialog = new Dialog(getContext(), R.style.dialog);
            View layout_say_hello_dialog = dialogView.findViewById(R.id.layout_say_hello_dialog);
            View layout_report = dialogView.findViewById(R.id.layout_report);
            View layout_share = dialogView.findViewById(R.id.layout_share);
            View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
            View layout_reply = dialogView.findViewById(R.id.layout_reply);
            View layout_self_comment_only = dialogView.findViewById(R.id.layout_self_comment_only);

            View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);

            TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
            TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
            TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
            TextView text_view4 = (TextView) dialogView.findViewById(R.id.text_view4);
            TextView text_view5 = (TextView) dialogView.findViewById(R.id.text_view5);
            TextView text_view6 = (TextView) dialogView.findViewById(R.id.text_view6);

            View seperator1 = dialogView.findViewById(R.id.seperator1);
            View seperator2 = dialogView.findViewById(R.id.seperator2);
            View seperator3 = dialogView.findViewById(R.id.seperator3);
            View seperator4 = dialogView.findViewById(R.id.seperator4);
            View seperator5 = dialogView.findViewById(R.id.seperator5);

            if (!ThemeSettingActivity.isNightMode(getContext())) {
                layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
                text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view4.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view5.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view6.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator3.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator4.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator5.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            }

            // The toggle's label shows the opposite of the current filter.
            if (selfCommentOnly) {
                text_view5.setText(getString(R.string.show_all_comment));
            } else {
                text_view5.setText(R.string.self_comment_only);
            }

            layout_self_comment_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selfCommentOnly) {
                        showAllComment();
                    } else {
                        showSelfCommentOnly();
                    }
                    dialog.dismiss();
                }

            });
            layout_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    someThingNeedLogin(new NeedLoginListener() {
                        @Override
                        public void canGo() {
                            openReplyActivity();
                        }
                    });
                }
            });

            if (!SystemUtils.isChineseLanguage(getContext())) {
                layout_share.setVisibility(View.GONE);
            }

            // Same checks as the header's say-hello button: login, pending hint, strangers blocked
            // when stranger_information_switch is 0, server permission for other strangers, and
            // direct access for friends.
            layout_say_hello_dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    someThingNeedLogin(new NeedLoginListener() {
                        @Override
                        public void canGo() {
                            if (Contants.needShowHint(getContext())) {
                                layout_hint.setVisibility(View.VISIBLE);
                            } else {
                                if (!SecretApp.isFriend(getContext(), SecretApp.currentSecret.uid) && SecretApp.currentSecret.stranger_information_switch == 0) {
                                    showShortToast(getString(R.string.forbid_stranger_message_hint));
                                } else {
                                    if (!SecretApp.isFriend(getContext(), SecretApp.currentSecret.uid)) {
                                        SecretClient.get_conversation_permission(getSelf(), SecretApp.currentSecret.id,
                                                new SimpleJSONResponseHandler() {

                                                    @Override
                                                    public void success(JSONObject response) {
                                                        performConversation();
                                                    }

                                                    @Override
                                                    public void networkFail() {
                                                        // do nothing
                                                    }

                                                    @Override
                                                    public void logicalFail(int code) {
                                                        // do nothing
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        // do nothing
                                                    }

                                                });
                                    } else {
                                        performConversation();
                                    }

                                }

                            }

                        }
                    });

                }
            });

            // Opens the report dialog for this article and closes the menu.
            layout_report.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportArticle(getContext(), SecretApp.currentSecret.id);
                    dialog.dismiss();
                }
            });
            layout_share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the shared share dialog with this activity's QQ and Weibo handles.
                    ShareUtils.showShareDialog(false, SecretApp.currentSecret, SpecificArticleActivity.this, mTencent, weibo, ssoHandler,
                            false, null);
                    dialog.dismiss();
                }
            });
            layout_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(dialogView);
            dialog.show();
        }
    }

    /**
     * Opens the say-hello dialog for the author unless the article is deleted, which shows
     * layout_has_delete and a toast, or the author is a psychologist (doctor 1), which only shows
     * a toast. The article content goes along with the message type for articles.
     */
    private void performConversation() {
        if (deleted == 1) {
            layout_has_delete.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.GONE);
            Toast.makeText(getContext(), getString(R.string.article_remove_hint), Toast.LENGTH_SHORT).show();
        } else if (SecretApp.currentSecret.doctor == 1) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.can_not_say_hello_to_psychologist), Toast.LENGTH_SHORT).show();
        } else {
            SayHelloUtils.openSayHelloDialog(getContext(), SecretApp.currentSecret.login, SecretApp.currentSecret.uid,
                    SecretApp.currentSecret.birthday, SecretApp.currentSecret.gender, waitingDialog,
                    ConversationActivityForRongYun.MESSAGE_TYPE_ARTICLE, SecretApp.currentSecret.getContent(getContext()));
            if (showHello) {
                StatService.onEvent(context, "215", "near hello", 3);
            }
        }
    }

    /**
     * Both toggles reload through LoadNetData, which starts again from page 1.
     */
    private void showSelfCommentOnly() {
        selfCommentOnly = true;
        LoadNetData();
    }

    private void showAllComment() {
        selfCommentOnly = false;
        LoadNetData();
    }

    /**
     * setBackgroundResource can replace a view's padding with the drawable's own padding, so the
     * four values are read first and put back after the background change.
     */
    private void setBackgroundAndResetPadding(View view, int resourceId) {
        int bottom = view.getPaddingBottom();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int left = view.getPaddingLeft();

        view.setBackgroundResource(resourceId);

        view.setPadding(left, top, right, bottom);
    }

    /**
     * Sets the starting bar state (buttons shown, normal reply box hidden) and wires the draft
     * cache, the collect, share and reply buttons, the tap on the collapsed box and both send
     * buttons.
     */
    private void initBottomButtonVisibility() {
        layout_reply_normal.setVisibility(View.GONE);
        layout_bottom_buttons.setVisibility(View.VISIBLE);

        // Runs on every change in the focused box: empty text deletes this article's draft, other
        // text stores it with is_lz true and the current @ target, so closing and reopening the
        // screen restores it.
        edit_text_content_focus.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ReplyCacheUtil replyCacheUtil = ReplyCacheUtil.getInstance();
                if (s.toString().length() == 0) {
                    replyCacheUtil.delete(SpecificArticleActivity.this, SecretApp.currentSecret.id);
                } else {
                    replyCacheUtil.cache(SpecificArticleActivity.this, SecretApp.currentSecret.id, true, atUid, atCommentId,
                            atLogin, s.toString());
                }

            }

        });

        // Counted as a statistics event before the same collect toggle as in the header.
        layout_button_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(SpecificArticleActivity.this, "212",
                        "from bottom bar", 2);
                onClickCollect();
            }
        });

        // Double role: the author's button opens Publish to post a new article linked by
        // extra_previous_id, with request code 100; for anyone else it toggles the hug with the
        // same flow as the header button.
        layout_button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecretApp.currentSecret.uid == SecretApp.getUserId(getContext())) {
                    Intent publish_i = new Intent(getContext(), Publish.class);
                    publish_i.putExtra("status", Publish.STATUS_POST_ARTICLE);
                    publish_i.putExtra("extra_previous_id", SecretApp.currentSecret.id);
                    startActivityForResult(publish_i, 100);
                    overridePendingTransition(R.anim.roll_bottom_to_middle,
                            R.anim.hold);
                } else {
                    StatService.onEvent(SpecificArticleActivity.this, "212",
                            "article bottom bar", 1);
                    if (SecretApp.currentSecret.uid != SecretApp.getUserId(SpecificArticleActivity.this)) {
                        if (SecretApp.currentSecret.hug_status == 0) {
                            // The hug state and count are changed locally before the request is
                            // sent, and rolled back when the request fails.
                            SecretApp.currentSecret.hug_status = 1;
                            SecretApp.currentSecret.hug_num++;

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // An empty answer (no network, no HTTP 200) does not parse
                                        // and counts as a failure.
                                        new JSONObject(NetUtil.get(SpecificArticleActivity.this,
                                                Contants.BASE_URL_ARR, Contants
                                                        .getAddHugUrl(SecretApp.currentSecret.id)));
                                        addHugHandler.sendMessage(new Message());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        runOnUiThread(undoHug);
                                    }
                                }
                            }).start();
                        } else {
                            // Removing lowers the count before the request and is not rolled back
                            // on failure.
                            SecretApp.currentSecret.hug_status = 0;
                            SecretApp.currentSecret.hug_num--;

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        NetUtil.get(SpecificArticleActivity.this,
                                                Contants.BASE_URL_ARR, Contants
                                                        .getCancelHugUrl(SecretApp.currentSecret.id));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // Sent right away; it redraws the header with the lowered count.
                            removeHugHandler.sendMessage(new Message());
                        }
                        // Broadcast at once with the new values; this activity's receiver picks it
                        // up and redraws the header too.
                        Intent intent = new Intent("hug_change");
                        intent.putExtra("extra_aid", SecretApp.currentSecret.id);
                        intent.putExtra("extra_hug_status", SecretApp.currentSecret.hug_status);
                        intent.putExtra("extra_hug_num", SecretApp.currentSecret.hug_num);
                        sendBroadcast(intent);
                    }
                }
            }
        });

        // Clears any @ target first so the reply is a plain one. The author gets the append screen
        // through openReplyActivity; other users get the focused reply box.
        layout_button_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atUid = 0;
                atCommentId = 0;
                atLogin = "";
                resetAtHint();
                if (SecretApp.currentSecret.uid == SecretApp.getUserId(SpecificArticleActivity.this)) {
                    StatService.onEvent(SpecificArticleActivity.this,
                            "204", "Append button bottom bar", 3);
                    openReplyActivity();
                } else {
                    StatService.onEvent(SpecificArticleActivity.this,
                            "203", "Comment button bottom bar", 4);
                    openFocusedReply();
                }
            }
        });

        // edit box on click event
        edit_text_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the collapsed box opens the focused box instead; returning true
                // consumes the touch, so the collapsed box itself never takes focus or shows the
                // keyboard.
                openFocusedReply();
                return true;
            }
        });

        // comment button event
        image_button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // atUid 0 sends a plain reply, any other value an @-reply with isLZ false.
                if (atUid == 0) {
                    onClickSend();
                } else {
                    onClickSendLZAt(atUid, atCommentId, false);
                }

            }
        });

        // comment button event
        image_button_send_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the collapsed box's send button.
                if (atUid == 0) {
                    onClickSend();
                } else {
                    onClickSendLZAt(atUid, atCommentId, false);
                }
            }
        });

    }


    /**
     * Restores the draft cached for this article into both boxes and places the cursor at its end.
     * An at_uid of -1 or empty content opens the normal box without a target; otherwise the box
     * opens with the cached @ target, chosen by is_lz.
     */
    private void initBottomButtonStatusThroughCache() {
        // init edit text status using cache
        ReplyCacheUtil replyCacheUtil = ReplyCacheUtil.getInstance();
        ReplyCache replyCache = replyCacheUtil.getCache(this, SecretApp.currentSecret.id);
        // Have cache
        if (replyCache != null) {
            edit_text_content.setText(replyCache.content);
            edit_text_content_focus.setText(replyCache.content);
            // Setting the focused box's text fires its TextWatcher, which stores the same draft
            // again.
            edit_text_content_focus.setSelection(replyCache.content.length());
            // restore the @-reply state, or a plain reply if there is none
            if (replyCache.at_uid == -1 || replyCache.content == null || replyCache.content.length() == 0) {
                openNormalReply(true);
            } else {
                if (replyCache.is_lz == 0) {
                    openNormalOtherAt(replyCache.at_login, replyCache.at_uid, replyCache.at_comment_id, true);
                } else {
                    openNormalLzAt(replyCache.at_login, replyCache.at_uid, replyCache.at_comment_id, true);
                }

            }
        }
    }
	
	public void openNormalOtherAt(String login, int uid, int commentId,boolean isClickFocused) {
		openNormalReply(isClickFocused);
		edit_text_content.setHint("@" + login);
		edit_text_content_focus.setHint("@" + login);
		atUid = uid;
		atLogin = login;
		atCommentId = commentId;
	}
	
	/**
	 * openFocusedReply clears the @ fields inside its login callback, so the target is assigned
	 * after that call.
	 */
	public void openFocusedOtherAt(final String login,final int uid,final int commentId) {
		openFocusedReply();
		edit_text_content.setHint("@" + login);
		edit_text_content_focus.setHint("@" + login);
		atUid = uid;
		atLogin = login;
		atCommentId = commentId;
	}
	
	public void openNormalLzAt(String login, int uid, int commentId,boolean isClickFocused) {
		openNormalReply(isClickFocused);
		edit_text_content.setHint("@" + login);
		edit_text_content_focus.setHint("@" + login);
		atUid = uid;
		atLogin = login;
		atCommentId = commentId;
	}

	/**
	 * Back first closes the message hint (marking it seen), then an open reply box (clearing the @
	 * target and returning to the bottom buttons); only when neither is open does the default
	 * handling run. Returns true when the key was used here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& layout_hint.getVisibility() == View.VISIBLE) {
			Contants.setOldMessageHint(getContext(),
					Contants.getNewMessageHint(getContext()));
			layout_hint.setVisibility(View.GONE);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The bottom buttons are hidden exactly when one of the reply boxes is open.
			if (layout_bottom_buttons.getVisibility() != View.VISIBLE) {
				atLogin = null;
				atUid = 0;
				replyDisplayStatus = 100;
				openNormalBottomButtons(false);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Sends an @-reply through NetUtil.publishComment with the target ids, location flag,
	 * reference flag, source and at_lzl_comment_id; the answer arrives in handlerSendComment,
	 * which closes the spinner shown here.
	 */
	public void onClickSendLZAt(int uid, int commentId,boolean isLZ) {
		// A reply whose text is only whitespace in both boxes is refused with a toast.
		if (edit_text_content_focus.getText().toString().trim().length() == 0
				&& edit_text_content.getText().toString().trim().length() == 0) {
			Toast.makeText(SpecificArticleActivity.this,
					R.string.can_not_send_empty_comment, Toast.LENGTH_SHORT)
					.show();
		} else {

			// Hints are cleared before sending, so the old "@login" hint does not linger while the
			// request runs.
			edit_text_content.setHint("");
			edit_text_content_focus.setHint("");
			waitingDialog.show();
			NetUtil.publishComment(getContext(), handlerSendComment,
					SecretApp.currentSecret.id, edit_text_content_focus
							.getText().toString(), Publish
							.hideLocation(getContext()) == 1, isLZ, uid, commentId,is_reference,
					from, at_lzl_comment_id);
		}
	}

	/**
	 * Sends a plain reply with the focused box's text, the location flag and the source;
	 * handlerSendComment receives the result.
	 */
	public void onClickSend() {
		if (edit_text_content_focus.getText().toString().trim().length() == 0
				&& edit_text_content.getText().toString().trim().length() == 0) {
			Toast.makeText(SpecificArticleActivity.this,
					R.string.can_not_send_empty_comment, Toast.LENGTH_SHORT)
					.show();
		} else {

			edit_text_content.setHint("");
			edit_text_content_focus.setHint("");
			waitingDialog.show();
			NetUtil.publishNormalComment(getContext(), handlerSendComment,
					SecretApp.currentSecret.id, edit_text_content_focus
							.getText().toString(), Publish
							.hideLocation(getContext()) == 1, from);
		}
	}

	/**
	 * Returns the bar to the buttons: the whole reply area is hidden and both boxes with it. With
	 * first false the keyboard is hidden through the focused view's window token, which needs a
	 * focused view.
	 */
	public void openNormalBottomButtons(boolean first) {
		layout_reply.setVisibility(View.GONE);

		replyDisplayStatus = 100;
		layout_bottom_buttons.setVisibility(View.VISIBLE);
		layout_reply_normal.setVisibility(View.GONE);
		layout_reply_focus.setVisibility(View.GONE);
		if (!first) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
	}

	/**
	 * Acts only when the focused box is visible or the caller forces it: the focused box is
	 * swapped for the normal one, the keyboard hidden, and the focused box's text copied over so
	 * both show the same draft.
	 */
	public void openNormalReply(boolean isClickFocused) {
		replyDisplayStatus = 101;
		if (layout_reply_focus.getVisibility() == View.VISIBLE
				|| isClickFocused) {
			layout_reply.setVisibility(View.VISIBLE);
			layout_reply_focus.setVisibility(View.GONE);

			layout_reply_normal.setVisibility(View.VISIBLE);
			layout_bottom_buttons.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_text_content_focus
					.getWindowToken(),
					0);

			edit_text_content.setText(edit_text_content_focus.getText());
			LogD(edit_text_content.getText().toString());
		}
	}

	/**
	 * Without a target the hints address the author, the focused box adding the author's login;
	 * with one they read "@" plus atLogin.
	 */
	public void resetAtHint() {
		if (atLogin == null || atLogin.length() == 0) {
			edit_text_content.setHint("@楼主 " + getString(R.string.reply_lz));
			edit_text_content_focus.setHint("@楼主 " + SecretApp.currentSecret.login
					+ " " + getString(R.string.reply_lz));
		} else {
			edit_text_content.setHint("@" + atLogin);
			edit_text_content_focus.setHint("@" + atLogin);
		}
	}

	/**
	 * Reply aimed at a specific comment or lzl entry; requires login, and replying to oneself is
	 * refused. The target fields are set before the network check, so they stay set even when the
	 * offline toast is shown. On success the focused box opens with the keyboard.
	 */
	public void openFocusedReplyComment(final String login,final int uid,final int commentId,final int at_lzl_comment_id,final boolean is_reference_pa) {
		someThingNeedLogin(new NeedLoginListener() {

			@Override
			public void canGo() {
				if (uid == SecretApp.getUserId(getContext())) {
					Toast.makeText(getContext(), getString(R.string.can_not_reply_yourself), Toast.LENGTH_SHORT)
							.show();
				} else {
					SpecificArticleActivity.this.atUid = uid;
					SpecificArticleActivity.this.atLogin = login;
					// Only this path sets at_lzl_comment_id; the other @-reply methods leave its
					// previous value.
					SpecificArticleActivity.this.at_lzl_comment_id = at_lzl_comment_id;
					SpecificArticleActivity.this.atCommentId = commentId;
					resetAtHint();
					if (!HttpUtils_2.isNetworkConnected(getContext())) {
						Toast.makeText(getContext(), R.string.err_network,
								Toast.LENGTH_SHORT).show();
					} else {
						replyDisplayStatus = 102;
						layout_reply.setVisibility(View.VISIBLE);

						edit_text_content.setHint("@" + login);
						edit_text_content_focus.setHint("@" + login);
						SpecificArticleActivity.this.atUid = uid;
						SpecificArticleActivity.this.atLogin = login;
						SpecificArticleActivity.this.atCommentId = commentId;
						SpecificArticleActivity.this.is_reference = is_reference_pa;
						layout_reply_focus.setVisibility(View.VISIBLE);
						layout_reply_normal.setVisibility(View.GONE);
						layout_bottom_buttons.setVisibility(View.GONE);
						// The focused box takes focus before showSoftInput, which uses the
						// window's current focus.
						edit_text_content_focus.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(getWindow().getCurrentFocus(),
								InputMethodManager.SHOW_FORCED);
					}
				}
			}
		});
	}
	
	/**
	 * Reply to the comment at index i of commentsDataSource; the author may always reply, others
	 * only when canComment(i) allows.
	 */
	public void openFocusedReplyComment(final int i) {

		someThingNeedLogin(new NeedLoginListener() {
			@Override
			public void canGo() {
				if (!HttpUtils_2.isNetworkConnected(getContext())) {
					Toast.makeText(getContext(), R.string.err_network,
							Toast.LENGTH_SHORT).show();
				} else {
					replyDisplayStatus = 102;
					layout_reply.setVisibility(View.VISIBLE);
					if (SecretApp.currentSecret.uid == SecretApp.getUserId(context) || canComment(i)) {
						// The target comes from the comment itself: its login, user_id and
						// comment_id.
						String login = commentsDataSource.get(i).login;
						int uid = commentsDataSource.get(i).user_id;
						int commentId = commentsDataSource.get(i).comment_id;

						edit_text_content.setHint("@" + login);
						edit_text_content_focus.setHint("@" + login);
						SpecificArticleActivity.this.atUid = uid;
						SpecificArticleActivity.this.atLogin = login;
						SpecificArticleActivity.this.atCommentId = commentId;
						is_reference = false;
						layout_reply_focus.setVisibility(View.VISIBLE);
						layout_reply_normal.setVisibility(View.GONE);
						layout_bottom_buttons.setVisibility(View.GONE);
						edit_text_content_focus.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(getWindow().getCurrentFocus(),
								InputMethodManager.SHOW_FORCED);
					} else {
						
						String error_info = getContext().getString(R.string.can_not_comment_for_now);
						Toast.makeText(getContext(), error_info, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

	}

	/**
	 * Plain reply to the article after login. The @ fields are cleared first. The author may
	 * always reply; others need canComment(), otherwise a toast explains that commenting is not
	 * possible now.
	 */
	public void openFocusedReply() {
		someThingNeedLogin(new NeedLoginListener() {

			@Override
			public void canGo() {
				atUid = 0;
				atLogin = "";
				atCommentId = 0;
				is_reference = false;
				if (!HttpUtils_2.isNetworkConnected(getContext())) {
					Toast.makeText(getContext(), R.string.err_network,
							Toast.LENGTH_SHORT).show();
				} else {
					replyDisplayStatus = 102;
					layout_reply.setVisibility(View.VISIBLE);
					if (SecretApp.currentSecret.uid == SecretApp.getUserId(context)) {
						layout_reply_focus.setVisibility(View.VISIBLE);
						layout_reply_normal.setVisibility(View.GONE);
						layout_bottom_buttons.setVisibility(View.GONE);
						edit_text_content_focus.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(getWindow().getCurrentFocus(),
								InputMethodManager.SHOW_FORCED);
					} else if (canComment()) {
						layout_reply_focus.setVisibility(View.VISIBLE);
						layout_reply_normal.setVisibility(View.GONE);
						layout_bottom_buttons.setVisibility(View.GONE);
						edit_text_content_focus.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(getWindow().getCurrentFocus(),
								InputMethodManager.SHOW_FORCED);
					} else {
						
						String error_info = getString(R.string.can_not_comment_for_now);
						Toast.makeText(getContext(), error_info, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Binds the activity-level views, builds the list footer from load_more and the empty
	 * fakeView, sets the push panel, title and listeners, then adds the two footers and the header
	 * to the list. The header must already be inflated by initHeaderView, and the adapter is set
	 * in onCreate only after these additions.
	 */
	private void initView() {
		seperator_bottom = findViewById(R.id.seperator_bottom);
		layout_hint = findViewById(R.id.layout_hint);

		// The message hint starts hidden; the say-hello flows show it when Contants.needShowHint
		// is true, and its OK button or back marks it seen.
		layout_hint.setVisibility(View.GONE);
		text_view_hint_ok = (TextView) findViewById(R.id.text_view_hint_ok);
		text_view_hint_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_hint.setVisibility(View.GONE);
				Contants.setOldMessageHint(getContext(),
						Contants.getNewMessageHint(getContext()));
			}
		});

		TextView text_hint = (TextView) findViewById(R.id.text_hint);
		text_hint.setText(Contants.getNewMessageHint(getContext()));
		
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		bg2 = findViewById(R.id.bg2);

		image_view_location = (ImageView) findViewById(R.id.image_view_location);

		layout_buton_bottom = findViewById(R.id.layout_buton_bottom);

		layout_push_setting = findViewById(R.id.layout_push_setting);

		bottom_dislike = findViewById(R.id.bottom_dislike);
		bottom_like = findViewById(R.id.bottom_like);
		return_back = findViewById(R.id.return_back);
		title_view = (TextView) findViewById(R.id.title);
		backLayout = findViewById(R.id.layout_back);
		nextLayout = findViewById(R.id.layout_next);

		view = findViewById(R.id.return_back_extra);
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.load_more, null);
		layout_all_reply = list_footer.findViewById(R.id.layout_all_reply);
		// Leaves the single-comment view: commentId 0 drops comment_id from the URL and lets
		// scroll paging work again.
		layout_all_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentId = 0;
				LoadNetData();
			}
		});
		text_view_all_reply = (TextView) list_footer.findViewById(R.id.text_view_all_reply);

		image_view_fold = (ImageView) list_footer.findViewById(R.id.image_view_fold);

		seperator_top = list_footer.findViewById(R.id.seperator_top);
		seperator_bottom1 = list_footer.findViewById(R.id.seperator_bottom);
		text_view_loading = (TextView) list_footer.findViewById(R.id.text_view_loading);
		text_view_load_more = (TextView) list_footer.findViewById(R.id.text_view_load_more);

		action_next = (ImageButton) findViewById(R.id.action_next);
		emptyHintLayout = (RelativeLayout) list_footer.findViewById(R.id.empty_hint_layout);
		loadmore = (RelativeLayout) list_footer.findViewById(R.id.loadmore);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		loadmore_progressbar = (ProgressBar) list_footer.findViewById(R.id.loadmore_progressbar);
		empty_hint = (TextView) list_footer.findViewById(R.id.empty_hint);

		layout_top = findViewById(R.id.comment_top);
		layout_has_delete = (RelativeLayout) findViewById(R.id.layout_has_delete);
		text_has_delete = (TextView) findViewById(R.id.text_has_delete);
		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		commentListView = (ListView) findViewById(R.id.commentView);
		
		// Empty footer whose bottom edge the scroll listener compares with the list height to tell
		// that the end is truly reached.
		fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view,null);
		// The push panel shows only for a push launch with is_xxoo "1" while tag_push_setting is
		// still 0.
		if (isFromUmeng && isXXOO == 1 &&  mSharedPreferences.getInt("tag_push_setting",0) == 0) {
			layout_push_setting.setVisibility(View.VISIBLE);
		} else {
			layout_push_setting.setVisibility(View.GONE);
		}
		
		// Stores the like choice locally, swaps the push tags on a background thread (add
		// like_xxoo, delete dislike_xxoo) and sends push type 2 to the server; all results are
		// ignored and the panel closes at once.
		bottom_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Contants.setLikeXXOOTag(getContext());
				final PushAgent mPushAgent = PushAgent.getInstance(getContext());
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							mPushAgent.getTagManager().add("like_xxoo");
							mPushAgent.getTagManager().delete("dislike_xxoo");
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
				}).start();
				SecretClient.changePushType(getContext(), 2, new SimpleJSONResponseHandler() {
					
					@Override
					public void success(JSONObject response) {
					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void networkFail() {
						
					}
					
					@Override
					public void logicalFail(int err_code) {
						
					}
				});
				layout_push_setting.setVisibility(View.GONE);
			}
		});
		
		bottom_dislike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the like button: tags swapped the other way and push type 1 sent.
				Contants.setDislikeXXOOTag(getContext());
				final PushAgent mPushAgent = PushAgent.getInstance(getContext());
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							mPushAgent.getTagManager().add("dislike_xxoo");
							mPushAgent.getTagManager().delete("like_xxoo");
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
				}).start();
				SecretClient.changePushType(getContext(), 1, new SimpleJSONResponseHandler() {
					
					@Override
					public void success(JSONObject response) {
					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void networkFail() {
						
					}
					
					@Override
					public void logicalFail(int err_code) {
						
					}
				});
				layout_push_setting.setVisibility(View.GONE);
			}
		});
		
		// The title is the comment_title text followed by the article id, e.g. id 123 appended
		// directly; announcements (notice 1) show the announcement text instead.
		String param = getString(R.string.comment_title);
		param = param + SecretApp.currentSecret.id;
		if (SecretApp.currentSecret.notice == 1) {
			
			title_view.setText(R.string.announcement);
		} else {
			
			title_view.setText(param);
		}
		
		// These views share this activity's onClick, which dispatches on their ids.
		return_back.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		view.setOnClickListener(this);
		action_next.setOnClickListener(this);

		// The footer stays hidden until the first load finishes.
		list_footer.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.GONE);
		
		// The load-more row also works as a retry after a failed page.
		loadmore.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				loadRemainingItems();
			}
		});
		loadmore.setVisibility(View.GONE);
		empty_hint.setVisibility(View.GONE);
		empty_hint.setText(R.string.no_more_comments);
		emptyHintLayout.setOnClickListener(this);
		
		commentListView.addFooterView(list_footer,null,true);
		commentListView.addFooterView(fakeView);
		// The header is position 0 of the list, so comment index i sits at list position i + 1,
		// which openLzl and onActivityResult rely on.
		commentListView.addHeaderView(headerView,null,true);
		
		AnimationSet set = new AnimationSet(true);  
		Animation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(50);
        set.addAnimation(alphaAnimation);
        
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF, (float) 0.0,
        		Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(100);
        set.addAnimation(translateAnimation);

	}

    @Override
    public void finish() {
        overridePendingTransition(R.anim.roll_left_to_middle,
                R.anim.roll_middle_to_right);
        super.finish();
        // A push launch whose app was not otherwise running starts InstructionActivity in a new
        // task after this screen closes.
        if (isFromUmeng && !MainActivity.isAppRunning) {
            Intent it = new Intent(this, InstructionActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    /**
     * Back, its extra area and the title-bar back view share one path; layout_next and action_next
     * open the more menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
            case R.id.return_back:
            case R.id.return_back_extra: {
                // launch_type 3 starts MainActivity before leaving.
                if (getIntent().getIntExtra("launch_type", 0) == 3) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    // The synthetic BACK press first closes an open reply box through onKeyDown;
                    // finish() below then closes the screen in every case.
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

                } else {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
                finish();
                break;
            }
            case R.id.layout_next:
            case R.id.action_next:
                onClickMore();
                break;
            default:
                break;
        }

    }

    /**
     * Append or reply. Nothing happens while the article is still queued for sending. The author
     * opens Publish in append mode with request code 102; others open the focused reply box when
     * canComment() allows, otherwise a toast.
     */
    private void openReplyActivity() {
        if (SecretApp.currentSecret.is_cached_in_send_queue == 1) {
            Toast.makeText(this, "系统正在处理该秘密，请等待发送成功后再进行追加",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The @ target's login is cleared and the hints reset to address the author.
        atLogin = "";
        resetAtHint();
        final Intent intent = new Intent(this, Publish.class);
        if (SecretApp.currentSecret.uid == SecretApp.getUserId(context)) {
            intent.putExtra("status", Publish.STATUS_APPEND_SECRET);
            startActivityForResult(intent, 102);
        } else if (canComment()) {
            openFocusedReply();
        } else {
            final String error_info = getString(R.string.can_not_comment_for_now);
            Toast.makeText(this, error_info, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same test as isLZ.
     */
    private boolean isLz() {
        return SecretApp.currentSecret.uid == SecretApp.getUserId(context);
    }

    /**
     * Without a comment limit any comment may be answered; with it the comment at index decides
     * through its own canComment.
     */
    public boolean canComment(int index) {
        boolean b2 = true;
        if (!Contants.limitComment(getContext())) {
            return b2;
        } else {
            return commentsDataSource.get(index).canComment(getContext());
        }
    }


    /**
     * Without a comment limit always true; with it, true while left_permission is above 0: 1
     * allows a reply, 0 refuses.
     */
    public boolean canComment() {
        boolean b2 = true;
        if (!Contants.limitComment(getContext())) {
            return b2;
        } else {
            return left_permission > 0;
        }
    }

    /**
     * Scrolls comment index to the top (list position index + 1, past the header), then 500 ms
     * later, once the list has laid out its rows after the scroll, expands the row's lzl area and
     * wires its collapse button. A row not found as a child view is skipped.
     */
    private void openLzl(final int index) {
        final Comment comment = commentsDataSource.get(index);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                commentListView.setSelectionFromTop(index + 1, 0);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final View convertView = commentListView
                                .getChildAt(index + 1);
                        if (convertView != null) {
                            final View layout_lzl_loading = convertView
                                    .findViewById(R.id.layout_lzl_loading);
                            final View layout_lzl_normal = convertView
                                    .findViewById(R.id.layout_lzl_normal);
                            final View layout_lzl_hide_more = convertView
                                    .findViewById(R.id.layout_lzl_hide_more);
                            final LinearLayout layout_lzl_left = (LinearLayout) convertView
                                    .findViewById(R.id.layout_lzl_left);
                            final View layout_lzl_more_num = convertView
                                    .findViewById(R.id.layout_lzl_more_num);
                            final View layout_lzl_more = convertView
                                    .findViewById(R.id.layout_lzl_more);
                            // Rows without an lzl area are left as they are.
                            if (layout_lzl_left != null) {
                                layout_lzl_left.setVisibility(View.VISIBLE);
                                layout_lzl_more_num.setVisibility(View.GONE);
                                layout_lzl_hide_more.setVisibility(View.VISIBLE);
                                layout_lzl_loading.setVisibility(View.GONE);
                                // Collapsing works only while the expanded marker is visible; it
                                // then restores the folded look and scrolls back to the position
                                // the row stores under the key R.string.fake.
                                layout_lzl_more.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (layout_lzl_hide_more.getVisibility() == View.VISIBLE) {
                                            layout_lzl_left
                                                    .setVisibility(View.GONE);
                                            layout_lzl_hide_more
                                                    .setVisibility(View.GONE);
                                            layout_lzl_normal
                                                    .setVisibility(View.VISIBLE);
                                            layout_lzl_more_num
                                                    .setVisibility(View.VISIBLE);
                                            if (convertView != null) {
                                                final Object positionTag = convertView
                                                        .getTag(R.string.fake);
                                                if (positionTag != null) {
                                                    int position = ((Integer) positionTag)
                                                            .intValue();
                                                    commentListView
                                                            .setSelection(position);
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        }
                    }
                }, 500);

            }
        });

    }

    /**
     * Forwards results to the QQ and Weibo SDKs, sets result 100 for this screen's caller, then
     * updates the list by request code when the child returned 100: 101 adds SecretApp.postArticle
     * at the top, 103 adds it as an Lzl under the first comment by Publish.userId, 100 expands the
     * current user's comments or inserts it, 102 redraws the header after an append, and any other
     * code just refreshes.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        mTencent.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        setResult(100);
        if (requestCode == 101 && resultCode == 100) {
            commentsDataSource.add(0, SecretApp.postArticle);
            commentAdapter.notifyDataSetChanged();
            is_commented = 1;
        } else if (requestCode == 103 && resultCode == 100) {
            // Only the first comment whose author is Publish.userId receives the new Lzl.
            for (int n = 0; n < commentsDataSource.size(); n++) {
                Comment item = commentsDataSource.get(n);
                if (item.user_id != Publish.userId) {
                    continue;
                }
                Lzl lzl = new Lzl();
                lzl.content = SecretApp.postArticle.content;
                lzl.login = SecretApp.postArticle.login;
                lzl.created_at = SecretApp.postArticle.created_at;
                lzl.user_id = SecretApp.postArticle.user_id;
                item.lzl.add(lzl);
                openLzl(n);
                break;
            }
            commentAdapter.notifyDataSetChanged();
        } else if (requestCode == 100 && resultCode == 100) {
            // Every comment by the current user is expanded with the same delayed scroll as
            // openLzl; when none exists, the new comment is inserted at the top.
            boolean foundOwnComment = false;
            for (int n = 0; n < commentsDataSource.size(); n++) {
                Comment item = commentsDataSource.get(n);
                if (item.user_id != SecretApp.getUserId(context)) {
                    continue;
                }
                foundOwnComment = true;
                final int index = n;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        commentListView.setSelectionFromTop(index + 1, 0);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                final View convertView = commentListView
                                        .getChildAt(index + 1);
                                if (convertView != null) {
                                    final View layout_lzl_loading = convertView
                                            .findViewById(R.id.layout_lzl_loading);
                                    final View layout_lzl_normal = convertView
                                            .findViewById(R.id.layout_lzl_normal);
                                    final View layout_lzl_hide_more = convertView
                                            .findViewById(R.id.layout_lzl_hide_more);
                                    final LinearLayout layout_lzl_left = (LinearLayout) convertView
                                            .findViewById(R.id.layout_lzl_left);
                                    final View layout_lzl_more_num = convertView
                                            .findViewById(R.id.layout_lzl_more_num);
                                    final View layout_lzl_more = convertView
                                            .findViewById(R.id.layout_lzl_more);
                                    {
                                        layout_lzl_left
                                                .setVisibility(View.VISIBLE);
                                        layout_lzl_more_num
                                                .setVisibility(View.GONE);
                                        layout_lzl_hide_more
                                                .setVisibility(View.VISIBLE);
                                        layout_lzl_loading
                                                .setVisibility(View.GONE);
                                        layout_lzl_more
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (layout_lzl_hide_more
                                                                .getVisibility() == View.VISIBLE) {
                                                            layout_lzl_left
                                                                    .setVisibility(View.GONE);
                                                            layout_lzl_hide_more
                                                                    .setVisibility(View.GONE);
                                                            layout_lzl_normal
                                                                    .setVisibility(View.VISIBLE);
                                                            layout_lzl_more_num
                                                                    .setVisibility(View.VISIBLE);
                                                            if (convertView != null) {
                                                                final Object positionTag = convertView
                                                                        .getTag(R.string.fake);
                                                                if (positionTag != null) {
                                                                    int position = ((Integer) positionTag)
                                                                            .intValue();
                                                                    if (commentListView != null) {
                                                                        commentListView
                                                                                .setSelection(position);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }

                            }
                        }, 500);
                    }
                });

            }
            if (!foundOwnComment) {
                commentsDataSource.add(0, SecretApp.postArticle);
                is_commented = 1;
            }
            commentAdapter.notifyDataSetChanged();
        } else if (requestCode == 102 && resultCode == 100) {
            // An append changes the header, not the list, so the header is redrawn.
            resetHeaderData();
            commentAdapter.notifyDataSetChanged();
            is_commented = 1;
        } else if (resultCode == 100) {
            commentAdapter.notifyDataSetChanged();
            is_commented = 1;
        }
        // The action button is recomputed after every result.
        handleButtonAndTextViews();
    }

    /**
     * Measures the child view at index, counted among the list's visible children, with
     * unconstrained specs, and returns its measured height.
     */
    public int getItemHeightofListView(ListView listView, int index) {
        int listviewElementsheight = 0;
        View childView = commentListView.getChildAt(index);
        childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        listviewElementsheight += childView.getMeasuredHeight();
        return listviewElementsheight;
    }
    /**
     * Builds the comment-list path for page start. Own-comments mode uses the self_comments path.
     * Otherwise, for article 42, page 2, not from latest, isAnonymous 0, from "hot" and commentId
     * 0 it gives comment/new_comment/42/list/20/page/2?isAnonymous=0&from=hot. Each parameter is
     * joined with "?" if none is present yet, else "&".
     */
    private String getURL(int start, final int article) {
        String URL;
        if (selfCommentOnly) {
            URL = "comment/api/self_comments/" + SecretApp.currentSecret.id
                    + "/" + start + "/";

        } else {
            String URL1 = "comment/new_comment/" + article + "/list/"
                    + article_one_page + "/page/" + start;
            // increase_mark=1 is the first query parameter, so the ones after it are joined with
            // "&".
            if (isFromLatest) {
                URL1 += "?increase_mark=1";
            }
            if (URL1.contains("?")) {
                URL = URL1 + "&isAnonymous=" + isAnonymous;
            } else {
                URL = URL1 + "?isAnonymous=" + isAnonymous;
            }
            // A null or empty source adds no from parameter.
            if (from != null && from.length() > 0) {
                if (URL.contains("?")) {
                    URL += "&from=" + from;
                } else {
                    URL += "?from=" + from;
                }
            }
            // A single-comment view adds comment_id, e.g. ...&comment_id=77.
            if (commentId != 0) {
                if (URL.contains("?")) {
                    URL += "&comment_id=" + commentId;
                } else {
                    URL += "?comment_id=" + commentId;
                }
            }
        }
        return URL;
    }
    private void resetAddLzStatus() {
        int num = 0;
        if (num > 2) {
            canAddLz = true;
        } else {
            canAddLz = false;
        }
    }

    private void addFakeTag() {
    }

    /**
     * Parses one response into inputDataSource. With isRemain false it also replaces currentSecret
     * with the response's article and reloads the appended parts. New comments are added after
     * dropping those already listed and those by the author; the user's very recent own comments
     * are moved to the front, new entries are Base64-decoded, and the empty-state views are
     * updated. With isClear true the list must already be empty, as LoadNetDataOver makes sure,
     * because the duplicate check reads the first ncount_before items.
     */
    private void fillDataSource(boolean isRemain, String aticleJsonData,
                                List<Comment> inputDataSource, boolean isClear)
            throws JSONException {
        int ncount_before = inputDataSource.size();
        final JSONObject response = new JSONObject(aticleJsonData);
        // A response without a list array throws JSONException to the caller.
        JSONArray comments = response.getJSONArray("list");
        commend_size = comments.length();
        if (isClear) {
            inputDataSource.clear();
        }
        // Entries from this index on are new in this call and get decoded at the end.
        int startIndex = inputDataSource.size();
        if (!isRemain) {
            // The article object is optional; without it currentSecret is left as it is.
            if (response.optJSONObject("article") != null) {
                Gson gson = SystemUtils.getGson();
                String tt = response.optJSONObject("article").toString();
                Article article = gson.fromJson(tt, Article.class);
                // totalContent starts as the raw body; both it and content are decoded further
                // down.
                article.totalContent = article.content;
                // Admin articles draw the author name in the alert colour.
                if (article.is_admin == 1) {
                    article_username.setTextColor(getContext().getResources().getColor(R.color.alert));
                }
                gender = 0;
                DataUtil.resetGenderView(getContext(), birthday, gender,
                        Layout_gender, view_gender, age_text);
                // The old hug and collect values are kept over the server's only when the old hug
                // status, hug count and collect count are all non-zero; e.g. status 1, hugs 5,
                // collects 2 keeps all four, while a collect count of 0 takes the server's values.
                int oldHugStatus = SecretApp.currentSecret.hug_status;
                int oldHugNum = SecretApp.currentSecret.hug_num;
                int oldCollectStatus = SecretApp.currentSecret.attention_status;
                int oldCollectNum = SecretApp.currentSecret.attention_num;
                SecretApp.currentSecret = article;
                public_comments_count = SecretApp.currentSecret.public_comments_count;
                if (oldHugStatus != 0 && oldHugNum != 0 && oldCollectNum != 0) {
                    SecretApp.currentSecret.hug_status = oldHugStatus;
                    SecretApp.currentSecret.hug_num = oldHugNum;
                    SecretApp.currentSecret.attention_status = oldCollectStatus;
                    SecretApp.currentSecret.attention_num = oldCollectNum;
                }
                addFakeTag();
                // The raw article JSON is saved so LoadingArticles can rebuild currentSecret from
                // it when the id is 0.
                editor.putString("tag_current_secret", tt);
                editor.commit();
                writerUserId = article.uid;
                // getJSONArray throws when "appending" is absent, so an article object without it
                // aborts the parse.
                JSONArray array = response.getJSONArray("appending");
                if (array != null && array.length() > 0) {
                    JSONArray jsonArray = response.getJSONArray("appending");
                    // The static lists are cleared and refilled here, so a reload does not repeat
                    // entries. appendedArticle and appendTime stay
                    // parallel: index i of each belongs to the same entry.
                    appendedArticle.clear();
                    appendTime.clear();
                    for (int n = 0; n < jsonArray.length(); n++) {
                        appendedArticle.add(Base64.decodeString(getContext(),
                                jsonArray.optJSONObject(n).optString("content")));
                        appendTime.add(jsonArray.optJSONObject(n).optInt(
                                "created_at"));
                    }

                } else {
                    appendedArticle.clear();
                    appendTime.clear();
                }
                /**
                 * 先解密再emoji解析
                 */
                SecretApp.currentSecret.content = base64AndEmojiTransform(
                        SecretApp.currentSecret.content);
                // Decoding comes before emoji conversion; text that is not Base64 passes through
                // unchanged.
                SecretApp.currentSecret.totalContent = base64AndEmojiTransform(
                        SecretApp.currentSecret.totalContent);
                if (SecretApp.currentSecret.title != null
                        && SecretApp.currentSecret.title.length() > 0) {
                    SecretApp.currentSecret.title = base64AndEmojiTransform(
                            SecretApp.currentSecret.title);
                }

                // Only for launch_type 3 with notificationType 3, and only when the secret's owner
                // is already the stored current user, are the stored id, login, avatar and
                // birthday refreshed from it.
                if (getIntent().getIntExtra("launch_type", 0) == 3) {
                    if (notificationType == 3 && SecretApp.currentSecret.uid == SecretApp.getUserId(context)) {
                        SecretApp.setUserId(context, SecretApp.currentSecret.uid);
                        SecretApp.setLogin(context, SecretApp.currentSecret.login);
                        SecretApp.setAvatar(getContext(),
                                SecretApp.currentSecret.avatar);
                        SecretApp.setBirthday(context,
                                SecretApp.currentSecret.birthday);
                    }
                }
            }
        }


        // Entries that are not JSON objects are skipped.
        int articleCount = comments.length();
        for (int i = 0; i < articleCount; i++) {
            final JSONObject article = comments.optJSONObject(i);
            if (article != null) {

                Comment item = SystemUtils.getGson().fromJson(
                        article.toString(), Comment.class);
                int j;
                // j stops at the first listed comment with the same comment_id; reaching
                // ncount_before means none matched.
                for (j = 0; j < ncount_before; j++) {
                    if (article.optInt("comment_id") == inputDataSource.get(j).comment_id) {
                        break;
                    }
                }
                // With comment ids 7 and 9 already listed, a page holding 9 and 11 adds only 11;
                // comments by writerUserId are never added.
                if (j >= ncount_before && article.optInt("user_id") != writerUserId) {
                    inputDataSource.add(item);
                }
            }
        }
        int n;
        for (n = 0; n < inputDataSource.size(); n++) {
            Comment item = inputDataSource.get(n);
            // Only the signed-in user's comments are considered for moving.
            if (item.user_id == SecretApp.getUserId(context)) {
                int created_at = item.created_at;
                Calendar now = Calendar.getInstance();
                // 用法1：设置时间为距离1970年1月1日毫秒数
                Calendar t1 = Calendar.getInstance();
                // created_at is in seconds; the 1000L factor keeps the product in long, since any
                // value above about 2,147,483 seconds would overflow int after multiplying by
                // 1000.
                t1.setTimeInMillis(created_at * 1000L);
                // Year, month, day, hour and minute must all match the current time before the
                // seconds are compared.
                if (now.get(Calendar.YEAR) != t1.get(Calendar.YEAR)) {
                    continue;
                }
                if (now.get(Calendar.MONTH) != t1.get(Calendar.MONTH)) {
                    continue;
                }
                if (now.get(Calendar.DAY_OF_MONTH) != t1
                        .get(Calendar.DAY_OF_MONTH)) {
                    continue;
                }
                if (now.get(Calendar.HOUR_OF_DAY) != t1
                        .get(Calendar.HOUR_OF_DAY)) {
                    continue;
                }
                if (now.get(Calendar.MINUTE) != t1.get(Calendar.MINUTE)) {
                    continue;
                }

                // Moved to the front when the seconds differ by less than 30: now 10:15:40 and
                // created 10:15:20 gives 20, so the comment goes to index 0.
                if (now.get(Calendar.SECOND) - t1.get(Calendar.SECOND) < 30) {
                    inputDataSource.remove(n);
                    inputDataSource.add(0, item);
                }

            }
        }
        // Only entries added in this call are decoded, so rows kept from earlier pages are not
        // decoded twice.
        for (n = startIndex; n < inputDataSource.size(); n++) {
            Comment item = inputDataSource.get(n);
            item.content = Base64.decodeString(getContext(), item.content);
            for (int m = 0; m < item.lzl.size(); m++) {
                Lzl lzl = item.lzl.get(m);
                lzl.content = Base64.decodeString(getContext(), lzl.content);
            }
        }

        // An empty list shows the "no replies yet" block and bg2; otherwise both are hidden.
        if (inputDataSource.size() == 0) {
            layout_uncomment.setVisibility(View.VISIBLE);
            emptyHintLayout.setVisibility(View.GONE);
            bg2.setVisibility(View.VISIBLE);
        } else {
            layout_uncomment.setVisibility(View.GONE);
            bg2.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes Base64 text and converts emoji codes. When Base64.decode returns null the text is
     * used as it is; the bytes become a String in the platform default charset, UTF-8 on Android.
     */
    private String base64AndEmojiTransform(String text) {
        String result = "";
        byte[] byteCode = Base64.decode(getContext(), text);
        if (byteCode != null) {
            result = new String(byteCode);
        } else {
            result = text;
        }
        return StringUtils.emojiTransform(this, result);
    }

    /**
     * True only when the static appendedArticle list exists and holds at least one entry.
     */
    public boolean hasAppended() {
        return appendedArticle == null || appendedArticle.size() <= 0 ? false
                : true;
    }
    /**
     * Puts the screen into its loading state and starts LoadingArticles on a new thread. Without a
     * network it shows the retry row and a toast instead; action_next then stays visible for other
     * users, and for the author only while canComment() is true.
     */
    private void LoadNetData() {
        layout_load_failed.setVisibility(View.GONE);
        action_next.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        layout_loading.setVisibility(View.VISIBLE);
        if (HttpUtils_2.netIsAvailable(this)) {
            Thread loadingNetData = new Thread(new LoadingArticles());
            loadingNetData.start();
        } else {

            if (!isLz() || canComment()) {
                action_next.setVisibility(View.VISIBLE);
            } else {
                action_next.setVisibility(View.GONE);
            }
            layout_load_failed.setVisibility(View.VISIBLE);
            layout_loading.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(this,
                    getResources().getString(R.string.noNetWork),
                    Toast.LENGTH_LONG).show();
        }
    }
    private void loadArticleInCache() {
    }

    /**
     * Shows the empty hint and picks action_next's background from the theme; every branch chooses
     * the same drawable for a given theme. For non-authors a forbidden comment status hides both
     * action_next and the empty hint.
     */
    private void handleButtonAndTextViews() {
        empty_hint.setVisibility(View.VISIBLE);
        if (isLz()) {
            if (ThemeSettingActivity.isNightMode(getContext())) {
                action_next
                        .setBackgroundResource(R.drawable.article_more);
            } else {
                action_next
                        .setBackgroundResource(R.drawable.article_more_day);
            }
            action_next.setVisibility(View.VISIBLE);
        } else {
            if (canComment()) {
                if (ThemeSettingActivity.isNightMode(getContext())) {
                    action_next
                            .setBackgroundResource(R.drawable.article_more);
                } else {
                    action_next
                            .setBackgroundResource(R.drawable.article_more_day);
                }
            } else {
                if (ThemeSettingActivity.isNightMode(getContext())) {
                    action_next
                            .setBackgroundResource(R.drawable.article_more);
                } else {
                    action_next
                            .setBackgroundResource(R.drawable.article_more_day);
                }
            }
            action_next.setVisibility(View.VISIBLE);
            if (isForbidComment) {
                emptyHintLayout.setVisibility(View.GONE);
                action_next.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The load-more row in the normal list; in the single-comment view the "all replies" row takes
     * its place.
     */
    private void showLoadMoreButton() {
        if (commentId == 0) {
            loadmore.setVisibility(View.VISIBLE);
            emptyHintLayout.setVisibility(View.GONE);
            layout_all_reply.setVisibility(View.GONE);
        } else {
            layout_all_reply.setVisibility(View.VISIBLE);
            loadmore.setVisibility(View.GONE);
            emptyHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The "no more comments" hint shows only when at least one comment is listed; the
     * single-comment view keeps the "all replies" row instead.
     */
    private void hideLoadMoreButton() {
        if (commentId == 0) {
            layout_all_reply.setVisibility(View.GONE);
            loadmore.setVisibility(View.GONE);
            if (commentsDataSource.size() == 0) {
                // 文档元素不存在时候，隐藏
                emptyHintLayout.setVisibility(View.GONE);
            } else {
                emptyHintLayout.setVisibility(View.VISIBLE);
            }
        } else {
            layout_all_reply.setVisibility(View.VISIBLE);
            loadmore.setVisibility(View.GONE);
            emptyHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * commentsNow ends equal to the list size, so this is true while fewer rows are loaded than
     * public_comments_count: 20 of 25 is true, 25 of 25 false.
     */
    private boolean isNeedToShowLoadMoreButton() {
        int commentsNow = 0;
        for (int n = 0; n < commentsDataSource.size(); n++) {
            commentsNow++;
        }
        return commentsNow < public_comments_count;
    }
	/**
	 * A theme change redraws the header and the comment rows.
	 */
	@Override
	public void onNightModeChanged() {
		super.onNightModeChanged();
		resetHeaderData();	
		commentAdapter.notifyDataSetChanged();
	}

	class ScrollListener implements AbsListView.OnScrollListener {
		public ScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Fixed tag string for this screen, the same value as the TAG field.
	 */
	@Override
	public String getTag() {
		return "CommentActivity";
	}
	private boolean isAtComment(String str) {

		return str.matches("@.*\\(\\d+\\)[\\s\\S]*");
	}
	/**
	 * Path for one user's comments on an article, e.g. comment/new_comment/42/user/7.
	 */
	public static String getURLForCommentForUser(int articleId, int userId){
		return "comment/new_comment/"+articleId+"/user/"+userId;
	}
	public static int  getUserId(String str){
		Pattern p = Pattern.compile("\\(\\d+\\)");
		Matcher m = p.matcher(str);
		ArrayList <String>strs = new ArrayList <String>();
		int parseInt = 0;
		if(m.find()){
		strs.add(m.group());
		String resultStr = strs.get(0).substring(1, strs.get(0).length()-1);
		assert strs.size()>0;
		parseInt = Integer.parseInt(resultStr);
		}
		return parseInt;
	}
	private SpannableString getClickableSpan(String str) {
		SpannableString spanableInfo ;
		if(isAtComment(str)){
			String[] strArr = str.split("\\(\\d+\\)");
			String clickableStr = strArr[0].substring(0,strArr[0].length());
			int userId =  getUserId(str);
			String userName = clickableStr.substring(1,clickableStr.length());
			String strUserId = str.substring(clickableStr.length()+1, str.indexOf(')', clickableStr.length()));
			String s1 = str.substring(clickableStr.length()+strUserId.length()+2, str.length());
			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showLoadAtCommentDialogAndGetInformationFromServer(userId, userName);	
				}
			};

			spanableInfo = new SpannableString(clickableStr+s1);
			// The span covers the name plus one following character, clamped to the text length.
			int spanEnd = Math.min(clickableStr.length()+1, spanableInfo.length());
			spanableInfo.setSpan(new Clickable(l), 0, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new  ForegroundColorSpan(0xff88abda), 0, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的前景颜色 
		}else{
			spanableInfo = new SpannableString(str);
		}
		return spanableInfo;
	}
	/**
	 * Fetches every comment the given user made on this article, decodes each, prefixes later ones
	 * (plain ones with appended_comment_text, @-ones converted to plain text) and joins them with
	 * blank lines. Success (what 1) shows them in a dialog titled with the user name; any failure
	 * (what 5) only closes the spinner.
	 */
	private void showLoadAtCommentDialogAndGetInformationFromServer(final int userId,final String userName) {
		waitingDialog.show();
		final Handler loadFinishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				waitingDialog.dismiss();
				switch (msg.what) {
				case 1:
					AlertDialog.Builder builder = new AlertDialog.Builder(SpecificArticleActivity.this);
					View dialogView = layoutInflater.inflate(R.layout.at_dialog,null);
					builder.setView(dialogView);
					final AlertDialog dialog = builder.show();
					TextView textViewName = (TextView) dialogView.findViewById(R.id.text_view_name);
					TextView textViewContent = (TextView) dialogView.findViewById(R.id.text_view_content);
					Button buttonOk = (Button) dialogView.findViewById(R.id.button_ok);
					textViewName.setText(userName + " " + getString(R.string.said));
					textViewContent.setText((String)msg.obj);
					buttonOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					break;
				}

				super.handleMessage(msg);
			}
		};
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// NetUtil.get runs on the worker thread; parsing errors fall to the catch
					// below.
					String articleData = NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, getURLForCommentForUser(SecretApp.currentSecret.id, userId));
					JSONObject object = new JSONObject(
							articleData);
					JSONArray contentArray = object.optJSONArray("list");
					assert(contentArray.length() > 0);
					StringBuilder strToDisplay = new StringBuilder();
					for(int n=0; n<contentArray.length(); ++n){
						JSONObject contentObject = contentArray.getJSONObject(n);
						byte[] byteCode = Base64.decode(getContext(),(contentObject.optString("content")));
						String content;
						if(byteCode != null){
							content = new String(byteCode);
						}else{
							content = contentObject.optString("content");
						}
						String emoji = StringUtils.emojiTransform(
								SpecificArticleActivity.this, content);
						// The first entry is shown as it is; the rest are marked as appended.
						if(n != 0 ) { //不是原文，给追加评论加前缀
							if(!isAtComment(emoji)){
								emoji = getResources().getString(
										R.string.appended_comment_text)
										+ emoji;
							}else{
								emoji = getClickableSpan(emoji).toString();
							}
						}
						strToDisplay.append(emoji);
						if (n < contentArray.length()-1) {
							strToDisplay.append("\n\n");
						}
					}
					msg.obj = strToDisplay.toString();
					msg.what = 1;														
				} catch (Exception e) {
					msg.what = 5;
					e.printStackTrace();
				}finally{
					// The finally block sends the message in every case, so the spinner is always
					// closed.
					loadFinishHandler.sendMessage(msg);
				}
			}
		});
		loadThread.start();
	}
	/**
	 * The spinner cannot be cancelled by the user, so every flow that shows it has to dismiss it
	 * itself.
	 */
	private void initWaitingDialog() {
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(getResources().getString(R.string.please_wait));
		waitingDialog.setCancelable(false);
	}

	/**
	 * Colours of the title bar, list footer, deleted view and bottom bar for night or day;
	 * onCreate calls it with the stored flag.
	 */
	@Override
	protected void resetNightMode(boolean isNightMode) {
		if(isNightMode){

			text_view_all_reply.setTextColor(0xff484848);
			image_view_fold.setImageResource(R.drawable.fold_night);
			layout_has_delete.setBackgroundColor(getContext().getResources()
					.getColor(R.color.profile_header_bottom_bg));
			text_has_delete.setTextColor(getContext().getResources().getColor(
					R.color.text_color));
			seperator_top.setBackgroundColor(getResources().getColor(
					R.color.profile_header_cut_line));
			seperator_bottom1.setBackgroundColor(getResources().getColor(
					R.color.profile_header_cut_line));
			seperator_bottom.setBackgroundColor(getResources().getColor(
					R.color.profile_header_cut_line));
			bg2.setBackgroundResource(R.drawable.article_row_bg);
			age_text.setTextColor(-1);
			title_view.setTextColor(getResources().getColor(
					R.color.text_tittle));
			seperator_article_bottom.setBackgroundResource(R.drawable.comment_seperator);
			// 8 is View.GONE; the day branch uses 0, View.VISIBLE, for the same separator.
			seperator_article_bottom.setVisibility(8);
			empty_hint.setTextColor(0xff515151);
			// The author's bottom bar keeps the append and post icons; others get the plain
			// comment icon.
			if(SecretApp.currentSecret.uid == SecretApp.getUserId(getContext()))
			{
				image_button_reply.setBackgroundResource(R.drawable.icon_append_article_night);	
				image_button_share.setBackgroundResource(R.drawable.icon_post);
			}
			else{
				image_button_reply.setBackgroundResource(R.drawable.comment_trans);			
			}
			bottom_view1.setBackgroundColor(getContext().getResources()
					.getColor(R.color.view));	
			bottom_view2.setBackgroundColor(getContext().getResources()
					.getColor(R.color.view));
			loadmore.setBackgroundResource(R.drawable.article_row_bg);
			layout_all_reply.setBackgroundResource(R.drawable.article_row_bg);
			emptyHintLayout.setBackgroundResource(R.drawable.article_row_bg);
		}else{
			// The day branch also restyles the title bar, spinners and load-more text, which the
			// night branch leaves as they were.
			layout_has_delete.setBackgroundColor(getContext().getResources()
					.getColor(R.color.profile_header_bottom_bg_day));
			text_has_delete.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			seperator_bottom.setBackgroundColor(getResources().getColor(
					R.color.profile_header_cut_line_day));
			bg2.setBackgroundResource(R.drawable.article_row_bg_day);
			image_view_location.setBackgroundResource(R.drawable.local_day);
			age_text.setTextColor(getContext().getResources().getColor(
					R.color.comment_title_bg_day));
			seperator_article_bottom.setBackgroundResource(R.drawable.comment_seperator_day);	
			seperator_article_bottom.setVisibility(0);
			text_view_position.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view_post_time.setTextColor(getContext().getResources()
					.getColor((R.color.tag_little_text_day)));
			text_view_address.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
			image_view_address.setBackgroundResource(R.drawable.local_day);
			int login_title_color = R.color.text_color_title_day;
			int main_top_bg = R.drawable.head_background_day;
			int bottom_color = R.color.common_bottom_color;
			title_view.setTextColor(getResources().getColor(
					login_title_color));
			View layout = findViewById(R.id.comment_top);
			layout.setBackgroundResource(main_top_bg);
			layout_buton_bottom.setBackgroundColor(getResources().getColor(
					bottom_color));
			return_back.setBackgroundResource(R.drawable.back_day);
			action_next.setBackgroundResource(R.drawable.article_more_day);

			loadingProgressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(
					R.drawable.loading_rotate_day));

			loadmore.setBackgroundColor(getResources().getColor(
					R.color.comment_row_bg_day));
			emptyHintLayout.setBackgroundColor(getResources().getColor(
					R.color.comment_row_bg_day));
			layout_all_reply.setBackgroundColor(getResources().getColor(
					R.color.comment_row_bg_day));
			loading.setBackgroundResource(R.drawable.bg_day);
			text_view_loading.setTextColor(getResources().getColor(
					R.color.text_color_day));
			loadmore_progressbar.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.loading_rotate_day));
			empty_hint.setTextColor(0xffaaaaaa);
			text_view_load_more.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));

			image_button_collect.setBackgroundResource(R.drawable.icon_collect_normal_day);
			if(SecretApp.currentSecret.uid == SecretApp.getUserId(getContext()))
			{
				image_button_reply.setBackgroundResource(R.drawable.icon_append_article);	
				image_button_share.setBackgroundResource(R.drawable.icon_post_day);
			}
			else{
				image_button_reply.setBackgroundResource(R.drawable.comment_trans_day);			
			}
			bottom_view1.setBackgroundColor(getContext().getResources()
					.getColor(R.color.view_day));	
			bottom_view2.setBackgroundColor(getContext().getResources()
					.getColor(R.color.view_day));
			image_view_bottom_seperator.setBackgroundColor(getResources().getColor(R.color.common_bottom_line_color));
		}
	}
	/**
	 * Saves the current row count for the no-progress check in LoadRemainOver, swaps the load-more
	 * row for a spinner and fetches the next page on a new thread.
	 */
	private void loadRemainingItems() {
		oldCommentNum = commentAdapter.getCount();
		loadmore.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		loadmore_progressbar.setVisibility(View.VISIBLE);
		layout_load_failed.setVisibility(View.GONE);
		Thread loading_Remain = new Thread(new LoadingRemain());
		loading_Remain.start();
	}
	/**
	 * Fetches page currentIndex + 1 and posts the raw response as what 1, or an error text as what
	 * 3; LoadRemainOver acts only on what 1 and restores the footer in both cases.
	 */
	class LoadingRemain implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				int start = currentIndex + 1;
				int article_id = SecretApp.currentSecret.id;

				String aticlesJsonData = NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, getURL(start, article_id));
				msg.obj = aticlesJsonData;
				msg.what = 1;
			} catch (Exception e) {
				msg.obj = getResources().getString(R.string.err_network);
				msg.what = 3;
				e.printStackTrace();
			} finally {
				LoadRemainOver.sendMessage(msg);
			}
		}
	}
	/**
	 * Fetches page 1 off the main thread. An article still queued for sending is not requested; an
	 * empty message is sent instead. Otherwise the article flags are read into the fields before
	 * the message is sent, so LoadNetDataOver sees them; any exception becomes what 3 with an
	 * error text.
	 */
	class LoadingArticles  implements Runnable {
		@SuppressWarnings("unused")
		@Override
		public void run() {
			Message msg = new Message();
			if(SecretApp.currentSecret.is_cached_in_send_queue == 1){
				loadArticleInCache();
				LoadNetDataOver.sendMessage(msg);
			}else{
				try {
					int artilceId = SecretApp.currentSecret.id;
					// An id of 0 means no article was passed in, so currentSecret is rebuilt from
					// the article JSON last saved by fillDataSource.
					if(artilceId == 0){
						SecretApp.currentSecret = SystemUtils.getGson().fromJson(mSharedPreferences.getString("tag_current_secret",""),Article.class);
						artilceId = SecretApp.currentSecret.id;
					}
					String articlesJsonData = NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, getURL(1, artilceId));
					secretArticleAndCommentsJSONData = new JSONObject(articlesJsonData);
					// In own-comments mode the article flags are not read and keep their previous
					// values.
					if(!selfCommentOnly){
						JSONObject articleObject = secretArticleAndCommentsJSONData.optJSONObject("article");
						deleted = articleObject.optInt("deleted");
						left_permission = articleObject.optInt("left_permission");
						is_commented = articleObject.optInt("is_commented");
						at_status = articleObject.optInt("at_status");
						gender = articleObject.optInt("gender");					
						birthday = articleObject.optInt("birthday");
						// Only the exact status "open" allows comments; anything else, including a
						// missing field, forbids them.
						if(articleObject.optString("comment_status").equals("open")){
							isForbidComment = false;
						}else {
							isForbidComment = true;
						}
					}
					// Wrapped in a String array because LoadNetDataOver casts msg.obj to String[].
					String[] arr = {articlesJsonData};
					msg.obj = arr;
					msg.what = 1;

				} catch (Exception e) {
					msg.obj = getResources().getString(R.string.err_network);
					msg.what = 3;
					e.printStackTrace();
				} finally{
					LoadNetDataOver.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Forwards span clicks to a View.OnClickListener. updateDrawState is left empty, so the span
	 * does not apply the usual underline and link colour; the colour comes from the
	 * ForegroundColorSpan added next to it.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {    
		private final View.OnClickListener mListener;    
		public Clickable(View.OnClickListener l) {    
			mListener = l;    
		}    
		@Override
		public void updateDrawState(TextPaint ds) {
		}
		/**    
		 * 重写父类点击事件    
		 */      
		@Override    
		public void onClick(View v) {    
			mListener.onClick(v);    
		}      
	}
	/**
	 * Holds one vote request: the URL, the row position and three vote values given to the
	 * constructor.
	 */
	public class DoVote implements Runnable{
		private String URL;
		private int position;
		private int voted_val;
		private int vote_pos_num;
		private int vote_neg_num;
		public DoVote(int position,String URL, int voted_val, int vote_pos_num,int vote_neg_num) {
			this.URL = URL;
			this.position = position;
			this.voted_val = voted_val;
			this.vote_pos_num = vote_pos_num;
			this.vote_neg_num = vote_neg_num;

		}
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String contents = "";
				String strWay = "GET";
				// A GET with an empty body; the reply's err field decides the outcome.
				String vote_result = NetUtil.doRequest(context, Contants.BASE_URL_ARR, URL,strWay, contents);

				// err 0 marks success with the row position in arg1; err 503 carries the
				// vote_limit_warning text with what 12; an exception sets what 3.
				int err = new JSONObject(vote_result).optInt("err");
				if (err == 0) {
					msg.arg1 = position;
					msg.what = 1;
				} else if (err == 503) {
					msg.obj = context.getString(R.string.vote_limit_warning);
					msg.what = 12;
				}
			} catch (Exception e) {
				msg.what = 3;
				e.printStackTrace();
			}
		}
	}

}
