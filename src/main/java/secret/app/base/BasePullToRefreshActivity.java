/*
 * Base activity for screens that show a paged article list with pull-to-refresh, loading more
 * pages by scrolling and an empty-state hint. Network work runs on plain threads, and results come
 * back to the main thread through two Handlers. LoadNetData resets to page 1 and runs
 * LoadingArticles, whose result LoadNetDataOver uses to replace the list through fillJSONData.
 * loadRemainingItems runs LoadingRemain for currentPage + 1, whose result LoadRemainOver appends.
 * Both paths share articleDataSource (the adapter's list), has_next_page, currentPage and the
 * loading flags that stop a second fetch. Subclasses supply URLs, cache policy, hints and bottom
 * status through abstract and overridable hooks, and a receiver registered in onCreate and removed
 * in onDestroy starts reloads and adapter refreshes.
 */
package secret.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.discover.HelpWebActivity;
import secret.app.featured.FeaturedActivity;
import secret.app.model.Article;
import secret.app.model.SecretAD;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.CacheData;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.NetUtil;
import secret.app.utils.PullToRefreshBase;
import secret.app.utils.SharePreferenceUtils;
import secret.app.utils.SystemUtils;
import secret.app.utils.lib.HeadLoadingLayout;
import secret.app.utils.ui.MyListView;
import secret.app.utils.ui.PullToRefreshListView;

/**
 * Subclasses must provide the URL builder, cache policy, bottom status, refresh tag and hints; the
 * optional hooks return empty, null, false or -1 by default, which turns the related behaviour
 * off.
 */
