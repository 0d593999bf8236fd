/*
 * Reads the "sp_zqtong" shared preferences through the application context and returns the token,
 * the parsed user record and an admin flag from it. It also keeps a watermark id per user. The
 * context is captured once when the class loads, so one of the two application fields must be set
 * before anything here is first used. The water-id methods derive their key from userInfo, so they
 * depend on the same stored user record.
 */
package com.jaldevo.lib.base.framework.water;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseApplication;
import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.base.framework.water.data.UserInfo;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppSPManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class StorageHelper {

    /**
     * Resolved a single time at class load; a later change to the application fields is not seen.
     */
    private static final Context mContext = getDefaultCxt();

    // 优先使用 BaseDistApplication，否则退回 BaseApplication
    public static Context getDefaultCxt() {
        Application application = BaseDistApplication.application;
        if (application != null) {
            return application;
        } else {
            return BaseApplication.application;
        }
    }


    public static String token() {
        return AppSPManager.getSPByName("sp_zqtong").getString("token", "");
    }

    /**
     * A missing key gives null, and Gson returns null for null input. Malformed JSON is caught and
     * also gives null, so callers see null in both cases.
     */
    public static UserInfo userInfo() {

        String userInfo = getDataFromTaro("userInfo");

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<UserInfo>() {
            }.getType();
            return gson.fromJson(userInfo, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Only the exact stored string "true" counts; a missing key or any other value gives false.
     */
    public static boolean isSuperAdmin() {
        String admin = getDataFromTaro("admin");
        if (StringUtils.equals(admin, "true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the key has never been written.
     */
    public static String getDataFromTaro(String key) {
        SharedPreferences sp = mContext.getSharedPreferences("sp_zqtong", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    // waterId 按用户 id 区分保存
    public static String getWaterId() {
        // For user id 42 the key is "42waterId". Without a user record or an id it falls back to
        // the shared key "waterId", and saveWaterId uses the same rule so reads and writes line
        // up.
        if (StorageHelper.userInfo() != null && StorageHelper.userInfo().getId() != null) {
            String uid = StorageHelper.userInfo().getId();
            return AppDistSPManager.getValue(String.class, uid + "waterId");
        }
        return AppDistSPManager.getValue(String.class, "waterId");
    }

    public static void saveWaterId(String waterId) {
        if (StorageHelper.userInfo() != null && StorageHelper.userInfo().getId() != null) {
            String uid = StorageHelper.userInfo().getId();
            AppDistSPManager.saveValue(uid + "waterId", waterId);
        } else {
            AppDistSPManager.saveValue("waterId", waterId);
        }
    }

}
