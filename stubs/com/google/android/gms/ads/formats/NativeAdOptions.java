// Stand-in for the AdMob SDK's NativeAdOptions (ads are not rebuilt): holds the options given.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Keeps the given options, but unlike the AdMob class it has no getters, so no caller can read
 * them back.
 */
public final class NativeAdOptions {
    private final int mediaAspectRatio;
    private final boolean returnUrlsForImageAssets;
    private final VideoOptions videoOptions;
    private final int adChoicesPlacement;

    NativeAdOptions(Builder b) {
        mediaAspectRatio = b.mediaAspectRatio;
        returnUrlsForImageAssets = b.returnUrlsForImageAssets;
        videoOptions = b.videoOptions;
        adChoicesPlacement = b.adChoicesPlacement;
    }

    public static final class Builder {
        int mediaAspectRatio;
        boolean returnUrlsForImageAssets;
        VideoOptions videoOptions;
        int adChoicesPlacement;

        public Builder setMediaAspectRatio(int ratio) {
            mediaAspectRatio = ratio;
            return this;
        }

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            returnUrlsForImageAssets = returnUrls;
            return this;
        }

        public Builder setVideoOptions(VideoOptions options) {
            videoOptions = options;
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
