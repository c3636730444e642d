package secret.app.wxapi;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/**
 * 微信授权回来的入口：用授权码（extra "code"）向微信换 openid，再广播给登录和绑定界面。
 */
public class WXEntryActivity extends DefaultActivity {
	public static final String ACTION_RECEIVED_WEIXIN_OPENID = "action_received_weixin_openid";
	public static final String EXTRA_WEIXIN_OPENID = "extra_weixin_openid";
	public static final String EXTRA_CODE = "code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_entry);
		String code = getIntent().getStringExtra(EXTRA_CODE);
		if (code == null || code.length() == 0) {
			finish();
			return;
		}
		SecretClient.reportWx(getContext(), code, new SimpleJSONResponseHandler() {
			@Override
			public void success(JSONObject response) {
				String openId = response.optString("openid");
				if (openId.length() > 0) {
					Intent intent = new Intent(ACTION_RECEIVED_WEIXIN_OPENID);
					intent.putExtra(EXTRA_WEIXIN_OPENID, openId);
					sendBroadcast(intent);
				}
			}

			@Override
			public void networkFail() {
			}

			@Override
			public void logicalFail(int errCode) {
			}

			@Override
			public void onFinish() {
				finish();
			}
		});
	}
}
