/*
 * Shows the article list for one tag, under a header holding the tag's avatar, description, follow
 * and unfollow buttons, a post button and two tabs for hot and new articles. The intent extras
 * fill the header in onCreate, and each list response then overwrites the avatar, description and
 * follow state through onProcessJSONData. STATER is shared state: the tab click handlers set it to
 * 1 (hot) or 2 (new) and call LoadNetData, and getURL, LoadNetData and onProcessJSONData all
 * branch on it to pick the endpoint, the spinner and the adapter's source tag. Follow and unfollow
 * go through SecretClient, and on success each broadcasts a refresh of the followed-topic list.
 */
package secret.app.tags;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.base.NeedLoginListener;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Contants;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.ui.CircleImageView;

public class TagArticleListActivity extends BasePullToRefreshActivity{

	/**
	 * Intent keys shared by getIntent and onCreate; getIntent puts no value under
	 * EXTRA_TAG_HAS_ATTENTION, so intents built by it yield the default 0 in onCreate.
	 */
	public static final String EXTRA_TAG_ID = "",
			EXTRA_TAG_NAME = "extra_tag_name",
			EXTRA_TAG_CONTENT = "extra_content",
			EXTRA_TAG_INFO = "extra_info",
			EXTRA_TAG_IMAGE = "extra_image",
			EXTRA_TAG_HAS_ATTENTION = "has_attention";
	
	/**
	 * Tag identity and header text from the intent; tagId also goes into the request URL, the
	 * follow calls and the adapter's source tag.
	 */
	int tagId = 0;
	String tagName, content, info, image;
	/**
	 * 0 shows the follow button and 1 the unfollow button when the header is built; any other
	 * value leaves both as the layout defines them.
	 */
	public int has_attention = 0;
	public View headerView;
	
	RelativeLayout layout_root, layout_attention_add, layout_attention_cancel, layout_post;
	LinearLayout layout_tag;
	TextView text_attention_add,text_attention_cancel, text_tag_info, text_post;
	CircleImageView image_tag_avatar;
	ImageView image_attention_add, image_attention_cancel, image_post;
	
	/**
	 * Builds the intent this activity reads in onCreate; the image string is later passed to
	 * ImageLoader.displayImage as its URI.
	 */
	public static Intent getIntent(Context context, int tagId, String tagName, String content, String info, String image){
		Intent intent = new Intent(context, TagArticleListActivity.class);
		intent.putExtra(EXTRA_TAG_ID, tagId);
		intent.putExtra(EXTRA_TAG_NAME, tagName);
		intent.putExtra(EXTRA_TAG_CONTENT, content);
		intent.putExtra(EXTRA_TAG_INFO, info);
		intent.putExtra(EXTRA_TAG_IMAGE, image);
		return intent;
	}
	@Override
	public String getTitleText() {
		return tagName;
	}
	@Override
	protected View getHeaderView() {
		// Keeps the inflated header in headerView because header() looks up all its widgets there,
		// so header() can only run after this has been called.
		headerView = inflater.inflate(R.layout.tag_header, null);
		return headerView;
	}
	@Override
	protected String getArticleEmpytHint() {
		return getString(R.string.tag_article_list_empty_hint);
	}
	@Override
	public boolean isNeedBaiduAnalysis() {
		return true;
	}
	
	Button button_tag_hot, button_tag_new;
	View view_tag_hot, view_tag_new, view_tag_hot_1, view_tag_new_1;
	@Override
	public String getRefreshTag() {
		return "ddd";
	}
	@Override
	public boolean canPullToRefresh() {
		return false;
	}
	@Override
	public boolean hasLoadHeader(){
		return false;
	}
	
	@Override
	public void LoadNetData(boolean hideRefreshButton) {
		if(STATER == 1){
			loading_hot.setVisibility(View.VISIBLE);
		}else {
			loading_new.setVisibility(View.VISIBLE);
		}
		super.LoadNetData(hideRefreshButton);
	}
	
	private ProgressBar loading_hot, loading_new;
		
