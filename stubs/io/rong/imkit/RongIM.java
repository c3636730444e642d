/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM, SDK 1.x). The IM client and its server cannot be
 * had: this is a small working replacement in memory (the messages live in RongIMClient). connect takes any
 * non-empty token and takes it as the user's id, the way the IM server maps a token to one user.
 * receiveMessage is the entry point for the server side: a message from a peer (the API server replacement's
 * contact notifications, friend requests and greetings, to the connected user come in through it).
 * startPrivateChat opens the app's screen through the Intent that the manifest routes to it; that screen's
 * layout holds ConversationView, a plain stand-in of the kit's conversation view, which hears here of each
 * change to the stored messages.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.model.RongSecretUser;
import io.rong.imlib.RongIMClient;
import io.rong.message.ContactNotificationMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ApiServer;

public class RongIM {

	public interface ConversationBehaviorListener {
		boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType,
				RongIMClient.UserInfo userInfo);

		boolean onClickMessage(Context context, RongIMClient.Message message);
	}

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public interface OnReceiveMessageListener {
		void onReceived(RongIMClient.Message message, int left);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, DISCONNECTED
		}

		void onChanged(ConnectionStatus status);
	}

	private static final RongIM instance = new RongIM();
	private static GetUserInfoProvider userInfoProvider;
	private static RongSecretUser.SecretUserInfoProvider secretUserInfoProvider;

	private final RongIMClient client = new RongIMClient();
	private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private volatile String userId;
	private ConnectionStatusListener connectionStatusListener;
	private OnReceiveMessageListener receiveMessageListener;
	private final List<Runnable> messagesListeners = new CopyOnWriteArrayList<Runnable>();

	public static void init(Context context, String appKey, int notificationIcon) {
		// the in-memory client needs no app key, and shows no notification of its own
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			instance.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
			return;
		}
		instance.userId = token;
		instance.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
		ApiServer.im = new ApiServer.Im() {
			@Override
			public void contact(final int from, int to, String extra) {
				if (!String.valueOf(to).equals(instance.userId))
					return;
				final ContactNotificationMessage content = ContactNotificationMessage.obtain(String.valueOf(from));
				content.setExtra(extra);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						instance.receiveMessage(RongIMClient.ConversationType.PRIVATE, String.valueOf(from), content);
					}
				});
			}
		};
		callback.onSuccess(token);
		// the status listener hears of the connection after the callback, as the app sets it there
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ConnectionStatusListener listener = instance.connectionStatusListener;
				if (listener != null && instance.status == ConnectionStatusListener.ConnectionStatus.CONNECTED)
					listener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
			}
		});
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		// the conversation view stand-in has no portraits or message taps to tell of
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public static void setSecretUserInfoProvider(RongSecretUser.SecretUserInfoProvider provider) {
		secretUserInfoProvider = provider;
	}

	public RongIMClient getClient() {
		return client;
	}

	/** A disconnect the app asks for: the status listener is not told, as the connection was not lost. */
	public void disconnect(boolean isReceivePush) {
		status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	void addMessagesListener(Runnable listener) {
		messagesListeners.add(listener);
	}

	void removeMessagesListener(Runnable listener) {
		messagesListeners.remove(listener);
	}

	/** Tells the conversation views, on the main thread, that the stored messages changed; passes the result on. */
	private <T> T changed(T result) {
		Handler handler = new Handler(Looper.getMainLooper());
		for (Runnable listener : messagesListeners)
			handler.post(listener);
		return result;
	}

	public List<RongIMClient.Conversation> getConversationList() {
		return client.getConversationList();
	}

	public boolean removeConversation(Context context, RongIMClient.ConversationType type, String targetId) {
		return changed(client.removeConversation(type, targetId));
	}

	public boolean clearMessages(Context context, RongIMClient.ConversationType type, String targetId) {
		return changed(client.clearMessages(type, targetId));
	}

	public boolean deleteMessage(Context context, int messageId) {
		return changed(client.deleteMessage(messageId));
	}

	public RongIMClient.Message sendMessage(RongIMClient.ConversationType type, String targetId,
			RongIMClient.MessageContent content, RongIMClient.SendMessageCallback callback) {
		if (targetId == null || targetId.length() == 0 || content == null) {
			if (callback != null)
				callback.onError(-1, RongIMClient.SendMessageCallback.ErrorCode.PARAMETER_ERROR);
			return null;
		}
		RongIMClient.Message message = client.insertMessage(type, targetId, userId, content, true);
		if (callback != null)
			callback.onSuccess(message.getMessageId());
		return changed(message);
	}

	/**
	 * Entry point for the server side: a message from the peer senderUserId. It is stored in the conversation
	 * with that peer (unread unless it is the conversation open now) and, while connected, handed to the
	 * listener set by setReceiveMessageListener.
	 */
	public RongIMClient.Message receiveMessage(RongIMClient.ConversationType type, String senderUserId,
			RongIMClient.MessageContent content) {
		boolean open = senderUserId.equals(RCloudContext.getInstance().getCurrentTargetId());
		RongIMClient.Message message = client.insertMessage(type, senderUserId, senderUserId, content, open);
		OnReceiveMessageListener listener = receiveMessageListener;
		if (listener != null && status == ConnectionStatusListener.ConnectionStatus.CONNECTED)
			listener.onReceived(message, 0);
		return changed(message);
	}

	/** Opens the private chat with targetId (its messages are then read); without a title the name comes from the user-info providers. */
	public void startPrivateChat(Context context, String targetId, String title, boolean option) {
		client.markRead(RongIMClient.ConversationType.PRIVATE, targetId);
		if (title == null || title.length() == 0)
			title = getUserName(targetId);
		Uri.Builder uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
				.appendPath("conversation").appendPath("private").appendQueryParameter("targetId", targetId);
		if (title != null)
			uri.appendQueryParameter("title", title);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String getUserName(String userId) {
		if (userInfoProvider != null) {
			RongIMClient.UserInfo info = userInfoProvider.getUserInfo(userId);
			if (info != null)
				return info.getName();
		}
		if (secretUserInfoProvider != null) {
			try {
				RongSecretUser user = secretUserInfoProvider.getUserInfo(Integer.parseInt(userId));
				if (user != null)
					return user.login;
			} catch (NumberFormatException e) {
				// a user id that is no number has no secret user
			}
		}
		return null;
	}
}
