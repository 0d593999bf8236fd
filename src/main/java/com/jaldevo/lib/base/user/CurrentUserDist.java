/*
 * Gives the multi-channel pages one shared accessor whose two reads go to CurrentUser's singleton
 * on every call, so both kinds of page see the same login state.
 */
package com.jaldevo.lib.base.user;

/**
 * 多渠道页面使用的当前登录用户：与 CurrentUser 保存的是同一个用户。
 */
public class CurrentUserDist {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final CurrentUserDist currentUser = new CurrentUserDist();

    private CurrentUserDist() {
    }

    public static CurrentUserDist getCurrentUser() {
        return currentUser;
    }

    /**
     * 当前登录用户的信息；未登录时返回空的 UserDetails（不返回 null）。
     */
    public UserDetails getUserDetails() {
        return CurrentUser.getCurrentUser().getUserDetails();
    }

    /**
     * 当前用户所属政府机构；没有时返回空的 Gov（不返回 null）。
     */
    public UserDetails.Gov getGov() {
        return CurrentUser.getCurrentUser().getGov();
    }
}
