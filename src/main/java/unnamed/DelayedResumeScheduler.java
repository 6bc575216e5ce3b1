/*
 * Schedules a cancellable continuation to resume after the given time in milliseconds.
 */
package unnamed;

public interface DelayedResumeScheduler {
   void scheduleResume(long timeMillis, CancellableContinuation<? super KotlinUnit> continuation);
}
