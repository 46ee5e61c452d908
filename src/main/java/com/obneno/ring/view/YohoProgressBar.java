/*
 * Draws a circular progress ring: a full background circle in bgColor, then an arc from 12 o'clock
 * clockwise at 3.6 degrees per percent. The arc is in progressColor, or in a vertical gradient
 * from startColor at the top to endColor at the bottom. The view is forced square to its width, so
 * half the width is both the centre and the outer radius. Only setPercentage and setProgress
 * request a redraw; other setters show at the next draw.
 */
package com.obneno.ring.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.obneno.ring.R;

public class YohoProgressBar extends View {

    /**
     * Used only by setProgress to turn a raw value into a percent.
     */
    private int max = 100;
    private Paint mPaint;
    /**
     * Runs from 0 to 100; for example, 25 sweeps 90 degrees, from 12 to 3 o'clock.
     */
    private float progressPercent;
    private int bgColor;
    private int progressColor;
    private float strokeWidth;
    public static final int WIDTH_RADIUS_RATIO = 8;
    private int startColor, endColor;
    private LinearGradient gradient;
    private boolean isGradient;


    /**
     * Without attributes, as in the three-argument constructor, the colours stay 0 (fully
     * transparent) and the stroke width stays 0 until the setters are called.
     */
    public YohoProgressBar(Context context) {
        super(context);
        init();
    }

    public YohoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.YohoProgressBar);
        bgColor = array.getColor(R.styleable.YohoProgressBar_bgColor, getResources().getColor(R.color.gray));
        progressColor = array.getColor(R.styleable.YohoProgressBar_progressColor, getResources().getColor(R.color.gray));
        // The radius attribute is the stroke width, with a default of 8 px.
        strokeWidth = array.getDimension(R.styleable.YohoProgressBar_radius, WIDTH_RADIUS_RATIO);
        isGradient = array.getBoolean(R.styleable.YohoProgressBar_isGradient, false);
        startColor = array.getColor(R.styleable.YohoProgressBar_startColor, getResources().getColor(R.color.gray));
        endColor = array.getColor(R.styleable.YohoProgressBar_endColor, getResources().getColor(R.color.gray));
        array.recycle();
        init();
    }

    public YohoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is set to the measured width so the circle fits, and the height spec is
        // ignored.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }


    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient takes the colours held now, so later setStartColor or setEndColor calls
        // appear only after the next size change.
        gradient = new LinearGradient(getWidth(), 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.MIRROR);
        // Cleared so that onDraw rebuilds the arc bounds for the new size.
        rectF = null;
    }

    private RectF rectF;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // One Paint serves both shapes, so the shader left by a gradient arc must be cleared
        // before the background circle is drawn.
        int halfWidth = getWidth() / 2;

        //设置背景画笔
        mPaint.setShader(null);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(bgColor);
        //背景画大圆
        canvas.drawCircle(halfWidth, halfWidth, halfWidth - strokeWidth / 2, mPaint);


        // This is built on the first draw after a size or radius change.
        if (rectF == null) {
            // Inset by half the stroke to match the background circle; width 200 and stroke 8 give
            // (4, 4, 196, 196), a circle of radius 96 centred at 100.
            rectF = new RectF(strokeWidth / 2, strokeWidth / 2, halfWidth * 2 - strokeWidth / 2, halfWidth * 2 - strokeWidth / 2);
        }

        // With a gradient, the shader supplies the colour, so progressColor is used only in the
        // solid case.
        if (isGradient) {
            mPaint.setShader(gradient);
        } else {
            mPaint.setColor(progressColor);
        }

        //画弧
        canvas.drawArc(rectF, -90, 3.6f * progressPercent, false, mPaint);

    }

    private void init() {
        mPaint = new Paint();
        // The stroke style draws rings rather than filled discs, and round caps round both ends of
        // the arc.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
    }

    public void setPercentage(float percent) {
        progressPercent = percent;
        invalidate();
    }

    /**
     * Sets the stroke width, not the circle's radius, and clears the arc bounds; no redraw is
     * requested.
     */
    public void setRadius(int radius) {
        this.strokeWidth = radius;
        rectF = null;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setGradient(boolean isGradient) {
        this.isGradient = isGradient;
    }

    public void setMAX(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        // For example, progress 30 with max 60 gives 50%.
        setPercentage((float) progress / max * 100f);
    }

}