	@Override
	public void afterLoadMore() {
		super.afterLoadMore();
		loading_hot.setVisibility(View.GONE);
		loading_new.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so tagName and tagId are already set if the
		// base class calls getTitleText or getURL during it.
		tagId = getIntent().getIntExtra(EXTRA_TAG_ID, 0);
		tagName = getIntent().getStringExtra(EXTRA_TAG_NAME);
		content = getIntent().getStringExtra(EXTRA_TAG_CONTENT);
		info = getIntent().getStringExtra(EXTRA_TAG_INFO);
		image = getIntent().getStringExtra(EXTRA_TAG_IMAGE);
		has_attention = getIntent().getIntExtra(EXTRA_TAG_HAS_ATTENTION, 0);
		super.onCreate(savedInstanceState);
		// header() needs headerView, which getHeaderView assigns, so it runs after super.onCreate;
		// the load that follows uses the starting STATER of 2, the new tab.
		layout_root = (RelativeLayout)findViewById(R.id.layout_root);
		header();
		LoadNetData(true);
		
	}
	private void header(){
		layout_tag = (LinearLayout)headerView.findViewById(R.id.layout_tag);
		layout_attention_add = (RelativeLayout)headerView.findViewById(R.id.layout_attention_add);
		image_attention_add = (ImageView)headerView.findViewById(R.id.image_attention_add);
		text_attention_add = (TextView)headerView.findViewById(R.id.text_attention_add);
		
		layout_attention_cancel = (RelativeLayout)headerView.findViewById(R.id.layout_attention_cancel);
		image_attention_cancel = (ImageView)headerView.findViewById(R.id.image_attention_cancel);
		text_attention_cancel = (TextView)headerView.findViewById(R.id.text_attention_cancel);
		
		layout_post = (RelativeLayout)headerView.findViewById(R.id.layout_post);
		image_post = (ImageView)headerView.findViewById(R.id.image_post);
		text_post = (TextView)headerView.findViewById(R.id.text_post);
		
		button_tag_hot = (Button)headerView.findViewById(R.id.button_tag_hot);
		view_tag_hot_1 = headerView.findViewById(R.id.view_tag_hot_1);
		view_tag_hot = headerView.findViewById(R.id.view_tag_hot);
		button_tag_new = (Button)headerView.findViewById(R.id.button_tag_new);
		view_tag_new_1 = headerView.findViewById(R.id.view_tag_new_1);
		view_tag_new = headerView.findViewById(R.id.view_tag_new);
		text_tag_info = (TextView)headerView.findViewById(R.id.text_tag_info);
		image_tag_avatar = (CircleImageView)headerView.findViewById(R.id.image_tag_avatar);
		loading_new = (ProgressBar)headerView.findViewById(R.id.loading_new);
		loading_hot = (ProgressBar)headerView.findViewById(R.id.loading_hot);
		layout_tag_new = headerView.findViewById(R.id.layout_tag_new);
		layout_tag_hot = headerView.findViewById(R.id.layout_tag_hot);
		// In night mode only the hot tab's text color is set here; in day mode every header widget
		// gets its day drawable or color. The last block of this method sets both tab colors
		// again.
		if (ThemeSettingActivity.isNightMode(getContext())) {
			button_tag_hot.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));
		} else if (!ThemeSettingActivity.isNightMode(getContext())) {
			layout_tag.setBackgroundResource(R.drawable.article_row_bg_day);
			
			layout_attention_add.setBackgroundResource(R.drawable.button_stroke_day);
			image_attention_add.setImageResource(R.drawable.tag_add_attention_day);
			text_attention_add.setTextColor(getContext().getResources().getColor(R.color.tag_add_attention_day));
			
			layout_attention_cancel.setBackgroundResource(R.drawable.button_active_day);
			image_attention_cancel.setImageResource(R.drawable.tag_has_attention_day);
			text_attention_cancel.setTextColor(getContext().getResources().getColor(R.color.tag_post_day));
			
			layout_post.setBackgroundResource(R.drawable.button_active_day);
			image_post.setImageResource(R.drawable.icon_post_day);
			text_post.setTextColor(getContext().getResources().getColor(R.color.tag_post_day));
			
			view_tag_hot_1.setBackgroundResource(R.drawable.tab_background_day);
			view_tag_new_1.setBackgroundResource(R.drawable.tab_background_day);
			
			layout_tag_new.setBackgroundResource(R.drawable.tab_background_day);
			layout_tag_hot.setBackgroundResource(R.drawable.tab_background_day);
			
			
			button_tag_hot.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
			button_tag_new.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
			view_tag_hot.setBackgroundColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
			view_tag_new.setBackgroundColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
			text_tag_info.setTextColor(getContext().getResources().getColor(R.color.tag_info_day));
		}
		// The starting follow state comes from the intent; each later response replaces it through
		// feed_status and resetFeedButton.
		if(has_attention == 0){
			layout_attention_add.setVisibility(View.VISIBLE);
			layout_attention_cancel.setVisibility(View.GONE);
		}else if(has_attention == 1){
			layout_attention_add.setVisibility(View.GONE);
			layout_attention_cancel.setVisibility(View.VISIBLE);
		}
		
		
		view_tag_new.setVisibility(View.GONE);
		
		layout_attention_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickAddToFeed();
			}
		});
		
		layout_attention_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickCancelFeed();
			}
		});

		layout_post.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickPublishArticle(tagId, tagName);

			}
		});
		
		// Selecting the hot tab recolors both tab labels for the current theme, moves the
		// underline to the hot tab and reloads with STATER 1, so getURL switches to the hot
		// endpoint.
		layout_tag_hot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ThemeSettingActivity.isNightMode(getContext())) {
					button_tag_hot.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));
					button_tag_new.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
				}else {
					button_tag_hot.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
					button_tag_new.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
				}
				view_tag_hot.setVisibility(View.VISIBLE);
				view_tag_new.setVisibility(View.GONE);
				
				STATER = 1;
				LoadNetData(true);
			}
		});
		// Mirrors the hot tab handler: it selects the new tab, sets STATER to 2 and reloads from
		// the new endpoint.
		layout_tag_new.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ThemeSettingActivity.isNightMode(getContext())) {
					button_tag_hot.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
					button_tag_new.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));
				}else {
					button_tag_hot.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
					button_tag_new.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
				}
				view_tag_hot.setVisibility(View.GONE);
				view_tag_new.setVisibility(View.VISIBLE);
				
				STATER = 2;
				LoadNetData(true);
			}
		});
		
		// Fills the header from the intent extras until the first response replaces them in
		// resetData.
		text_tag_info.setText(info);
        ImageLoader imageLoader = ImageLoader.getInstance();

		imageLoader.displayImage(image, image_tag_avatar);
		
		// Leaves the new tab shown as selected, matching the starting STATER of 2; these colors
		// override the ones set in the theme block above.
		if (ThemeSettingActivity.isNightMode(getContext())) {
			button_tag_hot.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
			button_tag_new.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));
		}else {
			button_tag_hot.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
			button_tag_new.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
		}
		view_tag_hot.setVisibility(View.GONE);
		view_tag_new.setVisibility(View.VISIBLE);
	}
	View layout_add_to_feed, layout_cancel_feed;
	private View layout_tag_new, layout_tag_hot;
	private void addBottomView(){
		View bottomView = inflater.inflate(R.layout.button_feed_topic, null);
		layout_add_to_feed = bottomView.findViewById(R.id.layout_add_to_feed);
		layout_cancel_feed = bottomView.findViewById(R.id.layout_cancel_feed);
		
		layout_cancel_feed.setVisibility(View.GONE);
		layout_add_to_feed.setVisibility(View.GONE);
		layout_add_to_feed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onClickAddToFeed();
			}
		});
		layout_cancel_feed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onClickCancelFeed();
			}
		});
		
		View layout_dialog_root = bottomView.findViewById(R.id.layout_dialog_root);
		TextView text_view1 = (TextView)bottomView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView)bottomView.findViewById(R.id.text_view2);
		
		if (!ThemeSettingActivity.isNightMode(getContext())) {
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout_root.addView(bottomView, params);
	}
	/**
	 * Unfollows the tag without going through someThingNeedLogin, unlike onClickAddToFeed.
	 * setResult(100) is called before the request, so the caller gets that code whatever the
	 * request's outcome. On success the header switches back to the follow button and the
	 * followed-topic list is told to refresh; the failure callbacks change nothing, and onFinish
	 * closes the waiting dialog shown here.
	 */
	private void onClickCancelFeed(){
		waitingDialog.show();
		setResult(100);
		SecretClient.cancelFeedTopic(getContext(), tagId, new SimpleJSONResponseHandler() {
			
			@Override
			public void success(JSONObject response) {
				Toast.makeText(getContext(), getString(R.string.cancel_feed_topic_successfully), Toast.LENGTH_SHORT).show();
				feed_status = 0;
				resetFeedButton();
				sendBroadCast("action_refresh_feed_topic_list");
				
				layout_attention_add.setVisibility(View.VISIBLE);
				layout_attention_cancel.setVisibility(View.GONE);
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
	/**
	 * Follows the tag; the request is sent only from canGo of the listener handed to
	 * someThingNeedLogin, which also shows the waiting dialog and sets result 100. On success
	 * feed_status becomes 1, so resetFeedButton shows the unfollow button, and the followed-topic
	 * list is told to refresh.
	 */
	private void onClickAddToFeed(){
		someThingNeedLogin(new NeedLoginListener() {
			
			@Override
			public void canGo() {
				waitingDialog.show();
				
				setResult(100);
				SecretClient.feedTopic(getContext(), tagId, new SimpleJSONResponseHandler() {
					
					@Override
					public void success(JSONObject response) {
						Toast.makeText(getContext(), getString(R.string.add_topic_to_feed_successfully), Toast.LENGTH_SHORT).show();
						feed_status = 1;
						resetFeedButton();
						sendBroadCast("action_refresh_feed_topic_list");
						
						layout_attention_add.setVisibility(View.GONE);
						layout_attention_cancel.setVisibility(View.VISIBLE);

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
	}
	/**
	 * 0 means not followed and any other value means followed, as resetFeedButton maps it; it is
	 * set by the follow calls and by every list response.
	 */
	int feed_status = 0;
	private void resetFeedButton(){
		if(feed_status == 0){
			layout_attention_add.setVisibility(View.VISIBLE);
			layout_attention_cancel.setVisibility(View.GONE);
		}else{
			layout_attention_add.setVisibility(View.GONE);
			layout_attention_cancel.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onClickNext() {
		onClickPublishArticle(tagId, tagName);
	}
	@Override
	protected boolean isNextButtonVisible() {
		return false;
	}
	private String tag_info, tag_image;
	@Override
	protected void onProcessJSONData(JSONObject jsonObject) {
		super.onProcessJSONData(jsonObject);
		feed_status = jsonObject.optInt("feed_status");
		tag_info = jsonObject.optString("tag_info");
		tag_image = jsonObject.optString("tag_image");
		resetFeedButton();
		resetData();
		if(STATER == 1){
			articleAdapter.fromTag = "hot_tag_" + tagId;
		} else if(STATER == 2){
			articleAdapter.fromTag = "new_tag_" + tagId;
		}
	}
	/**
	 * Shows the avatar and description from the latest response, replacing the intent values that
	 * header() set.
	 */
	private void resetData(){
		ImageLoader imageLoader = ImageLoader.getInstance();

		imageLoader.displayImage(tag_image, image_tag_avatar);
		
		text_tag_info.setText(tag_info);
	}
	
	@Override
	public BottomStatus getBottomStatus() {
		return BottomStatus.TOP;
	}
	/**
	 * URL keeps the last address built, and getURL returns it unchanged if STATER is neither 1 nor
	 * 2. STATER is the selected tab, 1 for hot and 2 for new, starting on new.
	 */
	String URL = ""; 
	int STATER = 2;
	@Override
	protected String getURL(int page) {
		if(STATER == 1){
			URL = Contants.getArticleForTagHot(tagId, page) + "&from=hot_tag_" + tagId;
		}else if(STATER == 2){
			URL = Contants.getArticleForTagNew(tagId, page) + "&from=new_tag_" + tagId;
		}
		return URL;
	}
	@Override
	public boolean hasNavigation() {
		return true;
	}
	@Override
	protected void resetUniqueId(String uniqueId) {
		
	}
	@Override
	protected String getUniqueId() {
		return "";
	}
	@Override
	protected String getRefreshArticleListAction() {
		return "action_refresh_tag_article";
	}
	@Override
	protected boolean isNeedToAddCache() {
		return false;
	}
	@Override
	protected String getFromTag() {
		return "";
	}
	
}
