/*
 * Data holder for a psychologist listing; it is Serializable so the whole object can go into
 * Intent extras.
 */
package secret.app.model;

import android.content.Context;

import java.io.Serializable;

import secret.app.utils.DateUtil;

public class Psychologist implements Serializable {
	public int user_id;
	public String name;
	public String desc;
	public int gender;
	public int birthday;
	public String avatar;
	public String province;
	public String city;
	public float distance;
	public int last_login_time;
	public int vote_count;
	public int article_number;
	public int comment_vote_count;
	public String qualification;
	public int helpd;

	public String getLastLoginTime(Context context) {
		return DateUtil.getDisplayedTime(context, last_login_time);
	}
	
	/**
	 * Maps the literal text "null" to an empty string; avatar must not be null when this is
	 * called.
	 */
	public String getAvatar() {
		if (avatar.equals("null")) {
			return "";
		} else {
			return avatar;
		}
	}
}
