/*
 * WeChat's SDK passes its reply through handleIntent to onResp. onResp sends the sign-in code to
 * the app's server through SecretClient.reportWx and broadcasts the openid that comes back. The
 * screen closes when the call finishes or when there is no code to send.
 */
package secret.app.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/**
 * 微信授权回来的入口：用授权码向微信换 openid，再广播给登录和绑定界面。
 */
public class WXEntryActivity extends DefaultActivity implements IWXAPIEventHandler {
	public static final String ACTION_RECEIVED_WEIXIN_OPENID = "action_received_weixin_openid";
	public static final String EXTRA_WEIXIN_OPENID = "extra_weixin_openid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_entry);
		// handleIntent returns false when the WeChat SDK cannot handle the intent, and then
		// nothing will reach onResp, so the screen closes.
		if (!WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// A code is taken only from a successful SendAuth.Resp; a cancelled or denied sign-in, or
		// any other response type, leaves it null.
		String code = resp.errCode == BaseResp.ERR_OK && resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null;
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
					// setPackage limits the broadcast to this app's own receivers.
					intent.setPackage(getPackageName());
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
				// finish sits here rather than in success, so the screen also closes when
				// optString gives an empty openid and nothing is broadcast.
				finish();
			}
		});
	}
}
