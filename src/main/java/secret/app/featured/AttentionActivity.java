/*
 * Shows a pull-to-refresh list of Profile entries fetched page by page with
 * SecretClient.attention_hot_comment, themed by the night-mode flag in the "secret_app"
 * preferences. The first load in onCreate, a pull-down and the "action_refresh_gender" broadcast
 * all set page to 1 and replace the list through LoadNetData. A pull-up appends the next page
 * through LoadRemainData while has_next_page is 1. The page, has_next_page and data fields are
 * shared between these network callbacks, and the adapter reads data directly.
 */
package secret.app.featured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.model.Profile;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;

public class AttentionActivity extends DefaultActivity {
    PullToRefreshListView listView;
    RelativeLayout attention_layout;
    ImageView image_unattention;
    int uid;
    /**
     * True after a reload that returned exactly 30 items, false after a reload of any other size
     * or an append that added nothing.
     */
    boolean hasMore;
    boolean isLoadingMore = false;
    int oldCommentNum = 0;
    int page = 1;
    /**
     * The adapter holds this same list object, so it is changed in place with clear and addAll,
     * followed by notifyDataSetChanged, and never reassigned.
     */
    List<Profile> data = new ArrayList<>();
    private AttentionAnswerAdapter adapter;
    int has_next_page = 1; // 1 表示有 0 表示无

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        SharedPreferences sf = getSharedPreferences("secret_app", Context.MODE_PRIVATE);
        boolean is_night_mode = sf.getBoolean("tag_is_night_mode", false);
        uid = SecretApp.getUserId(getContext());
        image_unattention = (ImageView) findViewById(R.id.image_unattention);
        attention_layout= (RelativeLayout) findViewById(R.id.attention_layout);
        if (is_night_mode) {
            attention_layout.setBackgroundResource(R.drawable.bg);
            image_unattention.setBackgroundResource(R.drawable.un_attention);
        } else {
            attention_layout.setBackgroundResource(R.drawable.bg_day);
            image_unattention.setBackgroundResource(R.drawable.un_atention_day);
        }
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // BOTH enables the pull-down gesture, which reloads, and the pull-up gesture, which
        // fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new AttentionAnswerAdapter(AttentionActivity.this, data);
        listView.setAdapter(adapter);
        // The unattention image replaces the list whenever the adapter reports zero items.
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
                // Only a LoadRemainData response updates has_next_page, and a pull-down resets it
                // to 1. Example: with page 1 loaded, a pull-up requests page 2, and if that
                // request hits networkFail, page falls back to 1.
                if(has_next_page == 1){
                    page ++;
                    LoadRemainData();
                    // The pull-up indicator is closed at once through an empty AsyncTask, without
                    // waiting for the response; LoadRemainData's onFinish does not close it.
                    new FinishRefresh().execute();
                } else if(has_next_page == 0){
                    new FinishRefresh().execute();
                }
            }
        });
        LoadNetData();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_gender");
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that is not registered throws.
        this.registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_refresh_gender")) {
                // This reload starts again from page 1, because LoadNetData replaces the list.
                page = 1;
                LoadNetData();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(receiver);

    }

    private void LoadNetData() {
        SecretClient.attention_hot_comment(getContext(), page, new SimpleJSONResponseHandler() {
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
                listView.onRefreshComplete();
            }

            @Override
            public void success(JSONObject response) {
                // data.clear runs before the err check, so every success callback drops the
                // previous items.
                data.clear();
                if (response.optInt("err") == 0) {
                    Gson gson = SystemUtils.getGson();
                    data.addAll((Collection<? extends Profile>) gson.fromJson(response.optJSONArray("list").toString(), new TypeToken<List<Profile>>() {
                    }.getType()));

                    // Example: a reload returning 30 items sets hasMore to true, while 29 or 31
                    // items set it to false.
                    if (data.size() == 30) {
                        hasMore = true;

                    } else {
                        hasMore = false;
                    }

                    adapter.notifyDataSetChanged();
                    // The indicator is closed here when err is 0, and in onFinish in every case.
                    listView.onRefreshComplete();
                }
            }
        });

    }

    private void LoadRemainData() {
        SecretClient.attention_hot_comment(getContext(), page, new SimpleJSONResponseHandler() {
            @Override
            public void networkFail() {
                // Undoes the page++ from onPullUpToRefresh so the next pull-up asks for the same
                // page again. logicalFail does not undo it.
                page--;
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

            @Override
            public void success(JSONObject response) {
                if (response.optInt("err") == 0) {
                    Gson gson = SystemUtils.getGson();
                    try {
                        // If the key is missing, has_next_page keeps its old value. Once it is 0,
                        // later pull-ups only close the indicator until a pull-down resets it.
                        has_next_page = response.getInt("has_next_page");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The count before the append shows whether the page was empty. Example: 30
                    // items before and 30 after sets hasMore to false.
                    int oldCount = data.size();

                    data.addAll((Collection<? extends Profile>) gson.fromJson(response.optJSONArray("list").toString(), new TypeToken<List<Profile>>() {
                    }.getType()));

                    if (data.size() == oldCount) {
                        hasMore = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

   
    /**
     * Does no background work. It only makes onRefreshComplete run in onPostExecute on the main
     * thread, after the refresh listener has returned.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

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
