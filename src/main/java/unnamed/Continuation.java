package unnamed;

/**
 * 异步任务的连续体。
 *
 * @param <TTaskResult>
 *            异步任务的结果类型。
 * @param <TContinuationResult>
 *            连续体要返回的结果的类型。
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * @param task
     *            异步任务。
     * @return 连续体的结果。
     */
    TContinuationResult then(ThreadPool<TTaskResult> task);
}
