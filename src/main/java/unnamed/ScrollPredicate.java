/*
 * File filter that accepts a DocFile only when it exists.
 */
package unnamed;

public final class ScrollPredicate implements DocFile.DocFileFilter {
    @Override
    public boolean accept(DocFile file) {
        return file.exists();
    }
}
