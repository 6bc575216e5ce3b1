package unnamed;

/**
 * Actions of the app's own broadcasts.
 */
public final class IntentActions {
    /** Progress of a restore: extra "st" is 1 started, 2 running, 3 finished (see BackupRestorer). */
    public static final String RESTORE_STATUS = "com.lorsaza.gphone.uninstaller.action.RESTORE_STATUS";
}
