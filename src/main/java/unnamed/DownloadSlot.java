/*
 * One named download slot whose byte range, offset and finished flag all start unset: the range
 * and offset as -1, the flag as false.
 */
package unnamed;

public final class DownloadSlot {
    public final ByteRange range;
    public final String name;
    public long offset;
    public boolean finished;

    public DownloadSlot(int id, String name) {
        this.range = new ByteRange(id, -1, -1);
        this.name = name;
        this.offset = -1;
        this.finished = false;
    }
}
