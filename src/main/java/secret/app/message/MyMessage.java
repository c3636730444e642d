/*
 * Holds one notification about a comment, an @-mention, an appended article or a thank-you, and
 * turns it into display text. getReferenceContent and getMessageContent both switch on the message
 * type and put a localized label from the stored Context in front of the stored text. For a
 * comment that starts with an "@name(digits)" mention, getClickableSpan removes the "(digits)"
 * part and makes the mention clickable through the caller's listener. utcTime is in seconds, and
 * the Context must be set before any string or decoding call.
 */
package secret.app.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import secret.app.R;
import secret.app.utils.Base64;
import secret.app.utils.DateUtil;

public class MyMessage {

	/**
	 * Chooses the branch in both display switches; a null value makes those switches throw
	 * NullPointerException.
	 */
	private MessageType messageType;
	private int articleId;
	private String userName;
	/**
	 * Kept as given: getArticleStr Base64-decodes it, while getMessageContent and the THANK
	 * reference use it unchanged.
	 */
	private String articleStr;
	/**
	 * Seconds, not milliseconds: getDataStr multiplies it by 1000, and getTimeBeforeInfo narrows
	 * it to int.
	 */
	private long utcTime;
	private Context context;
	private String referenceStr;

	public int comment_id;
	public int fid; // the user id the message comes from

	public int uid;

	public int is_attention;

	// selects the reference text for appended articles
	// notification_type = 2 uses the followed-article text
	public int notification_type;

	public int lzl_comment_id;

	/**
	 * Neither constructor sets gender or birthday, so they stay 0 unless assigned directly.
	 */
	public int gender;
	public int birthday;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTimeBeforeInfo(Context context) {
		// Passes the seconds value narrowed to int, with 0 as the third argument, and returns
		// DateUtil's relative-time text as a String.
		return DateUtil.Get_DiffDate_Info(context, (int) utcTime, 0).toString();
	}

	public String getDataStr() {
		// A new formatter is built on each call and uses the default locale and time zone; for
		// example, utcTime 0 gives the epoch shown in local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(utcTime * 1000);
		return sdf.format(date);
	}

	/**
	 * Leaves notification_type at 0, so APPEND messages built here get the not-followed reference
	 * label.
	 */
	public MyMessage(Context context, MessageType messageType, int articleId,
			String userName, String articleStr, String referenceStr,
			long utcTime, int comment_id, int fid, int uid, int is_attention,
			int lzl_comment_id) {
		this.messageType = messageType;
		this.articleId = articleId;
		this.userName = userName;
		this.articleStr = articleStr;
		this.context = context;
		this.utcTime = utcTime;
		this.referenceStr = referenceStr;
		this.comment_id = comment_id;
		this.fid = fid;
		this.uid = uid;
		this.is_attention = is_attention;
		this.lzl_comment_id = lzl_comment_id;
	}

	public MyMessage(Context context, MessageType messageType, int articleId,
			String userName, String articleStr, String referenceStr,
			long utcTime, int comment_id, int fid, int uid, int is_attention,
			int notification_type, int lzl_comment_id) {
		this.messageType = messageType;
		this.articleId = articleId;
		this.userName = userName;
		this.articleStr = articleStr;
		this.context = context;
		this.utcTime = utcTime;
		this.referenceStr = referenceStr;
		this.comment_id = comment_id;
		this.fid = fid;
		this.uid = uid;
		this.is_attention = is_attention;
		this.notification_type = notification_type;
		this.lzl_comment_id = lzl_comment_id;
	}

	public int getArticleId() {
		return articleId;
	}

	public String getArticleStr() {
		// Decodes with the app's Base64 helper and builds the String using the platform default
		// charset.
		return new String(Base64.decode(context, articleStr));
	}

	public void setArticleStr(String articleStr) {
		this.articleStr = articleStr;
	}

