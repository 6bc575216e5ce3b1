/*
 * Reports an ad click to analytics on each touch-down while an ad id is set, and keeps measuring
 * from crashing. The public fields are assigned by callers: adId turns reporting on, analytics
 * must also be non-null for an event to be sent, and adConfig's loader or fallbackId supplies an
 * optional network name for the label. Measuring uses the normal RelativeLayout pass and
 * substitutes a size of its own only if that pass throws.
 */
package com.lorsaza.gphone.base.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lorsaza.gphone.base.util.blBaseAnalytics;

import unnamed.AdBannerManager;
import unnamed.AnalyticsEvents;
import unnamed.BannerAdLoader;
import unnamed.DisplayUtils;

/**
 * Wraps the AdMob view to work around measuring problems and to report ad clicks.
 */

public final class blAdMobContainerView extends RelativeLayout {
    public String fallbackId;
    public AdBannerManager adConfig;
    public blBaseAnalytics analytics;
    public String adId;

    public blAdMobContainerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts, so one tap is reported once rather than again for each move and
        // up event.
        if ((null != adId) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            String networkName = null;
            if (null == adConfig) {
                networkName = fallbackId;
            } else {
                final BannerAdLoader bl = adConfig.adHolder;
                if (null != bl) {
                    networkName = bl.networkName;
                }
                if (null == networkName) {
                    networkName = fallbackId;
                }
            }
            // For example adId "banner" with network "admob" gives "banner/admob"; with no name
            // from the loader or fallbackId the label is just "banner".
            final String adNetworkId = (null == networkName) ? adId : (adId + '/' + networkName);
            if (null != analytics) {
                analytics.isReady();
                AnalyticsEvents.trackAdClick(getContext(), adNetworkId);
            }
        }
        // Touches are only observed here; interception is left to RelativeLayout so the ad still
        // receives them.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable e) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The fallback keeps the spec width and caps the spec height at
            // DisplayUtils.dpToPxInt(50), so a 300px height spec with a 120px cap measures 120px
            // high.
            final int maxHeight = DisplayUtils.dpToPxInt(50);
            if (height > maxHeight) {
                height = maxHeight;
            }
            setMeasuredDimension(width, height);
        }
    }

    public blAdMobContainerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
