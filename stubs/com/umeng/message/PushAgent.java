/*
 * Stand-in for Umeng push (com.umeng.message.PushAgent): one agent that keeps its enabled state, its tags and
 * the message handler set on it. receiveCustomMessage is the entry point for the push server: while push is
 * enabled, a custom message reaches that handler. The push service itself is not rebuilt.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
	private static final PushAgent instance = new PushAgent();
	private final TagManager tagManager = new TagManager();
	private volatile Context context;
	private volatile boolean enabled;
	private volatile UmengMessageHandler messageHandler;

	public static PushAgent getInstance(Context context) {
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	/** Hands a custom message to the message handler; false when push is disabled or no handler is set. */
	public boolean receiveCustomMessage(String custom) {
		UmengMessageHandler handler = messageHandler;
		if (!enabled || handler == null)
			return false;
		UMessage message = new UMessage();
		message.custom = custom;
		handler.dealWithCustomMessage(context, message);
		return true;
	}
}
