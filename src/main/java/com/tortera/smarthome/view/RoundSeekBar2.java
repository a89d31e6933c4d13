package com.tortera.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring split in two from the top: clockwise the msg1 colour covers progress out of getMaximum(),
 * the msg2 colour the rest, with a thumb at the boundary. Touching or dragging sets the progress
 * from the angle of the touch and reports it to the OnArcClickListener.
 */
public class RoundSeekBar2 extends View {

    private static final int MAXIMUM = 100;

    private final Paint msg1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint msg2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private OnArcClickListener arcClickListener;

    public RoundSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        msg1Paint.setStyle(Paint.Style.STROKE);
        msg2Paint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(0xffffffff);
    }

    public void setMsg1Color(int color) {
        msg1Paint.setColor(color);
        invalidate();
    }

    public void setMsg2Color(int color) {
        msg2Paint.setColor(color);
        invalidate();
    }

    /**
     * Clamped to 0..getMaximum().
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, MAXIMUM));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMaximum() {
        return MAXIMUM;
    }

    public void setOnArcClickListener(OnArcClickListener listener) {
        this.arcClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float radius = (size - stroke) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        msg1Paint.setStrokeWidth(stroke);
        msg2Paint.setStrokeWidth(stroke);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f * progress / MAXIMUM;
        canvas.drawArc(oval, -90, sweep, false, msg1Paint);
        canvas.drawArc(oval, -90 + sweep, 360f - sweep, false, msg2Paint);
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                stroke * 0.7f, thumbPaint);
    }

    /**
     * The angle of the touch, clockwise from the top, becomes the progress. The listener gets the
     * new progress and the MotionEvent action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (angle < 0) {
            angle += 360;
        }
        setProgress((int) Math.round(angle * MAXIMUM / 360));
        if (arcClickListener != null) {
            arcClickListener.onArcClick(progress, action);
        }
        return true;
    }

    public interface OnArcClickListener {
        void onArcClick(int position, int state);
    }
}
