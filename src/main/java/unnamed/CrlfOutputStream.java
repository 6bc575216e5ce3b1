/*
 * Writes text lines to the wrapped stream, each converted with ASCIIUtility.getBytes and followed
 * by a CR LF pair; newLine writes only the pair.
 */
package unnamed;

import com.sun.mail.util.ASCIIUtility;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CrlfOutputStream extends FilterOutputStream {
    public static byte[] crlf = new byte[]{'\r', '\n'};

    public CrlfOutputStream(OutputStream out) {
        super(out);
    }

    public void writeLine(String line) throws IOException {
        byte[] data = ASCIIUtility.getBytes(line);
        out.write(data);
        out.write(crlf);
    }

    public void newLine() throws IOException {
        out.write(crlf);
    }

}
