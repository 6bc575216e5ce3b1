/*
 * Holds Route entries in a set where every method locks the registry; the LinkedHashSet keeps
 * insertion order and ignores duplicate adds.
 */
package unnamed;

import okhttp3.Route;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ObserverRegistry {
    public final Set<Route> listeners = new LinkedHashSet();

    public final synchronized boolean contains(Route connectionListener) {
        return this.listeners.contains(connectionListener);
    }

    public final synchronized void add(Route connectionListener) {
        this.listeners.add(connectionListener);
    }

    public final synchronized void remove(Route connectionListener) {
        this.listeners.remove(connectionListener);
    }
}
