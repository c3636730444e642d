/*
 * Lists private RongIM conversations that are not with friends, plus recent bottle-type items, and
 * lets the user clear them. resetData turns each conversation into a ConversationMessage and skips
 * any whose latest message is missing or whose extra JSON marks a bottle. It fills in sender
 * details from the friend list, the local user cache or a network lookup. It then orders the list
 * with bottle-type items first, followed by non-friend items. The list is rebuilt on creation, on
 * every resume and whenever either reset broadcast arrives. The static getUnreadMessageCount
 * applies the same skipping rules to sum unread counts for non-friends without building any list.
 */
package secret.app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.HTMLDecoder;
import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;
import io.rong.imlib.RongIMClient;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.miyou.FriendListActivity;
import secret.app.model.Announce;
import secret.app.model.ConversationMessage;
import secret.app.model.User;
import secret.app.utils.DataUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.ui.DialogUtils;
import secret.app.utils.ui.MyListView;

public class StrangerMessageActivity extends DefaultActivity{
    /**
     * Set true in onCreate and false in onDestroy, so other code can check whether an instance is
     * alive.
     */
    public static boolean isRunning = false;
    MessageOutAdapter adapter;
    /**
     * Shared with MessageOutAdapter and rebuilt in place, so the adapter keeps seeing the same
     * list object.
     */
    List<ConversationMessage> data = new ArrayList<>();
    private Button button_right;
    private ProgressBar loadmore_progressbar;

    private TextView empty_hint;
    private LinearLayout list_footer;
    private LinearLayout loading;
    private RelativeLayout loadmore,emptyHintLayout;
    private TextView text_view_load_more; //" 加载更多"
    TextView text_view_loading;
    private ArrayList<Announce> announces =new ArrayList<>();

    public static void startInstance(Context context) {
        Intent intent = new Intent(context, StrangerMessageActivity.class);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stranger_message_activity);
        isRunning = true;
        initViews();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("action_system_message_reset_data");
        intentFilter.addAction("action_system_message_reset_data_only");
        // Registered here and unregistered in onDestroy. Both actions trigger the same full
        // rebuild.
        registerReceiver(receiver, intentFilter);

