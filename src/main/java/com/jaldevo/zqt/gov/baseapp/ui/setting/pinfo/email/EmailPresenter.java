/*
 * Wraps the address in an EmailBody and sends it with ApiService.profileEmail for the current
 * user's id, showing progress until the asynchronous callback runs. Success shows the
 * email_success string and forwards the returned UserInfoData to the view's updateProfile. Failure
 * shows the error text, and the auto-login case hands control to the view's onAutoLogin. Each of
 * the three paths dismisses the progress indicator afterwards.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.email;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.setting.UserInfoData;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class EmailPresenter extends BasePresenter<EmailContract.View> implements EmailContract.Presenter {
    private Retrofit retrofit = RetrofitUtils.getRetrofit4();

    @Override
    public void profile(String email) {
        // With no logged-in user or user id there is nothing to update, so the call returns before
        // showing progress and the view gets no callback.
        if (CurrentUser.getCurrentUser().getUserDetails() == null
                || CurrentUser.getCurrentUser().getUserDetails().getUserId() == null) {
            return;
        }
        checkView();
        mRootView.showProgress();
        Map<String, String> header = new HashMap<>();
        // Declares the body as UTF-8 JSON for the server.
        header.put("Content-Type", "application/json; charset=utf-8");
        EmailBody emailBody = new EmailBody();
        emailBody.setEmail(email);
        retrofit.create(ApiService.class).profileEmail(header, CurrentUser.getCurrentUser().getUserDetails().getUserId(), emailBody).enqueue(new RetrofitCallBack<RspModel<UserInfoData>>() {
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
                // The success message is a fixed string resource here, whereas the duty flow takes
                // its message from the caller.
                ToastUtil.showCenterToast(R.string.email_success);
                UserInfoData userInfoData = new UserInfoData();
                userInfoData = response.body().getData();
                mRootView.updateProfile(userInfoData);
                mRootView.dismissProgress();
            }
        });
    }
}
