/*
 * Fetches the contact types for the logged-in user's baseId through ContactApiService and hands
 * them to the attached view's getLinkSuccess. Progress is shown first and dismissed on every
 * outcome, and failures show the message as a centered toast.
 */
package com.jaldevo.contact.gov.company.addlink;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.contact.gov.ContactApiService;
import com.jaldevo.contact.gov.company.addlink.selectlink.LinkTypeData;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.ToastUtil;

import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;

public class AddLinkPresenter extends BasePresenter<AddLinkContract.View> implements AddLinkContract.Presenter {

    private Retrofit retrofit;

    public AddLinkPresenter() {
        // The Retrofit instance is taken once per presenter and reused to create the service for
        // each request.
        this.retrofit = RetrofitUtils.getRetrofit();
    }


    @Override
    public void getLinkType() {
        checkView();
        mRootView.showProgress();
        // Without user details, no request is sent and progress is dismissed at once, so a tap on
        // the type row shows nothing further.
        if(CurrentUser.getCurrentUser().getUserDetails()!=null){
            UserDetails userDetails =new UserDetails();
            userDetails = CurrentUser.getCurrentUser().getUserDetails();
            // A missing baseId is sent as an empty string rather than null.
            String baseid = "";
            if(userDetails.getBaseId()!=null){
                baseid = userDetails.getBaseId();
            }
            ContactApiService contactApiService = retrofit.create(ContactApiService.class);
            contactApiService.linkType(baseid).enqueue(new RetrofitCallBack<RspModel<List<LinkTypeData>>>() {
                @Override
                public void onAutoLogin() {
                    mRootView.dismissProgress();
                }

                @Override
                public void onFail(String msg) {
                    ToastUtil.showCenterToast(msg);
                    mRootView.dismissProgress();
                }

                @Override
                public void onSuc(Response<RspModel<List<LinkTypeData>>> response) {
                    // The list reaches the view before progress is hidden. AddLinkActivity itself
                    // ignores a null or empty list.
                    List<LinkTypeData> data = response.body().getData();
                    mRootView.getLinkSuccess(data);
                    mRootView.dismissProgress();
                }
            });
        }else{
            mRootView.dismissProgress();
        }
    }
}
