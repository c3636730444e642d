/*
 * Shows one user's profile: a list header with that user's counts, follow state, level and
 * psychologist status, and below it the list of the user's partake comments, fetched 20 at a time
 * from SecretClient.get_partake_comment. onCreate reads the launch extras into uid, articleID and
 * a provisional ProfileUser, then calls initViews, which builds the header and footers. It then
 * calls LoadNetData, which loads page 1, replaces user with the server's member_profile, and
 * refreshes the header and the empty hint. Later pages come from LoadRemainData, triggered by a
 * footer tap or by scrolling to the end. That path shares page, hasMore, isLoadingMore and
 * loadFinished with the button handlers. Every styling branch keys off the night-mode flag in the
 * "secret_app" preferences, and several apply resources only in day mode.
 */
package secret.app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.EmptyHintActivity;
import secret.app.mine.RankActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Profile;
import secret.app.model.ProfileUser;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.DataUtil;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.SayHelloUtils;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;

/**
 * Extends EmptyHintActivity but overrides resetEmptyHintView with an empty body; the empty state
 * is driven instead by resetEmptyHint, which toggles layout_article_not_visibile inside the list
 * header.
 */
public class ProfileActivity extends EmptyHintActivity {
	
	/**
	 * Extra keys shared by the getIntent factories and onCreate; EXTRA_LIKE and EXTRA_THANK are
	 * read in onCreate but no factory here writes them, so they fall back to 0 unless a caller
	 * puts them itself.
	 */
	public static final String EXTRA_USER_ID = "extra_user_id";
	public static final String EXTRA_LIKE = "extra_like";
	public static final String EXTRA_THANK = "extra_thank";
	public static final String EXTRA_LOGIN = "extra_login";
	public static final String EXTRA_AVATAR = "extra_avatar";
	public static final String EXTRA_GENDER = "extra_gender";
	public static final String EXTRA_ARTICLE_VISIBILITY = "extra_article_visibility";
	public static final String EXTRA_REFERENCE = "extra_reference";
	/**
	 * Read in onCreate into articleID, which the say-hello handlers pass to
	 * get_conversation_permission; callers must use this constant, since its key text differs from
	 * the other extras' naming.
	 */
	public static final String EXTRA_ARTICLE_ID = "tag_article_id";
	
	private ImageView image_view_avatar;
	private TextView text_view_user_name;
	private TextView text_view_like_num;
	private TextView text_view_thank_num;
	
	private RelativeLayout layout_say_hello;
	private TextView button_say_hello;
	private ImageView image_view_say_hello;
	private TextView button_report;
	private TextView button_attention;
	private TextView text_view_empty_hint;
	
	private RelativeLayout layout_report;
	private RelativeLayout layout_attention;
	private ImageView image_view_attention;
	private ImageView image_view_report;
	
	RelativeLayout layout_button_article_comment;
	LinearLayout layout_bottom_bar;
	ListView list_view;
	View headerView;
	private View fakeView;
	
	/**
	 * 正在读取的item
	 */
	private View list_footer;
	/**
	 * Children of list_footer, the load-more row added below the list: the tappable text, the
	 * spinner shown while a page loads, and the text shown once paging has ended.
	 */
	private TextView load_more_text_view;
	private ProgressBar load_more_progressbar;
	private TextView text_view_load_none;
	private ProfileAnswerAdapter adapter;
	private TextView text_view_follow_number, text_view_follow_text, text_view_attention_number,text_view_attention_text;
	private View layout_attention_users,layout_my_attention;
	private View view_profile_01,view_profile_02;
	private Button button_follow;
	private RelativeLayout layout_profile_answer;
	private LinearLayout head_profile_linerLayout;
	private RelativeLayout layout_time, layout_like;
	private TextView text_time,text_profile_like;
	private TextView text_view_comment_num_doctor;
	private ImageView image_like, image_thank;
	private TextView text_reply;
	private RelativeLayout layout_is_psychologist;
	private ImageView image_is_psychologist;
	private TextView text_is_psychologist,text_ranking_psy,text_ranking;
	private RelativeLayout Layout_level;
	private TextView text_level_count,level_count;
	private View view_user_profile,headerLoading,view_cut;
	
	View layout_article_not_visibile;
	TextView text_view_gender;
	TextView text_view_age;
	
	private LinearLayout profile_LinerLayout;
	private ImageView view_gender;// 男女
	private View Layout_gender;
	private TextView age_text;
	private ImageView mine_level;//等级
	
	public IWeiboShareAPI weibo;
	private WeiboAuth mWeiboAuth;

	Tencent mTencent;
	
	/**
	 * uid is the profiled user's id from the extras, defaulting to 0; articleID defaults to 0 when
	 * a factory without an article id launched the screen.
	 */
	int uid,articleID;
	int comment_vote_count;
	int level;
	/**
	 * Starts as a provisional ProfileUser built from the extras, is replaced wholesale when the
	 * first page succeeds, and is then mutated in place by the follow and unfollow handlers.
	 */
	ProfileUser user;
	public String reference;
	private int is_admin=0;
	
