/*
 * Builds and drives the app's settings screen: onCreate sets up the QQ and Weibo share clients,
 * calls initViews to bind every row and attach its click handler, then fills in the gender and age
 * row. Each row either writes a preference (through the inherited mSharedPreferences/editor pair
 * or SharePreferenceUtils), opens a dialog, or starts another activity. Font, colour and
 * night-mode changes are sent out as broadcasts so other screens can redraw. onResume refreshes
 * the gender row, the password checkbox and the drafts badge each time the screen comes back.
 * resetNightMode repaints every bound view in day or night colours. Update checks run on a worker
 * thread and report back through newVersionManuallyHandler.
 */
package secret.app.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.base.service.SystemUpdateService;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.LoginActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.OnLoginStatusChangedListener;
import secret.app.instruction.login.PasswdManage;
import secret.app.instruction.login.SetNickName;
import secret.app.model.Draft;
import secret.app.utils.CheckVersion;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.SharePreferenceUtils;
import secret.app.utils.ShareUtils;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.CircleImageView;
import secret.app.utils.ui.DialogUtils;

/**
 * 软件设置页面
 */
@SuppressLint("HandlerLeak")
public class SettingActivity extends DefaultActivity implements OnClickListener {

    /**
     * Broadcast action sent after the font colour is picked, so listeners registered for it
     * elsewhere can redraw their text.
     */
    public static final String ACTION_FONT_COLOR_CHANGED = "action_font_color_changed";
    /**
     * Broadcast action sent after a font size is picked. The font colour dialog sends it too.
     */
    public static final String ACTION_FONT_SIZE_CHANGED = "action_font_size_changed";
    /**
     * Request code for the PasswdManage screen. onActivityResult also compares the result code
     * with this same value to decide whether a password was set.
     */
    public static final int REQUEST_CODE_SET_PASSWORD = 102;

    private TextView current_language;
    CheckBox check_box_night_mode;
    LinearLayout layout_1, layout_2, layout_3;
    private ImageView image_view_draft_num;
    RelativeLayout root_layout, layout_top, layout_not_login, layout_night_mode, layout_password, layout_avatar_of_mine;
    CheckBox use_passwd;
    private LinearLayout layout_language;
    private RelativeLayout layout_user_faq, layout_download, layout_account_info;
    RelativeLayout layout_my_suggest, checkForUpdate;
    TextView night_mode_text, titleTextView, text_10, text_not_login,
            text_of_avatar, text_view_notification_setting, commented_like, text_view_check_update, my_suggest_text,
            my_password_text, textViewTheme;
    private TextView text_view_font_size, text_view_font_size_type, text_view_drafts, text_view_font_color,
            text_view_font_color_type, user_faq, text_view_app_recommend, language_hint;
    private TextView account_info;
    /**
     * 上一页面返回
     */
    ImageButton return_back;
    CircleImageView avatar;
    TextView versionTextView;
    private Tencent mTencent;
    private IWeiboShareAPI weibo;
    private WeiboAuth mWeiboAuth;
    private SsoHandler ssoHandler;

    View layout_10, layout_gender, layout_recommend_setting;
    private View laytou_font_size, layout_recommend, layout_drafts;
    ImageView view_gender;
    Button button_back_avatar;
    View seperator_head, seperator_changepassword;
    TextView age_text;

    TextView text_view_share_app;
    /**
     * Groups of views that are styled or shown in bulk. They are filled in initViews, and code
     * elsewhere in this class reaches them by fixed index, so the order of their entries matters.
     */
    View[] layouts, image_view_seperators, image_view_mores;

