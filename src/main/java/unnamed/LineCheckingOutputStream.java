package unnamed;

import java.io.EOFException;
import java.io.OutputStream;

/**
 * Output stream that discards the written bytes and classifies them as text or binary.
 */
public class LineCheckingOutputStream extends OutputStream {

	public LineCheckingOutputStream(final boolean abortOnBinary, final boolean checkLineEndings) {
		this.abortOnBinary = abortOnBinary;
		// Line endings are tracked only when aborting on binary; otherwise the flag stays false.
		this.checkLineEndings = checkLineEndings && abortOnBinary;
	}

	/**
	 * {@link OutputStream#write(int)}
	 */
	@Override
	public void write(int b) throws EOFException {
		writeByte(b);
	}

	/**
	 * {@link OutputStream#write(byte[])}
	 */
	@Override
	public void write(byte[] b) throws EOFException {
		write(b, 0, b.length);
	}

	/**
	 * {@link OutputStream#write(byte[],int,int)}
	 */
	@Override
	public void write(byte[] b, int off, int len) throws EOFException {
		// off and len are not checked up front; a bad range throws only after the bytes before it
		// were counted.
		int limit = off + len;
		while (off < limit) {
			writeByte(b[off++]);
		}
	}

	/**
	 * append character, throws {@link EOFException} on a binary byte when aborting on binary
	 */
	public final void writeByte(final int b) throws EOFException {
		// check char
		final int c = b & 0xFF;
		// CRLF is the only accepted pair, so a lone CR or LF marks mixed endings. Since lastByte
		// starts at 0, a leading LF counts too.
		if (checkLineEndings) {
			// a CR not followed by LF, or an LF not preceded by CR
			if (13/*\r*/ == lastByte) {
				if (10/*\n*/ != c) {
					mixedLineEndings = true;
				}
			} else if (10/*\n*/ == c) {
				mixedLineEndings = true;
			}
		}
		if (c == 13/*\r*/ || c == 10/*\n*/) {
			lineLength = 0;
		} else if (++lineLength > 998) {
			lineTooLong = true;
		}
		if (ByteUtils.isBinaryByte(c)) {
			++binaryCount;
			if (abortOnBinary) {
				abortCode = 3;
				// The exception stops the writer early, and abortCode 3 makes getStatus report
				// binary whatever the counts.
				throw new EOFException();
			}
		} else {
			++printableCount;
		}
		// lastByte is updated last so the CR check above sees the previous byte.
		lastByte = c;
	}

	/**
	 * return 1 for text without binary bytes and long lines, 2 for mostly text or text with long lines,
	 * 3 for binary or mixed line endings
	 */
	public int getStatus() {
		if (0 != abortCode) {
			return abortCode;
		}
		if (mixedLineEndings) {
			return 3;
		}
		if (0 == binaryCount) {
			return lineTooLong ? 2 : 1;
		}
		// A tie between printable and binary bytes is reported as binary.
		if (printableCount > binaryCount) {
			return 2;
		} else {
			return 3;
		}
	}

	public int printableCount = 0;
	public int binaryCount = 0;
	public int lineLength = 0;
	public boolean lineTooLong = false;
	public boolean mixedLineEndings = false;
	public boolean checkLineEndings = false;
	public int lastByte = 0;
	public int abortCode = 0;

	public boolean abortOnBinary;
}
