/* Stand-in for the Weibo SDK's access token (com.sina.weibo.sdk.auth.Oauth2AccessToken): the uid and token of a sign-in's answer. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.uid = values.getString("uid", "");
			accessToken.token = values.getString("access_token", "");
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return token.length() > 0;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
