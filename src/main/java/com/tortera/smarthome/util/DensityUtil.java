package com.tortera.smarthome.util;

import android.app.Activity;
import android.content.Context;

public class DensityUtil {

    /**
     * Rounds to the nearest pixel, like DisplayUtil.dipToPx, but takes a float.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (0.5F + dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Converts dp to pixels for the activity's display and changes nothing. Its one caller
     * ignores the result.
     */
    public static int setDensity(Activity activity, float dp) {
        return dp2px(activity, dp);
    }
}
