// Stand-in for the AdMob SDK's InitializationStatus (ads are not rebuilt): no adapters to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
