/*
 * Plain holder for a user's id, type, names, gender, birthday and avatar.
 */
package secret.app.model;

public class User {
		public int type;
		public String f_original_login;
		public int uid;
		public int gender;
		public String name;
		public int birthday;
		public String avatar;
}
