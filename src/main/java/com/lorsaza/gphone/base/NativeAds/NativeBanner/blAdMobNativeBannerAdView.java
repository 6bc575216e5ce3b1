/*
 * Shows an AdMob unified native ad as a banner inside this FrameLayout. LoadAd stores the listener
 * and the size in dp, then creates a NativeBannerAdLoader, passing itself as the populator; the
 * loader's constructor starts loading right away. Populate receives either an ad or null. For an
 * ad, it inflates a small or large layout chosen by height, fills and registers the views, applies
 * optional NativeAdConfig colors, and then notifies the listener. Destroy notifies the listener,
 * then releases the listener, loader and ad in that order.
 */
package com.lorsaza.gphone.base.NativeAds.NativeBanner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.lorsaza.gphone.base.NativeAds.NativeAdIconView;
import com.lorsaza.gphone.base.widget.blBoundedTileHorzImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AdController;
import unnamed.AdViewIds;
import unnamed.BaseAdLoader;
import unnamed.CommonUtils;
import unnamed.DisplayUtils;
import unnamed.DrawableIds4;
import unnamed.ItemPopulator;
import unnamed.NativeAd2;
import unnamed.NativeAdConfig;
import unnamed.ProgressListener;
import unnamed.ResourceIds4;

@Keep
public final class blAdMobNativeBannerAdView extends FrameLayout implements AdController, ItemPopulator {
	/**
	 * Heights of 250 dp or more select the large layout and disable full width; a 50 dp banner
	 * uses the small layout.
	 */
	public static boolean _IsMultimediaAdSize(final int heightInDp) {
		return heightInDp >= 250; //250及以上的广告格式，支持多媒体
	}

	/**
	 * Loader that resolves the same stored unit id for every class and sequence index.
	 */
	public static final class NativeBannerAdLoader extends BaseAdLoader {
		public NativeBannerAdLoader(final Context context, final String adUnitId,
		   final String[] keywords, final boolean isFullWidth,
		   final ArrayList<Integer> sequence, final ItemPopulator populator,
		   final ProgressListener callback) {
			super(context, keywords, isFullWidth, 0, populator);
			this.adUnitId = adUnitId;
			// If the superclass constructor left the inherited dirty flag set, no sequence is
			// stored and no load starts.
			if (dirty)
				return;
			this.sequence = sequence;
			sequencePos = 0;
			loadNext();
		}
		
		/**
		 * Steps sequencePos back by one, not below zero, and calls loadNext again; does nothing
		 * while dirty.
		 */
		public void reload(){if (dirty) return; if (sequencePos > 0) --sequencePos; loadNext();}
		@Override
		public String resolveUnitId(final Context context, final Class<?> clsObj, final int sequenceIndex){
			return adUnitId;
		}
		
		public final String adUnitId;
	}

	public AdListener m_oListener;
	/**
	 * Size in dp as passed to LoadAd; the width may be MATCH_PARENT.
	 */
	public int m_nAdWInDp, m_nAdHInDp;
	/**
	 * Set only by the two-string constructor when both strings are non-null; when it is null,
	 * Populate skips all theming.
	 */
	public NativeAdConfig m_cfg;
	public NativeBannerAdLoader m_oAdLoader;
	public NativeAd2 m_oNativeAd;

	public blAdMobNativeBannerAdView(Context context) {
		this(context, (String)null, (String)null);
	}

	public blAdMobNativeBannerAdView(Context context, String name, String val) {
		super(context);
		if (null != name && null != val)
			m_cfg = new NativeAdConfig(name, val);
	}

