/*
 * Shows another user's articles as a paged pull-to-refresh list for the uid passed in the intent,
 * with a bottom bar for say-hello, follow and report actions. onCreate stores the uid before the
 * base class sets up, builds the bar with night or day styling, and starts a separate profile
 * request that fills `user`. `loadFinished` is shared state: it is set by either the profile
 * response or list processing, and the say-hello button refuses to act until it is true. Follow
 * and cancel responses change `user` locally and call resetHeaderView to update the bar.
 */
package secret.app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Article;
import secret.app.model.ProfileUser;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Contants;
import secret.app.utils.SayHelloUtils;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;

public class AnonymousArticleActivity extends BasePullToRefreshActivity{

	/**
	 * Key for the target user's id; startInstance writes it and onCreate reads it back.
	 */
	public static String EXTRA_UID = "extra_uid";
	
	/**
	 * Stays 0 when the intent has no EXTRA_UID, because of the default passed to getIntExtra.
	 */
	int uid = 0;
	
	@Override
	protected String getURL(int page) {
		// Depends on uid, so uid must be set before the base class asks for the first page.
		return Contants.getUserArticleUrl(uid, page);
	}

	public static final void startInstance(Context context,int uid){
		Intent intent = new Intent(context , AnonymousArticleActivity.class);
		intent.putExtra(EXTRA_UID, uid);
		context.startActivity(intent);
	}
	
	LinearLayout layout_bottom_bar;
	
	RelativeLayout layout_say_hello;
	ImageView image_view_say_hello;
	TextView button_say_hello;
	
	RelativeLayout layout_attention;
	ImageView image_view_attention;
	TextView button_attention;
	
	RelativeLayout layout_report;
	ImageView image_view_report;
	TextView button_report;
	
	View view_bottom_01;
	View view_bottom_02;
	
	private View bottom_seperator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so uid is already set while the base class does its setup.
		uid = getIntent().getIntExtra(EXTRA_UID, 0);
		super.onCreate(savedInstanceState);
		
		LinearLayout layout_bottom = (LinearLayout)findViewById(R.id.layout_bottom);
		
		// Inflated without a parent and attached to layout_bottom only at the end of onCreate,
		// after every listener is wired.
		View bottomView = inflater.inflate(R.layout.profile_bottom_buttons, null);
		
