/*
 * Shows the notification setting screen, where one checkbox switches the device between two
 * opposite push tags. On create it inflates the layout, applies day-theme resources unless the
 * saved night-mode flag is set, and makes the back area close the screen. The checkbox starts
 * checked only when the stored "tag_push_setting" value is -1. Each toggle records the choice
 * through Contants and updates the PushAgent tags on a worker thread.
 */
package secret.app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.Contants;

public class RecommendSetting extends DefaultActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_setting);

		initViews();

		// "返回"按钮的事件
		View layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initViews() {
		SharedPreferences mSharedPreferences = getSharedPreferences("secret_app", 0);
		boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
		RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		ImageButton return_back = (ImageButton) findViewById(R.id.return_back);
		TextView textViewTitle = (TextView) findViewById(R.id.title);
		RelativeLayout root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		RelativeLayout xxoo_hehe_xixi = (RelativeLayout) findViewById(R.id.xxoo_hehe_xixi);
		TextView text_view_xxoo = (TextView) findViewById(R.id.text_view_xxoo);
		CheckBox check_box_xxoo = (CheckBox) findViewById(R.id.check_box_xxoo);

		// Only the day theme is set in code; with night mode on, the views keep the resources from
		// the inflated layout.
		if (!result) {
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			return_back.setBackgroundResource(R.drawable.back_day);
			textViewTitle.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
			root_layout.setBackgroundResource(R.drawable.bg_day);
			xxoo_hehe_xixi.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view_xxoo.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			check_box_xxoo.setButtonDrawable(R.drawable.publish_checkbox_day);
		}

		textViewTitle.setText(getString(R.string.notification_setting));

		// Switch the push tags between "dislike_xxoo" and "like_xxoo"
		check_box_xxoo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Checked means "dislike_xxoo": the local tag is saved first, then the remote tags
				// are added and removed on a background thread so the UI thread does not wait on
				// the tag manager.
				if (isChecked) {
					Contants.setDislikeXXOOTag(getContext());
					final PushAgent mPushAgent = PushAgent.getInstance(getContext());
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The add runs before the delete, so if the add throws, the delete is
							// skipped and the exception is only printed.
							try {
								mPushAgent.getTagManager().add("dislike_xxoo");
								mPushAgent.getTagManager().delete("like_xxoo");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				} else {
					// Unchecked mirrors the checked branch, but the tags are swapped and here the
					// delete runs before the add.
					Contants.setLikeXXOOTag(getContext());
					final PushAgent mPushAgent = PushAgent.getInstance(getContext());
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								mPushAgent.getTagManager().delete("dislike_xxoo");
								mPushAgent.getTagManager().add("like_xxoo");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
		// The default 0 and any value other than -1 leave the checkbox as the layout inflates it.
		int tag_push_setting = mSharedPreferences.getInt("tag_push_setting", 0);
		if (tag_push_setting == -1) {
			// The listener is attached above, so if this call changes the box's state it fires the
			// listener and sends the dislike tags again.
			check_box_xxoo.setChecked(true);
		}
	}

}
