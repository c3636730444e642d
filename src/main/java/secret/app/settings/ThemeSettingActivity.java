package secret.app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import secret.app.R;
import secret.app.base.DefaultActivity;

/**
 * 主题设置：经典（夜间）或简约（日间）。切换后广播 action_night_mode_changed，各界面重新着色。
 */
public class ThemeSettingActivity extends DefaultActivity {
	public static final String TAG_IS_NIGHT_MODE = "tag_is_night_mode";
	CheckBox check_box_classic, check_box_simple;

	public static boolean isNightMode(Context context) {
		return context.getSharedPreferences("secret_app", Context.MODE_PRIVATE).getBoolean(TAG_IS_NIGHT_MODE, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_setting);
		check_box_classic = (CheckBox) findViewById(R.id.check_box_classic);
		check_box_simple = (CheckBox) findViewById(R.id.check_box_simple);
		resetChecks();
		check_box_classic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNightMode(true);
			}
		});
		check_box_simple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNightMode(false);
			}
		});
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setNightMode(boolean isNightMode) {
		if (isNightMode != isNightMode(getContext())) {
			editor.putBoolean(TAG_IS_NIGHT_MODE, isNightMode);
			editor.commit();
			sendBroadCast("action_night_mode_changed");
		}
		resetChecks();
	}

	private void resetChecks() {
		check_box_classic.setChecked(isNightMode(getContext()));
		check_box_simple.setChecked(!isNightMode(getContext()));
	}
}
