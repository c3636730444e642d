/*
 * Renders the signed-in user's profile screen from two sources. Values cached by SecretApp (name,
 * thank and up counts, avatar) fill the header, and a network fetch of the member profile fills
 * the counters. When no user is stored, a not-logged-in panel with login and register buttons is
 * shown instead. onCreate sets up preferences and the share SDK handles, starts the fetch and
 * binds every view. onResume re-fetches, updates the draft badge and refreshes the header.
 * resetNightMode repaints the whole tree for the day or night palette, and each row's click
 * listener opens the matching sub-screen.
 */
package secret.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.EmptyHintActivity;
import secret.app.instruction.login.LoginActivity;
import secret.app.instruction.login.SetNickName;
import secret.app.miyou.FriendList;
import secret.app.model.Draft;
import secret.app.profile.AttentionuserActivity;
import secret.app.profile.MyAttentionUserActivity;
import secret.app.settings.AccountManageActivity;
import secret.app.settings.DraftsActivity;
import secret.app.settings.SettingActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.DataUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.ui.CircleImageView;

/**
 * Each view field is bound once in initViews. Any method that touches a view (resetNightMode,
 * onResume, the fetch callback) therefore depends on initViews having already run on this
 * instance.
 */
public class AboutMyActivity extends EmptyHintActivity  {
	TextView title;
	RelativeLayout layout_top;
	Button button_more;
	RelativeLayout layout_button_night_mode;
	ImageView image_view_night_mode;
	LinearLayout header_layout_about_mine;
	RelativeLayout layout_more;

	LinearLayout layout_my_info;
	TextView text_view_up_number_text;
	TextView text_view_up_thank_text;
	LinearLayout layout_about_mine_header;
	CircleImageView image_view_my_avatar;
	ImageView image_is_psy;
	RelativeLayout my_friend;
	TextView my_friend_number;
	TextView my_friend_text;
	RelativeLayout my_secret;
	TextView my_secret_number;
	TextView my_secret_text;
	RelativeLayout my_secret_friend;
	TextView my_secret_friend_number;
	TextView my_secret_friend_text;
	TextView text_revert_count;
	TextView text_ranking;
	TextView ranking;
	View separator1;
	TextView text_view_thank_number;
	TextView text_view_up_number;
	TextView text_view_name;
	View view_02;
	View view_03;
	RelativeLayout layout_none_login;
	ImageView image_view_none_login;
	TextView text_view_none_login;
	TextView text_view_none_login_1;
	Button button_register;
	Button button_login;
	ImageView image_remind;
	TextView text_remind_1;
	TextView text_remind_2;
	TextView text_confide_count;
	TextView text_reply_count;
	// 等级
	RelativeLayout Layout_level;
	TextView text_level_count;
	TextView level_count;
	int level;// 等级
	View view_cut_01;
	View view_cut_02;
	View view_cut_03;
	View view_cut_04;
	View view_cut_05;
	View view_cut_06;
	View view_cut_07;
	View view_cut_08;
	View view_cut_09;
	ImageView image_view_more_1;
	ImageView image_view_more_2;
	ImageView image_view_more_3;
	ImageView image_view_more_4;
	ImageView image_view_more_5;
	ImageView image_view_more_6;
	ImageView image_view_draft_num;
	TextView text_confide;
	TextView text_reply;
	TextView text_comment;
	TextView text_attention;
	TextView text_draft;
	TextView text_level;
	RelativeLayout my_confide;
	RelativeLayout my_reply;
	RelativeLayout my_comment;
	RelativeLayout my_attention;
	RelativeLayout my_draft;
	RelativeLayout my_level;
	boolean isLoadingMore = false;
	/**
	 * Page number sent with the profile request. It starts at 1 and nothing in this class changes
	 * it.
	 */
	int page = 1;
	/**
	 * These two constants are the only values that state takes here. resetNightMode reads state to
	 * choose which empty-hint wording and image to show.
	 */
	public static final int STATE_ARTICLE_LIST = 100;
	public static final int STATE_COMMENT_LIST = 101;
	/**
	 * Set to STATE_ARTICLE_LIST at the end of initViews, so after creation the article-list hint
	 * branch of resetNightMode applies.
	 */
	public int state = STATE_ARTICLE_LIST;
	int oldCommentNum = 0;
	/**
	 * Editor over the "secret_app" preferences opened in onCreate. The night-mode toggle writes
	 * through it, so it must be non-null before that button can be clicked.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	private Tencent mTencent;
	private WeiboAuth mWeiboAuth;
	private SsoHandler ssoHandler;
	public IWeiboShareAPI weibo;
	private String uid;
	/**
	 * Raw profile values copied from the "member_profile" object by ResetNetData. Only some of
	 * them (attention_user_number, revert_count, confide_count, my_attention_number) are also
	 * pushed to views there.
	 */
	private int doctor, like, thank, birthday, is_admin, attention_user_number,
			revert_count, stranger_information_switch,
			my_attention_number, attention_status, confide_count;
	private String login;
	private String avatar;
	private View about_my_linerLayout;
	/**
	 * Public and not final, so other classes can read it and reassign it.
	 */
	public static String ACTION_REFRESH = "action_refresh_my_data_dd";
	/**
	 * Starts false and is only read in onResume. While it stays false, every resume of a signed-in
	 * user triggers a new profile fetch.
	 */
	boolean isListVisible = false;

