package unnamed;

/**
 * Posted on AppEventBus when a restore started by ImportExportSrvc has ended.
 */
public final class FinishEvent {
    public final boolean success;

    public FinishEvent(boolean success) {
        this.success = success;
    }
}
