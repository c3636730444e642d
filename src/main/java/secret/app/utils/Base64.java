package secret.app.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Base64 (standard alphabet, no line breaks) of the texts the server carries: contents, titles and
 * places. The decoders take the caller's Context but need nothing from it.
 */
public class Base64 {

	private static final String UTF_8 = "UTF-8";

	public static String encode(String text) {
		try {
			return encodeBytes(text.getBytes(UTF_8));
		} catch (UnsupportedEncodingException e) {
			return encodeBytes(text.getBytes());
		}
	}

	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Returns null when the text is null or not valid Base64.
	 */
	public static byte[] decode(Context context, String text) {
		if (text == null) {
			return null;
		}
		try {
			return java.util.Base64.getDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The decoded text, or the text itself when it is not Base64.
	 */
	public static String decodeString(Context context, String text) {
		byte[] bytes = decode(context, text);
		if (bytes == null) {
			return text;
		}
		try {
			return new String(bytes, UTF_8);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	/**
	 * Like decodeString, but keeps the text as it is unless it decodes to valid UTF-8, so plain
	 * text that happens to look like Base64 is not garbled.
	 */
	public static String decodeIfNeeded(Context context, String text) {
		byte[] bytes = decode(context, text);
		if (bytes == null) {
			return text;
		}
		try {
			return Charset.forName(UTF_8).newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return text;
		}
	}
}
