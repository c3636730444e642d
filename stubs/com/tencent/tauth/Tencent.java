/*
 * Stand-in for QQ Connect (com.tencent.tauth.Tencent). The QQ service is not rebuilt: login answers with the
 * identity the system properties stub.qq.openid and stub.qq.token give, or with cancel where no openid is set;
 * shareToQQ answers that the share went through. The answers come at once, so onActivityResult has nothing
 * to hand on.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		String openId = System.getProperty("stub.qq.openid");
		if (openId == null || openId.length() == 0) {
			listener.onCancel();
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
					.put("access_token", System.getProperty("stub.qq.token", "")));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.d("qq_stub", "share: " + params);
		try {
			listener.onComplete(new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
