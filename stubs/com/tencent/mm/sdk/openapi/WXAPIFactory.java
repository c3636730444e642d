/*
 * Stand-in for the WeChat SDK's entry (com.tencent.mm.sdk.openapi.WXAPIFactory). The WeChat client is not
 * rebuilt: a SendAuth request is answered as WeChat does, by starting the app's <package>.wxapi.WXEntryActivity,
 * whose handleIntent then gets a SendAuth.Resp with the code the system property stub.wechat.code gives, or a
 * cancel where none is set.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "wx_stub_err_code";
	private static final String EXTRA_CODE = "wx_stub_code";
	private static final String EXTRA_STATE = "wx_stub_state";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req))
					return false;
				String code = System.getProperty("stub.wechat.code");
				boolean ok = code != null && code.length() > 0;
				String packageName = context.getPackageName();
				Intent intent = new Intent().setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERR_CODE, ok ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL);
				intent.putExtra(EXTRA_CODE, ok ? code : null);
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					return false;
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
					return false;
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				resp.state = intent.getStringExtra(EXTRA_STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
