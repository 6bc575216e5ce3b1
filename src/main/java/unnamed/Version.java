/*
 * Version with major, minor and patch each limited to 0..255, packed into one int as major<<16 +
 * minor<<8 + patch, so ordering, equality and hashing all use that single number.
 */
package unnamed;

public final class Version implements Comparable {
    public static final Version CURRENT = new Version(1, 3, 72);
    public final int major;
    public final int minor;
    public final int packed;
    public final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        if ((0 <= major && major <= 255) && (0 <= minor && minor <= 255) && (0 <= patch && patch <= 255)) {
            // Example: 1.3.72 packs to 65536 + 768 + 72 = 66376. Each part fits in 8 bits, so
            // packed never exceeds 16777215 and the subtraction in compareTo cannot overflow.
            this.packed = (major << 16) + (minor << 8) + patch;
            return;
        }
        throw new IllegalArgumentException(("Version components are out of range: " + major + "." + minor + "." + patch).toString());
    }

    @Override // java.lang.Comparable
    public int compareTo(Object other) {
        Version version = (Version) other;
        return this.packed - version.packed;
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Version packedVersion = (Version) (other instanceof Version ? other : null);
        if (packedVersion != null) {
            return this.packed == packedVersion.packed;
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.packed;
    }

    @Override // java.lang.Object
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }
}
