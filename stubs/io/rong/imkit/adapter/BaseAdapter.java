/* Stand-in for the RongCloud IM kit's list adapter base (io.rong.imkit.adapter.BaseAdapter, SDK 1.x): an Android BaseAdapter that keeps its Context. */
package io.rong.imkit.adapter;

import android.content.Context;

public abstract class BaseAdapter extends android.widget.BaseAdapter {
	private final Context context;

	public BaseAdapter(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
