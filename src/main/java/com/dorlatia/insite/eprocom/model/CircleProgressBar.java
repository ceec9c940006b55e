/*
 * Draws a square progress indicator: a translucent disc, a faint full ring as track, an arc whose
 * sweep follows progress, and a centred bitmap cycling through eight drawables. XML attributes set
 * stroke width, progress, colour, min and max at construction; the setters change them later and
 * invalidate the view. A FrameTicker posted on the view's handler advances the shared frame field
 * and reposts itself. reset() and leaving the window remove it, and a progress of 0 posts it
 * again. onMeasure sizes the bounds that onDraw paints into.
 */
package com.dorlatia.insite.eprocom.model;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dorlatia.insite.eprocom.R;

public class CircleProgressBar extends View {

    private Paint progressPaint;
    private Paint trackPaint;
    private Paint fillPaint;
    private RectF arcBounds;
    private RectF innerBounds;
    private float strokeWidth = 4;
    private float progress = 0;
    private int min = 0;
    private int max = 100;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at the top.
     */
    private int startAngle = -90;
    private int color = Color.DKGRAY;
    private Paint bitmapPaint;
    int bitmapHeight;
    int bitmapWidth;

    Handler handler = new Handler();
    int frame = 0;
    Runnable frameTicker = new FrameTicker(this);

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {

        arcBounds = new RectF();
        innerBounds = new RectF();

        // Each value read from XML falls back to the field's current default. The array is
        // recycled in finally even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircleProgressBar,
                0, 0
        );
        try {
            // attribute indices within the CircleProgressBar styleable
            strokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_strokeWidth, strokeWidth);
            progress = typedArray.getFloat(R.styleable.CircleProgressBar_progress, progress);
            color = typedArray.getInt(R.styleable.CircleProgressBar_color, color);
            min = typedArray.getInt(R.styleable.CircleProgressBar_min, min);
            max = typedArray.getInt(R.styleable.CircleProgressBar_max, max);
        } finally {
            typedArray.recycle();
        }

        frame = 1;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        // The colour filter multiplies each bitmap pixel by a fixed colour, so the drawables show
        // in that tint.
        LightingColorFilter filter = new LightingColorFilter(Color.parseColor("#ef9a1a"), 1);
        bitmapPaint.setColorFilter(filter);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAlpha(0xC0);
        fillPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The track uses the same colour at 30% of its alpha, so it shows as a fainter ring under
        // the progress arc.
        trackPaint.setColor(withAlpha(color, 0.3f));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        handler.post(frameTicker);

    }

    @Override
    protected void onDetachedFromWindow() {
        // A view that leaves its window, with its screen, stops the frame animation.
        handler.removeCallbacks(frameTicker);
        super.onDetachedFromWindow();
    }

    public int withAlpha(int color, float alpha) {
        // Only the alpha channel is scaled and rounded: an opaque colour (alpha 255) at 0.3 gives
        // round(76.5) = 77.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Sets progress to 0 first, which posts the ticker, then removes every pending post of it, so
     * the animation ends stopped.
     */
    public void reset() {
        this.setProgress(0);
        handler.removeCallbacks(frameTicker);
        this.releaseMemory();
    }

    public void releaseMemory() {
        System.gc();
    }

    public int getColor() {
        return this.color;
    }

    public int getMax() {
        return this.max;
    }

    public int getMin() {
        return this.min;
    }

    public float getProgress() {
        return this.progress;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(innerBounds, fillPaint);
        canvas.drawOval(arcBounds, trackPaint);
        // Sweep is a share of a full turn: progress 25 with max 100 gives 90 degrees, a quarter
        // ring from the top.
        float angle = 360 * progress / max;
        canvas.drawArc(arcBounds, startAngle, angle, false, progressPaint);

        Bitmap bitmap = null;
        switch (frame) {
            case 1:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sablier1);
                break;
            case 2:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sablier2);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sablier3);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sablier4);
                break;
            case 5:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sablier5);
                break;
            case 6:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sablier6);
                break;
            case 7:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sablier7);
                break;
            case 8:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sablier8);
                break;
        }
        // The bitmap is three quarters of the canvas width, with its height a fixed fraction of
        // that width, and is centred. On a 200 by 200 canvas it is 150 by 103 and drawn at (25,
        // 48).
        bitmapWidth = canvas.getWidth() * 3 / 4;
        bitmapHeight = (int) (bitmapWidth * 0.6868686868);
        int cy = (canvas.getHeight() - bitmapHeight) / 2;
        int cx = (canvas.getWidth() - bitmapWidth) / 2;
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false), cx, cy, bitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(
                getSuggestedMinimumHeight(), heightMeasureSpec
        );
        int width = getDefaultSize(
                getSuggestedMinimumWidth(), widthMeasureSpec
        );
        // The view is always square, using the smaller of the two sizes the parent allows.
        int min = Math.min(width,height);
        setMeasuredDimension(min, min);
        // The stroke is centred on the arc's path, so insetting by half the stroke keeps it
        // inside. At 100 px with stroke 4, the arc spans 2 to 98 and the disc spans 4 to 96.
        arcBounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
        innerBounds.set(0 + strokeWidth, 0 + strokeWidth, min - strokeWidth, min - strokeWidth);
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(withAlpha(Color.WHITE, 0.75f));
        trackPaint.setColor(withAlpha(color, 0.3f));
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // A progress of 0 posts the ticker, which restarts the animation after reset() removed it.
        if (progress == 0)
            handler.post(frameTicker);
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        if (progress == 0)
            handler.post(frameTicker);
        // With only an end value, the animator starts from getProgress(). It calls setProgress by
        // reflection on each step over 1500 ms, slowing towards the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        // requestLayout is needed as well as invalidate because onMeasure recomputes both bounds
        // from the stroke width.
        fillPaint.setStrokeWidth(width);
        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
        requestLayout();
    }

}
