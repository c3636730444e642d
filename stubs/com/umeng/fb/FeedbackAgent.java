/* Stand-in for Umeng feedback (com.umeng.fb.FeedbackAgent): keeps the UserInfo set on it; its sync is the service's own and is not rebuilt (the app has its own feedback screen). */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private UserInfo userInfo;

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
