/*
 * Plain data holder for a user's profile: identity, avatar, level, flags and follow counters; it
 * has no methods.
 */
package secret.app.model;

public class ProfileUser {
	public int uid;
	public String login;
	public int gender;
	public int birthday;
	public String avatar;
	public int level;
	public int doctor;
	public int thank;
	public int like;
	public int is_admin;
	public int attention_user_number;
	public int my_attention_number;
	public int attention_status;
}
