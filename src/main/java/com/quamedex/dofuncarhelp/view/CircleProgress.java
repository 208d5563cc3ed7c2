/*
 * Draws a ring of two layers sized to the view. setValue and setMaxValue store the numbers and
 * invalidate, and onDraw works the arc out from them again on each draw.
 */
package com.quamedex.dofuncarhelp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The personal center's flow circle: a full grey ring with an arc from the top that shows value
 * out of maxValue, as view.widget.ProgressView draws its arc.
 */
public class CircleProgress extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float value;
    private float maxValue = 100;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both strokes are 10 dp turned into pixels by screen density, e.g. 20 px at density 2.
        float stroke = 10 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.parseColor("#FF424A5E"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        // Round ends stick out by half the stroke past the arc's sweep at both ends.
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.parseColor("#FFFFBB49"));
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the bounds by half the stroke keeps the stroke inside the view; a view that
        // isn't square draws an oval.
        float half = mRingPaint.getStrokeWidth() / 2;
        mBounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mBounds, 0, 360, false, mRingPaint);
        // The value is clamped to 0..maxValue before scaling to degrees, e.g. value 30 of 120
        // sweeps 90. A value over maxValue draws the full circle, and a maxValue of zero or less
        // draws no arc.
        float sweep = maxValue > 0 ? 360 * Math.max(0, Math.min(value, maxValue)) / maxValue : 0;
        if (sweep > 0) {
            // -90 starts the arc at the top, and a positive sweep runs clockwise.
            canvas.drawArc(mBounds, -90, sweep, false, mArcPaint);
        }
    }
}
