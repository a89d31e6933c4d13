/*
 * Vertical brightness picker that draws a stretched light_background image with a stroked circle
 * over it and moves the circle to wherever the user touches. onMeasure paints the background into
 * an off-screen bitmap the size of the view. onDraw copies that bitmap to the screen and then
 * draws the circle at cx, cy. onTouchEvent clamps the touch y into 0..height, reports it to
 * OnTouchMoveListener and redraws. setCy works the other way, turning a percentage into a y
 * position so code can place the circle.
 */
package com.tortera.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortera.smarthome.R;
import com.tortera.smarthome.util.LogUtil;

/**
 * 灯光亮度调整view上下滑动
 *
 */
public class LightAdjustView extends View {
    private Context context;
    /**
     * Draws into bitmap; it exists only after a measure pass with a non-zero size.
     */
    private Canvas bufferCanvas;
    //画笔
    private Paint paint;
    //bitmap对象
    private Bitmap bitmap;
    //画笔的线宽值
    private float strokeWidth = 5;
    //圆心的x坐标
    private float cx;
    //圆心的y坐标
    private float cy ;
    //圆的半径
    private int radius = 50;
    private int width;
    private int height;

    private OnTouchMoveListener listener;

    public interface OnTouchMoveListener{
        void onTouchMove(float cx, float cy, int height);
    }

    public LightAdjustView(Context context) {
        this(context, null);
    }

    public LightAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        int color = context.getResources().getColor(R.color.item_text);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    private void initCanvas(){
        // RGB_565 has no alpha channel, so any transparent part of the background ends up opaque
        // in the buffer.
        bitmap = Bitmap.createBitmap(width , height,  Bitmap.Config.RGB_565);
        bufferCanvas = new Canvas();
        bufferCanvas.setBitmap(bitmap);
        Drawable drawable= context.getResources().getDrawable(R.drawable.light_background);
        drawable.setBounds(0,0,width,height);
        drawable.draw(bufferCanvas);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, and rebuilds the bitmap and background on every
        // measure pass that gives a non-zero size.
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
    /*
    得到控件的高度值和宽度值
     */
        if (width > 0 && height > 0) {
            initCanvas();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null until the first measure with a non-zero size; until then only the circle is drawn.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap,0,0,null);
        }
        canvas.drawCircle(cx,cy,radius,paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // cx is not clamped, so the circle can be drawn left or right of the view; only cy is
        // bounded.
        cx = event.getX();
        cy = event.getY();
        if(cy < 0){
            cy = 0;
        }
        if(cy > height){
            //如果y坐标值比view控件的高还大 那么就赋值为高
            cy = height;
        }

        // The listener gets every touch action, including down, up and cancel, with the clamped cy
        // and the current height.
        if(listener != null){
            listener.onTouchMove(cx ,cy, height);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        postInvalidate();
        // Returning true for the down event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setCy(float cy){
        // Maps a percentage to a y position measured from the bottom. With height 400, a value of
        // 25 gives 400 - 100 = 300, and 100 gives 0. Before the first measure, height is 0, so cy
        // becomes 0.
        this.cy = height - (height * cy/100);
        LogUtil.logDebug("aaaaa  LightAdjustView","this.cy:" + this.cy);
        LogUtil.logDebug("aaaaa  LightAdjustView","height:" + height);
        LogUtil.logDebug("aaaaa  LightAdjustView","cy:" + cy);
        postInvalidate();
    }

    public void setOnTouchMoveListener(OnTouchMoveListener listener){
        this.listener = listener;
    }
}
