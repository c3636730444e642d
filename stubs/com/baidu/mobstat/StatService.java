/* Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService): takes the events and page calls; the statistics service is not rebuilt. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
