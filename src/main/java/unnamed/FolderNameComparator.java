package unnamed;

import java.util.Comparator;

/**
 * Orders the daily export folders (named yyyy-MM-dd) oldest first, by name. A missing name sorts
 * first.
 */
public final class FolderNameComparator implements Comparator<DocFile> {
    @Override
    public int compare(DocFile lhs, DocFile rhs) {
        final String left = lhs.getName();
        final String right = rhs.getName();
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        return left.compareTo(right);
    }
}
