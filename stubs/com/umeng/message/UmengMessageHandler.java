/* Stand-in for Umeng push's message handler (com.umeng.message.UmengMessageHandler): a subclass acts on the custom messages PushAgent hands it; the base does nothing with them. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage message) {
	}
}
