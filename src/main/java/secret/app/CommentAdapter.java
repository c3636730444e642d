/*
 * Renders the comments of one secret as list rows and turns taps on those rows into local model
 * changes, server requests and dialogs. getView binds each Comment from dataSource into a recycled
 * row whose views are cached in a ViewHolder tag: author badge, content with an optional clickable
 * @ prefix, vote and thank controls, and the comment's lzl entries, the first one inline and the
 * rest in an expandable block. Vote and thank taps change the Comment fields first, call
 * notifyDataSetChanged and then send the request, so redrawing always reads the already changed
 * model. Add-friend, report and @-lookup work runs on plain threads and returns through Handlers
 * created on the thread that built them. The showAtDialog flag and the single waitingDialog are
 * shared between these flows. Static helpers parse and format text of the form "@login(123):
 * text".
 */
package secret.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.base.DefaultActivity;
import secret.app.base.NeedLoginListener;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.OnLoginStatusChangedListener;
import secret.app.instruction.login.SetNickName;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Comment;
import secret.app.model.Lzl;
import secret.app.model.Psychologist;
import secret.app.profile.ProfileActivity;
import secret.app.psychologist.PsychologistProfileActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.CacheData;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.DateUtil;
import secret.app.utils.FileUtils;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.MobileTransformationMethod;
import secret.app.utils.NetUtil;
import secret.app.utils.SayHelloUtils;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.StringUtils;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;

/**
 * Everything a row shows or does comes from the Comment at its position, and rows are recycled.
 * For that reason getView sets the visibility and listeners of most views on every call instead of
 * only when it inflates the row.
 */
@SuppressLint("HandlerLeak")
public class CommentAdapter extends BaseAdapter {
	/**
	 * Typed as the concrete article activity because the adapter calls its
	 * openFocusedReplyComment, someThingNeedLogin, layout_hint and canAddLz members; getContext
	 * hands the same object out as a DefaultActivity.
	 */
	private SpecificArticleActivity context;
	/**
	 * Positions passed to click handlers index into this list. The first constructor stores the
	 * caller's list reference, so later changes by the caller show after notifyDataSetChanged; the
	 * second constructor starts with its own empty list.
	 */
	private ArrayList<Comment> dataSource;
	private boolean flag = true;
	
	private Tencent tencent;
	private SharedPreferences.Editor editor;
	private SharedPreferences mSharedPreferences;
	/**
	 * One non-cancelable spinner shared by the add-friend, login-retry and @-lookup flows. Each
	 * flow shows it before its background work and dismisses it in its completion handler.
	 */
	ProgressDialog waitingDialog;
	/**
	 * Set to true by a tap on the @ span. The row's main click handler checks it before opening
	 * the more-actions dialog and then clears it; the @ dialog handler also clears it once the
	 * lookup finishes.
	 */
	private boolean showAtDialog;
	LayoutInflater layoutInflater;
	/**
	 * Read once at construction; getLzlMoreText uses it to pick between "more+N+items" with no
	 * spaces and "N more items".
	 */
	boolean isChinese;
	/**
	 * Only changes which statistics event label is sent after a say-hello dialog opens, in both
	 * the row button path and performConversation.
	 */
	private boolean isFromNear = false;
	
	public static int isNotice = 0;

	private final int NORMAL_AT = 0;
	private final int LZ_AT = 1;

	// 微博、微信和QQ api
	Tencent mTencent;
	/**
	 * Assigned only by the first constructor. The lzl expand and collapse handler in getView
	 * scrolls this list to the row below the tapped one.
	 */
	ListView listView;
	IWeiboShareAPI weibo;
	SsoHandler ssoHandler;

