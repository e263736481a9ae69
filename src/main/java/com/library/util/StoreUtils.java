/*
 * Static int store over a private SharedPreferences file that init opens; init must run before
 * putInt, getInt or remove, and writes use apply.
 */
package com.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的整数存储（抄表读数暂存），由 ModuleInitializer 打开
 */
public class StoreUtils {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("Acmeco-yrp-store", Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * 没有时返回 -1
     */
    public static int getInt(String key) {
        // A stored -1 reads the same as a missing key.
        return preferences.getInt(key, -1);
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
