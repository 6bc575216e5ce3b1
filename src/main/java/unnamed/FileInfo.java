/*
 * Mutable holder of one file's metadata; all fields are public, with no behaviour.
 */
package unnamed;

public final class FileInfo {
    public String path;
    public String displayName;
    public String mimeType;
    public int accessMode;
    public long size;
    public long lastModified;
    public long createdTime;
    public long capacity;
    public int fileKind;
}
