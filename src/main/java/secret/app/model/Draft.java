/*
 * Holds an unsent post together with why it was kept and when, and turns reason and time into
 * display text.
 */
package secret.app.model;

import android.content.Context;

import secret.app.R;
import secret.app.utils.DateUtil;

public class Draft {
	public String title;
	public String content;
	public int only_professor_visibile;
	public int reason;
	public static final int REASON_NONE = 100;
	public static final int REASON_NETWORK = 101;
	public static final int REASON_SERVER = 102;
	public static final int REASON_LIMIT = 103;
	public int time;
	
	/**
	 * REASON_NONE and any unlisted reason give an empty string; the other reasons map to string
	 * resources.
	 */
	public String getReasonText(Context ctx){
		String text = "";
		switch(reason){
		case REASON_NONE: text = "";break;
		case REASON_NETWORK: text = ctx.getString(R.string.draft_reason_network); break;
		case REASON_SERVER: text = ctx.getString(R.string.draft_reason_network);break;
		case REASON_LIMIT: text = ctx.getString(R.string.draft_reason_limit);break;
		}
		return text;
	}
	
	public String getDisplayDate(Context ctx){
		return DateUtil.getDisplayedTime(ctx, time);
	}
	
}