	public blAdMobNativeBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public blAdMobNativeBannerAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public blAdMobNativeBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Each member is nulled after release, so a second Destroy call does nothing.
	 */
	@Override public void Destroy(){
		if (null != m_oListener){
			m_oListener.onAdLeftApplication();
			m_oListener = null;
		}
		if (null != m_oAdLoader){
			m_oAdLoader.releaseAll();
			m_oAdLoader = null;
		}
		if (null != m_oNativeAd){
			m_oNativeAd.setMuted(true);
			m_oNativeAd.Destroy();
			m_oNativeAd = null;
		}
	}
	@Override public void Pause(){}
	@Override public void Resume(){}
	@Override public void LoadAd(final Context context, final String adUnitId,
		final int adWidthInDp, final int adHeightInDp, final String[] keywords,
		final AdListener listener){
		m_oListener = listener;
		m_nAdWInDp = adWidthInDp; m_nAdHInDp = adHeightInDp;
		// For example, width MATCH_PARENT with height 50 gives true, while height 300 gives false.
		final boolean fullWidth = !_IsMultimediaAdSize(adHeightInDp) && m_nAdWInDp == ViewGroup.LayoutParams.MATCH_PARENT;
		final ArrayList<Integer> lst = new ArrayList<>();
		// The sequence handed to the loader ends up with the single entry 5.
		final int vid = 5;
		if (lst.indexOf(vid) < 0) lst.add(vid);
		// The loader begins loading inside its constructor, so the listener and size must already
		// be stored above.
		m_oAdLoader = new NativeBannerAdLoader(context, adUnitId, keywords, fullWidth, lst, this, null);
	}
	@Override public void Populate(final int sequenceIndex, final View oView, final NativeAd2 nativeAd){
		// A null ad reports failure with the loader's currentType as the code, and only when both
		// listener and loader exist.
		if (null == nativeAd){
			// The ad failed to load. Call your failure handler.
			if (null != m_oListener && null != m_oAdLoader)
				m_oListener.onAdFailedToLoad(m_oAdLoader.currentType);
			return;
		}

		final Context context = getContext();
		m_oNativeAd = nativeAd;
		// Unmuted while shown; Destroy mutes it again before destroying it.
		m_oNativeAd.setMuted(false);
		// Any earlier ad view is removed, so a new ad replaces the old one.
		removeAllViews();
		UnifiedNativeAdView oUnifiedNativeAdView = new UnifiedNativeAdView(context);
		LayoutInflater.from(context).inflate(_IsMultimediaAdSize(m_nAdHInDp) ? ResourceIds4.ad_native_banner_large : ResourceIds4.ad_native_banner, oUnifiedNativeAdView, true);

		final ViewGroup panel = (ViewGroup) CommonUtils.findViewByIdSafe(oUnifiedNativeAdView,AdViewIds.ad_panel_inner);
		ViewGroup.LayoutParams lp = panel.getLayoutParams();
		// A fixed width is converted to px and centered horizontally, keeping the existing
		// vertical gravity bits; the height is always applied from dp.
		if (m_nAdWInDp != ViewGroup.LayoutParams.MATCH_PARENT) {
			lp.width = DisplayUtils.dpToPxInt(m_nAdWInDp);
			if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams)lp).gravity = (((FrameLayout.LayoutParams)lp).gravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
		}
		lp.height = DisplayUtils.dpToPxInt(m_nAdHInDp);
		panel.setLayoutParams(lp);

