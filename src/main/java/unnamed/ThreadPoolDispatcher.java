/*
 * A coroutine dispatcher backed by one CoroutineScheduler. Bits 1, 2 and 4 of defaultMask replace
 * the core size, max size and name with defaults, and a block the scheduler rejects is queued on
 * DefaultExecutor instead.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;

public class ThreadPoolDispatcher extends dtb {
	public final int corePoolSize;
	public final int maxPoolSize;
	public final long idleTimeNanos;
	public final String schedulerName;
	public CoroutineScheduler executor;

	public ThreadPoolDispatcher(int corePoolSize, int maxPoolSize, String schedulerName, int defaultMask) {
		super();
		// E.g. defaultMask 5 keeps maxPoolSize but takes the hvz core size and the name
		// "DefaultDispatcher".
		this.corePoolSize = (defaultMask & 1) != 0 ? hvz.軉 : corePoolSize;
		this.maxPoolSize = (defaultMask & 2) != 0 ? hvz.キ : maxPoolSize;
		this.idleTimeNanos = hvz.鱒;
		this.schedulerName = (defaultMask & 4) != 0 ? "DefaultDispatcher" : schedulerName;
		this.executor = new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleTimeNanos, this.schedulerName);
	}

	@Override
	public void dispatch(CoroutineContext context, Runnable block) {
		try {
			CoroutineScheduler.齃(this.executor, block, null, false, 6);
		} catch (RejectedExecutionException ignored) {
			DefaultExecutor.INSTANCE.enqueue(block);
		}
	}
}
