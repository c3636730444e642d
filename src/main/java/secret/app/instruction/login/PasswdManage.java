/*
 * Shows a four-digit PIN pad that either unlocks the app or sets a new PIN, chosen by whether the
 * launching intent carries a "passwd_action" bundle. Digit taps reach doOnClick and deletions
 * reach doOnBack, which share numpass, passwd and four indicator buttons. In login mode the MD5 of
 * the entered PIN is compared to the stored USER_PASS value. In change mode the PIN must be
 * entered twice, then its MD5 is stored and result 102 returned. Static flags expose whether the
 * screen exists and whether a PIN was accepted.
 */
package secret.app.instruction.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.utils.MD5Util;
import secret.app.utils.SharePreferenceUtils;
import secret.app.utils.SystemUtils;

public class PasswdManage extends DefaultActivity {

    /**
     * Set true in onCreate and false in onDestroy, so it reflects whether an instance is alive.
     */
    public static boolean isRunning = false;

    @Override
    public String getTag() {

        return TAG;
    }

    /**
     * Set true after a correct login PIN or a stored new PIN; nothing in this class sets it back
     * to false.
     */
    public static boolean enteredPassword = false;

    public static final String EXTRA_LAUNCH_TYPE = "launch_type";
    public static final String EXTRA_FROM_SETTING = "extra_from_setting";
    public static final int LAUNCH_TYPE_UMEGN = 101;
    public static final int LAUNCH_TYPE_NORMAL = 100;

    public int launchType;
    /**
     * When true, the second back press in login mode finishes this screen instead of sending the
     * user to the home screen.
     */
    public boolean launchFromSetting;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUtils.resetNightMode(this);
        isRunning = true;

        launchType = getIntent().getIntExtra(EXTRA_LAUNCH_TYPE, LAUNCH_TYPE_NORMAL);
        launchFromSetting = getIntent().getBooleanExtra(EXTRA_FROM_SETTING, false);

        doOnClick(null);

        Bundle bundle_status = null;
        Intent intent = getIntent();
        // The bundle's contents are not read; only its presence switches the screen to
        // change-password mode.
        bundle_status = intent.getBundleExtra("passwd_action");

        // 获取Google Analytics 实例追踪器
        Tracker mGaTracker= GoogleAnalytics.getInstance(this)
                .getTracker("UA-00000000-0");

        // Must precede initView and the findViewById calls after it, which would otherwise return
        // null.
        setContentView(R.layout.login_passwd);

        initView();

