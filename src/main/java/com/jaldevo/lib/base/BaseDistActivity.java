/*
 * An abstract base activity that sets up each screen and runs the app's update checks. On create
 * it locks portrait, registers with the event bus, inflates the subclass layout and calls the
 * register hook. checkNativeVersion asks a config endpoint whether a newer native build exists and
 * passes the parsed config to checkNaVersion, which compares versions and calls showNativeUpdate;
 * from that dialog, updataApp or a settings screen takes over. checkH5 downloads H5 resources and
 * reports through a dialog or event bus posts. isNeedCheckH5 remembers whether the native check
 * should end in checkH5(true), and the static nativeDialog lets only one update dialog exist
 * across all instances.
 */
package com.jaldevo.lib.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.update.UpdateHelperDist;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.update.downloaddistmanager.DownloadManagerHelper;
import com.jaldevo.lib.base.user.DomainUrlUtil;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppDistUtils;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.H5UpdateHelper3;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.util.NumberUtils;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.util.status.EyesDist;
import com.jaldevo.lib.base.view.NativeUpdateDialog;
import com.jaldevo.lib.base.view.PermissonDialog;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDistActivity extends ContainerActivity implements IRegister, BaseView {

    private ImageView imageView;
    private FrameLayout parentFrameLayout;
    protected Context mContext;
    private ZLoadingDialog progressDialog;
    /**
     * Set to true when checkH5 starts a check, and back to false by each outcome callback
     * (failure, no update, download success, unzip result), but not by progress callbacks.
     */
    private boolean isDownloading = false; // 是否正在下载中
    /**
     * Request code for the install-unknown-apps settings screen. onActivityResult compares against
     * this field, while onRequestPermissionsResult matches the same value as the literal 666, so
     * the two must be changed together.
     */
    private int REQUEST_INSTALL_PERMISSION = 666;
    /**
     * Request code for the all-files-access settings screen. As with the install code,
     * onRequestPermissionsResult repeats it as the literal 3030.
     */
    private int REQUEST_ALL_FILES_ACCESS = 3030;
    /**
     * H5 resource dialog, built on the UI thread in checkH5. It is dismissed by the outcome
     * callbacks and in onDestroy.
     */
    public AlertDialog h5AlertDialog;
    /**
     * showNativeUpdate compares the runtime class name with this string, so only that one subclass
     * ever shows the native update dialog.
     */
    private static final String MAIN_H5_ACTIVITY = "com.jaldevo.lib.container.activity.ContainerH5DistActivity";
    /**
     * Static, so at most one update dialog exists across all instances of every subclass. It is
     * reset to null on dismissal, so a later check can build a new one; onDestroy clears it only
     * when this activity owns it.
     */
    private static NativeUpdateDialog nativeDialog;
    /**
     * Holds the isCheckH5Later flag from the last checkNativeVersion call. Returning from a
     * permission or settings screen reruns the native check with the same chaining behaviour.
     */
    private boolean isNeedCheckH5;

    /**
     * Copies up to three server-supplied values into DomainUrlUtil. ibmsUrl and baseUrl are
     * accepted only when non-empty and starting with "http"; prefixPath only needs to be
     * non-empty. For example, a baseUrl starting with "ftp" is ignored. A JSONException is
     * swallowed, so any keys already written before the failure stay changed.
     */
    private void changeDomain(JSONObject update) {
        if(update!=null)
        {
            try {
                if(update.has("ibmsUrl"))
                {
                    String ibmsUrl =  update.get("ibmsUrl").toString();
                    if(!StringUtils.isEmpty(ibmsUrl)&&ibmsUrl.startsWith("http"))
                    {
                        DomainUrlUtil.changeValue("ibmsUrl",ibmsUrl);
                    }
                }

                if(update.has("prefixPath"))
                {
                    String prefixPath =  update.get("prefixPath").toString();
                    if(!StringUtils.isEmpty(prefixPath))
                    {
                        DomainUrlUtil.changeValue("PrefixPath",prefixPath);
                    }
                }

                if(update.has("baseUrl"))
                {
                    String baseUrl =  update.get("baseUrl").toString();
                    if(!StringUtils.isEmpty(baseUrl)&&baseUrl.startsWith("http"))
                    {
                        // The JSON key "baseUrl" is stored under the DomainUrlUtil key
                        // "UPDATE_URL", not under its own name.
                        DomainUrlUtil.changeValue("UPDATE_URL",baseUrl);
                    }
                }
            }catch (JSONException exception)
            {

            }
        }
    }

    /**
     * Layout resource id that onCreate passes to setContentView; each subclass must supply one.
     */
    public abstract int layoutID();

    @Override
    public String version() {
        return "1.0.0";
    }

    /**
     * Order matters: mContext is set before anything uses it, the event bus is registered before
     * content is inflated, and register() runs after setContentView so a subclass can look up its
     * views there.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            LogUtils.e("onCreate bundle===" + savedInstanceState.toString());
        }

        mContext = this;

        // Receives the saved state, so the splash handling can tell a fresh start from a recreated
        // activity.
        AppDistUtils.gotoSplashActivity(savedInstanceState, BaseDistActivity.this);

        EventBusHelper.register(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(layoutID());
        register();
        EyesDist.setStatusBarLightMode(this, getResources().getColor(R.color.color_base_tab_nav));
        // Resets the inherited isClickBack flag whenever the activity is created.
        isClickBack = false;
        // Writes "1" under login_suc on every create, including recreation.
        AppDistSPManager.saveValue("login_suc","1");

    }

    /**
     * Checks for and downloads H5 resource updates. It returns at once unless the stored isAgreeYS
     * value equals "1", or if the H5 dialog is already showing, so repeated calls do not stack
     * dialogs. isGlobal chooses how progress is reported: true shows a blocking non-cancelable
     * dialog, false posts progress and download success as event-bus messages. In both modes,
     * no-update and unzip-success are posted on the bus.
     */
    public void checkH5(boolean isGlobal) {
        String packageName = AppDistSPManager.getDefaultCxt().getPackageName();
        Boolean isAgree=StringUtils.equals((AppDistSPManager.getValue(String.class,"isAgreeYS")),"1");
        if(!isAgree)return;
        if (h5AlertDialog!=null &&h5AlertDialog.isShowing()){
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.pb, null);
        // The dialog is created through runOnUiThread, so it is built on the main thread even when
        // checkH5 is called from an OkHttp callback thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                h5AlertDialog = new AlertDialog.Builder(mContext).setTitle("资源加载中").setCancelable(false).setView(view).create();
            }
        });
        isDownloading = true;
        // A fixed set of package names (four exact matches plus one prefix) uses H5UpdateHelper3.
        // Every other package uses H5UpdateHelperDist with the app code.
        if(packageName.equals("com.jaldevo.zqt.gov.baseapp.yxzfd") || packageName.equals("com.jaldevo.zqtcompany.yxqyd") || packageName.equals("com.jaldevo.zqt.gov.baseapp.yxzfdtest") || packageName.equals("com.jaldevo.zqtcompany.yxqydtest") || packageName .startsWith("com.jaldevo.zqt.gov.baseapp.sthjdsj")) {
            H5UpdateHelper3.checkH5Update(new H5UpdateHelper3.OnH5DownloadListener() {
                @Override
                public void onCheckFailure(String msg) {
                    // A failed check clears the flag and dismisses the dialog on the main thread,
                    // whichever thread the helper calls back on; nothing is posted to the bus.
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (h5AlertDialog!=null){
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFailed(String msg) {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (h5AlertDialog!=null)
                                h5AlertDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onDownloadSuccess(String zipPath) {
                    isDownloading = false;
                    // In global mode, success does nothing further here. The dialog stays up until
                    // unZipSuccess or a failure callback dismisses it.
                    if (isGlobal) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });


                    } else {
                        // In non-global mode, subscribers get the downloaded zip path with the
                        // download-success id.
                        EventBusHelper.post(R.id.id_h5_download_success,zipPath);
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    if (isGlobal) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is shown on the first progress tick, not when the
                                // check starts. It is skipped while already showing or while the
                                // activity is finishing, because showing a window on a finishing
                                // activity can fail.
                                if (h5AlertDialog!=null && !h5AlertDialog.isShowing() && !isFinishing()) {
                                    h5AlertDialog.show();
                                }
                            }
                        });
                    } else {
                        // Non-global progress goes out as an event-bus message carrying the
                        // progress value.
                        EventBusHelper.post(R.id.id_h5_download_progress,progress);
                    }
                }

                @Override
                public void onNoUpdate() {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (h5AlertDialog!=null)
                                h5AlertDialog.dismiss();
                        }
                    });
                    // Posted in both modes, after the dismissal is queued.
                    EventBusHelper.post(R.id.id_h5_no_update);
                }

                @Override
                public void unZipSuccess() {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (h5AlertDialog!=null)
                                h5AlertDialog.dismiss();
                        }
                    });
                    // Posted in both modes, once the downloaded resources have been unpacked.
                    EventBusHelper.post(R.id.id_h5_unzip_success);
                }
            });
        }else {
            // This listener adds unZipFail, which H5UpdateHelper3's listener does not have.
            H5UpdateHelperDist.checkH5Update(this, CommonConstants.APP_CODE, new H5UpdateHelperDist.OnH5DownloadListener() {
                @Override
                public void onCheckFailure(String msg) {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (h5AlertDialog!=null){
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFailed(String msg) {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (h5AlertDialog!=null)
                                h5AlertDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onDownloadSuccess(String zipPath) {
                    isDownloading = false;
                    if (isGlobal) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });


                    } else {
                        EventBusHelper.post(R.id.id_h5_download_success,zipPath);
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    if (isGlobal) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the dialog is still null when progress arrives, it is rebuilt
                                // here from the same inflated view before being shown.
                                if (h5AlertDialog==null){
                                    h5AlertDialog = new AlertDialog.Builder(mContext).setTitle("资源加载中").setCancelable(false).setView(view).create();
                                }
                                if (h5AlertDialog!=null && !h5AlertDialog.isShowing() && !isFinishing()) {
                                    h5AlertDialog.show();
                                }
                            }
                        });
                    } else {
                        EventBusHelper.post(R.id.id_h5_download_progress,progress);
                    }
                }

                @Override
                public void onNoUpdate() {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (h5AlertDialog!=null)
                                h5AlertDialog.dismiss();
                        }
                    });
                    EventBusHelper.post(R.id.id_h5_no_update);
                }

                @Override
                public void unZipSuccess() {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (h5AlertDialog!=null)
                                h5AlertDialog.dismiss();
                        }
                    });
                    EventBusHelper.post(R.id.id_h5_unzip_success);
                }

                @Override
                public void unZipFail() {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (h5AlertDialog!=null)
                                h5AlertDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * The static nativeDialog is dismissed and cleared only when this activity owns it, so
     * destroying a second instance does not close a dialog shown by another. Unregistering from
     * the event bus stops further posts from reaching the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (h5AlertDialog!=null){
            h5AlertDialog.dismiss();
        }
        if (nativeDialog != null && nativeDialog.getOwnerActivity() == this) {
            nativeDialog.dismiss();
            nativeDialog = null;
        }
        EventBusHelper.unregister(this);
        unRegister();
    }

    /**
     * Main-thread event-bus subscriber for Message posts; empty here so subclasses can override
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {

    }

    /**
     * Hook called in onCreate after setContentView and again in onSaveInstanceState and
     * onRestoreInstanceState, so overrides must tolerate repeated calls.
     */
    @Override
    public void register() {

    }

    /**
     * Hook called once from onDestroy, after the event-bus unregistration.
     */
    @Override
    public void unRegister() {

    }

    /**
     * Creates and shows the loading dialog only when none exists, so repeated calls keep a single
     * dialog. dismissProgress nulls the field so the next call builds a fresh one.
     */
    @Override
    public void showProgress() {

        if (progressDialog == null) {
            progressDialog = new ZLoadingDialog(this);
            progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                    .setHintText("加载中……")
                    .setHintTextColor(Color.WHITE)
                    .setCanceledOnTouchOutside(false)
                    .setDialogBackgroundColor(Color.parseColor("#cc111111")) // 设置背景色
                    .show();
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // Hides the keyboard only when the input method is active and the focused view has a
        // window token; otherwise it does nothing.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 延时显示键盘
     */
    protected void showKeyboard(final View view) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // with a Looper, such as the main thread. The keyboard is requested 500 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 500);
    }

    /**
     * Exposed to JavaScript and also called directly by showNativeUpdate, always after the SD-card
     * permission is granted. The argument must be a JSONObject; any failure, including a failed
     * cast, ends in an error toast. A stored pgy_is_update of "1" takes the pgy route, using iurl
     * or, if it is empty, the stored pgy_update_url. Otherwise iurl is routed by suffix. For
     * example, an iurl ending in ".apk" goes to doUpdateAppNodialog, and a missing iurl goes to
     * the default doUpdateNodialog.
     */
    @JavascriptInterface
    public void updataApp(final Object arg) throws JSONException {
        FragmentActivity currentActivity = this;
        PermissionMgr.checkSDcardPermission(this, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                try {

                    JSONObject param = (JSONObject) arg;
                    if ("1".equalsIgnoreCase(AppDistSPManager.getValue(String.class,"pgy_is_update"))) {
                        if (TextUtils.isEmpty(param.optString("iurl"))) {
                            UpdateHelperDist.doUpdatePGYNodialog(AppDistSPManager.getValue(String.class,"pgy_update_url"),currentActivity,currentActivity);
                        } else {
                            UpdateHelperDist.doUpdatePGYNodialog(param.optString("iurl"),currentActivity,currentActivity);
                        }
                    } else if (param.has("iurl") && !TextUtils.isEmpty(param.optString("iurl")) && param.optString("iurl").endsWith("jsp")) {
                        // An iurl ending in "jsp" is handed over as a page address with the false
                        // flag. The "apk" test below is only reached when this one fails.
                        UpdateHelperDist.doUpdateNodialog(false, param.optString("iurl"), currentActivity, currentActivity);
                    } else if (param.has("iurl") && !TextUtils.isEmpty(param.optString("iurl")) && param.optString("iurl").endsWith("apk")) {
                        UpdateHelperDist.doUpdateAppNodialog(param.optString("iurl"), currentActivity, currentActivity);
                    } else {
                        UpdateHelperDist.doUpdateNodialog(false, currentActivity, currentActivity);
                    }
                } catch (Exception e) {
                    ToastUtil.showCenterToast(getResources().getString(R.string.appVersion_error));
                }

            }
        });
    }


    /**
     * Starts the native update flow. With no update URL configured it makes no request and only
     * runs the H5 check when isCheckH5Later is true. Otherwise it builds a GET request with query
     * parameters appCode, version, uuid and timestamp. After the response, every path that finds
     * no newer build, or fails, calls checkH5(true) when isCheckH5Later is true.
     */
    public void checkNativeVersion(boolean isCheckH5Later)
    {
        isNeedCheckH5 = isCheckH5Later;
        if(!TextUtils.isEmpty(CommonConstants.NATIVE_UPDATE_URL))
        {
            String url = CommonConstants.NATIVE_UPDATE_URL;
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            httpBuilder.addQueryParameter("appCode", CommonConstants.APP_CODE);
            String version;

            try {
                // Prefers the installed version name; if that lookup throws, it falls back to the
                // stored "version" value.
                version =  VersionUtil.getVersionName(mContext);
            }catch (Exception e)
            {
                version = AppDistSPManager.getValue(String.class,"version");
            }

            httpBuilder.addQueryParameter("version", version);



            // The grant and deny branches build the same request and differ only in the uuid
            // value. Here it is the device's ANDROID_ID with the app code appended; on denial it
            // is "unknown" plus the app code.
            PermissionMgr.askAppID(this, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    String aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                        httpBuilder.addQueryParameter("uuid", aid + CommonConstants.APP_CODE);
                    // The timestamp is the current time in milliseconds, taken when the permission
                    // answer arrives, not when checkNativeVersion was called.
                    httpBuilder.addQueryParameter("timestamp", "" + System.currentTimeMillis());
                    Request request = new Request.Builder()
                            .addHeader("x-inner-token", "YOUR_INNER_TOKEN")
                            .url(httpBuilder.build())
                            .build();
                    Call call = clientBuilder.build().newCall(request);
                    // The dialog is always created but only shown when no H5 check will follow.
                    // Both callbacks dismiss it, which is harmless when it was never shown.
                    ZLoadingDialog i_progressDialog = new ZLoadingDialog(mContext);
                    if (!isCheckH5Later) {
                        i_progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                                .setHintText("检查更新中...")
                                .setHintTextColor(Color.WHITE)
                                .setCanceledOnTouchOutside(false)
                                .setDialogBackgroundColor(Color.parseColor("#cc111111")) // 设置背景色
                                .show();
                    }

                    // The body is read before the code is checked. Success needs both HTTP 200 and
                    // a JSON "status" of 200. data.config is itself a JSON string that is parsed
                    // again, and its mainDefine object is enriched from data. For example, data
                    // {"config":"{\"mainDefine\":{...}}","forceUpdate":1,"updateConfig":"notes"}
                    // yields mainDefine plus forceUpdate 1, fromNative "true" and updateConfig
                    // "notes".
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (i_progressDialog != null) i_progressDialog.dismiss();
                            if (isCheckH5Later) {
                                checkH5(true);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (i_progressDialog != null) i_progressDialog.dismiss();
                            String data = response.body().string();
                            if (response.code() == 200) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    int status = jsonObject.optInt("status");
                                    if (status == 200) {
                                        JSONObject datajson = jsonObject.getJSONObject("data");
                                        String config = datajson.getString("config");
                                        JSONObject nativeNeed = new JSONObject(config);
                                        JSONObject main = nativeNeed.getJSONObject("mainDefine");
                                        // getInt and getString throw if forceUpdate or
                                        // updateConfig are missing; the catch below then falls
                                        // back to the H5 check.
                                        main.put("forceUpdate", datajson.getInt("forceUpdate"));
                                        main.put("fromNative","true");
                                        main.put("updateConfig", datajson.getString("updateConfig"));
                                        // The version decision runs first, and changeDomain then
                                        // applies any URL overrides from the same mainDefine
                                        // object.
                                        checkNaVersion(main,isCheckH5Later);
                                        changeDomain(main);
                                    }else {
                                        if (isCheckH5Later) {
                                            checkH5(true);
                                        }
                                    }
                                } catch (JSONException exception) {
                                    if (isCheckH5Later) {
                                        checkH5(true);
                                    }
                                }
                            } else if (isCheckH5Later) {
                                checkH5(true);
                            }
                        }
                    });
                }
            }, new PermissionMgr.PermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String permission) {
                    // Permission denied: the request is still sent, with uuid set to "unknown"
                    // plus the app code.
                    httpBuilder.addQueryParameter("uuid", "unknown" + CommonConstants.APP_CODE);

                    httpBuilder.addQueryParameter("timestamp", "" + System.currentTimeMillis());
                    Request request = new Request.Builder()
                            .addHeader("x-inner-token", "YOUR_INNER_TOKEN")
                            .url(httpBuilder.build())
                            .build();
                    Call call = clientBuilder.build().newCall(request);
                    ZLoadingDialog i_progressDialog = new ZLoadingDialog(mContext);
                    if (!isCheckH5Later) {
                        i_progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                                .setHintText("检查更新中...")
                                .setHintTextColor(Color.WHITE)
                                .setCanceledOnTouchOutside(false)
                                .setDialogBackgroundColor(Color.parseColor("#cc111111")) // 设置背景色
                                .show();
                    }

                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (i_progressDialog != null) i_progressDialog.dismiss();
                            if (isCheckH5Later) {
                                checkH5(true);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (i_progressDialog != null) i_progressDialog.dismiss();
                            String data = response.body().string();
                            if (response.code() == 200) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    int status = jsonObject.optInt("status");
                                    if (status == 200) {
                                        JSONObject datajson = jsonObject.getJSONObject("data");
                                        String config = datajson.getString("config");
                                        JSONObject nativeNeed = new JSONObject(config);
                                        JSONObject main = nativeNeed.getJSONObject("mainDefine");
                                        main.put("forceUpdate", datajson.getInt("forceUpdate"));
                                        main.put("fromNative","true");
                                        main.put("updateConfig", datajson.getString("updateConfig"));
                                        // Same handling as the granted branch: decide on the
                                        // update, then apply the domain values.
                                        checkNaVersion(main,isCheckH5Later);
                                        changeDomain(main);
                                    }else {
                                        if (isCheckH5Later) {
                                            checkH5(true);
                                        }
                                    }
                                } catch (JSONException exception) {
                                    if (isCheckH5Later) {
                                        checkH5(true);
                                    }
                                }
                            } else if (isCheckH5Later) {
                                checkH5(true);
                            }
                        }
                    });

                }
            });


        }else {
            // No native update URL is configured, so the flow goes straight to the optional H5
            // check.
            if (isCheckH5Later) {
                checkH5(true);
            }
        }
    }

    /**
     * Decides whether a newer native build exists and, if so, builds the object showNativeUpdate
     * reads: remoteVersion, version, downloadURL, forceUpdate and updateConfig. There are three
     * routes: the pgy query when pgy_is_update is "1", a remote check when iurl ends in "jsp", and
     * otherwise the config's buildCode or the stored versioncode. Most exceptions end in a log
     * line or an empty catch without the H5 fallback, so a malformed config can leave the flow
     * stopped.
     */
    public void checkNaVersion(Object content,boolean isCheckH5Later) throws JSONException
    {
        try {
            JSONObject param = (JSONObject) content;

            if ("1".equalsIgnoreCase(AppDistSPManager.getValue(String.class,"pgy_is_update"))) {

                // Queries build info with the config's appKey. The remote buildVersionNo is
                // compared as an integer with the installed versionCode.
                UpdateHelperDist.doPGYCheckAppInfo(param.optString("appKey"), this, new UpdateHelperDist.IUpdateInfoCallback() {
                    @Override
                    public void successInfo(String info) {
                        try {
                            JSONObject infoObj = new JSONObject(info).optJSONObject("data");
                            String buildBuildVersion = infoObj.optString("buildVersionNo");
                            String buildVersion = infoObj.optString("buildVersion");
                            String url = infoObj.optString("downloadURL");
                            infoObj.optString("buildUpdateDescription");
                            if (NumberUtils.stringToInt(buildBuildVersion) > AppDistSPManager.getDefaultCxt().getPackageManager().getPackageInfo(AppDistSPManager.getDefaultCxt().getPackageName(), 0).versionCode) {
                                //发现新版本
                                JSONObject updateobj = new JSONObject();
                                // One leading V or v is stripped: "V2.3.1" becomes "2.3.1", while
                                // "2.3.1" is kept as is.
                                updateobj.put("remoteVersion", buildVersion.startsWith("V") || buildVersion.startsWith("v") ? buildVersion.substring(1, buildVersion.length()) : buildVersion);//去掉第一位
                                updateobj.put("version", VersionUtil.getVersionName(BaseDistActivity.this));
                                updateobj.put("downloadURL", url);
                                updateobj.put("forceUpdate", param.getString("forceUpdate"));
                                updateobj.put("updateConfig", param.getString("updateConfig"));
                                showNativeUpdate(updateobj, isCheckH5Later);
                            }else{
                                if (isCheckH5Later) {
                                    checkH5(true);
                                }
                            }
                            // The pgy download URL is stored whether or not a newer build was
                            // found, so later pgy updates in updataApp can fall back to it. It is
                            // skipped if an exception occurs earlier in this block.
                            AppDistSPManager.saveValue("pgy_update_url", url);
                        } catch (Exception e) {
                            LogUtils.d("onViewInitFinished");
                        }
                    }

                    @Override
                    public void failInfo() {
                        LogUtils.d("onViewInitFinished");
                        if (isCheckH5Later) {
                            checkH5(true);
                        }
                    }
                });

            } else {
                if (param.has("iurl") && !TextUtils.isEmpty(param.optString("iurl")) && param.optString("iurl").endsWith("jsp")) {
                    // After the remote check succeeds, the decision is based on the stored
                    // versioncode value, not on the info string itself.
                    UpdateHelperDist.doCheckAppInfo(param.optString("iurl"), new UpdateHelperDist.IUpdateInfoCallback() {
                        @Override
                        public void successInfo(String info) {
                            try {
                                String versioncode = AppDistSPManager.getValue(String.class, "versioncode");
                                if (NumberUtils.stringToInt(versioncode) > AppDistSPManager.getDefaultCxt().getPackageManager().getPackageInfo(AppDistSPManager.getDefaultCxt().getPackageName(), 0).versionCode) {
                                    //发现新版本
                                    String version = AppDistSPManager.getValue(String.class, "version");
                                    JSONObject updateobj = new JSONObject();
                                    updateobj.put("remoteVersion", version.startsWith("V") || version.startsWith("v") ? version.substring(1, version.length()) : version);//去掉第一位
                                    updateobj.put("version", VersionUtil.getVersionName(BaseDistActivity.this));
                                    // These routes always download from WEB_UPDATE_APK_URL, never
                                    // from a URL in the response.
                                    updateobj.put("downloadURL", CommonConstants.WEB_UPDATE_APK_URL);
                                    updateobj.put("forceUpdate", param.getString("forceUpdate"));
                                    updateobj.put("updateConfig", param.getString("updateConfig"));
                                    showNativeUpdate( updateobj, isCheckH5Later);
                                }else{
                                    if (isCheckH5Later) {
                                        checkH5(true);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void failInfo() {
                            if (isCheckH5Later) {
                                checkH5(true);
                            }
                        }
                    });

                } else {
                    int localVersion = VersionUtil.getVersionCode(this);
                    JSONObject updateobj;
                    // When the config carries a buildCode, it is compared as an integer with the
                    // local version code. For example, "105" against 104 shows the dialog; "104"
                    // against 104 goes to the H5 check. remoteVersion is buildVersion unchanged,
                    // with no V stripping.
                    if(param.has("buildCode") && !TextUtils.isEmpty(param.optString("buildCode"))) {
                            try {
                                if (NumberUtils.stringToInt(param.optString("buildCode")) > localVersion) {
                                    updateobj = new JSONObject();
                                    updateobj.put("remoteVersion", param.optString("buildVersion"));
                                    updateobj.put("version", VersionUtil.getVersionName(BaseDistActivity.this));
                                    updateobj.put("downloadURL", CommonConstants.WEB_UPDATE_APK_URL);
                                    updateobj.put("forceUpdate", param.getString("forceUpdate"));
                                    updateobj.put("updateConfig", param.getString("updateConfig"));
                                    showNativeUpdate( updateobj, isCheckH5Later);
                                }else if (isCheckH5Later) {
                                    checkH5(true);
                                }
                            }catch (Exception exception)
                            {

                            }

                    } else {
                        // Without buildCode, the stored versioncode is used instead, and the
                        // stored version string provides remoteVersion after V stripping.
                        if (NumberUtils.stringToInt(AppDistSPManager.getValue(String.class, "versioncode")) > localVersion) {
                            //发现新版本
                            String version = AppDistSPManager.getValue(String.class, "version");
                            updateobj = new JSONObject();
                            updateobj.put("remoteVersion", version.startsWith("V") || version.startsWith("v") ? version.substring(1, version.length()) : version);//去掉第一位
                            updateobj.put("version", VersionUtil.getVersionName(BaseDistActivity.this));
                            updateobj.put("downloadURL", CommonConstants.WEB_UPDATE_APK_URL);
                            updateobj.put("forceUpdate", param.getString("forceUpdate"));
                            updateobj.put("updateConfig", param.getString("updateConfig"));
                            showNativeUpdate( updateobj, isCheckH5Later);
                        } else {
                            if (isCheckH5Later) {
                                checkH5(true);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.d("onViewInitFinished");
        }
    }

    /**
     * Shows the single native update dialog on the UI thread. The "appsr" app code skips the
     * dialog and goes straight to the H5 check. Any activity other than MAIN_H5_ACTIVITY returns
     * silently, without the H5 check. While nativeDialog is non-null, no second dialog is built.
     */
    public void showNativeUpdate(final JSONObject obj,boolean isCheckH5Later) {
        if (StringUtils.equals(CommonConstants.APP_CODE, "appsr")){
            if (isCheckH5Later) {
                checkH5(true);
            }
            return;
        }
        if (!MAIN_H5_ACTIVITY.equals(BaseDistActivity.this.getClass().getName())) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeDialog == null) {
                    nativeDialog = new NativeUpdateDialog(BaseDistActivity.this);
                    // The version label is "V." followed by remoteVersion, the tip is
                    // updateConfig, and the forceUpdate string is passed on to control the close
                    // control.
                    nativeDialog.setHintText(getResources().getString(R.string.progress_loading2))
                            .setVersionText("V." + obj.optString("remoteVersion"))
                            .setTipText(obj.optString("updateConfig"))
                            .setShowClose(obj.optString("forceUpdate"))
                            .show();
                    // Closing clears the static reference, so a later check can create a new
                    // dialog, then continues to the H5 check if one was requested.
                    nativeDialog.closeUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (nativeDialog != null) {
                                nativeDialog.dismiss();
                                nativeDialog = null;
                                if (isCheckH5Later) {
                                    checkH5(true);
                                }
                            }
                        }
                    });

                    // Choosing update does not run the H5 check. If the helper reports an
                    // app-store route and opening the store detail page succeeds, nothing else
                    // happens; otherwise the download path continues below.
                    nativeDialog.clickUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (nativeDialog != null) {
                                nativeDialog.dismiss();
                                nativeDialog = null;
                            }

                            if (DownloadManagerHelper.isToAppStore()) {
                                boolean res = DownloadManagerHelper.launchAppDetail(BaseDistActivity.this);
                                if (res) return;
                            }

                            // On Android 11 and later, all-files access must be granted before the
                            // install-permission check and download.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                boolean isR = Environment.isExternalStorageManager();
                                if (!isR) {
                                    final PermissonDialog permissonDialog = new PermissonDialog(mContext);
                                    permissonDialog.setTipText(getResources().getString(R.string.forPermission_tips)).setContentText(getResources().getString(R.string.forPermission_msg30) + getResources().getString(R.string.forPermission_ALL_WRITE_EXTERNAL_STORAGE) + getResources().getString(R.string.forPermission_msg4)).show();
                                    permissonDialog.closeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            permissonDialog.dismiss();
                                        }
                                    });
                                    permissonDialog.sureButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens this app's all-files-access settings page; if
                                            // no activity handles it, the general all-files-access
                                            // list opens instead. The result comes back with
                                            // REQUEST_ALL_FILES_ACCESS.
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                            try {
                                                startActivityForResult(intent, REQUEST_ALL_FILES_ACCESS);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                                Intent intent2 = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                                startActivityForResult(intent2, REQUEST_ALL_FILES_ACCESS);
                                            }
                                            permissonDialog.dismiss();
                                        }
                                    });
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // From Android 8, installing the downloaded APK needs the
                                        // install-unknown-apps permission. If it is granted, the
                                        // download URL is wrapped as {"iurl": url} and passed to
                                        // updataApp, which routes it by suffix.
                                        boolean hasInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
                                        if (hasInstallPermission) {
                                            JSONObject jsonObj = new JSONObject();
                                            try {
                                                jsonObj.put("iurl", obj.optString("downloadURL"));
                                                updataApp(jsonObj);
                                            } catch (JSONException exception) {
                                                ToastUtil.showCenterToast(getResources().getString(R.string.check_update_error));
                                            }
                                        } else {
                                            Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                            // Without install permission, the settings screen
                                            // opens. Its result reruns the native check in
                                            // onActivityResult, which shows a fresh dialog.
                                            startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
                                        }
                                    } else {
                                        JSONObject jsonObj = new JSONObject();
                                        try {
                                            jsonObj.put("iurl", obj.optString("downloadURL"));
                                            updataApp(jsonObj);
                                        } catch (JSONException exception) {
                                            ToastUtil.showCenterToast(getResources().getString(R.string.check_update_error));
                                        }
                                    }
                                }
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                boolean hasInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
                                if (hasInstallPermission) {
                                    JSONObject jsonObj = new JSONObject();
                                    try {
                                        jsonObj.put("iurl", obj.optString("downloadURL"));
                                        updataApp(jsonObj);
                                    } catch (JSONException exception) {
                                        ToastUtil.showCenterToast(getResources().getString(R.string.check_update_error));
                                    }
                                } else {
                                    Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
                                }
                            } else {
                                // Below Android 8 no install permission is checked, and the
                                // download starts directly.
                                JSONObject jsonObj = new JSONObject();
                                try {
                                    jsonObj.put("iurl", obj.optString("downloadURL"));
                                    updataApp(jsonObj);
                                } catch (JSONException exception) {
                                    ToastUtil.showCenterToast(getResources().getString(R.string.check_update_error));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returning from the install-permission screen reruns the check only on RESULT_OK. For the
     * all-files screen the result code is ignored and the actual permission state is checked
     * again. Either rerun repeats the whole network check with the saved H5 flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_INSTALL_PERMISSION){

            checkNativeVersion(isNeedCheckH5);
        } else if (requestCode == REQUEST_ALL_FILES_ACCESS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean isR = Environment.isExternalStorageManager();
                if(isR){
                    checkNativeVersion(isNeedCheckH5);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 666 and 3030 match the two request-code fields. Here only the first grant result is
            // examined.
            case 666: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkNativeVersion(isNeedCheckH5);
                }
            }
            break;
            case 3030: {
                // As in onActivityResult, the real all-files-access state is checked rather than
                // the grant results.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    boolean isR = Environment.isExternalStorageManager();
                    if(isR){
                        checkNativeVersion(isNeedCheckH5);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // register() runs before super, so the hook is invoked again before the framework restores
        // view state.
        register();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // register() is also called when state is saved, which adds another call on top of the one
        // from onCreate.
        register();
        super.onSaveInstanceState(outState);
    }
}
