/*
 * Exposes native device features to a web page hosted in a ContainerActivity as methods the page
 * can call. Each method takes a JSONObject argument and answers through a CompletionHandler or a
 * returned JSON string; a few send no answer. Answers are built with the inherited JsApi helpers:
 * createTaroErrMsgJsonObject makes the body, and createTaroSuccessJsonObject or
 * createTaroFailJsonObject wraps it. Flows that finish later store their handler on
 * activity.commonCompletionHandler or activity.locationCompletionHandler. Those flows are payment
 * results, version checks, location fixes, scanning and one-key login, and they complete from SDK
 * callbacks, mHandler or activity results. Instance fields keep the media player, loading dialog,
 * network receiver, location client and auth helper alive between calls. Storage methods all share
 * the SharedPreferences file named by SPName, while cross-call flags such as isAgreeYS, login_suc,
 * isOpenSpeech and pgy_update_url live in AppDistSPManager.
 */
package com.jaldevo.lib.container.x5jsapi;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.event.UploadEvent;
import com.jaldevo.lib.base.framework.ScanHMSActivity;
import com.jaldevo.lib.base.pay.alipay.PayResult;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.update.UpdateHelperDist;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppDistUtils;
import com.jaldevo.lib.base.util.CommonDistUtils;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.GlideEngine;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.base.util.LocationForcegroundService;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.util.MIMETypeUtil;
import com.jaldevo.lib.base.util.NumberUtils;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ScreenUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.util.status.EyesDist;
import com.jaldevo.lib.base.view.PermissonDialog;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.SettingIpAddressActivity;
import com.jaldevo.lib.container.activity.auth.BaseUIConfig;
import com.jaldevo.lib.container.activity.file.FilePickerActivity;
import com.jaldevo.lib.container.activity.gov.contactchoose.SkipNativeWebviewActivity;
import com.jaldevo.lib.container.file.DownloadTaroDistHelper;
import com.jaldevo.lib.container.file.UploadHelperDist;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.scheme.SchemeRouter;
import com.jaldevo.lib.container.x5jsapi.util.FileSaveUtil;
import com.jaldevo.lib.container.x5jsapi.util.FileUtils;
import com.jaldevo.lib.container.x5jsapi.util.ForegroundService;
import com.jaldevo.lib.container.x5jsapi.util.MediaUtil;
import com.jaldevo.lib.container.x5jsapi.util.NetWorkUtils;
import com.jaldevo.lib.container.x5jsapi.util.NotchInScreenUtils;
import com.jaldevo.lib.container.x5jsapi.util.PermissionUtils;
import com.jaldevo.lib.container.x5jsapi.util.SoftKeyboardUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.ContextUtil;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheet.ActionSheetListener so that showActionSheet can register this object as
 * the sheet's listener. onOtherButtonClick and onDismiss then answer through the handler saved in
 * actionSheetHandler.
 */
public class TaroDistJsApi extends JsApi implements ActionSheet.ActionSheetListener {
    /**
     * Created lazily by sdkOneKeyInit and set back to null by the token listener after a success
     * or a failure. The next one-key login therefore calls getInstance again instead of reusing a
     * torn-down helper.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    /**
     * Rebuilt by every sdkOneKeyInit call from the current activity and auth helper; it configures
     * the auth page and reports when the user quits it.
     */
    private BaseUIConfig mUIConfig;
    /**
     * At most one receiver is registered at a time. onNetworkStatusChange unregisters the previous
     * one before registering a new one, and offNetworkStatusChange unregisters it and clears the
     * field, so a second off call does nothing.
     */
    private NetStatusReceiver netStatusReceiver;

    /**
     * Public codes in this group; of them, only REQUEST_H5Bridge_SHOWBridge is used here, as the
     * EventBusHelper key that showDebugTool posts.
     */
    public static final int REQUEST_H5Bridge_CHANGEAPP = 10010086;
    public static final int REQUEST_H5Bridge_CHANGEAPPSUCCESS = 10010010;
    public static final int REQUEST_H5Bridge_CHANGELEASEAPP = 10010087;
    public static final int REQUEST_H5Bridge_CHANGEAPPFAIL = 10010011;
    public static final int REQUEST_H5Bridge_SHOWBridge = 10010012;
    public static final int REQUEST_H5Bridge_ExitLeaseActivity = 10010013;

    /**
     * The last toast created by showToast, kept so that hideToast can cancel it. It is written and
     * read only inside runOnUiThread runnables.
     */
    private Toast toast;
    /**
     * Handler from the most recent showActionSheet call. Opening a second sheet before the first
     * is answered replaces it, so the first call's answer would go to the second caller.
     */
    private CompletionHandler actionSheetHandler;

    public static final int REQUEST_EXTERNAL_STORAGE = 10010014;
    /**
     * Name of the private preferences file behind getStorage, setStorage, removeStorage,
     * clearStorage and their Sync variants, so values written by one are seen by the others.
     */
    private static String SPName = "sp_zqtong";

    /**
     * Labels of the sheet currently shown. onDismiss reports its length as tapIndex, so it must be
     * set before the sheet can be dismissed.
     */
    private String[] actionSheetItems;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    public static final int REQUEST_CODE_CHANGEAPP = 100103;
    /**
     * Posted through EventBusHelper after each result from the payment SDK, success or failure,
     * once paystate has been saved.
     */
    public static final int REQUEST_CODE_ALIPAY = 100102;
    /**
     * Request code under which the unknown-sources settings screen returns to the activity.
     */
    private final int REQUEST_CODE_APP_INSTALL = 1000;

