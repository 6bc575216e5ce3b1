/*
 * Holds one shared DefaultInstance, created eagerly when the class loads.
 */
package unnamed;

public final class DefaultInstance extends BaseInstance {
    /**
     * Singleton.
     */
    public static final DefaultInstance INSTANCE = new DefaultInstance();
}
