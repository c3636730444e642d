/* Stand-in for the RongCloud IM kit's resource finder (io.rong.imkit.Res, SDK 1.x): a resource id from its name, in the app's package. */
package io.rong.imkit;

import android.content.Context;

public class Res {
	private static final Res instance = new Res();
	private Context context;

	public static Res getInstance(Context context) {
		instance.context = context.getApplicationContext();
		return instance;
	}

	public int layout(String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
