/*
 * Shows an in-app recommendation page in a WebView, with the app's channel name appended to the
 * request as the market parameter, under a header styled from the stored night mode flag and the
 * theme check. Both the back button and the back row close the activity.
 */
package secret.app.settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.SystemUtils;

public class RecommendActivity  extends DefaultActivity implements
View.OnClickListener { 
	public final String TAG = "UserFAQ";
	
	private ImageButton return_back; 
	private TextView title; 
	@Override
	public String getTag() {
		return TAG;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			// Called before setContentView, ahead of the layout being inflated.
			SystemUtils.resetNightMode(this);
			SharedPreferences mSharedPreferences = getSharedPreferences("secret_app",
					MODE_PRIVATE);
			boolean result = mSharedPreferences.getBoolean(
					"tag_is_night_mode", false);
			setContentView(R.layout.faq);
			
			Tracker mGaTracker = GoogleAnalytics.getInstance(this).getTracker(  "UA-XXXXXXXX-X");
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("&cd", "Recommend");
			mGaTracker.send(map);
			
			StatService.onEvent(getApplicationContext(), "100", "Recommend");
			
			
			final WebView wv = (WebView) findViewById(R.id.wv);
		    String url="http://recommend.example/inapp/recommend?market="+ getString(R.string.channel_name);
			wv.loadUrl(url);
		    wv.setWebChromeClient(new WebChromeClient() {
		      @Override
		      public void onProgressChanged(WebView view, int progress)
		      {
		    	  // Page progress arrives as 0 to 100 and is scaled to the window progress range
		    	  // of 0 to 10000, so 45 becomes 4500.
		    	  setProgress(progress * 100);
		      }
		    });
		    RelativeLayout layout_top=(RelativeLayout)findViewById(R.id.layout_top);
		    return_back=(ImageButton)findViewById(R.id.return_back);
		    title=(TextView)findViewById(R.id.title);
		    title.setText(R.string.app_recommend);
			// When the night flag is off, the title gets the day color and the back button the day
			// drawable.
			if(!result){
				
				//day
				title.setTextColor(getContext().getResources().getColor(
						R.color.comment_title_bg_day));
				return_back.setBackgroundResource(R.drawable.back_day);
				
			}
		     return_back.setOnClickListener(this);
		     
		     View layoutBack = findViewById(R.id.layout_back);
				layoutBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				ImageView image_view_bg=(ImageView)findViewById(R.id.image_view_bg);
				SystemUtils.resetBackground(this,mSharedPreferences,image_view_bg);
		     
		     //日间 夜间切换
				findViewById(R.id.return_back);
				
				// When the theme reports no night mode, the header background is chosen from the
				// stored flag and the title is then set to white, overriding the day color applied
				// above.
				if(!ThemeSettingActivity.isNightMode(getContext())){
					if (result) {
						layout_top
								.setBackgroundResource(R.drawable.head_background);
					} else {
						layout_top
								.setBackgroundResource(R.drawable.head_background_day);
					}
					((TextView)findViewById(R.id.title)).setTextColor(Color.WHITE);
					
				}
			
	}
	@Override
	public void onClick(View v) {
		// Only the back button's id is matched; other ids fall through with no action.
		switch (v.getId()) {
		
		case R.id.return_back:
			finish();
			break;
		}
		
	}

}
