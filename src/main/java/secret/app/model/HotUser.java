/*
 * Holds a listed user's profile and counts, and makes it Parcelable. writeToParcel and CREATOR
 * write and read the seven fields in one shared order, with birthday as a long. Changing either
 * side alone misreads the fields after the change.
 */
package secret.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HotUser implements Parcelable{
	public String avatar;
	public String login;
	public int user_id;
	public int gender;
	public long birthday;
	public int pos;
	public int thanks;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(avatar);
		parcel.writeString(login);
		parcel.writeInt(user_id);
		parcel.writeInt(gender);
		parcel.writeLong(birthday);
		parcel.writeInt(pos);
		parcel.writeInt(thanks);
	}
	
	
	/**
	 * Reads the fields back in writeToParcel's order.
	 */
	public static final Parcelable.Creator<HotUser> CREATOR = new Creator<HotUser>(){

		@Override
		public HotUser createFromParcel(Parcel parcel) {
			HotUser hu = new HotUser();
			hu.avatar = parcel.readString();
			hu.login = parcel.readString();
			hu.user_id = parcel.readInt();
			hu.gender = parcel.readInt();
			hu.birthday = parcel.readLong();
			hu.pos = parcel.readInt();
			hu.thanks = parcel.readInt();
			return hu;
		}

		@Override
		public HotUser[] newArray(int size) {
			return new HotUser[size];
		}
		
	};
	
}
