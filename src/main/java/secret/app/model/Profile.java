/*
 * Carries profile summary fields (description, score, one comment's content, ids and type, and an
 * avatar) as a Parcelable so they can be passed between Android components.
 */
package secret.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile implements Parcelable{
	public String desc;
	public String score;
	public String comment_content;
	public int article_id;
	public int comment_id;
	public String comment_type;
	public String avatar;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(desc);
		dest.writeString(score);
		dest.writeString(comment_content);
		dest.writeInt(article_id);
		dest.writeInt(comment_id);
		dest.writeString(comment_type);
		dest.writeString(avatar);	
		
	}  

	public static final Parcelable.Creator<Profile> CREATOR
    = new Parcelable.Creator<Profile>() {
public Profile createFromParcel(Parcel in) {
	Profile profile = new Profile();
	profile.desc = in.readString();
	profile.score = in.readString();
	profile.comment_content = in.readString();
	profile.article_id = in.readInt();
	profile.comment_id = in.readInt();
	profile.comment_type = in.readString();
	profile.avatar = in.readString();
    return profile;
	}
	
	public Profile[] newArray(int size){
		return new Profile[size];
	}
	};
}
