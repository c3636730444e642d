/*
 * Shows the user's saved drafts and keeps them newest first as one Gson JSON array under
 * TAG_DRAFTS_LIST in the "secret_app" preferences. Every change rewrites the whole array. The
 * static helpers getDrafts, saveData and addToDrafts read, overwrite or prepend without an
 * instance. The open activity loads the array into drafts, the same list its DraftAdapter shows.
 * Registered broadcasts drive later changes: a finished publish reloads the list, and remove or
 * update actions act on the list index the adapter passed to the Publish screen. An update moves
 * the edited draft to the front and stamps it with the current time in seconds.
 */
package secret.app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.Draft;
import secret.app.utils.SystemUtils;

public class DraftsActivity extends DefaultActivity {

    public static final String TAG_DRAFTS_LIST = "tag_drafts_list";
    public static final String ACTION_REMOVE_DRAFT = "action_remove_draft";
    public static final String ACTION_UPDATE_DRAFT = "action_update_draft";

    public static final String EXTRA_DRAFT_REASON = "extra_draft_reason";
    /**
     * Request code the adapter passes when it opens the Publish screen for a draft.
     */
    public static final int REQUEST_CODE_PUBLISH = 100;

    View return_back, layout_top;
    TextView titleTextView;
    Button button_right;

    ListView list_view;
    View layout_empty_hint;
    TextView text_view_empty_hint;
    DraftAdapter adapter;

    /**
     * Edit-mode flag read by DraftAdapter.getView to show or hide each row's delete button.
     */
    public boolean isNeedToShowDelete = false;

