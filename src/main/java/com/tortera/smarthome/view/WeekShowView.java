/*
 * Draws the seven weekday labels in one row, giving each the checked or unchecked paint according
 * to a bit mask set by setCheck. Every setter updates a paint and calls flushView, which
 * recomputes the text box and measured size in getMeasure and then invalidates. onDraw lays the
 * labels out from left to right. It places each label using the measured width of all labels drawn
 * before it plus a fixed spacing per label. The constructor replaces the single-letter defaults
 * with labels taken from string resources.
 */
package com.tortera.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tortera.smarthome.R;

public class WeekShowView extends View {
    private static int defaultTextSize = 25;

    private final String logTag = "SourceView";
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private Paint checkPaint;
    private Paint uncheckPaint;
    /**
     * text propery
     */
    private int textWidth = 0;
    /**
     * Height of the text box of all labels joined together; onDraw uses it, below the top padding,
     * as the baseline y.
     */
    private int textHeight = 0;

    /**
     * stroke width
     */
    private float strokeWidth = 1;

    /**
     * item spacing
     */
    private int itemSpacing = 8;

    /**
     * text
     */
    private String[] dayLabels = new String[]{"S", "M", "T", "W", "T", "F", "S"};

    /**
     * check state
     * 0-> no select
     * 1-> select
     * 0100 0000 星
     * 0010 0000 一
     * 0001 0000 二
     * 0000 1000 三
     * 0000 0100 四
     * 0000 0010 五
     * 0000 0001 六
     */
    private byte checkState = 0X00;

    /**
     * define the default text size
     */
    private int checkTextSize = defaultTextSize;
    private int uncheckTextSize = defaultTextSize;

    /**
     * view padding
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;


    public WeekShowView(Context context) {
        this(context, null);
    }

    public WeekShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    private void initPaint(Context context) {

        dayLabels[0]=context.getResources().getString(R.string.Sun);
        dayLabels[1]=context.getResources().getString(R.string.Mon);
        dayLabels[2]=context.getResources().getString(R.string.Tue);
        dayLabels[3]=context.getResources().getString(R.string.Wed);
        dayLabels[4]=context.getResources().getString(R.string.Thu);
        dayLabels[5]=context.getResources().getString(R.string.Fri);
        dayLabels[6]=context.getResources().getString(R.string.Sat);
        /**
         * Paint for checked days
         */
        checkPaint = new Paint();
        // Each setter called below runs flushView, and getMeasure reads uncheckPaint only when
        // checkTextSize is below uncheckTextSize. Both sizes still equal 25 here, so uncheckPaint,
        // which does not exist yet, is never touched while checkPaint is being set up.
        checkPaint.setAntiAlias(true);
        //set the paint mode: FILL
        checkPaint.setStyle(Paint.Style.FILL);
        //set the stroke width
        checkPaint.setStrokeWidth(strokeWidth);
        //Set text size
        setCheckTextSize(checkTextSize);
        //Set color
        setCheckPaintColor(0xFFFF0000);


