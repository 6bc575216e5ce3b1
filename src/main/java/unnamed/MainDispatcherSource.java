/*
 * Builds the coroutine main dispatcher once, in static initialisation, from the
 * MainDispatcherFactory implementations that ServiceLoaders.load supplies. Among them the factory
 * with the highest loadPriority is asked to create the dispatcher. When no factory exists, the
 * factory returns null, or any step throws, a MainDispatcherError is stored in its place, so
 * mainDispatcher is never null. FAST_SERVICE_LOADING is read from a system property in the same
 * initialiser.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

import java.util.Iterator;
import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Main dispatcher loader.
 */
public final class MainDispatcherSource {

    public static final boolean FAST_SERVICE_LOADING;

    public static final MainCoroutineDispatcher mainDispatcher;

    static {
        // enabled unless the property is set to false
        String debugString = SystemUtils.getSystemProperty("kotlinx.coroutines.fast.service.loader");
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1" turn
        // the flag off, and only an unset property keeps it on.
        FAST_SERVICE_LOADING = debugString != null ? Boolean.parseBoolean(debugString) : true;
        mainDispatcher = loadMainDispatcher();
    }

    private static MainCoroutineDispatcher loadMainDispatcher() {
        try {
            Iterator<MainDispatcherFactory> iterator = ServiceLoaders.load();
            ValueSequence sequence = new IteratorSequence(iterator);
            // The iterator sequence is wrapped in a SingleUseSequence unless it already is one.
            List<MainDispatcherFactory> factories = UtcDates.齃(
                    !(sequence instanceof SingleUseSequence) ? new SingleUseSequence(sequence) : sequence);

            // pick the factory with the highest load priority
            MainDispatcherFactory maxPrioritized = null;
            Iterator<MainDispatcherFactory> is = factories.iterator();
            if (!is.hasNext()) {
                maxPrioritized = null;
            } else {
                MainDispatcherFactory el = is.next();

                if (!is.hasNext()) {
                    maxPrioritized = el;
                } else {
                    int maxPriority = el.loadPriority();
                    do {
                        MainDispatcherFactory e = is.next();
                        int priority = e.loadPriority();
                        // The strict comparison keeps the earliest factory on a tie; priorities 0,
                        // 2, 2 select the second factory.
                        if (maxPriority < priority) {
                            el = e;
                            maxPriority = priority;
                        }
                    }
                    while (is.hasNext());

                    maxPrioritized = el;
                }
            }
            if (maxPrioritized != null) {
                try {
                    // The whole list, not only the chosen factory, is passed to createDispatcher.
                    MainCoroutineDispatcher dispatcher = maxPrioritized.createDispatcher(factories);
                    if (dispatcher != null) {
                        return dispatcher;
                    }
                } catch (Throwable t) {
                    // A failure while creating the dispatcher keeps the cause and the chosen
                    // factory's hint.
                    return new MainDispatcherError(t, maxPrioritized.hintOnError());
                }
            }
            return new MainDispatcherError(null, null, 2);
        } catch (Throwable t) {
            return new MainDispatcherError(t, null, 2);
        }
    }
}
