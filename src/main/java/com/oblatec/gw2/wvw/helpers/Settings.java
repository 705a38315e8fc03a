/*
 * Static accessors for a private preferences file that is separate from the default preferences
 * the settings screen uses. Each getter opens the file and returns a fixed default when its key is
 * absent. Each setter writes one key with apply, which updates the in-memory values at once and
 * saves them to disk in the background.
 */
package com.oblatec.gw2.wvw.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    private static final String PREFS_FILE = "com.oblatec.gw2.wvw.prefs";

    private static final String PREF_KEY_WORLD_ID = "world";
    private static final String PREF_KEY_LAST_CACHE_REFRESH = "last_cache_refresh";
    private static final String PREF_KEY_HAS_SHOWN_NAV = "has_shown_nav";
    private static final String PREF_KEY_HAS_REPORTED_WIDGET = "has_reported_widget";

    public static int getWorldId(Context context) {
        return context
                .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                .getInt(PREF_KEY_WORLD_ID, -1);
    }

    public static void setWorldId(Context context, int worldId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_KEY_WORLD_ID, worldId);
        editor.apply();
    }

    public static long getLastCacheRefresh(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getLong
                (PREF_KEY_LAST_CACHE_REFRESH, 0);
    }

    public static void setLastCacheRefresh(Context context, long value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREF_KEY_LAST_CACHE_REFRESH, value);
        editor.apply();
    }

    public static boolean hasShownNav(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getBoolean
                (PREF_KEY_HAS_SHOWN_NAV, false);
    }

    public static void setHasShownNav(Context context, boolean shown) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_KEY_HAS_SHOWN_NAV, shown);
        editor.apply();
    }
}
