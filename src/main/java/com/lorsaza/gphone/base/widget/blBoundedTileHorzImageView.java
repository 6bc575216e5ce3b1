package com.lorsaza.gphone.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.BaseImageView;
import unnamed.DisplayUtils;
import com.lorsaza.gphone.uninstaller.R;

/**
 * Draws the drawable as a horizontal row of scaled tiles. The centred tile is opaque and the
 * others use alpha 160. The fixed scale type and the bounded measuring keep this layout.
 */
public class blBoundedTileHorzImageView extends BaseImageView {

    public blBoundedTileHorzImageView(Context context) {
        super(context);
        readAttributes(null);
    }

    public blBoundedTileHorzImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public blBoundedTileHorzImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        // drawTileRow changes the drawable's alpha, which invalidates it. drawing suppresses those
        // calls, so one draw does not schedule another.
        if (!drawing) {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        updateScale();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        updateScale();
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        super.setImageURI(uri);
        updateScale();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Anything thrown while drawing is swallowed instead of crashing the view.
        try {
            drawTiles(canvas);
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        final boolean ret = super.setFrame(l, t, r, b);
        // The scale is recomputed only when the frame actually changed.
        if (ret) {
            updateScale();
        }
        return ret;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale();
    }

    public int contentWidth;
    public int contentHeight;
    public Matrix matrix;
    public int drawableWidth;
    public int drawableHeight;
    public float scale;
    public Paint paint;
    public boolean drawing;

    public final void updateScale() {
        // matrix is null until readAttributes runs, so earlier calls return without computing a
        // scale.
        if (null == matrix) {
            return;
        }

        int dw = 0;
        int dh = 0;
        final Drawable drawable = getDrawable();

        if (null == drawable) {
            return;
        }
        // For bitmaps, the bitmap's own pixel size is used instead of the intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            final Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            if (null != bmp) {
                dw = bmp.getWidth();
                dh = bmp.getHeight();
            } else {
                dw = drawable.getIntrinsicWidth();
                dh = drawable.getIntrinsicHeight();
            }
        } else {
            dw = drawable.getIntrinsicWidth();
            dh = drawable.getIntrinsicHeight();
        }

        final int cw = getWidth() - getPaddingLeft() - getPaddingRight();
        final int ch = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is recomputed when neither the drawable size nor the content size changed.
        if (dw == drawableWidth && dh == drawableHeight &&
                cw == contentWidth && ch == contentHeight) {
            return;
        }

