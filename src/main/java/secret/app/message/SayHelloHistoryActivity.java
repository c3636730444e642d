/*
 * Shows a paged history of cached say-hello messages. It reads the JSON array stored under
 * system_message_cache in the secret_app preferences and keeps only entries with message_type 1.
 * Pages of ARTICLE_ONE_PAGE entries go into a data list that the SayHelloAdapter shares. resetData
 * loads page 0 from scratch, and loadRemainingItems appends the next page, either from the
 * footer's load-more button or when a scroll reaches the bottom of the list. After each load the
 * footer shows either the load-more button or the empty hint, depending on hasMore. A matching
 * activity result deletes one sender's entries from the cache and reloads.
 */
package secret.app.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.ConversationMessage;

public class SayHelloHistoryActivity extends DefaultActivity{
    SayHelloAdapter adapter;
    private RelativeLayout emptyHintLayout;
    private LinearLayout loading;
    private View loadmore;
    /**
     * True only when the last load added items and the total is a whole multiple of
     * ARTICLE_ONE_PAGE, meaning the last page came back full. It gates scroll-triggered loading.
     */
    private boolean hasMore;
    private boolean isLoadingMore;
    private TextView emptyHint;
    protected View list_footer;
    private TextView text_view_load_more;
    ListView list_view;
    View fakeView;
    View layout_root,layout_top;
    ImageButton return_back;

