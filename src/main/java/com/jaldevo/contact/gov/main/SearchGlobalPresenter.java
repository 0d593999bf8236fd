/*
 * Sends the search screen's two keyword searches to the contact API as asynchronous Retrofit
 * calls, each tied to the current user's id, and passes the results back to the attached view.
 * Each call shows progress before it is sent and dismisses it on every callback path. Two
 * concurrent searches therefore show and dismiss progress twice. When the current user has no
 * details or no user id, nothing is sent and the view receives no callback.
 */
package com.jaldevo.contact.gov.main;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.contact.gov.ContactApiService;
import com.jaldevo.contact.gov.data.MemberListData;
import com.jaldevo.contact.gov.outercontact.data.OuterMemberListData;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;

import retrofit2.Response;
import retrofit2.Retrofit;

public class SearchGlobalPresenter extends BasePresenter<SearchGlobalContract.View> implements SearchGlobalContract.Presenter {
    private Retrofit retrofit;
    public SearchGlobalPresenter(){
        // Only the outer search uses this stored instance; the internal search takes its instance
        // from getRetrofit4 on each call.
        retrofit = RetrofitUtils.getRetrofit();
    }

    //搜索 内部成员
    @Override
    public void searchUser(String keyword) {
        // Without user details or a user id, the method returns silently, so the view's empty
        // flags stay false and no progress is shown.
        if(CurrentUser.getCurrentUser().getUserDetails()!=null&&CurrentUser.getCurrentUser().getUserDetails().getUserId()!=null) {
            checkView();
            mRootView.showProgress();
            // The two searches differ in API method, Retrofit instance and the last string
            // argument passed after the user id and keyword.
            RetrofitUtils.getRetrofit4().create(ContactApiService.class)
                    .searchUser(CurrentUser.getCurrentUser().getUserDetails().getUserId(),keyword,"1","1000")
                    .enqueue(new RetrofitCallBack<RspModel<MemberListData>>() {
                        @Override
                        public void onAutoLogin() {
                            // The auto-login path only dismisses progress; the view gets no result
                            // or error callback.
                            mRootView.dismissProgress();
                        }

                        @Override
                        public void onFail(String message) {
                            ToastUtil.showCenterToast(message);
                            // A failure shows the server message as a toast and then tells the
                            // view, which hides its empty message.
                            mRootView.searchError();
                            mRootView.dismissProgress();
                        }

                        @Override
                        public void onSuc(Response<RspModel<MemberListData>> response) {
                            MemberListData memberListData = response.body().getData();
                            // A null item list skips searchResult, so isOrgNull stays false and
                            // the empty view cannot appear for this search.
                            if (memberListData.getItemList() != null) {
                                mRootView.searchResult(memberListData.getItemList());
                            }
                            mRootView.dismissProgress();
                        }
                    });
        }
    }

    //搜索 外部联系人
    @Override
    public void searchOuterUser(String keyword) {
        if(CurrentUser.getCurrentUser().getUserDetails()!=null&&CurrentUser.getCurrentUser().getUserDetails().getUserId()!=null) {
            checkView();
            mRootView.showProgress();
            retrofit.create(ContactApiService.class)
                    .searchOuterUser(CurrentUser.getCurrentUser().getUserDetails().getUserId(), keyword, "1", "100")
                    .enqueue(new RetrofitCallBack<RspModel<OuterMemberListData>>() {
                        @Override
                        public void onAutoLogin() {
                            mRootView.dismissProgress();
                        }

                        @Override
                        public void onFail(String message) {
                            ToastUtil.showCenterToast(message);
                            mRootView.searchError();
                            mRootView.dismissProgress();
                        }

                        @Override
                        public void onSuc(Response<RspModel<OuterMemberListData>> response) {
                            OuterMemberListData outerListData = response.body().getData();
                            // As above, a null item list skips searchOuterSuccess, but the progress
                            // indicator is still dismissed.
                            if (outerListData.getItemList() != null) {
                                mRootView.searchOuterSuccess(outerListData.getItemList());
                            }
                            mRootView.dismissProgress();
                        }
                    });
        }
    }
}
