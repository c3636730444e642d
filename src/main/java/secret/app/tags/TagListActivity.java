/*
 * Shows the tag screen: a looping banner pager of focus tags in a list header, above a list of
 * followed and recommended tags. onCreate builds the views and the header pager. It then fills
 * everything from a reply cached in shared preferences and fetches a fresh one on a background
 * thread. onLoadSuccess parses either reply into the lists data, myData and top, and rebuilds the
 * banner pages. A timer asks a main-thread handler to advance the banner every five seconds, and
 * dispatchTouchEvent sends horizontal drags straight to the pager.
 */
package secret.app.tags;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.latest.TopicSearchActivity;
import secret.app.model.ArticleTag;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;

public class TagListActivity extends DefaultActivity {
	
	private ArrayList<View> bannerViews = new ArrayList<View>();
	private BannerPagerAdapter bannerPagerAdapter;
	private List<ArticleTag> myData = new ArrayList<ArticleTag>();
	public ArrayList<ArticleTag> data = new ArrayList<ArticleTag>();
	public ArrayList<ArticleTag> top = new ArrayList<ArticleTag>();
	private TagListAdapter adapter;
	ImageButton return_back;
	LinearLayout layout_tag;
	ImageButton return_search;
	RelativeLayout layout_top;
	RelativeLayout layout_back;
	RelativeLayout layout_tag_search;
	RelativeLayout layout_search;
	TextView title;
	ListView list_tag;
	TextView text_search;
	public static final String TAG_CACHE = "tag_tag_list_cache";
    private ProgressBar loading_progressbar;
	public static final int REQUEST_CODE_DETAIL = 100;
	LayoutInflater layoutInflater;
	View headerView;
	ViewPager viewPager;
	
