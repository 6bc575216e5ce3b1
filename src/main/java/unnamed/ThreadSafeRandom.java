/*
 * Supplies RandomBase with a per-thread Random, so concurrent callers never share one instance.
 */
package unnamed;

import java.util.Random;

public final class ThreadSafeRandom extends RandomBase
{
    public final RandomThreadLocal randoms = new RandomThreadLocal();

    @Override
    public Random random()
    {
        return randoms.get();
    }
}
