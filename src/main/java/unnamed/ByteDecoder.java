/*
 * Base64 in the platform encoding with no line breaks, used to turn bytes into text and back
 * again.
 */
package unnamed;

import android.util.Base64;

/**
 * Base64 without line breaks, for data kept as text: saved notifications, billing keys and
 * signatures.
 */
public final class ByteDecoder {
	public static final int DEFAULT_FLAGS = Base64.NO_WRAP;

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, DEFAULT_FLAGS);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, DEFAULT_FLAGS);
	}

	/**
	 * getBytes uses the platform default charset; a malformed input comes back as a
	 * ValidationException, not as an unchecked error.
	 */
	public static byte[] decodeBytes(String text) throws ValidationException {
		byte[] data = text.getBytes();
		return decode(data, 0, data.length, DEFAULT_FLAGS);
	}

	public static byte[] decode(byte[] data, int offset, int length, int flags) throws ValidationException {
		try {
			return Base64.decode(data, offset, length, flags);
		} catch (IllegalArgumentException e) {
			// The original message is kept for the ValidationException.
			throw new ValidationException(e.getMessage());
		}
	}
}
