/*
 * A coroutine Job that also exposes a CancellationException describing its cancellation.
 */
package unnamed;

import kotlinx.coroutines.Job;

import java.util.concurrent.CancellationException;

public interface CancellationProvider extends Job {
    CancellationException getCancellation();
}
