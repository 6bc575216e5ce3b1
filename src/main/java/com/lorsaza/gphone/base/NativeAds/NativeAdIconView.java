/*
 * Chooses a background color from the palette of the icon's bitmap, paints it onto a separate
 * container view, and can play a circular reveal. Each image setter captures the bitmap, but only
 * when the image is a BitmapDrawable, and then calls scheduleUpdate. scheduleUpdate applies the
 * palette at once if the view is laid out, or defers it to the next pre-draw. applyPalette uses up
 * the captured bitmap and remembers the chosen color in backgroundColor. The caller sets
 * container, defaultColor and invertPalette, and no color is applied until container is set.
 */
package com.lorsaza.gphone.base.NativeAds;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Palette.Swatch;
import androidx.palette.graphics.Target;

import java.util.ArrayList;

import unnamed.ColorHelper;
import unnamed.CommonUtils;
import unnamed.DisplayUtils;
import unnamed.PreDrawListener;

public class NativeAdIconView extends AppCompatImageView {
	public NativeAdIconView(Context context) {
		super(context);
	}

	public NativeAdIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAdIconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public static void applyPaletteOf(NativeAdIconView view) {
		view.applyPalette();
	}

	@Override
	public void setBackgroundDrawable(final Drawable background) {
		// Only bitmap-backed drawables can feed a palette; any other drawable clears the bitmap,
		// so applyPalette falls back to the stored or default color.
		bitmap = (background instanceof BitmapDrawable) ? ((BitmapDrawable)background).getBitmap() : null;
		scheduleUpdate();
		super.setBackgroundDrawable(background);
	}

	@Override
	public void setImageBitmap(final Bitmap bm) {
		bitmap = bm;
		scheduleUpdate();
		// Exceptions from the superclass setter are swallowed; the captured bitmap and the
		// scheduled update stay in place either way.
		try {
			super.setImageBitmap(bm);
		} catch (Exception e) {
		}
	}

	@Override
	public void setImageDrawable(final Drawable drawable) {
		bitmap = (drawable instanceof BitmapDrawable) ? ((BitmapDrawable)drawable).getBitmap() : null;
		scheduleUpdate();
		super.setImageDrawable(drawable);
	}
	
	@Override
	public void setImageResource(final int resId) {
		bitmap = null;
		// Resource id 0 means no image, so the bitmap stays null.
		if (resId != 0){
			final Drawable d = AppCompatResources.getDrawable(getContext(), resId);
			if (d instanceof BitmapDrawable)
				bitmap = ((BitmapDrawable)d).getBitmap();
		}
		scheduleUpdate();
		super.setImageResource(resId);
	}

	@Override
	public void setImageURI(final Uri uri) {
		// The superclass loads the URI first, and the resulting drawable is then read back through
		// getDrawable.
		super.setImageURI(uri);
		final Drawable d = getDrawable(); 
		bitmap =  (d instanceof BitmapDrawable) ? ((BitmapDrawable)d).getBitmap() : null;
		scheduleUpdate();
	}

