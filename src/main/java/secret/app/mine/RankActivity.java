/*
 * Shows a ranking web page in a WebView, choosing the night or day page address from the stored
 * night-mode flag. In day mode it also restyles the title bar, back button and title text. The
 * back button finishes the activity, and resume and pause are reported to StatService.
 */
package secret.app.mine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import secret.app.R;

public class RankActivity extends Activity {
	RelativeLayout layout_ranking_bar,web_layout;
	Button back_ranking;
	TextView text_view_ranking;
	WebView wv;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ranking);
		SharedPreferences preferences = getSharedPreferences(
				"secret_app", 0);
		// A missing night-mode key reads as false, so it selects the day page and the day styling.
		boolean result = preferences.getBoolean("tag_is_night_mode",
				false);
		layout_ranking_bar = (RelativeLayout) findViewById(R.id.layout_ranking_bar);
		back_ranking = (Button) findViewById(R.id.back_ranking);
		text_view_ranking = (TextView) findViewById(R.id.text_view_ranking);
		web_layout = (RelativeLayout) findViewById(R.id.web_layout);
		wv = (WebView) findViewById(R.id.wv);
		if (result) {
			url = "http://app.example/member/web/doctor_rank/?theme=night";
		} else {
			url = "http://app.example/member/web/doctor_rank/";
		}
		wv.loadUrl(url);
		// Only day mode is restyled here; with night mode on, these views keep whatever the layout
		// gives them.
		if (!result) {
			layout_ranking_bar.setBackgroundResource(R.drawable.head_background_day);
			back_ranking.setBackgroundResource(R.drawable.back_day);
			text_view_ranking.setTextColor(getResources().getColor(R.color.comment_title_bg_day));
		}
		back_ranking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and onPause are called in pairs, so each period this page is in
		// front is reported.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
