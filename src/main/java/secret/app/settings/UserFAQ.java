package secret.app.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import secret.app.R;
import secret.app.base.DefaultActivity;

/**
 * 常见问题：网页，夜间模式时带 theme=night。
 */
public class UserFAQ extends DefaultActivity {
	public final String TAG = "UserFAQ";

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		((TextView) findViewById(R.id.title)).setText(R.string.user_faq);
		WebView wv = (WebView) findViewById(R.id.wv);
		if (ThemeSettingActivity.isNightMode(getContext())) {
			wv.loadUrl("http://app.example/member/web/faq/?theme=night");
		} else {
			wv.loadUrl("http://app.example/member/web/faq/");
		}
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
