/*
 * Draws a grey-free track circle and a round-capped progress arc over it. setProgress clamps the
 * value and schedules a redraw. onDraw recomputes stroke and radius from the current view size on
 * every pass.
 */
package com.tortera.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress runs from 0 to 100. setProgress may be
 * called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Volatile because setProgress may run off the UI thread while onDraw reads the value on it.
     */
    private volatile int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xffdddddd);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xff41c7ed);
    }

    /**
     * Values above 100 draw a full ring.
     */
    public void setProgress(int progress) {
        // A value of -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        // postInvalidate is used because, unlike invalidate, it may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        // The stroke is centred on the circle, so half of it comes off the radius. A 120 px view
        // gives stroke 10 and radius 55, so the outer edge sits at 60.
        float radius = (size - stroke) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Android angles run clockwise from three o'clock, so -90 is the top. Progress 25 sweeps
        // 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }
}
