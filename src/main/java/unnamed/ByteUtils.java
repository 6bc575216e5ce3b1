package unnamed;

/**
 * MIME's test for bytes that can't go out as 7-bit text.
 */
public final class ByteUtils {
    /**
     * True for DEL and above, and for control characters other than CR, LF and tab.
     */
    public static boolean isBinaryByte(int b) {
        return b >= 0177 || (b < 040 && b != '\r' && b != '\n' && b != '\t');
    }
}
