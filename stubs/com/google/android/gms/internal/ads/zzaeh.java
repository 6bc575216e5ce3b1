// Stand-in for the AdMob SDK's internal unified native ad (named as the app's code names it; ads
// are not rebuilt): its images, icon and the source of its texts. The stand-in loader never
// creates one.
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public final class zzaeh extends UnifiedNativeAd {
    /** Where the ad's texts and extras come from. */
    public Source 齃;
    /** The ad's images. */
    public List<NativeAd.Image> 軉;
    /** The ad's icon. */
    public zzacj キ;
    public VideoController videoController;
    public Double starRating;

    @Override
    public VideoController getVideoController() {
        return videoController;
    }

    @Override
    public Double getStarRating() {
        return starRating;
    }

    /** The ad's texts as the app reads them: body 轣, headline 齂, advertiser 鰹, call to action 鱒, media label 龤. */
    public interface Source {
        Bundle getExtras() throws RemoteException;

        void destroy() throws RemoteException;

        String 轣() throws RemoteException;

        String 齂() throws RemoteException;

        String 鰹() throws RemoteException;

        String 鱒() throws RemoteException;

        String 龤() throws RemoteException;
    }
}
