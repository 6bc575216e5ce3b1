// Stand-in for the AdMob SDK's internal native ad image (named as the app's code names it; ads are
// not rebuilt): the image's drawable and address.
package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;

public final class zzacj extends NativeAd.Image {
    /** The image. */
    public Drawable 軉;
    /** Where the image comes from. */
    public Uri キ;
}
