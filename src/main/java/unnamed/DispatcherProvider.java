/*
 * Singleton StatsProvider whose getStats always returns the shared EmptyContext.
 */
package unnamed;

public final class DispatcherProvider implements StatsProvider {
    public static final DispatcherProvider INSTANCE = new DispatcherProvider();
    @Override
    public ElementContext getStats() {
        return EmptyContext.INSTANCE;
    }
}
