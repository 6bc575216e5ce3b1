/*
 * Creates one shared instance on the first call, using double-checked locking, and posts it to the
 * event bus on every call.
 */
package unnamed;

public final class AppInitializer {
    public static AppInitializer INSTANCE;

    public static void initialize() {
        if (INSTANCE == null) {
            synchronized (AppInitializer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppInitializer();
                }
            }
        }
        AppEventBus.post(INSTANCE);
    }
}
