/*
 * Draws an animated ring chart from an array of float values. Each slice has a random color and a
 * percentage label, and the chart also shows a ring of ticks, a pointer that swings to the focused
 * slice, and two animated numbers in the center. setData stores the values and builds the target
 * layout with computeLayout. Each onDraw works out every slice's visible start and sweep from the
 * stored lists, writes them back and paints them, so a new data set morphs out of the previous
 * one. Shared animator-driven fields steer the drawing: animatedAngle scales every angle,
 * powerAngle limits how far sweeps move, and pointerAngle plus the two center strings are driven
 * by AnimatorHelper instances. A touch on the ring band selects a slice, moves the focus to it and
 * notifies the listener.
 */
package com.tortera.smarthome.view;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class PowerSourceView3 extends View {

    // --- Fields ---
    private Paint ringPaint;
    private Paint arcPaint, linePaint, labelPaint;
    private Paint centerTextPaint, centerPaint;

    private final int baseGap = 8;
    private final int baseLength = 20;

    /**
     * Runs from 0 to 360 under the init animator. Every data angle is multiplied by
     * animatedAngle/360 before it is drawn or hit-tested, so the chart opens up as it grows, and
     * the default of 360 shows the full chart.
     */
    private int animatedAngle = 360;

    private boolean debugLog = false;
    private int logIndex = 0; // slice index whose drawing steps get logged

    private int viewWidth = 0, viewHeight = 0;
    private int strokeWidth = 1;
    private int textStrokeWidth = 10;

    private ValueAnimator initAnimator;

    // Slice data
    private ArrayList<Float> values = new ArrayList<>();
    /**
     * Filled only outside display mode 1, in the same order as values.
     */
    private ArrayList<Float> secondaryValues = new ArrayList<>();

    /** Final slice layout */
    private ArrayList<Float> targetStarts = new ArrayList<>();   // start angle + 90
    private ArrayList<Float> targetSweeps = new ArrayList<>();   // sweep length

    /** Animated layout we actually draw */
    private ArrayList<Float> animSweeps = new ArrayList<>();   // start angles
    private ArrayList<Float> animStarts = new ArrayList<>();   // sweeps the animation heads for
    private ArrayList<Float> animExtras = new ArrayList<>();   // visible sweep

    /**
     * One random opaque color per slice, rebuilt on each setData. Readers index it modulo its size
     * because the paint loop can run over more slices than there are colors.
     */
    private ArrayList<Integer> sliceColors = new ArrayList<>();

    private float totalValue = 0.0f;
    private float baseOffset = 0.0f;
    private final int startAngle = 90;          // offset used when mapping start angles
    /**
     * -1 means nothing is selected. The selected slice is neither filled nor labelled, so it shows
     * as a gap in the ring.
     */
    private int selectedIndex = -1;

    private float segmentSweep;   // last computed segment sweep

    private Random random = new Random();

    private int focusIndex = 0;   // which slice the pointer and center texts refer to

    private String primaryText = "";
    private String secondaryText = "";

    /**
     * Largest change, in degrees, that a slice's sweep may make from its previous layout toward
     * its new target. The default of 360 applies a new layout at once unless startPowerAnimator
     * runs.
     */
    private float powerAngle = 360.f;
    /**
     * Scratch endpoints reused by the tick drawing and the pointer drawing within one onDraw.
     */
    private float lineStartX, lineStartY, lineEndX, lineEndY;

    /**
     * Set in onDraw and read by onTouchEvent. Before the first draw it is 0, so the two band
     * bounds have equal squares and no touch can select a slice.
     */
    private int radius;

    /**
     * Only index 4 is read, for the line and center text colors.
     */
    private int[] palette = {
            0xFF122E18,
            0xFF6FB0E5,
            0xFF6B3892,
            0xFF407629,
            0xFF41C7ED,
            0xFFA3B2B4,
            0xFFBF3DDD,
            0xFF3E09F3,
            0xFF6B3892,
            0xFFB8C0F6,
            0xFFA875AD,
    };

    private String unitOneLabel = "hour";
    private String unitTwoLabel = "min";
    /**
     * Mode 1 splits the focused value into two integers. Any other mode shows the value and its
     * secondary value with two decimals.
     */
    private int displayMode = 1;

    /**
     * Measured in degrees clockwise from the bottom of the ring, the same convention as
     * computeTouchAngle. It is drawn by adding 90 for Canvas.
     */
    private float pointerAngle = 0.f;

    private AnimatorHelper arcAnimator;
    private AnimatorHelper textAnimator;
    private AnimatorHelper powerAnimator;

    // Only allow the pointer/text animation to start when ready
    private boolean animationReady = true;

    private int getRandomColor() {
        // Opaque alpha ORed with a random 24-bit RGB value, e.g. nextInt returning 0x00FF00 gives
        // 0xFF00FF00.
        return 0xff000000 | random.nextInt(0x1000000);
    }

    public PowerSourceView3(Context context) { this(context, null); }

    public PowerSourceView3(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public PowerSourceView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * The stroke widths and text sizes set here are replaced in onMeasure from the measured size.
     * The colors set here stay.
     */
    private void initPaint() {
        // Ring outlines
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(2);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xfffafafa);

        // Ticks / pointer lines
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(textStrokeWidth);
        linePaint.setTextSize(14);
        setLintPaintColor(palette[4]);

        // Labels
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setStrokeWidth(textStrokeWidth);
        labelPaint.setTextSize(20);
        labelPaint.setColor(0xffffffff);

        // Center big text
        centerTextPaint = new Paint();
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setTextSize(250);
        centerTextPaint.setColor(palette[4]);

        // Arc fill
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setStrokeWidth(strokeWidth);

        // Center circle
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(0xffffffff);
    }

    private void setArcPaintColor(int color) { arcPaint.setColor(color); }

    private void setLintPaintColor(int color) { linePaint.setColor(color); }

    /** Stroke widths of the line and label paints */
    private void updateStrokeWidths(int ringWidth, int textStrokeWidth) {
        linePaint.setStrokeWidth(ringWidth / 10);
        labelPaint.setStrokeWidth(ringWidth / 20);
    }

    private void updateTextSizes(float ginordinaryTextSize, float ticksTextSize, float mainTextSize) {
        linePaint.setTextSize(ginordinaryTextSize);
        labelPaint.setTextSize(ticksTextSize);
        centerTextPaint.setTextSize(mainTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A view wider than tall keeps both sizes; otherwise it becomes a square of its width.
        // Height 800 gives strokeWidth 100, and line and label strokes of 10 and 5.
        viewWidth = measureWidth(widthMeasureSpec);
        viewHeight = measureHeight(heightMeasureSpec);
        if (viewWidth > viewHeight) setMeasuredDimension(viewWidth, viewHeight);
        else { setMeasuredDimension(viewWidth, viewWidth); viewHeight = viewWidth; }
        strokeWidth = viewHeight / 8;
        textStrokeWidth = strokeWidth / 20;
        updateStrokeWidths(strokeWidth, textStrokeWidth);
        // Small text is a third of the band width and the center text a tenth of the view width,
        // e.g. stroke 100 and width 800 give 33 and 80.
        updateTextSizes(strokeWidth / 3, strokeWidth / 3, viewWidth / 10);
    }

    private int measureWidth(int measureSpec) {
        // EXACTLY uses the given size. AT_MOST takes the smaller of that size and padding plus the
        // suggested minimum. UNSPECIFIED takes the latter alone.
        int result; int mode = MeasureSpec.getMode(measureSpec); int size = MeasureSpec.getSize(measureSpec);
        int padding = getPaddingLeft() + getPaddingRight();
        if (mode == MeasureSpec.EXACTLY) result = size;
        else { result = padding + getSuggestedMinimumWidth(); if (mode == MeasureSpec.AT_MOST) result = Math.min(result, size); }
        return result;
    }

    /**
     * Same rules as measureWidth, using vertical padding.
     */
    private int measureHeight(int measureSpec) {
        int result; int mode = MeasureSpec.getMode(measureSpec); int size = MeasureSpec.getSize(measureSpec);
        int padding = getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) result = size;
        else { result = padding + getSuggestedMinimumHeight(); if (mode == MeasureSpec.AT_MOST) result = Math.min(result, size); }
        return result;
    }

    /**
     * The value's share of the total, times animatedAngle. For example, 25 of 100 at animatedAngle
     * 180 gives 45. A zero total returns 0 instead of dividing.
     */
    private float scaleToAngle(float value, float totalValue) {
        return totalValue != 0 ? (animatedAngle * value / totalValue) : 0;
    }

    /**
     * Shrinks the distance from startAngle by animatedAngle/360. Slice starts are passed with base
     * 90 because they are stored with that offset, and sweeps with base 0. At animatedAngle 180 a
     * start of 270 becomes 180 and a sweep of 90 becomes 45.
     */
    private float mapToAnimatedAngle(float angle, int startAngle) {
        return ((angle - startAngle) * animatedAngle / 360.0f) + (float) startAngle;
    }

    private void doAnimator() {
        if (initAnimator != null) initAnimator.cancel();
        // Cancelling first makes a repeated call restart from 0, instead of leaving two animators
        // writing animatedAngle.
        initAnimator = ValueAnimator.ofInt(0, 360);
        initAnimator.setDuration(800);
        initAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedAngle = (int) animation.getAnimatedValue();
                if (animatedAngle == 360) animationReady = true;
                invalidate();
            }
        });
        initAnimator.setEvaluator(new IntEvaluator());
        initAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchEpsilon is the inner radius of the band and maxTouchDistance its outer radius. With
        // radius 300 and stroke 100, a touch counts only strictly between 250 and 350 from the
        // center.
        float touchEpsilon = radius - strokeWidth / 2;
        float maxTouchDistance = radius + strokeWidth / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: break;
            case MotionEvent.ACTION_DOWN: {
                selectedIndex = -1;
                float smpx = event.getX(), smpy = event.getY();
                // Squared distance from the center, compared with the squared bounds so no square
                // root is needed.
                float smpl = (smpx - viewWidth / 2) * (smpx - viewWidth / 2) + (smpy - viewHeight / 2) * (smpy - viewHeight / 2);
                if (smpl > touchEpsilon * touchEpsilon && smpl < maxTouchDistance * maxTouchDistance) {
                    // Measured clockwise from the bottom, which matches the layout: slice 0 starts
                    // at Canvas angle 90, straight down.
                    double touchAngle = computeTouchAngle(smpx - viewWidth / 2, smpy - viewHeight / 2);
                    // Determine which slice was touched using underlying data sweep
                    for (int i = 0; i < values.size(); i++) {
                        // Each slice's range comes from the cumulative data and scaleToAngle, so
                        // during the init animation the hit ranges shrink with the drawn slices.
                        // For values 1 and 3 at full scale, slice 0 covers 0 to 90 and slice 1
                        // covers 90 to 360, so a touch at 180 picks slice 1. A touch exactly on a
                        // boundary picks nothing.
                        float _startAngle = 0.f;
                        for (int j = 0; j < i; j++) _startAngle += values.get(j);
                        _startAngle = 0 + scaleToAngle(_startAngle, totalValue);
                        float _endAngle = scaleToAngle(values.get(i), totalValue);
                        if (touchAngle > _startAngle && touchAngle < _endAngle + _startAngle) {
                            selectedIndex = i;
                            focusIndex = i;           // point to the touched slice
                            animationReady = true;    // allow the pointer animation to restart
                            notifyArcClick(selectedIndex);
                            break;
                        }
                    }
                }
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passes the slice index together with its color.
     */
    private void notifyArcClick(int index) {
        if (arcClickListener != null)
            arcClickListener.onArcClick(index, sliceColors.get(index % sliceColors.size()));
    }

    /**
     * x and y are offsets from the center in screen coordinates, with y growing downward. Traced
     * through the branches: a touch straight right gives 270, straight below about 360, straight
     * left 90 and straight above 180.
     */
    private double computeTouchAngle(float x, float y) {
        double touchAngle;
        double radian = Math.atan(y / x);
        double angle = radian / 3.1415 * 180;
        if (angle >= 0) {
            if (x < 0) touchAngle = 180 - Math.abs(angle) + 90;
            else touchAngle = 0 - Math.abs(angle) + 90;
        } else {
            if (x < 0) touchAngle = Math.abs(angle) + 180 + 90;
            else touchAngle = Math.abs(angle) + 90;
        }
        touchAngle = 360 - touchAngle;
        return touchAngle;
    }

    // --- Logging helper for selected step (no logic impact)
    private void logStep(int index, int logIndex, String s) {
        // Logs only when debugLog is on and the slice index equals logIndex.
        if (index == logIndex && debugLog) {
            Log.i("register", s);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Compute drawable radius
        int diameter = viewWidth;
        if (diameter > viewHeight) diameter = viewHeight;
        // For an 800 square with stroke 100 this gives 300. The outer and inner rings at 350 and
        // 250 enclose the band where slices are painted.
        radius = (diameter - strokeWidth - strokeWidth) / 2;

        // Outer ring
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius + strokeWidth / 2, ringPaint);
        // Inner ring
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - strokeWidth / 2, ringPaint);

        if (values != null && values.size() == 0) {
        }

        // Arc bounds
        RectF rect = new RectF(
                viewWidth / 2 - radius - strokeWidth / 2,
                viewHeight / 2 - radius - strokeWidth / 2,
                viewWidth / 2 + radius + strokeWidth / 2,
                viewHeight / 2 + radius + strokeWidth / 2
        );

        setArcPaintColor(0xffcccccc);

        // Ticks around full circle
        if (values.size() > 0) {
            // 100 ticks, 3.6 degrees apart at full scale, spread by animatedAngle so they fan out
            // during the init animation. Angle 0 lies at the bottom and 90 at the left, and each
            // tick runs across the band from 1 pixel inside the outer ring to 1 pixel outside the
            // inner ring.
            int times = 100;
            for (int i = 0; i < times; i++) {
                float dstAngle = scaleToAngle(i * (360.f / times), 360);
                lineStartX = (float) (viewWidth / 2 - (radius + strokeWidth / 2 - 1) * Math.sin(dstAngle * 3.14 / 180));
                lineStartY = (float) (viewHeight / 2 + (radius + strokeWidth / 2 - 1) * Math.cos(dstAngle * 3.14 / 180));
                lineEndX   = (float) (viewWidth / 2 - (radius - strokeWidth / 2 + 1) * Math.sin(dstAngle * 3.14 / 180));
                lineEndY   = (float) (viewHeight / 2 + (radius - strokeWidth / 2 + 1) * Math.cos(dstAngle * 3.14 / 180));
                canvas.drawLine(lineEndX, lineEndY, lineStartX, lineStartY, linePaint);
            }
        }

        // ================= PAINT LOOP =================
        int endCount = values.size();
        // More animated slices than data slices: draw all animated slices
        boolean routeSecondColor = false;
        // The new data has fewer slices than the stored layout. The loop then covers every stored
        // slice so that the extra ones can shrink away, since their target sweep is 0 below.
        if (endCount < animSweeps.size()) {
            endCount = animSweeps.size();
            routeSecondColor = true;
        }

        for (int i = 0; i < endCount; i++) {
            // Modulo because endCount can exceed the number of colors.
            int currentColor = sliceColors.get(i % sliceColors.size());
            setArcPaintColor(currentColor);

            float tmpStartAngle = 0.f;
            float tmpSweep = 0.f;

            if (routeSecondColor) {
                // ======= Branch A =======
                if (i == 0) {
                    logStep(i, logIndex, "1");
                    // The first slice keeps its stored start. Every later slice starts where the
                    // previous slice's visible sweep ended, as written back earlier in this loop,
                    // so the slices stay contiguous while the sweeps change.
                    tmpStartAngle = animSweeps.get(i);
                } else {
                    logStep(i, logIndex, "2");
                    tmpStartAngle = animSweeps.get(i - 1) + animExtras.get(i - 1);
                }
                // animStarts still holds the sweeps of the previous layout, copied in clearParam.
                tmpSweep = animStarts.get(i);

            } else {
                // ======= Branch B ("normal" animation loop) =======
                if (i < animSweeps.size()) {
                    if (i == 0) {
                        logStep(i, logIndex, "3");
                        tmpStartAngle = animSweeps.get(i);
                    } else {
                        logStep(i, logIndex, "4");
                        tmpStartAngle = animSweeps.get(i - 1) + animExtras.get(i - 1);
                    }
                    if (i < animStarts.size()) {
                        logStep(i, logIndex, "41");
                        tmpSweep = animStarts.get(i);
                    } else {
                        logStep(i, logIndex, "42");
                        // No previous sweep is stored for this slice, so the new target is used.
                        tmpSweep = targetSweeps.get(i); // same as target
                    }
                } else {
                    // Reached when the stored layout is shorter than the data, as with the first
                    // data set.
                    if (animSweeps.size() > 0) {
                        logStep(i, logIndex, "5");
                        // Fill remaining visible gap
                        tmpStartAngle = animSweeps.get(animSweeps.size() - 1) + animExtras.get(animExtras.size() - 1);
                        // Runs to 450, which is the 90 start offset plus a full turn.
                        tmpSweep = 360 + 90 - tmpStartAngle; // (=450 - start)
                    } else {
                        logStep(i, logIndex, "6");
                        // Only slice 0 with empty lists gets here; it takes the target layout
                        // directly.
                        tmpStartAngle = targetStarts.get(i);
                        tmpSweep = targetSweeps.get(i);
                    }
                }
            }

            // ======= Visible sweep, limited by the power animation =======
            if (animStarts.size() > 0) {
                float flag;
                if (i >= targetSweeps.size()) {
                    logStep(i, logIndex, "12");
                    flag = 0;
                } else {
                    logStep(i, logIndex, "13");
                    flag = targetSweeps.get(i);
                }
                if (i < animStarts.size()) {
                    if (tmpSweep > flag) {
                        logStep(i, logIndex, "14");
                        if (tmpSweep - powerAngle > flag) {
                            flag = tmpSweep - powerAngle;
                        }
                    } else {
                        logStep(i, logIndex, "15");
                        if (powerAngle + tmpSweep < flag) {
                            flag = powerAngle + tmpSweep;
                        }
                    }
                } else {
                    // A slice with no previous sweep grows up to powerAngle.
                    logStep(i, logIndex, "16");
                    if (tmpSweep > powerAngle) flag = powerAngle;
                }
                tmpSweep = flag;
            }

            // The ring ends at 450. Overflow is clipped, and the last slice is stretched to reach
            // 450 so the ring always closes.
            if (tmpStartAngle + tmpSweep > 360 + 90) tmpSweep = 360 + 90 - tmpStartAngle;
            if (i == endCount - 1 && (tmpStartAngle + tmpSweep < 360 + 90)) tmpSweep = 360 + 90 - tmpStartAngle;

            // Writes back the start and visible sweep. The next slice in this frame and the next
            // frame chain from these values, and the lists grow when the loop passes their end.
            if (i < animSweeps.size()) {
                animSweeps.set(i, tmpStartAngle);
                animExtras.set(i, tmpSweep);
            } else {
                animSweeps.add(tmpStartAngle);
                animExtras.add(tmpSweep);
            }

            if (i != selectedIndex) {
                // Drawn as full pie wedges with useCenter true. The center disc drawn later hides
                // their inner part, so only the band shows.
                canvas.drawArc(rect, mapToAnimatedAngle(tmpStartAngle, startAngle), mapToAnimatedAngle(tmpSweep, 0), true, arcPaint);
            }

            // Percentage label in the middle of the slice
            drawLabelAt(
                    mapToAnimatedAngle(tmpStartAngle, startAngle) + mapToAnimatedAngle(tmpSweep, 0) / 2 - 90,
                    i, canvas, labelPaint
            );
        } // end for

        labelPaint.setColor(0xFFFFFFFF);
        // ===============================================

        // Bounds of the pointer arc
        RectF rectf = new RectF(viewWidth / 2 - radius + getCvalDirArc(),
                                viewHeight / 2 - radius + getCvalDirArc(),
                                viewWidth / 2 + radius - getCvalDirArc(),
                                viewHeight / 2 + radius - getCvalDirArc());

        float itemsAngle = 0;       // running sum of values
        float flashAngle = 0;       // center angle of the focused slice

        // Finds the center angle of the focused slice, its start plus half its sweep. For values 1
        // and 3 with focus 1, the sweep is 270 and the start 90, so the center is 225. If no index
        // matches, flashAngle stays 0.
        for (int i = 0; i < values.size(); i++) {
            float endAngle = values.get(i);
            segmentSweep = scaleToAngle(endAngle, totalValue);
            itemsAngle += endAngle;

            // Start angle of this slice + half sweep = center angle
            float aitemsAngle = scaleToAngle(itemsAngle - endAngle, totalValue) + segmentSweep / 2;

            if (i == focusIndex) {
                flashAngle = aitemsAngle;         // animate pointer to this center
            }
        }

        // Center background
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, diameter / 2 - (strokeWidth / 2 + strokeWidth), centerPaint);

        float primaryValue = 0.f;
        float secondaryValue = 0.f;
        // In mode 1 the primary value is passed twice. secondaryValues is read only in other
        // modes.
        if (values.size() > 0) {
            primaryValue = values.get(focusIndex);
            secondaryValue = displayMode != 1 ? secondaryValues.get(focusIndex) : primaryValue;
        }

        // Called every frame, but it acts only when animationReady is set.
        startAnimations(pointerAngle, flashAngle, primaryValue, secondaryValue);

        double tmpRadio;
        // A 350 degree arc that leaves a 10 degree gap centered on the pointer. Adding 90 converts
        // to Canvas angles.
        canvas.drawArc(rectf, pointerAngle + 90 + 5, 350, false, linePaint);

        // The tip sits at radius - cval/1.5, e.g. about 245, outside the arc's 217. The two lines
        // to the arc ends at plus and minus 5 degrees therefore form an arrow pointing out at the
        // ring.
        tmpRadio = radius - getCvalDirArc() / 1.5;
        lineStartX = (float) (viewWidth / 2 - Math.sin(pointerAngle * 3.14 / 180) * tmpRadio);
        lineStartY = (float) (viewHeight / 2 + Math.cos(pointerAngle * 3.14 / 180) * tmpRadio);

        tmpRadio = radius - getCvalDirArc();
        lineEndX = (float) (viewWidth / 2 - Math.sin((pointerAngle + 5) * 3.14 / 180) * tmpRadio);
        lineEndY = (float) (viewHeight / 2 + Math.cos((pointerAngle + 5) * 3.14 / 180) * tmpRadio);
        canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, linePaint);

        tmpRadio = radius - getCvalDirArc();
        lineEndX = (float) (viewWidth / 2 - Math.sin((pointerAngle - 5) * 3.14 / 180) * tmpRadio);
        lineEndY = (float) (viewHeight / 2 + Math.cos((pointerAngle - 5) * 3.14 / 180) * tmpRadio);
        canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, linePaint);

        // A horizontal divider across the center, half a radius long, separating the two text
        // blocks.
        canvas.drawLine(viewWidth / 2 - radius / 4, viewHeight / 2,
                        viewWidth / 2 + radius / 4, viewHeight / 2, linePaint);

        // primaryText sits below the divider with unitTwoLabel under it. secondaryText sits above,
        // with unitOneLabel just above the divider.
        float tmpy = viewHeight / 2 + centerTextPaint.getTextSize() / 2;
        drawCenteredText(viewWidth / 2, tmpy + linePaint.getTextSize() / 2, canvas, centerTextPaint, "" + primaryText);
        drawCenteredText(viewWidth / 2, viewHeight / 2 + centerTextPaint.getTextSize() + linePaint.getTextSize() * 1.5f, canvas, linePaint, unitTwoLabel);

        tmpy = viewHeight / 2 - (centerTextPaint.getTextSize() / 2 + linePaint.getTextSize() * 2 + 5);
        drawCenteredText(viewWidth / 2, tmpy, canvas, centerTextPaint, "" + secondaryText);
        drawCenteredText(viewWidth / 2, viewHeight / 2 - linePaint.getTextSize() * 1.5f, canvas, linePaint, unitOneLabel);
    }

    /**
     * Integer arithmetic before the float return, e.g. 100 * 5 / 6 = 83.
     */
    private float getCvalDirArc() { return strokeWidth * 5 / 6; }

    /**
     * Places the label on the middle of the band at the given angle. The percentage is truncated:
     * values 1, 2 and 7 show 10%, 20% and 70%, and anything under 4% is not shown. Indexes past
     * the current values, such as shrinking leftover slices, get no label.
     */
    private void drawLabelAt(float angle, int index, Canvas canvas, Paint paint) {
        float cx = (float) (viewWidth / 2 - radius * Math.sin(angle * 3.14 / 180));
        float cy = (float) (viewHeight / 2 + radius * Math.cos(angle * 3.14 / 180));
        if (index != selectedIndex && index < values.size() && totalValue != 0) {
            int txtNum = (int) (values.get(index) * 100 / totalValue);
            if (txtNum > 3) {
                drawCenteredText(cx, cy, canvas, paint, (txtNum) + "%");
            }
        }
    }

    /**
     * The arguments are the current pointer angle, the target angle and the two text values.
     * Cancelling the previous animators keeps a single pair writing pointerAngle and the texts.
     */
    private void startAnimations(float... values) {
        if (values == null || !animationReady) return;
        animationReady = false;
        if (arcAnimator != null) arcAnimator.cancel();
        if (textAnimator != null) textAnimator.cancel();
        // This local shadows the startAngle field.
        float startAngle = values[0];
        float endAngle = values[1];
        arcAnimator = new AnimatorHelper();

        arcAnimator.startTimedAnimation(500, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pointerAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        }, startAngle, endAngle);

        startTextAnimator(values[2], values[3]);
    }

    /**
     * Progress runs from 0 to 60 over two seconds, so each text reaches its full value at the end.
     */
    private void startTextAnimator(float value1, float value2) {
        textAnimator = new AnimatorHelper();
        textAnimator.startTimedAnimation(2000, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedProgress = (float) animation.getAnimatedValue();
                // Outside mode 1 both numbers are scaled by progress/60 and formatted with two
                // decimals, e.g. 12.5 becomes "12.50".
                if (displayMode != 1) {
                    float primaryValue = value1 * animatedProgress / 60.f;
                    float secondaryValue = value2 * animatedProgress / 60.f;
                    DecimalFormat df = new DecimalFormat("0.00");
                    primaryText = "" + df.format(primaryValue);
                    secondaryText = "" + df.format(secondaryValue);
                } else {
                    // value1 is divided by 60 and truncated, then split into whole sixties and a
                    // remainder, each scaled by progress/60. Traced: 7500 gives 125, so the final
                    // texts are 2 and 5, and at progress 30 they are 1 and 2. value2 is not read
                    // in this branch.
                    int _value1 = (int) (value1 / 60.f);
                    secondaryText = "" + (int) ((_value1 / 60) * animatedProgress / 60.f);
                    primaryText   = "" + (int) (animatedProgress * (_value1 % 60) / 60.f);
                }
                invalidate();
            }
        }, 0, 60.f);
    }

    /**
     * Drives powerAngle from 0 to 360 over 1.5 seconds. Started after setData, it lets the slices
     * glide from the previous layout to the new one.
     */
    private void doPowerAnimator() {
        powerAnimator = new AnimatorHelper();
        powerAnimator.startTimedAnimation(1500, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                powerAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        }, 0, 360.f);
    }

    /**
     * Centers horizontally on x and puts the baseline half the text height below y, so the glyph
     * bounds sit roughly centered on y.
     */
    private void drawCenteredText(float x, float y, Canvas canvas, Paint paint, String drawText) {
        Rect mTextBound = new Rect();
        paint.getTextBounds(drawText, 0, drawText.length(), mTextBound);
        int textWidth = mTextBound.width();
        int dy = mTextBound.height();
        canvas.drawText(drawText, x - textWidth / 2, dy / 2 + y, paint);
    }

    /**
     * setData calls this before computeLayout, so the copies hold the previous layout: animSweeps
     * gets its starts, and animStarts and animExtras get its sweeps. The paint loop then moves
     * from these toward the new targets.
     */
    private void clearParam() {
        animSweeps.clear();
        animSweeps.addAll(targetStarts);
        animStarts.clear();
        animStarts.addAll(targetSweeps);
        animExtras.clear();
        animExtras.addAll(targetSweeps);
        values.clear();
        secondaryValues.clear();
        totalValue = 0;
    }

    /**
     * Null or empty data is ignored. Outside mode 1, secondarySource must be non-empty and the
     * same length. A rejected call leaves displayMode as it was.
     */
    public synchronized void setData(float[] source, float[] secondarySource, int mode) {
        if (source == null || source.length == 0) return;
        if (mode != 1 && (secondarySource == null || secondarySource.length == 0)) return;
        if (mode != 1 && source.length != secondarySource.length) return;
        displayMode = mode;
        selectedIndex = -1;
        clearParam();
        for (int i = 0; i < source.length; i++) {
            values.add(source[i]);
            if (mode != 1) secondaryValues.add(secondarySource[i]);
            totalValue += source[i];
        }
        // The focus is kept when it is still in range after the new data.
        if (focusIndex >= values.size()) focusIndex = 0; // keep focus index valid after new data
        computeLayout(values, totalValue);
        animationReady = true;
        // The listener hears about the focused slice even without a touch.
        notifyArcClick(focusIndex);
        invalidate();
    }

    public void setMsgOne(String msgOne) { if (msgOne != null) unitOneLabel = msgOne; }

    public void setMsgTwo(String msgTwo) { if (msgTwo != null) unitTwoLabel = msgTwo; }

    public void setTypeface(Typeface typeface) {
        // Invalidates only when the typeface actually changes.
        if (centerTextPaint.getTypeface() != typeface) {
            centerTextPaint.setTypeface(typeface);
            invalidate();
        }
    }

    /**
     * Slices start at 90, straight down in Canvas angles, and are contiguous over a full 360. For
     * values 1 and 3 the starts are 90 and 180 and the sweeps 90 and 270. animatedAngle is applied
     * later, at draw time.
     */
    private void computeLayout(ArrayList<Float> data, float totalValue) {
        targetStarts.clear();
        targetSweeps.clear();
        sliceColors.clear();
        float cumulative = 0.f;
        for (int i = 0; i < data.size(); i++) {
            sliceColors.add(getRandomColor());
            float sweep = scaleToDegrees(data.get(i), totalValue);
            cumulative += data.get(i);
            // start = 90 + degrees of all previous slices
            float start = 90 + scaleToDegrees(cumulative - data.get(i), totalValue);
            targetStarts.add(start);
            targetSweeps.add(sweep);
        }
    }

    /**
     * Same share as scaleToAngle, but always out of a full 360 degrees.
     */
    private float scaleToDegrees(float value, float totalValue) {
        return totalValue != 0 ? (360.f * value / totalValue) : 0;
    }

    public void startInitAnimator() { doAnimator(); }

    /**
     * The next onMeasure replaces this size.
     */
    public void setTextSize(int size) { centerTextPaint.setTextSize(size); invalidate(); }

    public void startPowerAnimator() { doPowerAnimator(); }

    // ---- Simple animator helper
    class AnimatorHelper {
        private ValueAnimator animator;
        /**
         * Each call builds a new float animator and keeps only the latest one for cancel.
         */
        public void startTimedAnimation(int duration, ValueAnimator.AnimatorUpdateListener updateListener, float... values) {
            animator = ValueAnimator.ofFloat(values);
            animator.setDuration(duration);
            animator.addUpdateListener(updateListener);
            animator.start();
        }
        public void cancel() { if (animator != null) animator.cancel(); }
    }

    /**
     * The listener is called from setData and from touches that hit a slice.
     */
    public void setOnArcClickListener(OnArcClickListener listener) { this.arcClickListener = listener; }

    private OnArcClickListener arcClickListener;

    public interface OnArcClickListener { void onArcClick(int index, int color); }
}
