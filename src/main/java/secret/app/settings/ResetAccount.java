/*
 * Account reset screen: it shows the current login name and two buttons, one of which opens a
 * confirm dialog that leads to the nickname screen. onCreate resets night mode, builds a
 * non-cancelable waiting dialog, logs a screen view to Google Analytics and an event to Baidu,
 * themes the header for day mode, and then calls initView before resetTextViewColors. The reborn
 * flows send a "member/reborn" GET on a worker thread and pass the parsed JSON to a Handler. When
 * "err" is 0, that Handler marks the login status as not registered, clears preferences, sends two
 * broadcasts and opens the nickname screen.
 */
package secret.app.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.SetNickName;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;

@SuppressLint("ShowToast")
public class ResetAccount extends DefaultActivity {

	public final String TAG = "ResetAccount";

	/**
	 * Shown just before each reborn request and dismissed first in the Handler for every outcome,
	 * whether success, server alert or failure.
	 */
	ProgressDialog waitingDialog;

	Button button_reborn_drink_mengpo;
	Button button_reborn_not_drink_mengpo;

	/**
	 * Static, so once a reborn succeeds the flag stays true for the rest of the process, across
	 * instances of this screen.
	 */
	public static boolean isReborn = false;

	public TextView[] textViews;

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemUtils.resetNightMode(this);
		boolean result = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);
		setContentView(R.layout.changeaccount);

		// The dialog must exist before any reborn flow calls show() on it.
		initWaitingDialog();

		// Google Analytics
		Tracker mGaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("&cd", "Account Reset");
		mGaTracker.send(map);
		// 百度统计
		StatService.onEvent(getApplicationContext(), "100", "Account Reset");

		RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		ImageButton return_back = (ImageButton) findViewById(R.id.return_back);
		title = (TextView) findViewById(R.id.title);

		if (!result) {
			title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			return_back.setBackgroundResource(R.drawable.back_day);
		}

		title.setText(R.string.resetaccount_title);
		// initView fills textViews, which resetTextViewColors reads below, so this order is
		// required or textViews.length throws a NullPointerException.
		initView();

		// "返回"按钮的事件
		View layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resetTextViewColors();

	}

	@Override
	public void onResume() {
		// The background is reset before super.onResume() on every resume, so a background changed
		// elsewhere shows up when the user returns.
		ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
		SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
		super.onResume();
	}

	private EditText username;
	private ImageButton action_next;
	private TextView title;

	/**
	 * Finds the views, hides the next button, fills the name field and attaches the two button
	 * handlers.
	 */
	private void initView() {
		boolean result = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);
		action_next = (ImageButton) findViewById(R.id.action_next);
		action_next.setVisibility(View.GONE);

		username = (EditText) findViewById(R.id.username);
		// append adds the login after any text already in the field and leaves the cursor at the
		// end.
		username.append(SecretApp.getLogin(this));

		button_reborn_drink_mengpo = (Button) findViewById(R.id.button_reborn_drink_mengpo);
		button_reborn_not_drink_mengpo = (Button) findViewById(R.id.button_reborn_not_drink_mengpo);

		if (!result) {
			username.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
		}

		button_reborn_drink_mengpo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickDrinkMengPo();
			}
		});

		button_reborn_not_drink_mengpo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickNotDrinkMengPo();
			}
		});

		textViews = new TextView[] { (TextView) findViewById(R.id.info_recreate_account),
				(TextView) findViewById(R.id.info_recreate_account1), (TextView) findViewById(R.id.info_recreate_account2),
				(TextView) findViewById(R.id.info_recreate_account3), };

		findViewById(R.id.layout_account_text);
		findViewById(R.id.layout_top);
		findViewById(R.id.return_back);

	}

	//不喝孟婆汤
	private void onClickNotDrinkMengPo() {
		// Titles and listeners are passed as parallel arrays: index 0 is the prompt, 1 is confirm
		// and calls rename, and 2 is cancel. Entries 0 and 2 do nothing when clicked.
		String[] titles = { getString(R.string.reborn_confirm), getString(R.string.confirm), getString(R.string.cancel) };
		View.OnClickListener[] listeners = { new View.OnClickListener() {
			public void onClick(View view) {
			}
		}, new View.OnClickListener() {
			public void onClick(View view) {
				ResetAccount.this.rename();
			}
		}, new View.OnClickListener() {
			public void onClick(View view) {
			}
		} };
		DialogUtils.showDialog(getContext(), titles, listeners);
	}

	//喝孟婆汤
	private void onClickDrinkMengPo() {
		showShortToast(getString(R.string.building));
	}

	/**
	 * Creates the Handler on the calling thread's looper, so handleMessage runs on that thread and
	 * can safely touch views when this is called from the UI.
	 */
	private void reborn() {
		waitingDialog.show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				waitingDialog.dismiss();

				// The worker sets what to 1 with the parsed JSON, or to 5 on any exception. Any
				// value other than 1 gets the network error toast.
				if (msg.what == 1) {
					JSONObject root = (JSONObject) msg.obj;
					String alert = root.optString("alert");
					String alertEn = root.optString("alert_en");
					// optInt returns 0 when "err" is missing, so a response without that key also
					// counts as success.
					if (root.optInt("err") == 0) {
						Intent setnickname_i = new Intent(ResetAccount.this, SetNickName.class);
						startActivity(setnickname_i);
						overridePendingTransition(R.anim.fade, R.anim.hold);
						isReborn = true;
						InstructionActivity.setLoginStatus(ResetAccount.this, InstructionActivity.STATUS_NOT_REGISTERED);
						// clear() drops every key in this editor's preferences on commit, so the
						// two false flags are the only values written by this edit. commit()
						// writes them synchronously.
						editor.clear();
						editor.putBoolean("tag_is_first_time3", false);
						editor.putBoolean("tag_is_need_to_show_bg_setting", false);
						editor.commit();
						Intent intent = new Intent("new_message");
						sendBroadcast(intent);

						Intent intent2 = new Intent("action_system_message_reset_data");
						sendBroadcast(intent2);
						finish();
					} else if (alert.length() > 0) {
						msg.what = 999;
						if (SystemUtils.isChineseLanguage(ResetAccount.this)) {
							Toast.makeText(ResetAccount.this, alert, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ResetAccount.this, alertEn, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ResetAccount.this, R.string.err_deviceid, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ResetAccount.this, R.string.err_network, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Both the network call and the JSON parsing run here, so either failure ends as what = 5
		// rather than a crash on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String result = NetUtil.get(ResetAccount.this, Contants.BASE_URL_ARR, "member/reborn");
					JSONObject root = new JSONObject(result);
					msg.what = 1;
					msg.obj = root;
				} catch (Exception e) {
					msg.what = 5;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Opens the nickname screen with set_nick_name_type 0. Confirming the dialog in
	 * onClickNotDrinkMengPo uses this path.
	 */
	private void rename() {
		Intent intent = new Intent(this, SetNickName.class);
		intent.putExtra("set_nick_name_type", 0);
		startActivity(intent);
	}

	@SuppressWarnings("unused")
	private void showReBornConfirmDialog() {
		String msg_show = getString(R.string.sure_recreate);
		new AlertDialog.Builder(this).setTitle(msg_show).setPositiveButton(getString(R.string.common_dialog_confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showReBornSelectionDialog();
			}
		}).setNegativeButton(getString(R.string.common_dialog_cancle), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Shows a custom view with two choices. Rename starts the same intent as rename(), and reborn
	 * runs the same request and Handler logic as reborn().
	 */
	private void showReBornSelectionDialog() {
		View view = View.inflate(this, R.layout.reborn_selection_layout, null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setView(view);
		alertDialog.show();
		Button renameButton = ((Button) view.findViewById(R.id.button_rename));
		Button rebornButton = ((Button) view.findViewById(R.id.button_reborn));
		// -1 is the ARGB int 0xFFFFFFFF, the same value as Color.WHITE, so both buttons get an
		// opaque white background.
		renameButton.setBackgroundColor(-1);
		rebornButton.setBackgroundColor(-1);

		renameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResetAccount.this, SetNickName.class);
				intent.putExtra("set_nick_name_type", 0);
				startActivity(intent);
			}
		});
		rebornButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingDialog.show();

				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						waitingDialog.dismiss();

						if (msg.what == 1) {
							JSONObject root = (JSONObject) msg.obj;
							String alert = root.optString("alert");
							String alertEn = root.optString("alert_en");
							if (root.optInt("err") == 0) {
								Intent setnickname_i = new Intent(ResetAccount.this, SetNickName.class);
								startActivity(setnickname_i);
								overridePendingTransition(R.anim.fade, R.anim.hold);
								isReborn = true;
								InstructionActivity.setLoginStatus(ResetAccount.this, InstructionActivity.STATUS_NOT_REGISTERED);
								editor.clear();
								editor.putBoolean("tag_is_first_time3", false);
								editor.putBoolean("tag_is_need_to_show_bg_setting", false);
								editor.commit();
								Intent intent = new Intent("new_message");
								sendBroadcast(intent);

								Intent intent2 = new Intent("action_system_message_reset_data");
								sendBroadcast(intent2);
								finish();
							} else if (alert.length() > 0) {
								msg.what = 999;
								if (SystemUtils.isChineseLanguage(ResetAccount.this)) {
									Toast.makeText(ResetAccount.this, alert, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(ResetAccount.this, alertEn, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(ResetAccount.this, R.string.err_deviceid, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ResetAccount.this, R.string.err_network, Toast.LENGTH_SHORT).show();
						}
					}
				};
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							String result = NetUtil.get(ResetAccount.this, Contants.BASE_URL_ARR, "member/reborn");
							JSONObject root = new JSONObject(result);
							msg.what = 1;
							msg.obj = root;
						} catch (Exception e) {
							msg.what = 5;
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
	}

	/**
	 * Not cancelable, so back or an outside tap cannot hide the spinner while the request is
	 * running.
	 */
	private void initWaitingDialog() {
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(getString(R.string.please_wait));
		waitingDialog.setCancelable(false);
	}

	/**
	 * Builds one array of the info text views plus the title at the end. With the four info views,
	 * indices 0 to 3 are copied and title goes to index 4, for a length of 5.
	 */
	void resetTextViewColors() {
		TextView[] changeColorTextViews = new TextView[textViews.length + 1];
		int n;
		for (n = 0; n < changeColorTextViews.length - 1; ++n)
			changeColorTextViews[n] = textViews[n];
		changeColorTextViews[changeColorTextViews.length - 1] = title;

		// Parallel to changeColorTextViews and the same length, with every entry set to -1 before
		// both arrays are passed to SystemUtils.resetTextColor.
		int[] oldColors = new int[changeColorTextViews.length];
		for (n = 0; n < oldColors.length; ++n)
			oldColors[n] = -1;
		SystemUtils.resetTextColor(this, changeColorTextViews, oldColors);
	}

}
