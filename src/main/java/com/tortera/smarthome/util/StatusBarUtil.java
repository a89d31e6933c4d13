package com.tortera.smarthome.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * When the window draws under a translucent status bar, gives the title bar a top padding of
     * the status bar height so its content stays below the bar. Otherwise leaves it as it is.
     */
    public static void adjustTitleBar(Activity activity, View titleBar) {
        if ((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        titleBar.setPadding(titleBar.getPaddingLeft(), height, titleBar.getPaddingRight(),
                titleBar.getPaddingBottom());
    }

    public static void adjustTitleView(Activity activity, View titleView) {
        adjustTitleBar(activity, titleView);
    }
}
