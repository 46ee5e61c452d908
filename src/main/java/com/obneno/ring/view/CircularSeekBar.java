package com.obneno.ring.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round track with a progress arc from 12 o'clock, clockwise. The pages only show a value, so
 * it takes no touch input.
 */
public class CircularSeekBar extends View {

    private Paint paint;
    private RectF rectF = new RectF();
    private float strokeWidth;
    private int max = 100;
    private int progress;
    private boolean lockEnabled;
    private boolean isTouchEnabled = true;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Worked out once at construction; a density change needs a new view.
        strokeWidth = DensityUtil.convertDpToPixel(8, getContext());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The largest circle that fits the view, centred.
        float radius = (Math.min(getWidth(), getHeight()) - strokeWidth) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        rectF.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        // A max of zero or less would divide by zero, so only the track is drawn.
        if (max > 0 && progress > 0) {
            paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
            // -90 degrees is 12 o'clock. Progress 25 of 100 sweeps 90 degrees; progress above max
            // draws the full circle.
            canvas.drawArc(rectF, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }

    /**
     * Progress is not clamped here; onDraw clamps it.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The flags are only kept: the pages lock the ring and turn touch off, and the view handles no
     * touch, so the value changes through setProgress alone.
     */
    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void setIsTouchEnabled(boolean isTouchEnabled) {
        this.isTouchEnabled = isTouchEnabled;
    }
}
