package secret.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import org.json.JSONObject;

import secret.app.base.DefaultActivity;
import secret.app.base.NeedLoginListener;
import secret.app.model.Article;
import secret.app.model.ArticleTag;
import secret.app.profile.AnonymousArticleActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.tags.TagArticleListActivity;
import secret.app.utils.Contants;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/**
 * Shows one article with its comment header, built around the shared SecretApp.currentSecret.
 * Lint's HandlerLeak warning is suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements View.OnClickListener {

    View headerView;
    RelativeLayout layout_uncomment;

    ImageView image_uncomment;
    TextView text_comment_1;
    TextView text_comment_2;

    private View layout_previous;
    private View layout_next_article;

    public String from;

    private TextView text_view_previous;
    private TextView text_view_next_article;

    TextView text_view_address;
    private View image_view_address;
    ImageView image_view_lzl_hide_more;
    LinearLayout layout_article_append;
    TextView text_view_hide_article_append;
    View image_view_append_spliter;
    private View view;
    private ImageView avatar;
    private ImageView image_is_psychologist;
    TextView text_view_distance;
    TextView text_view_post_time;
    private TextView text_view_collect_num;
    private TextView text_view_comment_num;
    private View layout_user;
    private View layout_collect;
    private Button button_collect;
    public View layout_hug;
    public TextView text_view_hug_num;
    public Button button_hug;
    TextView text_view_title;
    TextView article_content;
    TextView article_username;
    View Layout_gender;
    ImageView view_gender;
    TextView age_text;
    private LinearLayout label;
    private ImageView button_more;
    private TextView text_report;
    View layout_load_failed;
    TextView text_load_failed;
    View layout_loading;
    private View seperator_article_bottom;
    View layout_article_top;
    View layout_article_bottom;
    View layout_more;
    TextView total_comments;
    Button button_say_hello;
    View layout_say_hello;
    public View layout_hint;
    TextView tag_comments_count;
    TextView text_comment;
    View count_read_talk;
    ImageView point_text;

    View layout_reply_focus;
    EditText edit_text_content_focus;
    Button image_button_send_focus;
    View layout_publish_bottom_setting;
    View layout_reply_normal;
    View layout_reply_content;
    Button image_button_send;

    /**
     * When true, the header hides the article's post time. It is read only while the header is
     * built.
     */
    private boolean isLaunchFromMessage;

    /**
     * Inflates the article header and wires its controls from SecretApp.currentSecret. That
     * article must already be set, because its tags are read here and its ids, uid and tags are
     * read in the click handlers.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.comment_header, null);

        layout_previous = headerView.findViewById(R.id.layout_previous);
        layout_next_article = headerView.findViewById(R.id.layout_next_article);
        layout_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextId = SecretApp.currentSecret.previous_id;

                Intent intent = new Intent(getContext(), SpecificArticleActivity.class);
                intent.putExtra("extra_aid", SecretApp.currentSecret.next_id);
                intent.putExtra("is_launch_from_message", true);

                SecretApp.currentSecret = new Article();
                SecretApp.currentSecret.id = nextId;

                startActivity(intent);
                SpecificArticleActivity.this.finish();
            }
        });

        // Moves to the next article by restarting this activity rather than refreshing it in
        // place. The finish() call keeps the back stack from growing with each step.
        layout_next_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextId = SecretApp.currentSecret.next_id;

                Intent intent = new Intent(getContext(), SpecificArticleActivity.class);
                intent.putExtra("extra_aid", nextId);
                // The new instance is flagged as launched from a message, so its header hides the
                // post time (see initHeaderView).
                intent.putExtra("is_launch_from_message", true);

                // The shared current article is replaced with an empty Article that carries only
                // the id. Stale fields from the article being left are therefore never shown by
                // the new instance before its data loads.
                SecretApp.currentSecret = new Article();
                SecretApp.currentSecret.id = nextId;

                startActivity(intent);
                SpecificArticleActivity.this.finish();
            }
        });

        text_view_previous = (TextView) headerView.findViewById(R.id.text_view_previous);
        text_view_next_article = (TextView) headerView.findViewById(R.id.text_view_next_article);

        image_view_address = (View) headerView.findViewById(R.id.image_view_address);

        button_more = (ImageView) headerView.findViewById(R.id.button_more);
        text_report = (TextView) headerView.findViewById(R.id.text_report);

        layout_load_failed = headerView.findViewById(R.id.layout_load_failed);
        text_load_failed = (TextView) headerView.findViewById(R.id.text_load_failed);

        seperator_article_bottom = headerView.findViewById(R.id.seperator_article_bottom);

        layout_uncomment = (RelativeLayout) headerView.findViewById(R.id.layout_uncomment);
        image_uncomment = (ImageView) headerView.findViewById(R.id.image_uncomment);
        text_comment_1 = (TextView) headerView.findViewById(R.id.text_comment_1);
        text_comment_2 = (TextView) headerView.findViewById(R.id.text_comment_2);
        text_comment_1.setText("还没有回复过");
        text_comment_2.setText("去回复吧，给他一点关爱");

        // Colors for the empty-comments placeholder are chosen here, once per inflation.
        // resetNightMode does not restyle them.
        if (this.isNightMode()) {
            layout_uncomment.setBackgroundResource(R.drawable.article_row_bg);
            image_uncomment.setImageResource(R.drawable.uncommend);
            text_comment_1.setTextColor(getContext().getResources().getColor(R.color.text_remind_user));
            text_comment_2.setTextColor(getContext().getResources().getColor(R.color.text_remind_user));
        } else {
            layout_uncomment.setBackgroundResource(R.drawable.article_row_bg_day);
            image_uncomment.setImageResource(R.drawable.uncommend_day);
            text_comment_1.setTextColor(getContext().getResources().getColor(R.color.text_remind_user_day));
            text_comment_2.setTextColor(getContext().getResources().getColor(R.color.text_remind_user_day));
        }

        layout_loading = headerView.findViewById(R.id.layout_loading);

        button_say_hello = (Button) headerView.findViewById(R.id.button_say_hello);

        button_say_hello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch runs only after the login requirement is satisfied; canGo is the
                // continuation once the user is logged in.
                someThingNeedLogin(new NeedLoginListener() {
                    @Override
                    public void canGo() {

                        // The checks run in this order. A pending hint wins over everything. Next,
                        // a non-friend who has turned stranger messages off (switch value 0) gets
                        // only a toast. Any other non-friend must be approved by the server.
                        // Friends go straight to the conversation.
                        if(Contants.needShowHint(getContext())){
                            layout_hint.setVisibility(View.VISIBLE);
                        }else if(!SecretApp.isFriend(SpecificArticleActivity.this.getContext(), SecretApp.currentSecret.uid)
                        		&& SecretApp.currentSecret.stranger_information_switch == 0){
                        	showShortToast(getString(R.string.forbid_stranger_message_hint));
                        }else if(!SecretApp.isFriend(SpecificArticleActivity.this.getContext(), SecretApp.currentSecret.uid)){
                                // strangers need permission from the server before a conversation
                                SecretClient.get_conversation_permission(getSelf(), SecretApp.currentSecret.id, new SimpleJSONResponseHandler() {

                                    @Override
                                    public void success(JSONObject response) {
                                    // The conversation opens only on a successful permission
                                    // reply. Network and logical failures fall through to empty
                                    // handlers, so nothing visible happens on those paths.
                                    performConversation();
                                    }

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
                        	
                        }else {
                        	performConversation();
                        }

                    }
                });



            }
        });

        button_say_hello.setVisibility(View.VISIBLE);

        text_view_comment_num = (TextView) headerView.findViewById(R.id.text_view_comment_num);

        avatar = (ImageView) headerView.findViewById(R.id.avatar);
        image_is_psychologist = (ImageView) headerView.findViewById(R.id.image_is_psychologist);

        text_view_address = (TextView) headerView.findViewById(R.id.text_view_address);
        text_view_distance = (TextView) headerView.findViewById(R.id.text_view_distance);

        text_view_hide_article_append = (TextView) headerView.findViewById(R.id.text_view_hide_article_append);
        image_view_lzl_hide_more = (ImageView) headerView.findViewById(R.id.image_view_lzl_hide_more); //折叠图标
        layout_article_append = (LinearLayout) headerView.findViewById(R.id.layout_article_append); //折叠层

        layout_user = (View) headerView.findViewById(R.id.layout_user);
        layout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author's anonymous article list, keyed by the current article's uid.
                AnonymousArticleActivity.startInstance(getContext(), SecretApp.currentSecret.uid);
            }
        });

        // Any touch on the header collapses the reply box back to its normal state. Returning
        // false leaves the event unconsumed, so scrolling and child clicks still work.
        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                openNormalReply(false);
                return false;
            }
        });

        for (int n = 0; n < SecretApp.currentSecret.tags.size(); n++) {
            View view = inflater.inflate(R.layout.item_tag_left, null);
            TextView text_view_tag_title = (TextView) view.findViewById(R.id.text_view_tag_title);
            text_view_tag_title.setText(SecretApp.currentSecret.tags.get(n).name);
            View seperator = view.findViewById(R.id.seperator);
            if (n == SecretApp.currentSecret.tags.size() - 1) {
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }
        }

        label = (LinearLayout) headerView.findViewById(R.id.label);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With exactly one tag, the tag list opens directly. Any other count, including
                // zero, goes to the dialog, and with zero tags that dialog shows no rows.
                if (SecretApp.currentSecret.tags.size() == 1) {
                    ArticleTag tagModelItem = SecretApp.currentSecret.tags.get(0);
                    Intent intent = TagArticleListActivity.getIntent(getContext(), tagModelItem.id, tagModelItem.name, tagModelItem.content, tagModelItem.tag_info, tagModelItem.tag_image);
                    startActivity(intent);
                } else {

                    View dialog_view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tags_left, null);
                    final Dialog dialog = new Dialog(getContext(), R.style.dialog);

                    LinearLayout layout_tags_left = (LinearLayout) dialog_view.findViewById(R.id.layout_tags_left);
                    View layout_dialog_root = dialog_view.findViewById(R.id.layout_dialog_root);
                    TextView text_view1 = (TextView) dialog_view.findViewById(R.id.text_view1);
                    View seperator1 = dialog_view.findViewById(R.id.seperator1);

                    // The dialog layout defaults to night styling; only the day theme needs
                    // overrides.
                    if (!ThemeSettingActivity.isNightMode(getContext())) {
                        layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
                        text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                        seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                    }

                    for (int n = 0; n < SecretApp.currentSecret.tags.size(); n++) {
                        View tagItem = inflater.inflate(R.layout.item_tag_left, null);
                        View seperator = tagItem.findViewById(R.id.seperator);
                        TextView text_view_tag_title = (TextView) tagItem.findViewById(R.id.text_view_tag_title);
                        View layout_tag_row = tagItem.findViewById(R.id.layout_tag_row);

                        if (!ThemeSettingActivity.isNightMode(getContext())) {
                            text_view_tag_title.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
                            seperator.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
                        }

                        // The tag is captured per iteration as a final local, so each row's click
                        // handler opens its own tag rather than the last one.
                        final ArticleTag tagModelItem = SecretApp.currentSecret.tags.get(n);

                        layout_tag_row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = TagArticleListActivity.getIntent(getContext(), tagModelItem.id, tagModelItem.name, tagModelItem.content, tagModelItem.tag_info, tagModelItem.tag_image);
                                startActivity(intent);
                                // The dialog is dismissed after the tag screen starts, so it is
                                // not left showing when the user comes back.
                                dialog.dismiss();
                            }
                        });
                        text_view_tag_title.setText(tagModelItem.name);
                        layout_tags_left.addView(tagItem);
                    }

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(dialog_view);

                    dialog.show();
                }
            }
        });

        layout_load_failed = headerView.findViewById(R.id.layout_load_failed);
        layout_load_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the failure banner retries the whole load.
                LoadNetData();
            }
        });

        layout_article_top = headerView.findViewById(R.id.layout_article_top);
        layout_article_bottom = headerView.findViewById(R.id.layout_article_bottom);

        text_view_title = (TextView) headerView.findViewById(R.id.text_view_title);
        article_content = (TextView) headerView.findViewById(R.id.article_content); //文章内容
        article_username = (TextView) headerView.findViewById(R.id.article_username);
        Layout_gender = (View) headerView.findViewById(R.id.Layout_gender);
        view_gender = (ImageView) headerView.findViewById(R.id.view_gender);
        age_text = (TextView) headerView.findViewById(R.id.age_text);
        text_view_post_time = (TextView) headerView.findViewById(R.id.text_view_post_time); //文章发表时间
        // isLaunchFromMessage must be set before initHeaderView runs, because it is read only
        // here. INVISIBLE keeps the row's space so the surrounding layout does not shift.
        if(isLaunchFromMessage) {
            text_view_post_time.setVisibility(View.INVISIBLE);
        }
        layout_more = headerView.findViewById(R.id.layout_more);
        total_comments = (TextView) headerView.findViewById(R.id.total_comments);
        image_view_append_spliter = headerView.findViewById(R.id.image_view_append_spliter);

        text_view_collect_num = (TextView) headerView.findViewById(R.id.text_view_collect_num);
        layout_collect = (View) headerView.findViewById(R.id.layout_collect); //收藏按钮
        button_collect = (Button) headerView.findViewById(R.id.button_collect); // 收藏图标

        layout_hug = headerView.findViewById(R.id.layout_hug);
        text_view_hug_num = (TextView) headerView.findViewById(R.id.text_view_hug_num);
        button_hug = (Button) headerView.findViewById(R.id.button_hug);

        layout_say_hello = headerView.findViewById(R.id.layout_say_hello);
        // The say-hello button was made visible above, but its container starts GONE. The button
        // appears only once layout_say_hello itself is shown.
        layout_say_hello.setVisibility(View.GONE);


        // The sizes pair with the views by index: 19 for the title, 17 for the article content.
        DefaultActivity.resetTextSize(getContext(), new TextView[]{text_view_title, article_content}, new int[]{19, 17});

        tag_comments_count = (TextView) headerView.findViewById(R.id.tag_comments_count);
        text_comment = (TextView) headerView.findViewById(R.id.text_comment);

        count_read_talk = headerView.findViewById(R.id.count_read_talk);

        point_text = (ImageView)headerView.findViewById(R.id.point_text);

        // The theme is applied last because resetNightMode dereferences the header views assigned
        // above.
        resetNightMode();
    }

    @Override
    protected void resetNightMode() {
        super.resetNightMode();

        // The theme flag is read from the "secret_app" preferences under "tag_is_night_mode". When
        // it is unset, the day theme is used.
        boolean isNightMode = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);

        if (isNightMode) {
        	text_report.setTextColor(getResources().getColor(R.color.sub_text_color));
        	button_more.setImageResource(R.drawable.icon_report_night);
        	layout_say_hello.setBackgroundResource(R.drawable.vote_value_bg);
            image_view_append_spliter.setBackgroundColor(getResources().getColor(R.color.title_seperator));
            layout_article_append.setBackgroundColor(getResources().getColor(R.color.append_bg));
            text_view_hide_article_append.setTextColor(getResources().getColor(R.color.text_color));
            image_view_lzl_hide_more.setBackgroundResource(R.drawable.item_fold);
        } else {
        	text_report.setTextColor(getResources().getColor(R.color.sub_text_color_day));
        	button_more.setImageResource(R.drawable.icon_report_day);

            text_view_post_time.setTextColor(getContext().getResources().getColor(R.color.tag_little_text));
            text_view_address.setTextColor(getContext().getResources().getColor(R.color.tag_little_text));
            image_view_address.setBackgroundResource(R.drawable.local_day);
            avatar.setBackgroundResource(R.drawable.avatar_day);
            layout_load_failed.setBackgroundResource(R.drawable.head_background_day);
            text_load_failed.setTextColor(Color.WHITE);

            tag_comments_count.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
            text_comment.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));

            count_read_talk.setBackgroundResource(R.drawable.article_row_bg_day);
            text_view_comment_num.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));

            int center_bg = R.drawable.article_row_bg_day;

            // layout_hahae is looked up on every call instead of being cached in a field.
            RelativeLayout relativeLayout = (RelativeLayout) headerView.findViewById(R.id.layout_hahae);
            relativeLayout.setBackgroundResource(center_bg);
            article_content.setTextColor(getResources().getColor(R.color.text_color_day));
            text_view_title.setTextColor(getResources().getColor(R.color.text_color_day));
            button_hug.setBackgroundResource(R.drawable.icon_hug_normal_day);
            button_collect.setBackgroundResource(R.drawable.icon_collect_normal_day);

            // In the day branch, the reply bar fields must already be assigned before this method
            // runs, since initHeaderView does not set them.
            layout_reply_focus.setBackgroundColor(getResources().getColor(R.color.common_bottom_parent_bg));
            edit_text_content_focus.setBackgroundResource(R.drawable.comment_txt_bg);
            image_button_send_focus.setBackgroundResource(R.drawable.comment_send_btn_bg);
            layout_publish_bottom_setting.setBackgroundResource(R.drawable.comment_location_bg);

            layout_reply_normal.setBackgroundColor(getResources().getColor(R.color.common_bottom_parent_bg));
            layout_reply_content.setBackgroundResource(R.drawable.comment_txt_bg);
            image_button_send.setBackgroundResource(R.drawable.comment_send_btn_bg);

            button_say_hello.setTextColor(getResources().getColor(R.color.say_hello_text_color));
            layout_say_hello.setBackgroundResource(R.drawable.vote_value_bg_day);
            image_view_append_spliter.setBackgroundColor(getResources().getColor(R.color.title_seperator_day));
            layout_article_append.setBackgroundColor(getResources().getColor(R.color.append_bg_day));
            text_view_hide_article_append.setTextColor(getResources().getColor(R.color.text_color_day));
            image_view_lzl_hide_more.setBackgroundResource(R.drawable.item_fold_day);
        }
    }

}
