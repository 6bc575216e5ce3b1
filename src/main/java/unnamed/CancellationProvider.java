package unnamed;

import java.util.concurrent.CancellationException;

/**
 * A Cancellable that also exposes the exception describing its cancellation.
 */
public interface CancellationProvider extends Cancellable {
    CancellationException getCancellation();
}
