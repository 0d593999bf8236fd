package com.jaldevo.lib.container.x5jsapi;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.pay.alipay.PayResult;
import com.jaldevo.lib.base.update.UpdateHelperDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.GlideEngine;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.PermissonDialog;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.auth.BaseUIConfig;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.FileUtils;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.io.File;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge that hands native features (payment, saving images, location, brightness,
 * permissions, updates) to Taro pages and replies through a CompletionHandler built from
 * createTaroSuccessJsonObject or createTaroFailJsonObject.
 */
public class TaroDistJsApi extends JsApi implements ActionSheet.ActionSheetListener {
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private BaseUIConfig mUIConfig;
    private NetStatusReceiver netStatusReceiver;

    public static final int REQUEST_H5Bridge_CHANGEAPP = 10010086;
    public static final int REQUEST_H5Bridge_CHANGEAPPSUCCESS = 10010010;
    public static final int REQUEST_H5Bridge_CHANGELEASEAPP = 10010087;
    public static final int REQUEST_H5Bridge_CHANGEAPPFAIL = 10010011;
    public static final int REQUEST_H5Bridge_SHOWBridge = 10010012;
    public static final int REQUEST_H5Bridge_ExitLeaseActivity = 10010013;

    private Toast toast;
    private CompletionHandler actionSheetHandler;

    public static final int REQUEST_EXTERNAL_STORAGE = 10010014;
    private static String SPName = "sp_zqtong";

    private String[] actionSheetItems;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    public static final int REQUEST_CODE_CHANGEAPP = 100103;
    public static final int REQUEST_CODE_ALIPAY = 100102;
    private final int REQUEST_CODE_APP_INSTALL = 1000;

