/*
 * Holds one bottle message's sender, location and content fields.
 */
package secret.app.model;

public class Bottle{
	public static final	int TYPE_TEXT = 100;
	public static final	int TYPE_AUDIO = 101;
	
	public int id;
	
	public String avatar;
	
	public String login;
	
	public int gender;
	
	public int birthday;
	
	public String province;
	
	public String city;
	
	public String content;
	
	public String sound;
	
	public int duration;
	
	public int created_at;
	
	public int user_id;
	
	public String image;
	
	
	/**
	 * Joins province and city as stored, with a space between them.
	 */
	public String getLocation(){
		return province + ' ' + city;
	}
	
	public String getSound(){
		return sound;
	}
	
	/**
	 * A null or empty sound means TYPE_TEXT; any other value, even whitespace, means TYPE_AUDIO.
	 */
	public int getType(){
		if(sound == null || sound.length() == 0){
			return TYPE_TEXT;
		}
		return TYPE_AUDIO;
	}
	
}
