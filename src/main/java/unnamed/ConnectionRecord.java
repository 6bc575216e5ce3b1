/*
 * Mutable record of one connection row with no methods; callers set and read the fields directly.
 */
package unnamed;

public final class ConnectionRecord {
    public long rowId;
    public int kind;
    public String name;
    public long createdAt;
    public int retries;
    public int port;
    public String token;
    public String host;
    public String path;
    public int state;
    public int flags;
    public long lastUsed;
    public long size;
}
