/*
 * Checks that a code was typed, then calls web_login behind a waiting dialog. The screen closes
 * only after a successful answer.
 */
package secret.app.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.utils.MyJSONResponseHandler;
import secret.app.utils.SecretClient;

/**
 * 扫码登录网页版：网页上二维码的内容（登录地址）交给 SecretClient.web_login，带上当前用户。
 * 这里没有相机，二维码的内容填在输入框里。
 */
public class QRActivity extends DefaultActivity {
	EditText edit_text_qr_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr);
		edit_text_qr_result = (EditText) findViewById(R.id.edit_text_qr_result);
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace is trimmed first, so a field holding only spaces counts as empty and
				// just shows the hint.
				String result = edit_text_qr_result.getText().toString().trim();
				if (result.length() == 0) {
					Toast.makeText(getContext(), R.string.qr_input_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				waitingDialog.show();
				SecretClient.web_login(getContext(), result, SecretApp.getUserId(getContext()), new MyJSONResponseHandler(getContext()) {
					@Override
					public void onRequestSuccess(JSONObject response) {
						Toast.makeText(getContext(), R.string.qr_login_successfully, Toast.LENGTH_SHORT).show();
						// Only success closes the screen; on any other outcome it stays open with
						// the entered text for another try.
						finish();
					}

					@Override
					public void onRequestFinish() {
						waitingDialog.dismiss();
					}
				});
			}
		});
	}
}
