/* Stand-in for the RongCloud IM kit's message context (io.rong.imkit.common.MessageContext, SDK 1.x): the Context the kit hands to its row providers. */
package io.rong.imkit.common;

import android.content.Context;
import android.content.ContextWrapper;

public class MessageContext extends ContextWrapper {
	public MessageContext(Context base) {
		super(base);
	}
}
