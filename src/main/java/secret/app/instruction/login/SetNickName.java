/*
 * Validates the nickname locally, checks it with the server, then takes one of three paths set by
 * the launch extras. It either renames using the stored gender, birthday and avatar, registers
 * with the chosen values, or hands those values to BindAccountActivity. Renaming and registering
 * run Logining on a new thread and end in registerOver. On success registerOver updates the login
 * state, resets user data and broadcasts the change.
 */
package secret.app.instruction.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONObject;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.instruction.InstructionActivity;
import secret.app.settings.AccountManageActivity;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/**
 * 取昵称。set_nick_name_type 1：注册新用户（昵称、性别、出生年份），extra_bind_directily 时改为注册并绑定账号；
 * 0：修改已有用户的昵称（同样经 member/signup 交给服务器）。昵称先经 member/check_name_register/ 检查。
 */
public class SetNickName extends DefaultActivity {
	public static final String EXTRA_LAUNCH_TYPE = "extra_launch_type";
	public static final String EXTRA_SET_NICK_NAME_TYPE = "set_nick_name_type";
	public static final String EXTRA_BIND_DIRECTLY = "extra_bind_directily";
	/**
	 * Only this launch type opens MainActivity after a successful save; any other value just
	 * closes the screen.
	 */
	public static final int LAUNCH_TYPE_NORMAL = 100;
	public static final int TYPE_RENAME = 0;
	public static final int TYPE_REGISTER = 1;
	/**
	 * Compared with String.length, so it counts UTF-16 units: ten Chinese characters pass, eleven
	 * do not.
	 */
	public static final int MAX_NICKNAME_LENGTH = 10;

	int launchType;
	int setNickNameType;
	boolean bindDirectly;
	/**
	 * gender is 0 when unset, 1 for male and 2 for female, as selectGender sets it.
	 */
	int gender = 0;
	/**
	 * Seconds since the epoch, or 0 when no year was picked.
	 */
	int birthday = 0;
	EditText edit_text_nickname;
	TextView text_name_warn, text_view_born_year;
	View button_male, button_female;

	public static Intent getBindDirectlyIntent(Context context) {
		Intent intent = new Intent(context, SetNickName.class);
		intent.putExtra(EXTRA_BIND_DIRECTLY, true);
		intent.putExtra(EXTRA_SET_NICK_NAME_TYPE, TYPE_REGISTER);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_nickname);
		launchType = getIntent().getIntExtra(EXTRA_LAUNCH_TYPE, 0);
		// Without this extra the screen registers a new user.
		setNickNameType = getIntent().getIntExtra(EXTRA_SET_NICK_NAME_TYPE, TYPE_REGISTER);
		bindDirectly = getIntent().getBooleanExtra(EXTRA_BIND_DIRECTLY, false);
		edit_text_nickname = (EditText) findViewById(R.id.edit_text_nickname);
		text_name_warn = (TextView) findViewById(R.id.text_name_warn);
		text_view_born_year = (TextView) findViewById(R.id.text_view_born_year);
		button_male = findViewById(R.id.button_male);
		button_female = findViewById(R.id.button_female);
		// Renaming hides the gender and year fields and starts from the current login name.
		if (setNickNameType == TYPE_RENAME) {
			((TextView) findViewById(R.id.title)).setText(R.string.change_nickname);
			edit_text_nickname.setText(SecretApp.getLogin(getContext()));
			findViewById(R.id.layout_register_info).setVisibility(View.GONE);
		}
		button_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectGender(1);
			}
		});
		button_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectGender(2);
			}
		});
		text_view_born_year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getContext()).setTitle(R.string.please_select_born_year)
						.setItems(R.array.born_year_array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Only the year of the current moment changes: item 25 gives 1995
								// with today's month, day and time, stored as seconds.
								Calendar c = Calendar.getInstance();
								c.set(Calendar.YEAR, 1970 + i);
								birthday = (int) (c.getTimeInMillis() / 1000);
								text_view_born_year.setText(String.valueOf(1970 + i));
							}
						}).create().show();
			}
		});
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.text_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNext();
			}
		});
	}

	private void selectGender(int gender) {
		this.gender = gender;
		button_male.setSelected(gender == 1);
		button_female.setSelected(gender == 2);
	}

	private void onClickNext() {
		final String nickname = edit_text_nickname.getText().toString().trim();
		if (nickname.length() == 0) {
			text_name_warn.setText(R.string.nickname_empty);
			return;
		}
		if (nickname.length() > MAX_NICKNAME_LENGTH) {
			text_name_warn.setText(R.string.nick_name_too_long);
			return;
		}
		text_name_warn.setText("");
		waitingDialog.show();
		SecretClient.checkNickname(getContext(), nickname, new SimpleJSONResponseHandler() {
			@Override
			public void success(JSONObject response) {
				// Renaming resends the stored gender, birthday and avatar so that only the
				// nickname changes.
				if (setNickNameType == TYPE_RENAME) {
					waitingDialog.show();
					new Thread(new Logining(getContext(), registerOver, nickname, SecretApp.getGender(getContext()),
							SecretApp.getBirthday(getContext()), SecretApp.getAvatar(getContext()))).start();
				} else if (bindDirectly) {
					// Nothing is saved on this path; the chosen values go to BindAccountActivity
					// with an empty avatar.
					startActivity(BindAccountActivity.getRegisterAndBindIntent(getContext(), nickname, gender, birthday, ""));
					finish();
				} else {
					waitingDialog.show();
					new Thread(new Logining(getContext(), registerOver, nickname, gender, birthday, "")).start();
				}
			}

			@Override
			public void networkFail() {
			}

			@Override
			public void logicalFail(int errCode) {
				text_name_warn.setText(R.string.err_nickname);
			}

			@Override
			public void onFinish() {
				waitingDialog.dismiss();
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so messages sent from the Logining thread are
	 * handled here on the UI thread.
	 */
	final Handler registerOver = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waitingDialog.dismiss();
			// A what other than 1 is a failure, and its obj is shown as the message. On success
			// obj is the user data passed to resetUserState.
			if (msg.what != 1) {
				Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				return;
			}
			LoginInstance.status = LoginInstance.LoginStatus.SUCCEED;
			InstructionActivity.setLoginStatus(getContext(), InstructionActivity.STATUS_SUCCEED);
			SecretApp.resetUserState(getContext(), (String) msg.obj);
			sendBroadCast(MainActivity.ACTION_LOGIN_OVER);
			sendBroadCast(MainActivity.ACTION_REFRESH_RONGYUN);
			sendBroadCast(AccountManageActivity.ACTION_UPDATE_LOGIN);
			if (launchType == LAUNCH_TYPE_NORMAL)
				startActivity(new Intent(getContext(), MainActivity.class));
			finish();
		}
	};
}
