/* Stand-in for the RongCloud IM kit's highlight loader (io.rong.imkit.utils.HighLightUtils, SDK 1.x): a message text as styled text for Util.highLight. */
package io.rong.imkit.utils;

import android.text.SpannableStringBuilder;

public class HighLightUtils {

	public static SpannableStringBuilder loadHighLight(String text) {
		return new SpannableStringBuilder(text == null ? "" : text);
	}
}
