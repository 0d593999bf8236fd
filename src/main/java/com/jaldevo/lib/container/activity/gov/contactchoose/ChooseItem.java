package com.jaldevo.lib.container.activity.gov.contactchoose;

/**
 * One row of the contact chooser: a department (opens its level) or a person (can be picked).
 */
public interface ChooseItem {

    String getChooseId();

    String getChooseName();

    /**
     * 第二行：人员的职务/电话，部门为空
     */
    String getChooseDesc();

    boolean isDept();
}
