/*
 * Stores and reads settings by key through typed overloads on one private preferences file, which
 * is looked up on each call. Writes use apply, so they reach memory at once and disk later.
 * Reading a key with a different type than it was stored as throws ClassCastException.
 */
package com.melvilia.tianxingjian.sdk.utis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, in one SharedPreferences file.
 */
public class SPManager {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("tianxingjian_sdk", Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void putValue(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getValue(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    /**
     * The web fragment reads en here with a default of 1.
     */
    public static int getValue(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
