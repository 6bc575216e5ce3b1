/*
 * Decodes quoted-printable-style input one byte at a time. "=XX" becomes one byte, "=" before a
 * line end is dropped as a soft break, and spaces directly before a line end or end of input are
 * dropped. A two-byte PushbackInputStream lets read look ahead and return unused bytes. The array
 * read and skip both loop over single-byte read, so all decoding happens there.
 */
package unnamed;

import com.sun.mail.util.ASCIIUtility;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class PrefixSkippingInputStream extends FilterInputStream {
	/**
	 * Spaces counted during look-ahead; they are returned one per call before any new input is
	 * read.
	 */
	public int pendingSpaces;
	public byte[] hexBuf;

	public PrefixSkippingInputStream(InputStream in) {
		super(new PushbackInputStream(in, 2));
		hexBuf = new byte[2];
		pendingSpaces = 0;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		if (pendingSpaces > 0) {
			pendingSpaces -= 1;
			return ' ';
		}

		int ch = in.read();
		// Example: "a  b" returns one space now, keeps one pending and pushes "b" back. "  \n"
		// clears the count and returns the newline.
		if (ch == ' ') {
			while (true) {
				int next = in.read();
				if (next == ' ') {
					pendingSpaces += 1;
				} else {
					if (next != '\r' && next != '\n' && next != -1) {
						((PushbackInputStream) in).unread(next);
					} else {
						pendingSpaces = 0;
						ch = next;
					}
					return ch;
				}
			}
		}

		/* Soft line break or encoded byte */
		if (ch == '=') {
			int next = in.read();

			// A soft line break yields nothing, so reading continues with the following byte.
			if (next == '\n') {
				return read();
			} else if (next == '\r') {
				/* The newline may be \r, \r\n, or \n */
				next = in.read();
				if (next != '\n') {
					((PushbackInputStream) in).unread(next);
				}
				return read();
			} else if (next == -1) {
				return -1;
			}

			/* Two hex digits; pushed back if they do not parse */
			hexBuf[0] = (byte) next;
			hexBuf[1] = (byte) in.read();
			try {
				ch = ASCIIUtility.parseInt(hexBuf, 0, 2, 16);
			} catch (final NumberFormatException ex) {
				((PushbackInputStream) in).unread(hexBuf);
			}
		}
		return ch;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int i;
		for (i = 0; i < count; i++) {
			int c = read();
			if (c != -1) {
				buffer[offset + i] = (byte) c;
			} else {
				// -1 is returned only when nothing was read; otherwise the count read so far.
				if (i == 0) {
					i = -1;
				}
				break;
			}
		}
		return i;
	}

	@Override
	public long skip(long count) throws IOException {
		long i = 0;
		while ((count-- > 0) && (read() >= 0)) {
			i++;
		}
		return i;
	}
}
