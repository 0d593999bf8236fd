/*
 * Fetches one page of tasks from the getDone endpoint for the current user and reports it to the
 * attached view. loadList shows progress, builds a Retrofit client against the task base URL with
 * a Gson converter, and enqueues the call asynchronously. Any HTTP response, even one with a null
 * body, goes to loadSuccess and then completeLoading. A transport failure shows a toast and goes
 * to loadError, and both paths dismiss progress.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage.fragment;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.TaskListData;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DoneListPresenter extends BasePresenter<DoneListContract.View> implements DoneListContract.Presenter {

    private Retrofit retrofit;

    public DoneListPresenter() {
        retrofit = RetrofitUtils.getRetrofit();
    }

    /**
     * Page number and size arrive as strings and are passed straight into the request.
     */
    @Override
    public void loadList(String pageNo, String pageSize) {
        checkView();
        mRootView.showProgress();

        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonConstants.JB_TASK_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService retrofitService = retrofit.create(ApiService.class);

        // Each user field defaults to an empty string, so a missing user or a partly filled user
        // still produces a request with no null arguments.
        String name = "";
        String token = "";
        String user_name = "";
        String user_id = "";
        UserDetails userDetails = CurrentUser.getCurrentUser().getUserDetails();
        if (userDetails != null) {
            userDetails = new UserDetails();
            userDetails = CurrentUser.getCurrentUser().getUserDetails();
            if (userDetails.getUserId() != null) {
                user_id = userDetails.getUserId();
            }
            if (userDetails.getUserName() != null) {
                user_name = userDetails.getUserName();
            }
            if (userDetails.getToken() != null) {
                token = userDetails.getToken();
            }
        }
        if(CurrentUser.getCurrentUser().getRealName() != null){
            name = CurrentUser.getCurrentUser().getRealName();
        }
        // The two blank arguments and the platform value "android" are the same on every request.
        Call<TaskListData> call = retrofitService.getDone(token, user_id, user_name, name, "", pageNo, pageSize, "", "android");

        call.enqueue(new Callback<TaskListData>() {
            @Override
            public void onResponse(Call<TaskListData> call, Response<TaskListData> response) {
                // response.body() is null when the server answers with an error status;
                // loadSuccess handles that as an empty list.
                mRootView.loadSuccess(response.body());
                mRootView.completeLoading();
                mRootView.dismissProgress();
            }

            @Override
            public void onFailure(Call<TaskListData> call, Throwable t) {
                // Shows a centered failure toast, then lets the view mark the list as failed and
                // stop paging.
                ToastUtil.showCenterToast("请求失败");
                mRootView.loadError();
                mRootView.dismissProgress();
            }
        });
    }
}
