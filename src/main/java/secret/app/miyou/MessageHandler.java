/*
 * An Android Handler that treats each incoming Message's obj as a JSONObject and passes it to
 * MessageUtils.addAiXinTui and then to HuDongMessage.addToMessageList. It also edits the
 * "system_message_cache" JSON array stored in the "secret_app" preferences. addHelloMessage puts a
 * new entry at the front, and removeSystemMessage drops entries by fid. Both commit and then
 * broadcast "action_system_message_reset_data" so a listening screen can reload. The constructor
 * opens the preferences once and keeps a single editor that every write here goes through, and the
 * helper methods merge or prepend JSON arrays or look up a stored id list.
 */
package secret.app.miyou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.SecretApp;
import secret.app.model.HuDongMessage;
import secret.app.utils.MessageUtils;

/**
 * 处理消息
 */
public class MessageHandler extends Handler {
    /**
     * Used to read preferences, look up the user id and send broadcasts. It must be non-null
     * because the constructor reads preferences from it straight away.
     */
    Context context;
    /**
     * Opens "secret_app" in private mode (0) and keeps one editor for later writes. The lint
     * suppression covers creating an editor here without committing, since commits happen in the
     * writing methods.
     */
    @SuppressLint("CommitPrefEdits")
    public MessageHandler(Context context) {
        this.context = context;
        mSharedPreferences = context.getSharedPreferences("secret_app", 0);
        editor = mSharedPreferences.edit();
    }

    /**
     * Starts at -1 until setFriendId stores a value.
     */
    int friendId = -1;

    public void hasNewMessage(int friendId) {

    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * The cast means senders must put a JSONObject in msg.obj; any other type throws
     * ClassCastException here. MessageUtils.addAiXinTui runs before the object is added to the
     * message list.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        JSONObject jsonObject = (JSONObject) msg.obj;
        MessageUtils.addAiXinTui(context);
        HuDongMessage.addToMessageList(context,jsonObject);
    }

    /**
     * Parses "deleted_attentions" as a JSON array, where a missing key gives an empty array, and
     * returns true as soon as an element equals fid. optInt yields 0 for non-numeric elements, so
     * fid 0 also matches those. Malformed JSON is logged and gives false.
     */
    public static boolean isDeleted(int fid, SharedPreferences mSharedPreferences) {
        try {
            JSONArray array = new JSONArray(mSharedPreferences.getString("deleted_attentions", "[]"));
            for (int i = 0; i < array.length(); i++) {
                if (array.optInt(i) == fid) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param systemArray 由用户没有发送信息的数据转换过来的数据
     * @param array       有互动的数据
     * @return <新>两个数组，删除重复的项目，返回剩下的数据
     * @throws JSONException
     */
    private JSONArray putUserMessageNotification(JSONArray systemArray, JSONArray array)
            throws JSONException {
        // The first pass keeps only system entries whose fid has no match in array. For example,
        // systemArray fids [3,5] and array fids [5] keep just the fid 3 entry.
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (int i = 0; i < systemArray.length(); i++) {
            boolean isContain = false;
            for (int j = 0; j < array.length(); j++) {
                if (array.optJSONObject(j).optInt("fid") == systemArray.optJSONObject(i).optInt("fid")) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                messages.add(systemArray.optJSONObject(i));
            }
        }

        //开始处理
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            for (int j = 0; j < messages.size(); j++) {
                if (messages.get(j).optInt("fid") == object.optInt("fid")) {
                    messages.remove(j);
                }
            }

            JSONObject newObject = new JSONObject();
            newObject.put("fid", object.optInt("fid"));
            newObject.put("uid", SecretApp.getUserId(context));
            newObject.put("message_type", 101);
            newObject.put("f_login", object.optString("f_login"));
            newObject.put("message", object.optString("message"));
            // optLong gives 0 when "time" is missing.
            newObject.put("time", object.optLong("time"));
            messages.add(0, newObject);
        }
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < messages.size(); i++) {
            newArray.put(messages.get(i));
        }
        return newArray;
    }

    /**
     * Sends an implicit broadcast with the custom action and no extras.
     */
    private void sendUpdateBroadcase(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.secret_update");
        context.sendBroadcast(intent);
    }

    /**
     * Returns a new array holding the strings of data in order, followed by array's elements.
     * Neither input is modified. For example, data ["a"] and array [{x}] give ["a",{x}].
     */
    private JSONArray insertListToTopJSONArray(JSONArray array, List<String> data) {
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            newArray.put(data.get(i));
        }

        for (int i = 0; i < array.length(); i++) {
            newArray.put(array.optJSONObject(i));
        }

        return newArray;
    }

    private void addConversationMessage(JSONArray conversations,
                                        JSONArray followRequests, boolean isNeedToAddToSystemMessage) {
    }

    /**
     * Builds a message_type 1 entry with the time in seconds since the epoch, then writes a fresh
     * array with it first and every cached entry after it, so the newest hello is at index 0.
     * commit writes synchronously before the broadcast, so receivers that read the preferences see
     * the new entry.
     */
    public void addHelloMessage(int id, String helloMessage, String login) {
        try {
            JSONArray systemMessages = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
            JSONObject newObject = new JSONObject();
            newObject.put("fid", id);
            newObject.put("uid", SecretApp.getUserId(context));
            newObject.put("message_type", 1);
            newObject.put("f_login", login);
            newObject.put("message", helloMessage);
            newObject.put("time", System.currentTimeMillis() / 1000);
            JSONArray newSystemMessages = new JSONArray().put(newObject);
            for (int i = 0; i < systemMessages.length(); i++) {
                newSystemMessages.put(systemMessages.optJSONObject(i));
            }

            editor.putString("system_message_cache", newSystemMessages.toString());
            editor.commit();

            Intent intent = new Intent("action_system_message_reset_data");
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps each cached entry whose fid differs, so all entries with that fid go at once; entries
     * without a fid read as 0. The context parameter is used only to send the broadcast.
     */
    private void removeSystemMessage(Context context, int fid) {
        //删除系统信息
        try {
            JSONArray systemMessages = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
            JSONArray newSystemMessages = new JSONArray();
            for (int i = 0; i < systemMessages.length(); i++) {
                if (systemMessages.optJSONObject(i).optInt("fid") != fid) {
                    newSystemMessages.put(systemMessages.optJSONObject(i));
                }
            }

            editor.putString("system_message_cache", newSystemMessages.toString());
            editor.commit();

            Intent intent = new Intent("action_system_message_reset_data");
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
