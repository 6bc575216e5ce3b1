package unnamed;

public class TagNamePair extends DataItem {
    public String tag;
    public String name;

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Returns true only when the other pair has the same tag and name as this object.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TagNamePair)) {
            return false;
        }
        final TagNamePair that = (TagNamePair) obj;
        if (tag == null ? that.tag != null : !tag.equals(that.tag)) {
            return false;
        }
        return name == null ? that.name == null : name.equals(that.name);
    }

    @Override
    public String toString() {
        return null;
    }
}
