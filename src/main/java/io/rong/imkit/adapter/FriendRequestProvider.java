/*
 * Renders a friend-request message row in the chat list. The row reads a JSON extra, taken from
 * the ContactNotificationMessage content when there is one and otherwise from the UI message, to
 * get the request reason and the requester uid. It shows the info panel when that uid is the
 * current user, and the confirm/refuse panel otherwise. Confirming calls the server; on success it
 * deletes the contact notifications in that private conversation and broadcasts an action that
 * resets the friend list.
 */
package io.rong.imkit.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.Res;
import io.rong.imkit.RongIM;
import io.rong.imkit.common.MessageContext;
import io.rong.imkit.model.RCloudType;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.message.ContactNotificationMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

public class FriendRequestProvider extends BaseViewProvider {

    public FriendRequestProvider(MessageContext context) {
        super(context);
    }

    @Override
    protected int setItemLayoutRes() {
        return Res.getInstance(mContext).layout("list_item_friend_request");
    }

    @Override
    protected View getItemView(View convertView, ViewHolder holder, RCloudType data, int position, List datas) {
        final UIMessage msg = (UIMessage) datas.get(position);

        // uid stays 0 when the extra is null, unparsable or has no "uid" key, because optInt
        // defaults to 0.
        int uid = 0;
        String extra = msg.getExtra();
        // The content's own extra replaces the message extra here, even when the content's extra
        // is null.
        if (msg.getContent() instanceof ContactNotificationMessage) {
            ContactNotificationMessage message = (ContactNotificationMessage) msg.getContent();
            extra = message.getExtra();
        }
        final Button button_confirm=(Button)holder.obtainView(convertView,"button_confirm");
        final Button button_refuse=(Button)holder.obtainView(convertView,"button_refuse");
        TextView text_view_reason=(TextView)holder.obtainView(convertView,"text_view_reason");
        View layout_sent=holder.obtainView(convertView,"layout_info");
        View layout_request=holder.obtainView(convertView,"layout_request");
        TextView textViewInfo=(TextView)holder.obtainView(convertView,"text_view_info");

        String content="";
        // A malformed extra is only logged, so the row still renders with an empty reason and uid
        // 0.
        if (extra != null) {
            try {
                JSONObject object = new JSONObject(extra);
                // Example: {"content":"hi","uid":42} yields reason "hi" and uid 42; a missing
                // "content" key gives an empty string.
                content=object.optString("content");
                uid=object.optInt("uid");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        text_view_reason.setText("申请理由："+content);

        // Matching the current user's id means the request was sent from this device, so the
        // confirm/refuse buttons are hidden.
        if (uid==SecretApp.getUserId(mContext)) {
            layout_sent.setVisibility(View.VISIBLE);
            layout_request.setVisibility(View.GONE);
        } else {
            layout_sent.setVisibility(View.GONE);
            layout_request.setVisibility(View.VISIBLE);
        }

        // The click listener below needs a final copy, because uid is reassigned above.
        final int finalUid1 = uid;
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecretClient.confirmFriendRequest(mContext, finalUid1, new SimpleJSONResponseHandler() {
                    @Override
                    public void networkFail() {

                    }

                    @Override
                    public void logicalFail(int errCode) {
                        Toast.makeText(mContext, "失败" + errCode, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(JSONObject response) {
                        RongIMClient client = RongIM.getInstance().getClient();
                        // Only the 20 most recent messages with the target are scanned, so a
                        // contact notification older than those is not deleted.
                        List<RongIMClient.Message> messages = client.getLatestMessages(RongIMClient.ConversationType.PRIVATE, msg.getTargetId(), 20);
                        for (int n = 0; n < messages.size(); n++) {
                            RongIMClient.Message item = messages.get(n);
                            if (item.getContent() instanceof ContactNotificationMessage) {
                                RongIM.getInstance().deleteMessage(mContext, item.getMessageId());
                            }
                        }
                        Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
                        // Receivers registered for this action string reload the friend list after
                        // a confirmation.
                        Intent intent=new Intent("action_reset_friend_list_main_activity");
                        mContext.sendBroadcast(intent);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

            }
        });

        button_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing makes no server call; it only shows the ignore text.
                Toast.makeText(mContext, mContext.getString(R.string.ignore_friend_request), Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

}
