/*
 * Holds the icon and title views of one promo-ad entry. bind fills them from a PromoAd and chooses
 * which views respond to clicks. A click opens the market listing for the ad's package, using the
 * slot and category given at construction and the label "cta".
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

public final class NativeAdViewHolder implements View.OnClickListener
{
	public View mRootView;
	public ImageView mIcon;
	public TextView mTitle;
	public PromoAdProvider.PromoAd mNativeAd;
	public String ADSLOT_ID;
	public String CATEGORY_NAME;

	/**
	 * Looks up the icon, title and inner panel under rootView. The ad starts as null, so clicks do
	 * nothing until bind is called.
	 */
	public NativeAdViewHolder(View rootView, String adSlotId, String categoryName)
	{
		ADSLOT_ID = adSlotId;
		CATEGORY_NAME = categoryName;
		mRootView = rootView;
		mIcon = (ImageView) CommonUtils.findViewByIdSafe(rootView, HadIds.icon);
		mTitle = (TextView) CommonUtils.findViewByIdSafe(rootView, HadIds.title);
		CommonUtils.findViewByIdSafe(rootView, HadIds.panel_inner);
		mNativeAd = null;
	}

	@Override
	public void onClick(View view)
	{
		view.getId();
		// Ignores clicks that arrive before any ad has been bound.
		if (mNativeAd == null)
			return;
		PromoAdProvider.openMarketAd(view.getContext(), ADSLOT_ID, CATEGORY_NAME, "cta", mNativeAd.app.packageName);
	}

	public void bind(PromoAdProvider.PromoAd nativeAd, PromoAdProvider promoAd, boolean supportTinting)
	{
		mNativeAd = nativeAd;
		promoAd.context.getResources().getColor(HadColors.had_native_action_normal_bg_light);
		Context context = promoAd.context;
		// Rejects a null ad before any view is touched; mNativeAd has already been set to it,
		// though.
		if (nativeAd == null)
			throw new NullPointerException();

		// Icon palette is generated but its result is not used
		Drawable paletteIcon = null;
		try
		{
			paletteIcon = ContextCompat.getDrawable(context, nativeAd.app.drawableId);
		}
		catch (Error e)
		{
		}
		if (paletteIcon instanceof BitmapDrawable)
		{
			try
			{
				Palette.from(((BitmapDrawable) paletteIcon).getBitmap()).generate().getDominantSwatch();
			}
			catch (Throwable e)
			{
			}
		}
		int titleColor = promoAd.context.getResources().getColor(HadColors.had_native_title_light);

		Drawable icon = null;
		// If loading the drawable throws an Error, icon stays null and the image view is cleared.
		try
		{
			icon = ContextCompat.getDrawable(mIcon.getContext(), nativeAd.app.drawableId);
		}
		catch (Error e)
		{
		}
		mIcon.setImageDrawable(icon);
		mTitle.setText(nativeAd.app.blurb);
		if (supportTinting)
			mTitle.setTextColor(titleColor);

		// With tinting, only the icon and title take clicks. Without it, the whole root view does.
		if (supportTinting)
		{
			mIcon.setOnClickListener(this);
			mTitle.setOnClickListener(this);
		}
		else
		{
			mRootView.setOnClickListener(this);
		}
	}


}
