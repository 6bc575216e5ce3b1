/*
 * Load callbacks: a progress count, the finished NativeAd2, and a deprecated completion call.
 */
package unnamed;

public interface ProgressListener{
    @Deprecated
    void onDone();

    void onProgress(int loaded);

    void onResult(NativeAd2 ad);
}
