/*
 * Opens a chat greeting with another user only after the sender's login state allows it. A
 * self-greeting is refused with a toast. An unregistered user goes to the nickname screen, a user
 * without a password goes to login, and a login still in progress gets a wait toast. A failed
 * login is retried behind the waiting dialog, and every other case opens the conversation screen
 * through sayHello. The two shared overloads send a GET to "member/shared" on a worker thread,
 * post an empty message back to a Handler, and mark the app as shared locally.
 */
package secret.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.discover.BottleActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.LoginActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.OnLoginStatusChangedListener;
import secret.app.instruction.login.SetNickName;
import secret.app.miyou.ConversationActivityForRongYun;

/**
 * 向对方打招呼工具类<br>
 */

public class SayHelloUtils {
    static int ERR_CODE_LIMITED = 503;                      // 限流访问错误码

    /**
     * 向对方打招呼
     * @param activity activity
     * @param friendLogin 对方登录名
     * @param friendUid 对方id
     * @param birthday 对方生日
     * @param gender 对方性别
     * @param waitingDialog 等待加载dialog
     * @param messageType 消息类型
     * @param article 附带内容
     */
    public static void openSayHelloDialog(final Activity activity,
                                          final String friendLogin,
                                          final int friendUid,
                                          final int birthday,
                                          final int gender,
                                          final Dialog waitingDialog,
                                          final int messageType,
                                          final String article) {
        // 对方是自己
        if (friendUid == SecretApp.getUserId(activity)) {
            // 显示我不能跟自己打招呼
            Toast.makeText(activity, activity.getString(R.string.can_not_say_hello_to_self), Toast.LENGTH_SHORT).show();
            return;
        }
        // Starting activities, showing toasts and running login all use the parent when the
        // activity is hosted inside one, and the activity itself otherwise.
        final Activity finalContext;
        // getPreferences is scoped to this activity's class, so the flag below goes to the calling
        // activity's file even when finalContext is the parent.
        final SharedPreferences mSharedPreference = activity.getPreferences(Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mSharedPreference.edit();
        if (activity.getParent() != null) {
            finalContext = activity.getParent();
        } else {
            finalContext = activity;
        }

        // The branches below run in order, and the TRYING and FAILED checks apply only while no
        // user id is cached.
        LoginInstance loginInstance = LoginInstance.getInstance();
        // 判断登录状态
        if (InstructionActivity.getLoginStatus(finalContext) == InstructionActivity.STATUS_NOT_REGISTERED) {
            // 未注册，跳转注册页
            editor.putBoolean("tag_is_need_to_show_bg_setting", false);
            // commit writes synchronously, so the flag is stored before the registration screen is
            // started.
            editor.commit();
            Intent setnickname_i = new Intent (finalContext, SetNickName.class);
            // These extras match the notRegistered callback below, so change both together.
            setnickname_i.putExtra("extra_launch_type", 100);
            setnickname_i.putExtra("set_nick_name_type", 1);
            finalContext.startActivity(setnickname_i);
            // Called right after startActivity so the fade/hold pair replaces the default
            // transition.
            finalContext.overridePendingTransition(R.anim.fade, R.anim.hold);
            return;
        }
        else if (InstructionActivity.getLoginStatus(finalContext) == InstructionActivity.STATUS_NOT_INPUT_PASSWORD) {
            // 未输入密码，跳转登录页
            Intent intent = new Intent(finalContext, LoginActivity.class);
            finalContext.startActivity(intent);
            return;
        }
        else if (loginInstance.getCachedUserId(finalContext) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING) {
            // 正在登录过程中
            Toast.makeText(finalContext, R.string.logining_please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        else if (loginInstance.getCachedUserId(finalContext) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED) {
            // 尝试重新登录
            waitingDialog.show();   // 显示进度条后去登录
            loginInstance.login(finalContext, new OnLoginStatusChangedListener() {
                @Override
                public void onSucceed() {
                    // 关闭进度条
                    waitingDialog.dismiss();
                    // After a successful retry, the greeting continues with the original arguments
                    // against finalContext.
                    sayHello(finalContext, friendLogin, friendUid, birthday, gender, messageType, article);
                }
                @Override
                public void onFailed() {
                    // 关闭进度条
                    waitingDialog.dismiss();

                    // 提示重启
                    Toast.makeText(finalContext, R.string.login_failed_please_restart_app, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void notRegistered() {
                    // 关闭进度条
                    waitingDialog.dismiss();

                    // 未注册，跳转注册页补充个人信息
                    editor.putBoolean("tag_is_need_to_show_bg_setting", false);
                    // Same registration path as the STATUS_NOT_REGISTERED branch above.
                    editor.commit();
                    Intent setnickname_i = new Intent (finalContext, SetNickName.class);
                    setnickname_i.putExtra("extra_launch_type", 100);
                    setnickname_i.putExtra("set_nick_name_type", 1);
                    finalContext.startActivity(setnickname_i);
                    finalContext.overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            });
        }
        else {
            // Reached when a user id is cached, or when the login status is neither TRYING nor
            // FAILED.
            sayHello(finalContext, friendLogin, friendUid, birthday, gender, messageType, article);
        }
    }

    /**
     * 回复对方，调起聊天窗口
     * @param activity activity
     * @param friendLogin 对方登录名
     * @param friendUid 对方id
     * @param birthday 对方生日
     * @param gender 对方性别
     * @param messageType 消息类型
     * @param article 附带内容
     */
    public static void sayHello(Activity activity,
                                final String friendLogin,
                                final int friendUid,
                                final int birthday,
                                final int gender,
                                int messageType,
                                String article) {
        // friendLogin fills two consecutive parameters and two empty strings fill others, with the
        // launch code 100 first.
        ConversationActivityForRongYun.startInstance(activity,
                100,
                friendLogin,
                friendLogin,
                friendUid,
                birthday,
                gender,
                "",
                "",
                messageType,
                article);
    }

    /**
     * Notifies BottleActivity, reports the share to the server in the background and sets the
     * local shared flag without waiting for the request.
     */
    public static void shared(final Activity context) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        BottleActivity.shared(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread, and its return value is ignored.
                NetUtil.get(context, Contants.BASE_URL_ARR, "member/shared");
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        }).start();
        // Runs right after the thread starts, so the flag is set before the request completes.
        SecretApp.setSharedApp(context, 1);
    }

    public static void shared(final Activity context, final boolean needFinish) {
        // The spinner cannot be cancelled by the user and stays until the handler receives the
        // message from the worker thread.
        final ProgressDialog waitingDialog = new ProgressDialog(context);
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitingDialog.setMessage(context.getString(R.string.please_wait));
        waitingDialog.setCancelable(false);
        waitingDialog.show();  // 显示进度条

        // Bound to the calling thread, so dismiss and finish run there rather than on the worker
        // thread.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 关闭进度条
                waitingDialog.dismiss();
                // 需要关闭
                if (needFinish) {
                    context.finish();
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUtil.get(context, Contants.BASE_URL_ARR, "member/shared");
                Message msg = new Message();
                // Sent once NetUtil.get returns, whatever the request's result.
                handler.sendMessage(msg);
            }
        }).start();
        // Set immediately, as in the one-argument overload, while the dialog is still showing.
        SecretApp.setSharedApp(context, 1);
    }
}