    /**
     * The adapter holds this same list object, so every change here must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<ConversationMessage> data = new ArrayList<>();
    /**
     * Zero-based index of the last page loaded. Page n covers filtered entries n*30 up to
     * (n+1)*30.
     */
    int page = 0;
    public static final int ARTICLE_ONE_PAGE = 30;
    private TextView  title;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_say_hello);
        initViews();
        // initViews must run first, since resetData notifies the adapter that initViews creates.
        resetData();
    }

    private void resetData() {
        page = 0;
        data.clear();
        // Read after the clear, so oldCount is always 0 here. The test below reduces to: page 0
        // returned something and its size is a multiple of 30.
        int oldCount = data.size();
        data.addAll(getSayHelloMessages(getContext(), page));
        if (oldCount!= data.size() && data.size() % ARTICLE_ONE_PAGE == 0) {
            hasMore = true;
            showLoadMoreButton();
        } else {
            hasMore = false;
            hideLoadMoreButton();
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        layout_top = findViewById(R.id.layout_top);
        title = (TextView) findViewById(R.id.title);
        layout_root = findViewById(R.id.layout_root);
        return_back = (ImageButton) findViewById(R.id.return_back);
//加载更多 add on
        list_footer = LayoutInflater.from(this).inflate(R.layout.load_more,null);
        list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.load_more,null);
        text_view_load_more = (TextView)list_footer.findViewById(R.id.text_view_load_more);
        // The footer starts hidden, and only loadingMore makes it visible, so the button and hint
        // inside it appear only after that.
        list_footer.setVisibility(View.GONE);

        emptyHintLayout = (RelativeLayout) list_footer.findViewById(R.id.empty_hint_layout);
        loadmore =  list_footer.findViewById(R.id.loadmore);
        loading = (LinearLayout)  list_footer.findViewById(R.id.loading);
        loadmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadRemainingItems();

            }


        });

        loadmore.setVisibility(View.GONE);
        emptyHint = (TextView)  list_footer.findViewById(R.id.empty_hint);
        emptyHint.setVisibility(View.GONE);
        emptyHint.setText(R.string.none_to_load_more);
        emptyHint.setText(R.string.none_to_load_more_comments);



        fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        list_view = (ListView) findViewById(R.id.list_view);//--list_footer 加载更多
        // The load-more footer comes first, then an empty view. The scroll listener uses the empty
        // view's bottom edge to tell that the list is scrolled to its very end.
        list_view.addFooterView(list_footer);
        list_view.addFooterView(fakeView);
        adapter = new SayHelloAdapter(getContext(), data);
        list_view.setAdapter(adapter);

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SayHelloHistoryActivity.this.finish();
            }
        });


        title.setText(getString(R.string.say_hello_title));

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滚动到列表底部时
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && list_view.getHeight() == fakeView.getBottom()) {
                    // Reached when the last row (footers included) is on screen and the empty
                    // footer's bottom sits exactly at the list height. onScroll can fire many
                    // times while at the bottom, and each such call with hasMore true loads one
                    // more page.
                    onPreLoadingMore();
                    if (hasMore) {
                        // loadingMore shows the footer with its spinner. loadRemainingItems then
                        // runs synchronously on this thread and swaps the spinner for the button
                        // or the hint.
                        loadingMore();
                        loadRemainingItems();
                    }



                }
            }
        });

    }
    /**
     * Shared by the load-more button and the scroll listener. It advances page before reading, so
     * it fetches the next slice, and it appends instead of replacing.
     */
    private void loadRemainingItems() {
        page++;
        int oldCount = data.size();
        data.addAll(getSayHelloMessages(getContext(), page));
        afterLoadMore();
        // With 65 matching messages, page 0 gives 30 (30 % 30 == 0, more) and page 1 brings the
        // total to 60 (more). Page 2 adds 5 to reach 65, so hasMore turns false. With exactly 60,
        // page 2 returns an empty slice, the count is unchanged, and hasMore also turns false.
        if (oldCount!= data.size() && data.size() % ARTICLE_ONE_PAGE == 0) {
            hasMore = true;
            showLoadMoreButton();
        } else {
            hasMore = false;
            hideLoadMoreButton();
        }
        adapter.notifyDataSetChanged();
    }



    /**
     * Re-reads and re-filters the whole cached array on every call, then returns the requested
     * window. If the stored string is not a JSON array, the exception is printed and the filtered
     * list stays empty.
     */
    public List<ConversationMessage> getSayHelloMessages(Context context,int page) {
        ArrayList<ConversationMessage> data = new ArrayList<>();



        SharedPreferences mSharedPreferences;
        mSharedPreferences = context.getSharedPreferences(
                "secret_app", Context.MODE_PRIVATE);
        try{
            JSONArray array;
            array = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
            LogD("system message hello history: "+array.toString());
            data.clear();
            for (int n = 0; n < array.length(); n++) {
                JSONObject jsonObject = array.optJSONObject(n);
                if(jsonObject.optInt("message_type") == 1){
                    ConversationMessage item = new ConversationMessage();
                    item.message =new  SpannableStringBuilder(jsonObject.optString("message"));
                    item.f_login = jsonObject.optString("f_login");
                    item.f_original_login = jsonObject.optString("f_original_login");
                    item.message_type = jsonObject.optInt("message_type");
                    item.fid = jsonObject.optInt("fid");
                    item.time = jsonObject.optLong("time");
                    item.reference = jsonObject.optString("reference");
                    item.avatar = jsonObject.optString("avatar");
                    data.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For page 2, start is 60 and end is 90, and end is clamped to the list size. So 65
        // entries return indices 60 to 64.
        int start = page * ARTICLE_ONE_PAGE;
        int end = start + ARTICLE_ONE_PAGE;
        if(data.size()<=end) {
            end = data.size();
        }
        // The result is a view over this local list, and callers copy its elements into their own
        // list with addAll.
        return data.subList(start, end);
    }






    /**
     * Empty hook, called on every bottom-reached scroll before the hasMore check.
     */
    protected void onPreLoadingMore() {}

    public void loadingMore() {
        isLoadingMore = true;
        list_footer.setVisibility(View.VISIBLE);
        loadmore.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Footer state when another page may exist: the button is shown, and the spinner and empty
     * hint are hidden.
     */
    private void showLoadMoreButton() {
        loadmore.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        loadmore.setVisibility(View.VISIBLE);
        emptyHintLayout.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);
    }

    /**
     * Footer state when nothing more is left: the button and spinner are hidden, and the empty
     * hint and its layout are shown.
     */
    private void hideLoadMoreButton() {
        loadmore.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        emptyHint.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        loadmore.setVisibility(View.GONE);
        emptyHintLayout.setVisibility(View.VISIBLE);
    }













    public void afterLoadMore() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 500 with result code 200 carries the affected user's id in the user_id
        // extra. That sender's cached messages are then dropped.
        if (requestCode == 500 && resultCode == 200){
            int fid = data.getIntExtra("user_id",0);
            removeUsersMessage(fid);
        }
    }

    /**
     * Rewrites system_message_cache keeping every entry whose fid differs, commits synchronously,
     * then reloads from page 0. Paging therefore restarts over the shortened list.
     */
    private void removeUsersMessage(int fid) {
        try {
            JSONArray resultArray = new JSONArray();
            JSONArray array;
            array = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
            for (int n = 0; n < array.length(); n++) {
                JSONObject item = array.optJSONObject(n);
                if (fid != item.optInt("fid"))
                    resultArray.put(item);
            }

            editor.putString("system_message_cache", resultArray.toString());
            editor.commit();

            resetData();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void resetNightMode(boolean isNightMode) {
        super.resetNightMode(isNightMode);
        // Swaps the header colour and the drawables between night and day resources.
        if (isNightMode) {
            title.setTextColor(getContext().getResources().getColor(R.color.text_tittle));
            layout_top.setBackgroundResource(R.drawable.head_background);
            return_back.setBackgroundResource(R.drawable.back);
            layout_root.setBackgroundResource(R.drawable.bg);
        } else {
            title.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
            layout_top.setBackgroundResource(R.drawable.head_background_day);
            return_back.setBackgroundResource(R.drawable.back_day);
            layout_root.setBackgroundResource(R.drawable.bg_day);
        }
    }
}
