/*
 * Settings screen with two switches: one picks a drift-bottle mode (off, or one of three values
 * chosen by radio buttons), and the other turns stranger messages on or off. onCreate binds the
 * views, restores both controls from values kept in SecretApp, then attaches listeners so that
 * later user changes go to the server through SecretClient. The drift-bottle path runs from
 * doNetrequestIfNeed or the radio-group listener to doRequest and then to the shared handler,
 * which saves the new mode locally only after the server reports success. The stranger switch uses
 * its own per-request handlers and sets the box back to the saved value on failure. resetNightMode
 * swaps day and night drawables and colors on the views bound in onCreate.
 */
package secret.app.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

public class DriftBottleSetting extends DefaultActivity{
	/**
	 * View fields are bound once in onCreate and then read by the listeners, the shared handler
	 * and resetNightMode.
	 */
	private View layout_stranger;
	private TextView text_stranger;
	private CheckBox check_box_stranger;
	LinearLayout layout_message_setting;
	RelativeLayout layout_top;
	RelativeLayout layout_back;
	ImageButton return_back;
	TextView title;
	RelativeLayout layout_drift_bottle;
	TextView text_drift_bottle;
	RadioGroup radioGroup_drift_bottle;
	RadioButton button1;
	RadioButton button2;
	RadioButton button3;
	CheckBox check_box_drift_bottle;
	View view_01;
	View view_03;
	View view_04;
	View view_05;
	
	/**
	 * Mode codes sent to the server and stored locally; doNetrequestIfNeed compares against the
	 * matching literals 0 to 3, so changing a value here means changing those literals too.
	 */
	public static int TYPE_NO = 0;
	public static int TYPE_YIXING = 1;
	public static int TYPE_TONGXING = 2;
	public static int TYPE_ALL = 3;
	
