/*
 * Interface for an ad: LoadAd receives a context, ad unit id, width, height, test device ids and
 * an AdListener, while Pause, Resume and Destroy take no arguments.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public interface AdController {
    public abstract void LoadAd(Context context, String adUnitId,
                                int adWidth, int adHeight,
                                String[] testDevices,
                                AdListener listener);

    public abstract void Pause();

    public abstract void Resume();

    public abstract void Destroy();
}
