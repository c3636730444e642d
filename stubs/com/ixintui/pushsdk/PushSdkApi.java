/*
 * Stand-in for the ixintui push SDK (com.ixintui.pushsdk.PushSdkApi). register answers as the push service
 * does, with the com.ixintui.action.RESULT broadcast to the app: the token is the system property
 * stub.ixintui.token; without it the registration fails. receiveMessage is the entry point for the push server:
 * the message reaches the app as the com.ixintui.action.MESSAGE broadcast. The push service itself is not rebuilt.
 */
package com.ixintui.pushsdk;

import android.content.Context;
import android.content.Intent;

public class PushSdkApi {

	public static void register(Context context, int appId, String channel, String version) {
		String token = System.getProperty("stub.ixintui.token");
		Intent intent = new Intent("com.ixintui.action.RESULT");
		intent.setPackage(context.getPackageName());
		intent.putExtra("com.ixintui.COMMAND", "register");
		if (token != null && token.length() > 0) {
			intent.putExtra("com.ixintui.CODE", 0);
			intent.putExtra("com.ixintui.ADDITION", token);
		} else {
			intent.putExtra("com.ixintui.CODE", 1);
			intent.putExtra("com.ixintui.ERROR", "no push token");
		}
		context.sendBroadcast(intent);
	}

	/** Delivers a message from the push server to the app, as the push service does. */
	public static void receiveMessage(Context context, String message) {
		Intent intent = new Intent("com.ixintui.action.MESSAGE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("com.ixintui.MESSAGE", message);
		context.sendBroadcast(intent);
	}
}
