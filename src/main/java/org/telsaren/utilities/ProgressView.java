/*
 * Fills a rectangle from the left edge in proportion to a progress value out of 100, drawn in
 * yellow unless setColor changes it. onSizeChanged records the view size that onDraw scales by,
 * and setProgress invalidates the view so the new width is drawn.
 */
package org.telsaren.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private int mHeight;
    private int mWidth;
    private Paint mPaint;
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.YELLOW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached for onDraw; both stay 0 until the first layout, so nothing shows before then.
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer arithmetic: width 300 and progress 45 give 300*45/100 = 135 pixels; progress is
        // not clamped to 0–100.
        canvas.drawRect(0, 0, mWidth * progress / 100, mHeight, mPaint);
        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color){
        // Does not invalidate, so the new colour shows at the next redraw.
        mPaint.setColor(color);
    }
}
