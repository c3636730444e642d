/*
 * Stand-in for Umeng push (com.umeng.message.PushAgent): one agent that keeps its enabled state, its tags and
 * the message handler set on it. receiveCustomMessage and receiveNotificationMessage are the entry points for the
 * push server: while push is enabled, a custom message reaches that handler, and a notification message is posted
 * as a notification whose tap opens the Activity the message names with the message's extras. The push service
 * itself is not rebuilt.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import java.util.Map;

public class PushAgent {
	private static final PushAgent instance = new PushAgent();
	private final TagManager tagManager = new TagManager();
	private volatile Context context;
	private volatile boolean enabled;
	private volatile UmengMessageHandler messageHandler;
	private int notificationId;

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

	/**
	 * Posts a notification message with its title and text; tapped, it opens the Activity of the given class name
	 * with the extras (text values, as the push server sends them). False when push is disabled.
	 */
	public synchronized boolean receiveNotificationMessage(String title, String text, String activity, Map<String, String> extra) {
		if (!enabled)
			return false;
		Intent open = new Intent();
		open.setClassName(context, activity);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		for (Map.Entry<String, String> e : extra.entrySet()) {
			open.putExtra(e.getKey(), e.getValue());
		}
		notificationId++;
		PendingIntent tap = PendingIntent.getActivity(context, notificationId, open,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(text).setContentIntent(tap).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("umeng", notificationId, notification);
		return true;
	}
}
