/*
 * Holds one conversation list entry: the other party's profile, a message type, a styled message
 * and a time in epoch seconds. getSystemMessage picks the text to show from message_type, and the
 * time methods format time or compare it with another entry.
 */
package secret.app.model;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.Calendar;

import secret.app.R;
import secret.app.utils.DateUtil;

public class ConversationMessage {
	
	public static final int TYPE_FRIEND_MESSAGE = 0;
	public static final int TYPE_FRIEND_REQUEST = 1;
	public static final int TYPE_FRIEND_ACCEPTD = 2;
	
	public static final int TYPE_FRIEND_SELF = 100;
	
	public static final int TYPE_MESSAGE = 101;
	public int fid;
	public String f_login;
	public String f_original_login;
	public String avatar;
	public int birthday;
	public int gender;
	public int message_type;
	public SpannableStringBuilder message;
	public float time;
	
	public static final int TYPE_ACCEPTED_OTHER = 105;
	
	/**
	 * Shares the value 105 with TYPE_ACCEPTED_OTHER, so bottle entries take the same
	 * getSystemMessage branch.
	 */
	public static final int TYPE_BOTTLE = TYPE_ACCEPTED_OTHER;
	
	public static final int TYPE_PASS_SAY_HELLO = 106;
	public int unread_number;
	public int piao_id = 0;
	public String reference;
	/**
	 * TYPE_FRIEND_REQUEST returns a copy of message. TYPE_MESSAGE and 105 return the stored
	 * builder itself, so edits by the caller change this entry. Types 0 and 100, like any unlisted
	 * type, get friend_list_error.
	 */
	public SpannableStringBuilder getSystemMessage(Context ctx){
		if(message_type == ConversationMessage.TYPE_FRIEND_REQUEST){
			return new SpannableStringBuilder(message);
		}else if(message_type == ConversationMessage.TYPE_FRIEND_ACCEPTD){
			return new SpannableStringBuilder(ctx.getString(R.string.message_friend_request_accepted));
		}else if(message_type == ConversationMessage.TYPE_MESSAGE || message_type == ConversationMessage.TYPE_ACCEPTED_OTHER){
			return message;
		}else if(message_type == ConversationMessage.TYPE_ACCEPTED_OTHER)
		{ 
			return new SpannableStringBuilder(ctx.getString(R.string.you_are_now_friend_with_xx));
		}else if(message_type == ConversationMessage.TYPE_PASS_SAY_HELLO){
			
			return new SpannableStringBuilder(ctx.getString(R.string.pass_say_hello_hint));
		}
		else{
			return new SpannableStringBuilder(ctx.getString(R.string.friend_list_error));
		}
	}
	
	/**
	 * Divides the seconds between this entry and cm by 60 and truncates toward zero. Entries 150
	 * seconds apart give 2, and a later cm gives a negative count.
	 */
	public int getPassedMinutes(ConversationMessage cm){
		return (int)((time - cm.time) / 60);
	}
	
	
	public String getDisplayTime(Context ctx){
		return DateUtil.getDisplayedTime(ctx, (int)time);
	}
	
	public String getSimpleDisplayTime(){
		String time = null;
		
		Calendar calendar = Calendar.getInstance();
		// time is in seconds, so it is scaled to milliseconds and read in the default time zone.
		// MONTH is zero-based, hence the +1. No padding is added, so 7 March gives "3-7".
		calendar.setTimeInMillis((long)(this.time * 1000));
		StringBuilder sb = new StringBuilder();
		sb.append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH));
		time = sb.toString();
		return time;
	}
}
