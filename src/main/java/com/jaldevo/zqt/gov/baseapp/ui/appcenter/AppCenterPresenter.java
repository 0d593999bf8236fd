/*
 * Runs the two network requests behind the app center and forwards their replies to the attached
 * view. getAllApp posts a search body built from fixed paging values and the current user's ids,
 * and shows progress until a reply arrives; getBannerImages fetches one page of banners by type
 * and terminal. Every callback first checks mRootView and returns when no view is attached, so
 * replies arriving after detach are dropped.
 */
package com.jaldevo.zqt.gov.baseapp.ui.appcenter;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.SinglePageData;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppBody;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class AppCenterPresenter extends BasePresenter<AppCenterContract.View> implements AppCenterContract.Presenter {

    @Override
    public void getAllApp() {
        checkView();
        // The progress shown here is dismissed in each of the three callbacks when a view is still
        // attached.
        mRootView.showProgress();
        // App search uses the client from getRetrofit4, while banners use the one from
        // getRetrofit.
        Retrofit retrofit = RetrofitUtils.getRetrofit4();
        Map<String, String> map = new HashMap<>();
        // Passed as a header map on the call so the body is sent as UTF-8 JSON.
        map.put("Content-Type", "application/json; charset=utf-8");

        HomeAppBody reqBody = new HomeAppBody();
        // Requests one page from offset 0 with a limit of 200, so at most the first 200 apps reach
        // the grid.
        reqBody.setRecommend(false);
        reqBody.setMoblie(true);
        reqBody.setOffset("0");
        reqBody.setLimit("200");
        // The user id and the label id, taken from baseId, are added only when user details and
        // each value exist; otherwise the search runs without them.
        if(CurrentUser.getCurrentUser().getUserDetails() != null){
            if(CurrentUser.getCurrentUser().getUserDetails().getUserId() != null){
                reqBody.setUserId(CurrentUser.getCurrentUser().getUserDetails().getUserId());
            }
            if(CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null){
                reqBody.setLabelId(CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }
        retrofit.create(ApiService.class)
                .searchApp(map, reqBody)
                .enqueue(new RetrofitCallBack<RspModel<SinglePageData>>() {
                    @Override
                    public void onSuc(Response<RspModel<SinglePageData>> response) {

                        if (mRootView == null) {
                            return;
                        }

                        // The item list goes straight to the view, and progress is dismissed after
                        // the view has filled the grid.
                        mRootView.getAllAppSuccess(response.body().getData().getItemList());
                        mRootView.dismissProgress();
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        if (mRootView == null) {
                            return;
                        }
                        // On failure only the progress is dismissed, so the grid keeps its current
                        // items.
                        mRootView.dismissProgress();
                    }
                    @Override
                    public void onAutoLogin() {
                        if (mRootView == null) {
                            return;
                        }
                        // Lets the view clear the user and move to the login screen.
                        mRootView.onAutoLogin();
                        mRootView.dismissProgress();
                    }

                });

    }

    @Override
    public void getBannerImages(final int type, final String terminal, final int pageNo,final int pageSize) {
        checkView();
        RetrofitUtils.getRetrofit().create(ApiService.class).getBannerImages(type,terminal,pageNo,pageSize)
                .enqueue(new RetrofitCallBack<RspModel<BannerBeanList>>() {
                    @Override
                    public void onSuc(Response<RspModel<BannerBeanList>> response) {
                        if (mRootView == null) {
                            return;
                        }
                        // The whole page object goes to the view, which reads its records.
                        mRootView.getBannerImagesSuc(response.body().getData());
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        // Banner failures and auto-login replies leave the view untouched; only a
                        // line is printed to standard output.
                        System.out.println("11111");
                    }
                    @Override
                    public void onAutoLogin() {
                        System.out.println("11111");
                    }

                });
    }

}
