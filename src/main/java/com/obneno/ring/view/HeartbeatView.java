package com.obneno.ring.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The "measuring" pulse shown while a test runs: a dot with two rings that grow from it and fade
 * out. It draws nothing until startAnim.
 */
public class HeartbeatView extends View {

    private static final int RINGS = 2;
    private Paint paint;
    private ValueAnimator animator;
    // 0 to 1, the share of one pulse that has passed.
    private float fraction;

    public HeartbeatView(Context context) {
        super(context);
        init();
    }

    public HeartbeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeartbeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void startAnim() {
        // A second call while running is ignored, so there is at most one animator.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // One pulse lasts 1.5 s.
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            // A null animator marks the view stopped; onDraw then draws nothing.
            animator = null;
        }
        // The redraw after this clears the pulse from the screen.
        fraction = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it must not outlive the view.
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(Color.WHITE);
        for (int i = 0; i < RINGS; i++) {
            // The rings are spread evenly over one pulse.
            float f = (fraction + (float) i / RINGS) % 1f;
            // Alpha falls from 153 (255 * 0.6) at the centre to 0 at the edge.
            paint.setAlpha((int) (255 * (1 - f) * 0.6f));
            canvas.drawCircle(cx, cy, maxRadius * f, paint);
        }
        // The paint is shared, so full alpha is restored for the dot, which is drawn over the
        // rings.
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, maxRadius / 6, paint);
    }
}