    /**
     * Owned here and handed to the adapter by reference, so both always see the same entries.
     */
    ArrayList<Draft> drafts = new ArrayList<Draft>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.resetNightMode(this);
        setContentView(R.layout.activity_drafts);
        // The adapter must exist before initViews, which attaches it to the list and calls
        // notifyDataSetChanged through resetData.
        adapter = new DraftAdapter(this, drafts);
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_night_mode_changed");
        intentFilter.addAction(ACTION_REMOVE_DRAFT);
        intentFilter.addAction(ACTION_UPDATE_DRAFT);
        intentFilter.addAction("action_publish_finished");
        // Registered for the whole life of the activity and unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);
        resetTextViewColors();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initViews() {

        // The day-mode colors below depend on this stored flag; when it is true the layout's own
        // colors stay.
        boolean result = getSharedPreferences("secret_app",
                MODE_PRIVATE).getBoolean("tag_is_night_mode", false);

        return_back = findViewById(R.id.return_back);
        layout_top = findViewById(R.id.layout_top);
        titleTextView = (TextView) findViewById(R.id.title);
        list_view = (ListView) findViewById(R.id.list_view);
        layout_empty_hint = findViewById(R.id.layout_empty_hint);
        text_view_empty_hint = (TextView) findViewById(R.id.text_view_empty_hint);

        button_right = (Button) findViewById(R.id.button_right);

        // 日间模式下设置颜色
        if (!result) {
            layout_top.setBackgroundResource(R.drawable.head_background_day);
            titleTextView.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
            return_back.setBackgroundResource(R.drawable.back_day);
            button_right.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
            layout_empty_hint.setBackgroundResource(R.drawable.dbsh_day);
            text_view_empty_hint.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
        }

        button_right.setVisibility(View.VISIBLE);
        button_right.setText(R.string.edit);
        // Toggles edit mode: the label reads edit while the delete buttons are hidden and complete
        // while they are shown, and notifyDataSetChanged rebinds the rows so the buttons appear or
        // hide.
        button_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(isNeedToShowDelete){
                    button_right.setText(R.string.edit);
                }else{
                    button_right.setText(getString(R.string.complete));
                }
                isNeedToShowDelete = !isNeedToShowDelete;
                adapter.notifyDataSetChanged();
            }
        });

        titleTextView.setText(R.string.drafts);
        list_view.setAdapter(adapter);

        return_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        resetData();

        resetNightMode();
    }

    @Override
    protected void resetNightMode() {

    }

    private void resetData() {

        // mSharedPreferences is inherited from DefaultActivity. A missing key reads as "[]" and
        // yields an empty list, which shows the empty hint instead of the list.
        String cache = mSharedPreferences.getString(TAG_DRAFTS_LIST, "[]");
        Gson gson = SystemUtils.getGson(FieldNamingPolicy.IDENTITY);

        // Cleared and refilled in place rather than replaced, because the adapter holds this same
        // list object.
        drafts.clear();
        drafts.addAll(gson.<ArrayList<Draft>>fromJson(cache,
                new TypeToken<List<Draft>>() {
                }.getType()));
        if (drafts.size() == 0) {
            layout_empty_hint.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
        } else {
            layout_empty_hint.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the stored drafts into a fresh list; changes to that list are not stored unless it is
     * passed to saveData.
     */
    public static List<Draft> getDrafts(Context context) {

        List<Draft> drafts = new ArrayList<Draft>();
        String cache = context.getSharedPreferences ("secret_app",
                MODE_PRIVATE).getString(TAG_DRAFTS_LIST, "[]");
        Gson gson = SystemUtils.getGson(FieldNamingPolicy.IDENTITY);

        drafts.clear();
        drafts.addAll(gson.<ArrayList<Draft>>fromJson(cache,
                new TypeToken<List<Draft>>() {
                }.getType()));
        return drafts;
    }

    /**
     * Replaces the stored array with drafts in the given order, and commit writes it
     * synchronously.
     */
    public static void saveData(Context context, List<Draft> drafts){

        SharedPreferences sharedPreferences =
                context.getSharedPreferences("secret_app", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_DRAFTS_LIST, SystemUtils.getGson(FieldNamingPolicy.IDENTITY).toJson(drafts));
        editor.commit();
    }

    /**
     * Applies the same visibility rule as resetData, after a broadcast has changed the list size.
     */
    private void resetListViewVisibility() {

        if (drafts.size() == 0) {
            layout_empty_hint.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
        } else {
            layout_empty_hint.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("action_night_mode_changed")) {
                resetNightMode();
            } else if (intent.getAction().equals("action_publish_finished")) {
                // 更新列表
                resetData();
            } else if (intent.getAction().equals(ACTION_REMOVE_DRAFT)) {
                // A missing index extra reads as 0, the newest draft; an out-of-range index is
                // ignored with no change.
                int index = intent.getIntExtra("extra_draft_index", 0);
                if (index < 0 || index >= drafts.size()) {
                    return;
                }
                drafts.remove(index);
                adapter.notifyDataSetChanged();
                saveData(DraftsActivity.this, drafts);
                resetListViewVisibility();
            } else if (intent.getAction().equals(ACTION_UPDATE_DRAFT)) {
                // 更新列表
                int index = intent.getIntExtra("extra_draft_index", 0);
                String content = intent.getStringExtra("extra_content");
                String title = intent.getStringExtra("extra_title");
                // A missing reason extra reads as 100.
                int reason = intent.getIntExtra(EXTRA_DRAFT_REASON, 100);
                if (index < 0 || index >= drafts.size()) {
                    return;
                }
                Draft item = drafts.get(index);
                item.content = content;
                item.title = title;
                // Seconds from currentTimeMillis narrowed to int, so 5,000 ms becomes 5.
                item.time = (int) (System.currentTimeMillis() / 1000);
                item.reason = reason;
                // Moves the edited draft to the front: with [a, b, c] and index 2 the list becomes
                // [c, a, b].
                drafts.remove(index);
                drafts.add(0, item);
                adapter.notifyDataSetChanged();
                saveData(DraftsActivity.this, drafts);
                resetListViewVisibility();
            }
        }
    };

    @Override
    public void onResume() {

        // The screen background is reset through SystemUtils before the superclass resume runs.
        ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
        SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
        super.onResume();
    }

    /**
     * Works without an instance, so an open DraftsActivity holds its own list and shows the new
     * draft only after it reloads, as on the publish-finished broadcast.
     */
    public static void addToDrafts(Context context, String title, String content, int reason,
                                 int only_professor_visibile) {
        ArrayList<Draft> drafts = new ArrayList<>();
        Gson gson = SystemUtils.getGson(FieldNamingPolicy.IDENTITY);

        SharedPreferences sharedPreferences = context.getSharedPreferences("secret_app", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String cache = sharedPreferences.getString(DraftsActivity.TAG_DRAFTS_LIST, "[]");
        drafts.clear();
        drafts.addAll(gson.<ArrayList<Draft>>fromJson(cache,
                new TypeToken<List<Draft>>() {
                }.getType()));

        Draft item = new Draft();
        item.title = title;
        item.content = content;
        item.reason = reason;
        item.time = (int) (System.currentTimeMillis() / 1000);
        item.only_professor_visibile = only_professor_visibile;
        // Prepending keeps the stored array newest first; the new draft takes index 0 and every
        // existing index shifts up by one.
        drafts.add(0, item);
        editor.putString(TAG_DRAFTS_LIST, gson.toJson(drafts));
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    void resetTextViewColors() {

        TextView[] changeColorTextViews = {
                titleTextView
        };

        // Paired with titleTextView; 0xffffffff is opaque white in ARGB.
        int[] oldColors = {
                0xffffffff
        };

        SystemUtils.resetTextColor(this, changeColorTextViews, oldColors);
    }
}
