/*
 * Shows a pull-to-refresh list of HotUser entries fetched with SecretClient.day_or_week for the
 * "week" period. onCreate themes the screen from the tag_is_night_mode preference and attaches a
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

public class HotWeekUserActivity extends DefaultActivity {

	PullToRefreshListView listView;
	ImageView image_unattention;
	RelativeLayout layout_hot_week;
	/**
	 * Shared by reference with the adapter; the loaders change it in place and then call
	 * notifyDataSetChanged.
	 */
	List<HotUser> data = new ArrayList<HotUser>();
	HotUserAdapter hotUserAdapter;
	boolean hasMore;
	/**
	 * Number of the last page merged into data. LoadRemainData requests page + 1 and raises page
	 * only on success, so a failed request repeats the same page number.
	 */
	int page = 1;
	/**
	 * Starts at 1, so the first pull-up asks for page 2. LoadRemainData changes it and a pull-down
	 * resets it to 1; a value of 0 stops further page requests.
	 */
	int has_next_page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_week_list);
		boolean result = getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean("tag_is_night_mode", false);
	    image_unattention = (ImageView)findViewById(R.id.image_unattention);
	    layout_hot_week = (RelativeLayout)findViewById(R.id.layout_hot_week);
		
		if (result) {
			layout_hot_week.setBackgroundResource(R.drawable.bg);
			image_unattention.setBackgroundResource(R.drawable.un_attention);
		}else {
			layout_hot_week.setBackgroundResource(R.drawable.bg_day);
			image_unattention.setBackgroundResource(R.drawable.un_atention_day);
		}
		
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		hotUserAdapter = new HotUserAdapter(this, data);
		listView.setAdapter(hotUserAdapter);
		// While the adapter has no rows, this image is shown in place of the list.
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
					// The pull-up indicator is ended right after an empty background step, before
					// LoadRemainData's response arrives.
					new FinishRefresh().execute();
				} else if (has_next_page == 0) {
					new FinishRefresh().execute();
				}
			}
		});
		LoadNetData();
	}
	
	private void LoadNetData() {
		SecretClient.day_or_week(getContext(), "week", page,  				
				new SimpleJSONResponseHandler() {
			@Override
			public void success(JSONObject response) {
				// Cleared before err is checked, so a response with a non-zero err removes the
				// rows already held.
				data.clear();
				if (response.optInt("err") == 0) {
					Gson gson = SystemUtils.getGson();
					data.addAll((List<HotUser>) gson.fromJson(response.optJSONArray("list").toString(), new TypeToken<List<HotUser>>(){}.getType()));					
					if (data.size() ==30) {
						hasMore = true;
					} else {
						hasMore = false;
					}
				
					// Both calls sit inside the err check, so they run only when err is 0; the
					// failure callbacks below end the refresh on their own.
					hotUserAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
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
		SecretClient.day_or_week(getContext(), "week", page + 1,  				
				new SimpleJSONResponseHandler() {
			@Override
			public void success(JSONObject response) {
				if (response.optInt("err") == 0) {
					Gson gson = SystemUtils.getGson();
					
					try {
						// A missing has_next_page makes getInt throw; the trace is printed and the
						// flag keeps its value.
						has_next_page = response.getInt("has_next_page");
					} catch (JSONException e) {
						e.printStackTrace();
					}										
					
					int oldCount = data.size();
					data.addAll((List<HotUser>) gson.fromJson(response.optJSONArray("list").toString(), new TypeToken<List<HotUser>>(){}.getType()));					
					if (data.size() == oldCount) {
						hasMore = false;
					}
					// For example, page 1 requested page 2 and becomes 2, so the next pull-up
					// requests 3.
					page += 1;
				
					hotUserAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void networkFail() {
				// Failures leave page and data unchanged and leave the indicator alone, since
				// FinishRefresh has already ended it.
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
	 * AsyncTask with no background work, used only so that onRefreshComplete runs in onPostExecute
	 * on the main thread after the pull-up callback returns.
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
