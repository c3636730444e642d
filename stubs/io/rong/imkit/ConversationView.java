/*
 * A plain stand-in of the RongCloud IM kit's conversation view (SDK 1.x), not a rebuild of it: the app's chat
 * layout holds it where the kit's view went. It lists the messages RongIM holds for the conversation with the
 * Activity's "targetId" extra, oldest first, again on each change; a contact notification is shown through the
 * app's FriendRequestProvider, any other message as a plain line of text. Below the list, an input and a send
 * button: a text goes out through RongIM.sendMessage, and the sent message is broadcast to the app as the
 * kit's send path does.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.adapter.FriendRequestProvider;
import io.rong.imkit.common.MessageContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import secret.app.miyou.ConversationActivityForRongYun;

public class ConversationView extends LinearLayout {
	private final String targetId;
	private final FriendRequestProvider friendRequestProvider;
	private final List<UIMessage> messages = new ArrayList<UIMessage>();
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messages.get(position).getMessageId();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return messages.get(position).getContent() instanceof ContactNotificationMessage ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 1)
				return friendRequestProvider.getView(convertView, parent, position, messages);
			TextView row = convertView == null ? new TextView(getContext()) : (TextView) convertView;
			row.setPadding(24, 12, 24, 12);
			row.setText(text(messages.get(position).getContent()));
			return row;
		}
	};
	private final Runnable reload = new Runnable() {
		@Override
		public void run() {
			messages.clear();
			List<RongIMClient.Message> latest = RongIM.getInstance().getClient()
					.getLatestMessages(RongIMClient.ConversationType.PRIVATE, targetId, Integer.MAX_VALUE);
			for (int i = latest.size() - 1; i >= 0; i--)
				messages.add(new UIMessage(latest.get(i)));
			adapter.notifyDataSetChanged();
		}
	};

	public ConversationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		targetId = ((Activity) context).getIntent().getStringExtra("targetId");
		friendRequestProvider = new FriendRequestProvider(new MessageContext(context));
		setOrientation(VERTICAL);
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(context);
		final EditText input = new EditText(context);
		bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText("发送");
		bar.addView(send);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (text.trim().length() == 0)
					return;
				RongIMClient.Message message = RongIM.getInstance().sendMessage(RongIMClient.ConversationType.PRIVATE,
						targetId, TextMessage.obtain(text), null);
				if (message == null)
					return;
				input.setText("");
				Intent intent = new Intent(ConversationActivityForRongYun.ACTION_SEND_MESSAGE);
				intent.putExtra("message_obj", new UIMessage(message));
				getContext().sendBroadcast(intent);
			}
		});
	}

	private static String text(RongIMClient.MessageContent content) {
		if (content instanceof TextMessage)
			return ((TextMessage) content).getContent();
		if (content instanceof InformationNotificationMessage)
			return ((InformationNotificationMessage) content).getMessage();
		return "[" + content.getClass().getSimpleName() + "]";
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		RongIM.getInstance().addMessagesListener(reload);
		reload.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		RongIM.getInstance().removeMessagesListener(reload);
		super.onDetachedFromWindow();
	}
}