	public final void scheduleUpdate(){
		// When already laid out the palette is applied now; otherwise updatePending makes sure
		// only one pre-draw listener is added until its task has run.
		if (ViewCompat.isLaidOut(this))
			applyPalette();
		else if (!updatePending){
			updatePending = true;
			final Runnable task = new Runnable() {
				@Override
				public void run() {
					applyPalette();
					updatePending = false;
				}
			};
			getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, task));
		}
	}
	
	public final void applyPalette(){
		// Without a container nothing is colored, and the bitmap is kept so a later call can still
		// use it.
		if (null == container)
			return;
		final int newBackgroundColor;
		boolean hasColors = false;
		if (null == bitmap){
			// With no bitmap, the last applied color is kept, or defaultColor if none is stored; a
			// stored 0 counts as unset.
			newBackgroundColor = (0 != backgroundColor ? backgroundColor : defaultColor);
		}else{
			final boolean bk = invertPalette;
			int bgColor = 0;
			// The labeled do-while(false) lets a match jump past the fallback; reaching the end of
			// the block (no match or any throwable) assigns defaultColor.
			search:
			do{
				try{
					final Palette.Builder builder = new Palette.Builder(bitmap);
					builder.maximumColorCount(10);
					final Palette p = builder.generate();
					// The order vibrant, muted, light vibrant sets the priority among swatches.
					final ArrayList<Swatch> swatches = new ArrayList<>();
					final Swatch vibrant = p.getSwatchForTarget(Target.VIBRANT);
					if (vibrant != null)
						swatches.add(vibrant);
					final Swatch muted = p.getMutedSwatch();
					if (muted != null)
						swatches.add(muted);
					final Swatch vibrantLight = p.getSwatchForTarget(Target.LIGHT_VIBRANT);
					if (vibrantLight != null)
						swatches.add(vibrantLight);
					boolean isDark2;
					// First pass: with invertPalette it takes the first dark swatch adjusted by
					// 0.9, otherwise the first non-dark swatch via adjustColorDefault. For
					// example, with invertPalette false, a dark vibrant and a light muted swatch,
					// the muted one wins.
					for (Swatch swatch : swatches) {
						isDark2 = ColorHelper.isDarkColor(swatch.getRgb());
						if (bk){
							if (isDark2){
								bgColor = ColorHelper.adjustColor(swatch.getRgb(), 0.9f);
								break search;
							}
						}else if (!isDark2){
							bgColor = ColorHelper.adjustColorDefault(swatch.getRgb());
							break search;
						}
					}
					// Second pass accepts the opposite brightness, so any available swatch is used
					// when none had the preferred one.
					for (Swatch swatch : swatches) {
						isDark2 = ColorHelper.isDarkColor(swatch.getRgb());
						if (bk){
							if (!isDark2){
								bgColor = ColorHelper.adjustColor(swatch.getRgb(), 0.9f);
								break search;
							}
						}else if (isDark2){
							bgColor = ColorHelper.adjustColorDefault(swatch.getRgb());
							break search;
						}
					}
				}catch(Throwable e){
				}
				bgColor = defaultColor;
			}while(false);
			// Set even when defaultColor was the fallback, so the reveal can run whenever a bitmap
			// was present.
			hasColors = true;
			newBackgroundColor = bgColor;
		}

		backgroundColor = newBackgroundColor;
		// Clearing the bitmap makes later calls without a new image reuse backgroundColor.
		bitmap = null;
		container.setBackgroundColor(newBackgroundColor);
		if (!hasColors)
			return;
		
		// Circular-reveal animation showing the new background color.
		boolean animate = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && 0 != Color.alpha(backgroundColor) &&
			null != container && (container instanceof ViewGroup) && ViewCompat.isAttachedToWindow(container) &&
			Math.max(container.getWidth(), container.getHeight()) >= DisplayUtils.dpToPxInt(100));

		// Animates only on API 21 or later, with a non-transparent color and an attached ViewGroup
		// container whose larger side is at least 100 dp.
		if (animate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			try {
				final ViewGroup vp = (ViewGroup)container;
				if (null != container){
					final int w = vp.getWidth(), h = vp.getHeight();
					final Rect r = new Rect();
					// The icon's bounds relative to the container center the reveal on the icon.
					CommonUtils.computeRelativeRect(vp, this, r);
					final int cx = r.centerX();
					final int cy = r.centerY();
					// The reveal starts from a third of the icon's smaller side.
					final float startRadius = Math.min(r.width(), r.height()) / 3f;
					// Distance to the farthest corner: with w=300, h=100 and the center at 50,50
					// this is hypot(250, 50), about 255.
					final float endRadius = (float) Math.hypot(cx <= w / 2f ? w - cx : cx, cy <= h / 2f ? h - cy : cy);
					final Animator revealAnimator = ViewAnimationUtils.createCircularReveal(vp, cx, cy, startRadius, endRadius);
					revealAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
					revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
					revealAnimator.start();
				}
			} catch (Exception e) {
			}
	}

	/**
	 * View whose background gets the chosen color; it must be set before any color is applied.
	 */
	public View container;
	public Bitmap bitmap;
	/**
	 * Last applied color, reused when no bitmap is available.
	 */
	public int backgroundColor;
	/**
	 * Fallback color when no swatch is found or no color was applied yet.
	 */
	public int defaultColor;
	/**
	 * When true, dark swatches are preferred and adjusted by 0.9; otherwise light swatches through
	 * adjustColorDefault.
	 */
	public boolean invertPalette;
	/**
	 * True while a deferred pre-draw update is queued.
	 */
	public boolean updatePending;
}
