/*
 * Shows a web page in a WebView under a bar with a back button. The stored tag_is_night_mode flag
 * picks the night or day version of the page, and the back button just finishes the activity.
 */
package secret.app.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import secret.app.R;

public class HelpWebActivity extends Activity {
	RelativeLayout layout_ranking_bar;
	Button back_ranking;
	TextView text_view_ranking;
	WebView wv;
	RelativeLayout web_layout;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_web);

		boolean result = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);
		layout_ranking_bar = (RelativeLayout) findViewById(R.id.layout_ranking_bar);
		back_ranking = (Button) findViewById(R.id.back_ranking);
		text_view_ranking = (TextView) findViewById(R.id.text_view_ranking);
		web_layout = (RelativeLayout) findViewById(R.id.web_layout);
		wv = (WebView) findViewById(R.id.wv);
		// Night mode adds a theme=night query parameter to the same page address.
		if (result) {
			url = "http://app.example/member/web/doctor_intro/?theme=night";
		} else {
			url = "http://app.example/member/web/doctor_intro/";
		}
		wv.loadUrl(url);

		// The layout's own styling is kept in night mode; only day mode swaps the bar background,
		// the back button and the title colour.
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
}
