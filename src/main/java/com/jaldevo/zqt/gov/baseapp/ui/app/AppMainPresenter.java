/*
 * Loads the full app catalogue and the user's custom app list from the server, and saves an edited
 * app selection, reporting each result to the attached view. Each public method builds a JSON
 * request body, adds the current user's id and label id when they are present, and enqueues the
 * call on the retrofit instance made in the constructor. getAllApp and postApp show progress
 * before the request, and each callback that reaches the view dismisses it. getAllApp trims the
 * catalogue on a worker thread with the static getAppTypeChildren helper, then posts the trimmed
 * menus back through a Handler before the view is notified.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app;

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
import com.jaldevo.zqt.gov.baseapp.ui.app.editor.EditBody;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppBody;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class AppMainPresenter extends BasePresenter<AppMainContract.View> implements AppMainContract.Presenter {

    /**
     * Created once in the constructor and shared by all three requests; each request builds a
     * fresh ApiService proxy from it.
     */
    private Retrofit retrofit;

    public AppMainPresenter() {
        retrofit = RetrofitUtils.getRetrofit4();
    }


    @Override
    public void getAllApp() {
        checkView();
        mRootView.showProgress();
        // Every request here sends the same JSON content-type header alongside the body.
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=utf-8");
        CompanyAppBody body = new CompanyAppBody();
        body.setRecommend(false);
        body.setMoblie(true);
        // Paging values are sent as strings: offset "0" with limit "100" here, while getCustomApp
        // asks for "999".
        body.setOffset("0");
        body.setLimit("100");

        // The user id and label id are set only when user details exist and that value is
        // non-null; otherwise the body is sent without them.
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
                body.setUserId(CurrentUser.getCurrentUser().getUserDetails().getUserId());
            }
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                body.setLabelId(CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }
        retrofit.create(ApiService.class).allAppList(header, "0", body).enqueue(new RetrofitCallBack<RspModel<AppFatherData>>() {

            // These callbacks return early if the view has been detached when the response
            // arrives.
            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.onAutoLogin();
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                if (mRootView == null) {
                    return;
                }
                mRootView.getAllAppError();
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<AppFatherData>> response) {
                if (mRootView == null) {
                    return;
                }
                // The trimmed list is collected in nonEmptyMenus and only written back into data
                // inside the handler, so the view never receives the untrimmed catalogue.
                AppFatherData data = response.body().getData();
                List<AppMenuData> nonEmptyMenus = new ArrayList<>();
                // This Handler is created without a looper argument, so it is bound to the looper
                // of the thread running onSuc, and handleMessage runs there. It re-checks
                // mRootView because the view may detach while the worker thread is filtering.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.obj == "DELETE" && mRootView != null) {
                            data.setAppTypeChildren(nonEmptyMenus);
                            mRootView.getAllAppSuccess(data);
                        }
                    }
                };
                // Keep only menus that contain apps off the main thread, then hand the result back via the handler
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // A menu is kept if its own app list has items. Otherwise it is kept only
                        // if at least one of its sub-types has items, and then only those
                        // sub-types remain. Example: menu A with 3 apps is kept as is. Menu B with
                        // no apps and sub-types [X with 2 apps, Y empty] is kept as [X]. Menu C
                        // with only empty sub-types is dropped.
                        if (data.getAppTypeChildren() != null) {
                            for (int i = 0; i < data.getAppTypeChildren().size(); i++) {
                                if ((data.getAppTypeChildren().get(i).getAppList()) != null && (data.getAppTypeChildren().get(i).getAppList().getItemList()) != null && data.getAppTypeChildren().get(i).getAppList().getItemList().size() > 0) {
                                    nonEmptyMenus.add(data.getAppTypeChildren().get(i));
                                } else {
                                    if (data.getAppTypeChildren().get(i).getAppTypeChildren() != null && data.getAppTypeChildren().get(i).getAppTypeChildren().size() > 0) {
                                        for (int j = 0; j < data.getAppTypeChildren().get(i).getAppTypeChildren().size(); j++) {
                                            if (getAppTypeChildren(data.getAppTypeChildren().get(i).getAppTypeChildren()) != null && getAppTypeChildren(data.getAppTypeChildren().get(i).getAppTypeChildren()).size() > 0) {
                                                data.getAppTypeChildren().get(i).setAppTypeChildren(getAppTypeChildren(data.getAppTypeChildren().get(i).getAppTypeChildren()));
                                                nonEmptyMenus.add(data.getAppTypeChildren().get(i));
                                                // The break stops the inner loop as soon as the menu
                                                // has been added, so a menu appears in nonEmptyMenus
                                                // at most once.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Posted only after filtering is finished, so the handler never sees a
                        // partly filled nonEmptyMenus.
                        Message message = handler.obtainMessage();
                        message.obj = "DELETE";
                        handler.sendMessage(message);

                    }
                };
                thread.start();

                // Progress is dismissed as soon as the worker starts, before the handler delivers
                // getAllAppSuccess.
                mRootView.dismissProgress();
            }
        });

    }

    /**
     * Returns a new list holding only the entries whose app list has at least one item, in their
     * original order; the input list is not changed. An empty input gives an empty list, and a
     * null input throws NullPointerException at data.size().
     */
    public static List<DividAppData> getAppTypeChildren(List<DividAppData> data) {
        List<DividAppData> nonEmptyTypes = new ArrayList<>();
        for (int j = 0; j < data.size(); j++) {
            if (data.get(j).getAppList() != null && data.get(j).getAppList().getItemList() != null && data.get(j).getAppList().getItemList().size() > 0) {
                nonEmptyTypes.add(data.get(j));
            }
        }
        return nonEmptyTypes;
    }

    /**
     * Unlike the other two requests, this one does not call showProgress, though its callbacks
     * still dismiss progress.
     */
    @Override
    public void getCustomApp() {
        checkView();
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=utf-8");
        HomeAppBody body = new HomeAppBody();
        body.setRecommend(false);
        body.setMoblie(true);
        body.setOffset("0");
        body.setLimit("999");
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
                body.setUserId(CurrentUser.getCurrentUser().getUserDetails().getUserId());
            }
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                body.setLabelId(CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }
        retrofit.create(ApiService.class).customerList(header, body).enqueue(new RetrofitCallBack<RspModel<List<HomeAppData>>>() {
            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.onAutoLogin();
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                if (mRootView == null) {
                    return;
                }
                mRootView.getCustomAppFailed();
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel<List<HomeAppData>>> response) {
                if (mRootView == null) {
                    return;
                }
                // A null or empty data list is passed on as a new empty list, so on success the
                // view always receives a non-null list.
                if (response.body().getData() == null || response.body().getData().size() <= 0) {
                    mRootView.getCustomAppSuccess(new ArrayList<>());
                } else {
                    mRootView.getCustomAppSuccess(response.body().getData());
                }
                mRootView.dismissProgress();
            }
        });
    }

    /**
     * Sends appIds as the user's selection, together with the user id and label id when they are
     * known.
     */
    @Override
    public void postApp(List<String> appIds) {
        checkView();
        mRootView.showProgress();
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=utf-8");
        EditBody body = new EditBody();
        if (CurrentUser.getCurrentUser().getUserDetails() != null) {
            if (CurrentUser.getCurrentUser().getUserDetails().getUserId() != null) {
                body.setUserId(CurrentUser.getCurrentUser().getUserDetails().getUserId());
            }
            if (CurrentUser.getCurrentUser().getUserDetails().getBaseId() != null) {
                body.setLabelId(CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }
        body.setAppIds(appIds);
        retrofit.create(ApiService.class).editApp(header, body).enqueue(new RetrofitCallBack<RspModel>() {
            @Override
            public void onAutoLogin() {
                mRootView.onAutoLogin();
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String errorMsg) {
                // The server's error message is shown as a centered toast; the view is only told
                // to dismiss progress.
                ToastUtil.showCenterToast(errorMsg);
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel> response) {
                // A fixed success toast is shown before postSuccess, so the user sees it even if
                // the view moves on.
                ToastUtil.showCenterToast("编辑成功");
                mRootView.postSuccess();
                mRootView.dismissProgress();
            }
        });
    }
}
