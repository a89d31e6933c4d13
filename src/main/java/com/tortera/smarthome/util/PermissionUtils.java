/*
 * Asks the system for runtime permissions for an activity and does nothing when the list is null
 * or empty.
 */
package com.tortera.smarthome.util;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * 权限工具类
 */
public class PermissionUtils {

    /**
     * 申请权限
     *
     * @param activity    Activity
     * @param permissions 权限列表
     */
    public static void requestPermissions(Activity activity,
                                          String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Request code 2 is passed back to the activity's permission-result callback.
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }


}
