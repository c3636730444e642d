/*
 * Binds a list of Psychologist records to list rows. Each row shows the name, description, help
 * count and vote count, and loads the avatar through the shared ImageLoader. Tapping a row opens
 * the profile screen with that record. Rows are recycled through a ViewHolder stored as the view's
 * tag. Day colours are applied only when the "tag_is_night_mode" preference is false; otherwise
 * the inflated layout keeps its own look.
 */
package secret.app.psychologist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import secret.app.R;
import secret.app.model.Psychologist;
import secret.app.utils.ui.CircleImageView;

public class PsychologistAdapter extends
		BaseAdapter {

	Context context;
	/**
	 * The caller's list is kept by reference, not copied, so rows the owner adds appear after it
	 * calls notifyDataSetChanged.
	 */
	ArrayList<Psychologist> data;

	public PsychologistAdapter(Context context, ArrayList<Psychologist> data) {
		this.context = context;
		this.data = data;
		// Preferences are opened once here and read on every getView, so a changed night-mode flag
		// affects only rows bound after the change.
		mSharedPreferences = context.getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
	}

	public Context getContext() {
		return context;
	}
	

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads rows straight from data by position and never goes through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}
	SharedPreferences mSharedPreferences;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated and its children looked up only when no recycled view is offered;
		// later binds reuse the cached holder.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_psychologist,
					null);
			viewHolder = new ViewHolder();
			viewHolder.view_psy_top = convertView.findViewById(R.id.view_psy_top);
			viewHolder.layout_container = (RelativeLayout) convertView.findViewById(R.id.layout_container);
			viewHolder.psy_avatar_layout = (RelativeLayout) convertView.findViewById(R.id.psy_avatar_layout);
			viewHolder.image_psy_avatar = (CircleImageView) convertView.findViewById(R.id.image_psy_avatar);
			viewHolder.psy_name_layout = (RelativeLayout) convertView.findViewById(R.id.psy_name_layout);
			viewHolder.text_psy_name = (TextView) convertView.findViewById(R.id.text_psy_name);
			viewHolder.help_layout = (RelativeLayout) convertView.findViewById(R.id.help_layout);
			viewHolder.text_help = (TextView) convertView.findViewById(R.id.text_help);
			viewHolder.get_prise_layout = (RelativeLayout) convertView.findViewById(R.id.get_prise_layout);
			viewHolder.text_psy_prise = (TextView) convertView.findViewById(R.id.text_psy_prise);
			viewHolder.psy_abstract_layout = (RelativeLayout) convertView.findViewById(R.id.psy_abstract_layout);
			viewHolder.psy_abstract_text = (TextView) convertView.findViewById(R.id.psy_abstract_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		boolean isNightMode = mSharedPreferences.getBoolean("tag_is_night_mode",
				false);
		// Only the day branch sets resources, so night mode relies on whatever the layout defines.
		if (!isNightMode) {
			viewHolder.layout_container.setBackgroundResource(R.drawable.article_row_bg_day);
			viewHolder.image_psy_avatar
					.setImageResource(R.drawable.avatar_day);
			viewHolder.text_psy_name.setTextColor(getContext().getResources().getColor(
					R.color.psy_name_day));
			viewHolder.text_help
					.setTextColor(getContext().getResources().getColor(
							R.color.psy_prise_day));
			viewHolder.text_psy_prise
					.setTextColor(getContext().getResources().getColor(
							R.color.psy_prise_day));
			viewHolder.psy_abstract_text
					.setTextColor(getContext().getResources().getColor(
							R.color.psy_abstract_day));
			viewHolder.view_psy_top.setBackgroundResource(R.drawable.bg_day);
			
		}

		// The item is final so the click listener below can capture it.
		final Psychologist item = data.get(position);
		viewHolder.text_psy_name.setText(item.name);
		viewHolder.psy_abstract_text.setText(item.desc);
		// The format strings take the help count and the vote count as their arguments.
		viewHolder.text_help.setText(context.getString(R.string.psy_help, item.helpd));
		viewHolder.text_psy_prise.setText(context.getString(R.string.psy_get_prise, item.comment_vote_count));
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(item.avatar, viewHolder.image_psy_avatar);
		
		// A new listener is set on every bind and replaces the one from the view's previous row,
		// so a recycled view opens the profile of its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = PsychologistProfileActivity.getIntent(getContext());
				// The key is spelled "extra_posychologist", and the profile screen must read the
				// same key.
				intent.putExtra("extra_posychologist", item);
				getContext().startActivity(intent);
			}
		});

		return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row.
	 */
	public static class ViewHolder{
		View view_psy_top;
		RelativeLayout layout_container;
		RelativeLayout psy_avatar_layout;
		CircleImageView image_psy_avatar;
		RelativeLayout psy_name_layout;
		TextView text_psy_name;
		RelativeLayout help_layout;
		TextView text_help;
		RelativeLayout get_prise_layout;
		TextView text_psy_prise;
		RelativeLayout psy_abstract_layout;
		TextView psy_abstract_text;
	}
}
