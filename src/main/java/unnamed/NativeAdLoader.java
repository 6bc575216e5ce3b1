/*
 * Requests Google Mobile Ads unified native ads and hands each one to a ProgressListener, wrapped
 * in an adapter that implements NativeAd2. The constructor builds an AdLoader and an AdRequest and
 * passes them to AdLoadScheduler, a process-wide queue under one lock that runs one load at a
 * time. SDK callbacks report back through updateLoadCount so the next queued request can start.
 * The loader counts delivered ads against maxAds and drops its loader and listener once the quota
 * is met, a failure arrives or onDone runs, so later callbacks reach nobody. NativeAdAdapter reads
 * ad assets, binds them to a UnifiedNativeAdView in registerView, and unbinds them in setMuted and
 * Destroy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pools;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.internal.ads.zzacj;
import com.google.android.gms.internal.ads.zzaeh;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Acts as both the AdListener and the unified-native listener of its own AdLoader, so load
 * results, failures and opens all come back to this one instance.
 */
public final class NativeAdLoader extends AdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
{
    /**
     * Either 1 or 2, chosen by doubleAd in the constructor. It also tells the scheduler how many
     * ads to request in one load.
     */
    public final int maxAds;
    /**
     * Set to maxAds as a "finished" marker on failure or in onDone, so reaching maxAds does not
     * always mean that many ads arrived.
     */
    public int loadedCount;
    /**
     * Nulled when loading finishes, so every listener call after that point is skipped.
     */
    public ProgressListener listener;
    public AdLoader adLoader;
    public final String adUnitId;

    /**
     * A load is queued only when adUnitId is non-empty and either facebook is set or adsNetwork is
     * 3. In every other case onDone reports progress 0 to the listener before the constructor
     * returns, and adLoader stays null.
     */
    public NativeAdLoader(final Context context, final String adUnitId, final int adsNetwork, final int adsChoicePosition,
                          final boolean guildAd, final boolean facebook, ProgressListener listener, boolean doubleAd)
    {
        this.loadedCount = 0;
        this.maxAds = doubleAd ? 2 : 1;
        this.listener = listener;
        this.adUnitId = adUnitId;

        // A null or empty id finishes at once, and no request reaches the scheduler.
        if (TextUtils.isEmpty(adUnitId))
        {
            onDone();
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        if (facebook || adsNetwork == 3)
        {
            // Registering this as the unified-native listener routes each loaded ad to
            // onUnifiedNativeAdLoaded, while withAdListener routes failures to onAdFailedToLoad.
            builder.forUnifiedNativeAd(this);
            this.adLoader = builder
                    .withAdListener(this)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setMediaAspectRatio(2)
                            .setReturnUrlsForImageAssets(false)
                            .setVideoOptions(new VideoOptions.Builder()
                                    .setStartMuted(true).build())
                            .setAdChoicesPlacement(adsChoicePosition)
                            .build())
                    .build();

            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // When the stored consent code is 2, the AdMob adapter receives the standard "npa"="1"
            // extra, which asks for non-personalized ads.
            if (AdsConsentHelper.getConsentCode(context) == 2)
            {
                Bundle data = new Bundle();
                data.putString("npa", "1");
                requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, data);
            }
            if (facebook)
            {
                // The mediation adapter class is looked up by name, so the code still runs when
                // that library is not on the classpath. Any Throwable from the lookup is
                // swallowed, and the request then goes out without these extras.
                Class c = null;
                try
                {
                    c = Class.forName("com.google.ads.mediation.facebook.FacebookAdapter");
                } catch (Throwable ignore)
                {
                }
                if (c != null)
                {
                    Bundle data = new Bundle();
                    data.putBoolean("expandable_icon", true);
                    // guildAd is forwarded as the adapter's native_banner flag.
                    data.putBoolean("native_banner", guildAd);
                    requestBuilder.addNetworkExtrasBundle(c, data);
                }
            }
            AdRequest adRequest = requestBuilder.build();
            // The scheduler starts this request at once only if no other load is running;
            // otherwise it waits in the queue.
            AdLoadScheduler.enqueue(this, this.adLoader, adRequest);
        } else
        {
            onDone();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // Resetting the scheduler comes first, so the next queued request can start even when this
        // loader has already finished.
        AdLoadScheduler.updateLoadCount(true, false);
        // A failure that arrives after completion goes through onDone. By then the listener is
        // normally null, so nothing is reported.
        if (this.adLoader == null)
        {
            onDone();
            return;
        }

        // The SDK error code goes to the listener through onProgress, and clearing adLoader makes
        // any later ad callback take the early-return path.
        this.loadedCount = this.maxAds;
        if (this.listener != null) this.listener.onProgress(errorCode);
        this.adLoader = null;
        this.listener = null;
    }

