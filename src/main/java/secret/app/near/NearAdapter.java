/*
 * Binds a list of NearUser entries to list rows and opens a user's profile when a row is tapped.
 * Each row shows an avatar, name, gender badge, age, address with distance, post and vote counts,
 * and last login time. getView inflates a row only when no recycled view is given, caches its
 * child views in a ViewHolder stored as the view's tag, and picks day or night colors at that
 * moment from the secret_app preferences. Every call then rebinds all per-user text, visibility
 * and the click listener, because a recycled row still carries the previous user's state.
 */
package secret.app.near;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import secret.app.R;
import secret.app.model.NearUser;
import secret.app.profile.ProfileActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.DataUtil;
import secret.app.utils.ui.CircleImageView;

public class NearAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list itself, not a copy; getCount and getView read it directly, so they see any
     * change the caller makes to it.
     */
    ArrayList<NearUser> data;

    /**
     * Read once for each newly inflated row, to get the tag_is_night_mode flag.
     */
    SharedPreferences mSharedPreferences;

	public NearAdapter(Context context, ArrayList<NearUser> objects) {
		this.context = context;
		mSharedPreferences = context.getSharedPreferences("secret_app", 0);
		this.data = objects;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// Colors are chosen only here, when a row is first created, so a recycled row keeps the
		// day or night colors it was inflated with. The avatar placeholder and gender drawables
		// below instead check ThemeSettingActivity.isNightMode on every bind.
		if (convertView == null) {
			boolean ifNightMode = mSharedPreferences.getBoolean("tag_is_night_mode", false);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_near, null);
			viewHolder = new ViewHolder();
			
			viewHolder.item_avatar = (RelativeLayout) convertView.findViewById(R.id.item_avatar);
			viewHolder.image_view_avatar = (CircleImageView) convertView.findViewById(R.id.image_view_avatar);
			viewHolder.layout_container = convertView.findViewById(R.id.layout_container);
			viewHolder.near_user_info = (RelativeLayout) convertView.findViewById(R.id.near_user_info);
			viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.Layout_gender = (RelativeLayout) convertView.findViewById(R.id.Layout_gender);
			viewHolder.view_gender = (ImageView) convertView.findViewById(R.id.view_gender);
			viewHolder.age_text = (TextView) convertView.findViewById(R.id.age_text);
			viewHolder.layout_address_all = (RelativeLayout) convertView.findViewById(R.id.layout_address_all);
			viewHolder.image_view_address = (ImageView) convertView.findViewById(R.id.image_view_address);
			viewHolder.text_view_address = (TextView) convertView.findViewById(R.id.text_view_address);
			viewHolder.send_count_text = (TextView) convertView.findViewById(R.id.send_count_text);
			viewHolder.send_count = (TextView) convertView.findViewById(R.id.send_count);
			viewHolder.love_count_text = (TextView) convertView.findViewById(R.id.love_count_text);
			viewHolder.love_count = (TextView) convertView.findViewById(R.id.love_count);
			viewHolder.seperator_bottom = convertView.findViewById(R.id.seperator_bottom);
			viewHolder.text_view_time = (TextView) convertView.findViewById(R.id.text_view_time);
			convertView.setTag(viewHolder);
			
            // Night mode changes only the age and time text colors; day mode also restyles the
            // backgrounds, the other text colors and the separator.
            if(ifNightMode) {
            	viewHolder.age_text.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg));
            	viewHolder.text_view_time.setTextColor(getContext().getResources().getColor(R.color.tag_little_text));
            } else {
            	viewHolder.layout_container.setBackgroundResource(R.drawable.article_row_bg_day);
            	viewHolder.item_avatar.setBackgroundResource(R.drawable.article_row_bg_day);
            	viewHolder.image_view_avatar.setBackgroundResource(R.drawable.avatar_day);
            	viewHolder.near_user_info.setBackgroundResource(R.drawable.article_row_bg_day);
            	
            	viewHolder.user_name.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
            	viewHolder.text_view_address.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
            	
            	viewHolder.send_count_text.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
            	viewHolder.send_count.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
            	viewHolder.love_count_text.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
            	viewHolder.love_count.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
            	viewHolder.seperator_bottom.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
            	
            	viewHolder.text_view_time.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
            }
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final NearUser item = data.get(position);

		viewHolder.user_name.setText(item.getLogin());
		if(ThemeSettingActivity.isNightMode(getContext())) {
			viewHolder.image_view_avatar.setImageResource(R.drawable.avatar_default);
        } else {
        	viewHolder.image_view_avatar.setImageResource(R.drawable.avatar_day);
        }
		// The placeholder is set first so that a recycled row starts from the default image before
		// DataUtil.setImageViewAvatar receives this user's avatar and id.
		DataUtil.setImageViewAvatar(getContext(), viewHolder.image_view_avatar, item.avatar, item.user_id);
		
		String art_number = String.valueOf(item.article_number);
		String love_number = String.valueOf(item.vote_count);
		
		viewHolder.send_count.setText(art_number);
		viewHolder.love_count.setText(love_number);
		
		// The text is always set, then hidden when last_login_time is 0, so rows without a login
		// time show no label.
		viewHolder.text_view_time.setText(item.getLastLoginTime(context));
		if(item.last_login_time == 0) {
			viewHolder.text_view_time.setVisibility(View.GONE);
		} else {
			viewHolder.text_view_time.setVisibility(View.VISIBLE);
		}
		
		// The address is shown only when province and city are both non-null and non-empty; for
		// province A, city B and distance 2 the text reads "A B | 2km".
		if((item.province == null || item.city == null) || 
		   (item.province.length() == 0 || item.city.length() == 0)) {
			viewHolder.text_view_address.setVisibility(View.GONE);
			viewHolder.image_view_address.setVisibility(View.GONE);
		} else {
			viewHolder.text_view_address.setVisibility(View.VISIBLE);
			viewHolder.image_view_address.setVisibility(View.VISIBLE);
			viewHolder.text_view_address.setText(item.province + " " + item.city + " | " + item.distance + "km");
		}
		
		long birthday = item.birthday;
		int gender = item.gender;
		String user_age = "";
		
		// birthday is subtracted from the current time in seconds, so it is read as Unix seconds.
		// The age is counted in whole 365-day years, truncated: a birthday 946,080,000 seconds ago
		// gives 946,080,000 / 31,536,000 = 30.
		if (birthday != 0) {
			Calendar rightNow = Calendar.getInstance();
			long nowTime = rightNow.getTimeInMillis();
			nowTime = nowTime / 1000;
			long user_age_for_int = (nowTime - birthday) / (365 * 24 * 60 * 60);
			user_age = Long.toString(user_age_for_int);
			
			viewHolder.age_text.setText(user_age);
		} else {
			// With no birthday, the badge is shown only for genders 1 and 2; the gender branches
			// below set these visibilities again.
			if (gender == 1 || gender == 2) {
				viewHolder.Layout_gender.setVisibility(View.VISIBLE);
				viewHolder.view_gender.setVisibility(View.VISIBLE);
			} else {
				viewHolder.Layout_gender.setVisibility(View.GONE);
				viewHolder.view_gender.setVisibility(View.GONE);
			}
		}
		
		// The age is reset to visible because a recycled row may have it hidden; every branch
		// below hides it again when birthday is 0, so a stale age from another user never shows.
		viewHolder.age_text.setVisibility(View.VISIBLE);
		// Genders 2 and 1 show a colored badge whose drawables follow the current night mode
		// setting, with the age beside it when a birthday exists.
		if (gender == 2) {
			if(ThemeSettingActivity.isNightMode(getContext())) {
				viewHolder.Layout_gender.setBackgroundResource(R.drawable.gender_famale_bg_night);
				viewHolder.view_gender.setImageResource(R.drawable.female_night);
			} else {
				viewHolder.Layout_gender.setBackgroundResource(R.drawable.gender_famale_bg);
				viewHolder.view_gender.setImageResource(R.drawable.famale);
			}
			viewHolder.Layout_gender.setVisibility(View.VISIBLE);
			viewHolder.view_gender.setVisibility(View.VISIBLE);
			if (birthday == 0) {
				viewHolder.Layout_gender.setVisibility(View.VISIBLE);
				viewHolder.view_gender.setVisibility(View.VISIBLE);
				viewHolder.age_text.setVisibility(View.GONE);
			}
		} else if (gender == 1) {
			if(ThemeSettingActivity.isNightMode(getContext())) {
        		viewHolder.Layout_gender.setBackgroundResource(R.drawable.gender_male_bg_night);
        		viewHolder.view_gender.setImageResource(R.drawable.male_night);
			} else {
            	viewHolder.Layout_gender.setBackgroundResource(R.drawable.gender_male_bg);
            	viewHolder.view_gender.setImageResource(R.drawable.male);
			}
        	viewHolder.Layout_gender.setVisibility(View.VISIBLE);
        	viewHolder.view_gender.setVisibility(View.VISIBLE);
			if (birthday == 0) {
				viewHolder.age_text.setVisibility(View.GONE);
			}
		} else if (gender == 3) {
			if(ThemeSettingActivity.isNightMode(getContext())) {
                viewHolder.Layout_gender.setBackgroundResource(R.drawable.gender_not_bg_night);
			} else {
                viewHolder.Layout_gender.setBackgroundResource(R.drawable.gender_not_bg);
			}
            viewHolder.Layout_gender.setVisibility(View.VISIBLE);
            viewHolder.view_gender.setVisibility(View.VISIBLE);
			viewHolder.Layout_gender.setVisibility(View.GONE);
			viewHolder.view_gender.setVisibility(View.GONE);
			if (birthday != 0) {
                viewHolder.age_text.setText(user_age);
			} else {
				viewHolder.Layout_gender.setVisibility(View.GONE);
				viewHolder.view_gender.setVisibility(View.GONE);
				viewHolder.age_text.setVisibility(View.GONE);
			}
		} else if (gender == 4) {
			if (birthday != 0) {
                viewHolder.Layout_gender.setBackgroundResource(R.drawable.gender_not_bg);
                viewHolder.Layout_gender.setVisibility(View.GONE);
                viewHolder.view_gender.setVisibility(View.GONE);
                viewHolder.age_text.setText(user_age);
			} else {
				viewHolder.Layout_gender.setVisibility(View.GONE);
				viewHolder.view_gender.setVisibility(View.GONE);
				viewHolder.age_text.setVisibility(View.GONE);
			}
		} else {
			if (birthday == 0) {
                viewHolder.Layout_gender.setBackgroundResource(R.drawable.gender_not_bg);
                viewHolder.Layout_gender.setVisibility(View.GONE);
                viewHolder.view_gender.setVisibility(View.GONE);
				viewHolder.age_text.setVisibility(View.GONE);
			} else {
                viewHolder.Layout_gender.setBackgroundResource(R.drawable.gender_not_bg);
                viewHolder.Layout_gender.setVisibility(View.GONE);
                viewHolder.view_gender.setVisibility(View.GONE);
				viewHolder.age_text.setText(user_age);
			}
		}
		
		// The listener is set on every bind so that a recycled row opens the profile of the user
		// it now shows, using that user's id, login, avatar and gender.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = ProfileActivity.getIntent(getContext(), item.user_id,
						item.login, item.avatar, item.gender, 1, "", 0);
				getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Child views are found once when a row is inflated and kept as the row's tag, so binding a
	 * recycled row needs no findViewById calls.
	 */
	public static class ViewHolder {
		RelativeLayout item_avatar;
		CircleImageView image_view_avatar;
		View layout_container;
		
		RelativeLayout near_user_info;
		TextView user_name;
		RelativeLayout Layout_gender;
		ImageView view_gender;
		TextView age_text;
		
		RelativeLayout layout_address_all;
		ImageView image_view_address;
		TextView text_view_address;
		
		TextView send_count_text;
		TextView send_count;
		TextView love_count_text;
		TextView love_count;
		View seperator_bottom;

		TextView text_view_time;
	}
}
