/*
 * Wraps one SharedPreferences file, opened by name in private mode through the context from
 * ContextProvider, and offers string reads, string writes and clearing. Writes use apply, so
 * memory changes at once and the disk write happens in the background.
 */
package com.galnoza.framework.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnoza.framework.common.ContextProvider;

/**
 * 私有 SharedPreferences 文件
 */
public class AppPreferences {

    private final SharedPreferences preferences;

    private AppPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static AppPreferences getPrivate(String name) {
        return new AppPreferences(ContextProvider.get().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