	/**
	 * Receives the result posted by addFriend's worker thread. A no-argument Handler binds to the
	 * looper of the thread that constructs the adapter, so the toasts run there. The spinner is
	 * dismissed first in every case: what 1 shows the success text, 405 the already-friends text,
	 * and any other value the failure text.
	 */
	@SuppressLint("HandlerLeak")
	Handler addFriendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			waitingDialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(context,
						R.string.hint_add_friend_successfully, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 405){
				Toast.makeText(context,
						R.string.you_are_already_friends, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context,
						R.string.hint_add_friend_failed, Toast.LENGTH_SHORT)
						.show();
			}
			
		}
	};
	
	/**
	 * DoReport posts here from its finally block, so this top-aligned custom toast appears after
	 * every report attempt, whether or not the request succeeded. A duration of 0 is the value of
	 * Toast.LENGTH_SHORT.
	 */
	private Handler ReportOver=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Toast toast=new Toast(context);
			LayoutInflater inflater=(LayoutInflater)context.getSystemService("layout_inflater");
			View tips_up_view=inflater.inflate(R.layout.tips_up, null);
			toast.setView(tips_up_view);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.setDuration(0);
			toast.show();
		}
	};

	/**
	 * Binds the caller's list and ListView and reads the night-mode preference. Unlike the second
	 * constructor it creates no preferences editor, so editor stays null for adapters built this
	 * way.
	 */
	public CommentAdapter(
			Tencent tencent,
			ListView listView,
			SpecificArticleActivity context,
			ArrayList<Comment> dataSource,
			boolean isLaunchFromMyScreen,
			boolean isFromNear) {
		this.context = context;
		this.dataSource = dataSource;
		this.listView = listView;
		this.isFromNear = isFromNear;
		this.isChinese = SystemUtils.isChineseLanguage(context);

		layoutInflater = LayoutInflater.from(context);
		mSharedPreferences = context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
		initWaitingDialog();
		
		this.tencent = tencent;
		flag = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE)
				.getBoolean("tag_is_night_mode", false);
	}
	
	/**
	 * Starts with an empty list and stores the share API objects. It does not receive a ListView,
	 * so listView stays null for adapters built this way.
	 */
	public CommentAdapter(
			Tencent tencent,
			SpecificArticleActivity context,
			boolean isFromNear,
			// 微博字段
			Tencent mTencent,
			IWeiboShareAPI weibo,
			SsoHandler ssoHandler
			) {
		this.context = context;
		dataSource = new ArrayList<Comment>();
		this.isChinese = SystemUtils.isChineseLanguage(context);
		this.isFromNear = isFromNear;
		
		// 微博字段
		this.mTencent = mTencent;
		this.weibo = weibo;
		this.ssoHandler = ssoHandler;

		layoutInflater = LayoutInflater.from(context);
		mSharedPreferences = context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		initWaitingDialog();
		
		this.tencent = tencent;
	}

	/**
	 * Both constructors call this only after context is assigned, because the ProgressDialog and
	 * its message resource are built from that activity.
	 */
	private void initWaitingDialog() {
		waitingDialog = new ProgressDialog(context);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(context.getResources().getString(
				R.string.please_wait));
		waitingDialog.setCancelable(false);
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Comment getItem(int position) {
		return dataSource.get(position);
	}

	/**
	 * Uses the server comment_id, so a row keeps its id when rows are inserted or removed around
	 * it.
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).comment_id;
	}

	/**
	 * Two phases. When convertView is null it inflates comment_row, fills a new ViewHolder and
	 * applies the colours of the current theme. Then, for every call, it rebinds the Comment at
	 * position: visibilities, texts, drawables, listeners and the extra lzl child views. Any view
	 * state set only in the first phase survives recycling; anything that depends on the comment
	 * must be set in the second.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {// 第一次初始化的时候convertView为空，填充item布局
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.comment_row, null);
			holder = new ViewHolder();
			holder.layout_thank = convertView.findViewById(R.id.layout_thank);
			holder.Layout_level = convertView.findViewById(R.id.Layout_level);
			holder.text_level_count = (TextView) convertView.findViewById(R.id.text_level_count);
			holder.level_count = (TextView) convertView.findViewById(R.id.level_count);
			holder.layout_is_psychologist_comment = (RelativeLayout) convertView
					.findViewById(R.id.layout_is_psychologist_comment);
			holder.layout_vote_lz = convertView.findViewById(R.id.layout_vote_lz);
			holder.layout_thank_status = convertView.findViewById(R.id.layout_thank_status);
			holder.text_thank_status = (TextView) convertView.findViewById(R.id.text_thank_status);
			holder.image_view_thank_status = (ImageView) convertView.findViewById(R.id.image_view_thank_status);
			holder.layout_vote_new = convertView.findViewById(R.id.layout_vote_new);
			holder.text_is_psychologist_comment = (TextView) convertView
					.findViewById(R.id.text_is_psychologist_comment);
			holder.imageViewCommentAppendSpliter = (ImageView) convertView
					.findViewById(R.id.image_view_comment_append_spliter);
			holder.appended_comment_content = (TextView) convertView
					.findViewById(R.id.appended_comment_content);
			holder.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.comment_username = (TextView) convertView
					.findViewById(R.id.comment_username);
			holder.comment_layout = (RelativeLayout) convertView
					.findViewById(R.id.comment_layout);
			holder.comment_avatar = (ImageView) convertView
					.findViewById(R.id.comment_avatar);
			holder.image_is_psy_comment = (ImageView) convertView
					.findViewById(R.id.image_is_psy_comment);
			holder.comment_username2 = (TextView) convertView
					.findViewById(R.id.comment_username2);
			holder.comment_posttime = (TextView) convertView
					.findViewById(R.id.comment_posttime);
			holder.layout_button_more = convertView
					.findViewById(R.id.layout_button_more);
			holder.button_more = convertView.findViewById(R.id.button_more);

			holder.layout_lzl_loading = convertView
					.findViewById(R.id.layout_lzl_loading);
			holder.layout_lzl_normal = convertView
					.findViewById(R.id.layout_lzl_normal);

			holder.image_view_address = convertView
					.findViewById(R.id.image_view_address);
			holder.layout_lzl_hide_more = convertView
					.findViewById(R.id.layout_lzl_hide_more);
			holder.layout_lzl_more_num = convertView
					.findViewById(R.id.layout_lzl_more_num);
			holder.text_view_address = (TextView) convertView
					.findViewById(R.id.text_view_address);
			holder.seperator_bottom = convertView
					.findViewById(R.id.seperator_bottom);
			holder.layout_lzl_left = (LinearLayout) convertView
					.findViewById(R.id.layout_lzl_left);
			holder.layout_lzl_1 = convertView.findViewById(R.id.layout_lzl_1);
			holder.button_say_hello = (Button) convertView
					.findViewById(R.id.button_say_hello);
			// Hidden here when inflated and hidden again on every bind further down. Its click
			// listener is still attached on each bind.
			holder.button_say_hello.setVisibility(View.GONE);
			holder.text_view_lzl_hide_more = (TextView) convertView
					.findViewById(R.id.text_view_lzl_hide_more);
			holder.text_view_vote_number = (TextView) convertView
					.findViewById(R.id.text_view_vote_number);
			holder.text_more = (TextView) convertView
					.findViewById(R.id.text_more);
			holder.layout_lzl = convertView.findViewById(R.id.layout_lzl);
			holder.image_view_lzl_seperator = convertView
					.findViewById(R.id.image_view_lzl_seperator);
			holder.text_view_lzl_comment = (TextView) convertView
					.findViewById(R.id.text_view_lzl_comment);
			holder.text_view_lzl_time = (TextView) convertView
					.findViewById(R.id.text_view_lzl_time);
			holder.layout_lzl_more = convertView
					.findViewById(R.id.layout_lzl_more);
			holder.text_view_lzl_login_add = (TextView) convertView
					.findViewById(R.id.text_view_lzl_login_add);

			holder.Layout_gender = convertView.findViewById(R.id.Layout_gender);
			holder.view_gender = (ImageView) convertView
					.findViewById(R.id.view_gender);
			holder.age_text = (TextView) convertView
					.findViewById(R.id.age_text);
			holder.image_view_comment_vote_up = convertView
					.findViewById(R.id.image_view_comment_vote_up);
			holder.image_view_comment_vote_down = (ImageView) convertView
					.findViewById(R.id.image_view_comment_vote_down);

			holder.text_view_up_number = (TextView) convertView
					.findViewById(R.id.text_view_up_number);
			holder.text_view_thank_number = (TextView) convertView
					.findViewById(R.id.text_view_thank_number);
			holder.image_view_up_number = (ImageView) convertView
					.findViewById(R.id.image_view_up_number);
			holder.image_view_thank = (ImageView) convertView
					.findViewById(R.id.image_view_thank);
			holder.view_01 = convertView
					.findViewById(R.id.view_01);

			holder.layout_vote_lz_b = (RelativeLayout) convertView
					.findViewById(R.id.layout_vote_lz_b);
			holder.layout_like_b = (LinearLayout) convertView
					.findViewById(R.id.layout_like_b);
			holder.image_view_up_number_b = (ImageView) convertView
					.findViewById(R.id.image_view_up_number_b);
			holder.text_view_up_number_b = (TextView) convertView
					.findViewById(R.id.text_view_up_number_b);
			holder.layout_thank_b = (LinearLayout) convertView
					.findViewById(R.id.layout_thank_b);
			holder.image_view_thank_b = (ImageView) convertView
					.findViewById(R.id.image_view_thank_b);
			holder.text_view_thank_number_b = (TextView) convertView
					.findViewById(R.id.text_view_thank_number_b);
			holder.layout_vote_new_b = (RelativeLayout) convertView
					.findViewById(R.id.layout_vote_new_b);
			holder.text_view_vote_number_b  = (TextView) convertView
					.findViewById(R.id.text_view_vote_number_b);
			
			
			// Applied only while the row is first inflated. A recycled row keeps the colours it
			// was created with until a new row is inflated.
			if (isNightMode()) {
				holder.button_say_hello.setTextColor(getContext().getResources()
						.getColor(R.color.text_color));
				holder.button_say_hello.setBackgroundResource(R.drawable.vote_value_bg);
				holder.view_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
				holder.text_view_thank_number.setTextColor(0xff5b5b5b);
				holder.text_view_up_number.setTextColor(0xff5b5b5b);
				holder.text_view_thank_number_b.setTextColor(0xff5b5b5b);
				holder.text_view_up_number_b.setTextColor(0xff5b5b5b);
			} else {
				holder.text_view_thank_number.setTextColor(0xffcecece);
				holder.text_view_up_number.setTextColor(0xffcecece);
				holder.text_view_thank_number_b.setTextColor(0xffcecece);
				holder.text_view_up_number_b.setTextColor(0xffcecece);
				holder.button_say_hello.setBackgroundColor(context
						.getResources().getColor(R.color.common_btn_bg));
				holder.layout_lzl_normal
						.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				holder.layout_lzl_loading
						.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				holder.layout_lzl_hide_more
						.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				holder.comment_content.setTextColor(context.getResources()
						.getColor(R.color.text_color_day));
				holder.comment_avatar
						.setBackgroundResource(R.drawable.avatar_day);
				holder.text_view_lzl_time.setTextColor(context.getResources()
						.getColor(R.color.sub_text_color_day));
				holder.text_view_address.setTextColor(context.getResources()
						.getColor(R.color.sub_text_color_day));
				holder.image_view_address
						.setBackgroundResource(R.drawable.local_day);
				holder.button_say_hello.setTextColor(getContext().getResources()
						.getColor(R.color.say_hello_text_color));
				holder.button_say_hello.setBackgroundResource(R.drawable.vote_value_bg_day);
				holder.view_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			}
			// The holder is stored as the tag so that the else branch can recover all cached view
			// references without calling findViewById again.
			convertView.setTag(holder);

			TextView[] textViews = { holder.comment_content,
					holder.text_view_lzl_comment, };
			// Sets both content views to 16 when first inflated; the full size array applied at
			// the end of every bind sets these two views again.
			DefaultActivity.resetTextSize(getContext(), textViews, new int[] { 16, 16 });
		} else {// 否则直接从缓存的convertView中取tag加载布局
			holder = (ViewHolder) convertView.getTag();
		}

		// The author of currentSecret sees the layout_vote_lz controls and everyone else sees
		// layout_vote_new. The _b variants are hidden in both branches, so the listeners attached
		// to them only fire if something else makes them visible.
		if (SecretApp.currentSecret.uid == SecretApp.getUserId(getContext())) {
			holder.layout_vote_lz.setVisibility(View.VISIBLE);
			holder.layout_vote_lz_b.setVisibility(View.GONE);
			holder.layout_vote_new.setVisibility(View.GONE);
			holder.layout_vote_new_b.setVisibility(View.GONE);
		} else {
			holder.layout_vote_lz.setVisibility(View.GONE);
			holder.layout_vote_lz_b.setVisibility(View.GONE);
			holder.layout_vote_new.setVisibility(View.VISIBLE);
			holder.layout_vote_new_b.setVisibility(View.GONE);
		}
		
		// Captured as final so the anonymous listeners below act on this exact Comment object,
		// even if the list changes before the tap.
		final Comment commentItem = dataSource.get(position);
		holder.level_count.setText(commentItem.level+"");
		if (ThemeSettingActivity.isNightMode(getContext())) {
			holder.Layout_level.setBackgroundResource(R.drawable.level_bg);
		} else {
			holder.Layout_level.setBackgroundResource(R.drawable.level_bg_day);
		}
		// thank_status 0 shows the plain thank icon and hides the thanked banner. Any other value
		// shows the active icon, and shows the banner only to readers who are not the secret's
		// author.
		if (commentItem.thank_status == 0) {
			holder.layout_thank_status.setVisibility(View.GONE);
			if (ThemeSettingActivity.isNightMode(getContext())) {
				holder.image_view_thank.setImageResource(R.drawable.thank_normal_comment_night);
				holder.image_view_thank_b.setImageResource(R.drawable.thank_normal_comment_night);
			} else {
				holder.image_view_thank.setImageResource(R.drawable.thank_normal_comment_day);
				holder.image_view_thank_b.setImageResource(R.drawable.thank_normal_comment_day);
			}
		} else {
			if (SecretApp.currentSecret.uid != SecretApp.getUserId(getContext())) {
				holder.layout_thank_status.setVisibility(View.VISIBLE);
			} else {
				holder.layout_thank_status.setVisibility(View.GONE);
			}
			if (ThemeSettingActivity.isNightMode(getContext())) {
				holder.image_view_thank.setImageResource(R.drawable.thank_active_comment_night);
				holder.image_view_thank_b.setImageResource(R.drawable.thank_active_comment_night);
			} else {
				holder.image_view_thank.setImageResource(R.drawable.thank_active_comment_day);
				holder.image_view_thank_b.setImageResource(R.drawable.thank_active_comment_day);
			}
		}
		
		// Only thank_status 1 gets the "thanked" label; every other value, including 0, falls back
		// to the "thank him" text.
		if (commentItem.thank_status == 1) {
			holder.text_view_thank_number.setText(context.getString(R.string.thanked));
		} else {
			holder.text_view_thank_number.setText(context.getString(R.string.thank_him));
		}
		
		
		// Toggles the thank locally before any network call. From status 1 it sets 0, decrements
		// thank and calls cancel_thank; otherwise it sets 1, increments thank and calls thank. The
		// callbacks leave the Comment as is, so the row keeps the toggled state whatever the
		// server answers. notifyDataSetChanged redraws the row from the changed fields.
		holder.layout_thank_b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (commentItem.thank_status == 1) {
					commentItem.thank_status = 0;
					commentItem.thank --;
					SecretClient.cancel_thank(getContext(), commentItem.comment_id, new SimpleJSONResponseHandler() {
						
						@Override
						public void success(JSONObject response) {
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
				} else {
					commentItem.thank_status = 1;
					commentItem.thank ++;
					SecretClient.thank(getContext(), commentItem.comment_id, new SimpleJSONResponseHandler() {
						
						@Override
						public void success(JSONObject response) {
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
				notifyDataSetChanged();
				
			}
		});
		
		// Same toggle as layout_thank_b, attached to the always-present thank layout. The two
		// bodies are copies, so a change to one must be made to the other.
		holder.layout_thank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (commentItem.thank_status == 1) {
					commentItem.thank_status = 0;
					commentItem.thank --;
					SecretClient.cancel_thank(getContext(), commentItem.comment_id, new SimpleJSONResponseHandler() {
						
						@Override
						public void success(JSONObject response) {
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
				} else {
					commentItem.thank_status = 1;
					commentItem.thank ++;
					SecretClient.thank(getContext(), commentItem.comment_id, new SimpleJSONResponseHandler() {
						
						@Override
						public void success(JSONObject response) {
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
				notifyDataSetChanged();
				
			}
		});
		
		holder.button_say_hello.setVisibility(View.GONE);
		
		// voted is 0 for no vote, 1 for up and anything else for down. The three branches choose
		// the up and down drawables and the count colour, each in a night and a day version.
		if (commentItem.voted == 0) {
			if (ThemeSettingActivity.isNightMode(getContext())) {
				holder.image_view_comment_vote_down.setImageResource(R.drawable.comment_down_normal_night);
				holder.image_view_comment_vote_up.setBackgroundResource(R.drawable.comment_up_normal_night);
				holder.text_view_vote_number.setTextColor(getContext().getResources().getColor(R.color.purple));
	
				holder.layout_vote_new_b.setBackgroundResource(R.drawable.default_push_up);
				holder.text_view_vote_number_b.setTextColor(getContext().getResources().getColor(R.color.purple));
			} else {
				holder.image_view_comment_vote_down.setImageResource(R.drawable.comment_down_normal_day);
				holder.image_view_comment_vote_up.setBackgroundResource(R.drawable.comment_up_normal_day);
				holder.text_view_vote_number.setTextColor(getContext().getResources().getColor(R.color.purple));

				holder.layout_vote_new_b.setBackgroundResource(R.drawable.default_push_up_day);
				holder.text_view_vote_number_b.setTextColor(getContext().getResources().getColor(R.color.purple));
			}
		} else if (commentItem.voted == 1) {
			if (ThemeSettingActivity.isNightMode(getContext())) {
				holder.image_view_comment_vote_down.setImageResource(R.drawable.comment_down_normal_night);
				holder.image_view_comment_vote_up.setBackgroundResource(R.drawable.comment_up_active_night);
				holder.text_view_vote_number.setTextColor(getContext().getResources().getColor(R.color.title_normal_day));

				holder.layout_vote_new_b.setBackgroundResource(R.drawable.push_up);
				holder.text_view_vote_number_b.setTextColor(getContext().getResources().getColor(R.color.purple));
			} else {
				holder.image_view_comment_vote_down.setImageResource(R.drawable.comment_down_normal_day);
				holder.image_view_comment_vote_up.setBackgroundResource(R.drawable.comment_up_active_day);
				holder.text_view_vote_number.setTextColor(getContext().getResources().getColor(R.color.title_normal_day));

				holder.layout_vote_new_b.setBackgroundResource(R.drawable.push_up_day);
				holder.text_view_vote_number_b.setTextColor(getContext().getResources().getColor(R.color.purple));
			}
		} else {
			if (ThemeSettingActivity.isNightMode(getContext())) {
				holder.image_view_comment_vote_down.setImageResource(R.drawable.comment_down_active_night);
				holder.image_view_comment_vote_up.setBackgroundResource(R.drawable.comment_up_normal_night);
				holder.text_view_vote_number.setTextColor(getContext().getResources().getColor(R.color.title_active_day));

				holder.layout_vote_new_b.setBackgroundResource(R.drawable.push_down);
				holder.text_view_vote_number_b.setTextColor(getContext().getResources().getColor(R.color.purple));
			} else {
				holder.image_view_comment_vote_down.setImageResource(R.drawable.comment_down_active_day);
				holder.image_view_comment_vote_up.setBackgroundResource(R.drawable.comment_up_normal_day);
				holder.text_view_vote_number.setTextColor(getContext().getResources().getColor(R.color.title_active_day));

				holder.layout_vote_new_b.setBackgroundResource(R.drawable.push_down_day);
				holder.text_view_vote_number_b.setTextColor(getContext().getResources().getColor(R.color.purple));
			}
		}

		// Passes the bound position rather than the Comment, so the handler reads dataSource at
		// tap time and acts on whatever comment then sits at that index.
		holder.image_view_comment_vote_up
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickVoteUp(position);
					}
				});
		holder.image_view_comment_vote_down
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickVoteDown(position);
					}
				});
		// Opens the up/down choice dialog instead of voting directly.
		holder.layout_vote_new_b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showVoteDialog(position);
			}
		});
		// Goes through the activity's login gate first; canGo runs only once login allows it. It
		// then shows the activity hint if one is pending, and otherwise refuses in this order: a
		// non-friend whose stranger_information_switch is 0, a deleted comment, a comment with
		// doctor set to 1. If none applies it opens the say-hello dialog and sends the statistics
		// event chosen by isFromNear.
		holder.button_say_hello.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.someThingNeedLogin(new NeedLoginListener() {
					
					@Override
					public void canGo() {
						if (Contants.needShowHint(getContext())) {
							context.layout_hint.setVisibility(View.VISIBLE);
						} else {
							// 判断能否对话
							if (!SecretApp.isFriend(getContext(), commentItem.user_id) && commentItem.stranger_information_switch == 0) {
								Toast.makeText(context, R.string.forbid_stranger_message_hint, Toast.LENGTH_SHORT).show();
							} else if (commentItem.deleted == 1) {
								Toast.makeText(
										getContext(),
										context.getString(R.string.comment_delete_hint),
										Toast.LENGTH_SHORT).show();
							}else if (commentItem.doctor == 1) {
								Toast.makeText(
										getContext(),
										"暂时不能给心理咨询师打招呼",
										Toast.LENGTH_SHORT).show();
							} else {
								SayHelloUtils.openSayHelloDialog(
										context,
										commentItem.login,
										commentItem.user_id,
										commentItem.birthday,
										commentItem.gender,
										waitingDialog,
										ConversationActivityForRongYun.MESSAGE_TYPE_NONE,
										"");
								
								if (isFromNear) {
									StatService.onEvent(context, "215", "near hello", 3);
								} else {
									StatService.onEvent(context, "215", "lz add other", 1);
								}
							}
						}
					}
				});
			}
		});
		// Sets the age text and the gender badge. Example: gender 1 with age 0 shows the male
		// badge and hides age_text; gender 2 with age 25 shows the female badge and "25"; gender
		// 3, 4 or any other value hides the badge and shows the age only when it is not 0. The
		// age_text visibility is reset to VISIBLE before the gender switch, because a recycled row
		// may have hidden it.
		final int gender = commentItem.gender;
		final int age = commentItem.age;
		if (age != 0) {
			holder.age_text.setText("" + age);
		} else if (gender == 1 || gender == 2) {
			holder.Layout_gender.setVisibility(View.VISIBLE);
		} else {
			holder.Layout_gender.setVisibility(View.GONE);
		}

		// 设置性别
		holder.age_text.setVisibility(View.VISIBLE);
		// Female badge. Its background depends on the theme while the icon is the same in both.
		// The badge stays visible and only the age is hidden when age is 0.
		if (gender == 2) {
			if (ThemeSettingActivity.isNightMode(getContext())) {
				holder.Layout_gender
						.setBackgroundResource(R.drawable.gender_famale_bg_night);
				holder.view_gender.setImageResource(R.drawable.famale);
			} else {
				holder.Layout_gender
						.setBackgroundResource(R.drawable.gender_famale_bg);
				holder.view_gender.setImageResource(R.drawable.famale);
			}
			holder.Layout_gender.setVisibility(View.VISIBLE);
			holder.view_gender.setVisibility(View.VISIBLE);
			if (age == 0) {
				holder.Layout_gender.setVisibility(View.VISIBLE);
				holder.view_gender.setVisibility(View.VISIBLE);
				holder.age_text.setVisibility(View.GONE);
			}
		} else if (gender == 1) {
			if (ThemeSettingActivity.isNightMode(getContext())) {
				holder.Layout_gender
						.setBackgroundResource(R.drawable.gender_male_bg_night);
				holder.view_gender.setImageResource(R.drawable.male);
			} else {
				holder.Layout_gender
						.setBackgroundResource(R.drawable.gender_male_bg);
				holder.view_gender.setImageResource(R.drawable.male);
			}
			holder.Layout_gender.setVisibility(View.VISIBLE);
			holder.view_gender.setVisibility(View.VISIBLE);
			if (age == 0) {
				holder.age_text.setVisibility(View.GONE);
			}
		} else if (gender == 3) {
			if (ThemeSettingActivity.isNightMode(getContext())) {
				holder.Layout_gender
						.setBackgroundResource(R.drawable.gender_not_bg_night);
			} else {
				holder.Layout_gender
						.setBackgroundResource(R.drawable.gender_not_bg);
			}

			holder.Layout_gender.setVisibility(View.GONE);
			holder.view_gender.setVisibility(View.GONE);
			if (age != 0) {
				holder.age_text.setText("" + age);
			} else {
				holder.Layout_gender.setVisibility(View.GONE);
				holder.view_gender.setVisibility(View.GONE);
				holder.age_text.setVisibility(View.GONE);
			}
		} else if (gender == 4) {
			if (age != 0) {
				holder.Layout_gender
						.setBackgroundResource(R.drawable.gender_not_bg);
				holder.Layout_gender.setVisibility(View.GONE);
				holder.view_gender.setVisibility(View.GONE);
				holder.age_text.setText("" + age);
			} else {
				holder.Layout_gender.setVisibility(View.GONE);
				holder.view_gender.setVisibility(View.GONE);
				holder.age_text.setVisibility(View.GONE);
			}
		} else {
			if (age == 0) {
				holder.Layout_gender
						.setBackgroundResource(R.drawable.gender_not_bg);
				holder.Layout_gender.setVisibility(View.GONE);
				holder.view_gender.setVisibility(View.GONE);
				holder.age_text.setVisibility(View.GONE);
			} else {
				holder.Layout_gender
						.setBackgroundResource(R.drawable.gender_not_bg);
				holder.Layout_gender.setVisibility(View.GONE);
				holder.view_gender.setVisibility(View.GONE);
				holder.age_text.setText("" + age);
			}
		}

		// The last row drops its bottom separator. This is recomputed on every bind because a
		// recycled row can move between the last slot and the others.
		if (position == dataSource.size() - 1) {
			holder.seperator_bottom.setVisibility(View.GONE);
		} else {
			holder.seperator_bottom.setVisibility(View.VISIBLE);
		}

		DataUtil.setImageViewAvatar(getContext(), holder.comment_avatar,
				commentItem.avatar, commentItem.user_id);

		// Comments with doctor set to 1 open the psychologist profile with a Psychologist that
		// carries only user_id, under the extra key that activity reads. All other comments open
		// ProfileActivity with the author's details and the comment's article and reference
		// content.
		holder.comment_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentItem.doctor == 1) {
					Psychologist psychologist = new Psychologist();
					psychologist.user_id = commentItem.user_id;
					Intent intent = new Intent(context, PsychologistProfileActivity.class);
					intent.putExtra("extra_posychologist", psychologist);
					context.startActivity(intent);
				} else {
					Intent intent = ProfileActivity.getIntent(getContext(), commentItem.user_id,
							commentItem.login, commentItem.avatar, commentItem.gender,
							commentItem.articles_visibility, commentItem.getReferenceContent(),
							commentItem.article_id);
					getContext().startActivity(intent);
				}
			}
		});

		// Same routing as the avatar area, so a tap on the name and a tap on the avatar lead to
		// the same profile.
		holder.comment_username2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentItem.doctor == 1) {
					Psychologist psychologist = new Psychologist();
					psychologist.user_id = commentItem.user_id;
					Intent intent = new Intent(context, PsychologistProfileActivity.class);
					intent.putExtra("extra_posychologist", psychologist);
					context.startActivity(intent);
				} else {
					Intent intent = ProfileActivity.getIntent(getContext(), commentItem.user_id,
							commentItem.login, commentItem.avatar, commentItem.gender,
							commentItem.articles_visibility, commentItem.getReferenceContent(),
							commentItem.article_id);
					getContext().startActivity(intent);
				}
			}
		});

		// The trimmed text is used for display. The cached-post check below reads the untrimmed
		// commentItem.content.
		String content = commentItem.content.trim();

		// Replies to the first lzl entry, which is the one shown inline. Nothing happens when the
		// list is empty or canComment refuses.
		holder.layout_lzl_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commentItem.lzl.size() > 0
						&& commentItem.canComment(getContext())) {
					Lzl lzlItem = commentItem.lzl.get(0);
					context.openFocusedReplyComment(lzlItem.login,
							lzlItem.user_id, commentItem.comment_id,
							lzlItem.comment_id, true);
				}
			}
		});

		holder.button_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickCommentMore(position);
			}
		});

		holder.comment_content
				.setTransformationMethod(new MobileTransformationMethod());
		holder.text_view_address
				.setText(dataSource.get(position).getAddress(getContext()));

		String emojiContent = StringUtils.emojiTransform(context, content);

		// Comments written by currentSecret's author show the plain text. For other comments with
		// at entries, the first one becomes a clickable "@login: " prefix, and LinkMovementMethod
		// is what lets the span receive taps.
		if (commentItem.user_id != SecretApp.currentSecret.uid) {
			if (commentItem.at.size() > 0) {
				holder.comment_content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.comment_content.setText(getClickableSpan(emojiContent,
						commentItem.at.get(0).login, commentItem.at.get(0).id));
			} else {
				holder.comment_content.setText(emojiContent);
			}
		} else {
			holder.comment_content.setText(emojiContent);
		}

		// created_at is handed to DateUtil for the relative time label. Content that contains
		// "is_cached" always shows minutes_before formatted with 1, whatever its timestamp.
		int post_time = commentItem.created_at;
		StringBuffer DiffDate_Info = new StringBuffer(DateUtil.getDisplayedTime(
				context, post_time));

		if (commentItem.content.contains("is_cached")) {
			DiffDate_Info = new StringBuffer(String.format(
					context.getString(R.string.minutes_before), 1));
		}

		// Looked up on every bind instead of being cached in the holder; its background and click
		// listener are reset each time.
		final View mainPart = convertView
				.findViewById(R.id.comment_main_part);
		if (isNightMode()) {
			holder.text_thank_status.setTextColor(getContext().getResources().getColor(R.color.text_color));
			holder.image_view_thank_status.setImageResource(R.drawable.thank_active_comment_night);
			holder.text_thank_status.setTextColor(getContext().getResources().getColor(R.color.tag_little_text));
			mainPart.setBackgroundResource(R.drawable.article_row_bg);
			holder.seperator_bottom
					.setBackgroundResource(R.drawable.lzl_seperator);
			holder.image_view_lzl_seperator
					.setBackgroundResource(R.drawable.lzl_seperator);
		} else {
			holder.text_thank_status.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
			holder.image_view_thank_status.setImageResource(R.drawable.thank_active_comment_day);
			holder.seperator_bottom
					.setBackgroundResource(R.drawable.comment_seperator_day);
			holder.image_view_lzl_seperator
					.setBackgroundResource(R.drawable.comment_seperator_day);
			mainPart.setBackgroundColor(getContext().getResources().getColor(
					R.color.comment_row_bg_day));
		}

		// A tap on the row body of someone else's comment opens the more-actions dialog, unless
		// the tap was on the @ span. A tap on one's own comment does nothing here. The flag is
		// cleared in every case so the next plain tap works normally.
		mainPart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showAtDialog) {
				} else if (commentItem.user_id != SecretApp.getUserId(getContext())) {
					onClickCommentMore(position);
				}
				showAtDialog = false;
			}
		});
		/**
		 * 评论回复功能
		 */
		Button commentReportButton = (Button) convertView
				.findViewById(R.id.comment_at_button);
		final View layout_comment_at = convertView
				.findViewById(R.id.layout_comment_at);
		// Both the @ layout and the @ button start the same login-checked reply flow in processAt.
		layout_comment_at.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				processAt(position);
			}
		});
		View comment_at_button2 = convertView
				.findViewById(R.id.comment_at_button2);
		if (isNightMode()) {
		}
		commentReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processAt(position);
			}
		});

		// Only the author of currentSecret keeps the three @ controls. This code never sets them
		// visible again, so a row that hid them depends on their visibility from inflation.
		if (!isLZ()) {
			commentReportButton.setVisibility(View.GONE);
			layout_comment_at.setVisibility(View.GONE);
			comment_at_button2.setVisibility(View.GONE);
		}

		/** 楼中楼 */
		List<Lzl> lzlData = dataSource.get(position).lzl;

		// Clears the child views added on an earlier bind of this recycled row; without it every
		// rebind would add the lzl entries again.
		holder.layout_lzl_left.removeAllViews();

		// The first lzl entry is shown inline. When its author is the secret's author,
		// currentSecret.login is passed as the sender name, so getColorfulContent matches it and
		// appends the i_am_lz tag.
		if (lzlData.size() > 0) {
			Lzl lzlItem = lzlData.get(0);
			holder.layout_lzl.setVisibility(View.VISIBLE);
			if (lzlItem.user_id == SecretApp.currentSecret.uid) {
				holder.text_view_lzl_comment.setText(getColorfulContent(context,
						lzlItem.content, SecretApp.currentSecret.login,
						lzlItem.at_login));
			} else {
				holder.text_view_lzl_comment.setText(getColorfulContent(context,
						lzlItem.content, lzlItem.login, lzlItem.at_login));
			}
			holder.text_view_lzl_login_add.setText(lzlItem.login);
			holder.text_view_lzl_time.setText(DateUtil.getDisplayedTime(
					context, lzlItem.created_at));
		} else {
			holder.layout_lzl.setVisibility(View.GONE);
		}

		/** 楼中楼 结束 */
		if (lzlData.size() > 0) {
			Lzl lzl = lzlData.get(0);
			holder.layout_lzl.setVisibility(View.VISIBLE);
			holder.layout_lzl_more.setVisibility(View.VISIBLE);
			holder.image_view_lzl_seperator.setVisibility(View.VISIBLE);

			if (lzlData.size() > 1) {
				holder.layout_lzl_more.setVisibility(View.VISIBLE);
				holder.text_more.setText(getLzlMoreText(lzlData.size() - 1));
				for (int n = 1; n < lzlData.size(); ++n) {
					View lzlItem = layoutInflater.inflate(
							R.layout.list_item_for_lzl, null);
					LinearLayout.LayoutParams params2 = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);

					// The index is captured instead of the Lzl object, so a tap reads
					// commentItem.lzl at click time.
					final int lzlIndex = n;
					lzlItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (commentItem.canComment(getContext())) {
								Lzl lzlItem = commentItem.lzl.get(lzlIndex);
								context.openFocusedReplyComment(lzlItem.login,
										lzlItem.user_id, commentItem.comment_id,
										lzlItem.comment_id, true);
							}
						}
					});

					Lzl lzl1 = lzlData.get(n);
					TextView lzl_text_view_lzl_comment = (TextView) lzlItem
							.findViewById(R.id.text_view_lzl_comment);
					TextView lzl_text_view_lzl_time = (TextView) lzlItem
							.findViewById(R.id.text_view_lzl_time);
					View image_view_spliter = lzlItem
							.findViewById(R.id.image_view_spliter);
					View layout_lzl_login_add = lzlItem
							.findViewById(R.id.layout_lzl_login_add);
					TextView text_view_lzl_login_add = (TextView) lzlItem
							.findViewById(R.id.text_view_lzl_login_add);
					View layout_lzl = lzlItem.findViewById(R.id.layout_lzl);
					TextView[] textViews = {
							lzl_text_view_lzl_comment,
							lzl_text_view_lzl_time,
							text_view_lzl_login_add
							};
					// Child sizes are 16 for the comment and 12 for the time and name, independent
					// of the row's own size array.
					DefaultActivity.resetTextSize(context, textViews, new int[]{16, 12, 12});
					int[] textColorIds = {(context.getResources()
							.getColor(R.color.text_color)),
							0xffd2d2d2, 0xffd2d2d2, 0xffd2d2d2, 0xffd2d2d2};

					text_view_lzl_login_add.setText(lzlData.get(n).login);
					Lzl data = lzlData.get(n);
					lzl_text_view_lzl_comment.setText(getColorfulContent(
							context, data.content, data.login, data.at_login));

					if (context.canAddLz && lzlData.get(n).user_id != SecretApp.getUserId(context)) {
						layout_lzl_login_add.setVisibility(View.GONE);
					} else {
						layout_lzl_login_add.setVisibility(View.GONE);
					}

					layout_lzl_login_add.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onClickAddLz();
								}
							});
					// Each child row sets its own time text and colours because it is inflated
					// fresh on every bind and inherits nothing from the holder.
					lzl_text_view_lzl_time.setText(DateUtil
							.getDisplayedTime(context,
									lzlData.get(n).created_at));

					if (isNightMode()) {
						lzl_text_view_lzl_comment.setTextColor(context
								.getResources()
								.getColor(R.color.text_color));
						lzl_text_view_lzl_time.setTextColor(context
								.getResources()
								.getColor(R.color.sub_text_color));
						image_view_spliter
								.setBackgroundResource(R.drawable.lzl_seperator);
					} else {
						lzl_text_view_lzl_comment
								.setTextColor(context.getResources().getColor(
										R.color.text_color_day));
						lzl_text_view_lzl_time.setTextColor(context
								.getResources()
								.getColor(R.color.sub_text_color_day));
						image_view_spliter
								.setBackgroundResource(R.drawable.comment_seperator_day);
					}
					holder.layout_lzl_left.addView(lzlItem, params2);
				}
			} else {
				holder.layout_lzl_more.setVisibility(View.GONE);
			}
		} else {
			holder.image_view_lzl_seperator.setVisibility(View.GONE);
			holder.layout_lzl_more.setVisibility(View.GONE);
		}

		// Every bind starts the lzl block collapsed: normal bar shown, loading and hide-more
		// hidden, extra entries hidden, count shown. A recycled row therefore never opens
		// expanded.
		holder.layout_lzl_loading.setVisibility(View.GONE);
		holder.layout_lzl_normal.setVisibility(View.VISIBLE);
		holder.layout_lzl_left.setVisibility(View.GONE);
		holder.layout_lzl_hide_more.setVisibility(View.GONE);
		holder.layout_lzl_more_num.setVisibility(View.VISIBLE);
		
		final ViewHolder holder1 = holder;
		
		// Works as a toggle keyed on whether hide-more is visible. Collapsing hides the extra
		// entries and jumps the list to position+1. Expanding shows the loading bar and scrolls to
		// position+1: an instant jump below API 11, where the smooth-scroll call does not exist,
		// and a 200 ms smooth scroll otherwise. After 200 ms, the same span as the scroll, it
		// reveals the entries and the hide-more control.
		holder.layout_lzl_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder1.layout_lzl_hide_more.getVisibility() == View.VISIBLE) {
					holder1.layout_lzl_left.setVisibility(View.GONE);
					holder1.layout_lzl_hide_more.setVisibility(View.GONE);
					holder1.layout_lzl_normal.setVisibility(View.VISIBLE);
					holder1.layout_lzl_more_num.setVisibility(View.VISIBLE);
					listView.setSelection(position+1);
				} else {
					holder1.layout_lzl_normal.setVisibility(View.GONE);
					holder1.layout_lzl_loading.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT < 11) {
						listView.setSelection(position+1);
					} else {
						listView.smoothScrollToPositionFromTop(position + 1, 0, 200);
					}
					final Handler handler = new Handler();
					handler.postDelayed( new Runnable(){
					    @Override
					    public void run()
					    {
							holder1.layout_lzl_left.setVisibility(View.VISIBLE);
							holder1.layout_lzl_more_num.setVisibility(View.GONE);
							holder1.layout_lzl_hide_more.setVisibility(View.VISIBLE);
					    	holder1.layout_lzl_loading.setVisibility(View.GONE);
					    }
					}, 200); 
				}
			}

		});

		// Admin authors get a distinct name colour; it is set in both branches because the view is
		// recycled.
		if (commentItem.is_admin == 1) {
			holder.comment_username2.setTextColor(getContext().getResources().getColor(R.color.is_admin));
		} else {
			holder.comment_username2.setTextColor(getContext().getResources().getColor(R.color.sub_text_color));
		}
		
		if (commentItem.doctor == 0) {
			holder.layout_is_psychologist_comment.setVisibility(View.GONE);
			holder.image_is_psy_comment.setVisibility(View.GONE);
		} else {
			holder.layout_is_psychologist_comment.setVisibility(View.VISIBLE);
			holder.image_is_psy_comment.setVisibility(View.VISIBLE);
		}

		// Both name views get the same trimmed login. The second is null-checked although earlier
		// code calls methods on it unconditionally.
		holder.comment_username.setText(commentItem.getLogin().trim());
		holder.comment_posttime.setText(DiffDate_Info.toString());
		if (holder.comment_username2 != null) {
			holder.comment_username2.setText(commentItem.getLogin().trim());
		}

		// The shown score is pos minus neg. Example: pos 7 and neg 3 give "4", written into all
		// four count views whichever vote layout is visible.
		String disp_str = "" + (-1 * commentItem.neg + commentItem.pos);// 显示的数量
		holder.text_view_vote_number.setText(disp_str);
		holder.text_view_up_number.setText(disp_str);
		holder.text_view_vote_number_b.setText(disp_str);
		holder.text_view_up_number_b.setText(disp_str);
		
		// Attaching a listener, even an empty one, makes the view clickable. Taps on the vote
		// region are then handled by that view and do not reach the parent.
		View voteRegion = convertView.findViewById(R.id.layout_vote_new);
		voteRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Seven text views are paired with the first entries of the size arrays. Each small entry
		// is 3 below and each big entry 3 above the matching medium entry, so 17 becomes 14 and
		// 20. Only medium is passed to resetTextSize.
		TextView[] textViews = { holder.comment_content, holder.text_view_lzl_comment,
				holder.comment_username, holder.comment_username2,
				holder.comment_posttime, holder.text_view_lzl_login_add,
				holder.text_view_lzl_time };

		// 正常字体大小
		int[] smallSize =  new int[8];
		int[] medium =  { 16, 16, 17, 17, 12, 12, 12, 12 };
		int[] bigSize =  new int[8];
		for (int n = 0; n < smallSize.length; ++n) {
			smallSize[n] = (medium[n] - 3);
			bigSize[n] = (medium[n] + 3);
		}
		int[] textColorIds = { (context.getResources().getColor(R.color.text_color)),
				context.getResources().getColor(R.color.text_color),
				0xffd2d2d2, 0xffd2d2d2, 0xffd2d2d2, 0xffd2d2d2,
				0xffd2d2d2, 0xffd2d2d2 };
		DefaultActivity.resetTextSize(context, textViews, medium);

		// In day mode the inline lzl text colour is set on every bind; in night mode it keeps the
		// colour from the layout.
		if (!isNightMode()) {
			holder.text_view_lzl_comment.setTextColor(context.getResources()
					.getColor(R.color.text_color_day));
		}
		return convertView;
	}

	/**
	 * Votes on one's own comment are ignored. Otherwise it moves voted one step toward -1 and
	 * fixes the counts. From -1 it sets 0, decrements neg and calls devote/down. From 0 it sets
	 * -1, increments neg and calls vote/down. From 1 it sets -1, decrements pos, increments neg
	 * and also calls vote/down. Example: pos 5, neg 2, voted 1 become pos 4, neg 3, voted -1, and
	 * the shown score goes from 3 to 1. The model is updated and redrawn before the request thread
	 * starts.
	 */
	private void onClickVoteDown(int position) {
		if (SecretApp.getUserId(context) == dataSource.get(position).user_id) {

		} else {
			int itemId = dataSource.get(position).comment_id;
			// 0--没赞踩 -1 --踩 1 --赞
			int voted_val = dataSource.get(position).voted;
			int vote_pos_num = dataSource.get(position).pos;
			int vote_neg_num = dataSource.get(position).neg;
			String URL;
			if (voted_val == -1)// 如果踩了，则撤销
			{
				URL = "comment/devote/down/" + itemId + "/";
				try {
					dataSource.get(position).voted = voted_val + 1;
					dataSource.get(position).neg--;

					notifyDataSetChanged();
					Thread VoteThread = new Thread(new DoVote(position, URL,
							voted_val, vote_pos_num, vote_neg_num));
					VoteThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (voted_val == 0) {
				URL = "comment/vote/down/" + itemId + "/";
				try {
					dataSource.get(position).voted = voted_val - 1;
					dataSource.get(position).neg++;

					notifyDataSetChanged();
					Thread VoteThread = new Thread(new DoVote(position, URL,
							voted_val, vote_pos_num, vote_neg_num));
					VoteThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (voted_val == 1) {
				URL = "comment/vote/down/" + itemId + "/";
				try {
					dataSource.get(position).voted = voted_val - 2;
					dataSource.get(position).pos--;
					dataSource.get(position).neg++;

					notifyDataSetChanged();
					Thread VoteThread = new Thread(new DoVote(position, URL,
							voted_val, vote_pos_num, vote_neg_num));
					VoteThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Mirror of onClickVoteDown. From 1 it sets 0, decrements pos and calls devote/up. From 0 it
	 * sets 1 and increments pos. From -1 it sets 1, increments pos, decrements neg and calls
	 * vote/up. Example: pos 5, neg 2, voted -1 become pos 6, neg 1, voted 1, and the shown score
	 * goes from 3 to 5.
	 */
	private void onClickVoteUp(int position) {
		if (SecretApp.getUserId(context) == dataSource.get(position).user_id) {

		} else {
			int itemId = dataSource.get(position).comment_id;
			// 0--没赞踩 -1 --踩 1 --赞
			int voted_val = dataSource.get(position).voted;
			int vote_pos_num = dataSource.get(position).pos;
			int vote_neg_num = dataSource.get(position).neg;
			String URL;
			if (voted_val == 1)// 如果赞了，则撤销
			{
				URL = "comment/devote/up/" + itemId + "/";
				try {
					dataSource.get(position).voted = voted_val - 1;// 置0
					dataSource.get(position).pos--;

					notifyDataSetChanged();
					Thread VoteThread = new Thread(new DoVote(position, URL,
							voted_val, vote_pos_num, vote_neg_num));
					VoteThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (voted_val == 0) {
				URL = "comment/vote/up/" + itemId + "/";
				try {
					dataSource.get(position).voted = voted_val + 1;// 置1
					dataSource.get(position).pos++;

					notifyDataSetChanged();
					Thread VoteThread = new Thread(new DoVote(position, URL,
							voted_val, vote_pos_num, vote_neg_num));
					VoteThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (voted_val == -1) {
				URL = "comment/vote/up/" + itemId + "/";
				try {
					dataSource.get(position).voted = voted_val + 2;// 置1
					dataSource.get(position).pos++;
					dataSource.get(position).neg--;

					notifyDataSetChanged();
					Thread VoteThread = new Thread(new DoVote(position, URL,
							voted_val, vote_pos_num, vote_neg_num));
					VoteThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Carries one vote request to a worker thread. It holds the URL plus the voted, pos and neg
	 * values read before the click changed them.
	 */
	public class DoVote implements Runnable {
		private String URL;
		private int position;
		private int voted_val;
		private int vote_pos_num;
		private int vote_neg_num;

		public DoVote(int position, String URL, int voted_val,
				int vote_pos_num, int vote_neg_num) {
			this.URL = URL;
			this.position = position;
			this.voted_val = voted_val;
			this.vote_pos_num = vote_pos_num;
			this.vote_neg_num = vote_neg_num;
		}

		/**
		 * Sends the path as a GET with an empty body against Contants.BASE_URL_ARR and parses the
		 * reply as JSON. Any exception is caught and printed, and run sends no message.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			String contents = "";
			String strWay = "GET";
			try {
				String vote_result = NetUtil.doRequest(context,
						Contants.BASE_URL_ARR, URL, strWay, contents);
				JSONObject json = new JSONObject(vote_result);

			} catch (Exception e) {
				msg.what = 3;
				e.printStackTrace();

			}

		}

	}

	/**
	 * Returns at once for one's own comment. Otherwise it marks the current vote on the two
	 * buttons. A tap delegates to onClickVoteUp or onClickVoteDown, so tapping the already active
	 * button removes the vote; for example, voted 1 and a tap on up becomes a devote/up request.
	 */
	private void showVoteDialog(final int position) {
		// 不能为自己赞
		if (dataSource.get(position).user_id == SecretApp.getUserId(getContext())) {
			return;
		}
		View dialogView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_vote_comment, null);
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);

		View button_vote_up = dialogView.findViewById(R.id.button_vote_up);
		View button_vote_down = dialogView.findViewById(R.id.button_vote_down);
		TextView text_view_vote = (TextView) dialogView.findViewById(R.id.text_view_vote);

		View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);

		if (!isNightMode()) {
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view_vote.setTextColor(context.getResources().getColor(R.color.text_color_day));
		}

		Comment item = dataSource.get(position);
		if (item.voted == 0) {
			if (isNightMode()) {
				button_vote_up.setBackgroundResource(R.drawable.vote_up_normal);
				button_vote_down.setBackgroundResource(R.drawable.vote_down_normal);
			} else {
				button_vote_up.setBackgroundResource(R.drawable.vote_up_normal_day);
				button_vote_down.setBackgroundResource(R.drawable.vote_down_normal_day);
			}
		} else if (item.voted == -1) {
			if (isNightMode()) {
				button_vote_up.setBackgroundResource(R.drawable.vote_up_normal);
				button_vote_down.setBackgroundResource(R.drawable.vote_down_active);
			} else {
				button_vote_up.setBackgroundResource(R.drawable.vote_up_normal_day);
				button_vote_down.setBackgroundResource(R.drawable.vote_down_active_day);
			}
		} else if (item.voted == 1) {
			if (isNightMode()) {
				button_vote_up.setBackgroundResource(R.drawable.vote_up_active);
				button_vote_down.setBackgroundResource(R.drawable.vote_down_normal);
			} else {
				button_vote_up.setBackgroundResource(R.drawable.vote_up_active_day);
				button_vote_down.setBackgroundResource(R.drawable.vote_down_normal_day);
			}
		}

		button_vote_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickVoteUp(position);
				dialog.dismiss();
			}
		});

		button_vote_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickVoteDown(position);
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * Asks for confirmation first. OK shows the spinner and GETs the add-friend URL on a worker
	 * thread. An error of 0 becomes what 1, an error of 405 stays 405, and any other error or an
	 * exception becomes 5. The finally block always posts to addFriendHandler, which is the only
	 * place the spinner is dismissed.
	 */
	private void addFriend(int selfId, int friendId) {
		View dialogView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_add_friend, null);
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);

		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);

		layout_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				waitingDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = new Message();
						try {
							String result = NetUtil.get(context,
									Contants.BASE_URL_ARR,
									Contants.getAddFriendUrl(selfId, friendId));
							
							JSONObject resultObject = new JSONObject(result);
							if (resultObject.optInt("error") == 0) {
								msg.what = 1;
								msg.obj = resultObject;
								
							} else if (resultObject.optInt("error") == 405){
								msg.what = 405;
								msg.obj = resultObject;
								
							} else {
								msg.what = 5;
							}
						} catch (Exception e) {
							msg.what = 5;
							e.printStackTrace();
						} finally {
							addFriendHandler.sendMessage(msg);
						}
					}
				}).start();

				dialog.dismiss();
			}
		});

		layout_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Sends the current user's friend request to the author of currentSecret, after logging a
	 * statistics event.
	 */
	private void onClickAddLz() {
		StatService.onEvent(context, "215", "other add lz", 2);

		addFriend(SecretApp.getUserId(context), SecretApp.currentSecret.uid);
	}

	/**
	 * True when the current user wrote the secret being shown; the @ controls and onClickedReply
	 * depend on it.
	 */
	private boolean isLZ() {
		return SecretApp.currentSecret.uid == SecretApp.getUserId(context);
	}

	/**
	 * Checks run in order. With no network it shows a toast. An unregistered user is sent to
	 * SetNickName, after the background-setting preference is switched off. With no cached user
	 * id, a login still in progress only shows a wait toast, while a failed one retries login
	 * under the spinner and continues to openAtActivity on success. In every other case the reply
	 * opens directly.
	 */
	protected void processAt(int position) {
		LoginInstance loginInstance = LoginInstance.getInstance();
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();

		if (HttpUtils_2.isNetworkConnected(context)) {
			if (InstructionActivity.getLoginStatus(context) == InstructionActivity.STATUS_NOT_REGISTERED) {
				editor.putBoolean("tag_is_need_to_show_bg_setting", false);
				editor.commit();
				Intent setnickname_i = new Intent(context, SetNickName.class);
				setnickname_i.putExtra("extra_launch_type", 100);
				setnickname_i.putExtra("set_nick_name_type", 1);
				context.startActivity(setnickname_i);
				context.overridePendingTransition(R.anim.fade, R.anim.hold);
			} else if (loginInstance.getCachedUserId(context) == 0
					&& loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING) {
				Toast.makeText(context, R.string.logining_please_wait,
						Toast.LENGTH_SHORT).show();
			} else if (loginInstance.getCachedUserId(context) == 0
					&& loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED) {
				waitingDialog.show();
				loginInstance.login(context, new OnLoginStatusChangedListener() {

					@Override
					public void onSucceed() {
						waitingDialog.dismiss();
						openAtActivity(position);
					}

					@Override
					public void onFailed() {
						waitingDialog.dismiss();
						Toast.makeText(context,
								R.string.login_failed_please_restart_app,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void notRegistered() {
						waitingDialog.dismiss();
						editor.putBoolean("tag_is_need_to_show_bg_setting",
								false);
						editor.commit();
						Intent setnickname_i = new Intent(context,
								SetNickName.class);
						setnickname_i.putExtra("extra_launch_type", 100);
						setnickname_i.putExtra("set_nick_name_type", 1);
						context.startActivity(setnickname_i);
						context.overridePendingTransition(R.anim.fade,
								R.anim.hold);
					}
				});
			} else {
				openAtActivity(position);
			}
		} else {
			Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Replies only while currentSecret.comment_status equals "open"; otherwise the tap does
	 * nothing. The comment's id is passed as both the parent and the target, with false as the
	 * last argument, unlike the lzl replies, which pass true.
	 */
	private void openAtActivity(int position) {
		if (SecretApp.currentSecret.comment_status.equals("open")) {
			Comment comment = dataSource.get(position);
			context.openFocusedReplyComment(comment.login, comment.user_id,
					comment.comment_id, comment.comment_id, false);
		}
	}

	/**
	 * Rewrites the cached article list without entries whose "id" equals the given id. Example:
	 * cached ids [3, 7, 3] with id 3 save [7]. An empty cache string means nothing is written, and
	 * malformed JSON is thrown to the caller.
	 */
	@SuppressWarnings("unused")
	private void deleteArticleFromCache(int id) throws JSONException {
		String cacheData = CacheData.getCacheDataContent(context,
				"article_cache");
		if (cacheData.length() != 0) {
			JSONArray array = new JSONArray(cacheData);
			JSONArray newArray = new JSONArray();
			for (int n = 0; n < array.length(); ++n) {
				if (array.getJSONObject(n).optInt("id") != id) {
					newArray.put(array.getJSONObject(n));
				}
			}
			FileUtils.saveContentToSD(context, newArray.toString(),
					"article_cache");
		}
	}

	private void showLZLongTouchComment(final String id) {
		showReportCommentDialog(id);
	}

	/**
	 * Locales whose code contains "zh" get the DialogUtils list, where index 0 is the title and
	 * the last entry cancels; entries 1 to 5 send reason codes 1 to 5. Other locales get an
	 * AlertDialog whose items 0 to 4 are mapped through the reasons array and whose item 5
	 * cancels.
	 */
	private void showReportCommentDialog(final String id) {
		if (SystemUtils.getLocalLanguage(context).indexOf("zh") != -1) {
			String[] titles = { context.getString(R.string.comment_report_title),
					context.getString(R.string.report_comment1),
					context.getString(R.string.report_comment2),
					context.getString(R.string.report_comment3),
					context.getString(R.string.report_comment4),
					context.getString(R.string.report_comment5),
					context.getString(R.string.report_comment_cancel), };
			View.OnClickListener[] listeners = {
					new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					},
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							reportComment(id, 1);
						}
					},
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							reportComment(id, 2);
						}
					},
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							reportComment(id, 3);
						}
					},
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							reportComment(id, 4);
						}
					},
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							reportComment(id, 5);
						}
					},
					new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}, };
			DialogUtils.showDialog(context, titles, listeners);
		} else {
			String title = context.getString(R.string.comment_report_title);
			String content1 = context.getString(R.string.report_comment1);
			String content2 = context.getString(R.string.report_comment2);
			String content3 = context.getString(R.string.report_comment3);
			String content4 = context.getString(R.string.report_comment4);
			String content5 = context.getString(R.string.report_comment5);
			String content6 = context.getString(R.string.report_comment_cancel);
			CharSequence[] items = { content1, content2, content3, content4,
					content5, content6 };
			new AlertDialog.Builder(context).setTitle(title).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 5) {
								dialog.cancel();
							} else {
								try {
									String URL = "comment/" + id + "/report";
									// Maps the English item index to the reason code sent.
									// Example: item 0 sends 2 and item 3 sends 1.
									int[] reasons = { 2, 3, 5, 1, 4 };
									String contents = "{\"reason\":"
											+ reasons[item] + "}";

									Thread ReportThread = new Thread(
											new DoReport(URL, contents));
									ReportThread.start();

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
	 * Builds the body by string concatenation, so resonCode must be a plain integer. The request
	 * runs on its own thread through DoReport.
	 */
	private void reportComment(String commentId, int resonCode) {
		String URL = "comment/" + commentId + "/report";
		int[] reasons = { 1, 2, 3, 4, 5 };
		String contents = "{\"reason\":" + resonCode + "}";

		Thread ReportThread = new Thread(new DoReport(URL, contents));
		ReportThread.start();
	}

	/**
	 * POSTs one report body. The finally block always posts to ReportOver, so the confirmation
	 * toast appears even when the request throws.
	 */
	class DoReport implements Runnable {
		private String URL;
		private String contents;

		public DoReport(String URL, String contents) {
			this.URL = URL;
			this.contents = contents;
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String result = NetUtil.doRequest(context,
						Contants.BASE_URL_ARR, URL, "POST", contents);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ReportOver.sendMessage(msg);
			}

		}

	}

	public static int getUserId(String text) {
		int result;
		Pattern pattern = Pattern.compile("\\(\\d*\\)");
		Matcher matcher = pattern.matcher(text);
		ArrayList<String> strs = new ArrayList<String>();
		if (matcher.find()) {
			strs.add(matcher.group());
		}
		try {
			if (strs.size() > 0 && strs.get(0).length() > 1) {
				result = Integer.parseInt(strs.get(0).substring(1, strs.get(0).length() - 1));
			} else {
				result = 0;
			}
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}
	
	

	private String getUserName(String text) {
		if (isAtComment(text)) {
			String[] strArr = text.split("\\(\\d+\\)");
			String clickableStr = strArr[0].substring(0, strArr[0].length());// 需要添加点击事件的字符串
			String result = clickableStr.substring(1, clickableStr.length());
			return result;
		} else {
			return text;
		}
	}

	public static String getAtContent(String text) {
		String result;
		if (isAtComment(text)) {
			if (text.indexOf(':') != -1) {
				result = text.substring(text.indexOf(':') + 1);
			} else {
				result = text.substring(text.indexOf(')') + 1);
			}
		} else {
			result = text;
		}
		return result;
	}

	private SpannableString getClickableSpan(String text, String login, final int uid) {
		String resultString = "@" + login + ": " + text;

		final String login2 = login;
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAtDialog = true;
				showLoadAtCommentDialogAndGetInformationFromServer(uid, login2, false);
			}
		};
		SpannableString spanableInfo = new SpannableString(resultString);
		int start = 0;
		int end = start + login.length() + 1 + 1;
		spanableInfo.setSpan(new Clickable(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(0xff88abda), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanableInfo;
	}

	private SpannableString getClickableSpan(String text, boolean isLZ) {
		SpannableString spanableInfo;
		if (!isAtComment(text)) {
			spanableInfo = new SpannableString(text);

		} else {
			String[] strArr = text.split("\\(\\d+\\)");
			final String clickableStr = strArr[0].substring(0, strArr[0].length());// 需要添加点击事件的字符串
			int userId = getUserId(text);
			final String login = clickableStr.substring(1, clickableStr.length());
			String strUserId = text.substring(clickableStr.length() + 1, text.indexOf(')', clickableStr.length()));
			// The +2 skips the two parentheses.
			String s1 = text.substring(clickableStr.length() + strUserId.length() + 2, text.length());

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};

			spanableInfo = new SpannableString(clickableStr + ": " + s1);

			int start = 0;
			int end = start + clickableStr.length() + 1;
			spanableInfo.setSpan(new Clickable(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(0xff605d8a), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}

	/**
	 * 发送http请求获取at的评论信息
	 * 
	 * @param userId
	 *            用户的id
	 * @param userName
	 *            用户名字
	 */
	@SuppressWarnings("unused")
	private void showLoadAtCommentDialogAndGetInformationFromServer(final int userId, final String userName, final boolean isClickedLZComment) {
		// Shows the spinner, then loads on a worker thread every comment this user made on
		// currentSecret and shows them in a dialog. The handler is created in this method, so it
		// runs on the calling thread.
		waitingDialog.show();
		final Handler loadFinishHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				waitingDialog.dismiss();
				showAtDialog = false;
				View dialogView = layoutInflater.inflate(
						R.layout.at_dialog, null);
				final Dialog dialog = new Dialog(context, R.style.dialog);
				dialog.setContentView(dialogView);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				TextView textViewName = (TextView) dialogView.findViewById(R.id.text_view_name);
				TextView textViewContent = (TextView) dialogView.findViewById(R.id.text_view_content);
				Button buttonOk = (Button) dialogView.findViewById(R.id.button_ok);

				if (ThemeSettingActivity.isNightMode(getContext())) {
					textViewName.setTextColor(0xff868686);
					textViewContent.setTextColor(0xff868686);
				}
				// arg1 1 marks several comments and uses the comment-detail title; arg1 0 marks a
				// single comment and uses the "said" title.
				if (msg.arg1 == 1) {
					textViewName.setText(userName + " " + context.getString(R.string.comment_detail_string));
				} else {
					textViewName.setText(userName + " " + context.getString(R.string.said));
				}

				// msg.obj is always a SpannableStringBuilder, because both the success path and
				// the catch path store one.
				textViewContent.setText((SpannableStringBuilder) msg.obj);
				buttonOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();

				super.handleMessage(msg);
			}
		};

		Thread loadThread = new Thread(new Runnable() {
			@Override
			
			public void run() {
				Message msg = new Message();
				try {
					String articleData = NetUtil.get(context,
							Contants.BASE_URL_ARR,
							getURLForCommentForUser(SecretApp.currentSecret.id, userId));
					// An empty "list" makes userCommentData.get(0) throw, and a missing "list"
					// fails on its first use. Both end in the catch, which shows the
					// comment_is_deleted text.
					JSONObject object = new JSONObject(articleData);
					// 获取 评论内容
					JSONArray contentArray = object.optJSONArray("list");
					// 没有数据 则消息
					assert (contentArray.length() > 0);

					StringBuilder strToDisplay = new StringBuilder();
					List<JSONObject> userCommentData = new ArrayList<JSONObject>();

					for (int n = 0; n < contentArray.length(); ++n) {
						JSONObject contentObject = contentArray.getJSONObject(n);
						// Each entry's content is Base64-decoded, emoji-converted and rewritten
						// through getClickableSpan. Calling toString keeps only the text, so no
						// span reaches the dialog from this step.
						String content = Base64.decodeString(context, contentObject.optString("content"));
						int is_admin = contentObject.optInt("is_admin");
						int doctor = contentObject.optInt("doctor");
						String emoji = StringUtils.emojiTransform(context, content);
						emoji = getClickableSpan(emoji, true).toString();
						JSONObject userData = new JSONObject();
						userData.put("content", emoji);
						userData.put("time", contentObject.optLong("created_at"));
						userData.put("type", "user");
						userData.put("login", contentObject.optString("login"));
						userData.put("is_admin", is_admin);
						userData.put("doctor", doctor);
						userCommentData.add(userData);

						strToDisplay.append(emoji);
						if (n < contentArray.length() - 1) {
							strToDisplay.append("\n\n");
						}
					}

					// Moves the first entry to the front and appends the rest, which leaves the
					// list in the server's order.
					List<JSONObject> finalData = new ArrayList<JSONObject>();
					finalData.add(0, userCommentData.get(0));
					userCommentData.remove(0);
					for (int n = 0; n < userCommentData.size(); ++n) {
						finalData.add(userCommentData.get(n));
					}
					SpannableStringBuilder builder = new SpannableStringBuilder();
					if (finalData.size() == 1) {
						msg.arg1 = 0;
						JSONObject commentData = finalData.get(0);
						String str = getClickableSpan(commentData.optString("content"), true).toString();
						String userName = getUserName(commentData.optString("content"));
						StringBuilder tempBuilder = new StringBuilder(str);
						// Deletes the first ':' of the rewritten text. Example: "@Tom: : hi"
						// becomes "@Tom : hi", and "@Tom: hi" becomes "@Tom hi".
						if (str.contains(":")) {
							tempBuilder.deleteCharAt(str.indexOf(":"));
						}
						builder.append(tempBuilder);
					} else {
						msg.arg1 = 1;
						for (int n = 0; n < finalData.size(); ++n) {
							JSONObject commentData = finalData.get(n);
							String str = getClickableSpan(commentData.optString("content"), true).toString();
							String userName = getUserName(commentData.optString("content"));
							StringBuilder tempBuilder = new StringBuilder(str);
							if (str.contains(":")) {
								tempBuilder.deleteCharAt(str.indexOf(":"));
							}
							// Entries of type "lz" are greyed in full, with an italic span that
							// starts one character past the lz_said prefix and runs for the length
							// of the user name. Other types are prefixed with "login: ".
							if (commentData.optString("type").equals("lz")) {
								String lzSaid = context.getString(R.string.lz_said);
								int start = builder.length();
								builder.append(lzSaid).append(tempBuilder);
								int end = builder.length();
								builder.setSpan(new ForegroundColorSpan(Color.GRAY),
										start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								builder.setSpan(new StyleSpan(Typeface.ITALIC),
										start+(lzSaid.length()+1),
										start+(lzSaid.length()+1)+userName.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								builder.append(commentData.optString("login"))
									.append(": ").append(tempBuilder);
							}
							if (n < finalData.size() - 1) {
								builder.append("\n\n");
							}
						}
					}

					msg.obj = builder;
					msg.what = 1;
				} catch (Exception e) {
					SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string.comment_is_deleted));
					msg.obj = builder;
					msg.what = 5;
					e.printStackTrace();
				} finally {
					// Posted from finally, so the spinner is dismissed and a dialog appears
					// whether the load succeeded or failed.
					loadFinishHandler.sendMessage(msg);
				}
			}
		});
		loadThread.start();
	}

	public static boolean isAtComment(String text) {
		return text.matches("@.*\\(\\d+\\)[\\s\\S]*") || text.matches("@.*\\(\\d+\\):[\\s\\S]*");
	}
	
	/**
	 * Example: article 10 and user 42 give "comment/new_comment/10/user/42".
	 */
	public static String getURLForCommentForUser(int articleId, int userId) {
		return "comment/new_comment/" + articleId + "/user/" + userId;
	}
	
	/**
	 * Reads the JSON array stored under "at_comment_cache", or "[]" when there is none, and
	 * rebuilds the first entry whose article_id matches as a list of content/time objects. A
	 * missing or short time_array falls back to the current epoch seconds as a string. It returns
	 * null when no entry matches or the JSON cannot be parsed.
	 */
	public static JSONArray getAtCommentCache(SharedPreferences mSharedPreferences, int articleId) {
		try {
			JSONArray array = new JSONArray(mSharedPreferences.getString("at_comment_cache", "[]"));
			for (int n = 0; n < array.length(); ++n) {
				JSONObject object = array.getJSONObject(n);
				if (object.optInt("article_id") == articleId) {
					JSONArray contentArray = object.optJSONArray("content_array");
					JSONArray timeArray = object.optJSONArray("time_array");
					JSONArray array1 = new JSONArray();
					for (int m = 0; m < contentArray.length(); ++m) {
						JSONObject item = new JSONObject();
						item.put("content", contentArray.getString(m));
						if (timeArray != null && m < timeArray.length()) {
							item.put("time", timeArray.getString(m));
						} else {
							item.put("time", "" + Calendar.getInstance().getTimeInMillis() / 1000);
						}
						array1.put(item);
					}
					return array1;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回彩色楼中楼内容
	 * 
	 * @param content
	 *            楼中楼内容
	 * @param fromLogin
	 *            连接前的用户昵称
	 * @param toLogin
	 *            连接后的用户昵称
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder getColorfulContent(Context context,
			String content, String fromLogin, String toLogin) {
		// Marks the lz side by comparing logins with currentSecret.login, not user ids, so any
		// name equal to that login gets the i_am_lz suffix and the lz colour.
		boolean isLZA = fromLogin.equals(SecretApp.currentSecret.login);
		boolean isLZB = toLogin.equals(SecretApp.currentSecret.login);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (isLZA) {
			String s = fromLogin + context.getString(R.string.i_am_lz);
			SpannableString spannableString = new SpannableString(s);
			if (ThemeSettingActivity.isNightMode(context)) {
				spannableString.setSpan(new ForegroundColorSpan(0xff605d8a), 0, s.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString.setSpan(new ForegroundColorSpan(0xff9678b9), 0, s
						.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			builder.append(spannableString);
		} else {
			SpannableString spannableString = new SpannableString(fromLogin);
			if (ThemeSettingActivity.isNightMode(context)) {
				spannableString.setSpan(new ForegroundColorSpan(0xff676d83), 0,
						fromLogin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString.setSpan(new ForegroundColorSpan(0xffbca2da), 0,
						fromLogin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			builder.append(spannableString);
		}

		if (isLZB) {
			toLogin = toLogin + context.getString(R.string.i_am_lz);
		}
		// The result reads sender, then the reply word, then the receiver, then ": " and content.
		// Example: sender "Ann" and receiver equal to the secret's login give "Ann reply " plus
		// that login and i_am_lz, followed by ": text", using the reply string resource.
		builder.append(" ").append(context.getString(R.string.reply) + " ");
		if (isLZB) {
			SpannableString spannableString = new SpannableString(toLogin);
			if (ThemeSettingActivity.isNightMode(context)) {
				spannableString.setSpan(new ForegroundColorSpan(0xff605d8a), 0, toLogin.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString.setSpan(new ForegroundColorSpan(0xff9678b9), 0, toLogin.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			builder.append(spannableString);
		} else {
			SpannableString spannableString1 = new SpannableString(toLogin);
			
			if (ThemeSettingActivity.isNightMode(context)) {
				spannableString1.setSpan(new ForegroundColorSpan(0xff676d83), 0,
						toLogin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString1.setSpan(new ForegroundColorSpan(0xffbca2da), 0,
						toLogin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			builder.append(spannableString1);
		}

		builder.append(": ");
		builder.append(content);
		return builder;
	}

	/**
	 * 字符是否是标点符号
	 * 
	 * @param ch
	 *            需要判断的字符
	 * @return 返回一个布尔值
	 */
	public static boolean isPunctuation(char ch) {
		// Covers exactly twelve characters: ASCII . , ! ( ) ? and the six CJK or full-width forms
		// listed. Other marks such as ';' or ':' return false.
		return (ch == '.' || ch == ',' || ch == '!' || ch == '(' || ch == ')'
				|| ch == '?' || ch == '。' || ch == '，' || ch == '！' || ch == '（'
				|| ch == '）' || ch == '？');
	}

	/**
	 * Chinese builds more, then num, then items with no spaces; other languages build "num more
	 * items". Example: num 3 gives "3 more items" from the resource strings. Night mode colours
	 * the whole text with one span; day mode sets separate spans over each part, all with
	 * text_color.
	 */
	public SpannableString getLzlMoreText(int num) {
		String more = context.getString(R.string.more_text);
		String items = context.getString(R.string.items);
		StringBuilder builder = new StringBuilder();
		if (isChinese) {
			builder.append(more).append(num).append(items);
		} else {
			builder.append(num).append(" ").append(more).append(" ").append(items);
		}
		SpannableString spannableString = new SpannableString(builder.toString());
		if (ThemeSettingActivity.isNightMode(context)) {
			spannableString
					.setSpan(new ForegroundColorSpan(0xff868686),
							0, builder.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			if (isChinese) {
				spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
								.getColor(R.color.text_color)), 0, more.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
						.getColor(R.color.text_color)), more.length(), String.valueOf(num)
						.length() + more.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
						.getColor(R.color.text_color)), String.valueOf(num)
						.length() + more.length(), String.valueOf(num)
						.length() + more.length() + items.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
								.getColor(R.color.text_color)), 0, String.valueOf(num).length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
						.getColor(R.color.text_color)), String.valueOf(num).length(),
						builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
	
	/**
	 * One's own comment gets a copy/delete/cancel dialog. Anyone else's comment gets vote, say
	 * hello, reply, report and cancel. Day mode restyles the dialog background, texts and
	 * separators before it is shown.
	 */
	public void onClickCommentMore(final int position) {
		if (dataSource.get(position).user_id == SecretApp.getUserId(getContext())) {
			View dialogView = LayoutInflater.from(getContext()).inflate(
					R.layout.dialog_comment_my_more, null);
			final Dialog dialog = new Dialog(getContext(), R.style.dialog);
			
			View layout_copy = dialogView.findViewById(R.id.layout_copy);
			View layout_delete = dialogView.findViewById(R.id.layout_delete);
			View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
			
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
				
				seperator1.setBackgroundColor(context.getResources()
						.getColor(R.color.seperator_day));
				seperator2.setBackgroundColor(context.getResources()
						.getColor(R.color.seperator_day));
			}
			
			layout_copy.setOnClickListener(new OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the stored content as it is, without the @ prefix or emoji conversion
					// used for display. The deprecated text-package ClipboardManager is the reason
					// for the warning suppression.
					clipboard.setText(dataSource.get(position).content);
				}
			});
			
			layout_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Read before the request is sent, so removal finds this exact object even if
					// positions shift while the request is pending.
					final Comment removedComment = dataSource.get(position);
					SecretClient.removeComment(getContext(), dataSource.get(position).comment_id, new SimpleJSONResponseHandler() {
						
						@Override
						public void success(JSONObject response) {
							// Removes the comment captured when delete was tapped, wherever it
							// sits in the list when the server answers. Only success removes the
							// row.
							dataSource.remove(removedComment);
							notifyDataSetChanged();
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
		} else {
			View dialogView = LayoutInflater.from(getContext()).inflate(
					R.layout.dialog_comment_more, null);
			final Dialog dialog = new Dialog(getContext(), R.style.dialog);

			final Comment commentItem = dataSource.get(position);
			
			View layout_vote = dialogView.findViewById(R.id.layout_vote);
			View layout_say_hello = dialogView.findViewById(R.id.layout_say_hello);
			View layout_reply = dialogView.findViewById(R.id.layout_reply);
			View layout_report = dialogView.findViewById(R.id.layout_report);
			View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
			
			View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
			TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
			TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
			TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
			TextView text_view5 = (TextView) dialogView.findViewById(R.id.text_view5);
			TextView text_view6 = (TextView) dialogView.findViewById(R.id.text_view6);
			
			View seperator1 = dialogView.findViewById(R.id.seperator1);
			View seperator2 = dialogView.findViewById(R.id.seperator2);
			View seperator3 = dialogView.findViewById(R.id.seperator3);
			View seperator4 = dialogView.findViewById(R.id.seperator4);
			View seperator6 = dialogView.findViewById(R.id.seperator6);
			
			if (!ThemeSettingActivity.isNightMode(getContext())) {
				layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
				text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				text_view5.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				text_view6.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
				
				seperator1.setBackgroundColor(getContext().getResources()
						.getColor(R.color.seperator_day));
				seperator2.setBackgroundColor(getContext().getResources()
						.getColor(R.color.seperator_day));
				seperator3.setBackgroundColor(getContext().getResources()
						.getColor(R.color.seperator_day));
				seperator4.setBackgroundColor(getContext().getResources()
						.getColor(R.color.seperator_day));
				seperator6.setBackgroundColor(getContext().getResources()
						.getColor(R.color.seperator_day));
			}
	
			// Calls the same toggle as the row's up arrow, so a comment already voted up loses its
			// vote here.
			layout_vote.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					onClickVoteUp(position);
					dialog.dismiss();
				}
			});
	
			layout_reply.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					onClickedReply(position);
					dialog.dismiss();
				}
			});
	
			// Unlike the row button, a non-friend also needs get_conversation_permission for the
			// comment's article to succeed before performConversation runs; friends go straight to
			// it. The dialog is dismissed immediately, before the login gate and permission call
			// complete.
			layout_say_hello.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					context.someThingNeedLogin(new NeedLoginListener() {
						
						@Override
						public void canGo() {
							if (Contants.needShowHint(getContext())) {
								context.layout_hint.setVisibility(View.VISIBLE);
							} else {
								// 判断能否对话
								if (!SecretApp.isFriend(getContext(), commentItem.user_id) && commentItem.stranger_information_switch == 0) {
									Toast.makeText(context, R.string.forbid_stranger_message_hint, Toast.LENGTH_SHORT).show();
								} else {
									if (!SecretApp.isFriend(getContext(), commentItem.user_id)) {
										SecretClient.get_conversation_permission(getContext(), commentItem.article_id, new SimpleJSONResponseHandler() {
											
											@Override
											public void success(JSONObject response) {
												performConversation(commentItem);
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
									} else {
										performConversation(commentItem);
									}
								}
							}
						}
					});
					dialog.dismiss();
				}
			});
	
			layout_report.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes comment_id as a string because the report paths build URLs from text.
					showReportCommentDialog(dataSource.get(position).comment_id + "");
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
	 * Refuses deleted comments and comments with doctor set to 1. Otherwise it opens the say-hello
	 * dialog with the shared spinner and logs the statistics event chosen by isFromNear.
	 */
	private void performConversation(Comment commentItem) {
		if (commentItem.deleted == 1) {
			Toast.makeText(getContext(), context.getString(R.string.comment_delete_hint),
					Toast.LENGTH_SHORT).show();
		}else if (commentItem.doctor == 1) {
			Toast.makeText(
					getContext(),
					"暂时不能给心理咨询师打招呼",
					Toast.LENGTH_SHORT).show();
		} else {
			SayHelloUtils.openSayHelloDialog(
					context,
					commentItem.login,
					commentItem.user_id,
					commentItem.birthday,
					commentItem.gender,
					waitingDialog,
					ConversationActivityForRongYun.MESSAGE_TYPE_NONE,
					"");
			
			if (isFromNear) {
				StatService.onEvent(context, "215", "near hello", 3);
			} else {
				StatService.onEvent(context, "215", "lz add other", 1);
			}
		}
	}

	/**
	 * Opens the reply box when the comment accepts replies or the viewer wrote the secret. It
	 * passes only the position, through the activity's single-argument overload.
	 */
	private void onClickedReply(int position) {
		Comment commentItem = dataSource.get(position);
		if (commentItem.canComment(getContext()) || isLZ()) {
			context.openFocusedReplyComment(position);
		}
	}

	/**
	 * Reads the theme setting on every call, so rows and dialogs built after a theme change pick
	 * it up.
	 */
	private boolean isNightMode() {
		return ThemeSettingActivity.isNightMode(context);
	}

	public DefaultActivity getContext() {
		return context;
	}

	/**
	 * Bridges a ClickableSpan to a View.OnClickListener. The empty updateDrawState keeps
	 * ClickableSpan's default link colour and underline off, so only the ForegroundColorSpan added
	 * next to it styles the text.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

	}

	/**
	 * onScroll sets scrolled on every scroll callback; a subclass provides onScrollFinished.
	 */
	public abstract class MyScrollListener implements AbsListView.OnScrollListener {
		private boolean scrolled = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			scrolled = true;
		}

		public abstract void onScrollFinished();
	}

	/**
	 * One instance per inflated comment_row, stored as the row's tag. Its fields are filled by
	 * findViewById once in getView's inflate branch and reused on every later bind of that row.
	 */
	public static class ViewHolder {
		View layout_vote_lz;
		View layout_thank_status;
		TextView text_thank_status;
		View layout_thank;
		TextView text_level_count;
		View Layout_level;
		TextView level_count;
		RelativeLayout layout_is_psychologist_comment;
		TextView text_is_psychologist_comment;
		TextView appended_comment_content;
		View layout_vote_new;
		RelativeLayout layout_vote_new_b;
		RelativeLayout layout_vote_lz_b;
		LinearLayout layout_like_b;
		ImageView image_view_up_number_b;
		TextView text_view_up_number_b;
		LinearLayout layout_thank_b;
		ImageView image_view_thank_b;
		TextView text_view_thank_number_b;
		View view_01;
		TextView text_view_vote_number_b;
		RelativeLayout comment_layout;
		TextView text_view_thank_number;
		ImageView comment_avatar;
		ImageView image_is_psy_comment;
		TextView comment_username2;
		TextView text_view_up_number;
		ImageView image_view_thank_status;
		ImageView image_view_thank;
		TextView comment_posttime;
		View layout_button_more;
		View layout_content_text_bottom;
		View layout_lzl_loading;
		View layout_lzl_normal;
		View seperator_bottom;
		LinearLayout layout_lzl_left;
		View layout_lzl_1;
		View layout_lzl;
		View layout_lzl_more_num;
		View layout_lzl_hide_more;
		TextView text_view_lzl_hide_more;
		View image_view_lzl_seperator;
		TextView text_view_lzl_login_add;
		TextView text_view_lzl_time;
		Button button_say_hello;
		TextView text_view_address;
		TextView text_more;
		TextView text_view_lzl_comment;
		View layout_lzl_more;
		ImageView imageViewCommentAppendSpliter;
		View image_view_comment_vote_up;
		ImageView image_view_comment_vote_down;
		ImageView image_view_up_number;
		View image_view_address;
		TextView comment_content;
		ImageView view_gender;
		TextView comment_username;
		View Layout_gender;
		TextView age_text;
		View button_more;
		TextView text_view_vote_number;
	}

}
