/*
 * Fetches the current user's follow categories and passes them to FocusTabActivity to build its
 * tabs. getTab shows progress and sends the request, and each callback dismisses progress if a
 * view is still attached.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.focus;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.CategoryData;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 我的关注标签页逻辑层
 */
public class FocusTabPresenter extends BasePresenter<FocusTabContract.View> implements FocusTabContract.Presenter {
    /**
     * One Retrofit instance is fetched in the constructor and reused.
     */
    private Retrofit retrofit;

    public FocusTabPresenter() {
        //获取retrofit
        this.retrofit = RetrofitUtils.getRetrofit();
    }

    /**
     * 获取tab列表
     */
    @Override
    public void getTab() {
        checkView();
        mRootView.showProgress();
        // Falls back to an empty id when no user or user id is stored, and the request is still
        // sent.
        String userId = "";
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            UserDetails userDetails = CurrentUser.getCurrentUser().getUserDetails();
            if (userDetails.getUserId() != null) {
                userId = userDetails.getUserId();
            }
        }
        retrofit.create(ApiService.class).followCategory(userId).enqueue(
                new RetrofitCallBack<RspModel<List<CategoryData>>>() {
                    @Override
                    public void onAutoLogin() {
                        // On an auto-login reply this only dismisses progress; it does not send
                        // the user to login or show an error.
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.dismissProgress();
                    }

                    @Override
                    public void onFail(String message) {
                        // The failure message is shown as a toast even when no view is attached.
                        ToastUtil.showCenterToast(message);
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.getError();
                        mRootView.dismissProgress();
                    }

                    @Override
                    public void onSuc(Response<RspModel<List<CategoryData>>> response) {
                        if (mRootView == null) {
                            return;
                        }
                        // The reply's list, possibly null, goes straight to the view, which treats
                        // null as no categories.
                        mRootView.getTabSuccess(response.body().getData());
                        mRootView.dismissProgress();
                    }
                }
        );
    }


}
