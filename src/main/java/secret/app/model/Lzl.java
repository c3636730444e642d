/*
 * Holds one comment entry (author id and login, creation time, comment id, text and an @ target)
 * as a Parcelable so it can travel in Intents and Bundles.
 */
package secret.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Lzl implements Parcelable {
    public int user_id;
    public int created_at;
    public int comment_id;
    public String content;
    public String login;

    public int at_uid;
    public String at_login;

    public String getLogin() {
    	return login;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes user_id, created_at, content, login and comment_id in this order, and
     * createFromParcel must read them in the same order; at_uid and at_login keep their default
     * values on the receiving side.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(user_id);
        out.writeInt(created_at);
        out.writeString(content);
        out.writeString(login);
        out.writeInt(comment_id);
    }

    public static final Parcelable.Creator<Lzl> CREATOR
            = new Parcelable.Creator<Lzl>() {
        public Lzl createFromParcel(Parcel in) {
            Lzl lzl = new Lzl();
            lzl.user_id = in.readInt();
            lzl.created_at = in.readInt();
            lzl.content = in.readString();
            lzl.login = in.readString();
            lzl.comment_id = in.readInt();
            return lzl;
        }

        public Lzl[] newArray(int size) {
            return new Lzl[size];
        }
    };
}
