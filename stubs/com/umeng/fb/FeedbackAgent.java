/* Stand-in for Umeng feedback (com.umeng.fb.FeedbackAgent): keeps the UserInfo set on it; the feedback screen and its sync are the service's own and are not rebuilt. */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private UserInfo userInfo;

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
