package com.jaldevo.lib.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static key/value store of the plain screens. It uses the same file as AppDistSPManager, so
 * values written by either screen family are seen by both.
 */
public class AppSPManager {

    /**
     * Reads a String or Boolean value; a missing String reads as "" and a missing Boolean as false.
     */
    public static <T> T getValue(Class<T> clazz, String key) {
        return AppDistSPManager.readValue(AppDistSPManager.getSP(), clazz, key);
    }

    /**
     * Stores a Boolean as a boolean and any other value as its string; null removes the key.
     */
    public static void saveValue(String key, Object value) {
        AppDistSPManager.writeValue(AppDistSPManager.getSP(), key, value);
    }

    /**
     * Another SharedPreferences file of the app, by name.
     */
    public static SharedPreferences getSPByName(String name) {
        return AppDistSPManager.getDefaultCxt().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
