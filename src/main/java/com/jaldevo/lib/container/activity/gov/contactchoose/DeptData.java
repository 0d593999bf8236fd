/*
 * Holds one department and adapts it to a chooser row that opens a level rather than being picked.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import java.util.List;

/**
 * 部门。整棵树接口（YXGovWebApi.getOrgDept）在 children 中带下级部门。
 */
public class DeptData implements ChooseItem {

    private String id;
    private String name;
    private String parentId;
    private boolean hasChild;
    /**
     * Filled only by the tree endpoint; in tree mode a null value gives an empty level.
     */
    private List<DeptData> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<DeptData> getChildren() {
        return children;
    }

    @Override
    public String getChooseId() {
        return id;
    }

    @Override
    public String getChooseName() {
        return name;
    }

    @Override
    public String getChooseDesc() {
        return "";
    }

    @Override
    public boolean isDept() {
        return true;
    }
}
