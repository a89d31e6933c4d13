package com.tortera.smarthome.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's key/value store (token, name, email, bindState, LoginType, unit, Wi-Fi settings and the
 * "do not show again" flags), kept in the default SharedPreferences so it survives restarts.
 */
public class PrefsHelper {

    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Every call wraps the same process-wide SharedPreferences of the application, so a value
     * written through one helper is read at once through any other.
     */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public static PrefsHelper getPrefs(Context context) {
        return getInstance(context);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Returns null when the key was never written.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Returns 0 when the key was never written.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