	/**
	 * 1-based page index for get_partake_comment; LoadRemainData increments it before the request
	 * and its failure callbacks decrement it again, so a failed page 2 leaves page at 1 and the
	 * next attempt asks for 2 again.
	 */
	int page = 1;

	private View bottom_seperator;
	private View view_bottom_01;
	private View view_bottom_02;
	private SsoHandler ssoHandler; 
	/**
	 * Cleared at the start of each request and set to true only inside success callbacks; both
	 * say-hello listeners refuse to act while it is false.
	 */
	private boolean loadFinished;
	/**
	 * 数据
	 */
	List<Profile> data = new ArrayList<>();

	View layout_back;
	TextView title;
	
	/**
	 * Fullest factory: also carries the article id used when asking for conversation permission.
	 */
	public static Intent getIntent(Context context, int uid,String login,String avatar,int gender,int article_visibility,String reference, int articleId) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra(EXTRA_USER_ID, uid);
		intent.putExtra(EXTRA_LOGIN, login);
		intent.putExtra(EXTRA_AVATAR, avatar);
		intent.putExtra(EXTRA_GENDER, gender);
		intent.putExtra(EXTRA_ARTICLE_VISIBILITY, article_visibility);
		intent.putExtra(EXTRA_REFERENCE, reference);
		intent.putExtra(EXTRA_ARTICLE_ID, articleId);
		return intent;
	}
	
	/**
	 * Same as the fullest factory without an article id, so the started screen sees articleID 0.
	 */
	public static Intent getIntent(Context context, int uid,String login,String avatar,int gender,int article_visibility,String reference) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra(EXTRA_USER_ID, uid);
		intent.putExtra(EXTRA_LOGIN, login);
		intent.putExtra(EXTRA_AVATAR, avatar);
		intent.putExtra(EXTRA_GENDER, gender);
		intent.putExtra(EXTRA_ARTICLE_VISIBILITY, article_visibility);
		intent.putExtra(EXTRA_REFERENCE, reference);
		return intent;
	}
	
	/**
	 * Minimal factory: with no reference extra, onCreate reads reference as null.
	 */
	public static Intent getIntent(Context context, int uid,String login,String avatar,int gender) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra(EXTRA_USER_ID, uid);
		intent.putExtra(EXTRA_LOGIN, login);
		intent.putExtra(EXTRA_AVATAR, avatar);
		intent.putExtra(EXTRA_GENDER, gender);
		return intent;
	}

	/**
	 * Reads the extras before building views, then loads data. LoadNetData must run after
	 * initViews, because it touches headerLoading and list_footer, which only exist once the
	 * header and footer are inflated.
	 */
	@Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_profile);
        uid = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        articleID = getIntent().getIntExtra(EXTRA_ARTICLE_ID, 0);
        
        // Provisional user from the extras so the screen has values before the network answers; it
        // carries no uid, which arrives with member_profile.
        user = new ProfileUser();
        user.like = getIntent().getIntExtra(EXTRA_LIKE, 0);
        user.thank = getIntent().getIntExtra(EXTRA_THANK, 0);
        user.login = getIntent().getStringExtra(EXTRA_LOGIN);
        user.avatar = getIntent().getStringExtra(EXTRA_AVATAR);
        user.gender = getIntent().getIntExtra(EXTRA_GENDER, 0);
        reference = getIntent().getStringExtra(EXTRA_REFERENCE);

        // Creates the QQ share instance, the Weibo share API and a Weibo auth object whose scope
        // string lists the permissions requested at authorization; the SSO handler is built on
        // that auth object.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());//qq分享的实例化Tencent
        weibo = WeiboShareSDK.createWeiboAPI(getContext(), "YOUR_WEIBO_APP_KEY");//微博分享的实例化IWeiboShareAPI
		mWeiboAuth = new WeiboAuth(getContext(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"+"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(getContext(), mWeiboAuth);
        initViews();
        LoadNetData();
    }

    private void initViews() {
    	// Night-mode flag, false when never set; in the branches below, true keeps or applies
    	// night resources and false applies the day variants.
    	boolean result = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);
    	RelativeLayout profile_LinerLayout=(RelativeLayout)findViewById(R.id.profile_LinerLayout);
		RelativeLayout layout_top =(RelativeLayout)findViewById(R.id.layout_top);
    	/**
    	 * 头部
    	 */
		title = (TextView) findViewById(R.id.title);
		ImageButton return_back=(ImageButton) findViewById(R.id.return_back);
     	layout_back = findViewById(R.id.layout_back);
     	layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
     	title.setText(getString(R.string.profile));
		if (!result) {
			profile_LinerLayout.setBackgroundResource(R.drawable.bg_day);//背景
			layout_top.setBackgroundResource(R.drawable.head_background_day);//背景
			title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));//文字颜色
			return_back.setBackgroundResource(R.drawable.back_day);//返回
		}
     	
    	// Must come before addHeaderView below, because it inflates headerView and fakeView.
    	initHeaderView();
        //设置列表
        list_view = (ListView) findViewById(R.id.list_view);
        // The adapter is built over the data list, and every later change to data is followed by
        // notifyDataSetChanged.
        adapter = new ProfileAnswerAdapter(this, data);
        
        /*
         * 添加load more listView的点击事件
         */
        
        list_footer = LayoutInflater.from(this).inflate(R.layout.my_tiddings_load_more, null);
        load_more_text_view = (TextView) list_footer.findViewById(R.id.load_more_text_view);
        load_more_progressbar = (ProgressBar) list_footer.findViewById(R.id.load_more_progressbar);
        text_view_load_none = (TextView) list_footer.findViewById(R.id.text_view_load_none);

        // Header and footers are added before setAdapter, as ListView requires on older Android
        // versions.
        list_view.addHeaderView(headerView);
        list_view.addFooterView(list_footer);
        // fakeView is added last so it is the final row; onScroll compares its bottom edge with
        // the list height to tell when the list is scrolled fully to its end.
        list_view.addFooterView(fakeView);
        list_view.setAdapter(adapter);
        
        //加载更多评论
		list_footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the footer only fetch when hasMore is set; after the last page the
				// footer stays visible but inert.
				if (hasMore) {
					LoadRemainData();
				}
			}
		});
		
		if (result) {
			load_more_text_view.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg));
			text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg));
			load_more_text_view.setBackgroundColor(0);
			text_view_load_none.setBackgroundResource(R.drawable.eng_bg_night);
		} else {
			load_more_text_view.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom_day));
			load_more_text_view.setBackgroundResource(R.drawable.bg_day);
			text_view_load_none.setBackgroundResource(R.drawable.bg_day);
			text_view_load_none.setBackgroundResource(R.drawable.eng_bg);
		}
		
		layout_bottom_bar = (LinearLayout) findViewById(R.id.layout_bottom_bar);
		view_bottom_01 = findViewById(R.id.view_bottom_01);
		view_bottom_02 = findViewById(R.id.view_bottom_02);
		bottom_seperator = findViewById(R.id.bottom_seperator);
		if (result) {
			view_bottom_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_bottom_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			bottom_seperator.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_cut_line));
		} else {
			view_bottom_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_bottom_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			bottom_seperator.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_cut_line_day));
			layout_bottom_bar.setBackgroundResource(R.drawable.article_row_bg_day);
		}
		
		layout_say_hello = (RelativeLayout) findViewById(R.id.layout_say_hello);
		image_view_say_hello = (ImageView) findViewById(R.id.image_view_say_hello);
		button_say_hello = (TextView) findViewById(R.id.button_say_hello);
		if (result) {
			image_view_say_hello.setImageResource(R.drawable.profile_say_hello);
			button_say_hello.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom));
		} else {
			image_view_say_hello.setImageResource(R.drawable.profile_say_hello_day);
			button_say_hello.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom_day));
		}
		// Say-hello from the bottom bar: ignored with a toast until a load has succeeded. Friends
		// go straight to performConversation; anyone else first needs a successful
		// get_conversation_permission for articleID. A failed permission request does nothing
		// visible, because its callbacks are empty.
		layout_say_hello.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!loadFinished) {
					showShortToast("载入中，请稍候...");
					return;
				}
				if (!SecretApp.isFriend(getContext(), uid)) {
					SecretClient.get_conversation_permission(getSelf(), articleID,new SimpleJSONResponseHandler() {

						@Override
						public void networkFail() {
							
						}

						@Override
						public void logicalFail(int err) {
							
						}

						@Override
						public void success(JSONObject obj) {
							performConversation();
						}

						@Override
						public void onFinish() {
							
						}
					});
				}else{
					performConversation();
				}
			}
		});
		
		layout_attention = (RelativeLayout) findViewById(R.id.layout_attention);
		image_view_attention = (ImageView) findViewById(R.id.image_view_attention);
		button_attention = (TextView) findViewById(R.id.button_attention);
		if (result) {
			button_attention.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom));
		} else {
			image_view_attention.setImageResource(R.drawable.profile_add_attention_day);
			button_attention.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom_day));
		}
		// Toggles following with the same logic as button_follow in the header: attention_status 0
		// sends add_follow, anything else sends cancel_follow.
		layout_attention.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On success the count and status are updated locally instead of being refetched;
				// for example, 5 followers with status 0 becomes 6 with status 1, and
				// resetHeaderView then hides this button and the report button.
				if (user.attention_status==0) {
					SecretClient.add_follow(getContext(), user.uid,new SimpleJSONResponseHandler() {

						@Override
						public void success(JSONObject obj) {
							user.attention_user_number++;
							user.attention_status=1;
							resetHeaderView();
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void networkFail() {

						}

						@Override
						public void logicalFail(int errCode) {

						}
					});
				}else{
					SecretClient.cancel_follow(getContext(), user.uid,new SimpleJSONResponseHandler() {

						@Override
						public void success(JSONObject obj) {
							user.attention_user_number--;
							user.attention_status=0;
							resetHeaderView();
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void networkFail() {

						}

						@Override
						public void logicalFail(int errCode) {

						}
					});
				}
			}
		});
		
		layout_report = (RelativeLayout) findViewById(R.id.layout_report);
		image_view_report = (ImageView) findViewById(R.id.image_view_report);
		button_report = (TextView) findViewById(R.id.button_report);
		if (result) {
			image_view_report.setImageResource(R.drawable.profile_report);
			button_report.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom));
		} else {
			image_view_report.setImageResource(R.drawable.profile_report_day);
			button_report.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom_day));
		}
		// Reporting asks for confirmation first; only the confirm button sends reportUser with the
		// type "user". Success, network failure and logical failure each show a short toast.
		layout_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showAlertDialog(getContext(), "确定要举报该用户吗？", new OnClickListener() {

					@Override
					public void onClick(View v) {
						SecretClient.reportUser(getContext(), uid, "user", new SimpleJSONResponseHandler() {

							@Override
							public void success(JSONObject obj) {
								Toast.makeText(getApplicationContext(),"举报成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {

							}

							@Override
							public void networkFail() {
								Toast.makeText(getApplicationContext(),"举报失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void logicalFail(int errCode) {
								Toast.makeText(getApplicationContext(),"举报失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}
		});
		
		//listview 监听
		list_view.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			// Auto-loads the next page when the last row is visible and the list is fully
			// scrolled. With 20 comments plus the header, the footer and fakeView, totalItemCount
			// is 23, so firstVisibleItem 15 with 8 visible rows meets the first test.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				
				int listHeight = list_view.getHeight();
				int fakeBottom = fakeView.getBottom();

				// Both conditions are needed: the index test alone is already true while the last
				// row is only partly on screen, whereas fakeView's bottom equals the list height
				// only when it sits exactly at the bottom edge.
				if (firstVisibleItem + visibleItemCount == totalItemCount && listHeight == fakeBottom) {
					if (isLoadingMore == false) {
						// Offline, each qualifying scroll event shows a long network-error toast
						// instead of starting a request.
						if (HttpUtils_2.isNetworkConnected(getApplicationContext())) {
							if (isNeedToShowLoadMoreButton()) {
								// A page is requested only if the adapter's row count differs from
								// oldCommentNum.
								if (oldCommentNum != adapter.getCount()) {
									LoadRemainData();
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.err_network), Toast.LENGTH_LONG).show();
							showLoadMoreButton();
						}
					}
				}
			}
		});
    }
    
    /**
     * Psychologists (doctor == 1) only get a toast saying they cannot be greeted; for anyone else
     * the say-hello dialog opens with the user's login, uid, birthday and gender and the NONE
     * message type.
     */
    private void performConversation(){
    	if (user.doctor == 1) {
    		Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.can_not_say_hello_to_psychologist), Toast.LENGTH_SHORT).show();
    	}else{
    		SayHelloUtils.openSayHelloDialog(getContext(), user.login,uid, user.birthday,user.gender, waitingDialog,ConversationActivityForRongYun.MESSAGE_TYPE_NONE,"");
    	}
    }
    
    /**
     * Compared with adapter.getCount() in onScroll before another page is requested.
     */
    int oldCommentNum = 0;


    /**
     * Shows the footer with its spinner in place of the text and sets isLoadingMore, so further
     * scroll events do not start a second request for the same page.
     */
    public void loadingMore() {
    	list_footer.setVisibility(View.VISIBLE);
    	isLoadingMore = true;
    	load_more_text_view.setVisibility(View.INVISIBLE);
    	load_more_progressbar.setVisibility(View.VISIBLE);
    }
    
    /**
     * loadMore以后的处理
     */
    public void afterLoadMore() {
    	
    	// afterLoadMore ends a load-more round: it clears isLoadingMore and restores the tappable
    	// text. With no data it leaves the footer untouched, so the failure paths can hide it
    	// instead.
    	isLoadingMore = false;
    	if(data.size() > 0) {
    		list_footer.setVisibility(View.VISIBLE);
    		load_more_text_view.setVisibility(View.VISIBLE);
    		load_more_progressbar.setVisibility(View.INVISIBLE);
    	}
    	
    }

	/**
	 * Despite its name, this keeps the footer visible and switches it to the none-to-load-more
	 * text; it clears hasMore so that neither taps nor scrolling fetch again.
	 */
	protected void hideLoadMoreButton() {
		list_footer.setVisibility(View.VISIBLE);
		hasMore = false;
		text_view_load_none.setVisibility(View.VISIBLE);
		load_more_text_view.setVisibility(View.INVISIBLE);
		load_more_progressbar.setVisibility(View.INVISIBLE);
		text_view_load_none.setText(R.string.none_to_load_more);
	}
	
	/**
	 * Fetches and appends the next page. Only a page that adds no items ends paging here; a short
	 * page such as 7 items leaves hasMore true, and the request that follows, if it comes back
	 * empty, ends it.
	 */
	private void LoadRemainData() {
		if (hasMore == true) {
			page++;
			loadingMore();
			loadFinished = false;
			SecretClient.get_partake_comment(getContext(), uid,page, new SimpleJSONResponseHandler() {

				@Override
				public void success(JSONObject obj) {
					// Called before err is checked, so the spinner clears even when the server
					// returns an error code.
					afterLoadMore();
					loadFinished = true;
					if (obj.optInt("err") == 0) {
						int old_data_number = data.size();
						Gson gson = SystemUtils.getGson();
						// Deserializes the partake_comments array into Profile objects with Gson
						// and appends them after the existing rows.
						data.addAll((Collection<Profile>) gson.fromJson(obj.optJSONArray("partake_comments").toString(), new TypeToken<List<Profile>>(){}.getType()));
						// For example, with 40 rows before and an empty page returned, the size
						// stays 40, so paging stops and the footer shows the none text.
						if (old_data_number == data.size()) {
							hasMore = false;
							hideLoadMoreButton();
						}
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFinish() {
					// Hides the header's loading view once the request finishes.
					headerLoading.setVisibility(View.GONE);
				}

				@Override
				public void networkFail() {
					// Undoes the increment made before the request, so the next attempt asks for
					// the same page again.
					page--;
					afterLoadMore();
					if (data.size() == 0)
						hideListFooter();
				}

				@Override
				public void logicalFail(int errCode) {
					page--;
					afterLoadMore();
					if (data.size() == 0)
						hideListFooter();
				}
			});
		}
	}
	
    /**
     * Initial load of page 1. The footer is hidden first so no load-more row shows before data
     * exists, and headerLoading covers the header until onFinish hides it.
     */
    private void LoadNetData() {
    	hideListFooter();
    	headerLoading.setVisibility(View.VISIBLE);
    	loadFinished = false;
		SecretClient.get_partake_comment(getContext(),uid,page, new SimpleJSONResponseHandler() {
					@Override
					public void success(final JSONObject obj) {
						loadFinished = true;
						// The user and the list are reset before err is checked, so a success
						// callback carrying a nonzero err leaves a blank ProfileUser and an empty
						// list.
						user = new ProfileUser();
						data.clear();
						if (obj.optInt("err")== 0) {
							Gson gson = SystemUtils.getGson();
							data.addAll((Collection<Profile>) gson.fromJson(obj.optJSONArray("partake_comments").toString(), new TypeToken<List<Profile>>(){}.getType()));
							// Exactly 20 items is treated as a full page that may have more; 13
							// items, for example, sets hasMore false and shows the none text in
							// the footer.
							if (data.size() == 20) {
								hasMore = true;
							}else{
								hasMore = false;
								hideLoadMoreButton();
							}
							// member_profile replaces user entirely, and its commented_number
							// fills the doctor comment-count text.
							JSONObject userJSON = obj.optJSONObject("member_profile");
							user = gson.fromJson(userJSON.toString(), ProfileUser.class);
							text_view_comment_num_doctor.setText(getString(R.string.doctor_comment_number, userJSON.optInt("commented_number")));
							// resetEmptyHint runs last: with zero items it hides the footer that
							// hideLoadMoreButton just made visible, and shows the empty layout
							// instead.
							resetHeaderView();
							resetEmptyHint();
						}
					}

					@Override
					public void onFinish() {
						headerLoading.setVisibility(View.GONE);
					}

					@Override
					public void networkFail() {
						// A failed first load hides the footer only when there are no rows to
						// show.
						if (data.size() == 0)
							hideListFooter();
					}

					@Override
					public void logicalFail(int errCode) {
						if (data.size() == 0)
							hideListFooter();
					}
				});
    }

	/**
	 * Inflates fakeView and the list header, finds the header's views, applies day or night
	 * styling and wires the header's listeners. It runs before the rest of initViews, so later
	 * assignments there to the same fields take effect.
	 */
	private void initHeaderView() {
		boolean result = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);
		fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
		headerView = inflater.inflate(R.layout.header_profile, null);
		/**
		 * 头部
		 */
		layout_attention_users = headerView.findViewById(R.id.layout_attention_users);
		layout_my_attention = headerView.findViewById(R.id.layout_my_attention);
		// Both links pass user.uid, which is only set once member_profile has loaded.
		layout_attention_users.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				MyAttentionUserActivity.startInstance(getContext(),user.uid,"Ta关注的人");
			}
		});
		
		layout_my_attention.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AttentionuserActivity.startInstance(getContext(),user.uid);
			}
		});
		
		text_view_attention_number= (TextView)headerView.findViewById(R.id.text_view_attention_number);
		text_view_attention_text= (TextView)headerView.findViewById(R.id.text_view_attention_text);
		text_view_follow_number = (TextView) headerView.findViewById(R.id.text_view_follow_number);
		text_view_follow_text = (TextView) headerView.findViewById(R.id.text_view_follow_text);
		button_follow = (Button) headerView.findViewById(R.id.button_follow);
		
		view_profile_01 = headerView.findViewById(R.id.view_profile_01);
		view_profile_02 = headerView.findViewById(R.id.view_profile_02);
		if (result) {
			text_view_attention_number.setTextColor(getContext().getResources().getColor(R.color.profile_title));
			text_view_attention_text.setTextColor(getContext().getResources().getColor(R.color.profile_ta));
			text_view_follow_number.setTextColor(getContext().getResources().getColor(R.color.profile_title));
			text_view_follow_text.setTextColor(getContext().getResources().getColor(R.color.profile_ta));
			view_profile_01.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_cut_line));
			view_profile_02.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_cut_line));
		} else {
			text_view_attention_number.setTextColor(getContext().getResources().getColor(R.color.profile_title_day));
			text_view_attention_text.setTextColor(getContext().getResources().getColor(R.color.profile_ta_day));
			text_view_follow_number.setTextColor(getContext().getResources().getColor(R.color.profile_title_day));
			text_view_follow_text.setTextColor(getContext().getResources().getColor(R.color.profile_ta_day));
			view_profile_01.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_cut_line_day));
			view_profile_02.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_cut_line_day));
		}
		// Follow toggle in the header. It shares its logic with layout_attention in the bottom
		// bar, and both end in resetHeaderView, so the two stay in step.
		button_follow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user.attention_status==0) {
					SecretClient.add_follow(getContext(), user.uid,new SimpleJSONResponseHandler() {

						@Override
						public void success(JSONObject obj) {
							user.attention_user_number++;
							user.attention_status=1;
							resetHeaderView();
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void networkFail() {

						}

						@Override
						public void logicalFail(int errCode) {

						}
					});
				}else{
					SecretClient.cancel_follow(getContext(), user.uid,new SimpleJSONResponseHandler() {

						@Override
						public void success(JSONObject obj) {
							user.attention_user_number--;
							user.attention_status=0;
							resetHeaderView();
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void networkFail() {

						}

						@Override
						public void logicalFail(int errCode) {

						}
					});
				}
			}
		});

		layout_time = (RelativeLayout) headerView.findViewById(R.id.layout_time);
		text_time = (TextView) headerView.findViewById(R.id.text_time);

		layout_like = (RelativeLayout) headerView.findViewById(R.id.layout_like);
		text_profile_like = (TextView) headerView.findViewById(R.id.text_profile_like);
		
		if (!result) {
			layout_time.setBackgroundResource(R.drawable.button_selected_left_day);
			text_time.setTextColor(getContext().getResources().getColor(R.color.profile_button_select_day));
			layout_like.setBackgroundResource(R.drawable.button_unselected_right_day);
			text_profile_like.setTextColor(getContext().getResources().getColor(R.color.profile_button_unselect_day));
		}
		
		layout_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		layout_like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		head_profile_linerLayout = (LinearLayout) headerView.findViewById(R.id.user_profile_layout);
		mine_level = (ImageView) headerView.findViewById(R.id.mine_level);
		Layout_gender =headerView.findViewById(R.id.Layout_gender);//性别
		view_gender =(ImageView) headerView.findViewById(R.id.view_gender);//性别
		age_text = (TextView) headerView.findViewById(R.id.age_text);
    	layout_is_psychologist = (RelativeLayout) headerView.findViewById(R.id.layout_is_psychologist);//心里导师
    	image_is_psychologist = (ImageView) headerView.findViewById(R.id.image_is_psychologist);//心理老师
    	text_is_psychologist = (TextView) headerView.findViewById(R.id.text_is_psychologist);//心理老师
    	text_ranking_psy= (TextView) headerView.findViewById(R.id.text_ranking_psy);//排行榜
    	text_ranking= (TextView) headerView.findViewById(R.id.text_ranking);//排行榜
    	Layout_level =(RelativeLayout) headerView.findViewById(R.id.Layout_level);//等级
    	// Kept hidden until resetHeaderView runs with a loaded user.
    	Layout_level.setVisibility(View.GONE);
    	text_level_count =(TextView) headerView.findViewById(R.id.text_level_count);//等级
    	level_count =(TextView) headerView.findViewById(R.id.level_count);//等级
		layout_profile_answer = (RelativeLayout) headerView.findViewById(R.id.layout_profile_answer);

		if (result) {//用户资料显示
			head_profile_linerLayout.setBackgroundResource(R.drawable.bg);
			text_is_psychologist.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_ranking_psy.setTextColor(getContext().getResources().getColor(R.color.text_color));
		} else {
			Layout_level.setBackgroundResource(R.drawable.level_bg_day);
			head_profile_linerLayout.setBackgroundResource(R.drawable.bg_day);
			text_is_psychologist.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_ranking_psy.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
		}
		
		profile_LinerLayout = (LinearLayout) headerView.findViewById(R.id.profile_LinerLayout);
		// Looked up in the activity layout rather than the header. initViews later assigns the
		// same field and sets its text colour again, so the colours set here are replaced.
		button_say_hello =(TextView) findViewById(R.id.button_say_hello);
		if (result) {
			button_say_hello.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
		} else {
			profile_LinerLayout.setBackgroundResource(R.drawable.article_row_bg_day);//pro背景
			button_say_hello.setTextColor(getContext().getResources().getColor(R.color.say_hello_text_color));
		}
		button_say_hello.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loadFinished) {
					showShortToast("载入中，请稍候...");
					return;
				}
				if (!SecretApp.isFriend(getContext(), uid)) {
					SecretClient.get_conversation_permission(getSelf(), articleID,new SimpleJSONResponseHandler() {

						@Override
						public void networkFail() {
							
						}

						@Override
						public void logicalFail(int err) {
							
						}

						@Override
						public void success(JSONObject obj) {
							performConversation();
						}

						@Override
						public void onFinish() {

						}
					});
				}else{
					performConversation();
				}
			}
		});
		
        layout_article_not_visibile = headerView.findViewById(R.id.layout_article_not_visibile);
        
		text_view_like_num = (TextView) headerView.findViewById(R.id.text_view_like_num);
		text_view_comment_num_doctor = (TextView) headerView.findViewById(R.id.text_view_comment_num_doctor);
		image_view_avatar = (ImageView) headerView.findViewById(R.id.image_view_avatar);
		text_view_user_name = (TextView) headerView.findViewById(R.id.text_view_user_name);
		image_like = (ImageView) headerView.findViewById(R.id.image_like);
		image_thank = (ImageView) headerView.findViewById(R.id.image_thank);
		text_view_thank_num = (TextView) headerView.findViewById(R.id.text_view_thank_num);

		text_reply = (TextView) headerView.findViewById(R.id.text_reply);
		if (result) {
			text_view_like_num.setTextColor(getContext().getResources().getColor(R.color.profile_title));
			text_view_thank_num.setTextColor(getContext().getResources().getColor(R.color.profile_title));
		} else {
			layout_article_not_visibile.setBackgroundResource(R.drawable.bg_day);
			int like_num_color = R.color.text_color_day;
			text_view_like_num.setTextColor(getContext().getResources().getColor(R.color.profile_title_day));
			text_view_thank_num.setTextColor(getContext().getResources().getColor(R.color.profile_title_day));
			text_view_comment_num_doctor.setTextColor(getContext().getResources().getColor(like_num_color));
			int avatar_bg = R.drawable.avatar_day;
			image_view_avatar.setBackgroundResource(avatar_bg);
			int user_name_color = R.color.text_color_day;
			text_view_user_name.setTextColor(getContext().getResources().getColor(user_name_color));
			image_like.setBackgroundResource(R.drawable.like_hand_day);
			image_thank.setBackgroundResource(R.drawable.thank_day);
		}
		// Hidden until resetEmptyHint finds the list empty.
		layout_article_not_visibile.setVisibility(View.GONE);
		
		image_view_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview opens only for an avatar value starting with "http"; a null avatar
				// or any other string is ignored.
				if (user.avatar != null && user.avatar.startsWith("http")) {
					AvatarPreviewActivity.startInstance(getContext(), user.avatar,0);
				}
			}
		});
		
		view_user_profile = headerView.findViewById(R.id.view_user_profile);
		if (!result) {
			view_user_profile.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
		}
		layout_button_article_comment = (RelativeLayout) headerView.findViewById(R.id.layout_button_article_comment);

		/**
		 * 空View
		 */
		text_view_empty_hint = (TextView) headerView.findViewById(R.id.text_view_empty_hint);
		// Made visible by LoadNetData and hidden in the onFinish of both loaders.
		headerLoading = headerView.findViewById(R.id.headerLoading);
		view_cut = headerView.findViewById(R.id.view_cut);
		if (result) {
			layout_button_article_comment.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_bottom_bg));
			headerLoading.setBackgroundResource(R.drawable.bg);
		} else {
			layout_button_article_comment.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_bottom_bg_day));
			text_view_empty_hint.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			headerLoading.setBackgroundColor(getContext().getResources().getColor(R.color.bg));
			view_cut.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
		}
	}
    
    /**
     * Copies user into the header and the bottom bar. It runs after the first load and after each
     * successful follow or unfollow, and skips everything when user is null.
     */
    private void resetHeaderView() {
    	if (user != null) {
			text_view_follow_number.setText(""+user.attention_user_number);
			text_view_attention_number.setText(""+user.my_attention_number);
			Layout_level.setVisibility(View.VISIBLE);
			// Not following: the button reads as follow, and the bottom-bar report and attention
			// buttons are shown. Any other status marks the user as followed and hides both
			// buttons.
			if (user.attention_status==0) {
				button_follow.setText("关注");
				// The theme here comes from ThemeSettingActivity.isNightMode instead of the
				// preference read in initViews.
				if (ThemeSettingActivity.isNightMode(getContext())) {
					button_follow.setBackgroundResource(R.drawable.button_unconnection_profile);
					button_follow.setTextColor(getContext().getResources().getColor(R.color.profile_button));
				} else {
					button_follow.setBackgroundResource(R.drawable.button_unconnection_profile_day);
					button_follow.setTextColor(getContext().getResources().getColor(R.color.profile_button_day));
				}
				layout_report.setVisibility(View.VISIBLE);
				layout_attention.setVisibility(View.VISIBLE);
			}else{
				button_follow.setText("已关注");
				if (ThemeSettingActivity.isNightMode(getContext())) {
					button_follow.setBackgroundResource(R.drawable.button_connection_profile);
					button_follow.setTextColor(getContext().getResources().getColor(R.color.profile_button_has));
				} else {
					button_follow.setBackgroundResource(R.drawable.button_connection_profile_day);
					button_follow.setTextColor(getContext().getResources().getColor(R.color.profile_button_has_day));
				}
				layout_report.setVisibility(View.GONE);
				layout_attention.setVisibility(View.GONE);
			}
			layout_profile_answer.setVisibility(View.VISIBLE);
			text_view_user_name.setText(user.login);
			DataUtil.setImageViewAvatar(getContext(), image_view_avatar, user.avatar, -1);
			// Level, like and thank counts are shown as plain decimal strings.
			level_count.setText(user.level + "");
			text_view_like_num.setText(user.like + "");
			text_view_thank_num.setText(user.thank + "");
			
			long birthday = user.birthday;
			int gender = user.gender;
			int doctor = user.doctor;
			// DataUtil fills the gender and age views from the birthday and gender values.
			DataUtil.resetGenderView(getContext(), birthday, gender,Layout_gender,view_gender,age_text);
			
			// doctor 0 hides the psychologist badge, the comment count and the ranking texts;
			// doctor 1 shows them and makes the ranking text open RankActivity; any other value
			// leaves their visibility unchanged.
			if (doctor == 0) {
				layout_is_psychologist.setVisibility(View.GONE);
				text_view_comment_num_doctor.setVisibility(View.GONE);
				text_ranking_psy.setVisibility(View.GONE);
				text_ranking.setVisibility(View.GONE);
			} else if (doctor == 1) {
				layout_is_psychologist.setVisibility(View.VISIBLE);//皇冠和心里导师显示
				text_view_comment_num_doctor.setVisibility(View.VISIBLE);//回答总数显示
				text_ranking_psy.setVisibility(View.VISIBLE);//排行榜显示
				text_ranking.setVisibility(View.VISIBLE);//排行榜显示
				text_ranking_psy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent_rank = new Intent();
						intent_rank.setClass(ProfileActivity.this,RankActivity.class);
						startActivity(intent_rank);
					}
				});
			}

		}
	}
    
	private void resetEmptyHint() {
		// An empty list hides the footer and shows the no-article hint in the header; otherwise
		// the hint layout is hidden.
		if (data.size() == 0) {
			hideListFooter();
			layout_article_not_visibile.setVisibility(View.VISIBLE);
			text_view_empty_hint.setText(getString(R.string.no_article));
		} else {
			layout_article_not_visibile.setVisibility(View.GONE);
		}
	}
	
	/**
	 * hasMore starts false and becomes true only when the first page returns exactly 20 items;
	 * isLoadingMore is true between loadingMore and afterLoadMore.
	 */
	boolean hasMore, isLoadingMore = false;

	/**
	 * 判断是否需要加载更多的按钮
	 */
	private boolean isNeedToShowLoadMoreButton() {
		return true;
	}

	private void showLoadMoreButton() {

		
		
	}
	
	/**
	 * GONE, unlike INVISIBLE, removes the footer row's height from the list.
	 */
	private void hideListFooter() {
		list_footer.setVisibility(View.GONE);
	}

	@Override
	public void resetEmptyHintView() {
		
	}

}
