package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ObserverRegistry {
    /**
     * Insertion order is kept and duplicates are dropped. All access is synchronized on the
     * registry.
     */
    public final Set<ConnectionListener> listeners = new LinkedHashSet();

    public final synchronized boolean contains(ConnectionListener connectionListener) {
        return this.listeners.contains(connectionListener);
    }

    public final synchronized void add(ConnectionListener connectionListener) {
        this.listeners.add(connectionListener);
    }

    public final synchronized void remove(ConnectionListener connectionListener) {
        this.listeners.remove(connectionListener);
    }
}
