package unnamed;

/**
 * A pair of hooks for a page: onBegin when it becomes the shown page, onFinish when it stops
 * being shown.
 */
public interface ActionCallback {
    void onBegin();
    void onFinish();
}
