/*
 * DrawerLayout that opens or closes its start drawer from a horizontal swipe made anywhere over
 * it. Both onInterceptTouchEvent and onTouchEvent store the down point in downX and downY. On each
 * move they compare the distance from that point against the system touch slop plus 60 pixels. A
 * mostly horizontal move past that limit opens the drawer when it goes right and closes it when it
 * goes left. It then returns true, so DrawerLayout's own handling of that event is skipped.
 */
package com.tortera.smarthome.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.tortera.smarthome.util.LogUtil;

/**
 * 水平滑动的DrawerLayout
 *
 */

public class HorizontalDrawerLayout extends DrawerLayout {
    private int touchSlop;
    private float downX;
    private float downY;

    public HorizontalDrawerLayout(Context context) {
        this(context, null);
    }

    public HorizontalDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalDrawerLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //返回一个可以用来确定触发滑动手势的最小距离的系统默认值
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // getScaledTouchSlop is already scaled to screen density, but the 60 added to it below is
        // in raw pixels.
        touchSlop = configuration.getScaledTouchSlop();
    }

    //事件拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x;
        float y;
        float disX;
        float disY;
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();
                // Example: with a slop of 24 the limit is 84. A move from (100,200) to (190,230)
                // gives disX 90 and disY 30, so the drawer opens.
                disX = Math.abs(x - downX);
                disY = Math.abs(y - downY);
                //判断水平距离是否大于touchSlop + 60 并且垂直距离小于touchSlop + 60
                if (disX > touchSlop + 60 && disY < (touchSlop + 60)) {
                    // A rightward move opens the start drawer and a leftward move closes it.
                    // Returning true sends the rest of the gesture to onTouchEvent.
                    if (x > downX) {
                        openDrawer(Gravity.START);
                    } else {
                        closeDrawer(Gravity.START);
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    //触摸事件处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.debugView("touch: " + event.getY());
        float x;
        float y;
        int disX;
        int disY;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();
                // Distances are truncated to int here, unlike the float comparison in
                // onInterceptTouchEvent. A distance of 84.9 therefore counts as 84 and does not
                // pass a limit of 84.
                disX = (int) (Math.abs(x - downX));
                disY = (int) (Math.abs(y - downY));
                // Same rule as in onInterceptTouchEvent, applied to gestures this layout already
                // owns. openDrawer or closeDrawer is called again on every further move past the
                // limit.
                if (disX > touchSlop + 60 && disY < (touchSlop + 60)) {
                    if (x > downX) {
                        openDrawer(Gravity.START);
                    } else {
                        closeDrawer(Gravity.START);
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }
}
