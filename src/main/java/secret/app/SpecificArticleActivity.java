package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

import secret.app.base.DefaultActivity;
import secret.app.model.Comment;

/**
 * Suppresses Android lint's HandlerLeak check for this class. Handlers created as inner classes
 * keep a reference to the activity for as long as their messages stay queued.
 */
@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements View.OnClickListener{

	// 回帖状态：回复帖子
	public final static int REPLY_TYPE_ARTICLE = 100;
	// 回帖状态：回复楼
	public final static int REPLY_TYPE_COMMENT = 101;

	// 通知类型
	int notificationType;
	// 通知类型：追加过的密事有新评论
	public final static int NOTIFICATION_APPEND_SECRET = 1;
	// 通知类型：有人在自己的密事中@自己
	public final static int NOTIFICATION_AT = 2;
	// 通知类型：自己评论过的密事有新评论
	public final static int NOTIFICATION_COMMENT_SECRET = 3;

	Handler handlerSendComment;
	
	// extra name 文章id
	public final static String EXTRA_AID = "extra_aid";
	public static String EXTRA_COMMENT_ID  = "comment_id";
	public final static String EXTRA_IS_ANONYMOUS = "extra_is_anonymous";
	// extra name 是否显示hello弹窗的标记
	public final static String EXTRA_SHOW_HELLO = "is_from_near";
	
	// 当前文首文章的handler
	public final static String ACTION_HUG_CHANGE = "hug_change";
	/**
	 * This final field has no initializer, so every constructor must assign it exactly once. The
	 * same holds for the other uninitialized final fields below.
	 */
	final Handler addHugHandler;
	final Handler removeHugHandler;
	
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
	public  String from;
	int commentId,isXXOO;
	// 第一个tab拿到的secret数据
	public static JSONObject secretArticleAndCommentsJSONData;

	private boolean hasRelated;

	/**
	 * This is static and not final, so a change made through any instance applies to all of them.
	 */
	private static int article_one_page = 20;
	private boolean isFromLatest;
	public final static String TAG_IS_FROM_LATEST = "is_from_latest";
	public final static String TAG_ARTICLE_ID = "article_id";
	private boolean isXiaoxiao;
	public final static String TAG_IS_XXOO = "is_xxoo";
	public final static String TAG_LAUNCH_TYPE = "launch_type";
	public final static String TAG_IS_LAUNCH_FROM_MESSAGE = "is_launch_from_message";
	private boolean isFromUmeng;
	public final static String TAG_ARTICLE_ID_UMENG = "article_id_umeng";
	public final static String TAG_IS_LAUNCH_FROM_MESSAGE_UMENG = "is_launch_from_message_umeng";
	private boolean isLaunchFromMessage;
	private boolean showHello;


	private ArrayList<Comment> commentsDataSource;
	View layout_bottom_buttons, layout_buton_bottom;

	public String atLogin;

	// 是否正在加载中的标识
	private boolean isLoadingMore;

	public int left_permission,deleted;

	// 之前的评论数
	private int oldCommentNum;

	private WeiboAuth mWeiboAuth;
	private SsoHandler ssoHandler;
	private IWeiboShareAPI	weibo;
	private Tencent mTencent;
	private BroadcastReceiver receiver;
	IntentFilter intentFilter;

	private GoogleAnalytics mGaInstance; 	// Google Analytics instance.
	private Tracker mGaTracker;		// Google analytics tracker.

	// 跳转到下一页或者上一页的tag
	public final static int REQUEST_CODE_NORMAL = 100;
	/**
	 * Request codes 100 and 101 reuse the numbers of REPLY_TYPE_ARTICLE and REPLY_TYPE_COMMENT.
	 * RESULT_CODE_DELETED and RESULT_CODE_NORMAL use the same two numbers again. Compare each code
	 * only against constants of its own kind.
	 */
	public final static int REQUEST_CODE_NORMAL_AT_COMMENT = 101;
	public final static int REQUEST_CODE_APPEND = 102;
	public final static int REQUEST_CODE_OWNER_AT_COMMENT = 103;
	
	/**
	 * These are instance finals assigned in a constructor, so they are not compile-time constants.
	 * They cannot serve as switch case labels and have to be compared with if/else.
	 */
	public final int REPLY_DISPLAY_STATUS_GONE;
	public final int REPLY_DISPLAY_STATUS_NORMAL;
	public final int REPLY_DISPLAY_STATUS_FOCUSED;
	
	// 当前回复框的状态
	public int replyDisplayStatus;
	// 期望的返回结果码
	public final static int RESULT_CODE_NORMAL = 101;
	public final static int RESULT_CODE_DELETED = 100;

	public int atUid, atCommentId,at_lzl_comment_id;
	public int at_status;
	public boolean isSelf,canAddLz;
	// 当前评论总数
	public int commend_size;
	public int gender, birthday;
	public final static String TAG_NOTIFICATION_TYPE = "notification_type";
	// extra name 密事数据json串
	public final static String TAG_APPEND_SECRET_CACHE = "append_secret_cache";
	public final static String TAG_AT_COMMENT_CACHE = "at_comment_cache";
	/**
	 * The launch types 0 to 3 overlap the notification types 1 to 3. Keep the two sets apart when
	 * reading TAG_LAUNCH_TYPE and TAG_NOTIFICATION_TYPE.
	 */
	public final static int TYPE_NORMAL = 0;
	public final static int TYPE_FROM_MY_ARTICLE_AND_MY_COMMENTS = 1;
	public final static int TYPE_MESSAGE = 2;
	public final static int TYPE_NOTIFICATIOIN = 3;

	public int isAnonymous;
	// 追加记录里的追加内容和追加时间
	public static List<String> appendedArticle  = new ArrayList<String>();
	/**
	 * This list runs in parallel with appendedArticle: entry i here is the time of entry i there.
	 * Add to and clear both lists together, or the pairs shift. Both are static and are shared
	 * across instances.
	 */
	public static List<Integer> appendTime= new ArrayList<Integer>();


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
	private TextView text_view_position;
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
	TextView button_collect_text;
	View layout_loading;
	TextView text_view_loading;
	ImageView image_view_bottom_seperator;
	View layout_push_setting;
	TextView button_hug_text;
	private TextView text_view_content;
	private TextView text_view_previous;
	ImageView image_view_bottom_button_high_light;
	private ImageView image_view_fold;
	View headerView, layout_reply_normal, layout_reply_content;
	View layout_reply_focus;
	EditText edit_text_content,edit_text_content_focus;
	Button image_button_collect, image_button_reply, image_button_send, image_button_send_focus, image_button_share;
	LayoutInflater layoutInflater;

	private RelativeLayout emptyHintLayout;
	private TextView empty_hint;
	private ProgressDialog waitingDialog;

	// 发帖成功声音
	private MediaPlayer mediaPlayerPublishSucceed;

	public boolean is_reference;
	public final String TAG;
	public boolean selfCommentOnly;

	private int public_comments_count;
	private int currentIndex;
	private int is_commented;
	final Handler addToCollectHandler, removeFromCollectHandler;
	public TextView text_view_hug_num;
	boolean isForbidComment;
	private Activity context;
    private ListView commentListView;
    private CommentAdapter commentAdapter;
    private View layout_next_article;

	private int writerUserId;
	public boolean hasLoadFinished;
	private Handler LoadNetDataOver;
	private Handler LoadRemainOver;

}
