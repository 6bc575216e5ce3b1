package unnamed;

/**
 * A pair of start and finish hooks; implementations decide when each one runs.
 */
public interface ActionCallback {
    void onStart();
    void onFinish();
}
