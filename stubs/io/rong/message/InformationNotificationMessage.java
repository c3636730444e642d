/* Stand-in for the RongCloud IM information notification (io.rong.message.InformationNotificationMessage, SDK 1.x): a line of information and an extra. */
package io.rong.message;

import io.rong.imlib.RongIMClient;

public class InformationNotificationMessage extends RongIMClient.MessageContent {
	private final String message;

	private InformationNotificationMessage(String message) {
		super("RC:InfoNtf");
		this.message = message;
	}

	public static InformationNotificationMessage obtain(String message) {
		return new InformationNotificationMessage(message);
	}

	public String getMessage() {
		return message;
	}
}
