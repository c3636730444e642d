/*
 * Stand-in for the RongCloud IM contact notification (io.rong.message.ContactNotificationMessage, SDK 1.x): a
 * friend request from sourceUserId; the server puts the request's details (uid, login, content) in the extra.
 */
package io.rong.message;

import io.rong.imlib.RongIMClient;

public class ContactNotificationMessage extends RongIMClient.MessageContent {
	private final String sourceUserId;

	private ContactNotificationMessage(String sourceUserId) {
		super("RC:ContactNtf");
		this.sourceUserId = sourceUserId;
	}

	public static ContactNotificationMessage obtain(String sourceUserId) {
		return new ContactNotificationMessage(sourceUserId);
	}

	public String getSourceUserId() {
		return sourceUserId;
	}
}
