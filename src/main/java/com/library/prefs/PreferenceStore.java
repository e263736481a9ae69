/*
 * Static wrapper over one SharedPreferences handed in through the package-private init, which must
 * run before getString or putString; writes go through apply.
 */
package com.library.prefs;

import android.content.SharedPreferences;

/**
 * 偏好存储，由 PreferenceBuilder 指定文件
 */
public class PreferenceStore {

    private static SharedPreferences preferences;

    static void init(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;
    }

    public static String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
