/*
 * Lets the user pick an article theme from a list the server provides. onCreate binds the views
 * and creates an adapter over the shared data list. loadData then fetches the tag list on a worker
 * thread and hands the parsed JSON to a Handler, which fills data and refreshes the list. A tap on
 * a row is handled in CheckThemeAdapter. The Next button calls sendBroadCast with "THEME" and
 * closes the screen, and the back area only closes it.
 */
package secret.app.publish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.Theme;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;

public class CheckThemeActivity extends DefaultActivity {

    CheckThemeAdapter checkThemeAdapter;
    ListView check_theme_list;
    RelativeLayout layout_back, layout_top, layout_check_theme, layout_next;
    TextView title;
    Button action_next;
    ImageButton return_back;
    /**
     * Themes shown by the list. The adapter holds this same list object, so items added here
     * appear after notifyDataSetChanged.
     */
    public ArrayList<Theme> data = new ArrayList<Theme>();
    private ProgressBar loading_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_theme);
        initView();
        loadData();
    }

    private void loadData() {
        // Created from onCreate, so messages are handled on the UI thread: the spinner is hidden,
        // what == 5 means failure, and any other value means obj holds a JSONObject.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loading_progressbar.setVisibility(View.GONE);
                if (msg.what == 5) {
                    onLoadFail();
                } else {
                    onLoadSuccess((JSONObject) msg.obj);
                }
            }
        };
        loading_progressbar.setVisibility(View.VISIBLE);
        // Cleared before fetching so that a reload does not duplicate entries.
        data.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                String resultString;
                // The request runs off the UI thread. A reply that fails to parse as JSON is
                // reported with what = 5, and a parsed one with what = 1.
                resultString = NetUtil.get(getContext(), Contants.BASE_URL_ARR, getURL());
                try {
                    JSONObject result;
                    result = new JSONObject(resultString);
                    msg.what = 1;
                    msg.obj = result;
                } catch (JSONException e) {
                    msg.what = 5;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void onLoadFail() {
        Toast.makeText(getContext(), getString(R.string.get_tag_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only err == 0 is accepted. Each element of the "data" array becomes a Theme through the
     * app's Gson and is appended, then the list redraws. Any other err shows the same toast as a
     * failed load.
     */
    private void onLoadSuccess(JSONObject object) {
        checkThemeAdapter.notifyDataSetChanged();
        if (object.optInt("err") == 0) {
            Gson gson = SystemUtils.getGson();
            for (int n = 0; n < object.optJSONArray("data").length(); n++) {
                data.add(gson.fromJson(object.optJSONArray("data").optJSONObject(n).toString(), Theme.class));
            }
            checkThemeAdapter.notifyDataSetChanged();
        } else {
            onLoadFail();
        }
    }

    /**
     * Path relative to the base URLs that NetUtil.get receives.
     */
    public String getURL() {
        return "article/get_tag_lists/";
    }

    /**
     * Called by the base activity with the current mode; only day mode restyles the spinner,
     * header, list and Next button.
     */
    @Override
    protected void resetNightMode(boolean isNightMode) {
        super.resetNightMode(isNightMode);
        if (!isNightMode) {
            loading_progressbar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_rotate_title_day));
            layout_check_theme.setBackgroundResource(R.drawable.article_row_bg_day);
            layout_top.setBackgroundResource(R.drawable.head_background_day);
            return_back.setBackgroundResource(R.drawable.back_day);
            title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
            check_theme_list.setBackgroundResource(R.drawable.article_row_bg_day);
            action_next.setBackgroundResource(R.drawable.head_background_day);
            action_next.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
        }
    }

    private void initView() {
        layout_check_theme = (RelativeLayout) findViewById(R.id.layout_check_theme);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        return_back = (ImageButton) findViewById(R.id.return_back);
        title = (TextView) findViewById(R.id.title);
        layout_next = (RelativeLayout) findViewById(R.id.layout_next);
        action_next = (Button) findViewById(R.id.action_next);

        // Makes the Next area visible on this screen.
        layout_next.setVisibility(View.VISIBLE);

        check_theme_list = (ListView) findViewById(R.id.check_theme_list);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        action_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBroadCast("THEME");
                finish();
            }
        });
        title.setText(R.string.check_theme);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        checkThemeAdapter = new CheckThemeAdapter(this, data);
        check_theme_list.setAdapter(checkThemeAdapter);
    }
}
