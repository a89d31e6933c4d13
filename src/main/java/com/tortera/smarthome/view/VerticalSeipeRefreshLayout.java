/*
 * Wraps SwipeRefreshLayout so that it gives up a gesture once the finger has moved far enough
 * sideways, letting horizontally scrolling children keep it. The press position recorded on
 * ACTION_DOWN is the reference for every later move.
 */
package com.tortera.smarthome.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 横向滑动距离超过阈值时不拦截触摸事件
 */

public class VerticalSeipeRefreshLayout extends SwipeRefreshLayout {
    private int  touchSlop ;
    private float lastTouchX;

    public VerticalSeipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSeipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float xDiff = Math.abs(currentX - lastTouchX);
                // The threshold is the system touch slop plus 60 px: with a slop of 24, a 90 px
                // sideways move returns false, while an 80 px move falls through to the refresh
                // layout.
                if (xDiff > touchSlop + 60) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
