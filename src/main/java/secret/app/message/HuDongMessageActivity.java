/*
 * Shows the user's interaction messages in a paged list that is read from shared preferences
 * through HuDongMessage.getMessageList, with a load-more footer and a header that can fold comment
 * messages. resetMessageData reloads from page 0, and loadRemainItems appends the next page,
 * either when the footer is tapped or when the list is scrolled to its bottom. The header's unfold
 * click first merges the stored comment messages into the main stored list, then reloads. A
 * broadcast of ACTION_NEW_MESSAGE triggers the same reload. Activity results are forwarded to the
 * Tencent and Weibo login helpers created in onCreate.
 */
package secret.app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.model.HuDongMessage;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.MyListView;

public class HuDongMessageActivity extends DefaultActivity {

    /**
     * Static flag that is true from onCreate until onDestroy, so code elsewhere can tell whether
     * this screen is open.
     */
    public static boolean IS_RUNNING = false;

	public static final String MESSAGE_TAG = "tag_all_hu_dong_message";
	public final static String MESSAGE_TAG_COMMENTS = "tag_all_hu_dong_comment_message";
	/**
	 * Serves two purposes: it is the comment count at which the header is shown, and it is the
	 * page size assumed when deciding whether page 0 may have more pages after it.
	 */
	public static final int FOLD_LEVEL = 20;

	private MyListView myMessageView;
	View headerView;
	private RelativeLayout layout_hudong_empty;
	private List<HuDongMessage> myMessageData = new ArrayList<HuDongMessage>();
    private List<HuDongMessage> myCommentMessageData = new ArrayList<HuDongMessage>();
	private HudongMessageAdapter myMessageAdapter;
	private  View loadMoreView;
    private TextView textViewLoadNone;

