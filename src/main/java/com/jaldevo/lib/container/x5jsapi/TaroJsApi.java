/*
 * Bridges script calls from a web page to native Android features for a ContainerActivity. Each
 * method exposed to the page takes a JSONObject argument and does storage, UI, location, network,
 * media, file or navigation work. It answers through a CompletionHandler, using the base-class
 * helpers that build success, failure and message payloads. Calls through a JavascriptInterface
 * arrive on a background thread, so view and dialog work is posted with runOnUiThread, and the
 * reply is often sent before that work has run. Some flows park their handler on the activity or
 * in fields here, to be completed later by pickers, location listeners, receivers or the action
 * sheet callbacks.
 */
package com.jaldevo.lib.container.x5jsapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.event.UploadEvent;
import com.jaldevo.lib.base.framework.ScanActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.update.UpdateHelper2;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.GlideEngine;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.lib.base.util.LocationForcegroundService;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.util.MIMETypeUtil;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.util.status.Eyes;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.file.FilePickerActivity;
import com.jaldevo.lib.container.file.DownloadTaroHelper;
import com.jaldevo.lib.container.file.UploadHelper;
import com.jaldevo.lib.container.jsapi.JsonCode;
import com.jaldevo.lib.container.scheme.SchemeRouter;
import com.jaldevo.lib.container.x5jsapi.util.FileSaveUtil;
import com.jaldevo.lib.container.x5jsapi.util.FileUtils;
import com.jaldevo.lib.container.x5jsapi.util.LogInfoDialog;
import com.jaldevo.lib.container.x5jsapi.util.NetWorkUtils;
import com.jaldevo.lib.container.x5jsapi.util.NotchInScreenUtils;
import com.jaldevo.lib.container.x5jsapi.util.SoftKeyboardUtil;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the action sheet listener so showActionSheet can register this object, and the
 * location listener so one-shot requests from requestLocation land in onLocationChanged below.
 */
public class TaroJsApi extends JsApi implements ActionSheet.ActionSheetListener, AMapLocationListener {

    /**
     * Name of the private SharedPreferences file that every get, set, remove and clear storage
     * method here reads and writes; being static, it is the same for every instance.
     */
    private static String SPName = "sp_zqtong";
    /**
     * Single loading dialog shared by showLoading and hideLoading; null means none is showing,
     * which is how showLoading decides whether to build one.
     */
    private ZLoadingDialog progressDialog;
    /**
     * Last toast created by showToast, kept so hideToast can cancel it; only the most recent one
     * is held, so older toasts cannot be cancelled.
     */
    private Toast toast;
    /**
     * Items of the sheet most recently shown; onDismiss reports its length as the tap index, one
     * past the last item.
     */
    private String[] actionSheetItems;
    /**
     * Handler of the latest showActionSheet call, completed by onOtherButtonClick or onDismiss;
     * each new call overwrites it.
     */
    private com.jaldevo.lib.base.basecontainer.CompletionHandler actionSheetHandler;
    /**
     * Receiver registered by onNetworkStatusChange and unregistered by offNetworkStatusChange;
     * null while none is registered.
     */
    private NetStatusReceiver netStatusReceiver;
    /**
     * Continuous location client from requestRealTimeLocation, kept so a repeated request can stop
     * and destroy the previous one before starting another.
     */
    private AMapLocationClient realTimeLocationClient;