    @Override
    public void onAdLoaded()
    {
    }

    @Override
    public void onAdOpened()
    {
        // Calls the listener's onDone only while this loader is still active; after completion the
        // listener is null and nothing happens.
        if (this.listener != null) this.listener.onDone();
    }

    @Override
    public void onAdClosed()
    {
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad)
    {
        // move is true only for a two-ad load that is still running, which decrements the pending
        // count. For example, with maxAds 2 the first ad arrives while isLoading is true and the
        // count goes from 2 to 1, so the queue stays blocked. The second ad arrives with isLoading
        // false, the count drops to 0, and the next request starts.
        AdLoadScheduler.updateLoadCount(false,
                this.maxAds > 1 && this.adLoader != null && this.adLoader.isLoading());
        // An ad that arrives after completion, or a null ad, only runs onDone. Once the listener
        // is null, that produces no callback.
        if (this.adLoader == null || ad == null)
        {
            onDone();
            return;
        }

        ++this.loadedCount;
        if (this.listener != null) this.listener.onResult(new NativeAdAdapter(ad));
        // Once the quota is met, clearing the loader and listener sends any extra ad from the SDK
        // into the early-return branch above.
        if (this.loadedCount >= this.maxAds)
        {
            this.adLoader = null;
            this.listener = null;
        }
    }

    /**
     * Finishes the same way as a failure but reports code 0. The scheduler also calls it when
     * starting a load throws.
     */
    public final void onDone()
    {
        this.loadedCount = this.maxAds;
        if (this.listener != null) this.listener.onProgress(0);
        this.adLoader = null;
        this.listener = null;
    }


    /**
     * All state is static and shared by every NativeAdLoader. Each public entry point takes lock,
     * and isLoadStale is called only from inside that lock.
     */
    public static final class AdLoadScheduler
    {
        /**
         * A pooled holder for one queued load. Its fields are nulled before release, so pooled
         * instances keep no references to loaders. The pool keeps at most 10 released holders, and
         * acquire falls back to a new one when the pool is empty.
         */
        public static final class LoadRequest
        {
            public static final Pools.SimplePool<LoadRequest> pool = new Pools.SimplePool<>(10);
            public NativeAdLoader owner;
            public AdLoader loader;
            public AdRequest request;
        }

        /**
         * The number of ads still expected from the running load. loading stays true until it
         * reaches 0 or the load goes stale.
         */
        public static int pendingCount;
        public static boolean loading;
        /**
         * Zero means no timed load is running, and isLoadStale ignores that case.
         */
        public static long loadStartTime;
        public static final Object lock = new Object();
        public static final ArrayDeque<LoadRequest> queue = new ArrayDeque<>();


        @SuppressLint("MissingPermission")
        public static boolean processQueue()
        {
            synchronized (lock)
            {
                // Cleared up front so that, if the queue turns out empty, no old start time can
                // later mark a load as stale.
                loadStartTime = 0;
                // Keeps taking requests until one starts loading without throwing
                for (boolean done = false; !done; )
                    try
                    {
                        LoadRequest request = queue.pollFirst();
                        if (request == null)
                            throw new NoSuchElementException();
                        // Set before starting the load, so only an exception from loadAd or
                        // loadAds sends the loop back for the next request.
                        done = true;
                        try
                        {
                            loading = true;
                            pendingCount = request.owner.maxAds;
                            loadStartTime = System.currentTimeMillis();
                            // A single-ad owner uses loadAd. A two-ad owner uses loadAds with the
                            // count, for example loadAds(request, 2).
                            if (pendingCount == 1) request.loader.loadAd(request.request);
                            else request.loader.loadAds(request.request, pendingCount);
                        } catch (Throwable ignore)
                        {
                            // A request that throws while starting is finished through its owner's
                            // onDone, and the scheduler state is reset, so the failed request
                            // cannot block the queue.
                            request.owner.onDone();
                            loading = false;
                            pendingCount = 0;
                            loadStartTime = 0;
                            done = false;
                        }
                        // The holder is recycled whether or not the load started. The running
                        // AdLoader does not need it after loadAd has been called.
                        request.owner = null;
                        request.loader = null;
                        request.request = null;
                        LoadRequest.pool.release(request);
                    } catch (NoSuchElementException ignore)
                    {
                        return false;
                    }
                return true;
            }
        }