	/**
	 * Sends a request only when the mode shown by the controls differs from the saved one, so
	 * re-selecting the current mode makes no network call. Example: saved state 2, box checked and
	 * button1 checked gives 2 != 1, so doRequest runs and sends TYPE_YIXING.
	 */
	void doNetrequestIfNeed(){
		int oldState = SecretApp.getPiaoState(getContext());
		// An unchecked box means mode 0, whichever radio button is checked.
		if(!check_box_drift_bottle.isChecked()){
			if(oldState != 0){
				this.doRequest();
			}
		}else{
			// If the box is checked but no radio button is checked, none of these branches match
			// and nothing is sent.
			if(button1.isChecked()){
				if(oldState != 1){
					this.doRequest();
				}
			}else if(button2.isChecked()){
				if(oldState != 2){
					this.doRequest();
				}
			}else if(button3.isChecked()){
				if(oldState != 3){
					this.doRequest();
				}
			}
		}
	}
	/**
	 * Maps the current controls to a mode code and sends it with the shared handler, using the
	 * same precedence as doNetrequestIfNeed: the checkbox first, then button1, button2 and
	 * button3. A checked box with no button checked sends nothing.
	 */
	void doRequest(){
		if(!check_box_drift_bottle.isChecked()){
			SecretClient.setPiaoState(getContext(), TYPE_NO, handler);
		}else{
			if(button1.isChecked()){
				SecretClient.setPiaoState(getContext(), TYPE_YIXING, handler);
			}else if(button2.isChecked()){
				SecretClient.setPiaoState(getContext(), TYPE_TONGXING, handler);
			}else if(button3.isChecked()){
				SecretClient.setPiaoState(getContext(), TYPE_ALL, handler);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driftbottle_setting);
		
		view_01 = findViewById(R.id.view_01);
		view_03 = findViewById(R.id.view_03);
		view_04 = findViewById(R.id.view_04);
		view_05 = findViewById(R.id.view_05);
		
		layout_stranger = findViewById(R.id.layout_stranger);
		text_stranger = (TextView) findViewById(R.id.text_stranger);
		check_box_stranger = (CheckBox) findViewById(R.id.check_box_stranger);
		// Visibility of the stranger row follows a flag stored in SecretApp, where 1 means show.
		if(SecretApp.getHasStrangerSetting(this.getContext()) == 1){
			layout_stranger.setVisibility(View.VISIBLE);
		}else{
			layout_stranger.setVisibility(View.GONE);
		}
		
		this.layout_stranger.setVisibility(View.VISIBLE);
		
		
		layout_message_setting = (LinearLayout) findViewById(R.id.layout_message_setting);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		return_back = (ImageButton) findViewById(R.id.return_back);
		title = (TextView) findViewById(R.id.title);
		text_drift_bottle = (TextView) findViewById(R.id.text_drift_bottle);
		layout_drift_bottle = (RelativeLayout) findViewById(R.id.layout_drift_bottle);
		radioGroup_drift_bottle = (RadioGroup) findViewById(R.id.radioGroup_drift_bottle);
		
		
		this.layout_drift_bottle.setVisibility(View.GONE);
		
		
		radioGroup_drift_bottle.setVisibility(View.GONE);
		
		
		button1 = (RadioButton) findViewById(R.id.button1);
		button2 = (RadioButton) findViewById(R.id.button2);
		button3 = (RadioButton) findViewById(R.id.button3);
		check_box_drift_bottle = (CheckBox) findViewById(R.id.check_box_drift_bottle);
		
		button1.setButtonDrawable(null);
		
		// Tapping the whole back area, not only the image button, closes the screen.
		layout_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DriftBottleSetting.this.finish();
			}
			
		});
		
		title.setText(R.string.private_message_setting);
		
		int oldTag = SecretApp.getPiaoState(this.getContext());
		if(oldTag != TYPE_NO){
			radioGroup_drift_bottle.setVisibility(View.GONE);
		}else{
			radioGroup_drift_bottle.setVisibility(View.GONE);
		}
		// The boxes are restored before their listeners are attached below, so these setChecked
		// calls start no request.
		if(SecretApp.getPiaoState(this.getContext()) != 0){
			check_box_drift_bottle.setChecked(true);
		}
		if(SecretApp.getStrangerMessageSwitch(this.getContext()) != 0){
			check_box_stranger.setChecked(true);
		}
		
		// Every user toggle of the drift-bottle box goes through doNetrequestIfNeed, which skips
		// the call when the saved mode already matches.
		check_box_drift_bottle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					radioGroup_drift_bottle.setVisibility(View.GONE);
				}else{
					radioGroup_drift_bottle.setVisibility(View.GONE);
				}
				doNetrequestIfNeed();
			}});
		
		// Compares the toggle with the saved switch rather than the previous box state, and sends
		// only when they disagree. Saved 0 and now checked sends 1, and saved nonzero and now
		// unchecked sends 0; the other combinations send nothing.
		check_box_stranger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int oldTag = SecretApp.getStrangerMessageSwitch(DriftBottleSetting.this.getContext());
				if(oldTag == 0){
					if(isChecked){
						SecretClient.change_receive_switch(getContext(), 1, new SimpleJSONResponseHandler(){
							@Override
							public void success(JSONObject response) {
								// The saved value changes only on success. If the user unchecked
								// the box while the request was in flight, the listener runs again
								// with false, now sees saved value 1 and sends 0, so the server
								// ends up matching the box.
								SecretApp.setStrangerMessageSwitch(DriftBottleSetting.this.getContext(), 1);
								if(!check_box_stranger.isChecked()){
									onCheckedChanged(check_box_stranger, false);
								}
							}

							@Override
							public void networkFail() {
								// On failure the box is reset from the saved value. The saved
								// value is 0 here, so unchecking fires the listener, which sees
								// saved 0 with the box unchecked and sends nothing.
								check_box_stranger.setChecked(SecretApp.getStrangerMessageSwitch(DriftBottleSetting.this.getContext()) != 0);
							}

							@Override
							public void logicalFail(int errCode) {
								check_box_stranger.setChecked(SecretApp.getStrangerMessageSwitch(DriftBottleSetting.this.getContext()) != 0);
							}

							@Override
							public void onFinish() {
							}});
					}
				}else{
					if(!isChecked){
						SecretClient.change_receive_switch(getContext(), 0, new SimpleJSONResponseHandler(){
							@Override
							public void success(JSONObject response) {
								// Mirror of the enable path: if the box was checked again while
								// turning off, rerunning with true sees saved 0 and sends 1.
								SecretApp.setStrangerMessageSwitch(DriftBottleSetting.this.getContext(), 0);
								if(check_box_stranger.isChecked()){
									onCheckedChanged(check_box_stranger, true);
								}
							}

							@Override
							public void networkFail() {
								// Same rollback; the saved value is nonzero here, so rechecking
								// the box fires the listener with nothing to send.
								check_box_stranger.setChecked(SecretApp.getStrangerMessageSwitch(DriftBottleSetting.this.getContext()) != 0);
							}

							@Override
							public void logicalFail(int errCode) {
								check_box_stranger.setChecked(SecretApp.getStrangerMessageSwitch(DriftBottleSetting.this.getContext()) != 0);
							}

							@Override
							public void onFinish() {
							}});
					}
				}
			}});
		
		
		// A radio change sends a request only when the chosen button's mode differs from the saved
		// one. doRequest also reads the box, so with the box unchecked it sends TYPE_NO instead.
		radioGroup_drift_bottle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.button1){
					if(SecretApp.getPiaoState(getContext()) != TYPE_YIXING){
						doRequest();
					}
				}else if(checkedId == R.id.button2){
					if(SecretApp.getPiaoState(getContext()) != TYPE_TONGXING){
						doRequest();
					}
				}else if(checkedId == R.id.button3){
					if(SecretApp.getPiaoState(getContext()) != TYPE_ALL){
						doRequest();
					}
				}
			}});
		
		// The group listener is already attached, so checking the saved button fires it. The saved
		// mode then equals that button's mode, so no request is sent. A saved 0 leaves all buttons
		// unchecked.
		if(SecretApp.getPiaoState(this.getContext()) == TYPE_YIXING){
			button1.setChecked(true);
		}else if(SecretApp.getPiaoState(this.getContext()) == TYPE_TONGXING){
			button2.setChecked(true);
		}else if(SecretApp.getPiaoState(this.getContext()) == TYPE_ALL){
			button3.setChecked(true);
		}
		
	}
	
	/**
	 * Shared by every doRequest call. On success it reads the controls at response time, not at
	 * send time, and stores that mode. Failures store nothing, so the saved mode keeps its old
	 * value for later comparisons in doNetrequestIfNeed.
	 */
	SimpleJSONResponseHandler handler = new SimpleJSONResponseHandler(){

		@Override
		public void success(JSONObject response) {
			if(!DriftBottleSetting.this.check_box_drift_bottle.isChecked()){
				SecretApp.setPiaoEnabled(DriftBottleSetting.this.getContext(), TYPE_NO);
			}else{
				if(button1.isChecked()){
					SecretApp.setPiaoEnabled(DriftBottleSetting.this.getContext(), TYPE_YIXING);
				}else if(button2.isChecked()){
					SecretApp.setPiaoEnabled(DriftBottleSetting.this.getContext(), TYPE_TONGXING);
				}else if(button3.isChecked()){
					SecretApp.setPiaoEnabled(DriftBottleSetting.this.getContext(), TYPE_ALL);
				}
			}
		}

		// Empty: on failure the controls stay as the user set them.
		@Override
		public void networkFail() {
		}

		@Override
		public void logicalFail(int errCode) {
		}

		@Override
		public void onFinish() {
		}
		
	};
	
	/**
	 * Reads fields set in onCreate, so it must run only after they are bound. Both branches style
	 * the same set of views, so switching themes leaves nothing from the other theme behind.
	 */
	@Override
	protected void resetNightMode(boolean isNightMode){
		super.resetNightMode(isNightMode);
		if(isNightMode){
			layout_message_setting.setBackgroundResource(R.drawable.bg);
			layout_top.setBackgroundResource(R.drawable.head_background);
			return_back.setBackgroundResource(R.drawable.back);
			title.setTextColor(this.getContext().getResources().getColor(R.color.text_color));
			layout_drift_bottle.setBackgroundResource(R.drawable.article_row_bg);
			layout_stranger.setBackgroundResource(R.drawable.article_row_bg);
			text_drift_bottle.setTextColor(this.getContext().getResources().getColor(R.color.text_color));
			text_stranger.setTextColor(this.getContext().getResources().getColor(R.color.text_color));
			button1.setBackgroundResource(R.drawable.article_row_bg);
			button1.setTextColor(this.getContext().getResources().getColor(R.color.text_color));
			button2.setBackgroundResource(R.drawable.article_row_bg);
			button2.setTextColor(this.getContext().getResources().getColor(R.color.text_color));
			button3.setBackgroundResource(R.drawable.article_row_bg);
			button3.setTextColor(this.getContext().getResources().getColor(R.color.text_color));
			check_box_drift_bottle.setButtonDrawable(R.drawable.setting_checkbox);
			check_box_stranger.setButtonDrawable(R.drawable.setting_checkbox);
			view_01.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line));
			view_03.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line));
			view_04.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line));
			view_05.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line));
		}else{
			layout_message_setting.setBackgroundResource(R.drawable.bg_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			return_back.setBackgroundResource(R.drawable.back_day);
			title.setTextColor(this.getContext().getResources().getColor(R.color.comment_title_bg_day));
			layout_drift_bottle.setBackgroundResource(R.drawable.article_row_bg_day);
			layout_stranger.setBackgroundResource(R.drawable.article_row_bg_day);
			text_drift_bottle.setTextColor(this.getContext().getResources().getColor(R.color.text_color_day));
			text_stranger.setTextColor(this.getContext().getResources().getColor(R.color.text_color_day));
			button1.setBackgroundResource(R.drawable.article_row_bg_day);
			button1.setTextColor(this.getContext().getResources().getColor(R.color.text_color_day));
			button2.setBackgroundResource(R.drawable.article_row_bg_day);
			button2.setTextColor(this.getContext().getResources().getColor(R.color.text_color_day));
			button3.setBackgroundResource(R.drawable.article_row_bg_day);
			button3.setTextColor(this.getContext().getResources().getColor(R.color.text_color_day));
			check_box_drift_bottle.setButtonDrawable(R.drawable.setting_checkbox_day);
			check_box_stranger.setButtonDrawable(R.drawable.setting_checkbox_day);
			view_01.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line_day));
			view_03.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line_day));
			view_04.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line_day));
			view_05.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line_day));
		}
		
	}
}
