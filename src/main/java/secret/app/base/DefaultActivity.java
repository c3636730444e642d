/*
 * Base activity for the app's screens: it hooks each lifecycle step into analytics, a push agent,
 * a shared background flag and the night-mode look, and supplies login gating, dialogs and
 * text-size helpers. onCreate must run first, since it builds the waiting dialog, the "secret_app"
 * preferences and editor, and registers the night-mode receiver that onDestroy unregisters. onStop
 * marks the app as backgrounded when its process is no longer foreground, and the next onResume of
 * any subclass then shows the password screen if that subclass asks for it. someThingNeedLogin and
 * onClickPublishArticle walk the same ordered login checks before letting the user act.
 */
package secret.app.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.List;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.LoginActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.OnLoginStatusChangedListener;
import secret.app.instruction.login.PasswdManage;
import secret.app.instruction.login.SetNickName;
import secret.app.publish.Publish;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SharePreferenceUtils;

public class DefaultActivity extends StatActivity {

	/**
	 * Points added to each base size when the stored text-size choice is big, or any value other
	 * than small and default.
	 */
	public static final int SIZE_DELTA = 5;
	/**
	 * Points taken from each base size when the stored choice is small.
	 */
	public static final int SIZE_DELTA_SMALL = 2;

	/**
	 * Values stored under TAG_TEXT_SIZE; a missing entry counts as TEXT_SIZE_DEFAULT.
	 */
	public static final int TEXT_SIZE_SMALL = 100;
	public static final int TEXT_SIZE_DEFAULT = 101;
	public static final int TEXT_SIZE_BIG = 102;

	public static final String TAG_TEXT_SIZE = "tag_default_text_size";

	// 记录是否为夜间模式的
	public static final String TAG_SAVED_NIGHT_MODE = "tag_saved_night_mode";

	/**
	 * Non-cancelable spinner built in onCreate and shown while someThingNeedLogin or
	 * onClickPublishArticle retries a login.
	 */
	public ProgressDialog waitingDialog;

	public TextViewModel[] textViewModels;

	protected LayoutInflater inflater;

	/**
	 * Static, so one flag spans every DefaultActivity: set in onStop when the app's process is not
	 * foreground, read and cleared by the next onResume, and also cleared by onDestroy.
	 */
	public static boolean isBackground = false;

	/**
	 * Both point at the private "secret_app" file and are only valid after onCreate.
	 */
	protected SharedPreferences mSharedPreferences;

	protected SharedPreferences.Editor editor;

	/**
	 * Key under which onResume and onStop record "start" or "stop" in SecretApp.activityState.
	 */
	public String getTag(){
		return "";
	};

	// 夜间模式切换时收到广播，重新设置界面
	BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// The new mode is read from preferences rather than from the intent, so the broadcast
			// carries no data; this relies on mSharedPreferences being set in onCreate before
			// registerReceiver.
			if (intent.getAction().equals("action_night_mode_changed")) {
				boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
				resetNightMode(result);
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWaitingDialog();
		mSharedPreferences = getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		inflater = LayoutInflater.from(this);
		
		// 初始化几个东西，用于设置夜间模式
		IntentFilter filter = new IntentFilter();
		// Every live DefaultActivity registers for this action, so one broadcast re-themes all of
		// them; onDestroy unregisters it.
		filter.addAction("action_night_mode_changed");
		registerReceiver(receiver, filter);
		
		PushAgent.getInstance(getContext()).onAppStart();
	}
	
