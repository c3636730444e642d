/*
 * Binds each NearUser in the list it shares with the activity to a row showing the login name, the
 * avatar and a divider, and opens that user's profile when the row is tapped. Rows are recycled
 * through a ViewHolder kept in the view's tag, so only the first bind of a row inflates it and
 * looks up its views.
 */
package secret.app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.NearUser;
import secret.app.settings.ThemeSettingActivity;

public class FollowerAdapter extends BaseAdapter {

	DefaultActivity context;
	List<NearUser> data;

	public FollowerAdapter(DefaultActivity context, List<NearUser> data) {

		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_followers, null);
			holder = new ViewHolder();
			holder.text_view_login = (TextView)convertView.findViewById(R.id.text_view_login);
			holder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.avatar);
			holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NearUser item = data.get(position);
		holder.text_view_login.setText(item.login);
		// The avatar string is parsed as a URI and loaded only when it is present.
		if(item.avatar != null){
			Uri myUri = Uri.parse(item.avatar);
			holder.avatar.setImageURI(myUri);
		}
		// The divider colour is chosen on every bind, so recycled rows follow a night-mode change.
		if(ThemeSettingActivity.isNightMode(getContext())){
			holder.view_line.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
		}else{
			holder.view_line.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
		}	
		// A new listener is set on every bind, so a recycled row opens the user it currently
		// shows, captured in item.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = ProfileActivity.getIntent(getContext(), item.user_id, item.login, item.avatar, item.gender, 1, "", 0) ;
				getContext().startActivity(i);
				
			}
		});
		return convertView;
	}

	public Activity getContext() {

		return context;
	}

	public static class ViewHolder {

		TextView text_view_login;
		SimpleDraweeView avatar;
		View view_line;
	}
}
