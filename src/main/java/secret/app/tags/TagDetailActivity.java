/*
 * Lists the tags attached to an article, taken from the parcelable list the caller puts under
 * EXTRA_TAG_DATA and shown through TagAdapter. The next row opens TagAllActivity and the back row
 * finishes this screen, while the background image is applied again on each resume.
 */
package secret.app.tags;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.ArticleTag;
import secret.app.utils.SystemUtils;

public class TagDetailActivity extends DefaultActivity{
	
	public static final String EXTRA_TAG_DATA = "extra_tag_data";
	public ArrayList<ArticleTag> data = new ArrayList<ArticleTag>();
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the empty starting list with the one from the intent;
		// getParcelableArrayListExtra returns null if no list was put under EXTRA_TAG_DATA.
		data = getIntent().getParcelableArrayListExtra(EXTRA_TAG_DATA);
		setContentView(R.layout.activity_tag_detail);
		initViews();		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume rather than once in onCreate, so the background is set again
		// whenever the screen comes back to the front.
		ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
		SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
	}


	ListView list_view;
	TagAdapter adapter;
	TextView title;
	private void initViews(){
		getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode" , false);
		
		title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.tag_related_to_article));
		
		list_view = (ListView) findViewById(R.id.list_view);
		// The adapter is given the same list object that data holds.
		adapter = new TagAdapter(this, data);
		list_view.setAdapter(adapter);
		
		View layout_next = findViewById(R.id.layout_next);
		layout_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TagDetailActivity.this, TagAllActivity.class);
				startActivity(intent);
			}
		});
		
		ImageButton button = (ImageButton)findViewById(R.id.return_back);
		ImageButton button1 = (ImageButton)findViewById(R.id.action_next);
		View layout_top = findViewById(R.id.layout_top);
		View layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
