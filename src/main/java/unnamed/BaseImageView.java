package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose subclass sets the final measured size: after the normal measure pass,
 * measureBounded gets the measured width and height and the two measure modes.
 */
public abstract class BaseImageView extends AppCompatImageView {
	public BaseImageView(Context context) {
		super(context);
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureBounded(getMeasuredWidth(), getMeasuredHeight(),
				View.MeasureSpec.getMode(widthMeasureSpec), View.MeasureSpec.getMode(heightMeasureSpec));
	}

	/** Sets the measured size (setMeasuredDimension) from the measured width and height. */
	public abstract void measureBounded(int width, int height, int widthMode, int heightMode);
}
