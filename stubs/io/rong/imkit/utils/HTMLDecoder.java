/* Stand-in for the RongCloud IM kit's HTML entity decoder (io.rong.imkit.utils.HTMLDecoder, SDK 1.x): &lt; &gt; &amp; &quot; &apos; &nbsp; and &#n; / &#xh; back to their characters. */
package io.rong.imkit.utils;

public class HTMLDecoder {

	public static String decode(String text) {
		if (text == null || text.indexOf('&') < 0)
			return text;
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			String decoded = end > i ? entity(text.substring(i + 1, end)) : null;
			if (decoded == null) {
				out.append(c);
				i++;
			} else {
				out.append(decoded);
				i = end + 1;
			}
		}
		return out.toString();
	}

	private static String entity(String name) {
		if (name.equals("lt"))
			return "<";
		if (name.equals("gt"))
			return ">";
		if (name.equals("amp"))
			return "&";
		if (name.equals("quot"))
			return "\"";
		if (name.equals("apos"))
			return "'";
		if (name.equals("nbsp"))
			return " ";
		try {
			if (name.startsWith("#x") || name.startsWith("#X"))
				return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			if (name.startsWith("#"))
				return new String(Character.toChars(Integer.parseInt(name.substring(1))));
		} catch (IllegalArgumentException e) {
			// not a character number: the text stays as it is
		}
		return null;
	}
}
