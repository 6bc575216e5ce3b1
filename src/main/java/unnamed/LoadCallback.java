/*
 * Reports a load's outcome: onComplete on success, onError with its cause.
 */
package unnamed;

public interface LoadCallback {
    void onComplete();

    void onError(Throwable throwable);
}
