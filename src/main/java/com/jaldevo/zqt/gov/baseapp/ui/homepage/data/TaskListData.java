package com.jaldevo.zqt.gov.baseapp.ui.homepage.data;

import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * One page of the todo or done task list, as the task service returns it unwrapped: the tasks
 * in datas, the total number of tasks and of pages.
 */
public class TaskListData extends BaseBean {

    private int totalCount;
    private int totalPage;
    private List<TaskData> datas;

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<TaskData> getDatas() {
        return datas;
    }
}
