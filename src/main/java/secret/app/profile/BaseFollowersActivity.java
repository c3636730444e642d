/*
 * Shows a paged list of users in a ListView, loading page 1 on creation and later pages when the
 * user scrolls to the end or taps the footer. Subclasses supply the title, the empty texts and the
 * request path for each page. Results arrive in SimpleJSONResponseHandler callbacks, which append
 * NearUser items to the data list that FollowerAdapter reads directly. The fields page, hasMore
 * and isLoadingMore carry paging state between the first load, later loads and the scroll
 * listener. loadingMore, afterLoadMore and hideLoadMoreButton switch the footer between its
 * progress, load-more and end states.
 */
package secret.app.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.NearUser;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;

public abstract class BaseFollowersActivity extends DefaultActivity {

	private RelativeLayout layout_top;
	private TextView title;
	private ImageButton return_back;
	private ListView list_view;
	private FollowerAdapter adapter;
	private View list_footer;
	private View fakeView;
	private ProgressBar load_more_progressbar;
	private TextView load_more_text_view;
	private TextView text_view_load_none;
	/**
	 * Set in loadingMore and cleared in afterLoadMore; the scroll listener checks it because
	 * onScroll fires repeatedly and must not start a second request while one runs.
	 */
	boolean isLoadingMore;
	/**
	 * Last requested page. Example: after page 1, a scroll requests page 2; if that fails, page
	 * drops back to 1, so the next scroll asks for page 2 again.
	 */
	int page = 1;
	List<NearUser> data = new ArrayList<NearUser>();
	private RelativeLayout layout_empty;
	private ImageView image_empty;
	private TextView text_empty;
	private View profile_linerLayout;
	/**
	 * False until the first load returns fewer users than its total; LoadRemainData and the footer
	 * click do nothing while it is false.
	 */
	boolean hasMore;
	/**
	 * While it stays 0, the scroll check below passes only once at least one user is listed.
	 */
	int oldCommentNum = 0;
	private boolean loadFinished = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_followers);
		// initViews must run before LoadNetData, whose callbacks use the footer views it sets up.
		initViews();
		LoadNetData();
	}
	private boolean isNeedToShowLoadMoreButton() {
		return true;
	}
	/**
	 * Night mode recolours only the footer texts and the empty-state image and text; day mode also
	 * restyles the page background, header, title and back button.
	 */
	@Override
	protected void resetNightMode(boolean isNightMode) {
		super.resetNightMode(isNightMode);
		if(isNightMode){
			load_more_text_view.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg));
			text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg));
			load_more_text_view.setBackgroundColor(Color.TRANSPARENT);
			text_view_load_none.setBackgroundColor(Color.TRANSPARENT);
			image_empty.setBackgroundResource(R.drawable.un_attention);
			text_empty.setTextColor(getContext().getResources().getColor(R.color.text_empty));
		}else{
			profile_linerLayout.setBackgroundResource(R.drawable.bg_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			return_back.setBackgroundResource(R.drawable.back_day);
			load_more_text_view.setTextColor(getContext().getResources().getColor(R.color.empty_hint_view_day));
			text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.empty_hint_view_day));
			load_more_text_view.setBackgroundResource(R.drawable.bg_day);
			text_view_load_none.setBackgroundResource(R.drawable.bg_day);
			image_empty.setBackgroundResource(R.drawable.un_atention_day);
			text_empty.setTextColor(getContext().getResources().getColor(R.color.text_empty_day));
		}
	}
	void initViews() {
		profile_linerLayout = findViewById(R.id.profile_LinerLayout);
		layout_top = (RelativeLayout)findViewById(R.id.layout_top);
		title = (TextView)findViewById(R.id.title);
		return_back = (ImageButton)findViewById(R.id.return_back);
		View layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		title.setText(getTitleText());

		list_view = (ListView) findViewById(R.id.list_view);
		adapter = new FollowerAdapter(this, data);
		// 带有加载更多的listfooter
		list_footer = LayoutInflater.from(this).inflate(
				R.layout.my_tiddings_load_more, null);
		list_footer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				if (hasMore) {
					LoadRemainData();
				}
			}
		});

		// fakeView is the last footer; when its bottom edge matches the list height, the scroll
		// listener knows the list is scrolled fully to the end.
		fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);

		load_more_text_view = (TextView) list_footer
				.findViewById(R.id.load_more_text_view);
		load_more_progressbar = (ProgressBar) list_footer
				.findViewById(R.id.load_more_progressbar);
		text_view_load_none = (TextView) list_footer
				.findViewById(R.id.text_view_load_none);
		list_view.addFooterView(list_footer);
		list_view.addFooterView(fakeView);
		layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
		image_empty = (ImageView) findViewById(R.id.image_empty);
		text_empty = (TextView) findViewById(R.id.text_empty);
		text_empty.setText(getEmptyText());
		list_view.setEmptyView(layout_empty);
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// A load starts only when the last row is visible, fakeView sits flush with the
				// list's bottom and no request is running.
				int listHeight = list_view.getHeight();
				int fakeHeight = fakeView.getBottom();
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& (listHeight == fakeHeight) && !isLoadingMore) {
					// When offline, a toast is shown instead of a request and the paging state
					// stays as it is.
					if (!HttpUtils_2.isNetworkConnected(getApplicationContext())) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.err_network),
								Toast.LENGTH_LONG).show();
						showLoadMoreButton();
					} else {
						if (isNeedToShowLoadMoreButton()) {
							if (oldCommentNum != adapter.getCount()) {
								LoadRemainData();
							}
						}
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
		list_view.setAdapter(adapter);
	}

	private void LoadRemainData() {

		if (hasMore) {
			// Raised before the request so getURL sees the new page; both failure callbacks lower
			// it again.
			page++;

			loadingMore();
			loadFinished = false;
			SecretClient.base_get_attention_users(getContext(), getURL(page), new SimpleJSONResponseHandler() {
				@Override
				public void onFinish() {
				}

				@Override
				public void success(JSONObject response) {

					afterLoadMore();
					loadFinished = true;
					if (response.optInt("err") == 0) {
						Gson gson = SystemUtils.getGson();
						// Comparing sizes before and after appending detects an empty page: 20
						// users before and 20 after ends paging.
						int oldCount = data.size();
						data.addAll((List<NearUser>) gson.fromJson(
								response.optJSONArray("list")
								.toString(),
								new TypeToken<List<NearUser>>() {
								}.getType()));
						if(data.size() == oldCount){
							hasMore = false;
							hideLoadMoreButton();
						}
						adapter.notifyDataSetChanged();
					}
				}
				@Override
				public void networkFail() {
					page--;
					afterLoadMore();
					loadFinished = true;
					
				}
				@Override
				public void logicalFail(int errCode) {
					page--;
					afterLoadMore();
					loadFinished = true;
					
				}
			});
		}
	}

	private void showLoadMoreButton() {
	}

	private void hideListFooter() {
		list_footer.setVisibility(View.GONE);
	}

	/**
	 * Loads page 1 and decides whether more pages exist by comparing the list size with the
	 * response's total.
	 */
	private void LoadNetData() {

		hideListFooter();
		loadFinished = false;
		page = 1;
		loadingMore();
		loadFinished = false;
		SecretClient.base_get_attention_users(getContext(), getURL(page), new SimpleJSONResponseHandler() {
			@Override
			public void onFinish() {
			}

			@Override
			public void success(JSONObject response) {

				// afterLoadMore must run first: it sets the footer text to the end string, which
				// the empty case below then replaces with getEmptyHint.
				afterLoadMore();
				loadFinished = true;
				if (response.optInt("err") == 0) {
					Gson gson = SystemUtils.getGson();
					int total = response.optInt("total");
					data.addAll((List<NearUser>) gson.fromJson(
							response.optJSONArray("list")
							.toString(),
							new TypeToken<List<NearUser>>() {
							}.getType()));
					// Example: a total of 25 with 20 users received leaves hasMore true; a total
					// of 3 with 3 received ends paging at once.
					if(data.size() == total){
						hasMore = false;
						hideLoadMoreButton();
					}else{
						hasMore = true;
					}
					// An empty result shows the empty hint on a transparent background; otherwise
					// the end text gets the end-of-list background, each in night or day colours.
					if(data.size()==0){
						if(ThemeSettingActivity.isNightMode(getContext())){
							text_view_load_none.setBackgroundColor(Color.TRANSPARENT);
							text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.text_color));
						}else{
							text_view_load_none.setBackgroundColor(Color.TRANSPARENT);
							text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
						}
						text_view_load_none.setText(getEmptyHint());
					}else{
						if(ThemeSettingActivity.isNightMode(getContext())){
							text_view_load_none.setBackgroundResource(R.drawable.eng_bg_night);
							text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.end_text_color_night));
						}else{
							text_view_load_none.setBackgroundResource(R.drawable.eng_bg);
							text_view_load_none.setTextColor(getContext().getResources().getColor(R.color.end_text_color_day));
						}
					}
					
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void networkFail() {
				// page is not restored here because it is already 1, and hasMore keeps its earlier
				// value.
				afterLoadMore();
				loadFinished = true;
				
			}
			@Override
			public void logicalFail(int errCode) {
				afterLoadMore();
				loadFinished = true;
				
			}
		});
	}

	public void loadingMore() {
		list_footer.setVisibility(View.VISIBLE);
		isLoadingMore = true;
		load_more_text_view.setVisibility(View.INVISIBLE);
		load_more_progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs after every outcome and clears isLoadingMore, so scrolling can trigger the next load.
	 */
	public void afterLoadMore() {
		isLoadingMore = false;
		list_footer.setVisibility(View.VISIBLE);
		load_more_text_view.setVisibility(View.VISIBLE);
		load_more_progressbar.setVisibility(View.INVISIBLE);
		text_view_load_none.setText(R.string.none_to_load_more);
	}
	/**
	 * 隐藏加载更多
	 */
	protected void hideLoadMoreButton() {

		// The footer stays visible with only the end text shown, and hasMore turns false so
		// neither scrolling nor tapping requests more.
		list_footer.setVisibility(View.VISIBLE);
		hasMore = false;
		text_view_load_none.setVisibility(View.VISIBLE);
		load_more_text_view.setVisibility(View.INVISIBLE);
		load_more_progressbar.setVisibility(View.INVISIBLE);
		text_view_load_none.setText(R.string.none_to_load_more);
	}
	public abstract String getTitleText();
	public abstract String getURL(int page);
	public abstract String getEmptyText();
	public abstract String getEmptyHint();
}
