/*
 * Filters a directory listing by name alone, keeping the entries whose name begins with the prefix
 * given at construction.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixFilenameFilter implements FilenameFilter {
    public final String prefix;

    public PrefixFilenameFilter(@NonNull FileSource fileSource, @NonNull String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String filename) {
        // The comparison is case-sensitive, so "Log.txt" does not match the prefix "log".
        return filename.startsWith(prefix);
    }
}
