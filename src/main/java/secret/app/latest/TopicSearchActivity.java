/*
 * Searches topics by text and lists the matches. When the search button is pressed with non-empty
 * text, it shows a waiting dialog and calls SecretClient.searchTopic. On success, resetData turns
 * the response's data array into ArticleTag objects in a list shared with TopicSearchAdapter, then
 * notifies the adapter. A header row above the results opens CreateTopicActivity, and day colours
 * are applied when the stored night-mode flag is off.
 */
package secret.app.latest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.model.ArticleTag;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

public class TopicSearchActivity extends DefaultActivity {
	View layout_back;
	EditText edit_text_search;
	Button button_search;
	ListView list_view;
	TopicSearchAdapter adapter;
	View headerView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_topic);
		initViews();
	}
	/**
	 * Shared by reference with the adapter: resetData refills this same list instead of replacing
	 * it, so the adapter keeps seeing the current results.
	 */
	List<ArticleTag> data = new ArrayList<ArticleTag>();
	private void initViews() {
		SharedPreferences preferences = getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		// Defaults to false when the flag was never stored, which means day styling.
		boolean is_night_mode = preferences.getBoolean("tag_is_night_mode", false);
		// Header row above the results that opens CreateTopicActivity; it works even before any
		// search has run.
		headerView = inflater.inflate(R.layout.header_for_search_topic,null);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openActivity(CreateTopicActivity.class);
			}
		});
		adapter = new TopicSearchAdapter(getContext(), data);
		LinearLayout layout_search = (LinearLayout) findViewById(R.id.layout_search);
		RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		
		layout_back = findViewById(R.id.layout_back);
		ImageButton return_back = (ImageButton) findViewById(R.id.return_back);
		edit_text_search = (EditText) findViewById(R.id.edit_text_search);
		button_search = (Button) findViewById(R.id.button_search);
		list_view = (ListView) findViewById(R.id.list_view);
		// Only day styles are set in code; in night mode the layout's own backgrounds and colours
		// stay in place.
		if (!is_night_mode) {
			layout_search.setBackgroundResource(R.drawable.bg_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			return_back.setBackgroundResource(R.drawable.back_day);
			edit_text_search.setBackgroundResource(R.drawable.reborn_edit_text_bg_day);
			edit_text_search.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			button_search.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
		}
		// Added before setAdapter, the order that older ListView versions require for header
		// views.
		list_view.addHeaderView(headerView);
		list_view.setAdapter(adapter);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		button_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty input only shows a toast. Any non-empty text, including spaces alone, is
				// sent exactly as entered.
				if(edit_text_search.getText().toString().length()==0){
					Toast.makeText(getContext(), getString(R.string.please_input_search_content), Toast.LENGTH_SHORT).show();
					
				}else{
					// Closed only in the handler's onFinish below.
					waitingDialog.show();
					SecretClient.searchTopic(getContext(), SecretApp.getUserId(getContext()), edit_text_search.getText().toString(),
							new SimpleJSONResponseHandler() {

								@Override
								public void success(JSONObject json) {
									resetData(json.optJSONArray("data"));
								}

								// The failure callbacks do nothing, so the previous results stay
								// in the list.
								@Override
								public void networkFail() {
								}
								@Override
								public void logicalFail(int errcode) {
								}
								@Override
								public void onFinish() {
									waitingDialog.dismiss();
								}
							});
				}
			}
		});
		
	}

	private void resetData(JSONArray array) {
		// Each search replaces the previous results rather than appending to them. For example, an
		// entry {"id":7,"name":"x"} yields one tag with id 7 and name x, while an entry without an
		// id gets 0 from optInt.
		data.clear();
		for(int n=0;n<array.length();n++){
			JSONObject json = array.optJSONObject(n);
			ArticleTag tag = new ArticleTag();
			tag.id = json.optInt("id");
			tag.name = json.optString("name");
			tag.content = json.optString("content");
			data.add(tag);
		}
		// The adapter reads this same list, so this call is enough to redraw the rows.
		adapter.notifyDataSetChanged();
	}
}
