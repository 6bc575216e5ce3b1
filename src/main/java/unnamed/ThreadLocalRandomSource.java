/*
 * Supplies RandomBase with the calling thread's own ThreadLocalRandom on each random() call.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomBase {
    @Override
    public Random random() {
        return ThreadLocalRandom.current();
    }
}
