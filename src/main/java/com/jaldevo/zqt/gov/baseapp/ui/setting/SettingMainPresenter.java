package com.jaldevo.zqt.gov.baseapp.ui.setting;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import retrofit2.Response;

/**
 * Reads the signed-in user's profile (ApiService.userProfile) for the me tab: quietly to show it,
 * or with progress right before an edit so the edit screen starts from the current value.
 */
public class SettingMainPresenter extends BasePresenter<SettingMainContract.View> implements SettingMainContract.Presenter {

    /**
     * Shows the profile of the signed-in user (the user id is the argument).
     */
    @Override
    public void userProfile(String userId) {
        load(userId, null, null);
    }

    /**
     * Loads the profile again, then hands it to checkUserProfile with the edit it was asked for.
     */
    @Override
    public void checkProfile(Context context, String cmdId) {
        checkView();
        mRootView.showProgress();
        load(CurrentUser.getCurrentUser().getUserDetails().getUserId(), context, cmdId);
    }

    private void load(String userId, Context context, String cmdId) {
        checkView();
        RetrofitUtils.getRetrofit4().create(ApiService.class).userProfile(userId)
                .enqueue(new RetrofitCallBack<RspModel<UserInfoData>>() {
                    @Override
                    public void onSuc(Response<RspModel<UserInfoData>> response) {
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.dismissProgress();
                        if (context == null) {
                            mRootView.getUserProfile(response.body().getData());
                        } else {
                            mRootView.checkUserProfile(response.body().getData(), cmdId);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.dismissProgress();
                        // an edit can't start without the current value: say why
                        if (context != null) {
                            ToastUtil.showCenterToast(StringUtils.isEmpty(msg) ? context.getString(R.string.setting_profile_fail) : msg);
                        }
                    }

                    @Override
                    public void onAutoLogin() {
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.dismissProgress();
                        mRootView.onAutoLogin();
                    }
                });
    }
}