        drawableWidth = dw;
        drawableHeight = dh;
        contentWidth = cw;
        contentHeight = ch;
        // image content must fit view
        scale = Math.min(contentWidth / (float) drawableWidth,
                contentHeight / (float) drawableHeight);
    }

    public final void readAttributes(AttributeSet attrs) {
        contentWidth = 0;
        contentHeight = 0;
        matrix = new Matrix();
        drawableWidth = 0;
        drawableHeight = 0;
        scale = 1.0f;
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        if (null != attrs) {
            final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BoundedView);
            boundedWidth = ta.getDimensionPixelSize(R.styleable.BoundedView_boundedWidth, 0);
            boundedHeight = ta.getDimensionPixelSize(R.styleable.BoundedView_boundedHeight, 0);
            ta.recycle();
        } else {
            boundedWidth = 0;
            boundedHeight = 0;
        }
    }

    public final void drawTiles(Canvas canvas) {
        // Zero sizes would make scale infinite or empty, so drawing stops.
        if (drawableWidth == 0 || drawableHeight == 0) {
            return;
        }
        final Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }
        if (contentWidth == 0 || contentHeight == 0) {
            return;
        }

        drawing = true;

        // clip
        final int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // From here the origin is the content's top-left corner.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // space is 0 dp, so tiles touch. A larger value widens the step between tiles but not the
        // drawn tile.
        final float space = DisplayUtils.dpToPxFromInt(0); // dp
        final float tileWidth = drawableWidth * scale + space;
        final float tileHeight = drawableHeight * scale;
        // Example: contentWidth 300, tileWidth 100 and tileHeight 100 with contentHeight 100 give
        // startX 100 and startY 0.
        float startX = Math.round((contentWidth-tileWidth)*0.5f);
        float startY = Math.round((contentHeight-tileHeight)*0.5f);
        final int left = 0;
        final float endX = left + contentWidth;
        int tileOffset = 0;

        // Steps left one tile at a time until the start is at or before left. tileOffset counts
        // the steps and so indexes the centred tile. Example: from 100 with left 0, one step
        // reaches 0, giving tileOffset 1.
        while (startX > left) {
            startX -= tileWidth;
            ++tileOffset;
        }

        // the centered tile is drawn opaque, the others translucent
        if (drawable instanceof BitmapDrawable &&
                null != ((BitmapDrawable) drawable).getBitmap()) {
            final Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            int tilePos = 0;
            while (startX < endX) {
                matrix.reset();
                matrix.setScale(scale, scale);
                matrix.postTranslate(startX, startY);
                canvas.save();
                canvas.concat(matrix);
                // Only tilePos equal to tileOffset, the centred tile, is drawn opaque.
                if (tilePos != tileOffset) {
                    paint.setAlpha(160);
                    canvas.drawBitmap(bmp, 0, 0, paint);
                } else {
                    paint.setAlpha(255);
                    canvas.drawBitmap(bmp, 0, 0, paint);
                }
                canvas.restore();
                startX += tileWidth;
                ++tilePos;
            }
        } else {
            drawTileRow(canvas, drawable, tileOffset, startX, endX, tileWidth, startY);
        }
        canvas.restoreToCount(saveCount);
        drawing = false;
    }

    @SuppressLint("WrongConstant")
    public final void drawTileRow(Canvas canvas, Drawable drawable, int tileOffset, float startX, float endX,
                             float tileWidth, float startY) {
        // Drawable.getAlpha exists only from KitKat. Before that, MAX_VALUE marks the alpha as
        // unknown and 255 is restored after each translucent tile.
        final int alpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                drawable.getAlpha() : Integer.MAX_VALUE;
        int tilePos = 0;
        while (startX < endX) {
            matrix.reset();
            matrix.setScale(scale, scale);
            matrix.postTranslate(startX, startY);
            canvas.save();
            canvas.concat(matrix);
            if (tilePos != tileOffset) {
                drawable.setAlpha(160);
                drawable.draw(canvas);
                if (alpha != Integer.MAX_VALUE) {
                    drawable.setAlpha(alpha);
                } else {
                    drawable.setAlpha(255);
                }
            } else {
                // The centred tile keeps the drawable's own alpha.
                drawable.draw(canvas);
            }
            canvas.restore();
            startX += tileWidth;
            ++tilePos;
        }
    }

    // region of Bounded View
    public int boundedWidth;
    public int boundedHeight;

    @Override
    public void measureBounded(int widthMeasureSpec, int heightMeasureSpec, int widthMode, int heightMode) {
        // Treats both arguments as pixel sizes. ratio keeps the aspect when a side is capped.
        // Example: 600x300 with boundedWidth 400 gives ratio 2 and height 200.
        final double ratio = widthMeasureSpec / (double) heightMeasureSpec;
        boolean changing = false;
        int newHeight = -1;
        int newWidth = -1;

        if (boundedWidth > 0 && boundedWidth < widthMeasureSpec) {
            changing = true;
            newWidth = boundedWidth;
            newHeight = (int) ((boundedWidth / ratio) + 0.5);
        }
        if ((boundedHeight > 0) &&
                ((changing && boundedHeight < newHeight) || (boundedHeight < heightMeasureSpec))) {
            changing = true;
            newHeight = boundedHeight;
            newWidth = (int) ((newHeight * ratio) + 0.5);
            // Under a height cap, the width is never set below the incoming width.
            if (newWidth < widthMeasureSpec) {
                newWidth = widthMeasureSpec;
            }
        }

        if (changing) {
            widthMeasureSpec = newWidth;
            heightMeasureSpec = newHeight;
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // scale type is fixed
    }
    // endregion
}