	private SpannableString getClickableSpan(final String str,
			final View.OnClickListener l) {
		SpannableString spanableInfo;
		if (!isAtComment(str)) {
			spanableInfo = new SpannableString(str);
		} else {
			// Splits at the first "(digits)" group, so for "@Tom(42) hi" splits[0] is "@Tom",
			// which becomes the prefix.
			String[] splits = str.split("\\(\\d+\\)");
			String mailPrefix = splits[0].substring(0, splits[0].length());

			int id = getUserId(str);
			mailPrefix.substring(1, mailPrefix.length());
			// The digits between "(" and the first ")" after the prefix; for "@Tom(42) hi" that is
			// "42".
			String idNumberStr = str.substring(mailPrefix.length() + 1,
					str.indexOf(')', mailPrefix.length()));
			// drop the "(id)" part that follows the @-prefix
			String newStr = str.substring(
					mailPrefix.length() + idNumberStr.length() + 2,
					str.length());

			spanableInfo = new SpannableString(mailPrefix + newStr);

			int start = 0;
			// end is the prefix length plus one, which covers "@Tom " in the example; Math.min
			// keeps it within bounds when nothing follows the id.
			int end = Math.min(mailPrefix.length() + 1, spanableInfo.length());

			spanableInfo.setSpan(new Clickable(l), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(0xff88abda), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}

	private boolean isAtComment(String str) {
		// Matches text that starts with "@" and contains "(digits)" later, with at least one
		// digit.
		return str.matches("@.*\\(\\d+\\)[\\s\\S]*");
	}

	public static String getURLForCommentForUser(int articleId, int uid) {
		return "comment/new_comment/" + articleId + "/user/" + uid;
	}

	/**
	 * 取得一个字符串中的用户id
	 */
	private int getUserId(String str) {
		// Collects every "(digits)" match, keeps the first, and strips its parentheses, so
		// "@Tom(42)" gives 42; with no match, get(0) throws IndexOutOfBoundsException, and too
		// many digits make parseInt throw NumberFormatException.
		Pattern p = Pattern.compile("\\(\\d+\\)");
		Matcher m = p.matcher(str);
		ArrayList<String> strs = new ArrayList<String>();
		while (m.find()) {
			strs.add(m.group());
		}
		String resultStr = strs.get(0).substring(1, strs.get(0).length() - 1);

		assert (strs.size() > 0);

		return Integer.parseInt(resultStr);
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public String getReferenceContent() {
		// Each type gives a localized label, a space and referenceStr; THANK instead returns the
		// stored articleStr alone.
		StringBuilder sb = new StringBuilder();
		switch (messageType) {
		case AT_BY_LZ:
			sb.append(context.getString(R.string.lz_at_reference)).append(" ")
					.append(referenceStr);
			break;
		case AT_BY_VISITOR:
			sb.append(context.getString(R.string.other_at_reference))
					.append(" ").append(referenceStr);
			break;
		case COMMENTED:
			sb.append(context.getString(R.string.commented_reference))
					.append(" ").append(referenceStr);
			break;
		case APPEND:
			// Any value other than 2 takes the second label, including the 0 left by the shorter
			// constructor.
			if (notification_type == 2) {
				sb.append(
						context.getString(R.string.msg_appended_article_reference))
						.append(" ").append(referenceStr);
			} else {
				sb.append(
						context.getString(R.string.msg_appended_article_reference_not_attention))
				        .append(" ").append(referenceStr);
			}

			break;
		case THANK:
			sb.append(articleStr);
			break;
		}
		return sb.toString();
	}

	public CharSequence getMessageContent(View.OnClickListener l) {
		// Returns a SpannableStringBuilder so a clickable span keeps working; the listener is used
		// only for @-comments.
		SpannableStringBuilder sb = new SpannableStringBuilder();

		switch (messageType) {
		case AT_BY_LZ:
			sb.append(context.getString(R.string.lz_at_me)).append(" ");
			sb.append(articleStr);
			break;

		case AT_BY_VISITOR:
			sb.append(context.getString(R.string.other_at_me)).append(" ");
			sb.append(articleStr);
			break;
		case COMMENTED:
			// An @-comment is shown on its own, without the commented_me label, with its mention
			// made clickable.
			if (isAtComment(articleStr)) {
				sb.append(getClickableSpan(articleStr, l));
			} else {
				sb.append(context.getString(R.string.commented_me)).append(" ");
				sb.append(articleStr);
			}
			break;
		case APPEND:
			sb.append(context.getString(R.string.msg_appended_article))
					.append(" ");
			sb.append(articleStr);
			break;

		case THANK:
			// THANK ignores articleStr and always shows this fixed text.
			sb.append("楼主感谢了你的回复");
			break;
		default:
			break;
		}
		return sb;
	}

	public enum MessageType {
		COMMENTED, AT_BY_LZ, AT_BY_VISITOR, APPEND, THANK
	}

	/**
	 * Non-static inner class that forwards span clicks to the given listener, which must not be
	 * null; the empty updateDrawState leaves the paint as is, so the mention gets no default link
	 * styling, only the color span.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		/**
		 * 重写父类updateDrawState方法，不改变绘制状态
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
		}
	}

}