    View view_01, view_02, view_03, view_04, view_05, view_06, view_07, view_08;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * The Tencent, Weibo and SsoHandler objects are stored in fields because the share click
     * handlers and onActivityResult read them later.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SystemUtils.resetNightMode(this);
        setContentView(R.layout.activity_setting);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        weibo = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "" + "invitation_write");
        // Pairs the Weibo auth settings with this activity. onActivityResult passes results back
        // to it through authorizeCallBack.
        ssoHandler = new SsoHandler(this, mWeiboAuth);
        // initViews must run before resetData and before any theme repaint, because both read view
        // fields that only initViews assigns.
        initViews();
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired across the activity's lifetime.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_night_mode_changed");
        registerReceiver(receiver, intentFilter);
        // Fills the gender and age widgets from the stored birthday and gender once the views
        // exist.
        resetData();
    }

    /**
     * Copies the stored birthday and gender into the gender layout, icon and age text through
     * DataUtil. onResume repeats the same call so edits made on other screens show up on return.
     */
    void resetData() {
        DataUtil.resetGenderView(getContext(),
                SecretApp.getBirthday(getContext()),
                SecretApp.getGender(getContext()), layout_gender, view_gender,
                age_text);
    }

    /**
     * Repaints the whole screen for the given mode. Every view it touches is bound in initViews,
     * so it relies on being called after initViews has run.
     */
    @Override
    protected void resetNightMode(boolean isNightMode) {
        super.resetNightMode(isNightMode);
        // Re-syncs the checkbox with the stored flag. If the checkbox already holds that value,
        // setChecked fires no change. If it doesn't, the listener fires with isChecked equal to
        // the stored value, finds no difference, and sends no broadcast, so this call does not
        // loop back into a repaint.
        boolean oldTag = ThemeSettingActivity.isNightMode(getContext());
        check_box_night_mode.setChecked(oldTag);
        if (isNightMode) {
            root_layout.setBackgroundResource(R.drawable.bg);
            layout_top.setBackgroundResource(R.drawable.head_background);
            titleTextView.setTextColor(getContext().getResources().getColor(R.color.text_color));
            return_back.setBackgroundResource(R.drawable.back);
            layout_not_login.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
            text_not_login.setTextColor(getContext().getResources().getColor(R.color.text_color));
            layout_avatar_of_mine.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
            layout_10.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
            text_of_avatar.setTextColor(getContext().getResources().getColor(R.color.text_color));
            layout_night_mode.setBackgroundResource(R.drawable.article_row_bg);
            night_mode_text.setTextColor(getContext().getResources().getColor(R.color.text_color));
            layout_password.setBackgroundResource(R.drawable.article_row_bg);
            my_password_text.setTextColor(getContext().getResources().getColor(R.color.text_color));
            // The nine arrow icons are set one by one; the array built in initViews has exactly
            // nine entries, indexes 0 to 8. Only the background changes here; onResume decides
            // whether entry 0 is visible.
            image_view_mores[0].setBackgroundResource(R.drawable.more);
            image_view_mores[1].setBackgroundResource(R.drawable.more);
            image_view_mores[2].setBackgroundResource(R.drawable.more);
            image_view_mores[3].setBackgroundResource(R.drawable.more);
            image_view_mores[4].setBackgroundResource(R.drawable.more);
            image_view_mores[5].setBackgroundResource(R.drawable.more);
            image_view_mores[6].setBackgroundResource(R.drawable.more);
            image_view_mores[7].setBackgroundResource(R.drawable.more);
            image_view_mores[8].setBackgroundResource(R.drawable.more);

            seperator_head.setBackgroundColor(getContext().getResources().getColor(R.color.seperator));
            seperator_changepassword.setBackgroundColor(getContext().getResources().getColor(R.color.seperator));
            check_box_night_mode.setButtonDrawable(R.drawable.setting_checkbox);
            use_passwd.setButtonDrawable(R.drawable.setting_checkbox);
            // The loop covers every separator in the array. Their visibility is set elsewhere and
            // is left alone here.
            for(int n=0;n<image_view_seperators.length;n++) {
                image_view_seperators[n].setBackgroundColor(getContext().getResources().getColor(R.color.seperator));
            }
            layout_1.setBackgroundResource(R.drawable.article_row_bg);
            layout_2.setBackgroundResource(R.drawable.article_row_bg);
            layout_3.setBackgroundResource(R.drawable.article_row_bg);
            layout_recommend.setBackgroundResource(R.drawable.article_row_bg);
            text_view_drafts.setTextColor(getContext().getResources().getColor(R.color.text_color));
            text_view_app_recommend.setTextColor(getContext().getResources().getColor(R.color.text_color));
            text_view_font_size.setTextColor(getContext().getResources().getColor(R.color.text_color));
            text_view_font_size_type.setTextColor(getContext().getResources().getColor(R.color.text_color));
            text_view_notification_setting.setTextColor(getContext().getResources().getColor(R.color.text_color));
            text_10.setTextColor(getContext().getResources().getColor(R.color.text_color));
            commented_like.setTextColor(getContext().getResources().getColor(R.color.text_color));
            text_view_check_update.setTextColor(getContext().getResources().getColor(R.color.text_color));
            user_faq.setTextColor(getContext().getResources().getColor(R.color.text_color));
            language_hint.setTextColor(getContext().getResources().getColor(R.color.text_color));
            versionTextView.setTextColor(getContext().getResources().getColor(R.color.text_color));
            text_view_drafts.setTextColor(getContext().getResources().getColor(R.color.text_color));
            text_view_app_recommend.setTextColor(getContext().getResources().getColor(R.color.text_color));
            checkForUpdate.setBackgroundResource(R.drawable.article_row_bg);
            layout_user_faq.setBackgroundResource(R.drawable.article_row_bg);
            layout_my_suggest.setBackgroundResource(R.drawable.article_row_bg);
            my_suggest_text.setTextColor(getContext().getResources().getColor(R.color.text_color));
            view_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
            view_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
            view_03.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
            view_04.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
            view_05.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
            view_06.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
            view_07.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
            view_08.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
        } else {
            root_layout.setBackgroundResource(R.drawable.bg_day);
            layout_top.setBackgroundResource(R.drawable.head_background_day);
            titleTextView.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
            return_back.setBackgroundResource(R.drawable.back_day);
            layout_not_login.setBackgroundResource(R.drawable.article_row_bg_day);
            text_not_login.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            layout_avatar_of_mine.setBackgroundResource(R.drawable.article_row_bg_day);
            layout_10.setBackgroundResource(R.drawable.article_row_bg_day);
            text_10.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_of_avatar.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            layout_night_mode.setBackgroundResource(R.drawable.article_row_bg_day);
            check_box_night_mode.setButtonDrawable(R.drawable.setting_checkbox_day);
            use_passwd.setButtonDrawable(R.drawable.setting_checkbox_day);
            night_mode_text.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            layout_password.setBackgroundResource(R.drawable.article_row_bg_day);
            my_password_text.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            seperator_head.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            seperator_changepassword.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            for(int n=0;n<image_view_seperators.length;n++) {
                image_view_seperators[n].setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            }
            image_view_mores[0].setBackgroundResource(R.drawable.more_day);
            image_view_mores[1].setBackgroundResource(R.drawable.more_day);
            image_view_mores[2].setBackgroundResource(R.drawable.more_day);
            image_view_mores[3].setBackgroundResource(R.drawable.more_day);
            image_view_mores[4].setBackgroundResource(R.drawable.more_day);
            image_view_mores[5].setBackgroundResource(R.drawable.more_day);
            image_view_mores[6].setBackgroundResource(R.drawable.more_day);
            image_view_mores[7].setBackgroundResource(R.drawable.more_day);
            image_view_mores[8].setBackgroundResource(R.drawable.more_day);
            layout_1.setBackgroundResource(R.drawable.article_row_bg_day);
            layout_2.setBackgroundResource(R.drawable.article_row_bg_day);
            layout_3.setBackgroundResource(R.drawable.article_row_bg_day);
            layout_recommend.setBackgroundResource(R.drawable.article_row_bg_day);
            text_view_drafts.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view_app_recommend.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view_font_size.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view_font_size_type.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view_notification_setting.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            commented_like.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            text_view_check_update.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            user_faq.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            language_hint.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            versionTextView.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            checkForUpdate.setBackgroundResource(R.drawable.article_row_bg_day);
            layout_user_faq.setBackgroundResource(R.drawable.article_row_bg_day);
            layout_my_suggest.setBackgroundResource(R.drawable.article_row_bg_day);
            my_suggest_text.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            view_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
            view_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
            view_03.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
            view_04.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
            view_05.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
            view_06.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
            view_07.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
            view_08.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
        }
    }

    /**
     * Unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Runs each time the screen comes back to the front, including after the password, account and
     * drafts screens, so the values shown here are re-read from storage every time.
     */
    @Override
    public void onResume() {
        DataUtil.resetGenderView(getContext(),
                SecretApp.getBirthday(getContext()),
                SecretApp.getGender(getContext()), layout_gender, view_gender,
                age_text);
        // Reads both the password-check flag and the saved password. Because onActivityResult runs
        // before onResume, this check decides the final state of the checkbox and of separator 2
        // after returning from PasswdManage.
        String checkpasswd = SharePreferenceUtils.getSharePreferencesValue(
                SettingActivity.this, "CHECK_PASS_TAG",
                "CHECK_PASS");
        String passwd_sav = SharePreferenceUtils.getSharePreferencesValue(
                SettingActivity.this, "USER_PASS_TAG",
                "USER_PASS");
        // The lock counts as on only when the flag equals "check" and a non-empty password is
        // saved. For example, a flag of "check" with no saved password leaves the box unchecked
        // and hides separator 2.
        if (checkpasswd.equals("check") && !passwd_sav.equals("")) {
            use_passwd.setChecked(true);
            image_view_seperators[2].setVisibility(View.VISIBLE);
        } else {
            use_passwd.setChecked(false);
            image_view_seperators[2].setVisibility(View.GONE);
        }
        // Logs a screen-view event to the analytics service under event id "100".
        StatService.onEvent(this.getApplicationContext(), "100", "Setting Screen");
        super.onResume();
        // Chooses between the plain arrow and a count badge on the drafts row. With zero drafts
        // the arrow (image_view_mores[0]) shows. With one to five drafts the badge shows noti_1 to
        // noti_5. With six or more it shows noti_n; for example, seven drafts fall to the default
        // case.
        List<Draft> drafts = DraftsActivity.getDrafts(SettingActivity.this);
        if (drafts.size() == 0) {
            image_view_mores[0].setVisibility(View.VISIBLE);
            image_view_draft_num.setVisibility(View.GONE);
        } else {
            image_view_mores[0].setVisibility(View.GONE);
            image_view_draft_num.setVisibility(View.VISIBLE);
            switch (drafts.size()) {
                case 0:
                    break;
                case 1:
                    image_view_draft_num.setBackgroundResource(R.drawable.noti_1);
                    break;
                case 2:
                    image_view_draft_num.setBackgroundResource(R.drawable.noti_2);
                    break;
                case 3:
                    image_view_draft_num.setBackgroundResource(R.drawable.noti_3);
                    break;
                case 4:
                    image_view_draft_num.setBackgroundResource(R.drawable.noti_4);
                    break;
                case 5:
                    image_view_draft_num.setBackgroundResource(R.drawable.noti_5);
                    break;
                // Covers any count above five, since the list size can't be zero or negative
                // inside this branch.
                default:
                    image_view_draft_num.setBackgroundResource(R.drawable.noti_n);
                    break;
            }
        }
    }

    /**
     * Sets the font colour label from the stored tag. An unset tag defaults to 100 (white), 101
     * shows black, and any other value leaves the label as it was. The tag values must match those
     * written by the colour dialog in initViews.
     */
    private void resetTextColorText() {
        int tag = mSharedPreferences.getInt("tag_font_color", 100);
        switch (tag) {
            case 100:
                text_view_font_color_type.setText(R.string.white);
                break;
            case 101:
                text_view_font_color_type.setText(R.string.black);
            default:
                break;
        }
    }

    /**
     * Sets the font size label from the stored tag. An unset tag defaults to 101 (medium); 100 is
     * small, 102 is large, and other values leave the label unchanged. The tags match those
     * written by the size dialog.
     */
    private void resetTextSizeText() {
        int tag = mSharedPreferences.getInt("tag_font_size", 101);
        switch (tag) {
            case 100:
                text_view_font_size_type.setText(R.string.small);
                break;
            case 101:
                text_view_font_size_type.setText(R.string.medium);
                break;
            case 102:
                text_view_font_size_type.setText(R.string.large);
            default:
                break;
        }
    }

    /**
     * Binds every view, builds the styling arrays and attaches all row handlers. The separator and
     * arrow arrays are created before the password and language code below, because that code
     * hides or shows separators by index.
     */
    private void initViews() {
        getSharedPreferences("secret_app", Context.MODE_PRIVATE);
        layout_10 = findViewById(R.id.layout_10);
        // The layout_10 row opens the same share dialog as the share-app row further down, using
        // the share clients created in onCreate.
        layout_10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.showShareAppDialog(getContext(), mTencent, weibo, ssoHandler);
            }
        });
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        text_10 = (TextView) findViewById(R.id.text_10);
        layout_not_login = (RelativeLayout) findViewById(R.id.layout_not_login);
        text_not_login = (TextView) findViewById(R.id.text_not_login);
        layout_avatar_of_mine = (RelativeLayout) findViewById(R.id.layout_avatar_of_mine);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        text_of_avatar = (TextView) findViewById(R.id.text_of_avatar);
        layout_gender = findViewById(R.id.layout_gender);
        view_gender = (ImageView) findViewById(R.id.view_gender);
        age_text = (TextView) findViewById(R.id.age_text);
        button_back_avatar = (Button) findViewById(R.id.button_back_avatar);
        layout_night_mode = (RelativeLayout) findViewById(R.id.layout_night_mode);
        night_mode_text = (TextView) findViewById(R.id.night_mode_text);
        check_box_night_mode = (CheckBox) findViewById(R.id.check_box_night_mode);
        layout_password = (RelativeLayout) findViewById(R.id.layout_password);
        my_password_text = (TextView) findViewById(R.id.my_password_text);
        use_passwd = (CheckBox) findViewById(R.id.use_passwd);
        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        text_view_font_size = (TextView) findViewById(R.id.text_view_font_size);
        text_view_font_size_type = (TextView) findViewById(R.id.text_view_font_size_type);
        text_view_notification_setting = (TextView) findViewById(R.id.text_view_notification_setting);
        commented_like = (TextView) findViewById(R.id.commented_like);
        text_view_check_update = (TextView) findViewById(R.id.text_view_check_update);
        user_faq = (TextView) findViewById(R.id.user_faq);
        language_hint = (TextView) findViewById(R.id.language_hint);
        versionTextView = (TextView) findViewById(R.id.text_view_version);
        seperator_changepassword = findViewById(R.id.seperator_changepassword);
        seperator_head = findViewById(R.id.seperator_head);
        layout_my_suggest = (RelativeLayout) findViewById(R.id.layout_my_suggest);
        my_suggest_text = (TextView) findViewById(R.id.my_suggest_text);

        view_01 = findViewById(R.id.view_01);
        view_02 = findViewById(R.id.view_02);
        view_03 = findViewById(R.id.view_03);
        view_04 = findViewById(R.id.view_04);
        view_05 = findViewById(R.id.view_05);
        view_06 = findViewById(R.id.view_06);
        view_07 = findViewById(R.id.view_07);
        view_08 = findViewById(R.id.view_08);

        // Eleven separators in layout-id order 1 to 6, 8, 9, 11, 12, 10; there are no ids 7 or 13.
        // Index 2 is the separator under the password row, index 3 sits by the share row, and
        // index 6 is image_view_seperator_8, next to the language row.
        image_view_seperators = new View[]{
                (ImageView) findViewById(R.id.image_view_seperator_1),
                (ImageView) findViewById(R.id.image_view_seperator_2),
                (ImageView) findViewById(R.id.image_view_seperator_3),
                (ImageView) findViewById(R.id.image_view_seperator_4),
                (ImageView) findViewById(R.id.image_view_seperator_5),
                (ImageView) findViewById(R.id.image_view_seperator_6),
                (ImageView) findViewById(R.id.image_view_seperator_8),
                (ImageView) findViewById(R.id.image_view_seperator_9),
                (ImageView) findViewById(R.id.image_view_seperator_11),
                (ImageView) findViewById(R.id.image_view_seperator_12),
                (ImageView) findViewById(R.id.image_view_seperator_10)
        };

        // Nine arrow icons with ids 0 to 3 and 5 to 9; there is no id 4. Index 0 belongs to the
        // drafts row, whose visibility onResume swaps with the draft-count badge.
        image_view_mores = new View[]{
                (ImageView) findViewById(R.id.image_view_more_0),
                (ImageView) findViewById(R.id.image_view_more_1),
                (ImageView) findViewById(R.id.image_view_more_2),
                (ImageView) findViewById(R.id.image_view_more_3),
                (ImageView) findViewById(R.id.image_view_more_5),
                (ImageView) findViewById(R.id.image_view_more_6),
                (ImageView) findViewById(R.id.image_view_more_7),
                (ImageView) findViewById(R.id.image_view_more_8),
                (ImageView) findViewById(R.id.image_view_more_9)
        };

        // Before opening the feedback screen, this attaches the current user id to the feedback
        // user info so that the feedback sent can be traced to the account.
        layout_my_suggest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackAgent agent = new FeedbackAgent(
                        getContext());
                // The agent may hold no user info yet, so an empty one is created and registered
                // before its remark map is read.
                UserInfo userInfo = agent.getUserInfo();
                if (userInfo == null) {
                    userInfo = new UserInfo();
                    agent.setUserInfo(userInfo);
                }
                // A missing remark map is replaced by a new map, which setRemark below attaches to
                // the user info.
                Map<String, String> remark = userInfo.getRemark();
                if (remark == null) {
                    remark = new HashMap<String, String>();
                }
                // Stores the numeric user id as a string under "uid". Concatenating with "" turns
                // the number into text.
                remark.put("uid", (SecretApp
                        .getUserId(SettingActivity.this.getContext()) + ""));
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
                // Sets the user info again, then writes the remark map into whatever user info the
                // agent now returns.
                agent.setUserInfo(userInfo);
                agent.getUserInfo().setRemark(remark);
                startActivity(new Intent(getContext(), SuggestActivity.class));
            }
        });
        // When a user exists, the avatar row shows the avatar, the login name and the age and
        // opens account management on click; otherwise only the not-logged-in row is shown. The
        // avatar and name here are read once, when the views are bound.
        if (SecretApp.hasUser(getContext())) {
            DataUtil.setImageViewAvatar(getContext(), avatar, SecretApp.getAvatar(getContext()), -1);
            layout_avatar_of_mine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this,
                            AccountManageActivity.class);
                    SettingActivity.this.startActivity(intent);
                }
            });
            // Shows the stored login name on the avatar row.
            text_of_avatar.setText(SecretApp.getLogin(getContext()));
            layout_not_login.setVisibility(View.GONE);
            // The age is only the current calendar year minus the stored birth year, so month and
            // day are ignored. For example, a birth year 25 below the current year shows "25".
            Calendar c = Calendar.getInstance();
            int now_year = c.get(Calendar.YEAR);
            String bornYear = SecretApp.getBornYear(getContext());
            // "未知" is the stored marker for an unknown birth year and is shown as it is.
            if (bornYear.equals("未知")) {
                age_text.setText("未知");
            } else {
                int bornYearNumber;
                try {
                    // Any text that is not a whole number, including an empty string, throws
                    // NumberFormatException and falls back to the unknown label.
                    bornYearNumber = Integer.parseInt(bornYear);
                    String age = String.valueOf(now_year - bornYearNumber);
                    age_text.setText(age);
                } catch (NumberFormatException e) {
                    age_text.setText("未知");
                }
            }
        } else {
            // Without a user the avatar row is removed from the layout rather than just left
            // empty.
            layout_avatar_of_mine.setVisibility(View.GONE);
            layout_not_login.setVisibility(View.VISIBLE);
        }
        // The initial checked state is set before the listener is attached, so restoring it here
        // fires no preference write or broadcast.
        boolean oldTag = ThemeSettingActivity.isNightMode(getContext());
        check_box_night_mode.setChecked(oldTag);
        // Saves the new night-mode flag, then repaints and broadcasts only if the value really
        // changed.
        check_box_night_mode
                .setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean isChecked) {
                        // The old value must be read before the put and commit below; after them
                        // it would always equal isChecked and the repaint would never run.
                        boolean oldTag = ThemeSettingActivity
                                .isNightMode(getContext());
                        // editor is an inherited field; commit writes synchronously, so the
                        // broadcast receivers below read the new value.
                        editor.putBoolean("tag_is_night_mode", isChecked);
                        editor.commit();
                        // Broadcasts "action_night_mode_changed" to other screens and calls the
                        // inherited no-argument resetNightMode for this screen.
                        if (oldTag != isChecked) {
                            sendBroadCast("action_night_mode_changed");
                            resetNightMode();
                        }
                    }
                });


        // The colour labels are bound here, just before resetTextColorText reads into them;
        // calling it any earlier would hit unassigned fields.
        text_view_font_color_type = (TextView) findViewById(R.id.text_view_font_color_type);
        text_view_font_color = (TextView) findViewById(R.id.text_view_font_color);
        // Sets both labels from the stored tags so they are correct on first display.
        resetTextColorText();
        resetTextSizeText();

        View layout_font_color = findViewById(R.id.layout_font_color);
        layout_font_color.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog's item index maps to a stored tag: 0 gives 100 (white), 1 gives 101
                // (black). These values must match the ones resetTextColorText reads.
                final String[] items = {getString(R.string.white), getString(R.string.black)};
                new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.select_font_color).setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only indexes 0 and 1 exist in the two-item list, so one of the
                                // two puts always runs before the commit.
                                switch (i) {
                                    case 0:
                                        editor.putInt("tag_font_color", 100);
                                        break;
                                    case 1:
                                        editor.putInt("tag_font_color", 101);
                                    default:
                                        break;
                                }
                                editor.commit();
                                Toast.makeText(SettingActivity.this, R.string.text_color_set_successfully,
                                        Toast.LENGTH_SHORT).show();
                                resetTextColorText();
                                // Three broadcasts follow a colour change: font size changed,
                                // night mode changed and font colour changed, so receivers
                                // listening for any of these three actions redraw.
                                Intent intent = new Intent(ACTION_FONT_SIZE_CHANGED);
                                sendBroadcast(intent);
                                Intent intentNightMode = new Intent("action_night_mode_changed");
                                sendBroadcast(intentNightMode);
                                Intent intent3 = new Intent(ACTION_FONT_COLOR_CHANGED);
                                sendBroadcast(intent3);
                            }
                        }).create().show();

            }
        });
        // Opens the recommendation settings screen.
        layout_recommend_setting = findViewById(R.id.layout_recommend_setting);
        layout_recommend_setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RecommendSetting.class);
                startActivity(intent);
            }
        });
        // The font size dialog takes parallel arrays: titles[k] is handled by listeners[k], so the
        // two must stay the same length and in the same order.
        laytou_font_size = findViewById(R.id.laytou_font_size);
        laytou_font_size.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // the first entry is the dialog title and does nothing
                String[] titles = new String[]{getString(R.string.select_font_size),
                        getString(R.string.small), getString(R.string.medium),
                        getString(R.string.large)};
                // Entry 0 pairs with the title slot. Entries 1 to 3 store tags 100, 101 and 102
                // for small, medium and large.
                OnClickListener[] listeners = new OnClickListener[]{
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Small: both the font size tag and the default text size tag get 100, and
                        // are committed before the broadcast so receivers read the new value.
                        editor.putInt("tag_font_size", 100);
                        editor.putInt("tag_default_text_size", 100);
                        editor.commit();
                        Toast.makeText(SettingActivity.this,
                                getString(R.string.text_font_set_successful),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(
                                ACTION_FONT_SIZE_CHANGED);
                        sendBroadcast(intent);
                        resetTextSizeText();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Medium: both tags get 101, the same default that resetTextSizeText
                        // assumes when nothing is stored.
                        editor.putInt("tag_font_size", 101);
                        editor.putInt("tag_default_text_size", 101);
                        editor.commit();
                        Toast.makeText(SettingActivity.this,
                                getString(R.string.text_font_set_successful),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(
                                ACTION_FONT_SIZE_CHANGED);
                        sendBroadcast(intent);
                        resetTextSizeText();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Large: both tags get 102.
                        editor.putInt("tag_font_size", 102);
                        editor.putInt("tag_default_text_size", 102);
                        editor.commit();
                        Toast.makeText(SettingActivity.this,
                                getString(R.string.text_font_set_successful),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(
                                ACTION_FONT_SIZE_CHANGED);
                        sendBroadcast(intent);
                        resetTextSizeText();
                    }
                }};
                // The boolean argument is passed to DialogUtils as it is; the titles and listeners
                // arrays are matched by index.
                DialogUtils.showDialog(getContext(), true, titles, listeners);
            }
        });

        // The drafts badge is bound here and shown or hidden by onResume depending on the stored
        // draft count.
        image_view_draft_num = (ImageView) findViewById(R.id.image_view_draft_num);

        text_view_drafts = (TextView) findViewById(R.id.text_view_drafts);
        layout_recommend = findViewById(R.id.layout_recommend);
        text_view_app_recommend = (TextView) findViewById(R.id.text_view_app_recommend);
        // Opens the app recommendation screen. The row is hidden below for non-Chinese languages.
        layout_recommend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        RecommendActivity.class);
                startActivity(intent);
            }
        });
        // Opens the drafts list. On return, onResume recounts the drafts and updates the badge.
        layout_drafts = findViewById(R.id.layout_drafts);
        layout_drafts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        DraftsActivity.class);
                startActivity(intent);
            }
        });
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        titleTextView = (TextView) findViewById(R.id.title);
        return_back = (ImageButton) findViewById(R.id.return_back);
        text_view_share_app = (TextView) findViewById(R.id.text_view_share_app);

        layouts = new View[]{
                findViewById(R.id.layout_1),
                findViewById(R.id.layout_2),
                findViewById(R.id.layout_3),
                findViewById(R.id.layout_4),
        };

        // Shows "Ver " plus the installed versionName. If the package lookup fails, the exception
        // is printed and the label keeps its layout text.
        try {
            versionTextView.setText("Ver " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The back area closes this screen without setting a result.
        View backButton = findViewById(R.id.layout_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });


        // Opens the notification settings screen.
        View layoutNotificationSetting = findViewById(R.id.layout_notification_setting);
        layoutNotificationSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        NotificationSettingActivity.class);
                startActivity(intent);
            }
        });
        // One listener object is shared by the FAQ row and its text so that tapping either opens
        // the FAQ.
        final OnClickListener userFAQOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent faq_i = new Intent(getApplicationContext(), UserFAQ.class);
                startActivity(faq_i);
            }
        };
        layout_user_faq = (RelativeLayout) findViewById(R.id.layout_user_faq);
        layout_user_faq.setOnClickListener(userFAQOnClickListener);
        // The text view gets the listener too, so a tap on the text opens the FAQ even if the text
        // view handles the touch itself.
        user_faq.setOnClickListener(userFAQOnClickListener);

        // Chooses where the account row leads, checking in order: not registered, then no password
        // entered, then a login still in progress, then a failed login, then the default. The
        // first check that matches wins.
        final OnClickListener accountInfoOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginInstance loginInstance = LoginInstance.getInstance();
                // A user who never registered is sent to nickname setup with launch type 100 and
                // nickname type 1, after clearing the flag that asks for background setup.
                if (InstructionActivity.getLoginStatus(SettingActivity.this) == InstructionActivity.STATUS_NOT_REGISTERED) {
                    editor.putBoolean("tag_is_need_to_show_bg_setting", false);
                    editor.commit();
                    Intent setnickname_i = new Intent(getApplicationContext(), SetNickName.class);
                    setnickname_i.putExtra("extra_launch_type", 100);
                    setnickname_i.putExtra("set_nick_name_type", 1);
                    startActivity(setnickname_i);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                } else if (InstructionActivity.getLoginStatus(SettingActivity.this) == InstructionActivity.STATUS_NOT_INPUT_PASSWORD) {
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if (loginInstance.getCachedUserId(SettingActivity.this) == 0
                        && loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING) {
                    // No cached user id while a login is still trying: the code only asks the user
                    // to wait and starts nothing.
                    Toast.makeText(SettingActivity.this, R.string.logining_please_wait, Toast.LENGTH_SHORT).show();
                } else if (loginInstance.getCachedUserId(SettingActivity.this) == 0
                        && loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED) {
                    // No cached user id after a failed login: shows the inherited waiting dialog
                    // and retries. Each of the three callbacks dismisses the dialog before acting.
                    waitingDialog.show();
                    // On success the callback opens account management. On failure it shows a
                    // toast telling the user to restart. If the user is not registered, it takes
                    // the same nickname setup path as the first branch.
                    loginInstance.login(SettingActivity.this, new OnLoginStatusChangedListener() {
                        @Override
                        public void onSucceed() {
                            waitingDialog.dismiss();
                            Intent reset_account_i = new Intent(getApplicationContext(), AccountManageActivity.class);
                            startActivity(reset_account_i);
                        }

                        @Override
                        public void onFailed() {
                            waitingDialog.dismiss();
                            Toast.makeText(SettingActivity.this, R.string.login_failed_please_restart_app, Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void notRegistered() {
                            waitingDialog.dismiss();
                            editor.putBoolean("tag_is_need_to_show_bg_setting", false);
                            editor.commit();
                            Intent setnickname_i = new Intent(getApplicationContext(), SetNickName.class);
                            setnickname_i.putExtra("extra_launch_type", 100);
                            setnickname_i.putExtra("set_nick_name_type", 1);
                            startActivity(setnickname_i);
                            overridePendingTransition(R.anim.fade, R.anim.hold);
                        }
                    });
                } else {
                    // A stored user name with an empty password sends the user to log in; any
                    // other combination opens account management.
                    if (SecretApp.getUserName(SettingActivity.this).length() > 0
                            && SecretApp.getPassword(SettingActivity.this).length() == 0) {
                        openActivity(LoginActivity.class);
                    } else {
                        Intent reset_account_i = new Intent(getApplicationContext(), AccountManageActivity.class);
                        startActivity(reset_account_i);
                    }
                }
            }
        };
        // The row and its label share the same listener.
        layout_account_info = (RelativeLayout) findViewById(R.id.layout_account_info);
        layout_account_info.setOnClickListener(accountInfoOnClickListener);
        account_info = (TextView) findViewById(R.id.account_info);
        account_info.setOnClickListener(accountInfoOnClickListener);

        use_passwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent passwdman_i = new Intent(getApplicationContext(), PasswdManage.class);
                Bundle b_chg = new Bundle();
                b_chg.putString("Status", "changepasswd");
                passwdman_i.putExtra("passwd_action", b_chg);
                startActivity(passwdman_i);
            }
        });

        // The handler reads isChecked after the tap has already toggled the box, so the checked
        // branch runs when the user turns the lock on.
        use_passwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the lock on first clears any saved password and then opens PasswdManage
                // in "changepasswd" mode for a result. The onResume check that runs after the
                // result keeps the box unchecked unless a new non-empty password was saved.
                if (use_passwd.isChecked()) {
                    SharePreferenceUtils.setSharePreferencesValue(
                            getApplicationContext(), "USER_PASS_TAG",
                            "USER_PASS", "");
                    Intent passwdman_i = new Intent(getApplicationContext(),
                            PasswdManage.class);
                    Bundle b_chg = new Bundle();
                    b_chg.putString("Status", "changepasswd");
                    passwdman_i.putExtra("passwd_action", b_chg);
                    startActivityForResult(passwdman_i, REQUEST_CODE_SET_PASSWORD);
                } else {
                    // Turning the lock off only sets the flag to "nocheck"; the saved password is
                    // kept, and the "check" test in onResume then fails, so the box stays
                    // unchecked.
                    SharePreferenceUtils.setSharePreferencesValue(
                            getApplicationContext(), "CHECK_PASS_TAG",
                            "CHECK_PASS", "nocheck");
                }
            }
        });
        // Uses the same rule as onResume to set the initial checkbox state and the visibility of
        // separator 2 before the screen is first shown.
        String checkpasswd = SharePreferenceUtils.getSharePreferencesValue(
                SettingActivity.this, "CHECK_PASS_TAG",
                "CHECK_PASS");
        String passwd_sav = SharePreferenceUtils.getSharePreferencesValue(
                SettingActivity.this, "USER_PASS_TAG",
                "USER_PASS");
        if (checkpasswd.equals("check") && !passwd_sav.equals("")) {
            use_passwd.setChecked(true);
            image_view_seperators[2].setVisibility(View.VISIBLE);
        } else {
            use_passwd.setChecked(false);
            image_view_seperators[2].setVisibility(View.GONE);
        }

        // Opens the share dialog with the QQ and Weibo clients from onCreate; their results come
        // back through onActivityResult.
        View layout_share_app = findViewById(R.id.layout_share_app);
        layout_share_app.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.showShareAppDialog(SettingActivity.this, mTencent,
                        weibo, ssoHandler);
            }
        });

        // When the device language is not Chinese, the share and recommend rows and their
        // separators are removed.
        if (!SystemUtils.isChineseLanguage(this)) {
            layout_share_app.setVisibility(View.GONE);
            image_view_seperators[3].setVisibility(View.GONE);
            layout_recommend.setVisibility(View.GONE);
            // image_view_seperator_8 is also element 6 of image_view_seperators, so the zh-hans
            // language check below sets its final visibility.
            findViewById(R.id.image_view_seperator_8).setVisibility(View.GONE);
        }


        // Lists languages from one of two string arrays: the zh array when the local language is
        // "zh-hans", the other array otherwise.
        final OnClickListener languageHintOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int target;
                int array = R.array.languages;
                int arrayzh = R.array.languageszh;
                // The same choice of array is made again inside the item handler, so that
                // items[which] there reads the array this dialog was built from.
                if(SystemUtils.getLocalLanguage(getApplicationContext()).equals("zh-hans")) {
                    target = arrayzh;
                } else {
                    target = array;
                }
                new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.language_hint).setItems(target,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int targets;
                                int arrays = R.array.languages;
                                int arrayzhs = R.array.languageszh;
                                if(SystemUtils.getLocalLanguage(getApplicationContext()).equals("zh-hans")) {
                                    targets = arrayzhs;
                                } else {
                                    targets = arrays;
                                }
                                // The tapped label is shown at once. Its language code comes from
                                // SecretApp.languageMap, keyed by that same label, so each label
                                // in both arrays must be a key of the map.
                                String[] items = getResources().getStringArray(targets);
                                current_language.setText(items[which]);
                                String content_language = SharePreferenceUtils.getSharePreferencesValue(
                                        getApplicationContext(), "CONTENT_LANGUAGE_TAG",
                                        "CONTENT_LANGUAGE");
                                String languageCode = SecretApp.languageMap.get(items[which]);
                                // The stored content language is written only when the chosen code
                                // differs from the one already stored.
                                if (!content_language.equals(languageCode)) {
                                    SharePreferenceUtils.setSharePreferencesValue(
                                            getApplicationContext(), "CONTENT_LANGUAGE_TAG",
                                            "CONTENT_LANGUAGE", languageCode);
                                }
                            }
                        }
                ).show();
            }
        };

        // The language label and row are bound after the listener is created; the listener only
        // reads current_language when it is clicked.
        current_language = (TextView) findViewById(R.id.current_language);
        layout_language = (LinearLayout) findViewById(R.id.language);
        layout_language.setOnClickListener(languageHintOnClickListener);

        // Shows a toast, then runs CheckVersion on a new thread so the network check stays off the
        // UI thread; it reports back through newVersionManuallyHandler.
        checkForUpdate = (RelativeLayout) findViewById(R.id.layout_check_update);
        checkForUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),
                        R.string.check_new_version, Toast.LENGTH_SHORT).show();
                Thread checkVersionThread = new Thread(
                        new CheckVersion(getApplicationContext(),
                                newVersionManuallyHandler));
                checkVersionThread.start();
            }
        });
        // Sets the label to each language name whose code matches the stored content language. If
        // none matches, the label keeps its layout text. If several match, the last one in the
        // map's iteration order wins.
        String content_language = SharePreferenceUtils.getSharePreferencesValue(
                this, "CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE");
        for (String key : SecretApp.languageMap.keySet()) {
            if (SecretApp.languageMap.get(key).equals(content_language)) {
                current_language.setText(key);
            }
        }
        // The account row and label are made visible whether or not a user exists.
        layout_account_info.setVisibility(View.VISIBLE);
        account_info.setVisibility(View.VISIBLE);
        // With "zh-hans" as the local language, the language row and separator 6 are hidden;
        // otherwise both are shown, which also undoes the hiding of image_view_seperator_8 done
        // above.
        if(SystemUtils.getLocalLanguage(this).equals("zh-hans")) {
            layout_language.setVisibility(View.GONE);
            image_view_seperators[6].setVisibility(View.GONE);
        } else {
            image_view_seperators[6].setVisibility(View.VISIBLE);
            layout_language.setVisibility(View.VISIBLE);
        }
        textViewTheme = (TextView) findViewById(R.id.theme);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Has the public (View) signature that an android:onClick attribute in a layout requires; it
     * opens the theme settings screen.
     */
    public void onThemeSettingClicked(View v) {
        Intent intent = new Intent(this, ThemeSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Passes every result to the QQ and Weibo SDKs first, so share and login flows started from
     * this screen complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTencent.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // For the password screen, a result code equal to REQUEST_CODE_SET_PASSWORD means a
        // password was set and shows separator 2. Any other code, such as a cancel, hides it.
        // onResume runs afterwards and re-applies the stored state.
        if (requestCode == REQUEST_CODE_SET_PASSWORD) {
            if (resultCode == REQUEST_CODE_SET_PASSWORD) {
                image_view_seperators[2].setVisibility(View.VISIBLE);
            } else {
                image_view_seperators[2].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the UI thread even though CheckVersion posts from a worker thread.
     */
    private Handler newVersionManuallyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 1 means a newer version exists; every other value is treated as no update.
            switch (msg.what) {
                case 1:
                    // Formats the message from the local version name, the new version name and
                    // its change notes, which Contants holds as shared static fields.
                    StringBuffer msg_show = new StringBuffer(String.format(getString(R.string.newest_version),
                            Contants.localVersionName, Contants.versionName, Contants.change));
                    AlertDialog.Builder alert = new AlertDialog.Builder(SettingActivity.this);
                    alert.setTitle(getString(R.string.download_title))
                            .setMessage(msg_show)
                            .setPositiveButton(getString(R.string.begin_download),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Starting the download hands it to
                                            // SystemUpdateService with the app file name resource
                                            // as "titleId", so the download outlives this dialog.
                                            Intent updateIntent = new Intent(
                                                    SettingActivity.this,
                                                    SystemUpdateService.class);
                                            updateIntent.putExtra("titleId",
                                                    R.string.app_file);
                                            startService(updateIntent);
                                        }
                                    }
                            )
                            .setNegativeButton(getString(R.string.common_dialog_cancle),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    alert.create().show();
                    break;
                // Any message other than 1 only shows the no-new-version toast.
                default:
                    Toast.makeText(getApplicationContext(), R.string.no_new_version,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Overrides the base activity's tag hook.
     */
    @Override
    public String getTag() {
        return "";
    }

}
