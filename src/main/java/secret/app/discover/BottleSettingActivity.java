/*
 * Shows and changes two server-side settings: which drift bottles the user receives, and whether
 * strangers may send private messages. Both controls are set from SecretApp's stored values before
 * their listeners are attached, so opening the screen sends no request. A change sends a request,
 * and on failure the control is put back to the stored value. Because the listeners compare
 * against the stored value, these restores send nothing.
 */
package secret.app.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/**
 * 漂流瓶设置：从谁那里接收漂流瓶（0 不接收，1 异性，2 同性，3 所有人，与 DriftBottleSetting 的取值相同），
 * 以及是否接收陌生人私信。本地状态在服务器答复成功后才改。
 */
public class BottleSettingActivity extends DefaultActivity {
	// 按类型 0..3 排列
	private static final int[] TYPE_BUTTON_IDS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3 };
	RadioGroup radioGroup_drift_bottle;
	CheckBox check_box_stranger;

	public static void startInstance(Context context) {
		context.startActivity(new Intent(context, BottleSettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottle_setting);
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioGroup_drift_bottle = (RadioGroup) findViewById(R.id.radioGroup_drift_bottle);
		check_box_stranger = (CheckBox) findViewById(R.id.check_box_stranger);
		int oldType = SecretApp.getPiaoState(getContext());
		if (oldType >= 0 && oldType < TYPE_BUTTON_IDS.length)
			((RadioButton) findViewById(TYPE_BUTTON_IDS[oldType])).setChecked(true);
		check_box_stranger.setChecked(SecretApp.getStrangerMessageSwitch(getContext()) != 0);

		radioGroup_drift_bottle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked id back to its type by index. The comparison with the stored
				// type skips the request when a restore re-checks the saved button.
				for (int n = 0; n < TYPE_BUTTON_IDS.length; n++) {
					if (TYPE_BUTTON_IDS[n] == checkedId && n != SecretApp.getPiaoState(getContext())) {
						final int type = n;
						SecretClient.setPiaoState(getContext(), type, new SimpleJSONResponseHandler() {
							@Override
							public void success(JSONObject response) {
								// Only here does the stored type change, so a failed request
								// leaves the old value for restorePiaoChoice.
								SecretApp.setPiaoEnabled(getContext(), type);
							}

							@Override
							public void networkFail() {
								restorePiaoChoice();
							}

							@Override
							public void logicalFail(int errCode) {
								restorePiaoChoice();
							}

							@Override
							public void onFinish() {
							}
						});
					}
				}
			}
		});
		check_box_stranger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final int value = isChecked ? 1 : 0;
				// Returns early when the box already matches the stored value, which is the case
				// after a failure handler has reset it.
				if (isChecked == (SecretApp.getStrangerMessageSwitch(getContext()) != 0))
					return;
				SecretClient.change_receive_switch(getContext(), value, new SimpleJSONResponseHandler() {
					@Override
					public void success(JSONObject response) {
						SecretApp.setStrangerMessageSwitch(getContext(), value);
						// Re-runs this listener with the box's current state. If the user toggled
						// it again while the request was pending, a second request follows;
						// otherwise the listener returns early.
						onCheckedChanged(check_box_stranger, check_box_stranger.isChecked());
					}

					@Override
					public void networkFail() {
						check_box_stranger.setChecked(SecretApp.getStrangerMessageSwitch(getContext()) != 0);
					}

					@Override
					public void logicalFail(int errCode) {
						check_box_stranger.setChecked(SecretApp.getStrangerMessageSwitch(getContext()) != 0);
					}

					@Override
					public void onFinish() {
					}
				});
			}
		});
	}

	/**
	 * Re-checks the saved type's button. A stored value outside 0..3 clears the group instead, and
	 * the resulting id of -1 matches no button, so neither path sends a request.
	 */
	private void restorePiaoChoice() {
		int oldType = SecretApp.getPiaoState(getContext());
		if (oldType >= 0 && oldType < TYPE_BUTTON_IDS.length)
			((RadioButton) findViewById(TYPE_BUTTON_IDS[oldType])).setChecked(true);
		else
			radioGroup_drift_bottle.clearCheck();
	}
}
