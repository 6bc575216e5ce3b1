/*
 * Base64-encodes written bytes onto a wrapped stream.
 */
package unnamed;

import com.sun.mail.util.BASE64EncoderStream;

import java.io.OutputStream;

public class Base64OutputStream extends BASE64EncoderStream {
    public Base64OutputStream(OutputStream outputStream2) {
        super(outputStream2, 2147483647);
    }

    public static int encodedSize(final byte[] bytes2) {
        // Rounds up to whole four-character groups: 5 bytes gives 4 * (7 / 3) = 8.
        return 4 * ((bytes2.length + 2) / 3);
    }
}
