/*
 * Converts dp to pixels and caches the screen size.
 */
package com.tortera.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

public class DisplayUtil {

    private static Point screenSize = null;

    public static int dipToPx(Context context, int dp) {
        // Adds 0.5 to round to nearest: 10 dp at density 2.75 is 27.5, giving 28.
        return (int) (0.5F + dp
                * context.getResources().getDisplayMetrics().density);
    }

    public static Point getScreenSize(Activity activity) {
        // Measured once; every later call returns the same cached Point.
        if (null == screenSize) {
            screenSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        }
        return screenSize;
    }

}
