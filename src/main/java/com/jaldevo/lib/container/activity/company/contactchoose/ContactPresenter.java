/*
 * Backs the contact chooser screen by sending Retrofit requests and passing their results to the
 * view. Each request shows progress on mRootView, enqueues a call, and delivers data through vView
 * callbacks: getDeptUserSuccess, searchResult, loadDeptSuccess, getUserSuccess or
 * getUserByIdsSuccess. forwordMsg, loadUsersByIds and loadDeptByIds always go through getRetrofit
 * and WebApi, whatever the package name. A failed loadDept with isPersonal set chains into
 * loadUsers for the same department instead of reporting the error.
 */
package com.jaldevo.lib.container.activity.company.contactchoose;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.jaldevo.lib.base.common.CommonAdminPresenter;
import com.jaldevo.lib.base.common.CommonRetrofiUtils;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Requests choose their backend by package name. Builds starting with com.jaldevo.zqtcompany.yxqyd
 * use getRetrofitV4 with YXComWebApi, and all others use getRetrofit with WebApi. Every callback
 * returns early when mRootView is null, because the view may be detached before the response
 * arrives. Otherwise each callback dismisses the progress shown when the request started, and that
 * includes onAutoLogin.
 */
public class ContactPresenter extends CommonAdminPresenter<ContactContract.View,AdminBody> implements ContactContract.Presenter {

    /**
     * Sends the message id and message bodies to WebApi.forwordMsg. Any response that reaches
     * onSuc shows the fixed success string; the body is not read.
     */
    @Override
    public void forwordMsg(String msgId, MsgBody[] msgs) {
        checkView();
        mRootView.showProgress();
        Retrofit retrofit = CommonRetrofiUtils.getRetrofit();
        WebApi webApi = retrofit.create(WebApi.class);
        Call<RspModel<String>> call = webApi.forwordMsg(msgId, msgs);
        call.enqueue(new RetrofitCallBack<RspModel<String>>() {
            @Override
            public void onAutoLogin() {
                if(mRootView == null) return;
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<String>> response) {
                if(mRootView == null) return;
                ToastUtil.showCenterToast(R.string.contact_forword_suc);
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if(mRootView == null) return;
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();
            }
        });
    }

    /**
     * Asks for the members of one department within a group; the YX package builds this call
     * through getRetrofitV4 and YXComWebApi.
     */
    @Override
    public void getDeptUser(String deptId, String groupId) {
        checkView();
        mRootView.showProgress();
        Retrofit retrofit;
        Call<RspModel<List<MemberData>>> call = null;
        if(AppUtils.getAppPackageName().startsWith("com.jaldevo.zqtcompany.yxqyd")){
            retrofit = CommonRetrofiUtils.getRetrofitV4();
            YXComWebApi webApi = retrofit.create(YXComWebApi.class);
            call = webApi.getPeopleListByDept(deptId,groupId);
        }
        call.enqueue(new RetrofitCallBack<RspModel<List<MemberData>>>() {
            @Override
            public void onAutoLogin() {
                if(mRootView == null) return;
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<List<MemberData>>> response) {
                if(mRootView == null) return;
                // Only the data list inside the RspModel is passed on, through vView, while
                // progress is handled on mRootView.
                vView.getDeptUserSuccess(response.body().data);
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if(mRootView == null) return;
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();
            }
        });
    }

    /**
     * Both backends take the same two arguments, groupId and name, and return a member list.
     */
    @Override
    public void searchUser(String groupId, String name) {
        checkView();
        mRootView.showProgress();
        Retrofit retrofit;
        Call<RspModel<List<MemberData>>> call = null;
        if(AppUtils.getAppPackageName().startsWith("com.jaldevo.zqtcompany.yxqyd")){
            retrofit = CommonRetrofiUtils.getRetrofitV4();
            YXComWebApi webApi = retrofit.create(YXComWebApi.class);
            call = webApi.searchUser(groupId,name);
        }else {
            retrofit = CommonRetrofiUtils.getRetrofit();
            WebApi webApi = retrofit.create(WebApi.class);
            call = webApi.searchUser(groupId,name);
        }

        call.enqueue(new RetrofitCallBack<RspModel<List<MemberData>>>() {
            @Override
            public void onAutoLogin() {
                if(mRootView == null) return;
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<List<MemberData>>> response) {
                if(mRootView == null) return;
                vView.searchResult(response.body().data);
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if(mRootView == null) return;
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();
            }
        });
    }

