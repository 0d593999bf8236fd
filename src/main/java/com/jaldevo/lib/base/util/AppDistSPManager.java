package com.jaldevo.lib.base.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaldevo.lib.base.BaseApplication;
import com.jaldevo.lib.base.BaseDistApplication;

/**
 * Static key/value store of the Dist screens on one SharedPreferences file named after the
 * package, and the application context the static helpers use.
 */
public class AppDistSPManager {

    /**
     * The running application: the Dist one when it is running, else the plain one.
     */
    public static Context getDefaultCxt() {
        Application application = BaseDistApplication.application;
        if (application != null) {
            return application;
        }
        return BaseApplication.application;
    }

    static SharedPreferences getSP() {
        Context context = getDefaultCxt();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Reads a String or Boolean value. A missing String reads as "" and a missing Boolean as
     * false, so callers can compare the result directly.
     */
    public static <T> T getValue(Class<T> clazz, String key) {
        return readValue(getSP(), clazz, key);
    }

    /**
     * Stores a Boolean as a boolean and any other value as its string; null removes the key.
     */
    public static void saveValue(String key, Object value) {
        writeValue(getSP(), key, value);
    }

    public static void remove(String key) {
        getSP().edit().remove(key).apply();
    }

    static <T> T readValue(SharedPreferences sp, Class<T> clazz, String key) {
        if (clazz == Boolean.class) {
            return clazz.cast(sp.getBoolean(key, false));
        }
        return clazz.cast(sp.getString(key, ""));
    }

    static void writeValue(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
