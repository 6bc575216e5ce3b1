// Stand-in for the licence check against the store's licensing server (not rebuilt): the server
// always refuses. A check answers "not licensed" on the main thread: the policy records it and
// the callback is told the licence is denied. cancel() drops an answer not yet delivered.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class LicenseLoader {
    /** The policy's code for a "not licensed" answer. */
    public static final float NOT_LICENSED = 6783.823F;

    public final LicensePolicy policy;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseLoader(Context context, LicensePolicy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public void start(final LicenseCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                policy.handleResponse(NOT_LICENSED, null);
                callback.onDenied();
            }
        });
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
