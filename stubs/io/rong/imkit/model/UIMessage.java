/*
 * Stand-in for the RongCloud IM kit's shown message (io.rong.imkit.model.UIMessage, SDK 1.x): a stored
 * RongIMClient.Message as a list item. It parcels as its message id: the messages live in this process's store.
 */
package io.rong.imkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class UIMessage extends RCloudType implements Parcelable {
	private final RongIMClient.Message message;

	public UIMessage(RongIMClient.Message message) {
		this.message = message;
	}

	public RongIMClient.MessageContent getContent() {
		return message.getContent();
	}

	public String getExtra() {
		return message.getContent().getExtra();
	}

	public int getMessageId() {
		return message.getMessageId();
	}

	public String getTargetId() {
		return message.getTargetId();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(message.getMessageId());
	}

	public static final Parcelable.Creator<UIMessage> CREATOR = new Parcelable.Creator<UIMessage>() {
		@Override
		public UIMessage createFromParcel(Parcel source) {
			RongIMClient.Message message = RongIM.getInstance().getClient().getMessage(source.readInt());
			return message == null ? null : new UIMessage(message);
		}

		@Override
		public UIMessage[] newArray(int size) {
			return new UIMessage[size];
		}
	};
}
