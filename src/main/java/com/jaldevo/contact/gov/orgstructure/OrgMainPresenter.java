/*
 * Loads one department's sub-departments and members, and searches members, through asynchronous
 * Retrofit calls keyed by the current user's id. Results go back to the attached
 * OrgMainContract.View. Each request shows progress first. Every callback returns early when
 * mRootView is null, so a response that arrives after the view has gone is ignored. Success,
 * failure and the auto-login case each dismiss the progress indicator.
 */
package com.jaldevo.contact.gov.orgstructure;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.contact.gov.ContactApiService;
import com.jaldevo.contact.gov.data.MemberListData;
import com.jaldevo.contact.gov.orgstructure.data.OrgListData;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;

import retrofit2.Response;
import retrofit2.Retrofit;

public class OrgMainPresenter extends BasePresenter<OrgMainContract.View> implements OrgMainContract.Presenter {

    /**
     * Built once per presenter from RetrofitUtils.getRetrofit4; each request creates a
     * ContactApiService from it.
     */
    private Retrofit retrofit = RetrofitUtils.getRetrofit4();

    @Override
    public void getOrgDept(String orgId) {
        checkView();
        mRootView.showProgress();
        // Sends the current user's id with orgId; enqueue runs the call asynchronously and
        // Retrofit hands the result to the callbacks below on the main thread.
        retrofit.create(ContactApiService.class).getOrgDept(CurrentUser.getCurrentUser().getUserDetails().getUserId(),
                orgId).enqueue(new RetrofitCallBack<RspModel<OrgListData>>() {
            @Override
            public void onSuc(Response<RspModel<OrgListData>> response) {
                if (mRootView == null) {
                    return;
                }
                // The data may be null; getOrgDeptSuccess handles a null OrgListData by leaving
                // its empty layout showing.
                OrgListData orgListData = response.body().getData();
                mRootView.getOrgDeptSuccess(orgListData);
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                // On auto-login the view gets no success or error callback, only the progress
                // dismissal.
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if (mRootView == null) {
                    return;
                }
                ToastUtil.showCenterToast(msg);
                // Shows the failure message as a toast, then switches the view to its error
                // layout.
                mRootView.getOrgDeptError();
                mRootView.dismissProgress();
            }
        });
    }

    @Override
    public void searchUser(String key) {

        //当前用户信息为空时不搜索
        if (CurrentUser.getCurrentUser().getUserDetails() == null
                || CurrentUser.getCurrentUser().getUserDetails().getUserId() == null) {
            // Returns before showing progress, so the view gets no callback at all when the user
            // is unknown.
            return;
        }
        checkView();
        mRootView.showProgress();
        retrofit.create(ContactApiService.class).searchUser(CurrentUser.getCurrentUser().
                getUserDetails().getUserId(), key, "1", "1000")
                .enqueue(new RetrofitCallBack<RspModel<MemberListData>>() {
                    @Override
                    public void onSuc(Response<RspModel<MemberListData>> response) {
                        if (mRootView == null) {
                            return;
                        }
                        MemberListData memberListData = response.body().getData();
                        if (memberListData != null && memberListData.getItemList() != null) {
                            // Results are forwarded only when both the data and its item list are
                            // present; otherwise the view only has its progress dismissed.
                            mRootView.searchResult(memberListData.getItemList());
                        }
                        mRootView.dismissProgress();
                    }
                    @Override
                    public void onAutoLogin() {
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.dismissProgress();

                    }

                    @Override
                    public void onFail(String msg) {
                        if (mRootView == null) {
                            return;
                        }
                        ToastUtil.showCenterToast(msg);
                        // A failed search shows the message as a toast but calls no error method
                        // on the view.
                        mRootView.dismissProgress();
                    }
                });
    }
}