        // onResume calls resetData again right after creation, so on a fresh start the list is
        // built twice.
        resetData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        isRunning = false;
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_system_message_reset_data") || action.equals("action_system_message_reset_data_only")) {
                resetData();
            }

        }
    };

    /**
     * For each conversation whose target is not a friend, adds its unread count plus
     * DataUtil.friendRequestNumber for that target. Returns 0 when no RongIM instance exists. For
     * example, two stranger conversations with 3 and 1 unread, one of which also has a
     * friend-request number of 1, give 3 + 1 + 1 = 5.
     */
    public static int getUnreadMessageCount(Context context) {
        int messageNumber = 0;

        if (RongIM.getInstance() == null)
            return 0;

        {
            List<RongIMClient.Conversation> conversations = RongIM.getInstance().getConversationList();

            for (int n = 0; n < conversations.size(); n++) {
                RongIMClient.Conversation rongItem = conversations.get(n);
                String extra="";
                // The extra string is read from every message type that carries one. Contact
                // notifications, and any other non-null type, leave extra empty and so are always
                // counted.
                if(rongItem.getLatestMessage() instanceof VoiceMessage){
                    VoiceMessage message = (VoiceMessage) rongItem.getLatestMessage();
                    extra = message.getExtra();
                }else if(rongItem.getLatestMessage() instanceof TextMessage){
                    TextMessage message = (TextMessage) rongItem.getLatestMessage();
                    extra = message.getExtra();

                    String str = HTMLDecoder.decode(HTMLDecoder.decode(((TextMessage) rongItem.getLatestMessage()).getContent()));

                    Util.highLight(HighLightUtils.loadHighLight(str));


                }else if(rongItem.getLatestMessage() instanceof ImageMessage){
                    ImageMessage message = (ImageMessage) rongItem.getLatestMessage();
                    extra = message.getExtra();
                }else if(rongItem.getLatestMessage() instanceof InformationNotificationMessage){
                    InformationNotificationMessage message = (InformationNotificationMessage) rongItem.getLatestMessage();
                    extra = message.getExtra();
                }else if(rongItem.getLatestMessage() instanceof ContactNotificationMessage){
                    // 好友请求照常计数
                }else if (rongItem.getLatestMessage() == null) {
                    // instanceof is false for null, so a conversation with no latest message falls
                    // through every branch to here and is skipped.
                    continue;
                }

                // An extra that is not valid JSON is swallowed and the conversation is counted.
                // Only a bottle value of 1 excludes it.
                if (!TextUtils.isEmpty(extra)) {
                    try {
                        JSONObject extraJson = new JSONObject(extra);
                        if (extraJson.optInt("bottle") == 1) {
                            continue;
                        }
                    } catch (Exception e) {
                    }
                }

                // Target ids must be decimal integer strings. parseInt throws otherwise, which
                // ends the whole count with an exception.
                int targetId = Integer.parseInt(rongItem.getTargetId());
                if (!SecretApp.isFriend(context,targetId)) {
                    messageNumber+=rongItem.getUnreadMessageCount();
                    messageNumber += DataUtil.friendRequestNumber(context, targetId);
                }
            }
        }
        return messageNumber;
    }

    @Override
    protected void resetNightMode(boolean isNightMode) {
        super.resetNightMode(isNightMode);

    }

    void initViews() {
        button_right = (Button) findViewById(R.id.button_right);
        button_right.setVisibility(View.VISIBLE);
        button_right.setText("清空");
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming removes each private conversation whose target is not a friend,
                // leaves bottle conversations alone, and then closes the screen. The cancel
                // listener does nothing.
                DialogUtils.showAlertDialog(getContext(),
                        "清空陌生人私信", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                List<RongIMClient.Conversation> conversations;

                                conversations = RongIM.getInstance().getConversationList();

                                for (int n = 0; n < conversations.size(); n++) {
                                    RongIMClient.Conversation rongItem = conversations.get(n);
                                    String extra="";
                                    // These are independent ifs, not an else chain. A null latest
                                    // message matches none of them, leaves extra empty, and is
                                    // therefore not skipped here.
                                    if(rongItem.getLatestMessage() instanceof VoiceMessage){
                                        VoiceMessage message = (VoiceMessage) rongItem.getLatestMessage();
                                        extra = message.getExtra();
                                    }
                                    if(rongItem.getLatestMessage() instanceof TextMessage){
                                        TextMessage message = (TextMessage) rongItem.getLatestMessage();
                                        extra = message.getExtra();
                                    }
                                    if(rongItem.getLatestMessage() instanceof ImageMessage){
                                        ImageMessage message = (ImageMessage) rongItem.getLatestMessage();
                                        extra = message.getExtra();
                                    }

                                    if (!TextUtils.isEmpty(extra)) {
                                        try {
                                            JSONObject extraJson = new JSONObject(extra);
                                            if (extraJson.optInt("bottle") == 1) {
                                                continue;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Removal is by PRIVATE conversation type and the target id
                                    // string. The list is not rebuilt here, because finish follows
                                    // the loop.
                                    if (!SecretApp.isFriend(getContext(),Integer.parseInt(rongItem.getTargetId()))) {
                                        RongIM.getInstance().removeConversation(getContext(), RongIMClient.ConversationType.PRIVATE, ""+rongItem.getTargetId());
                                    }
                                }

                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }
                );
            }
        });

        MyListView my_message_list_view = (MyListView) findViewById(R.id.my_message_list_view);
        list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.load_more,null);
        text_view_loading = (TextView)list_footer.findViewById(R.id.text_view_loading);
        text_view_load_more = (TextView)list_footer.findViewById(R.id.text_view_load_more);
        emptyHintLayout = (RelativeLayout) list_footer.findViewById(R.id.empty_hint_layout);
        loadmore = (RelativeLayout) list_footer.findViewById(R.id.loadmore);
        loading = (LinearLayout) list_footer.findViewById(R.id.loading);
        loadmore_progressbar = (ProgressBar) list_footer.findViewById(R.id.loadmore_progressbar);
        empty_hint = (TextView) list_footer.findViewById(R.id.empty_hint);
        adapter = new MessageOutAdapter(getSelf(), data, announces);
        my_message_list_view.setAdapter(adapter);

        View my_message_layout = findViewById(R.id.my_message_layout);
        RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);


        TextView title = (TextView) findViewById(R.id.title);
        View layout_back = findViewById(R.id.layout_back);
        ImageButton return_back = (ImageButton) findViewById(R.id.return_back);

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only the day branch recolours the header and back button. Night mode changes just the
        // background and otherwise keeps the layout's defaults.
        if (isNightMode()) {
            my_message_layout.setBackgroundResource(R.drawable.bg);
        } else {
            button_right.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
            title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
            return_back.setBackgroundResource(R.drawable.back_day );
            my_message_layout.setBackgroundResource(R.drawable.bg_day);
            layout_top.setBackgroundResource(R.drawable.head_background_day);
        }

        title.setText(getString(R.string.stranger_message));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every return keeps unread counts and removed conversations current.
        resetData();
    }


    /**
     * 用融云的会话列表生成陌生人私信列表，跳过漂流瓶消息和好友会话<br/>
     */
    private void resetData() {
        // Without a RongIM instance, the previous list is left as it was.
        if(RongIM.getInstance()==null)
            return;
        data.clear();
        {
            List<RongIMClient.Conversation> conversations = RongIM.getInstance().getConversationList();
            List<User> userFriendData = FriendListActivity.getFriendListData(getContext());
            JSONArray userCacheArray = SecretClient.getUserCache(getContext());
            for (int n = 0; n < conversations.size(); n++) {
                final RongIMClient.Conversation rongItem = conversations.get(n);
                int unReadMassageNumber = rongItem.getUnreadMessageCount();
                final ConversationMessage item= new ConversationMessage();
                item.unread_number =unReadMassageNumber;
                // Ordinary chats start as type 101, and a contact notification below switches the
                // item to type 1.
                item.message_type = 101;
                String extra="";
                if(rongItem.getLatestMessage() instanceof VoiceMessage){
                    VoiceMessage message = (VoiceMessage) rongItem.getLatestMessage();
                    extra = message.getExtra();
                    item.message = new SpannableStringBuilder(getString(R.string.message_voice));
                }else if(rongItem.getLatestMessage() instanceof TextMessage){
                    TextMessage message = (TextMessage) rongItem.getLatestMessage();
                    extra = message.getExtra();

                    // The content is HTML-decoded twice before highlighting, so text escaped twice
                    // still shows as plain characters.
                    String str = HTMLDecoder.decode(HTMLDecoder.decode(((TextMessage) rongItem.getLatestMessage()).getContent()));

                    SpannableStringBuilder stringBuilder = Util.highLight(HighLightUtils.loadHighLight(str));
                    item.message = stringBuilder;

                }else if(rongItem.getLatestMessage() instanceof ImageMessage){
                    ImageMessage message = (ImageMessage) rongItem.getLatestMessage();
                    extra = message.getExtra();
                    item.message = new SpannableStringBuilder(getString(R.string.message_image));
                }else if(rongItem.getLatestMessage() instanceof InformationNotificationMessage){
                    InformationNotificationMessage message = (InformationNotificationMessage) rongItem.getLatestMessage();
                    extra = message.getExtra();
                    item.message = new SpannableStringBuilder(message.getMessage());

                }else if(rongItem.getLatestMessage() instanceof ContactNotificationMessage){
                    item.message = new SpannableStringBuilder(getString(R.string.asks_to_be_your_friend));
                    item.message_type = 1;
                }else if (rongItem.getLatestMessage() == null) {
                    continue;
                } else{
                    item.message = new SpannableStringBuilder(getString(R.string.message_error));
                }
                // Checked after the description is built, so a bottle conversation is discarded
                // before data.add. An unparsable extra is ignored and the conversation kept.
                if (!TextUtils.isEmpty(extra)) {
                    try {
                        JSONObject extraJson = new JSONObject(extra);
                        if (extraJson.optInt("bottle") == 1) {
                            continue;
                        }
                    } catch (Exception e) {
                    }
                }
                // Target ids must be numeric, or parseInt throws and the rebuild stops. Sent time
                // is divided by 1000 to store seconds, the unit the 48-hour check below compares
                // in.
                item.fid = Integer.parseInt(rongItem.getTargetId());
                item.time = rongItem.getSentTime() / 1000;
                item.reference = "";
                data.add(item);

                // Details come from the first of three sources that knows item.fid: the friend
                // list, then the local JSON user cache, then a network fetch.
                User userItem = null;
                for (int i = 0; i < userFriendData.size(); i++) {
                    User uItem = userFriendData.get(i);
                    if (uItem.uid == item.fid) {
                        userItem = uItem;
                        break;
                    }
                }
                if(userItem == null) {
                    for (int i = 0; i < userCacheArray.length(); i++) {
                        JSONObject jItem = userCacheArray.optJSONObject(i);
                        if (jItem.optInt("uid") == item.fid) {
                            userItem = new User();
                            // The cache's login fills both name and f_original_login.
                            userItem.name = jItem.optString("login");
                            userItem.f_original_login = jItem.optString("login");
                            userItem.gender = jItem.optInt("gender");
                            userItem.birthday = jItem.optInt("birthday");
                            userItem.avatar = jItem.optString("avatar");
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                if (userItem != null) {
                    item.avatar = userItem.avatar;
                    item.f_login = userItem.name;
                    item.f_original_login = userItem.f_original_login;
                    item.gender = userItem.gender;
                    item.birthday = userItem.birthday;
                } else {
                    // A network lookup needs a known sender id. If the current user sent the
                    // latest message, the target id is used instead, so the other party is
                    // fetched.
                    if (!TextUtils.isEmpty(rongItem.getSenderUserId())) {
                        int userId =Integer.parseInt(rongItem.getSenderUserId());
                        if(userId== SecretApp.getUserId(getContext())){
                            userId = Integer.parseInt(rongItem.getTargetId());
                        }
                        final int finalUserId = userId;
                        SecretClient.getUser(getContext(), finalUserId, new SimpleJSONResponseHandler() {
                            @Override
                            public void success(JSONObject response) {
                                // On success, the user is added to the cache and resetData
                                // rebuilds the whole list, where the cache lookup now finds this
                                // user. The fields set on item here last only until that rebuild
                                // replaces it, and the rebuild may start fetches for other users
                                // still unknown.
                                if (response != null && response.optJSONObject("user") != null) {
                                    SecretClient.addUserCache(getContext(), response.optJSONObject("user"));
                                    JSONObject user = response.optJSONObject("user");
                                    item.f_login = user.optString("login");
                                    item.f_original_login = user.optString("login");
                                    item.gender = user.optInt("gender");
                                    item.birthday = user.optInt("birthday");
                                    item.avatar = user.optString("avatar");
                                    resetData();
                                    adapter.notifyDataSetChanged();

                                }
                            }

                            // Failures are ignored. The item keeps empty details until a later
                            // rebuild finds the user.
                            @Override
                            public void networkFail() {

                            }

                            @Override
                            public void logicalFail(int errCode) {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }
                }
            }

            // When SecretApp.hasUser is false, nothing is shown, and the loops below run over an
            // empty list.
            if (!SecretApp.hasUser(getContext()))
                data.clear();
            List<ConversationMessage> bottleData = new ArrayList<>();

            List<ConversationMessage> normalData = new ArrayList<>();
            for(int n=0;n<data.size();n++){
                ConversationMessage item = data.get(n);
                // Bottle-type items older than 48 hours (172800 s) are removed from RongIM and
                // dropped. For example, an item sent 50 hours ago is 180000 s old and is removed,
                // while one sent 47 hours ago (169200 s) stays.
                if(item.message_type == ConversationMessage.TYPE_BOTTLE) {
                    long timeNow = Calendar.getInstance().getTimeInMillis() / 1000;
                    if(timeNow-item.time >60*60*48) {
                        RongIM.getInstance().removeConversation(getContext(), RongIMClient.ConversationType.PRIVATE, ""+item.fid);
                    }else {
                        bottleData.add(item);
                    }
                }else{
                    normalData.add(item);
                }
            }
            // The final order is bottle items first, then non-friend items, each in
            // conversation-list order. Conversations with friends are left out.
            data.clear();
            data.addAll(bottleData);

            List<ConversationMessage> strangerData = new ArrayList<>();
            for(int n=0;n<normalData.size();n++){
                ConversationMessage item = normalData.get(n);
                if(!SecretApp.isFriend(getContext(),item.fid)) {
                    strangerData.add(item);
                }
            }

            data.addAll(strangerData);

            adapter.notifyDataSetChanged();

        }

    }
}