    /**
     * Loads a department tree. The WebApi variant sends an extra fourth argument "true" that the
     * YXComWebApi variant does not take.
     */
    @Override
    public void loadDept(String groupId, String targetName, String deptId,boolean isPersonal) {
        checkView();
        mRootView.showProgress();
        Retrofit retrofit ;
        Call<RspModel<OrgModel>> call = null;

        if(AppUtils.getAppPackageName().startsWith("com.jaldevo.zqtcompany.yxqyd")){
            retrofit = CommonRetrofiUtils.getRetrofitV4();
            YXComWebApi webApi = retrofit.create(YXComWebApi.class);
            call = webApi.getOrgDept(groupId,targetName,deptId);
        }else {
            retrofit = CommonRetrofiUtils.getRetrofit();
            WebApi webApi = retrofit.create(WebApi.class);
            call = webApi.getOrgDept(groupId,targetName,deptId,"true");
        }
        call.enqueue(new RetrofitCallBack<RspModel<OrgModel>>() {

            @Override
            public void onAutoLogin() {
                if(mRootView == null) return;
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<OrgModel>> response) {
                if(mRootView == null) return;
                // Passes the whole RspModel body, not just its data, which is the same shape
                // loadDeptByIds delivers to the view.
                vView.loadDeptSuccess(response.body());
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if(mRootView == null) return;
               // Progress is dismissed before any fallback, so the showProgress in loadUsers
               // starts a fresh indicator rather than overlapping this one.
               mRootView.dismissProgress();
                // For personal views the failure message is swallowed and the members of the same
                // deptId are fetched instead; otherwise the message is shown.
                if(isPersonal){
                    loadUsers(deptId);
                }else {
                    ToastUtil.showCenterToast(msg);
                }
            }
        });
    }

    /**
     * Fetches the members of one department; it is called directly or as loadDept's fallback. Each
     * call shows its own progress.
     */
    @Override
    public void loadUsers(String deptId) {
        checkView();
        mRootView.showProgress();
        Retrofit retrofit;
        Call<RspModel<List<MemberData>>> call = null;

        if(AppUtils.getAppPackageName().startsWith("com.jaldevo.zqtcompany.yxqyd")){
            retrofit = CommonRetrofiUtils.getRetrofitV4();
            YXComWebApi webApi = retrofit.create(YXComWebApi.class);
            call = webApi.getOrgMember(deptId);
        }else {
            retrofit = CommonRetrofiUtils.getRetrofit();
            WebApi webApi = retrofit.create(WebApi.class);
            call = webApi.getOrgMember(deptId);
        }
         call.enqueue(new RetrofitCallBack<RspModel<List<MemberData>>>() {
            @Override
            public void onAutoLogin() {
                if(mRootView == null) return;
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<List<MemberData>>> response) {
                if(mRootView == null) return;
                vView.getUserSuccess(response.body().data);
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if(mRootView == null) return;
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();
            }
        });
    }

    /**
     * Looks up members by a list of user ids, always through WebApi.
     */
    @Override
    public void loadUsersByIds(List<String> userIds) {
        // Without user details or a user id the method returns before showProgress, so the view
        // sees no progress and no callback at all.
        if(CurrentUser.getCurrentUser().getUserDetails()==null||CurrentUser.getCurrentUser().getUserDetails().getUserId()==null){
            return;
        }
        checkView();
        mRootView.showProgress();
        Retrofit retrofit = CommonRetrofiUtils.getRetrofit();
        WebApi webApi = retrofit.create(WebApi.class);
        Call<RspModel<List<MemberData>>> call = webApi.getUsersByIds(userIds);
        call.enqueue(new RetrofitCallBack<RspModel<List<MemberData>>>() {
            @Override
            public void onAutoLogin() {
                if(mRootView == null) return;
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<List<MemberData>>> response) {
                if(mRootView == null) return;
                // Unlike the department and search loads, the server status is checked here. A
                // non-OK body shows the contact_forword_error string followed by the server's
                // message instead of calling the view.
                if(response.body().isoK()){
                    vView.getUserByIdsSuccess(response.body().data);
                }else {
                    ToastUtil.showCenterToast(Utils.getApp().getString(R.string.contact_forword_error) + response.body().getMsg());
                }
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if(mRootView == null) return;
                mRootView.dismissProgress();
                ToastUtil.showCenterToast(msg);
            }
        });
    }

    /**
     * Fetches departments by id on behalf of the current user. It uses the same user guard as
     * loadUsersByIds and the same isoK handling.
     */
    @Override
    public void loadDeptByIds(List<String> deptIds) {
        if(CurrentUser.getCurrentUser().getUserDetails()==null||CurrentUser.getCurrentUser().getUserDetails().getUserId()==null){
            return;
        }
        checkView();
        mRootView.showProgress();
        Retrofit retrofit = CommonRetrofiUtils.getRetrofit();
        WebApi webApi = retrofit.create(WebApi.class);
        // The current user's id is sent ahead of the department ids; the guard above ensures that
        // id is non-null here.
        Call<RspModel<OrgModel>> call = webApi.getDeptByIds(CurrentUser.getCurrentUser().getUserDetails().getUserId(),deptIds);
        call.enqueue(new RetrofitCallBack<RspModel<OrgModel>>() {
            @Override
            public void onAutoLogin() {
                if(mRootView == null) return;
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<OrgModel>> response) {
                if(mRootView == null) return;
                if(response.body().isoK()){
                    // The result goes to the same loadDeptSuccess used by loadDept, so the view
                    // handles both responses alike.
                    vView.loadDeptSuccess(response.body());
                }else {
                    ToastUtil.showCenterToast(Utils.getApp().getString(R.string.contact_forword_error) + response.body().getMsg());
                }
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if(mRootView == null) return;
                mRootView.dismissProgress();
                ToastUtil.showCenterToast(msg);
            }
        });
    }
}
