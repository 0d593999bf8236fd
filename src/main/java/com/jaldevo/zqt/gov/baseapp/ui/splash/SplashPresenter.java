/*
 * Runs the two startup checks behind the splash screen: a silent login with the credentials saved
 * for the last user, and a query asking the distribution server whether a package keyed "main"
 * exists for an app code. Both checks finish asynchronously, so the method returns first and the
 * view learns the outcome later through loginSuccess/loginFail or checkSuccess/checkFail. The
 * login goes through Retrofit's verifyUserApp. On success it writes the returned details into
 * CurrentUser and the IM id and token into AppSPManager. The update check uses a plain OkHttp
 * request, and a permission prompt decides which device identifier header that request carries.
 */
package com.jaldevo.zqt.gov.baseapp.ui.splash;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.push.CurrentPushParams;
import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppSPManager;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.ui.login.LoginBody;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashPresenter extends BasePresenter<SplashContract.View> implements SplashContract.Presenter {

    /**
     * Created once per presenter and reused by every login check to build the ApiService proxy.
     */
    private Retrofit retrofit = RetrofitUtils.getRetrofit4();

    /**
     * Stores the IM credentials under the keys "imToken" and "imId". In this file it is called
     * only after both values were checked to be non-null.
     */
    private void saveLoginInfo(String imId, String imToken) {
        AppSPManager.saveValue("imToken", imToken);
        AppSPManager.saveValue("imId", imId);
    }

    @Override
    public void checkAlreadyLoginUserDetail(Context context) {

        // Cleared at the start of every check; nothing in this method sets it back to true.
        AppSPManager.saveValue("hasLogin", false);

        CurrentUser currentUser = CurrentUser.getCurrentUser();

        String lastLoginUsername = currentUser.getLastLoginUsername();

        // StringUtils.isSpace is true for null, empty or whitespace-only text, so a user who never
        // logged in fails at once, with no progress indicator and no network call.
        if (StringUtils.isSpace(lastLoginUsername)) {
            mRootView.loginFail();
            return;
        }

        UserDetails userDetails = currentUser.getUserDetails(lastLoginUsername);
        // Any missing piece of the stored record also fails without a request, because a silent
        // login needs both the user name and the password.
        if (userDetails == null || userDetails.getUserName() == null || userDetails.getPassword() == null) {
            mRootView.loginFail();
        } else {
            final String userName = userDetails.getUserName();
            final String password = userDetails.getPassword();

            // The progress indicator is shown only on the network path, and each callback below
            // dismisses it before reporting.
            mRootView.showProgress();

            // Passed through @HeaderMap, so these entries are sent as request headers next to the
            // JSON body.
            Map<String,String> header = new HashMap<>();
            header.put("Content-Type","application/json; charset=utf-8");

            // The body mixes fixed values, sent as they stand, with the push device token and the
            // app-wide client constants.
            LoginBody loginBody = new LoginBody();
            loginBody.setUsername(userName);
            loginBody.setPassword(password);
            loginBody.setClientId(CommonConstants.CLIENT_ID);
            loginBody.setClientSecret(CommonConstants.CLIENT_SECRET);
            loginBody.setDeviceType("2");
            loginBody.setType("gov");
            loginBody.setCode("0");
            loginBody.setDeviceToken(CurrentPushParams.getCurrentPushParams().getDeviceToken());
            loginBody.setAppCode(CommonConstants.APP_CODE);

            ApiService apiService = retrofit.create(ApiService.class);
            retrofit2.Call<RspModel<UserDetails>> call = apiService.verifyUserApp(header, loginBody);
            call.enqueue(new RetrofitCallBack<RspModel<UserDetails>>() {
                @Override
                public void onAutoLogin() {
                    mRootView.dismissProgress();
                    mRootView.loginFail();
                }

                @Override
                public void onFail(String message) {
                    // The server or network message is shown to the user before the view switches
                    // to its failure path.
                    ToastUtil.showCenterToast(message);
                    mRootView.dismissProgress();
                    mRootView.loginFail();
                }

                @Override
                public void onSuc(Response<RspModel<UserDetails>> response) {

                    // The server's record replaces the local one. Its token is copied into the
                    // authority field, and name and password are overwritten with the values used
                    // for this login, so the next silent login can reuse them.
                    UserDetails userDetails = response.body().getData();
                    userDetails.setAuthority(response.body().getData().getToken());
                    userDetails.setUserName(userName);
                    userDetails.setPassword(password);

                    // The user is updated before the view hears of success, so whatever screen
                    // loginSuccess opens reads the new details.
                    CurrentUser.getCurrentUser().updateCurrentUser(userDetails);
                    // When either IM value is missing, nothing is written and the values stored
                    // earlier stay as they were.
                    if (userDetails.getImId() != null && userDetails.getImToken() != null) {
                        saveLoginInfo(userDetails.getImId(), userDetails.getImToken());
                    }
                    mRootView.dismissProgress();
                    mRootView.loginSuccess();
                }
            });

        }
    }

    @Override
    public void checkUpdateDist(final Context context, final String appCode) {
        // Stays empty when DIST_UPDATE_URL is empty; otherwise the constant is the base of the
        // update query.
        String updateUrl = "";
        if (!TextUtils.isEmpty(CommonConstants.DIST_UPDATE_URL)) {
            updateUrl = CommonConstants.DIST_UPDATE_URL;
        }

        // Both builders are created once and shared by the two permission branches, and each
        // branch builds its own client and URL from them. With appCode "A", the URL becomes the
        // update URL plus "?appCode=A".
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        final HttpUrl.Builder httpBuilder = HttpUrl.parse(updateUrl).newBuilder();
        httpBuilder.addQueryParameter("appCode", appCode);

        String versionName;
        // The version comes from the installed package. If reading it throws, the value saved
        // earlier under "version" in AppDistSPManager is used instead.
        try {
            versionName = VersionUtil.getVersionName(context);
        }catch (Exception e){
            versionName = AppDistSPManager.getValue(String.class, "version");
        }
        // This final copy lets the anonymous listeners below capture the version chosen by the
        // try/catch.
        final String defaultVersionName = versionName;

        // Both branches send the same request except for the "jaldevo-uuid" header. It is
        // ANDROID_ID plus APP_CODE when granted, and "unknown" plus APP_CODE when denied.
        PermissionMgr.askAppID(context,
                new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String appkey) {
                        String appId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID) + CommonConstants.APP_CODE;

                        Request request = new Request.Builder()
                                .addHeader("jaldevo-uuid", appId)
                                .addHeader("jaldevo-version", defaultVersionName)
                                .url(httpBuilder.build())
                                .build();
                        // A new client is built from the shared builder for each request. enqueue
                        // runs the call on OkHttp's worker threads, so the callbacks below reach
                        // the view off the main thread.
                        Call call = httpClientBuilder.build().newCall(request);
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Connection errors and timeouts end the same way as a bad reply:
                                // checkFail.
                                mRootView.checkFail();
                            }

                            @Override
                            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                // The body is read once, before the status check, because an
                                // OkHttp response body can be consumed only a single time.
                                String responseValue = response.body().string();
                                // Success needs two 200s: the HTTP status and the JSON "status"
                                // field. optInt yields 0 when "status" is missing, so a reply
                                // without it fails.
                                if(response.code() == 200){
                                    try {
                                        JSONObject object = new JSONObject(responseValue);
                                        if (object.optInt("status") == 200) {
                                            JSONArray data = object.optJSONArray("data");
                                            int foundMain = 0;
                                            // An empty "data" array leaves foundMain at 0, giving
                                            // checkFail. A missing array or a non-object entry
                                            // throws inside the try and also ends in checkFail.
                                            for (int i = 0; i < data.length(); i++) {
                                                // optString gives an empty string when "packageKey"
                                                // is absent, so such entries never match. With data
                                                // [{"packageKey":"sub"},{"packageKey":"Main"}], the
                                                // case-insensitive compare matches at index 1 and
                                                // the loop stops there.
                                                if ("main".equalsIgnoreCase(data.optJSONObject(i).optString("packageKey"))) {
                                                    foundMain = 1;
                                                    break;
                                                }
                                            }
                                            if (foundMain != 0) {
                                                mRootView.checkSuccess();
                                            } else {
                                                mRootView.checkFail();
                                            }
                                        } else {
                                            mRootView.checkFail();
                                        }
                                    } catch (Exception e){
                                        mRootView.checkFail();
                                    }
                                } else {
                                    mRootView.checkFail();
                                }
                            }
                        });
                    }
                },
                new PermissionMgr.PermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String appkey) {
                        String appId = "unknown" + CommonConstants.APP_CODE;
                        Request request = new Request.Builder()
                                .addHeader("jaldevo-uuid", appId)
                                .addHeader("jaldevo-version", defaultVersionName)
                                .url(httpBuilder.build())
                                .build();
                        Call call = httpClientBuilder.build().newCall(request);
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mRootView.checkFail();
                            }

                            @Override
                            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                // From here on, the handling is identical to the granted branch;
                                // only the identifier header sent with the request differs.
                                String responseValue = response.body().string();
                                if(response.code() == 200){
                                    try {
                                        JSONObject object = new JSONObject(responseValue);
                                        if (object.optInt("status") == 200) {
                                            JSONArray data = object.optJSONArray("data");
                                            int foundMain = 0;
                                            // The same match rule applies: the first entry whose
                                            // packageKey equals "main", ignoring case, leads to
                                            // checkSuccess.
                                            for (int i = 0; i < data.length(); i++) {
                                                if ("main".equalsIgnoreCase(data.optJSONObject(i).optString("packageKey"))) {
                                                    foundMain = 1;
                                                    break;
                                                }
                                            }
                                            if (foundMain != 0) {
                                                mRootView.checkSuccess();
                                            } else {
                                                mRootView.checkFail();
                                            }
                                        } else {
                                            mRootView.checkFail();
                                        }
                                    } catch (Exception e){
                                        mRootView.checkFail();
                                    }
                                } else {
                                    mRootView.checkFail();
                                }
                            }
                        });
                    }
                }
        );
    }
}
