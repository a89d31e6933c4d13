/*
 * Draws a round on/off button: each draw fills a circle, writes ON or OFF in its centre and
 * outlines it with a ring, with colours chosen from isOn. A tap inside the circle calls startRun,
 * which starts two endless animators and tells the listener the current state. One animator turns
 * the arc's start angle and the other grows and shrinks its length. The view never flips isOn
 * itself; it keeps spinning until setKeyState or resetState sets the state and cancels the
 * animators. While the run lasts, the started flag makes further taps do nothing.
 */
package com.tortera.smarthome.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WindowRefresh extends View {

    private int width=0;
    private int height=0;
    //文字及圆环画笔
    private Paint textPaint;
    //圆环宽度
    private float strokeWidth=2;
    //开始度数
    private int startAngle=10;

    //扫描的度数
    private int sweepAngle=10;

    //动画状态
    private boolean spinning=false;

    //显示文字
    private String stateText="OFF";

    //圆形背景画笔
    private Paint circlePaint;

    //画圆的半径
    private int radius;

    //监听
    private OnPressedListener onPressedListener;

    //是否开关
    private boolean isOn=false;

    private int onTextColor=Color.rgb(124,189,161);
    private int offTextColor=Color.rgb(204,204,204);
    private boolean started=false;   // 启动标识
    private int onCircleColor=Color.WHITE;
    private int offCircleColor=Color.WHITE;
    /**
     * New animator instances are created each time doAnimator or doAnimator2 runs; setKeyState,
     * resetState and onDetachedFromWindow cancel them.
     */
    private ValueAnimator rotateAnimator;
    private ValueAnimator sweepAnimator;
    /**
     * Decides whether the idle view draws the full ring in the on state and in the off state
     * respectively; setOnCircleState sets the on flag.
     */
    private boolean drawOnArc=true;
    private boolean drawOffArc=true;

    public WindowRefresh(Context context) {
        this(context,null);
    }

    public WindowRefresh(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WindowRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    private void initData() {
        textPaint=new Paint();
        textPaint.setAntiAlias(true);
        circlePaint=new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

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
                // Under AT_MOST the size is the padding plus the suggested minimum width, capped
                // at the parent's limit. With no padding, background or minimum width this is 0,
                // so only a fixed or match_parent size gives the view room.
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
                // Height follows the same rule, using the vertical padding and the suggested
                // minimum height.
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
        // Half the stroke is subtracted so the ring stays inside the view: a width of 100 and a
        // stroke of 2 give radius 49 and text size 24.
        radius=(int)(getWidth()/2-strokeWidth/2);
        //设置字体大小
        textPaint.setTextSize(radius/2);
        textPaint.setStrokeWidth(strokeWidth);
        // Text and colours are chosen from isOn on every draw, so the setters only need to
        // invalidate.
        if(isOn){
            stateText="ON";
            textPaint.setColor(onTextColor);
            circlePaint.setColor(onCircleColor);
        }else {
            stateText="OFF";
            textPaint.setColor(offTextColor);
            circlePaint.setColor(offCircleColor);
        }

        //画圆

        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2,circlePaint);

        // One paint draws the text filled and then the ring as a stroke, so its style has to be
        // switched between the two calls.
        textPaint.setStyle(Paint.Style.FILL);
        //在圆中间画字
        drawCenteredText(getWidth()/2, getHeight() / 2,canvas, textPaint, stateText);

        //设置为画线
        textPaint.setStyle(Paint.Style.STROKE);

        RectF oval;
        // Like the text, the oval is centred at half the width and half the height.
        oval = new RectF(getWidth()/2-radius, getHeight()/2-radius,  getWidth()/2+ radius,  getHeight()/2+ radius);

        // While spinning, the ring is a partial arc with a negative sweep, drawn counterclockwise
        // from startAngle: a start of 90 and a sweep of 50 cover 90° back to 40°. When idle, the
        // full ring is drawn only if the flag for the current state allows it.
        if(spinning){
            //画圆环
            canvas.drawArc(oval, startAngle, -sweepAngle, false, textPaint);
        }else {
            if (isOn){
                if (drawOnArc){
                    canvas.drawArc(oval,0, 360, false, textPaint);
                }
            } else {
                if (drawOffArc) {
                    canvas.drawArc(oval,0, 360, false, textPaint);
                }
            }

        }
    }

    /**
     * 画字
     *
     * @param x        横坐标
     * @param y        纵坐标
     * @param canvas   画布
     * @param paint    画笔
     * @param text     内容
     */

    private void drawCenteredText(float x, float y,Canvas canvas, Paint paint, String text) {
        // Centres the text box on (x, y) using integer halves: a 40 by 20 box centred at (50, 50)
        // is drawn at x 30 with its baseline at 60. The paint's default left alignment is what
        // makes x - w/2 correct.
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int w = bounds.width();
        int h = bounds.height();
        canvas.drawText(text, x - w/2, y + h/2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b=true;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();

                // Hit test against the circle, using the size from onMeasure and the radius from
                // the last onDraw; radius is 0 until the first draw, so no tap counts before then.
                // Example: with width and height 100 and radius 49, a touch at (90, 50) gives 1600
                // < 2401 and starts the run.
                if ((x-width/2)*(x-width/2)+(y-height/2)*(y-height/2)<radius*radius){
                    startRun();
                    // Returning true on a hit keeps the rest of the gesture coming to this view,
                    // and those later events go to View.onTouchEvent.
                    b=true;
                }else{
                    b=super.onTouchEvent(event);
                }
                break;
            default:
                b=super.onTouchEvent(event);
        }
        return b;
    }

    private void doAnimator(){
        spinning=true;
        // The start angle runs from 0 to 360 every 800 ms at constant speed and then restarts, so
        // the arc turns one full circle per period.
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
        // Repeats without end, so the animation runs until setKeyState, resetState or detaching cancels it.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void doAnimator2(){
        spinning=true;
        // The arc length runs from 50 to 300 degrees over 1000 ms and then back again, because
        // REVERSE plays every other cycle backwards.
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
     * Acts once per press until setKeyState or resetState clears started; the listener receives
     * isOn as it was before the tap.
     */
    private void startRun(){
        if(!started){
            started=true;
            doAnimator();
            doAnimator2();
            if (onPressedListener!=null){
                onPressedListener.onPressed(this,isOn);
            }
        }
    }

    /**
     * 设置开启状态的圆颜色及是否画圆环
     * @param color
     * @param drawArc
     */
    public void setOnCircleState(int color,boolean drawArc){
        onCircleColor=color;
        drawOnArc=drawArc;
        invalidate();
    }

    /**
     * 设置开关字颜色
     * @param color
     */
    public void setOnTextColor(int color){
        onTextColor=color;
        invalidate();
    }

    /**
     * 设置关闭字颜色
     * @param color
     */
    public void setOffTextColor(int color){
        offTextColor=color;
        invalidate();
    }

    /**
     * 设置开关状态
     * @param isOn
     */
    public void setKeyState(boolean isOn){
        // Clearing started lets the next tap begin a new run.
        started = false;
        this.isOn=isOn;
        // Only animators that are running are cancelled here, while resetState cancels any that
        // exist.
        if (rotateAnimator!=null && rotateAnimator.isRunning()){
            rotateAnimator.cancel();
        }
        if (sweepAnimator!=null && sweepAnimator.isRunning()){
            sweepAnimator.cancel();
        }
        spinning=false;
        invalidate();
    }

    /**
     * 重新刷新，动画不过度
     * @param isOn
     */
    public void resetState(boolean isOn){
        started = false;
        if (rotateAnimator!=null){
            rotateAnimator.cancel();
        }
        if (sweepAnimator!=null){
            sweepAnimator.cancel();
        }
        this.isOn=isOn;
        spinning=false;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // spinning stays true across a detach, so a view reattached in the middle of a run gets
        // fresh animators in place of the ones cancelled on detach.
        if (spinning){
            doAnimator();
            doAnimator2();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the update listeners from invalidating a view that is no longer
        // attached; spinning is left unchanged.
        if (rotateAnimator!=null){
            rotateAnimator.cancel();
        }
        if (sweepAnimator!=null){
            sweepAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 获得是否开启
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
         * Receives this view and the state it had before the tap.
         */
        void onPressed(View view, boolean on);
    }
}