        uncheckPaint = new Paint();
        uncheckPaint.setAntiAlias(true);
        uncheckPaint.setStyle(Paint.Style.FILL);
        uncheckPaint.setStrokeWidth(strokeWidth);
        setUncheckTextSize(uncheckTextSize);
        setUncheckPaintColor(0xFF888888);
    }

    /**
     * check color
     *
     * @param color
     */
    public void setCheckPaintColor(int color) {
        checkPaint.setColor(color);
        flushView();
    }

    /**
     * uncheck color
     *
     * @param color
     */
    public void setUncheckPaintColor(int color) {
        uncheckPaint.setColor(color);
        flushView();
    }

    /**
     * set check text size
     *
     * @param textSize
     */
    public void setCheckTextSize(int textSize) {
        this.checkTextSize = textSize;
        checkPaint.setTextSize(textSize);
        flushView();
    }

    /**
     * set uncheck text size
     *
     * @param textSize
     */
    public void setUncheckTextSize(int textSize) {
        // The spacing follows the unchecked size only, so changing the checked size leaves the
        // gaps as they are.
        itemSpacing = textSize / 2;
        this.uncheckTextSize = textSize;
        uncheckPaint.setTextSize(textSize);
        flushView();
    }

    /**
     * Bit 0x40 stands for the first label (Sunday) and 0x01 for the last (Saturday), so 0x41
     * checks both ends; bit 0x80 is never read.
     */
    public void setCheck(byte checkState) {
        this.checkState = checkState;
        flushView();
    }

    /**
     * Recomputes the text box and measured dimension, then schedules a redraw.
     */
    private void flushView() {
        getMeasure();
        invalidate();
    }

    /**
     * 获得当前布局的真实大小
     */
    private void getMeasure() {
        int size = dayLabels.length;
        Rect rect = new Rect();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dayLabels.length; i++) {
            sb.append(dayLabels[i]);
        }

        // Measures with whichever paint has the larger text size, so the box fits the bigger of
        // the two styles; when the sizes are equal, checkPaint is used.
        if (checkTextSize < uncheckTextSize) {
            uncheckPaint.getTextBounds(sb.toString(), 0, sb.length(), rect);
        } else {
            checkPaint.getTextBounds(sb.toString(), 0, sb.length(), rect);
        }

        textWidth = rect.width();
        textHeight = rect.height();
        // Width is the joined text width plus horizontal padding plus seven spacings; height is
        // the text height plus vertical padding plus 5. For example, text 140 px wide with spacing
        // 12 and no padding gives 140 + 84 = 224.
        setMeasuredDimension(textWidth + paddingLeft + paddingRight + size * itemSpacing,  textHeight  + paddingTop + paddingBottom + 5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These results are only stored and logged. The size that stands is the one set by
        // getMeasure at the end of this method, which also picks up the padding read here.
        measuredWidth = measureWidth(widthMeasureSpec);
        measuredHeight = measureHeight(heightMeasureSpec);
        Log.d(logTag, ("width: " + measuredWidth));
        Log.d(logTag, "height: " + measuredHeight);
        // Reapplies the strokeWidth field to both paints, replacing any other widths set earlier
        // through setStrokeWidths.
        setStrokeWidths(strokeWidth, strokeWidth);
        getMeasure();
    }

    public void setStrokeWidths(float strokeWidth,float strokeWidthclick) {
        checkPaint.setStrokeWidth(strokeWidth);
        uncheckPaint.setStrokeWidth(strokeWidthclick);
    }

    private int measureWidth(int measureSpec) {
        int resultSize = 0;
        int modeSpec = MeasureSpec.getMode(measureSpec);
        int sizeSpec = MeasureSpec.getSize(measureSpec);
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        int shouleLayoutSize = paddingLeft + paddingRight;
        switch (modeSpec) {
            case MeasureSpec.EXACTLY:
                resultSize = sizeSpec;
                break;
            case MeasureSpec.AT_MOST:
                resultSize = shouleLayoutSize + getSuggestedMinimumHeight();
                resultSize = Math.max(resultSize, sizeSpec);
                break;
            default:
                resultSize = shouleLayoutSize + getSuggestedMinimumHeight();
                break;

        }
        return resultSize;
    }

    private int measureHeight(int measureSpec) {
        int resultSize = 0;
        int modeSpec = MeasureSpec.getMode(measureSpec);
        int sizeSpec = MeasureSpec.getSize(measureSpec);
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        int shouleLayoutSize = paddingTop + paddingBottom;
        switch (modeSpec) {
            case MeasureSpec.EXACTLY:
                resultSize = sizeSpec;
                break;
            case MeasureSpec.AT_MOST:
                resultSize = shouleLayoutSize + getSuggestedMinimumHeight();
                resultSize = Math.max(resultSize, sizeSpec);
                break;
            default:
                resultSize = shouleLayoutSize + getSuggestedMinimumHeight();
                break;

        }
        return resultSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(logTag, "onDraw: " + checkState);
        int left = paddingLeft;
        StringBuffer sb = new StringBuffer();
        Rect rect = new Rect();
        for (int i = 0; i < dayLabels.length; i++) {
            sb.append(dayLabels[i]);
            // The mask for label i is 0x80 shifted right by i + 1, so i = 0 tests 0x40 and i = 6
            // tests 0x01.
            if ((0X80 >> (i + 1) & checkState) != 0) {
                /**
                 * check is 1
                 */
                Log.d(logTag, ("checkPaint: "));
                canvas.drawText(dayLabels[i], left, textHeight + paddingTop, checkPaint);
                // Measuring the joined prefix rather than the single label gives the x at which
                // the next label starts.
                checkPaint.getTextBounds(sb.toString(), 0, sb.length(), rect);
            } else {
                Log.d(logTag, "uncheckPaint: ");
                canvas.drawText(dayLabels[i], left, textHeight  + paddingTop, uncheckPaint);
                uncheckPaint.getTextBounds(sb.toString(), 0, sb.length(), rect);
            }
            Log.d(logTag, "rect.width(): " + rect.width());
            // The next x is the padding plus the prefix width plus one spacing per label drawn;
            // with a prefix 60 px wide and spacing 12, the third label starts at paddingLeft + 60
            // + 24.
            left = paddingLeft + rect.width() + itemSpacing * (i + 1);
        }
    }
}
