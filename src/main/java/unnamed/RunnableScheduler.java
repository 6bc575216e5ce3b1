/*
 * Posts, delays by milliseconds, or removes ActivityTask objects on whatever queue an
 * implementation uses.
 */
package unnamed;

public interface RunnableScheduler {
    void Post(ActivityTask task);

    void PostDelayed(ActivityTask task, long delayMillis);

    void RemovePostedRunnable(ActivityTask task);
}
