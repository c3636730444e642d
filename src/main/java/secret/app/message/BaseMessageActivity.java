/*
 * Shows a paged list of messages decoded from a JSON array string stored in shared preferences
 * under a key that each subclass supplies through getMessageTag. onCreate builds the views, the
 * share and login objects and the adapter, then resetMessageData turns the first currentPage times
 * twenty entries into myMessageData, which the adapter displays. The load-more footer raises
 * currentPage and rebuilds the list from the stored array. onResume and a broadcast receiver
 * registered in onCreate reload or restyle the list. The receiver is unregistered and the media
 * player released in onDestroy.
 */
package secret.app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.message.MyMessage.MessageType;
import secret.app.utils.Base64;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.MyListView;

public abstract class BaseMessageActivity extends DefaultActivity {
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place rather than
	 * replaced, so notifyDataSetChanged is enough to show new contents.
	 */
	private List<MyMessage> myMessageData = new ArrayList<MyMessage>();
	private View loadMoreView;
	/**
	 * Number of 20-message pages shown; it starts at 1, only the load-more click raises it, and
	 * resetMessageData keeps it, so a reload after loading page 2 still shows up to 40 entries.
	 */
	private int currentPage = 1;
	private MyMessageAdapter myMessageAdapter;
	private MyListView myMessageView;
	private ProgressBar progressBarLoadMore;
	private TextView textViewLoadMore;
	private TextView textViewLoadNone;

