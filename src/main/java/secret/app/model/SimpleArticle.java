/*
 * Holds a post being written and turns it into the JSON text sent when publishing, plus Android
 * Parcel support so it can pass between components. getPublishJSON Base64-encodes the title,
 * content and place names, adds optional keys only when their fields differ from their default
 * markers, and may rewrite content in place first. writeToParcel and CREATOR must handle the same
 * ten fields in the same order.
 */
package secret.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.publish.Publish;
import secret.app.utils.Base64;
import secret.app.utils.Contants;

public class SimpleArticle implements Parcelable {
	public String content;
	public String title;
	public int uid;
	public String login;
	public int time;
	/**
	 * -1 marks no tag, and getPublishJSON then leaves tag_id out.
	 */
	public int tag_id=-1;
	public int only_professor_visibile;
	/**
	 * 1 makes getPublishJSON send zero coordinates and empty place names; any other value sends
	 * the stored location.
	 */
	public int hideLocation=0;
	public int help=0;
	
	/**
	 * 0 means none, and getPublishJSON then omits previous_article_id.
	 */
	public int previous_article_id=0;
	
	public String getTitleBase64() {
		return Base64.encode(title);
	}
	
	public String getContentBase64() {
		return Base64.encode(content);
	}
	
	/**
	 * Builds the publish payload from this object and from the location that Contants keeps for
	 * the given context. A JSONException is only printed, so the returned text then holds just the
	 * keys put before the failure.
	 */
	public String getPublishJSON(Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("only_professor_visibile", only_professor_visibile);
			if (title != null && title.length() > 0) {
				json.put("title", Base64.encode(title));
			}
			// When the content passes Publish.isCopyedContent, the field itself is replaced with
			// the server form, so the object keeps the rewritten text after this call.
			if(Publish.isCopyedContent(content)){
				content=Publish.getCopyedContentForServer(content);
			}
			if (tag_id != -1) {
				json.put("tag_id", tag_id);
			}
			if(hideLocation==1){
				json.put("longitude", 0);
				json.put("latitude", 0);
				json.put("province", "");
				json.put("city", "");
				json.put("district", "");
				json.put("address", "");
			}else{
				json.put("longitude", Contants.getLongitude(context));
				json.put("latitude", Contants.getLatitude(context));
				
				// Province and district need a non-empty value to be encoded; city and address are
				// checked only for null.
				if (Contants.getProvince(context) != null && Contants.getProvince(context).length() > 0) {
					json.put("province", Base64.encode(Contants.getProvince(context)));	
				}else{
					json.put("province", "");
				}
				if (Contants.getCity(context) != null) {
					json.put("city", Base64.encode(Contants.getCity(context)));
				}else{
					json.put("city", "");
				}
				if (Contants.getDistrict(context) != null && Contants.getDistrict(context).length() > 0) {
					json.put("district", Base64.encode(Contants.getDistrict(context)));
				}else{
					json.put("district", "");
				}
				if (Contants.getAddress(context) != null) {
					json.put("address", Base64.encode(Contants.getAddress(context)));
				}else{
					json.put("address", "");
				}
			}
			json.put("content", Base64.encode(content));
			json.put("help", help);
			if(previous_article_id!=0){
				json.put("previous_article_id", previous_article_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(title);
		dest.writeInt(uid);
		dest.writeString(login);
		dest.writeInt(time);
		dest.writeInt(hideLocation);
		dest.writeInt(tag_id);
		dest.writeInt(help);
		dest.writeInt(only_professor_visibile);
		dest.writeInt(previous_article_id);
	}
	
	public static final Parcelable.Creator<SimpleArticle> CREATOR = new Creator<SimpleArticle>() {
        public SimpleArticle createFromParcel(Parcel source) {
        	SimpleArticle item = new SimpleArticle();
        	item.content = source.readString();
            item.title = source.readString();
            item.uid = source.readInt();
            item.login= source.readString();
            item.time = source.readInt();
            item.hideLocation=source.readInt();
            item.tag_id=source.readInt();
            item.help=source.readInt();
            item.only_professor_visibile=source.readInt();
            item.previous_article_id=source.readInt();
        	return item;
        }

        public SimpleArticle[] newArray(int size) {
        	return new SimpleArticle[size];
        }
    };
}
