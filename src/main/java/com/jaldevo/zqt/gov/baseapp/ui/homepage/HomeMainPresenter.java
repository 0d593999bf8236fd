/*
 * Loads the data behind the home screen over Retrofit and passes the results to the attached
 * HomeMainContract.View. getCustomApp fetches the user's app list and wraps the call in the view's
 * progress indicator. loadList fetches the first page of notices. userProfile fetches the nickname
 * and stores it on CurrentUser. Each request runs asynchronously through enqueue and reports back
 * through RetrofitCallBack's onSuc, onFail and onAutoLogin.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage;

import android.text.TextUtils;

import com.jaldevo.chat.gov.ChatApiService;
import com.jaldevo.chat.gov.push.data.PushListData;
import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppBody;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;
import com.jaldevo.zqt.gov.baseapp.ui.setting.UserInfoData;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeMainPresenter extends BasePresenter<HomeMainContract.View> implements HomeMainContract.Presenter {




    /**
     * Used only by loadList; getCustomApp and userProfile build their services from
     * RetrofitUtils.getRetrofit4().
     */
    private Retrofit retrofit = RetrofitUtils.getRetrofit();

    @Override
    public void getCustomApp() {
        // checkView runs before mRootView is used; a progress indicator is shown that every
        // callback below then dismisses.
        checkView();
        mRootView.showProgress();
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Content-Type", "application/json; charset=utf-8");

        HomeAppBody homeAppBody = new HomeAppBody();
        // Asks for non-recommended, mobile apps, starting at offset 0 with a limit of 999 in one
        // page.
        homeAppBody.setRecommend(false);
        homeAppBody.setMoblie(true);
        homeAppBody.setOffset("0");
        homeAppBody.setLimit("999");

        // The user and label ids are sent only when the current user's details and the matching
        // field are non-null; otherwise those fields are left unset on the body.
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
                homeAppBody.setUserId(CurrentUser.getCurrentUser().getUserDetails().getUserId());
            }
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                homeAppBody.setLabelId(CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }

        RetrofitUtils.getRetrofit4().create(ApiService.class).customerList(headMap, homeAppBody).enqueue(new RetrofitCallBack<RspModel<List<HomeAppData>>>() {
            @Override
            public void onSuc(Response<RspModel<List<HomeAppData>>> response) {
                List<HomeAppData> data = response.body().getData();
                // The list is passed to the view as returned, with no null or empty check.
                mRootView.getCustomAppSuccess(data);
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String errorMessage) {
                // On failure the view is told there is no app list.
                mRootView.loadCustomAppNull();
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                mRootView.onAutoLogin();
                mRootView.dismissProgress();
            }
        });
    }

    /**
     * 加载通知列表
     */
    @Override
    public void loadList() {
        checkView();
        // Empty strings stand in when no user details, user id or base id are present.
        String userId = "";
        String unitId = "";
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
                userId = CurrentUser.getCurrentUser().getUserDetails().getUserId();
            }
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                unitId = CurrentUser.getCurrentUser().getUserDetails().getBaseId();
            }
        }
        ChatApiService service = retrofit.create(ChatApiService.class);

        // Requests the notice list with fixed arguments apart from the user and unit ids; the last
        // two, "1" and "10", go with page and size.
        Call<RspModel<PushListData>> call = service.pushList("0", userId, "1", "", unitId, "1", "10");
        call.enqueue(new RetrofitCallBack<RspModel<PushListData>>() {
            @Override
            public void onSuc(Response<RspModel<PushListData>> response) {
                PushListData data = response.body().getData();
                mRootView.loadNoticeSuccess(data);
            }

            @Override
            public void onFail(String errorMessage) {
                // Failures appear only as a toast; the view gets no callback.
                ToastUtil.showCenterToast(errorMessage);
            }

            @Override
            public void onAutoLogin() {

            }
        });
    }

    @Override
    public void userProfile(String userId) {
        // Unlike the other two requests, this one does not call checkView first.
        RetrofitUtils.getRetrofit4().create(ApiService.class).userProfile(userId).enqueue(new RetrofitCallBack<RspModel<UserInfoData>>() {
            @Override
            public void onSuc(Response<RspModel<UserInfoData>> response) {
                UserInfoData data = response.body().getData();
                // A null or empty nickname is reported to the view as an error.
                if (data.getNickName() == null || TextUtils.isEmpty(data.getNickName())) {
                    mRootView.getError();
                } else {
                    //保存昵称等用户信息
                    CurrentUser.getCurrentUser().setRealName(data.getNickName());
                    mRootView.getUserProfileSuccess();
                }
            }

            @Override
            public void onFail(String errorMessage) {
                mRootView.getError();
            }

            @Override
            public void onAutoLogin() {
                mRootView.onAutoLogin();
            }
        });
    }
}
