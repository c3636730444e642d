/*
 * Shows the level-introduction page in a WebView and picks the gender query value from
 * SecretApp.getGender: 2 when it returns 2, otherwise 1. The page starts loading before the header
 * is restyled. When the night-mode flag is false, the header gets day-theme drawables and a day
 * title color. The back button closes the screen.
 */
package secret.app.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import secret.app.R;
import secret.app.SecretApp;

public class MyLevelActivityInfo extends Activity{

	WebView wv;
	RelativeLayout layout_ranking_bar;
	Button back_ranking;
	TextView text_view_ranking;
	RelativeLayout web_layout;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_web);
		

		// Read with a default of false, so when the flag has never been stored the day styling is
		// applied below.
		boolean result = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);

		layout_ranking_bar = (RelativeLayout)findViewById(R.id.layout_ranking_bar);
		back_ranking = (Button)findViewById(R.id.back_ranking);
		text_view_ranking = (TextView)findViewById(R.id.text_view_ranking);
		web_layout = (RelativeLayout)findViewById(R.id.web_layout);
		wv = (WebView) findViewById(R.id.wv);
		
		
		if (result) {
			if (SecretApp.getGender(MyLevelActivityInfo.this)==2) {
				url = "http://app.example/user_rank_intro/?gender=2";
			}else {
				url = "http://app.example/user_rank_intro/?gender=1";
			}
		} else {
			if (SecretApp.getGender(MyLevelActivityInfo.this)==2) {
				url = "http://app.example/user_rank_intro/?gender=2";
			}else {
				url = "http://app.example/user_rank_intro/?gender=1";
			}}
		wv.loadUrl(url);
		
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
