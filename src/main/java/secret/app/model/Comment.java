/*
 * Holds one comment with its nested lzl replies and at entries, and carries it between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep the same field
 * order. birthday, lzl and at are not written, so a recreated Comment has birthday 0 and empty
 * lists. canComment uses Contants.limitComment and the lzl entries to decide whether the current
 * user may reply, and getAddress decodes the stored location.
 */
package secret.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.utils.Base64;
import secret.app.utils.Contants;

public class Comment implements Parcelable{
	public int comment_id;
	public int article_id;
	public int lz_replied;
	public String login;
	public int neg;
	public int voted;
	public int parent_id;
	public String content;
	public int pos;
	public int created_at;
	public int user_id;
	public int commented;
	public int gender = 0;
	public int birthday;
	public String city;
	public String province;
	public int distance;
	/**
	 * Replies nested under this comment; canComment scans their user_id and at_uid fields.
	 */
	public List<Lzl> lzl = new ArrayList<Lzl>();
	public String avatar;
	public int articles_visibility;
	public int left_permission;
	public int is_admin;
	public List<At> at = new ArrayList<At>();
	public int age;
	public int doctor;
	public int deleted;
	public int stranger_information_switch;
	public int level;
	public int thank;
	public int thank_status;
	
	
	/**
	 * Reads the 27 written fields back in writeToParcel's order.
	 */
	public static final Parcelable.Creator<Comment> CREATOR = new Creator<Comment>() {
		
		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
		
		@Override
		public Comment createFromParcel(Parcel source) {
			Comment c = new Comment();
			c.comment_id = source.readInt();
			c.article_id = source.readInt();
			c.lz_replied = source.readInt();
			c.login = source.readString();
			c.neg = source.readInt();
			c.voted = source.readInt();
			c.parent_id = source.readInt();
			c.content = source.readString();
			c.pos = source.readInt();
			c.created_at = source.readInt();
			c.user_id = source.readInt();
			c.commented = source.readInt();
			c.gender = source.readInt();
			c.city = source.readString();
			c.province = source.readString();
			c.distance = source.readInt();
			c.avatar = source.readString();
			c.articles_visibility = source.readInt();
			c.left_permission = source.readInt();
			c.is_admin = source.readInt();
			c.age = source.readInt();
			c.doctor = source.readInt();
			c.deleted = source.readInt();
			c.stranger_information_switch = source.readInt();
			c.level = source.readInt();
			c.thank = source.readInt();
			c.thank_status = source.readInt();
			return c;
		}
	};
	
	/**
	 * content must be non-null. Text of 30 or more characters is cut to its first 30 plus "...".
	 */
	public String getReferenceContent(){
		if(content.length() < 30)
			return content;
		
		return content.substring(0, 30) + "...";
	}
	/**
	 * When limitComment is off, the result is always true. When it is on, a user with no lzl entry
	 * of their own may reply, and a user who has one may reply only if some lzl entry's at_uid
	 * equals their id. For example, if user 7 posted in lzl but no entry is addressed to 7, the
	 * result is false.
	 */
	public boolean canComment(Context ctx){
		boolean can = true;
		if(Contants.limitComment(ctx)){
			boolean isCommented = false;
			for(int i = 0; i < lzl.size(); i++){
				Lzl _lzl = lzl.get(i);
				if(_lzl.user_id == SecretApp.getUserId(ctx)){
					isCommented = true;
					break;
				}
			}
			if(isCommented){
				boolean isRepliedByUser = false;
				for(int i = 0; i < lzl.size(); i++){
					Lzl _lzl = lzl.get(i);
					if(_lzl.at_uid == SecretApp.getUserId(ctx)){
						isRepliedByUser = true;
						break;
					}
				}
				if(isRepliedByUser){
					return true;
				}else{
					return false;
				}
			}else{
				return true;
			}
		}
		return can;
	}
	
	public void decreasePermission(){
		// There is no lower bound, so a value of 0 becomes -1.
		this.left_permission --;
	}
	
	/**
	 * Same decoding and fallback as Article.getAddress, but distance is never appended.
	 */
	public String getAddress(Context ctx){
		String address = "--";
		if(province != null && province.length() > 0 && city != null && city.length() > 0){
			address = Base64.decodeString(ctx, province) + ' ' + Base64.decodeString(ctx,city);
		}else{
			address = ctx.getString(R.string.moon);
		}
		return address;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The order here is the wire format that CREATOR reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(comment_id);
		dest.writeInt(article_id);
		dest.writeInt(lz_replied);
		dest.writeString(login);
		dest.writeInt(neg);
		dest.writeInt(voted);
		dest.writeInt(parent_id);
		dest.writeString(content);
		dest.writeInt(pos);
		dest.writeInt(created_at);
		dest.writeInt(user_id);
		dest.writeInt(commented);
		dest.writeInt(gender);
		dest.writeString(city);
		dest.writeString(province);
		dest.writeInt(distance);
		dest.writeString(avatar);
		dest.writeInt(articles_visibility);
		dest.writeInt(left_permission);
		dest.writeInt(is_admin);
		dest.writeInt(age);
		dest.writeInt(doctor);
		dest.writeInt(deleted);
		dest.writeInt(stranger_information_switch);
		dest.writeInt(level);
		dest.writeInt(thank);
		dest.writeInt(thank_status);
	}
	public String getLogin(){
		
		return login;
	}
}
