// Stand-in for the AdMob SDK's VideoController (ads are not rebuilt): no ad carries video.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
