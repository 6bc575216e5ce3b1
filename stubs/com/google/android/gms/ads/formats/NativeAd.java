// Stand-in for the AdMob SDK's NativeAd (ads are not rebuilt): only its Image type is used.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
    public abstract static class Image {
    }
}
