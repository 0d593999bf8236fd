/*
 * Sends a DutyBody through ApiService.profileDuty for the current user's id and shows progress
 * while the asynchronous call runs. The callback routes the outcome to the attached view. Success
 * toasts the caller-supplied text and passes the returned UserInfoData to updateProfile, failure
 * toasts the error message, and the auto-login case hands off to the view's onAutoLogin. Each of
 * the three paths dismisses the progress indicator afterwards.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.duty;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.ui.setting.UserInfoData;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DutyPresenter extends BasePresenter<DutyContract.View> implements DutyContract.Presenter {
    private Retrofit retrofit = RetrofitUtils.getRetrofit4();
    @Override
    public void profile(DutyBody dutyBody,String toas) {
        // Without a logged-in user id the request has no target, so it returns silently, before
        // any progress indicator is shown.
        if (CurrentUser.getCurrentUser().getUserDetails() == null
                || CurrentUser.getCurrentUser().getUserDetails().getUserId() == null) {
            return;
        }
        checkView();
        mRootView.showProgress();
        Map<String, String> header = new HashMap<>();
        // Declares the body as UTF-8 JSON for the server.
        header.put("Content-Type", "application/json; charset=utf-8");
        retrofit.create(ApiService.class).profileDuty(header,CurrentUser.getCurrentUser().getUserDetails().getUserId(),dutyBody).enqueue(new RetrofitCallBack<RspModel<UserInfoData>>() {
            @Override
            public void onAutoLogin() {
                mRootView.onAutoLogin();
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String error) {
                ToastUtil.showCenterToast(error);
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<UserInfoData>> response) {
                // The toast text comes from the activity, which passes the unit or job success
                // message matching the field it changed.
                ToastUtil.showCenterToast(toas);
                UserInfoData userInfoData=new UserInfoData();
                userInfoData = response.body().getData();
                mRootView.updateProfile(userInfoData);
                mRootView.dismissProgress();
            }
        });

    }
}
