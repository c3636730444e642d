/* Stand-in for the Weibo SDK's share entry (com.sina.weibo.sdk.api.share.WeiboShareSDK): makes the share API stand-in. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				// Never calls response, unlike the real SDK, which reads the Weibo client's reply
				// from the Intent.
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, String text, IWeiboHandler.Response response) {
				Log.d("weibo_stub", "share: " + text);
				if (response != null)
					response.onResponse(new BaseResponse());
				return true;
			}
		};
	}
}
