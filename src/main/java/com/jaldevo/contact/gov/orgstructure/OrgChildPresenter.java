/*
 * Sends two kinds of request through ContactApiService and reports the results to the attached
 * view: a department's member list and a keyword search over members. Each request first shows
 * progress on the view. Each callback path returns early when no view is attached; otherwise it
 * ends by dismissing progress. Success hands the item list to the view, and failure shows the
 * server message as a toast.
 */
package com.jaldevo.contact.gov.orgstructure;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.contact.gov.ContactApiService;
import com.jaldevo.contact.gov.data.MemberListData;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;

import retrofit2.Response;
import retrofit2.Retrofit;

public class OrgChildPresenter extends BasePresenter<OrgChildContract.View> implements OrgChildContract.Presenter{
    /**
     * One Retrofit instance per presenter; the ContactApiService proxy is created again on every
     * call.
     */
    private Retrofit retrofit = RetrofitUtils.getRetrofit4();

    @Override
    public void getUsers(String departId) {
        // Runs before any mRootView use, since showProgress is called on it directly afterwards.
        checkView();
        mRootView.showProgress();
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            CurrentUser.getCurrentUser().getUserDetails().getUserId();
        }

        retrofit.create(ContactApiService.class).getOrgMember(departId, "1", "1000").enqueue(new RetrofitCallBack<RspModel<MemberListData>>() {
            @Override
            public void onSuc(Response<RspModel<MemberListData>> response) {
                // A response can arrive after the activity has detached, so a missing view makes
                // the callback return without touching the UI.
                if (mRootView == null) {
                    return;
                }
                MemberListData memberListData = response.body().getData();
                // When the data object has a null item list, no success callback is made. Progress
                // is dismissed and the screen keeps whatever it showed before.
                if(memberListData.getItemList() != null){
                    mRootView.getUserSuccess(memberListData.getItemList());
                }
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String message) {
                if (mRootView == null) {
                    return;
                }
                // Failure shows the message as a toast and also switches the view to its error
                // panel.
                ToastUtil.showCenterToast(message);
                mRootView.getUserError();// 显示加载异常页面
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }
        });
    }

    @Override
    public void searchUser(String keywords) {
        // Runs only when the current user has details with a non-null user id. Otherwise it
        // returns with no progress shown and no request sent.
        if (CurrentUser.getCurrentUser().getUserDetails() != null && CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
            checkView();
            mRootView.showProgress();
            retrofit.create(ContactApiService.class).searchUser(CurrentUser.getCurrentUser().getUserDetails().getUserId(), keywords, "1", "1000").enqueue(new RetrofitCallBack<RspModel<MemberListData>>() {
                @Override
                public void onSuc(Response<RspModel<MemberListData>> response) {
                    if (mRootView == null) {
                        return;
                    }
                    MemberListData memberListData = response.body().getData();

                    if (memberListData.getItemList() != null) {
                        mRootView.searchResult(memberListData.getItemList());
                    }
                    mRootView.dismissProgress();
                }

                @Override
                public void onFail(String message) {
                    if (mRootView == null) {
                        return;
                    }
                    // Unlike getUsers, a failed search only shows a toast; the view gets no error
                    // callback.
                    ToastUtil.showCenterToast(message);
                    mRootView.dismissProgress();
                }

                @Override
                public void onAutoLogin() {
                    if (mRootView == null) {
                        return;
                    }
                    mRootView.dismissProgress();
                }
            });
        }
    }
}
