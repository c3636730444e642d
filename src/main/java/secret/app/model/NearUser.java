/*
 * Data holder for a nearby user, with display helpers: relative last-login text through DateUtil,
 * a login cut to five characters and an avatar that maps the literal text "null" to "".
 */
package secret.app.model;

import android.content.Context;

import secret.app.utils.DateUtil;

public class NearUser {
	public int user_id;     
	public String login;      
	public int gender;         
	public int birthday;        
	public String avatar;       
	public String province;   
	public String city;   
	public float distance;
	public int last_login_time;    
	public int vote_count;    
	public int article_number;    
	
	public String getLastLoginTime(Context context) {
		return DateUtil.getDisplayedTime(context, last_login_time);
	}
	
	public String getLogin() {
		// Logins longer than five characters are cut to five plus an ellipsis, e.g. "abcdefg"
		// becomes "abcde...".
		if (login.length() > 5) {
			return login.substring(0, 5) + "...";
		} else {
			return login;
		}
	}

	public String getAvatar() {
		if (avatar.equals("null")) {
			return "";
		} else {
			return avatar;
		}
	}
}
