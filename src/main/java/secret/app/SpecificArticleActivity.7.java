package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.base.DefaultActivity;
import secret.app.base.NeedLoginListener;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.ReplyCache;
import secret.app.publish.Publish;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.CacheData;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.ReplyCacheUtil;
import secret.app.utils.SayHelloUtils;
import secret.app.utils.SecretClient;
import secret.app.utils.ShareUtils;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;

/**
 * Anonymous Handler subclasses are created in this class and hold a reference to the activity;
 * this annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements View.OnClickListener {
    TextView article_content;
    public String atLogin;
    private ListView commentListView;
    private Activity context;
    EditText edit_text_content;
    EditText edit_text_content_focus;

    // comment listview header
    View headerView;
    Button image_button_send;
    Button image_button_send_focus;
    View layout_bottom_buttons;
    View layout_button_collect;
    View layout_button_reply;
    View layout_button_share;
    private RelativeLayout layout_has_delete;
    public View layout_hint;
    View layout_reply;
    View layout_reply_normal;
    private Tencent mTencent;
    private SsoHandler ssoHandler;
    private ProgressDialog waitingDialog;
    private IWeiboShareAPI weibo;
    private boolean showHello;
    public boolean selfCommentOnly;
    public int deleted;
    final Handler addHugHandler;
    final Handler removeHugHandler;
    public String from;
    public int atUid;
    public int atCommentId;

    /**
     * The poster of the article gets a menu with append, delete and the comment filter; everyone
     * else gets say-hello, report, share, reply and the comment filter.
     */
    private void onClickMore() {
        if (isLZ()) {
            View dialogView = inflater.inflate(R.layout.dialog_on_click_more_my, null);
            final Dialog dialog = showDialog(dialogView);

            View layout_append = dialogView.findViewById(R.id.layout_append);
            View layout_delete = dialogView.findViewById(R.id.layout_delete);
            View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
            View layout_self_comment_only = dialogView.findViewById(R.id.layout_self_comment_only);

            View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);

            TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
            TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
            TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
            TextView text_view4 = (TextView) dialogView.findViewById(R.id.text_view4);

            View seperator1 = dialogView.findViewById(R.id.seperator1);
            View seperator2 = dialogView.findViewById(R.id.seperator2);
            View seperator3 = dialogView.findViewById(R.id.seperator3);

            // The filter entry is labelled with the mode it switches to, not the current mode.
            if (selfCommentOnly) {
                text_view4.setText(getString(R.string.show_all_comment));
            } else {
                text_view4.setText(R.string.self_comment_only);
            }

            // The dialog colours are only overridden in day mode; in night mode the layout's own
            // colours are kept.
            if (!ThemeSettingActivity.isNightMode(getContext())) {
                layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
                text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view4.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator3.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            }

            layout_self_comment_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selfCommentOnly) {
                        showAllComment();
                    } else {
                        showSelfCommentOnly();
                    }
                    dialog.dismiss();
                }

            });

            layout_append.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    someThingNeedLogin(new NeedLoginListener() {
                        @Override
                        public void canGo() {
                            openReplyActivity();
                        }
                    });
                }
            });

            layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showAlertDialog(getContext(), getString(R.string.sure_to_delete_secret), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // The id is copied into a final local so the handler can still use
                                // it after this listener returns.
                                final int itemId = SecretApp.currentSecret.id;

                                waitingDialog.show();
                                // This Handler is created on the UI thread, so handleMessage runs
                                // there and may dismiss the dialog, show a toast and call
                                // finish().
                                final Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        waitingDialog.dismiss();
                                        try {
                                            // The local caches are cleared in this order before
                                            // finish(); if any step throws JSONException, the
                                            // toast and finish() are skipped and the activity
                                            // stays open.
                                            CacheData.removeSecretFromCache(SpecificArticleActivity.this, itemId);
                                            deleteArticleFromCache(itemId);
                                            addToDeletedArticleCache(itemId);

                                            Toast.makeText(SpecificArticleActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
                                            finish();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // The delete request runs off the UI thread, and its
                                            // response is not inspected.
                                            NetUtil.get(getContext(), Contants.BASE_URL_ARR, Contants.getDeletaMyArticleUrl(SecretApp.currentSecret.id));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The message is sent even when the request threw, so the
                                        // waiting dialog is always dismissed and the local caches
                                        // are cleared whatever the network outcome was.
                                        handler.sendMessage(new Message());
                                    }
                                }).start();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }

                    });

                    // This closes the options menu as soon as the confirmation alert is shown; the
                    // alert's own buttons decide the rest.
                    dialog.dismiss();
                }
            });
            layout_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.layout_hahae);
            String article = article_content.getText().toString();
            article_content.setText(article);
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_article_more, null);
            // Unlike the poster's branch, this dialog is built by hand, so setContentView and show
            // are called at the end of this branch.
            final Dialog dialog = new Dialog(getContext(), R.style.dialog);
            View layout_say_hello_dialog = dialogView.findViewById(R.id.layout_say_hello_dialog);
            View layout_report = dialogView.findViewById(R.id.layout_report);
            View layout_share = dialogView.findViewById(R.id.layout_share);
            View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
            View layout_reply = dialogView.findViewById(R.id.layout_reply);
            View layout_self_comment_only = dialogView.findViewById(R.id.layout_self_comment_only);

            View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);

            TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
            TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
            TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
            TextView text_view4 = (TextView) dialogView.findViewById(R.id.text_view4);
            TextView text_view5 = (TextView) dialogView.findViewById(R.id.text_view5);
            TextView text_view6 = (TextView) dialogView.findViewById(R.id.text_view6);

            View seperator1 = dialogView.findViewById(R.id.seperator1);
            View seperator2 = dialogView.findViewById(R.id.seperator2);
            View seperator3 = dialogView.findViewById(R.id.seperator3);
            View seperator4 = dialogView.findViewById(R.id.seperator4);
            View seperator5 = dialogView.findViewById(R.id.seperator5);

            if (!ThemeSettingActivity.isNightMode(getContext())) {
                layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
                text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view4.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view5.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                text_view6.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator3.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator4.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                seperator5.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            }

            if (selfCommentOnly) {
                text_view5.setText(getString(R.string.show_all_comment));
            } else {
                text_view5.setText(R.string.self_comment_only);
            }

            layout_self_comment_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selfCommentOnly) {
                        showAllComment();
                    } else {
                        showSelfCommentOnly();
                    }
                    dialog.dismiss();
                }

            });
            layout_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    someThingNeedLogin(new NeedLoginListener() {
                        @Override
                        public void canGo() {
                            openReplyActivity();
                        }
                    });
                }
            });

            // Sharing is only offered when the device language is Chinese.
            if (!SystemUtils.isChineseLanguage(getContext())) {
                layout_share.setVisibility(View.GONE);
            }

            layout_say_hello_dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    someThingNeedLogin(new NeedLoginListener() {
                        @Override
                        public void canGo() {
                            // The first-use hint takes priority; while it is due, no conversation
                            // is started.
                            if (Contants.needShowHint(getContext())) {
                                layout_hint.setVisibility(View.VISIBLE);
                            } else {
                                // A stranger whose message switch is 0 cannot be contacted, so
                                // only a toast is shown.
                                if (!SecretApp.isFriend(getContext(), SecretApp.currentSecret.uid) && SecretApp.currentSecret.stranger_information_switch == 0) {
                                    showShortToast(getString(R.string.forbid_stranger_message_hint));
                                } else {
                                    if (!SecretApp.isFriend(getContext(), SecretApp.currentSecret.uid)) {
                                        // For non-friends the server must grant permission first;
                                        // the conversation only opens on success, and network or
                                        // logical failures fail silently.
                                        SecretClient.get_conversation_permission(getSelf(), SecretApp.currentSecret.id,
                                                new SimpleJSONResponseHandler() {

                                                    @Override
                                                    public void success(JSONObject response) {
                                                        performConversation();
                                                    }

                                                    @Override
                                                    public void networkFail() {
                                                        // do nothing
                                                    }

                                                    @Override
                                                    public void logicalFail(int code) {
                                                        // do nothing
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        // do nothing
                                                    }

                                                });
                                    } else {
                                        // Friends skip the permission check.
                                        performConversation();
                                    }

                                }

                            }

                        }
                    });

                }
            });

            layout_report.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportArticle(getContext(), SecretApp.currentSecret.id);
                    dialog.dismiss();
                }
            });
            layout_share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShareUtils.showShareDialog(false, SecretApp.currentSecret, SpecificArticleActivity.this, mTencent, weibo, ssoHandler,
                            false, null);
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
            dialog.setContentView(dialogView);
            dialog.show();
        }
    }

    private void performConversation() {
        // deleted == 1 means the article has been removed, so the comment list is swapped for the
        // removed notice instead of opening a conversation.
        if (deleted == 1) {
            layout_has_delete.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.GONE);
            Toast.makeText(getContext(), getString(R.string.article_remove_hint), Toast.LENGTH_SHORT).show();
        } else if (SecretApp.currentSecret.doctor == 1) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.can_not_say_hello_to_psychologist), Toast.LENGTH_SHORT).show();
        } else {
            SayHelloUtils.openSayHelloDialog(getContext(), SecretApp.currentSecret.login, SecretApp.currentSecret.uid,
                    SecretApp.currentSecret.birthday, SecretApp.currentSecret.gender, waitingDialog,
                    ConversationActivityForRongYun.MESSAGE_TYPE_ARTICLE, SecretApp.currentSecret.getContent(getContext()));
            // The statistics event is only recorded when showHello is set.
            if (showHello) {
                StatService.onEvent(context, "215", "near hello", 3);
            }
        }
    }

    /**
     * Switching the filter reloads the comments from the network with the new flag.
     */
    private void showSelfCommentOnly() {
        selfCommentOnly = true;
        LoadNetData();
    }

    private void showAllComment() {
        selfCommentOnly = false;
        LoadNetData();
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's padding, so the
     * four paddings are read first and put back afterwards.
     */
    private void setBackgroundAndResetPadding(View view, int resourceId) {
        int bottom = view.getPaddingBottom();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int left = view.getPaddingLeft();

        view.setBackgroundResource(resourceId);

        view.setPadding(left, top, right, bottom);
    }

    /**
     * The plain reply bar is hidden and the button bar is shown; the listeners below wire both
     * edit boxes and the send buttons.
     */
    private void initBottomButtonVisibility() {
        layout_reply_normal.setVisibility(View.GONE);
        layout_bottom_buttons.setVisibility(View.VISIBLE);

        edit_text_content_focus.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ReplyCacheUtil replyCacheUtil = ReplyCacheUtil.getInstance();
                // An empty draft deletes the cached entry, so an emptied box is not restored next
                // time. Otherwise every edit re-caches the text with the current @-target.
                if (s.toString().length() == 0) {
                    replyCacheUtil.delete(SpecificArticleActivity.this, SecretApp.currentSecret.id);
                } else {
                    replyCacheUtil.cache(SpecificArticleActivity.this, SecretApp.currentSecret.id, true, atUid, atCommentId,
                            atLogin, s.toString());
                }

            }

        });

        layout_button_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(SpecificArticleActivity.this, "212",
                        "from bottom bar", 2);
                onClickCollect();
            }
        });

        layout_button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the poster's own article this button opens Publish, with the article id as
                // the previous id and request code 100. On other articles it toggles a hug
                // instead.
                if (SecretApp.currentSecret.uid == SecretApp.getUserId(getContext())) {
                    Intent publish_i = new Intent(getContext(), Publish.class);
                    publish_i.putExtra("status", 0);
                    publish_i.putExtra("extra_previous_id", SecretApp.currentSecret.id);
                    overridePendingTransition(R.anim.roll_bottom_to_middle,
                            R.anim.hold);
                    startActivityForResult(publish_i, 100);
                } else {
                    StatService.onEvent(SpecificArticleActivity.this, "212",
                            "article bottom bar", 1);
                    if (SecretApp.currentSecret.uid != SecretApp.getUserId(SpecificArticleActivity.this)) {
                        if (SecretApp.currentSecret.hug_status == 0) {
                            // The hug state and count are changed locally before the request is
                            // sent, and the request result is not used to correct them.
                            SecretApp.currentSecret.hug_status = 1;
                            SecretApp.currentSecret.hug_num++;

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        NetUtil.get(SpecificArticleActivity.this,
                                                Contants.BASE_URL_ARR, Contants
                                                        .getAddHugUrl(SecretApp.currentSecret.id));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // The handler is notified right away, without waiting for the
                            // background request to finish.
                            addHugHandler.sendMessage(new Message());
                        } else {
                            SecretApp.currentSecret.hug_status = 0;
                            SecretApp.currentSecret.hug_num--;

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        NetUtil.get(SpecificArticleActivity.this,
                                                Contants.BASE_URL_ARR, Contants
                                                        .getCancelHugUrl(SecretApp.currentSecret.id));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            removeHugHandler.sendMessage(new Message());
                        }
                        // The broadcast carries the updated id, status and count so that other
                        // screens listening for "hug_change" can stay in step.
                        Intent intent = new Intent("hug_change");
                        intent.putExtra("extra_aid", SecretApp.currentSecret.id);
                        intent.putExtra("extra_hug_status", SecretApp.currentSecret.hug_status);
                        intent.putExtra("extra_hug_num", SecretApp.currentSecret.hug_num);
                        sendBroadcast(intent);
                    }
                }
            }
        });

        layout_button_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply from the bottom bar is never addressed to a comment, so any @-target
                // left from earlier is cleared first.
                atUid = 0;
                atCommentId = 0;
                atLogin = "";
                resetAtHint();
                // The poster appends to the article, while others write a comment in the focused
                // box.
                if (SecretApp.currentSecret.uid == SecretApp.getUserId(SpecificArticleActivity.this)) {
                    StatService.onEvent(SpecificArticleActivity.this,
                            "204", "Append button bottom bar", 3);
                    openReplyActivity();
                } else {
                    StatService.onEvent(SpecificArticleActivity.this,
                            "203", "Comment button bottom bar", 4);
                    openFocusedReply();
                }
            }
        });

        // edit box on click event
        edit_text_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so this box never takes focus itself; input
                // always moves to the focused reply box.
                openFocusedReply();
                return true;
            }
        });

        // comment button event
        image_button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // atUid == 0 means no @-target, so a plain comment is sent.
                if (atUid == 0) {
                    onClickSend();
                } else {
                    onClickSendLZAt(atUid, atCommentId, false);
                }

            }
        });

        // comment button event
        image_button_send_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (atUid == 0) {
                    onClickSend();
                } else {
                    onClickSendLZAt(atUid, atCommentId, false);
                }
            }
        });

    }


    /**
     * This restores an unsent draft for the current article into both edit boxes, along with the
     * reply mode it was written in.
     */
    private void initBottomButtonStatusThroughCache() {
        // init edit text status using cache
        ReplyCacheUtil replyCacheUtil = ReplyCacheUtil.getInstance();
        ReplyCache replyCache = replyCacheUtil.getCache(this, SecretApp.currentSecret.id);
        // Have cache
        if (replyCache != null) {
            edit_text_content.setText(replyCache.content);
            edit_text_content_focus.setText(replyCache.content);
            // This places the cursor at the end of the restored text.
            edit_text_content_focus.setSelection(replyCache.content.length());
            // restore the @-reply state, or a plain reply if there is none
            if (replyCache.at_uid == -1 || replyCache.content == null || replyCache.content.length() == 0) {
                openNormalReply(true);
            } else {
                // is_lz == 0 restores an @ to another user; any other value restores the poster's
                // @ form.
                if (replyCache.is_lz == 0) {
                    openNormalOtherAt(replyCache.at_login, replyCache.at_uid, replyCache.at_comment_id, true);
                } else {
                    openNormalLzAt(replyCache.at_login, replyCache.at_uid, replyCache.at_comment_id, true);
                }

            }
        }
    }
}
