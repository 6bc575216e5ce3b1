/*
 * Overrides createTracker to return a new ThreadLocalRandomSource as its kotlin Random.
 */
package unnamed;

import kotlin.random.Random;

public class CodecProvider extends ThrowableHelper {
    @Override
    public Random createTracker() {
        return new ThreadLocalRandomSource();
    }
}
