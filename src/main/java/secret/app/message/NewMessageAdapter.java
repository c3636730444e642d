/*
 * Binds a list of MyMessage items to rows of the interaction-message screen, styling each row for
 * day or night mode and wiring its taps to dialogs. A tap opens an action dialog with open
 * article, say hello, remove, reply and cancel entries. A long tap opens a remove or remove-all
 * dialog, and remove-all asks for confirmation first. Replies start Publish with extras chosen by
 * the message type, after replacing the shared SecretApp.currentSecret. Removal edits both the
 * in-memory list and a JSON array stored in the "secret_app" preferences under
 * HuDongMessageActivity.getMessageTag, dropping the same index from each, so it relies on the two
 * being in the same order.
 */
package secret.app.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Article;
import secret.app.profile.ProfileActivity;
import secret.app.publish.Publish;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SayHelloUtils;
import secret.app.utils.StringUtils;
import secret.app.utils.SystemUtils;

/**
 * The list is kept by reference, so removals made here also change the list the caller passed in.
 */
public class NewMessageAdapter extends BaseAdapter {
    /**
     * Positions in this list are the indexes that removeMessage also drops from the stored JSON
     * array.
     */
    List<MyMessage> data = null;

    /**
     * Kept as the concrete activity type so reply can call startActivityForResult on it, and so it
     * can be passed to HuDongMessageActivity.getMessageTag.
     */
    HuDongMessageActivity context;
    /**
     * Opened once in the constructor and read in getView for the night-mode flag; the removal
     * methods open the same file again through their own local editors.
     */
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Non-cancelable spinner shared by the say-hello dialog and the comment-loading helper; in the
     * loading helper only the Handler dismisses it.
     */
    ProgressDialog waitingDialog;
    private Tencent mTencent;
    private IWeiboShareAPI weibo;
    private SsoHandler ssoHandler;
    /**
     * Decides whether the say-hello entry appears in the single-tap dialog.
     */
    boolean isFromMyMessage = false;

    public NewMessageAdapter(HuDongMessageActivity context, List<MyMessage> data, Tencent mTencent,
            IWeiboShareAPI weibo, SsoHandler ssoHandler, boolean isFromMyMessage) {
        this.isFromMyMessage = isFromMyMessage;
        this.context = context;
        this.mTencent = mTencent;
        this.weibo = weibo;
        this.ssoHandler = ssoHandler;
        // Mode 0 is Context.MODE_PRIVATE, and the file name matches the one the removal methods
        // read and write.
        mSharedPreferences = context.getSharedPreferences("secret_app", 0);
        editor = mSharedPreferences.edit();

        this.data = data;

        waitingDialog = new ProgressDialog(context);
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitingDialog.setMessage(context.getResources().getString(R.string.please_wait));
        // With cancel disabled, the back key cannot close the spinner, so it stays up until code
        // dismisses it.
        waitingDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever an item is removed.
        return position;
    }

    /**
     * Groups a row's views for one bind; getView builds a fresh holder on every call and never
     * stores it as a tag, so every bind repeats the findViewById lookups.
     */
    private class ViewHolder {
        TextView textViewMessageContent;
        TextView textViewReferenceContent;
        TextView text_view_date;
        TextView text_view_name;

        ImageButton button_comment_num;

        View layout_list_item_message;
        View layout_comment_num;

        View view_cut_01;
        View view_cut_02;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder = new ViewHolder();

        // Inflates only when there is no recycled row; the null parent means no parent layout
        // params are applied to the row root.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_for_message, null);
        }

