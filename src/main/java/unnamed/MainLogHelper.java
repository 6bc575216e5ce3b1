/*
 * Sets up the inherited delegate once, at construction, for main.log.
 */
package unnamed;

public final class MainLogHelper extends PermissionHelper2 {
    public MainLogHelper() {
        delegate.configure("main.log", 512, false);
    }
}
