/*
 * Shows psychologists in a list with pull-to-refresh and loads more pages on scroll. LoadNetData
 * asks SecretClient.doctor_list for page `page`. A refresh (clearFirst) restarts at page 1 and
 * replaces the rows; otherwise the new rows are appended. The page counter, hasMore and
 * isLoadingMore are shared by the scroll listener, the response handler and the footer helpers. A
 * non-empty page advances the counter and allows more paging, while an empty page ends it and
 * shows the "none" text.
 */
package secret.app.psychologist;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.Psychologist;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.PullToRefreshBase;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.ui.PullToRefreshListView;

public class PsychologistAllActivity extends DefaultActivity {
	PullToRefreshListView list_view_psy;
	PsychologistAdapter psychologistAdapter;
	/**
	 * The adapter holds this same list, so changes here show up after notifyDataSetChanged.
	 */
	public ArrayList<Psychologist> data = new ArrayList<Psychologist>();
	SharedPreferences mSharedPreferences;
	/**
	 * The next page to request: it is reset to 1 on refresh and advanced only when a response
	 * holds at least one doctor.
	 */
	int page = 1;
	boolean isLoadingMore = false;
	/**
	 * Starts false, so scrolling cannot trigger paging until a response has returned a non-empty
	 * page.
	 */
	boolean hasMore = false;
	protected ProgressBar load_more_progressbar;
	protected TextView load_more_text_view;
	protected TextView text_view_load_none;
	protected View list_footer;
	private View footer_layout_main;
	/**
	 * An empty footer below list_footer; the scroll listener compares its bottom with the list
	 * height to tell that the list is scrolled to its very end.
	 */
	private View fakeView;
	 private ListView articleActualListView;
	 private View background;
	 RelativeLayout psy_top_layout;
	 RelativeLayout layout_back_psy;
	 ImageButton return_back_psy;
	 TextView title;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psychologist_list);
		psychologistAdapter = new PsychologistAdapter(this, data);
		background = findViewById(R.id.layout_root);
		mSharedPreferences = getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
		boolean isNightMode = mSharedPreferences.getBoolean("tag_is_night_mode",
				false);
		list_footer = LayoutInflater.from(this).inflate(
				R.layout.my_tiddings_load_more, null);
		footer_layout_main = list_footer.findViewById(R.id.layout_main);
		// Kept hidden until the first request finishes and onFinish shows it, so no load-more
		// state appears before any data.
		footer_layout_main.setVisibility(View.GONE);
		load_more_text_view = (TextView) list_footer
				.findViewById(R.id.load_more_text_view);
		load_more_progressbar = (ProgressBar) list_footer
				.findViewById(R.id.load_more_progressbar);
		text_view_load_none = (TextView) list_footer
				.findViewById(R.id.text_view_load_none);
		text_view_load_none.setVisibility(View.GONE);
		list_view_psy = (PullToRefreshListView) findViewById(R.id.list_view_psy);
		list_view_psy.setPullToRefreshEnabled(true);
		fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view,
				null);
		articleActualListView = list_view_psy.getRefreshableView();
		// Footers are added before the adapter is set, an order older Android versions require for
		// addFooterView.
		articleActualListView.addFooterView(list_footer);
		articleActualListView.addFooterView(fakeView);
		list_view_psy.getRefreshableView().setAdapter(psychologistAdapter);
		final View text_view_update_time = list_view_psy
				.getHeaderLayout().textViewUpdateTime;
		// Turns off the "last updated" line in the pull header.
		list_view_psy.getHeaderLayout().hasUpdateTime = false;
		text_view_update_time.setVisibility(View.GONE);

		list_view_psy
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onPreRefresh() {
					}

					@Override
					public void onRefresh() {
						LoadNetData(true);
					}
				});
		list_view_psy.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the footer is fully scrolled into view
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// This check passes only when the last footer's bottom edge meets the list's
					// bottom edge; for example, a list height of 1200 and a fakeView bottom of
					// 1200 trigger a load, but a partly visible footer does not.
					if (articleActualListView.getHeight() == fakeView
							.getBottom()) {
						
						// Blocks repeated requests while onScroll keeps firing. It is cleared when
						// the request ends.
						if (!isLoadingMore) {
							if (HttpUtils_2
									.isNetworkConnected(getApplicationContext())) {
								// When hasMore is false (no page loaded yet, or the last page was
								// empty), nothing is requested.
								if (hasMore) {
									loadingMore();
									LoadNetData(false);
								}
							} else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.err_network),
										Toast.LENGTH_LONG).show();
								// This also sets hasMore to true, so a later scroll with the
								// network back will request a page.
								showLoadMoreButton();
							}
						}
					}
				}
			}
		});
		psy_top_layout = (RelativeLayout) findViewById(R.id.psy_top_layout);
		layout_back_psy = (RelativeLayout) findViewById(R.id.layout_back_psy);
		return_back_psy = (ImageButton) findViewById(R.id.return_back_psy);
		title = (TextView) findViewById(R.id.title);
		if (!isNightMode) {
			psy_top_layout
					.setBackgroundResource(R.drawable.head_background_day);
			return_back_psy
					.setImageResource(R.drawable.back_day);
			title.setTextColor(getResources().getColor(R.color.comment_title_bg_day));
		}
		layout_back_psy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The first load fetches page 1 and replaces the (empty) list.
		LoadNetData(true);
	}

	/**
	 * The rows are cleared only on success, so a failed refresh keeps the old ones. Example: after
	 * pages 1 and 2, page is 3; a refresh sets it to 1, success clears the list, adds page 1 and
	 * leaves page at 2.
	 */
	void LoadNetData(final boolean clearFirst) {
		if (clearFirst) {
			page = 1;
		}
		SecretClient.doctor_list(getContext(), page,
				new SimpleJSONResponseHandler() {

					@Override
					public void success(JSONObject response) {
						LogD(response.toString());
						if (clearFirst) {
							data.clear();
						}

						Gson gson = new Gson();
						// A non-empty page advances the counter and re-enables paging; an empty
						// page marks the end and shows the "none" text.
						if(response.optJSONArray("doctors").length()>0){
							page++;
							showLoadMoreButton();
						}else{
							hideLoadMoreButton();
						}
						
						// Gson parses the same "doctors" field as text, and the result is appended
						// after any clear above.
						data.addAll((Collection<Psychologist>) gson.fromJson(
								response.optString("doctors"),
								new TypeToken<List<Psychologist>>() {
								}.getType()));
						psychologistAdapter.notifyDataSetChanged();
					}

					@Override
					public void networkFail() {
						// Only load-more requests reset the flag and spinner here; hasMore keeps
						// its value, so the next scroll to the end retries the same page.
						if (!clearFirst) {
							isLoadingMore = false;
							afterLoadMore();
						}
					}

					@Override
					public void logicalFail(int errCode) {
						if (!clearFirst) {
							isLoadingMore = false;
							afterLoadMore();
						}
					}

					@Override
					public void onFinish() {
						// Shows the footer and closes the pull indicator when a pull started this
						// request.
						footer_layout_main.setVisibility(View.VISIBLE);
						if (list_view_psy.isRefreshing()) {
							list_view_psy.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Sets the guard before the request is sent and swaps the footer text for a spinner.
	 */
	public void loadingMore() {
		isLoadingMore = true;
		list_footer.setVisibility(View.VISIBLE);
		load_more_text_view.setVisibility(View.INVISIBLE);
		load_more_progressbar.setVisibility(View.VISIBLE);
		text_view_load_none.setVisibility(View.GONE);
	}

	/**
	 * Restores the footer text without changing hasMore.
	 */
	public void afterLoadMore() {
		load_more_text_view.setVisibility(View.VISIBLE);
		load_more_progressbar.setVisibility(View.INVISIBLE);
	}

	protected void showLoadMoreButton() {
		hasMore = true;
		isLoadingMore = false;
		list_footer.setVisibility(View.VISIBLE);
		load_more_text_view.setVisibility(View.VISIBLE);
		load_more_progressbar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Ends paging: with hasMore false, the scroll listener sends no further requests.
	 */
	protected void hideLoadMoreButton() {
		hasMore = false;
		isLoadingMore = false;
		text_view_load_none.setVisibility(View.VISIBLE);
		load_more_text_view.setVisibility(View.GONE);
		load_more_progressbar.setVisibility(View.GONE);
	}

	@Override
	protected void resetNightMode(boolean isNightMode) {
		super.resetNightMode(isNightMode);
		if (isNightMode) {
			background.setBackgroundResource(R.drawable.bg);
			load_more_text_view.setTextColor(getContext().getResources()
					.getColor(R.color.text_color));
			text_view_load_none.setTextColor(getContext().getResources()
					.getColor(R.color.text_color));
			// A colour of 0 is fully transparent, which clears the footer text backgrounds in
			// night mode.
			load_more_text_view.setBackgroundColor(0);
			text_view_load_none.setBackgroundColor(0);
			title.setTextColor(getResources().getColor(R.color.text_tittle));
		} else {
			background.setBackgroundResource(R.drawable.bg_day);
			load_more_text_view.setTextColor(getContext().getResources()
					.getColor(R.color.text_color_day));
			text_view_load_none.setTextColor(getContext().getResources()
					.getColor(R.color.text_color_day));
			load_more_text_view.setBackgroundResource(R.drawable.bg_day);
			text_view_load_none.setBackgroundResource(R.drawable.bg_day);
			title.setTextColor(getResources().getColor(R.color.text_color_title_day));
		}

	}

}
