/*
 * Holds one compile-time int constant, which javac inlines into each class that reads it.
 */
package unnamed;

public final class LayoutResources {
    public static final int gab_select_dir_wnd = 2131558420;
}
