/*
 * Stand-in for the Weibo SDK's follow API (com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI). The Weibo service
 * is not rebuilt: create answers with the followed user (id, screen_name) for a valid token, else an error.
 */
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipsAPI {
	private final Oauth2AccessToken accessToken;

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void create(long uid, String screenName, RequestListener listener) {
		if (!accessToken.isSessionValid()) {
			listener.onWeiboException(new WeiboException("invalid access token"));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("id", uid).put("screen_name", screenName).toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