        // Night mode is read straight from the preference key here, while the dialogs below ask
        // ThemeSettingActivity.isNightMode instead.
        boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);

        holder.textViewMessageContent = (TextView) convertView.findViewById(R.id.text_view_message_content);
        holder.textViewReferenceContent = (TextView) convertView.findViewById(R.id.text_view_message_reference_content);
        holder.text_view_date = (TextView) convertView.findViewById(R.id.text_view_date);
        holder.text_view_name = (TextView) convertView.findViewById(R.id.text_view_name);

        holder.layout_list_item_message = convertView.findViewById(R.id.layout_list_item_message);

        holder.button_comment_num = (ImageButton) convertView.findViewById(R.id.button_comment_num);
        holder.layout_comment_num = convertView.findViewById(R.id.layout_comment_num);
        holder.view_cut_01 = convertView.findViewById(R.id.view_cut_01);
        holder.view_cut_02 = convertView.findViewById(R.id.view_cut_02);

        // In night mode only the two separators are recoloured; day mode overrides the row
        // background, the three main text colours, the comment icon, the quoted-text box and the
        // separators.
        if (result) {
            holder.view_cut_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
            holder.view_cut_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
        } else {
            holder.layout_list_item_message.setBackgroundResource(R.drawable.article_row_bg_day);

            holder.text_view_date.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
            holder.text_view_name.setTextColor(getContext().getResources().getColor(R.color.tag_username_day));
            holder.textViewMessageContent.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

            holder.button_comment_num.setImageResource(R.drawable.comment_trans_day);

            holder.textViewReferenceContent.setBackgroundResource(R.drawable.message_reference_bg_day);
            // Alpha 190 out of 255 makes the quoted text partly see-through over its day
            // background.
            holder.textViewReferenceContent.setTextColor(Color.argb(190, 86, 86, 87));

            holder.view_cut_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
            holder.view_cut_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
        }

        // Tapping the comment-count area replies directly, following the same path as the Reply
        // entry in the tap dialog.
        holder.layout_comment_num.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The final position is captured when the row is bound, and reply reads
                // data.get(position) only when the tap happens.
                reply(position);
            }
        });

        holder.button_comment_num.setVisibility(View.VISIBLE);

        // The date and the name both open the sender's profile with the message's fid and user
        // name; the other arguments are fixed.
        holder.text_view_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = ProfileActivity.getIntent(getContext(), data.get(position).fid,
                        data.get(position).getUserName(), "", 0, 1, "", 0);
                getContext().startActivity(intent);
            }
        });

        holder.text_view_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = ProfileActivity.getIntent(getContext(), data.get(position).fid,
                        data.get(position).getUserName(), "", 0, 1, "", 0);
                getContext().startActivity(intent);
            }
        });

        holder.text_view_name.setText(data.get(position).getUserName());
        holder.textViewMessageContent.setText(data.get(position).getMessageContent(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }));
        holder.textViewReferenceContent.setText(data.get(position).getReferenceContent());
        holder.text_view_date.setText(data.get(position).getDataStr());

        // Each single tap inflates and shows a new action dialog; nothing is cached between taps.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                View inflaterDialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_message_more, null);

                View layout_dialog_root = inflaterDialog.findViewById(R.id.layout_dialog_root);
                TextView text_view1 = (TextView) inflaterDialog.findViewById(R.id.text_view1);
                TextView text_view2 = (TextView) inflaterDialog.findViewById(R.id.text_view2);
                TextView text_view3 = (TextView) inflaterDialog.findViewById(R.id.text_view3);
                TextView text_view4 = (TextView) inflaterDialog.findViewById(R.id.text_view4);
                TextView text_view5 = (TextView) inflaterDialog.findViewById(R.id.text_view5);

                View seperator1 = inflaterDialog.findViewById(R.id.seperator1);
                View seperator2 = inflaterDialog.findViewById(R.id.seperator2);
                View seperator3 = inflaterDialog.findViewById(R.id.seperator3);
                View seperator4 = inflaterDialog.findViewById(R.id.seperator4);
                // Only day mode recolours the dialog; in night mode the layout's own colours are
                // used.
                if (!ThemeSettingActivity.isNightMode(getContext())) {
                    layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);

                    text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                    text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                    text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                    text_view4.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                    text_view5.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

                    seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                    seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                    seperator3.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                    seperator4.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                }

                View layout_read_secret = inflaterDialog.findViewById(R.id.layout_read_secret);
                View layout_say_hello = inflaterDialog.findViewById(R.id.layout_say_hello);
                View layout_remove_message = inflaterDialog.findViewById(R.id.layout_remove_message);
                View layout_reply = inflaterDialog.findViewById(R.id.layout_reply);
                View layout_cancel = inflaterDialog.findViewById(R.id.layout_cancel);

                // The Reply entry is forced visible whatever its visibility in the layout.
                layout_reply.setVisibility(View.VISIBLE);

                final Dialog dialog = new Dialog(getContext(), R.style.dialog);
                dialog.setCanceledOnTouchOutside(true);

                dialog.setContentView(inflaterDialog);

                layout_read_secret.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openSecret(position);
                        dialog.dismiss();

                    }
                });

                // Say hello is offered only when the adapter was built with isFromMyMessage set.
                if (isFromMyMessage)
                    layout_say_hello.setVisibility(View.VISIBLE);
                else
                    layout_say_hello.setVisibility(View.GONE);

                layout_say_hello.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Passes the sender's name, fid, birthday and gender plus the shared
                        // waiting spinner, with message type MESSAGE_TYPE_NONE and an empty final
                        // string.
                        SayHelloUtils.openSayHelloDialog(getContext(), data.get(position).getUserName(),
                                data.get(position).fid, data.get(position).birthday, data.get(position).gender,
                                waitingDialog, ConversationActivityForRongYun.MESSAGE_TYPE_NONE, "");
                        dialog.dismiss();
                    }
                });

                layout_remove_message.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // removeMessage drops the in-memory item before it parses the stored JSON,
                        // so if a JSONException is logged here the row is already gone from the
                        // list while storage is unchanged.
                        try {
                            removeMessage(position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();

                    }
                });

                layout_reply.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        reply(position);
                        dialog.dismiss();
                    }
                });

                layout_cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

        // Returning true consumes the long press, so the single-tap listener does not also fire
        // for the same touch.
        convertView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                View inflaterDialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_click_message, null);

                final Dialog dialog = new Dialog(getContext(), R.style.dialog);

                View layout_remove_message = inflaterDialog.findViewById(R.id.layout_remove_message);
                View layout_remove_all_message = inflaterDialog.findViewById(R.id.layout_remove_all_message);
                View layout_cancel = inflaterDialog.findViewById(R.id.layout_cancel);

                View layout_dialog_root = inflaterDialog.findViewById(R.id.layout_dialog_root);
                TextView text_view1 = (TextView) inflaterDialog.findViewById(R.id.text_view1);
                TextView text_view2 = (TextView) inflaterDialog.findViewById(R.id.text_view2);
                TextView text_view3 = (TextView) inflaterDialog.findViewById(R.id.text_view3);

                View seperator1 = inflaterDialog.findViewById(R.id.seperator1);
                View seperator2 = inflaterDialog.findViewById(R.id.seperator2);
                if (!ThemeSettingActivity.isNightMode(getContext())) {
                    layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);

                    text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                    text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                    text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

                    seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                    seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                }

                layout_remove_message.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Here the dialog is closed before the removal, while the single-tap
                        // dialog removes first; either order ends with the item removed and the
                        // dialog closed.
                        dialog.dismiss();
                        try {
                            removeMessage(position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                layout_cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        dialog.dismiss();
                    }
                });

                // Remove-all closes this dialog first, then opens a separate confirmation dialog;
                // nothing is cleared unless OK is pressed there.
                layout_remove_all_message.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        dialog.dismiss();

                        View inflaterDialog = LayoutInflater.from(getContext()).inflate(
                                R.layout.dialog_remove_all_message_alert, null);

                        // This local dialog shadows the outer one, so the OK and cancel listeners
                        // below close the confirmation dialog and not the long-press dialog.
                        final Dialog dialog = new Dialog(getContext(), R.style.dialog);

                        View layout_ok = inflaterDialog.findViewById(R.id.layout_ok);
                        View layout_cancel = inflaterDialog.findViewById(R.id.layout_cancel);

                        View layout_dialog_root = inflaterDialog.findViewById(R.id.layout_dialog_root);
                        TextView text_view1 = (TextView) inflaterDialog.findViewById(R.id.text_view1);
                        TextView text_view2 = (TextView) inflaterDialog.findViewById(R.id.text_view2);
                        TextView text_view3 = (TextView) inflaterDialog.findViewById(R.id.text_view3);

                        View seperator1 = inflaterDialog.findViewById(R.id.seperator1);
                        View seperator2 = inflaterDialog.findViewById(R.id.seperator2);
                        if (!ThemeSettingActivity.isNightMode(getContext())) {
                            layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);

                            text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                            text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                            text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

                            seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                            seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                        }

                        layout_ok.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Clears both the stored array and the list, then closes the
                                // confirmation.
                                removeAllMessage();

                                dialog.dismiss();
                            }
                        });

                        layout_cancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setContentView(inflaterDialog);
                        dialog.show();
                    }
                });

                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(inflaterDialog);
                dialog.show();

                return true;
            }
        });

        // Runs last, after the day or night colours and all texts have been set on the four text
        // views.
        resetTextViewColors(holder);
        return convertView;
    }

    /**
     * Picks the Publish status from the message type and replaces SecretApp.currentSecret with a
     * new Article holding the message's article id and an owner uid that differs per case. Any
     * other message type falls to default, and the built intent is dropped without starting
     * anything.
     */
    private void reply(int position) {
        Intent intent = new Intent(context, Publish.class);
        switch (data.get(position).getMessageType()) {
            // For this type the article owner uid is the current user's id, and both the comment
            // id and the @-comment id are passed on.
            case COMMENTED:
                SecretApp.currentSecret = new Article();
                SecretApp.currentSecret.id = data.get(position).getArticleId();
                SecretApp.currentSecret.uid = SecretApp.getUserId(context);

                intent.putExtra("comment_id", data.get(position).comment_id);
                intent.putExtra("at_comment_id", data.get(position).lzl_comment_id);
                intent.putExtra("user_id", data.get(position).fid);
                intent.putExtra("user_name", data.get(position).getUserName());
                intent.putExtra("status", Publish.STATUS_POST_OWNER_AT_COMMENT);
                // Request code 103 is how the activity can tell this result apart in
                // onActivityResult.
                context.startActivityForResult(intent, 103);
                break;

            // Both @-types share one branch: the owner uid is the sender's fid and the status is
            // STATUS_POST_AT_COMMENT.
            case AT_BY_VISITOR:
            case AT_BY_LZ:
                SecretApp.currentSecret = new Article();
                SecretApp.currentSecret.id = data.get(position).getArticleId();
                SecretApp.currentSecret.uid = data.get(position).fid;

                intent.putExtra("comment_id", data.get(position).comment_id);
                intent.putExtra("at_comment_id", data.get(position).lzl_comment_id);
                intent.putExtra("user_id", data.get(position).fid);
                intent.putExtra("user_name", data.get(position).getUserName());
                intent.putExtra("status", Publish.STATUS_POST_AT_COMMENT);
                context.startActivityForResult(intent, 103);
                break;

            // Appends carry only the comment id and user name, with no at_comment_id or user_id
            // extras, and the owner uid is set to -1.
            case APPEND:
                SecretApp.currentSecret = new Article();
                SecretApp.currentSecret.id = data.get(position).getArticleId();
                SecretApp.currentSecret.uid = -1;
                intent.putExtra("comment_id", data.get(position).comment_id);
                intent.putExtra("user_name", data.get(position).getUserName());
                intent.putExtra("status", Publish.STATUS_APPEND_COMMET);
                context.startActivityForResult(intent, 103);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the message's article with launch_type 2 and the is_launch_from_message flag set; it
     * is started normally, not for a result.
     */
    private void openSecret(int position) {
        Intent intent = new Intent(context, SpecificArticleActivity.class);
        intent.putExtra("launch_type", 2);
        intent.putExtra("article_id", data.get(position).getArticleId());
        intent.putExtra("is_launch_from_message", true);

        context.startActivity(intent);
    }

    /**
     * Overwrites the stored list with an empty JSON array "[]", clears the in-memory list,
     * refreshes the view, then commits.
     */
    private void removeAllMessage() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("secret_app", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(HuDongMessageActivity.getMessageTag(context), "[]");

        data.clear();
        notifyDataSetChanged();

        // commit writes synchronously and returns whether it succeeded; the result is not checked.
        editor.commit();
    }

    /**
     * The id is a list position. The item is removed from memory first, then the stored array is
     * rebuilt without that index; for example, stored [a, b, c] with id 1 becomes [a, c]. A parse
     * failure throws before anything is written, so only the in-memory list changes.
     */
    private void removeMessage(int id) throws JSONException {
        data.remove(id);
        notifyDataSetChanged();

        SharedPreferences sharedPreferences = context.getSharedPreferences("secret_app", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String arrStr = sharedPreferences.getString(HuDongMessageActivity.getMessageTag(context), "[]");
        JSONArray array = new JSONArray(arrStr);
        JSONArray newArr = new JSONArray();

        for (int n = 0; n < array.length(); n++) {
            if (n != id) {
                // optJSONObject returns null for entries that are not objects, and that null is
                // what gets appended to the new array.
                newArr.put(array.optJSONObject(n));
            }
        }

        editor.putString(HuDongMessageActivity.getMessageTag(context), newArr.toString());
        editor.commit();
    }

    /**
     * Builds a relative path, for example aid 12 and uid 34 give "comment/new_comment/12/user/34";
     * NetUtil.get is called with it together with Contants.BASE_URL_ARR.
     */
    public static String getURLForCommentForUser(int parAid, int parUid) {
        return "comment/new_comment/" + parAid + "/" + "user" + "/" + parUid;
    }

    /**
     * Shows the spinner, fetches the user's comments on the article at position on a worker
     * thread, then joins them into one text and shows it in an alert titled with the user name
     * followed by the "said" string. On any failure the spinner is closed and nothing else is
     * shown.
     */
    private void showLoadAtCommentDialogAndGetInformationFromServer(final int userId, final String userName,
            final int position) {
        waitingDialog.show();
        // A Handler made with no Looper argument binds to the calling thread's looper, so this
        // method must be called on the main thread for handleMessage to touch the dialogs there.
        final Handler loadFinishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                waitingDialog.dismiss();
                // Only what == 1 shows the alert; the failure code 5 just closes the spinner.
                if (msg.what == 1) {
                    new AlertDialog.Builder(context)
                            .setTitle(userName + " " + context.getString(R.string.said))
                            .setMessage((String) msg.obj)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
                super.handleMessage(msg);
            }
        };

        final Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is sent from finally, so the spinner is dismissed on success and on
                // every caught failure alike.
                Message msg = new Message();
                try {
                    String articleData = NetUtil.get(context, Contants.BASE_URL_ARR,
                            getURLForCommentForUser(data.get(position).getArticleId(), userId));
                    JSONObject object = new JSONObject(articleData);
                    JSONArray contentArray = object.optJSONArray("list");
                    // Java assertions are off unless enabled, so this line normally checks
                    // nothing; an empty list just gives empty text, and a missing "list" key makes
                    // length() throw, which becomes code 5.
                    assert (contentArray.length() > 0);

                    StringBuilder strToDisplay = new StringBuilder();
                    for (int n = 0; n < contentArray.length(); n++) {
                        JSONObject contentObject = contentArray.getJSONObject(n);

                        // Content is first tried as Base64; when decode returns null the raw
                        // string is used instead, trimmed either way.
                        byte[] byteCode = Base64.decode(context, contentObject.optString("content"));
                        String content;

                        if (byteCode != null) {
                            content = new String(byteCode).trim();
                        } else {
                            content = contentObject.optString("content").trim();
                        }
                        content = StringUtils.emojiTransform(context, content);

                        // The first entry is shown as it is. Later entries are either @-replies,
                        // reformatted by getClickableSpan, where toString keeps the text but drops
                        // the colour span, or plain appends prefixed with the
                        // appended_comment_text string.
                        if (n != 0) {
                            if (isAtComment(content))
                                content = getClickableSpan(content).toString();
                            else
                                content = context.getResources().getString(R.string.appended_comment_text) + content;
                        }

                        strToDisplay.append(content);
                        // Entries are joined by a blank line with none after the last, so three
                        // entries a, b and c become "a\n\nb\n\nc".
                        if (n < contentArray.length() - 1)
                            strToDisplay.append("\n\n");
                    }

                    msg.obj = strToDisplay.toString();
                    msg.what = 1;
                } catch (Exception e) {
                    msg.what = 5;
                    e.printStackTrace();
                } finally {
                    loadFinishHandler.sendMessage(msg);
                }
            }
        });
        loadThread.start();
    }

    // matches "@name(userId)" followed by the comment content
    private boolean isAtComment(String str) {
        // The text must start with "@"; for example "@Ann(42) hi" matches, but "hi @Ann(42)" does
        // not.
        return str.matches("@.*\\(\\d+\\)[\\s\\S]*");
    }

    private SpannableString getClickableSpan(String str) {
        SpannableString spanableInfo;
        if (!isAtComment(str)) {
            spanableInfo = new SpannableString(str);
        } else {
            String regEx = "\\(\\d+\\)";
            String[] strArr = str.split(regEx);
            String clickableStr = strArr[0].substring(0, strArr[0].length() - 0);
            int userId = getUserId(str);
            clickableStr.substring(1, clickableStr.length());
            String strUserId = str.substring(clickableStr.length() + 1, str.indexOf(')', clickableStr.length()));
            // drop the "(userId)" part and colour the "@name" prefix
            String s1 = str.substring(clickableStr.length() + strUserId.length() + 2, str.length());
            spanableInfo = new SpannableString(clickableStr + s1);
            int start = 0, end = Math.min(clickableStr.length() + 1, spanableInfo.length());
            // The first argument is a fixed colour int, and the exclusive-exclusive flag keeps
            // text later inserted at either edge of the range uncoloured.
            spanableInfo.setSpan(new ForegroundColorSpan(-7820326), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }

    private int getUserId(String str) {
        Pattern p = Pattern.compile("\\(\\d+\\)");
        Matcher m = p.matcher(str);
        ArrayList<String> strs = new ArrayList<String>();
        if (m.find()) {
            strs.add(m.group());
        }
        // With no "(digits)" match, get(0) throws IndexOutOfBoundsException before the assert
        // below is reached.
        String resultStr = strs.get(0).substring(1, strs.get(0).length() - 1);
        assert (strs.size() > 0);

        return Integer.parseInt(resultStr);
    }

    /**
     * Passes the row's four text views to SystemUtils.resetTextColor, with the text_color resource
     * as the old colour of each.
     */
    private void resetTextViewColors(final ViewHolder holder) {
        TextView[] changeColorTextViews = {holder.text_view_name, holder.textViewMessageContent,
                holder.textViewReferenceContent, holder.text_view_date};
        int[] oldColors = {context.getResources().getColor(R.color.text_color),
                context.getResources().getColor(R.color.text_color), context.getResources().getColor(R.color.text_color),
                context.getResources().getColor(R.color.text_color)};
        SystemUtils.resetTextColor(context, changeColorTextViews, oldColors);
    }

    /**
     * Returns the activity as a plain Activity; the listeners above use it for startActivity,
     * resources and the dialogs they create.
     */
    public Activity getContext() {
        return context;
    }
}
