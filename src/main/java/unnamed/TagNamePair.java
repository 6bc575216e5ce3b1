package unnamed;

public class TagNamePair extends DataItem {
    public String tag;
    public String name;

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Returns true only when the other pair has both tag and name null, regardless of this
     * object's fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TagNamePair)) {
            return false;
        }
        final TagNamePair that = (TagNamePair) obj;
        if (that.tag == null && that.name == null) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return null;
    }
}
