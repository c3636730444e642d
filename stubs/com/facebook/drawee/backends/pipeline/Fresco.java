/* Stand-in for Fresco's setup (com.facebook.drawee.backends.pipeline.Fresco): its image pipeline (native code) is not rebuilt, SimpleDraweeView needs none. */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

	public static void initialize(Context context) {
	}
}
