/*
 * Decodes standard Base64 text into a String. It uses a 128-entry lookup table that the static
 * block builds once from the 64-character alphabet. decode strips trailing padding, turns each
 * group of four characters into up to three bytes, and builds the String from those bytes with the
 * platform default charset.
 */
package unnamed;

/**
 * A Base64 Decoder
 * <br>
 */
public final class Base64Decoder {
  public static char[] alphabet = new char[64];
  public static byte[] decodeTable;

  static {
    int i = 0;
    for (char c = 'A'; c <= 'Z'; c = (char) (c + 1))
      alphabet[i++] = c;
    for (char c = 'a'; c <= 'z'; c = (char) (c + 1))
      alphabet[i++] = c;
    for (char c = '0'; c <= '9'; c = (char) (c + 1))
      alphabet[i++] = c;
    alphabet[i++] = '+';
    alphabet[i++] = '/';
    // Entries stay -1 for characters outside the alphabet, including '=', so decode can reject
    // them.
    decodeTable = new byte[128];
    for (i = 0; i < decodeTable.length; i++)
      decodeTable[i] = -1;
    for (i = 0; i < 64; i++)
      decodeTable[alphabet[i]] = (byte) i;
  }

  /**
   * 逆base64编码
   * @param in 需要解码的字符串
   * @return 解码后的字符串
   */
  public static String decode(String in) {
		char[] plain = in.toCharArray();
		int iLen = plain.length;
		int oLen;

		if ((iLen % 4) != 0)
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");

		// Strips every trailing '='. The multiple-of-4 check above runs on the padded length.
		for (;;) {
			if (iLen > 0)
				if (plain[iLen - 1] == '=') {
					--iLen;
					continue;
				}
			break;
		}

		// For example, eight characters ending in one '=' leave iLen at 7 and oLen at 5 bytes.
		oLen = (iLen * 3) / 4;

		byte[] out = new byte[oLen];

		int ip = 0;
		int op = 0;
		while (ip < iLen) {
			int i0 = plain[ip++];
			int i1 = plain[ip++];
			// A short final group is completed with 'A', which decodes to 0, and the op < oLen
			// checks keep the extra bytes out.
			int i2 = ip < iLen ? plain[ip++] : 'A';
			int i3 = ip < iLen ? plain[ip++] : 'A';
			// This check runs before indexing so a char above 127 cannot run past the 128-entry
			// table.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

			int b0 = decodeTable[i0];
			int b1 = decodeTable[i1];
			int b2 = decodeTable[i2];
			int b3 = decodeTable[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			if (op < oLen)
				out[op++] = (byte) o1;
			if (op < oLen)
				out[op++] = (byte) o2;
		}
		return new String(out);
	}
}
