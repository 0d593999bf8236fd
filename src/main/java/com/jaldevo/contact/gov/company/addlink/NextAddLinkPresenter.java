/*
 * Sends the add and update requests for a company contact through ContactApiService and reports
 * back to the attached view. Each method shows progress, sends a JSON Content-Type header and
 * enqueues the call. On success it shows a toast, calls the view's addSuccess or updateSuccess,
 * then hides progress. On failure it toasts the message and hides progress.
 */
package com.jaldevo.contact.gov.company.addlink;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.contact.gov.ContactApiService;
import com.jaldevo.contact.gov.company.addlink.data.AddLinkBody;
import com.jaldevo.contact.gov.company.addlink.data.LinkManData;
import com.jaldevo.contact.gov.company.addlink.data.UpdateLinkBody;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class NextAddLinkPresenter extends BasePresenter<NextAddLinkContract.View> implements NextAddLinkContract.Presenter {

    private Retrofit retrofit;

    public NextAddLinkPresenter() {
        this.retrofit = RetrofitUtils.getRetrofit();
    }


    @Override
    public void addLink(String userBaseId, String baseId, String categoryId,AddLinkBody addLinkBody) {
        checkView();
        mRootView.showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json; charset=utf-8");
        ContactApiService contactApiService = retrofit.create(ContactApiService.class);
        contactApiService.addLink(map, userBaseId,categoryId,baseId,addLinkBody).enqueue(new RetrofitCallBack<RspModel<LinkManData>>() {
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
            public void onSuc(Response<RspModel<LinkManData>> response) {
                ToastUtil.showCenterToast("新增成功！");
                mRootView.addSuccess();
                mRootView.dismissProgress();
            }
        });
    }

    @Override
    public void updateLink(String userId, UpdateLinkBody updateLinkBody) {
        checkView();
        mRootView.showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json; charset=utf-8");
        ContactApiService contactApiService = retrofit.create(ContactApiService.class);
        contactApiService.updateLink(map, userId,updateLinkBody).enqueue(new RetrofitCallBack<RspModel<LinkManData>>() {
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
            public void onSuc(Response<RspModel<LinkManData>> response) {
                ToastUtil.showCenterToast("修改成功！");
                mRootView.updateSuccess();
                mRootView.dismissProgress();
            }
        });
    }
}
