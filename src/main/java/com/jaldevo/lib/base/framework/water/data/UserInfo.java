package com.jaldevo.lib.base.framework.water.data;

/**
 * H5 端保存的登录用户信息（sp_zqtong 中 userInfo 的 JSON）。
 */
public class UserInfo {

    private String id;
    private String projectId;
    private String realname;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getRealname() {
        return realname;
    }
}
