/*
 * Byte-array stream over a slice of a shared buffer. Positions and ranges are relative to the
 * slice start baseOffset, and openRange returns a new slice over the same array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SliceInputStream extends ByteArrayInputStream implements StreamSource {
    public int baseOffset;

    public SliceInputStream(byte[] data) {
        super(data);
        this.baseOffset = 0;
    }

    public SliceInputStream(byte[] data, int offset, int length) {
        super(data, offset, length);
        this.baseOffset = offset;
    }

    @Override
    public long getPosition() {
        // Example: a slice starting at 10 that has read 4 bytes has pos 14, so this returns 4.
        return pos - baseOffset;
    }

    @Override
    public InputStream openRange(long offset, long endOffset) {
        if (offset < 0) {
            throw new IllegalArgumentException("start < 0");
        } else {
            if (endOffset == -1) {
                // -1 means to the end. count is an absolute end index in buf, so subtracting
                // baseOffset makes it relative.
                endOffset = count - baseOffset;
            }
            return new SliceInputStream(buf, baseOffset + (int) offset, (int) (endOffset - offset));
        }
    }
}
