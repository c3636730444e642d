/*
 * Stand-in for Fresco's image view (com.facebook.drawee.view.SimpleDraweeView): an ImageView that shows the URI
 * it is given; a web image is fetched with the app's Universal Image Loader once that is set up.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageURI(Uri uri) {
		String scheme = uri == null ? null : uri.getScheme();
		if (("http".equals(scheme) || "https".equals(scheme)) && ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().displayImage(uri.toString(), this);
		else
			super.setImageURI(uri);
	}
}
