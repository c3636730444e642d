/* Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android.Tracker): takes the hits; the analytics service is not rebuilt. */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	public void send(Map<String, String> params) {
	}
}
