/*
 * Runs the follow list screen's network calls: fetching one page of follows for a category and
 * deleting one follow. Each Retrofit callback first checks that a view is still attached. If so,
 * it passes the result to the view and then dismisses the view's progress. loadList sends nothing
 * unless the current user has an id, and in that case no callback reaches the view at all.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.focus;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data.DeleteFocusBody;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data.FocusListData;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 关注列表逻辑层
 */
public class FocusListPresenter extends BasePresenter<FocusListContract.View> implements FocusListContract.Presenter {
    /**
     * One Retrofit instance is fetched in the constructor and reused for every call.
     */
    private Retrofit retrofit;

    public FocusListPresenter() {
        //获取retrofit
        this.retrofit = RetrofitUtils.getRetrofit();
    }

    /**
     * 请求列表数据
     */
    @Override
    public void loadList(String category, String pageNo, String pageSize) {
        // Both the user details and the user id must be present before a request is built.
        if (CurrentUser.getCurrentUser().getUserDetails() != null && CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
            checkView();
            String userId = CurrentUser.getCurrentUser().getUserDetails().getUserId();
            // Page number and page size travel as strings, as the fragment formats them.
            retrofit.create(ApiService.class).followList(userId, category, pageNo, pageSize).enqueue(new RetrofitCallBack<RspModel<FocusListData>>() {

                @Override
                public void onAutoLogin() {
                    // A null view means the view was detached while the request was in flight, so
                    // the reply is dropped.
                    if (mRootView == null) {
                        return;
                    }
                    // The view is sent to login before loading is marked complete.
                    mRootView.onAutoLogin();
                    mRootView.completeLoading();
                    mRootView.dismissProgress();
                }

                @Override
                public void onFail(String message) {
                    if (mRootView == null) {
                        return;
                    }
                    ToastUtil.showCenterToast(message);
                    mRootView.loadError();
                    mRootView.completeLoading();
                    mRootView.dismissProgress();
                }

                @Override
                public void onSuc(Response<RspModel<FocusListData>> response) {
                    if (mRootView == null) {
                        return;
                    }
                    // The reply body's data is handed on as is; the fragment reads its counts and
                    // items.
                    FocusListData data = response.body().getData();
                    mRootView.loadSuccess(data);
                    mRootView.completeLoading();
                    mRootView.dismissProgress();
                }
            });
        }
    }

    @Override
    public void remove(String baseId) {
        checkView();
        // Progress shown here is dismissed in each of the three callbacks below.
        mRootView.showProgress();
        Map<String, String> headers = new HashMap<String, String>();
        // Declares the request as UTF-8 JSON through an explicit header map.
        headers.put("Content-Type", "application/json; charset=utf-8");
        DeleteFocusBody deleteFocusBody = new DeleteFocusBody();
        deleteFocusBody.setBaseId(baseId);
        retrofit.create(ApiService.class).deleteFollow(headers, baseId).enqueue(
                new RetrofitCallBack<RspModel>() {
                    @Override
                    public void onAutoLogin() {
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.onAutoLogin();
                        mRootView.dismissProgress();
                    }

                    @Override
                    public void onFail(String message) {
                        if (mRootView == null) {
                            return;
                        }
                        ToastUtil.showCenterToast(message);
                        mRootView.dismissProgress();
                    }

                    @Override
                    public void onSuc(Response<RspModel> response) {
                        if (mRootView == null) {
                            return;
                        }
                        ToastUtil.showCenterToast("删除成功！");
                        // The same id that was sent is passed back so the fragment can find the
                        // row to drop.
                        mRootView.removeSuccess(baseId);
                        mRootView.dismissProgress();
                    }
                }
        );
    }
}