	private TextView textViewLoadMore;
	private ProgressBar progressBarLoadMore;
	private ImageView image_hudong;
	private int currentPage = 0;
	public static final String ACTION_NEW_MESSAGE = "new_message";
	private UpdateReceiver updateReceiver = new UpdateReceiver();
	private IntentFilter filter = new IntentFilter();
	/**
	 * 1 means another page may exist and allows the scroll listener to load it; 0 stops automatic
	 * loading. Only showLoadMoreButton and hideLoadMoreButton set it after a reset.
	 */
	int has_next_page = 1;
	MediaPlayer mediaPlayerNotificationPlayer;
	private View fakeView;
	public IWeiboShareAPI weibo;
    private Tencent mTencent;
    private SsoHandler ssoHandler;
    private WeiboAuth mWeiboAuth;
    private View layout_root;
    private View layout_total;
	public static void startInstance(Context context) {
		Intent intent = new Intent(context, HuDongMessageActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hu_dong_message);

		IS_RUNNING = true;

		// Opening the screen sets the stored count of unread interaction messages back to zero.
		editor.putInt("tag_all_hudong_message_number", 0);
		editor.commit();
        boolean isNightMode = mSharedPreferences.getBoolean("tag_is_night_mode", false);

        // Added below the load-more footer as the list's last row. The scroll listener compares
        // its bottom with the list height to detect that the list is scrolled fully to the end.
        fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
		// The Tencent instance and the Weibo SSO handler built here receive activity results in
		// onActivityResult, which lets their login flows complete.
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this);
		weibo = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(this, mWeiboAuth);
        RelativeLayout my_message_layout = (RelativeLayout)findViewById(R.id.my_message_layout);
		loadMoreView = inflater.inflate(R.layout.my_tiddings_load_more, null);
        View headerView = inflater.inflate(R.layout.header_hudong_message, null);
        layout_root = headerView.findViewById(R.id.layout_root);
        layout_total = headerView.findViewById(R.id.layout_total);
        TextView textViewLotMessage = (TextView)headerView.findViewById(R.id.text_view_lot_message);
        TextView textViewClickToUnfold = (TextView)headerView.findViewById(R.id.text_view_click_to_unfold);
        ImageView image_view_unfold = (ImageView)headerView.findViewById(R.id.image_view_unfold);
        TextView text_view_many_message = (TextView)headerView.findViewById(R.id.text_view_many_message);
        View seperator1 = headerView.findViewById(R.id.seperator1);
        View seperator2 = headerView.findViewById(R.id.seperator2);
        if (isNightMode) {
            image_view_unfold.setImageResource(R.drawable.icon_unfold);
            my_message_layout.setBackgroundResource(R.drawable.bg);
        } else {
            image_view_unfold.setImageResource(R.drawable.icon_unfold_day);
            text_view_many_message.setTextColor(getResources().getColor(R.color.tag_little_text_day));
            seperator1.setBackgroundColor(getResources().getColor(R.color.tag_little_text_day));
            seperator2.setBackgroundColor(getResources().getColor(R.color.tag_little_text_day));
            layout_total.setBackgroundResource(R.drawable.button_message_unfold_day);
            my_message_layout.setBackgroundResource(R.drawable.bg_day);
        }
		filter.addAction(ACTION_NEW_MESSAGE);
        filter.addAction("action_night_mode_changed");
		filter.addAction("action_font_color_changed");
		registerReceiver(updateReceiver, filter);
		mediaPlayerNotificationPlayer = MediaPlayer.create(this, R.raw.secret_newmessage);
		// The editor obtained here is the one addCommentDataToAllData later writes the merged JSON
		// with.
		editor = mSharedPreferences.edit();
		myMessageView = (MyListView)findViewById(R.id.my_message_list_view);
		image_hudong = (ImageView)findViewById(R.id.image_hudong);
		layout_hudong_empty = (RelativeLayout)findViewById(R.id.layout_hudong_empty);
		// The empty layout is shown in place of the list whenever the adapter has no rows.
		myMessageView.setEmptyView(layout_hudong_empty);
        myMessageView.addHeaderView(headerView);
        layout_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickUnfold();
            }
        });
		textViewLoadNone = (TextView)loadMoreView.findViewById(R.id.text_view_load_none);
		textViewLoadMore = (TextView)loadMoreView.findViewById(R.id.load_more_text_view);
		progressBarLoadMore = (ProgressBar)loadMoreView.findViewById(R.id.load_more_progressbar);
        if (!isNightMode) {
            textViewLoadNone.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            textViewLoadNone.setBackgroundColor(0);
            textViewLoadMore.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            textViewLoadMore.setBackgroundColor(0);
        }
		textViewLoadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadRemainItems();
			}
		});
		
		// The adapter shares the myMessageData list itself, so every change to that list must be
		// followed by notifyDataSetChanged.
		myMessageAdapter = new HudongMessageAdapter(getContext().getParent(),myMessageData);
		// This must run after the adapter is created, because resetMessageData notifies the
		// adapter and toggles layout_root.
		resetMessageData();
			
		// The header and footers are added before setAdapter, which older Android versions
		// require.
		myMessageView.addFooterView(loadMoreView);
		myMessageView.addFooterView(fakeView);
		
		myMessageView.setTag("message");
		myMessageView.setAdapter(myMessageAdapter);
        resetTextViewColor();
        resetNightMode(ThemeSettingActivity.isNightMode(getContext()));
		myMessageView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load the next page once the list is scrolled to its very bottom
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& (myMessageView.getHeight() == fakeView.getBottom())
						&& (has_next_page == 1) ) {
					// has_next_page turns to 0 after a page comes back empty, so reaching the
					// bottom then stops triggering loads.
					loadRemainItems();
				}
			}
		});
	}

	/**
	 * Loads the next page and appends it to the list. If the list size does not change, the footer
	 * switches to its none text. For example, 20 rows plus a page of 7 gives 27 rows and the
	 * button stays; a later empty page hides it.
	 */
	void loadRemainItems() {
		int oldCount = myMessageData.size();
		currentPage++;
		myMessageData.addAll(HuDongMessage.getMessageList(getContext(), currentPage));

		if(oldCount == myMessageData.size()){
			hideLoadMoreButton();
		}else{
			showLoadMoreButton();
		}
		myMessageAdapter.notifyDataSetChanged();
	}

    /**
     * The order matters: storage is merged first, so the reload that follows reads the combined
     * list.
     */
    private void onClickUnfold() {
        addCommentDataToAllData();
        resetMessageData();
    }

	public void initViews() {

	}

	/**
	 * The key is made per user by appending the user id, so each account keeps its own stored
	 * list.
	 */
	public static String getMessageTag(Context context){
		return MESSAGE_TAG + SecretApp.getUserId(context);
	}

    public static String getMessageTagComment(Context context){
        return MESSAGE_TAG_COMMENTS + SecretApp.getUserId(context);
    }

	/**
	 * Also makes the whole footer visible and hides the spinner, so only the tappable load-more
	 * text shows.
	 */
	public void showLoadMoreButton() {
		Log.d("more_debug", "has_more");
		has_next_page = 1;
		loadMoreView.setVisibility(View.VISIBLE);
		textViewLoadMore.setVisibility(View.VISIBLE);
		progressBarLoadMore.setVisibility(View.GONE);
		textViewLoadNone.setVisibility(View.GONE);
	}

	/**
	 * Leaves the footer itself visible and swaps the load-more text for the none text.
	 */
	public void hideLoadMoreButton() {
		Log.d("more_debug", "no_more");
		has_next_page = 0;
		textViewLoadNone.setVisibility(View.VISIBLE);
		progressBarLoadMore.setVisibility(View.GONE);
		textViewLoadMore.setVisibility(View.GONE);
	}
	
	/**
	 * Balances the registerReceiver call and the MediaPlayer.create call made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
		if (mediaPlayerNotificationPlayer != null) {
			mediaPlayerNotificationPlayer.release();
			mediaPlayerNotificationPlayer = null;
		}
		IS_RUNNING = false;
	}

	private void resetTextViewColor() {
		TextView[] changeColorTextViews = new TextView[]{
		};

		int[] oldColors = new int[]{
				Color.GRAY
		};
		SystemUtils.resetTextColor(this, changeColorTextViews, oldColors);
	}


	/**
	 * Registered for three actions, but only ACTION_NEW_MESSAGE causes a reload; the other two are
	 * received and ignored here.
	 */
	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (action.equals(ACTION_NEW_MESSAGE)) {
                resetMessageData();
            }
		}

	}

    /**
     * Both SDKs must see the result so they can complete the login they started. The Weibo handler
     * is checked for null first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTencent.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    /**
     * The header is shown only when the comment list holds at least FOLD_LEVEL entries.
     */
    public boolean hasHeader() {
        return myCommentMessageData.size() >= FOLD_LEVEL;
    }

    /**
     * Resets paging to page 0, clears both lists, and reloads the first page. The load-more button
     * is shown only when that page has exactly FOLD_LEVEL rows: 20 rows shows it, while 13 hides
     * it and stops scroll loading.
     */
    public void resetMessageData() {
        has_next_page = 1;
        currentPage = 0;
        myCommentMessageData.clear();
        myMessageData.clear();
        myMessageData.addAll(HuDongMessage.getMessageList(getContext(), 0));
        myMessageAdapter.notifyDataSetChanged();
        if(hasHeader()){
            layout_root.setVisibility(View.VISIBLE);
        }else{
            layout_root.setVisibility(View.GONE);
        }
        if(FOLD_LEVEL == myMessageData.size()){
            showLoadMoreButton();
        }else{
            hideLoadMoreButton();
        }
    }

    // Moves the folded comment messages in front of the stored message list
    private void addCommentDataToAllData() {

        JSONArray resultArray = new JSONArray();
        JSONArray commentArray;
        JSONArray metaArray;
        try {
            // A missing key reads as "[]", which parses to an empty array, so a missing key adds
            // nothing. Comments go first and then the existing messages: comments [c1,c2] and main
            // [m1] give [c1,c2,m1].
            commentArray = new JSONArray(mSharedPreferences.getString(getMessageTagComment(getContext()), "[]"));
            metaArray = new JSONArray(mSharedPreferences.getString(getMessageTag(getContext()), "[]"));
            for (int n = 0; n < commentArray.length(); n++) {
                resultArray.put(commentArray.get(n));
            }
            for (int n = 0; n < metaArray.length(); n++) {
                resultArray.put(metaArray.get(n));
            }
            editor.putString(getMessageTag(getContext()), resultArray.toString());
            // The comment key is emptied so the same comments cannot be merged in a second time.
            editor.putString(getMessageTagComment(getContext()), "[]");
            editor.commit();

        } catch (JSONException e) {
            // If either stored string fails to parse, the exception is thrown before any write, so
            // both keys keep their old values.
            e.printStackTrace();
        }
    }
}