	/**
	 * Pointer position at the previous event, and the absolute distance moved on each axis since
	 * the last ACTION_DOWN; all kept by dispatchTouchEvent.
	 */
	private float yLast;
	private float xLast;
	private float xDistance;
	private float yDistance;
	/**
	 * Set by the page listener when the pager starts a drag from rest, and cleared when it settles
	 * or refuses an event; while it is set, dispatchTouchEvent hands horizontal gestures to it.
	 */
	public View mTouchTarget;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The adapter starts tag details for result with REQUEST_CODE_DETAIL; the lists reload
		// only if the detail also answers with result code 100.
		if (requestCode == REQUEST_CODE_DETAIL && resultCode == REQUEST_CODE_DETAIL) {
			getData();
		}
	}
	
	
	protected String getTitleText() {
		return getString(R.string.all_tags);
	}


	@Override
	protected void resetNightMode(boolean isNightMode) {
		super.resetNightMode(isNightMode);	

		// Only day mode swaps the spinner drawable; night mode keeps the one from the layout.
		if(!isNightMode){
			loading_progressbar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_rotate_title_day));
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_list);
		
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		layout_tag = (LinearLayout) findViewById(R.id.layout_tag);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		return_back =  (ImageButton) findViewById(R.id.return_back);
		title = (TextView) findViewById(R.id.title);
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		return_search =  (ImageButton) findViewById(R.id.return_search);
		//获取LayoutInflater对象
		layoutInflater=LayoutInflater.from(TagListActivity.this);
		headerView = layoutInflater.inflate(R.layout.header_tag_list, null);
		// The header and the list adapter must exist before getCache runs below, because
		// onLoadSuccess uses viewPager, bannerPagerAdapter and adapter.
		header();
		list_tag = (ListView) findViewById(R.id.list_tag);
		list_tag.addHeaderView(headerView);
		adapter = new TagListAdapter(this, myData, data);
		list_tag.setAdapter(adapter);
        // Stays hidden until the handler in getData receives a reply, even when the cache has
        // already filled the adapter.
        list_tag.setVisibility(View.GONE);
		//定时任务：每隔5s切换广告栏
		task = new TimerTask() {
			public void run() {
				Message msg = new Message();
				// The timer runs on its own thread, so it only posts a message;
				// changeTopPageHandler was created on the main thread along with the activity, and
				// it moves the pager there.
				changeTopPageHandler.sendMessage(msg);
			}
		};
		// First tick after 5000 ms, then one every 5000 ms until onDestroy cancels the timer.
		timer.schedule(task, 5000, 5000);
		
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Shows the last stored reply at once; getData replaces it when the network answers.
		getCache();
		adapter.notifyDataSetChanged();
		getData();
		
        if (isNightMode()) {
			return_search.setBackgroundResource(R.drawable.icon_search_topic);
 		} else {
 			layout_tag.setBackgroundResource(R.drawable.bg_day);
 			layout_top.setBackgroundResource(R.drawable.head_background_day);
 			return_back.setBackgroundResource(R.drawable.back_day);
 			title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
 			return_search.setBackgroundResource(R.drawable.icon_search_topic_day);
 		}
        
		layout_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(TopicSearchActivity.class);
			}
		});
	}
    
	@TargetApi(11)
	public void header() {
		viewPager = (ViewPager) headerView.findViewById(R.id.viewPager);
		bannerPagerAdapter = new BannerPagerAdapter(getContext(), bannerViews, top);
		viewPager.setAdapter(bannerPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
	            private int mPreviousState = 0;  
				public void onPageSelected(int position) {
				}  
	              
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
	            }
	  
	            public void onPageScrollStateChanged(int state) {  
	            	// bannerViews holds a copy of the last banner at index 0 and a copy of the
	            	// first at the end; when a scroll rests on either copy, the pager jumps
	            	// without animation to the real page. With three banners the size is 5:
	            	// resting on 0 jumps to 3, and resting on 4 jumps to 1.
	            	if (state == ViewPager.SCROLL_STATE_IDLE) {
	                    if (viewPager.getCurrentItem() == 0) {
	                    	viewPager.setCurrentItem(bannerViews.size() - 2, false);
	                    } else if (viewPager.getCurrentItem() == bannerViews.size() - 1) {
	                    	viewPager.setCurrentItem(1, false);
	                    }
	                }
	            	// A drag that starts from rest hands the gesture to the pager; a settle or a
	            	// return to rest ends the hand-off.
	            	if(mPreviousState == ViewPager.SCROLL_STATE_IDLE){
        				if(state == ViewPager.SCROLL_STATE_DRAGGING){
        					mTouchTarget = viewPager;
        				}
        			} else if(state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING){
        				mTouchTarget = null;
        			}
	            	mPreviousState = state;
	            }  
	        });  
	}
	
	public void addCache(String response) {
		editor.putString(TAG_CACHE, response);
		editor.commit();
	}
	
	public void getCache() {
		// If the stored text is not a JSON object, the JSONException is only logged, and the lists
		// stay empty until getData answers.
		String cache = mSharedPreferences.getString(TAG_CACHE, "");
		try {
			onLoadSuccess(new JSONObject(cache));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void getData() {
		// Bound to the thread that calls getData, so onLoadSuccess runs there and not on the
		// worker thread below.
		final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on both success and failure, so the spinner always stops; a failure keeps
                // whatever was shown before, such as the cached reply.
                loading_progressbar.setVisibility(View.GONE);
                list_tag.setVisibility(View.VISIBLE);
				// 5 marks a failed load
				if (msg.what != 5) {
					onLoadSuccess((JSONObject) msg.obj);
				}
			}
	    };
        loading_progressbar.setVisibility(View.VISIBLE);
		new Thread (new Runnable() {
			public void run() {
				Message msg = new Message();
				// A blocking network call, hence the separate thread; a reply that is not a JSON
				// object yields what 5.
				String result = NetUtil.get(getContext(), Contants.BASE_URL_ARR, getURL());
				try {
					JSONObject object = new JSONObject(result);
					msg.what = 1;
					msg.obj = object;
				} catch (JSONException e) {
					msg.what = 5;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
		
		
	}
	
	public String getURL() {
		return "article/get_tag_lists/";
	}
	
	/**
	 * On a reply with err 0 all three lists are emptied first. They are the same instances the
	 * adapters hold, so they are refilled in place and only notified afterwards.
	 */
	private void onLoadSuccess(JSONObject object) {
		// optInt gives 0 when err is absent or not numeric, so such a reply counts as success; any
		// other code leaves all lists and the cache untouched.
		if(object.optInt("err")==0){
			data.clear();
			myData.clear();
			top.clear();
			Gson gson = SystemUtils.getGson();
			// The full reply is stored; a reply loaded from the cache writes the same text back.
			addCache(object.toString());
			// Each array is optional; a missing key leaves its list empty after the clear above.
			if (object.optJSONArray("data") != null) {
				for(int n=0; n<object.optJSONArray("data").length(); n++){
					data.add(gson.fromJson(object.optJSONArray("data").optJSONObject(n).toString(), ArticleTag.class));
				}
			}
			if (object.optJSONArray("my_data") != null) {
				for(int n=0; n<object.optJSONArray("my_data").length(); n++){
					myData.add(gson.fromJson(object.optJSONArray("my_data").optJSONObject(n).toString(), ArticleTag.class));
				}
			}
			if (object.optJSONArray("focus") != null) {
				for(int n=0; n<object.optJSONArray("focus").length(); n++){
					top.add(gson.fromJson(object.optJSONArray("focus").optJSONObject(n).toString(), ArticleTag.class));
				}
			}
            adapter.notifyDataSetChanged();

			bannerViews.clear();
			for (int n=0; n<top.size(); n++) { 
				bannerViews.add(getBannerView(top.get(n)));
				ImageView dotImageView = new ImageView(getContext());
				new LinearLayout.LayoutParams(
						SystemUtils.getPixels(getResources(), 12), SystemUtils.getPixels(getResources(), 12));
				int padding = SystemUtils.getPixels(getResources(), 3);
				dotImageView.setPadding(padding, padding, padding, padding);
				dotImageView.setImageResource(R.drawable.page_indicator_unfocused);
			}
			// With two or more banners, the last is put in front and the first at the end: focus
			// A,B,C gives pages C,A,B,C,A. A single banner gets no copies.
			if (top.size() >= 2) {
				bannerViews.add(0, getBannerView(top.get(top.size()-1)));
				bannerViews.add(bannerViews.size(), getBannerView(top.get(0)));
			}
			bannerPagerAdapter.notifyDataSetChanged();
			if (top.size() > 0) {
				// Index 1 is the first real banner once the loop copies exist.
				viewPager.setCurrentItem(1, false);
			}
        }
	}

	private View getBannerView(final ArticleTag banner) {
		// Shows the loading drawable until ImageLoader has fetched tag_image into the view.
		View bannerView = inflater.inflate(R.layout.banner_view, null);
		ImageView image_view = (ImageView) bannerView.findViewById(R.id.image_view);
		image_view.setImageResource(R.drawable.loading);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(banner.tag_image, image_view);
		bannerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                // Started without a result, so coming back from a banner's detail never triggers
                // the reload in onActivityResult.
                Intent intent=TagArticleListActivity.getIntent(getContext(), banner.id, banner.name, banner.content, banner.tag_info, banner.tag_image);
            	startActivity(intent);
			}
		});
		return bannerView;
	}
	
	TimerTask task;
	Timer timer = new Timer(true);

	Handler changeTopPageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On the end copy of the first banner, jump without animation to index 1, the real
			// first; otherwise animate one page forward.
			if (viewPager.getCurrentItem() == bannerViews.size() - 1) {
				viewPager.setCurrentItem(1, false);
			} else {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1), true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops further ticks and drops any queued page-change message, so nothing moves the pager
		// after destruction.
		timer.cancel();
		changeTopPageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
		       xDistance = yDistance = 0f;  
		       xLast = ev.getX();  
		       yLast = ev.getY();  
		  } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {  
		       final float curX = ev.getX();  
		       final float curY = ev.getY();  
		  
		       // Distances add up over the whole gesture: moves of (+20,+5) then (-10,+5) give x
		       // 30 and y 10, so the gesture counts as horizontal.
		       xDistance += Math.abs(curX - xLast);  
		       yDistance += Math.abs(curY - yLast);  
		       xLast = curX;  
		       yLast = curY;
		  
		  }
		// Only while the pager owns a drag and the gesture is more horizontal than vertical do
		// events skip normal dispatch and the ListView, going straight to the pager. If the pager
		// refuses an event, the hand-off ends and false is returned.
		if (mTouchTarget != null && xDistance > yDistance) {
			boolean handled = mTouchTarget.onTouchEvent(ev);
			if(!handled){
				mTouchTarget = null;
			}
			return handled;
		}  
		return super.dispatchTouchEvent(ev);
	}
	
}
