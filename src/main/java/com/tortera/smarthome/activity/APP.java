/*
 * Process-wide static helpers kept on the Application subclass. Fonts, the OrderDb helper and the
 * screen metrics are each built on first request and then reused. The user token is cached in
 * memory and backed by PrefsHelper. Three activity lists let screens be finished as a group:
 * signOut finishes the general list, and two exit methods finish the add-device and lights lists.
 * onCreate installs a crash handler for uncaught exceptions before any screen runs.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.tortera.smarthome.util.CrashHandler;
import com.tortera.smarthome.util.OrderDb;
import com.tortera.smarthome.util.PrefsHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class APP extends Application
{

    /**
     * Every activity registered through addActivity, which signOut finishes. An activity can also
     * sit in one of the two narrower lists below, as the add-device screens do.
     */
    private static ArrayList<Activity> activities = new ArrayList<>();
    private static ArrayList<Activity> addDeviceActivities = new ArrayList<>();
    private static ArrayList<Activity> lightsGlobleActivities = new ArrayList<>();

    /**
     * An empty string marks the cached token as unloaded, so getUserToken reads preferences again.
     */
    private static String token = "";
    private static Point screenSize;
    private static DisplayMetrics displayMetrics;
    private static Typeface boldTypeface;
    private static Typeface lightTypeface;
    private static OrderDb dataHelper;

    /**
     * The font is read from assets on the first call and kept for the life of the process, so
     * later calls ignore their context.
     */
    public static Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nexa_bold.otf");
        }
        return boldTypeface;
    }

    public static Typeface getLightTypeface(Context context) {
        if (lightTypeface == null) {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nexa_light_edited_g.otf");
        }
        return lightTypeface;
    }

    /**
     * One OrderDb for the process, built with whichever context is passed first; contexts passed
     * later are ignored.
     */
    public static OrderDb getDataHelper(Context context) {
        if (dataHelper == null) {
            dataHelper = new OrderDb(context);
        }
        return dataHelper;
    }

    /**
     * Stored login data is cleared before signOut. A later getUserToken therefore reloads an empty
     * token, not the old one.
     */
    public static void loginAgain(Activity activity) {
        PrefsHelper.getInstance(activity).putString("token", "");
        PrefsHelper.getInstance(activity).putInt("LoginType", 0);
        PrefsHelper.getInstance(activity).putInt("bindState", 0);
        PrefsHelper.getInstance(activity).putString("name", "");
        PrefsHelper.getInstance(activity).putString("email", "");
        signOut();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
        // The list is deduplicated after each add, so registering the same activity twice leaves a
        // single entry in its first position.
        getSingle(activities);
    }

    public static void signOut() {
        finishAct(activities);
        // Only the in-memory token is cleared. The stored token stays, and getUserToken reloads it on
        // the next call.
        delToken();
    }

    public static void addActivityOfAddDevice(Activity activity) {
        addDeviceActivities.add(activity);
        getSingle(addDeviceActivities);
    }

    public static void exitAddDeviceActivity() {
        finishAct(addDeviceActivities);
    }

    public static void addActivityOfLightsGloble(Activity activity) {
        lightsGlobleActivities.add(activity);
        getSingle(lightsGlobleActivities);
    }

    public static void exitLightsGlobleActivity() {
        finishAct(lightsGlobleActivities);
    }

    /**
     * Finishes from the last added to the first, skipping null entries and activities already
     * finishing. The list is then cleared, so a second call does nothing; a null or empty list
     * returns at once.
     */
    private static void finishAct(ArrayList<Activity> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = list.size(); i > 0; i--) {
            Activity activity = list.get(i-1);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        list.clear();
    }

    /**
     * Removes duplicates while keeping first-seen order, e.g. [A, B, A] becomes [A, B]. The list
     * is rebuilt in place, so the static fields still refer to the same object.
     */
    public static void getSingle(List<Activity> list) {
        LinkedHashSet<Activity> sets = new LinkedHashSet<>();
        sets.addAll(list);
        list.clear();
        list.addAll(sets);
    }

    public static String getUserToken(Context context) {
        // A null or empty cache triggers a read from preferences. If the stored token is empty
        // too, every call reads preferences again.
        if (token == null || token.length() == 0) {
            token = PrefsHelper.getInstance(context).getString("token");
        }
        return token;
    }

    public static void saveToken(Context context, String str) {
        PrefsHelper.getInstance(context).putString("token", str);
        // The cache is cleared so the next getUserToken reads the value just saved.
        delToken();
    }

    public static void delToken() {
        token = "";
    }

    /**
     * Measured from the first activity passed and cached for the process, so later rotation or
     * display changes are not reflected.
     */
    public static Point getScreenSize(Activity activity) {
        if (screenSize == null) {
            screenSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        }
        return screenSize;
    }

    /**
     * Cached the same way as the screen size, so the first activity's display fixes the values for
     * the process.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    /**
     * Returns the language code of the current resource locale, e.g. "ja", which AddDeviceActivity
     * checks to drop the lamp row.
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The handler is set up with the application context before it becomes the default handler
		// for uncaught exceptions on every thread.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}
}
