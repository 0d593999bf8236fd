/*
 * Sends a LoginBody to verifyUserApp asynchronously. On success it stores the returned UserDetails
 * as the current user before telling the view. The progress indicator is shown before the request
 * and dismissed in either callback. If the view has been detached by the time an answer arrives,
 * that answer is dropped: nothing is stored and nothing is shown.
 */
package com.jaldevo.zqt.gov.baseapp.ui.login;

import com.jaldevo.common.gov.db.push.CurrentPushParams;
import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.AppSPManager;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Signs in on verifyUserApp with the same body as SplashPresenter's automatic login, and keeps
 * the user as that code does (token as authority, the credentials, the IM id and token).
 */
public class UserLoginPresenter extends BasePresenter<UserLoginContract.View> implements UserLoginContract.Presenter {

    @Override
    public void login(final String username, final String password) {
        checkView();
        mRootView.showProgress();
        Map<String, String> header = new HashMap<>();
        // The body goes out as JSON, declared in this explicit header.
        header.put("Content-Type", "application/json; charset=utf-8");

        LoginBody loginBody = new LoginBody();
        loginBody.setUsername(username);
        loginBody.setPassword(password);
        loginBody.setClientId(CommonConstants.CLIENT_ID);
        loginBody.setClientSecret(CommonConstants.CLIENT_SECRET);
        loginBody.setDeviceType("2");
        loginBody.setType("gov");
        loginBody.setCode("0");
        loginBody.setDeviceToken(CurrentPushParams.getCurrentPushParams().getDeviceToken());
        loginBody.setAppCode(CommonConstants.APP_CODE);

        RetrofitUtils.getRetrofit4().create(ApiService.class).verifyUserApp(header, loginBody)
                .enqueue(new RetrofitCallBack<RspModel<UserDetails>>() {
                    @Override
                    public void onSuc(Response<RspModel<UserDetails>> response) {
                        // The answer can arrive after the screen has detached. Returning here
                        // skips every write below, so the user is not stored either.
                        if (mRootView == null) {
                            return;
                        }
                        UserDetails userDetails = response.body().getData();
                        // The token is copied into authority, and the name and password are stored
                        // exactly as typed rather than taken from the reply.
                        userDetails.setAuthority(userDetails.getToken());
                        userDetails.setUserName(username);
                        userDetails.setPassword(password);
                        CurrentUser.getCurrentUser().updateCurrentUser(userDetails);
                        // userid and hasLogin are saved after updateCurrentUser, so both stores
                        // describe the same sign-in.
                        AppSPManager.saveValue("userid", userDetails.getUserId());
                        AppSPManager.saveValue("hasLogin", true);
                        // The IM values are saved only when both are present; if either is
                        // missing, any previously saved pair stays.
                        if (userDetails.getImId() != null && userDetails.getImToken() != null) {
                            AppSPManager.saveValue("imToken", userDetails.getImToken());
                            AppSPManager.saveValue("imId", userDetails.getImId());
                        }
                        // The progress is dismissed first because loginSuccess finishes the
                        // activity.
                        mRootView.dismissProgress();
                        mRootView.loginSuccess();
                    }

                    @Override
                    public void onFail(String msg) {
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.dismissProgress();
                        mRootView.loginFail(msg);
                    }

                    @Override
                    public void onAutoLogin() {
                        // An auto-login signal from RetrofitCallBack is reported to the user as an
                        // ordinary failure with a fixed message.
                        onFail("登录失败，请重试");
                    }
                });
    }
}
