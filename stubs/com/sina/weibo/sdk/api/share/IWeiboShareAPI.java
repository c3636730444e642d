/*
 * Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI). The Weibo client and its
 * service are not rebuilt: sendRequest answers the listener it is given at once, so no response comes back
 * through an Intent for handleWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

	/** Shares text on Weibo; the response (errCode 0) goes to response where it is not null. */
	boolean sendRequest(Activity activity, String text, IWeiboHandler.Response response);
}
