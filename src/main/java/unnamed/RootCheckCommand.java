/*
 * Fixed command arrays, each a program path with its arguments, for looking up su, reading the
 * user id and reading busybox and toybox versions.
 */
package unnamed;

public enum RootCheckCommand {
    CHECK_SU_BINARY1(new String[]{"/system/xbin/which", "su"}),
    CHECK_SU_BINARY2(new String[]{"/system/bin/which", "su"}),
    CHECK_UID(new String[]{"/system/bin/id"}),
    BUSYBOX_VERSION(new String[]{"/system/xbin/busybox"}),
    TOYBOX_VERSION(new String[]{"/system/bin/toybox", "--version"});

    public String[] command;

    RootCheckCommand(String[] command) {
        this.command = command;
    }
}