    //实时定位回调
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        // Listener for the continuous client: every successful fix completes
        // activity.locationCompletionHandler again, so that one handler receives a stream of
        // coordinates, not a single answer.
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null fix or a nonzero error code is dropped without a reply; the page only ever
            // hears about successful fixes from this listener.
            if (aMapLocation == null) {
                return;
            }
            if (aMapLocation.getErrorCode() != 0) {
                return;
            }
            // Starts from a payload carrying the success code, adds longitude and latitude as
            // numbers, then wraps it in the success envelope.
            JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            jsonObjectResult.addProperty("longitude", aMapLocation.getLongitude());
            jsonObjectResult.addProperty("latitude", aMapLocation.getLatitude());
            activity.locationCompletionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
        }
    };

    /**
     * 计算合适的比例
     *
     * @param options   BitmapFactory.Options类
     * @param reqWidth  期望的宽度
     * @param reqHeight 期望的高度
     * @return 合适的比例值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads the size filled in by a bounds-only decode, so options must already have been
        // through one, as getSmallBitmap does before calling this.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Takes the smaller of the rounded height and width ratios. With reqWidth 1080 and
        // reqHeight 1920, a 3000 wide by 4000 high image gives heightRatio round(2.08)=2 and
        // widthRatio round(2.78)=3, so 2 is chosen and the result is about 1500 by 2000. Images
        // inside both limits keep 1, meaning no subsampling.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Request code sent with the unknown-sources settings screen from
     * startInstallPermissionSettingActivity, identifying that launch in the activity's result
     * callback.
     */
    private final int REQUEST_CODE_APP_INSTALL = 999;

    /**
     * Starts the in-app update without a dialog. On Android 8.0 and later it first checks that the
     * app may install packages, and if not it shows a toast and opens the settings screen instead
     * of starting the update.
     */
    private void checkIsAndroidO() {
        activity.runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void run() {

                // The RequiresApi annotation only satisfies lint; this runtime check is what keeps
                // canRequestPackageInstalls off older releases, where that method does not exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //先判断是否有安装未知来源应用的权限
                    boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();

                    if (haveInstallPermission) {
                        UpdateHelper2.doUpdateNodialog(false, activity, activity);
                    } else {
                        //弹框提示用户手动打开
                        ToastUtil.showCenterToast(R.string.permission_android8);
                        //此方法需要API>=26才能使用
                        startInstallPermissionSettingActivity(activity);
                    }
                } else {
                    UpdateHelper2.doUpdateNodialog(false, activity, activity);
                }

            }
        });
    }

    //解压缩图片
    public static Bitmap getSmallBitmap(String filePath) {
        // Two-pass decode. The first pass with inJustDecodeBounds fills outWidth and outHeight
        // without allocating pixels, and the sample size is then chosen against a 1080 by 1920
        // box. The second pass decodes the scaled bitmap, which needs inJustDecodeBounds set back
        // to false, or that call would also return no bitmap.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, 1080, 1920);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private Boolean isFileExist(String path) {

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Opens the gallery picker for the given media type with the camera tile hidden and 1 to
     * maxNum items allowed. The picked items return to the activity's result callback under
     * PictureConfig.CHOOSE_REQUEST, not to this method.
     */
    private void pictureSelector(int type, int maxNum) {

        // 进入相册
        PictureSelector.create(activity).openGallery(type)// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isDisplayCamera(false)            //是否开启左上角相机
                .setMaxSelectNum(maxNum)// 最大图片选择数量
                .setMinSelectNum(1)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Stores the host activity in the inherited field; every bridge method reaches views,
     * permissions, shared handlers and activity results through it.
     */
    public TaroJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts a one-shot, high-accuracy fix with mock locations refused. Its result goes to this
     * class's onLocationChanged, which completes activity.locationCompletionHandler. The client is
     * a local variable, so no reference to it is kept after starting.
     */
    private void requestLocation() {
        //声明AMapLocationClient类对象
        AMapLocationClient mLocationClient = null;
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化定位
        mLocationClient = new AMapLocationClient(activity.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 实时定位
     */
    private void requestRealTimeLocation() {
        //声明AMapLocationClient类对象
        AMapLocationClient mLocationClient = null;
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化定位
        if (realTimeLocationClient != null) {
            // Stops and destroys the old continuous client first, so a repeated request does not
            // leave two clients feeding the same handler.
            realTimeLocationClient.stopLocation();
            realTimeLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(activity.getApplicationContext());
        // Saved in the field before it starts, so the next call can find it and tear it down.
        realTimeLocationClient = mLocationClient;
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //启动定位
        mLocationClient.startLocation();
        // Also hands the client to the base class's releaseOnDestroy, as happens for every
        // continuous client created here.
        releaseOnDestroy(mLocationClient);
    }

    /**
     * 跳转到设置-允许安装未知来源-页面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        // A null context returns without opening settings; otherwise the activity, not the
        // context, supplies the package name and does the launch.
        if (context == null) {
            return;
        }
        //Android 8.0+ 使用REQUEST_INSTALL_PACKAGES权限来获取安装外部应用的能力（一般都是安装未知来源的应用）
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        // The package: URI points the unknown-sources screen at this app's own entry instead of
        // the full app list; the outcome comes back with request code 999.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    /**
     * Synchronous bridge call: the answer is returned as a JSON string instead of through a
     * handler. The API name is read from the key spelled exactly "api:" with the colon. A missing
     * key is answered as not usable, and only a status of 1 from APICanIUse counts as usable.
     */
    @JavascriptInterface
    public String canIUse(Object obj) throws JSONException {
        JSONObject jsonObject = (JSONObject) obj;
        if (jsonObject.has("api:")) {
            String api = jsonObject.optString("api:");
            int ifUse = APICanIUse.getApiStatus(api);
            if (1 == ifUse) {
                return createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror7))).toString();
            } else {
                return createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror8))).toString();
            }
        } else {
            return createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror8))).toString();
        }
    }

    /**
     * Builds a plain result with code 0 and compares the stored "versioncode" text with the
     * installed version code as text. For example, stored "12" against installed 13 gives update
     * "true", and equal values give "false". Any exception on the way produces the failure reply
     * instead.
     */
    @JavascriptInterface
    public void checkVersion(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            JsonObject jsonObject = createJsonObject();
            jsonObject.addProperty("code", 0);
            jsonObject.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc));
            if (!AppSPManager.getValue(String.class, "versioncode").equals(String.valueOf(VersionUtil.getVersionCode(activity)))) {
                jsonObject.addProperty("update", "true");
            } else {
                jsonObject.addProperty("update", "false");
            }
            // remoteVersion is the stored "version" entry and version is the installed version
            // name, so the page gets both sides of the comparison.
            jsonObject.addProperty("remoteVersion", AppSPManager.getValue(String.class, "version"));
            jsonObject.addProperty("version", VersionUtil.getVersionName(activity));
            Log.i("taro.checkVersion", jsonObject.toString());
            completionHandler.complete(createTaroSuccessJsonObject(jsonObject));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror14), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    /**
     * Opens an image or file picker after the storage permission check. The handler is parked on
     * activity.commonCompletionHandler so it outlives this call; apart from the missing-type
     * error, this method never completes it itself.
     */
    @JavascriptInterface
    public void chooseImage(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler commonCompletionHandler) throws JSONException {

        final JSONObject jsonObject = (JSONObject) obj;
        activity.commonCompletionHandler = commonCompletionHandler;
        int type;

        int maxNum = 1;
        if (jsonObject.has("type")) {
            // The page's type is shifted by one before use: page value 0 becomes 1 and 2 becomes
            // 3. A result of 3 selects the file picker below, and any other value is passed to the
            // gallery as its media type.
            type = jsonObject.getInt("type") + 1;
        } else {
            // A missing type fails at once. maxNum defaults to 1 when absent and is otherwise
            // taken as given, with no upper or lower bound.
            commonCompletionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror77), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }

        if (jsonObject.has("maxNum")) {
            maxNum = jsonObject.getInt("maxNum");
        }

        // Copied into an effectively final local so the permission callbacks can capture it.
        int maxNumFinal = maxNum;
        if (type == 3) {
            //调用文件选择器
            PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    Intent intent = new Intent(activity, FilePickerActivity.class);
                    intent.putExtra("CUSTOM_MAX_COUNT", String.valueOf(maxNumFinal));
                    // The file picker gets the count as a string extra and is started with request
                    // code 234, so its result reaches the activity, not this method.
                    activity.startActivityForResult(intent, 234);
                }
            });
        } else {
            PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    //调用图片选择器
                    pictureSelector(type, maxNumFinal);
                }
            });
        }

    }

    /**
     * Same flow as chooseImage, including the parked handler and the shift of type by one, but
     * with a different default and cap on the count.
     */
    @JavascriptInterface
    public void chooseVideo(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler commonCompletionHandler) throws JSONException {

        final JSONObject jsonObject = (JSONObject) obj;
        activity.commonCompletionHandler = commonCompletionHandler;
        int type;
        // The count defaults to 5, and a requested maxNum above 5 is ignored rather than clamped:
        // 3 gives 3, while 8 leaves the default 5. Values of 0 or below pass the check unchanged.
        int maxNum = 5;
        if (jsonObject.has("type")) {
            type = jsonObject.getInt("type") + 1;
        } else {
            commonCompletionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror77), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }

        if (jsonObject.has("maxNum")) {
            int maxNumTemp = jsonObject.getInt("maxNum");
            if (maxNumTemp <= 5) {
                maxNum = maxNumTemp;
            }
        }

        int maxNumFinal = maxNum;
        if (type == 3) {
            //调用文件选择器
            PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    Intent intent = new Intent(activity, FilePickerActivity.class);
                    intent.putExtra("CUSTOM_MAX_COUNT", String.valueOf(maxNumFinal));
                    activity.startActivityForResult(intent, 234);
                }
            });
        } else {
            PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    //调用图片选择器
                    pictureSelector(type, maxNumFinal);
                }
            });
        }

    }

    /**
     * Empties the SPName file only; other preference files are untouched. commit writes
     * synchronously, so the reply is sent after the write has finished. The Sync variant below
     * differs only in also putting a code into each payload.
     */
    @JavascriptInterface
    public void clearStorage(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            final JSONObject jsonObject = (JSONObject) obj;
            SharedPreferences sp = activity.getSharedPreferences(SPName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror31))));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror32))));
        }
    }

    /**
     * Same clear-and-commit as clearStorage; despite the name it still answers through the
     * handler, not as a return value.
     */
    @JavascriptInterface
    public void clearStorageSync(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            final JSONObject jsonObject = (JSONObject) obj;
            SharedPreferences sp = activity.getSharedPreferences(SPName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror31), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror32), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    /**
     * Needs src. quality is read as text and parsed by the helper compressImage(String, String),
     * which falls back to 100 when it is missing or not a number. The reply carries the compressed
     * copy's path as tempFilePath, or src itself if writing the copy failed.
     */
    @JavascriptInterface
    public void compressImage(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        if (jsonObject.has("src")) {
            String src = jsonObject.optString("src");
            String quality = jsonObject.optString("quality");
            String imgPath = compressImage(src, quality);
            JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror74), String.valueOf(JsonCode.SUCCESS.getCode()));
            jsonObjectResult.addProperty("tempFilePath", imgPath);
            completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror75), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void downloadFile(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        // Plain result object; it is sent unwrapped, and only when the file is already present
        // locally.
        JsonObject jsonObjectResult = createJsonObject();
        final JSONObject jsonObject = (JSONObject) obj;
        String mineType = "";
        String title = "";
        String urlFinal = "";
        String fileEx = "";
        String efsApiKeyFinal = "";
        // autoOpen defaults to true. Like the api key, it is only read when a url is present, and
        // both are passed on to DownloadTaroHelper.
        Boolean autoOpen = true;

        if (jsonObject.has("mineType")) {
            mineType = jsonObject.getString("mineType");
        }
        if (jsonObject.has("title")) {
            title = jsonObject.getString("title");
        }

        if (jsonObject.has("url")) {
            urlFinal = jsonObject.getString("url");

            if (jsonObject.has("autoOpen")) {
                autoOpen = jsonObject.getBoolean("autoOpen");
            }

            if (jsonObject.has("api-key")) {
                efsApiKeyFinal = jsonObject.getString("api-key");
            }
            // With no title, the name is taken from the last segment of the URL after redirects,
            // through the blocking request in getFileName. That helper returns null on failure,
            // which StringUtils.isEmpty treats as empty in the checks below.
            if (StringUtils.isEmpty(title)) {
                title = getFileName(urlFinal, efsApiKeyFinal);
            }
            // A missing type is guessed, first from the URL's extension. If that is empty or
            // throws, the text after the first dot in the title is used: "report.pdf" gives "pdf",
            // and "a.tar.gz" gives "tar".
            if (StringUtils.isEmpty(mineType)) {
                try {
                    if (!StringUtils.isEmpty(urlFinal)) {
                        mineType = MimeTypeMap.getFileExtensionFromUrl(urlFinal);
                        if (StringUtils.isEmpty(mineType)) {
                            if (!StringUtils.isEmpty(title) && title.contains(".") && title.split("\\.").length > 1) {
                                mineType = title.split("\\.")[1];
                            }
                        }
                    } else {
                        if (!StringUtils.isEmpty(title) && title.contains(".") && title.split("\\.").length > 1) {
                            mineType = title.split("\\.")[1];
                        }
                    }
                } catch (Exception e) {
                    if (!StringUtils.isEmpty(title) && title.contains(".") && title.split("\\.").length > 1) {
                        mineType = title.split("\\.")[1];
                    }
                }
            }

            // A full MIME type keeps only the part after the last slash, lower-cased, so
            // "application/PDF" gives "pdf"; a bare extension is used as it is.
            if (!StringUtils.isEmpty(mineType)) {//text/html
                if (mineType.contains("/")) {
                    fileEx = mineType.substring(mineType.lastIndexOf("/") + 1, mineType.length()).toLowerCase();
                } else {
                    fileEx = mineType;
                }
            }
            // The title becomes its text before the first dot plus the derived extension, so
            // "report.PDF" with type "application/pdf" becomes "report.pdf". A dotless title
            // containing a slash is replaced by the URL's last segment plus the extension. Titles
            // with neither are kept unchanged.
            if (!StringUtils.isEmpty(title) && title.contains(".") && title.split("\\.").length > 1) {
                title = title.split("\\.")[0] + "." + fileEx;
            } else if (!StringUtils.isEmpty(urlFinal) && title.contains("/") && title.split("/").length > 1) {
                String[] urlStr = urlFinal.split("/");
                title = urlStr[urlStr.length - 1] + "." + fileEx;
            }

            // The target is a folder named after the app under external storage. File.getName
            // strips any directories the title still carries, so the file lands directly in that
            // folder.
            String localFilePathFinal = Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppName() + "/" + new File(title).getName();
            // An existing file short-circuits the download: the page gets its path in an unwrapped
            // object, and the file is opened in a viewer whatever autoOpen says.
            if (isFileExist(localFilePathFinal)) {
                File file = new File(localFilePathFinal);
                jsonObjectResult.addProperty("filePath", localFilePathFinal);
                completionHandler.complete(jsonObjectResult);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Uri uri = FileProvider.getUriForFile(activity, CommonConstants.APPLICATION_ID + ".provider", file);
                        //授予目录临时共享权限
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        intent.setDataAndType(uri, MIMETypeUtil.getMIMEType(file));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        // No installed app can open this type, so the user gets a toast instead of
                        // a crash.
                        ToastUtil.showCenterToast(R.string.progress_loading_result);
                        anf.getMessage();
                    }
                } else {

                    // Below Android 7.0 a plain file URI is allowed. The later setData call clears
                    // the type set by setDataAndType, so the viewer is resolved from the URI
                    // alone.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, MIMETypeUtil.getMIMEType(file));

                        intent.setData(uri);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        ToastUtil.showCenterToast(R.string.progress_loading_result);
                        anf.getMessage();
                    }
                }
                return;
            }

            String finalTitle = title;
            String finalUrl = urlFinal;
            Boolean finalAutoOpen = autoOpen;
            String finalEfsApiKey = efsApiKeyFinal;
            // The download waits for the storage permission. The handler is passed to
            // DownloadTaroHelper together with the path built above, and that helper is left to
            // answer the page.
            PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {

                    DownloadTaroHelper.download(activity, finalUrl, finalTitle, localFilePathFinal, finalEfsApiKey, finalAutoOpen, completionHandler);
                }
            });
        } else {
            // Without a url nothing is downloaded or opened, and the page gets the failure code.
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror24), String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }

    /**
     * Switches between portrait and edge-to-edge landscape. It runs unless "hander" equals "no" in
     * any letter case; in that case nothing changes and the handler is never completed.
     */
    @JavascriptInterface
    public void fullScreenToggle(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            final JSONObject jsonObject = (JSONObject) obj;
            if (!jsonObject.has("hander") || !jsonObject.optString("hander").equalsIgnoreCase("no")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        // The current orientation decides the direction: portrait switches to
                        // full-screen landscape, and any other orientation restores portrait with
                        // the home status bar colour.
                        Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
                        int ori = mConfiguration.orientation; //获取屏幕方向
                        //竖屏时切换为横屏全屏，否则恢复竖屏
                        if (ori == Configuration.ORIENTATION_PORTRAIT) {
                            layoutParams.setMargins(0, 0, 0, 0);
                            activity.flWebview.setLayoutParams(layoutParams);
                            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen
                            // decorations together with the zero margins on the web view
                            // container; the portrait branch clears the flag again.
                            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        } else {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            Eyes.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.home_color));
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }

                        JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                        // The reply is sent from the UI thread right after the orientation
                        // request, not after the rotation has actually finished.
                        completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
                    }
                });
            }

        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    /**
     * Reads the token saved earlier under "deviceToken" and returns it with a fixed deviceType of
     * android and code 0; any exception produces the failure reply.
     */
    @JavascriptInterface
    public void getDeviceToken(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            JsonObject jsonObject = createJsonObject();
            String deviceToken = AppSPManager.getValue(String.class, "deviceToken");

            jsonObject.addProperty("deviceToken", deviceToken);
            jsonObject.addProperty("deviceType", "android");
            jsonObject.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror13));
            jsonObject.addProperty("code", 0);
            Log.i("taro.getDeviceToken", jsonObject.toString());
            completionHandler.complete(createTaroSuccessJsonObject(jsonObject));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror14), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    /**
     * Finds a download's file name by sending a blocking GET with the current user's token, adding
     * the apikey header when efskey is non-empty. It returns the text after the last slash of the
     * final request URL. OkHttp follows redirects by default, so a link that redirects to a path
     * ending in "a.pdf" yields "a.pdf", with any query string still attached. Empty input or an
     * IOException gives null, and the calling bridge thread waits for the whole exchange.
     */
    public String getFileName(String pathandname, String efskey) {
        if (!TextUtils.isEmpty(pathandname)) {

            try {
                String starturl = pathandname;
                Request.Builder builder = new Request.Builder();
                builder.url(starturl);
                builder.addHeader("X-Access-Token", CurrentUser.getCurrentUser().getUserDetails().getToken());
                builder.addHeader("Accept", "application/json");
                builder.get();
                if (!efskey.isEmpty()) {
                    builder.addHeader("apikey", efskey);
                }
                Request request = builder.build();
                Call call = new OkHttpClient().newCall(request);
                //同步请求，取最终请求地址的最后一段作为文件名
                Response response = call.execute();
                // The request kept by the response is the last one in the redirect chain, so its
                // URL is the final address rather than the one requested.
                HttpUrl httpUrl = response.request().url();
                // Closes the response without reading the body, freeing the connection before the
                // name is cut from the URL.
                response.close();
                if (httpUrl == null) {
                    return null;
                }
                starturl = httpUrl.toString();
                starturl = starturl.substring(starturl.lastIndexOf("/") + 1);
                return starturl;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Starts a location request whose fixes arrive later. The handler is stored on the activity
     * before any branch, because onLocationChanged and mLocationListener read it from there.
     */
    @JavascriptInterface
    public void getLocation(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        activity.locationCompletionHandler = completionHandler;
        // OpenLocation "1" asks for one fix and "2" starts continuous updates. Any other value,
        // including a missing key, fails at once through createErrorJsonObject.
        if (jsonObject.has("OpenLocation") && jsonObject.getString("OpenLocation").equals("1")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionMgr.checkLocationPermission(activity, new PermissionMgr.PermissionGrantListener() {
                                @Override
                                public void permissionHasGranted(String permission) {

                                    Intent locblueTooth = new Intent();
                                    locblueTooth.setClass(activity, LocationForcegroundService.class);
                                    // With the permission granted, starts the one-shot request;
                                    // its fix completes the handler stored above.
                                    requestLocation();

                                }
                            }, new PermissionMgr.PermissionDeniedListener() {
                                @Override
                                public void permissionHasDenied(final String permission) {
                                    // On denial the page gets a failure with type "1" and an empty
                                    // config. The continuous branch registers no denial listener,
                                    // so a refusal there sends no reply from this code.
                                    JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror35), String.valueOf(JsonCode.FAIL.getCode()));
                                    jsonObjectResult.addProperty("type", "1");
                                    jsonObjectResult.addProperty("config", "");
                                    activity.locationCompletionHandler.complete(createTaroFailJsonObject(jsonObjectResult));
                                }
                            }
                            , false);

                }
            });
        } else if (jsonObject.has("OpenLocation") && jsonObject.getString("OpenLocation").equals("2")) {
            //开启实时定位
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionMgr.checkLocationPermission(activity, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            // Set again inside the grant callback, so the stream goes to this
                            // call's handler even if another call changed the activity field while
                            // the permission prompt was open.
                            activity.locationCompletionHandler = completionHandler;
                            Intent locblueTooth = new Intent();
                            locblueTooth.setClass(activity, LocationForcegroundService.class);
                            requestRealTimeLocation();
                        }
                    });

                }
            });
        } else {
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror80)));
        }
    }

    /**
     * Maps the numeric type from NetWorkUtils to a name: 4, 3, 2 and 1 become "4g", "3g", "2g" and
     * "wifi", and any other value, such as 0, reports "none".
     */
    @JavascriptInterface
    public void getNetworkType(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            int netType = NetWorkUtils.getNetWorkType(activity);
            JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror66));
            if (4 == netType) {
                jsonObjectResult.addProperty("networkType", "4g");
            } else if (3 == netType) {
                jsonObjectResult.addProperty("networkType", "3g");
            } else if (2 == netType) {
                jsonObjectResult.addProperty("networkType", "2g");
            } else if (1 == netType) {
                jsonObjectResult.addProperty("networkType", "wifi");
            } else {
                jsonObjectResult.addProperty("networkType", "none");
            }
            completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));

        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror67))));
        }
    }

    /**
     * A missing key fails. A key that is present but was never stored answers with data "", so the
     * page cannot tell an empty value from an absent one.
     */
    @JavascriptInterface
    public void getStorage(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        String key = "";
        if (jsonObject.has("key")) {
            key = jsonObject.optString("key");
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(SPName,
                Context.MODE_PRIVATE);
        JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));

        jsonObjectResult.addProperty("data", sp.getString(key, ""));
        completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
    }

    /**
     * Despite the name it answers through the handler exactly like getStorage, reading the same
     * SPName file with the same "" default.
     */
    @JavascriptInterface
    public void getStorageSync(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        String key = "";
        if (jsonObject.has("key")) {
            key = jsonObject.optString("key");
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(SPName,
                Context.MODE_PRIVATE);
        JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
        jsonObjectResult.addProperty("data", sp.getString(key, ""));
        completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
    }

    /**
     * Returns device details only once the stored "isAgreeYS" flag equals "1". Before that, the
     * page gets the same failure payload as when an exception occurs.
     */
    @JavascriptInterface
    public void getSystemInfo(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {

        if (AppDistSPManager.getValue(String.class, "isAgreeYS").equals("1")) {

            try {
                JsonObject jsonObject = createJsonObject();

                jsonObject.addProperty("brand", Build.BRAND);
                jsonObject.addProperty("model", Build.MODEL);
                // The real screen size is computed twice, once for each axis. The status and
                // navigation bar heights are passed on in whatever units CommonUtils returns.
                jsonObject.addProperty("screenWidth", CommonUtils.getScreenRealSize(activity).x);
                jsonObject.addProperty("screenHeight", CommonUtils.getScreenRealSize(activity).y);
                jsonObject.addProperty("statusBarHeight", CommonUtils.getStatusBarHeight());
                jsonObject.addProperty("navigationBarHeight", CommonUtils.getNavigationBarHeight(activity));
                // bangSceen starts as "0" and is overwritten with "1" when NotchInScreenUtils
                // reports a notch.
                jsonObject.addProperty("bangSceen", "0");
                if (NotchInScreenUtils.hasNotchInScreen(activity)) {
                    jsonObject.addProperty("bangSceen", "1");
                }
                jsonObject.addProperty("platform", "Android");
                jsonObject.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror15));
                Log.i("taro.systeminfo", jsonObject.toString());
                completionHandler.complete(createTaroSuccessJsonObject(jsonObject));
            } catch (Exception e) {
                completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror16), String.valueOf(JsonCode.FAIL.getCode()))));
            }
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror16), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    /**
     * Same fields and consent gate as getSystemInfo, but returned directly as a JSON string
     * without the success wrapper; failures return the bare error payload.
     */
    @JavascriptInterface
    public String getSystemInfoSync(Object obj) throws JSONException {

        if (AppDistSPManager.getValue(String.class, "isAgreeYS").equals("1")) {

            try {
                JsonObject jsonObject = createJsonObject();
                jsonObject.addProperty("brand", Build.BRAND);
                jsonObject.addProperty("model", Build.MODEL);
                jsonObject.addProperty("screenWidth", CommonUtils.getScreenRealSize(activity).x);
                jsonObject.addProperty("screenHeight", CommonUtils.getScreenRealSize(activity).y);
                jsonObject.addProperty("statusBarHeight", CommonUtils.getStatusBarHeight());
                jsonObject.addProperty("navigationBarHeight", CommonUtils.getNavigationBarHeight(activity));
                jsonObject.addProperty("bangSceen", "0");
                if (NotchInScreenUtils.hasNotchInScreen(activity)) {
                    jsonObject.addProperty("bangSceen", "1");
                }
                jsonObject.addProperty("platform", "Android");
                jsonObject.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror15));
                Log.i("taro.getSystemInfoSync", jsonObject.toString());
                return jsonObject.toString();
            } catch (Exception e) {
                return createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror16), String.valueOf(JsonCode.FAIL.getCode())).toString();
            }
        } else {
            return createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror16), String.valueOf(JsonCode.FAIL.getCode())).toString();
        }
    }

    /**
     * Hiding the close icon is posted to the UI thread, and success is reported at once, before
     * the view has changed.
     */
    @JavascriptInterface
    public void hideHomeButton(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            final JSONObject jsonObject = (JSONObject) obj;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.ivClose.setVisibility(View.GONE);
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror40))));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror41))));
        }
    }

    /**
     * hideSoftInputFromWindow needs a window token. When nothing has focus, the decor view's token
     * is used so the request still reaches this window. The reply is sent from inside the posted
     * task, after the hide request.
     */
    @JavascriptInterface
    public void hideKeyboard(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusView = activity.getCurrentFocus();
                    imm.hideSoftInputFromWindow((focusView != null ? focusView : activity.getWindow().getDecorView()).getWindowToken(), 0);
                    JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror44));
                    completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
                }
            });
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror45))));
        }
    }

    /**
     * Dismisses and clears the shared dialog so the next showLoading builds a fresh one. With no
     * dialog showing, it does nothing and still reports success.
     */
    @JavascriptInterface
    public void hideLoading(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });

            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror59))));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror60))));
        }
    }

    /**
     * Hides the activity's progress bar; showNavigationBarLoading makes the same view visible
     * again. Success is reported before the posted change runs.
     */
    @JavascriptInterface
    public void hideNavigationBarLoading(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            final JSONObject jsonObject = (JSONObject) obj;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressBar.setVisibility(View.GONE);
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror38))));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror39))));
        }
    }

    /**
     * Only the last toast from showToast can be cancelled. With none shown this does nothing, and
     * success is still reported.
     */
    @JavascriptInterface
    public void hideToast(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror57))));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror58))));
        }
    }

    /**
     * Routes the page to a native screen. ISJumpTab "yes" only posts an event carrying the raw
     * argument and replies with an empty object. Otherwise JumpAndroidName chooses a branch, and a
     * missing name gets an error reply. The remaining branches start an activity or show a toast
     * and return without completing the handler.
     */
    @JavascriptInterface
    public void jumpVC(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        JsonObject jsonObject = createJsonObject();
        final JSONObject jsonObjectCurrent = (JSONObject) obj;
        if (jsonObjectCurrent.has("ISJumpTab") && TextUtils.equals(jsonObjectCurrent.getString("ISJumpTab"), "yes")) {
            EventBusHelper.post(R.id.id_jump_home_tab, obj);
            completionHandler.complete(jsonObject);
            return;
        }

        final Intent intent = new Intent();
        if (jsonObjectCurrent.has("JumpAndroidName")) {
            String className = jsonObjectCurrent.optString("JumpAndroidName");
            //首先判断如果是ContainerH5V1Activity的话，需要启动公开的ContainerH5V1Activity，如果是其他的就直接走外部调用入口
            if (className.contains("ContainerH5V1Activity")) {//调用容器内部的Activity打开的h5页面
                // Copies only url, title, app and appId from the ParamsDic JSON string; any of
                // them that is absent becomes "". Without ParamsDic the map stays empty.
                final Map<String, String> params = new HashMap<>();
                if (jsonObjectCurrent.has("ParamsDic")) {
                    String paramsStr = jsonObjectCurrent.optString("ParamsDic");
                    JSONObject jsonObjectTemp = new JSONObject(paramsStr);
                    Iterator<String> iterator = jsonObjectTemp.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (TextUtils.equals(key, "url")) {
                            params.put("url", jsonObjectTemp.optString(key));
                        }
                        if (TextUtils.equals("title", key)) {
                            params.put("title", jsonObjectTemp.optString(key));
                        }
                        if (TextUtils.equals("app", key)) {
                            params.put("app", jsonObjectTemp.optString(key));
                        }
                        if (TextUtils.equals("appId", key)) {
                            params.put("appId", jsonObjectTemp.optString(key));
                        }
                    }
                    if (!params.containsKey("url")) {
                        params.put("url", "");
                    }
                    if (!params.containsKey("app")) {
                        params.put("app", "");
                    }
                    if (!params.containsKey("title")) {
                        params.put("title", "");
                    }
                    if (!params.containsKey("appId")) {
                        params.put("appId", "");
                    }
                }

                // Anonymous app descriptor handed to ContainerUtil.openPublicH5. Its getters read
                // the map when called, so the URL is worked out when the container asks for it,
                // not here.
                ContainerApp containerApp = new ContainerApp() {
                    @Override
                    public String getId() {
                        return params.get("appId");
                    }

                    @Override
                    public String getName() {
                        String title = params.get("title");
                        if (TextUtils.isEmpty(title)) {
                            return "";
                        }
                        return title;
                    }

                    @Override
                    public String getUrl() {
                        String url = params.get("url");

                        if (!url.startsWith("http://") && !url.startsWith("https://")) {

                            String resource = "ZQT_Home";
                            String urlSuffix = "";
                            if (params.containsKey("app")
                                    && !TextUtils.isEmpty(params.get("app"))) {
                                resource = params.get("app");
                                urlSuffix = url;
                            } else if (!TextUtils.isEmpty(url) && url.startsWith("ZQT_")) {
                                resource = url;
                                urlSuffix = "";
                            } else {
                                urlSuffix = url;
                            }

                            // One test package, when BRIDGE_TEST_2 is non-empty, loads from that
                            // base instead of local files and does not set
                            // BaseConstants.isClickURL.
                            if (activity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp")
                                    && !TextUtils.isEmpty(H5UpdateHelper.BRIDGE_TEST_2)) {
                                url = H5UpdateHelper.BRIDGE_TEST_2 + "/index.html" + urlSuffix;

                            } else {
                                url = "file://" + H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/" + resource + "/" + resource + "/index.html" + urlSuffix;
                                BaseConstants.isClickURL = true;
                            }
                        }

                        //指定应用包下，URL包含手机号占位符时替换为当前用户手机号
                        if (AppDistSPManager.getDefaultCxt().getPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.zyswzfd")) {
                            // Only the exact text user_phone=${phone} triggers the swap, and then
                            // every ${phone} in the URL is replaced. If the user, their details or
                            // the phone is missing, the placeholder stays.
                            if (!StringUtils.isEmpty(url) && url.contains("user_phone=${phone}")) {
                                if (CurrentUser.getCurrentUser() != null && CurrentUser.getCurrentUser().getUserDetails() != null) {
                                    UserDetails userDetails = CurrentUser.getCurrentUser().getUserDetails();
                                    if (userDetails.getPhone() != null) {
                                        url = url.replace("${phone}", userDetails.getPhone());
                                    }
                                }
                            }
                        }
                        return url;
                    }
                };
                // The tracked event uses the raw url and the app name, falling back to the default
                // resource name when app is empty; it is sent before the page opens.
                String eventAppId = "ZQT_Home";
                String eventUrl = params.get("url");
                if (params.containsKey("app")
                        && !TextUtils.isEmpty(params.get("app"))) {
                    eventAppId = params.get("app");
                }
                UploadEvent.Companion.uploadEvent(eventUrl, eventAppId);
                ContainerUtil.openPublicH5(activity, containerApp);
                return;
            } else if (className.contains("AppActivity")) {//调用首页的启动类
                // Chooses the home activity class from the host package. Several package families
                // share one class and another has its own. One group jumps to tab 2 through the
                // router scheme instead, and any other package uses its own name plus
                // .ui.app.AppActivity.
                if (activity.getPackageName().startsWith("com.jaldevo.zqt.gov.baseapp") || activity.getPackageName().contains("com.jaldevo.zqt.gov.parkapp")
                        || activity.getPackageName().contains("com.jaldevo.zqt.gov.xswghapp") || activity.getPackageName().contains("com.jaldevo.zqt.gov.huanke")
                        || activity.getPackageName().contains("com.jaldevo.zqt.gov.jbnew") || activity.getPackageName().contains("com.jaldevo.zqt.gov.stoneapp")) {
                    className = "com.jaldevo.zqt.gov.baseapp.ui.app.AppActivity";

                } else if (activity.getPackageName().startsWith("com.jaldevo.zqt.gov.jiangsu")) {
                    className = "com.jaldevo.zqt.gov.jiangsu.ui.app.AppActivity";
                } else if (className.contains("com.jaldevo.zqtcompany.yx")) {
                    className = "com.jaldevo.zqtcompany.ui.app.AppActivity";
                } else if (activity.getPackageName().startsWith("com.jaldevo.zqtcompany") || activity.getPackageName().contains("com.jaldevo.zqtparkcompany")
                        || activity.getPackageName().contains("com.jaldevo.zqt.company.jbnew") || activity.getPackageName().contains("com.jaldevo.zhihuitaocicompany")) {
                    String schemeUrl = "zqtrouter://router:80/TabViewController?JumpTabNum=2";
                    SchemeRouter.dealScheme(activity, schemeUrl);
                    return;
                } else {
                    className = activity.getPackageName() + ".ui.app.AppActivity";
                }
                intent.setClassName(this.activity, className);
                // queryIntentActivities checks that the component exists before it is started, so
                // a missing class shows a toast instead of throwing ActivityNotFoundException.
                List<ResolveInfo> ls = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (ls != null && ls.size() > 0) {
                    this.activity.startActivity(intent);
                } else {
                    ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                }
                return;
            } else if (className.contains("PerSetting")) {
                LogUtils.e("@@@@" + activity.getPackageName());
                // Only the company package families have a settings target: master admins
                // (IS_MASTER_ADMIN "1") get company info and everyone else gets personal info.
                // Other packages get an empty class name, which resolves to nothing and falls
                // through to the toast.
                if (activity.getPackageName().startsWith("com.jaldevo.zqtcompany") || activity.getPackageName().startsWith("com.jaldevo.zqtparkcompany")) {
                    if (AppSPManager.getValue(String.class, "IS_MASTER_ADMIN").equals("1")) {
                        className = "com.jaldevo.zqtcompany.ui.setting.cominfo.CompanyInfoActivity";
                    } else {
                        className = "com.jaldevo.zqtcompany.ui.setting.pinfo.PerInfoActivity";
                    }
                } else {
                    className = "";
                }

                intent.setClassName(this.activity, className);
                List<ResolveInfo> ls = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (ls != null && ls.size() > 0) {

                    //需要返回时刷新的页面以startActivityForResult打开
                    if (jsonObjectCurrent.has("backReload") && TextUtils.equals(jsonObjectCurrent.getString("backReload"), "true")) {
                        // Request code 9911 sends this screen's result back to the activity's
                        // result callback; without backReload "true" it is a plain start.
                        activity.startActivityForResult(intent, 9911);
                    } else {
                        this.activity.startActivity(intent);

                    }
                } else {
                    ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                }
                return;
            } else if (className.equals("GovernContactActivity")) {
                // Matches the exact short name only, expands it to the contact screen's full
                // class, then makes the same existence check.
                className = "com.jaldevo.contact.company.government.GovernContactActivity";
                intent.setClassName(this.activity, className);
                List<ResolveInfo> ls = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (ls != null && ls.size() > 0) {
                    this.activity.startActivity(intent);
                } else {
                    ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                }
                return;
            }
            // Any other name is used as a full class name. Every ParamsDic entry becomes a string
            // extra through getString, so numbers arrive as text: {"id":5} gives extra id = "5".
            intent.setClassName(this.activity, className);
            if (jsonObjectCurrent.has("ParamsDic")) {
                String paramsStr = jsonObjectCurrent.getString("ParamsDic");
                JSONObject jsonObjectCurrentTemp = new JSONObject(paramsStr);
                Iterator<String> iterator = jsonObjectCurrentTemp.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObjectCurrentTemp.getString(key);
                    intent.putExtra(key, value);
                }
            }
            // Router targets are not started as activities. The url extra from ParamsDic goes to
            // SchemeRouter when it uses the router scheme; otherwise a toast reports the failure.
            if (className.contains("OpenRouter")) {
                String url = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url) && url.startsWith("zqtrouter")) {
                    SchemeRouter.dealScheme(activity, url);
                } else {
                    ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror18);
                }
                return;
            }
            // Final existence check for the generic case, again using a toast instead of a crash
            // when nothing resolves.
            List<ResolveInfo> ls = activity.getPackageManager().queryIntentActivities(intent, 0);
            if (ls != null && ls.size() > 0) {
                this.activity.startActivity(intent);
            } else {
                ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
            }
        } else {
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror19)));
        }
    }

    @JavascriptInterface
    public void log(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        // Appends one entry per key through FileSaveUtil, written as the key, two spaces, ==>, a
        // space and the value. Values are read with getString, so numbers and objects are written
        // as text. The handler is never completed.
        final JSONObject jsonObjectCurrent = (JSONObject) obj;
        Iterator<String> iterator = jsonObjectCurrent.keys();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        String sysDate = formatter.format(curDate);
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObjectCurrent.getString(key);
            FileSaveUtil.writeFile(activity, key + "  ==> " + value);
        }
    }

    @JavascriptInterface
    public void makePhoneCall(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {

        // Success is reported as soon as the work is posted, before the permission result or the
        // user's choice. The call starts only from the positive button of a confirmation dialog
        // that shows the number and cannot be cancelled by back or an outside tap.
        JSONObject jsonObject = (JSONObject) obj;
        if (jsonObject.has("phoneNumber")) {
            final String phone = jsonObject.getString("phoneNumber");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionMgr.checkCallPhonePermission(activity, new PermissionMgr.PermissionGrantListener() {

                        @Override
                        public void permissionHasGranted(String permission) {
                            PanterDialog dialog = new PanterDialog(activity);
                            dialog
                                    .setMessage(phone)
                                    .setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror68))
                                    .setPositive(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror69), new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog dialog) {
                                            Intent intent = IntentUtils.getCallIntent(phone);
                                            activity.startActivity(intent);
                                        }
                                    }).withAnimation(Animation.SLIDE)
                                    .isCancelable(false)
                                    .show();
                        }
                    });
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror70), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror71), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void offNetworkStatusChange(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            // Unregisters and forgets the receiver. With none registered it still reports success,
            // so repeated calls do no harm.
            if (netStatusReceiver != null) {
                activity.unregisterReceiver(netStatusReceiver);
                netStatusReceiver = null;
            }
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror64), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror65), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

        // Reports the cancel outcome as tapIndex equal to the number of items, one past the last
        // item: with three items it sends "3". The isCancel flag does not change the reply.
        JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror56));
        jsonObject.addProperty("tapIndex", String.valueOf(actionSheetItems.length));
        actionSheetHandler.complete(createTaroSuccessJsonObject(jsonObject));

    }

    @JavascriptInterface
    public void onKeyboardHeightChange(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            // The observer completes the same handler on every keyboard change, passing the new
            // height, so the page receives repeated callbacks rather than a single reply.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Applies only when the activity's appId matches one debug value, compared
                    // without regard to case.
                    if (!TextUtils.isEmpty(activity.appId) && "debug-002".equalsIgnoreCase(activity.appId)) {
                        //防止键盘遮挡
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    SoftKeyboardUtil.observeSoftKeyboard(activity, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
                        @Override
                        public void onSoftKeyBoardChange(int height, boolean isShow) {
                            JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror42));
                            jsonObjectResult.addProperty("height", height);
                            completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
                        }
                    });
                }
            });

        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror43))));
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Result of the one-shot request from requestLocation. Failures are ignored, and a good
        // fix completes whatever handler the activity holds at that moment, with longitude and
        // latitude.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            return;
        } else {
            JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            jsonObjectResult.addProperty("longitude", aMapLocation.getLongitude());
            jsonObjectResult.addProperty("latitude", aMapLocation.getLatitude());
            activity.locationCompletionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
        }
    }

    @JavascriptInterface
    public void onNetworkStatusChange(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        // Registers a CONNECTIVITY_ACTION receiver whose listener completes the handler on every
        // broadcast, so the page gets updates until offNetworkStatusChange. Any previous receiver
        // is unregistered first, so only one is live at a time.
        try {
            //传递给前端
            IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 指定BroadcastReceiver监听的Action
            if (netStatusReceiver != null) {
                activity.unregisterReceiver(netStatusReceiver);
            }
            netStatusReceiver = new NetStatusReceiver();
            netStatusReceiver.setNetStateListener(new NetStatusReceiver.INetStatusListener() {
                @Override
                public void getNetState(int netState) {//处理网络状态
                    // netState 0 means disconnected: the payload carries isConnected false and the
                    // failure code but is still wrapped as success. Other states add networkType
                    // with the same mapping as getNetworkType.
                    if (0 == netState) {
                        JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror61), String.valueOf(JsonCode.FAIL.getCode()));
                        jsonObjectResult.addProperty("isConnected", false);
                        completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));

                    } else {
                        JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror62), String.valueOf(JsonCode.SUCCESS.getCode()));
                        jsonObjectResult.addProperty("isConnected", true);

                        int netType = NetWorkUtils.getNetWorkType(activity);
                        if (4 == netType) {
                            jsonObjectResult.addProperty("networkType", "4g");
                        } else if (3 == netType) {
                            jsonObjectResult.addProperty("networkType", "3g");
                        } else if (2 == netType) {
                            jsonObjectResult.addProperty("networkType", "2g");
                        } else if (1 == netType) {
                            jsonObjectResult.addProperty("networkType", "wifi");
                        } else {
                            jsonObjectResult.addProperty("networkType", "none");
                        }
                        completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));

                    }

                }
            });

            // Registration comes last, after the listener is attached, so the first broadcast
            // already finds it.
            activity.registerReceiver(netStatusReceiver, filter);
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror63), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Reports the index that ActionSheet passes for the tapped item, as a string, to the
        // handler stored by showActionSheet.
        JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror56));
        jsonObject.addProperty("tapIndex", String.valueOf(index));
        actionSheetHandler.complete(createTaroSuccessJsonObject(jsonObject));
    }

    @JavascriptInterface
    public void openLog(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        // Shows the log dialog; nothing is sent back to the page.
        final LogInfoDialog dialog = new LogInfoDialog(activity);
        dialog.show();
    }

    @JavascriptInterface
    public void previewImage(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        // Replies with success whenever the urls key is present and with failure otherwise.
        if (jsonObject.has("urls")) {
            JSONArray urls = jsonObject.optJSONArray("urls");
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror73), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()))));

        }
    }

    @JavascriptInterface
    public void pushMapVC(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        // Requires X-Access-Token. The token, company and buidings values go as string extras,
        // with absent ones as "", to a map activity started by fixed class name. The success path
        // sends no reply.
        if (jsonObject.has("X-Access-Token")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 进入natvie
                    Intent intent = new Intent();
                    String className = "com.jaldevo.zqt.gov.baseapp.ui.baidu.BaiduMapActivity";
                    intent.setClassName(activity, className);
                    intent.putExtra("token", jsonObject.optString("X-Access-Token"));
                    intent.putExtra("company", jsonObject.optString("company"));
                    intent.putExtra("buidings", jsonObject.optString("buidings"));
                    activity.startActivity(intent);
                }
            });

        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror81), String.valueOf(JsonCode.FAIL.getCode()))));

        }
    }

    @JavascriptInterface
    public void reloadXLayout(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        // hidden is checked before full, so a call carrying both only changes the status bar
        // colour.
        if (jsonObject.has("hidden")) {
            final String hidden = jsonObject.optString("hidden");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);

                    // With hidden "0" the colour follows page: "mine" and "green-device-detail"
                    // have fixed colours, otherwise the color string is used if given, else the
                    // home colour. Any other hidden value uses the light colour.
                    if ("0".equals(hidden)) {
                        if (jsonObject.optString("page").equalsIgnoreCase("mine")) {
                            Eyes.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.mine_color));
                        } else if (jsonObject.optString("page").equalsIgnoreCase("green-device-detail")) {
                            Eyes.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.green_energy_color));
                        } else if (jsonObject.has("color")) {
                            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB.
                            Eyes.setStatusBarLightMode(activity, Color.parseColor(jsonObject.optString("color")));

                        } else {
                            Eyes.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.home_color));
                        }
                    } else {
                        Eyes.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.colorLight));
                    }

                    JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
                }
            });
        } else if (jsonObject.has("full")) {

            final String full = jsonObject.optString("full");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // full makes the status bar translucent. Then "0" pushes the web view down by
                    // the status bar height so content starts below it, while any other value lets
                    // it run underneath.
                    Eyes.translucentStatusBar(activity, true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);

                    if ("0".equals(full)) {
                        layoutParams.setMargins(0, CommonUtils.getStatusBarHeight(), 0, 0);
                        activity.flWebview.setLayoutParams(layoutParams);
                    } else {
                        layoutParams.setMargins(0, 0, 0, 0);
                        activity.flWebview.setLayoutParams(layoutParams);
                    }

                    JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
                }
            });
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror81), String.valueOf(JsonCode.FAIL.getCode()))));

        }
    }

    @JavascriptInterface
    public void removeStorage(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        // A missing key fails; removing a key that was never set still succeeds, since remove on
        // an absent key leaves the file as it was.
        final JSONObject jsonObject = (JSONObject) obj;
        String key = "";
        if (jsonObject.has("key")) {
            key = jsonObject.optString("key");
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(SPName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();

        completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
    }

    @JavascriptInterface
    public void removeStorageSync(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        // Identical to removeStorage: same file, same checks, and it also replies through the
        // handler.
        final JSONObject jsonObject = (JSONObject) obj;
        String key = "";
        if (jsonObject.has("key")) {
            key = jsonObject.optString("key");
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(SPName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();

        completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
    }

    @JavascriptInterface
    public void request(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandlerFinal) {
        // Sends an asynchronous GET with the current user's token to url; no other field of the
        // argument is used. The callbacks run on an OkHttp background thread and complete the
        // handler from there.
        final JSONObject jsonObject = (JSONObject) obj;
        if (jsonObject.has("url")) {
            String urlPath = "";
            urlPath = jsonObject.optString("url");

            //步骤1：创建一个OkHttpClient对象
            OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();

            //步骤2：创建一个请求
            Request request = new Request.Builder()
                    .addHeader("X-Access-Token", CurrentUser.getCurrentUser().getUserDetails().getToken())
                    .url(urlPath)
                    .build();

            //步骤3：创建 Call 对象
            Call call = okBuilder.build().newCall(request);

            //步骤4：发送请求
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror20), String.valueOf(JsonCode.FAIL.getCode()));
                    completionHandlerFinal.complete(createTaroFailJsonObject(jsonObjectResult));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any 2xx status counts as success, and the payload's code is the status, for
                    // example "200". Each top-level key of a JSON object body is copied as a
                    // string, so {"a":1,"b":{"c":2}} gives a "1" and b as the text {"c":2}. A body
                    // that is not a JSON object leaves only the message and code.
                    if (response.code() >= 200 && response.code() < 300) {
                        JsonObject jsonObjectResult = null;
                        jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror21), String.valueOf(response.code()));
                        try {
                            JSONObject taroJsonObject = new JSONObject(response.body().string());
                            Iterator<String> iterator = taroJsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                jsonObjectResult.addProperty(key, taroJsonObject.opt(key).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        completionHandlerFinal.complete(createTaroSuccessJsonObject(jsonObjectResult));
                    } else {
                        // Non-2xx statuses fail with the status as the code; the body is closed
                        // unread.
                        JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror22), String.valueOf(response.code()));
                        response.close();
                        completionHandlerFinal.complete(createTaroFailJsonObject(jsonObjectResult));
                    }
                }
            });
        } else {
            completionHandlerFinal.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror23), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void saveImageToPhotosAlbum(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) obj;
        // An empty path fails, but a path to a missing file still reports success; only an
        // existing file is passed to FileUtils.saveImage.
        if (jsonObject.has("filePath")) {
            String filePath = jsonObject.optString("filePath");
            if (TextUtils.isEmpty(filePath)) {
                completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()))));
                return;
            }
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                //保存到相册
                FileUtils.saveImage(activity, imageFile);
            }
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror73), String.valueOf(JsonCode.SUCCESS.getCode()))));

        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()))));

        }
    }

    @JavascriptInterface
    public void saveVideoToPhotosAlbum(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) obj;
        // Same checks as saveImageToPhotosAlbum, handing existing files to FileUtils.saveVideo; a
        // missing file still reports success.
        if (jsonObject.has("filePath")) {
            String filePath = jsonObject.optString("filePath");
            if (TextUtils.isEmpty(filePath)) {
                completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()))));
                return;
            }
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                //保存到相册
                FileUtils.saveVideo(activity, imageFile);
            }
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror76), String.valueOf(JsonCode.SUCCESS.getCode()))));

        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()))));

        }

    }

    @JavascriptInterface
    public void scanQRcode(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler commonCompletionHandler) throws JSONException {
        try {
            final JSONObject jsonObjectCurrent = (JSONObject) obj;
            // The whole request is saved under "scanqrcode" and the handler is parked on the
            // activity before the scan screen opens. The scan result returns to the activity under
            // request code 3333, not here.
            AppSPManager.saveValue("scanqrcode", jsonObjectCurrent.toString());
            activity.commonCompletionHandler = commonCompletionHandler;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, ScanActivity.class);
                    activity.startActivityForResult(intent, 3333);
                }
            });
        } catch (Exception e) {
            commonCompletionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void screenShot(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        try {
            final JSONObject jsonObject = (JSONObject) obj;
            if (jsonObject.has("img")) {
                // Downloads the image at img after the storage permission is granted, instead of
                // capturing the screen. The file is named from the current time to the second plus
                // .jpg, so two calls in the same second get the same name. The download outcome
                // decides the reply, and a missing img fails at once.
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        //下载图片到本地
                        SimpleDateFormat formatter = new SimpleDateFormat
                                ("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        String imageName = formatter.format(curDate) + ".jpg";

                        DownloadTaroHelper.download(activity, jsonObject.optString("img"), imageName, new DownloadTaroHelper.DownloadListener() {
                            @Override
                            public void onDownloadSuccess(String downPath) {
                                JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                                completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
                            }

                            @Override
                            public void onDownloadFailed(String error) {
                                JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
                                completionHandler.complete(createTaroFailJsonObject(jsonObjectResult));
                            }

                            @Override
                            public void onDownloading(int progress) {
                            }
                        });
                    }

                });
            } else {
                completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
            }
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void setNavigationBarColor(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        // Replies with the caller's own argument object unchanged, whether or not backgroundColor
        // is given.
        if (jsonObject.has("backgroundColor") || jsonObject.has("backgroundColor")) {
            String backgroundColor = jsonObject.optString("backgroundColor");

        }
        completionHandler.complete(jsonObject);
    }

    @JavascriptInterface
    public void setNavigationBarTitle(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) obj;

        // Needs title and an existing toolbar title view. Both of those failures are sent inside
        // the success wrapper with the failure code, while a color without # is rejected through
        // createErrorJsonObject.
        if (jsonObject.has("title")) {
            if (activity.toolbarTitleTextView == null) {
                completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror35), String.valueOf(JsonCode.FAIL.getCode()))));
                return;
            }
            final String title = jsonObject.optString("title");
            String color = "";
            if (jsonObject.has("color")) {
                color = jsonObject.optString("color");
                if (!color.contains("#")) {
                    completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror36)));
                    return;
                }
            }

            // fontSize 0 means leave the size alone: a missing or unparsable value keeps 0, and
            // only positive values are applied, in sp.
            float fontSize = 0;
            if (jsonObject.has("fontSize")) {
                try {
                    fontSize = Float.valueOf(jsonObject.getString("fontSize"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String colorFinal = color;
            final float finalFontSize = fontSize;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.toolbarTitleTextView.setText(title);
                    // Colour is applied only when one was given; an empty title string still
                    // replaces the current text.
                    if (!StringUtils.isEmpty(colorFinal)) {
                        activity.toolbarTitleTextView.setTextColor(Color.parseColor(colorFinal));
                    }
                    if (finalFontSize > 0) {

                        activity.toolbarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalFontSize);
                    }
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));

        } else {
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror37), String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }

    @JavascriptInterface
    public void setStorage(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        String key = "";
        String data = "";
        // Both key and data must be present. data is stored in its string form through optString,
        // so {"data":5} stores "5" and a nested object is stored as JSON text, which getStorage
        // later returns as that text.
        if (jsonObject.has("key") && jsonObject.has("data")) {
            key = jsonObject.optString("key");
            data = jsonObject.optString("data");
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror30), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(SPName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, data);
        editor.commit();

        completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));

    }

    @JavascriptInterface
    public void setStorageSync(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        String key = "";
        String data = "";
        // Same as setStorage, writing to the same file and replying through the handler.
        if (jsonObject.has("key") && jsonObject.has("data")) {
            key = jsonObject.optString("key");
            data = jsonObject.optString("data");
        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror30), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(SPName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, data);
        editor.commit();

        completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));

    }

    @JavascriptInterface
    public void showActionSheet(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        // Stores the handler in the field straight away, replacing any earlier one; the sheet
        // callbacks answer whichever handler is stored when they fire.
        actionSheetHandler = completionHandler;
        final JSONObject jsonObject = (JSONObject) obj;
        if (jsonObject.has("items")) {

            JSONArray array = (JSONArray) jsonObject.get("items");
            // msg and title are read with getString, so a call without either throws JSONException
            // out of the method instead of replying.
            String msg = jsonObject.getString("msg");
            String title = jsonObject.getString("title");

            if (array.length() <= 0) {
                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror54)));
                return;
            }

            String[] items = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = array.getString(i);
            }
            actionSheetItems = items;

            // Sets the action sheet style on the activity theme before the builder runs, so the
            // sheet is built with it.
            activity.setTheme(R.style.ActionSheetStyleiOS7);

            // This class is the listener: a tap goes to onOtherButtonClick, and a cancel or
            // outside touch goes to onDismiss.
            ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                    .setTitle(title)
                    .setOtherButtonTitles(items)
                    .setCancelButtonTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror68))
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show();

        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror55))));
        }
    }

    @JavascriptInterface
    public void showLoading(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        // Default hint text comes from resources when title is absent.
        String title = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror52);
        if (jsonObject.has("title")) {
            title = jsonObject.optString("title");
        }
        final String textTitle = title;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog is created only when none exists, so a second showLoading while one is
                // up keeps the first title. The reply does not wait for the dialog to appear.
                if (progressDialog == null) {
                    progressDialog = new ZLoadingDialog(activity);
                    progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))
                            .setCanceledOnTouchOutside(false)
                            .setHintText(textTitle)
                            .setHintTextColor(Color.WHITE)
                            .setCanceledOnTouchOutside(false)
                            .setDialogBackgroundColor(Color.parseColor("#cc111111")) // 设置背景色
                            .show();
                }
            }
        });
        completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror53))));

    }

    @JavascriptInterface
    public void showModal(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        // Needs both title and msg. The dialog cannot be cancelled, so it ends only through its
        // buttons. Left replies with cancel true and right with confirm true, each after
        // dismissing; the other flag is not added.
        if (jsonObject.has("title") && jsonObject.has("msg")) {

            String titleT = jsonObject.optString("title");
            String msgT = jsonObject.optString("msg");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Inflated with a null parent because the AlertDialog supplies the container
                    // through setView.
                    View view = LayoutInflater.from(activity)
                            .inflate(R.layout.alert_dialog_title, null);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setView(view)
                            .setCancelable(false);

                    AlertDialog dialog = builder.create();
                    TextView titleView = view.findViewById(R.id.tv_msgtitle);
                    TextView msgView = view.findViewById(R.id.tv_msg);
                    TextView btnLeft = view.findViewById(R.id.bt_left);
                    TextView btnRight = view.findViewById(R.id.bt_right);
                    titleView.setText(titleT);
                    msgView.setText(msgT);
                    //取消
                    btnLeft.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror48));
                            jsonObjectResult.addProperty("cancel", true);
                            completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));
                        }
                    });
                    //确认
                    btnRight.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            JsonObject jsonObjectResult = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror49));
                            jsonObjectResult.addProperty("confirm", true);
                            completionHandler.complete(createTaroSuccessJsonObject(jsonObjectResult));

                        }
                    });

                    //显示
                    dialog.show();

                }
            });

        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror51))));

        }
    }

    @JavascriptInterface
    public void showNavigationBarLoading(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Makes the activity's progress bar visible; hideNavigationBarLoading hides it
                    // again. Success is reported before the posted change runs.
                    activity.progressBar.setVisibility(View.VISIBLE);
                }
            });

            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror33))));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror34))));
        }
    }

    @JavascriptInterface
    public void showToast(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) obj;
        if (jsonObject.has("title")) {
            final String title = jsonObject.optString("title");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps the created toast so hideToast can cancel it; the reply is sent before
                    // the toast is on screen.
                    toast = ToastUtil.showCenterToasts(title, 0);
                }
            });

            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror46))));

        } else {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror47))));

        }
    }

    @JavascriptInterface
    public void updataApp(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) throws JSONException {

        try {

            // checkIsAndroidO only posts its work, so this catch only sees failures in posting it;
            // the success path sends no reply.
            checkIsAndroidO();
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror14), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void uploadFile(Object obj, final com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandlerFinal) throws JSONException {

        final JSONObject jsonObject = (JSONObject) obj;
        // fileUrl, destUrl and mineType must all be present. mineType is read, but the upload is
        // driven by destUrl, the optional api-key and the params map.
        if (!jsonObject.has("fileUrl") || !jsonObject.has("destUrl") || !jsonObject.has("mineType")) {
            completionHandlerFinal.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror25)));
            return;
        }
        // Quote characters are stripped from the path, so a value such as /sdcard/a.jpg wrapped in
        // quotes becomes /sdcard/a.jpg.
        String urlFinal = jsonObject.getString("fileUrl").replace("\"", "");

        String destUrlFinal = jsonObject.getString("destUrl");
        String mineTypeFinal = jsonObject.getString("mineType");

        String efsApiKeyFinal = jsonObject.has("api-key") ? jsonObject.getString("api-key") : "";
        final Map<String, String> params = new HashMap<>();
        if (jsonObject.has("params")) {
            // params must be a JSON object; each of its values is copied as text through
            // optString.
            JSONObject jsonObjectTemp = jsonObject.getJSONObject("params");
            Iterator<String> iterator = jsonObjectTemp.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, jsonObjectTemp.optString(key));
            }
        }
        String endName = "";
        String[] nameSplit = urlFinal.split("/");
        if (nameSplit.length > 0) {
            endName = nameSplit[nameSplit.length - 1];
        } else {
            endName = "";
        }

        // The file is checked before the storage permission is requested, so a missing file fails
        // immediately.
        final File fileFinal = new File(urlFinal);
        if (!fileFinal.exists()) {
            completionHandlerFinal.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror3)));
            return;
        }

        PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                // UploadHelper receives the handler and is left to reply once the upload ends.
                UploadHelper.upload(activity, destUrlFinal, efsApiKeyFinal, fileFinal, params, completionHandlerFinal);
            }
        });
    }

    @JavascriptInterface
    public void vibrateLong(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) {
        try {
            // The pattern {0, 400, 0} means no delay, 400 ms on, then 0 ms off, and repeat -1
            // plays it once. The reply is sent right after the vibration starts.
            Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{0, 400, 0}, -1);
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror28), String.valueOf(JsonCode.SUCCESS.getCode()))));

        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror29), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void vibrateShort(Object obj, com.jaldevo.lib.base.basecontainer.CompletionHandler completionHandler) {
        try {
            Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            // Same pattern form with a 15 ms pulse, for a short tap.
            vibrator.vibrate(new long[]{0, 15, 0}, -1);
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror26), String.valueOf(JsonCode.SUCCESS.getCode()))));

        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror27), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    /**
     * Writes a downscaled JPEG copy into a compress folder under the app cache, keeping the
     * original file name, and returns that path. Any write error returns the original filePath
     * instead. A second file with the same name overwrites the earlier copy.
     */
    public String compressImage(String filePath, String quality) {
        File file = new File(filePath);
        String path = new File(AppDistSPManager.getDefaultCxt().getCacheDir(), "compress" + File.separator + file.getName()).getPath();
        // Quality defaults to 100, and a non-numeric value also falls back to 100. Numbers are
        // passed unchecked to Bitmap.compress, which expects 0 to 100.
        int qualityFinal = 100;
        if (!TextUtils.isEmpty(quality)) {
            try {
                qualityFinal = Integer.parseInt(quality);
            } catch (Exception e) {
                qualityFinal = 100;
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Decoding goes through getSmallBitmap, so large images are subsampled against the 1080 by
        // 1920 box before compression.
        Bitmap bitmap = getSmallBitmap(filePath);
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualityFinal, baos);
        file = new File(path);
        try {
            // Parent folders are created only when the target is new; an existing copy is simply
            // overwritten.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityFinal, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return filePath;
        }
        return file.getPath();
    }
}
