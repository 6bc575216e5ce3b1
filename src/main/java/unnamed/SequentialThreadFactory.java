/*
 * Thread factory that builds each thread with the JDK default factory and names it
 * TaskSequentialIoThread-1, -2 and so on. An atomic counter gives concurrent calls distinct
 * numbers.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class SequentialThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCount;

    public SequentialThreadFactory() {
        super();
        this.threadCount = new AtomicInteger(0);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = Executors.defaultThreadFactory().newThread(r);
        if(thread != null) {
            thread.setName(StringUtils2.of("TaskSequentialIoThread-").append(this.threadCount.incrementAndGet()).toString());
        }
        else {
            // The counter is not advanced here, so the logged number is that of the last named
            // thread, and null is still returned to the caller.
            String message = StringUtils2.of("failed to create a TaskSequentialIoThread-").append(this.threadCount.get()).append(" thread").toString();
            AppContext.logError(new IllegalArgumentException(message), null, false);
        }

        return thread;
    }
}
