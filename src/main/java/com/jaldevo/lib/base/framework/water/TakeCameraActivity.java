/*
 * Full-screen CameraX capture screen that can stamp a watermark panel onto each photo before the
 * photo is saved or handed back to the caller. onCreate reads the "arg" JSON extra and the
 * isWaterApp flag to decide whether a watermark is needed, where its items come from (an inline
 * list, a config object or a presenter fetch by id), and whether album picking and location
 * tracking are turned on. Captured and picked images both go through createShowPic, which rotates,
 * mirrors, trims and composites the rendered WaterMaskView into the static realBitmap; the confirm
 * button then writes that bitmap out as a PNG. The item list in lists is shared by the shutter's
 * required-field check, the debounced mask rebuild in refreshView and the popups that edit it,
 * while results from AddWaterActivity come back through onActivityResult and getDetail.
 */
package com.jaldevo.lib.base.framework.water;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jaldevo.lib.base.CommonActivity;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.contract.TakeWaterContract;
import com.jaldevo.lib.base.framework.water.data.UserInfo;
import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.jaldevo.lib.base.framework.water.data.WaterList;
import com.jaldevo.lib.base.framework.water.data.WaterStyle;
import com.jaldevo.lib.base.framework.water.presenter.TakeWaterPresenter;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.ImageWaterUtils;
import com.jaldevo.lib.base.util.LocationForcegroundService;
import com.jaldevo.lib.base.util.MIMETypeUtil;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.TakePhotoUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.imageview.FocusImageView;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.view.RxView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeCameraActivity extends CommonActivity implements TakeWaterContract.View {

    /**
     * The three flash codes are consecutive (0x21, 0x22, 0x23), so both flash buttons can cycle
     * with typeFlash++ and wrap from OFF back to AUTO. A new mode must keep the range contiguous
     * and must also be handled in the wrap check and in setFlashMode.
     */
    private static final int TYPE_FLASH_AUTO = 0x21;//自动闪光
    private static final int TYPE_FLASH_ON = 0x22;//打开闪光灯
    private static final int TYPE_FLASH_OFF = 0x23;//关闭
    /**
     * Starts at OFF. setFlashMode reapplies this value to every newly built ImageCapture, so the
     * chosen mode carries over when the camera is rebound or switched.
     */
    private int typeFlash = TYPE_FLASH_OFF;
    private Executor mainExecutor;
    /**
     * Reference ratios used by aspectRatio, which compares them against the long side divided by
     * the short side.
     */
    private static final double RATIO_4_3_VALUE = 4.0 / 3.0;
    private static final double RATIO_16_9_VALUE = 16.0 / 9.0;
    private int displayId = -1;
    /**
     * Lens used by the next bind. toggleCamera flips it, and each capture callback copies it so
     * createShowPic knows whether to mirror the image.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    private ProcessCameraProvider mCameraProvider;
    private ImageAnalysis mImageAnalyzer;
    private ImageCapture mImageCapture;
    private ImageView mFlashLamp;
    private ImageView mSwitchCamera;
    private ImageView takePhotoIv;
    private PreviewView mCameraPreviewView;
    private CameraControl mCameraControl;
    private CameraInfo mCameraInfo;
    private LinearLayout btnLl;
    private ImageView mImagePreview;
    private Button retakeBtn;
    private Button sureBtn;
    private String savedPath;
    /**
     * Static and public, so one value is shared by every instance of this activity. It holds the
     * last composed picture from either the capture callback or the album path. Null means no
     * picture is ready: the confirm button checks for that, and resetState puts it back to null.
     */
    public static Bitmap realBitmap;
    private boolean isManualFocus = true;
    private boolean isZoomPreview = true;
    /**
     * Decides whether createShowPic draws the mask onto the image, and whether album picks are
     * previewed here or returned straight to the caller.
     */
    private boolean is_need_watermark = false;//是否需要水印
    private boolean isWaterApp;
    private LinearLayout mAlbumLl;
    private LinearLayout mWaterLl;
    private LinearLayout mRightFlashLl;
    private LinearLayout mLeftFlashLl;
    private ImageView mLeftFlashLamp;
    private LinearLayout btnLl2;
    PlatePopwindow platePopwindow;
    EditWPopwindow editWPopwindow;
    FillValuePopwindow fillValuePopwindow;
    private LinearLayout waterMaskView;
    private WaterMaskView maskView;
    boolean isSysAdmin = false;
    String userId;
    String userName;
    String projectId;
    int waterType;
    String waterId;
    String creator;
    private String address;
    private String location;
    private ImageView plateBtn;
    private ImageView albumBtn;
    private ImageView navIv;
    /**
     * Current watermark items, read by the mask runnable, the shutter's required-field check and
     * the popups. Most handlers replace this with a new ArrayList rather than changing it in
     * place.
     */
    List<WaterItem> lists = new ArrayList<>();
    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity.
     * It is used only for the debounced mask rebuild.
     */
    Handler handler = new Handler();
    /**
     * Album selection limit for the plain, no-watermark mode with type "10". Every other album
     * button asks for a single picture.
     */
    int maxNum = 1;
    private AMapLocationClient mLocationClient;
    /**
     * Deep copy of lists taken just before AddWaterActivity opens. On a refresh, getDetail reads
     * it to carry the entered contents over to the refetched template.
     */
    private List<WaterItem> itemsBeforeEdit = new ArrayList<>();
    /**
     * Attached in register and detached in unRegister. Its answers arrive in getDetail or
     * getDetailError.
     */
    TakeWaterPresenter takeWaterPresenter = new TakeWaterPresenter();
    private FocusImageView focusImageView;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navIv = findViewById(R.id.nav_back);
        mCameraPreviewView = findViewById(R.id.cameraPreviewView);
        mSwitchCamera = findViewById(R.id.image_switch);
        mFlashLamp = findViewById(R.id.image_flash);
        mWaterLl = findViewById(R.id.image_water_ll);
        mRightFlashLl = findViewById(R.id.image_flash_ll);
        mLeftFlashLamp = findViewById(R.id.image_flash_left);
        mAlbumLl = findViewById(R.id.image_album_ll);
        takePhotoIv = findViewById(R.id.img_camera);
        focusImageView = findViewById(R.id.focus_view);
        btnLl = findViewById(R.id.picbtn_ll);
        btnLl2 = findViewById(R.id.picbtn_ll2);
        mImagePreview = findViewById(R.id.picture_show);
        retakeBtn = findViewById(R.id.retake_camera);
        sureBtn = findViewById(R.id.select_photo);
        mainExecutor = ContextCompat.getMainExecutor(this);
        plateBtn = findViewById(R.id.image_water);
        albumBtn = findViewById(R.id.image_album);
        mLeftFlashLl = findViewById(R.id.image_flash_left_ll);
        waterMaskView = findViewById(R.id.take_water_maskview);
        // A single WaterMaskView is reused for the whole life of the screen. The runnable empties
        // the waterMaskView container and adds this same instance back after each content update.
        maskView = new WaterMaskView(this);
        // Schedules the first mask rebuild 300 ms later. By then the JSON handling below may have
        // replaced lists, and any later refreshView call cancels this rebuild and schedules a new
        // one.
        refreshView();
        refreshPhoto();
        UserInfo userInfo = StorageHelper.userInfo();
        if (userInfo != null) {
            projectId = userInfo.getProjectId();
            userId = userInfo.getId();
            userName = userInfo.getRealname();
        }
        isSysAdmin = StorageHelper.isSuperAdmin();
        // A view has no Display until it is attached, so reading the display id is posted to run
        // after the view is laid out.
        mCameraPreviewView.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraPreviewView != null) {
                    Display display = mCameraPreviewView.getDisplay();
                    if (display != null) {
                        displayId = display.getDisplayId();
                    }
                }
            }
        });
        // The camera provider arrives asynchronously. Binding happens in its listener and does not
        // wait for the argument parsing below.
        buildUseCameraCases();
        // A missing or empty "arg" goes to the final else branch, where only isWaterApp decides
        // the mode.
        String arguments = getIntent().getStringExtra("arg");
        isWaterApp = getIntent().getBooleanExtra("isWaterApp", false);
        try {
            if (!TextUtils.isEmpty(arguments)) {
                JSONObject jsonObject = new JSONObject(arguments);
                if (jsonObject.has("waterId")) {
                    if (!StringUtils.isEmpty(jsonObject.getString("waterId"))) {
                        waterId = jsonObject.getString("waterId");
                    }
                }
                // Whenever an argument is present, waterType defaults to 1 and changes only when
                // "waterType" is non-empty. getDetail restores contents only when waterType is 1.
                waterType = 1;
                if (jsonObject.has("waterType")) {
                    if (!StringUtils.isEmpty(jsonObject.getString("waterType"))) {
                        waterType = jsonObject.getInt("waterType");
                    }
                }
                // Caller-required watermark mode. The plate button is hidden, so the template
                // cannot be switched here. Items come from the first source that is present,
                // checked in this order: a "list" JSON array, then a "config" object containing a
                // list, then a presenter fetch by waterId.
                if (jsonObject.has("is_need_watermark") && StringUtils.equals(jsonObject.getString("is_need_watermark"), "true")) {
                    plateBtn.setVisibility(View.GONE);
                    is_need_watermark = true;
                    if (jsonObject.has("list") && !StringUtils.isEmpty(jsonObject.getString("list")) && jsonObject.getJSONArray("list") != null) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<WaterItem>>() {
                            }.getType();
                            lists = new ArrayList<>();
                            // If the JSON is malformed, Gson throws, the exception is ignored and
                            // lists stays the empty list created on the line above.
                            lists = gson.fromJson(jsonObject.getString("list"), type);
                            refreshView();
                        } catch (JsonSyntaxException ignore) {
                        }
                    } else if (jsonObject.has("config") && !StringUtils.isEmpty(jsonObject.getString("config"))
                            && jsonObject.getString("config").contains("list") && jsonObject.getJSONObject("config") != null) {
                        // Items are built in order: an optional title item, then an optional qr
                        // item, then one item per config list entry. The mask shows them in that
                        // order.
                        JSONObject configObject = jsonObject.getJSONObject("config");
                        lists = new ArrayList<>();
                        if (configObject.has("title")) {
                            lists.add(new WaterItem("标题", configObject.getString("title"), 4, true));
                        }
                        if (configObject.has("qr")) {
                            lists.add(new WaterItem("二维码", configObject.getString("qr"), 6, true));
                        }
                        if (configObject.has("list") && !StringUtils.isEmpty(configObject.getString("list")) && configObject.getJSONArray("list") != null) {
                            // 从config -> list组装添加项
                            JSONArray listObject = configObject.getJSONArray("list");
                            for (int i = 0; i < listObject.length(); i++) {
                                JSONObject obj = listObject.getJSONObject(i);
                                // A missing key or value becomes an empty string, and a missing
                                // type becomes 0.
                                String key = obj.has("key") ? obj.getString("key"):"";
                                String value = obj.has("value") ? obj.getString("value"):"";
                                int t = obj.has("type") ? obj.getInt("type"):0;
                                WaterItem item = new WaterItem(key, value, t,true);
                                WaterStyle ws = new WaterStyle();
                                // The style is attached as ext config only when text_color,
                                // bg_color or text_size is present. border_color alone is set on
                                // ws but never saved. For example, an entry that has only
                                // border_color ends up with no ext config.
                                boolean saveStyle = false;
                                if(obj.has("text_color")){
                                    ws.setText_color(obj.getString("text_color"));
                                    saveStyle = true;
                                }
                                if(obj.has("bg_color")){
                                    ws.setBg_color(obj.getString("bg_color"));
                                    saveStyle = true;
                                }
                                if(obj.has("border_color")){
                                    ws.setBorder_color(obj.getString("border_color"));
                                }
                                if(obj.has("text_size")){
                                    ws.setText_size(obj.getInt("text_size"));
                                    saveStyle = true;
                                }
                                if(saveStyle){
                                    String json = new Gson().toJson(ws);
                                    item.setExtConfig(json);
                                }
                                lists.add(item);
                            }
                        }
                        refreshView();
                    } else if (jsonObject.has("waterId")) {
                        if (!StringUtils.isEmpty(jsonObject.getString("waterId"))) {
                            takeWaterPresenter.getWaterDetail(jsonObject.getString("waterId"),false);
                        }
                    }
                    // Type "10" adds an album button that picks a single picture. That picture is
                    // watermarked in onActivityResult because is_need_watermark is already true.
                    if (jsonObject.has("type") && StringUtils.equals(jsonObject.getString("type"), "10")) {
                        albumBtn.setVisibility(View.VISIBLE);
                        albumBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TakePhotoUtils.getAlbum(TakeCameraActivity.this, 1, PictureConfig.CHOOSE_REQUEST,
                                        false, false, null, null);
                            }
                        });
                    }
                    // Location tracking starts only after the permission is granted.
                    // requestRealTimeLocation then feeds the address and coordinates into the mask
                    // and the plate popup.
                    PermissionMgr.reqLocationPermission(this, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                             new Intent().setClass(TakeCameraActivity.this, LocationForcegroundService.class);
                             requestRealTimeLocation();
                        }
                    });
                }else if(isWaterApp){
                    is_need_watermark = true;
                    plateBtn.setVisibility(View.VISIBLE);
                    albumBtn.setVisibility(View.VISIBLE);
                    albumBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TakePhotoUtils.getAlbum(TakeCameraActivity.this, 1, PictureConfig.CHOOSE_REQUEST,
                                    false, false, null, null);
                        }
                    });
                    PermissionMgr.reqLocationPermission(this, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            new Intent().setClass(TakeCameraActivity.this, LocationForcegroundService.class);
                            requestRealTimeLocation();
                        }
                    });
                } else {
                    // Plain camera mode with no watermark. With type "10" the album allows up to
                    // maxNum pictures, and onActivityResult returns their paths without previewing
                    // them.
                    plateBtn.setVisibility(View.GONE);
                    if (jsonObject.has("type") && StringUtils.equals(jsonObject.getString("type"), "10")) {
                        if (jsonObject.has("maxNum")) {
                            maxNum = jsonObject.getInt("maxNum");
                        }
                        albumBtn.setVisibility(View.VISIBLE);
                        albumBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TakePhotoUtils.getAlbum(TakeCameraActivity.this, maxNum, PictureConfig.CHOOSE_REQUEST,
                                        false, false, null, null);
                            }
                        });
                    }
                }
            }else {
                if (isWaterApp) {
                    is_need_watermark = true;
                    // An empty id asks the presenter for a template without naming one. The answer
                    // goes to getDetail, where a missing or deleted template shows the deletion
                    // notice only if an id was stored.
                    takeWaterPresenter.getWaterDetail("",false);
                    plateBtn.setVisibility(View.VISIBLE);
                    albumBtn.setVisibility(View.VISIBLE);
                    albumBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Album picking is blocked until every visible required item is filled
                            // in. For plain items that means non-empty content; for custom items
                            // it means a non-empty picker list. Unlike the shutter check, no type
                            // flag is exempt here.
                            if (lists != null && lists.size() > 0) {
                                for (WaterItem item : lists) {
                                    if (item.isShowFlag() && item.isNeedFlag() && StringUtils.isEmpty(item.getContent())) {
                                        ToastUtil.showCenterToast("水印有必填项没有填写");
                                        return;
                                    }
                                    if (item.isShowFlag() && item.isCustomFlag() && item.isNeedFlag()) {
                                        if (item.getPicker() == null || item.getPicker().size() == 0) {
                                            ToastUtil.showCenterToast("水印有必填项没有填写");
                                            return;
                                        }
                                    }
                                }
                            }
                            TakePhotoUtils.getAlbum(TakeCameraActivity.this, 1, PictureConfig.CHOOSE_REQUEST,
                                    false, false, null, null);
                        }
                    });

                    PermissionMgr.reqLocationPermission(this, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            new Intent().setClass(TakeCameraActivity.this, LocationForcegroundService.class);
                            requestRealTimeLocation();
                        }
                    });
                } else {
                    plateBtn.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // Any JSON error in the argument is rethrown unchecked, which aborts onCreate.
            throw new RuntimeException(e);
        }
        // Two button layouts. When the album button is visible, the water, right flash and album
        // groups are shown. Otherwise only the left flash group is shown.
        if (albumBtn.getVisibility() == View.VISIBLE) {
            mWaterLl.setVisibility(View.VISIBLE);
            mLeftFlashLl.setVisibility(View.GONE);
            mFlashLamp.setVisibility(View.VISIBLE);
            mRightFlashLl.setVisibility(View.VISIBLE);
            mAlbumLl.setVisibility(View.VISIBLE);
        } else {
            mWaterLl.setVisibility(View.GONE);
            mLeftFlashLl.setVisibility(View.VISIBLE);
            mFlashLamp.setVisibility(View.GONE);
            mRightFlashLl.setVisibility(View.GONE);
            mAlbumLl.setVisibility(View.GONE);
        }
        // Listeners are attached last, after the branches above have set visibility and the mode
        // flags they read.
        initListener();
    }

    /**
     * 启动实时定位
     */
    private void requestRealTimeLocation() {
        // Each call creates a new client and overwrites mLocationClient. onDestroy stops only the
        // client stored there.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // On success, address and location are stored and pushed to an open plate
                    // popup and to the mask. A failure or a null fix clears the mask's location
                    // text instead.
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        //可在其中解析aMapLocation获取相应内容。
                        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                            //定位成功回调信息，设置相关消息
                            address = aMapLocation.getAddress();

                            // Formatted with two decimals. For example, latitude 31.2304 and
                            // longitude 121.4737 give "31.23°N  121.47°E".
                            location = String.format("%.2f", aMapLocation.getLatitude()) + "°N" + "  "
                                    + String.format("%.2f", aMapLocation.getLongitude()) + "°E";
                            if (platePopwindow != null && platePopwindow.isShowing()) {
                                platePopwindow.setLocationView(address,
                                        location);
                            }
                            maskView.setLocationView(address, location);
                        } else {
                            //显示错误消息
                            maskView.setLocationView("", "");
                        }
                    } else {
                        //显示错误消息
                        maskView.setLocationView("", "");
                    }
                } else {
                    maskView.setLocationView("", "");
                }
            }
        });

        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Address lookup is enabled so getAddress is filled. The client keeps reporting every 5000
        // ms in high-accuracy mode, with mock locations refused.
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //定位间隔，单位是毫秒
        mLocationOption.setInterval(5000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Capture result handler, run on the main executor given to takePicture. The preview view is
     * held through a WeakReference. lensFacing and the watermark flag are copied at shutter time,
     * so switching cameras during the save does not change how this photo is processed.
     */
    private static class MyImageResultCallback implements ImageCapture.OnImageSavedCallback {

        private final WeakReference<ImageView> mImagePreviewReference;
        private int lensFacing;
        private boolean is_need_watermark;
        private LinearLayout waterMaskView;
        private Activity activity;

        public MyImageResultCallback(Activity act,
                                     ImageView imagePreview,
                                     int lensFacing,
                                     boolean is_need_watermark,
                                     LinearLayout waterMaskView) {
            mImagePreviewReference = new WeakReference<>(imagePreview);
            this.lensFacing = lensFacing;
            this.is_need_watermark = is_need_watermark;
            this.waterMaskView = waterMaskView;
            this.activity = act;
        }

        @Override
        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
            Uri savedUri = outputFileResults.getSavedUri();
            if (savedUri != null) {
                ImageView imagePreview = mImagePreviewReference.get();
                if (imagePreview != null) {
                    imagePreview.setVisibility(View.VISIBLE);
                    // A content URI is kept as a string. A file URI is turned into a plain path
                    // for BitmapFactory.decodeFile.
                    String path = isContent(savedUri.toString()) ? savedUri.toString() : savedUri.getPath();
                    // isPick is false, so the 108 dp bottom trim applies. The composed bitmap
                    // becomes the shared realBitmap read by the confirm button.
                    realBitmap = createShowPic(activity, path, lensFacing, imagePreview, is_need_watermark, waterMaskView, false);
                }
            }
        }

        @Override
        public void onError(@NonNull ImageCaptureException exception) {
            exception.printStackTrace();
            ToastUtil.showCenterToast("失败：" + exception.getMessage());
            // resetState re-enables the shutter and shows the live preview again, undoing what
            // hiddenTakePhoto did for this shot.
            if (activity instanceof TakeCameraActivity) {
                ((TakeCameraActivity) activity).resetState();
            }

        }
    }

    /**
     * Builds a path of the form <app external files dir>/.TemporaryCamera/<millis>.jpeg and
     * creates the folder on demand. Two calls in the same millisecond get the same name.
     */
    public static File createTempFile(Context context) {
        File dir = context.getExternalFilesDir("");
        File file = new File(dir.getAbsolutePath(), ".TemporaryCamera");
        if (!file.exists()) file.mkdirs();
        String name = System.currentTimeMillis() + ".jpeg";
        return new File(file.getAbsolutePath(), name);
    }

    /**
     * Request code shared by the three places that open AddWaterActivity, and matched in
     * onActivityResult.
     */
    private final int RESULT_ADD = 33333;

    private static Bitmap createShowPic(Activity activity, String path, int lensFacing, ImageView imgShow,
                                        boolean is_need_watermark, LinearLayout waterMaskView, boolean isPick) {
        // Decodes the full-size file. Front-camera images are flipped horizontally and turned 270
        // degrees when landscape; back-camera images are turned 90 degrees when landscape.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        float density = activity.getResources().getDisplayMetrics().density;
        Bitmap result = null;
        if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            Matrix matrix = new Matrix();
            matrix.setScale(0.5f, 0.5f);
            if (bitmap.getWidth() > bitmap.getHeight()) {
                matrix.setRotate(270);
            }
            matrix.postScale(-1, 1);   //镜像水平翻转
            int height = bitmap.getHeight();
            // The trim height is 108 dp; for example, density 3.0 gives 324 px. It applies only to
            // camera captures (isPick false), and only when the decoded height is at least that
            // much.
            int bitmapHeight = (int) (108 * density);
            result = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            if (!isPick && height - bitmapHeight >= 0) {
                result = cropBitmap(result, bitmapHeight);
            }
        } else {
            Matrix matrix = new Matrix();
            matrix.setScale(0.5f, 0.5f);
            if (bitmap.getWidth() > bitmap.getHeight()) {
                matrix.setRotate(90);
            }
            int height = bitmap.getHeight();
            //底部裁切高度
            int bitmapHeight = (int) (108 * density);
            result = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            if (!isPick && height - bitmapHeight >= 0) {
                result = cropBitmap(result, bitmapHeight);
            }
        }
        // The mask is drawn only once its container has been laid out with a non-zero size.
        // Otherwise the rotated image is returned without a mask.
        if (is_need_watermark && waterMaskView != null && waterMaskView.getHeight() > 0 && waterMaskView.getWidth() > 0) {
            // The target size is the real screen width by the real screen height minus 108 dp. For
            // example, a 1080×2400 screen at density 3 gives 1080×2076.
            int adjustHeight = CommonUtils.getScreenRealSize(activity).y - (int) (108 * density);
            Bitmap zoomedBitmap = ImageWaterUtils.zoomBitmap(result, CommonUtils.getScreenRealSize(activity).x, adjustHeight);
            if (result != null) {
                // The rotated bitmap is recycled after zooming. From here on only zoomedBitmap is
                // used as the base.
                result.recycle();
            }
            // A 16 dp margin, which is 48 px at density 3.
            int margin = (int) (16 * density);
            int waterMaskWidth = CommonUtils.getScreenRealSize(activity).x - margin;
            // If the mask is taller than the picture, it is scaled down uniformly to the picture
            // height minus the margin. Otherwise it is drawn at screen width minus the margin, at
            // its own height. Example: a picture height of 2076 and a mask height of 600 take the
            // else branch with a 1032 px width on a 1080 px screen.
            if (waterMaskView.getHeight() > zoomedBitmap.getHeight() && zoomedBitmap.getHeight() - margin > 0) {
                result = ImageWaterUtils.createWaterMaskCenterBottom(activity, zoomedBitmap, viewToBitmap2(waterMaskView, zoomedBitmap.getHeight() - margin), 8);
            } else {
                result = ImageWaterUtils.createWaterMaskCenterBottom(activity, zoomedBitmap, viewToBitmap(waterMaskView, waterMaskWidth), 8);
            }
        }
        // The same bitmap is shown in the preview and returned for storage in realBitmap.
        imgShow.setImageBitmap(result);
        return result;
    }

    /**
     * After 400 ms, the live preview, mask and focus ring are hidden, the still image is shown and
     * the buttons switch to retake and confirm. resetState reverses each of these changes.
     */
    private void hiddenTakePhoto() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                waterMaskView.setVisibility(View.INVISIBLE);
                mCameraPreviewView.setVisibility(View.INVISIBLE);
                mImagePreview.setVisibility(View.VISIBLE);
                focusImageView.setVisibility(View.GONE);
                btnLl.setVisibility(View.GONE);
                btnLl2.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After AddWaterActivity: a deletion clears the saved id and items and shows the notice,
        // any other refresh refetches the template with isRefresh set so getDetail can restore
        // contents from itemsBeforeEdit.
        if (requestCode == RESULT_ADD && data != null) {
            // Only results carrying "refresh" do anything; "del" then picks between clearing the
            // template and refetching it.
            boolean refresh = data.getBooleanExtra("refresh", false);
            boolean del = data.getBooleanExtra("del", false);
            if (refresh) {
                if (platePopwindow != null && platePopwindow.isShowing()) {
                    platePopwindow.refresh();
                    if (editWPopwindow != null && editWPopwindow.isShowing()) {
                        editWPopwindow.dismiss();
                    }
                }
                if (del) {
                    StorageHelper.saveWaterId("");
                    lists = new ArrayList<>();
                    refreshView();
                    new PanterDialog(this).setTitle("提示")
                            .setMessage("<font color=#181818>管理员删除了水印</font>")
                            .setMsgSize(15).setNegativeColor(Color.parseColor("#1677FF")).setNegative("重新选择水印").withAnimation(Animation.SLIDE).isCancelable(false).show();
                } else {
                    takeWaterPresenter.getWaterDetail(waterId,true);
                }
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            // Plain mode returns every picked path under "multiResult" and closes. The real path
            // is preferred, with getPath used when the real path is empty.
            if (!is_need_watermark) {
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                List<String> paths = new ArrayList<>();
                for (LocalMedia localMedia : selectList) {
                    if (localMedia.getRealPath() == null || StringUtils.isEmpty(localMedia.getRealPath())) {
                        paths.add(localMedia.getPath());
                    } else {
                        paths.add(localMedia.getRealPath());
                    }
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("multiResult", (ArrayList<String>) paths);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Watermark mode uses only the first picked item. isPick is true so the bottom
                // trim is skipped, and the same preview swap as for a capture follows.
                List<String> paths = new ArrayList<>();
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                if (selectList != null && selectList.size() > 0) {
                    String path = StringUtils.isEmpty(selectList.get(0).getRealPath()) ? selectList.get(0).getPath() : selectList.get(0).getRealPath();
                    realBitmap = createShowPic(this, path, lensFacing, mImagePreview, is_need_watermark, waterMaskView, true);
                    hiddenTakePhoto();
                }
            }

        }
    }


    /**
     * Null or empty input gives false. Otherwise true only for strings starting with the content
     * scheme.
     */
    public static boolean isContent(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return path.startsWith("content://");
    }


    /**
     * Get screen height.
     *
     * @param context the content
     * @return screen height
     */
    public static int getScreenHeight(Context context) {
        // The context must be an Activity, or the cast throws. The value comes from the default
        // display's metrics.
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }


    /**
     * Content URIs are removed through the content resolver and plain paths as files. Exceptions
     * are only printed, so the caller cannot tell whether the delete worked.
     */
    public static void deleteFile(Context context, String path) {
        try {
            if (isContent(path)) {
                context.getContentResolver().delete(Uri.parse(path), null, null);
            } else {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the hash code of the lower-cased path as a decimal string. getLatestPhoto matches
     * this string against MediaStore's BUCKET_ID column.
     */
    private static String getBucketId(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }

    /**
     * 获取相机目录和截图目录中最新的一张图片
     *
     * @param context
     * @return 修改时间和路径
     */
    public static Pair<Long, String> getLatestPhoto(Context context) {
        // Runs two queries, each sorted newest first, and keeps the first row of each. The later
        // modification date wins, a tie goes to the screenshot result, and null is returned when
        // both queries are empty.
        Pair<Long, String> latest1 = null;
        Pair<Long, String> latest2 = null;
        // The camera folder is built under the root returned by
        // Environment.getExternalStorageDirectory.
        String cameraPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
        String screenshotsPath = getScreenshotsPath();
        String cameraBucketId = getBucketId(cameraPath);
        String screenshotsBucketId = getBucketId(screenshotsPath);

        String[] projection1 = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
        String selection1 = MediaStore.Images.Media.BUCKET_ID + " = ?";
        String[] dcimPathArgs = new String[]{cameraBucketId};
        String[] screenshotPathArgs = new String[]{screenshotsBucketId};
        String order1 = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        //直接拍照
        Cursor cursor1 = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection1, selection1, dcimPathArgs, order1);
        // moveToFirst returns false on an empty result, which leaves this pair null.
        if (cursor1.moveToFirst()) {
            long latestDate = cursor1.getLong(cursor1.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
            String latestDataPath = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA));
            latest1 = new Pair<>(latestDate, latestDataPath);
        }
        //截图
        Cursor cursor2 = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection1, selection1, screenshotPathArgs, order1);
        if (cursor2.moveToFirst()) {
            long latestDate = cursor2.getLong(cursor2.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
            String latestDataPath = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Media.DATA));
            latest2 = new Pair<>(latestDate, latestDataPath);
        }
        // Both cursors are closed only after both have been read.
        if (!cursor2.isClosed()) {
            cursor2.close();
        }
        if (!cursor1.isClosed()) {
            cursor1.close();
        }
        if (latest1 != null && latest2 != null) {
            if (latest1.first > latest2.first) {
                return latest1;
            } else {
                return latest2;
            }
        } else if (latest1 != null && latest2 == null) {
            return latest1;
        } else if (latest1 == null && latest2 != null) {
            return latest2;
        } else {
            return null;
        }
    }

    /**
     * Uses DCIM/Screenshots when that folder exists. Otherwise it falls back to
     * Pictures/Screenshots without checking that one.
     */
    public static String getScreenshotsPath() {
        String dcim = Environment.getExternalStorageDirectory().toString() + "/DCIM/Screenshots";
        File file = new File(dcim);
        if (!file.exists()) {
            dcim = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots";
        }
        return dcim;
    }

    /**
     * Progress callbacks from the presenter contract are accepted and ignored.
     */
    @Override
    public void dismissProgress() {

    }

    @Override
    public void showProgress() {

    }

    /**
     * Debounce: any pending rebuild is removed and a new one is posted for 300 ms later. For
     * example, three calls within 100 ms produce one rebuild, 300 ms after the last call. The
     * runnable field is set by its initializer before onCreate runs, so it is never null here.
     */
    private void refreshView() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler.postDelayed(runnable, 300);
    }

    private void refreshPhoto() {
        try {

            // When no photo is found, getLatestPhoto returns null and reading .second throws. The
            // catch then shows the placeholder, the same as an empty path or a failed query.
            String contentPath = getLatestPhoto(TakeCameraActivity.this).second;
            if (!StringUtils.isEmpty(contentPath)) {
                // Corners are rounded by 10 and the memory cache is skipped, so the thumbnail
                // reloads after a save instead of showing a stale image.
                RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(10));
                Glide.with(this).load(contentPath).error(R.mipmap.icon_photoiv).placeholder(R.mipmap.icon_photoiv)
                .skipMemoryCache(true)
                .apply(requestOptions).thumbnail(0.1f).into(albumBtn);
            } else {
                albumBtn.setImageResource(R.mipmap.icon_photoiv);
            }
        } catch (Exception e) {
            albumBtn.setImageResource(R.mipmap.icon_photoiv);
        }

    }

    /**
     * Chooses the closer of 4:3 and 16:9. For example, 1080×2340 gives about 2.17, which is 0.39
     * from 16:9 and 0.83 from 4:3, so the result is 16:9. 1080×1440 gives exactly 1.33, so the
     * result is 4:3. An equal distance picks 4:3.
     */
    private int aspectRatio(int width, int height) {
        double previewRatio = (double) Math.max(width, height) / Math.min(width, height);
        if (Math.abs(previewRatio - RATIO_4_3_VALUE) <= Math.abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    /**
     * The target rotation comes from the preview view's Display, so this needs the view to be
     * attached. Otherwise getDisplay is null and the exception reaches the catch in
     * bindCameraImageUseCases.
     */
    private void buildImageCapture() {
        int aspectRatio = aspectRatio(getScreenWidth(this), getScreenHeight(this));
        mImageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)//拍照时优先降低延迟
                .setTargetAspectRatio(aspectRatio)//初始化此 Builder，以具有指定的纵横比
                .setTargetRotation(mCameraPreviewView.getDisplay().getRotation())//设置 TargetRotation() 和提供 UseCase
                .build();
    }

    private void bindCameraUseCases() {
        bindCameraImageUseCases();
    }

    private void bindCameraImageUseCases() {
        try {
            // All three use cases request the same aspect ratio, so preview, capture and analysis
            // frames share a shape.
            int aspectRatio = aspectRatio(getScreenWidth(this), getScreenHeight(this));
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            Preview imagePreview = new Preview.Builder()
                    .setTargetAspectRatio(aspectRatio)
                    .setTargetRotation(Surface.ROTATION_0)
                    .build();
            buildImageCapture();
            mImageAnalyzer = new ImageAnalysis.Builder()
                    .setTargetAspectRatio(aspectRatio)
                    .setTargetRotation(Surface.ROTATION_90)
                    .build();
            // Must unbind the use-cases before rebinding them
            mCameraProvider.unbindAll();
            // The surface provider is set before binding so the preview has a target as soon as
            // the camera opens.
            imagePreview.setSurfaceProvider(mCameraPreviewView.getSurfaceProvider());
            // Preview, capture and analysis are bound to this activity's lifecycle. The returned
            // camera supplies the zoom, focus and info handles used by the touch listener.
            Camera camera = mCameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    imagePreview,
                    mImageCapture,
                    mImageAnalyzer);
            // Reapplies the current flash mode to the ImageCapture that was just rebuilt.
            setFlashMode();
            mCameraInfo = camera.getCameraInfo();
            mCameraControl = camera.getCameraControl();
            // The touch listener is rebuilt on every bind so it reads this camera's zoom state and
            // control.
            initCameraPreviewListener();
        } catch (Exception e) {
            // Any failure here leaves the camera unbound. The shutter handler rebinds when the
            // capture use case is not bound.
            e.printStackTrace();
        }

    }

    private void initCameraPreviewListener() {
        LiveData<ZoomState> zoomState = mCameraInfo.getZoomState();
        CameraXPreviewViewTouchListener listen = new CameraXPreviewViewTouchListener(this);
        listen.setCustomTouchListener(new CameraXPreviewViewTouchListener.CustomTouchListener() {
            @Override
            public void zoom(float delta) {
                if (isZoomPreview) {
                    if (zoomState.getValue() != null) {
                        // Pinch zoom multiplies the current ratio by the gesture factor. For
                        // example, 2.0 × 1.1 requests 2.2.
                        float currentZoomRatio = zoomState.getValue().getZoomRatio();
                        mCameraControl.setZoomRatio(currentZoomRatio * delta);
                    }
                }
            }

            @Override
            public void click(float x, float y) {
                if (isManualFocus) {
                    // The tap position is converted by the preview's own metering point factory.
                    // The request uses autofocus only and cancels itself after 3 seconds.
                    MeteringPoint point = mCameraPreviewView.getMeteringPointFactory().createPoint(x, y);
                    FocusMeteringAction action = new FocusMeteringAction
                            .Builder(point, FocusMeteringAction.FLAG_AF)
                            .setAutoCancelDuration(3, TimeUnit.SECONDS) // 自动取消对焦
                            .build();
                    if (mCameraInfo.isFocusMeteringSupported(action)) {
                        // Any earlier focus request is cancelled before the ring is shown at the
                        // tap position and the new request starts.
                        mCameraControl.cancelFocusAndMetering();
                        focusImageView.setDisappear(false);
                        focusImageView.startFocus(new Point((int) x, (int) y));
                        ListenableFuture<FocusMeteringResult> future = mCameraControl.startFocusAndMetering(action);
                        // The result is read on the main executor. A failed or cancelled future is
                        // ignored, which leaves the ring as it was.
                        future.addListener(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FocusMeteringResult result = future.get();
                                    focusImageView.setDisappear(true);
                                    if (result.isFocusSuccessful()) {
                                        // 对焦成功
                                        focusImageView.onFocusSuccess();
                                    } else {
                                        // 对焦失败
                                        focusImageView.onFocusFailed();
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        }, mainExecutor);
                    }
                }
            }

            @Override
            public void doubleClick(float x, float y) {
                if (isZoomPreview) {
                    if (zoomState.getValue() != null) {
                        // Double tap switches between minimum zoom and halfway along the linear
                        // zoom range.
                        if (zoomState.getValue().getZoomRatio() > zoomState.getValue().getMinZoomRatio()) {
                            mCameraControl.setLinearZoom(0f);
                        } else {
                            mCameraControl.setLinearZoom(0.5f);
                        }
                    }
                }
            }
        });

        // use the listener for the photo preview
        mCameraPreviewView.setOnTouchListener(listen);
    }

    @SuppressLint("UnsafeOptInUsageError")
    private boolean isBackCameraLevel3Device(ProcessCameraProvider cameraProvider) {
        // Filters the available cameras down to back-facing ones and compares the first one's
        // hardware-level characteristic with 2. It returns false below API 24 or when there is no
        // back camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final List<CameraInfo> backCameraInfoList = CameraSelector.DEFAULT_BACK_CAMERA.filter(cameraProvider.getAvailableCameraInfos());
            if (!backCameraInfoList.isEmpty()) {
                return Objects.equals(Camera2CameraInfo.from(backCameraInfoList.get(0)).
                        getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL), 2);
            }
        }
        return false;
    }

    private void setFlashMode() {
        // Does nothing until the first ImageCapture has been built. After that, both flash icons
        // and the capture's flash mode are updated together.
        if (mImageCapture == null) {
            return;
        }
        switch (typeFlash) {
            case TYPE_FLASH_AUTO:
                mFlashLamp.setImageResource(R.mipmap.flashauto);
                mLeftFlashLamp.setImageResource(R.mipmap.flashauto);
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
                break;
            case TYPE_FLASH_ON:
                mFlashLamp.setImageResource(R.mipmap.flashon);
                mLeftFlashLamp.setImageResource(R.mipmap.flashon);
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
                break;
            case TYPE_FLASH_OFF:
                mFlashLamp.setImageResource(R.mipmap.flashoff);
                mLeftFlashLamp.setImageResource(R.mipmap.flashoff);
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                break;
        }
    }


    private void initListener() {
        navIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mFlashLamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles AUTO → ON → OFF → AUTO. For example, OFF (0x23) + 1 = 0x24, which is past
                // OFF and so wraps to AUTO.
                typeFlash++;
                if (typeFlash > TYPE_FLASH_OFF) {
                    typeFlash = TYPE_FLASH_AUTO;
                }
                setFlashMode();
            }
        });

        mLeftFlashLamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeFlash++;
                if (typeFlash > TYPE_FLASH_OFF) {
                    typeFlash = TYPE_FLASH_AUTO;
                }
                setFlashMode();
            }
        });
        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCamera();
            }
        });
        // Taps within 2 seconds of an accepted tap are dropped, so a double tap takes only one
        // picture.
        RxView.clicks(takePhotoIv)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        //是否填写了必填项
                        if (lists != null && lists.size() > 0) {
                            // A visible required item blocks the shot when its content is empty,
                            // or, for custom items, when its picker is empty. Items with type
                            // flags 2, 3, 8 or 9 are exempt. A blocked shot opens the edit popup.
                            for (WaterItem item : lists) {
                                if (item.isShowFlag() && item.isNeedFlag() && StringUtils.isEmpty(item.getContent())
                                        && item.getTypeFlag() != 2 && item.getTypeFlag() != 3 && item.getTypeFlag() != 8
                                        && item.getTypeFlag() != 9
                                ) {
                                    ToastUtil.showCenterToast("填写必填项，才可拍照");
                                    showEditPopWin();
                                    return;
                                }
                                if (item.isShowFlag() && item.isCustomFlag() && item.isNeedFlag()) {
                                    if ((item.getPicker() == null || item.getPicker().size() == 0)
                                            && item.getTypeFlag() != 2 && item.getTypeFlag() != 3 && item.getTypeFlag() != 8
                                            && item.getTypeFlag() != 9) {
                                        ToastUtil.showCenterToast("填写必填项，才可拍照");
                                        showEditPopWin();
                                        return;
                                    }
                                }
                            }
                        }
                        // Rebinds when the capture use case is not bound, for example after a
                        // failed first bind.
                        if (!mCameraProvider.isBound(mImageCapture)) {
                            bindCameraImageUseCases();
                        }
                        // The shutter stays disabled until resetState runs, which happens on
                        // retake, on a capture error or after a save in the app's own watermark
                        // mode.
                        takePhotoIv.setClickable(false);
                        File photoFile = createTempFile(TakeCameraActivity.this);
                        if (!photoFile.exists()) {
                            photoFile.getParentFile().mkdirs();
                        }
                        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
                        // The callback gets the lens and watermark flag as they are at this
                        // moment, plus the mask container to render.
                        mImageCapture.takePicture(outputFileOptions, mainExecutor, new MyImageResultCallback(TakeCameraActivity.this, mImagePreview, lensFacing, is_need_watermark, waterMaskView));
                        // The preview swap is scheduled right away. It takes effect 400 ms later
                        // while the file may still be saving, and the still appears when the
                        // callback sets the image.
                        hiddenTakePhoto();
                    }
                });
        RxView.clicks(retakeBtn)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        resetState();
                    }
                });
        RxView.clicks(sureBtn)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // realBitmap is null until the capture callback or album path has finished
                        // composing the picture.
                        if (realBitmap != null) {
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
                            File file = new File(path);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // Saved under DCIM/Camera with a millisecond name. The quality value
                            // has no effect for the lossless PNG format.
                            savedPath = path + System.currentTimeMillis() + ".png";
                            File result = new File(savedPath);
                            try (FileOutputStream fos = new FileOutputStream(result);
                                 BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                                realBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                bos.flush();
                                bos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                ToastUtil.showCenterToast("失败：" + e.getMessage());
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtil.showCenterToast("失败：" + e.getMessage());
                                return;
                            }
                            // The app's own watermark mode stays open for the next shot. It
                            // refreshes the album thumbnail and scans the new file so the gallery
                            // picks it up.
                            if (isWaterApp) {
                                ToastUtil.showCenterToast("保存成功");
                                refreshPhoto();
                                MediaScanner scanner = new MediaScanner(TakeCameraActivity.this);
                                String mime = MIMETypeUtil.getMIMEType(result);
                                scanner.scanFile(result, mime);
                                resetState();
                            } else {
                                // Any other caller receives the absolute file path under "result",
                                // and the screen closes.
                                Intent intent = new Intent();
                                intent.putExtra("result", result.getAbsolutePath());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            ToastUtil.showCenterToast("图片正在生成，请稍候");
                        }
                    }
                });
        RxView.clicks(plateBtn)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showPopWin();
                    }
                });
        // Tapping the mask preview opens the edit popup for the current items.
        RxView.clicks(waterMaskView)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showEditPopWin();
                    }
                });
    }

    private void resetState() {
        // Also clears the shared realBitmap, so the confirm button cannot save the discarded shot.
        takePhotoIv.setClickable(true);
        realBitmap = null;
        mCameraPreviewView.setVisibility(View.VISIBLE);
        mImagePreview.setVisibility(View.INVISIBLE);
        mImagePreview.setImageDrawable(null);
        waterMaskView.setVisibility(View.VISIBLE);
        btnLl2.setVisibility(View.GONE);
        btnLl.setVisibility(View.VISIBLE);
    }

    @SuppressLint("UnsafeOptInUsageError")
    public void buildUseCameraCases() {
        // The provider is obtained asynchronously. The listener runs on the main executor, stores
        // the provider and binds, and exceptions are only printed.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @SuppressLint("RestrictedApi")
            @Override
            public void run() {
                try {
                    mCameraProvider = cameraProviderFuture.get();
                    bindCameraUseCases();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mainExecutor);
    }

    public void toggleCamera() {
        // Flips between front and back and rebinds at once. Photos already in flight keep the lens
        // value captured at shutter time.
        lensFacing = lensFacing == CameraSelector.LENS_FACING_FRONT ?
                CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
        bindCameraImageUseCases();
    }

    @Override
    public void register() {
        // Connects the presenter to this view so getDetail and getDetailError are delivered here.
        // unRegister disconnects it.
        takeWaterPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        takeWaterPresenter.detachView();
    }

    @Override
    public int layoutID() {
        return R.layout.picture_camera;
    }

    /**
     * The context must be an Activity for the cast. The value is the width from the default
     * display's metrics.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * Rebuilds the mask from the values of waterType and lists at the moment it runs, not when it
     * was posted.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            waterMaskView.removeAllViews();
            maskView.setMaskContent(waterType, lists);
            waterMaskView.addView(maskView);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are stopped and released here because the client was created with the
        // application context and would otherwise keep reporting.
        focusImageView.destroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * view 转 bitmap
     *
     * @param view
     * @param width 生成的bitmap宽度
     * @return
     */
    private static Bitmap viewToBitmap(View view, int width) {
        // The bitmap is the given width by the view's current height, and the view draws at its
        // own size. A narrower width cuts off its right side; a wider one leaves empty transparent
        // space.
        Bitmap returnedBitmap = Bitmap.createBitmap(width,
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Draws the view at full size, then scales uniformly to the requested height. For example, a
     * 400 px tall view with height 300 gives scale 0.75. A non-positive scale falls back to 0.5;
     * createShowPic calls this only with a positive height.
     */
    private static Bitmap viewToBitmap2(View view, int height) {
        int bitmapWidth = view.getWidth();  // 获取View的宽度
        int bitmapHeight = view.getHeight(); // 获取View的高度

        // 创建一个与View大小相同的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        // 将View绘制到画布上，这样会将View的内容绘制到Bitmap中
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // 创建缩放的Bitmap
        // 获取原始Bitmap的尺寸
        int width = bitmap.getWidth();
        int hp = bitmap.getHeight();

        // 按期望高度计算等比缩放比例
        float scale = (float) height / hp;

        Matrix matrix = new Matrix();
        if (scale > 0) {
            matrix.postScale(scale, scale);
        } else {
            matrix.postScale(0.5f, 0.5f);
        }

        // 使用Matrix创建缩放后的Bitmap
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, hp, matrix, true);
        return scaledBitmap;
    }

    /**
     * 裁切Bitmap底部
     *
     * @param originalBitmap
     * @return
     */
    public static Bitmap cropBitmap(Bitmap originalBitmap, int cropHeight) {
        // The new bitmap is cropHeight pixels shorter, and the whole source rectangle is drawn
        // into it. The input bitmap is recycled, so callers must use only the returned bitmap. For
        // example, 1080×1920 with 324 gives 1080×1596.
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        // 定义新Bitmap的高度
        int newHeight = originalHeight - cropHeight;

        // 创建新的Bitmap
        Bitmap croppedBitmap = Bitmap.createBitmap(originalWidth, newHeight, originalBitmap.getConfig());
        Canvas canvas = new Canvas(croppedBitmap);

        // 在新的Bitmap上绘制裁切后的图像
        android.graphics.Rect sourceRect = new android.graphics.Rect(0, 0, originalWidth, originalHeight);
        android.graphics.Rect destRect = new android.graphics.Rect(0, 0, originalWidth, newHeight);
        canvas.drawBitmap(originalBitmap, sourceRect, destRect, null);
        originalBitmap.recycle();
        return croppedBitmap;
    }


    /**
     * edit弹框
     */
    public void showEditPopWin() {
        // Only one edit popup is shown at a time. A second call while it is visible does nothing.
        if (editWPopwindow != null && editWPopwindow.isShowing()) {
            return;
        }
        editWPopwindow = new EditWPopwindow(TakeCameraActivity.this,
                waterId, creator, waterType, isSysAdmin, lists);
        editWPopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Showing the popup is posted to the main looper, so it happens after this method
                // has set the listeners below.
                editWPopwindow.showAtLocation((View) findViewById(R.id.image_water), Gravity.CENTER, 0, 0);
            }
        });
        // 当弹窗各种点击的时候
        editWPopwindow.setOnUpdateClickListener(new EditWPopwindow.OnUpdateClickListener() {
            @Override
            public void onUpdateClick() {
                // The current items are saved before AddWaterActivity opens, so a refresh in
                // getDetail can copy the entered contents onto the refetched template.
                itemsBeforeEdit = cloneTo(lists);
                Intent intent = new Intent();
                intent.putExtra("id", waterId);
                intent.putExtra("projectId", projectId);
                intent.putExtra("isSysAdmin", isSysAdmin);
                intent.putExtra("userId", userId);
                intent.putExtra("userName", userName);
                intent.putExtra("typeFlag", waterType);
                intent.setClass(TakeCameraActivity.this, AddWaterActivity.class);
                startActivityForResult(intent, RESULT_ADD);
            }
        });
        editWPopwindow.setOnFillValueClickListener(new EditWPopwindow.OnFillValueClickListener() {
            @Override
            public void onFillValueClick(View view, WaterItem item, int position) {
                showFillPopWin(item, position);
            }
        });
        editWPopwindow.setOnEditClickListener(new EditWPopwindow.OnEditClickListener() {
            @Override
            public void onEditClick(List<WaterItem> list) {
                // The popup's list is copied into a new list. The mask is rebuilt, and an open
                // plate popup is told to redraw its content.
                lists = new ArrayList<>();
                lists.addAll(list);
                refreshView();
                if (platePopwindow != null && platePopwindow.isShowing()) {
                    platePopwindow.refreshContent();
                }
            }
        });
    }

    /**
     * 填写值弹框
     */
    public void showFillPopWin(WaterItem item, int position) {
        // Only one fill popup is shown at a time. It edits a single item taken from the edit
        // popup.
        if (fillValuePopwindow != null && fillValuePopwindow.isShowing()) {
            return;
        }
        fillValuePopwindow = new FillValuePopwindow(TakeCameraActivity.this,
                item);
        fillValuePopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fillValuePopwindow.showAtLocation((View) findViewById(R.id.image_water), Gravity.CENTER, 0, 0);
            }
        });
        fillValuePopwindow.setOnEditClickListener(new FillValuePopwindow.OnEditClickListener() {
            @Override
            public void onEditClick(WaterItem itemRes) {
                // The edited item goes back to the edit popup at the row index it was opened from.
                if (editWPopwindow != null && itemRes != null) {
                    editWPopwindow.refresh(itemRes, position);
                }
            }
        });
    }

    /**
     * 选择水印弹框
     */
    public void showPopWin() {
        // Only one plate popup is shown at a time. It receives address and location as they are
        // now, and later fixes reach it through setLocationView in the location listener.
        if (platePopwindow != null && platePopwindow.isShowing()) {
            return;
        }
        platePopwindow = new PlatePopwindow(TakeCameraActivity.this,
                waterType, creator, lists, address, location, isSysAdmin);
        platePopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                platePopwindow.showAtLocation((View) findViewById(R.id.image_water), Gravity.CENTER, 0, 0);
            }
        });
        // 当弹窗各种点击的时候
        platePopwindow.setOnItemBtnClickListener(new PlatePopwindow.onItemBtnListener() {
            @Override
            public void onBtnClick(int typeFlag) {
                // Opens AddWaterActivity to create a template of the chosen type. No id is sent.
                itemsBeforeEdit = cloneTo(lists);
                Intent intent = new Intent();
                intent.putExtra("projectId", projectId);
                intent.putExtra("isSysAdmin", isSysAdmin);
                intent.putExtra("userId", userId);
                intent.putExtra("userName", userName);
                intent.putExtra("typeFlag", typeFlag);
                intent.setClass(TakeCameraActivity.this, AddWaterActivity.class);
                startActivityForResult(intent, RESULT_ADD);
            }
        });
        platePopwindow.setOnEditClickListener(new PlatePopwindow.OnEditClickListener() {
            @Override
            public void onEditClick(WaterList waterList) {
                // Opens AddWaterActivity for an existing template by its id and type.
                itemsBeforeEdit = cloneTo(lists);
                Intent intent = new Intent();
                intent.putExtra("id", waterList.getId());
                intent.putExtra("projectId", projectId);
                intent.putExtra("isSysAdmin", isSysAdmin);
                intent.putExtra("userId", userId);
                intent.putExtra("userName", userName);
                intent.putExtra("typeFlag", waterList.getTypeFlag());
                intent.setClass(TakeCameraActivity.this, AddWaterActivity.class);
                startActivityForResult(intent, RESULT_ADD);
            }
        });
        platePopwindow.setOnSelectClickListener(new PlatePopwindow.OnSelectClickListener() {
            @Override
            public void onSelectClick(WaterList waterList) {
                // Selecting a template adopts its id, creator, type and items, with no items
                // giving an empty list. A null selection only triggers a rebuild.
                if (waterList != null) {
                    waterId = waterList.getId();
                    creator = waterList.getCreator();
                    waterType = waterList.getTypeFlag();
                    if (waterList.getList() != null && waterList.getList().size() > 0) {
                        lists = new ArrayList<>();
                        lists.addAll(waterList.getList());
                    } else {
                        lists = new ArrayList<>();
                    }
                }
                refreshView();
            }
        });

        platePopwindow.setOnEditWaterClickListener(new PlatePopwindow.OnEditWaterClickListener() {
            @Override
            public void onEditWaterClick(String userId, int typeFlag, List<WaterItem> itemList) {
                // The id comes from StorageHelper rather than from the event; creator, type and
                // items come from the event before the edit popup opens.
                waterId = StorageHelper.getWaterId();
                creator = userId;
                waterType = typeFlag;
                if (itemList != null && itemList.size() > 0) {
                    lists = new ArrayList<>();
                    lists.addAll(itemList);
                } else {
                    lists = new ArrayList<>();
                }
                if (editWPopwindow != null && editWPopwindow.isShowing()) {
                    ToastUtil.showCenterToast("debug，已经显示了");
                } else {
                    showEditPopWin();
                }
            }
        });
    }

    @Override
    public void getDetail(WaterList data, boolean isRefresh) {
        // A template is accepted only when it is present, not deleted and has at least one item.
        // Its id, type, creator and items then replace the current ones.
        if (data != null && data.getList()!= null && data.getList().size() > 0 && !data.isDeleteFlag()) {
            waterId = data.getId();
            waterType = data.getTypeFlag();
            creator = data.getCreator();
            lists = new ArrayList<>();
            lists.addAll(data.getList());
            if(isRefresh){
                // The restore runs only on a refresh of type 1 and matches items by position. For
                // example, if itemsBeforeEdit[1] is a default item with content "X" and the new
                // list has 3 items, then lists[1] gets "X".
                if (itemsBeforeEdit != null && itemsBeforeEdit.size() > 0 && waterType == 1) {
                    // 获取模板内容
                    for(int j = 0; j < itemsBeforeEdit.size(); j ++){
                        if(itemsBeforeEdit.get(j).isDefaultFlag()){
                            if(lists != null && lists.size() > j){
                                lists.get(j).setContent(itemsBeforeEdit.get(j).getContent());
                            }
                        }
                    }
                }
            }
            refreshView();
        }else {
            // Without a stored template id there is nothing to report, so no dialog is shown and
            // no rebuild is scheduled.
            if(StringUtils.isEmpty(StorageHelper.getWaterId())){
                return;
            }
            // Clears the stored id, shows the deletion notice and rebuilds the mask from the
            // current lists.
            StorageHelper.saveWaterId("");
            new PanterDialog(TakeCameraActivity.this).setTitle("提示")
                    .setMessage("<font color=#181818>管理员删除了水印</font>")
                    .setMsgSize(15).setNegativeColor(Color.parseColor("#1677FF")).setNegative("重新选择水印").withAnimation(Animation.SLIDE).isCancelable(false).show();
            refreshView();
        }
    }

    @Override
    public void getDetailError() {
        // On a failed fetch the mask is rebuilt from whatever lists currently holds.
        refreshView();
    }

    @SuppressWarnings("unchecked")
    public static <T> T cloneTo(T src) throws RuntimeException {
        ByteArrayOutputStream memoryBuffer = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        ObjectInputStream in = null;
        T dist = null;
        try {
            out = new ObjectOutputStream(memoryBuffer);
            out.writeObject(src);
            out.flush();
            in = new ObjectInputStream(new ByteArrayInputStream(memoryBuffer.toByteArray()));
            dist = (T) in.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return dist;

    }
}
