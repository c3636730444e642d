/* Stand-in for the RongCloud IM kit's row holder (io.rong.imkit.adapter.ViewHolder, SDK 1.x): finds a row's views by their id names, once. */
package io.rong.imkit.adapter;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewHolder {
	private final Map<String, View> views = new HashMap<String, View>();

	public View obtainView(View convertView, String idName) {
		View view = views.get(idName);
		if (view == null) {
			int id = convertView.getResources().getIdentifier(idName, "id", convertView.getContext().getPackageName());
			view = convertView.findViewById(id);
			views.put(idName, view);
		}
		return view;
	}
}
