/*
 * ViewPager that can block swiping in either direction. onInterceptTouchEvent records the down x
 * and does not take over a move that goes in a blocked direction. Once the pager owns the gesture,
 * onTouchEvent returns false for moves more than 20 pixels past the down x in a blocked direction.
 * The first such move calls ChangeViewCallback.onLeft or onRight. canNotify is cleared after that
 * call and reset only when onTouchEvent sees a down event, so the callback fires at most once
 * until then.
 */
package com.tortera.smarthome.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义viewPager page
 *
 */
public class CustomViewPager extends ViewPager {

    private float lastX;
    private boolean leftScanScroll = true;
    private boolean rightScanScroll = true;
    /**
     * Raw pixels, not scaled by screen density.
     */
    private final int touchSlop = 20;
    private ChangeViewCallback listener;
    private boolean canNotify = true;

    public CustomViewPager(Context context) {
        super(context);
    }
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //设置是否允许左滑动
    public void setLeftScanScroll(boolean leftScanScroll) {
        this.leftScanScroll = leftScanScroll;
    }

    //设置是否允许右滑动
    public void setRightScanScroll(boolean rightScanScroll) {
        this.rightScanScroll = rightScanScroll;
    }

    public boolean getRightScanScroll(){
        return rightScanScroll;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canNotify = true;
                lastX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float curX = event.getX(); // 滑动中
                // Example: the down event is at x=100 and leftScanScroll is false. A move to x=121
                // passes 100+20, so it fires onLeft once and returns false, and ViewPager never
                // sees the move.
                if(curX > lastX + touchSlop && !leftScanScroll){ //左滑
                    if(listener != null && canNotify){
                        canNotify = false;
                        listener.onLeft();
                    }
                    return false;
                }else if(curX < lastX - touchSlop && !rightScanScroll){  //右滑
                    if(listener != null && canNotify){
                        canNotify = false;
                        listener.onRight();
                    }
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                result = super.onInterceptTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                // No slop here: any move in a blocked direction, however small, stays with the
                // child views.
                if (curX > lastX && !leftScanScroll) {
                    result = false;
                } else if (curX < lastX && !rightScanScroll) {
                    result = false;
                } else {
                    result = super.onInterceptTouchEvent(event);
                }
                break;

            default:
                result = super.onInterceptTouchEvent(event);
                break;
        }
        return result;
    }
    public interface ChangeViewCallback{
        void onLeft();
        void onRight();
    }

    public void setChangeViewCallbackListener(ChangeViewCallback listener){
        this.listener = listener;
    }
}