        /**
         * Appends to the tail, so requests start in the order they were enqueued. The stale check
         * lets a load that has hung for 30 seconds be abandoned so this request can start.
         * Processing runs on the caller's thread while holding the lock.
         */
        public static void enqueue(NativeAdLoader owner, AdLoader loader, AdRequest req)
        {
            synchronized (lock)
            {
                LoadRequest request = LoadRequest.pool.acquire();
                if (request == null) request = new LoadRequest();
                request.owner = owner;
                request.loader = loader;
                request.request = req;
                queue.addLast(request);
                isLoadStale();
                if (!loading) processQueue();
            }
        }

        /**
         * Removes only the first queued request owned by loader; later entries for the same owner
         * stay queued. A load that has already started is not affected.
         */
        public static void cancelFor(NativeAdLoader loader)
        {
            synchronized (lock)
            {
                Iterator<LoadRequest> deque = queue.iterator();
                LoadRequest pendItem;
                while (true)
                {
                    if (!deque.hasNext()) return;
                    pendItem = deque.next();
                    if (!pendItem.owner.equals(loader)) continue;
                    break;
                }
                // Fields are nulled and the holder returned to the pool before it leaves the
                // deque, matching the cleanup in processQueue.
                pendItem.owner = null;
                pendItem.loader = null;
                pendItem.request = null;
                LoadRequest.pool.release(pendItem);
                deque.remove();
            }
        }

        /**
         * A failure, or an ad that does not ask for a move, resets the pending count to 0. A move
         * subtracts one. When the count reaches 0, loading ends and the next queued request
         * starts.
         */
        public static void updateLoadCount(boolean failed, boolean move)
        {
            synchronized (lock)
            {
                if (failed) pendingCount = 0;
                else if (move) --pendingCount;
                else pendingCount = 0;
                if (pendingCount <= 0) loading = false;
                isLoadStale();
                if (!loading) processQueue();
            }
        }

        /* A load that has been running for 30 seconds or more no longer blocks the queue */
        public static boolean isLoadStale()
        {
            if (loading && loadStartTime != 0 && System.currentTimeMillis() >= loadStartTime + 30000)
            {
                loading = false;
                pendingCount = 0;
                loadStartTime = 0;
                return true;
            }
            return false;
        }
    }

    /**
     * Each text getter casts the ad to zzaeh and calls through its 齃 field. It logs any
     * RemoteException and returns null on error, or once Destroy has cleared nativeAd.
     */
    public static final class NativeAdAdapter implements NativeAd2, View.OnClickListener
    {
        public UnifiedNativeAd nativeAd;
        public WeakReference<? extends UnifiedNativeAdView> adViewRef;
        public WeakReference<MediaView> mediaViewRef;
        public boolean registered;

        /**
         * The extras Bundle falls back to an empty Bundle when the call fails or returns null; it
         * stays null only when no ad is given.
         */
        public NativeAdAdapter(UnifiedNativeAd nativeAd)
        {
            this.nativeAd = nativeAd;
            Bundle data;
            if (nativeAd == null) data = null;
            else
            {
                zzaeh unifiedAd = (zzaeh) nativeAd;
                try
                {
                    data = unifiedAd.齃.getExtras();
                } catch (RemoteException e)
                {
                    CommonUtils.logError(AppContext.getInstance(), "", e);
                    data = null;
                }
                if (data == null) data = new Bundle();
            }
            if (data != null) data.getBoolean("is_facebook", false);
        }

        @Override
        public void Destroy()
        {
            // Unbinds and destroys the registered views through setMuted(true) before the ad
            // itself is destroyed.
            if (registered)
                setMuted(true);
            if (nativeAd != null)
            {
                try
                {
                    // The outer catch also swallows failures of the cast itself. Setting nativeAd
                    // to null afterwards makes every getter return null and makes registerView do
                    // nothing.
                    zzaeh unifiedAd = (zzaeh) nativeAd;
                    try
                    {
                        unifiedAd.齃.destroy();
                    } catch (RemoteException e)
                    {
                        CommonUtils.logError(AppContext.getInstance(), "", e);
                    }
                } catch (Throwable ignore)
                {
                }
                nativeAd = null;
            }
        }

