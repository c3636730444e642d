/*
 * Runs the settings screen for one private chat: it shows the friend's names and lets the user
 * delete the friend, change the remark name or clear the local chat history. Delete and rename
 * requests run on background threads, and each posts a Message to its own Handler: what 1 means
 * success and 5 means failure. The handler then dismisses the shared waiting dialog and updates
 * the screen on the UI thread. Results reach other screens through broadcasts and through the
 * result code set in finish, which depends on whether a deletion succeeded.
 */
package secret.app.miyou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;

/**
 * 单聊的聊天设置
 */
public class ConversationSettingActivity extends DefaultActivity {

    /**
     * Result code that finish returns whenever no deletion has succeeded, including a plain back
     * press or only clearing the history.
     */
    public static final int RESULT_CODE_CLEAR_CACHE = 100;
    public static final String EXTRA_FRIEND_LOGIN = "EXTRA_FRIEND_LOGIN";
    public static final String EXTRA_FRIEND_ID = "EXTRA_FRIEND_ID";
    public static final String EXTRA_FRIEND_ORIGINAL_LOGIN = "EXTRA_FRIEND_ORIGINAL_LOGIN";
    /**
     * Set only by the delete handler, just before it calls finish, so that finish can return
     * RESULT_OK instead of RESULT_CODE_CLEAR_CACHE.
     */
    boolean isDeletedFriend = false;

