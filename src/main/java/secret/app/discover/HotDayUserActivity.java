/*
 * Shows a pull-to-refresh list of HotUser entries fetched with SecretClient.day_or_week for the
 * "day" period. onCreate themes the screen from the tag_is_night_mode preference and attaches a
 * HotUserAdapter to the same data list that the loaders fill. It then calls LoadNetData for page
 * 1. A pull-down resets page and has_next_page and reloads page 1. A pull-up calls LoadRemainData,
 * which appends the next page and advances page, while FinishRefresh ends the indicator on the
 * main thread.
 */
package secret.app.discover;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.HotUser;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;

public class HotDayUserActivity extends DefaultActivity{
	PullToRefreshListView listView;
	ImageView image_unattention;
	RelativeLayout layout_hot_day;
	/**
	 * The adapter holds this same list object, so the loaders change it in place and then call
	 * notifyDataSetChanged rather than handing the adapter a new list.
	 */
	List<HotUser> data = new ArrayList<HotUser>();
	HotUserAdapter hotUserAdapter;
	boolean hasMore;
	/**
	 * Number of the last page merged into data. LoadRemainData asks for page + 1 and raises page
	 * only on success, so a failed request is retried with the same number on the next pull-up.
	 */
	int page = 1;
	/**
	 * 1 means another page may be requested. LoadRemainData updates it from the response's
	 * has_next_page field, and a pull-down resets it to 1. It starts at 1, so the first pull-up asks for page 2.
	 */
	int has_next_page = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_day_list);
		boolean result = getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean("tag_is_night_mode", false);
	    image_unattention = (ImageView)findViewById(R.id.image_unattention);
	    layout_hot_day = (RelativeLayout)findViewById(R.id.layout_hot_day);
		if (result) {
			layout_hot_day.setBackgroundResource(R.drawable.bg);
			image_unattention.setBackgroundResource(R.drawable.un_attention);
		}else {
			layout_hot_day.setBackgroundResource(R.drawable.bg_day);
			image_unattention.setBackgroundResource(R.drawable.un_atention_day);
		}
		
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		hotUserAdapter = new HotUserAdapter(this, data);
		listView.setAdapter(hotUserAdapter);
		listView.setEmptyView(image_unattention);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				has_next_page = 1;
				LoadNetData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (has_next_page == 1) {
					LoadRemainData();
					// FinishRefresh ends the pull-up indicator right after an empty background
					// step, without waiting for LoadRemainData's response; the new rows appear
					// later, when that request succeeds.
					new FinishRefresh().execute();
				} else if (has_next_page == 0) {
					new FinishRefresh().execute();
				}
			}
		});
		LoadNetData();
	}
	
	private void LoadNetData() {
		SecretClient.day_or_week(getContext(), "day", page,  				
				new SimpleJSONResponseHandler() {
			@Override
			public void success(JSONObject response) {
				// The list is cleared before err is checked, so a response with a non-zero err
				// leaves it empty and the empty-view image shows.
				data.clear();
				if (response.optInt("err") == 0) {
					Gson gson = SystemUtils.getGson();
					data.addAll((List<HotUser>) gson.fromJson(response.optJSONArray("list").toString(), new TypeToken<List<HotUser>>(){}.getType()));					
					if (data.size() ==30) {
						hasMore = true;
					} else {
						hasMore = false;
					}
				
				}
				hotUserAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void networkFail() {
				listView.onRefreshComplete();
				if (data.size() == 0) {
				}
			}

			@Override
			public void logicalFail(int errCode) {
				listView.onRefreshComplete();
				if (data.size() == 0) {
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}
	
	private void LoadRemainData() {
		SecretClient.day_or_week(getContext(), "day", page + 1,  				
				new SimpleJSONResponseHandler() {
			@Override
			public void success(JSONObject response) {
				if (response.optInt("err") == 0) {
					Gson gson = SystemUtils.getGson();
					
					try {
						// If the response has no has_next_page, getInt throws, the trace is
						// printed and the flag keeps its current value, so pull-ups keep
						// requesting pages.
						has_next_page = response.getInt("has_next_page");
					} catch (JSONException e) {
						e.printStackTrace();
					}										
					
					int oldCount = data.size();
					data.addAll((List<HotUser>) gson.fromJson(response.optJSONArray("list").toString(), new TypeToken<List<HotUser>>(){}.getType()));					
					if (data.size() == oldCount) {
						hasMore = false;
					}
					// Advance only after a successful page: from page 1 the request was for page
					// 2, page becomes 2, and the next pull-up requests 3.
					page += 1;
				
					hotUserAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void networkFail() {
				if (data.size() == 0) {
				}
			}

			@Override
			public void logicalFail(int errCode) {
				if (data.size() == 0) {
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}
	
	/**
	 * AsyncTask with no background work, used so that onRefreshComplete runs in onPostExecute on
	 * the main thread after the current pull-up callback has returned.
	 */
	private class FinishRefresh extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}			
		@Override			
		protected void onPostExecute(Void result) {				
			listView.onRefreshComplete();		
			}
		}	
}
