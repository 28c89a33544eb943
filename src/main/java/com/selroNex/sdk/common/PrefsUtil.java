/*
 * Keeps SDK values in one private SharedPreferences file. put picks the typed setter from the
 * value's runtime class, and get returns the stored value only if it is an instance of the
 * default's class; every method reruns init with the application context, so callers need not call
 * init first.
 */
package com.selroNex.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储：按默认值的类型读取，按值的类型写入
 */
public class PrefsUtil {
    private static final String FILE_NAME = "sdk_prefs";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存的值；没有，或保存的类型与默认值不同时，返回默认值
     */
    public static Object get(Context context, String key, Object defaultValue) {
        init(context);
        Object value = preferences.getAll().get(key);
        // E.g. a stored Integer 5 read with default "" gives "", and a null default returns
        // whatever is stored, of any type.
        if (value == null || defaultValue != null && !defaultValue.getClass().isInstance(value)) {
            return defaultValue;
        }
        return value;
    }

    public static void put(Context context, String key, Object value) {
        init(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, a Double say, are saved as toString text and read back only with a
            // String default; a null value removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static void clear(Context context) {
        init(context);
        preferences.edit().clear().apply();
    }
}
