/*
 * Holds the logged-in user in a lazily created singleton. The UserDetails are serialized with Gson
 * into AppSPManager and read back once into a memory cache. updateCurrentUser replaces them and
 * removeCurrentUser clears them. A second copy is kept per user name, along with the last user
 * name; the real name sits beside them, and the refresh flag lives only in memory.
 */
package com.jaldevo.lib.base.user;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaldevo.lib.base.util.AppSPManager;

/**
 * 当前登录用户：登录信息以 JSON 保存在 AppSPManager 中，重启后仍在；
 * 另按用户名保存最近登录的用户，供下次启动自动登录，退出登录时清除。
 */
public class CurrentUser {

    private static final String KEY_CURRENT_USER = "current_user_details";
    private static final String KEY_LAST_LOGIN_USERNAME = "last_login_username";
    private static final String KEY_USER_PREFIX = "user_details_";
    private static final String KEY_REAL_NAME = "current_user_real_name";

    private static CurrentUser currentUser;

    private final Gson gson = new Gson();
    private UserDetails userDetails;
    private boolean refreshApp;

    private CurrentUser() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized CurrentUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = new CurrentUser();
        }
        return currentUser;
    }

    /**
     * 已保存登录用户且有 token 时为已登录。
     */
    public boolean hasLogin() {
        return !StringUtils.isEmpty(getUserDetails().getToken());
    }

    /**
     * 当前登录用户的信息；未登录时返回空的 UserDetails（不返回 null）。
     */
    public UserDetails getUserDetails() {
        // Stored JSON is parsed once and then cached. When nothing is stored the field stays null,
        // so each call reads storage again and returns a new empty UserDetails whose edits are not
        // kept.
        if (userDetails == null) {
            userDetails = fromJson(AppSPManager.getValue(String.class, KEY_CURRENT_USER));
        }
        return userDetails != null ? userDetails : new UserDetails();
    }

    /**
     * 以该用户名登录过的用户信息，没有时为 null。
     */
    public UserDetails getUserDetails(String username) {
        // Reads the per-name copy written by updateCurrentUser; for example, "abc" reads key
        // user_details_abc.
        return fromJson(AppSPManager.getValue(String.class, KEY_USER_PREFIX + username));
    }

    /**
     * 当前用户所属政府机构；没有时返回空的 Gov（不返回 null）。
     */
    public UserDetails.Gov getGov() {
        UserDetails.Gov gov = getUserDetails().getGov();
        return gov != null ? gov : new UserDetails.Gov();
    }

    public String getLastLoginUsername() {
        // Returns "" rather than null when nothing is stored.
        return AppSPManager.getValue(String.class, KEY_LAST_LOGIN_USERNAME);
    }

    /**
     * 保存为当前登录用户，并记为最近登录的用户名。
     */
    public void updateCurrentUser(UserDetails details) {
        String json = gson.toJson(details);
        AppSPManager.saveValue(KEY_CURRENT_USER, json);
        // With an empty user name only the current-user key is written, and no per-name copy or
        // last user name is recorded.
        if (!StringUtils.isEmpty(details.getUserName())) {
            AppSPManager.saveValue(KEY_LAST_LOGIN_USERNAME, details.getUserName());
            AppSPManager.saveValue(KEY_USER_PREFIX + details.getUserName(), json);
        }
        // The cache holds the same object that was serialized, so later changes to it stay in
        // memory but are not stored until this is called again.
        userDetails = details;
    }

    /**
     * 清除当前登录用户（登录失效或退出时调用），连同为自动登录保存的该用户信息（含密码）。
     */
    public void removeCurrentUser() {
        // Finds the per-name copy through the stored last user name, not the cached details, and
        // leaves that last user name in place.
        String username = getLastLoginUsername();
        if (!StringUtils.isEmpty(username)) {
            AppSPManager.saveValue(KEY_USER_PREFIX + username, null);
        }
        // Saving null removes the key, so getUserDetails afterwards returns an empty UserDetails.
        AppSPManager.saveValue(KEY_CURRENT_USER, null);
        AppSPManager.saveValue(KEY_REAL_NAME, null);
        userDetails = null;
    }

    /**
     * 标记首页应用列表需要刷新。
     */
    public void updateRefreshApp(boolean refresh) {
        // Kept only in this field, so the flag is false again after the process restarts.
        refreshApp = refresh;
    }

    public boolean isRefreshApp() {
        return refreshApp;
    }

    /**
     * 用户昵称，未设置时为 null。
     */
    public String getRealName() {
        String realName = AppSPManager.getValue(String.class, KEY_REAL_NAME);
        // A missing key reads as "" and is mapped here to null.
        return StringUtils.isEmpty(realName) ? null : realName;
    }

    public void setRealName(String realName) {
        AppSPManager.saveValue(KEY_REAL_NAME, realName);
    }

    private UserDetails fromJson(String json) {
        // Missing or empty JSON gives null; malformed JSON is logged and also gives null, so
        // callers never see the parse exception.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, UserDetails.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
