/*
 * Shows a paged list of nearby users, loaded from a location-based endpoint and filterable by
 * gender. getData reloads page 1 and replaces the list, while loadMore appends the next page when
 * the list is scrolled to its bottom footer. Both requests build their query with getURL, which
 * reads the current page, filterStatus and the stored location. Both feed fillDataSource, which
 * parses each JSON item into a NearUser and refreshes the adapter. A generation counter lets a
 * refresh supersede any load-more still in flight, and oldItemNumber records whether the last page
 * added rows.
 */
package secret.app.near;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.NearUser;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.Contants;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;
import secret.app.utils.ui.GenderSelectionListener;

public class NearAllActivity extends DefaultActivity {

	/**
	 * The adapter is built on this same list, so fillDataSource adds to it in place and then calls
	 * notifyDataSetChanged rather than replacing it.
	 */
	public ArrayList<NearUser> data = new ArrayList<NearUser>();

	View layout_filter_button;
	private View fakeView;
	private View image_button_filter;
	RelativeLayout layout_back;
	RelativeLayout layout_top;
	/**
	 * Adapter count taken before the latest load. If it still equals the count after a response,
	 * that page added no rows, and the footer then shows the empty hint instead of load-more.
	 */
	int oldItemNumber;
	ImageButton return_back;
	ListView list_view;
	NearAdapter nearAdapter;
	TextView title;
	SharedPreferences mSharedPreferences;
	private RelativeLayout loadmore;
	private LinearLayout loading;
	private boolean isLoadingMore = false;
	/**
	 * The 1-based page number sent to the server. getData resets it to 1, and loadMore increments
	 * it before building the URL.
	 */
	private int page = 0;
	/**
	 * Bumped by every getData. A loadMore callback whose captured value no longer matches belongs
	 * to a superseded list and is ignored.
	 */
	private int requestGeneration = 0;
	private LinearLayout list_footer;
	private TextView text_view_load_more;
	private TextView text_view_loading;
	private ImageButton action_next;
	private RelativeLayout empty_hint_layout;
	private ProgressBar loadingProgressBar;
	private TextView emptyHint;
	private ProgressBar loadmoreProgressBar;
	/**
	 * 100 adds filter=male and 101 adds filter=female to the URL; 102, the default, or any other
	 * value sends no filter.
	 */
	public int filterStatus = 102;
	private TextView text_view_filter;
	private ImageView image_view_bg;
	private ProgressBar loading_progressbar;
	private ImageView refresh_image_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_detail);
		initViews();
		// Runs after initViews because the request callbacks and refresh() touch the views it
		// looks up.
		getData();
	}

	/**
	 * With isClear the list is emptied and oldItemNumber reset to 0 before parsing, so the new
	 * page replaces the old rows; otherwise items are appended.
	 */
	private void fillDataSource(JSONObject response, boolean isClear) {
		Log.d("near_debug",response.toString());
		if (isClear) {
			data.clear();
			oldItemNumber = 0;
		}
		// This local array shadows the field, which is why the rows are added through this.data.
		JSONArray data = response.optJSONArray("list");
		for (int n = 0; n < data.length(); n++) { 
			JSONObject item = data.optJSONObject(n);
			Gson gson = SystemUtils.getGson();
			NearUser user = gson.fromJson(item.toString(), NearUser.class);
			this.data.add(user);
		}
		nearAdapter.notifyDataSetChanged();
		if (isClear) {
			// Scrolls back to the top only on a fresh load, leaving the position alone when a page
			// is appended.
			this.list_view.setSelection(0);
		}
	}

	public String getURL() {

		// Latitude and longitude are appended as returned by Contants, without encoding.
		StringBuilder url = new StringBuilder("lbs/api/near_user/page/"
				+ this.page + "/?latitude=" + Contants.getLatitude(getContext()) + "&longitude="
				+ Contants.getLongitude(getContext()));

		if (this.filterStatus == 100) {
			url.append("&filter=male");
		} else if (this.filterStatus == 101) {
			url.append("&filter=female");
		}

		// Province, city and district are each sent only when non-null and non-empty, and each
		// value is Base64-encoded before it is appended.
		if (Contants.getProvince(getContext()) != null && Contants.getProvince(getContext()).length() > 0) {
			url.append("&province=").append(Base64.encode(Contants.getProvince(getContext())));
		}

		if (Contants.getCity(getContext()) != null && Contants.getCity(getContext()).length() > 0) {
			url.append("&city=").append(Base64.encode(Contants.getCity(getContext())));
		}
		
		if (Contants.getDistrict(getContext()) != null && Contants.getDistrict(getContext()).length() > 0) {
			url.append("&district=").append(Base64.encode(Contants.getDistrict(getContext())));
		}
		Log.d("near_url", url.toString());
		return url.toString();
	}

	protected void getData() {
		// Set before getURL is called, so a refresh always asks for page 1 whatever page had been
		// reached.
		page = 1;
		// Invalidates any loadMore still in flight: its success and onFinish return early, and its
		// failure handlers leave page alone.
		requestGeneration++;
		refresh();
		SecretClient.getNearUser(this.getContext(), getURL(),
				new SimpleJSONResponseHandler() {

					@Override
					public void success(JSONObject response) {
						fillDataSource(response, true);
						loading_progressbar.setVisibility(View.GONE);
						refresh_image_view.setVisibility(View.VISIBLE);
						if (isNeedToShowLoadMoreButton()) {
							// oldItemNumber was reset to 0 by fillDataSource. For example, a
							// response with 15 users gives 0 != 15, so load-more is shown, while
							// an empty list shows the empty hint.
							if (oldItemNumber != nearAdapter.getCount()) {
								showLoadMoreButton();
							} else {
								hideLoadMoreButton();
							}
						} else {
							hideLoadMoreButton();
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
						loadmore.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						loadmoreProgressBar.setVisibility(View.GONE);
						loading_progressbar.setVisibility(View.GONE);
						refresh_image_view.setVisibility(View.VISIBLE);
						// The waiting dialog is shown by showFilterDialog, so it is dismissed here
						// once the filtered reload finishes, whether it succeeded or not.
						if (waitingDialog.isShowing()) {
							waitingDialog.dismiss();
						}
					}
				});
	}

	protected void loadMore() {
		// Incremented before getURL so this request asks for the next page, e.g. 2 after the first
		// load, and set back if the request fails.
		page++;
		// Captured so that the callbacks can tell whether a refresh has started since this request
		// was sent.
		final int generation = requestGeneration;
		// Also acts as a guard for onScroll: until this request adds rows, the count equals
		// oldItemNumber, so scrolling does not start another loadMore.
		oldItemNumber = nearAdapter.getCount();
		loadmore.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		loadmoreProgressBar.setVisibility(View.VISIBLE);
		SecretClient.getNearUser(this.getContext(), getURL(),
				new SimpleJSONResponseHandler() {

					@Override
					public void success(JSONObject response) {
						// A stale page must not be appended to a list that getData has since
						// replaced.
						if (generation != requestGeneration) {
							return;
						}
						fillDataSource(response, false);
						if (isNeedToShowLoadMoreButton()) {
							if (oldItemNumber != nearAdapter.getCount()) {
								showLoadMoreButton();
							} else {
								hideLoadMoreButton();
							}
						} else {
							hideLoadMoreButton();
						}
					}

					@Override
					public void networkFail() {
						if (generation == requestGeneration) {
							// Only the current request rolls page back. For example, page 3 fails
							// and page returns to 2, so the next loadMore asks for 3 again. A
							// stale request leaves page alone, so it cannot pull a refreshed page
							// 1 down to 0.
							page--;
						}
					}

					@Override
					public void logicalFail(int errCode) {
						if (generation == requestGeneration) {
							page--;
						}
					}

					@Override
					public void onFinish() {
						// Leaves the footer to the newer request so that its loading state is not
						// cleared early.
						if (generation != requestGeneration) {
							return;
						}
						loadmore.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						loadmoreProgressBar.setVisibility(View.GONE);
					}
				});
		
	}

	protected String getTitleText() {
		return getString(R.string.near_all);
	}

	private void initViews() {
		mSharedPreferences = getSharedPreferences("secret_app", 0);
		boolean result = mSharedPreferences.getBoolean("tag_is_night_mode",
				false);
		return_back = (ImageButton) findViewById(R.id.return_back);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		this.layout_filter_button = findViewById(R.id.layout_filter_button);
		this.image_button_filter = findViewById(R.id.image_button_filter);
		this.text_view_filter = (TextView) findViewById(R.id.text_view_filter);
		this.image_view_bg = (ImageView) findViewById(R.id.image_view_bg);

		title = (TextView) this.findViewById(R.id.title);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		this.refresh_image_view = (ImageView) this
				.findViewById(R.id.refresh_image_view);
		// When night mode is off, the day drawables and colours are swapped in here; with night
		// mode on, only the background is set.
		if(result){
			image_view_bg.setBackgroundResource(R.drawable.bg);
		}
		else{
			image_view_bg.setBackgroundResource(R.drawable.bg_day);
			text_view_filter.setTextColor(getResources().getColor(R.color.comment_title_bg_day));
			image_button_filter.setBackgroundResource(R.drawable.check_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			return_back.setBackgroundResource(R.drawable.back_day);
			title.setTextColor(getResources().getColor(R.color.comment_title_bg_day));
			refresh_image_view.setBackgroundResource(R.drawable.button_refresh_day);
			loading_progressbar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.loading_rotate_day));
		}
		
		title.setText(this.getTitleText());
		list_view = (ListView) findViewById(R.id.list_view);
		nearAdapter = new NearAdapter(this, data);
		
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		// The footer is inflated without a parent and then attached through addFooterView.
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.load_more, null);
		text_view_loading = (TextView) list_footer
				.findViewById(R.id.text_view_loading);
		text_view_load_more = (TextView) list_footer
				.findViewById(R.id.text_view_load_more);
		action_next = (ImageButton) findViewById(R.id.action_next);
		empty_hint_layout = (RelativeLayout) list_footer
				.findViewById(R.id.empty_hint_layout);
		loadmore = (RelativeLayout) list_footer.findViewById(R.id.loadmore);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		loadmoreProgressBar = (ProgressBar) list_footer
				.findViewById(R.id.loadmore_progressbar);
		emptyHint = (TextView) list_footer.findViewById(R.id.empty_hint);
		emptyHint.setText(R.string.none_to_load_more);
		text_view_load_more.setVisibility(View.VISIBLE);
		text_view_loading.setVisibility(View.VISIBLE);
		emptyHint.setVisibility(View.VISIBLE);
		// Second footer, placed last. onScroll compares its bottom with the list height to detect
		// that the list is scrolled fully to the end.
		fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
		
		// Both footers are added before setAdapter, an order that ListView on older Android
		// versions requires.
		list_view.addFooterView(list_footer, null, true);
		list_view.addFooterView(fakeView);
		
		list_view.setAdapter(this.nearAdapter);
		
		this.layout_filter_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showFilterDialog();
			}
		});
		
		this.refresh_image_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The fakeView check means the last footer is fully on screen, not merely that the
				// last row is partly visible.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& list_view.getHeight() == fakeView.getBottom()
						&& !isLoadingMore) {
					// 满足上面的这三个条件就是下拉到ListView的底部
					if (HttpUtils_2.isNetworkConnected(getApplicationContext())) {
						if (isNeedToShowLoadMoreButton()) {
							// Loads only if the previous load added rows. The same check holds off
							// repeat calls while a request is pending, because loadMore has
							// already set oldItemNumber to the current count.
							if (oldItemNumber != nearAdapter.getCount()) {
								loadMore();
							}
						}
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.err_network),
								Toast.LENGTH_LONG).show();
						// With no network, the load-more footer is shown instead of starting a
						// request.
						showLoadMoreButton();
					}
				}
			}
		});
		// The footer starts with neither load-more nor the empty hint showing; getData's response
		// decides which one appears.
		loadmore.setVisibility(View.GONE);
		empty_hint_layout.setVisibility(View.GONE);
	}

	@Override
	protected void resetNightMode(boolean isNightMode) {
		super.resetNightMode(isNightMode);
		if (isNightMode) {
			// A gender filter (100 or 101) uses the "after" filter icon in both themes, which
			// marks that a filter is active.
			if(filterStatus == 100 || filterStatus == 101){
				image_button_filter.setBackgroundResource(R.drawable.check_after_night);
			}else{
				image_button_filter.setBackgroundResource(R.drawable.check_night);
			}
		
		} else {
			text_view_loading.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view_load_more.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			emptyHint.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			// Colour 0 is fully transparent, which clears the footer backgrounds in day mode.
			loadmore.setBackgroundColor(0);
			empty_hint_layout.setBackgroundColor(0);
			loading.setBackgroundColor(0);
			if(filterStatus == 100 || filterStatus == 101){
				image_button_filter.setBackgroundResource(R.drawable.check_after_day);
			}else{
				image_button_filter.setBackgroundResource(R.drawable.check_day);
			}
		}

	}

	/**
	 * Load-more and the empty hint share the footer, so only one of them is shown at a time.
	 */
	private void showLoadMoreButton() {
		loadmore.setVisibility(View.VISIBLE);
		empty_hint_layout.setVisibility(View.GONE);
	}

	private void hideLoadMoreButton() {
		loadmore.setVisibility(View.GONE);
		empty_hint_layout.setVisibility(View.VISIBLE);
	}
	
	private void refresh() {
		this.loading_progressbar.setVisibility(View.VISIBLE);
		this.refresh_image_view.setVisibility(View.GONE);
	}
	
	/**
	 * Returns true, so each caller's decision rests only on the oldItemNumber comparison.
	 */
	private boolean isNeedToShowLoadMoreButton() {
		return true;
	}
	
	public void showFilterDialog() {
		   DialogUtils.showGenderSelection(getContext(), this.filterStatus, new GenderSelectionListener() {
			
			@Override
			public void onSelect(int gender) {
				// Assigned before getData, so that getURL builds the reload with the newly chosen
				// filter.
				filterStatus = gender;
				waitingDialog.show();
				getData();
				if(ThemeSettingActivity.isNightMode(getContext())){
					if(filterStatus == 100 || filterStatus == 101){
						image_button_filter.setBackgroundResource(R.drawable.check_after_night);
					}else{
						image_button_filter.setBackgroundResource(R.drawable.check_night);
					}
				
				}else{
					if(filterStatus == 100 || filterStatus == 101){
						image_button_filter.setBackgroundResource(R.drawable.check_after_day);
					}else{
						image_button_filter.setBackgroundResource(R.drawable.check_day);
					}
				}
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
}
