/*
 * Stand-in for the RongCloud IM kit's message row provider (io.rong.imkit.adapter.BaseViewProvider, SDK 1.x):
 * a subclass names its row layout and fills the row; getView is what the kit's message list (not rebuilt) calls.
 */
package io.rong.imkit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.common.MessageContext;
import io.rong.imkit.model.RCloudType;

import java.util.List;

public abstract class BaseViewProvider {
	protected Context mContext;

	public BaseViewProvider(MessageContext context) {
		mContext = context;
	}

	protected abstract int setItemLayoutRes();

	protected abstract View getItemView(View convertView, ViewHolder holder, RCloudType data, int position, List datas);

	public View getView(View convertView, ViewGroup parent, int position, List datas) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(setItemLayoutRes(), parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getItemView(convertView, holder, (RCloudType) datas.get(position), position, datas);
	}
}
