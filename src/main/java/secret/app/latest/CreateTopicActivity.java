/*
 * Screen for writing a new topic. It reads a stored night-mode flag to pick the day styling,
 * checks the title and content lengths when commit is tapped, and then posts them through
 * SecretClient.createTopic while a waiting dialog is shown. The commit handler runs its checks in
 * a fixed order and stops at the first one that fails with a toast, so each tap shows at most one
 * message. A successful response shows a confirmation toast and closes the screen. The response
 * handler's onFinish dismisses the dialog.
 */
package secret.app.latest;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

public class CreateTopicActivity extends DefaultActivity{

	TextView title;
	Button button_commit;
	
	/**
	 * Upper bounds checked on commit. A length equal to the limit passes and only a longer one is
	 * rejected, so a 10-character title is accepted and an 11-character one is not.
	 */
	final int MAX_TITLE_LENGTH = 10;
	final int MAX_CONTENT_LENGTH = 300;
	EditText edit_text_title;
	EditText edit_text_content;
	
	View layout_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews looks views up in this layout, so the content view has to be set before it
		// runs.
		setContentView(R.layout.activity_create_topic);
		
		initViews();
		
	}

	private void initViews() {
		// A missing key reads as false, so with no stored preference the day styling below is
		// applied.
		boolean result = getSharedPreferences("secret_app", MODE_PRIVATE).getBoolean("tag_is_night_mode", false);
		
		RelativeLayout layout_top = (RelativeLayout)findViewById(R.id.layout_top);
		ImageButton return_back = (ImageButton)findViewById(R.id.return_back);
		layout_back = findViewById(R.id.layout_back);
		
		title = (TextView)findViewById(R.id.title);
		
		LinearLayout create_layout=(LinearLayout)findViewById(R.id.create_layout);
		edit_text_title=(EditText)findViewById(R.id.edit_text_title);
		edit_text_content=(EditText)findViewById(R.id.edit_text_content);
		button_commit=(Button)findViewById(R.id.button_commit);
		
		
		// Only the day case restyles views here; with night mode on, the layout's own resources
		// are left in place.
		if(!result){
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			return_back.setBackgroundResource(R.drawable.back_day);
			title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			
			create_layout.setBackgroundResource(R.drawable.bg_day);
			edit_text_title.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			edit_text_title.setBackgroundResource(R.drawable.reborn_edit_text_bg_day);
			edit_text_content.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			edit_text_content.setBackgroundResource(R.drawable.reborn_edit_text_bg_day);

			button_commit.setBackgroundResource(R.drawable.head_background_day);
			button_commit.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
		}
		
		// Finishing here closes the screen; nothing typed is posted.
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title.setText(getString(R.string.title_create_topic));
		

		
		button_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lengths count chars of the raw text, so whitespace-only input passes the empty
				// checks.
				if(edit_text_title.getText().toString().length() == 0)
				{
					Toast.makeText(getContext(), getString(R.string.please_input_topic_title), 0).show();
					return;
				}
				else if(edit_text_title.getText().toString().length() > MAX_TITLE_LENGTH)
				{
					Toast.makeText(getContext(), getString(R.string.max_topic_title), 0).show();
					return;
				}
				
				else if(edit_text_content.getText().toString().length() == 0)
				{
					Toast.makeText(getContext(), getString(R.string.please_input_topic_content), 0).show();
					return;
				}
				else if(edit_text_content.getText().toString().length() > MAX_CONTENT_LENGTH)
				{
					Toast.makeText(getContext(), getString(R.string.max_topic_content), 0).show();
					return;
				}
					
				// Shown before the request starts; onFinish below dismisses it.
				waitingDialog.show();
				SecretClient.createTopic(getContext(), edit_text_title.getText().toString(), edit_text_content.getText().toString(), new SimpleJSONResponseHandler(){

					@Override
					public void success(JSONObject json) {
						// The screen closes only on success.
						Toast.makeText(getContext(), getString(R.string.topic_create_successful), 0).show();
						finish();
					}

					@Override
					public void networkFail() {
						
					}

					@Override
					public void logicalFail(int errCode) {
						
					}

					@Override
					public void onFinish() {
						waitingDialog.dismiss();
					}
				});
			}
		});
	}
}
