/*
 * Fetches the data a contact picker shows: institution info, department lists, department members,
 * users by id and search results. Each public method follows the same order. It returns silently
 * unless the current user has details with a user id, then calls checkView and shows progress.
 * Next it picks an API interface and client by the app's package-name prefix and enqueues an
 * asynchronous call whose callbacks pass data to mRootView and dismiss progress. Every callback
 * first returns if mRootView has become null, so a late response changes nothing and does not
 * dismiss progress either.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import com.blankj.utilcode.util.AppUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.common.CommonRetrofiUtils;
import com.jaldevo.lib.base.service.RetrofitUtil;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.service.web.TokenIntercepter;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;

import java.util.List;

import okhttp3.Interceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ContactPresenter extends BasePresenter<ContactContract.View> implements ContactContract.Presenter {
    /**
     * Retrofit instance built from an anonymous RetrofitUtil subclass whose interceptor is a
     * TokenIntercepter.
     */
    private Retrofit retrofit = new RetrofitUtil() {
        @Override
        public Interceptor getIntercept() {
            return new TokenIntercepter();
        }
    }.getRetrofits();

    /**
     * Requests institution data through ZYWebApi on the default client, using the current user's
     * institution id as the key.
     */
    @Override
    public void getShowIds() {
        // Without user details or a user id, the method returns before progress is shown, so the
        // view receives no callback of any kind.
        if (CurrentUser.getCurrentUser().getUserDetails() == null
                || CurrentUser.getCurrentUser().getUserDetails().getUserId() == null) {
            return;
        }
        checkView();
        mRootView.showProgress();
        CommonRetrofiUtils.getRetrofit()
                .create(ZYWebApi.class)
        .getInsId(CurrentUser.getCurrentUser().getUserDetails().getInsId())
        .enqueue(new RetrofitCallBack<RspModel<InsData>>() {
            // Only progress is dismissed on this path; neither data nor a message reaches the
            // view.
            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String message) {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
                ToastUtil.showCenterToast(message);
            }

            @Override
            public void onSuc(Response<RspModel<InsData>> response) {
                if (mRootView == null){
                    return;
                }
                // A null body or null data skips getShowIdsSuccess but still dismisses progress,
                // so the spinner does not stay up after a successful exchange.
                if (response.body() != null && response.body().getData() != null){
                    mRootView.getShowIdsSuccess(response.body().getData());
                }
                mRootView.dismissProgress();
            }
        });
    }

    /**
     * Loads the departments for deptId. When the request fails and isPersonal is true, it falls
     * back to loading that department's users instead of showing an error.
     */
    @Override
    public void loadDept(String deptId, boolean isPersonal) {
        if (CurrentUser.getCurrentUser().getUserDetails() == null
                || CurrentUser.getCurrentUser().getUserDetails().getUserId() == null) {
            return;
        }
        checkView();
        mRootView.showProgress();
        // Apps whose package name starts with this prefix use YXGovWebApi on the V4 client, keyed
        // by the last login label rather than the user id. deptId is not sent on this branch, and
        // the result goes to loadDeptTreeSuccess as a list.
        if (AppUtils.getAppPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd")){
            // Stays empty when the user details hold no last login label, and is sent as is.
            String activeLabelId = "";
            if(CurrentUser.getCurrentUser().getUserDetails() != null
                    && CurrentUser.getCurrentUser().getUserDetails().getLastLoginLabelId() != null){
                activeLabelId = CurrentUser.getCurrentUser().getUserDetails().getLastLoginLabelId();
            }
            CommonRetrofiUtils.getRetrofitV4()
                    .create(YXGovWebApi.class)
                    .getOrgDept(activeLabelId, 0)
                    .enqueue(new RetrofitCallBack<RspModel<List<DeptData>>>() {
                        @Override
                        public void onAutoLogin() {
                            if (mRootView == null) {
                                return;
                            }
                            mRootView.dismissProgress();
                        }

                        @Override
                        public void onFail(String message) {
                            if (mRootView == null) {
                                return;
                            }
                            mRootView.dismissProgress();
                            // Example: loadDept("D1", true) fails, progress is dismissed, then
                            // loadUsers("D1") shows progress again and runs its own request,
                            // toasting only if that one fails too.
                            if (isPersonal){
                                loadUsers(deptId);
                            }else {
                                ToastUtil.showCenterToast(message);
                            }
                        }

                        @Override
                        public void onSuc(Response<RspModel<List<DeptData>>> response) {
                            if (mRootView == null) {
                                return;
                            }
                            mRootView.loadDeptTreeSuccess(response.body().getData());
                            mRootView.dismissProgress();
                        }
                    });
        }else {
            // All other apps use WebApi on the default client with the user id and deptId. The
            // whole RspModel body goes to loadDeptSuccess rather than loadDeptTreeSuccess.
            CommonRetrofiUtils.getRetrofit()
                    .create(WebApi.class)
                    .getOrgDept(CurrentUser.getCurrentUser().getUserDetails().getUserId(), deptId)
                    .enqueue(new RetrofitCallBack<RspModel<OrgModel>>() {
                        @Override
                        public void onAutoLogin() {
                            if (mRootView == null) {
                                return;
                            }
                            mRootView.dismissProgress();
                        }

                        @Override
                        public void onFail(String message) {
                            if (mRootView == null) {
                                return;
                            }
                            mRootView.dismissProgress();
                            if (isPersonal){
                                loadUsers(deptId);
                            }else {
                                ToastUtil.showCenterToast(message);
                            }
                        }

                        @Override
                        public void onSuc(Response<RspModel<OrgModel>> response) {
                            if (mRootView == null) {
                                return;
                            }
                            mRootView.loadDeptSuccess(response.body());
                            mRootView.dismissProgress();
                        }
                    });
        }

    }

    /**
     * Fetches several departments at once. Both branches send the user id and the id list and
     * return the same OrgModel shape, so a single callback serves either call.
     */
    @Override
    public void loadDeptByIds(List<String> deptIds) {
        if (CurrentUser.getCurrentUser().getUserDetails() == null
                || CurrentUser.getCurrentUser().getUserDetails().getUserId() == null) {
            return;
        }
        checkView();
        mRootView.showProgress();
        Call<RspModel<OrgModel>> call;
        if (AppUtils.getAppPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd")) {
            call = CommonRetrofiUtils.getRetrofitV4()
                    .create(YXGovWebApi.class)
                    .getDeptByIds(CurrentUser.getCurrentUser().getUserDetails().getUserId(), deptIds);
        } else {
            call = CommonRetrofiUtils.getRetrofit()
                    .create(WebApi.class)
                    .getDeptByIds(CurrentUser.getCurrentUser().getUserDetails().getUserId(), deptIds);
        }
        call.enqueue(new RetrofitCallBack<RspModel<OrgModel>>() {
            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String message) {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
                // Failure shows a fixed string resource rather than the server's message.
                ToastUtil.showCenterToast(R.string.forPermission_dealError);
            }

            @Override
            public void onSuc(Response<RspModel<OrgModel>> response) {
                if (mRootView == null) {
                    return;
                }
                // Uses the same view method as loadDept's default branch, so the view handles both
                // results in one place.
                mRootView.loadDeptSuccess(response.body());
                mRootView.dismissProgress();
            }
        });
    }

    /**
     * Lists the members of deptId. The V4 branch keys the request by the last login label, and the
     * default branch keys it by the user id; both send the fixed "1" and "10000" arguments.
     */
    @Override
    public void loadUsers(String deptId) {
        if (CurrentUser.getCurrentUser().getUserDetails() == null
                || CurrentUser.getCurrentUser().getUserDetails().getUserId() == null) {
            return;
        }
        checkView();
        mRootView.showProgress();
        Call<RspModel<MemListData>> call;
        if (AppUtils.getAppPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd")) {
            String activeLabelId = "";
            if(CurrentUser.getCurrentUser().getUserDetails() != null
                    && CurrentUser.getCurrentUser().getUserDetails().getLastLoginLabelId() != null){
                activeLabelId = CurrentUser.getCurrentUser().getUserDetails().getLastLoginLabelId();
            }
            call = CommonRetrofiUtils.getRetrofitV4()
                    .create(YXGovWebApi.class)
                    .getOrgMember(activeLabelId, deptId, "1", "10000");
        } else {
            call = CommonRetrofiUtils.getRetrofit()
                    .create(WebApi.class)
                    .getOrgMember(CurrentUser.getCurrentUser().getUserDetails().getUserId(), deptId, "1", "10000");
        }
        call.enqueue(new RetrofitCallBack<RspModel<MemListData>>() {
                    @Override
                    public void onAutoLogin() {
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.dismissProgress();
                    }

                    @Override
                    public void onFail(String message) {
                        if (mRootView == null) {
                            return;
                        }
                        // Unlike loadDept, failure always toasts here, since there is no further
                        // fallback.
                        ToastUtil.showCenterToast(message);
                        mRootView.dismissProgress();
                    }

                    @Override
                    public void onSuc(Response<RspModel<MemListData>> response) {
                        if (mRootView == null) {
                            return;
                        }
                        // Only the item list inside data is handed to the view.
                        mRootView.getUserSuccess(response.body().data.getItemList());
                        mRootView.dismissProgress();
                    }
                });
    }

    /**
     * Resolves user ids to MemberData. Neither branch sends the user id or label, but the guard
     * still requires a user id before any request is made.
     */
    @Override
    public void loadUsersByIds(List<String> userIds) {
        if (CurrentUser.getCurrentUser().getUserDetails() == null
                || CurrentUser.getCurrentUser().getUserDetails().getUserId() == null) {
            return;
        }
        checkView();
        mRootView.showProgress();
        Call<RspModel<List<MemberData>>> call;
        if (AppUtils.getAppPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd")) {
            call = CommonRetrofiUtils.getRetrofitV4()
                    .create(YXGovWebApi.class)
                    .getUsersByIds(userIds);
        } else {
            call = CommonRetrofiUtils.getRetrofit()
                    .create(WebApi.class)
                    .getUsersByIds(userIds);
        }
        call.enqueue(new RetrofitCallBack<RspModel<List<MemberData>>>() {
                    @Override
                    public void onAutoLogin() {
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.dismissProgress();
                    }

                    @Override
                    public void onFail(String message) {
                        if (mRootView == null) {
                            return;
                        }
                        mRootView.dismissProgress();
                        ToastUtil.showCenterToast(R.string.forPermission_dealError);
                    }

                    @Override
                    public void onSuc(Response<RspModel<List<MemberData>>> response) {
                        if (mRootView == null) {
                            return;
                        }
                        // The data list is passed on as received.
                        mRootView.getUserByIdsSuccess(response.body().data);
                        mRootView.dismissProgress();
                    }
                });
    }

    /**
     * Searches members by content along three routes: the label-keyed V4 API, ZYWebApi for a
     * second package prefix with an extra true argument, and WebApi for every other app. All three
     * return MemListData, so one callback serves them.
     */
    @Override
    public void searchUser(String content) {
        if (CurrentUser.getCurrentUser().getUserDetails() == null
                || CurrentUser.getCurrentUser().getUserDetails().getUserId() == null) {
            return;
        }
        checkView();
        mRootView.showProgress();
        Call<RspModel<MemListData>> call;
        // The prefixes are tested in order, so a package matching the first prefix never reaches
        // the second test.
        if (AppUtils.getAppPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd")) {
            String activeLabelId = "";
            if(CurrentUser.getCurrentUser().getUserDetails() != null
                    && CurrentUser.getCurrentUser().getUserDetails().getLastLoginLabelId() != null){
                activeLabelId = CurrentUser.getCurrentUser().getUserDetails().getLastLoginLabelId();
            }
            call = CommonRetrofiUtils.getRetrofitV4()
                    .create(YXGovWebApi.class)
                    .searchUser(activeLabelId, "0", content);
        } else {
            if (AppUtils.getAppPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.zyswzfd")){
                call = CommonRetrofiUtils.getRetrofit()
                        .create(ZYWebApi.class)
                        .searchUser(CurrentUser.getCurrentUser().getUserDetails().getUserId(), content, "1", "10000",true);
            } else {
                call = CommonRetrofiUtils.getRetrofit()
                        .create(WebApi.class)
                        .searchUser(CurrentUser.getCurrentUser().getUserDetails().getUserId(), content, "1", "10000");
            }

        }
        call.enqueue(new RetrofitCallBack<RspModel<MemListData>>() {
                    @Override
                    public void onAutoLogin() {
                        if (mRootView == null) {
                            return;
                        }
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
                    public void onSuc(Response<RspModel<MemListData>> response) {
                        if (mRootView == null) {
                            return;
                        }
                        // Results go to searchResult rather than getUserSuccess, which keeps
                        // search hits apart from department listings in the view.
                        mRootView.searchResult(response.body().data.getItemList());
                        mRootView.dismissProgress();
                    }
                });

    }
}
