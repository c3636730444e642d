/*
 * Stand-in for the RongCloud IM client library (io.rong.imlib.RongIMClient, SDK 1.x). The client and its
 * server cannot be had: this one keeps the conversations and their messages in memory, in the process.
 * RongIM (the kit stand-in) sends and receives through it.
 */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every stored message gets the next id from one counter in this client, starting at 1, and its
 * conversation (keyed by type and target id, made on first insert) takes that id as its order, so
 * getConversationList puts the conversation with the newest message first. clearMessages empties a
 * conversation but keeps it in the list, where getLatestMessage then gives null;
 * removeConversation drops it. The unread count counts the messages not yet marked read, and
 * markRead marks every message of the conversation. All access to the store goes through methods
 * synchronized on the client.
 */
public class RongIMClient {

	public enum ConversationType {
		PRIVATE
	}

	/** Base type of the message contents in io.rong.message: the object name it travels under, and an extra. */
	public static abstract class MessageContent {
		private final String objectName;
		private String extra;

		protected MessageContent(String objectName) {
			this.objectName = objectName;
		}

		public String getExtra() {
			return extra;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}
	}

	public static class Message {
		private final int messageId;
		private final ConversationType conversationType;
		private final String targetId;
		private final String senderUserId;
		private final MessageContent content;
		private final long sentTime;
		private volatile boolean read;

		private Message(int messageId, ConversationType conversationType, String targetId, String senderUserId,
				MessageContent content, boolean read) {
			this.messageId = messageId;
			this.conversationType = conversationType;
			this.targetId = targetId;
			this.senderUserId = senderUserId;
			this.content = content;
			this.sentTime = System.currentTimeMillis();
			this.read = read;
		}

		public MessageContent getContent() {
			return content;
		}

		public int getMessageId() {
			return messageId;
		}

		public String getObjectName() {
			return content.objectName;
		}

		public String getSenderUserId() {
			return senderUserId;
		}

		public String getTargetId() {
			return targetId;
		}
	}

	public static class Conversation {
		private final ConversationType conversationType;
		private final String targetId;
		private final List<Message> messages = new CopyOnWriteArrayList<Message>();
		private long sentTime;
		private int order;

		private Conversation(ConversationType conversationType, String targetId) {
			this.conversationType = conversationType;
			this.targetId = targetId;
		}

		private Message latest() {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}

		public MessageContent getLatestMessage() {
			Message latest = latest();
			return latest == null ? null : latest.content;
		}

		public String getSenderUserId() {
			Message latest = latest();
			return latest == null ? null : latest.senderUserId;
		}

		public long getSentTime() {
			return sentTime;
		}

		public String getTargetId() {
			return targetId;
		}

		public int getUnreadMessageCount() {
			int count = 0;
			for (Message message : messages) {
				if (!message.read)
					count++;
			}
			return count;
		}
	}

	public static class UserInfo {
		private final String userId;
		private final String name;
		private final String portraitUri;

		public UserInfo(String userId, String name, String portraitUri) {
			this.userId = userId;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUri() {
			return portraitUri;
		}
	}

	public interface ConnectCallback {
		enum ErrorCode {
			TOKEN_INCORRECT
		}

		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}

	public interface SendMessageCallback {
		enum ErrorCode {
			PARAMETER_ERROR
		}

		void onSuccess(int messageId);

		void onError(int messageId, ErrorCode errorCode);

		void onProgress(int messageId, int percent);
	}

	private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
	private int lastId;

	private static String key(ConversationType type, String targetId) {
		return type + ":" + targetId;
	}

	/** Stores a message in the conversation with targetId (made when missing) and returns it. */
	public synchronized Message insertMessage(ConversationType type, String targetId, String senderUserId,
			MessageContent content, boolean read) {
		Conversation conversation = conversations.get(key(type, targetId));
		if (conversation == null) {
			conversation = new Conversation(type, targetId);
			conversations.put(key(type, targetId), conversation);
		}
		Message message = new Message(++lastId, type, targetId, senderUserId, content, read);
		conversation.messages.add(message);
		conversation.sentTime = message.sentTime;
		conversation.order = message.messageId;
		return message;
	}

	public synchronized Message getMessage(int messageId) {
		for (Conversation conversation : conversations.values()) {
			for (Message message : conversation.messages) {
				if (message.messageId == messageId)
					return message;
			}
		}
		return null;
	}

	/** The conversations, the one with the latest message first. */
	public synchronized List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<Conversation>(conversations.values());
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return b.order - a.order;
			}
		});
		return list;
	}

	/** Up to count messages of the conversation, the latest first. */
	public synchronized List<Message> getLatestMessages(ConversationType type, String targetId, int count) {
		List<Message> list = new ArrayList<Message>();
		Conversation conversation = conversations.get(key(type, targetId));
		if (conversation != null) {
			for (int i = conversation.messages.size() - 1; i >= 0 && list.size() < count; i--)
				list.add(conversation.messages.get(i));
		}
		return list;
	}

	public synchronized void markRead(ConversationType type, String targetId) {
		Conversation conversation = conversations.get(key(type, targetId));
		if (conversation != null) {
			for (Message message : conversation.messages)
				message.read = true;
		}
	}

	public synchronized boolean clearMessages(ConversationType type, String targetId) {
		Conversation conversation = conversations.get(key(type, targetId));
		if (conversation == null)
			return false;
		conversation.messages.clear();
		return true;
	}

	public synchronized boolean removeConversation(ConversationType type, String targetId) {
		return conversations.remove(key(type, targetId)) != null;
	}

	public synchronized boolean deleteMessage(int messageId) {
		Message message = getMessage(messageId);
		return message != null
				&& conversations.get(key(message.conversationType, message.targetId)).messages.remove(message);
	}
}
