/*
 * Adapts a list of Article entries into list rows of three kinds: ad rows filled from the host
 * activity's ad list, activity cards whose buttons depend on button_type, and article rows that
 * recycle a ViewHolder. getView checks isAd, then isTag, and otherwise binds an article row with
 * day or night colors and its hug, follow, say-hello, detail, more-menu and removal actions. Hug,
 * follow and removal clicks change the Article or the list at once and send the request on a new
 * thread. Results come back through Handlers created with the adapter, and broadcasts carry hug
 * and follow changes to other screens. The methods share the caller's list, one SharedPreferences
 * editor that onDestroy commits again, and a static ad counter.
 */
package secret.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.discover.RadioActivity;
import secret.app.discover.StoreActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.LoginActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.OnLoginStatusChangedListener;
import secret.app.instruction.login.SetNickName;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Article;
import secret.app.model.ArticleTag;
import secret.app.model.SecretAD;
import secret.app.profile.AnonymousArticleActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.tags.TagArticleListActivity;
import secret.app.utils.CacheData;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.FileUtils;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.NetUtil;
import secret.app.utils.SayHelloUtils;
import secret.app.utils.SecretClient;
import secret.app.utils.ShareUtils;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.UpdateApkThread;
import secret.app.utils.ui.DialogUtils;

/**
 * The host EmptyHintActivity serves as the Context for inflation, preferences, toasts and dialogs.
 * It also supplies the ad list, the publish callbacks and resetEmptyHintView, which runs after
 * every local removal or clear. Dialogs are attached to its parent activity when it has one,
 * otherwise to the activity itself.
 */
public class ArticleAdapter extends BaseAdapter{
	private static final String LOGIN = "login";
	private static final String SCORE = "score";
	protected LayoutInflater inflater;
	/**
	 * The list passed to the constructor is stored as is, so the remove and clear calls in this
	 * class change the caller's list as well. getView checks each entry for isAd first, then
	 * isTag, and treats anything else as an article.
	 */
	private ArrayList<Article> dataSource;
	private Tencent mTencent;
	private EmptyHintActivity secretBrowse;
	public BottomStatus bottomStatus;
	private ProgressDialog waitingDialog;
	private IWeiboShareAPI weibo;
	private SsoHandler ssoHandler;
	/**
	 * Shared by every ArticleAdapter instance because it is static. getAdIndex advances it, so the
	 * ad rotation carries on across lists instead of restarting for each adapter.
	 */
	public  static int adsIndex = 0;
	/**
	 * Parsed in init from the vote_cache preference. It stays null if that string is not a valid
	 * JSON array, because init only prints the JSONException.
	 */
	private JSONArray voteCache;
	/**
	 * One editor is kept for the adapter's whole life. Several paths commit right after writing,
	 * and onDestroy commits whatever is still pending.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences mSharedPreferences;
	private String cacheTag;
	/**
	 * init sets this to "other" and callers may overwrite it. The value "zixun" shows
	 * text_view_not_zixun, marks hug broadcasts with EXTRA_FROM_ZI_XUN, and every value is passed
	 * to the detail screen under EXTRA_FROM.
	 */
	public String fromTag;
	/**
	 * When true, getView hides layout_top on every article row it binds.
	 */
	public boolean isAnonymous = false;
	/**
	 * Stays 0 until the first getAdIndex call, which returns 0 and moves it to 1. After that the
	 * static adsIndex picks the ad.
	 */
	public int adIndex = 0;
	/**
	 * Only the hasAd constructor sets this; the other two leave it false.
	 */
	boolean ad = false;
	/**
	 * uid is compared with each article's author when the avatar is tapped. This constructor takes
	 * it from the caller, and the other two store -1. Each constructor sets its own fields before
	 * delegating to init.
	 */
	public ArticleAdapter(IWeiboShareAPI weibo,SsoHandler ssoHandler,Tencent mTencent, EmptyHintActivity secretBrowse, ArrayList<Article> dataSource , BottomStatus bottomStatus , String cacheTag,int uid) {
		this.uid = uid;
		init(weibo, ssoHandler, mTencent, secretBrowse, dataSource, bottomStatus, cacheTag); 	
	}
	public ArticleAdapter(IWeiboShareAPI weibo,SsoHandler ssoHandler,Tencent mTencent, EmptyHintActivity secretBrowse, ArrayList<Article> dataSource , BottomStatus bottomStatus , String cacheTag) {
		uid = -1;
		init(weibo, ssoHandler, mTencent, secretBrowse, dataSource, bottomStatus, cacheTag); 	
	}
	/**
	 * Same as the seven-argument form, except that it also records whether the list carries ad
	 * rows, which hasAd reports back.
	 */
	public ArticleAdapter(boolean hasAd,IWeiboShareAPI weibo,SsoHandler ssoHandler,Tencent mTencent, EmptyHintActivity secretBrowse, ArrayList<Article> dataSource , BottomStatus bottomStatus , String cacheTag) {
		uid = -1;
		ad = hasAd;
		init(weibo, ssoHandler, mTencent, secretBrowse, dataSource, bottomStatus, cacheTag); 
	}
	
	/**
	 * Flushes edits still held by the shared editor. The host should call it when it is torn down,
	 * because nothing else here commits on exit.
	 */
	public void onDestroy(){
		editor.commit();
	}
	
