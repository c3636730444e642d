/*
 * Lists the comments the signed-in user has taken part in. They are fetched page by page into data
 * and shown through ProfileAnswerAdapter. onCreate sets up the social SDK objects, builds the
 * views and calls LoadNetData, which loads page 1 and the member profile. After that,
 * LoadRemainData appends later pages when the list is scrolled to its end or the footer is tapped.
 * The two loaders and the scroll listener share page, has_next_page and isLoadingMore, which
 * decide whether another request may start.
 */
package secret.app.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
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
import java.util.List;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.EmptyHintActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Profile;
import secret.app.model.ProfileUser;
import secret.app.profile.ProfileAnswerAdapter;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.SayHelloUtils;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;

public class MyReplyActivity extends EmptyHintActivity {

	public static final String EXTRA_USER_ID = "extra_user_id";
	public static final String EXTRA_LOGIN = "extra_login";

	View layout_back;
	TextView title;
	ListView list_view;
	int uid;
	ProfileUser user;

	private TextView load_more_text_view;
	private ProgressBar load_more_progressbar;

	private View list_footer;
	private View fakeView;
	private boolean loadFinished;

	private ProfileAnswerAdapter adapter;
	
	/**
	 * Builds a launch Intent carrying the uid and the login. onCreate reads only the login extra
	 * and takes the user id from SecretApp.getUserId instead.
	 */
	public static Intent getIntent(Context context, int uid, String login) {
		Intent intent = new Intent(context, MyReplyActivity.class);
		intent.putExtra(EXTRA_USER_ID, uid);
		intent.putExtra(EXTRA_LOGIN, login);
		return intent;
	}

