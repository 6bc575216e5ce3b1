// Stand-in for afzkl's colorpickerview ColorPickerView (not served): a saturation/value square, a
// hue bar beside it and, when visible, an alpha bar below; dragging in any of them changes the
// colour, which is reported to the OnColorChangedListener.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private static final int[] HUES = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tracker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF(), hueRect = new RectF(), alphaRect = new RectF();
    private final float[] hsv = {0f, 0f, 0f};
    private int alpha = 0xFF;
    private int color = 0xFF000000;
    private boolean showAlpha;
    private OnColorChangedListener listener;
    private RectF dragged;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        tracker.setStyle(Paint.Style.STROKE);
        tracker.setStrokeWidth(2 * density);
        tracker.setColor(0xFFFFFFFF);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        if (showAlpha == visible) return;
        showAlpha = visible;
        requestLayout();
        invalidate();
    }

    public boolean getAlphaSliderVisible() {
        return showAlpha;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    public void setColor(int color, boolean callback) {
        this.color = color;
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
        if (callback && listener != null) listener.onColorChanged(color);
    }

    private float bar() {
        return 30 * density;
    }

    private float gap() {
        return 10 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (300 * density) : MeasureSpec.getSize(widthMeasureSpec);
        float square = width - getPaddingLeft() - getPaddingRight() - bar() - gap();
        int height = (int) (square + getPaddingTop() + getPaddingBottom() + (showAlpha ? bar() + gap() : 0));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = w - getPaddingRight(), bottom = h - getPaddingBottom();
        float svBottom = showAlpha ? bottom - bar() - gap() : bottom;
        svRect.set(left, top, right - bar() - gap(), svBottom);
        hueRect.set(right - bar(), top, right, svBottom);
        alphaRect.set(left, bottom - bar(), right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (svRect.width() <= 0 || svRect.height() <= 0) return;
        int pure = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, 0xFFFFFFFF, pure, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        canvas.drawCircle(svRect.left + hsv[1] * svRect.width(), svRect.top + (1f - hsv[2]) * svRect.height(),
                5 * density, tracker);

        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawRect(hueRect.left, hueY - 2 * density, hueRect.right, hueY + 2 * density, tracker);

        if (showAlpha) {
            int rgb = Color.HSVToColor(hsv) & 0x00FFFFFF;
            // The library paints a checkerboard behind the alpha bar; here the gradient is drawn
            // straight onto the canvas, so low alpha shows whatever lies behind the view.
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, rgb, 0xFF000000 | rgb, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
            canvas.drawRect(alphaX - 2 * density, alphaRect.top, alphaX + 2 * density, alphaRect.bottom, tracker);
        }
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = svRect.contains(x, y) ? svRect : hueRect.contains(x, y) ? hueRect
                        : showAlpha && alphaRect.contains(x, y) ? alphaRect : null;
                if (dragged == null) return false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) return false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                return true;
            default:
                return dragged != null;
        }
        int before = color;
        if (dragged == svRect) {
            hsv[1] = clamp((x - svRect.left) / svRect.width());
            hsv[2] = 1f - clamp((y - svRect.top) / svRect.height());
        } else if (dragged == hueRect) {
            hsv[0] = Math.min(359.9f, 360f * clamp((y - hueRect.top) / hueRect.height()));
        } else {
            alpha = Math.round(255 * clamp((x - alphaRect.left) / alphaRect.width()));
        }
        color = Color.HSVToColor(alpha, hsv);
        invalidate();
        if (color != before && listener != null) listener.onColorChanged(color);
        return true;
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