	/**
	 * Repaints the screen for one palette. The empty-hint block reads the mode through
	 * isNightMode(), while the large block below follows the isNightMode argument. The super call
	 * runs first, so the base class applies its own changes before these per-view colours.
	 */
	@Override
	protected void resetNightMode(boolean isNightMode) {
		super.resetNightMode(isNightMode);
		// Picks the hint wording and image by list type. In comment-list state the "uncommend"
		// images are used and text_view_name is also recoloured. In article-list state the
		// "remind" images are used.
		if (state == STATE_COMMENT_LIST) {
			text_remind_1.setText("还没有回复过");
			text_remind_2.setText("去回复吧，给他一点关爱");
			if (isNightMode()) {
				text_view_name.setTextColor(getResources().getColor(R.color.text_color));
				image_remind.setImageResource(R.drawable.uncommend);
				text_remind_1.setTextColor(getContext().getResources().getColor(
						R.color.text_remind_user));
				text_remind_2.setTextColor(getContext().getResources().getColor(
						R.color.text_remind_user));
			} else {
				text_view_name.setTextColor(getResources().getColor(R.color.text_color_day));
				image_remind
						.setImageResource(R.drawable.uncommend_day);
				text_remind_1.setTextColor(getContext().getResources().getColor(
						R.color.text_remind_user_day));
				text_remind_2.setTextColor(getContext().getResources().getColor(
						R.color.text_remind_user_day));
			}
		} else {
			text_remind_1.setText("还没有发表过");
			text_remind_2.setText("秘密憋在心里多难受，赶紧说出来吧");
			if (isNightMode()) {
				image_remind.setImageResource(R.drawable.remind);
				text_remind_1.setTextColor(getContext().getResources().getColor(
						R.color.text_remind_user));
				text_remind_2.setTextColor(getContext().getResources().getColor(
						R.color.text_remind_user));
			} else {
				image_remind
						.setImageResource(R.drawable.remind_day);
				text_remind_1.setTextColor(getContext().getResources().getColor(
						R.color.text_remind_user_day));
				text_remind_2.setTextColor(getContext().getResources().getColor(
						R.color.text_remind_user_day));
			}
		}
		// Every themed view gets an explicit resource in both branches, so switching modes
		// repeatedly leaves no view with the other palette's colours. A view added to the layout
		// needs a line in each branch.
		if (isNightMode) {
			about_my_linerLayout.setBackgroundResource(R.drawable.bg);
			layout_top.setBackgroundResource(R.drawable.head_background);
			title.setTextColor(getResources().getColor(R.color.text_tittle));
			text_view_name.setTextColor(getResources().getColor(R.color.text_color));
			image_view_night_mode.setImageResource(R.drawable.icon_day);
			button_more.setBackgroundResource(R.drawable.button_setting);
			layout_about_mine_header.setBackgroundResource(R.drawable.article_row_bg);
			my_friend_text.setTextColor(getResources().getColor(R.color.text_color));
			my_secret_text.setTextColor(getResources().getColor(R.color.text_color));
			my_secret_friend_text.setTextColor(getResources().getColor(R.color.text_color));
			text_reply_count.setTextColor(getResources().getColor(R.color.text_color));
			text_ranking.setTextColor(getResources().getColor(R.color.text_color));
			my_friend_number.setTextColor(getResources().getColor(R.color.text_color_title));
			my_secret_number.setTextColor(getResources().getColor(R.color.text_color_title));
			my_secret_friend_number.setTextColor(getResources().getColor(R.color.text_color_title));
			// In night mode the separator gets a solid colour, but in day mode it gets the bg_day
			// drawable. The two branches set different kinds of background on this view.
			separator1.setBackgroundColor(getContext().getResources().getColor(R.color.about_mine_sper));
			// The register and login buttons use the same background drawables in both modes; only
			// the register text colour differs between branches.
			button_register.setBackgroundResource(R.drawable.button_zhuce);
			button_register.setTextColor(getContext().getResources().getColor(
					R.color.button_text_color_bar));
			button_login.setBackgroundResource(R.drawable.button_denglu);
			button_login.setTextColor(getContext().getResources().getColor(
					R.color.say_hello_day_button_bg));
			text_view_none_login.setTextColor(getContext().getResources().getColor(
					R.color.un_login));
			text_view_none_login_1.setTextColor(getContext().getResources().getColor(
					R.color.un_login));
			image_view_none_login.setImageResource(R.drawable.un_login_image);
			view_03.setBackgroundColor(getContext().getResources().getColor(R.color.view));
			view_cut_09.setBackgroundColor(getContext().getResources().getColor(R.color.view));
			my_confide.setBackgroundResource(R.drawable.article_row_bg);
			my_reply.setBackgroundResource(R.drawable.article_row_bg);
			my_comment.setBackgroundResource(R.drawable.article_row_bg);
			my_attention.setBackgroundResource(R.drawable.article_row_bg);
			my_draft.setBackgroundResource(R.drawable.article_row_bg);
			my_level.setBackgroundResource(R.drawable.article_row_bg);
			view_cut_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_cut_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_cut_03.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_cut_04.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_cut_05.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_cut_06.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_cut_07.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_cut_08.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			image_view_more_1.setBackgroundResource(R.drawable.more);
			image_view_more_2.setBackgroundResource(R.drawable.more);
			image_view_more_3.setBackgroundResource(R.drawable.more);
			image_view_more_4.setBackgroundResource(R.drawable.more);
			image_view_more_5.setBackgroundResource(R.drawable.more);
			image_view_more_6.setBackgroundResource(R.drawable.more);
			text_confide.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_reply.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_comment.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_attention.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_draft.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_level.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_view_thank_number.setTextColor(getResources().getColor(R.color.text_color));
			text_view_up_number.setTextColor(getResources().getColor(R.color.text_color));
			text_view_up_number_text.setTextColor(getResources().getColor(R.color.text_color));
			text_view_up_thank_text.setTextColor(getResources().getColor(R.color.text_color));
			text_confide_count.setTextColor(getResources().getColor(R.color.text_color));
			text_revert_count.setTextColor(getResources().getColor(R.color.text_color));
			Layout_level.setBackgroundResource(R.drawable.level_bg);
		} else {
			about_my_linerLayout.setBackgroundResource(R.drawable.bg_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			title.setTextColor(getResources().getColor(R.color.text_color_title_day));
			text_view_name.setTextColor(getResources().getColor(R.color.text_color_day));
			image_view_night_mode.setImageResource(R.drawable.icon_night);
			button_more.setBackgroundResource(R.drawable.button_setting_day);
			layout_about_mine_header.setBackgroundResource(R.drawable.article_row_bg_day);
			my_friend_text.setTextColor(getResources().getColor(R.color.text_color_day));
			my_secret_text.setTextColor(getResources().getColor(R.color.text_color_day));
			my_secret_friend_text.setTextColor(getResources().getColor(R.color.text_color_day));
			text_reply_count.setTextColor(getResources().getColor(R.color.text_color_day));
			text_ranking.setTextColor(getResources().getColor(R.color.text_color_day));
			my_friend_number.setTextColor(getResources().getColor(R.color.text_color_title));
			my_secret_number.setTextColor(getResources().getColor(R.color.text_color_title));
			my_secret_friend_number.setTextColor(getResources().getColor(R.color.text_color_title));
			separator1.setBackgroundResource(R.drawable.bg_day);
			button_register.setBackgroundResource(R.drawable.button_zhuce);
			button_register.setTextColor(getContext().getResources().getColor(
					R.color.text_color_title_day));
			button_login.setBackgroundResource(R.drawable.button_denglu);
			button_login.setTextColor(getContext().getResources().getColor(
					R.color.say_hello_day_button_bg));
			text_view_none_login.setTextColor(getContext().getResources().getColor(
					R.color.un_login_day));
			text_view_none_login_1.setTextColor(getContext().getResources().getColor(
					R.color.un_login_day));
			image_view_none_login
					.setImageResource(R.drawable.unlogin_image_day);
			view_03.setBackgroundColor(getContext().getResources().getColor(R.color.view_day));
			view_cut_09.setBackgroundColor(getContext().getResources().getColor(R.color.view_day));
			my_confide.setBackgroundResource(R.drawable.article_row_bg_day);
			my_reply.setBackgroundResource(R.drawable.article_row_bg_day);
			my_comment.setBackgroundResource(R.drawable.article_row_bg_day);
			my_attention.setBackgroundResource(R.drawable.article_row_bg_day);
			my_draft.setBackgroundResource(R.drawable.article_row_bg_day);
			my_level.setBackgroundResource(R.drawable.article_row_bg_day);
			view_cut_01.setBackgroundColor(getContext().getResources().getColor(
					R.color.cut_line_day));
			view_cut_02.setBackgroundColor(getContext().getResources().getColor(
					R.color.cut_line_day));
			view_cut_03.setBackgroundColor(getContext().getResources().getColor(
					R.color.cut_line_day));
			view_cut_04.setBackgroundColor(getContext().getResources().getColor(
					R.color.cut_line_day));
			view_cut_05.setBackgroundColor(getContext().getResources().getColor(
					R.color.cut_line_day));
			view_cut_06.setBackgroundColor(getContext().getResources().getColor(
					R.color.cut_line_day));
			view_cut_07.setBackgroundColor(getContext().getResources().getColor(
					R.color.cut_line_day));
			view_cut_08.setBackgroundColor(getContext().getResources().getColor(
					R.color.cut_line_day));
			image_view_more_1.setBackgroundResource(R.drawable.more_day);
			image_view_more_2.setBackgroundResource(R.drawable.more_day);
			image_view_more_3.setBackgroundResource(R.drawable.more_day);
			image_view_more_4.setBackgroundResource(R.drawable.more_day);
			image_view_more_5.setBackgroundResource(R.drawable.more_day);
			image_view_more_6.setBackgroundResource(R.drawable.more_day);
			text_confide.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_reply.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_comment.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_attention.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			text_draft.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_level.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view_thank_number.setTextColor(getResources().getColor(R.color.text_color_day));
			text_view_up_number.setTextColor(getResources().getColor(R.color.text_color_day));
			text_view_up_number_text.setTextColor(getResources().getColor(R.color.text_color_day));
			text_view_up_thank_text.setTextColor(getResources().getColor(R.color.text_color_day));
			text_confide_count.setTextColor(getResources().getColor(R.color.text_color_day));
			text_revert_count.setTextColor(getResources().getColor(R.color.text_color_day));
			Layout_level.setBackgroundResource(R.drawable.level_bg_day);
		}
	}

	/**
	 * Setup order matters: the layout is inflated, preferences and the share/auth objects are
	 * created, ResetNetData starts the request, and initViews then binds views and listeners. The
	 * fetch callback writes into those view fields, so they must be bound by the time the response
	 * is delivered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		// Private "secret_app" preferences. The editor is kept in a field for reuse by the
		// night-mode toggle instead of being created on each click.
		sharedPreferences = getSharedPreferences(
				"secret_app", Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Tencent and Weibo clients are created with the application context and app keys. The
		// Weibo auth object is built with a redirect URL and a comma-separated list of permission
		// scopes requested during authorisation.
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID",
				this.getApplicationContext());
		weibo = WeiboShareSDK.createWeiboAPI(getContext(),
				"YOUR_WEIBO_APP_KEY");
		mWeiboAuth = new WeiboAuth(getContext(),
				"YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");
		// SSO handler built on the WeiboAuth above; it needs that auth object to exist first.
		ssoHandler = new SsoHandler(getContext(), mWeiboAuth);
		// Starts the asynchronous profile request. The UI counters stay at their layout defaults
		// until it succeeds.
		ResetNetData();
		initViews();
	}

	/**
	 * Runs each time the screen returns to the foreground, so counts, the draft badge and the
	 * header reflect changes made on other screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// For a signed-in user the info block is shown and the profile is fetched again (while
		// isListVisible is false). Otherwise the login prompt replaces the info block and the
		// title switches to the not-logged-in text.
		if (SecretApp.hasUser(getContext())) {
			if (!isListVisible) {
				layout_my_info.setVisibility(View.VISIBLE);
				ResetNetData();
			}
		} else {
			layout_none_login.setVisibility(View.VISIBLE);
			layout_my_info.setVisibility(View.GONE);
			title.setText("未登录");
		}
		// Drafts are read fresh on every resume. The draft row then shows either its plain arrow
		// or a count badge, never both.
		List<Draft> drafts = DraftsActivity.getDrafts(AboutMyActivity.this);
		// With zero drafts the arrow is shown and the badge hidden. With any drafts the arrow is
		// hidden and the badge image is chosen by count.
		if (drafts.size() == 0) {
			image_view_more_4.setVisibility(View.VISIBLE);
			image_view_draft_num.setVisibility(View.GONE);
		} else {
			image_view_more_4.setVisibility(View.GONE);
			image_view_draft_num.setVisibility(View.VISIBLE);
			// One badge drawable per count from 1 to 5. For example, 3 drafts selects noti_3 and 1
			// draft selects noti_1.
			switch (drafts.size()) {
			case 0:
				break;
			case 1:
				image_view_draft_num
						.setBackgroundResource(R.drawable.noti_1);
				break;
			case 2:
				image_view_draft_num
						.setBackgroundResource(R.drawable.noti_2);
				break;
			case 3:
				image_view_draft_num
						.setBackgroundResource(R.drawable.noti_3);
				break;
			case 4:
				image_view_draft_num
						.setBackgroundResource(R.drawable.noti_4);
				break;
			case 5:
				image_view_draft_num
						.setBackgroundResource(R.drawable.noti_5);
				break;
			// Any count above 5 shares the noti_n badge; for example, 7 or 20 drafts both show
			// noti_n.
			default:
				image_view_draft_num
						.setBackgroundResource(R.drawable.noti_n);
				break;
			}
		}
		// Runs last so the header text and login panel match the current login state even when no
		// fetch was made.
		resetHeaderView();
	}

	/**
	 * Binds every view reference used elsewhere and attaches the click handlers. It is called once
	 * from onCreate after setContentView, because findViewById only resolves ids in the inflated
	 * layout.
	 */
	public void initViews() {
		mSharedPreferences.getBoolean(
				"tag_is_night_mode", false);
		// Root container whose background resetNightMode swaps between the bg and bg_day
		// drawables.
		about_my_linerLayout = findViewById(R.id.about_my_LinerLayout);
		title = (TextView) findViewById(R.id.title);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		button_more = (Button) findViewById(R.id.button_more);
		layout_button_night_mode = (RelativeLayout) findViewById(R.id.layout_button_night_mode);
		image_view_night_mode = (ImageView) findViewById(R.id.image_view_night_mode);
		header_layout_about_mine = (LinearLayout) findViewById(R.id.header_layout_about_mine);
		layout_more = (RelativeLayout) findViewById(R.id.layout_more);
		// The whole "more" area, not just button_more, opens the settings screen.
		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_setting = new Intent();
				intent_setting.setClass(AboutMyActivity.this,
						SettingActivity.class);
				startActivity(intent_setting);
			}
		});
		layout_my_info = (LinearLayout) findViewById(R.id.layout_my_info);
		text_view_up_number_text = (TextView) findViewById(R.id.text_view_up_number_text);
		text_view_up_thank_text = (TextView) findViewById(R.id.text_view_up_thank_text);
		layout_about_mine_header = (LinearLayout) findViewById(R.id.layout_about_mine_header);
		image_view_my_avatar = (CircleImageView) findViewById(R.id.image_view_my_avatar);
		image_is_psy = (ImageView) findViewById(R.id.image_is_psy);
		my_friend = (RelativeLayout) findViewById(R.id.my_friend);
		my_friend_number = (TextView) findViewById(R.id.my_friend_number);
		my_friend_text = (TextView) findViewById(R.id.my_friend_text);
		my_secret = (RelativeLayout) findViewById(R.id.my_secret);
		my_secret_number = (TextView) findViewById(R.id.my_secret_number);
		my_secret_text = (TextView) findViewById(R.id.my_secret_text);
		my_secret_friend = (RelativeLayout) findViewById(R.id.my_secret_friend);
		my_secret_friend_number = (TextView) findViewById(R.id.my_secret_friend_number);
		my_secret_friend_text = (TextView) findViewById(R.id.my_secret_friend_text);
		text_revert_count = (TextView) findViewById(R.id.text_revert_count);
		text_ranking = (TextView) findViewById(R.id.text_ranking);
		ranking = (TextView) findViewById(R.id.ranking);
		separator1 = findViewById(R.id.separator1);
		text_view_thank_number = (TextView) findViewById(R.id.text_view_thank_number);
		text_view_up_number = (TextView) findViewById(R.id.text_view_up_number);
		// The friend-count row opens the friend list screen through the base class's openActivity
		// helper.
		my_secret_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FriendList.class);
			}
		});
		text_view_name = (TextView) findViewById(R.id.text_view_name);
		view_03 = findViewById(R.id.view_03);
		layout_none_login = (RelativeLayout) findViewById(R.id.layout_none_login);
		image_view_none_login = (ImageView) findViewById(R.id.image_view_none_login);
		text_view_none_login = (TextView) findViewById(R.id.text_view_none_login);
		text_view_none_login_1 = (TextView) findViewById(R.id.text_view_none_login_1);
		button_register = (Button) findViewById(R.id.button_register);
		button_login = (Button) findViewById(R.id.button_login);
		image_remind = (ImageView) findViewById(R.id.image_remind);
		text_remind_1 = (TextView) findViewById(R.id.text_remind_1);
		text_remind_2 = (TextView) findViewById(R.id.text_remind_2);
		text_confide_count = (TextView) findViewById(R.id.text_confide_count);
		text_reply_count = (TextView) findViewById(R.id.text_reply_count);
		Layout_level = (RelativeLayout) findViewById(R.id.Layout_level);
		text_level_count = (TextView) findViewById(R.id.text_level_count);
		level_count = (TextView) findViewById(R.id.level_count);
		view_cut_01 = findViewById(R.id.view_cut_01);
		view_cut_02 = findViewById(R.id.view_cut_02);
		view_cut_03 = findViewById(R.id.view_cut_03);
		view_cut_04 = findViewById(R.id.view_cut_04);
		view_cut_05 = findViewById(R.id.view_cut_05);
		view_cut_06 = findViewById(R.id.view_cut_06);
		view_cut_07 = findViewById(R.id.view_cut_07);
		view_cut_08 = findViewById(R.id.view_cut_08);
		view_cut_09 = findViewById(R.id.view_cut_09);
		image_view_more_1 = (ImageView) findViewById(R.id.image_view_more_1);
		image_view_more_2 = (ImageView) findViewById(R.id.image_view_more_2);
		image_view_more_3 = (ImageView) findViewById(R.id.image_view_more_3);
		image_view_more_4 = (ImageView) findViewById(R.id.image_view_more_4);
		image_view_more_5 = (ImageView) findViewById(R.id.image_view_more_5);
		image_view_more_6 = (ImageView) findViewById(R.id.image_view_more_6);
		image_view_draft_num = (ImageView) findViewById(R.id.image_view_draft_num);
		text_confide = (TextView) findViewById(R.id.text_confide);
		text_reply = (TextView) findViewById(R.id.text_reply);
		text_comment = (TextView) findViewById(R.id.text_comment);
		text_attention = (TextView) findViewById(R.id.text_attention);
		text_draft = (TextView) findViewById(R.id.text_draft);
		text_level = (TextView) findViewById(R.id.text_level);
		my_confide = (RelativeLayout) findViewById(R.id.my_confide);
		my_reply = (RelativeLayout) findViewById(R.id.my_reply);
		my_comment = (RelativeLayout) findViewById(R.id.my_comment);
		my_attention = (RelativeLayout) findViewById(R.id.my_attention);
		my_draft = (RelativeLayout) findViewById(R.id.my_draft);
		my_level = (RelativeLayout) findViewById(R.id.my_level);
		// 等级
		my_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutMyActivity.this.getContext(),
						MyLevelActivity.class);
				startActivity(intent);
			}
		});
		// 草稿箱
		my_draft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutMyActivity.this.getContext(),
						DraftsActivity.class);
				startActivity(intent);
			}
		});
		// 我的回复
		my_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutMyActivity.this.getContext(),
						MyReplyActivity.class);
				startActivity(intent);
			}
		});
		// 我评论过的秘密
		my_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutMyActivity.this.getContext(),
						MyCommentActivity.class);
				startActivity(intent);
			}
		});
		// 关注板块
		my_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutMyActivity.this.getContext(),
						MyFollowActivity.class);
				startActivity(intent);
			}
		});
		// 我的秘密
		my_confide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutMyActivity.this.getContext(),
						MyAllArticlesActivity.class);
				startActivity(intent);
			}
		});
		// 关注我的人
		my_secret.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both follower and following screens receive the current user's id from
				// SecretApp. The follower screen also receives a title string and an empty-list
				// message.
				AttentionuserActivity.startInstance(
						AboutMyActivity.this.getContext(),
						SecretApp.getUserId(AboutMyActivity.this.getContext()),
						"关注我的人", "暂时没人关注我");
			}
		});
		// 我关注的人
		my_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Following-list screen receives the current user id and a title string; unlike
				// the follower screen, no empty-list text is passed.
				MyAttentionUserActivity.startInstance(
						AboutMyActivity.this.getContext(),
						SecretApp.getUserId(AboutMyActivity.this
								.getContext()), "我关注的人");
			}
		});
		// Toggles the theme preference. It reads the current mode through ThemeSettingActivity and
		// writes the opposite value under the same "tag_is_night_mode" key.
		layout_button_night_mode
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the flag: if the helper reports night mode, false is stored;
						// otherwise true is stored.
						if (ThemeSettingActivity
								.isNightMode(AboutMyActivity.this.getContext()))
							editor.putBoolean("tag_is_night_mode", false);
						else
							editor.putBoolean("tag_is_night_mode", true);
						// commit writes synchronously, so the new value is on disk before the
						// broadcast below goes out and any receiver reading the preference sees
						// the new mode.
						editor.commit();
						// The broadcast tells other components the theme changed. This handler
						// itself only calls restData, which refreshes the title and avatar.
						sendBroadCast("action_night_mode_changed");
						restData();
					}
				});
		// Login and register both start other activities and leave this one on the back stack.
		// onResume then refreshes the screen when the user returns.
		button_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_login = new Intent();
				intent_login.setClass(AboutMyActivity.this.getContext(),
						LoginActivity.class);
				startActivity(intent_login);
			}
		});
		button_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_register = new Intent();
				intent_register.setClass(AboutMyActivity.this.getContext(),
						SetNickName.class);
				// Extras read by SetNickName: a boolean flag and a type value of 1. Their meaning
				// is defined by that screen.
				intent_register.putExtra("extra_bind_directily", true);// 直接创建
				intent_register.putExtra("set_nick_name_type", 1);
				startActivity(intent_register);
			}
		});
		// Tapping the avatar opens account management rather than a profile view.
		image_view_my_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_profile_info = new Intent();
				intent_profile_info.setClass(AboutMyActivity.this.getContext(),
						AccountManageActivity.class);
				startActivity(intent_profile_info);
			}
		});
		// Resets the list type so later resetNightMode calls use the article-list hint wording.
		state = STATE_ARTICLE_LIST;
	}

	/**
	 * Fills the name, thank and up counts from values cached by SecretApp, not from the network
	 * response. It then shows either the info block plus restData, or the not-logged-in panel.
	 */
	private void resetHeaderView() {
		text_view_name.setText(SecretApp.getLogin(AboutMyActivity.this
				.getContext()));
		// Concatenating with an empty string turns the numeric counts into text. TextView.setText
		// with a bare int would be treated as a resource id.
		text_view_thank_number.setText(SecretApp
				.getThankNum(AboutMyActivity.this.getContext()) + "");
		text_view_up_number
				.setText(SecretApp.getUpNum(AboutMyActivity.this.getContext())
						+ "");
		// Called from onResume after its own login check, so both checks agree. This one also
		// makes sure restData runs for a signed-in user.
		if (SecretApp.hasUser(getContext())) {
			layout_my_info.setVisibility(View.VISIBLE);
			restData();
		} else {
			layout_my_info.setVisibility(View.GONE);
			layout_none_login.setVisibility(View.VISIBLE);
			title.setText("未登录");
		}
	}

	/**
	 * Does nothing when no user is stored. For a signed-in user it hides the login panel, sets the
	 * profile title and loads the cached avatar into the circular image.
	 */
	public void restData() {
		if (SecretApp.hasUser(getContext())) {
			layout_none_login.setVisibility(View.GONE);
			title.setText(getString(R.string.my_profile));
			// The avatar comes from SecretApp's stored value, not from the avatar field that
			// ResetNetData fills. A newly fetched avatar therefore does not change this image
			// here.
			DataUtil.setImageViewAvatar(getContext(), image_view_my_avatar,
					SecretApp.getAvatar(this.getContext()), -1);
		}
	}

	/**
	 * Requests the member profile for the stored user id and page. The handler updates count views
	 * directly on success, and the other outcomes are left empty, so the UI keeps its previous
	 * values.
	 */
	private void ResetNetData() {
		SecretClient.get_my_information(getContext(),
				SecretApp.getUserId(getContext()), page,
				new SimpleJSONResponseHandler() {

					@Override
					public void success(JSONObject response) {
						// optInt returns 0 when "err" is absent, so a response without that key is
						// handled as a success.
						if (response.optInt("err") == 0) {
							// The nested "member_profile" object carries every value read below.
							JSONObject userJSON = response
									.optJSONObject("member_profile");
							// getInt and getString throw JSONException on a missing or wrongly
							// typed key. That stops the remaining assignments, so views set
							// earlier in the block keep the new values and later ones keep the
							// old. For example, a missing "level" leaves the reply count updated
							// but the level, confide count and the rest unchanged.
							try {
								attention_user_number = userJSON
										.getInt("attention_user_number");
								// attention_user_number is shown in the my_secret row, whose click
								// handler opens the list of users following the current user.
								my_secret_number.setText(String
										.valueOf(attention_user_number));

								// uid is kept as a string here, while the request itself used
								// SecretApp.getUserId.
								uid = userJSON.getString("uid");
								doctor = userJSON.getInt("doctor");
								revert_count = userJSON.getInt("revert_count");
								text_reply_count.setText(String
										.valueOf(revert_count));

								level = userJSON.getInt("level");
								level_count.setText(String.valueOf(level));

								thank = userJSON.getInt("thank");
								like = userJSON.getInt("like");
								birthday = userJSON.getInt("birthday");
								is_admin = userJSON.getInt("is_admin");
								avatar = userJSON.getString("avatar");
								confide_count = userJSON.getInt("confide_count");
								text_confide_count.setText(String
										.valueOf(confide_count));
								my_attention_number = userJSON
										.getInt("my_attention_number");
								// my_attention_number is shown in the my_friend row, whose click
								// handler opens the list of users the current user follows.
								my_friend_number.setText(String
										.valueOf(my_attention_number));
								login = userJSON.getString("login");
								stranger_information_switch = userJSON
										.getInt("stranger_information_switch");
								attention_status = userJSON
										.getInt("attention_status");
								 // The friend count is read with getInt, so a missing
								 // "friend_count" ends the block here. The revert count line below
								 // is then skipped as well.
								 my_secret_friend_number.setText(""
								 + userJSON.getInt("friend_count"));
								 // revert_count is shown a second time in text_revert_count, this
								 // time with optInt, which falls back to 0 for a missing key.
								 // Because getInt on the same key already succeeded above, both
								 // views show the same number.
								 text_revert_count.setText(""
									+ userJSON.optInt("revert_count"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// On network or logical failure nothing is reset or reported, and the
					// previously shown counts stay on screen.
					@Override
					public void networkFail() {
					}

					@Override
					public void logicalFail(int err) {
					}

					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * Required override from EmptyHintActivity. It is left empty here, so this screen adds no
	 * empty-hint layout changes of its own.
	 */
	@Override
	public void resetEmptyHintView() {

	}
}
