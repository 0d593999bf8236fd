/*
 * Holds the logged-in user's data as plain fields read through getters; only authority, user name
 * and password can be set after construction. The nested Gov carries the organisation's label id
 * and name, and it is handed out as the same object each time, not a copy.
 */
package com.jaldevo.lib.base.user;

/**
 * 登录用户信息（登录接口返回，并以 JSON 保存在本地）。
 */
public class UserDetails {

    private String userId;
    private String baseId;
    /**
     * token starts as an empty string rather than null, so an instance that never received a token
     * still returns "" from getToken; for example, a header built from it gets an empty value
     * instead of failing.
     */
    private String token = "";
    private String authority;
    private String username;
    private String password;
    private String companyId;
    private String companyName;
    private String lastLoginLabelId;
    private String insId;
    private String phone;
    /**
     * These admin flags are strings, not booleans, so callers compare their text.
     */
    private String isAdmin;
    private String isMasterAdmin;
    private String imId;
    private String imToken;
    /**
     * gov has no default and no setter, so it stays null unless it is filled when the object is
     * built from data.
     */
    private Gov gov;

    public String getUserId() {
        return userId;
    }

    public String getBaseId() {
        return baseId;
    }

    public String getToken() {
        return token;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getUserName() {
        return username;
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLastLoginLabelId() {
        return lastLoginLabelId;
    }

    public String getInsId() {
        return insId;
    }

    public String getPhone() {
        return phone;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getIsMasterAdmin() {
        return isMasterAdmin;
    }

    public String getImId() {
        return imId;
    }

    public String getImToken() {
        return imToken;
    }

    public Gov getGov() {
        return gov;
    }

    /**
     * 用户所属政府机构：标签 id 和名称。
     */
    public static class Gov {

        private String labelId;
        private String name;

        public String getLabelId() {
            return labelId;
        }

        public String getName() {
            return name;
        }
    }
}
