/* Stand-in for the RongCloud IM kit's text helper (io.rong.imkit.utils.Util, SDK 1.x): highLight marks the web links in a message text. */
package io.rong.imkit.utils;

import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

public class Util {

	public static SpannableStringBuilder highLight(SpannableStringBuilder text) {
		Linkify.addLinks(text, Linkify.WEB_URLS);
		return text;
	}
}
