package secret.app.utils;

import android.content.Context;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern BLANK = Pattern.compile("\\s");
	private static final Pattern LINE_BREAK = Pattern.compile("\r|\n");

	/**
	 * Emoji reach the app as plain UTF-8 characters inside the Base64 text, which a TextView shows
	 * as they are, so the text comes back unchanged.
	 */
	public static String emojiTransform(Context context, String text) {
		return text;
	}

	/**
	 * 去掉空格、制表符和换行，e.g. Base64 text before it goes into a JSON body.
	 */
	public static String replaceBlank(String text) {
		return BLANK.matcher(text).replaceAll("");
	}

	/**
	 * 只去掉换行 (\r and \n); spaces and tabs stay.
	 */
	public static String replaceBlank2(String text) {
		return LINE_BREAK.matcher(text).replaceAll("");
	}
}
