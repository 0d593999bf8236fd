/*
 * Institution answer; only showIds is read, to choose the departments the chooser starts from.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import java.util.List;

/**
 * 机构：选人时展示的部门 id（showIds）
 */
public class InsData {

    private String insId;
    private String name;
    private List<String> showIds;

    public List<String> getShowIds() {
        return showIds;
    }
}
