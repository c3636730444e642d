package secret.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 32 lower-case hex digits of the MD5 of the text's UTF-8 bytes; a missing text hashes as empty.
	 */
	public static String MD5(String text) {
		if (text == null) {
			text = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				result.append(String.format("%02x", digest[i] & 0xff));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
