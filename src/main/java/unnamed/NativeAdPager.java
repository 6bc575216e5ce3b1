/*
 * Shows one native ad in a fragment whose root view serves as the ad container. When the fragment
 * begins while its helper reports it visible, it shows a progress view and creates an AdLoader2,
 * which calls back through Populate. A delivered ad is drawn by showAd, while a null ad falls back
 * to a placeholder item. The loader, current ad and view holder are shared state that
 * destroyAdViews releases when the view is destroyed and on finish. A restored flag, saved under
 * "stsa", stops both loading and showing. The theme background colour and tablet flag read in
 * onCreate style the ad icon.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorsaza.gphone.base.NativeAds.NativeAdIconView;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Locale;

public abstract class NativeAdPager extends LifecycleFragment implements ItemPopulator {
    public boolean isTablet;
    public int backgroundColor;
    /**
     * The placeholder is created on the first null ad and reused after that.
     */
    public ActionItem placeholderAd;
    public NativeAdViewHolder2 adViewHolder;
    public AdListener adListener;
    public View progressView;
    public AdLoader2 adLoader;
    public NativeAd2 currentAd;
    /**
     * When true, onBegin starts no loader and Populate ignores delivered ads; only the null-ad
     * path still runs.
     */
    public boolean restored;

    @Override
    public final void Populate(int index, View container, NativeAd2 nativeAd) {
        if (nativeAd == null) {
            if (placeholderAd == null) {
                placeholderAd = new FilteredMenuActivity.SettingsMenuItem();
            }
            if (placeholderAd != null) {
                showAd(placeholderAd);
            }
            if (adLoader != null && adListener != null) {
                // Failure is reported only when both the loader and the listener exist. After
                // destroyAdViews the loader is null, so nothing is reported.
                adListener.onAdFailedToLoad(adLoader.currentType);
            }
            return;
        }
        if (restored) return;

        if (adListener != null) adListener.onAdLoaded();
        showAd(nativeAd);
        if (adListener != null) adListener.onAdOpened();

        onAdShown();
    }

    public abstract void onAdShown();

    @Override
    public final void onDestroyView() {
        // destroyAdViews runs first, so the loader and current ad are released before the
        // superclass handles view destruction.
        destroyAdViews();
        super.onDestroyView();
    }

    @Override
    public void onBegin() {
        // markStarted runs even when restored or not visible, so the helper records the start
        // whether or not an ad is requested.
        helper.markStarted();
        if (restored) return;
        if (helper.visible) {
            Context context = requireContext();
            // A load starts only when no loader exists. destroyAdViews clears adLoader, so a later
            // onBegin can start a fresh one.
            if (adLoader == null) {
                ViewGroup ads = getAdContainer();
                if (ads != null) {
                    // getAdContainer has already removed every child, so the progress view is the
                    // only child until showAd empties the container again.
                    ads.addView(progressView);
                }
                // The holder is created before the loader because showAd throws without it, and
                // the loader starts loading inside its constructor.
                adViewHolder = new NativeAdViewHolder2();
                ArrayList<Integer> list = new ArrayList<>();
                // The list is new and empty, so 5 is always added, giving the one-entry sequence
                // [5].
                if (list.indexOf(5) < 0) {
                    list.add(5);
                }
                // Results come back to this fragment through Populate. No test-id array is passed.
                adLoader = new AdLoader2(context, "YOUR_AD_UNIT_ID", null, list, this);
            }
        }
    }

    /**
     * Each step checks for null, so a repeated call only clears adViewHolder and empties the
     * container again.
     */
    public final void destroyAdViews() {
        if (adLoader != null) {
            adLoader.releaseAll();
            adLoader = null;
        }
        if (currentAd != null) {
            // The listener hears onAdClosed before the ad is muted, unmuted and destroyed.
            if (adListener != null) adListener.onAdClosed();
            currentAd.setMuted(true);
            NativeAdViewHolder2 holder = adViewHolder;
            NativeAd2 nativeAd = currentAd;
            if (holder == null) throw new NullPointerException();
            nativeAd.setMuted(false);
            currentAd.Destroy();
            currentAd = null;
        }
        adViewHolder = null;
        // This call is made only to remove every child from the fragment's root view; its return
        // value is discarded.
        getAdContainer();
    }

    @Override
    public void onFinish() {
        destroyAdViews();
        super.onFinish();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Only the restored flag is saved, and onCreate reads it back from the same key.
        out.putBoolean("stsa", restored);
    }

    /**
     * Every call empties the root view, so callers get a blank container. It returns null when the
     * fragment has no view.
     */
    public final ViewGroup getAdContainer() {
        ViewGroup ads = (ViewGroup) getView();
        if (ads == null) return null;
        ads.removeAllViews();

        return ads;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The layout is inflated without attaching; the returned root becomes the fragment's view.
        ViewGroup adParent = (ViewGroup) inflater.inflate(
            ResourceIds4.ad_native_pager_container, container, false);
        // The progress view is looked up once here and later placed into the emptied container by
        // onBegin.
        progressView = CommonUtils.findViewByIdSafe(adParent, AdViewIds.progress);
        return adParent;
    }

    /**
     * Replaces whatever the container holds with a freshly inflated ad card and binds each
     * available view to nativeAd. adViewHolder must be set, otherwise NullPointerException is
     * thrown. If the fragment has no view, it returns without changing currentAd.
     */
    public final void showAd(NativeAd2 nativeAd) {
        ViewGroup ads = getAdContainer();
        if (ads == null) return;

        NativeAd2 prevAd = currentAd;
        // A previous ad is unmuted and the listener hears onAdClosed. On a first show, the
        // incoming ad is unmuted instead.
        if (prevAd != null) {
            if (adViewHolder == null) throw new NullPointerException();
            prevAd.setMuted(false);
            if (adListener != null) adListener.onAdClosed();
        } else {
            if (adViewHolder == null) throw new NullPointerException();
            nativeAd.setMuted(false);
        }
        // currentAd is set before inflation, so it is replaced even when the panel lookup below
        // fails and nothing gets bound.
        currentAd = nativeAd;
        Context context = requireContext();
        LayoutInflater in = LayoutInflater.from(context);
        in.inflate(ResourceIds4.ad_native_pager_unified, ads, true);
        ViewGroup innerPanel = (ViewGroup) CommonUtils.findViewByIdSafe(ads, AdViewIds.ad_panel);
        // Without an ad_panel in the inflated layout, no views are bound or registered.
        if (innerPanel != null) {
            in.inflate(ResourceIds4.ad_native_pager, innerPanel, true);

            NativeAdViewHolder2 holder = adViewHolder;
            // The holder is refilled on every show because the card views are new each time.
            holder.panel = innerPanel;
            holder.innerPanel = CommonUtils.findViewByIdSafe((View) holder.panel, AdViewIds.ad_panel_inner);
            holder.icon = (ImageView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.icon);
            holder.title = (TextView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.title);
            holder.action = (TextView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.action);
            holder.choice = (TextView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.choice);
            holder.choiceIcon = (ImageView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.choice_icon);
            holder.sponsored = (TextView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.sponsored);
            holder.actionPanel = CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.action_panel);
            holder.desc = (TextView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.desc);
            holder.price = (TextView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.price);
            holder.store = (TextView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.store);
            holder.bigImage = (ImageView) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.big);
            holder.ratingBar = (RatingBar) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.rating);
            holder.mediaContainer = (ViewGroup) CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.media);
            View logo = CommonUtils.findViewByIdSafe(holder.panel, AdViewIds.icon);
            int color = backgroundColor;
            boolean isTablet = this.isTablet;
            // The icon view must be a NativeAdIconView. It receives the container, the theme
            // background colour from onCreate and the tablet flag as invertPalette before
            // scheduling its update.
            NativeAdIconView aiv = (NativeAdIconView) logo;
            aiv.container = ads;
            aiv.defaultColor = color;
            aiv.invertPalette = isTablet;
            aiv.scheduleUpdate();
            NativeAdViewHolder2 holder2 = adViewHolder;
            NativeAd2 nativeAd2 = currentAd;

            holder2.panel.setVisibility(View.VISIBLE);
            boolean isExpired = nativeAd2.isExpired();
            // The choice text and its icon show the price and cover image only when isExpired
            // returns true; otherwise both are gone.
            if (isExpired) {
                holder2.choice.setText(nativeAd2.getPrice());
                holder2.choice.setVisibility(View.VISIBLE);
                nativeAd2.loadCoverImage(holder2.choiceIcon);
                holder2.choiceIcon.setVisibility(View.VISIBLE);
            } else {
                holder2.choice.setVisibility(View.GONE);
                holder2.choiceIcon.setVisibility(View.GONE);
            }
            if (holder2.sponsored != null) {
                TextView tv = holder2.sponsored;
                String store = nativeAd2.getStore(tv.getContext());
                // A null or empty store string hides the sponsored label.
                if (TextUtils.isEmpty(store))
                    tv.setVisibility(View.GONE);
                else {
                    tv.setText(store);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            if (holder2.bigImage != null) {
                boolean loaded = nativeAd2.isLoaded();
                // An unloaded ad leaves bigImage INVISIBLE, so it keeps its layout space, and
                // clears any drawable left from a previous ad.
                if (loaded) {
                    holder2.bigImage.setVisibility(View.VISIBLE);
                    holder2.bigImage.setAlpha(1.f);
                    nativeAd2.loadMedia(holder2.bigImage);
                } else {
                    holder2.bigImage.setVisibility(View.INVISIBLE);
                    holder2.bigImage.setImageDrawable(null);
                }
            }
            boolean rating2 = nativeAd2.hasVideo();
            ViewGroup mc = holder2.mediaContainer;
            if (mc != null) {
                // Old media views are removed on every show, before the video check.
                mc.removeAllViews();
                if (rating2) {
                    holder2.mediaContainer.setVisibility(View.VISIBLE);
                    nativeAd2.registerContainer(holder2.mediaContainer);
                    if (holder2.bigImage != null
                        && holder2.bigImage.getVisibility() == View.VISIBLE) {
                        // With video present, a visible still image stays behind it at alpha 0.2
                        // instead of the 1.0 set above.
                        holder2.bigImage.setAlpha(.2f);
                    }
                } else {
                    holder2.mediaContainer.setVisibility(View.GONE);
                }
            }
            String label = nativeAd2.getMediaLabel();
            // An empty label hides the action text and its panel. Otherwise the label is
            // upper-cased in the default locale; under an English locale "install" becomes
            // "INSTALL".
            if (TextUtils.isEmpty(label)) {
                View view = holder2.actionPanel;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                holder2.action.setVisibility(View.GONE);
            } else {
                View view = holder2.actionPanel;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                holder2.action.setVisibility(View.VISIBLE);
                String labelUpper = label.toUpperCase(Locale.getDefault());
                holder2.action.setText(labelUpper);
            }
            nativeAd2.loadIcon(holder2.icon);
            // The mapping is call-to-action to title, advertiser to desc, headline to price and
            // body to store. desc, price and store may be absent from the layout and are then
            // skipped.
            holder2.title.setText(nativeAd2.getCallToAction());
            if (holder2.desc != null)
                holder2.desc.setText(nativeAd2.getAdvertiser(), TextView.BufferType.SPANNABLE);
            if (holder2.price != null) holder2.price.setText(nativeAd2.getHeadline());
            if (holder2.store != null) holder2.store.setText(nativeAd2.getBody());
            if (holder2.ratingBar != null) {
                // A null star rating hides the bar rather than showing zero stars.
                Double rating = nativeAd2.getStarRating();
                if (rating != null) {
                    holder2.ratingBar.setVisibility(View.VISIBLE);
                    holder2.ratingBar.setRating(rating.floatValue());
                } else {
                    holder2.ratingBar.setVisibility(View.GONE);
                }
            }
            ArrayList<View> clickables = new ArrayList<>();
            // The views are first set non-clickable. clickables then collects the views that are
            // passed to registerView along with the panel.
            holder2.panel.setClickable(false);
            holder2.icon.setClickable(false);
            holder2.title.setClickable(false);
            holder2.action.setClickable(false);
            holder2.choice.setClickable(false);
            holder2.choiceIcon.setClickable(false);
            holder2.sponsored.setClickable(false);
            clickables.add(holder2.icon);
            clickables.add(holder2.title);
            clickables.add(holder2.action);
            if (holder2.desc != null) clickables.add(holder2.desc);
            // Only one media view is listed: the video container when video is showing, otherwise
            // a visible big image.
            if (rating2 & holder2.mediaContainer != null
                && holder2.mediaContainer.getVisibility() == View.VISIBLE) {
                holder2.mediaContainer.setClickable(false);
                clickables.add(holder2.mediaContainer);
            } else if (holder2.bigImage != null
                && holder2.bigImage.getVisibility() == View.VISIBLE) {
                holder2.bigImage.setClickable(false);
                clickables.add(holder2.bigImage);
            }
            // The choice views are listed under the same isExpired condition that made them
            // visible.
            if (nativeAd2.isExpired()) {
                clickables.add(holder2.choice);
                clickables.add(holder2.choiceIcon);
            } else {
                holder2.choice.setClickable(false);
                holder2.choiceIcon.setClickable(false);
            }
            clickables.add(holder2.sponsored);
            if (holder2.price != null) clickables.add(holder2.price);
            if (holder2.store != null) clickables.add(holder2.store);
            if (holder2.ratingBar != null) clickables.add(holder2.ratingBar);
            nativeAd2.registerView(holder2.panel, clickables);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        adListener = null;
        Context context = requireContext();
        // isTablet and backgroundColor are read once here and applied to the ad icon view in
        // showAd.
        isTablet = ThemeUtils.isTabletDevice(context);
        backgroundColor = ThemeUtils.getThemeColor(context, android.R.attr.windowBackground, 0);
        // restored takes the stored flag only when the fragment is recreated from saved state; a
        // fresh fragment keeps false.
        if (savedState != null) restored = savedState.getBoolean("stsa");
    }

    /** The views of the ad card. */
    public static final class NativeAdViewHolder2 {
        public ViewGroup panel;
        public View innerPanel;
        public ImageView icon;
        public TextView title;
        public TextView action;
        public TextView choice;
        public ImageView choiceIcon;
        public TextView sponsored;
        public View actionPanel;
        public TextView desc;
        public TextView price;
        public TextView store;
        public ImageView bigImage;
        public RatingBar ratingBar;
        public ViewGroup mediaContainer;
    }

    public static final class AdLoader2 extends BaseAdLoader {
        /**
         * resolveUnitId returns this id for every source and ordinal.
         */
        public final String adUnitId;

        public AdLoader2(Context context, String adUnitId, String[] testIds, ArrayList<Integer> seq, ItemPopulator host) {
            super(context, testIds, false, 0, host);
            this.adUnitId = adUnitId;
            // If the base constructor left dirty set, no sequence is installed and no load starts.
            if (dirty) return;
            sequence = seq;
            sequencePos = 0;
            // Loading starts at sequence position 0 inside the constructor, before the caller has
            // stored the returned loader.
            loadNext();
        }

        @Override
        public String resolveUnitId(Context context, Class<?> adSource, int ordinal) {
            return adUnitId;
        }
    }
}
