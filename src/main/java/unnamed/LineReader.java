/*
 * Reads lines of text from a byte stream, one character per byte, reusing a growing char buffer
 * across calls. After a CR it looks ahead for a CR or LF and puts back bytes that belong to the
 * next line, through mark/reset when the stream supports them and otherwise by wrapping it in a
 * PushbackInputStream. I/O errors are rethrown unchecked.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads text lines from a <code>java.io.InputStream</code>, one byte per character.
 * A line ends with LF, CR, CR LF or CR CR LF.
 */
public class LineReader extends FilterInputStream {
    public LineReader(InputStream in) {
        super(in);
    }

    /**
     * Shared line buffer that keeps its grown size for later calls; each byte is stored as a char
     * with a value from 0 to 255.
     */
    public char[] buf = null;

    public String readLine() {
        try {
            int bufLen;
            int c;
            int idx;
            boolean eof;

            // bufLen counts the free slots left in buf; it starts at the buffer length, 128 on the
            // first call.
            bufLen = (buf != null ? buf.length : 128);
            if (buf == null)
                buf = new char[bufLen];
            for (idx = 0, eof = false; true; ) {
                if ((c = in.read()) == -1) {
                    eof = true;
                    break;
                }
                if (c == '\n')
                    break;
                if (c != '\r') {
                    bufLen--;
                    if (bufLen < 0) {
                        char[] nbuf;

                        // Growth doubles the buffer below 1,048,576 chars and then adds 1,048,576
                        // each time. With 128 chars the 129th byte allocates 256, and bufLen
                        // becomes 256 - 128 - 1 = 127, one slot being taken by the byte about to
                        // be stored.
                        nbuf = buf.length < (1024 * 1024)
                                ? new char[buf.length * 2]
                                : new char[buf.length + (1024 * 1024)];
                        bufLen = nbuf.length - idx - 1;
                        System.arraycopy(buf, 0, nbuf, 0, idx);
                        buf = nbuf;
                    }
                    buf[idx++] = (char) c;
                    continue;
                }
                // A CR ends the line; at most two more bytes are read to consume an optional CR
                // and LF, and mark(2) covers both.
                boolean secondCr = false;
                if (in.markSupported())
                    in.mark(2);
                if ((c = in.read()) == '\r') {
                    secondCr = true;
                    c = in.read();
                }
                // Without an LF the look-ahead bytes belong to the next line. reset restores them,
                // or they are pushed back in reverse order so that the CR is read before the other
                // byte.
                if (c != '\n') {
                    if (in.markSupported()) {
                        in.reset();
                    } else {
                        // The wrapper replaces the filtered stream, so every later read of this
                        // reader goes through it.
                        if (!(in instanceof PushbackInputStream))
                            in = new PushbackInputStream(in, 2);
                        if (c != -1)
                            ((PushbackInputStream) in).unread(c);
                        if (secondCr)
                            ((PushbackInputStream) in).unread('\r');
                    }
                }
                break;
            }
            // null is returned only at end of stream with no characters read; an empty line before
            // more input gives "".
            return (eof && idx == 0) ? null : String.copyValueOf(buf, 0, idx);
        } catch (IOException e) {
            // I/O errors reach the caller unchanged without being declared
            throw sneakyThrow(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the checked exception is thrown
     * without a throws clause; the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
