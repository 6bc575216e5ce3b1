/*
 * Keeps an ImageView from re-running layout when its image is swapped. Each image setter raises
 * imageUpdating around the super call, and requestLayout ignores requests while the flag is set,
 * so the view keeps its measured size; only layout requests are blocked.
 */
package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class blFixedSizeImageView extends AppCompatImageView {

	/**
	 * Suppresses layout requests while the image is being replaced
	 */
	public boolean imageUpdating;

	public blFixedSizeImageView(Context context) {
		// Delegates to the two-argument constructor.
		this(context, null);
	}

	public blFixedSizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public blFixedSizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void requestLayout() {
		// Layout requests from other sources pass through when no image setter is running.
		if(!imageUpdating) {
			super.requestLayout();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The flag is cleared right after super returns, so only requests made during the swap are
		// dropped.
		imageUpdating = true;
		super.setImageDrawable(drawable);
		imageUpdating = false;
	}

	@Override
	public void setImageResource(int resId) {
		imageUpdating = true;
		super.setImageResource(resId);
		imageUpdating = false;
	}

	@Override
	public void setImageURI(Uri uri) {
		imageUpdating = true;
		super.setImageURI(uri);
		imageUpdating = false;
	}

}