    /**
     * The msg.what value that carries the payV2 result map from appPay's worker thread to
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 100001;


    /**
     * Created with the no-argument constructor, so handleMessage runs on the Looper of the thread
     * that constructs this TaroDistJsApi. appPay's worker thread hands its result over with
     * sendMessage and never completes the handler itself.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG is handled; any other what value is ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult reads resultStatus and result out of the map that payV2 returned.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        JsonObject resData = createJsonObject();
                        // The success body is built by hand with code 0, unlike the failure
                        // branch, which goes through createTaroErrMsgJsonObject with
                        // JsonCode.FAIL.
                        resData.addProperty("code", 0);
                        resData.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror5));
                        // Completes activity.commonCompletionHandler, the handler that appPay
                        // stored, not one passed in here. If another call overwrites that field
                        // before the payment returns, that newer caller receives this result.
                        activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(resData));
                        // paystate is saved before the event is posted, so a subscriber that reads
                        // paystate when it receives REQUEST_CODE_ALIPAY sees the new value.
                        AppDistSPManager.saveValue("paystate", "success");
                        EventBusHelper.post(REQUEST_CODE_ALIPAY);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror6), String.valueOf(JsonCode.FAIL.getCode()));
                        // Every resultStatus other than "9000" takes this path with the same
                        // failure message, and paystate becomes "error".
                        activity.commonCompletionHandler.complete(createTaroFailJsonObject(resData));
                        AppDistSPManager.saveValue("paystate", "error");
                        EventBusHelper.post(REQUEST_CODE_ALIPAY);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Only stores the activity. Every API method reads it and its public fields (flWebview,
     * ivClose, progressBar, toolbarTitleTextView, appId and the two completion handler fields), so
     * the activity must be fully set up before the page calls in.
     */
    public TaroDistJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the permission explanation dialog for location. The close button completes handler
     * with a failure whose type is "1" and permission is "3". The settings button only opens the
     * app details screen and leaves handler without an answer.
     */
    private void askAppLocationSettings(CompletionHandler handler) {
        PermissonDialog dialog = new PermissonDialog(activity);
        // The content is the concatenation msg1 + location name + msg2 from resources, with no
        // separators added.
        dialog.setTipText(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_tips)).setContentText(
                AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg1) +
                        AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_LOCATION) +
                        AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg2)
        ).show();
        // dismiss comes first so the dialog is gone before the page receives the failure.
        dialog.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror35),
                        String.valueOf(JsonCode.FAIL.getCode()));
                resData.addProperty("type", "1");
                resData.addProperty("permission", "3");
                handler.complete(createTaroFailJsonObject(resData));
            }
        });
        dialog.sureButton.setText(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_gosetting));
        // This button's label is replaced with the go-to-settings text after show, replacing
        // whatever the dialog layout defined.
        dialog.sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                goPrivateSettings();
            }
        });
    }

    /**
     * Reads the system-wide brightness setting, not this window's override. Returns 0 when the
     * setting is missing, because SettingNotFoundException is swallowed.
     */
    private int getAPPSettingScreenBrightness() {
        ContentResolver resolver = activity.getContentResolver();
        int Brightness = 0;
        try {
            Brightness = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return Brightness;
    }

    /**
     * Applies a brightness override to this window only. Values are clamped in order: 1.5 becomes
     * 1; -1 (BRIGHTNESS_OVERRIDE_NONE) is kept so the window follows the system setting again;
     * anything else below 0.004, such as 0 or -0.5, becomes 0.004.
     */
    private void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (brightness >= 1f)
            brightness = 1f;
        else if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else if (brightness < 0.004f)
            brightness = 0.004f;
        lp.screenBrightness = brightness;
        // getAttributes returns the params object, and the change only takes effect once it is
        // handed back through setAttributes.
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Starts the no-dialog update on the UI thread. From Android O on, the app needs the per-app
     * unknown-sources permission to install a downloaded package. Without it the user is toasted
     * and sent to that settings screen instead of starting the download.
     */
    private void checkIsAndroidO() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below O there is no per-app install permission to check, so the update starts
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                    if (haveInstallPermission) {
//开始执行更新安装逻辑
                        ToastUtil.showCenterToastDist(R.string.begin_download);
                        // The same call is made in both branches that start an update: first
                        // argument false, with the activity passed as both context and callback.
                        UpdateHelperDist.doUpdateNodialog(false, activity, activity);
                    } else {
//请求安装未知应用来源的权限
                        ToastUtil.showCenterToastDist(R.string.permission_android8);
                        startInstallPermissionSettingActivity(activity);
                    }
                } else {
//开始执行更新安装逻辑
                    ToastUtil.showCenterToastDist(R.string.begin_download);
                    UpdateHelperDist.doUpdateNodialog(false, activity, activity);
                }
            }
        });
    }

    /**
     * Opens the unknown-sources settings page for this package. The result returns to the activity
     * under REQUEST_CODE_APP_INSTALL. The context argument is only null-checked; the package name
     * and the launch both use activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // startActivityForResult is used so the activity can react when the user comes back from
        // settings.
        activity.startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    // 计算图片缩放比例
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Picks the smaller of the two rounded side ratios, so the decoded image is reduced by the
        // lesser factor. Example: a 3000-wide, 4000-high image against 1080x1920 gives widthRatio
        // round(2.78)=3 and heightRatio round(2.08)=2, so the result is 2, decoding 1500x2000.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Entered only when at least one side exceeds its limit. A 1200-wide, 1000-high image
        // gives round(1.11)=1 and round(0.52)=1, so it is still decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Two-pass decode against a 1080x1920 target. Returns whatever the second decodeFile returns,
     * which is null when the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decode only fills outWidth and outHeight and allocates
        // no pixels, which keeps very large files from being loaded at full size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 1080, 1920);
        // Must be reset before the second pass; otherwise that call would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Dispatches on type. "alipay" runs payV2 on a new thread and reports through mHandler.
     * "wxpay" parses orderString and sends a PayReq. Any other type, a missing type, or any
     * exception completes at once with the same failure message. Type matching ignores case.
     */
    @JavascriptInterface
    public void appPay(Object arg, CompletionHandler commonCompletionHandler) throws JSONException {
        org.json.JSONObject jsonObject;
        String orderInfo;
        try {
            jsonObject = (org.json.JSONObject) arg;
            // Stored before branching so that mHandler can reach the caller later through
            // activity.commonCompletionHandler.
            activity.commonCompletionHandler = commonCompletionHandler;
            if (jsonObject.has("type")) {
                final String payType = jsonObject.getString("type");
                if (payType.equalsIgnoreCase("alipay")) {
                    orderInfo = jsonObject.getString("orderString");
                    // payV2 blocks until the payment flow ends, so it must run off the calling
                    // thread; its result map is passed to mHandler rather than answered from the
                    // worker thread.
                    final Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // A new unpooled thread is started for each alipay call.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if (payType.equalsIgnoreCase("wxpay")) {
                    IWXAPI msgApi;
                    String orderString = jsonObject.getString("orderString");
                    // For wxpay, orderString is itself a JSON text. The fields appid, partnerid,
                    // prepayid, noncestr, timestamp and sign are read with optString, so a missing
                    // field becomes "" rather than an error; only malformed JSON reaches the
                    // catch.
                    JSONObject obj = new JSONObject(orderString);
                    String wxAppID = obj.optString("appid");
                    // The app id comes from the order, so the WXAPI instance is created and
                    // registered on every call before sendReq.
                    msgApi = WXAPIFactory.createWXAPI(activity, wxAppID, false);
                    msgApi.registerApp(wxAppID);
                    PayReq request = new PayReq();
                    request.appId = wxAppID;//注册的微信appID
                    request.partnerId = obj.optString("partnerid");//分配的商家id
                    request.prepayId = obj.optString("prepayid");//预支付订单id
                    // The package value is fixed rather than read from the order.
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = obj.optString("noncestr");//随机字符串
                    request.timeStamp = obj.optString("timestamp");//交易时间戳
                    request.sign = obj.optString("sign");//签名
                    // This branch sends no answer itself; the handler stays in
                    // activity.commonCompletionHandler.
                    msgApi.sendReq(request);
                } else {
                    JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror6),
                            String.valueOf(JsonCode.FAIL.getCode()));
                    // An unknown type gets the same message as a missing type and an exception, so
                    // the page cannot tell these cases apart.
                    commonCompletionHandler.complete(createTaroFailJsonObject(resData));
                }
            } else {
                JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror6),
                        String.valueOf(JsonCode.FAIL.getCode()));
                commonCompletionHandler.complete(createTaroFailJsonObject(resData));
            }
        } catch (Exception e) {
            JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror6),
                    String.valueOf(JsonCode.FAIL.getCode()));
            commonCompletionHandler.complete(createTaroFailJsonObject(resData));
        }
    }

    /**
     * Decodes a base64 image, with or without a data-URL header, and saves it to the album once
     * storage permission is granted. The success answer is sent from inside the grant callback, so
     * nothing is answered unless that callback runs. A missing img key or a cast failure answers
     * with result_dealDif.
     */
    @JavascriptInterface
    public void base64ToShot(Object arg, final CompletionHandler completionHandler) throws JSONException {
        org.json.JSONObject jsonObject;
        try {
            jsonObject = (org.json.JSONObject) arg;
            if (jsonObject.has("img")) {
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permissionName) {
                        String imgData = jsonObject.optString("img");
                        // Keeps the text after "base64,": "data:image/png;base64,<payload>"
                        // becomes "<payload>", and a bare payload is used unchanged.
                        String data = imgData.split("base64,").length > 1 ? jsonObject.optString("img").split("base64,")[1] : imgData;
                        byte[] result = Base64.decode(data, Base64.DEFAULT);
                        // decodeByteArray returns null when the bytes are not a decodable image;
                        // that null is passed to saveBitmapToAlbum as is.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                        FileUtils.saveBitmapToAlbum(activity, bitmap);
                        JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                        completionHandler.complete(createTaroSuccessJsonObject(resData));
                    }
                });
            } else {
                JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
                completionHandler.complete(createTaroFailJsonObject(resData));
            }
        } catch (Exception e) {
            JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(createTaroFailJsonObject(resData));
        }
    }

    //定位类
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        // Shared listener for the continuous client in requestRealTimeLocation. Each successful
        // fix completes activity.locationCompletionHandler again with longitude, latitude and
        // address, so the page receives repeated answers. A null location or a non-zero error code
        // is dropped without any answer.
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                if (location.getErrorCode() == 0) {
                    JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    resData.addProperty("longitude", location.getLongitude());
                    resData.addProperty("latitude", location.getLatitude());
                    // This listener reports getAddress as the address, while the one-shot listener
                    // in requestLocation reports road plus AOI name and adds country, province,
                    // city and subLocality.
                    resData.addProperty("address", location.getAddress());
                    activity.locationCompletionHandler.complete(createTaroSuccessJsonObject(resData));
                } else {
                    //定位失败
                    return;
                }
            } else {
                return;
            }
        }
    };

    /**
     * One-shot high-accuracy fix with reverse geocoding and mock locations refused. Success
     * reports coordinates, an address, country, province, city and district as subLocality. Any
     * failure reports longitude and latitude 0 inside a fail wrapper. Answers go to
     * activity.locationCompletionHandler, which getLocation or LocationReceiver must have set.
     */
    private void requestLocation() {
        AMapLocationClient mLocationClient = new AMapLocationClient(activity.getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A null location or a non-zero error code both take the failure branch, so the
                // inner check that follows always holds when reached.
                if (location != null && location.getErrorCode() == 0) {
                    if (location.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                        resData.addProperty("longitude", location.getLongitude());
                        resData.addProperty("latitude", location.getLatitude());
                        // Road and AOI name are joined with no separator: road "North Road" with
                        // AOI "East Park" gives "North RoadEast Park".
                        resData.addProperty("address", location.getRoad() + location.getAoiName());

                        resData.addProperty("country", location.getCountry());
                        resData.addProperty("province", location.getProvince());
                        resData.addProperty("city", location.getCity());
                        resData.addProperty("subLocality", location.getDistrict());

                        activity.locationCompletionHandler.complete(createTaroSuccessJsonObject(resData));
                    }
                } else {
                    //定位失败
                    JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror82), String.valueOf(JsonCode.FAIL.getCode()));
                    // Zero coordinates are sent on failure so the page still receives numeric
                    // fields.
                    resData.addProperty("longitude", 0);
                    resData.addProperty("latitude", 0);
                    activity.locationCompletionHandler.complete(createTaroFailJsonObject(resData));
                }
            }
        });

        //创建定位参数类
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回逆地理地址信息
        mLocationOption.setNeedAddress(true);
        // Only one fix is requested; contrast requestRealTimeLocation, which sets false for
        // continuous updates.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setMockEnable(false);//设置是否允许模拟位置
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Opens the gallery picker via openGallery(type) with no camera tile, between 1 and size
     * selections and 4 columns. The result returns to the activity under
     * PictureConfig.CHOOSE_REQUEST, not to this class.
     */
    private void pictureSelector(final int type, final int size) {
        PictureSelector.create(activity).openGallery(type).
                setImageEngine(GlideEngine.createGlideEngine()).
                isDisplayCamera(false).setMaxSelectNum(size).setMinSelectNum(1).setImageSpanCount(4).forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Receiver whose onReceive unregisters this same reference after GPS turns on and a one-shot
     * fix has been requested.
     */
    public LocationReceiver receiver;

    /**
     * The last GPS-enabled state seen by LocationReceiver; a broadcast does work only when the new
     * state differs from this value.
     */
    public boolean locationState = false;

    /**
     * Broadcast action that LocationReceiver compares against each received intent's action.
     */
    public String GPS_ACTION = "android.location.PROVIDERS_CHANGED";

    /**
     * Used by downloadFile to decide between opening an already present file and downloading it.
     */
    private Boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * The single continuous location client; requestRealTimeLocation stops and destroys the
     * previous one before storing a new one.
     */
    private AMapLocationClient realTimeLocationClient;

    /**
     * Starts continuous high-accuracy updates delivered to mLocationListener, replacing any
     * earlier continuous client.
     */
    private void requestRealTimeLocation() {
        // Tearing down the old client first keeps two continuous clients from completing the same
        // handler at once.
        if (realTimeLocationClient != null) {
            realTimeLocationClient.stopLocation();
            realTimeLocationClient.onDestroy();
        }
        AMapLocationClient mLocationClient = new AMapLocationClient(activity.getApplicationContext());
        realTimeLocationClient = mLocationClient;
        mLocationClient.setLocationListener(mLocationListener);
        //创建定位参数类
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回逆地理地址信息
        mLocationOption.setNeedAddress(true);
        // Continuous mode: each fix calls mLocationListener, which answers the page again every
        // time.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setMockEnable(false);//设置是否允许模拟位置
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // The new client is handed to the inherited releaseOnDestroy.
        releaseOnDestroy(mLocationClient);
    }

    private long authTime = 0;

    /**
     * 查询权限状态：2已授权，1曾被拒绝，0被拒绝且不再提醒或未知权限
     */
    private String requestPermission(String permission) {
        // Maps the page's code to one platform permission: "1" fine location, "2" camera, "3" read
        // storage, "4" write storage, "5" call phone. Any other code returns "0" without checking
        // anything. Example: code "2" on a device where camera was denied once gives rationale
        // true, so the result is "1".
        if (permission.equals("1")) {
            //检查权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                // 权限未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {
                    //返回true证明用户之前拒绝过
                    return "1";
                } else {
                    // A permission never requested before also lands here, because the rationale
                    // check stays false until the user has denied it once.
                    return "0";
                }
            } else {
                //已经授权
                return "2";
            }
        } else if (permission.equals("2")) {
            //检查权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA")
                    != PackageManager.PERMISSION_GRANTED) {
                // 权限未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.CAMERA")) {
                    //返回true证明用户之前拒绝过
                    return "1";
                } else {
                    return "0";
                }
            } else {
                //已经授权
                return "2";
            }
        } else if (permission.equals("3")) {
            //检查权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                // 读权限未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
                    //返回true证明用户之前拒绝过
                    return "1";
                } else {
                    return "0";
                }
            } else {
                //已经授权
                return "2";
            }
        } else if (permission.equals("4")) {
            //检查权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                // 写权限未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    //返回true证明用户之前拒绝过
                    return "1";
                } else {
                    return "0";
                }
            } else {
                //已经授权
                return "2";
            }
        } else if (permission.equals("5")) {
            //检查权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE")
                    != PackageManager.PERMISSION_GRANTED) {
                // 权限未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.CALL_PHONE")) {
                    //返回true证明用户之前拒绝过
                    return "1";
                } else {
                    return "0";
                }
            } else {
                //已经授权
                return "2";
            }
        } else {
            return "0";
        }
    }

    /**
     * At most one loading dialog. showLoading creates it only when this is null, and hideLoading
     * dismisses it and clears the field. Both touch it only on the UI thread.
     */
    private ZLoadingDialog progressDialog;

    /**
     * True from the start of sdkOneKeyInit until a token success, a token failure or the page is
     * quit. While it is true, oneKeylogin returns without starting another flow.
     */
    private boolean isAuthShowing = false;

    /**
     * Player owned by playSpeech. stopSpeech, closeSpeech and openSpeech stop it if playing,
     * release it and set the field to null, so each call site must re-check for null.
     */
    private MediaPlayer audioPlayer;


    /**
     * 判断canIUse某个API
     *
     * @param object
     * @return
     * @throws JSONException
     */
    @JavascriptInterface
    public String canIUse(Object object) throws JSONException {
        // The lookup key includes the colon, "api:", so a body that uses the key "api" takes the
        // missing-key failure. Only a getApiStatus result of 1 counts as usable. The answer is
        // returned synchronously as a string rather than through a handler.
        JSONObject json = (JSONObject) object;
        if (json.has("api:")) {
            // Any status other than 1, including unknown API names, gives the same failure as a
            // missing key.
            if (1 == APICanIUse.getApiStatus(json.optString("api:"))) {
                JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                        .getDefaultCxt().getResources().getString(R
                                .string.device_storagejsapi_keyerror7));
                return createTaroSuccessJsonObject(errMsgJsonobject).toString();
            } else {
                JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                        .getDefaultCxt().getResources().getString(R
                                .string.device_storagejsapi_keyerror8));
                return createTaroFailJsonObject(errMsgJsonobject).toString();
            }
        } else {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror8));
            return createTaroFailJsonObject(errMsgJsonobject).toString();
        }
    }

    /**
     * 检查版本更新
     *
     * @param object
     * @throws JSONException
     */
    @JavascriptInterface
    public void checkVersion(Object object, final CompletionHandler commonCompletionHandler)
            throws JSONException {
        // Four sources are tried in order: the pgy_is_update flag (remote lookup by appKey); an
        // iurl ending in "jsp" (remote lookup by that URL); a buildCode argument (no lookup); and
        // otherwise values already stored under versioncode and version. Each path answers with
        // update, remoteVersion, the local version name, downloadURL and content. update is "true"
        // only when fromNative is "true" and the remote code is greater than the installed
        // versionCode.
        try {
            final JSONObject jsonObject = (JSONObject) object;
            // The remote callbacks complete activity.commonCompletionHandler, so a later call that
            // replaces this field would receive these results.
            activity.commonCompletionHandler = commonCompletionHandler;
            // Checked first: when the flag is "1" the pgy lookup is used and the iurl and
            // buildCode paths are never tried.
            if ("1".equalsIgnoreCase(AppDistSPManager.getValue(String.class, "pgy_is_update"))) {
                //获取版本信息
                UpdateHelperDist.doPGYCheckAppInfo(jsonObject.optString("appKey"), activity,
                        new UpdateHelperDist.IUpdateInfoCallback() {
                            @Override
                            public void successInfo(String message) {
                                try {
                                    JSONObject resultObjectEnty = new JSONObject(message);
                                    JSONObject dataObj = resultObjectEnty.optJSONObject("data");
                                    // The internal build number is compared numerically; the
                                    // user-facing buildVersion is only reported.
                                    String buildVersionNo = dataObj.optString("buildVersionNo");      //内部版本
                                    String buildVersion = dataObj.optString("buildVersion");         //用户版本
                                    String downloadURL=dataObj.optString("downloadURL");
                                    String content = dataObj.optString("buildUpdateDescription");      //描述
                                    JsonObject dataJson = createJsonObject();
                                    dataJson.addProperty("code", Integer.valueOf(0));
                                    dataJson.addProperty("errMsg", AppDistSPManager
                                            .getDefaultCxt().getResources().getString(R
                                                    .string.result_dealSuc));
                                    String fromNative = jsonObject.optString("fromNative");
                                    // Example: fromNative "true", buildVersionNo "15" and
                                    // installed versionCode 12 give 15 > 12, so update is "true".
                                    // Equal codes, or fromNative absent or anything but "true",
                                    // give "false".
                                    if (jsonObject.has("fromNative") && !TextUtils.isEmpty(jsonObject.optString("fromNative")) && jsonObject.optString("fromNative").equals("true")) {
                                        if (NumberUtils.stringToInt(buildVersionNo) > VersionUtil
                                                .getVersionCode(activity)) {
                                            dataJson.addProperty("update","true");
                                        } else {
                                            dataJson.addProperty("update","false");
                                        }
                                    } else {
                                        dataJson.addProperty("update","false");
                                    }
                                    // Only one leading character is removed: "V2.3.1" becomes
                                    // "2.3.1", and "vv1" becomes "v1".
                                    if(buildVersion.startsWith("V") || buildVersion.startsWith("v")){
                                        buildVersion = buildVersion.substring(1);
                                    }
                                    dataJson.addProperty("remoteVersion", buildVersion);
                                    dataJson.addProperty("version", VersionUtil.getVersionName(activity));
                                    dataJson.addProperty("downloadURL",downloadURL);
                                    dataJson.addProperty("content", content);
                                    Log.i("taro.checkVersion", dataJson.toString());
                                    // Saved so that updataApp can fall back to this URL when it is
                                    // called with an empty iurl.
                                    AppDistSPManager.saveValue("pgy_update_url",downloadURL);
                                    activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(dataJson));
                                } catch (Exception e) {
                                    JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                                            .getDefaultCxt().getResources().getString(R
                                                    .string.device_storagejsapi_keyerror9),
                                            String.valueOf(JsonCode.FAIL.getCode()));
                                    activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                                }

                            }

                            @Override
                            public void failInfo() {
                                JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(
                                        AppDistSPManager.getDefaultCxt().getResources().getString
                                        (R.string.device_storagejsapi_keyerror9),
                                        String.valueOf(JsonCode.FAIL.getCode()));
                                activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                            }
                        });

                // Returns so the jsp and buildCode paths below are not also run.
                return;
            }
            // Only URLs ending exactly in "jsp" go to doCheckAppInfo; any other iurl falls through
            // to the buildCode or stored-value paths.
            if (jsonObject.has("iurl") && !TextUtils.isEmpty(jsonObject.optString("iurl")) &&
                    jsonObject.optString("iurl").endsWith("jsp")) {
                //获取版本信息
                UpdateHelperDist.doCheckAppInfo(jsonObject.optString("iurl"),
                        new UpdateHelperDist.IUpdateInfoCallback() {
                            @Override
                            public void successInfo(String message) {
                                try {
                                    JsonObject dataJson = createJsonObject();
                                    dataJson.addProperty("code", Integer.valueOf(0));
                                    dataJson.addProperty("errMsg", AppDistSPManager
                                            .getDefaultCxt().getResources().getString(R
                                                    .string.result_dealSuc));
                                    // This callback ignores message and reads versioncode and
                                    // version from AppDistSPManager, so the answer reflects
                                    // whatever is stored there when successInfo runs.
                                    String versioncode = AppDistSPManager.getValue(String.class, "versioncode");
                                    String fromNative = jsonObject.optString("fromNative");
                                    if (jsonObject.has("fromNative") && !TextUtils
                                            .isEmpty(jsonObject.optString("fromNative")) && jsonObject
                                            .optString("fromNative").equals("true")) {

                                        if (NumberUtils.stringToInt(versioncode) > VersionUtil
                                                .getVersionCode(activity)) {
                                            dataJson.addProperty("update","true");
                                        } else {
                                            dataJson.addProperty("update","false");
                                        }
                                    } else {
                                        dataJson.addProperty("update","false");
                                    }
                                    // Same single-character V/v strip as the pgy path; a null
                                    // stored value makes startsWith throw, which lands in the
                                    // catch below with keyerror9.
                                    String buildVersion = AppDistSPManager.getValue(String.class, "version");
                                    //去掉版本号中的V
                                    if(buildVersion.startsWith("V") || buildVersion.startsWith("v")){
                                        buildVersion = buildVersion.substring(1);
                                    }
                                    dataJson.addProperty("remoteVersion", buildVersion);
                                    dataJson.addProperty("version", VersionUtil.getVersionName(activity));
                                    // The download URL is the fixed constant, and content is
                                    // empty, because these paths have no release notes.
                                    dataJson.addProperty("downloadURL",CommonConstants.WEB_UPDATE_APK_URL);
                                    dataJson.addProperty("content", "");
                                    Log.i("taro.checkVersion", dataJson.toString());
                                    activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(dataJson));
                                } catch (Exception e) {
                                    JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                                            .getDefaultCxt().getResources().getString(R
                                                    .string.device_storagejsapi_keyerror9),
                                            String.valueOf(JsonCode.FAIL.getCode()));
                                    activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                                }

                            }

                            @Override
                            public void failInfo() {
                                JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(
                                        AppDistSPManager.getDefaultCxt().getResources().getString
                                                (R.string.device_storagejsapi_keyerror9),
                                        String.valueOf(JsonCode.FAIL.getCode()));
                                activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                            }
                        });
            } else {
                /**
                 * 若参数为buildCode和buildVersion，直接根据参数初始化并回调。
                 */
                if (jsonObject.has("buildCode") && !TextUtils.isEmpty(jsonObject.optString("buildCode"))) {
                    // No lookup: buildCode and buildVersion come from the call itself. Without a
                    // network connection update is forced to "false" even when buildCode is
                    // higher.
                    try {
                        JsonObject dataJson = createJsonObject();
                        dataJson.addProperty("code", Integer.valueOf(0));
                        dataJson.addProperty("errMsg", AppDistSPManager
                                .getDefaultCxt().getResources().getString(R
                                        .string.result_dealSuc));
                        String fromNative = jsonObject.optString("fromNative");
                        if (jsonObject.has("fromNative") && !TextUtils
                                .isEmpty(jsonObject.optString("fromNative")) && jsonObject
                                .optString("fromNative").equals("true")) {
                            // The network check exists only on this path; the stored-value path
                            // compares codes regardless of connectivity.
                            if (!NetWorkUtils.isNetworkConnected(activity)) {
                                dataJson.addProperty("update","false");
                            } else {
                                if (NumberUtils.stringToInt(jsonObject.optString("buildCode")) >
                                        VersionUtil.getVersionCode(activity)) {
                                    dataJson.addProperty("update","true");
                                } else {
                                    dataJson.addProperty("update","false");
                                }
                            }
                        } else {
                            dataJson.addProperty("update","false");
                        }
                        // buildVersion is reported exactly as given; unlike the other paths, a
                        // leading V is not stripped here.
                        dataJson.addProperty("remoteVersion", jsonObject.optString("buildVersion"));
                        dataJson.addProperty("version", VersionUtil.getVersionName(activity));
                        dataJson.addProperty("downloadURL",CommonConstants.WEB_UPDATE_APK_URL);
                        dataJson.addProperty("content", "");
                        Log.i("taro.checkVersion", dataJson.toString());
                        activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(dataJson));
                    } catch (Exception e) {
                        JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                                .getDefaultCxt().getResources().getString(R
                                        .string.device_storagejsapi_keyerror9),
                                String.valueOf(JsonCode.FAIL.getCode()));
                        activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                    }
                } else {
                    // Fallback when neither iurl ending in jsp nor buildCode is given: the
                    // comparison uses the versioncode already stored, with no network call.
                    JsonObject dataJson = createJsonObject();
                    dataJson.addProperty("code", Integer.valueOf(0));
                    dataJson.addProperty("errMsg", AppDistSPManager
                            .getDefaultCxt().getResources().getString(R
                                    .string.result_dealSuc));
                    // A missing or non-numeric stored code is handled by NumberUtils.stringToInt,
                    // and its result is what gets compared with the installed code.
                    String versioncode = AppDistSPManager.getValue(String.class, "versioncode");
                    String fromNative = jsonObject.optString("fromNative");
                    if (jsonObject.has("fromNative") && !TextUtils.isEmpty(jsonObject.optString("fromNative")) && jsonObject.optString("fromNative").equals("true")) {
                        if (NumberUtils.stringToInt(versioncode) > VersionUtil.getVersionCode(activity)) {
                            dataJson.addProperty("update","true");
                        } else {
                            dataJson.addProperty("update","false");
                        }
                    } else {
                        dataJson.addProperty("update","false");
                    }
                    String buildVersion = AppDistSPManager.getValue(String.class, "version");
                    //去掉版本号中的V
                    if(buildVersion.startsWith("V") || buildVersion.startsWith("v")){
                        buildVersion = buildVersion.substring(1);
                    }
                    dataJson.addProperty("remoteVersion", buildVersion);
                    dataJson.addProperty("version", VersionUtil.getVersionName(activity));
                    dataJson.addProperty("downloadURL",CommonConstants.WEB_UPDATE_APK_URL);
                    dataJson.addProperty("content", "");
                    Log.i("taro.checkVersion", dataJson.toString());
                    // Answers through the handler parameter, which at this point is the same
                    // object as activity.commonCompletionHandler.
                    commonCompletionHandler.complete(createTaroSuccessJsonObject(dataJson));
                }
            }

        } catch (Exception e) {
            JsonObject json = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror9),
                    String.valueOf(JsonCode.FAIL.getCode()));
            commonCompletionHandler.complete(createTaroFailJsonObject(json));
        }
    }

    /**
     * Stores the handler on the activity and hands both to MediaUtil.chooseImg, which owns parsing
     * and answering.
     */
    @JavascriptInterface
    public void chooseImage(Object object, final CompletionHandler commonCompletionHandler)
            throws JSONException {
        activity.commonCompletionHandler = commonCompletionHandler;
        // The raw argument is passed through uncast; MediaUtil interprets it.
        MediaUtil.chooseImg(activity, object, commonCompletionHandler);
    }

    /**
     * 图片选择器
     *
     * @param object
     * @param commonCompletionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void chooseVideo(Object object, final CompletionHandler commonCompletionHandler)
            throws JSONException {
        // The page's type counts from 0 and is shifted by 1 before use. Page type 2 becomes 3 and
        // opens FilePickerActivity; any other value is passed to openGallery as typeFinal.
        // Successful picks do not come back through this method; only a missing type is answered
        // here.
        final JSONObject json = (JSONObject) object;
        activity.commonCompletionHandler = commonCompletionHandler;

        if (json.has("type")) {
            // getInt throws JSONException for a non-numeric type, and that exception leaves the
            // method without any answer.
            final int typeFinal = json.getInt("type") + 1; //前台传回的类型从0开始，加1
            int maxTemp = 5; //默认最大5张
            if (json.has("maxNum")) {
                maxTemp = json.getInt("maxNum");
                // The count is capped but not raised: maxNum 9 becomes 5, 0 stays 0, and no maxNum
                // keeps the default 5.
                if (maxTemp > 5) {
                    maxTemp = 5;
                }
            }

            //文件选择
            if (typeFinal == 3) {
                // Copied into an effectively final local so the anonymous listener can read it.
                final int maxNumFinal = maxTemp;
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        Intent intentFile = new Intent(activity,
                                FilePickerActivity.class);
                        // The limit travels as a string extra; the activity result comes back
                        // under request code 234.
                        intentFile.putExtra("CUSTOM_MAX_COUNT", String.valueOf(maxNumFinal));

                        activity.startActivityForResult(intentFile, 234);
                    }
                });
            }
            //相机和相册
            else {
                final int maxNumFinal = maxTemp;
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // typeFinal is passed through as the media type that pictureSelector gives
                        // to openGallery.
                        pictureSelector(typeFinal, maxNumFinal);
                    }
                });
            }
        } else {
            JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(
                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror77), String.valueOf(JsonCode.FAIL
                    .getCode()));
            commonCompletionHandler.complete(createTaroFailJsonObject(jsonObject));
        }
    }


    /**
     * Empties pushAppinfo, the value getLoginInfo parses. A later getLoginInfo then fails to parse
     * "" as an object, swallows that, and answers success without an info field.
     */
    @JavascriptInterface
    public void clearLoginInfo(Object object, CompletionHandler completionHandler) throws
            JSONException {
        try {
            JSONObject jsonObject = (JSONObject) object;
            // Only pushAppinfo is cleared; pushAppName and other stored login keys are left in
            // place.
            AppDistSPManager.saveValue("pushAppinfo", "");
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } catch (Exception e) {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }

    /**
     * 清除本地数据缓存
     *
     * @param object
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void clearStorage(Object object, CompletionHandler completionHandler) throws
            JSONException {
        // Wipes every key in the SPName file, not only keys set through setStorage. The body
        // carries no explicit code, unlike clearStorageSync.
        try {
            JSONObject jsonObject = (JSONObject) object;
            // MODE_PRIVATE is the same file and mode the other storage methods open.
            SharedPreferences preferences = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            // commit writes synchronously, so the clear is on disk before the page receives its
            // answer.
            editor.commit();
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror31));
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } catch (Exception e) {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror32));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }

    /**
     * 清除本地数据缓存
     *
     * @param object
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void clearStorageSync(Object object, CompletionHandler completionHandler) throws
            JSONException {
        // Same wipe as clearStorage, but the body carries explicit SUCCESS or FAIL codes. Despite
        // the name, it still answers through the handler instead of returning a value.
        try {
            JSONObject jsonObject = (JSONObject) object;
            SharedPreferences preferences = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            // Success and failure messages are the same resources as clearStorage's; only the code
            // argument differs.
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror31), String.valueOf(JsonCode
                    .SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } catch (Exception e) {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror32), String.valueOf(JsonCode
                    .FAIL.getCode()));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }


    /**
     * 关闭语音：停止前台服务并释放播放器
     *
     * @param object
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void closeSpeech(Object object, CompletionHandler completionHandler) throws
            JSONException {
        // Turns speech off in three steps: sets the stored flag that getSpeechStatus reports,
        // stops the foreground service, and releases any player left by playSpeech.
        try {
            // Saved before stopping the service, so getSpeechStatus reports "0" even if a later
            // step throws.
            AppDistSPManager.saveValue("isOpenSpeech", "0");
            Intent serviceIntent = new Intent(activity, ForegroundService.class);
            // stopService on a service that is not running simply returns false, so this is safe
            // to call repeatedly.
            activity.stopService(serviceIntent);
            // stop only while playing, release in every case, then null the field so the next
            // playSpeech or stopSpeech sees no player.
            if (null != audioPlayer) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.release();
                audioPlayer = null;
            }
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } catch (Exception e) {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }

    /**
     * 压缩图片接口，得到一个压缩文件
     *
     * @param object
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void compressImage(Object object, CompletionHandler completionHandler) throws
            JSONException {
        // Only src is required. quality is read with optString, which yields "" when absent, so
        // the helper then uses 100. Success is reported with the path the helper returns.
        JSONObject json = (JSONObject) object;
        if (json.has("src")) {
            // On a write failure the helper returns the source path, and that path is what is
            // reported as tempFilePath.
            String compressImagePath = compressImage(json.optString("src"), json.optString
                    ("quality"));
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror74), String.valueOf(JsonCode
                    .SUCCESS.getCode()));
            // The output is cacheDir/compress/<source file name>, so two sources with the same
            // file name in different folders write to the same output file.
            errMsgJsonobject.addProperty("tempFilePath", compressImagePath);
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } else {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror75), String.valueOf(JsonCode.FAIL
                    .getCode()));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }

    /**
     * 下载文件
     * @Obj  taroParams
     * {mineType:"",// 文件类型[pdf,image/gif,mp4,....]
     *  title:"", //文件名称 有后缀
     *  api-key:""   下载时作为header参数apikey传递
     *   url:"",// 下载链接
     *   autoOpen:false或者true //下载完成后自动打开文件  默认值：true
     * }
     * @param completionHandler JS回调
     */
    @JavascriptInterface
    public void downloadFile(Object taroParams, CompletionHandler completionHandler) throws JSONException {
        // Resolves a file name and extension, builds a target path under external storage in a
        // folder named after the app, and refuses paths that leave that folder. It then opens an
        // already present file at once, or downloads the file after storage permission through
        // DownloadTaroDistHelper. A missing url answers with keyerror24.
        JsonObject object = createJsonObject();
        JSONObject jsonObject = (JSONObject) taroParams;
        String mimeType = "";
        String title = "";
        // The key is spelled "mineType" in the page's protocol, so "mimeType" is not read.
        if (jsonObject.has("mineType")) {
            mimeType = jsonObject.getString("mineType");
        }
        if (jsonObject.has("title")) {
            title = jsonObject.getString("title");
        }
        if (jsonObject.has("url")) {
            String url = jsonObject.getString("url");
            // autoOpen defaults to true and is only forwarded to the downloader; an already
            // present file is opened regardless.
            Boolean autoOpen = true;
            if (jsonObject.has("autoOpen")) {
                autoOpen = jsonObject.getBoolean("autoOpen");
            }

            // apikey defaults to "", which getFileName and the downloader both receive;
            // getFileName adds the header only when it is non-empty.
            String apikey = "";
            if (jsonObject.has("api-key")) {
                apikey = jsonObject.getString("api-key");
            }

            //处理文件后缀名,//1、没有传后缀  2、判断是否有后缀名默认值  3、http网址解析判断后缀
            if (StringUtils.isEmpty(title)) {
                // getFileName performs a blocking HTTP GET and returns null on failure, which is
                // turned into "" so the checks below never meet a null title.
                title = getFileName(url, apikey);
                if (title == null) {
                    title = "";
                }
            }
            if (StringUtils.isEmpty(mimeType)) {
                if (!StringUtils.isEmpty(url)) {
                    try {
                        mimeType = MimeTypeMap.
                                getFileExtensionFromUrl(url);
                        // When the URL gives no extension, the title's second dot-separated part
                        // is used instead: "report.pdf" gives "pdf", but "a.b.pdf" gives "b".
                        if (StringUtils.isEmpty(mimeType) && !StringUtils.isEmpty(title) && title.contains(".") && title.split("\\.").length > 1) {
                            // The catch below repeats the same title fallback when MimeTypeMap
                            // throws.
                            mimeType = title.split("\\.")[1];
                        }
                    } catch (Exception e) {
                        if (!StringUtils.isEmpty(title) && title.contains(".") && title.split("\\.").length > 1) {
                            mimeType = title.split("\\.")[1];
                        }
                    }
                } else {
                    if (!StringUtils.isEmpty(title) && title.contains(".") && title.split("\\.").length > 1) {
                        mimeType = title.split("\\.")[1];
                    }
                }
            }
            String suffix = "";//文件后缀名
            // A value containing "/" keeps the text from the last slash on; a plain extension such
            // as "pdf" is used unchanged.
            if (!StringUtils.isEmpty(mimeType)) {
                if (mimeType.contains("/")) {
                    suffix = mimeType.substring(mimeType.lastIndexOf("/")).toLowerCase();
                } else {
                    suffix = mimeType;
                }
            }
            //手动匹配后缀名
            if (!StringUtils.isEmpty(title) && title.contains(".") && title.split("\\.").length > 1) {
                // Keeps the text before the first dot and appends the suffix: title "report.doc"
                // with mimeType "pdf" becomes "report.pdf".
                title = title.split("\\.")[0] + "." + suffix;
            } else if (!StringUtils.isEmpty(url) && title.contains("/") && title.split("/").length > 1) {
                String[] urlTitle = url.split("/");
                title = urlTitle[urlTitle.length - 1] + "." + suffix;
            }

            // The folder is the app name directly under external storage, and the same folder is
            // rebuilt on the next line for the containment check.
            String localFilePath = Environment.getExternalStorageDirectory() + "/" + AppDistUtils.getAppName() + "/" + title;
            File downloadDir = new File(Environment.getExternalStorageDirectory() + "/" + AppDistUtils.getAppName());
            // Blocks names that escape the folder: a title of "../x" canonicalises outside it, and
            // an empty title makes the path the folder itself. Both fail with result_dealDif
            // before anything is written.
            if (!isInsideFolder(downloadDir, new File(localFilePath))) {
                JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                        AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif),
                        String.valueOf(JsonCode.FAIL.getCode()));
                completionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                return;
            }
            // An existing file at the target path is never downloaded again; it is reported and
            // opened.
            if (isFileExist(localFilePath)) {
                File file = new File(localFilePath);//相应文件路径
                object.addProperty("filePath", localFilePath);
                // The answer here is a bare object with only filePath, not a success wrapper, and
                // it is sent before the viewer is launched.
                completionHandler.complete(object);
                //获取系统版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0
                    try {
                        // From Android N on, a file URI shared with another app throws
                        // FileUriExposedException, so a content URI from FileProvider is used
                        // instead. The authority APPLICATION_ID + ".provider" must match the
                        // provider declared by the app.
                        Uri uri = FileProvider.getUriForFile(activity, CommonConstants.APPLICATION_ID + ".provider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The read grant lets the viewer open the content URI; without it the
                        // viewer cannot read the file.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标文件临时授权
                        intent.setDataAndType(uri, MIMETypeUtil.getMIMEType(file));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showCenterToastDist(R.string.progress_loading_result);
                        e.getMessage();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Before N the raw file URI is used, with a new-task flag on the intent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, MIMETypeUtil.getMIMEType(file));
                        intent.setData(uri);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showCenterToastDist(R.string.progress_loading_result);
                        e.getMessage();
                    }

                }
            } else {
                // Copied into effectively final locals so the anonymous grant listener can capture
                // them.
                String fileName = title;
                String efsApiKey = apikey;
                Boolean autoOpenFinal = autoOpen;
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // The handler is passed on, so this branch sends no answer from here;
                        // DownloadTaroDistHelper is given the handler and the resolved path.
                        DownloadTaroDistHelper.download(activity, url, fileName, localFilePath, efsApiKey, autoOpenFinal, completionHandler);
                    }
                });
            }
        } else {

            // Only a missing url key reaches this failure; an empty url string goes through the
            // name resolution above.
            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror24),
                    String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
        }

    }


    /**
     * 横屏竖屏切换
     */
    @JavascriptInterface
    public void fullScreenToggle(final Object params, final CompletionHandler completionHandler) throws JSONException {
        // Flips between portrait and landscape based on the current configuration. Going to
        // landscape removes webview margins, sets FLAG_LAYOUT_NO_LIMITS and forces landscape.
        // Going back clears the flag, recolours the status bar and forces portrait. With hander
        // "no" nothing happens and no answer is sent.
        try {
            JSONObject taroParamsJson = (JSONObject) params;
            //hander为no时不处理
            if (!taroParamsJson.has("hander") || !taroParamsJson.optString("hander").equalsIgnoreCase("no")) {
                // Window flags and requested orientation are changed on the UI thread, and the
                // answer is sent from inside the same runnable after the change.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        // The decision reads the orientation at the moment the runnable runs, so
                        // two quick calls toggle twice.
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            layoutParams.setMargins(0, 0, 0, 0);
                            activity.flWebview.setLayoutParams(layoutParams);
                            // Lets the layout extend under system bars while in landscape; the
                            // portrait branch clears it again.
                            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.home_color));
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        // The success answer is sent from inside the runnable, after the
                        // orientation request.
                        JsonObject jo = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                        completionHandler.complete(createTaroSuccessJsonObject(jo));
                    }
                });
            }
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif),
                    String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }


    /**
     * 获取当前设备的deviceToken
     */
    @JavascriptInterface
    public void getDeviceToken(Object taroParams, final CompletionHandler completionHandler) throws JSONException {
        // Answers with the value stored under deviceToken; deviceType is always "android". A token
        // never stored is reported as whatever AppDistSPManager returns for a missing key.
        try {
            JsonObject data = createJsonObject();
            // The token is read from storage at call time; this method does not request a new one.
            data.addProperty("deviceToken", AppDistSPManager.getValue(String.class, "deviceToken"));
            data.addProperty("deviceType", "android");
            data.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror13));
            data.addProperty("code", 0);
            Log.i("taro.getDeviceToken", data.toString());
            completionHandler.complete(createTaroSuccessJsonObject(data));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror14),
                    String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }


    //获取本地配置的地址
    @JavascriptInterface
    public void getDomain(Object taroParams, final CompletionHandler completionHandler) throws JSONException {
        // Copies each entry of CommonConstants.DIST_URL_MAP into the body beside code and errMsg.
        try {
            JsonObject data = createJsonObject();
            data.addProperty("code", 0);
            data.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc));
            // addProperty replaces existing members, so a map key named "code" or "errMsg" would
            // overwrite those two fields.
            for (String key : CommonConstants.DIST_URL_MAP.keySet()) {
                data.addProperty(key, CommonConstants.DIST_URL_MAP.get(key));
            }


            Log.i("taro.getDomain", data.toString());
            completionHandler.complete(createTaroSuccessJsonObject(data));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror12),
                    String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }


    /**
     * 判断文件是否位于指定目录之下
     */
    private static boolean isInsideFolder(File baseDir, File target) {
        // Compares canonical paths, so ".", ".." and symbolic links are resolved before the prefix
        // test. An IOException while resolving counts as outside.
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator keeps a sibling from matching: "/sdcard/App2/x" does not
            // start with "/sdcard/App/".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // The length test excludes the folder itself: target "/sdcard/App" against prefix
            // "/sdcard/App/" is rejected.
            return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
        } catch (IOException e) {
            // Treating an unresolvable path as outside makes downloadFile fail closed.
            return false;
        }
    }

    /**
     * 根据url获取文件名称
     */
    public String getFileName(String url, String key) {
        String filename = null;
        if (!TextUtils.isEmpty(url)) {

            OkHttpClient client = new OkHttpClient();
            try {

                Request.Builder headerBuilder = new Request.Builder();
                // The token header is always added, so a logged-in current user with user details
                // is a precondition.
                headerBuilder.addHeader("X-Access-Token",
                        CurrentUserDist.getCurrentUser().getUserDetails().getToken());

                Request.Builder builder = headerBuilder.url(url);
                builder.addHeader("Accept", "application/json");

                builder.get();
                // key must be non-null; downloadFile supplies "" when the page sends no api-key,
                // and the header is added only when key is non-empty.
                if (!key.isEmpty()) {
                    builder.addHeader("apikey", key);
                }

                Request request = builder.build();
                Call call = client.newCall(request);
                // execute blocks until response headers arrive; the body is never read.
                Response r = call.execute();
                // Response.request() is the request that produced this response, which is the
                // final hop when redirects were followed.
                HttpUrl httpUrl = r.request().url();
                if (httpUrl != null) {
                    String absUrl = r.request().url().toString();
                    // Everything after the last slash is kept, including any query string:
                    // ".../report.pdf?x=1" gives "report.pdf?x=1".
                    filename = absUrl.substring(absUrl.lastIndexOf("/") + 1);
                }
                // Closing releases the connection, since the body is never consumed.
                r.close();

            } catch (IOException e) {
            }
        }
        return filename;
    }





    /**
     * 获取H5的版本号
     */
    @JavascriptInterface
    public String getH5version(Object taroParams) throws JSONException {
        // Returns the stored dist_lastVersion synchronously as a string. Even the failure answer
        // carries the stored version, with code 1.
        try {
            JSONObject taroParamsJson = (JSONObject) taroParams;
            JsonObject data = createJsonObject();
            data.addProperty("code", 0);
            data.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc));
            data.addProperty("version", AppDistSPManager.getValue(String.class, "dist_lastVersion"));
            return createTaroSuccessJsonObject(data).toString();
        } catch (Exception e) {
            JsonObject data = createJsonObject();
            data.addProperty("code", 1);
            data.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror11));
            // The version is read again inside the catch, so the page sees the same version on
            // both paths.
            data.addProperty("version", AppDistSPManager.getValue(String.class, "dist_lastVersion"));

            return createTaroFailJsonObject(data).toString();
        }
    }

    /**
     * 获取位置
     */
    @JavascriptInterface
    public void getLocation(Object params, CompletionHandler completionHandler) throws JSONException {
        //位置加入到APP activity中
        activity.locationCompletionHandler = completionHandler;
        //先在本地获取是否已经同意隐私政策
        String isAgreeYSStr = AppDistSPManager.getValue(String.class, "isAgreeYS");
        // Answers go to activity.locationCompletionHandler, which was set just above to the
        // handler passed in. Nothing else happens until the stored privacy flag isAgreeYS equals
        // "1".
        if (!StringUtils.equals(isAgreeYSStr, "1") ) {//未同意隐私协议
            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror35),
                    String.valueOf(JsonCode.FAIL.getCode()));
            errObject.addProperty("type","1");
            activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
            return;
        }

        // A non-empty login_suc marks a logged-in user; without it the call fails with
        // result_dealDif.
        if (!StringUtils.isEmpty(AppDistSPManager.getValue(String.class, "login_suc"))) {//已经登录

            //根据OpenLocation判断获取方式
            JSONObject jsonObject = (JSONObject) params;
            // OpenLocation "1" leads to a one-shot requestLocation after permission is granted.
            // "2" leads to continuous requestRealTimeLocation. Any other value, or none, fails.
            if (jsonObject.has("OpenLocation") && jsonObject.getString("OpenLocation").equals("1")) {//一直获取   后台获取
                boolean showAlert = true;
                // hideAlert "1" asks PermissionMgr not to show its explanation; any other value
                // keeps it.
                if (jsonObject.has("hideAlert") && jsonObject.getString("hideAlert").equals("1")) {
                    showAlert = false;
                }
                JSONArray permissiones;
                // When judgeIsOnline is false, the page must send a permissions array, which is
                // handed to PermissionMgr. When it is true, the fixed code "1" is used instead.
                if (!PermissionUtils.judgeIsOnline()) {//非在线实时APP  一直获取
                    if (!jsonObject.has("permissions")) {
                        JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78),
                                String.valueOf(JsonCode.FAIL.getCode()));
                        errObject.addProperty("type","1");
                        activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        return;
                    }
                    // getJSONArray throws JSONException when the value is not an array, which
                    // leaves the method without an answer.
                    permissiones = jsonObject.getJSONArray("permissions");
                    if (null == permissiones) {
                        JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78),
                                String.valueOf(JsonCode.FAIL.getCode()));
                        errObject.addProperty("type","1");
                        activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        return;
                    }
                    //获取权限
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            Intent mIntent = new Intent();
                            mIntent.setClass(activity, LocationForcegroundService.class);
                            // The fix is requested only after the grant callback; the answer comes
                            // from requestLocation's listener.
                            requestLocation();
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String status, String permission, String showTip) {
                            // Denial answers with PermissionMgr's status, denied permission and
                            // tip strings in the body.
                            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                    String.valueOf(JsonCode.FAIL.getCode()), status, permission, showTip);
                            activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        }
                    }, showAlert, permissiones);
                } else {//在线实时APP 一直获取
                    //获取权限
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            Intent mIntent = new Intent();
                            mIntent.setClass(activity, LocationForcegroundService.class);
                            // Same one-shot request as the branch above; only the permission
                            // source differs.
                            requestLocation();
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String status, String permission, String showTip) {
                            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                    String.valueOf(JsonCode.FAIL.getCode()), status, permission, showTip);
                            activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        }
                    }, showAlert, "1");
                }
            } else if (jsonObject.has("OpenLocation") && jsonObject.getString("OpenLocation").equals("2")) {//仅在前台获取位置
                // Same hideAlert handling as the OpenLocation "1" branch.
                boolean showAlert = true;
                if (jsonObject.has("hideAlert") && jsonObject.getString("hideAlert").equals("1")) {
                    showAlert = false;
                }
                JSONArray permissiones;
                // Same split as above: when judgeIsOnline is false the page-supplied permissions
                // are required, otherwise the fixed code "1" is used.
                if (!PermissionUtils.judgeIsOnline()) {//非在线实时APP
                    if (!jsonObject.has("permissions")) {
                        JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78),
                                String.valueOf(JsonCode.FAIL.getCode()));
                        errObject.addProperty("type","1");
                        activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        return;
                    }
                    // Unlike the "1" branch, no null check follows here before the array is used.
                    permissiones = jsonObject.getJSONArray("permissions");
                    //获取权限
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            Intent mIntent = new Intent();
                            mIntent.setClass(activity, LocationForcegroundService.class);
                            // Continuous updates start, so the page receives repeated answers
                            // through mLocationListener until the client is replaced.
                            requestRealTimeLocation();
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String status, String permission, String showTip) {
                            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                    String.valueOf(JsonCode.FAIL.getCode()), status, permission, showTip);
                            activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        }
                    }, showAlert, permissiones);
                } else {//在线实时APP  在前台获取地位信息
                    //获取权限
                    boolean finalShowAlert = showAlert;
                    // In this branch the permission request itself is posted to the UI thread;
                    // finalShowAlert is the effectively final copy the runnable needs.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                                @Override
                                public void permissionHasGranted(String permission) {
                                    Intent mIntent = new Intent();
                                    mIntent.setClass(activity, LocationForcegroundService.class);
                                    requestRealTimeLocation();
                                }
                            }, new PermissionMgr.MultiPermissionDeniedListener() {
                                @Override
                                public void permissionHasDenied(String status, String permission, String showTip) {
                                    JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                            String.valueOf(JsonCode.FAIL.getCode()), status, permission, showTip);
                                    activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                                }
                            }, finalShowAlert, "1");
                        }
                    });
                }

            } else {
                // Answers through the handler parameter, which is the same object as
                // activity.locationCompletionHandler, using createErrorJsonObject rather than the
                // fail wrapper.
                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror80)));
                return;
            }
        } else {
            // Reached when login_suc is empty.
            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif),
                    String.valueOf(JsonCode.FAIL.getCode()));
            activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
        }

    }


    /**
     * H5获取原生登录用户的信息
     */
    @JavascriptInterface
    public String getLoginInfo(Object taroParams) throws JSONException {
        // Returns synchronously a success body with info parsed from pushAppinfo, the value
        // pushApp stores. If that value is empty or not a JSON object, the inner catch drops info
        // and success is still returned.
        try {
            JSONObject jsonObject = (JSONObject) taroParams;
            JsonObject object = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc),String.valueOf(JsonCode.SUCCESS.getCode()));
            //获取其他信息头
            try {
                // JsonParser turns "" into JsonNull, and getAsJsonObject then throws, so a cleared
                // login leaves out info instead of failing the call.
                object.add("info",new JsonParser().parse( AppDistSPManager.getValue(String.class,"pushAppinfo")).getAsJsonObject());
            }catch (Exception e){
                e.toString();
            }
            return createTaroSuccessJsonObject(object).toString();
        } catch (Exception e) {

            return createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif),
                    String.valueOf(JsonCode.FAIL.getCode()))).toString();
        }
    }


    /**
     * 检测移动流量的开关
     */
    public boolean getMobileDataState(Context context) {
        // Looks up TelephonyManager's getDataEnabled by reflection and returns its value. Any
        // failure, including a missing method or a security exception, returns false.
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod throws NoSuchMethodException instead of returning null, so a
            // missing method reaches the catch rather than the null check.
            Method getMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled");

            if (null != getMobileDataEnabledMethod) {
                boolean mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
                return mobileDataEnabled;
            }
        } catch (Exception ex) {

        }

        // False stands for both "mobile data off" and "state could not be read".
        return false;
    }

    @JavascriptInterface
    public void getNetworkType(Object object, final CompletionHandler completionHandler) throws JSONException {
        try {
            // NetWorkUtils codes 4, 3, 2 and 1 map to "4g", "3g", "2g" and "wifi"; every other
            // code, including 0, maps to "none".
            int nettype = NetWorkUtils.getNetWorkType(activity);
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                    .device_storagejsapi_keyerror66));
            // The same mapping is repeated in onNetworkStatusChange; both must change together to
            // keep the page's values consistent.
            if (4 == nettype) {
                result.addProperty("networkType", "4g");
            } else if (3 == nettype) {
                result.addProperty("networkType", "3g");
            } else if (2 == nettype) {
                result.addProperty("networkType", "2g");
            } else if (1 == nettype) {
                result.addProperty("networkType", "wifi");
            } else {
                result.addProperty("networkType", "none");
            }
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror67))));
        }
    }

    @JavascriptInterface
    public void getRingerMode(Object object, final CompletionHandler completionHandler) throws JSONException {
        try {
            // Despite the name, this reports the music stream volume rather than the ringer mode:
            // volume 0 gives "0" and any other volume gives "1".
            String audioMode = "1";
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int v = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A device in silent ringer mode but with music volume above 0 still reports "1".
            if (v == 0) {
                audioMode = "0";
            }
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            result.addProperty("audioMode", audioMode);
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .result_dealDif),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }

    @JavascriptInterface
    public void getSpeechStatus(Object object, final CompletionHandler completionHandler) throws JSONException {
        try {
            // Reports the stored isOpenSpeech flag: "1" after openSpeech, "0" after closeSpeech,
            // and whatever AppDistSPManager returns before either has run.
            String speechStatus = AppDistSPManager.getValue(String.class, "isOpenSpeech");
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            result.addProperty("speechStatus", speechStatus);
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .result_dealDif),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }

    @JavascriptInterface
    public void getStorage(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Reads one string from the SPName file. A key never stored yields "", the same as a
        // stored empty string.
        JSONObject params = (JSONObject) object;
        if (params.has("key")) {
            String key = params.optString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            // getString throws ClassCastException if the key holds a non-string value; setStorage
            // only ever writes strings to this file.
            result.addProperty("data", sp.getString(key, ""));
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } else {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror2),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void getStorageSync(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Identical to getStorage, including the asynchronous answer through the handler.
        JSONObject params = (JSONObject) object;
        if (params.has("key")) {
            String key = params.optString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            result.addProperty("data", sp.getString(key, ""));
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } else {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror2),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void getSystemInfo(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Answers with device, screen and app details only after the privacy flag isAgreeYS equals
        // "1"; otherwise it fails with keyerror16.
        String isAgreeYS = AppDistSPManager.getValue(String.class, "isAgreeYS");
        if (StringUtils.equals(isAgreeYS, "1")) {
            try {
                final JsonObject system = createJsonObject();
                system.addProperty("brand", Build.BRAND);
                system.addProperty("model", Build.MODEL);
                // Physical pixel sizes from getScreenRealSize; the status bar height below is
                // converted to dp, but these are not.
                system.addProperty("screenWidth", CommonDistUtils.getScreenRealSize(activity).x);
                system.addProperty("screenHeight", CommonDistUtils.getScreenRealSize(activity).y);
                // Example: a 72 px status bar on a density-3 screen is reported as 24.
                system.addProperty("statusBarHeight", ScreenUtils.px2dip(activity, CommonDistUtils.getStatusBarHeight()));
                system.addProperty("navigationBarHeight", CommonDistUtils.getNavigationBarHeight(activity));
                system.addProperty("Appcode", CommonConstants.APP_CODE);
                system.addProperty("bangSceen", "0");
                if (NotchInScreenUtils.hasNotchInScreen(activity)) {
                    system.addProperty("bangSceen", "1");
                }
                // deviceID is added only inside the grant callback, and the denial listener adds
                // nothing. The field is therefore present only if the grant callback runs before
                // the answer below is sent.
                PermissionMgr.askAppID(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // The device ID is ANDROID_ID with APP_CODE appended directly, without a
                        // separator.
                        system.addProperty("deviceID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure
                                .ANDROID_ID) +
                                CommonConstants.APP_CODE);
                    }
                }, new PermissionMgr.PermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permission) {

                    }
                });
                system.addProperty("version", VersionUtil.getVersionName(activity));
                system.addProperty("platform", "Android");
                system.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                        .device_storagejsapi_keyerror15));

                Log.i("taro.systeminfo", system.toString());
                completionHandler.complete(createTaroSuccessJsonObject(system));
            } catch (Exception e) {
                completionHandler.complete(JsApi.createTaroFailJsonObject
                        (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                        .device_storagejsapi_keyerror16),
                                String.valueOf(JsonCode.FAIL.getCode()))));
            }
        } else {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror16),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public String getSystemInfoSync(Object object) throws JSONException {
        // Same gated content as getSystemInfo, but returned synchronously as the bare object
        // without a success wrapper.
        String isAgreeYS = AppDistSPManager.getValue(String.class, "isAgreeYS");
        if (StringUtils.equals(isAgreeYS, "1")) {
            try {
                final JsonObject system = createJsonObject();

                system.addProperty("brand", Build.BRAND);
                system.addProperty("model", Build.MODEL);
                system.addProperty("screenWidth", CommonDistUtils.getScreenRealSize(activity).x);
                system.addProperty("screenHeight", CommonDistUtils.getScreenRealSize(activity).y);
                system.addProperty("statusBarHeight", ScreenUtils.px2dip(activity, CommonDistUtils.getStatusBarHeight()));
                system.addProperty("navigationBarHeight", CommonDistUtils.getNavigationBarHeight(activity));
                system.addProperty("Appcode", CommonConstants.APP_CODE);
                system.addProperty("bangSceen", "0");
                if (NotchInScreenUtils.hasNotchInScreen(activity)) {
                    system.addProperty("bangSceen", "1");
                }
                PermissionMgr.askAppID(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        system.addProperty("deviceID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure
                                .ANDROID_ID) +
                                CommonConstants.APP_CODE);
                    }
                }, new PermissionMgr.PermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permission) {

                    }
                });
                system.addProperty("version", VersionUtil.getVersionName(activity));
                system.addProperty("platform", "Android");
                system.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                        .device_storagejsapi_keyerror15));

                Log.i("taro.getSystemInfoSync", system.toString());
                // The string returned is the bare object, so callers read fields at the top level.
                return system.toString();
            } catch (Exception e) {
                return JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                .device_storagejsapi_keyerror16),
                        String.valueOf(JsonCode.FAIL.getCode())).toString();
            }
        } else {
            // The failure string is the errMsg object without a fail wrapper, matching the
            // unwrapped success shape.
            return JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror16),
                    String.valueOf(JsonCode.FAIL.getCode())).toString();
        }
    }

    /**
     * Opens the system's app details screen for the package name that ContextUtil reports.
     */
    public void goPrivateSettings() {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Uri.fromParts builds "package:<name>", the form the app details action expects.
        localIntent.setData(Uri.fromParts("package", ContextUtil.getPackageName(), null));
        activity.startActivity(localIntent);
    }

    @JavascriptInterface
    public void goSetting(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Only type "1" is supported. It opens app settings on the UI thread without answering;
        // every other case fails with keyerror81.
        JSONObject params = (JSONObject) object;
        // getString throws if type is not convertible, which leaves the method without an answer.
        if (params.has("type") && params.getString("type")
                .equals("1")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goPrivateSettings();
                }
            });
        } else {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror81),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void havePermisson(Object object, CompletionHandler commonCompletionHandler) throws JSONException {
        // Answers with the code from requestPermission for the given permission code. A missing
        // permission key fails with keyerror78.
        JSONObject jsonObject = (JSONObject) object;
        activity.commonCompletionHandler = commonCompletionHandler;
        if (jsonObject.has("permission")) {
            // requestPermission checks only; it never shows a system prompt.
            String permission = requestPermission(jsonObject.optString("permission"));
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            result.addProperty("permission", permission);
            commonCompletionHandler.complete(createTaroSuccessJsonObject(result));
        } else {
            commonCompletionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror78),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void hideHomeButton(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Hides the close button. The answer is sent right after posting the runnable, which may
        // not have run yet.
        try {
            JSONObject params = (JSONObject) object;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.ivClose.setVisibility(View.GONE);
                }
            });
            // Success here carries no explicit code, unlike most answers in this class.
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror40))));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror41))));
        }

    }

    @JavascriptInterface
    public void hideKeyboard(Object object, final CompletionHandler completionHandlers) throws JSONException {
        // Hides the soft keyboard if any view has focus. Unlike hideHomeButton, the answer is sent
        // from inside the UI runnable after the hide.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // With no focused view there is no window token to hide from, so only the
                    // answer is sent.
                    View focus = activity.getCurrentFocus();
                    // nothing focused means no keyboard to hide
                    if (focus != null) {
                        inputMethodManager
                                .hideSoftInputFromWindow(focus.getWindowToken(),
                                        0);
                    }
                    JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources()
                            .getString(R.string
                                    .device_storagejsapi_keyerror44));
                    completionHandlers.complete(createTaroSuccessJsonObject(result));
                }
            });
        } catch (Exception e) {
            completionHandlers.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror45))));
        }
    }

    @JavascriptInterface
    public void hideLoading(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Dismisses the single loading dialog from showLoading if present and clears the field.
        // The answer does not wait for the UI runnable.
        JSONObject params = (JSONObject) object;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the field lets the next showLoading create a fresh dialog with a
                    // new title.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt()
                    .getResources().getString(R.string.device_storagejsapi_keyerror59))));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror60))));
        }

    }

    @JavascriptInterface
    public void hideNavigationBarLoading(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Hides the activity's top progress bar; showNavigationBarLoading shows it again.
        try {
            JSONObject params = (JSONObject) object;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressBar.setVisibility(View.GONE);
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror38))));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror39))));
        }

    }

    @JavascriptInterface
    public void hideToast(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Cancels the last toast from showToast; when none was shown, only the answer is sent.
        JSONObject params = (JSONObject) object;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the most recent toast is tracked, so earlier ones queued by repeated
                    // showToast calls are not cancelled.
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt()
                    .getResources().getString(R.string.device_storagejsapi_keyerror57))));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror58))));
        }
    }

    @JavascriptInterface
    public void isOpenMobileNet(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Reports getMobileDataState as the string "true" or "false" under mobileNet.
        try {
            JSONObject params = (JSONObject) object;
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            // A reflection failure inside getMobileDataState shows up as "false" here, not as an
            // error answer.
            result.addProperty("mobileNet", String.valueOf(getMobileDataState(activity)));
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .result_dealDif),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }
    /**
     * 跳转分发h5
     */
    @JavascriptInterface
    public void jumpVC(Object paramsObj, final CompletionHandler completionHandlers) throws JSONException {
        // Routes a navigation request. ISJumpTab "yes" posts an EventBus event and answers with an
        // empty object. Otherwise JumpAndroidName picks one of several native or web destinations.
        // Only these two cases and a missing JumpAndroidName send an answer; every other route
        // returns without one.
        JsonObject jsonObject = createJsonObject();
        JSONObject jsonObj = (JSONObject) paramsObj;
        // The whole argument object is the event payload, keyed by R.id.id_jump_home_tab.
        if(jsonObj.has("ISJumpTab")&&TextUtils.equals(jsonObj.getString("ISJumpTab"),"yes")){
            EventBusHelper.post(R.id.id_jump_home_tab,paramsObj);
            completionHandlers.complete(jsonObject);
        }else {
            Intent intent = new Intent();
            // Without JumpAndroidName nothing launches and the call fails with keyerror19.
            if(jsonObj.has("JumpAndroidName")){
                String className = jsonObj.optString("JumpAndroidName");
                // Matching is by substring, so any class name containing this text takes the web
                // container route.
                if (className.contains("ContainerH5V1Activity")){
                    // H5容器
                    final Map paramMap = new HashMap<>();
                    // Only url, title, app and appId are copied from ParamsDic, which is itself a
                    // JSON string; other keys are ignored.
                    if(jsonObj.has("ParamsDic")){
                        String paramsJsonObjStr = jsonObj.optString("ParamsDic");
                        JSONObject paramsJsonObj = new JSONObject(paramsJsonObjStr);
                        Iterator<String> it = paramsJsonObj.keys();
                        while (it.hasNext()){
                            String key = it.next();
                            if (TextUtils.equals(key,"url"))
                                paramMap.put("url",paramsJsonObj.optString(key));
                            if (TextUtils.equals("title",key))
                                paramMap.put("title",paramsJsonObj.optString(key));
                            if (TextUtils.equals("app",key))
                                paramMap.put("app",paramsJsonObj.optString(key));
                            if (TextUtils.equals("appId",key))
                                paramMap.put("appId",paramsJsonObj.optString(key));
                        }
                        // Absent keys become "", so the getters below find strings rather than
                        // nulls once ParamsDic was given.
                        if(!paramMap.containsKey("url")) paramMap.put("url","");
                        if(!paramMap.containsKey("app")) paramMap.put("app","");
                        if(!paramMap.containsKey("title")) paramMap.put("title","");
                        if(!paramMap.containsKey("appId")) paramMap.put("appId","");
                    }

                    // Anonymous ContainerApp whose getters read paramMap lazily when openPublicH5
                    // calls them.
                    ContainerApp app = new ContainerApp() {
                        @Override
                        public String getId() {
                            return (String) paramMap.get("appId");
                        }
                        @Override
                        public String getName() {
                            String resultTitle = (String) paramMap.get("title");
                            if(TextUtils.isEmpty(resultTitle)) resultTitle = "";
                            return resultTitle;
                        }

                        @Override
                        public String getUrl() {
                            String resultURL = "";
                            // 拼接url
                            String url = (String) paramMap.get("url");
                            // Absolute http or https URLs are used as they are; anything else
                            // becomes a path into the downloaded H5 bundle.
                            if(url.startsWith("http://")||url.startsWith("https://")){
                                resultURL = url;
                            }else{
                                // Bundle folder name, "dist" by default.
                                String partialURL = "dist";
                                if(paramMap.containsKey("app")&&!TextUtils.isEmpty((String)paramMap.get("app"))){
                                    partialURL = (String) paramMap.get("app");
                                }else{
                                    // Without app, a url starting with "ZQT_" names the bundle
                                    // itself and leaves no route: "ZQT_abc" gives
                                    // .../ZQT_abc/ZQT_abc/index.html.
                                    if (!TextUtils.isEmpty(url)&&url.startsWith("ZQT_")) {
                                        partialURL = url;
                                        url = "";
                                    }
                                }
                                // For one specific test package name, with BRIDGE_TEST_2 set, the
                                // base is that value and no file scheme is added.
                                if(activity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp")&&!TextUtils.isEmpty(H5UpdateHelperDist.BRIDGE_TEST_2)){
                                    // 为完整的本地H5路径
                                    resultURL = H5UpdateHelperDist.BRIDGE_TEST_2 + "/" + "index.html"+url;
                                }else{
                                    // 为完整的本地H5路径
                                    resultURL = "file://"+H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH+"/"+partialURL+"/"+partialURL+"/"+"index.html"+url;
                                    // Set only for local bundle paths, not for absolute URLs or
                                    // the test base.
                                    BaseConstants.isClickURL = true;
                                }
                            }

                            // For one package prefix, the literal "${phone}" in a user_phone
                            // parameter is replaced by the logged-in user's phone. Without a user
                            // or phone, the placeholder stays.
                            if (AppDistSPManager.getDefaultCxt().getPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.zyswzfd") && !StringUtils.isEmpty(resultURL) && resultURL.contains("user_phone=${phone}")) {
                                if (CurrentUserDist.getCurrentUser() != null && CurrentUserDist.getCurrentUser().getUserDetails() != null) {
                                    UserDetails userDetails = CurrentUserDist.getCurrentUser().getUserDetails();
                                    if (userDetails.getPhone() != null) {
                                        resultURL = resultURL.replace("${phone}", userDetails.getPhone());
                                    }
                                }
                            }

                            return resultURL;
                        }
                    };

                    String packageName = "";
                    // The event's package name follows the same rule as the bundle folder: app
                    // when given, otherwise "dist".
                    if(paramMap.containsKey("app")&&!TextUtils.isEmpty((String)paramMap.get("app"))) packageName = (String)paramMap.get("app");
                    else packageName = "dist";

                    // The upload event receives the raw url from ParamsDic, not the resolved one.
                    UploadEvent.Companion.uploadEvent((String) paramMap.get("url"),packageName);
                    // openPublicH5 receives the ContainerApp, so getUrl is evaluated at open time.
                    ContainerUtil.openPublicH5(activity,app);
                }else if(className.contains("AppActivity")){
                    // The target class is chosen by the host package name, not by
                    // JumpAndroidName's full value.
                    String finalClassName = "";
                    // 动态提取AppActivity所在包名
                    if(activity.getPackageName().startsWith("com.jaldevo.zqt.gov.baseapp")||
                            activity.getPackageName().contains("com.jaldevo.zqt.gov.parkapp")||
                            activity.getPackageName().contains("com.jaldevo.zqt.gov.xswghapp")
                    ||activity.getPackageName().contains("com.jaldevo.zqt.gov.huanke")
                    ||activity.getPackageName().contains("com.jaldevo.zqt.gov.jbnew")
                    ||activity.getPackageName().contains("com.jaldevo.zqt.gov.stoneapp")
                    ){
                        // A group of host package prefixes all share one fixed AppActivity class
                        // name.
                        finalClassName = "com.jaldevo.zqt.gov.baseapp.ui.app.AppActivity";
                    }else if(activity.getPackageName().startsWith("com.jaldevo.zqt.gov.jiangsu")){
                        finalClassName = "com.jaldevo.zqt.gov.jiangsu.ui.app.AppActivity";
                    }else if(className.contains("com.jaldevo.zqtcompany.yx")){
                        finalClassName = "com.jaldevo.zqtcompany.ui.app.AppActivity";
                    }else if(activity.getPackageName().startsWith("com.jaldevo.zqtcompany")||
                            activity.getPackageName().contains("com.jaldevo.zqtparkcompany")||
                            activity.getPackageName().contains("com.jaldevo.zqt.company.jbnew")||
                    activity.getPackageName().contains("com.jaldevo.zhihuitaocicompany")
                    ){
                        // 跳转企业应用
                        String url = "zqtrouter://router:80/TabViewController?JumpTabNum=2";
                        // Some host packages switch tabs through the scheme router instead of
                        // starting an activity, and return without answering.
                        SchemeRouter.dealScheme(activity, url);
                        return;
                    }else{
                        finalClassName = activity.getPackageName()+".ui.app.AppActivity";
                    }
                    // For any other host, the class is the package name plus
                    // ".ui.app.AppActivity".
                    intent.setClassName(activity,finalClassName);
                    // Checking resolution first avoids ActivityNotFoundException; an unresolvable
                    // class only shows a toast.
                    List<ResolveInfo> reListA = activity.getPackageManager().queryIntentActivities(intent, 0);
                    if (reListA != null && reListA.size() > 0) {
                        activity.startActivity(intent);
                    }else{
                        ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                    }
                }else if(className.contains("PerSetting")){
                    LogUtils.e("@@@@"+activity.getPackageName());
                    // Logs the package name before choosing a settings screen.
                    String finalPerIndexClassName = "";
                    // Only two package prefixes choose a class; for any other host the name stays
                    // "", nothing resolves and the toast appears.
                    if(activity.getPackageName().startsWith("com.jaldevo.zqtcompany")
                            || activity.getPackageName().startsWith("com.jaldevo.zqtparkcompany")){
                        String isMasterAdmin = AppDistSPManager.getValue(String.class, "IS_MASTER_ADMIN");
                        // isMasterAdmin must be non-null here; "1" opens the company info screen
                        // and any other value opens the personal info screen.
                        if (isMasterAdmin.equals("1")){
                            //组管理员角色
                            finalPerIndexClassName ="com.jaldevo.zqtcompany.ui.setting.cominfo.CompanyInfoActivity";
                        }else {
                            //普通成员角色
                            finalPerIndexClassName ="com.jaldevo.zqtcompany.ui.setting.pinfo.PerInfoActivity";
                        }
                    }
                    // setClassName with "" is allowed; queryIntentActivities then finds nothing.
                    intent.setClassName(activity, finalPerIndexClassName);
                    List<ResolveInfo> reList = activity.getPackageManager().queryIntentActivities(intent, 0);
                    if (reList != null && reList.size() > 0) {
                        // backReload "true" starts for result with request code 9911; otherwise a
                        // plain start.
                        if (jsonObj.has("backReload")&&TextUtils.equals(jsonObj.getString("backReload"),"true"))
                            activity.startActivityForResult(intent,9911);
                        else
                            activity.startActivity(intent);
                    }else{
                        ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                    }
                }else if(className.equals("GovernContactActivity")){
                    // Exact name match, mapped to a fixed class in a contact module.
                    intent.setClassName(activity,"com.jaldevo.contact.company.government.GovernContactActivity");
                    List<ResolveInfo> reListA = activity.getPackageManager().queryIntentActivities(intent, 0);
                    if (reListA != null && reListA.size() > 0) {
                        activity.startActivity(intent);
                    }else{
                        ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                    }
                }
                else{
                    // Any other name is treated as a full class name in this app, and each
                    // ParamsDic entry becomes a string extra.
                    intent.setClassName(activity, className);
                    if(jsonObj.has("ParamsDic")){
                        String paramsJsonObjStr = jsonObj.getString("ParamsDic");
                        JSONObject paramsJsonObj = new JSONObject(paramsJsonObjStr);
                        Iterator<String> it = paramsJsonObj.keys();
                        while (it.hasNext()){
                            String key = it.next();
                            // getString converts numbers and booleans to text, so {"id":5} arrives
                            // as extra id "5".
                            intent.putExtra(key,paramsJsonObj.getString(key));
                        }
                    }
                    // ZQT协议的特殊处理
                    if(className.contains("OpenRouter")){
                        String targetURIStr = intent.getStringExtra("url");
                        // A non-empty url with the router prefix is handed to SchemeRouter and the
                        // method returns.
                        if(!TextUtils.isEmpty(targetURIStr)&&targetURIStr.startsWith("zqtrouter")){
                            SchemeRouter.dealScheme(activity, targetURIStr);
                        }else{
                            ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror18);
                        }
                        return;
                    }else{
                        List<ResolveInfo> reListA = activity.getPackageManager().queryIntentActivities(intent, 0);
                        if (reListA != null && reListA.size() > 0) {
                            activity.startActivity(intent);
                        }else{
                            ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                        }
                    }
                }
            }else{
                // Only a missing JumpAndroidName gets an explicit failure answer on the non-tab
                // path.
                completionHandlers.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror19)));
            }
        }
    }

    /**
     * 将传入的JSON写入文件
     */
    @JavascriptInterface
    public void log(Object paramsObj, final CompletionHandler completionHandlers) throws JSONException {

        // Writes the argument's JSON text through FileSaveUtil.writeFile. No answer is sent.
        JSONObject jsonObject = (JSONObject) paramsObj;
        jsonObject.keys();
        String rightString = jsonObject.toString();
        // The whole object is written as one JSON string.
        FileSaveUtil.writeFile(activity,rightString);
    }

    @JavascriptInterface
    public void makePhoneCall(Object paramsObj, final CompletionHandler completionHandlers) throws JSONException {
        // Asks for permission code "5" on the UI thread, then shows a confirm dialog with the
        // number. The phone is dialled only when the positive button is pressed. Success is
        // answered as soon as the dialog is shown, not when a call is placed.
        final JSONObject jsonObject = (JSONObject) paramsObj;
        if (jsonObject.has("phoneNumber")) {
            final String phone = jsonObject.getString("phoneNumber");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The permission request runs inside runOnUiThread because it shows UI.
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            PanterDialog dialog = new PanterDialog(activity);
                            // isCancelable(false) means only the two buttons close the dialog; the
                            // negative button only closes it.
                            dialog.setMessage(phone)
                                    .setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror68))
                                    .setPositive(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror69), new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog dialog) {
                                            Intent intent = IntentUtils.getCallIntent(phone);
                                            activity.startActivity(intent);
                                        }
                                    })
                                    .withAnimation(Animation.SLIDE) // 动画弹窗入场方式
                                    .isCancelable(false) // 是否可取消
                                    .show();

                            // Sent right after show, before the user chooses.
                            JsonObject jsonObject2 = JsApi.createTaroErrMsgJsonObject(
                                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror70), String.valueOf(JsonCode.SUCCESS.getCode()));
                            completionHandlers.complete(createTaroSuccessJsonObject(jsonObject2));
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String permissionDenied, String permissionNoEnsure, String permissionPermanentDenied) {
                            // Denial answers through createErrorJsonObject with the basejsapi14
                            // message and ignores the three denial strings.
                            JsonObject jsonObject = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi14));
                            completionHandlers.complete(jsonObject);
                        }
                    }, true,"5");
                }
            });
        } else {
            // A missing phoneNumber is answered at once with keyerror71.
            JsonObject jsonObject1 = createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror71), String.valueOf(JsonCode.FAIL.getCode())));
            completionHandlers.complete(jsonObject1);
        }
    }

    @JavascriptInterface
    public void offNetworkStatusChange(Object paramsObj, CompletionHandler completionHandlers) throws JSONException {
        // Unregisters and clears the receiver from onNetworkStatusChange. Success is answered even
        // when none was registered.
        try{
            if(netStatusReceiver!=null){
                // Nulling after unregistering keeps a repeated call from unregistering twice,
                // which would throw IllegalArgumentException.
                activity.unregisterReceiver(netStatusReceiver);
                netStatusReceiver = null;
            }
            JsonObject j = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror64), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandlers.complete(createTaroSuccessJsonObject(j));
        }catch (Exception e){
            JsonObject resultObj = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror65), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandlers.complete(createTaroFailJsonObject(resultObj));
        }
    }
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror56));
        // tapIndex is sent as a string, the same as in onOtherButtonClick.
        jsonObject.addProperty("tapIndex",String.valueOf(actionSheetItems.length));
        actionSheetHandler.complete(createTaroSuccessJsonObject(jsonObject));
    }
    @JavascriptInterface
    public void onKeyboardHeightChange(Object paramsObj, final CompletionHandler completionHandlers) throws JSONException {
        // Starts observing soft keyboard changes on the UI thread. The handler is answered again
        // on every change, with the new height.
        try{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // For one fixed appId value, the keyboard is toggled once before observation
                    // starts.
                    if (!TextUtils.isEmpty(activity.appId)) {
                        // toggleSoftInput with HIDE_NOT_ALWAYS hides the keyboard only if it was
                        // not shown explicitly by the user.
                        if("debug-002".equalsIgnoreCase(activity.appId)) {
                            InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    // Each call adds a new observer; the code here removes none, so repeated calls
                    // each answer on later changes.
                    SoftKeyboardUtil.observeSoftKeyboard(activity, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
                        @Override
                        public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                            JsonObject resultJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror42));
                            resultJson.addProperty("height",softKeybardHeight);
                            completionHandlers.complete(createTaroSuccessJsonObject(resultJson));
                        }
                    });
                }
            });
        }catch (Exception e){
            JsonObject resultJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror43));
            completionHandlers.complete(createTaroFailJsonObject(resultJson));
        }
    }

    @JavascriptInterface
    public void onNetworkStatusChange(Object paramsObj, CompletionHandler completionHandlers) throws JSONException {
        // Registers a connectivity receiver whose listener answers the same handler on every
        // change. Status 0 reports isConnected false; any other status reports true plus the
        // networkType mapping from getNetworkType.
        try{
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // An older receiver is unregistered first, so only the latest handler gets answers.
            if(netStatusReceiver!=null){
                activity.unregisterReceiver(netStatusReceiver);
            }
            netStatusReceiver = new NetStatusReceiver();
            netStatusReceiver.setNetStateListener(new NetStatusReceiver.INetStatusListener() {
                @Override
                public void getNetState(int status) {
                    // The disconnected answer uses a success wrapper with a FAIL code inside, so
                    // the page must read isConnected rather than the wrapper.
                    if(status == 0){
                        JsonObject j = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror61), String.valueOf(JsonCode.FAIL.getCode()));
                        // false is added as a JSON boolean, not a string.
                        j.addProperty("isConnected",false);
                        completionHandlers.complete(createTaroSuccessJsonObject(j));
                    }else{
                        JsonObject j = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror62), String.valueOf(JsonCode.SUCCESS.getCode()));
                        j.addProperty("isConnected",true);
                        // The type is read fresh from NetWorkUtils at each change, not taken from
                        // the broadcast.
                        int currentNetStatus = NetWorkUtils.getNetWorkType(activity);
                        if(4 == currentNetStatus){
                            j.addProperty("networkType","4g");
                        }else if(3 == currentNetStatus){
                            j.addProperty("networkType","3g");
                        }else if(2 == currentNetStatus){
                            j.addProperty("networkType","2g");
                        }else if(1 == currentNetStatus){
                            j.addProperty("networkType","wifi");
                        }else{
                            j.addProperty("networkType","none");
                        }
                        completionHandlers.complete(createTaroSuccessJsonObject(j));
                    }
                }
            });
            // Registration happens last, after the listener is attached, so no broadcast can
            // arrive before the listener is in place.
            activity.registerReceiver(netStatusReceiver, intentFilter);
        }catch (Exception e){
            JsonObject resultObj = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror63), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandlers.complete(createTaroFailJsonObject(resultObj));
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror56));
        // Sent as a string to match onDismiss.
        jsonObject.addProperty("tapIndex",String.valueOf(index));
        actionSheetHandler.complete(createTaroSuccessJsonObject(jsonObject));
    }
    @JavascriptInterface
    public void oneKeylogin(Object obj, final CompletionHandler commonCompletionHandler) throws JSONException {
        // The handler is stored before the busy check, so a call made while the auth page is up
        // replaces the handler and receives the running flow's result.
        try{
            activity.commonCompletionHandler = commonCompletionHandler;
            // Returns without answering while a previous flow is still showing.
            if(isAuthShowing)
                return;
            // The SDK secret comes from the app's constants.
            sdkOneKeyInit(CommonConstants.DIST_AUTH_SECRET);
        }catch (Exception e){
            JsonObject result = JsApi.createTaroFailJsonObject( JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif) ,String.valueOf(JsonCode.FAIL.getCode())));
            commonCompletionHandler.complete(result);
        }
    }

    @JavascriptInterface
    public void openLog(Object args, final CompletionHandler completionHandler) throws JSONException {
        PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                Intent intent = new Intent();
                intent.setClass(activity, SettingIpAddressActivity.class);
                activity.startActivity(intent);
            }
        }, new PermissionMgr.PermissionDeniedListener() {
            @Override
            public void permissionHasDenied(String permission) {
                Log.i("1", "1");
            }
        });
    }

    @JavascriptInterface
    public void openSpeech(Object args, final CompletionHandler completionHandler) throws JSONException {

        // Sets isOpenSpeech to "1", starts ForegroundService and releases any player left from
        // playSpeech.
        try {
            AppDistSPManager.saveValue("isOpenSpeech", "1");
            Intent intent = new Intent(activity, ForegroundService.class);
            // From Android O on, a service started in the background must be started with
            // startForegroundService, and the service must then call startForeground shortly
            // after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
            // Any sound still playing is stopped and released.
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.release();
                audioPlayer = null;
            }
            com.google.gson.JsonObject errMsg = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } catch (Exception e) {
            com.google.gson.JsonObject errMsg = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void openWebView(final Object args, final CompletionHandler completionHandler) throws JSONException {
        // Opens SkipNativeWebviewActivity with the whole argument as a JSON string extra named
        // arg. Success sends no answer.
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("url")) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(activity, SkipNativeWebviewActivity.class);
                    // The receiving activity gets every key, not just url.
                    intent.putExtra("arg", jsonObject.toString());
                    activity.startActivity(intent);
                }
            });
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror81), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void playSpeech(final Object args, final CompletionHandler completionHandler) throws JSONException {

        // Plays one bundled sound for a known scene, but returns silently, with no answer, when
        // the device is in vibrate or silent mode (before M) or Do Not Disturb filters anything (M
        // and later).
        try {
            JSONObject jsonObject = (JSONObject) args;
            // Below M the ringer mode is checked; normal mode continues.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                // The empty normal-mode branch falls through to playback.
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {// 普通模式
                } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {//震动模式
                    return;
                } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {//静音模式
                    return;
                }
            } else {
                // From M on, any interruption filter other than ALL stops playback before it
                // starts.
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                int currentInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
                // 免打扰过滤不是全部允许时，不播放提示音
                if (currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL) {
                    return;
                }
            }

            // A missing scene answers with keyerror84.
            if (jsonObject.has("scene")) {
                String scene = jsonObject.optString("scene");
                // Only "order" is known and maps to the asset order.aac; any other scene answers
                // with keyerror83.
                Map<String, String> sceneMap = new HashMap<String, String>() {{
                    put("order", "order.aac");
                }};
                // The scene check comes before any player work, so unknown scenes never touch the
                // current player.
                if (!sceneMap.containsKey(scene)) {
                    com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror83), String.valueOf(JsonCode.FAIL.getCode()));
                    completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
                    return;
                }
                // The old player is released so its native resources are freed before a new one
                // replaces it.
                if (audioPlayer != null) {
                    audioPlayer.release();
                }
                // The player is created anew on each play.
                audioPlayer = new MediaPlayer();
                audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // openFd works only for assets stored uncompressed in the package; otherwise
                    // it throws, and that lands in the inner catch with keyerror85.
                    AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd(sceneMap.get(scene));
                    audioPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    // The descriptor is closed once setDataSource returns, after the player has
                    // taken its own reference to the file.
                    assetFileDescriptor.close();
                    // prepare is synchronous, so start runs only once the data is ready.
                    audioPlayer.prepare();
                    audioPlayer.start();
                    com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    completionHandler.complete(createTaroSuccessJsonObject(errMsg));
                } catch (Exception e) {
                    com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror85), String.valueOf(JsonCode.FAIL.getCode()));
                    completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
                }
            } else {
                com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror84), String.valueOf(JsonCode.FAIL.getCode()));
                completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
            }

        } catch (Exception e) {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void previewImage(final Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("urls")) {
            jsonObject.optJSONArray("urls");
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror73), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void pushApp(Object args, final CompletionHandler completionHandler) throws JSONException {
        try {
            JSONObject jsonObject = (JSONObject) args;
            // info is stored as text; getLoginInfo later parses it as a JSON object.
            AppDistSPManager.saveValue("pushAppinfo", jsonObject.optString("info"));
            AppDistSPManager.saveValue("pushAppName", jsonObject.optString("app"));
            String loadPath = "";
            // Bundle paths follow the same dir/name/name/index.html layout that jumpVC builds.
            if (jsonObject.optString("app").equalsIgnoreCase("HOME")) {
                loadPath = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/dist/dist/index.html";
                AppDistSPManager.saveValue("H5CurrentPage", "0");
            } else if (jsonObject.optString("app").equalsIgnoreCase("LEASE")) {
                loadPath = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/lease/lease/index.html";
                AppDistSPManager.saveValue("H5CurrentPage", "1");
            }
            // hasZip receives the path even when it is "".
            ContainerUtilDist.hasZip(activity, loadPath);
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } catch (Exception e) {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void pushMapVC(final Object args, final CompletionHandler completionHandler) throws JSONException {
        // Opens a map activity by class name, passing the token, company and buidings extras.
        // Success sends no answer. A missing X-Access-Token fails with keyerror81.
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("X-Access-Token")) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setClassName(activity, "com.jaldevo.zqt.gov.baseapp.ui.baidu.BaiduMapActivity");
                    // Extras are read with optString, so a missing company or buidings arrives as
                    // "".
                    intent.putExtra("token", jsonObject.optString("X-Access-Token"));
                    intent.putExtra("company", jsonObject.optString("company"));
                    intent.putExtra("buidings", jsonObject.optString("buidings"));
                    activity.startActivity(intent);
                }
            });
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror81), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void reloadXLayout(final Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        // hidden is read as a string; only "0" selects the coloured branch.
        if (jsonObject.has("hidden")) {
            final String hidden = jsonObject.optString("hidden");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // The page name picks a fixed colour; otherwise a color argument is used;
                    // otherwise the home colour.
                    if ("0".equals(hidden)) {
                        if (jsonObject.optString("page").equalsIgnoreCase("mine")) {
                            EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.mine_color));
                        } else if (jsonObject.optString("page").equalsIgnoreCase("green-device-detail")) {
                            EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.green_energy_color));
                        } else if (jsonObject.has("color")) {
                            // color must be parseable by Color.parseColor, such as "#RRGGBB" or
                            // "#AARRGGBB"; otherwise it throws inside the UI runnable.
                            EyesDist.setStatusBarLightMode(activity, Color.parseColor(jsonObject.optString("color")));
                        } else {
                            EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.home_color));
                        }
                    } else {
                        // Any hidden value other than "0" uses the light colour.
                        EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.colorLight));
                    }
                    com.google.gson.JsonObject errMsg = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    completionHandler.complete(createTaroSuccessJsonObject(errMsg));
                }
            });
        } else if (jsonObject.has("full")) {
            // Both branches make the status bar translucent. full "0" then puts the webview below
            // the bar with a top margin equal to its height; any other value lets the webview run
            // under it.
            final String full = jsonObject.optString("full");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Translucency is applied before the margins so the layout change lands on the
                    // final window state.
                    EyesDist.translucentStatusBar(activity, true);
                    LinearLayout.LayoutParams webParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    if ("0".equals(full)) {
                        // The margin is in pixels, as returned by getStatusBarHeight.
                        webParam.setMargins(0, CommonDistUtils.getStatusBarHeight(), 0, 0);
                        activity.flWebview.setLayoutParams(webParam);
                    } else {
                        webParam.setMargins(0, 0, 0, 0);
                        activity.flWebview.setLayoutParams(webParam);
                    }
                    com.google.gson.JsonObject errMsg = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    completionHandler.complete(createTaroSuccessJsonObject(errMsg));
                }
            });
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror81), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void removeStorage(Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("key")) {
            String key = jsonObject.optString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.remove(key);
            // commit writes before the answer is sent.
            edit.commit();
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void removeStorageSync(Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("key")) {
            String key = jsonObject.optString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.remove(key);
            edit.commit();

            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void request(Object args, final CompletionHandler completionHandlerFinal) {

        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("url")) {

            String url = jsonObject.optString("url");
            // A new client is built per call, so no connection pool is shared between calls.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            Request request = new Request.Builder()
                    .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                    .url(url)
                    .build();
            OkHttpClient okHttpClient = builder.build();
            Call call = okHttpClient.newCall(request);
            // enqueue returns at once; the answer arrives later from the callback.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures such as timeouts answer with keyerror20.
                    com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror20), String.valueOf(JsonCode.FAIL.getCode()));
                    completionHandlerFinal.complete(JsApi.createTaroFailJsonObject(errMsg));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only statuses 200 to 299 count as success; the status itself is passed as
                    // the code argument.
                    if (response.code() < 300 && response.code() >= 200) {
                        // The HTTP status is placed as the body code, and a body key named "code"
                        // would overwrite it.
                        com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror21), String.valueOf(response.code()));
                        try {
                            // body().string() reads and closes the body; it can be read only once.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // Values are flattened to text: {"a":1,"b":{"c":2}} gives a "1"
                                // and b "{"c":2}".
                                errMsg.addProperty(key, jsonObject.opt(key).toString());
                            }
                        } catch (JSONException e) {
                            // A non-JSON 2xx body still answers success, with only the message and
                            // status.
                            e.printStackTrace();
                        }
                        completionHandlerFinal.complete(createTaroSuccessJsonObject(errMsg));
                    } else {
                        com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror22), String.valueOf(response.code()));
                        completionHandlerFinal.complete(JsApi.createTaroFailJsonObject(errMsg));
                    }
                }
            });
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror23), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandlerFinal.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void resetAPPScreenBrightness(Object args, final CompletionHandler completionHandler) throws JSONException {
        try {
            // setBrightness keeps -1 as is rather than clamping it up to 0.004.
            setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } catch (Exception e) {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    /**
     * 将图片保存到系统相册
     * <p>
     * 参数名	    类型	    必填	    说明
     * filePath	string	是	     图片文件路径（本地路径）
     */
    @JavascriptInterface
    public void saveImageToPhotosAlbum(Object args, final CompletionHandler completionHandler) throws JSONException {
        // Saves an existing local image file to the album through FileUtils.saveImage. An empty or
        // missing filePath fails with keyerror72.
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("filePath")) {
            String path = jsonObject.optString("filePath");
            // An empty string is rejected before a File is built from it.
            if (TextUtils.isEmpty(path)) {
                com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()));
                completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
                return;
            }
            // The path is used as given; no URI or scheme is stripped.
            File file = new File(path);
            if (file.exists()) {
                FileUtils.saveImage(activity, file);
            }
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror73), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }
    @android.webkit.JavascriptInterface
    public void saveVideoToPhotosAlbum(Object args,CompletionHandler handler)throws JSONException{
        JSONObject params = (JSONObject) args;
        // A missing key and an empty value give the same failure.
        if(params.has("filePath")){
            String realPath = params.optString("filePath");
            if(TextUtils.isEmpty(realPath)){
                handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()))));
                return;
            }
            File file = new File(realPath);
            if(file.exists()){
                com.jaldevo.lib.container.x5jsapi.util.FileUtils.saveVideo(activity, file);
            }

            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror76), String.valueOf(JsonCode.SUCCESS.getCode()))));

        }else{
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }
    }
    @JavascriptInterface
    public void scanQRcode(Object args, final CompletionHandler completionHandler) throws JSONException {
        try {
            final JSONObject params = (JSONObject) args;

            final String permissionTitle = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_tips);
            // Dialog title falls back to the permission tips string when title is absent or empty.
            final String title = (params.has("title") && !StringUtils.isEmpty(params.getString("title"))) ? params.getString("title") : permissionTitle;
            // Content falls back to "".
            final String content = (params.has("content") && !StringUtils.isEmpty(params.getString("content"))) ? params.getString("content") : "";

            boolean isAlert = true;

            // Either hide_alert "true" or hideAlert "1" suppresses the explanation dialog.
            if(params.has("hide_alert") && params.getString("hide_alert").equals("true")){
                isAlert= false;
            }
            if(params.has("hideAlert") && params.getString("hideAlert").equals("1")){
                isAlert = false;
            }
            // When judgeIsOnline is false, the page must supply a permissions array; a missing one
            // answers failure with type "1".
            if(!PermissionUtils.judgeIsOnline()){
                if(!params.has("permissions")){
                    JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78), String.valueOf(JsonCode.FAIL.getCode()));
                    jsonObject.addProperty("type","1");
                    completionHandler.complete(createTaroFailJsonObject(jsonObject));
                    return;
                }else{
                    if(params.has("permissions")){
                        // getJSONArray throws when the value is not an array; the outer catch
                        // answers result_dealDif.
                        JSONArray permissionArray = params.getJSONArray("permissions");
                        if( permissionArray == null){
                            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78), "", "")));
                            return;
                        }else{
                            // PermissionMgr receives the custom title, content and alert flag
                            // together with the page's array.
                            PermissionMgr.reqPermission(activity, title, content, new PermissionMgr.PermissionGrantListener() {
                                @Override
                                public void permissionHasGranted(String msg) {
                                    // The arguments are saved before launching, so they are
                                    // available under scanqrcode while the scanner runs.
                                    AppDistSPManager.saveValue("scanqrcode", params.toString());
                                    final Intent intent = new Intent(activity, ScanHMSActivity.class);
                                    intent.putExtra("arg", params.toString());
                                    // The handler is stored only after permission is granted, so a
                                    // denial never overwrites the activity's current handler.
                                    activity.commonCompletionHandler = completionHandler;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // startActivityForResult is posted to the UI thread
                                            // because the grant callback may run elsewhere.
                                            activity.startActivityForResult(intent, 3333);
                                        }
                                    });
                                }
                            }, new PermissionMgr.MultiPermissionDeniedListener() {
                                @Override
                                public void permissionHasDenied(String msg, String deniedPermission, String hookStr) {
                                    JsonObject jsonObject = createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), msg, deniedPermission, hookStr );
                                    completionHandler.complete(createTaroFailJsonObject(jsonObject));
                                }
                            }, isAlert,permissionArray);

                        }
                    }
                }

            }else {
                // When judgeIsOnline is true, the fixed permission code "2" is used instead of a
                // page-supplied array.
                PermissionMgr.reqPermission(activity, title, content, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String msg) {
                        AppDistSPManager.saveValue("scanqrcode", params.toString());
                        final Intent intent = new Intent(activity, ScanHMSActivity.class);
                        intent.putExtra("arg", params.toString());
                        activity.commonCompletionHandler = completionHandler;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivityForResult(intent, 3333);
                            }
                        });
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String msg, String deniedPermission, String hookStr) {
                        JsonObject jsonObject = createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), msg, deniedPermission, hookStr );
                        completionHandler.complete(createTaroFailJsonObject(jsonObject));
                    }
                }, isAlert,"2");
            }
        }catch (Exception E){
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));

        }

    }

    @JavascriptInterface
    public void screenShot (Object args, final CompletionHandler completionHandler) throws JSONException {

        try {
            final JSONObject params = (JSONObject) args;

            if (params.has("img")) {
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String msg) {
                        // The base64 branch answers synchronously inside the grant callback; the
                        // URL branch answers from the download listener.
                        if (params.has("type") && params.optString("type").equalsIgnoreCase("base64")) {
                            final String data = params.optString("img");
                            // Same header strip as base64ToShot: the text after "base64,", or the
                            // whole string.
                            final byte[] bytes = android.util.Base64.decode(params.optString("img").split("base64,").length > 1 ? params.optString("img").split("base64,")[1] : data, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                            FileUtils.saveBitmapToAlbum(activity, bitmap);
                            JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                            completionHandler.complete(createTaroSuccessJsonObject(jsonObject1));
                        } else {
                            //默认是网络链接
                            String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                            String imageName = dateStr + ".jpg";
                            // Progress updates are ignored; only the success and failure callbacks
                            // answer.
                            DownloadTaroDistHelper.download(activity, params.optString("img"), imageName, new DownloadTaroDistHelper.DownloadListener() {
                                @Override
                                public void onDownloadFailed(String message) {
                                    JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
                                    completionHandler.complete(createTaroFailJsonObject(jsonObject1));
                                }

                                @Override
                                public void onDownloadSuccess(String filePath) {
                                    JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                                    completionHandler.complete(createTaroSuccessJsonObject(jsonObject1));
                                }

                                @Override
                                public void onDownloading(int progress) {

                                }
                            });

                        }
                    }
                });

            } else {
                completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));

            }
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }
    /**
     * 初始化一键登录 SDK 并调起授权页，结果通过 commonCompletionHandler 回调
     * @param authSdkInfo SDK 密钥信息
     */
    public void sdkOneKeyInit(String authSdkInfo) {
        // Sets the busy flag first, so a second oneKeylogin returns early. Then it builds the
        // token listener, configures the auth helper and page, and finally requests a login token.
        // Success and failure both tear the helper down and clear the flag; quitting the page only
        // clears the flag.
        isAuthShowing = true;
        // The listener is built before getInstance so that a fresh helper is bound to it.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                TokenRet tokenRet = null;
                try {
                    tokenRet = TokenRet.fromJson(s);
                    // This code is only logged; it produces no answer.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("TAG", "唤起授权页成功：" + s);
                    }
                    // Only this code answers success, carrying the token and the code under
                    // authcode.
                    if ("600000".equals(tokenRet.getCode())) {
                        JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                        jsonObject1.addProperty("token",tokenRet.getToken());
                        jsonObject1.addProperty("authcode",tokenRet.getCode());
                        // The answer goes to activity.commonCompletionHandler, which oneKeylogin
                        // stored.
                        activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(jsonObject1));

                        // Teardown order: hide loading, close the page, clear the busy flag,
                        // detach the listener, then drop the helper so the next login calls
                        // getInstance again.
                        mPhoneNumberAuthHelper.hideLoginLoading();
                        mPhoneNumberAuthHelper.quitLoginPage();
                        isAuthShowing = false;
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        mPhoneNumberAuthHelper = null;


                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
                    jsonObject1.addProperty("authcode",tokenRet.getCode());
                    activity.commonCompletionHandler.complete(createTaroFailJsonObject(jsonObject1));
                }

            }

            @Override
            public void onTokenFailed(String s) {
                // Failure is always answered; authcode is added only if the failure text parses as
                // a TokenRet.
                JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));

                try {
                    // A parse failure is swallowed here so the answer is still sent.
                    jsonObject1.addProperty("authcode",TokenRet.fromJson(s).getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.commonCompletionHandler.complete(createTaroFailJsonObject(jsonObject1));

                // Same teardown as the success path.
                mPhoneNumberAuthHelper.hideLoginLoading();
                mPhoneNumberAuthHelper.quitLoginPage();
                isAuthShowing = false;
                mPhoneNumberAuthHelper.setAuthListener(null);
                mPhoneNumberAuthHelper = null;
            }
        };

        // A helper left over from an unfinished flow is reused, and is not re-bound to the new
        // listener.
        if (mPhoneNumberAuthHelper == null) {
            mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, mTokenResultListener);
        }

        // SDK logging is switched on for every login.
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        //传入申请下来的秘钥
        mPhoneNumberAuthHelper.setAuthSDKInfo(authSdkInfo);
        // A new UI config is built for each call from the current helper.
        mUIConfig = BaseUIConfig.init(activity, mPhoneNumberAuthHelper);
        // Checks the device environment before the page is configured.
        mPhoneNumberAuthHelper.checkEnvAvailable();
        //页面的回调监听
        mUIConfig.configAuthPage(new BaseUIConfig.OnAuthPageListener() {
            @Override
            public void onQuitLoginPage(String code) {
                // Quitting only clears the busy flag; no answer is sent from here.
                isAuthShowing = false;
            }
        });
        mPhoneNumberAuthHelper.userControlAuthPageCancel();
        mPhoneNumberAuthHelper.setAuthPageUseDayLight(true);

        // The last configuration step; getLoginToken, called next with the activity and a timeout
        // argument of 5000, opens the page, and results arrive through mTokenResultListener.
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        //然后调用这个方法，调起一键登录界面
        mPhoneNumberAuthHelper.getLoginToken(activity, 5000);
    }

    @JavascriptInterface
    public void setAPPScreenBrightness(Object args,CompletionHandler handler)throws JSONException{
        try {
            JSONObject params = (JSONObject) args;
            if(params.has("value")){
                try {
                    // optString means numeric JSON values work too: 0.3 arrives as "0.3".
                    setBrightness(Float.valueOf(Float.parseFloat(params.optString("value"))));
                }catch (NumberFormatException ex){
                    JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror84), String.valueOf(JsonCode.FAIL.getCode()));
                    handler.complete(createTaroFailJsonObject(jsonObject));
                    return;
                }
                JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                handler.complete(createTaroSuccessJsonObject(jsonObject));
            }else{
                JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror84), String.valueOf(JsonCode.FAIL.getCode()));
                handler.complete(createTaroFailJsonObject(jsonObject));
            }
        } catch (Exception e) {
            JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            handler.complete(createTaroFailJsonObject(jsonObject));
        }

    }

    @android.webkit.JavascriptInterface
    public void setNavigationBarColor (Object args,CompletionHandler handler)throws JSONException{
        JSONObject params = (JSONObject) args;
        if(params.has("backgroundColor")||params.has("backgroundColor")){
            params.optString("backgroundColor");
        }
        // The handler receives the raw org.json object rather than a Gson wrapper.
        handler.complete(params);
    }

    @JavascriptInterface
    public void setNavigationBarTitle(Object args, CompletionHandler handler) throws JSONException {
        JSONObject params = (JSONObject) args;
        if(params.has("title")){
            float fontSize = 0;

            // Pages without a toolbar title view get keyerror35 and nothing changes.
            if(activity.toolbarTitleTextView== null) {
                handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror35), String.valueOf(JsonCode.FAIL.getCode()))));
                return;
            }
            final String title = params.optString("title");
            String color = "";
            if(params.has("color")){
                color = params.optString("color");
                // A colour without "#" fails at once: "red" is rejected, while "#ff0000" is
                // accepted. Anything containing "#" is later parsed with Color.parseColor.
                if(color.contains("#")){

                }else {
                    handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror36)));
                    return;

                }
            }
            if(params.has("fontSize")){
                try {
                    // An unparsable fontSize is swallowed and stays 0, which the UI step treats as
                    // "leave size unchanged".
                    fontSize = Float.valueOf(params.getString("fontSize"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String finalColor = color;
            final float finalFontSize = fontSize;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.toolbarTitleTextView.setText(title);
                    if(!StringUtils.isEmpty(finalColor)){
                        activity.toolbarTitleTextView.setTextColor(Color.parseColor(finalColor));
                    }
                    // Only positive sizes are applied, in sp units.
                    if(finalFontSize>0){
                        activity.toolbarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalFontSize);
                    }
                }
            });
            // Sent without waiting for the UI runnable.
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));

        }else {
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror37), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }
    @android.webkit.JavascriptInterface
    public void setStorage(Object args,CompletionHandler handler ) throws JSONException {
        JSONObject params = (JSONObject) args;
        // A missing key or missing data fails with keyerror30 and nothing is written.
        if(params.has("key") && params.has("data")){
            String key = params.optString("key");
            // optString turns JSON null into "null".
            String value = params.optString("data");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key,value);
            edit.commit();
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
            return;
        }else {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror30), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }
    @JavascriptInterface
    public void setStorageSync(Object arg, CompletionHandler handler) throws JSONException {
        JSONObject json = (JSONObject) arg;
        if (json.has("key") && json.has("data")) {
            String key = json.optString("key");
            String value = json.optString("data");
            // The editor is named sp here; it edits the same SPName file.
            SharedPreferences.Editor sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE).edit();
            sp.putString(key, value);
            sp.commit();
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } else {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror30), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void showActionSheet(Object data, CompletionHandler handler) throws JSONException {
        // Stored first, so even a call that fails later replaces the previous handler.
        actionSheetHandler = handler;
        JSONObject jsonObject = (JSONObject) data;
        if (jsonObject.has("items")) {
            JSONArray itemJsonArray = (JSONArray) jsonObject.get("items");
            // "msg" is required even though it is not shown
            jsonObject.getString("msg");
            // title is required and shown as the sheet's title.
            String title = jsonObject.getString("title");
            // An empty items array answers with keyerror54 and shows nothing.
            if (itemJsonArray.length() <= 0) {
                handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror54)));
                return;
            }
            // Each item is read with getString, so numbers become their text.
            String[] itemStr = new String[itemJsonArray.length()];
            for (int i = 0; i < itemJsonArray.length(); i++) {
                itemStr[i] = itemJsonArray.getString(i);
            }
            // Stored before showing so onDismiss can report the count.
            actionSheetItems = itemStr;
            // The theme is set on the activity before the builder runs, so the sheet picks up this
            // style.
            activity.setTheme(R.style.ActionSheetStyleiOS7);
            // this is passed as the listener, so onOtherButtonClick and onDismiss answer
            // actionSheetHandler.
            ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                    .setTitle(title)
                    .setOtherButtonTitles(itemStr)
                    .setCancelButtonTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror68))
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show();
        } else {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror55))));
        }
    }

    @JavascriptInterface
    public void showDebugTool(Object data, final CompletionHandler handler) throws JSONException {
        try {
            PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    // The payload is the argument's toString, its JSON text.
                    EventBusHelper.post(REQUEST_H5Bridge_SHOWBridge, data.toString());
                }
            }, new PermissionMgr.PermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String permission) {
                    Log.i("1", "1");
                }
            });
            // Sent before permission is resolved.
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void showLoading(Object arg, final CompletionHandler handler) throws JSONException {
        JSONObject json = (JSONObject) arg;
        String message = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror52);
        // A present but empty title is used as is, giving an empty hint.
        final String textT = json.has("title")?json.optString("title"):message;
        // The dialog is created and shown on the UI thread; the field is read there too.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 加载中框
                if (progressDialog == null) {
                    // Created only when no dialog exists; hideLoading clears the field so the next
                    // call creates a fresh one.
                    progressDialog = new ZLoadingDialog(activity);
                    progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                            .setCanceledOnTouchOutside(false)
                            .setHintText(textT)
                            .setHintTextColor(Color.WHITE)
                            .setCanceledOnTouchOutside(false)
                            .setDialogBackgroundColor(Color.parseColor("#cc111111"))
                            .show();

                }
            }
        });
        // Answered before the runnable runs.
        handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror53))));
    }

    @JavascriptInterface
    public void showModal(Object arg, final CompletionHandler completionHandlers) throws JSONException {
        JSONObject json = (JSONObject) arg;
        // Missing title or msg fails with keyerror51.
        if (json.has("title") && json.has("msg")) {
            final String titleT = json.optString("title");
            final String msgT = json.optString("msg");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_title, null);
                    // setCancelable(false) means back and outside taps do nothing, so one of the
                    // two buttons must be pressed for an answer.
                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setView(v)
                            .setCancelable(false)
                            .create();
                    TextView msgTitle = v.findViewById(R.id.tv_msgtitle);
                    TextView msg = v.findViewById(R.id.tv_msg);
                    TextView btleft = v.findViewById(R.id.bt_left);
                    TextView btright = v.findViewById(R.id.bt_right);
                    msgTitle.setText(titleT);
                    msg.setText(msgT);
                    btleft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The body carries only cancel; there is no confirm false.
                            JsonObject json = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror48));
                            json.addProperty("cancel", true);
                            completionHandlers.complete(createTaroSuccessJsonObject(json));
                        }
                    });
                    btright.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Likewise only confirm, never cancel false.
                            JsonObject json = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror49));
                            json.addProperty("confirm", true);
                            completionHandlers.complete(createTaroSuccessJsonObject(json));
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            completionHandlers.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror51))));
        }
    }

    @JavascriptInterface
    public void showNavigationBarLoading(Object arg, final CompletionHandler handler) throws JSONException {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressBar.setVisibility(View.VISIBLE);
                }
            });
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror33))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror34))));
        }
    }

    @JavascriptInterface
    public void showToast(Object arg, final CompletionHandler handler) throws JSONException {
        final JSONObject json = (JSONObject) arg;
        if (json.has("title")) {
            final String title = json.optString("title");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast is created and stored on the UI thread.
                    toast = ToastUtil.showCenterToastsDist(title, 0);
                }
            });
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror46))));
        } else {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror47))));
        }
    }

    /**
     * Casts the activity to BaseDistActivity and asks it to check the native version with false.
     * Returns an empty success body at once, as a string. The activity must be a BaseDistActivity,
     * or the cast throws ClassCastException.
     */
    @JavascriptInterface
    public String showUpdateModel(Object arg) throws JSONException {
        ((BaseDistActivity)activity).checkNativeVersion(false);
        // The returned body carries no code or message.
        return createTaroSuccessJsonObject(createJsonObject()).toString();

    }

    @JavascriptInterface
    public void stopSpeech(Object arg, final CompletionHandler handler) throws JSONException {
        try {
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.release();
                audioPlayer = null;
            }
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void updataApp(Object arg, CompletionHandler handler) throws JSONException {
        try {
            JSONObject json = (JSONObject) arg;
            // The flag is checked first, so with it set the iurl suffix is never examined.
            if (("1").equalsIgnoreCase(AppDistSPManager.getValue(String.class, "pgy_is_update"))) {
                // optString gives "" for a missing iurl, which selects the stored URL.
                if (TextUtils.isEmpty(json.optString("iurl")))
                    UpdateHelperDist.doUpdatePGYNodialog(AppDistSPManager.getValue(String.class, "pgy_update_url"), activity, activity);
                else
                    UpdateHelperDist.doUpdatePGYNodialog(json.optString("iurl"), activity, activity);
            } else if (json.has("iurl") && !TextUtils.isEmpty(json.optString("iurl"))
                    && json.optString("iurl").endsWith("jsp")) {
                // The jsp check comes before the apk check; a URL cannot end in both.
                UpdateHelperDist.doUpdateNodialog(false, json.optString("iurl"), activity, activity);
            } else if (json.has("iurl") && !TextUtils.isEmpty(json.optString("iurl"))
                    && json.optString("iurl").endsWith("apk")) {
                // A direct package link skips the update-info step.
                UpdateHelperDist.doUpdateAppNodialog(json.optString("iurl"), activity, activity);
            } else {
                // The same no-URL update that checkIsAndroidO starts.
                UpdateHelperDist.doUpdateNodialog(false, activity, activity);
            }
        } catch (Exception e) {
            // Only failures answer; success paths leave the handler untouched.
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror10),
                    String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    /**
     * 上传文件
     *
     * @param arg
     * @param completionHandlerFinal
     * @throws JSONException
     */
    @JavascriptInterface
    public void uploadFile(Object arg, final CompletionHandler completionHandlerFinal) throws JSONException {
        // Requires fileUrl, destUrl and mineType. Strips double quotes from the path, collects
        // params as string fields, checks that the file exists, and uploads after storage
        // permission. UploadHelperDist receives the handler and the extra fields; no success
        // answer is sent from here.
        JSONObject json = (JSONObject) arg;
        // Any missing key fails at once with keyerror25.
        if (!json.has("fileUrl") || !json.has("destUrl") || !json.has("mineType")) {
            completionHandlerFinal.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror25)));
            return;
        }

        String filePath = json.getString("fileUrl");
        // Example: "\"/sdcard/a.jpg\"" becomes /sdcard/a.jpg.
        filePath = filePath.replace("\"", "");
        final String destUrlFinal = json.getString("destUrl");
        json.getString("mineType");
        // api-key defaults to "".
        final String efsApiKeyFinal = json.has("api-key")?json.getString("api-key"):"";
        Map<String, String> otherParams = new HashMap<>();
        // 上传文件添加额外参数
        if(json.has("params")){
            // getJSONObject throws if params is not an object, leaving the method without an
            // answer; each value is stored as text via optString.
            JSONObject jsonParams = json.getJSONObject("params");
            Iterator it = jsonParams.keys();
            String key = null;
            while (it.hasNext()){
                key = (String)it.next();
                otherParams.put(key,jsonParams.optString(key));
            }
        }

        String[] datas = filePath.split("/");
        if (datas.length > 0) {
            TextUtils.isEmpty(datas[datas.length - 1]);
        }

        final File fileFinal = new File(filePath);
        // Existence is checked before asking for permission, so a wrong path fails with keyerror3
        // without any prompt.
        if (!fileFinal.exists()) {
            completionHandlerFinal.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror3)));
            return;
        }

        // The upload starts only inside the grant callback.
        PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                // The handler is passed on to the upload helper, so this method sends no answer of
                // its own on this path.
                UploadHelperDist.upload(activity, destUrlFinal, efsApiKeyFinal, fileFinal, otherParams, completionHandlerFinal);
            }
        });
    }

    @JavascriptInterface
    public void vibrateLong(Object data, CompletionHandler handler) {
        try {
            Vibrator viberator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern is off-time first: 0 ms wait, 400 ms on, 0 ms off.
            long[] pattern = {0, 400, 0};
            // Repeat index -1 plays the pattern once without looping.
            viberator.vibrate(pattern, -1);
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror28), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror29), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void vibrateShort(Object data, CompletionHandler handler) {
        try {
            Vibrator viberator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            // 0 ms wait, 15 ms on, 0 ms off, played once.
            long[] pattern = {0, 15, 0};
            viberator.vibrate(pattern, -1);
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror26), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror27), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void webviewDidLoad(Object data, CompletionHandler handler) throws JSONException {
        try {
            String openApp = AppDistSPManager.getValue(String.class, "openAppUri");
            // getValue with Boolean.class is unboxed into a primitive, so a null result throws
            // NullPointerException, which the empty catch absorbs.
            boolean isOpen = AppDistSPManager.getValue(Boolean.class, "openAppUriIsopen");
            if (!TextUtils.isEmpty(openApp) && !isOpen) {
                // Posting only when the flag is false keeps the same stored URI from being posted
                // on every load.
                EventBusHelper.post(100100);
            }
            String openjcApp = AppDistSPManager.getValue(String.class, "openjcAppUri");
            boolean isopenjcApp = AppDistSPManager.getValue(Boolean.class, "openjcAppUriIsopen");
            if(!TextUtils.isEmpty(openjcApp) && !isopenjcApp){
                // Independent of the first check; both events can be posted in one call.
                EventBusHelper.post(100101);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Downsamples with getSmallBitmap and writes a JPEG to cacheDir/compress/<source name> at the
     * given quality. Returns that path, or the source path if writing fails.
     */
    public String compressImage(String filePath, String quality) {
        // Example: /sdcard/DCIM/a.jpg becomes <cacheDir>/compress/a.jpg, replacing any earlier
        // output of the same name.
        String outPath = new File(AppDistSPManager.getDefaultCxt().getCacheDir(), "compress" + File.separator + new File(filePath).getName()).getPath();
        // Defaults to 100 when quality is empty or unparsable: "80" gives 80, "abc" gives 100.
        int qualityI = 100;
        if (!TextUtils.isEmpty(quality)) {
            try {
                // Bitmap.compress accepts only 0 to 100; a value outside that range makes compress
                // throw IllegalArgumentException.
                qualityI = Integer.parseInt(quality);
            } catch (Exception e) {
            }
        }
        // 原始Bitmap和压缩后的Bitmap之间的ByteArrayOutputStream
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Decoded at reduced size against 1080x1920, so the output can also be smaller in
        // dimensions, not only in file size.
        Bitmap bitmap = getSmallBitmap(filePath);
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualityI, outputStream);
        File file = new File(outPath);
        try {
            // The compress folder is created on first use; an existing output file is simply
            // overwritten.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            // Written as JPEG regardless of the source format, so a PNG with transparency loses
            // its alpha.
            FileOutputStream fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityI, fout);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On any write error the original path is returned.
            return filePath;
        }
        return file.getPath();
    }



    /**
     * Watches GPS provider changes. When GPS switches on it checks location permission, requests
     * one fix, and unregisters the receiver field.
     */
    class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // matches treats GPS_ACTION as a regular expression; the only special characters in it
            // are dots, which also match themselves.
            if (intent.getAction().matches(GPS_ACTION)) {
                boolean open = false;
                open = NetWorkUtils.isGPSEnabled(activity);
                // Acts only on a real transition, so repeated broadcasts with the same state do
                // nothing.
                if (locationState != open) {
                    if (open) {
                        // Only the off-to-on transition triggers work; turning GPS off just
                        // records the new state.
                        PermissionMgr.checkLocationPermission(activity, new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                Intent it = new Intent();
                                it.setClass(activity, LocationForcegroundService.class);
                                // A one-shot fix that answers activity.locationCompletionHandler.
                                TaroDistJsApi.this.requestLocation();
                                // Unregistering after the fix means later GPS changes are no
                                // longer observed.
                                if (receiver != null)
                                    activity.unregisterReceiver(receiver);
                            }
                        });
                    }
                    // Updated on both transitions so the next broadcast compares against the
                    // current state.
                    locationState = open;
                }
            }
        }
    }

    public static void askAppSettings(ContainerActivity activity, String title, String message, final String permissionStr){
    }
}
