/*
 * Loads the favorite categories for the current user and passes them to the attached
 * FavouriteTabContract.View. getTab shows progress, reads the user id, and enqueues the
 * markCategory request. When the request finishes, each callback first checks that a view is still
 * attached. If one is, it reports success or failure and dismisses the progress indicator.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.favorite;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;

public class FavouriteTabPresenter extends BasePresenter<FavouriteTabContract.View> implements FavouriteTabContract.Presenter {

    /**
     * One Retrofit instance per presenter, taken from RetrofitUtils when the presenter is built.
     */
    private Retrofit retrofit = RetrofitUtils.getRetrofit();

    @Override
    public void getTab() {
        checkView();
        mRootView.showProgress();
        // Stays empty when there are no user details or no user id, and the request is still sent
        // with that empty value.
        String userId = "";
        if (CurrentUser.getCurrentUser().getUserDetails() != null && CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
            UserDetails userDetails = CurrentUser.getCurrentUser().getUserDetails();
            userId = userDetails.getUserId();
        }
        retrofit.create(ApiService.class).markCategory(userId).enqueue(new RetrofitCallBack<RspModel<List<CategoryData>>>() {
            @Override
            public void onSuc(Response<RspModel<List<CategoryData>>> rspModelResponse) {
                // The activity may have detached in unRegister before the response arrives;
                // returning early avoids calling into a view that is gone.
                if (mRootView == null) {
                    return;
                }
                // The data list is handed over as it is; a null list reaches getTabSuccess, which
                // treats it as no categories.
                mRootView.getTabSuccess(rspModelResponse.body().getData());
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                if (mRootView == null) {
                    return;
                }
                ToastUtil.showCenterToast(errorMsg);
                mRootView.getError();
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }


        });
    }
}
