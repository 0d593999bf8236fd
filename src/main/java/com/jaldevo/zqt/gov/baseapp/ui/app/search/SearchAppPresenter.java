/*
 * Builds the app-search request for SearchAppActivity and routes the asynchronous reply back to
 * it. searchApp fills a HomeAppBody with the title, fixed paging, mobile and non-recommended
 * flags, and the current user's ids when present. It then enqueues the call on the Retrofit
 * instance made in the constructor. Each callback branch reports to the view and then dismisses
 * the progress indicator shown at the start.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.search;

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

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SearchAppPresenter extends BasePresenter<SearchAppContract.View> implements SearchAppContract.Presenter {

    private Retrofit retrofit;

    public SearchAppPresenter() {
        // One Retrofit instance per presenter, reused to create ApiService on every search.
        retrofit = RetrofitUtils.getRetrofit4();
    }

    /**
     * 搜索应用
     */
    @Override
    public void searchApp(String title) {
        checkView();
        // Every callback branch below dismisses this progress indicator after reporting.
        mRootView.showProgress();
        Map<String, String> head = new HashMap<>();
        head.put("Content-Type", "application/json; charset=utf-8");
        HomeAppBody homeAppBody = new HomeAppBody();
        homeAppBody.setTitle(title);
        homeAppBody.setRecommend(false);
        homeAppBody.setMoblie(true);
        // Offset and limit are strings. One page of up to 200 items from offset 0 is requested, so
        // items past the 200th are not fetched.
        homeAppBody.setOffset("0");
        homeAppBody.setLimit("200");
        // With no user details, neither id is sent. Each id is copied only when non-null, and the
        // base id goes out as the label id.
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
                homeAppBody.setUserId(CurrentUser.getCurrentUser().getUserDetails().getUserId());
            }
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                homeAppBody.setLabelId(CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }
        Call<RspModel<SinglePageData>> call = retrofit.create(ApiService.class).searchApp(head, homeAppBody);
        call.enqueue(new RetrofitCallBack<RspModel<SinglePageData>>() {
            @Override
            public void onSuc(Response<RspModel<SinglePageData>> response) {
                // The body's data is passed on as-is; getResult treats a null or empty item list
                // as no results.
                SinglePageData singlePageData = response.body().getData();
                mRootView.getResult(singlePageData);
                mRootView.dismissProgress();

            }

            @Override
            public void onFail(String msg) {
                mRootView.getError();
                mRootView.dismissProgress();

            }

            @Override
            public void onAutoLogin() {
                mRootView.onAutoLogin();
                mRootView.dismissProgress();
            }
        });
    }


}
