/*
 * Plain record of name, text, avatar, url and image strings, plus an is_alert_view flag.
 */
package secret.app.model;

public class SecretAD {
	public String name;
	public String text;
	public String avatar;
	public String url;
	public String image;
	
	public int is_alert_view;
}
