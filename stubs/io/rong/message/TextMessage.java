/* Stand-in for the RongCloud IM text message (io.rong.message.TextMessage, SDK 1.x): a text and an extra. */
package io.rong.message;

import io.rong.imlib.RongIMClient;

public class TextMessage extends RongIMClient.MessageContent {
	private final String content;

	private TextMessage(String content) {
		super("RC:TxtMsg");
		this.content = content;
	}

	public static TextMessage obtain(String content) {
		return new TextMessage(content);
	}

	public String getContent() {
		return content;
	}
}
