/*
 * Fetches the radio page through SecretClient instead of letting the WebView load it, then hands
 * the HTML to the WebView. A waiting dialog covers the request and is dismissed in onFinish.
 */
package secret.app.discover;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.SecretClient;

/**
 * 秘密电台：页面经 SecretClient.web_radio 取回（带应用的请求头），显示在 WebView 里。
 */
public class RadioActivity extends DefaultActivity {
	/**
	 * The base address comes from the system property secret.api.base when it is set, otherwise
	 * from the built-in default; radio/ is appended to it.
	 */
	public static final String RADIO_URL = System.getProperty("secret.api.base", "http://app.example/") + "radio/";
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		waitingDialog.show();
		SecretClient.web_radio(getContext(), RADIO_URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Passing RADIO_URL as the base lets relative links in the page resolve against
				// the radio address. The bytes are decoded with the platform default charset.
				webView.loadDataWithBaseURL(RADIO_URL, new String(responseBody), "text/html", "utf-8", null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getContext(), R.string.err_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				waitingDialog.dismiss();
			}
		});
	}
}
