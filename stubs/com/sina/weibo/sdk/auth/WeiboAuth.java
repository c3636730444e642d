/* Stand-in for the Weibo SDK's app credentials (com.sina.weibo.sdk.auth.WeiboAuth): app key, redirect URL and scope, which the sign-in stand-in does not need. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