	/**
	 * Stores the collaborators and prepares the waiting dialog, the inflater and the preferences.
	 * Every constructor funnels into this method.
	 */
	private void init(IWeiboShareAPI weibo,SsoHandler ssoHandler,Tencent mTencent, EmptyHintActivity secretBrowse, ArrayList<Article> dataSource , BottomStatus bottomStatus , String cacheTag){
		fromTag = "other";
		this.cacheTag = cacheTag;
		this.secretBrowse = secretBrowse;
		// initWaitingDialog reads secretBrowse and its parent, so the activity has to be stored
		// before this call.
		initWaitingDialog();
		this.dataSource = dataSource;
		this.bottomStatus = bottomStatus;
		this.mTencent = mTencent;
		this.weibo = weibo;
		this.ssoHandler = ssoHandler;
		inflater = LayoutInflater.from(secretBrowse);
		try {
			// Preferences and the vote cache are loaded last. A malformed vote_cache string only
			// prints its exception, so the adapter is still built, with voteCache left null.
			init();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the private secret_app preferences, creates the editor used by every later write, and
	 * parses vote_cache. A missing key falls back to "[]", which gives an empty array.
	 */
	private void init() throws JSONException{
		mSharedPreferences = secretBrowse.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		this.editor = mSharedPreferences.edit();
		voteCache = new JSONArray(mSharedPreferences.getString("vote_cache", "[]"));
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}
	@Override
	public long getItemId(int position) {
		// Returns the article's server id rather than the row position. For ad and tag entries it
		// returns whatever id those entries carry.
		return getItem(position).id;
	}
	
	/**
	 * Either the uid given to the first constructor or -1. An article whose uid equals this value
	 * does not open the author screen when its avatar is tapped.
	 */
	int uid;

	
	/**
	 * Looks up every child of an inflated article_row once and returns them in a new holder.
	 * getView then stores the holder as the view's tag so recycled rows can be rebound without
	 * searching the view tree again.
	 */
	private ViewHolder initHolder(View convertView,ViewHolder holder){
		ViewHolder holder1 = new ViewHolder();
		holder1.image_view_more = (ImageView) convertView.findViewById(R.id.image_view_more);
		holder1.layout_top = convertView.findViewById(R.id.layout_top);
		holder1.layout_from = convertView.findViewById(R.id.layout_from);
		holder1.text_view_from_text = (TextView) convertView.findViewById(R.id.text_view_from_text);
		holder1.text_view_not_zixun = convertView.findViewById(R.id.text_view_not_zixun);
		holder1.text_view_title = (TextView) convertView.findViewById(R.id.text_view_title);
		holder1.Layout_gender = convertView.findViewById(R.id.Layout_gender);
		holder1.view_gender = (ImageView) convertView.findViewById(R.id.view_gender);
		holder1.age_text = (TextView) convertView.findViewById(R.id.age_text);
		holder1.image_view_address = convertView.findViewById(R.id.image_view_address);
		holder1.title_seperator = convertView.findViewById(R.id.title_seperator);
		holder1.layout_article_row = convertView.findViewById(R.id.layout_article_row);
		holder1.label_text = (TextView) convertView.findViewById(R.id.label_text);
		holder1.contentText = (TextView) convertView.findViewById(R.id.content_text);
		holder1.userName = (TextView) convertView.findViewById(R.id.tag_username);
		holder1.participateNum = (TextView) convertView.findViewById(R.id.tag_comments_count);
		holder1.text_view_comment_num = (TextView) convertView.findViewById(R.id.text_view_comment_num);
		holder1.layout_comment_num = convertView.findViewById(R.id.layout_comment_num);
		holder1.button_comment_num = convertView.findViewById(R.id.button_comment_num);
		holder1.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
		holder1.image_is_psy = (ImageView) convertView.findViewById(R.id.image_is_psy);
		holder1.text_view_collect_num = (TextView) convertView.findViewById(R.id.text_view_collect_num);
		holder1.layout_collect = convertView.findViewById(R.id.layout_collect);
		holder1.button_collect = (Button) convertView.findViewById(R.id.button_collect);
		holder1.button_say_hello = (Button) convertView.findViewById(R.id.button_say_hello);
		holder1.layout_hug = convertView.findViewById(R.id.layout_hug);
		holder1.text_view_hug_num = (TextView) convertView.findViewById(R.id.text_view_hug_num);
		holder1.button_hug = (Button) convertView.findViewById(R.id.button_hug);
		holder1.text_view_address = (TextView) convertView.findViewById(R.id.text_view_address);
		holder1.text_view_distance = (TextView) convertView.findViewById(R.id.text_view_distance);
		holder1.layout_more = convertView.findViewById(R.id.layout_more);
		holder1.text_view_created_at = (TextView) convertView.findViewById(R.id.text_view_created_at);
		holder1.point = (ImageView) convertView.findViewById(R.id.point_text);
		holder1.button_more = convertView.findViewById(R.id.button_more);
		holder1.view_line = convertView.findViewById(R.id.view_line);
		return holder1;	
	}
	
	public Article getArticle(int position){
		return getItem(position);
	}
	
	public boolean hasAd(){
		return ad;
	}
	
	/**
	 * Maps a list position to a data index one to one. Every article lookup in getView and its
	 * listeners goes through this method, so list positions and dataSource indexes line up.
	 */
	public int getDataPosition(int position){
		return position;
	}
	/**
	 * Inflates a standalone row whose tap opens the share-app dialog with the adapter's QQ and
	 * Weibo handles. getView never calls it, so the caller places this row.
	 */
	public View getShareAppView(){	
		View tagView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_share_app, null);
		View layout_share_app = tagView.findViewById(R.id.layout_share_app);
		layout_share_app.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareUtils.showShareAppDialog(secretBrowse, mTencent, weibo, ssoHandler);
			}
		});
		return tagView;
	}
	/*
	 * 活动类型在这里设置
	 */
	public View getTagView(final int index){
		// A new card is inflated on every call and convertView is never reused. The string tag
		// "is_tag" makes getView refuse to recycle this view as an article row.
		View tagView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_tag_instruction, null);
		tagView.setTag("is_tag");
		final TagViewHolder viewHolder = new TagViewHolder();
		viewHolder.tag_layout= (LinearLayout) tagView.findViewById(R.id.tag_layout);
		viewHolder.text_view_title = (TextView) tagView.findViewById(R.id.text_view_title);
		viewHolder.text_view_content = (TextView) tagView.findViewById(R.id.text_view_content);
		viewHolder.button_enter_topic = (Button) tagView.findViewById(R.id.button_enter_topic);
		viewHolder.button_publish_secret = (Button) tagView.findViewById(R.id.button_publish_secret);
		viewHolder.layout_publish_secret = tagView.findViewById(R.id.layout_publish_secret);
		viewHolder.layout_enter_topic = tagView.findViewById(R.id.layout_enter_topic);
		viewHolder.image_view_instruction_image = (ImageView) tagView.findViewById(R.id.image_view_instruction_image);
		
		// Only the day look is applied explicitly; in night mode the layout's own resources stay.
		// This reads the tag_is_night_mode preference directly, whereas article rows ask
		// ThemeSettingActivity.isNightMode.
		boolean result = mSharedPreferences.getBoolean("tag_is_night_mode",false);
		if (!result){
			viewHolder.tag_layout.setBackgroundResource(R.drawable.article_row_bg_day);
			viewHolder.text_view_content.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			viewHolder.button_enter_topic.setBackgroundResource(R.drawable.tag_instruction_icon_1_day);
			viewHolder.button_enter_topic.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
			viewHolder.button_publish_secret.setBackgroundResource(R.drawable.tag_instruction_icon_2_day);
			viewHolder.button_publish_secret.setTextColor(getContext().getResources().getColor(R.color.text_color_title));
		}
		
		// item is captured when the card is built. The publish listeners below instead read
		// dataSource.get(index) when tapped, so they see whatever entry sits at that index at that
		// moment.
		final Article item = dataSource.get(index);
		viewHolder.text_view_title.setText(dataSource.get(index).title);
		viewHolder.text_view_content.setText(dataSource.get(index).content);
		/*系统活动的按钮默认进入商城名字的设定*/
		viewHolder.button_enter_topic.setOnClickListener(new OnClickListener() {
			// button_type 4 opens StoreActivity and 5 opens RadioActivity. Any other value opens
			// the tag's article list, built from tag_id, title, tag_info and tag_image at this
			// index, with an empty content argument.
			public void onClick(View view){
				if(item.button_type == 4){//戳我进入商城的按钮设置和活动为同一张图片，此处点击图片和点击按钮一样
					Intent intent_least_store = new Intent();
					intent_least_store.setClass(getContext(), StoreActivity.class);	
					getContext().startActivity(intent_least_store);
				}else if(item.button_type == 5){//如果跳转类型为戳我进入电台
					Intent intent_least_store = new Intent();
					intent_least_store.setClass(getContext(), RadioActivity.class);	
					getContext().startActivity(intent_least_store);
				}else{
					Intent intent = TagArticleListActivity.getIntent(getContext(), dataSource.get(index).tag_id, dataSource.get(index).title, "", dataSource.get(index).tag_info, dataSource.get(index).tag_image);	
					getContext().startActivity(intent);
				}
			}	
		});
		// The default label is set before the button_type switch so that types 4 and 5 can
		// overwrite it, while every other type keeps the enter_topic text.
		viewHolder.button_enter_topic.setText(R.string.enter_topic);
		// Without an image URL the image view keeps whatever the layout gives it; no placeholder
		// is set.
		if (item.image!=null && item.image.length() > 0){//判断活动是否有图片
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(item.image, viewHolder.image_view_instruction_image);
		}
		
		// 0 shows both buttons, 1 only enter-topic, 2 only publish, and 3 neither. Types 4 and 5
		// hide enter-topic and relabel the buttons. Any other value leaves visibility as inflated.
		if(item.button_type == 0){//判断需要隐藏或显示的小按钮
			viewHolder.layout_enter_topic.setVisibility(View.VISIBLE);
			viewHolder.layout_publish_secret.setVisibility(View.VISIBLE);
		}else if(item.button_type == 1){
			viewHolder.layout_enter_topic.setVisibility(View.VISIBLE);
			viewHolder.layout_publish_secret.setVisibility(View.GONE);
		}else if(item.button_type == 2){
			viewHolder.layout_enter_topic.setVisibility(View.GONE);
			viewHolder.layout_publish_secret.setVisibility(View.VISIBLE);
		}else if (item.button_type == 3){//隐藏全部按钮
			viewHolder.layout_enter_topic.setVisibility(View.GONE);
			viewHolder.layout_publish_secret.setVisibility(View.GONE);
		}else if (item.button_type == 4){//需要换名字的按钮 //走商城的按钮图片名字换掉
			viewHolder.layout_enter_topic.setVisibility(View.GONE);
			viewHolder.button_enter_topic.setText("进入商城");
			//下面的按钮不用隐藏,只用换上名字和点击事件
			viewHolder.button_publish_secret.setText("戳我进入商城");
		}else if (item.button_type == 5){//需要换名字的按钮 //走电台的按钮图片名字换掉
			viewHolder.layout_enter_topic.setVisibility(View.GONE);
			viewHolder.button_enter_topic.setText("进入电台");
			viewHolder.button_publish_secret.setVisibility(View.GONE);
			viewHolder.button_publish_secret.setText("戳我进入秘密电台");
		}
		/*系统活动的图片里面的点击事件事件*/
		viewHolder.image_view_instruction_image.setOnClickListener(new OnClickListener(){
			// Tapping the image navigates only for types 4 and 5, matching the enter-topic button.
			// For every other type it does nothing.
			@Override
			public void onClick(View view) {
				if (item.button_type == 4){//戳我进入商城的按钮设置和活动为同一张图片，此处点击图片和点击按钮一样
					Intent intent_least_store = new Intent();
					intent_least_store.setClass(getContext(), StoreActivity.class);	
					getContext().startActivity(intent_least_store);
				}
				if(item.button_type == 5){
					Intent intent_least_store = new Intent();
					intent_least_store.setClass(getContext(), RadioActivity.class);	
					getContext().startActivity(intent_least_store);
				}
			}
		});
		/*系统活动的四个小按钮控制*/
			if(dataSource.get(index).tag_id  != 0){
				// A non-zero tag_id publishes into that tag with the card's title as its name;
				// otherwise the generic publish flow runs. Types 4 and 5 navigate to the store or
				// the radio screen in both listeners.
				viewHolder.button_publish_secret.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						if (dataSource.get(index).button_type == 4){
							Intent intent_least_store = new Intent();
							intent_least_store.setClass(getContext(), StoreActivity.class);	
							getContext().startActivity(intent_least_store);
						}else if (dataSource.get(index).button_type == 5){
							Intent intent_least_store = new Intent();
							intent_least_store.setClass(getContext(), RadioActivity.class);	
							getContext().startActivity(intent_least_store);
						}else{
							secretBrowse.onClickPublishArticle(dataSource.get(index).tag_id,dataSource.get(index).title);
							System.out.print(dataSource.get(index).tag_id);
						}
					}
				});	
			}else{
				viewHolder.button_publish_secret.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						if (dataSource.get(index).button_type == 4){
							Intent intent_least_store = new Intent();
							intent_least_store.setClass(getContext(), StoreActivity.class);	
							getContext().startActivity(intent_least_store);
						}else if (dataSource.get(index).button_type == 5){
							Intent intent_least_store = new Intent();
							intent_least_store.setClass(getContext(), RadioActivity.class);	
							getContext().startActivity(intent_least_store);
						}else{
							secretBrowse.onClickPublishArticle();
						}
					}
				});	
			}
			
		return tagView;
	}
	
	/**
	 * Holds the views of one ad row. A holder is created for each ad view and captured by its
	 * listeners; it is not stored as the view's tag.
	 */
	public static class AdViewHolder{
		View ad_layout;
		ImageView image_view_image;
		Button button_extend;
		Button button_download;
		ImageView image_view_avatar;
		TextView text_view_name;
		TextView text_view_description;
		RelativeLayout layout_image;
		View view_line;	//分割线
	}
	
	/**
	 * index selects an ad from secretBrowse.getAds(), normally the value from getAdIndex. Like the
	 * tag card, the view is inflated fresh each time and tagged "is_ad" so getView never recycles
	 * it as an article row.
	 */
	public View getAdView(int index){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View adView = inflater.inflate(R.layout.list_item_ad, null);
		adView.setTag("is_ad");
		final AdViewHolder viewHolder = new AdViewHolder();
		viewHolder.ad_layout = adView.findViewById(R.id.ad_layout);
		viewHolder.image_view_image = (ImageView) adView.findViewById(R.id.image_view_image);
		viewHolder.button_extend = (Button) adView.findViewById(R.id.button_extend);
		viewHolder.button_download = (Button) adView.findViewById(R.id.button_download);
		viewHolder.image_view_avatar = (ImageView) adView.findViewById(R.id.avatar);
		viewHolder.text_view_name = (TextView) adView.findViewById(R.id.text_view_name);
		viewHolder.text_view_description = (TextView) adView.findViewById(R.id.text_view_description);
		viewHolder.layout_image = (RelativeLayout) adView.findViewById(R.id.layout_image);
		viewHolder.view_line = adView.findViewById(R.id.view_line);

		// Day colors are applied only when the tag_is_night_mode preference is false; in night
		// mode the layout defaults stay.
		boolean result = mSharedPreferences.getBoolean("tag_is_night_mode",false);
		if (!result){
			if (!result){
				int background = R.drawable.article_row_bg_day;
				viewHolder.ad_layout.setBackgroundResource(background);
				int avatar_ad_default = R.drawable.avatar_day;
				viewHolder.image_view_avatar.setBackgroundResource(avatar_ad_default);
				int avatar_ad_color= R.color.sub_text_color_day;
				viewHolder.text_view_name.setTextColor(getContext().getResources().getColor(avatar_ad_color));
				int ad_text_description = R.color.text_color_day;
				viewHolder.text_view_description.setTextColor(getContext().getResources().getColor(ad_text_description));
				int extend_background = R.drawable.button_tuiguang_day;
				viewHolder.button_extend.setBackgroundResource(extend_background);
				int extend_text_color= R.color.extend_day;
				viewHolder.button_extend.setTextColor(getContext().getResources().getColor(extend_text_color));
				int download_ad = R.drawable.button_download_day;
				viewHolder.button_download.setBackgroundResource(download_ad);
				int download_ad_text_color = R.color.ad_download_text_day;
				viewHolder.button_download.setTextColor(getContext().getResources().getColor(download_ad_text_color));
				viewHolder.view_line.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			}
		}
		
		ImageLoader imageLoad =ImageLoader.getInstance();
		// If index is past the end of the host's ad list, the row is returned with the layout's
		// placeholder content and no click listeners.
		if (secretBrowse.getAds().size() > index){
			final SecretAD item = secretBrowse.getAds().get(index);
			viewHolder.text_view_name.setText(item.name);
			viewHolder.text_view_description.setText(item.text);
			//图片显示的地址
			imageLoad.displayImage(item.image, viewHolder.image_view_image);
			// The avatar is requested twice: displayImage binds it to the view, and loadImage
			// below sets the decoded bitmap directly once it arrives.
			imageLoad.displayImage(item.avatar, viewHolder.image_view_avatar);
			
			imageLoad.loadImage(item.avatar, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
				}
				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// A recycled Bitmap cannot be drawn, so a bitmap already released by the
					// loader's memory handling is skipped instead of being handed to the view.
					if(!bitmap.isRecycled()){
						viewHolder.image_view_avatar.setImageBitmap(bitmap);
					}							
				}
				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});
			
			// The image area and the download button both lead to onClickDownload with the same
			// captured ad.
			viewHolder.layout_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickDownload(item);
				}
			});
			viewHolder.button_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickDownload(item);
				}
			});
		}
		return adView;
	}
	/**
	 * Files go to secret/download under external storage, named after the last path segment of the
	 * ad url. When NetUtil.getNetworkType returns 100 the download starts at once. Otherwise an ad
	 * with is_alert_view 1 first asks in a dialog, and any other ad downloads without asking.
	 */
	private void onClickDownload(final SecretAD item){
		final String filePath = Environment.getExternalStorageDirectory() + "/secret/download";
		if (NetUtil.getNetworkType(getContext()) == 100){
			String url = item.url;
			String fileName = getFilePath(url);
			UpdateApkThread thread = new UpdateApkThread(url, filePath, fileName,getContext());
			thread.start();
		}else if(item.is_alert_view == 1){
			View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ad_download_confirm, null);
			View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
			TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view);
			TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
			TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
			View seperator1 = dialogView.findViewById(R.id.seperator1);
			View seperator2 = dialogView.findViewById(R.id.seperator2);
			
			// The dialog is themed for day mode only; in night mode the layout's own colors are
			// kept.
			if (!ThemeSettingActivity.isNightMode(getContext())) {
				layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
				text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
				seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			}
			// The dialog is already showing when the ok and cancel listeners are attached below.
			// This all runs in one UI-thread pass, so no tap can be handled before the listeners
			// exist.
			final Dialog dialog = showDialog(dialogView);
			TextView text_view = (TextView) dialogView.findViewById(R.id.text_view);
			View layout_ok = dialogView.findViewById(R.id.layout_ok);
			View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
			
			// The confirmation text is chosen from the same network-type check that decided the
			// outer branch.
			if (NetUtil.getNetworkType(getContext()) == 100){
				text_view.setText(secretBrowse.getString(R.string.wifi_download_hint));
			}else{
				text_view.setText(secretBrowse.getString(R.string.download_confirm));
			}
			// Confirming starts the same UpdateApkThread as the no-prompt paths and closes the
			// dialog. Cancelling only closes it.
			layout_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					String url = item.url;
					String fileName = getFilePath(url);
					UpdateApkThread thread = new UpdateApkThread(url, filePath, fileName,getContext());
					thread.start();
					dialog.dismiss();
				}
			});
			layout_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}else{
			String url = item.url;
			String fileName = getFilePath(url);
			UpdateApkThread thread = new UpdateApkThread(url, filePath, fileName,getContext());
			thread.start();
		}
			
	}
	
	private String getFilePath(String url){
		return url.substring(url.lastIndexOf("/"), url.length());
	}
	
	/**
	 * The first call on an adapter returns 0. Later calls return the shared adsIndex modulo the ad
	 * count and then advance it. With three ads and adsIndex at 0, successive calls give 0, 0, 1,
	 * 2, 0. An empty ad list gives 0 without advancing the counter.
	 */
	public int getAdIndex(int position){
		int adIndex = 0;
		if (this.adIndex == 0){
			adIndex = this.adIndex ++;
		}else{
			if (secretBrowse.getAds().size()==0){
				adIndex = 0;
			}else
			{
				adIndex = adsIndex % secretBrowse.getAds().size();
				adsIndex ++;
			}
		}
		return adIndex;
	}
	/**
	 * Sets every themed color and drawable on the row in both branches. A recycled holder
	 * therefore never keeps colors from the mode it was last bound in.
	 */
	private void resetNightMode(ViewHolder viewHolder)
	{
		if (ThemeSettingActivity.isNightMode(getContext())){
			// 0xffffffff is opaque white in ARGB, used for the age label in night mode.
			viewHolder.age_text.setTextColor(0xffffffff);
			viewHolder.text_view_from_text.setTextColor(getContext().getResources().getColor(R.color.recommand_tag_text_night));
			int content_bg = R.drawable.article_row_bg;
			viewHolder.button_more.setBackgroundResource(R.drawable.article_more);
			viewHolder.title_seperator.setBackgroundResource(content_bg);
			int tag_username_day = R.color.tag_username;
			viewHolder.userName.setTextColor(getContext().getResources().getColor(tag_username_day));
			int tag_little_text_day = R.color.tag_little_text;
			viewHolder.text_view_created_at.setTextColor(getContext().getResources().getColor(tag_little_text_day));
			viewHolder.text_view_address.setTextColor(getContext().getResources().getColor(tag_little_text_day));
			viewHolder.participateNum.setTextColor(getContext().getResources().getColor(tag_little_text_day));
			viewHolder.text_view_comment_num.setTextColor(getContext().getResources().getColor(tag_little_text_day));
			int text_tittle_day = R.color.text_tittle;
			viewHolder.text_view_title.setTextColor(getContext().getResources().getColor(text_tittle_day));
			int text_color_day = R.color.text_color;
			viewHolder.contentText.setTextColor(getContext().getResources().getColor(text_color_day));
			int tag_little_bottom = R.color.tag_little_bottom;
			viewHolder.text_view_hug_num.setTextColor(getContext().getResources().getColor(tag_little_bottom));
			viewHolder.text_view_collect_num.setTextColor(getContext().getResources().getColor(tag_little_bottom));
			int point_day = R.drawable.point;
			viewHolder.point.setImageResource(point_day);
			// The divider and the address icon are set in both branches, so switching modes
			// repaints them too.
			viewHolder.view_line.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			viewHolder.layout_article_row.setBackgroundResource(content_bg);
			viewHolder.image_view_address.setBackgroundResource(R.drawable.local);
		}
		else{
			viewHolder.text_view_from_text.setTextColor(getContext().getResources().getColor(R.color.recommand_tag_text_day));
			viewHolder.age_text.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			int content_bg = R.drawable.article_row_bg_day;
			viewHolder.button_more.setBackgroundResource(R.drawable.article_more_list);
			viewHolder.title_seperator.setBackgroundResource(content_bg);
			viewHolder.layout_article_row.setBackgroundResource(content_bg);
			int tag_username_day = R.color.tag_username_day;
			viewHolder.userName.setTextColor(getContext().getResources().getColor(tag_username_day));
			int tag_little_text_day = R.color.tag_little_text_day;
			viewHolder.text_view_created_at.setTextColor(getContext().getResources().getColor(tag_little_text_day));
			viewHolder.text_view_address.setTextColor(getContext().getResources().getColor(tag_little_text_day));
			viewHolder.participateNum.setTextColor(getContext().getResources().getColor(tag_little_text_day));
			viewHolder.text_view_comment_num.setTextColor(getContext().getResources().getColor(tag_little_text_day));
			int text_tittle_day = R.color.text_tittle_day;
			viewHolder.text_view_title.setTextColor(getContext().getResources().getColor(text_tittle_day));
			int text_color_day = R.color.text_color_day;
			viewHolder.contentText.setTextColor(getContext().getResources().getColor(text_color_day));
			int tag_little_bottom = R.color.tag_little_bottom_day;
			viewHolder.text_view_hug_num.setTextColor(getContext().getResources().getColor(tag_little_bottom));
			viewHolder.text_view_collect_num.setTextColor(getContext().getResources().getColor(tag_little_bottom));
			int point_day = R.drawable.point_day;
			viewHolder.point.setImageResource(point_day);
			viewHolder.view_line.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			viewHolder.image_view_address.setBackgroundResource(R.drawable.local_day);
		}
	}
	
	/**
	 * One holder per inflated article_row, stored as the view's tag. getView reads it back when a
	 * recycled view carries a tag that is neither "is_ad" nor "is_tag".
	 */
	public static class ViewHolder {
		public ImageView image_view_more;
		public View layout_top;
		public View layout_from ;
		public TextView text_view_from_text;
		public View text_view_not_zixun;
		public TextView text_view_title;
		public View Layout_gender;
		public ImageView view_gender;
		public TextView age_text;
		public View image_view_address;
		public View title_seperator;
		public View layout_article_row;
		public TextView label_text;
		public TextView userName;
		public TextView contentText;
		public TextView participateNum;
		public TextView text_view_comment_num;
		public View layout_comment_num;
		public View button_comment_num;
		public SimpleDraweeView avatar;
		public ImageView image_is_psy;
		public TextView text_view_collect_num;
		public View layout_collect;
		public Button button_collect;
		public Button button_say_hello;
		public View layout_hug;
		public TextView text_view_hug_num;
		public Button button_hug;
		public TextView text_view_address;
		public TextView text_view_distance;
		public View layout_more;
		public TextView text_view_created_at;
		public ImageView point;
		public View button_more;
		public View view_line;
	}
	
	/**
	 * Wraps one vote request: the relative URL, the row position and the vote values are fixed
	 * when the runnable is built. run performs a blocking GET, so it belongs on a background
	 * thread.
	 */
	class DoVote implements Runnable {
		
		private String URL;
		private int position;
		private int voted_val;
		private int vote_pos_num;
		private int vote_neg_num;
		
		public DoVote(int position , String URL , int voted_val , int vote_pos_num , int vote_neg_num){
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
				// Issues a GET with an empty body against Contants.BASE_URL_ARR and the stored
				// relative URL. A response that is not a JSON object throws and lands in the
				// catch.
				String vote_result = NetUtil.doRequest(secretBrowse, Contants.BASE_URL_ARR, URL,strWay,contents);
				JSONObject jsonObj = new JSONObject(vote_result);
				
				// optInt returns 0 when err is absent, so a reply without err is treated like
				// success: what 1 with the row position in arg1. An err of 503 sets what 12 with
				// the vote_limit_warning text, and an exception sets what 3.
				int err = jsonObj.optInt("err");
				if (err == 0){
					msg.arg1 = position;
					msg.what = 1;
				}else if (err == 503){
					msg.obj = secretBrowse.getString(R.string.vote_limit_warning);
					msg.what = 12;
				}
			}catch(Exception e){
				msg.what = 3;
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * Menu for an article written by someone else: report, share or cancel. The reply,
	 * self-comment, say-hello rows and the fourth separator of the shared layout are hidden.
	 */
	private void onClickMore(final int index){
		View dialogView = LayoutInflater.from(secretBrowse).inflate(R.layout.dialog_article_more, null);
		// The dialog attaches to the parent activity when one exists, matching the other dialogs
		// in this class.
		Context context = getContext().getParent();
		if (context == null){
			context = getContext();
		}
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View layout_report = dialogView.findViewById(R.id.layout_report);
		View layout_share = dialogView.findViewById(R.id.layout_share);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
		
		View layout_reply = dialogView.findViewById(R.id.layout_reply);
		View layout_self_comment_only = dialogView.findViewById(R.id.layout_self_comment_only);
		//分隔线,显示与隐藏
		View seperator4 = dialogView.findViewById(R.id.seperator4);
		View layout_say_hello_dialog = dialogView.findViewById(R.id.layout_say_hello_dialog);
		
		layout_reply.setVisibility(View.GONE);
		seperator4.setVisibility(View.GONE);
		layout_self_comment_only.setVisibility(View.GONE);
		layout_say_hello_dialog.setVisibility(View.GONE);
		
				
		View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
		//举报、分享、取消对话框的字体颜色
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
		TextView text_view4 = (TextView) dialogView.findViewById(R.id.text_view4);
		View seperator1 = dialogView.findViewById(R.id.seperator1);
		View seperator2 = dialogView.findViewById(R.id.seperator2);
		View seperator3 = dialogView.findViewById(R.id.seperator3);
		
		if (!ThemeSettingActivity.isNightMode(getContext())){
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view4.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator3.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
		}
		
		// Sharing is offered only when SystemUtils reports a Chinese locale; otherwise the share
		// row is hidden.
		if (!SystemUtils.isChineseLanguage(getContext())){
			layout_share.setVisibility(View.GONE);
		}
		

		
		// Both actions resolve the article by index when tapped, and pass the parent activity, or
		// the activity itself, to the report and share helpers.
		layout_report.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Activity activity ;
				if (getContext().getParent() != null){
					activity = getContext().getParent();
				}else{
					activity = getContext();
				}
				SpecificArticleActivity.reportArticle(activity, dataSource.get(index).id);
				dialog.dismiss();
			}
		});
		layout_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Activity context;
				if (getContext().getParent() != null){
					context = getContext().getParent();
				}else{
					context = getContext();
				}
				ShareUtils.showShareDialog(false, dataSource.get(index), context ,mTencent, weibo, ssoHandler, false , null);
				dialog.dismiss();
			}
		});
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	/**
	 * Menu for the current user's own article, with remove-from-list, delete, clear-all and cancel
	 * rows. position is the data index, and the article is captured now so the background requests
	 * keep its id even after the row is removed.
	 */
	private void showMyArticleMoreDialog(final int position){
		final Article articleCurrent = dataSource.get(position);
		Context context = getContext().getParent();
		if (context == null){
			context = getContext();
		}
		
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_my_secret, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View layout_remove = dialogView.findViewById(R.id.layout_remove);
		View layout_delete = dialogView.findViewById(R.id.layout_delete);
		View layout_remove_all_feeds = dialogView.findViewById(R.id.layout_remove_all_feeds);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
		View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
		//长按后出现的对话框标题颜色设置
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
		TextView text_view4 = (TextView) dialogView.findViewById(R.id.text_view4);
		View seperator1 = dialogView.findViewById(R.id.seperator1);
		View seperator2 = dialogView.findViewById(R.id.seperator2);
		View seperator3 = dialogView.findViewById(R.id.seperator3);
		
		if (!ThemeSettingActivity.isNightMode(getContext())){
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view4.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator3.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			
		}
		
		if (SecretApp.getUserId(getContext()) == SecretApp.getUserId(getContext())){
			layout_delete.setVisibility(View.VISIBLE);
			layout_remove_all_feeds.setVisibility(View.GONE);
		}
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		// Removes the row locally before any server call. The request then depends on
		// bottomStatus: MY_COMMENTS removes the user's comment, MY_FEEDS cancels the follow, and
		// every other status removes the article from the user's list.
		layout_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				ArticleAdapter.this.dataSource.remove(position);
				ArticleAdapter.this.notifyDataSetChanged();
				
				// The cache stored under cacheTag is replaced by an empty list, so it no longer
				// holds the list as it was before this removal.
				CacheData.cacheListArray(secretBrowse , new ArrayList<Article>(), cacheTag);
				if (bottomStatus == BottomStatus.MY_COMMENTS){
					final int itemId = articleCurrent.id;
					// The comment-removal request carries the article id as its aid parameter.
					final String URL = "comment/remove_my_comment/?aid="+itemId;
					new Thread(new Runnable(){
						public void run() {
							try {
								NetUtil.get(getContext(), Contants.BASE_URL_ARR, URL);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}else if (bottomStatus == BottomStatus.MY_FEEDS){
					new Thread(new Runnable(){
						public void run() {
							try {
								NetUtil.get(secretBrowse, Contants.BASE_URL_ARR, Contants.getCancelAttentionUrl(articleCurrent.id));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// The message is sent after the try/catch, so removeFromCollectHandler
							// shows its toast even when the request threw.
							removeFromCollectHandler.sendMessage(new Message());
						}
					}).start();
				}else{
					new Thread(new Runnable(){
						public void run() {
							try {
								NetUtil.get(secretBrowse, Contants.BASE_URL_ARR , Contants.getRemoveMyArticleUrl(articleCurrent.id));
							} catch (Exception e) {
								e.printStackTrace();
							}
							removeFromCollectHandler.sendMessage(new Message());
						}
					}).start();
				}
				// Runs right after the local removal, without waiting for the background request.
				secretBrowse.resetEmptyHintView();
			}
		});
		
		// Delete sends the server request in the background while the row is removed locally at
		// once. It also strips the article from the article cache and from the message list, and
		// records the id as deleted.
		layout_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				CacheData.cacheListArray(secretBrowse , new ArrayList<Article>(), cacheTag);
				new Thread(new Runnable(){
					public void run() {
						try {
							NetUtil.get(secretBrowse, Contants.BASE_URL_ARR, Contants.getDeletaMyArticleUrl(articleCurrent.id));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				dataSource.remove(position);
				ArticleAdapter.this.notifyDataSetChanged();
				try {
					// Both cache helpers run on the UI thread. A JSONException from either one is
					// printed, and the toast and empty-hint refresh still follow.
					deleteArticleFromCache(articleCurrent.id);
					addArticleIdToCache(articleCurrent.id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(secretBrowse, secretBrowse.getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
				secretBrowse.resetEmptyHintView();
			}
		});
		
		// Each status asks for confirmation before clearing. MY_COMMENTS and MY_FEEDS also send a
		// clear request in the background. The remaining status clears the list and the cache
		// locally, and its thread does nothing.
		layout_remove_all_feeds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (bottomStatus == BottomStatus.MY_COMMENTS){
					DialogUtils.showAlertDialog(getContext(), getContext().getString(R.string.alert_clear_my_comment), new OnClickListener() {
						@Override
						public void onClick(View view) {
							dataSource.clear();
							CacheData.cacheListArray(secretBrowse , new ArrayList<Article>(), cacheTag);
							notifyDataSetChanged();
							Toast.makeText(secretBrowse, R.string.remove_my_feeds_successfully, Toast.LENGTH_SHORT).show();
							new Thread(new Runnable(){
								public void run() {
									try {
										NetUtil.get(secretBrowse, Contants.BASE_URL_ARR, "comment/clear_my_comment/");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							secretBrowse.resetEmptyHintView();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
						}
					});
				}else if (bottomStatus == BottomStatus.MY_FEEDS){
					DialogUtils.showAlertDialog(getContext(), getContext().getString(R.string.alert_remove_all_my_feeds), new OnClickListener() {
						@Override
						public void onClick(View view) {
							CacheData.cacheListArray(secretBrowse , new ArrayList<Article>(), cacheTag);
							dataSource.clear();
							notifyDataSetChanged();

							Toast.makeText(secretBrowse, R.string.remove_my_feeds_successfully, Toast.LENGTH_SHORT).show();
							new Thread(new Runnable(){
								public void run() {
									try {
										// The user id comes from the tag_global_user_id
										// preference, falling back to SecretApp.getUserId when
										// that key is missing.
										NetUtil.get(secretBrowse, Contants.BASE_URL_ARR, Contants.getRemoveAllFeedsUrl(mSharedPreferences.getInt("tag_global_user_id", SecretApp.getUserId(secretBrowse))));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							secretBrowse.resetEmptyHintView();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
						}
					});
				}else{//我的秘密在这里添加全部删除的内容
					DialogUtils.showAlertDialog(getContext(), getContext().getString(R.string.alert_remove_all_my_feeds), new OnClickListener() {
						@Override
						public void onClick(View view) {
							CacheData.cacheListArray(secretBrowse , new ArrayList<Article>(), cacheTag);
							dataSource.clear();
							notifyDataSetChanged();
							Toast.makeText(secretBrowse, R.string.remove_my_feeds_successfully, Toast.LENGTH_SHORT).show();
							new Thread(new Runnable(){
								public void run() {
									//暂时没有使用
								}
							}).start();
							secretBrowse.resetEmptyHintView();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
						}
					});
				}
			}
		});
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	/**
	 * Every Context-dependent call in this class goes through here, returning the host activity as
	 * an Activity.
	 */
	public Activity getContext(){
		return secretBrowse;
	}
	
	/**
	 * Ad and tag entries always get a new view, and convertView is reused only for article rows. A
	 * null convertView, one with no tag, or one tagged "is_ad" or "is_tag" causes a fresh
	 * article_row to be inflated with a new holder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view;
		ViewHolder holder = null;
		
		// isAd is checked before isTag, so an entry with both flags renders as an ad. getAdIndex
		// decides which ad is shown.
		if (dataSource.get(position).isAd){
			view = getAdView(getAdIndex(position));
			return view;
		}else if (dataSource.get(position).isTag){
			// All three button_type branches build the same card; getTagView handles the
			// differences itself.
			if (dataSource.get(position).button_type == 4){
				view = getTagView(position);
				return view;	
			}else if (dataSource.get(position).button_type == 5){
				view = getTagView(position);
				return view;
			}else{
				view = getTagView(position);
				return view;
			}
			
		}else{
			if (convertView == null || convertView.getTag() == null 
					|| convertView.getTag().equals("is_ad") || convertView.getTag().equals("is_tag")){
				
				LayoutInflater mInflater = (LayoutInflater) secretBrowse.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.article_row, null);
				
				holder = initHolder(convertView , holder);
				convertView.setTag(holder);	
			}else{
				holder = (ViewHolder) convertView.getTag();
			}	
				
			// articleCurrent is fixed at bind time. Listeners that read
			// dataSource.get(getDataPosition(position)) instead see whatever entry holds that
			// index when they are tapped.
			final Article articleCurrent = dataSource.get(getDataPosition(position));
			
			if (isAnonymous){
				holder.layout_top.setVisibility(View.GONE);
			}else{
				holder.layout_top.setVisibility(View.VISIBLE);
			}
			
			// Only the article's first tag is shown, themed for the current mode. Without tags the
			// label is hidden and its listener, which reads tags.get(0), cannot be reached.
			if (articleCurrent.tags.size()>0){
				holder.label_text.setText(articleCurrent.tags.get(0).name.toString());
				
				if (ThemeSettingActivity.isNightMode(getContext())){
					holder.label_text.setBackgroundResource(R.drawable.button_tag);
					holder.label_text.setTextColor(getContext().getResources().getColor(R.color.tag));
				}else{
					holder.label_text.setBackgroundResource(R.drawable.button_tag_day);
					holder.label_text.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				}
				
				holder.label_text.setVisibility(View.VISIBLE);
			}else{
				holder.label_text.setVisibility(View.GONE);
			}
			holder.label_text.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					ArticleTag tagModelItem = articleCurrent.tags.get(0);
					Intent intent = TagArticleListActivity.getIntent(getContext(), tagModelItem.id, tagModelItem.name ,tagModelItem.content, tagModelItem.tag_info, tagModelItem.tag_image);	
					getContext().startActivity(intent);
				}
			});
			holder.avatar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// The author screen opens only when the article's uid differs from the
					// adapter's uid. With the default -1 that means any author whose uid is not
					// -1.
					if (articleCurrent.uid != uid){
						AnonymousArticleActivity.startInstance(getContext(), articleCurrent.uid);
					}
				}
			});
			// resetNightMode must run before the is_admin check further down, because that check
			// overwrites the user name color set here.
			resetNightMode(holder);//设置日间和夜间模式
			//招呼用户
			holder.button_say_hello.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An article whose deleted flag is 1 only shows a hint toast. Otherwise the
					// say-hello dialog gets the author's login, uid, birthday and gender along
					// with the shared waiting dialog.
					if ( dataSource.get(getDataPosition(position)).deleted == 1){
						Toast.makeText(getContext(), secretBrowse.getString(R.string.article_remove_hint), Toast.LENGTH_SHORT).show();
					}else{
						SayHelloUtils.openSayHelloDialog(getContext(),dataSource.get(getDataPosition(position)).login, dataSource.get(getDataPosition(position)).uid , dataSource.get(getDataPosition(position)).birthday,dataSource.get(getDataPosition(position)).gender, waitingDialog , ConversationActivityForRongYun.MESSAGE_TYPE_NONE , "");
					}
				}
			});
			// INVISIBLE rather than GONE, so the control keeps its space and the row layout does
			// not shift between "zixun" lists and others.
			if (fromTag != null  && fromTag.equals("zixun")){
				holder.text_view_not_zixun.setVisibility(View.VISIBLE);
			}else{
				holder.text_view_not_zixun.setVisibility(View.INVISIBLE);
			}
			holder.text_view_not_zixun.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// After confirmation, the waiting dialog stays up until onFinish dismisses it.
					// Only success shows a toast; network and logical failures end silently.
					DialogUtils.showAlertDialog(getContext().getParent(), "确定该文章不需要咨询？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							waitingDialog.show();
							SecretClient.ignoreArticleURL(getContext() , articleCurrent.id, new SimpleJSONResponseHandler() {
								@Override
								public void success(JSONObject response) {
									Toast.makeText(getContext(), "申请已发送", Toast.LENGTH_SHORT).show();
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
					}, new OnClickListener() {
						@Override
						public void onClick(View view) {
							
						}
					});
				}
			});

			holder.text_view_created_at.setText(articleCurrent.getDisplayedTime(getContext()));//设置秘密的时间
			holder.layout_more.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The current user's own articles get the owner menu and any other article
					// gets the report and share menu. The long-press listener below makes the same
					// choice.
					if (SecretApp.getUserId(getContext()) == articleCurrent.uid){
						showMyArticleMoreDialog(getDataPosition(position));
					}else{
						onClickMore(getDataPosition(position));
					}
				}
			});
			
			// The overflow icon appears only in the MY_PARTICIPATE and MY_ARTICLES lists, and its
			// listener handles only those two statuses.
			if (bottomStatus == BottomStatus.MY_PARTICIPATE || bottomStatus == BottomStatus.MY_ARTICLES){
				holder.image_view_more.setVisibility(View.VISIBLE);
			}else{
				holder.image_view_more.setVisibility(View.GONE);
			}
			holder.image_view_more.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if (bottomStatus == BottomStatus.MY_PARTICIPATE){
						// titles and listeners are matched by position: remove this row, clear the
						// whole list, and cancel.
						String[] titles = {"移出列表", "清空列表", "取消"};
						View.OnClickListener[] listeners = {new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								waitingDialog.show();
								// For this list, the row is removed only after the server reports
								// success, unlike the my-articles path, which removes first.
								SecretClient.removeParticipate(getContext() , articleCurrent.id, 0 , new SimpleJSONResponseHandler() {
									@Override
									public void success(JSONObject response) {
										dataSource.remove(position);
										notifyDataSetChanged();
										secretBrowse.resetEmptyHintView();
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
						}, new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								DialogUtils.showAlertDialog(getContext(), "确定要清空该列表吗", new OnClickListener() {
									@Override
									public void onClick(View view) {
										waitingDialog.show();
										// The participate list is cleared locally only when the
										// server call succeeds; the waiting dialog closes in
										// onFinish either way.
										SecretClient.clearParticipate(getContext() , new SimpleJSONResponseHandler() {
											@Override
											public void success(JSONObject response) {
												dataSource.clear();
												notifyDataSetChanged();
												secretBrowse.resetEmptyHintView();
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
								}, new OnClickListener() {
									@Override
									public void onClick(View view) {
										
									}
								});
								
							}
						}, new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								
							}
						}};
						
						DialogUtils.showDialog(getContext(), titles, listeners);
					}else if (bottomStatus == BottomStatus.MY_ARTICLES){
						String[] titles = {"将该条秘密移出列表", "让该条秘密永远消失", "取消"};
						View.OnClickListener[] listeners = {new View.OnClickListener() {
							@Override
							public void onClick(View view) {													
								// The request runs in the background while the row is removed at
								// once. The handler message is posted after the try/catch, so its
								// toast appears even when the request threw.
								new Thread(new Runnable(){
									public void run() {
										
										try {
											NetUtil.get(getContext(), Contants.BASE_URL_ARR, Contants.getRemoveMyArticleUrl(articleCurrent.id));
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										Message msg = new Message();
										msg.arg1 = position;
										removeFromCollectHandler.sendMessage(msg);
									}
								}).start();
								// Removal uses the position captured at bind time.
								// notifyDataSetChanged rebinds all rows, so later taps get fresh
								// positions.
								ArticleAdapter.this.dataSource.remove(position);
								ArticleAdapter.this.notifyDataSetChanged();
								
								secretBrowse.resetEmptyHintView();
							}
						}, new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								DialogUtils.showAlertDialog(getContext(), "确定要删除该条秘密吗？", new OnClickListener() {
									@Override
									public void onClick(View view) {
										// Confirmed deletion follows the same steps as the owner
										// dialog's delete: cache emptied, request in the
										// background, local removal, then the cache helpers.
										CacheData.cacheListArray(secretBrowse , new ArrayList<Article>(), cacheTag);
										new Thread(new Runnable(){
											public void run() {
												try {
													NetUtil.get(secretBrowse, Contants.BASE_URL_ARR, Contants.getDeletaMyArticleUrl(articleCurrent.id));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();
										ArticleAdapter.this.dataSource.remove(position);
										ArticleAdapter.this.notifyDataSetChanged();
										try {
													
											deleteArticleFromCache(articleCurrent.id);
											addArticleIdToCache(articleCurrent.id);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Toast.makeText(secretBrowse, secretBrowse.getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
										secretBrowse.resetEmptyHintView();
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View view) {
										
									}
								});
								
							}
						}, new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								
							}
						}};
						DialogUtils.showDialog(getContext(), titles, listeners);
					}
				}
			});
			
			// Stores the data index on the row under a resource-id key, which leaves the
			// ViewHolder tag untouched. Anything holding only the view can read the index back
			// this way.
			convertView.setTag(R.string.your_article_was_commented_n_times , getDataPosition(position));
			
			holder.text_view_collect_num.setText(String.valueOf(articleCurrent.attention_num));
			
			holder.text_view_hug_num.setText(String.valueOf(articleCurrent.hug_num));
			
			holder.text_view_distance.setText(articleCurrent.getDistance(secretBrowse));
			holder.text_view_address.setText(articleCurrent.getAddress(secretBrowse));

			// An empty or null from hides both the text and its badge background. The two literal
			// values checked next get the set_top backgrounds, and any other value gets the
			// recommend style.
			if (!TextUtils.isEmpty(articleCurrent.from)){
				holder.text_view_from_text.setText(articleCurrent.from);
				if (articleCurrent.from.toString().equals("置顶") || articleCurrent.from.toString().equals("热") )
				{
					if (ThemeSettingActivity.isNightMode(getContext()))
					{
						holder.layout_from.setBackgroundResource(R.drawable.set_top_night);
					}
					else
					{
						holder.layout_from.setBackgroundResource(R.drawable.set_top_day);
					}
				}
				else
				{
					if (ThemeSettingActivity.isNightMode(getContext()))
					{
						holder.layout_from.setBackgroundResource(R.drawable.recommand_bg_night);
					}
					else
					{
						holder.layout_from.setBackgroundResource(R.drawable.recommand_bg_day);
					}
				}
				holder.text_view_from_text.setVisibility(View.VISIBLE);
				holder.layout_from.setVisibility(View.VISIBLE);
			}else{
				
				holder.text_view_from_text.setVisibility(View.GONE);
				holder.layout_from.setVisibility(View.GONE);
			}
			
			// getAddress is called again here; an empty result hides both the address text and its
			// icon.
			if (articleCurrent.getAddress(secretBrowse).length() > 0){
				holder.image_view_address.setVisibility(View.VISIBLE);
				holder.text_view_address.setVisibility(View.VISIBLE);
			}else{
				holder.image_view_address.setVisibility(View.GONE);
				holder.text_view_address.setVisibility(View.GONE);
			}
			// Only non-empty URLs starting with "http" are loaded. Otherwise the drawable is
			// cleared, so a recycled row does not keep the previous author's avatar.
			if (articleCurrent.avatar != null && articleCurrent.avatar.length() > 0 && articleCurrent.avatar.startsWith("http")){
				Uri myUri = Uri.parse(articleCurrent.avatar);
				holder.avatar.setImageURI(myUri);
			} else {
				holder.avatar.setImageDrawable(null);
			}
			// Hugging one's own article is ignored. With no connection the click only shows a
			// toast. Otherwise the hug state flips locally first, and the broadcast and redraw
			// follow in this same click.
			holder.layout_hug.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if (articleCurrent.uid != SecretApp.getUserId(secretBrowse) ){
						if (!HttpUtils_2.isNetworkConnected(secretBrowse)){
							Toast.makeText(secretBrowse, R.string.err_network, Toast.LENGTH_SHORT).show();
						}else{
							
							// Adding a hug is optimistic: status 1 and the count +1 are shown at
							// once, and a failed request reverts both on the UI thread. Example:
							// hug_num 4 shows 5, and a failure brings it back to 4.
							if (articleCurrent.hug_status == 0){
								articleCurrent.hug_status = 1;
								articleCurrent.hug_num ++;
								
								new Thread(new Runnable(){
									public void run() {
										try {
											// An empty answer (no network, no HTTP 200) does not parse and counts as a failure.
											new JSONObject(NetUtil.get(secretBrowse, Contants.BASE_URL_ARR, Contants.getAddHugUrl(articleCurrent.id)));
											addHugHandler.sendMessage(new Message());
										} catch (Exception e) {
											e.printStackTrace();
											secretBrowse.runOnUiThread(new Runnable(){
												public void run() {
													articleCurrent.hug_status = 0;
													articleCurrent.hug_num --;
													ArticleAdapter.this.notifyDataSetChanged();
													Toast.makeText(secretBrowse, R.string.err_network, Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								}).start();
							}else{
								// Cancelling changes the counts before the request and does not
								// roll them back; exceptions from the cancel call are only
								// printed.
								articleCurrent.hug_status = 0;
								articleCurrent.hug_num --;
								
								new Thread(new Runnable(){
									public void run() {
										try {
											NetUtil.get(secretBrowse, Contants.BASE_URL_ARR, Contants.getCancelHugUrl(articleCurrent.id));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
								
								// Sent straight from the UI thread. removeHugHandler only calls
								// super, so this produces no visible feedback.
								removeHugHandler.sendMessage(new Message());
							}
							// Carries the article id and the new status and count so other screens
							// can update the same article. Lists where fromDaiZiXun is true add
							// EXTRA_FROM set to "zixun".
							Intent intent = new Intent(HUG_CHANGE);
							intent.putExtra(EXTRA_AID, articleCurrent.id);
							intent.putExtra(EXTRA_HUG_STATUS, articleCurrent.hug_status);
							intent.putExtra(EXTRA_HUG_NUM, articleCurrent.hug_num);
							if (fromDaiZiXun()){
								intent.putExtra(EXTRA_FROM, EXTRA_FROM_ZI_XUN);
							}
							secretBrowse.sendBroadcast(intent);
							
							ArticleAdapter.this.notifyDataSetChanged();
						}
					}
				}
			});
			// Following goes through someThingNeedLogin first; processCollect runs only once the
			// listener's canGo is called.
			holder.layout_collect.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					someThingNeedLogin(new NeedLoginListener() {
						@Override
						public void canGo() {
							processCollect(articleCurrent);
						}
					});
				}
			});
			//设置关注按钮
			if (articleCurrent.attention_status == 0 ){
				// Both the follow and hug icons pick night or day drawables from the
				// tag_is_night_mode preference together with the article's current status.
				boolean result = mSharedPreferences.getBoolean("tag_is_night_mode",false);
				if(result){
					holder.button_collect.setBackgroundResource(R.drawable.icon_collect_normal);
				}else{
					holder.button_collect.setBackgroundResource(R.drawable.icon_collect_normal_day);
				}
			}else{
				boolean result = mSharedPreferences.getBoolean("tag_is_night_mode",false);
				if(result){
					holder.button_collect.setBackgroundResource(R.drawable.icon_collect_active);
				}else{
					holder.button_collect.setBackgroundResource(R.drawable.icon_collect_active_day);
				}
			}
			if (articleCurrent.hug_status == 0){
				boolean result = mSharedPreferences.getBoolean("tag_is_night_mode",false);
				if(result){
					holder.button_hug.setBackgroundResource(R.drawable.icon_hug_normal);	
				}else{
					holder.button_hug.setBackgroundResource(R.drawable.icon_hug_normal_day);	
				}
			}else{
				boolean result = mSharedPreferences.getBoolean("tag_is_night_mode",false);
				if(result){
					holder.button_hug.setBackgroundResource(R.drawable.icon_hug_active);
				}else{
					holder.button_hug.setBackgroundResource(R.drawable.icon_hug_active_day);
				}
			}
			// A title that is null or only whitespace hides both the title and its separator.
			if (articleCurrent.title != null && articleCurrent.title.trim().length() > 0){
				holder.text_view_title.setVisibility(View.VISIBLE);
				holder.title_seperator.setVisibility(View.VISIBLE);
				holder.text_view_title.setText(articleCurrent.title);
			}else{
				holder.text_view_title.setVisibility(View.GONE);
				holder.title_seperator.setVisibility(View.GONE);
			}
			// notice 1 centers the title; any other value aligns it left, which resets recycled
			// rows.
			if (articleCurrent.notice == 1){
				holder.text_view_title.setGravity(Gravity.CENTER);
			}else{
				holder.text_view_title.setGravity(Gravity.LEFT);
			}
			//进入具体秘密
			holder.layout_article_row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen article is handed over through the static
					// SecretApp.currentSecret, so the detail screen reads it from there rather
					// than from the intent.
					SecretApp.currentSecret = dataSource.get(getDataPosition(position));
					Intent comment_i = new Intent(secretBrowse, SpecificArticleActivity.class);
					comment_i.putExtra(EXTRA_FROM, fromTag);
					comment_i.putExtra(SpecificArticleActivity.TAG_BIRTHDAY, SecretApp.currentSecret.birthday);
					comment_i.putExtra(SpecificArticleActivity.TAG_GENDER, SecretApp.currentSecret.gender);
					// launch_type 1 is added only for MY_ARTICLES. is_from_latest is true only for
					// LATEST. is_from_near is true for both NEAR and LATEST.
					if (bottomStatus == BottomStatus.MY_ARTICLES){
						comment_i.putExtra("launch_type" , 1);
					}
					if (bottomStatus == BottomStatus.LATEST){
						comment_i.putExtra("is_from_latest" , true);
					}else{
						comment_i.putExtra("is_from_latest" , false);
					}
					if (bottomStatus == BottomStatus.NEAR || bottomStatus == BottomStatus.LATEST){
						comment_i.putExtra("is_from_near" , true);
					}else{
						comment_i.putExtra("is_from_near" , false);
					}
					// While MainActivity.isFromUmeng is set, the detail screen is started with
					// FLAG_ACTIVITY_NEW_TASK.
					if (MainActivity.isFromUmeng){
						comment_i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					
					// Request code 101 lets the host's onActivityResult recognize a return from
					// the detail screen.
					secretBrowse.startActivityForResult(comment_i, 101);
				}
			});
			final String content = articleCurrent.content;
			int is_psychologist = articleCurrent.doctor;
			// A doctor value of 0 hides the psychologist badge; any other value shows it.
			if (is_psychologist == 0){
				holder.image_is_psy.setVisibility(View.GONE);
			}else{
				holder.image_is_psy.setVisibility(View.VISIBLE);
			}
			// This color replaces the one resetNightMode set on userName, so admin highlighting
			// applies in both day and night modes.
			if (articleCurrent.is_admin == 1){
				holder.userName.setTextColor(getContext().getResources().getColor(R.color.is_admin));
			}else{
				holder.userName.setTextColor(getContext().getResources().getColor(R.color.sub_text_color));
			}
			long birthday = articleCurrent.getBirthday();
			int gender = articleCurrent.gender;
			// For the current user's own articles, the locally stored birthday and gender replace
			// the values that came with the article.
			if (articleCurrent.uid == SecretApp.getUserId(getContext())){
				birthday = SecretApp.getBirthday(getContext());
				gender = SecretApp.getGender(getContext());
			}
			DataUtil.resetGenderView(getContext(), birthday, gender, holder.Layout_gender, holder.view_gender, holder.age_text);
			// 设置内容
			holder.contentText.setText(content);
			//文章阅读数量
			holder.participateNum.setText(articleCurrent.read_number + secretBrowse.getString(R.string.read_number));
			holder.text_view_comment_num.setText(String.valueOf(articleCurrent.public_comments_count) + "次回复");
			
			// anonymous 1 replaces the login with the anonymity string; any other value shows
			// getLogin.
			if(articleCurrent.anonymous == 1 ){
				holder.userName.setText(R.string.anonymity);
			}else{
				holder.userName.setText(articleCurrent.getLogin());
			}
			// Returning true consumes the long press, so the row's click listener does not also
			// open the detail screen.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (SecretApp.getUserId(getContext()) == articleCurrent.uid){
						showMyArticleMoreDialog(getDataPosition(position));
					}else{
						onClickMore(getDataPosition(position));
					}
					return true;
				}
			});
			//设置字体大小
			DefaultActivity.resetTextSize(getContext(),new TextView[]{holder.text_view_title, holder.contentText}, new int[]{18, 17});
		}
		// For article rows this is the reused or newly inflated view, now tagged with its holder.
		return convertView;
	}
	
	/**
	 * Works like the hug toggle, but an unregistered user is sent to SetNickName instead of
	 * toggling. Following is optimistic and reverts on failure; unfollowing is not reverted, and
	 * its handler toast appears even when the request threw.
	 */
	protected void processCollect(final Article articleCurrent) {
		if (articleCurrent.uid != SecretApp.getUserId(secretBrowse) ){
			if (!HttpUtils_2.isNetworkConnected(secretBrowse)){
				Toast.makeText(secretBrowse, R.string.err_network, Toast.LENGTH_SHORT).show();
			}else{
				if (articleCurrent.attention_status == 0 ){
					if (InstructionActivity.getLoginStatus(secretBrowse) == InstructionActivity.STATUS_NOT_REGISTERED){						
						// Clearing tag_is_need_to_show_bg_setting before opening SetNickName is
						// done the same way in someThingNeedLogin and its notRegistered callback.
						editor.putBoolean("tag_is_need_to_show_bg_setting", false);
						editor.commit();
						Intent setnickname_i = new Intent(secretBrowse, SetNickName.class);
						setnickname_i.putExtra("extra_launch_type", 100);	
						setnickname_i.putExtra("set_nick_name_type", 1);
						secretBrowse.startActivity(setnickname_i);
						secretBrowse.overridePendingTransition(R.anim.fade, R.anim.hold);
					}else{
						articleCurrent.attention_status = 1;
						articleCurrent.attention_num ++;

						new Thread(new Runnable(){
							public void run() {
								try {
									// An empty answer (no network, no HTTP 200) does not parse and counts as a failure.
									new JSONObject(NetUtil.get(secretBrowse, Contants.BASE_URL_ARR,Contants.getAddAttentionUrl(articleCurrent.id))); //已加入关注列表;
									addToCollectHandler.sendMessage(new Message());
								} catch (Exception e) {
									e.printStackTrace();
									secretBrowse.runOnUiThread(new Runnable(){
										public void run() {
											articleCurrent.attention_status = 0;
											articleCurrent.attention_num --;
											ArticleAdapter.this.notifyDataSetChanged();
											Toast.makeText(secretBrowse, R.string.err_network, Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}).start();
					}
						
				}else{
					if (InstructionActivity.getLoginStatus(secretBrowse) == InstructionActivity.STATUS_NOT_REGISTERED){						
						editor.putBoolean("tag_is_need_to_show_bg_setting", false);
						editor.commit();
						Intent setnickname_i = new Intent(secretBrowse, SetNickName.class);
						setnickname_i.putExtra("extra_launch_type", 100);	
						setnickname_i.putExtra("set_nick_name_type", 1);
						secretBrowse.startActivity(setnickname_i);
						secretBrowse.overridePendingTransition(R.anim.fade, R.anim.hold);
					}else{
						articleCurrent.attention_status = 0;
						articleCurrent.attention_num --;
						
						new Thread(new Runnable(){
							public void run() {
								try {
									NetUtil.get(secretBrowse, Contants.BASE_URL_ARR, Contants.getCancelAttentionUrl(articleCurrent.id));
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								removeFromCollectHandler.sendMessage(new Message());
							}
						}).start();
					}
				}
				
				// This broadcast and the redraw also run in the SetNickName branches, with the
				// attention status and count unchanged.
				Intent intent = new Intent(COLLECT_CHANGE);
				intent.putExtra(EXTRA_AID, articleCurrent.id);
				intent.putExtra(EXTRA_COLLECT_STATUS, articleCurrent.attention_status);
				intent.putExtra(EXTRA_COLLECT_NUM, articleCurrent.attention_num);
				secretBrowse.sendBroadcast(intent);
				
				ArticleAdapter.this.notifyDataSetChanged();
			}	
		}
	}

	/**
	 * Linear search of the cached votes. The first entry whose article_id matches is returned, and
	 * null when none does.
	 */
	private JSONObject getCachedVote(int articleId){
		for (int n = 0; n< voteCache.length() ; n++){
			JSONObject object = voteCache.optJSONObject(n);
			if (object.optInt("article_id") == articleId){
				return object;
			}
		}
		return null;
	}
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	
	/**
	 * Action names and extra keys for the hug and follow broadcasts sent above. Receivers have to
	 * use the same strings.
	 */
	private static final String COLLECT_CHANGE = "collect_change";
	private static final String HUG_CHANGE = "hug_change";
	private static final String EXTRA_FROM = "extra_from";
	private static final String EXTRA_FROM_ZI_XUN = "zixun";
	private static final String EXTRA_AID = "extra_aid";
	private static final String EXTRA_COLLECT_STATUS = "extra_collect_status";
	private static final String EXTRA_COLLECT_NUM = "extra_collect_num";
	private static final String EXTRA_HUG_STATUS = "extra_hug_status";
	private static final String EXTRA_HUG_NUM = "extra_hug_num";
	
	/**
	 * A Handler created with no Looper argument binds to the thread that builds the adapter, so
	 * the adapter must be constructed on a thread with a Looper. Background threads post here to
	 * show their toasts on that thread.
	 */
	final Handler addToCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(secretBrowse, secretBrowse.getString(R.string.follow_successfully), Toast.LENGTH_LONG).show();
		}
	};
	
	final Handler addHugHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(secretBrowse, R.string.hug_successfully, Toast.LENGTH_SHORT).show();
		}
	};
	
	final Handler removeHugHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The toast depends on the list: MY_FEEDS reports an unfollow, and every other status reports
	 * an article removal. The message contents are not read.
	 */
	final Handler removeFromCollectHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (bottomStatus == BottomStatus.MY_FEEDS){
				Toast.makeText(secretBrowse, secretBrowse.getString(R.string.remove_follow_successfully), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(secretBrowse, secretBrowse.getString(R.string.remove_article_successfully), Toast.LENGTH_SHORT).show();
			}
		};
	};
	

	
	/**
	 * Rewrites article_cache without the entry whose id matches, and returns early when the cache
	 * is empty. Example: [{"id":5},{"id":7}] with id 7 becomes [{"id":5}]. A non-array string
	 * throws JSONException to the caller.
	 */
	private void deleteArticleFromCache(int id) throws JSONException {
		String cacheData = CacheData.getCacheDataContent(secretBrowse , "article_cache");
		if (cacheData.length() == 0)
			return;
		JSONArray array = new JSONArray(cacheData);
		JSONArray newArray = new JSONArray();
		for (int n=0;n<array.length();n++){
			if (array.getJSONObject(n).optInt("id") != id){
				newArray.put(array.getJSONObject(n));
			}
		}
		FileUtils.saveContentToSD(secretBrowse, newArray.toString(), "article_cache");
	}
	
	/**
	 * Appends id to deleted_attentions without checking for duplicates, then drops every
	 * message_list entry whose aid matches. Example: message_list [{"aid":3},{"aid":9}] with id 3
	 * keeps only the aid 9 entry. Both lists are committed, then a new_message broadcast tells
	 * listeners to reload.
	 */
	private void addArticleIdToCache(int id) throws JSONException {
		JSONArray array = new JSONArray(mSharedPreferences.getString("deleted_attentions", "[]"));
		array.put(id);
		editor.putString("deleted_attentions", array.toString());
		editor.commit();

		JSONArray messageArr = new JSONArray(mSharedPreferences.getString("message_list", "[]"));
		JSONArray resultArr = new JSONArray();
		for (int n=0;n<messageArr.length();n++){
			JSONObject item = messageArr.optJSONObject(n);
			if (item.optInt("aid") != id){
				resultArr.put(item);
			}
		}
		editor.putString("message_list", resultArr.toString());
		editor.commit();
		
		Intent intent = new Intent("new_message");
		secretBrowse.sendBroadcast(intent);
	}
	
	@Override
	public Article getItem(int arg0) {
		return dataSource.get(arg0);
	}
	
	public static class TagViewHolder{
		LinearLayout tag_layout;
		TextView text_view_title;
		TextView text_view_content;
		Button button_publish_secret;
		Button button_enter_topic;
		View layout_enter_topic;
		View layout_publish_secret;
		ImageView image_view_instruction_image;
	}
		
	/**
	 * The spinner attaches to the parent activity when one exists. It is not cancelable, so only
	 * the dismiss calls in the login and request callbacks close it.
	 */
	private void initWaitingDialog()
	{
		Activity context = secretBrowse;
		if (context.getParent() != null){
			context = context.getParent();
		}
    	waitingDialog = new ProgressDialog(context);
    	waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	waitingDialog.setMessage(secretBrowse.getResources().getString(R.string.please_wait));
    	waitingDialog.setCancelable(false);
	}
	
	/**
	 * True for MY_ARTICLES, MY_COMMENTS and MY_FEEDS; MY_PARTICIPATE is not counted.
	 */
	public boolean isBottomStatusMy(){
		return bottomStatus == BottomStatus.MY_ARTICLES || bottomStatus == BottomStatus.MY_COMMENTS || bottomStatus == BottomStatus.MY_FEEDS;
	}
	
	/**
	 * Shows the view in a dialog that closes on outside taps, attached to the parent activity when
	 * present. The caller receives the dialog so its own buttons can dismiss it.
	 */
	protected Dialog showDialog(View dialogView){
		Activity context = getContext().getParent() != null ? getContext().getParent() : getContext();
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
		return dialog;
	}
	
	/**
	 * The same "zixun" test getView uses for text_view_not_zixun; the hug broadcast calls it to
	 * decide whether to add EXTRA_FROM.
	 */
	public boolean fromDaiZiXun() {
		return fromTag != null  && fromTag.equals("zixun");
	}
	
	/**
	 * Checks run in order. An unregistered user gets the register prompt, and a user who has not
	 * entered a password gets the login prompt. With no cached user id, a login in progress only
	 * shows a toast, while a failed login is retried behind the waiting dialog. Every other case
	 * calls canGo at once.
	 */
	public void someThingNeedLogin(final NeedLoginListener listener){
		final LoginInstance loginInstance = LoginInstance.getInstance();
		if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_REGISTERED){
			editor.putBoolean("tag_is_need_to_show_bg_setting", false);
			editor.commit();
			openRegisterDialogAlert();
		}else if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_INPUT_PASSWORD){
			openLoginDialogAlert();					//需要登录
		}else if (loginInstance.getCachedUserId(getContext()) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING){
			Toast.makeText(getContext(), R.string.logining_please_wait, Toast.LENGTH_SHORT).show();//正在登陆,请等待
		}else if (loginInstance.getCachedUserId(getContext()) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED){
			// On success the waiting dialog closes and the original action continues. On failure a
			// toast tells the user, and notRegistered falls back to the register prompt.
			waitingDialog.show();
			loginInstance.login(getContext(), new OnLoginStatusChangedListener() {
				@Override
				public void onSucceed() {
					waitingDialog.dismiss();
					listener.canGo();
				}
				
				@Override
				public void onFailed() {
					waitingDialog.dismiss();
					Toast.makeText(getContext(), R.string.login_failed_please_restart_app, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void notRegistered() {
					waitingDialog.dismiss();
					editor.putBoolean("tag_is_need_to_show_bg_setting", false);
					editor.commit();
					openRegisterDialogAlert();
				}
			});
			
		}else{
			listener.canGo();
		}
	}
	
	/**
	 * Offers a jump to LoginActivity. Unlike the register prompt, this dialog is built on the
	 * activity itself rather than its parent.
	 */
	private void openLoginDialogAlert(){
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_login_now, null);
		
		View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
		View seperator1 = dialogView.findViewById(R.id.seperator1);
		View seperator2 = dialogView.findViewById(R.id.seperator2);
		if (!ThemeSettingActivity.isNightMode(getContext())) {
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
		}
		
		
		// Both buttons close the dialog; only ok opens LoginActivity first.
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
		layout_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				getContext().startActivity(intent);
				dialog.dismiss();
			}
		});
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	/**
	 * Offers registration through SetNickName with the same extras processCollect uses, and
	 * applies the fade transition after starting it.
	 */
	private void openRegisterDialogAlert(){
		
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_register_now, null);
		
		View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
		View seperator1 = dialogView.findViewById(R.id.seperator1);
		View seperator2 = dialogView.findViewById(R.id.seperator2);
		if (!ThemeSettingActivity.isNightMode(getContext())) {
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
		}
		
		// Built on the parent activity when one exists, matching showDialog and the other menus.
		Activity context = getContext();
		if (context.getParent() != null){
			context = context.getParent();
		}
		final Dialog dialog = new Dialog(context, R.style.dialog);
		
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
		layout_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent setnickname_i = new Intent(getContext(), SetNickName.class);
				setnickname_i.putExtra("extra_launch_type", 100);	
				setnickname_i.putExtra("set_nick_name_type", 1);
				getContext().startActivity(setnickname_i);
				getContext().overridePendingTransition(R.anim.fade, R.anim.hold);
				dialog.dismiss();
			}
		});
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}
}
