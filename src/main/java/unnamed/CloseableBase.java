/*
 * Abstract coroutine dispatcher that is also Closeable and adds no members of its own.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

import java.io.Closeable;

public abstract class CloseableBase extends CoroutineDispatcher implements Closeable {
}
