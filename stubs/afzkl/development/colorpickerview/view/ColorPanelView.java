// Stand-in for afzkl's colorpickerview ColorPanelView (not served): a framed panel filled with its
// colour.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {
    private final Paint borderPaint = new Paint();
    private final Paint colorPaint = new Paint();
    private final float border;
    private int color = 0xFF000000;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border = Math.max(1f, getResources().getDisplayMetrics().density);
        borderPaint.setColor(0xFF6E6E6E);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, borderPaint);
        colorPaint.setColor(color);
        // The library lays a checkerboard under translucent colours; here they blend with the grey
        // frame drawn beneath.
        canvas.drawRect(left + border, top + border, right - border, bottom - border, colorPaint);
    }
}