		final TextView title = (TextView)CommonUtils.findViewByIdSafe(oUnifiedNativeAdView, AdViewIds.title);
		final TextView desc = (TextView)CommonUtils.findViewByIdSafe(oUnifiedNativeAdView,AdViewIds.desc);
		final Button action = (Button)CommonUtils.findViewByIdSafe(oUnifiedNativeAdView,AdViewIds.action);
		final NativeAdIconView icon = (NativeAdIconView)CommonUtils.findViewByIdSafe(oUnifiedNativeAdView,AdViewIds.icon);
		final TextView tvMark = (TextView)CommonUtils.findViewByIdSafe(oUnifiedNativeAdView,AdViewIds.sponsored);
		final TextView choice_text = (TextView)CommonUtils.findViewByIdSafe(oUnifiedNativeAdView,AdViewIds.choice);
		final ImageView choice_icon = (ImageView)CommonUtils.findViewByIdSafe(oUnifiedNativeAdView,AdViewIds.choice_icon);
		final ImageView big = (ImageView)CommonUtils.findViewByIdSafe(oUnifiedNativeAdView,AdViewIds.big);
		final ViewGroup media = (ViewGroup)CommonUtils.findViewByIdSafe(oUnifiedNativeAdView,AdViewIds.media);
		if (null != big){
			// The big image is shown only when the ad is both loaded and overridden; otherwise it
			// is cleared and hidden.
			final boolean hasBig = nativeAd.isLoaded() && nativeAd.isOverridden();
			if (hasBig){				
				if (big instanceof blBoundedTileHorzImageView){
					// Height minus 15, minus the icon height in dp, minus 8: with 250 dp and a 48
					// dp icon, 179 dp bounds the tiled image.
					final int reservedWidth = m_nAdHInDp - 15 - DisplayUtils.pxToDpRounded(icon.getLayoutParams().height) - 8;
					final blBoundedTileHorzImageView x = (blBoundedTileHorzImageView)big;
					x.boundedHeight = DisplayUtils.dpToPxInt(reservedWidth);
					x.requestLayout();
				}
				nativeAd.loadMedia(big);
				big.setVisibility(View.VISIBLE);
				big.setAlpha(1f);
			}else{
				big.setImageDrawable(null);
				big.setVisibility(View.GONE);
			}
		}
		if (null != media){
			// When a video is present the media container is registered and the big image is
			// dimmed behind it.
			if (nativeAd.hasVideo()){
				media.setVisibility(VISIBLE);
				nativeAd.registerContainer(media);
				if (null != big && big.getVisibility() == View.VISIBLE)
					big.setAlpha(0.2f); // dim the big image while a video is shown
			}else
				media.setVisibility(GONE);
		}
		// When isExpired is true, the choice text shows getPrice and the choice icon loads the
		// cover image; otherwise both are hidden.
		if (nativeAd.isExpired()){
			choice_text.setText(nativeAd.getPrice());
			choice_text.setVisibility(VISIBLE);
			nativeAd.loadCoverImage(choice_icon);
			choice_icon.setVisibility(VISIBLE);
		}else{
			choice_text.setVisibility(GONE);
			choice_icon.setVisibility(GONE);
		}
		nativeAd.loadIcon(icon);
		if (null != title)
			title.setText(nativeAd.getCallToAction());
		if (null != desc)
			desc.setText(nativeAd.getAdvertiser());
		final String mediaLabel = nativeAd.getMediaLabel();
		// Upper-cased in the default locale; a null label sets null text.
		action.setText(null == mediaLabel ? null : mediaLabel.toUpperCase(Locale.getDefault()));
		// Media is made clickable when visible, otherwise the big image when visible; the choice
		// views join only when isExpired is true, and are otherwise made non-clickable.
		final ArrayList<View> oClickableViews = new ArrayList<>(16);
		oClickableViews.add(icon);
		if (title != null) oClickableViews.add(title);
		if (desc != null) oClickableViews.add(desc);
		oClickableViews.add(action);
		oClickableViews.add(tvMark);
		if (null != media && media.getVisibility() == VISIBLE){
			oClickableViews.add(media);
		}else if (null != big && big.getVisibility() == VISIBLE){
			oClickableViews.add(big);
		}
		if (nativeAd.isExpired()){
			oClickableViews.add(choice_text);
			oClickableViews.add(choice_icon);
		}else{
			choice_text.setClickable(false);
			choice_icon.setClickable(false);
		}
		nativeAd.registerView(oUnifiedNativeAdView, oClickableViews);

		//config.
		if (null != m_cfg){
			// A light theme gets the light holo item background behind the title and description;
			// otherwise the dark one.
			final int btnTheme = m_cfg.lightTheme ? DrawableIds4.abc_item_background_holo_light : DrawableIds4.abc_item_background_holo_dark;
			panel.setBackgroundColor(m_cfg.backgroundColor);
			if (null != title){
				title.setTextColor(m_cfg.titleColor);
				title.setBackground(ContextCompat.getDrawable(context, btnTheme));
			}
			if (null != desc){
				desc.setTextColor(m_cfg.descColor);
				desc.setBackground(ContextCompat.getDrawable(context, btnTheme));
			}
			// The panel becomes the icon's palette container, with the config background as
			// default and lightTheme selecting dark swatches, so an applied palette replaces the
			// color set on the panel above.
			if (m_cfg.useIconPalette){
				icon.container = panel;
				icon.defaultColor = m_cfg.backgroundColor;
				icon.invertPalette = m_cfg.lightTheme;
				icon.scheduleUpdate();
			}
			choice_text.setTextColor(m_cfg.choiceColor);
			if (null != tvMark)
				tvMark.setTextColor(m_cfg.sponsoredColor);

			action.setTextColor(m_cfg.buttonTextColor);
			// The button tint is applied only to AppCompatButton instances.
			if (action instanceof AppCompatButton)
				ViewCompat.setBackgroundTintList(action, ColorStateList.valueOf(m_cfg.buttonColor));
		}

		addView(oUnifiedNativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

		// onAdLoaded fires only after the ad view has been added.
		if (null != m_oListener)
			m_oListener.onAdLoaded();
	}
}
