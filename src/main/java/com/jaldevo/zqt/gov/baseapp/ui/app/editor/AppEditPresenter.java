/*
 * Loads and saves the user's chosen app set for the editor screen through three Retrofit calls.
 * Each call first shows progress on the attached view and hides it again in every callback branch.
 * Each request body carries the current user's userId and, as labelId, the baseId, when the user
 * details have them. getAllApp fetches the menu tree and prunes it on a background thread, and a
 * Handler then delivers the result to the view. getCustomApp fetches the user's current selection,
 * and postApp sends the new ordered id list. A view must be attached before any call, since every
 * path reports through mRootView.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.editor;

import android.os.Handler;
import android.os.Message;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppFatherData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppMenuData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.CompanyAppBody;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.DividAppData;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppBody;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class AppEditPresenter extends BasePresenter<AppEditContract.View> implements AppEditContract.Presenter{
    /**
     * Built once in the constructor; every request creates its ApiService proxy from this same
     * instance.
     */
    private Retrofit retrofit;
    public AppEditPresenter() {
        retrofit = RetrofitUtils.getRetrofit4();
    }

    @Override
    public void getAllApp() {
        checkView();
        mRootView.showProgress();
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json; charset=utf-8");
        CompanyAppBody companyAppBody = new CompanyAppBody();
        companyAppBody.setRecommend(false);
        companyAppBody.setMoblie(true);
        // Offset and limit are turned into strings by concatenation, so the body is sent with "0"
        // and "100".
        companyAppBody.setOffset(0+"");
        companyAppBody.setLimit(100+"");
        // Missing user details or ids leave these body fields unset rather than failing, and the
        // request still goes out without them.
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
                companyAppBody.setUserId(CurrentUser.getCurrentUser().getUserDetails().getUserId());
            }
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                companyAppBody.setLabelId(CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }
        retrofit.create(ApiService.class).allAppList(headerMap,"0",companyAppBody).enqueue(new RetrofitCallBack<RspModel<AppFatherData>>() {
            @Override
            public void onAutoLogin() {
                mRootView.onAutoLogin();
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String err) {
                mRootView.getAllAppError();
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<AppFatherData>> response) {
                // data and datalist are final so both the Handler and the filter thread can reach
                // them; datalist is filled only on the filter thread and read only after its
                // message arrives.
                final AppFatherData data = response.body().getData();
                final List<AppMenuData> datalist = new ArrayList<>();
                // Waits for the single message sent at the end of the filter thread, then swaps
                // the pruned list into data and hands it to the view, so the view call runs on the
                // Handler's thread, not the filter thread.
                final Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // This is a reference comparison; it matches because the thread stores
                        // this same string literal in msg.obj, and literals share one instance.
                        if(msg.obj =="DELETE") {
                            data.setAppTypeChildren(datalist);
                            mRootView.getAllAppSuccess(data);
                        }
                    }
                };
                // Keep only menus that contain apps, directly or through their children
                Thread filterThread = new Thread(){
                    @Override
                    public void run() {
                        // Menus with at least one app are kept unchanged. A menu with no apps is
                        // kept only if some child has apps, and its children are then cut down to
                        // those with apps. Any other menu is dropped, and input order is kept.
                        // Example: A has 3 apps; B has none but has children B1 (no apps) and B2
                        // (2 apps); C has neither. The result is [A, B with children [B2]].
                        if (data.getAppTypeChildren() != null)
                        for (int i= 0;i<data.getAppTypeChildren().size();i++) {
                                if (data.getAppTypeChildren().get(i).getAppList() != null && data.getAppTypeChildren().get(i).getAppList().getItemList() != null && data.getAppTypeChildren().get(i).getAppList().getItemList().size() > 0) {
                                    datalist.add(data.getAppTypeChildren().get(i));
                                }else {
                                    if (data.getAppTypeChildren().get(i).getAppTypeChildren()!=null && data.getAppTypeChildren().get(i).getAppTypeChildren().size()>0) {
                                        for(int j = 0;j<data.getAppTypeChildren().get(i).getAppTypeChildren().size();j++) {

                                            if(getAppTypeChildren(data.getAppTypeChildren().get(i).getAppTypeChildren())!=null && getAppTypeChildren(data.getAppTypeChildren().get(i).getAppTypeChildren()).size()>0) {
                                                // Replaces the menu's children in place, so the
                                                // objects inside data are changed rather than
                                                // copied.
                                                data.getAppTypeChildren().get(i).setAppTypeChildren(getAppTypeChildren(data.getAppTypeChildren().get(i).getAppTypeChildren()));
                                                datalist.add(data.getAppTypeChildren().get(i));
                                                // Stops after the first success so each menu is
                                                // added to datalist only once.
                                                break;
                                            }
                                        }
                                    }
                                }

                        }
                        // The message is sent even when data had no menus, so the view always gets
                        // a result, with an empty children list in that case.
                        Message msg = handler.obtainMessage();
                        msg.obj = "DELETE";
                        handler.sendMessage(msg);
                    }
                };
                filterThread.start();

                mRootView.dismissProgress();
            }
        });
    }

    @Override
    public void getCustomApp() {
        checkView();
        mRootView.showProgress();
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json; charset=utf-8");
        HomeAppBody homeAppBody = new HomeAppBody();
        homeAppBody.setRecommend(false);
        homeAppBody.setMoblie(true);
        // The user's own selection is requested from offset "0" with limit "999".
        homeAppBody.setOffset(0+"");
        homeAppBody.setLimit(999+"");
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
                homeAppBody.setUserId(CurrentUser.getCurrentUser().getUserDetails().getUserId());
            }
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                homeAppBody.setLabelId(CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }
        retrofit.create(ApiService.class).customerList(headerMap,homeAppBody).enqueue(new RetrofitCallBack<RspModel<List<HomeAppData>>>() {
            @Override
            public void onAutoLogin() {
                mRootView.onAutoLogin();
                mRootView.dismissProgress();
            }

            // A failure only hides progress and tells the view nothing, so the grid keeps whatever
            // it showed before.
            @Override
            public void onFail(String err) {
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<List<HomeAppData>>> response) {
                // The list goes to the view as received, possibly null or empty, and the view
                // decides whether to use it.
                mRootView.getCustomAppSuccess(response.body().getData());
                mRootView.dismissProgress();
            }
        });
    }

    @Override
    public void postApp(List<String> datalist) {
        checkView();
        mRootView.showProgress();
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json; charset=utf-8");
        EditBody editBody = new EditBody();
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
                editBody.setUserId(CurrentUser.getCurrentUser().getUserDetails().getUserId());
            }
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                editBody.setLabelId(CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }
        // The ids keep the caller's order, and the setter stores this same list object rather than
        // a copy.
        editBody.setAppIds(datalist);
        retrofit.create(ApiService.class).editApp(headerMap,editBody).enqueue(new RetrofitCallBack<RspModel>() {
            @Override
            public void onAutoLogin() {
                mRootView.onAutoLogin();
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String err) {
                // The error text from the callback is shown to the user as is.
                ToastUtil.showCenterToast(err);
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel> response) {
                ToastUtil.showCenterToast("编辑成功");
                // The view is told of success only after the toast is queued; dismissProgress
                // follows it.
                mRootView.postSuccess();
                mRootView.dismissProgress();
            }
        });
    }

    /**
     * Returns a new list of the entries whose app list holds at least one item, in input order. An
     * entry with a null app list or null item list counts as empty. The argument must not be null,
     * and an empty input gives an empty list. The method is static and uses no presenter state, so
     * the filter thread can call it freely.
     */
    public static List<DividAppData> getAppTypeChildren(List<DividAppData> datalist) {
        List<DividAppData> nonEmptyTypes = new ArrayList<>();
        for (int i=0;i<datalist.size();i++) {
            if(datalist.get(i).getAppList() != null && datalist.get(i).getAppList().getItemList() != null && datalist.get(i).getAppList().getItemList().size() >0) {
                nonEmptyTypes.add(datalist.get(i));
            }
        }

        return nonEmptyTypes;
    }
}
