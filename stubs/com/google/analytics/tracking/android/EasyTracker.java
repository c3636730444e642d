/* Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android): one instance that takes the activity calls; the analytics service is not rebuilt. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
