/* Stand-in for the RongCloud IM kit's context (io.rong.imkit.RCloudContext, SDK 1.x): the conversation open now, whose messages arrive read. */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public class RCloudContext {
	private static final RCloudContext instance = new RCloudContext();
	private volatile String currentTargetId;

	public static RCloudContext getInstance() {
		return instance;
	}

	public void setCurrentTargetId(String targetId) {
		currentTargetId = targetId;
		if (targetId != null)
			RongIM.getInstance().getClient().markRead(RongIMClient.ConversationType.PRIVATE, targetId);
	}

	String getCurrentTargetId() {
		return currentTargetId;
	}
}