	private UpdateReceiver updateReceiver = new UpdateReceiver();
	public static final String ACTION_NEW_MESSAGE = "new_message";
	private IntentFilter filter = new IntentFilter();
	SharedPreferences mSharedPreferences;
	MediaPlayer mediaPlayerNotificationPlayer;
	SharedPreferences.Editor editor;
	public ViewSwitcher view_switcher;
	View layout_back;
	/**
	 * Supplies the text shown in the header title.
	 */
	abstract String getTitleText();
	/**
	 * Key into the "secret_app" preferences whose value is the JSON array of this screen's
	 * messages; a missing key reads as an empty array.
	 */
	public abstract String getMessageTag();
	TextView title;
	private Tencent mTencent;
	public IWeiboShareAPI weibo;
	private WeiboAuth mWeiboAuth;
	private SsoHandler ssoHandler;
	TextView text_view_no_more;
	View text_view_hint;
	/**
	 * Passed unchanged to MyMessageAdapter as its last argument.
	 */
	public abstract boolean isMyMesssage();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_secret_message);

		mSharedPreferences = getSharedPreferences(
				"secret_app", MODE_PRIVATE);
		// The day styling below is applied only when this flag is false; otherwise the layout
		// keeps its own look.
		boolean result = mSharedPreferences.getBoolean(
				"tag_is_night_mode", false);

		// Share and login objects handed to the adapter; onActivityResult forwards results to
		// mTencent and ssoHandler.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		weibo = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(this, mWeiboAuth);
		text_view_no_more = (TextView) findViewById(R.id.text_view_no_more);
		text_view_hint = findViewById(R.id.text_view_hint);
		LinearLayout my_message_layout = (LinearLayout) findViewById(R.id.my_message_layout);
		RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		title = (TextView) findViewById(R.id.title);
		layout_back = findViewById(R.id.layout_back);
		ImageButton return_back = (ImageButton) findViewById(R.id.return_back);
		if (!result) {
			title.setTextColor(getContext().getResources().getColor(
					R.color.comment_title_bg_day));
			return_back.setBackgroundResource(R.drawable.back_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			my_message_layout.setBackgroundResource(R.drawable.bg_day);
			text_view_no_more.setTextColor(getContext().getResources().getColor(
					R.color.comment_title_bg_day));
			text_view_hint.setBackgroundResource(R.drawable.head_background_day);
		}
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title.setText(getTitleText());
		view_switcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		// The receiver is registered here and unregistered in onDestroy, so broadcasts reach it
		// only while this activity exists.
		filter.addAction(ACTION_NEW_MESSAGE);
		filter.addAction("action_night_mode_changed");
		filter.addAction("action_font_color_changed");
		registerReceiver(updateReceiver, filter);
		mediaPlayerNotificationPlayer = MediaPlayer.create(BaseMessageActivity.this,
				R.raw.secret_newmessage);
		editor = mSharedPreferences.edit();
		myMessageView = (MyListView) findViewById(R.id.my_message_list_view);
		loadMoreView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.my_tiddings_load_more, null);
		textViewLoadNone = (TextView) loadMoreView
				.findViewById(R.id.text_view_load_none);
		textViewLoadMore = (TextView) loadMoreView
				.findViewById(R.id.load_more_text_view);
		progressBarLoadMore = (ProgressBar) loadMoreView
				.findViewById(R.id.load_more_progressbar);
		if (!result) {
			textViewLoadNone.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			textViewLoadNone.setBackgroundColor(Color.TRANSPARENT);
			textViewLoadMore.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			textViewLoadMore.setBackgroundColor(Color.TRANSPARENT);
		}
		// Each click shows one more page. Example: with currentPage 1 and 35 stored entries,
		// currentPage becomes 2, maxCount 40 is clamped to 35, and the footer switches to the
		// no-more text.
		textViewLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Rereads the stored array on every click, so entries stored since the last load
				// are included.
				final String arrStr = mSharedPreferences.getString(
						getMessageTag(), "[]");
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(arrStr);
					// Each page shows 20 more messages
					int maxCount = ++currentPage * 20;
					if (maxCount >= jsonArray.length()) {
						maxCount = jsonArray.length();
						hideLoadMoreButton();
					} else {
						showLoadMoreButton();
					}
					// The whole list is rebuilt from index 0 rather than appending only the new
					// page.
					myMessageData.clear();
					for (int n = 0; n < maxCount; n ++) {
						JSONObject object = jsonArray.optJSONObject(n);
						String type_img = null;
						String title = null;
						MessageType messageType = MessageType.AT_BY_LZ;
						int comment_id = object.optInt("comment_id");
						int fid = object.optInt("fid");
						int uid = object.optInt("uid");
						// Unlike resetMessageData, this path passes lzl_comment_id as the last
						// MyMessage constructor argument where that method passes
						// notification_type.
						int lzl_comment_id = object.optInt("lzl_comment_id");
						// Type codes 1 to 5 choose the message type; comm always becomes type_img,
						// while the title comes from art for 1, 3 and 5 and from my_comm for 2 and
						// 4. Any other code keeps AT_BY_LZ with both texts null.
						switch (object.optInt("type")) {
						case 1:
							messageType = MessageType.APPEND;
							type_img = new  String( Base64.decode(getContext(), object.optString("comm")));
							title = new  String( Base64.decode(getContext(), object.optString("art")));
							break;
						case 2:
							messageType = MessageType.AT_BY_LZ;
							type_img =  new  String( Base64.decode(getContext(), object.optString("comm")));
							title = new  String( Base64.decode(getContext(), object.optString("my_comm")));
							
							break;
						case 3:
							messageType = MessageType.COMMENTED;
							type_img =  new  String( Base64.decode(getContext(), object.optString("comm")));
							title = new  String( Base64.decode(getContext(), object.optString("art")));
							break;
						case 4:
							messageType = MessageType.AT_BY_VISITOR;
							type_img = new  String( Base64.decode(getContext(), object.optString("comm")));
							title =  new  String( Base64.decode(getContext(), object.optString("my_comm")));
							break;
						case 5:
							messageType = MessageType.THANK;
							type_img = new  String( Base64.decode(getContext(), object.optString("comm")));
							title =  new  String( Base64.decode(getContext(), object.optString("art")));
							break;
						default:
							break;
						}
						int is_attention = object.optInt("is_attention");
						MyMessage myMessage = new MyMessage(getContext(),
								messageType, object.optInt("aid"),
								object.optString("login"), type_img, title,
								object.optLong("time"), comment_id, fid, uid,
								is_attention, lzl_comment_id);
						myMessageData.add(myMessage);
					} if(myMessageData.size() == 0) {
							view_switcher.setDisplayedChild(0);
						} else view_switcher.setDisplayedChild(1);
					myMessageAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		// Created after the click listener is set but before resetMessageData, which calls
		// notifyDataSetChanged on it.
		myMessageAdapter = new MyMessageAdapter(this, myMessageData,
				this.mTencent, this.weibo, ssoHandler, isMyMesssage());
		// A malformed stored string leaves the list empty; the error is only printed.
		try {
			resetMessageData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The footer is added before setAdapter, which older ListView versions require.
		myMessageView.addFooterView(loadMoreView);
		myMessageView.setTag("message");
		myMessageView.setAdapter(myMessageAdapter);
		resetTextViewColor();
	}
	
	/**
	 * Rebuilds myMessageData from the stored array up to currentPage times 20 entries without
	 * changing currentPage; it is called from onCreate, onResume and on a new-message broadcast.
	 * Throws JSONException when the stored string is not a JSON array.
	 */
	private void resetMessageData() throws JSONException {
		final String arrStr = mSharedPreferences.getString(getMessageTag(), "[]");
		JSONArray jsonArray = new JSONArray(arrStr);
		if(jsonArray.length() == 0) {
			view_switcher.setDisplayedChild(0);
		} else view_switcher.setDisplayedChild(1);
		myMessageData.clear();
		// Example: currentPage 1 with 5 stored entries gives maxCount 5 and hides load more; with
		// 50 entries it stays 20 and load more is shown.
		int maxCount = currentPage * 20;
		if (maxCount >= jsonArray.length()) {
			maxCount = jsonArray.length();
			hideLoadMoreButton();
		} else {
			showLoadMoreButton();
		}
		for (int n = 0; n < maxCount; n ++) {
			JSONObject object = jsonArray.optJSONObject(n);
			String type_img = null;
			String title = null;
			MessageType messageType = MessageType.AT_BY_LZ;
			int comment_id = object.optInt("comment_id");
			int fid = object.optInt("fid");
			int uid = object.optInt("uid");
			int notification_type = object.optInt("notification_type");
			// Same type mapping as in the load-more click handler.
			switch (object.optInt("type")) {
			case 1:
				messageType = MessageType.APPEND;
				type_img = new  String( Base64.decode(getContext(), object.optString("comm")));
				title = new  String( Base64.decode(getContext(), object.optString("art")));
				break;
			case 2:
				messageType = MessageType.AT_BY_LZ;
				type_img = new  String( Base64.decode(getContext(), object.optString("comm")));
				title = new  String( Base64.decode(getContext(), object.optString("my_comm")));
				break;
			case 3:
				messageType = MessageType.COMMENTED;
				type_img = new  String( Base64.decode(getContext(), object.optString("comm")));
				title = new  String( Base64.decode(getContext(), object.optString("art")));
				break;
			case 4:
				messageType = MessageType.AT_BY_VISITOR;
				type_img = new  String( Base64.decode(getContext(), object.optString("comm")));
				title = new  String( Base64.decode(getContext(), object.optString("my_comm")));
				break;
			case 5:
				messageType = MessageType.THANK;
				type_img = new  String( Base64.decode(getContext(), object.optString("comm")));
				title = new  String( Base64.decode(getContext(), object.optString("art")));
				break;
			default:
				break;
			}
			int is_attention = object.optInt("is_attention");
			MyMessage myMessage = new MyMessage(BaseMessageActivity.this, messageType,
					object.optInt("aid"), object.optString("login"), type_img,
					title, object.optLong("time"), comment_id, fid, uid, is_attention, notification_type);
			myMessageData.add(myMessage);
		}
		if(myMessageData.size() == 0) {
			view_switcher.setDisplayedChild(0);
		} else view_switcher.setDisplayedChild(1);
		myMessageAdapter.notifyDataSetChanged();
	}
	


	/**
	 * Shows the footer with the clickable load-more text; the progress bar is only ever set to
	 * GONE in this class.
	 */
	public void showLoadMoreButton() {
		loadMoreView.setVisibility(View.VISIBLE);
		textViewLoadMore.setVisibility(View.VISIBLE);
		progressBarLoadMore.setVisibility(View.GONE);
		textViewLoadNone.setVisibility(View.GONE);
	}

	/**
	 * Leaves the footer visible but swaps the load-more text for the no-more text, so no further
	 * page can be requested.
	 */
	public void hideLoadMoreButton() {
		textViewLoadNone.setVisibility(View.VISIBLE);
		progressBarLoadMore.setVisibility(View.GONE);
		textViewLoadMore.setVisibility(View.GONE);
		
	}

	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new message reloads the list at the current page size.
			if (action.equals(ACTION_NEW_MESSAGE)) {
				try {
					resetMessageData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("action_font_color_changed")) {
				// Reapplies the text color before refreshing the rows.
				resetTextViewColor();
				myMessageAdapter.notifyDataSetChanged();
			} else if (action.equals("action_night_mode_changed")) {
				myMessageAdapter.notifyDataSetChanged();
				// A night-mode change refreshes the rows and scrolls back to the first item.
				myMessageView.setSelection(0);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
		if (mediaPlayerNotificationPlayer != null) {
			mediaPlayerNotificationPlayer.release();
			mediaPlayerNotificationPlayer = null;
		}
	}

	@Override
	public void onResume() {
		// Records a view event with the statistics service before the list is reloaded.
		StatService.onEvent(this.getApplicationContext(), "100", "New Message");
		super.onResume();
		try {
			// Reloads on every resume so that messages stored while the screen was hidden appear.
			resetMessageData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Passes text_view_no_more with gray as its original color to SystemUtils.resetTextColor.
	 */
	private void resetTextViewColor() {
		TextView[] changeColorTextViews = { text_view_no_more };
		int[] oldColors = { Color.GRAY };
		SystemUtils.resetTextColor(this, changeColorTextViews, oldColors);
	}

	public void removeMessage(int articleId) {
	}
	public static void removeAllMessage(Context context) {
	}

	/**
	 * Forwards activity results to the QQ and Weibo login objects so their authorization callbacks
	 * can complete; ssoHandler is checked for null first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mTencent.onActivityResult(requestCode, resultCode, data);                    
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
