/*
 * Holds one tag's fields and makes them Parcelable so tags can pass through Android Parcels.
 * writeToParcel and CREATOR.createFromParcel use the same nine-field order. A field added to one
 * side must be added at the same position in the other, or later fields are read from the wrong
 * slots.
 */
package secret.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleTag implements Parcelable{

	public int id;
	public String name;
	public String content;
	public int psychological;
	public String tag_info;
	public String tag_image;
	public int attention_count;
	public int article_count;
	public int attention;//是否关注
	
	/**
	 * Rebuilds a tag by reading the fields in exactly the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<ArticleTag> CREATOR = new Parcelable.Creator<ArticleTag>() {

		@Override
		public ArticleTag createFromParcel(Parcel source) {
			ArticleTag tag = new ArticleTag();
			tag.id = source.readInt();
			tag.name = source.readString();
			tag.content = source.readString();
			tag.psychological = source.readInt();
			tag.tag_info = source.readString();
			tag.tag_image = source.readString();
			tag.attention_count = source.readInt();
			tag.article_count = source.readInt();
			tag.attention = source.readInt();
			return tag;
		}

		@Override
		public ArticleTag[] newArray(int size) {
			
			return new ArticleTag[size];
		}
		
	};
	
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(content);
		dest.writeInt(psychological);
		dest.writeString(tag_info);
		dest.writeString(tag_image);
		dest.writeInt(attention_count);
		dest.writeInt(article_count);
		dest.writeInt(attention);
		
	}

}
