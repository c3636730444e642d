/*
 * Collects user feedback: free text, a contact type from a spinner and an optional contact detail.
 * Tapping next checks the text is not blank, swaps the button for a progress bar, and hands the
 * trimmed text, a "type : contact" string and the PublishOver handler to
 * PublishUtil.publishSuggest. PublishOver restores the button and acts on the message code: code 1
 * sets RESULT_OK, finishes and shows a centred toast with an icon, while codes 3, 5 and 10 show
 * msg.obj. A text watcher shows the remaining-character count once the trimmed text reaches
 * mid_strlen, and onCreate logs the screen to two analytics services.
 */
package secret.app.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.utils.PublishUtil;
import secret.app.utils.SystemUtils;

/**
 * 用戶反馈界面的显示
 */

public class SuggestActivity extends DefaultActivity {

	private EditText contactInformation;
	private Spinner contactType;
	private EditText contentView;
	private TextView wordcount_view;
	private TextView title_view;
	private ProgressBar loadingProgressBar;
	private TextView return_back;
	private TextView action_next;
	private static int min_strlen = 6; // 字数不够最小显示數字
	/**
	 * Once the trimmed length reaches this value, the counter becomes visible.
	 */
	private static int mid_strlen = 400; // 达到字数提示数字
	/**
	 * The counter shows this value minus the trimmed length, and turns negative past it.
	 */
	private static int max_strlen = 600; // 字数达到最大
	
	private View.OnClickListener returnBackListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			finish();
		}
	};
	
	private View.OnClickListener actionNextListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// An empty or whitespace-only field is rejected here, and the text sent is
			// trimmed.
			if(contentView.getText().toString().trim().length() == 0){
				Toast.makeText(SuggestActivity.this, getString(R.string.input_suggest_hint), Toast.LENGTH_SHORT).show();
			}
			else{
				// Hiding the button stops a second submit while the request is pending;
				// PublishOver shows it again.
				action_next.setVisibility(View.GONE);
				loadingProgressBar.setVisibility(View.VISIBLE);
				
				StringBuilder sb = new StringBuilder();
				
				// Only an empty contact field becomes "无", so a whitespace-only contact is sent as
				// typed. Example: "<spinner item> : 无".
				sb.append(contactType.getSelectedItem().toString()).append(" : ");
				
				if(contactInformation.getText().toString().length()>0){
					sb.append(contactInformation.getText().toString());
				}else{
					sb.append("无");
				}
				PublishUtil.publishSuggest(SuggestActivity.this, contentView.getText().toString().trim(),sb.toString(), PublishOver);
			}
			
		}
	};
    /**
     * Created on the activity's constructing thread, the main thread, so handleMessage runs where
     * views may be changed.
     */
    private Handler PublishOver = new Handler(){
		
    	@Override
    	public void handleMessage(Message msg) {
			// Runs before the switch, so every code, including unknown ones, brings the submit
			// button back.
			action_next.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);
			
			switch (msg.what) {
			case 1:

				// A parent exists when the activity is embedded in another; the result is set
				// there so the launching caller receives it.
				if (SuggestActivity.this.getParent() == null) {
					setResult(RESULT_OK, null);
				} else {
					SuggestActivity.this.getParent().setResult(RESULT_OK, null);
				}
				finish();

				ImageView image;
				// Uses the application context, so the toast is not tied to the activity that has
				// just finished.
				Context context = getApplicationContext();
				CharSequence text = getString(R.string.publish_succ);
				int duration = Toast.LENGTH_SHORT;
				image = new ImageView(getApplicationContext());
				image.setImageResource(R.drawable.icon_comment);
				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				// The cast relies on the toast's view being a LinearLayout; inserting at index 0
				// puts the icon before the text.
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				int padding = SystemUtils.getPixels(getResources(), 20);
				toastLayout.setPadding(padding, padding, padding, padding);
				toastLayout.addView(image, 0);

				toast.show();
				break;
			case 3:
				// Codes 3, 5 and 10 all need a non-null msg.obj, whose text is shown as a long
				// toast.
				Toast.makeText(SuggestActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(SuggestActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(SuggestActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
    	}
    };
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.resetNightMode(this);
		// The window resizes for the soft keyboard instead of letting the keyboard cover the
		// input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.suggest_activity_layout);
		
		// Get tracker.
		Tracker mGaTracker = GoogleAnalytics.getInstance(SuggestActivity.this).getTracker("UA-XXXXXXXX-X");

		HashMap<String, String> hitParameters = new HashMap<String, String>();

		// "&cd" is the screen-name hit parameter, so this hit records a view of the "Feedback"
		// screen.
		hitParameters.put("&cd", "Feedback");

		mGaTracker.send(hitParameters);

		StatService.onEvent(getApplicationContext(), "100", "Feedback");
		initView();
	}
	
	@Override
	public void onResume() {
		ImageView image_view_bg = (ImageView)findViewById(R.id.image_view_bg);
		SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void initView() {
		contactInformation = ((EditText) findViewById(R.id.edit_text_contact_information));
		contactType = ((Spinner) findViewById(R.id.spinner_contact_type));
		contentView = (EditText) findViewById(R.id.content);
		contentView.setHint(R.string.write_hint_suggest);
		
		//初始化字数提示控件
		wordcount_view = (TextView) findViewById(R.id.words_count);
		// Stays hidden until the watcher finds enough text.
		wordcount_view.setVisibility(View.GONE);

		title_view = (TextView) findViewById(R.id.title);
		title_view.setText(R.string.setting_suggest_title);
		
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loadingProgressBar.setVisibility(View.GONE);
		
		return_back = (TextView) findViewById(R.id.return_back);
		return_back.setOnClickListener(returnBackListener);
		
		action_next = (TextView) findViewById(R.id.action_next);
		action_next.setOnClickListener(actionNextListener);
		
		contentView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Uses the trimmed length, so surrounding spaces don't count. Example: 350
				// characters hides the counter, 450 shows 150 and 650 shows -50.
				String text = contentView.getText().toString().trim();
				if (text.length() < mid_strlen) {

					wordcount_view.setVisibility(View.GONE);

				} else if (text.length() >= mid_strlen
						&& text.length() < max_strlen) {
					wordcount_view.setVisibility(View.VISIBLE);
					wordcount_view.setText("" + (max_strlen - text.length()));

				} else {

					wordcount_view.setVisibility(View.VISIBLE);

					int waring = max_strlen - text.length();

					wordcount_view.setText("" + waring);

				}
			}
		});
		
		TextView user_name = (TextView) findViewById(R.id.user_name);
		 
		user_name.setText(SecretApp.getLogin(this));
		
		// Fades the user name from opaque to invisible over 5000 ms, once; fillAfter keeps it
		// invisible afterwards.
		Animation myalpha = new AlphaAnimation(1.0f,0.0f);
		myalpha.setDuration(5000);
		myalpha.setRepeatCount(0);
		
		myalpha.setFillAfter(true); // Tell it to persist after the animation
									// ends
		myalpha.setInterpolator(getApplicationContext(),android.R.anim.accelerate_decelerate_interpolator);
		user_name.setAnimation(myalpha);
		
		// In night mode only the title is dimmed to 0xff868686; other colours stay as laid out.
		if (ThemeSettingActivity.isNightMode(getContext())) {
			title_view.setTextColor(0xff868686);
		}
	}

	@Override
	public String getTag() {
		return "";
	}
}