		// True means night mode; it picks the colours and drawables for the bar and for each
		// button group below.
		boolean result = ThemeSettingActivity.isNightMode(getContext());
		layout_bottom_bar = (LinearLayout) bottomView.findViewById(R.id.layout_bottom_bar);
		view_bottom_01 = bottomView.findViewById(R.id.view_bottom_01);
		view_bottom_02 = bottomView.findViewById(R.id.view_bottom_02);
		bottom_seperator = bottomView.findViewById(R.id.bottom_seperator);
		// In night mode the bar keeps the background from its layout; only day mode replaces it
		// with article_row_bg_day.
		if(result){
			view_bottom_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_bottom_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			bottom_seperator.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_cut_line));
		}else {
			view_bottom_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_bottom_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			layout_bottom_bar.setBackgroundResource(R.drawable.article_row_bg_day);
			bottom_seperator.setBackgroundColor(getContext().getResources().getColor(R.color.profile_header_cut_line_day));
		}
		
		layout_say_hello = (RelativeLayout)bottomView.findViewById(R.id.layout_say_hello);
		image_view_say_hello	= (ImageView) bottomView.findViewById(R.id.image_view_say_hello);
		button_say_hello = (TextView) bottomView.findViewById(R.id.button_say_hello);
		if(result){
			image_view_say_hello.setImageResource(R.drawable.profile_say_hello);
			button_say_hello.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom));
		}else {
			image_view_say_hello.setImageResource(R.drawable.profile_say_hello_day);
			button_say_hello.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom_day));
		}
		layout_say_hello.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until the profile or the first list page has arrived, a click only shows a
				// "loading" toast.
				if(!loadFinished){
					showShortToast("载入中，请稍候...");
				}else{
					//check if are friends
					if(SecretApp.isFriend(getContext(), uid)){
						performConversation();
					}else {
						//request permission
						SecretClient.get_conversation_permission(getSelf(), 0, new SimpleJSONResponseHandler() {
							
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
					}
				}
			}
		});
		
		layout_attention = (RelativeLayout)bottomView.findViewById(R.id.layout_attention);
		image_view_attention = (ImageView) bottomView.findViewById(R.id.image_view_attention);
		button_attention = (TextView) bottomView.findViewById(R.id.button_attention);
		// In night mode the follow icon keeps its layout image; only the text colour changes.
		if(result){
			button_attention.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom));
		}else {
			image_view_attention.setImageResource(R.drawable.profile_add_attention_day);
			button_attention.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom_day));
		}
		
		layout_attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// attention_status 0 means the user is not followed, so the click follows; any
				// other value unfollows.
				if(user.attention_status == 0){
					//add attention
					SecretClient.add_follow(getContext(), user.uid, new SimpleJSONResponseHandler() {
						
						@Override
						public void success(JSONObject response) {
							// The count and status change locally only after the server call
							// succeeds, and resetHeaderView then updates the bar without a new
							// profile request.
							user.attention_user_number++;
							user.attention_status=1;
							resetHeaderView();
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
					//cancel attention
					SecretClient.cancel_follow(getContext(), user.uid, new SimpleJSONResponseHandler() {
						
						@Override
						public void success(JSONObject response) {
							user.attention_user_number--;
							user.attention_status=0;
							resetHeaderView();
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
			}
		});
		
		layout_report = (RelativeLayout)bottomView.findViewById(R.id.layout_report);
		image_view_report	= (ImageView) bottomView.findViewById(R.id.image_view_report);
		button_report = (TextView) bottomView.findViewById(R.id.button_report);
		if(result){
			image_view_report.setImageResource(R.drawable.profile_report);
			button_report.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom));
		}else {
			image_view_report.setImageResource(R.drawable.profile_report_day);
			button_report.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom_day));
		}
		layout_report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; the second listener handles cancel and does
				// nothing. The report is sent with uid from the intent, not with user.uid.
				DialogUtils.showAlertDialog(getContext(), "确定要举报该用户吗？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SecretClient.reportUser(getContext(), uid, "user", new SimpleJSONResponseHandler() {
							
							@Override
							public void success(JSONObject response) {
								Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void networkFail() {
								Toast.makeText(getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void logicalFail(int errCode) {
								Toast.makeText(getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void onFinish() {
								
							}
						});
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

					}
				});
				
			}
		});
		
		// Loads the profile for uid, separate from the article list; the argument 1 is passed as
		// given.
		SecretClient.get_partake_comment(getContext(), uid, 1, new SimpleJSONResponseHandler() {
			
			@Override
			public void success(JSONObject response) {
				// Set before err is checked, so any successful HTTP response unlocks say-hello,
				// even one reporting an error.
				loadFinished = true;
				
				// user is never null after this callback; it stays an empty ProfileUser unless err
				// is 0 and member_profile is parsed.
				user = new ProfileUser();
				
				if (response.optInt("err") == 0) {
					
					Gson gson = SystemUtils.getGson();
					JSONObject userJSON = response.optJSONObject("member_profile");
					user = gson.fromJson(userJSON.toString(), ProfileUser.class);
					
					resetHeaderView();
				}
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
		
		layout_bottom.addView(bottomView);

		// The follow button and its divider are hidden, so the bar shows only say-hello and
		// report, and the follow listener cannot be reached by a tap.
		layout_attention.setVisibility(View.GONE);
		
		view_bottom_02.setVisibility(View.GONE);
	}
	
	/**
	 * Shows report only while the user is not followed; when followed, the follow label changes
	 * and report is hidden. Does nothing while user is null.
	 */
	private void resetHeaderView(){
		if(user != null){
			if(user.attention_status == 0){
				layout_report.setVisibility(View.VISIBLE);
			}else {
				button_attention.setText("已关注");
				layout_report.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Filled by the profile callback in onCreate; it is null until then.
	 */
	ProfileUser user;
	/**
	 * Set by the profile response or by onProcessJSONData, whichever happens first, and never
	 * reset to false here.
	 */
	boolean loadFinished = false;
	
	@Override
	public boolean needLoadNetDataFirst() {
		return true;
	}
	
	@Override
	protected boolean isNeedToAddCache() {
		return true;
	}

	@Override
	public boolean hasNavigation() {
		return true;
	}

	@Override
	protected String getUniqueId() {
		return null;
	}

	@Override
	protected String getFromTag() {
		return "other_profile_anonymous";
	}

	/**
	 * Takes the login, birthday and gender for the dialog from the first loaded article. With an
	 * empty list it uses a new Article, so those fields keep their default values; uid always
	 * comes from the intent.
	 */
	private void performConversation(){
		Article item = null;
		if(articleDataSource.size() > 0){
			item = articleDataSource.get(0);
		}else {
			item = new Article();
		}
		
		SayHelloUtils.openSayHelloDialog(getContext(), item.login, uid , item.birthday, item.gender, waitingDialog, ConversationActivityForRongYun.MESSAGE_TYPE_NONE,"");
	}
	
	@Override
	protected String getRefreshTag() {
		return "";
	}
	
	@Override
	protected void resetUniqueId(String unique_id) {
		
	}
	
	@Override
	protected String getRefreshArticleListAction() {
		return null;
	}
	
	@Override
	protected String getArticleEmpytHint() {
		return "倾诉列表为空";
	}

	@Override
	public boolean isAnonymous() {
		return true;
	}

	@Override
	public String getTitleText() {
		return "Ta的倾诉";
	}

	/**
	 * List data also sets loadFinished, so a loaded first page unlocks say-hello even if the
	 * profile request fails.
	 */
	@Override
	protected void onProcessJSONData(JSONObject json) {
		super.onProcessJSONData(json);
		
		loadFinished = true;
		
	}

	@Override
	protected boolean isNeedBaiduAnalysis() {
		return false;
	}

	@Override
	public BottomStatus getBottomStatus() {
		return BottomStatus.OTHER;
	}

}
