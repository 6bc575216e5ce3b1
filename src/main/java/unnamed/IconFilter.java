package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the saved app icons among the app's files: plain files named after a package, such as
 * "com.example.app" (the backup stores each as "icon/" + that name).
 */
public final class IconFilter implements FileFilter {
    public static final Pattern PACKAGE_NAME =
            Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");

    @Override
    public boolean accept(File file) {
        return file.isFile() && PACKAGE_NAME.matcher(file.getName()).matches();
    }
}