    TextView textViewLogin, textViewFriendName;
    ProgressDialog waitingDialog;
    TextView text_view_1, text_view_clear_chat_cache;
    TextView title;
    private SharedPreferences.Editor editor;
    private String friendLogin, originalLogin;
    private String newFriendName;
    /**
     * Friend id from the intent, or 0 when the extra is absent. It is used in the delete and
     * rename URLs, as the Rong conversation target and to filter the cached system messages.
     */
    private int fid;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.resetNightMode(this);
        setContentView(R.layout.activity_conversation_setting);
        View text_view_clear_chat_cache = findViewById(R.id.text_view_clear_chat_cache);
        text_view_clear_chat_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearChatCacheClicked(v);
            }
        });
        // The same preferences file supplies the background in onResume and the
        // system_message_cache list edited after a deletion.
        mSharedPreferences = getSharedPreferences("secret_app", Context.MODE_PRIVATE);
        friendLogin = getIntent().getStringExtra(EXTRA_FRIEND_LOGIN);
        fid = getIntent().getIntExtra(EXTRA_FRIEND_ID, 0);
        originalLogin = getIntent().getStringExtra(EXTRA_FRIEND_ORIGINAL_LOGIN);
        // One editor is kept for the activity's lifetime and reused by both cache-filtering
        // methods, each of which commits its own change.
        editor = mSharedPreferences.edit();
        // Order matters: the intent extras must be read before initViews, which displays them, and
        // resetTextViewColors must come after initViews because it reads the text view fields
        // assigned there.
        initViews();
        initWaitingDialog();
        resetTextViewColors();
    }

    @Override
    public void onResume() {
        // The background is reapplied every time the screen returns to the foreground, so it
        // matches the current preferences, not only the ones read at creation.
        ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
        SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
        super.onResume();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        textViewLogin = (TextView) findViewById(R.id.text_view_friend_name);
        View image_seperator = findViewById(R.id.image_seperator);
        // A non-empty original login wins over friendLogin in the top row, while the remark row
        // always shows friendLogin. For example, original "abc" and login "Bob" give "abc" on top
        // and "Bob" as the remark.
        if (originalLogin != null && originalLogin.length() != 0) {
            textViewLogin.setText(originalLogin);
        } else {
            textViewLogin.setText(friendLogin);
        }
        textViewFriendName = (TextView) findViewById(R.id.text_view_remark);
        textViewFriendName.setText(friendLogin);
        View layout_conversation_setting = findViewById(R.id.layout_conversation_setting);
        View layout_head = findViewById(R.id.layout_head);
        View image_view_next = findViewById(R.id.image_view_next);
        title = (TextView) findViewById(R.id.title);
        text_view_1 = (TextView) findViewById(R.id.text_view_1);
        text_view_clear_chat_cache = (TextView) findViewById(R.id.text_view_clear_chat_cache);
        Button button_back = (Button) findViewById(R.id.button_back);
        Button button_delete_friend = (Button) findViewById(R.id.button_delete_friend);

        // Day colours are applied only when night mode is off; in night mode the layout's own
        // styling stays.
        if (!isNightMode()) {
            layout_head.setBackgroundResource(R.drawable.head_background_day);
            title.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
            button_back.setBackgroundResource(R.drawable.back_day);
            button_delete_friend.setBackgroundResource(R.drawable.button_delete_friend_day);

            layout_conversation_setting.setBackgroundColor(Color.WHITE);
            textViewLogin.setTextColor(getResources().getColor(R.color.text_color_day));
            text_view_1.setTextColor(getResources().getColor(R.color.text_color_day));
            text_view_clear_chat_cache.setTextColor(getResources().getColor(R.color.text_color_day));
            image_seperator.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
            image_view_bg.setBackgroundColor(getResources().getColor(R.color.setting_bg_day));
        }
    }

    /**
     * 删除好友的点击事件
     */
    public void onDeleteFriendClicked(View v) {
        // The friend's login is substituted into the confirmation text, so the user sees whom they
        // are deleting.
        String alertText = getString(R.string.delete_friend_alert, friendLogin);
        View dialogView = inflater.inflate(R.layout.dialog_remove_friend_confirm, null);
        TextView text_view_text = (TextView) dialogView.findViewById(R.id.text_view_text);
        View layout_ok = dialogView.findViewById(R.id.layout_ok);
        View layout_cancel = dialogView.findViewById(R.id.layout_cancel);

        View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
        TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
        TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
        TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view_text);
        View seperator1 = dialogView.findViewById(R.id.seperator1);
        View seperator2 = dialogView.findViewById(R.id.seperator2);

        // Applies the same day-only restyling as initViews, this time to the inflated dialog.
        if (!ThemeSettingActivity.isNightMode(getContext())) {
            layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
            text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
        }

        text_view_text.setText(alertText);

        // The dialog is captured as final so the OK and cancel listeners below can dismiss it.
        final Dialog dialog = showDialog(dialogView);

        /**
         * 点击删除按钮
         */
        layout_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The waiting dialog cannot be cancelled by the user; it closes only when the
                // handler receives the result message.
                waitingDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Every path sets what to 1 or 5 before the finally block sends the
                        // message, so the handler always runs and the waiting dialog never stays
                        // open.
                        Message msg = new Message();
                        try {
                            String result = NetUtil.get(
                                ConversationSettingActivity.this,
                                Contants.BASE_URL_ARR,
                                Contants.getDeleteFriendUrl(
                                    SecretApp.getUserId(ConversationSettingActivity.this),
                                    fid));
                            JSONObject object = new JSONObject(result);
                            // Success requires the "error" field to read as the string "0". A
                            // missing field makes optString return "", which counts as failure.
                            if (object.optString("error").equals("0")) {
                                msg.what = 1;
                            } else {
                                msg.what = 5;
                            }

                        } catch (Exception e) {
                            msg.what = 5;
                            e.printStackTrace();
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
                // The confirmation dialog closes at once, without waiting for the request; only
                // the spinner remains while it runs.
                dialog.dismiss();
            }
        });

        layout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Created during construction on the UI thread, so handleMessage runs there and may safely
     * touch views, toasts and finish.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            waitingDialog.dismiss();
            if (msg.what == 1) {// 删除成功
                Toast.makeText(ConversationSettingActivity.this,
                    R.string.successfully_delete_friend, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("action_reset_friend_list_main_activity");
                sendBroadcast(intent);
                // The flag has to be set before finish runs, because finish reads it to choose
                // RESULT_OK.
                isDeletedFriend = true;
                finish();
                // Still runs after finish, since finish only schedules the close. The preferences
                // and broadcasts used here remain available.
                removeUnusedSystemMessage();
            } else { // 删除失败
                Toast.makeText(ConversationSettingActivity.this,
                    R.string.delete_friend_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 删除没用的系统消息
     */
    private void removeUnusedSystemMessage() {
        try {
            // The cache is a JSON array stored as a string; when the key is absent, "[]" gives an
            // empty array, so an empty array is written back.
            JSONArray array = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
            JSONArray resultArray = new JSONArray();
            for (int n = 0; n < array.length(); n++) {
                // Keeps every entry whose fid differs from this friend's, in the original order.
                // For example, cached fids [3, 7, 3] with fid 3 leave [7].
                if (array.optJSONObject(n).optInt("fid") != fid) {
                    resultArray.put(array.optJSONObject(n));
                }
            }
            editor.putString("system_message_cache", resultArray.toString());
            // commit writes synchronously, so the filtered list is saved before the broadcast
            // tells listeners to reload it.
            editor.commit();
            Intent intent = new Intent("action_system_message_reset_data_only");
            sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onClearChatCacheClicked(View v) {
        String alertText = getString(R.string.alert_clear_miyou_message_cache);
        View dialogView = inflater.inflate(R.layout.dialog_remove_friend_confirm, null);
        TextView text_view_text = (TextView) dialogView.findViewById(R.id.text_view_text);
        View layout_ok = dialogView.findViewById(R.id.layout_ok);
        View layout_cancel = dialogView.findViewById(R.id.layout_cancel);

        View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
        TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
        TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
        TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view_text);
        View seperator1 = dialogView.findViewById(R.id.seperator1);
        View seperator2 = dialogView.findViewById(R.id.seperator2);

        if (!ThemeSettingActivity.isNightMode(getContext())) {
            layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
            text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
        }

        text_view_text.setText(alertText);

        final Dialog dialog = showDialog(dialogView);

        /**
         * 点击确定按钮，清空聊天记录
         */
        layout_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Rong conversation id is the friend id as a decimal string, so fid 42 clears
                // the private conversation "42".
                String id = Integer.toString(fid);
                RongIM.getInstance()
                    .clearMessages(getContext(), RongIMClient.ConversationType.PRIVATE, id);
                dialog.dismiss();
            }
        });

        layout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Every exit, including the back button, passes through here, so the result code is always set
     * before the activity closes.
     */
    @Override
    public void finish() {
        if (isDeletedFriend) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CODE_CLEAR_CACHE);
        }
        super.finish();
    }

    /**
     * 修改备注
     */
    public void onRemarkClicked(View v) {
        View renameView = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
        final EditText editTextRename = (EditText) renameView.findViewById(R.id.edit_text_rename);
        new AlertDialog.Builder(this)
            .setView(renameView)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Names longer than 10 characters are rejected with a toast, an empty name
                    // triggers the must-input toast, and only lengths 1 to 10 are sent. For
                    // example, an 11-letter name is refused.
                    if (editTextRename.getText().toString().length() > 10) {
                        showShortToast(getString(R.string.nick_name_too_long));
                    } else if (editTextRename.getText().toString().length() > 0) {
                        // Stored in a field before the thread starts, so renameFinishHandler can
                        // show the same name once the server accepts it.
                        newFriendName = editTextRename.getText().toString();
                        waitingDialog.show();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                Message msg = new Message();
                                try {
                                    // The rename URL is built from the friend id, the new name and
                                    // the current user's id.
                                    String request = Contants.getRenameFriendUrl(fid, newFriendName, SecretApp.getUserId(ConversationSettingActivity.this));
                                    String result = NetUtil.get(ConversationSettingActivity.this, Contants.BASE_URL_ARR, request);
                                    JSONObject object = new JSONObject(result);
                                    if (object.optString("error").equals("0")) {
                                        msg.what = 1;
                                    } else {
                                        // Any other server error code is reported as failure (5).
                                        // The handler treats every value except 1 as failure.
                                        msg.what = 5;
                                    }

                                } catch (Exception e) {
                                    msg.what = 5;
                                    e.printStackTrace();
                                } finally {
                                    renameFinishHandler.sendMessage(msg);
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(ConversationSettingActivity.this, R.string.must_input_name, Toast.LENGTH_SHORT).show();
                    }
                }
            })
            .setNegativeButton(R.string.cancel_back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create()
            .show();
    }

    /**
     * On success the remark row is updated, the friend list is told to reload, and the
     * conversation screen is sent the new name under the user_name extra.
     */
    Handler renameFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            waitingDialog.dismiss();
            if (msg.what == 1) {
                textViewFriendName.setText(newFriendName);
                Intent intent = new Intent("action_reset_friend_list_main_activity");
                sendBroadcast(intent);
                intent = new Intent("action_my_conversation_reset_name");
                intent.putExtra("user_name", newFriendName);
                sendBroadcast(intent);
            } else {
                Toast.makeText(ConversationSettingActivity.this, "修改备注失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void onBackClicked(View v) {
        finish();
    }

    /**
     * Spinner style with no cancel, shared by the delete and rename flows, so only one request is
     * expected at a time.
     */
    private void initWaitingDialog() {
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitingDialog.setMessage(getString(R.string.please_wait));
        waitingDialog.setCancelable(false);
    }

    /**
     * Filters the cached system messages like removeUnusedSystemMessage, but for a given id and
     * with a different broadcast action after the commit.
     */
    private void removeSystemMessage(int friendId) {
        try {
            JSONArray array = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
            JSONArray resultArray = new JSONArray();
            for (int n = 0; n < array.length(); n++) {
                if (array.optJSONObject(n).optInt("fid") != friendId) {
                    resultArray.put(array.optJSONObject(n));
                }
            }
            editor.putString("system_message_cache", resultArray.toString());
            editor.commit();
            Intent intent = new Intent("action_system_message_reset_data");
            sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void resetTextViewColors() {
        // These four views are paired by position with the four entries of the colour array below.
        TextView[] changeColorTextViews = new TextView[]{
            textViewLogin, text_view_1, text_view_clear_chat_cache, textViewFriendName
        };
        int[] changeTextColor = new int[]{-1, -1, -1, -1};
        SystemUtils.resetTextColor(this, changeColorTextViews, changeTextColor);
    }
}
