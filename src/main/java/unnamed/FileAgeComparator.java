package unnamed;

import java.util.Comparator;

/**
 * Orders files oldest first, by their last modification time.
 */
public final class FileAgeComparator implements Comparator<DocFile> {
    @Override
    public int compare(DocFile lhs, DocFile rhs) {
        return DumpWriter.compareLongs(lhs.lastModified(), rhs.lastModified());
    }
}
