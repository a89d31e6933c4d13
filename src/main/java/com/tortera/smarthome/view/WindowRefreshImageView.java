/*
 * Draws a spinning arc over an image view's picture while a refresh is running. startRefresh
 * records the on state, starts two endless animators for the arc's start angle and length, and
 * notifies the listener. stopRun cancels both animators and clears the arc. onDraw picks the ring
 * colour from isOn and draws nothing extra when the view is not spinning. The started flag stops
 * repeated startRefresh calls from restarting a run, and onAttachedToWindow checks it to restart
 * the animators after a detach.
 */
package com.tortera.smarthome.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tortera.smarthome.util.DisplayUtil;

public class WindowRefreshImageView extends AppCompatImageView {

    private int width=0;
    private int height=0;
    //圆环画笔
    private Paint textPaint;
    //圆环宽度
    private float strokeWidth=3;
    //开始度数
    private int startAngle=10;

    //扫描的度数
    private int sweepAngle=10;

    //动画状态
    private boolean spinning=false;


    //画圆的半径
    private int radius;

    //监听
    private OnPressedListener onPressedListener;

    //是否开关
    private boolean isOn=false;

    //在线颜色
    private int onColor=Color.WHITE;
    //离线颜色
    private int offColor=Color.GRAY;

    private boolean started=false;   // 启动标识

    private ValueAnimator rotateAnimator;
    private ValueAnimator sweepAnimator;
    private boolean pendingFlag=false;

    public WindowRefreshImageView(Context context) {
        this(context,null);
    }

    public WindowRefreshImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WindowRefreshImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    private void initData(Context context) {
        // The initial 3 is passed to DisplayUtil.dipToPx, and the result becomes the stroke width
        // in pixels that onDraw uses.
        strokeWidth= DisplayUtil.dipToPx(context, (int) strokeWidth);
        textPaint=new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width=measureWidth(widthMeasureSpec);
        height=measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result=0;
        int mode=MeasureSpec.getMode(measureSpec);
        int size=MeasureSpec.getSize(measureSpec);

        int expected=getPaddingLeft()+getPaddingRight();
        switch (mode){
            case MeasureSpec.EXACTLY:
                result=size;
                break;
            case MeasureSpec.AT_MOST:
                result=expected+getSuggestedMinimumWidth();
                // Replaces ImageView's own measuring: under AT_MOST the size is the padding plus
                // the suggested minimum width, capped at the parent's limit, so a wrap_content
                // view is not sized from its image.
                result=Math.min(result,size);
                break;
            default:
                result=expected+getSuggestedMinimumWidth();
                break;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result=0;
        int mode=MeasureSpec.getMode(measureSpec);
        int size=MeasureSpec.getSize(measureSpec);

        int expected=getPaddingBottom()+getPaddingTop();
        switch (mode){
            case MeasureSpec.EXACTLY:
                result=size;
                break;
            case MeasureSpec.AT_MOST:
                result=expected+getSuggestedMinimumHeight();
                result=Math.min(result,size);
                break;
            default:
                result=expected+getSuggestedMinimumHeight();
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius uses the smaller half dimension, less half the stroke so the ring fits: 100
        // by 80 with a 9 px stroke gives 40 - 4.5, truncated to 35.
        if(getWidth()/2>getHeight()/2){
            radius=(int)(getHeight()/2-strokeWidth/2);
        }else {
            radius=(int)(getWidth()/2-strokeWidth/2);
        }

        // Only the left padding is subtracted, so a paddingLeft of 5 turns that radius into 30.
        radius=radius-getPaddingLeft();

        //设置字体大小
        textPaint.setTextSize(radius/3);
        textPaint.setStrokeWidth(strokeWidth);

        //设置为画线
        textPaint.setStyle(Paint.Style.STROKE);

        //根据状态设置圆环颜色
        if(isOn){
            textPaint.setColor(onColor);
        }else {
            // While off and spinning, a full white circle is drawn first, and the arc is then
            // drawn over it in offColor.
            if(spinning){
                textPaint.setColor(Color.WHITE);
                //画圆
                canvas.drawCircle(getWidth()/2,getHeight()/2,radius,textPaint);
            }
            textPaint.setColor(offColor);
        }

        RectF oval;
        // The oval is inset by 1 px on each side of the radius-sized square.
        oval = new RectF(getWidth()/2-radius+1, getHeight()/2-radius+1,  getWidth()/2+ radius-1,  getHeight()/2+ radius-1);

        //画圆环
        if(spinning){
            // A negative sweep draws counterclockwise from startAngle, so a start of 120 and a
            // sweep of 60 cover 120° back to 60°.
            canvas.drawArc(oval, startAngle, -sweepAngle, false, textPaint);
        }
    }

    private void doAnimator(){
        spinning=true;
        // The start angle runs from 0 to 360 every 800 ms at constant speed and then restarts.
        rotateAnimator = ValueAnimator.ofInt(0, 360);
        //分别表示最小值，最大值
        rotateAnimator.setDuration(800);
        //设置时间
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (int) animation.getAnimatedValue(); //将不断变化的值，赋给drawArc
                invalidate(); //不断的重新绘制
            }
        });
        rotateAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void doAnimator2(){
        spinning=true;
        // The arc length runs from 50 to 300 degrees over 1000 ms and back again, without end.
        sweepAnimator = ValueAnimator.ofInt(50, 300);
        //分别表示最小值，最大值
        sweepAnimator.setDuration(1000);
        //设置时间
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (int) animation.getAnimatedValue(); //将不断变化的值，赋给drawArc
                invalidate(); //不断的重新绘制
            }
        });
        sweepAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.start();
    }

    /**
     * 设置在线颜色
     * @param color
     */
    public void setOnColor(int color){
        // Neither colour setter invalidates; the new colour shows on the next draw, which during a
        // run comes within one animation frame.
        onColor=color;
    }

    /**
     * 设置离线颜色
     * @param color
     */
    public void setOffColor(int color){
        offColor=color;
    }


    /**
     * 开始刷新
     */
    public void startRefresh(boolean isOn){
        // A call made during a run is ignored, including its isOn, until stopRun clears started.
        if(!started){
            this.isOn=isOn;
            started=true;
            doAnimator();
            doAnimator2();
            if (onPressedListener!=null){
                onPressedListener.onPressed();
            }
        }
    }

    /**
     * 停止运动
     */
    public void stopRun(){
        // Leaves the animator objects in place; a later startRefresh builds new ones.
        started = false;
        if (rotateAnimator!=null){
            rotateAnimator.cancel();
        }
        if (sweepAnimator!=null){
            sweepAnimator.cancel();
        }
        spinning=false;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach, the cancelled animators are started again if a run is still marked as
        // started; the isStarted check keeps an animator that is already going from being started
        // twice.
        if (started && rotateAnimator!=null && !rotateAnimator.isStarted()){
            rotateAnimator.start();
        }
        if (started && sweepAnimator!=null && !sweepAnimator.isStarted()){
            sweepAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops invalidations of a detached view but leaves started set,
        // which is the flag onAttachedToWindow checks.
        if (rotateAnimator!=null){
            rotateAnimator.cancel();
        }
        if (sweepAnimator!=null){
            sweepAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 获得是否在线
     */
    public boolean getIsOn(){
        return isOn;
    }


    /**
     * 设置监听
     * @param listener
     */
    public void setOnPressedListener(OnPressedListener listener){
        onPressedListener=listener;
    }

    /**
     * 自定义监听
     */
    public interface OnPressedListener{
        /**
         * Called once for each startRefresh call that begins a run, with no arguments.
         */
        void onPressed();
    }


}