    private static final int SDK_PAY_FLAG = 100001;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The result map produced by payV2 in appPay; only messages tagged
                    // SDK_PAY_FLAG reach this cast.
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
                        resData.addProperty("code", 0);
                        resData.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror5));
                        activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(resData));
                        // Both outcomes store "paystate" and post REQUEST_CODE_ALIPAY, so
                        // listeners hear of every finished Alipay attempt, not only successes.
                        AppDistSPManager.saveValue("paystate", "success");
                        EventBusHelper.post(REQUEST_CODE_ALIPAY);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror6), String.valueOf(JsonCode.FAIL.getCode()));
                        activity.commonCompletionHandler.complete(createTaroFailJsonObject(resData));
                        AppDistSPManager.saveValue("paystate", "error");
                        EventBusHelper.post(REQUEST_CODE_ALIPAY);
                    }
                    break;
                }
            }
        }
    };

    public TaroDistJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    private void askAppLocationSettings(CompletionHandler handler) {
        PermissonDialog dialog = new PermissonDialog(activity);
        dialog.setTipText(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_tips)).setContentText(
                AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg1) +
                        AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_LOCATION) +
                        AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg2)
        ).show();
        // Closing the dialog fails the request with type "1" and permission "3". Choosing settings
        // only dismisses it and leaves the handler uncompleted.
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
        dialog.sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                goPrivateSettings();
            }
        });
    }

    private int getAPPSettingScreenBrightness() {
        ContentResolver resolver = activity.getContentResolver();
        // Stays 0 when the setting can't be read, so callers can't tell "missing" from a real
        // zero.
        int Brightness = 0;
        try {
            Brightness = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return Brightness;
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (brightness >= 1f)
            brightness = 1f;
        else if (brightness == -1f) {
            brightness = -1f;
        } else if (brightness < 0.004f)
            brightness = 0.004f;
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    private void checkIsAndroidO() {
        // The toasts and the update start are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // canRequestPackageInstalls exists only from API 26. Older versions go straight to
                // the download.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean b = activity.getPackageManager().canRequestPackageInstalls();
                    if (b) {
//开始执行更新安装逻辑
                        ToastUtil.showCenterToastDist(R.string.begin_download);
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

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        // The "package:" URI opens the unknown-sources page for this app only. The result returns
        // under REQUEST_CODE_APP_INSTALL.
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    // 计算图片缩放比例
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that fits in both dimensions keeps 1, meaning no downsampling.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 1080, 1920);
        // Must be reset before the real decode, or decodeFile returns no bitmap. The result is
        // null if the file can't be decoded.
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
        return bm;
    }

    @JavascriptInterface
    public void appPay(Object arg, CompletionHandler commonCompletionHandler) throws JSONException {
        org.json.JSONObject jsonObject;
        String orderInfo;
        try {
            // A non-JSONObject argument throws ClassCastException here, which the catch below
            // turns into a fail reply, as it does for a missing "orderString".
            jsonObject = (org.json.JSONObject) arg;
            // The Alipay reply goes to this stored handler, not the parameter, so if a second
            // appPay call starts before the first finishes, only the newer caller gets the result.
            activity.commonCompletionHandler = commonCompletionHandler;
            if (jsonObject.has("type")) {
                final String payType = jsonObject.getString("type");
                // The type match ignores case, so "Alipay" and "ALIPAY" also take this branch.
                if (payType.equalsIgnoreCase("alipay")) {
                    orderInfo = jsonObject.getString("orderString");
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

                    // payV2 blocks until the Alipay flow ends, so it runs on its own thread and
                    // hands the result back through mHandler.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if (payType.equalsIgnoreCase("wxpay")) {
                    IWXAPI msgApi;
                    String orderString = jsonObject.getString("orderString");
                    // orderString is itself a JSON text. Keys missing from it become "" through
                    // optString instead of failing.
                    JSONObject obj = new JSONObject(orderString);
                    String wxAppID = obj.optString("appid");
                    msgApi = WXAPIFactory.createWXAPI(activity, wxAppID, false);
                    msgApi.registerApp(wxAppID);
                    PayReq request = new PayReq();
                    request.appId = wxAppID;//注册的微信appID
                    request.partnerId = obj.optString("partnerid");//分配的商家id
                    request.prepayId = obj.optString("prepayid");//预支付订单id
                    // This field is a fixed value, not taken from the order.
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = obj.optString("noncestr");//随机字符串
                    request.timeStamp = obj.optString("timestamp");//交易时间戳
                    request.sign = obj.optString("sign");//签名
                    // This branch never completes the handler here. It stays stored in
                    // activity.commonCompletionHandler.
                    msgApi.sendReq(request);
                } else {
                    JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror6),
                            String.valueOf(JsonCode.FAIL.getCode()));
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

    @JavascriptInterface
    public void base64ToShot(Object arg, final CompletionHandler completionHandler) throws JSONException {
        org.json.JSONObject jsonObject;
        try {
            jsonObject = (org.json.JSONObject) arg;
            if (jsonObject.has("img")) {
                final org.json.JSONObject args = jsonObject;
                // The reply is sent only inside the grant callback, after the image has been
                // passed to saveBitmapToAlbum.
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permissionName) {
                        String imgData = args.optString("img");
                        // Strips a data-URI prefix: "data:image/png;base64,iVBOR..." becomes
                        // "iVBOR...". Text without "base64," is decoded whole.
                        String data = imgData.split("base64,").length > 1 ? args.optString("img").split("base64,")[1] : imgData;
                        // Flag 0 is Base64.DEFAULT.
                        byte[] result = Base64.decode(data, 0);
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
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Null or failed fixes are dropped without a reply, so the page only hears of
            // successful fixes.
            if (null != location) {
                if (location.getErrorCode() == 0) {
                    JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    resData.addProperty("longitude", location.getLongitude());
                    resData.addProperty("latitude", location.getLatitude());
                    resData.addProperty("address", location.getAddress());
                    // Used with continuous updates, so this same handler is completed once for
                    // every successful fix.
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

    private void requestLocation() {
        AMapLocationClient mLocationClient = new AMapLocationClient(activity.getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // One-shot request: exactly one reply, success or failure.
                if (location != null && location.getErrorCode() == 0) {
                    if (location.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        JsonObject resData = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                        resData.addProperty("longitude", location.getLongitude());
                        resData.addProperty("latitude", location.getLatitude());
                        // Address is road and AOI name joined with no separator.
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
                    // Failure still sends coordinates, fixed at 0,0.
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
        // Fires the listener once and stops.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setMockEnable(false);//设置是否允许模拟位置
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    private void pictureSelector(final int type, final int size) {
        PictureSelector.create(activity).openGallery(type).
                setImageEngine(GlideEngine.createGlideEngine()).
                isDisplayCamera(false).setMaxSelectNum(size).setMinSelectNum(1).setImageSpanCount(4).forResult(188);
    }

    public LocationReceiver receiver;

    public boolean locationState = false;

    public String GPS_ACTION = "android.location.PROVIDERS_CHANGED";

    private Boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    private void requestRealTimeLocation() {
        AMapLocationClient mLocationClient = new AMapLocationClient(activity.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        //创建定位参数类
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回逆地理地址信息
        mLocationOption.setNeedAddress(true);
        // Keeps delivering fixes to mLocationListener until the client is stopped.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setMockEnable(false);//设置是否允许模拟位置
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    private long authTime = 0;

    /**
     * 查询权限状态：2已授权，1曾被拒绝，0被拒绝且不再提醒或未知权限
     */
    private String requestPermission(String permission) {
        // Codes: "1" fine location, "2" camera, "3" read storage, "4" write storage, "5" phone
        // call. Any other code answers "0". permission must not be null.
        if (permission.equals("1")) {
            //检查权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                // 权限未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {
                    //返回true证明用户之前拒绝过
                    return "1";
                } else {
                    // shouldShowRequestPermissionRationale is also false for a permission never
                    // asked for, so "0" covers that case as well as "don't ask again".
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

    private ZLoadingDialog progressDialog;

    private boolean isAuthShowing = false;

    private MediaPlayer audioPlayer;
}
