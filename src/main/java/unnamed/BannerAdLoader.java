/*
 * Builds a Google Mobile Ads request and shows either an AdView banner or an AdController view,
 * centred in the given container. The request carries the keywords of one randomly chosen group.
 * It also carries a non-personalised flag when the consent code is 2 or -1. AdLoadListener holds
 * the loader weakly and handles each result. On success it finds the ad view among the container's
 * children, makes it visible, removes focusability and records a network code and name. On failure
 * it removes and destroys the ad, and retries as a smart banner if pendingAdUnitId is set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;


import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public final class BannerAdLoader
{
    /**
     * Candidate keyword sets: each request uses one at random, and the set is kept so a retry from
     * onAdFailedToLoad reuses it.
     */
    public String[][] keywordGroups;
    public String[] categories;
    /**
     * Set only when adType 1 placed an AdController view; the banner branch of loadAd and a failed
     * load both clear it.
     */
    public AdController nativeAd;
    public AdView bannerView;
    public ViewGroup container;
    /**
     * Result of the last successful load; a failure resets both to null and 0, and a success with
     * an empty ad view also leaves 0 and null.
     */
    public String networkName = null;
    public int networkType = 0;
    /**
     * Fallback unit id: if it is non-null when a load fails, the listener reloads a smart banner
     * with it and clears it; a success also clears it.
     */
    public String pendingAdUnitId;


    /**
     * adType 0 creates an AdView, and adType 1 uses nativeAd only if it is a ViewGroup. Any other
     * value builds the request and adds nothing. container and the keywords are stored first so
     * the listener can remove the ad and retry with them.
     */
    @SuppressLint("MissingPermission")
    public final void loadAd(Context context, ViewGroup container, String adUnitId, int adType, boolean smartBanner, AdController nativeAd, int minWidth, int minHeight, String[][] keywordGroups, String[] keywords) {
        AdRequest adReq;

        this.container = container;
        this.keywordGroups = keywordGroups;
        this.categories = keywords;
        AdRequest.Builder builder = new AdRequest.Builder();

        if (keywordGroups != null) {
            int keywordGroupCount = keywordGroups.length;
            // Math.random() is in [0,1), so the index falls in 0..count-1; e.g. 3 groups and 0.7
            // give (int) 2.1 = 2. At least one group is assumed, since this runs outside the try
            // block.
            int selectedGroupIndex = (int) (((double) keywordGroupCount) * Math.random());
            int keywordCount = keywordGroups[selectedGroupIndex].length;

            for (int i = 0; i < keywordCount; i++) {
                builder.addKeyword(keywordGroups[selectedGroupIndex][i]);
            }
        }

        // Without consent to personalised ads (code 2, or -1 not yet asked), the AdMob adapter is
        // asked for non-personalized ads ("npa" set to "1").
        final int consent = AdsConsentHelper.getConsentCode(context);
        if (consent == 2 || consent == -1) {
            Bundle npaExt = new Bundle();
            npaExt.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, npaExt);
        }

        adReq = builder.build();

        try {
            if (adType == 1) {
                // An AdController that is not a ViewGroup is skipped without any callback.
                if (nativeAd instanceof ViewGroup) {

                    ((ViewGroup) nativeAd).setVisibility(View.GONE);
                    // A minWidth of -1 stretches the view to the container's width; any other
                    // value wraps its content.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((minWidth == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 13 with -1 is RelativeLayout.CENTER_IN_PARENT set to true, which centres the
                    // ad in a RelativeLayout container.
                    params.addRule(13, -1);
                    container.addView((ViewGroup) nativeAd, params);
                    bannerView = null;
                    this.nativeAd = nativeAd;
                    // The native path does not use the built request: keywords, size limits and a
                    // fresh listener go straight to the controller, so its results reach the same
                    // success and failure handling.
                    nativeAd.LoadAd(context, adUnitId, minWidth, minHeight, keywords, new AdLoadListener(this));
                }
            } else if (adType == 0) {
                boolean smartBannerEnabled = smartBanner;

                AdView banner = new AdView(context);
                banner.setAdUnitId(adUnitId);
                // SMART_BANNER adapts to the screen width, while BANNER is the fixed 320x50 size.
                banner.setAdSize(smartBannerEnabled ? AdSize.SMART_BANNER : AdSize.BANNER);
                banner.setAdListener(new AdLoadListener(this));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(13, -1);
                container.addView(banner, params);
                // The view is attached and given its listener before loading, so the listener can
                // find it among the container's children.
                banner.loadAd(adReq);
                bannerView = banner;
                this.nativeAd = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The weak reference lets the loader be garbage collected while a request is in flight; after
     * that, every callback does nothing.
     */
    public static final class AdLoadListener extends AdListener
    {
        public WeakReference<BannerAdLoader> owner;

        public AdLoadListener(BannerAdLoader owner) {
            this.owner = new WeakReference<>(owner);
        }

        /**
         * Recursive: each nested ViewGroup clears its own focusability on entry, and each leaf
         * view is cleared directly, so no part of the ad can take focus.
         */
        public static void disableFocus(ViewGroup container) {

            if (container == null)
                return;

            container.setFocusable(false);

            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = container.getChildAt(i);
                if (child != null) {
                    if (child instanceof ViewGroup)
                        disableFocus((ViewGroup) child);
                    else
                        child.setFocusable(false);
                }
            }
        }

        // Returns 99 when no known ad network view is found in the hierarchy
        public static int detectNetwork(ViewGroup container) {

            // Depth-first over ViewGroup descendants only, without checking the container itself.
            // The first prefix match returns codes 2 to 7 in this order. Otherwise a child group
            // is searched, and its result is used unless it is 99.
            final int count = container.getChildCount();
            for (int i = 0; i < count; i++) {

                View child = container.getChildAt(i);

                if (!(child instanceof ViewGroup))
                    continue;

                String className = child.getClass().getName();

                if (className.startsWith("com.millennialmedia.")) {
                    return 2;
                } else if (className.startsWith("com.inmobi.")) {
                    return 3;
                } else if (className.startsWith("com.vpon.")) {
                    return 4;
                } else if (className.startsWith("com.smaato.")) {
                    return 5;
                } else if (className.startsWith("com.facebook.")) {
                    return 6;
                } else if (className.startsWith("com.mopub.")) {
                    return 7;
                } else {
                    int result = detectNetwork((ViewGroup) child);
                    if (result != 99)
                        return result;
                }
            }
            return 99;
        }

        /**
         * Depth-first: true for the first ViewGroup descendant that is a Google ads internal
         * class, the AdView class, the older com.google.ads.AdView, or a class ending in the given
         * suffix.
         */
        public static boolean hasNestedAdView(ViewGroup container) {

            String adViewName = AdView.class.getName();
            final int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = container.getChildAt(i);

                if (!(child instanceof ViewGroup))
                    continue;

                String className = child.getClass().getName();

                if (className.startsWith("com.google.android.gms.ads.internal.")
                        || className.equals(adViewName)
                        || className.endsWith("blAdMobNativeBannerAdView")
                        || className.equals("com.google.ads.AdView")
                        || hasNestedAdView((ViewGroup) child)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            BannerAdLoader owner = this.owner.get();

            if (owner != null) {

                // Clears what an earlier success recorded, so callers don't see a stale network.
                owner.networkType = 0;
                owner.networkName = null;

                if (owner.container != null) {
                    try {
                        // Removal and destroy share one try block, so an exception here still lets
                        // the retry below run.
                        if (owner.bannerView != null) {
                            owner.container.removeView(owner.bannerView);
                            owner.bannerView.destroy();
                            owner.bannerView = null;
                        }

                        if (owner.nativeAd != null) {
                            if (owner.nativeAd instanceof View)
                                owner.container.removeView((View) owner.nativeAd);
                            owner.nativeAd.Destroy();
                            owner.nativeAd = null;
                        }
                    } catch (Throwable ignored) {
                    }

                    // The retry forces adType 0, a smart banner and no AdController, and reuses
                    // the stored keywords; clearing the id afterwards limits this fallback to one
                    // use.
                    if (owner.pendingAdUnitId != null) {
                        owner.loadAd(owner.container.getContext(), owner.container, owner.pendingAdUnitId, 0, true, null, 0, 0, owner.keywordGroups, owner.categories);
                        owner.pendingAdUnitId = null;
                    }
                }
            }
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLoaded() {
            // Here container means the ad view found among the owner's children, not the owner's
            // container.
            ViewGroup container = null;

            BannerAdLoader owner = this.owner.get();

            if (owner != null) {
                if (owner.container != null) {

                    String superClassName = AdView.class.getName();
                    int count = owner.container.getChildCount();
                    // Only direct children are scanned and the first match wins; an AdController
                    // view matches only if its class name ends with the given suffix.
                    for (int i = 0; i < count; i++) {
                        View child = owner.container.getChildAt(i);

                        if (!(child instanceof ViewGroup))
                            continue;

                        String className = child.getClass().getName();

                        if (className.equals(superClassName)
                                || className.endsWith("blAdMobNativeBannerAdView")
                                || className.equals("com.google.ads.AdView")) {
                            container = (ViewGroup) child;
                            break;
                        }
                    }
                }

                int networkType = 0;

                // An empty ad view means nothing was rendered: networkType stays 0 and, as no case
                // matches 0, networkName becomes null.
                if ((container != null) && (container.getChildCount() != 0)) {
                    disableFocus(container);

                    networkType = detectNetwork(container);

                    // No known network's view plus a nested Google view means the ad came from
                    // AdMob itself (code 1); without one, 99 stays and becomes "UNKNOWN".
                    if ((networkType == 99) && hasNestedAdView(container)) {
                        networkType = 1;
                    }

                    if (owner.bannerView != null) {
                        owner.bannerView.setVisibility(View.VISIBLE);
                    }

                    // The AdController view hidden in loadAd is shown only now, and its
                    // focusability is cleared like the banner's.
                    if ((owner.nativeAd != null) && (owner.nativeAd instanceof View)) {
                        ((View) owner.nativeAd).setVisibility(View.VISIBLE);
                        disableFocus((ViewGroup) owner.nativeAd);
                    }
                }

                String networkType2 = null;
                if (networkType != 99) {
                    switch (networkType) {
                        case 1:
                            networkType2 = "ADMOB";
                            break;
                        case 2:
                            networkType2 = "MILLENNIAL";
                            break;
                        case 3:
                            networkType2 = "INMOBI";
                            break;
                        case 4:
                            networkType2 = "VPON";
                            break;
                        case 5:
                            networkType2 = "SMAATO";
                            break;
                        case 6:
                            networkType2 = "FACEBOOK";
                            break;
                        case 7:
                            networkType2 = "MOPUB";
                            break;
                    }
                } else {
                    networkType2 = "UNKNOWN";
                }

                // The ad loaded, so the fallback id is no longer needed.
                owner.networkType = networkType;
                owner.networkName = networkType2;
                owner.pendingAdUnitId = null;
            }
        }
    }
}