	/**
	 * page is the last page requested, and isLoadingMore is true while a load-more request is in
	 * flight. has_next_page holds the server's 0/1 flag; because it starts at 0, LoadRemainData
	 * does nothing until a response reports another page.
	 */
	int page = 1;
	boolean isLoadingMore = false;
	int oldCommentNum = 0;
	List<Profile> data = new ArrayList<>();
	private TextView text_view_load_none;
	int has_next_page = 0;
	public IWeiboShareAPI weibo;
	Tencent mTencent;	
	private WeiboAuth mWeiboAuth;
	private SsoHandler ssoHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reply);
		uid = SecretApp.getUserId(getContext());
		user = new ProfileUser();
		// user starts with only the login from the Intent. A successful LoadNetData replaces it
		// with one built from the server's member_profile.
		user.login = getIntent().getStringExtra(EXTRA_LOGIN);
		// Creates the QQ client, the Weibo share API and a Weibo single-sign-on handler with the
		// listed OAuth scopes, and keeps each one in a field.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		weibo = WeiboShareSDK.createWeiboAPI(getContext(),
				"YOUR_WEIBO_APP_KEY");
		
		
		mWeiboAuth = new WeiboAuth(getContext(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		
		ssoHandler = new SsoHandler(getContext(), mWeiboAuth); 
		// initViews must run before LoadNetData: the loader calls hideListFooter straight away,
		// and its callbacks use the adapter and footer views created there.
		initViews();
		LoadNetData();
	}

	private void initViews() {

		boolean result = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);
		RelativeLayout profile_LinerLayout = (RelativeLayout) findViewById(R.id.profile_LinerLayout);
		RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		title = (TextView) findViewById(R.id.title);
		ImageButton return_back = (ImageButton) findViewById(R.id.return_back);
		layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				finish();
			}

		});
		title.setText("我的回复");
		if (!result) {
			profile_LinerLayout.setBackgroundResource(R.drawable.bg_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			return_back.setBackgroundResource(R.drawable.back_day);
		}

		// Must come before addFooterView(fakeView) below, because this is where fakeView is
		// inflated.
		initHeaderView();

		list_view = (ListView) findViewById(R.id.list_view);

		adapter = new ProfileAnswerAdapter(this, data);
		list_footer = LayoutInflater.from(this).inflate(
				R.layout.my_tiddings_load_more, null);
		load_more_text_view = (TextView) list_footer
				.findViewById(R.id.load_more_text_view);

		load_more_progressbar = (ProgressBar) list_footer
				.findViewById(R.id.load_more_progressbar);

		text_view_load_none = (TextView) list_footer
				.findViewById(R.id.text_view_load_none); // 已经是最后一页
		// fakeView is added last, so it is the final row. The scroll listener counts the list as
		// fully scrolled only when that row's bottom equals the list's height.
		list_view.addFooterView(list_footer);
		list_view.addFooterView(fakeView);
		list_view.setAdapter(adapter);

		// A tap requests the next page only while the server has reported that another page
		// exists.
		list_footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (has_next_page == 1) {
					LoadRemainData();
				}
			}
		});
		if (result) {
			load_more_text_view.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg));
			text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg));
			// Color 0 is fully transparent, so in night mode whatever lies behind the footer text
			// shows through.
			load_more_text_view.setBackgroundColor(0);
			text_view_load_none.setBackgroundColor(0);
		} else {
			load_more_text_view.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.profile_button_bottom_day));
			load_more_text_view.setBackgroundResource(R.drawable.bg_day);
			text_view_load_none.setBackgroundResource(R.drawable.bg_day);	
		
		}
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				int listHeight = list_view.getHeight();
				int fakeBottom = fakeView.getBottom();
				// True when the last adapter row is at least partly on screen; totalItemCount
				// includes the footer rows.
				boolean isLast = firstVisibleItem + visibleItemCount == totalItemCount;
				// onScroll fires many times during one scroll, so isLoadingMore is what keeps a
				// second request from starting while one is running. fakeBottom equal to
				// listHeight means the end of the list sits exactly on the list's bottom edge.
				if (isLast && listHeight == fakeBottom && !isLoadingMore) {

					if (HttpUtils_2.isNetworkConnected(getApplicationContext())) {
						if (isNeedToShowLoadMoreButton()
								&& oldCommentNum != adapter.getCount()) {
							LoadRemainData();
						}
					} else {
						// When offline, a long toast is shown each time the bottom is reached, and
						// no request is made.
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.err_network),
								Toast.LENGTH_LONG).show();
						showLoadMoreButton();
					}
				}
			}
		});
	}

	private void performConversation() {
		if (user.doctor == 1) {
			Toast.makeText(
					getApplicationContext(),
					getApplicationContext().getString(
							R.string.can_not_say_hello_to_psychologist),
					Toast.LENGTH_SHORT).show();
		} else {
			SayHelloUtils.openSayHelloDialog(getContext(), user.login, uid,
					user.birthday, user.gender, waitingDialog,
					ConversationActivityForRongYun.MESSAGE_TYPE_NONE, "");
		}
	}

	private boolean isNeedToShowLoadMoreButton() {
		return true;
	}

	private void initHeaderView() {
		getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);
		fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
	}

	@Override
	public void resetEmptyHintView() {
		
	}
	private void resetEmptyHint() {

		if (data.size() == 0) {
			hideListFooter();
		}
	}

	private void showLoadMoreButton() {
		
	}

	private void hideListFooter() {
		list_footer.setVisibility(View.GONE);
	}

	/**
	 * Called just before a load-more request. It shows the footer with the spinner in place of its
	 * text and sets isLoadingMore, which afterLoadMore clears.
	 */
	public void loadingMore() {
		list_footer.setVisibility(View.VISIBLE);
		isLoadingMore = true;
		load_more_text_view.setVisibility(View.INVISIBLE);
		load_more_progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the loading flag every time, but restores the footer text and hides the spinner only
	 * when rows exist. The failure callbacks then hide the footer when the list is still empty.
	 */
	public void afterLoadMore() {
		isLoadingMore = false;
		if (data.size() > 0) {
			list_footer.setVisibility(View.VISIBLE);
			load_more_text_view.setVisibility(View.VISIBLE);
			load_more_progressbar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The end-of-list state: the footer stays visible but shows only the none-to-load-more
	 * message.
	 */
	protected void hideLoadMoreButton() {
		list_footer.setVisibility(View.VISIBLE);
		text_view_load_none.setVisibility(View.VISIBLE);
		load_more_text_view.setVisibility(View.INVISIBLE);
		load_more_progressbar.setVisibility(View.INVISIBLE);
		text_view_load_none.setText(R.string.none_to_load_more);
	}

	private void LoadRemainData() {
		if (has_next_page == 0) return;
		// Incremented before the request, and set back if the request fails.
		page++;
		// Captured so the callbacks restore from the page this call requested, whatever page holds
		// when they run. For example, page 3 becomes a request for page 4, and a failure sets page
		// back to 3.
		final int requestedPage = page;
		loadingMore();
		loadFinished = false;
		SecretClient.get_partake_comment(getContext(), uid, page,
				new SimpleJSONResponseHandler() {

					@Override
					public void success(JSONObject response) {
						// Runs before the err check, so the spinner stops even when a successful
						// response carries a server error. The error path then rolls page back,
						// just as the failure callbacks do.
						afterLoadMore();
						loadFinished = true;
						if (response.optInt("err") != 0) {
							page = requestedPage - 1;
							return;
						}
						Gson gson = SystemUtils.getGson();
						// New rows are appended after the existing ones. The adapter was built on
						// this same list, so notifyDataSetChanged below is enough to show them.
						data.addAll(gson.<List<Profile>>fromJson(
								response.optJSONArray("partake_comments")
										.toString(),
								new TypeToken<List<Profile>>() {
								}.getType()));

						// A value of 0 ends paging: the footer switches to the end message, and
						// later calls stop at LoadRemainData's guard.
						has_next_page = response.optInt("has_next_page");
						if (has_next_page == 0) {
							hideLoadMoreButton();
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void networkFail() {
						page = requestedPage - 1;
						afterLoadMore();
						if (data.size() == 0) {
							hideListFooter();
						}
					}

					@Override
					public void logicalFail(int errCode) {
						page = requestedPage - 1;
						afterLoadMore();
						if (data.size() == 0) {
							hideListFooter();
						}
					}

					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * Loads page 1 from scratch: it hides the footer, resets page to 1, and on success replaces
	 * the whole list instead of appending to it.
	 */
	private void LoadNetData() {
		hideListFooter();
		loadFinished = false;
		page = 1;
		SecretClient.get_partake_comment(getContext(),
				uid, page, new SimpleJSONResponseHandler() {

					@Override
					public void success(JSONObject response) {
						loadFinished = true;
						
						// Both user and the rows are reset before the err check, so a response
						// with a server error leaves an empty ProfileUser and an empty data list.
						user = new ProfileUser();
						data.clear();
						if (response.optInt("err") != 0) {
							return;
						}
						Gson gson = SystemUtils.getGson();
						data.addAll(gson.<List<Profile>>fromJson(
								response.optJSONArray("partake_comments")
										.toString(),
								new TypeToken<List<Profile>>() {
								}.getType()));
						
						// With 0, the footer appears showing the end message. With 1,
						// showLoadMoreButton changes nothing, so the footer stays hidden and the
						// scroll listener drives paging.
						has_next_page = response.optInt("has_next_page");
						if (has_next_page == 1) {
							showLoadMoreButton();
						} else {
							hideLoadMoreButton();
						}

						// The member profile is parsed with the same Gson instance into a new
						// ProfileUser, which replaces user.
						JSONObject userJSON = response
								.optJSONObject("member_profile");
						user = gson.fromJson(userJSON.toString(),
								ProfileUser.class);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void networkFail() {

						// On a failed first load the footer stays hidden only while no rows exist.
						if (data.size() == 0) {
							hideListFooter();
						}
					}

					@Override
					public void logicalFail(int errCode) {

						if (data.size() == 0) {
							hideListFooter();
						}
					}

					@Override
					public void onFinish() {
					}
				});

	}

}
