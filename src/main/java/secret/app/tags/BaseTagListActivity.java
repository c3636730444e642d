/*
 * Shows a list of tags fetched from the server. onCreate builds the views and wires the shared
 * data list into a NewTagAdapter, then getData starts a background thread that fetches getURL()
 * and posts the parsed JSON back to a main-thread Handler. onLoadSuccess appends each element of
 * the "data" array to that same list, then refreshes the adapter and the empty hint, so the list
 * only changes on the main thread. Subclasses supply the URL and may hide the top bar or the
 * search button through hasNavigation and hasNextButton.
 */
package secret.app.tags;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.latest.TopicSearchActivity;
import secret.app.model.ArticleTag;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;

public abstract class BaseTagListActivity extends DefaultActivity {

	/**
	 * Shared by reference with the adapter, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	public ArrayList<ArticleTag> data = new ArrayList<ArticleTag>();
	NewTagAdapter adapter;
	ListView list_view;
	View layout_empty;
	View layout_next;
	TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_detail);
		// initViews must run before getData, because the load callbacks use adapter and
		// layout_empty, which initViews assigns.
		initViews();
		getData();
	}

	private void onLoadSuccess(JSONObject jsonObject) {
		adapter.notifyDataSetChanged();

		// optInt yields 0 when "err" is absent, so a reply without that field counts as success.
		if (jsonObject.optInt("err") == 0) {
			Gson gson = SystemUtils.getGson();
			// Each element is turned back into a string and mapped to an ArticleTag by Gson. Rows
			// are appended, and the list holds only this load because getData cleared it first.
			for (int n = 0; n < jsonObject.optJSONArray("data").length(); n++) {
				data.add(gson.fromJson(jsonObject.optJSONArray("data")
						.optJSONObject(n).toString(), ArticleTag.class));
			}
			adapter.notifyDataSetChanged();
			resetEmptyHint();
		} else {
			onLoadFail();
		}
	}

	private void onLoadFail() {
		Toast.makeText(getContext(), getString(R.string.get_tag_error),
				Toast.LENGTH_SHORT).show();
	}

	protected void getData() {
		// The no-argument Handler binds to the calling thread's looper, so handleMessage runs on
		// the UI thread, where views and data may be touched. A what of 5 marks a parse failure;
		// any other value carries the JSONObject in obj.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 5) {
					onLoadFail();
				} else {
					onLoadSuccess((JSONObject) msg.obj);
				}
			}
		};
		// Cleared before the request so a reload does not keep the previous rows. The adapter is
		// told about the change only when the result arrives.
		data.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// The network call runs on this worker thread. A reply that is not valid JSON
				// makes the JSONObject constructor throw, and that becomes the failure message.
				String result = NetUtil.get(getContext(),
						Contants.BASE_URL_ARR, getURL());
				try {
					JSONObject jsonObject = new JSONObject(result);
					msg.what = 1;
					msg.obj = jsonObject;
				} catch (JSONException e) {
					msg.what = 5;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The placeholder shows only when no rows are loaded, for example after a successful reply
	 * with an empty data array.
	 */
	private void resetEmptyHint() {
		if (data.size() == 0) {
			layout_empty.setVisibility(View.VISIBLE);
		} else {
			layout_empty.setVisibility(View.GONE);
		}
	}

	/**
	 * Default heading; subclasses can override it to change the title set in initViews.
	 */
	protected String getTitleText() {
		return getString(R.string.all_tags);
	}

	private void initViews() {
		// The flag defaults to false, so the day styling below applies unless the preference is
		// set to true.
		SharedPreferences sp = getSharedPreferences("secret_app", MODE_PRIVATE);
		boolean result = sp.getBoolean("tag_is_night_mode", false);
		ImageButton return_back = (ImageButton) findViewById(R.id.return_back);
		ImageButton action_next = (ImageButton) findViewById(R.id.action_next);
		View layout_top = findViewById(R.id.layout_top);
		View root_layout = findViewById(R.id.root_layout);
		title = (TextView) findViewById(R.id.title);
		if (hasNavigation()) {
			layout_top.setVisibility(View.VISIBLE);
		} else {
			layout_top.setVisibility(View.GONE);
		}
		// Night mode keeps the layout's own resources and swaps only the root background. Day mode
		// also restyles the header, the back button, the title colour and the search icon.
		if (result) {
			root_layout.setBackgroundResource(R.drawable.bg);
		}else {
			root_layout.setBackgroundResource(R.drawable.bg_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			return_back.setBackgroundResource(R.drawable.back_day);
			title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			action_next.setImageResource(R.drawable.icon_search_topic_day);

		}
		title.setText(getTitleText());
		list_view = (ListView) findViewById(R.id.list_view);
		adapter = new NewTagAdapter(this, data);
		list_view.setAdapter(adapter);
		layout_empty = findViewById(R.id.layout_empty);
		layout_next = findViewById(R.id.layout_next);
		layout_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(TopicSearchActivity.class);
			}
		});
		// Only visibility depends on hasNextButton; the click listener above is attached either
		// way.
		if (hasNextButton()) {
			layout_next.setVisibility(View.VISIBLE);
		} else {
			layout_next.setVisibility(View.GONE);
		}
		findViewById(R.id.layout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

	}

	protected boolean hasNextButton() {
		return true;
	}


	public abstract String getURL();

	public boolean hasNavigation() {
		return true;
	}
}
