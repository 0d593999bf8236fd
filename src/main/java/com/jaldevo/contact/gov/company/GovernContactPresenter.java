/*
 * Runs the contact screen's network requests over Retrofit and passes the results to the attached
 * view. These requests delete a contact link, load the contacts under one link, and load one page
 * of the company list. Each method calls checkView before it starts. Each callback returns early
 * when mRootView has become null, so a response that arrives after the view is gone is dropped.
 * deleteLink and getLinkManAll show progress before the request; all three callbacks dismiss
 * progress.
 */
package com.jaldevo.contact.gov.company;

import android.content.Context;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.contact.gov.ContactApiService;
import com.jaldevo.contact.gov.company.data.CompanyList;
import com.jaldevo.contact.gov.company.data.DeleteLinkBody;
import com.jaldevo.contact.gov.company.data.LinkManList;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class GovernContactPresenter extends BasePresenter<GovernContactContract.View>
        implements GovernContactContract.Presenter {

    /**
     * A single Retrofit instance from RetrofitUtils; the service interface is created again on
     * each call.
     */
    private Retrofit retrofit = RetrofitUtils.getRetrofit();

    @Override
    public void deleteLink(String orgId, String linkId, int father, int child) {
        checkView();
        mRootView.showProgress();
        Map<String,String> map = new HashMap<>();
        map.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

        DeleteLinkBody body = new DeleteLinkBody();
        body.setOrgId(orgId);
        body.setBaseid("");
        body.setLinkId(linkId);
        body.setCategoryId("");
        // Only orgId and linkId go to the server. father and child are handed back to
        // deleteSuccess so the view can remove that row.
        retrofit.create(ContactApiService.class).deleteLink(orgId,linkId).enqueue(new RetrofitCallBack<RspModel>() {
            @Override
            public void onAutoLogin() {

                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if (mRootView == null) {
                    return;
                }
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel> data) {
                if (mRootView == null) {
                    return;
                }
                ToastUtil.showCenterToast("删除成功！");
                // The view is told which group and child to remove before progress is dismissed.
                mRootView.deleteSuccess(father, child);
                mRootView.dismissProgress();
            }
        });
    }

    @Override
    public void getLinkManAll(Context context, String linkId, int position) {
        checkView();
        mRootView.showProgress();
        // The user id falls back to an empty string when there are no user details or no base id.
        String userId = "";
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                userId = CurrentUser.getCurrentUser().getUserDetails().getBaseId();
            }
        }

        retrofit.create(ContactApiService.class).linkManAll(userId, linkId, "1", "100").enqueue(new RetrofitCallBack<RspModel<LinkManList>>() {
            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if (mRootView == null) {
                    return;
                }
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();

            }

            @Override
            public void onSuc(Response<RspModel<LinkManList>> data) {
                if (mRootView == null) {
                    return;
                }
                // The success path expects a response body with data; position is passed back so
                // the view knows which group to fill.
                LinkManList govList=data.body().getData();
                mRootView.getLinkMainAll(govList.getItemList(),position);
                mRootView.dismissProgress();
            }
        });
    }

    @Override
    public void govAll(Context context, String linkId, int page) {
        checkView();
        // With no user details, nothing is requested and the view gets no callback at all; this
        // method uses getUserId, whereas getLinkManAll uses getBaseId.
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            UserDetails userDetails = new UserDetails();
            userDetails = CurrentUser.getCurrentUser().getUserDetails();
            String userId = "";
            if (userDetails.getUserId() != null) {
                userId = userDetails.getUserId();
            }


            // The page number is sent as a string alongside the fixed value "20".
            retrofit.create(ContactApiService.class).companyList(userId, linkId, "" + page, "20").enqueue(new RetrofitCallBack<RspModel<CompanyList>>() {
                @Override
                public void onAutoLogin() {
                    if (mRootView == null) {
                        return;
                    }
                    mRootView.dismissProgress();
                }

                @Override
                public void onFail(String msg) {
                    if (mRootView == null) {
                        return;
                    }
                    ToastUtil.showCenterToast(msg);
                    // On failure the view is told through getGovAllError before progress is
                    // dismissed.
                    mRootView.getGovAllError();
                    mRootView.dismissProgress();

                }

                @Override
                public void onSuc(Response<RspModel<CompanyList>> data) {
                    if (mRootView == null) {
                        return;
                    }

                    CompanyList govList=data.body().getData();
                    mRootView.getGovAll(govList);
                    mRootView.dismissProgress();
                }
            });
        }
    }
}