public abstract class BasePullToRefreshActivity extends EmptyHintActivity implements IWeiboHandler.Response {
	/**
	 * Page of the last loaded data: LoadNetData sets it to 1, and each successful append in
	 * LoadRemainOver adds one; fillJSONData also uses it to pick the ad placeholder offsets.
	 */
	protected int currentPage = 1;
	public static final int article_one_page = 20;
	protected TextView title;
	/**
	 * True from the start of a full reload until either result handler runs.
	 */
	protected boolean isResettingData = false;
	ImageButton action_next_edit, return_back,
	action_discover;
	Button action_next_1;
	protected View layout_title, layout_title_right;
	protected View layout_empty;
	LinearLayout text_view_hint;
	private TextView text_view_empty_hint;
	protected TextView load_more_text_view;
	protected ProgressBar load_more_progressbar;
	protected TextView text_view_load_none;
	protected View list_footer;
	protected MyListView articleActualListView;
	protected PullToRefreshListView articleListView;
	public RelativeLayout background;
	View fakeView;
	protected ArticleAdapter articleAdapter;
	/**
	 * An empty or null action means no broadcast is sent when a reload starts or ends.
	 */
	public String getRefreshAction(){return "";}
	public String getRefreshOverAction(){return "";}
	public boolean hasLoadHeader(){return true;};
	/**
	 * Handles every action registered in onCreate; the inner receiver forwards here so subclasses
	 * can override the dispatch.
	 */
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(getRefreshArticleListAction())) {
			LoadNetData(true);
		} else if (intent.getAction().equals("action_get_ad_success")) {
			if (articleAdapter != null) {
				articleAdapter.notifyDataSetChanged();
			}
		} else if (intent.getAction().equals("action_font_size_changed")) {
			articleAdapter.notifyDataSetChanged();
		} else if (intent.getAction().equals("action_refresh_gender")) {
			// With the default getScreenIndex of -1 and a missing extra read as 0, this never
			// matches unless a subclass overrides getScreenIndex.
			int pageIndex = intent.getIntExtra(FeaturedActivity.EXTRA_PAGE_INDEX, 0);
			if(pageIndex == getScreenIndex()){
				LoadNetData(true);
			}
		} else if(intent.getAction().equals(FeaturedActivity.ACTION_PAGE_CHANGED)){
			// Screens with an identifier other than -1 skip initData in onCreate and run it here
			// the first time their page becomes current; loaded makes sure this happens only once.
			int pageExtra = intent.getIntExtra(FeaturedActivity.EXTRA_PAGE_INDEX, -1);
			int screenIdentifer = getScreenIdentifer();
			if(!loaded && pageExtra == screenIdentifer){
				initData();
				loaded = true;
			}
		} 
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only between
	 * those two calls.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			BasePullToRefreshActivity.this.onReceive(context, intent);
		}
		
	};
	boolean loaded = false;
    /**
     * -1 means the first load happens in onCreate; any other value defers it until a page-changed
     * broadcast carries this value.
     */
    public int getScreenIdentifer(){
    	return -1;
    }
	boolean hasInited = false;
	/**
	 * List the adapter is built on; it is changed in place (clear, add, insert) and never
	 * replaced, so the adapter keeps seeing the current contents after notifyDataSetChanged.
	 */
	protected ArrayList<Article> articleDataSource = new ArrayList<Article>();
	/**
	 * 1 means another page may be requested; loadRemainingItems and the scroll trigger fetch only
	 * when it is exactly 1.
	 */
	private int has_next_page = 0;
	private HeadLoadingLayout headLoadingLayout;

	protected abstract String getArticleEmpytHint();

	/**
	 * Set by loadingMore and cleared only when a load returns a non-empty response or when an
	 * offline pull-to-refresh ends, so the scroll trigger stays blocked while a page is in flight.
	 */
	private boolean isLoadingMore;
	/**
	 * True while a LoadingRemain thread is running; onLoadMore returns early while it is set.
	 */
	private boolean isRemainLoading;
	/**
	 * Records that the fakeView footer was removed at the end of the list, so the next full reload
	 * adds it back.
	 */
	private boolean fakeViewRemoved;
	private SsoHandler ssoHandler;
	private Tencent mTencent;
	private WeiboAuth mWeiboAuth;
	public IWeiboShareAPI weibo;
	public int getScreenIndex(){
		return -1;
	}
	protected View getHeaderView() {
		return null;
	}
	/**
	 * The layout is set before initViews looks up views, and the share SDK objects are created
	 * before initViews because the adapter is built with them there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(hasNavigation()){
			setContentView(R.layout.activity_base_pull_to_fresh);
		} else {
			setContentView(R.layout.activity_base_pull_to_fresh_no_title);
		}
		// The Tencent client, Weibo share API and Weibo SSO handler are given to the adapter;
		// onNewIntent and onActivityResult send their callbacks back to them.
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
		weibo = WeiboShareSDK.createWeiboAPI(getContext(), "YOUR_WEIBO_APP_KEY");
		mWeiboAuth = new WeiboAuth(getContext(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(getContext(), mWeiboAuth);
		initViews();
		hasInited = false;
		// Loads here only for screens with no page identifier; others wait for the page-changed
		// broadcast.
		if(getScreenIdentifer() == -1 && needLoadNetDataFirst()){
		    initData();
		}
		 
		// Must run after initViews, because resetNightMode styles the views and notifies the
		// adapter created there.
		resetNightMode(ThemeSettingActivity.isNightMode(getContext()));
		IntentFilter intentFilter = new IntentFilter();
		// An empty refresh action is skipped so the filter does not match an empty action string.
		if(getRefreshArticleListAction() != null && getRefreshArticleListAction().length() > 0){
		   intentFilter.addAction(getRefreshArticleListAction());
		}
		intentFilter.addAction("action_get_ad_success");
		intentFilter.addAction("action_font_size_changed");
		intentFilter.addAction("action_refresh_gender");
		intentFilter.addAction(FeaturedActivity.ACTION_PAGE_CHANGED);
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
			if (!hasInited) {
				hasInited = true;
			}
	}

    public boolean hasNavigation(){
    	return false;
    }
    public boolean needLoadNetDataFirst() {
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	protected void onPreLoadingMore(){
		
	}
	/**
	 * Sets the in-flight flag before any request starts, so further scroll events cannot start a
	 * second page load.
	 */
	public void loadingMore(){
		isLoadingMore = true;
		load_more_text_view.setVisibility(View.INVISIBLE);
		if(hasLoadingHeader()){
		   load_more_progressbar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The footer returns to its "load more" state only when the list has items, so an empty screen
	 * does not show a load-more row.
	 */
	public void afterLoadMore(){
		if(articleDataSource.size() > 0){
			list_footer.setVisibility(View.VISIBLE);
			load_more_text_view.setVisibility(View.VISIBLE);
			load_more_progressbar.setVisibility(View.INVISIBLE);
		}
	}
	protected void showLoadMoreButton() {
		if(hasLoadingHeader()){
		   list_footer.setVisibility(View.VISIBLE);
		   load_more_text_view.setVisibility(View.VISIBLE);
		   load_more_progressbar.setVisibility(View.INVISIBLE);		
		}
	}
	/**
	 * Used when the server reports no next page: the footer stays visible but shows the "no more"
	 * text in place of the load-more text.
	 */
	protected void hideLoadMoreButton() {
        list_footer.setVisibility(View.VISIBLE);
		text_view_load_none.setVisibility(View.VISIBLE);
		load_more_text_view.setVisibility(View.INVISIBLE);
		load_more_progressbar.setVisibility(View.INVISIBLE);
	}

	public String getTitleText(){
		return "";
	}
	/**
	 * The not-logged-in hint takes priority on the user's own lists, then the normal empty hint,
	 * then the server-error hint.
	 */
	private void resetEmptyHint(boolean isServerError){
		if(!SecretApp.hasUser(getContext()) && isBottomStatusMy()){
			text_view_empty_hint.setText(getString(R.string.not_login_hint));
		} else if (!isServerError){
			text_view_empty_hint.setText(getArticleEmpytHint());
		} else {
			text_view_empty_hint.setText(getServerErrorEmptyHint());
		}
	}
	protected void onClickNext(){}
	protected boolean isNextButtonVisible(){ return false; }
	protected boolean isDiscoverHelpVisible() { return false; }
	/**
	 * Finds and wires the title bar, empty hint, list footers, scroll paging, adapter and refresh
	 * listeners; onCreate calls it before any data is loaded.
	 */
	protected void initViews() {
		background = (RelativeLayout) findViewById(R.id.layout_root);
		layout_title_right = findViewById(R.id.layout_title_right);
		layout_title_right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				onClickNext();
			}
			
		});
		if(isNextButtonVisible())
		  layout_title_right.setVisibility(View.VISIBLE);
		else
		  layout_title_right.setVisibility(View.GONE);
		
		action_discover = (ImageButton) findViewById(R.id.action_discover);
		action_discover.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent_rank = new Intent();
				intent_rank.setClass(BasePullToRefreshActivity.this, HelpWebActivity.class);
				startActivity(intent_rank);
			}
			
		});
		if(isDiscoverHelpVisible()){
			action_discover.setVisibility(View.VISIBLE);
		} else {
			action_discover.setVisibility(View.GONE);
		}
		
		// Inflated without a parent; it is added to the list as a footer further down.
		list_footer = LayoutInflater.from(this).inflate(R.layout.my_tiddings_load_more, null);
		text_view_empty_hint = (TextView) findViewById(R.id.text_view_empty_hint);
		resetEmptyHint(false);
		load_more_text_view = (TextView) list_footer
		.findViewById(R.id.load_more_text_view);
		load_more_progressbar = (ProgressBar) list_footer
				.findViewById(R.id.load_more_progressbar);
		text_view_load_none = (TextView) list_footer
				.findViewById(R.id.text_view_load_none);

		list_footer.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		layout_title = findViewById(R.id.layout_top);
		return_back = (ImageButton) findViewById(R.id.return_back);
		action_next_edit = (ImageButton) findViewById(R.id.action_next);
		action_discover = (ImageButton) findViewById(R.id.action_discover);
		action_next_1 = (Button) findViewById(R.id.action_next_1);
		title.setText(getTitleText());
		findViewById(R.id.layout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		if(hasNavigation()){
		  layout_title.setVisibility(View.VISIBLE);
		} else {
		  layout_title.setVisibility(View.GONE);
		}
		layout_empty = findViewById(R.id.layout_empty);
		text_view_hint = (LinearLayout) findViewById(R.id.text_view_hint);


		// Tapping the footer text loads the next page, or shows a toast and puts the button back
		// when there is no network.
		load_more_text_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPreLoadingMore();
				loadingMore();
				if (HttpUtils_2.isNetworkConnected(getApplicationContext())) {
					loadRemainingItems(getBottomStatus());
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.err_network),
							Toast.LENGTH_LONG).show();
					showLoadMoreButton();
				}
			}
		});
		load_more_text_view.setVisibility(View.INVISIBLE);
		load_more_progressbar.setVisibility(View.INVISIBLE);
		articleListView = (PullToRefreshListView) findViewById(R.id.list_view_article);
		// Empty trailing footer: when its bottom equals the list height, the list is scrolled
		// fully to the end, which the scroll listener uses to start paging.
		fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
		articleListView.setPullToRefreshEnabled(canPullToRefresh());
		
		articleActualListView = articleListView.getRefreshableView();
		View headerView = getHeaderView();
		if(headerView != null)
		  articleActualListView.addHeaderView(headerView);

		headLoadingLayout = articleListView.getHeaderLayout();
		ImageLoader imageLoader = ImageLoader.getInstance();

		// PauseOnScrollListener is given false for both scroll and fling, so images keep loading
		// while the list moves, and scroll events are passed to the inner listener.
		articleActualListView
				.setOnScrollListener(new PauseOnScrollListener(imageLoader,
						false, false, new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								// Load the next page once the trailing footer is fully in view
								if (firstVisibleItem + visibleItemCount == totalItemCount
										&& articleActualListView.getHeight() == fakeView
												.getBottom() && !isLoadingMore) {
									onPreLoadingMore();
									if (HttpUtils_2
											.isNetworkConnected(getApplicationContext())) {
										// The toast on no network is shown even when no more pages
										// exist, but a request is made only when the server said
										// another page exists.
										if (has_next_page == 1) {
											loadingMore();
											loadRemainingItems(getBottomStatus());
										}
									} else {
										Toast.makeText(getApplicationContext(),
												getString(R.string.err_network),
												Toast.LENGTH_LONG).show();
										showLoadMoreButton();
									}
								}
							}
						}));
		// hasAd is evaluated once here from the ad list as it is at construction time; getURL(0)
		// is the same key used for the list cache.
		articleAdapter = new ArticleAdapter(hasAd(), weibo, ssoHandler, mTencent, this,
				articleDataSource, getBottomStatus(), getURL(0));
		articleAdapter.isAnonymous = isAnonymous();
		articleAdapter.fromTag = getFromTag();
		articleListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						StatService.onEvent(getContext(), "205", "Pull to refresh");
						onPullRefresh();
					}

					@Override
					public void onPreRefresh() {

					}
				});
		articleListView
				.setOnLoadMoreListener(new PullToRefreshBase.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						BasePullToRefreshActivity.this.onLoadMore();
					}
				});
		// Footers are added before setAdapter, list_footer first and fakeView last, so fakeView is
		// the final row that the end-of-list check measures.
		articleActualListView.addFooterView(list_footer);
		articleActualListView.addFooterView(fakeView);
		articleActualListView.setAdapter(articleAdapter);
	}
	public boolean hasAd(){
		return this.getAds().size() > 0;
	}
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Sends Weibo share results that come back through a new intent to onResponse.
		weibo.handleWeiboResponse(intent, this);
	}
	
	/**
	 * Share results from the Weibo client are ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		default:
			break;
		}
	}

	/**
	 * Turns one response into list items: it optionally clears the list and ads, updates
	 * has_next_page and the footer, reads ads, decodes and appends articles with ad placeholders,
	 * inserts tag cards, then caches the list. Throws JSONException when the text is not JSON or
	 * has no "list" array.
	 */
	protected void fillJSONData(String articlesJsonData, boolean isClearFirst, boolean isServerError)
			throws JSONException {
		// Clearing happens before parsing, so a response that fails to parse still leaves the list
		// and ads empty.
		if (isClearFirst) {
			articleDataSource.clear();
			this.getAds().clear();
		}
		JSONObject response = new JSONObject(articlesJsonData);
		JSONArray articles = response.getJSONArray("list");
		has_next_page = response.optInt("has_next_page");
		// optInt gives 0 for a missing key, so a response without the key is treated as having
		// more pages; for example {"list":[]} sets has_next_page to 1, while "has_next_page":0
		// hides the button.
		if(!response.toString().contains("has_next_page")){
		  has_next_page = 1;
		}
		if (has_next_page > 0) {
			showLoadMoreButton();
		} else {
			hideLoadMoreButton();
		}
		resetEmptyHint(isServerError);
		// The check looks for the text anywhere in the response, so getJSONArray then throws if
		// "ad_list" is present but is not an array.
		if (response.toString().contains("ad_list")) {
			JSONArray ad_content = response.getJSONArray("ad_list");
			Log.d("ad_content", ad_content.toString());
			for (int n = 0; n < ad_content.length(); n++) {
				JSONObject ad_article = ad_content.optJSONObject(n);
				String name = ad_article.optString("name");
				String url = ad_article.optString("url");
				String text = ad_article.optString("text");
				String image = ad_article.optString("image");
				String avatar = ad_article.optString("avatar");
				// required fields; throws if missing
				ad_article.getInt("position");
				int alert_view = ad_article.getInt("alert_view");
				ad_article.getInt("id");
				SecretAD item = new SecretAD();
				item.name = name;
				item.url = url;
				item.text = text;
				item.image = image;
				item.avatar = avatar;
				item.is_alert_view = alert_view;
				this.getAds().add(item);
			}
		} else {
			// When there is no ad_list, ads are cleared even in append mode, so later pages get no
			// ad placeholders.
			Log.d("ad_content", "not");
			this.getAds().clear();
		}

		for (int n = 0; n < articles.length(); n++) {
			JSONObject article = articles.optJSONObject(n);
			Log.d("error_debug", "article ok");
			if (article != null) {
				// optInt turns a missing or numeric-string field into an int (for example "1"
				// becomes 1, missing becomes 0), and writing it back gives Gson a plain number for
				// each of these four fields.
				int is_psychologist = article.optInt("doctor");
				article.put("doctor", is_psychologist);
				int is_admin = article.optInt("is_admin");
				article.put("is_admin", is_admin);
				int birthday = article.optInt("birthday");
				article.put("birthday", birthday);
				int gender = article.optInt("gender");
				article.put("gender", gender);

				String contentOri = article.optString("content");
				// A non-null decode result replaces the content with the decoded bytes read in the
				// platform default charset; otherwise the raw text is kept.
				if (Base64.decode(getContext(), contentOri) != null) {
					String content = new String(Base64.decode(getContext(), contentOri));
					article.put("content", content);
				} else {
					article.put("content", contentOri);
				}
				String titleOri = article.optString("title");
				// An empty title is left as it is, and a decoded title replaces the raw one only
				// when it is non-empty.
				if(titleOri.length() > 0){
					if (Base64.decode(getContext(), titleOri) != null) {
						String title = new String(Base64.decode(getContext(), titleOri));
						if(title.length() > 0)
						   article.put("title", title);
					} else {
						article.put("title", titleOri);
					}
				}
				Gson gson = SystemUtils.getGson();
				try {
					// An article that Gson cannot map is logged and skipped, and any placeholder
					// already added for its index stays in the list.
					Article item = gson.fromJson(article.toString(),
							Article.class);
					item.totalContent = item.content;
					// Ad placeholders at fixed offsets from the end of the page
					if (this.getAds().size() > 0) {
						if (n == articles.length() - 13
								&& currentPage == 1) {
							Article articleItem = new Article();
							articleItem.isAd = true;
							articleDataSource.add(articleItem);
						} else if (n == articles.length() - 6
								&& currentPage == 1) {
							Article articleItem = new Article();
							articleItem.isAd = true;
							articleDataSource.add(articleItem);
						} else if (n == articles.length() - 16
								&& currentPage >= 2) {
							Article articleItem = new Article();
							articleItem.isAd = true;
							articleDataSource.add(articleItem);
						} else if (n == articles.length() - 6
								&& currentPage >= 2) {
							Article articleItem = new Article();
							articleItem.isAd = true;
							articleDataSource.add(articleItem);
						}
					}
					articleDataSource.add(item);
				} catch (Exception e) {
					Log.d("e", e.toString());
				}
			}
		}
		// Tag cards are added only on a full reload (isClearFirst). They are processed
		// last-to-first, and each is inserted at its own "position" into the list built above. It
		// is inserted only while that position does not exceed the current list size.
		if (isClearFirst && response.toString().contains("tags")) {
			JSONArray tags = response.optJSONArray("tags");
			if (tags != null) {
				for (int n = 0; n < tags.length(); n++) {
					Article item = new Article();
					item.isTag = true;
					item.title = tags.optJSONObject(tags.length() - n - 1)
							.optString("title");
					item.tag_id = tags.optJSONObject(tags.length() - n - 1)
							.optInt("id");
					item.content = tags.optJSONObject(tags.length() - n - 1)
							.optString("content");
					item.button_type = tags.optJSONObject(tags.length() - n - 1)
							.optInt("button_type");
					item.image = tags.optJSONObject(tags.length() - n - 1)
							.optString("image");
					// Example: tags [A at 0, B at 3] with 10 articles; B is inserted at index 3
					// first, then A at index 0, which moves B to index 4.
					if (tags.optJSONObject(tags.length() - n - 1).optInt("position") <= articleDataSource.size())
						articleDataSource.add(tags.optJSONObject(tags.length()
								- n - 1).optInt("position"), item);
				}
			}
		}
		// The whole list, including placeholders and tags, is stored under getURL(0) after every
		// fill, both full and appended.
		if(isNeedToAddCache()){
		  CacheData.cacheListArray(getContext(), articleDataSource, getURL(0));
		}
	}


	public void loadRemainingItems(BottomStatus bottomStatus) {
		// Does nothing when the server has not signalled another page, so callers may call it
		// freely.
		if (has_next_page == 1) {
			isRemainLoading = true;
			Thread loading_Remain = new Thread(new LoadingRemain(getBottomStatus()));
			loading_Remain.start();
		}

	}

	protected void onLoadRemainOver(String jsonStr) {}

	/**
	 * Created while the activity is built, so it handles messages on the main thread, where the
	 * list and views may be changed.
	 */
	private Handler LoadRemainOver = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // Footer, refresh animation and flags are reset before the result is checked, so they
            // recover on success and on failure.
            afterLoadMore();
			isResettingData = false;
			articleListView.onRefreshComplete();
			isRemainLoading = false;
			switch (msg.what) {
			case 1:
				// The page counter advances before parsing, so the next request moves on even if
				// this response fails to parse.
				currentPage++;
				String aticlesJsonData = (String) msg.obj;
				boolean isServerError = false;
				try {
					JSONObject object = new JSONObject(aticlesJsonData);
					// The response counts as a server error unless it contains "err" and err is 0;
					// for example {"err":0,"list":[]} is fine, {"list":[]} is an error. Text that
					// is not JSON leaves it false.
					if(aticlesJsonData.contains("err") && object.optInt("err") == 0){
						isServerError = false;
					} else {
						isServerError = true;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// An empty body keeps isLoadingMore set, which blocks further scroll-triggered
				// loads until a full reload succeeds.
				if (aticlesJsonData.length() == 0) {
					articleActualListView.setSelection(0);
				} else
					isLoadingMore = false;
				try {
					fillJSONData(aticlesJsonData, false, isServerError);
				} catch (JSONException e) {
					Log.d("ad_content", "error: " + e.getMessage() + ", article: " + aticlesJsonData);
					e.printStackTrace();
				}
				articleAdapter.notifyDataSetChanged();
				articleActualListView.invalidate();
				onLoadRemainOver(aticlesJsonData);
				try {
					JSONObject jsonObject = new JSONObject(aticlesJsonData);
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					// An empty page marks the end: the "no more" text is shown and fakeView is
					// removed, so the end-of-list check stops firing.
					if (jsonArray != null && jsonArray.length() == 0) {
						text_view_load_none.setVisibility(View.VISIBLE);
						load_more_text_view.setVisibility(View.INVISIBLE);
						load_more_progressbar.setVisibility(View.INVISIBLE);
						fakeView.setVisibility(View.INVISIBLE);
						articleActualListView.removeFooterView(fakeView);
						fakeViewRemoved = true;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// LoadingRemain reports failures as 3, with the error text in obj shown as a toast;
			// the other codes are handled the same way.
			case 2:
			case 3:
			case 13:
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				showLoadMoreButton();
				articleActualListView.setSelection(0);
				break;
			case 4:
				showLoadMoreButton();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both SDKs need the activity result to finish their login or share flows.
		mTencent.onActivityResult(requestCode, resultCode, data);
        if(ssoHandler != null){
        	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}


	public abstract BottomStatus getBottomStatus();
	protected abstract String getUniqueId();
	/**
	 * The adapter's onDestroy runs on every pause, not just when the activity is destroyed.
	 */
	@Override
	public void onPause() {
		if(isNeedBaiduAnalysis())
		  StatService.onPause(this);
		articleAdapter.onDestroy();
		super.onPause();
	}
	protected abstract boolean isNeedBaiduAnalysis();

	/**
	 * Without network no request is made, so the refresh animation and flags must be reset here,
	 * or the header would keep spinning.
	 */
	public void onPullRefresh(){
		if (HttpUtils_2.isNetworkConnected(getApplicationContext())) {
			LoadNetData(false);
		}  else {
			afterLoadMore();
			isLoadingMore = false;
			isResettingData = false;
			articleListView.onRefreshComplete();
			Toast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Starts a first-page reload: the empty view is hidden, the page is reset to 1, and the fetch
	 * runs on a new thread whose result goes to LoadNetDataOver.
	 */
	public void LoadNetData(boolean hideRefreshButton) {
		layout_empty.setVisibility(View.INVISIBLE);
		articleListView.setVisibility(View.VISIBLE);
		currentPage = 1;
		isResettingData = true;
		if(getRefreshAction() != null && getRefreshAction().length() > 0){
		   sendBroadCast(getRefreshAction());
		}
		Thread loadingNetData = new Thread(loadingArticles);
		loadingNetData.start();
		if(hasLoadingHeader() && hasLoadHeader()){
		   articleListView.setRefreshingInternal(false);
		}
	}
	public boolean hasLoadingHeader(){ return true; }
	/**
	 * One Runnable instance is shared; each LoadNetData starts a new thread that runs it, so calls
	 * close together can overlap.
	 */
	LoadingArticles loadingArticles = new LoadingArticles();
	class LoadingArticles implements Runnable {
		/**
		 * Always requests page 1 by passing 1 to getURL.
		 */
		private String getJSONData() throws Exception {
			String jsonData = NetUtil.get(getApplicationContext(), Contants.BASE_URL_ARR,
					getURL(1));
			return jsonData;
		}

		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Offline is reported as code 13 with a ready-made message in obj.
			if (!HttpUtils_2.isNetworkConnected(getApplicationContext())) {
				msg.what = 13;
				msg.obj = getResources().getString(R.string.noNetWork);
				LoadNetDataOver.sendMessage(msg);
			} else {
				try {
					String result = getJSONData();
					bundle.putString(RESULT_JSON_STR, result);
					msg.what = 1;
					msg.setData(bundle);
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = getResources().getString(R.string.err_network);
					msg.what = 3;
				} finally {
					LoadNetDataOver.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Bundle key for the JSON result; both writer and reader use this same field, so they agree
	 * whatever it holds.
	 */
	public String RESULT_JSON_STR;

	protected void didFinishLoading(){
		
	}
	public boolean hideListViewWhenEmpty(){ return true;}
	public String getServerErrorEmptyHint(){
		return getArticleEmpytHint();
	}
	/**
	 * Shows the empty layout and hides the list exactly when the list has no items.
	 */
	@Override
	public void resetEmptyHintView() {
		if (articleDataSource.size() == 0) {
			layout_empty.setVisibility(View.VISIBLE);
			articleListView.setVisibility(View.INVISIBLE);
		} else {
			layout_empty.setVisibility(View.INVISIBLE);
			articleListView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Applies a first-page result on the main thread: it stores the refresh time, handles alerts,
	 * lets subclasses see the JSON, replaces the list, then updates selection, empty state and the
	 * finish hook.
	 */
	private Handler LoadNetDataOver = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            afterLoadMore();
			isResettingData = false;
			articleListView.onRefreshComplete();
			if(getRefreshOverAction() != null && getRefreshOverAction().length() > 0){
			   sendBroadCast(getRefreshOverAction());
			}
			switch (msg.what) {

			case 1:
				// The timestamp is written under getRefreshTag before resetUpdateTime reads it
				// back, so the header shows the time of this refresh.
				editor.putLong(getRefreshTag(), Calendar.getInstance().getTimeInMillis());
				editor.commit();
				Log.d("error_debug", "on load success");
				resetUpdateTime();
				String articlesJsonData = msg.getData().getString(RESULT_JSON_STR);
				// Adds back the end footer that LoadRemainOver removed when the previous pages ran
				// out.
				if (fakeViewRemoved) {
					fakeViewRemoved = false;
					fakeView.setVisibility(View.VISIBLE);
					articleActualListView.addFooterView(fakeView);
				}
				boolean isServerError = false;
				try {
					JSONObject object = new JSONObject(articlesJsonData);
					if(articlesJsonData.contains("err") && object.optInt("err") == 0){
						isServerError = false;
					} else {
						isServerError = true;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (articlesJsonData.length() == 0) {
					resetEmptyHint(isServerError);
					articleActualListView.setSelection(0);
				} else{
					isLoadingMore = false;
				}
				try {
					JSONObject data = new JSONObject(articlesJsonData);
					String alert = data.optString("alert");
					String alert_en = data.optString("alert_en");
					resetUniqueId(data.optString("unique_id"));
					// A non-empty alert shows a toast in Chinese or English and returns at once,
					// skipping the list update, adapter refresh, empty-state check and
					// didFinishLoading.
					if(alert.length() > 0){
						if(SystemUtils.isChineseLanguage(getContext()))
						   Toast.makeText(getContext(), alert, Toast.LENGTH_LONG).show();
						else
						   Toast.makeText(getContext(), alert_en, Toast.LENGTH_LONG).show();
						return;
					}
					JSONObject jsonObject = new JSONObject(articlesJsonData);
					// Subclasses see the raw response before the list is rebuilt.
					onProcessJSONData(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the TOP list saves the content language setting in use at this load.
				if(getBottomStatus() == BottomStatus.TOP ){
					editor.putString("top_content_language", SharePreferenceUtils.getSharePreferencesValue(getApplicationContext(), 
							"CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE"));
					editor.commit();
				}
				try {
					Log.d("error_debug", "server error: " + isServerError);					
					fillJSONData(articlesJsonData, true, isServerError);
				} catch (JSONException e) {
					Log.d("ad_content", "esddrror: " + e.getMessage() + ", article: " + articlesJsonData);
					// Because fillJSONData clears first, a parse failure leaves an empty list,
					// which is then filled from the cache for getURL(0).
					articleDataSource.addAll(DataUtil.getCachedDataObject(getContext(), getURL(0)));
				}
				break;
			case 2:
			case 13:
			case 3:
				// On any load failure the list is replaced by the cached copy and the error text,
				// or a default network error, is shown as a toast.
				text_view_empty_hint.setText(R.string.secret_list_empty);
				articleDataSource.clear();
				articleDataSource.addAll(DataUtil.getCachedDataObject(getContext(), getURL(0)));
				articleActualListView.setSelection(0);
				if(msg.obj != null){
				   Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				} else {
				   Toast.makeText(getContext(), R.string.err_network, Toast.LENGTH_LONG).show();
				}
				break;
			}
			articleAdapter.notifyDataSetChanged();
			// Only the TOP, LATEST and NEAR lists go back to the first row after a reload.
			if (getBottomStatus() == BottomStatus.TOP || getBottomStatus() == BottomStatus.LATEST || getBottomStatus() == BottomStatus.NEAR ) {
				articleActualListView.setSelection(0);
			}
			
			// The empty layout shows with no items; subclasses can keep the list visible by
			// returning false from hideListViewWhenEmpty.
			if(articleDataSource.size() == 0){
				layout_empty.setVisibility(View.VISIBLE);
				if(hideListViewWhenEmpty()){
				   articleListView.setVisibility(View.INVISIBLE);
				}
			} else {
				layout_empty.setVisibility(View.INVISIBLE);
				articleListView.setVisibility(View.VISIBLE);
			}
			didFinishLoading();
		}
	};
	protected void onProcessJSONData(JSONObject jsonObject){
		
	}
	/**
	 * Builds the header's last-updated label from the stored refresh time, which defaults to now:
	 * today or yesterday plus "HH:mm", or "MM-dd HH:mm" otherwise. Only month and day are
	 * compared, not year.
	 */
	private void resetUpdateTime() {
		StringBuilder builder = new StringBuilder();
		Calendar calendar = Calendar.getInstance();
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(mSharedPreferences.getLong(getRefreshTag(), calendar.getTimeInMillis()));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		builder.append(getString(R.string.updated_at));
		if (calendar.get(Calendar.MONTH) == last.get(Calendar.MONTH) 
				&& calendar.get(Calendar.DAY_OF_MONTH) == last.get(Calendar.DAY_OF_MONTH)) {
			builder.append(getString(R.string.today)).append(String.format("%02d:%02d", last.get(Calendar.HOUR_OF_DAY), last.get(Calendar.MINUTE)));
		} else if (yesterday.get(Calendar.MONTH) == last.get(Calendar.MONTH) 
				&& yesterday.get(Calendar.DAY_OF_MONTH) == last.get(Calendar.DAY_OF_MONTH)) {
			builder.append(getString(R.string.yesterday)).append(String.format("%02d:%02d", last.get(Calendar.HOUR_OF_DAY), last.get(Calendar.MINUTE)));
		} else {
			// Calendar.MONTH is zero-based
			builder.append(String.format("%02d-%02d %02d:%02d", last.get(Calendar.MONTH) + 1, last.get(Calendar.DAY_OF_MONTH), last.get(Calendar.HOUR_OF_DAY), last.get(Calendar.MINUTE)));
		}
		articleListView.getHeaderLayout().textViewUpdateTime.setText(builder.toString());
	}
	/**
	 * Used only when caching is on and the list is empty: it shows cached items and assumes more
	 * pages exist, and if the cache is empty it starts a network load. With caching off it loads
	 * nothing.
	 */
	public void initData() {
		resetUpdateTime();
		if(isNeedToAddCache() && articleDataSource.size() == 0){
        	  articleDataSource.addAll(getCachedDataObject());
        	  // Cached data carries no paging info, so paging is allowed until a server response
        	  // says otherwise.
        	  has_next_page = 1;
        	  if(articleDataSource.size() > 0)
        	     showLoadMoreButton();
        	  articleAdapter.notifyDataSetChanged();
        	  if(articleDataSource.size() == 0){
        		     LoadNetData(true);
        	  }
		}
	}
	
	/**
	 * Ignored while a page request is running; otherwise marks loading and fetches, or shows a
	 * toast and the button again when offline.
	 */
	public void onLoadMore() {
		if (isRemainLoading) {
			return;
		}
		loadingMore();
		if (HttpUtils_2.isNetworkConnected(getApplicationContext())) {
			loadRemainingItems(getBottomStatus());
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.err_network), Toast.LENGTH_LONG)
					.show();
			showLoadMoreButton();
		}
	}
	abstract protected String getFromTag(); 
	/**
	 * Fetches the page after currentPage on a worker thread and always posts the result to
	 * LoadRemainOver.
	 */
	class LoadingRemain implements Runnable {

		private BottomStatus bottomStatus;

		public LoadingRemain(BottomStatus bottomStatus) {
			this.bottomStatus = bottomStatus;

		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				// Example: right after a full reload currentPage is 1, so page 2 is requested; the
				// counter changes only when the result is handled.
				int nextPage = currentPage + 1;
					String url = getURL(nextPage);
					// unique_id is added with "&" when the URL already has a query string,
					// otherwise with "?".
					if(url.contains("?")){
						url += "&unique_id=" + getUniqueId();
					} else {
						url += "?unique_id=" + getUniqueId();
					}
					String aticlesJsonData = NetUtil.get(getApplicationContext(),
							Contants.BASE_URL_ARR, url);
					msg.obj = aticlesJsonData;
					msg.what = 1;
					msg.arg1 = this.bottomStatus.ordinal();
			} catch (Exception e) {
				msg.obj = getResources().getString(R.string.err_network);
				msg.what = 3;
				e.printStackTrace();
			} finally {
				LoadRemainOver.sendMessage(msg);
			}
		}
	}

	protected abstract String getURL(int nextPage);
	protected abstract boolean isNeedToAddCache();
	protected abstract String getRefreshArticleListAction();
	protected abstract void resetUniqueId(String uniqueId);
	protected abstract String getRefreshTag();
	/**
	 * Returns a new list, which is empty when caching is off, so callers may add to it freely.
	 */
	public List<Article> getCachedDataObject() {
		List<Article> list = new ArrayList<Article>();
		if(isNeedToAddCache())
		   list.addAll(CacheData.readListArray(getContext(), getURL(0)));
		return list;
	}
	public boolean canPullToRefresh() {
		return true;
	}
	public boolean isAnonymous(){
		return false;
	}
	/**
	 * True for the user's own articles, comments and feeds, where a logged-out user gets the login
	 * hint instead of the empty hint.
	 */
	public boolean isBottomStatusMy(){
		return getBottomStatus() == BottomStatus.MY_ARTICLES
				|| getBottomStatus() == BottomStatus.MY_COMMENTS
				|| getBottomStatus() == BottomStatus.MY_FEEDS;
	}
	@Override
	protected void resetNightMode(boolean isNightMode){
		super.resetNightMode(isNightMode);
		articleAdapter.notifyDataSetChanged();
		if (isNightMode) {
			  if(background != null)
				 background.setBackgroundResource(R.drawable.bg);
			  headLoadingLayout.setBackgroundResource(R.drawable.bg);
			  this.list_footer.setBackgroundResource(R.drawable.bg);
			  action_next_1.setBackgroundResource(R.drawable.icon_post);
			  action_next_edit.setImageResource(R.drawable.icon_post);
				load_more_text_view.setTextColor(getContext().getResources()
						.getColor(R.color.comment_title_bg));
				text_view_load_none.setTextColor(0xFF515151);
				load_more_text_view
						.setBackgroundColor(0x00000000);
				text_view_load_none
						.setBackgroundResource(R.drawable.eng_bg_night);
				
				layout_title.setBackgroundResource(R.drawable.head_background);
				title.setTextColor(getResources().getColor(R.color.text_tittle));
				return_back.setBackgroundResource(R.drawable.back);
				action_discover.setBackgroundResource(R.drawable.icon_discover_help);
				this.text_view_hint.setBackgroundResource(R.drawable.dbsh);
				this.text_view_empty_hint.setTextColor(getContext().getResources()
						.getColor(R.color.text_color));
		} else {
			  if(background != null)
				 background.setBackgroundResource(R.drawable.bg_day);
			  headLoadingLayout.setBackgroundResource(R.drawable.bg_day);
			  this.list_footer.setBackgroundResource(R.drawable.bg_day);
			  action_next_1.setBackgroundResource(R.drawable.icon_post_day);
			  action_next_edit.setImageResource(R.drawable.icon_post_day);
				load_more_text_view.setTextColor(getContext().getResources()
						.getColor(R.color.text_color_day));
				text_view_load_none.setTextColor(0xFFAAAAAA);
				load_more_text_view
						.setBackgroundResource(R.drawable.bg_day);
				text_view_load_none
						.setBackgroundResource(R.drawable.eng_bg);
				
				layout_title.setBackgroundResource(R.drawable.head_background_day);
				title.setTextColor(getResources().getColor(
						R.color.text_color_title_day));
				return_back.setBackgroundResource(R.drawable.back_day);
				action_discover.setBackgroundResource(R.drawable.icon_discover_help_day);
				this.text_view_hint.setBackgroundResource(R.drawable.dbsh_day);
				this.text_view_empty_hint.setTextColor(getContext().getResources()
						.getColor(R.color.text_color_day));
		}
	}
}
