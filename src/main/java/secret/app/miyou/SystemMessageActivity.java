/*
 * A page listing cached system messages. resetData parses the "system_message_cache" JSON array
 * from the "secret_app" preferences into ConversationMessage items in data, which
 * SystemMessageAdapter shares and displays. It then chooses between the empty hint and the list in
 * the ViewSwitcher. Announcements are parsed once in onCreate from "tag_site_log_cache" and shared
 * with the adapter the same way. A receiver reloads data on either reset action and reapplies
 * styling on a night-mode change; it is registered in onCreate and unregistered in onDestroy.
 */
package secret.app.miyou;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.model.Announce;
import secret.app.model.ConversationMessage;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SystemUtils;

public class SystemMessageActivity extends Activity {
    /**
     * Preference key for the cached system-message array; resetData reads the same literal.
     */
    public static final String TAG_SYSTEM_MESSAGE_CACHE = "system_message_cache";
    /**
     * Matches the action MessageHandler broadcasts after editing the cache. This action and
     * ACTION_RESET_DATA_ONLY are handled the same way here.
     */
    public static final String ACTION_RESET_DATA = "action_system_message_reset_data";
    public static final String ACTION_RESET_DATA_ONLY = "action_system_message_reset_data_only";
    /**
     * Boolean preference set once the announce row is dismissed. When it is true, hasAnnounces
     * reports none even if announces are cached.
     */
    public static final String TAG_ANNOUNCE_REMOVED = "announce_removed";
    ListView listView;//消息列表界面
    SystemMessageAdapter adapter;
    public View layout_hint;
    /**
     * Child 0 is shown when there is nothing to list, and child 1 otherwise.
     */
    public ViewSwitcher viewSwithcer;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * The same list object the adapter holds, so resetData refills it in place instead of
     * replacing it.
     */
    List<ConversationMessage> data = new ArrayList<ConversationMessage>();
    private ArrayList<Announce> announces = new ArrayList<Announce>();
    TextView text_view_hint;
    IntentFilter intentFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        mSharedPreferences = getSharedPreferences("secret_app", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        //向系统置顶信息中添加数据
        announces.addAll(getAnnounces());

        listView = (ListView) findViewById(R.id.list_view_system_message);
        adapter = new SystemMessageAdapter(this, data, announces);
        listView.setAdapter(adapter);
        layout_hint = findViewById(R.id.layout_hint);
        viewSwithcer = (ViewSwitcher) findViewById(R.id.view_switcher);
        text_view_hint = (TextView) findViewById(R.id.text_view_hint);
        intentFilter = new IntentFilter(ACTION_RESET_DATA);
        intentFilter.addAction(ACTION_RESET_DATA_ONLY);
        intentFilter.addAction("action_night_mode_changed");
        registerReceiver(receiver, intentFilter);

        // Runs after the adapter and view switcher are assigned, since resetData uses both.
        resetData();
        if (!ThemeSettingActivity.isNightMode(getContext())) {
            text_view_hint.setTextColor(getResources().getColor(R.color.text_color));
            layout_hint.setBackgroundResource(R.drawable.dbsh);
        }
        resetTextViewColors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_RESET_DATA) || action.equals(ACTION_RESET_DATA_ONLY)) {
                resetData();
            } else if (action.equals("action_night_mode_changed")) {
                adapter.notifyDataSetChanged();
                if (!ThemeSettingActivity.isNightMode(getContext())) {
                    text_view_hint.setTextColor(getResources().getColor(R.color.text_color));
                    layout_hint.setBackgroundResource(R.drawable.dbsh);
                }
            }
        }
    };

    /**
     * Parses the cached JSON list with the app's Gson instance through an unchecked cast. The
     * default "[]" gives an empty list.
     */
    private ArrayList<Announce> getAnnounces() {
        String cached = mSharedPreferences.getString("tag_site_log_cache", "[]");
        Gson gson = SystemUtils.getGson();
        ArrayList<Announce> announces = new ArrayList<Announce>();
        announces.addAll((Collection<Announce>) gson.fromJson(cached, new TypeToken<List<Announce>>() {

        }.getType()));
        return announces;
    }

    /**
     * False once TAG_ANNOUNCE_REMOVED is set; otherwise true when at least one announce was
     * loaded.
     */
    private boolean hasAnnounces() {
        return mSharedPreferences.getBoolean(TAG_ANNOUNCE_REMOVED, false) ? false
                : (announces.size() > 0);
    }

    /**
     * True when any cached entry has message_type 1, the type addHelloMessage writes. Callers need
     * no instance. A parse failure is logged and gives false.
     */
    public static boolean isNeedToNotify(Context context) {
        try {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
            JSONArray array = new JSONArray(mSharedPreferences.getString(TAG_SYSTEM_MESSAGE_CACHE, "[]"));
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i).optInt("message_type") == 1) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void resetData() {
        try {
            JSONArray array = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
            // Cleared only after the parse succeeds, so malformed JSON leaves the previous items
            // in place.
            data.clear();
            for (int i = 0; i < array.length(); i++) {
                ConversationMessage item = new ConversationMessage();
                JSONObject jsonObject = array.optJSONObject(i);
                // Missing keys give "" for strings and 0 for numbers.
                item.message = new SpannableStringBuilder(jsonObject.optString("message"));
                item.f_login = jsonObject.optString("f_login");
                item.f_original_login = jsonObject.optString("f_original_login");
                item.message_type = jsonObject.optInt("message_type");
                item.fid = jsonObject.optInt("fid");
                item.time = jsonObject.optLong("time");
                data.add(item);
            }
            adapter.notifyDataSetChanged();

            // The list stays visible while an announce row exists, even with no messages. For
            // example, zero cached messages plus one announce still shows child 1.
            if (hasAnnounces()) {
                viewSwithcer.setDisplayedChild(1);
            } else {
                if (data.size() == 0) {
                    viewSwithcer.setDisplayedChild(0);
                } else {
                    viewSwithcer.setDisplayedChild(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showEmptyHint() {
        viewSwithcer.setDisplayedChild(0);
    }

    public void hideEmptyHint() {
        viewSwithcer.setDisplayedChild(1);
    }

    /**
     * Pairs the hint text with gray for SystemUtils.resetTextColor.
     */
    void resetTextViewColors() {
        TextView[] changeColorTextViews = new TextView[]{
                text_view_hint
        };
        int[] oldColors = new int[]{
                (Color.GRAY)
        };
        SystemUtils.resetTextColor(this, changeColorTextViews, oldColors);
    }

    /**
     * Returns the activity itself; it is used for the night-mode checks.
     */
    public Context getContext() {
        return this;
    }
}
