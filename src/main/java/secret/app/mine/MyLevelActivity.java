/*
 * Shows the signed-in user's level screen. It finds its views, applies day-theme drawables and
 * colors unless the stored night-mode flag is set, and then requests the level details from the
 * server. The response handler copies the level, the points left to the next level, the score, the
 * percent and the privilege strings into fields. resetData then writes those fields into the
 * labels, the progress bar and the privilege text. The waiting dialog is shown before the request
 * and dismissed in onFinish. Tapping the level-info row opens MyLevelActivityInfo, and tapping the
 * back area closes the screen.
 */
package secret.app.mine;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/**
 * The fields hold the views found in onCreate plus the last values parsed from the server.
 * resetData reads only these fields, so it must run after success has filled them.
 */
public class MyLevelActivity extends DefaultActivity {

	RelativeLayout  Layout_level ;
	ProgressBar level_bar;
	TextView now_level , next_level;
	RelativeLayout layout_top;
	RelativeLayout layout_back;
	RelativeLayout layout_lib;
	RelativeLayout layout_lib_content;
	RelativeLayout layout_level_info;
	RelativeLayout my_level_layout;
	TextView lib_content;
	LinearLayout layout_level;
	ImageButton return_back;
	TextView title;
	TextView  level_count;
	private TextView text_jifen;
	TextView text_level_count;
	TextView text_my_level;
	TextView text_level_info;
	Button button_level_info;
	TextView  liberty_text;
	View view_01;
	View view_02;
	View view_03;
	View view_04;
	View view_05;
	TextView text_next;
	int level;
	int level_up_left;
	int jifen;
	float level_percent;
	/**
	 * Privilege strings in the order the server sent them. success appends to this list, and
	 * resetData joins its entries, each followed by a newline.
	 */
	ArrayList<String> privilege = new ArrayList<String>(); 	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_level);

		// Read with a default of false, so when the flag has never been stored the day styling
		// below is applied. When it is true, the backgrounds and colors from the layout are kept.
		boolean result = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);

		text_jifen = (TextView)findViewById(R.id.text_jifen);
		layout_level  = (LinearLayout)findViewById(R.id.layout_level);
		layout_top= (RelativeLayout)findViewById(R.id.layout_top);
		layout_back= (RelativeLayout)findViewById(R.id.layout_back);
		return_back= (ImageButton)findViewById(R.id.return_back);
		title = (TextView)findViewById(R.id.title);
		
		view_01 = findViewById(R.id.view_01);
		view_02 = findViewById(R.id.view_02);
		view_03 = findViewById(R.id.view_03);
		view_04 = findViewById(R.id.view_04);
		view_05 = findViewById(R.id.view_05);
		
		my_level_layout = (RelativeLayout) findViewById(R.id.my_level_layout);
		text_my_level = (TextView)findViewById(R.id.text_my_level);
		Layout_level = (RelativeLayout)findViewById(R.id.Layout_level);
		text_level_count= (TextView)findViewById(R.id.text_level_count);
		level_count = (TextView)findViewById(R.id.level_count);
		text_next = (TextView)findViewById(R.id.text_next);
		level_bar = (ProgressBar)findViewById(R.id.level_bar);
		now_level = (TextView)findViewById(R.id.now_level);
		next_level = (TextView)findViewById(R.id.next_level);
		layout_lib  = (RelativeLayout)findViewById(R.id.layout_lib);
		liberty_text = (TextView)findViewById(R.id.liberty_text);
		layout_lib_content = (RelativeLayout)findViewById(R.id.layout_lib_content);
		lib_content = (TextView)findViewById(R.id.lib_content);
		layout_level_info = (RelativeLayout)findViewById(R.id.layout_level_info);
		text_level_info = (TextView)findViewById(R.id.text_level_info);
		button_level_info = (Button)findViewById(R.id.button_level_info);
		
		
		// With a range of 0 to 100, resetData's percent times 100 maps straight onto the bar; for
		// example, 0.37 becomes progress 37.
		level_bar.setMax(100);
		

		if(!result)
		{
			layout_level.setBackgroundResource(R.drawable.bg_day);
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			return_back.setBackgroundResource(R.drawable.back_day);
			title.setTextColor(getResources().getColor(R.color.text_color_title_day));
			view_01.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
			view_02.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
			view_03.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
			view_04.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
			view_05.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
			
			my_level_layout.setBackgroundResource(R.drawable.article_row_bg_day);
			text_my_level.setTextColor(getResources().getColor(R.color.text_color_day));
			Layout_level.setBackgroundResource(R.drawable.level_bg_day);
			text_next.setTextColor(getResources().getColor(R.color.sub_text_color_day));
			text_jifen.setTextColor(getResources().getColor(R.color.sub_text_color_day));
			now_level.setTextColor(getResources().getColor(R.color.sub_text_color_day));
			next_level.setTextColor(getResources().getColor(R.color.sub_text_color_day));
			layout_lib.setBackgroundResource(R.drawable.bg_day);
			liberty_text.setTextColor(getResources().getColor(R.color.text_color_day));
			layout_lib_content.setBackgroundResource(R.drawable.article_row_bg_day);
			lib_content.setTextColor(getResources().getColor(R.color.text_color_day));
			layout_level_info.setBackgroundResource(R.drawable.article_row_bg_day);
			text_level_info.setTextColor(getResources().getColor(R.color.text_color_day));
			button_level_info.setBackgroundResource(R.drawable.more_day);
		}
		
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		layout_level_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyLevelActivity.this, MyLevelActivityInfo.class);
				startActivity(intent);
			}
			
		});
		
		// Called last, after every view has been looked up, because the response callback writes
		// into those views through resetData.
		reloadData();
		
	}
	
	/**
	 * Fetches the level details asynchronously. The networkFail and logicalFail handlers are
	 * empty, so on failure the views keep their layout defaults or earlier values.
	 */
	void reloadData() {
		waitingDialog.show();
		SecretClient.get_level_detail(getContext(), new SimpleJSONResponseHandler() {
			
			@Override
			public void success(JSONObject response) {
				level = response.optInt("level");
				level_up_left = response.optInt("level_up_left");
				jifen = response.optInt("score");
				// The value may come as a number or as numeric text, and counts as 0 when missing
				// or not numeric. resetData multiplies it by 100 against a max of 100, so it is
				// treated as a fraction of the way to the next level.
				level_percent = (float) response.optDouble("level_percent", 0);
				JSONArray pri = response.optJSONArray("privilege");
				// The null check ends the loop at once when the key is absent. optString gives the
				// text form of each entry, whatever its JSON type.
				for (int n=0;pri != null && n<pri.length();n++){
					privilege.add(pri.optString(n));
				}
				resetData();
			}
			
			@Override
			public void onFinish() {
				waitingDialog.dismiss();
			}
			
			@Override
			public void networkFail() {
				
			}
			
			@Override
			public void logicalFail(int errCode) {
				
			}
		});
	}
		private void resetData() {
			level_count.setText(level+"");
			text_next.setText("升到下一级还需要"+level_up_left+"点积分");
			now_level.setText("Lv. "+level);
			// Level 10 is treated as the top level, so the next-level label shows MAX instead of
			// "Lv. 11".
			if (level==10) {
				next_level.setText("MAX");
			}else {
				next_level.setText("Lv. "+(level+1));
			}
			text_jifen.setText("当前积分："+jifen);
			// The cast truncates toward zero, so 0.999 gives 99 rather than 100.
			int progress = (int) (level_percent*100); 
		    // ObjectAnimator exists only from API 11, so older devices set the value directly.
		    // With a single target value, the animation runs from the bar's current progress to
		    // the target over 500 ms at constant speed.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {     
		        ObjectAnimator animation =          
		               ObjectAnimator.ofInt(level_bar, "progress", progress);     
		       animation.setDuration(500);     
		       animation.setInterpolator(new LinearInterpolator());    
		       animation.start();   
		   } else {   
		        level_bar.setProgress(progress);    
		   }
		   // Every privilege ends with a newline, so the text ends with one. An empty list gives
		   // an empty string.
		   StringBuilder builder = new StringBuilder();
		   for (int n = 0;n<privilege.size();n++){
			   builder.append(privilege.get(n));
			   builder.append("\n");
		   }
		   
		   lib_content.setText(builder.toString());
		}
		 

}