	/**
	 * Shows the mask overlay for night and hides it for day, then swaps the window background;
	 * screens without R.id.layout_mask still get the background change.
	 */
	protected void resetNightMode(boolean isNightMode){
		View layout_mask = findViewById(R.id.layout_mask);
		if (layout_mask != null) {
			if (isNightMode) {
				layout_mask.setVisibility(View.VISIBLE);
			}else {
				layout_mask.setVisibility(View.GONE);
			}
		}
		
		// 背景的图片也要换
		if (isNightMode) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg);
		}else {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_day);
		}
	}
	
	/**
	 * Reads the current setting itself and only toggles the mask, leaving the window background as
	 * it is.
	 */
	protected void resetNightMode(){
		View layout_mask = findViewById(R.id.layout_mask);
		if (layout_mask != null) {
			if (ThemeSettingActivity.isNightMode(getContext())) {
				layout_mask.setVisibility(View.VISIBLE);
			}else {
				layout_mask.setVisibility(View.GONE);
			}
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// 应用的Activity+
		SecretApp.NUM_ACTIVITY++;
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	// 为了兼容夜间模式自定子类的接口。
	public void onNightModeChanged(){
		
	}

	/**
	 * Subclasses return true to have the password screen shown when they come back from the
	 * background; see openPasswordIfNeeded.
	 */
	public boolean needPassword() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Clears the shared flag so a later onResume does not prompt for the password.
		isBackground = false;
	}

	/**
	 * Opens PasswdManage with launch_type 101 only when the subclass asks, the stored CHECK_PASS
	 * value is "check" and a saved password is non-empty; otherwise it does nothing.
	 */
	private void openPasswordIfNeeded(){
		if (needPassword()) {
			String check_passwd = SharePreferenceUtils.getSharePreferencesValue(getContext(), "CHECK_PASS_TAG",
					"CHECK_PASS");
			String passwd_sav = SharePreferenceUtils.getSharePreferencesValue(getContext(), "USER_PASS_TAG",
					"USER_PASS");
			if (check_passwd.equals("check") && !passwd_sav.equals("")) {
				Intent PasswdMan_i = new Intent(getContext(), PasswdManage.class);
				PasswdMan_i.putExtra("launch_type", 101);
				startActivity(PasswdMan_i);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		}		
	}
	
	@Override
	public void onResume() {
		// Must run before isBackground is cleared below, or the return from the background would
		// be missed.
		if (isBackground) {
			openPasswordIfNeeded();
		}
  
		isBackground = false;
		SecretApp.activityState.put(getTag(), "start");
		SecretApp.start = false;
		
		MobclickAgent.onResume(this);
		super.onResume();
		StatService.onResume(this);
		// Reapplies mask and background on every resume, so a theme change made while this screen
		// was stopped still shows.
		resetNightMode(ThemeSettingActivity.isNightMode(getContext()));
	}

	public void goToActivity(Class activityClass) {
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		// 应用的Activity--
		SecretApp.NUM_ACTIVITY--;
		SecretApp.activityState.put(getTag(), "stop");
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		// Checked after this activity stops; when another screen of the app is already showing,
		// the process stays foreground and the flag is not set.
		if(!isAppOnForeground()){
			isBackground = true;
		}
	}
	
	/**
	 * True only if some running process has the package's name and foreground importance; a null
	 * process list gives false.
	 */
	public boolean isAppOnForeground() {  
        ActivityManager activityManager = (ActivityManager)getApplicationContext()  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
                .getRunningAppProcesses();  
        if (appProcesses == null)  {
            return false;  
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            // The name of the process that this object is associated with.  
            if (appProcess.processName.equals(packageName)  
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                return true;  
            }  
        }  
        return false;  
    }

	@Override
	public void onPause() {
		super.onPause();
		
		// 设置 SharedPreferences
		editor.putBoolean(TAG_SAVED_NIGHT_MODE, ThemeSettingActivity.isNightMode(getContext()));
		editor.commit();
		
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	/**
	 * Called first in onCreate so waitingDialog exists before any login flow can show it.
	 */
	private void initWaitingDialog() {
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(getString(R.string.please_wait));
		waitingDialog.setCancelable(false);
	}

	public void showShortToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	public void openActivity(Class<?> openClass){
		Intent intent = new Intent(this, openClass);
		startActivity(intent);
	}

	public Activity getContext(){
		return this;
	}

	public DefaultActivity getSelf(){
		return this;
	}
	
	/**
	 * Builds the log-in prompt; the layout's colors suit night mode, so in day mode the root
	 * background, the three texts and both separators are recolored. OK opens LoginActivity, while
	 * cancel or a touch outside just closes the dialog.
	 */
	private void openLoginDialogAlert() {
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_login_now, null);
		
		// 设置Theme
		View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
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
		
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
		layout_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
    /**
     * Same themed dialog as openLoginDialogAlert, but OK opens SetNickName with extra_launch_type
     * 100 and set_nick_name_type 1 to start registration.
     */
    private void openRegisterDialogAlert() {
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_register_now, null);
		
		// 设置Theme
		View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
		TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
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
		
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);
		layout_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent setnickname_i = new Intent(getApplicationContext(), SetNickName.class);
				setnickname_i.putExtra("extra_launch_type", 100);
				setnickname_i.putExtra("set_nick_name_type", 1);
				startActivity(setnickname_i);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				dialog.dismiss();
			}
		});
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	// 注册成功之后再去执行的任务
	public void someThingNeedLogin(final NeedLoginListener listener){
		// Checks run in order and the first match wins: not registered shows the register dialog,
		// no password entered shows the login dialog, no cached user id while a login is trying
		// shows a wait toast, no cached user id after a failed login retries with the spinner, and
		// any other case calls canGo at once. The listener runs only in that last case or after a
		// successful retry.
		final LoginInstance loginInstance = LoginInstance.getInstance();
		if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_REGISTERED) {
			// Clears the bg-setting flag before sending the user to register, as the retry's
			// notRegistered branch also does.
			editor.putBoolean("tag_is_need_to_show_bg_setting", false);
			editor.commit();
			openRegisterDialogAlert();
		}else if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_INPUT_PASSWORD) {
			openLoginDialogAlert();
		}else if (loginInstance.getCachedUserId(getContext()) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING){
			Toast.makeText(getContext(), R.string.logining_please_wait, Toast.LENGTH_SHORT).show();
		}else if(loginInstance.getCachedUserId(getContext()) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED){
			waitingDialog.show();
			// The spinner blocks input until one of the three callbacks dismisses it.
			loginInstance.login(this, new OnLoginStatusChangedListener() {
				
				@Override
				public void onSucceed() {
					waitingDialog.dismiss();
					listener.canGo();
				}
				
				@Override
				public void onFailed() {
					waitingDialog.dismiss();
					Toast.makeText(getContext(), R.string.login_failed_please_restart_app, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void notRegistered() {
					waitingDialog.dismiss();
					editor.putBoolean("tag_is_need_to_show_bg_setting", false);
					editor.commit();
					openRegisterDialogAlert();
				}
			});
		}else {
			listener.canGo();
		}
	}

	/**
	 * Same check order as someThingNeedLogin, but the first two cases open SetNickName or
	 * LoginActivity directly instead of a dialog. When the user may post, Publish is started for
	 * result with request code 100 and STATUS_POST_ARTICLE; a tagId of -1 means no tag is preset,
	 * so extra_tag_id and extra_tag_title are left out.
	 */
	protected void onClickPublishArticle(final int tagId, final String title) {
		final LoginInstance loginInstance = LoginInstance.getInstance();
		if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_REGISTERED) {
			editor.putBoolean("tag_is_need_to_show_bg_setting", false);
			editor.commit();
			Intent setnickname_i = new Intent(getApplicationContext(), SetNickName.class);
			setnickname_i.putExtra("extra_launch_type", 100);
			setnickname_i.putExtra("set_nick_name_type", 1);
			startActivity(setnickname_i);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}else if (InstructionActivity.getLoginStatus(getContext()) == InstructionActivity.STATUS_NOT_INPUT_PASSWORD) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		}else if (loginInstance.getCachedUserId(getContext()) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING){
			Toast.makeText(getContext(), R.string.logining_please_wait, Toast.LENGTH_SHORT).show();
		}else if(loginInstance.getCachedUserId(getContext()) == 0 && loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED){
			waitingDialog.show();
			loginInstance.login(this, new OnLoginStatusChangedListener() {
				
				@Override
				public void onSucceed() {
					waitingDialog.dismiss();
					Intent publish_i = new Intent(getContext(), Publish.class);
					publish_i.putExtra("status", Publish.STATUS_POST_ARTICLE);
					// Only the retry path adds REORDER_TO_FRONT, which brings an existing Publish
					// instance forward instead of stacking a new one.
					publish_i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					if (tagId != -1) {
						publish_i.putExtra("extra_tag_id", tagId);
						publish_i.putExtra("extra_tag_title", title);
					}
					startActivityForResult(publish_i, 100);
					overridePendingTransition(R.anim.roll_bottom_to_middle, R.anim.hold);
				}
				
				@Override
				public void onFailed() {
					waitingDialog.dismiss();
					Toast.makeText(getContext(), R.string.login_failed_please_restart_app, Toast.LENGTH_SHORT).show();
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
		}else {
			Intent publish_i = new Intent(this, Publish.class);
			publish_i.putExtra("status", Publish.STATUS_POST_ARTICLE);
			if (tagId != -1) {
				publish_i.putExtra("extra_tag_id", tagId);
				publish_i.putExtra("extra_tag_title", title);
			}
			startActivityForResult(publish_i, 100);
			overridePendingTransition(R.anim.roll_bottom_to_middle, R.anim.hold);
		}
	}
	
	protected void onClickPublishArticle() {
		// A tagId of -1 skips the tag extras, so the empty title is never sent.
		onClickPublishArticle(-1, "");
	}

	/**
	 * Sends an action-only intent; with "action_night_mode_changed" it reaches the receiver of
	 * every live DefaultActivity.
	 */
	protected void sendBroadCast(String action){
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * Returns the shown dialog so the caller can dismiss it; a touch outside also closes it.
	 */
	protected Dialog showDialog(View dialogView) {
		Dialog dialog = new Dialog(getContext(), R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
		return dialog;
	}
	
	/**
	 * The stored choice is read again for each view, and each view gets the matching base size
	 * from defaultSize, which must be at least as long as textViews. Example with base 16: default
	 * or no entry gives 16, small (100) gives 16 - 2 = 14, and big (102) or any other value gives
	 * 16 + 5 = 21.
	 */
	public static void resetTextSize(Context context, TextView[] textViews, int[] defaultSize){
		SharedPreferences sharedPreferences = context.getSharedPreferences("secret_app", MODE_PRIVATE);
		for (int n = 0; n < textViews.length; n ++) {
			if (sharedPreferences.getInt(TAG_TEXT_SIZE, TEXT_SIZE_DEFAULT) == TEXT_SIZE_DEFAULT) {
				textViews[n].setTextSize(defaultSize[n]);
			}else if (sharedPreferences.getInt(TAG_TEXT_SIZE, TEXT_SIZE_DEFAULT) == TEXT_SIZE_SMALL) {
				textViews[n].setTextSize(defaultSize[n] - SIZE_DELTA_SMALL);
			}else {
				textViews[n].setTextSize(defaultSize[n] + SIZE_DELTA);
			}
		}
	}
	
	public void LogD(String message){
		Log.d("secret_app", message);
	}
	
	public void LogE(String message){
		Log.e("secret_app", message);
	}
	
	public boolean isNightMode(){
		return ThemeSettingActivity.isNightMode(getContext());
	}
	
	public View empty_view(){
		return null;
	}
	
	/**
	 * Holds a text view with the colors it takes in day and night mode.
	 */
	class TextViewModel{
		TextView textView;
		int colorDay;
		int colorNight;
	}
	
	// 帮助记录时间相关的“Log”
	long time = 0;
	/**
	 * beginCount and endCount share time, so only one timing runs at a time; endCount logs the
	 * milliseconds since the last beginCount under the time_debug tag.
	 */
	public void beginCount(){
		Calendar calendar = Calendar.getInstance();
		time = calendar.getTimeInMillis();
	}
	
	public void endCount(String tag){
		Calendar calendar = Calendar.getInstance();
		long timeNow = calendar.getTimeInMillis();
		Log.d("time_debug", tag + " delta_time: " + (timeNow - time));
	}

}