        // No bundle means unlock mode, with the back arrow hidden.
        if (bundle_status == null) {

           //Gooole统计模块
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("&cd", "Pwd Login");
            mGaTracker.send(map);

            //百度统计模块
            StatService.onEvent(getApplicationContext(), "100", "Pwd Login");

            Status = "login";
            ((TextView) findViewById(R.id.title)).setText(R.string.input_password);
            layout_back.setVisibility(View.GONE);
        } else // 修改密码
        {

            //Gooole统计模块
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("&cd", "Pwd Setting");
            mGaTracker.send(map);

            //百度统计模块
            StatService.onEvent(getApplicationContext(), "100", "Pwd Setting");

            Status = "changepasswd";
            // An empty stored hash means no PIN exists yet, so the title offers to set one rather
            // than change it.
            String passwd_save = SharePreferenceUtils.getSharePreferencesValue(this,
                    "USER_PASS_TAG", "USER_PASS");
            if (passwd_save.equals(""))
                ((TextView) findViewById(R.id.title)).setText(R.string.setpasswd_title);
            else
                ((TextView) findViewById(R.id.title)).setText(R.string.changepasswd_title);
            layout_back.setVisibility(View.VISIBLE);
        }

        ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
        SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
    }

    View layout_back;
    ImageButton return_back;
    private TextView title;

    private void initView() {
        layout_back = findViewById(R.id.layout_back);
        return_back = (ImageButton) findViewById(R.id.return_back);
        title = (TextView) findViewById(R.id.title);

        // The four indicator buttons, one per digit; their background switches between normal and
        // active as digits are entered or removed.
        btn_passwd[0] = (Button) findViewById(R.id.login_passwd1);
        btn_passwd[1] = (Button) findViewById(R.id.login_passwd2);
        btn_passwd[2] = (Button) findViewById(R.id.login_passwd3);
        btn_passwd[3] = (Button) findViewById(R.id.login_passwd4);

        for (int i = 0; i < 4; i++) {
            btn_passwd[i].setBackgroundResource(R.drawable.boot_password_normal);
        }

        Button[] btnNumbers = {
                (Button) findViewById(R.id.number1), (Button) findViewById(R.id.number2),
                (Button) findViewById(R.id.number3), (Button) findViewById(R.id.number4),
                (Button) findViewById(R.id.number5), (Button) findViewById(R.id.number6),
                (Button) findViewById(R.id.number7), (Button) findViewById(R.id.number8),
                (Button) findViewById(R.id.number9), (Button) findViewById(R.id.number0),
                (Button) findViewById(R.id.number_empty)};

        ImageButton button = (ImageButton) findViewById(R.id.numberback);

        RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        // Only day mode overrides the header background, title colour and back icon; night mode
        // keeps the layout's defaults.
        if (!isNightMode()) {
            layout_top.setBackgroundResource(R.drawable.head_background_day);
            title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
            return_back.setBackgroundResource(R.drawable.back_day);
        }

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    final PasswdManage sPasswdManage = this;

    // 密码相关
    private final String TAG = "PasswdManage";
    /**
     * Counts matching new-PIN confirmations; reaching max_ntry closes the screen without storing.
     */
    private int ntry = 0;
    private int max_ntry = 4;
    /**
     * Digits entered: 0 to 4 while typing, then 5 after the fourth so further taps and deletions
     * are ignored until ResetPasswdStatus sets it back to 0.
     */
    private int numpass = 0;
    private String passwd = "";
    /**
     * First entry of a new PIN, kept until the second entry is compared; empty means the next full
     * entry is the first.
     */
    private String passwd_check = "";
    private String Status = "login";
    private Button[] btn_passwd = new Button[4];

    /**
     * Clears the current entry and indicators but leaves passwd_check, so a pending confirmation
     * step survives the reset.
     */
    private void ResetPasswdStatus() {
        numpass = 0;
        passwd = "";
        for (int i = 0; i < 4; i++)
            btn_passwd[i].setBackgroundResource(R.drawable.boot_password_normal);
    }

    /**
     * isExit marks that the back hint has been shown; hasTask keeps a second reset task from being
     * queued.
     */
    boolean isExit, hasTask;
    /**
     * 二次退出程序的提示信息，默认为空
     */
    String exitHint = "";

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes only the back key-down; change mode closes at once, login mode needs a second
        // press within the 2000 ms before task clears isExit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (Status.equals("changepasswd")) {
                finish();
            } else {
                if (!isExit) {
                    isExit = true;
                    Toast.makeText(this, R.string.exitHint, Toast.LENGTH_SHORT).show();

                    if (!hasTask) {
                        hasTask = true;
                        exitHandler.postDelayed(task, 2000);
                    }
                } else {
                    if (launchFromSetting) {
                        finish();
                    } else {
                        // Sends the user to the launcher instead of finishing, so this screen
                        // stays in place over the app.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
        }
        return super.dispatchKeyEvent(event);
    }

    Handler exitHandler = new Handler();

    Runnable task = new Runnable() {

        public void run() {
            isExit = false;
            hasTask = false;
        }
    };

    /**
     * 密码点击页面操作
     *
     * @param v
     */
    public void doOnClick(View v) {
        // A null view, as passed from onCreate, does nothing.
        if (v != null) {
            if (numpass < 4) {
                btn_passwd[numpass].setBackgroundResource(R.drawable.boot_password_active);
                // Appends the tapped button's label, so each digit button's text must be the digit
                // itself.
                passwd += ((Button) v).getText().toString();
                numpass++;
                if (numpass == 4) {
                    // Jumps to 5 to block input while the entry is handled; doOnBack also ignores
                    // 5.
                    numpass = 5;
                    if (Status.equals("login")) {
                        String passwd_sav = SharePreferenceUtils.getSharePreferencesValue(this,
                                "USER_PASS_TAG", "USER_PASS");

                        // Only the MD5 of the PIN is stored, so the check is hash against hash;
                        // e.g. entering 1234 compares MD5("1234") with USER_PASS.
                        String passwd_md5 = MD5Util.MD5(passwd);
                        if (passwd_md5.equals(passwd_sav)) {
                            enteredPassword = true;
                            finish();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.err_password),
                                    Toast.LENGTH_SHORT).show();
                            ResetPasswdStatus();
                        }
                    } else // 设置密码
                    {
                        boolean passwd_err = false;
                        // First full entry is kept as passwd_check and the user is asked to repeat
                        // it; passwd_err only stops the save step below.
                        if (passwd_check.equals("")) {
                            passwd_err = true;
                            passwd_check = passwd;
                            Toast.makeText(this, R.string.input_password_again,
                                    Toast.LENGTH_SHORT).show();
                            ResetPasswdStatus();
                        } else {
                            // A mismatch clears passwd_check so the user starts over from the
                            // first entry.
                            if (!passwd_check.equals(passwd)) {
                                passwd_err = true;
                                passwd_check = "";
                                ResetPasswdStatus();
                                Toast.makeText(this, R.string.setting_4passwd_err,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (!passwd_err) {
                            ntry++;
                            if (ntry >= max_ntry) {
                                finish();
                            } else {
                                String passwd_md5 = MD5Util.MD5(passwd);

                                // CHECK_PASS marks that a PIN is set; USER_PASS holds its MD5
                                // hash, which login mode compares against.
                                SharePreferenceUtils.setSharePreferencesValue(getContext(),
                                        "CHECK_PASS_TAG", "CHECK_PASS", "check");
                                SharePreferenceUtils.setSharePreferencesValue(getContext(),
                                        "USER_PASS_TAG", "USER_PASS", passwd_md5);
                                SecretApp.start = true;

                                enteredPassword = true;
                                Toast mToast = Toast.makeText(getApplicationContext(), sPasswdManage.getString(R.string.finish_4passwd), Toast.LENGTH_SHORT);
                                mToast.setGravity(Gravity.CENTER_HORIZONTAL
                                        | Gravity.CENTER_VERTICAL, 0, 0);
                                // Casts the toast's default view to LinearLayout and inserts the
                                // icon at index 0, before the text.
                                LinearLayout toastView = (LinearLayout) mToast.getView();
                                ImageView imageCodeProject = new ImageView(getApplicationContext());
                                imageCodeProject.setImageResource(R.drawable.icon_comment);
                                toastView.addView(imageCodeProject, 0);
                                mToast.show();
                                // Result code 102 tells the caller a new PIN was stored.
                                setResult(102);
                                finish();
                            }
                        }
                    }
                }
            }
        }
    }

    public void doOnBack(View v) {
        // Deletes only while 1 to 4 digits are entered; at 0 or 5 it does nothing. E.g. passwd
        // "123" with numpass 3 becomes "12" with numpass 2, and indicator index 2 returns to
        // normal.
        if ((numpass > 0) && (numpass <= 4)) {
            numpass--;
            if (numpass == 0)
                passwd = "";
            else
                passwd = passwd.substring(0, numpass);
            btn_passwd[numpass].setBackgroundResource(R.drawable.boot_password_normal);
        }
    }
}
