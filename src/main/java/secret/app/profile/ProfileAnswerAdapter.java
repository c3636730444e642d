/*
 * Builds rows for a list of Profile entries, each showing a description, comment text and score,
 * and opens the related article's comment when a row is tapped. Every call to getView inflates a
 * fresh row and stores its child views in the adapter's fields. Those fields are overwritten on
 * the next call, so they only describe the row being built. The night-mode flag is read from the
 * app's "secret_app" preferences.
 */
package secret.app.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.base.DefaultActivity;
import secret.app.model.Article;
import secret.app.model.Profile;

public class ProfileAnswerAdapter extends BaseAdapter {

	DefaultActivity context;
	private List<Profile> data;
	RelativeLayout layout_profile_answer;
	RelativeLayout layout_content_score;
	TextView text_title;
	TextView text_content;
	TextView text_content_score;
	View view_cut;
	View view_cut_01;
	SharedPreferences mSharedPreferences;
	public ProfileAnswerAdapter(DefaultActivity context,List<Profile> data){
		this.context = context;
		this.data = data;
		// Preferences are fetched once here; getView reads the night-mode flag from them for each
		// row.
		mSharedPreferences = context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
	}
	public DefaultActivity getContext() {
		return context;
	}
	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused: a new row is inflated every time, which is why the styling
		// below only needs to handle the day case.
		convertView = inflater.inflate(R.layout.list_item_profile_answer,
				null);
		layout_profile_answer = (RelativeLayout)convertView.findViewById(R.id.layout_profile_answer);
		layout_content_score = (RelativeLayout)convertView.findViewById(R.id.layout_content_score);
		text_title = (TextView)convertView.findViewById(R.id.text_title);
		text_content = (TextView)convertView.findViewById(R.id.text_content);
		text_content_score = (TextView)convertView.findViewById(R.id.text_content_score);
		view_cut = convertView.findViewById(R.id.view_cut);
		view_cut_01 = convertView.findViewById(R.id.view_cut_01);
		// Only day mode restyles the row; in night mode the freshly inflated layout keeps its own
		// colours.
		if(!mSharedPreferences.getBoolean(
				"tag_is_night_mode", false)){
			layout_profile_answer.setBackgroundResource(R.drawable.article_row_bg_day);
			text_title.setTextColor(getContext().getResources().getColor(R.color.profile_title_day));
			text_content.setTextColor(getContext().getResources().getColor(R.color.profile_content_day));
			text_content_score.setTextColor(getContext().getResources().getColor(R.color.profile_item_score_day));
			layout_content_score.setBackgroundResource(R.drawable.button_score_day);
			view_cut.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_cut_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
		}
		final Profile profile_item = (Profile) getItem(position);
		// desc and comment_content are trimmed, so both must be non-null.
		text_title.setText(profile_item.desc.trim());
		text_content.setText(profile_item.comment_content.trim());
		text_content_score.setText(profile_item.score);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The target activity receives an Article holding only the id through the static
				// SecretApp.currentSecret field, plus the comment id as an extra.
				SecretApp.currentSecret = new Article();
				SecretApp.currentSecret.id = profile_item.article_id;
				final Intent comment_i = new Intent(context, SpecificArticleActivity.class);
				comment_i.putExtra("extra_from", getFromTag());
				comment_i.putExtra("is_launch_from_message", true);
				comment_i.putExtra(SpecificArticleActivity.EXTRA_COMMENT_ID, profile_item.comment_id);
				// Started for result with request code 101, so the hosting DefaultActivity
				// receives the outcome in its onActivityResult.
				context.startActivityForResult(comment_i, 101);
			}
		});
		return convertView;
	}
	
	/**
	 * Sent as the "extra_from" value of the article intent.
	 */
	public String getFromTag() {
		
		return "other_profile";
	}

}
