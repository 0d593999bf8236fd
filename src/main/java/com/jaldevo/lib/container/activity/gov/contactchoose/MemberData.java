/*
 * Holds one gov person and adapts it to a pickable chooser row; Gson returns all eight fields to
 * the page.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

/**
 * 人员。选人结果以这些字段的 JSON 数组交回页面。
 */
public class MemberData implements ChooseItem {

    private String userId;
    private String userName;
    private String phone;
    private String imId;
    private String baseId;
    private String deptId;
    private String deptName;
    private String position;

    public String getUserId() {
        return userId;
    }

    @Override
    public String getChooseId() {
        return userId;
    }

    @Override
    public String getChooseName() {
        return userName;
    }

    @Override
    public String getChooseDesc() {
        // Position if it is set, else phone, so a person with neither shows no second line.
        return position != null && !position.isEmpty() ? position : phone;
    }

    @Override
    public boolean isDept() {
        return false;
    }
}
