/*
 * Plugs the gov contact service into the shared chooser, sending each request to ContactPresenter
 * and turning each callback into rows, search hits or restored picks. loadRoot decides where to
 * start, and this can take two round trips when the institution's shown ids have to be fetched
 * first. Once a whole department tree arrives, treeMode makes openDept read children from the tree
 * and fetch only people.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 政务端选择联系人（ServiceContactJsApi.choose，请求码 222）。
 * 起点：dataToShow 的部门；否则 chooseRange 为 1 且有机构时取机构展示的部门；否则整个组织。
 * yxzfd 一次取回整棵部门树（loadDeptTreeSuccess），各部门人员另取。
 */
public class UserChooseActivity extends ChooseBaseActivity implements ContactContract.View {

    private ContactPresenter presenter;
    /** 已取回整棵部门树：下级部门取自树，人员另取 */
    private boolean treeMode;

    @Override
    public void register() {
        presenter = new ContactPresenter();
        presenter.attachView(this);
    }

    @Override
    public void unRegister() {
        presenter.detachView();
    }

    @Override
    protected void loadRoot() {
        // dataToShow may be a JSON array of ids or of records with "id", or a comma list, e.g.
        // "d1,d2" gives two departments.
        List<String> showIds = parseIds(dataToShow, "id");
        if (!showIds.isEmpty()) {
            presenter.loadDeptByIds(showIds);
        } else if (chooseRange == 1 && CurrentUser.getCurrentUser().getUserDetails().getInsId() != null) {
            presenter.getShowIds();
        } else {
            presenter.loadDept("0", true);
        }
    }

    @Override
    protected void openDept(ChooseItem dept) {
        if (treeMode) {
            // Children come from the tree already held, so the level fills at once and people are
            // appended when they arrive; every department row here is a DeptData.
            showItems(((DeptData) dept).getChildren());
            presenter.loadUsers(dept.getChooseId());
        } else {
            presenter.loadDept(dept.getChooseId(), true);
        }
    }

    @Override
    protected void search(String key) {
        presenter.searchUser(key);
    }

    @Override
    protected void loadPickedByIds(List<String> ids) {
        presenter.loadUsersByIds(ids);
    }

    @Override
    public void getShowIdsSuccess(InsData data) {
        // With no shown ids, the chooser falls back to the whole organisation from root "0".
        if (data.getShowIds() == null || data.getShowIds().isEmpty()) {
            presenter.loadDept("0", true);
        } else {
            presenter.loadDeptByIds(data.getShowIds());
        }
    }

    @Override
    public void loadDeptTreeSuccess(List<DeptData> depts) {
        // Set before showItems and never cleared, so every later department open uses the tree.
        treeMode = true;
        showItems(depts);
    }

    @Override
    public void loadDeptSuccess(RspModel<OrgModel> model) {
        List<ChooseItem> rows = new ArrayList<>();
        if (model != null && model.getData() != null) {
            if (model.getData().getDept() != null) {
                rows.addAll(model.getData().getDept());
            }
            if (model.getData().getUser() != null) {
                rows.addAll(model.getData().getUser());
            }
        }
        showItems(rows);
    }

    @Override
    public void getUserSuccess(List<MemberData> users) {
        addItems(users);
    }

    @Override
    public void getUserByIdsSuccess(List<MemberData> users) {
        addPicked(users);
    }

    @Override
    public void searchResult(List<MemberData> users) {
        showSearch(users);
    }
}
