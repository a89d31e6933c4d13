/*
 * Builds a seek bar that paints its current progress, followed by "%", as text beside the thumb,
 * vertically centred in the view. Every constructor builds the paint in init(). setThumb keeps the
 * thumb reference that onDraw checks before drawing any text, and onDraw recomputes the text size
 * from the view height on every frame. setAnimatorProgress moves the bar smoothly by feeding
 * animated values to setProgress, and each of those calls leads to a redraw.
 */
package com.tortera.smarthome.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

public class TextThumbSeekbar2 extends AppCompatSeekBar {

    private Drawable thumbDrawable;
    private Paint textPaint;
    private int textColor = 0xff000000;
    private int thumbWidth;
    private int viewHeight;
    private ValueAnimator progressAnimator;
    /**
     * Appended to the progress number, so a progress of 40 is shown as "40%".
     */
    private String textSuffix = "%";

    public TextThumbSeekbar2(Context context) {
        super(context);
        init();
    }

    public TextThumbSeekbar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextThumbSeekbar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 记录thumb及其宽度，并按控件高度设置字号
     */
    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
        // The textPaint null check covers any call that arrives before init() has created the
        // paint, and viewHeight stays 0 until the view has been laid out.
        if(thumb!=null){
            thumbWidth = thumb.getIntrinsicWidth();
            viewHeight = getHeight();
            if(textPaint!=null){
                textPaint.setTextSize(viewHeight);
            }
        }
    }


    private void init() {
        //Initialize the paint object and use to draw text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // viewHeight is still 0 at this point, so the usable size is set later by setThumb or
        // onDraw.
        textPaint.setTextSize(viewHeight);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(thumbDrawable!=null){
            // 按控件高度更新字号
            int height = getHeight();
            // The integer division happens first, so a 40 px tall view gives 40/6*4 = 24 rather
            // than 26.67.
            textPaint.setTextSize(height/6*4);
            Rect bounds = getThumb().getBounds();
            int thumbLeft = getPaddingLeft() - getThumbOffset();
            String text = getProgress() + textSuffix;
            Rect target = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), target);
            int textWidth = target.width();
            // Starts from the thumb's left edge and moves left by the text width; with CENTER
            // alignment the string is centred on this x, so it is drawn to the left of the thumb.
            float textX = thumbLeft + (bounds.left - textWidth);
            float textY = bounds.top + bounds.height()/2f;
            canvas.drawText(text,
                    textX,
                    getTextY(),
                    textPaint);
        }
    }

    /**
     * 得到基准y轴，是文字显示在指定y轴上
     */
    private float getTextY(){
        /*Y Check, is the other way around, cos lower Y axis values are as go to top in the top of the screen. :)*/
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Text center line, thumb center line, center line bias
        float topBias = fontMetrics.bottom - fontMetrics.top;
        // Baseline offset that puts the middle of the font's top-to-bottom box on the view centre:
        // with top -20 and bottom 5, lineY = 25/2 - 5 = 7.5, so a 40 px tall view gets its
        // baseline at 27.5.
        float lineY = topBias / 2 - fontMetrics.bottom;
        return  lineY + getHeight()/2;
    }


    /**
     * 利用动画实现进度条平滑滑动
     *
     * @param progress
     */
    public void setAnimatorProgress(final int progress) {
        int currProgress = getProgress();
        // Cancelling first stops an earlier animation from still calling setProgress and fighting
        // the new one.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(currProgress, progress);
        progressAnimator.setDuration(500);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setProgress(value);
            }
        });
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    public void setThumbTextColor(int color){
        textColor = color;
        textPaint.setColor(color);
    }

    public void setTypeface(Typeface typeface){
        textPaint.setTypeface(typeface);
    }
}
