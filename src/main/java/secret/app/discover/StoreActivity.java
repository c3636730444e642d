/*
 * Opens the store page in a WebView with JavaScript on, choosing the night-theme address when
 * night mode is set.
 */
package secret.app.discover;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.settings.ThemeSettingActivity;

/**
 * 商城：网页，链接在页内打开。
 */
public class StoreActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		if (ThemeSettingActivity.isNightMode(getContext())) {
			webView.loadUrl("http://app.example/store/?theme=night");
		} else {
			webView.loadUrl("http://app.example/store/");
		}
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
