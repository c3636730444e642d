/* Stand-in for the RongCloud IM voice message (io.rong.message.VoiceMessage, SDK 1.x): a recording's URI, its length and an extra. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.RongIMClient;

public class VoiceMessage extends RongIMClient.MessageContent {
	private final Uri uri;
	private final int duration;

	private VoiceMessage(Uri uri, int duration) {
		super("RC:VcMsg");
		this.uri = uri;
		this.duration = duration;
	}

	public static VoiceMessage obtain(Uri uri, int duration) {
		return new VoiceMessage(uri, duration);
	}

	public Uri getUri() {
		return uri;
	}

	public int getDuration() {
		return duration;
	}
}
