/*
 * Binds a list of HotUser records to list_item_hot_user rows for the day and week hot-user
 * screens. The list given to the constructor is kept by reference, so rows reflect whatever the
 * owning activity adds or clears before it calls notifyDataSetChanged. getView inflates a fresh
 * row and themes it from the tag_is_night_mode preference. It then fills the avatar, name, like
 * and thank counts, passes birthday and gender to DataUtil.resetGenderView, and makes a tap open
 * ProfileActivity for that user.
 */
package secret.app.discover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.HotUser;
import secret.app.profile.ProfileActivity;
import secret.app.utils.DataUtil;

public class HotUserAdapter extends BaseAdapter {
	private List<HotUser> data;
	/**
	 * Activity the rows are built for. It supplies the inflater, the resources and the
	 * preferences, and it starts ProfileActivity when a row is tapped.
	 */
	DefaultActivity context;
	public DefaultActivity getContext() {
		return context;
	}

	SharedPreferences mSharedPreferences;

	/**
	 * These view fields are reassigned on every getView call, so they point at the most recently
	 * bound row rather than at any particular row.
	 */
	RelativeLayout layout_item;
	LinearLayout hot_user_adapter_layout;
	/**
	 * 头像
	 */
	SimpleDraweeView image_hot_user_avatar;
	/** 昵称 */
	TextView text_hot_name;
	// 性别和年龄
	LinearLayout Layout_gender;
	// 性别图标
	ImageView view_gender;
	// 年龄数字
	TextView age_text;
	// 今日
	TextView text_today;
	//赞
	TextView text_zan;
	//赞的数量
	TextView text_zan_count;
	//谢谢
	TextView text_thank;
	//谢谢数量
	TextView text_thank_count;
	//切分线
	View view_cut;
	ImageView image_next;
	

	/**
	 * @param context
	 * @param data 要填充的数据
	 */
	public HotUserAdapter(DefaultActivity context, List<HotUser> data) {
		this.context = context;
		this.data = data;
		mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
	}

	public String getFromTag() {
		return "day_or_week";
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The id is the row position, not the user's id.
		return position;
	}

	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: every call inflates a new row, so no view state carries over
		// from a row bound earlier.
		View item = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_hot_user, null);
		hot_user_adapter_layout = (LinearLayout)item.findViewById(R.id.hot_user_adapter_layout);
		/**
		 * 切分线
		 */
		view_cut = item.findViewById(R.id.view_cut);
		/**
		 * layout_item
		 */
		layout_item = (RelativeLayout) item.findViewById(R.id.layout_item);
		/**
		 * 头像
		 */
		image_hot_user_avatar = (SimpleDraweeView) item.findViewById(R.id.image_hot_user_avatar);
		
		/**
		 * 昵称
		 */
		text_hot_name = (TextView) item.findViewById(R.id.text_hot_name);
		
		// 性别和年龄
		Layout_gender = (LinearLayout) item.findViewById(R.id.Layout_gender);
		// 性别图标
		view_gender = (ImageView) item.findViewById(R.id.view_gender);
		// 年龄数字
		age_text = (TextView) item.findViewById(R.id.age_text);
		
		text_today = (TextView) item.findViewById(R.id.text_today);

		text_zan = (TextView)item.findViewById(R.id.text_zan);
		//赞的数量
		text_zan_count = (TextView)item.findViewById(R.id.text_zan_count);
		//谢谢
		text_thank = (TextView)item.findViewById(R.id.text_thank);
		//谢谢的数量
		text_thank_count = (TextView)item.findViewById(R.id.text_thank_count);
		
		/**
		 * next
		 */
		image_next =(ImageView)item.findViewById(R.id.image_next);
		
		// The preference is read for each row, so rows bound after a mode change use the new theme
		// while rows already on screen keep theirs.
		boolean result = mSharedPreferences.getBoolean("tag_is_night_mode", false);
		if (result) {
			hot_user_adapter_layout.setBackgroundResource(R.drawable.bg);
			layout_item.setBackgroundResource(R.drawable.article_row_bg);
			view_cut.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			image_next.setBackgroundResource(R.drawable.more);
		} else {
			hot_user_adapter_layout.setBackgroundResource(R.drawable.bg_day);
			layout_item.setBackgroundResource(R.drawable.article_row_bg_day);
			view_cut.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			image_next.setBackgroundResource(R.drawable.more_day);
		}
		
		// Declared final so the click listener below can capture the record for this position.
		final HotUser hotUser_item = (HotUser) getItem(position);
		
		// Only avatars starting with "http" are loaded; for any other value, including null, no
		// image URI is set on the freshly inflated view.
		if (hotUser_item.avatar != null && hotUser_item.avatar.startsWith("http")) {
			Uri myUri = Uri.parse(hotUser_item.avatar);
			image_hot_user_avatar.setImageURI(myUri);
		}
		text_hot_name.setText(hotUser_item.login.trim());
		
	    /**
	     * 调用方法，重新设置性别和年龄
	     */
	    DataUtil.resetGenderView(getContext(), hotUser_item.birthday, hotUser_item.gender, Layout_gender, view_gender, age_text);
 
		text_zan_count.setText(String.valueOf(hotUser_item.pos).trim());
		text_thank_count.setText(String.valueOf(hotUser_item.thanks).trim());
		
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile screen receives the user's id, login, avatar and gender taken from
				// this row's record.
				Intent intent = ProfileActivity.getIntent(getContext(),
						hotUser_item.user_id, hotUser_item.login,hotUser_item.avatar,
						hotUser_item.gender);
				getContext().startActivity(intent);
			}
		});
		

		return item;
	}

}
