// Stand-in for the AdMob SDK's OnInitializationCompleteListener (ads are not rebuilt).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
