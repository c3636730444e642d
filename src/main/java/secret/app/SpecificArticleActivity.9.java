package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.base.DefaultActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.model.Article;
import secret.app.model.Comment;
import secret.app.model.Lzl;
import secret.app.publish.Publish;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.StringUtils;
import secret.app.utils.SystemUtils;

@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements
        View.OnClickListener {
    /**
     * Static, so every instance of this screen shares these lists.
     */
    public static List<String> appendedArticle = new ArrayList<String>();
    public static List<Integer> appendTime = new ArrayList<Integer>();
    public String from;
    /**
     * commentID可以在别处初始化
     */
    int commentId;
    public boolean selfCommentOnly;
    private Activity context;

    int notificationType;

    View layout_loading;
    View layout_load_failed;
    private SsoHandler ssoHandler;
    private Tencent mTencent;
    private TextView empty_hint;
    private RelativeLayout emptyHintLayout;
    private RelativeLayout loadmore;

    private ImageButton action_next;

    private View layout_all_reply;

    /**
     * 本次加载的评论数
     */
    public int commend_size;
    /**
     * 每页评论数
     */
    private static int article_one_page = 20;

    private int writerUserId;
    boolean isForbidComment;

    RelativeLayout layout_uncomment;

    private ArrayList<Comment> commentsDataSource;
    private CommentAdapter commentAdapter;
    private ListView commentListView;
    private ProgressBar loadingProgressBar;

    private View bg2;
    public int birthday;
    public int gender;
    ImageView view_gender;
    TextView age_text;
    View Layout_gender;

    private int public_comments_count;
    private boolean isFromLatest;

    public int isAnonymous;
    private boolean isFromUmeng;
    TextView article_username;
    private int is_commented;
    public String atLogin;
    /**
     * 剩余的发言次数
     */
    public int left_permission;
    public boolean canAddLz;

    @Override
    public void finish() {
        overridePendingTransition(R.anim.roll_left_to_middle,
                R.anim.roll_middle_to_right);
        super.finish();
        // When opened with isFromUmeng set and the main screen is not running, the instruction
        // screen is started in a new task after this one closes.
        if (isFromUmeng && !MainActivity.isAppRunning) {
            Intent it = new Intent(this, InstructionActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
            case R.id.return_back:
            case R.id.return_back_extra: {
                // launch_type 3 starts MainActivity first so that closing this screen leaves the
                // main screen behind it.
                if (getIntent().getIntExtra("launch_type", 0) == 3) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

                } else {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
                finish();
                break;
            }
            case R.id.layout_next:
            case R.id.action_next:
                onClickMore();
                break;
            default:
                break;
        }

    }

    private void openReplyActivity() {
        // Additions are refused while the secret still waits in the send queue.
        if (SecretApp.currentSecret.is_cached_in_send_queue == 1) {
            Toast.makeText(this, "系统正在处理该秘密，请等待发送成功后再进行追加",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        atLogin = "";
        resetAtHint();
        final Intent intent = new Intent(this, Publish.class);
        // The author goes to Publish in append mode (status 1, request 102); others reply only if
        // canComment allows it.
        if (SecretApp.currentSecret.uid == SecretApp.getUserId(context)) {
            intent.putExtra("status", 1);
            startActivityForResult(intent, 102);
        } else if (canComment()) {
            openFocusedReply();
        } else {
            final String error_info = getString(R.string.can_not_comment_for_now);
            Toast.makeText(this, error_info, Toast.LENGTH_LONG).show();
        }
    }

    private boolean isLz() {
        return SecretApp.currentSecret.uid == SecretApp.getUserId(context);
    }

    /**
     * With comment limiting off this is always true; otherwise the decision is left to the comment
     * at index.
     */
    public boolean canComment(int index) {
        boolean b2 = true;
        if (!Contants.limitComment(getContext())) {
            return b2;
        } else {
            return commentsDataSource.get(index).canComment(getContext());
        }
    }


    /**
     * With limiting on, the user may comment only while at least one speaking turn is left
     * (left_permission > 0).
     */
    public boolean canComment() {
        boolean b2 = true;
        if (!Contants.limitComment(getContext())) {
            return b2;
        } else {
            return left_permission > 0;
        }
    }

    private void openLzl(final int index) {
        final Comment comment = commentsDataSource.get(index);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Scrolls the row to the top, then waits 500 ms so the list has laid it out before
                // the row view is looked up; if no view is found, nothing changes.
                commentListView.setSelectionFromTop(index + 1, 0);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final View convertView = commentListView
                                .getChildAt(index + 1);
                        if (convertView != null) {
                            final View layout_lzl_loading = convertView
                                    .findViewById(R.id.layout_lzl_loading);
                            final View layout_lzl_normal = convertView
                                    .findViewById(R.id.layout_lzl_normal);
                            final View layout_lzl_hide_more = convertView
                                    .findViewById(R.id.layout_lzl_hide_more);
                            final LinearLayout layout_lzl_left = (LinearLayout) convertView
                                    .findViewById(R.id.layout_lzl_left);
                            final View layout_lzl_more_num = convertView
                                    .findViewById(R.id.layout_lzl_more_num);
                            final View layout_lzl_more = convertView
                                    .findViewById(R.id.layout_lzl_more);
                            if (layout_lzl_left != null) {
                                layout_lzl_left.setVisibility(View.VISIBLE);
                                layout_lzl_more_num.setVisibility(View.GONE);
                                layout_lzl_hide_more.setVisibility(View.VISIBLE);
                                layout_lzl_loading.setVisibility(View.GONE);
                                layout_lzl_more.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (layout_lzl_hide_more.getVisibility() == View.VISIBLE) {
                                            layout_lzl_left
                                                    .setVisibility(View.GONE);
                                            layout_lzl_hide_more
                                                    .setVisibility(View.GONE);
                                            layout_lzl_normal
                                                    .setVisibility(View.VISIBLE);
                                            layout_lzl_more_num
                                                    .setVisibility(View.VISIBLE);
                                            if (convertView != null) {
                                                // The tag under R.string.fake holds a list position
                                                // to scroll back to when the replies are collapsed.
                                                final Object haha = convertView
                                                        .getTag(R.string.fake);
                                                if (haha != null) {
                                                    int shabi = ((Integer) haha)
                                                            .intValue();
                                                    commentListView
                                                            .setSelection(shabi);
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        }
                    }
                }, 500);

            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        // Forwarded to both share SDKs first so their login or share callbacks get every result,
        // whatever the request code.
        mTencent.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // The caller receives result 100 on every return here, even if nothing was published.
        setResult(100);
        // 101: a new comment came back and is inserted at the top of the list.
        if (requestCode == 101 && resultCode == 100) {
            commentsDataSource.add(0, SecretApp.postArticle);
            commentAdapter.notifyDataSetChanged();
            is_commented = 1;
        } else if (requestCode == 103 && resultCode == 100) {
            for (int n = 0; n < commentsDataSource.size(); n++) {
                Comment item = commentsDataSource.get(n);
                if (item.user_id != Publish.userId) {
                    continue;
                }
                Lzl lzl = new Lzl();
                lzl.content = SecretApp.postArticle.content;
                lzl.login = SecretApp.postArticle.login;
                lzl.created_at = SecretApp.postArticle.created_at;
                lzl.user_id = SecretApp.postArticle.user_id;
                item.lzl.add(lzl);
                openLzl(n);
                break;
            }
            commentAdapter.notifyDataSetChanged();
        } else if (requestCode == 100 && resultCode == 100) {
            boolean shabi2 = false;
            for (int n = 0; n < commentsDataSource.size(); n++) {
                Comment item = commentsDataSource.get(n);
                if (item.user_id != SecretApp.getUserId(context)) {
                    continue;
                }
                shabi2 = true;
                final int index = n;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        commentListView.setSelectionFromTop(index + 1, 0);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                final View convertView = commentListView
                                        .getChildAt(index + 1);
                                if (convertView != null) {
                                    final View layout_lzl_loading = convertView
                                            .findViewById(R.id.layout_lzl_loading);
                                    final View layout_lzl_normal = convertView
                                            .findViewById(R.id.layout_lzl_normal);
                                    final View layout_lzl_hide_more = convertView
                                            .findViewById(R.id.layout_lzl_hide_more);
                                    final LinearLayout layout_lzl_left = (LinearLayout) convertView
                                            .findViewById(R.id.layout_lzl_left);
                                    final View layout_lzl_more_num = convertView
                                            .findViewById(R.id.layout_lzl_more_num);
                                    final View layout_lzl_more = convertView
                                            .findViewById(R.id.layout_lzl_more);
                                    {
                                        layout_lzl_left
                                                .setVisibility(View.VISIBLE);
                                        layout_lzl_more_num
                                                .setVisibility(View.GONE);
                                        layout_lzl_hide_more
                                                .setVisibility(View.VISIBLE);
                                        layout_lzl_loading
                                                .setVisibility(View.GONE);
                                        layout_lzl_more
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (layout_lzl_hide_more
                                                                .getVisibility() == View.VISIBLE) {
                                                            layout_lzl_left
                                                                    .setVisibility(View.GONE);
                                                            layout_lzl_hide_more
                                                                    .setVisibility(View.GONE);
                                                            layout_lzl_normal
                                                                    .setVisibility(View.VISIBLE);
                                                            layout_lzl_more_num
                                                                    .setVisibility(View.VISIBLE);
                                                            if (convertView != null) {
                                                                final Object shabi = convertView
                                                                        .getTag(R.string.fake);
                                                                if (shabi != null) {
                                                                    int wocao = ((Integer) shabi)
                                                                            .intValue();
                                                                    if (commentListView != null) {
                                                                        commentListView
                                                                                .setSelection(wocao);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }

                            }
                        }, 500);
                    }
                });

            }
            if (!shabi2) {
                commentsDataSource.add(0, SecretApp.postArticle);
                is_commented = 1;
            }
            commentAdapter.notifyDataSetChanged();
        } else if (requestCode == 102 && resultCode == 100) {
            resetHeaderData();
            commentAdapter.notifyDataSetChanged();
            is_commented = 1;
        } else if (resultCode == 100) {
            commentAdapter.notifyDataSetChanged();
            is_commented = 1;
        }
        handleButtonAndTextViews();
    }

    /**
     * index counts visible children only; a row that is not on screen has no child view. Measured
     * with UNSPECIFIED, so the result is the row's natural height. The listView argument is not
     * read.
     */
    public int getItemHeightofListView(ListView listView, int index) {
        int listviewElementsheight = 0;
        View childView = commentListView.getChildAt(index);
        childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        listviewElementsheight += childView.getMeasuredHeight();
        return listviewElementsheight;
    }
    /**
     * Example with article 42, start 2, isFromLatest set, isAnonymous 0, commentId 7:
     * "comment/new_comment/42/list/20/page/2?increase_mark=1&isAnonymous=0&comment_id=7". Each
     * parameter is joined with "?" if none exists yet, else "&". selfCommentOnly gives
     * "comment/api/self_comments/<secret id>/2/" and ignores the other flags.
     */
    private String getURL(int start, final int article) {
        String URL;
        if (selfCommentOnly) {
            URL = "comment/api/self_comments/" + SecretApp.currentSecret.id
                    + "/" + start + "/";

        } else {
            String URL1 = "comment/new_comment/" + article + "/list/"
                    + article_one_page + "/page/" + start;
            if (isFromLatest) {
                URL1 += "?increase_mark=1";
            }
            if (URL1.contains("?")) {
                URL = URL1 + "&isAnonymous=" + isAnonymous;
            } else {
                URL = URL1 + "?isAnonymous=" + isAnonymous;
            }
            if (from != null && from.length() > 0) {
                if (URL.contains("?")) {
                    URL += "&from=" + from;
                } else {
                    URL += "?from=" + from;
                }
            }
            if (commentId != 0) {
                if (URL.contains("?")) {
                    URL += "&comment_id=" + commentId;
                } else {
                    URL += "?comment_id=" + commentId;
                }
            }
        }
        return URL;
    }
    private void resetAddLzStatus() {
        int num = 0;
        if (num > 2) {
            canAddLz = true;
        } else {
            canAddLz = false;
        }
    }

    private void addFakeTag() {
    }

    private void fillDataSource(boolean isRemain, String aticleJsonData,
                                List<Comment> inputDataSource, boolean isClear)
            throws JSONException {
        // Taken before the optional clear: only the entries present at entry are checked for
        // duplicate comment_id values.
        int ncount_before = inputDataSource.size();
        final JSONObject response = new JSONObject(aticleJsonData);
        // The response must carry a "list" array; org.json throws JSONException when it is
        // missing. commend_size counts every entry in this page, before duplicates and the
        // author's own comments are dropped below.
        JSONArray comments = response.getJSONArray("list");
        commend_size = comments.length();
        if (isClear) {
            inputDataSource.clear();
        }
        // Entries from startIndex on are the ones added by this call; only they get Base64-decoded
        // at the end, so entries from earlier pages are not decoded twice.
        int startIndex = inputDataSource.size();
        if (!isRemain) {
            if (response.optJSONObject("article") != null) {
                Gson gson = SystemUtils.getGson();
                String tt = response.optJSONObject("article").toString();
                Article article = gson.fromJson(tt, Article.class);
                article.totalContent = article.content;
                if (article.is_admin == 1) {
                    article_username.setTextColor(getContext().getResources().getColor(R.color.alert));
                }
                gender = 0;
                DataUtil.resetGenderView(getContext(), birthday, gender,
                        Layout_gender, view_gender, age_text);
                int oldHugStatus = SecretApp.currentSecret.hug_status;
                int oldHugNum = SecretApp.currentSecret.hug_num;
                int oldCollectStatus = SecretApp.currentSecret.attention_status;
                int oldCollectNum = SecretApp.currentSecret.attention_num;
                SecretApp.currentSecret = article;
                public_comments_count = SecretApp.currentSecret.public_comments_count;
                // The locally held hug and collect values win over the server's only when the old
                // hug status, hug count and collect count are all non-zero; otherwise the freshly
                // parsed article's values stand.
                if (oldHugStatus != 0 && oldHugNum != 0 && oldCollectNum != 0) {
                    SecretApp.currentSecret.hug_status = oldHugStatus;
                    SecretApp.currentSecret.hug_num = oldHugNum;
                    SecretApp.currentSecret.attention_status = oldCollectStatus;
                    SecretApp.currentSecret.attention_num = oldCollectNum;
                }
                addFakeTag();
                // Stores the article JSON as received, before the Base64 and emoji transforms
                // below, so the saved copy still holds encoded text.
                editor.putString("tag_current_secret", tt);
                editor.commit();
                writerUserId = article.uid;
                // getJSONArray throws when "appending" is absent, so a response with "article"
                // must also carry "appending".
                JSONArray array = response.getJSONArray("appending");
                if (array != null && array.length() > 0) {
                    JSONArray jsonArray = response.getJSONArray("appending");
                    // The static lists are only appended to here; they are cleared only when the
                    // response has no appended entries. appendedArticle and appendTime stay
                    // parallel: index i of each belongs to the same entry.
                    for (int n = 0; n < jsonArray.length(); n++) {
                        appendedArticle.add(Base64.decodeString(getContext(),
                                jsonArray.optJSONObject(n).optString("content")));
                        appendTime.add(jsonArray.optJSONObject(n).optInt(
                                "created_at"));
                    }

                } else {
                    appendedArticle.clear();
                    appendTime.clear();
                }
                /**
                 * 先解密再emoji解析
                 */
                SecretApp.currentSecret.content = base64AndEmojiTransform(
                        SecretApp.currentSecret.content);
                SecretApp.currentSecret.totalContent = base64AndEmojiTransform(
                        SecretApp.currentSecret.totalContent);
                if (SecretApp.currentSecret.title != null
                        && SecretApp.currentSecret.title.length() > 0) {
                    SecretApp.currentSecret.title = base64AndEmojiTransform(
                            SecretApp.currentSecret.title);
                }

                // Only for launch_type 3 with notificationType 3 does the secret's owner become
                // the stored current user (id, login, avatar, birthday).
                if (getIntent().getIntExtra("launch_type", 0) == 3) {
                    if (notificationType == 3) {
                        SecretApp.setUserId(context, SecretApp.currentSecret.uid);
                        SecretApp.setLogin(context, SecretApp.currentSecret.login);
                        SecretApp.setAvatar(getContext(),
                                SecretApp.currentSecret.avatar);
                        SecretApp.setBirthday(context,
                                SecretApp.currentSecret.birthday);
                    }
                }
            }
        }


        int articleCount = comments.length();
        for (int i = 0; i < articleCount; i++) {
            final JSONObject article = comments.optJSONObject(i);
            if (article != null) {

                Comment item = SystemUtils.getGson().fromJson(
                        article.toString(), Comment.class);
                int j;
                for (j = 0; j < ncount_before; j++) {
                    if (article.optInt("comment_id") == inputDataSource.get(j).comment_id) {
                        break;
                    }
                }
                // A comment is kept only if its comment_id did not already exist and it was not
                // written by the secret's author (writerUserId).
                if (j >= ncount_before && article.optInt("user_id") != writerUserId) {
                    inputDataSource.add(item);
                }
            }
        }
        int n;
        for (n = 0; n < inputDataSource.size(); n++) {
            Comment item = inputDataSource.get(n);
            if (item.user_id == SecretApp.getUserId(context)) {
                int created_at = item.created_at;
                Calendar now = Calendar.getInstance();
                // 用法1：设置时间为距离1970年1月1日毫秒数
                Calendar t1 = Calendar.getInstance();
                // created_at is in seconds. The long multiply avoids int overflow: 1,400,000,000 *
                // 1000 is far beyond 2,147,483,647.
                t1.setTimeInMillis(created_at * 1000L);
                if (now.get(Calendar.YEAR) != t1.get(Calendar.YEAR)) {
                    continue;
                }
                if (now.get(Calendar.MONTH) != t1.get(Calendar.MONTH)) {
                    continue;
                }
                if (now.get(Calendar.DAY_OF_MONTH) != t1
                        .get(Calendar.DAY_OF_MONTH)) {
                    continue;
                }
                if (now.get(Calendar.HOUR_OF_DAY) != t1
                        .get(Calendar.HOUR_OF_DAY)) {
                    continue;
                }
                if (now.get(Calendar.MINUTE) != t1.get(Calendar.MINUTE)) {
                    continue;
                }

                // The current user's own comment moves to the top when it shares year, month, day,
                // hour and minute with now and the seconds differ by under 30. Example: now
                // 12:05:40, created 12:05:15 gives 25, so it moves; created 12:04:59 differs in
                // minute and stays.
                if (now.get(Calendar.SECOND) - t1.get(Calendar.SECOND) < 30) {
                    // Removing at n and reinserting at 0 shifts only the entries before n, so the
                    // entry after n is still at n + 1 for the next pass.
                    inputDataSource.remove(n);
                    inputDataSource.add(0, item);
                }

            }
        }
        for (n = startIndex; n < inputDataSource.size(); n++) {
            Comment item = inputDataSource.get(n);
            item.content = Base64.decodeString(getContext(), item.content);
            for (int m = 0; m < item.lzl.size(); m++) {
                Lzl lzl = item.lzl.get(m);
                lzl.content = Base64.decodeString(getContext(), lzl.content);
            }
        }

        // An empty list shows the no-comment layout and bg2 and hides the empty hint; a non-empty
        // list hides both.
        if (inputDataSource.size() == 0) {
            layout_uncomment.setVisibility(View.VISIBLE);
            emptyHintLayout.setVisibility(View.GONE);
            bg2.setVisibility(View.VISIBLE);
        } else {
            layout_uncomment.setVisibility(View.GONE);
            bg2.setVisibility(View.GONE);
        }
    }

    private String base64AndEmojiTransform(String text) {
        String result = "";
        // Text that does not Base64-decode (null) is passed to the emoji transform as it is.
        byte[] byteCode = Base64.decode(getContext(), text);
        if (byteCode != null) {
            result = new String(byteCode);
        } else {
            result = text;
        }
        return StringUtils.emojiTransform(this, result);
    }

    /**
     * True only when at least one appended entry is held.
     */
    public boolean hasAppended() {
        return appendedArticle == null || appendedArticle.size() <= 0 ? false
                : true;
    }
    /**
     * Loading runs on a worker thread; offline, the failed layout shows and the next button stays
     * hidden only for an author who has no turns left.
     */
    private void LoadNetData() {
        layout_load_failed.setVisibility(View.GONE);
        action_next.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        layout_loading.setVisibility(View.VISIBLE);
        if (HttpUtils_2.netIsAvailable(this)) {
            Thread loadingNetData = new Thread(new LoadingArticles());
            loadingNetData.start();
        } else {

            if (!isLz() || canComment()) {
                action_next.setVisibility(View.VISIBLE);
            } else {
                action_next.setVisibility(View.GONE);
            }
            layout_load_failed.setVisibility(View.VISIBLE);
            layout_loading.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(this,
                    getResources().getString(R.string.noNetWork),
                    Toast.LENGTH_LONG).show();
        }
    }
    private void loadArticleInCache() {
    }

    /**
     * The button drawable depends only on night mode in every branch; for non-authors,
     * isForbidComment hides both the button and the empty hint.
     */
    private void handleButtonAndTextViews() {
        empty_hint.setVisibility(View.VISIBLE);
        if (isLz()) {
            if (ThemeSettingActivity.isNightMode(getContext())) {
                action_next
                        .setBackgroundResource(R.drawable.article_more);
            } else {
                action_next
                        .setBackgroundResource(R.drawable.article_more_day);
            }
            action_next.setVisibility(View.VISIBLE);
        } else {
            if (canComment()) {
                if (ThemeSettingActivity.isNightMode(getContext())) {
                    action_next
                            .setBackgroundResource(R.drawable.article_more);
                } else {
                    action_next
                            .setBackgroundResource(R.drawable.article_more_day);
                }
            } else {
                if (ThemeSettingActivity.isNightMode(getContext())) {
                    action_next
                            .setBackgroundResource(R.drawable.article_more);
                } else {
                    action_next
                            .setBackgroundResource(R.drawable.article_more_day);
                }
            }
            action_next.setVisibility(View.VISIBLE);
            if (isForbidComment) {
                emptyHintLayout.setVisibility(View.GONE);
                action_next.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-zero commentId means a single comment's thread is shown, so the "all replies" entry
     * replaces the load-more row.
     */
    private void showLoadMoreButton() {
        if (commentId == 0) {
            loadmore.setVisibility(View.VISIBLE);
            emptyHintLayout.setVisibility(View.GONE);
            layout_all_reply.setVisibility(View.GONE);
        } else {
            layout_all_reply.setVisibility(View.VISIBLE);
            loadmore.setVisibility(View.GONE);
            emptyHintLayout.setVisibility(View.GONE);
        }
    }

    private void hideLoadMoreButton() {
        if (commentId == 0) {
            layout_all_reply.setVisibility(View.GONE);
            loadmore.setVisibility(View.GONE);
            if (commentsDataSource.size() == 0) {
                // 文档元素不存在时候，隐藏
                emptyHintLayout.setVisibility(View.GONE);
            } else {
                emptyHintLayout.setVisibility(View.VISIBLE);
            }
        } else {
            layout_all_reply.setVisibility(View.VISIBLE);
            loadmore.setVisibility(View.GONE);
            emptyHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Load more is needed while fewer comments are loaded than public_comments_count, e.g. 20
     * loaded of 45 gives true.
     */
    private boolean isNeedToShowLoadMoreButton() {
        int commentsNow = 0;
        for (int n = 0; n < commentsDataSource.size(); n++) {
            commentsNow++;
        }
        return commentsNow < public_comments_count;
    }
}