        @Override
        public boolean isOverridden()
        {
            return true;
        }

        @Override
        public void refresh()
        {
        }

        @Override
        public boolean isExpired()
        {
            return false;
        }


        @Override
        public boolean isLoaded()
        {
            // True when the first image has a non-null キ value or a non-null drawable from
            // getImageDrawable.
            NativeAd.Image image = getFirstImage();
            return (image != null ? ((zzacj) image).キ : null) != null || getImageDrawable() != null;
        }

        @Override
        public boolean hasVideo()
        {
            if (isLoaded()) return true;
            // The video controller is consulted only when isLoaded found no image.
            if (nativeAd != null)
            {
                VideoController videoController = nativeAd.getVideoController();
                if (videoController != null) return videoController.hasVideoContent();
            }
            return false;
        }

        @Override
        public Double getStarRating()
        {
            return nativeAd != null ? nativeAd.getStarRating() : null;
        }

        @Override
        public String getBody()
        {
            String body = null;
            if (nativeAd != null)
            {
                zzaeh unifiedAd = (zzaeh) nativeAd;
                try
                {
                    body = unifiedAd.齃.轣();
                } catch (RemoteException e)
                {
                    CommonUtils.logError(AppContext.getInstance(), "", e);
                }
            }
            return body;
        }

        public final NativeAd.Image getFirstImage()
        {
            // Returns null when there is no ad, no list or an empty list; otherwise it returns the
            // first image.
            List<NativeAd.Image> images = nativeAd != null ? ((zzaeh) nativeAd).軉 : null;
            return images != null && images.size() > 0 ? images.get(0) : null;
        }

        @Override
        public String getHeadline()
        {
            String headline = null;
            if (nativeAd != null)
            {
                zzaeh unifiedAd = (zzaeh) nativeAd;
                try
                {
                    headline = unifiedAd.齃.齂();
                } catch (RemoteException e)
                {
                    CommonUtils.logError(AppContext.getInstance(), "", e);
                }
            }
            return headline;
        }

        public final Drawable getImageDrawable()
        {
            NativeAd.Image image = getFirstImage();
            return image != null ? ((zzacj) image).軉 : null;
        }

        @Override
        public String getAdvertiser()
        {
            CharSequence advertiser = null;
            if (nativeAd != null)
            {
                zzaeh unifiedAd = (zzaeh) nativeAd;
                try
                {
                    advertiser = unifiedAd.齃.鰹();
                } catch (RemoteException e)
                {
                    CommonUtils.logError(AppContext.getInstance(), "", e);
                }
            }
            // Markup in the text is rendered to plain characters, so for example "Tom &amp; Co"
            // becomes "Tom & Co".
            if (advertiser != null)
                return Html.fromHtml(advertiser.toString()).toString();
            return null;
        }

        @Override
        public String getPrice()
        {
            return null;
        }

        @Override
        public String getCallToAction()
        {
            CharSequence callToAction = null;
            if (nativeAd != null)
            {
                zzaeh unifiedAd = (zzaeh) nativeAd;
                try
                {
                    callToAction = unifiedAd.齃.鱒();
                } catch (RemoteException e)
                {
                    CommonUtils.logError(AppContext.getInstance(), "", e);
                }
            }
            // Markup is converted to plain text in the same way as in getAdvertiser.
            if (callToAction != null)
                return Html.fromHtml(callToAction.toString()).toString();
            return null;
        }

        @Override
        public String getMediaLabel()
        {
            String mediaLabel = null;
            if (nativeAd != null)
            {
                zzaeh unifiedAd = (zzaeh) nativeAd;
                try
                {
                    mediaLabel = unifiedAd.齃.龤();
                } catch (RemoteException e)
                {
                    CommonUtils.logError(AppContext.getInstance(), "", e);
                }
            }
            return mediaLabel;
        }

        @Override
        public void loadCoverImage(ImageView imageView)
        {
        }

        @Override
        public void loadMedia(ImageView imageView)
        {
            // The view is made visible even when the drawable is null, which leaves it empty.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(getImageDrawable());
        }

