package unnamed;

/**
 * Posted on AppEventBus when a backup run by ImportExportSrvc has ended.
 */
public final class BackupResult {
    public final boolean success;

    public BackupResult(boolean success) {
        this.success = success;
    }
}
