/*
 * Holds a theme's id, name and psychological value; fromJsonData fills only id and name from JSON,
 * so psychological stays 0 on items it builds.
 */
package secret.app.model;

import org.json.JSONObject;

public class Theme{
    
    public int id;
	public String name;
	public int psychological;
	
	public int getPsychological(){
	    return psychological;
	}
	
	public int getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}

	public static Theme fromJsonData(JSONObject data){
		Theme item = new Theme();
       
		item.id = data.optInt("id");
		item.name = data.optString("name");

		return item;
	}
}