        @Override
        public void loadIcon(ImageView imageView)
        {
            zzacj icon = nativeAd != null ? ((zzaeh) nativeAd).キ : null;
            Drawable drawable = icon != null ? icon.軉 : null;
            // When the ad has no icon drawable, the main image drawable is shown instead.
            imageView.setImageDrawable(drawable != null ? drawable : getImageDrawable());
        }

        @Override
        public String getStore(Context ctx)
        {
            // The label is a fixed string resource and does not come from the ad.
            return ctx.getString(ResourceIds.bl_ad_native_ad);
        }

        @Override
        public void registerContainer(ViewGroup container)
        {
            // Only MediaView containers get the listener; any other container is left as it is.
            if (container instanceof MediaView)
                container.setOnHierarchyChangeListener(new MediaHierarchyListener());
        }

        /**
         * Turns on adjustViewBounds for each ImageView added to a MediaView, so the image keeps
         * its aspect ratio when resized.
         */
        public static final class MediaHierarchyListener implements ViewGroup.OnHierarchyChangeListener
        {
            @Override
            public void onChildViewAdded(View parent, View child)
            {
                if (child instanceof ImageView)
                {
                    ImageView view = (ImageView) child;
                    if (!view.getAdjustViewBounds())
                        view.setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child)
            {
            }
        }

        @Override
        public void registerView(View container, List<View> views)
        {
            if (nativeAd == null) return;
            registered = true;
            if (views != null && views.size() != 0 && container instanceof UnifiedNativeAdView)
            {
                UnifiedNativeAdView containerView = (UnifiedNativeAdView) container;
                adViewRef = new WeakReference<>(containerView);
                boolean hasMedia = false;
                for (View view : views)
                {
                    final int id = view.getId();
                    if (id == AdViewIds.icon) containerView.setIconView(view);
                    else if (id == AdViewIds.title) containerView.setHeadlineView(view);
                    else if (id == AdViewIds.desc) containerView.setBodyView(view);
                    else if (id == AdViewIds.big) { /*Handled later*/ }
                    else if (id == AdViewIds.action) containerView.setCallToActionView(view);
                    else if (id == AdViewIds.price) containerView.setPriceView(view);
                    else if (id == AdViewIds.rating) containerView.setStarRatingView(view);
                    else if (id == AdViewIds.sponsored) view.setOnClickListener(this);
                    else if (id == AdViewIds.media)
                    {
                        if (view instanceof MediaView)
                        {
                            hasMedia = true;
                            final MediaView mediaView = (MediaView) view;
                            mediaViewRef = new WeakReference<>(mediaView);
                            containerView.setMediaView(mediaView);
                        } else view.setVisibility(View.GONE);
                    }
                }
                // The big view becomes the image view only when no MediaView was bound. For
                // example, if the media id belongs to a plain ImageView, that view is hidden,
                // hasMedia stays false, and the big view is used.
                if (!hasMedia)
                {
                    for (View view : views)
                    {
                        final int id = view.getId();
                        if (id == AdViewIds.big) containerView.setImageView(view);
                    }
                }
                // Any exception from binding is swallowed, so the container may end up showing no
                // ad.
                try
                {
                    containerView.setNativeAd(nativeAd);
                } catch (Throwable ignore)
                {
                }
            }
        }

        @Override
        public void setMuted(boolean sure)
        {
            if (adViewRef != null)
            {
                UnifiedNativeAdView containerView = adViewRef.get();
                if (containerView != null && sure)
                {
                    // The media view is detached before destroy, so the container is destroyed
                    // without it still attached.
                    if (mediaViewRef != null)
                        containerView.setMediaView(null);
                    containerView.destroy();
                    containerView.removeAllViews();
                }
                adViewRef.clear();
                adViewRef = null;
            }
            if (mediaViewRef != null)
            {
                MediaView view = mediaViewRef.get();
                if (view != null && sure)
                    view.removeAllViews();
                mediaViewRef.clear();
                mediaViewRef = null;
            }

            registered = false;
        }

        @Override
        public void onClick(View v)
        {
            // Opens the ad-information page in a browser. FLAG_ACTIVITY_NEW_TASK is needed because
            // the view's context may not be an Activity, and a failure such as having no browser
            // is ignored.
            if (v.getId() == AdViewIds.sponsored)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.google.com/ads/preferences/html/mobile-about.html"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                } catch (Exception ignore)
                {
                }
            }
        }
    }
}
