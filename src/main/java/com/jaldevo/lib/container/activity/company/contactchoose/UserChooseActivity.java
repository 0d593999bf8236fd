/*
 * Plugs the company contact service into the shared chooser: each base-class request goes to
 * ContactPresenter, and each callback comes back as rows, search hits or restored picks. On the
 * yxqyd app, opening a department first loads its level, then requests that department's people
 * once the level arrives, so people are appended after the departments. On 确定 with a forwardMsg,
 * the message is forwarded to the picked people before the pick is returned.
 */
package com.jaldevo.lib.container.activity.company.contactchoose;

import com.blankj.utilcode.util.AppUtils;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.container.activity.gov.contactchoose.ChooseBaseActivity;
import com.jaldevo.lib.container.activity.gov.contactchoose.ChooseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业端选择联系人（ServiceContactJsApi.choose，请求码 222），在企业 baseId 的组织内选人。
 * 起点为名称 dataToShow 的部门（为空时整个企业）。yxqyd 的部门接口不带人员，部门取回后再取其人员。
 * 有 forwardMsg 时确定即把该消息转发给所选人员。
 */
public class UserChooseActivity extends ChooseBaseActivity implements ContactContract.View {

    private ContactPresenter presenter;
    /** 等部门取回后再取人员的部门（yxqyd） */
    private String pendingDeptId;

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
        // Root is department "0", with the dataToShow name as the target.
        presenter.loadDept(baseId, dataToShow, "0", true);
    }

    @Override
    protected void openDept(ChooseItem dept) {
        // The package name alone decides this; loadDeptSuccess reads pendingDeptId and then clears
        // it.
        if (AppUtils.getAppPackageName().startsWith("com.jaldevo.zqtcompany.yxqyd")) {
            pendingDeptId = dept.getChooseId();
        }
        presenter.loadDept(baseId, "", dept.getChooseId(), true);
    }

    @Override
    protected void search(String key) {
        presenter.searchUser(baseId, key);
    }

    @Override
    protected void loadPickedByIds(List<String> ids) {
        presenter.loadUsersByIds(ids);
    }

    @Override
    protected void finishChoose() {
        // Forwarding needs a message id and at least one pick; super then returns the pick, or
        // shows a toast when nothing is picked.
        if (forwardMsg != null && !forwardMsg.isEmpty() && !picked.isEmpty()) {
            List<MsgBody> msgs = new ArrayList<>();
            for (ChooseItem item : picked.values()) {
                // The cast holds because every non-department row and every restored pick here is
                // a company MemberData.
                MemberData member = (MemberData) item;
                msgs.add(new MsgBody(member.getUserId(), member.getImId(), member.getUserName()));
            }
            presenter.forwordMsg(forwardMsg, msgs.toArray(new MsgBody[0]));
        }
        super.finishChoose();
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
        // Cleared after use, so the next level that loads, such as one reached without the yxqyd
        // branch, does not fetch people a second time.
        if (pendingDeptId != null) {
            presenter.getDeptUser(pendingDeptId, baseId);
            pendingDeptId = null;
        }
    }

    @Override
    public void getDeptUserSuccess(List<MemberData> users) {
        addItems(users);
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
