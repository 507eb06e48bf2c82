/*
 * Draws a bitmap loading bar with a white status label, placed relative to the whole display
 * rather than to the view's own bounds. The constructor reads the display size and decodes the
 * background and fill bitmaps once. setMax splits the total into 100 steps, and setProgress turns
 * a count into a step number and a fill width. Its invalidate call then makes onDraw crop the fill
 * bitmap to that width and draw it over the background.
 */
package org.cocos2dx.happygame.jorgame.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.lmyx.lhws.R;

public class UserProgress extends View {
    /**
     * Width in pixels of the visible fill slice; onDraw keeps it between 1 and the fill bitmap's
     * width when cropping.
     */
    int posx = 0;
    private String text = "";
    private long total;
    private long presize;
    private Bitmap bar;
    private Bitmap pbk;
    int screenWidth;
    int screenHeight;
    public UserProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        //使用WindowManager获取当前屏幕的实际尺寸给屏幕大小赋值
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Read only here, so positions computed in onDraw do not follow later changes to the
        // display size.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // 进度条
        this.bar = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pbar);
        this.pbk = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pbk);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bitmap.createBitmap rejects a zero width, so a reset value of 0 is raised to 1 before
        // cropping.
        if (this.posx <= 0) {
            this.posx = 1 + this.posx;
        }
        Paint mPaint = new Paint();
        float mtextsize = getTextSizeForSP(20);
        Log.i("info", "text size unit sp = " + mtextsize);
        mPaint.setTextSize(mtextsize);// 字体大小
        mPaint.setColor(Color.WHITE);// 采用的颜色
        Rect bound = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), bound);//bound是文字所在的边界。
        // The label starts 30 pixels in from the background's left edge; its baseline sits at five
        // sixths of the free height, lifted by half the measured text height.
        canvas.drawText(text, (screenWidth - pbk.getWidth()) / 2+30,
                (screenHeight - pbk.getHeight()) / 6 *5 - bound.height()/2, mPaint);

        // 进度条背景
        canvas.drawBitmap(this.pbk, (screenWidth - pbk.getWidth()) / 2,
                (screenHeight - pbk.getHeight()) / 6 * 5, null);

        // 进度条
        Bitmap fill = Bitmap.createBitmap(this.bar, 0, 0,
                this.posx <= this.bar.getWidth() ? this.posx
                        : this.bar.getWidth(), this.bar.getHeight());
        // The fill is centred horizontally by its own width and vertically inside the background:
        // its top is the background's bottom, minus half the height difference, minus the fill
        // height.
        canvas.drawBitmap(fill, (screenWidth - bar.getWidth())/2,
                (screenHeight - pbk.getHeight()) /6 * 5 + pbk.getHeight()
                        - (pbk.getHeight() - this.bar.getHeight()) / 2 - this.bar.getHeight(),
                null);
    }

    public void setMax(long max) {
        this.total = max;
        // Size of one percent step; integer division gives 0 for totals below 100, which
        // setProgress then treats as 1.
        this.presize = (this.total / 100L);
    }

    public void setProgress(long progress, String txt) {
        if (this.presize <= 0) {
            this.presize = 1;
        }
        Log.i("info", "$$$$$$$$$$$$ presize=" + this.presize);
        // Step number is one-based and capped at 100, while the fill width is only the fraction
        // inside the current step, so the bar refills every percent. Example: total 1000 gives
        // presize 10, and progress 25 gives num 3 and posx at half the bar width.
        int num = (int) (progress / this.presize + 1);
        if (num > 100){
            num = 100;
        }
        this.posx = (int) ((double) (progress % this.presize) / this.presize * this.bar.getWidth());
        this.text = txt +"..."+ num + "/" + 100;
        invalidate();
    }

    public void setProgress( String txt) {
        // Shows an empty bar; onDraw raises this 0 to 1 before cropping.
        this.posx = 0;
        this.text = txt +"..."+ "       1/100";
        invalidate();
    }

    private float getTextSizeForSP(float sp) {
        //获得当前的Context
        Context context = getContext();
        //如果为null就获取系统的Resource
        Resources resources = (context == null ? Resources.getSystem() : context.getResources());
        // Converts scaled pixels to pixels with the display metrics, so the label follows the
        // user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }
}
