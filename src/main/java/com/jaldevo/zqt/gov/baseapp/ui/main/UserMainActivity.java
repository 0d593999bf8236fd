/*
 * Runs the main screen, which shows four tab fragments in one container and switches between them
 * with a bottom bar, plus badges fed by a local broadcast and by event-bus messages. onCreate
 * binds the views, restores or adds the fragments, wires the tab clicks and registers the badge
 * receiver. It then requests the missing runtime permissions and starts the update check, which on
 * Android O and later first needs the unknown-sources install permission. onResume repeats the
 * network call and asks the user to enable notifications when they are off. Picture-selector
 * results go back as JSON to a completion handler, touch-down points are recorded for a popup
 * window, and key presses go to a double-click exit helper.
 */
package com.jaldevo.zqt.gov.baseapp.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.chat.gov.CustomePopWindow;
import com.jaldevo.chat.gov.main.TabBroadCastManager;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.update.UpdateHelper;
import com.jaldevo.lib.base.util.AppSPManager;
import com.jaldevo.lib.base.util.DoubleClickExitHelper;
import com.jaldevo.lib.base.util.NumberUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.util.status.Eyes;
import com.jaldevo.lib.container.jsapi.JsonCode;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.AppActivity;
import com.jaldevo.zqt.gov.baseapp.ui.appcenter.AppCenterFragment;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.HomeMainFragmentH5;
import com.jaldevo.zqt.gov.baseapp.ui.mygrid.MyGridFragment;
import com.jaldevo.zqt.gov.baseapp.ui.setting.SettingMainFragment2;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserMainActivity extends BaseActivity {

    /**
     * Fragment-manager tags used to add each tab and to find it again after the activity is
     * recreated; TAB_CENTER holds the app center and TAB_MY holds the settings fragment.
     */
    private static final String TAB_HOME = "TAB_HOME";
    private static final String TAB_CENTER = "TAB_CENTER";
    private static final String TAB_MY = "TAB_MY";
    private static final String TAB_MYGRID = "TAB_MYGRID";

    private DoubleClickExitHelper doubleClickExitHelper;

    private FrameLayout flContent;
    private ImageView ivHome,ivMsg,ivContact,ivMy;
    private TextView tvHome,tvMsg,tvContact,tvMy;
    private TextView tvTaskCount;
    /**
     * Created eagerly with the activity; initFragments swaps in the restored instances when the
     * manager already holds them. The tab listeners read these fields at click time, so they act
     * on whichever instances are attached.
     */
    AppCenterFragment appCenterFragment = new AppCenterFragment();
    SettingMainFragment2 settingMainFragment = new SettingMainFragment2();
    HomeMainFragmentH5 homeMainFragment = new HomeMainFragmentH5();
    MyGridFragment myGridFragment = new MyGridFragment();
    private TextView iconTv;

    private LocalReceiver mReceiver;

    /**
     * 开启通知
     */
    private AlertDialog mDialog;

    private static final int REQUEST_PERMISSION_CODE = 12345;
    /**
     * Normal permissions in this list that the manifest declares report as granted at install, so
     * mostly the runtime ones (location, storage, phone state, audio, camera) end up in the
     * request.
     */
    private static final String[] REQUIRED_PERMISSION_LIST = new String[]{
            Manifest.permission.VIBRATE,                        //震动权限
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,               //电话权限
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA,
    };

    /**
     * Collects the permissions found denied in checkAndRequestPermissions;
     * onRequestPermissionsResult removes each one that is granted, and whatever remains triggers
     * the reminder toast.
     */
    private List<String> missingPermission = new ArrayList<>();

    /**
     * 动态请求权限的检测
     */
    private void checkAndRequestPermissions() {
        for (String permission : REQUIRED_PERMISSION_LIST) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermission.add(permission);
            }
        }

        // The request dialog opens only when something is missing, so a fully granted app sees
        // neither the toast nor a prompt.
        if (!missingPermission.isEmpty()) {
            ToastUtil.showCenterToast("相关权限没有打开，请及时开启");
            // 请求权限
            ActivityCompat.requestPermissions(this,
                    missingPermission.toArray(new String[missingPermission.size()]),
                    REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public int layoutID() {
        return R.layout.activity_new_main2;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Eyes.translucentStatusBar(this, true);
        doubleClickExitHelper = new DoubleClickExitHelper(this);

        ivHome = findViewById(R.id.iv_home);
        ivMsg = findViewById(R.id.iv_msg);
        ivContact = findViewById(R.id.iv_contact);
        ivMy = findViewById(R.id.iv_my);
        tvHome = findViewById(R.id.tv_home);
        tvMsg = findViewById(R.id.tv_msg);
        tvContact = findViewById(R.id.tv_contact);
        tvMy = findViewById(R.id.tv_my);
        flContent = findViewById(R.id.fl_content);
        tvTaskCount = findViewById(R.id.tv_task_count);

        initFragments();
        setListener();

        // The badge view is bound before the receiver is registered, so a broadcast that arrives
        // right after registration already finds it.
        iconTv = findViewById(R.id.tv_msg_count);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("tab_num");
            mReceiver = new LocalReceiver();
            TabBroadCastManager.getInstance().registerReceiver(this,
                    mReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored "userid" value is kept in a field so that onResume can pass it to connect
        // again.
        userId = AppSPManager.getValue(String.class, "userid");
        connect(userId);
        // Both calls can open system UI, so the permission dialog and the install-source settings
        // screen may compete for focus on first launch.
        checkAndRequestPermissions();
        checkIsAndroidO();
    }

    //检测版本信息
    private void checkIsAndroidO() {
        // From O on, installing a downloaded APK needs the per-app unknown-sources grant. Without
        // it the settings screen opens, and the update resumes in onActivityResult under
        // REQUEST_CODE_APP_INSTALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                //有安装未知来源应用的权限
                UpdateHelper.doUpdate(false, this, this);
            } else {
                //没有权限，申请权限
                ToastUtil.showCenterToast("android8.0以上在线更新，需要授权安装未知来源应用权限才能在线更新");
                startInstallPermissionSettingActivity(this);
            }
        } else {
            UpdateHelper.doUpdate(false,this,this);
        }
    }

    private void connect(String userId) {

        // A new OkHttp client and Retrofit instance are built on every call, and connect runs from
        // both onCreate and onResume.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // Retrofit rejects a base URL that does not end in "/", so one is appended; a constant
        // that already ends in a slash would give "//".
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(CommonConstants.CALL_PARAMS_URL + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        // The same CALL_PARAMS_URL constant is passed as the request argument; enqueue runs the
        // call off the main thread and reports back through the callbacks below.
        Call<RspModel<List<CallEnumData>>> callEnum = apiService.findChildByCodeAndTypeId(CommonConstants.CALL_PARAMS_URL);
        callEnum.enqueue(new RetrofitCallBack<RspModel<List<CallEnumData>>>() {
            @Override
            public void onAutoLogin() {

            }

            @Override
            public void onSuc(Response<RspModel<List<CallEnumData>>> response) {

            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }

    /**
     * On Lollipop and later the layout extends under a transparent status bar that the window
     * draws itself. On KitKat the translucent-status flag is set instead, and older versions are
     * left unchanged.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 布局延伸到状态栏下，状态栏透明
                Window window = activity.getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }
    }

    private void initFragments() {
        // All four tabs are added once and stay attached. Switching only shows one fragment and
        // hides the other three, so each keeps its state. Home starts visible.
        // The four are added together, so after a restore either all of them are back or none.
        if (getSupportFragmentManager().findFragmentByTag(TAB_HOME) != null) {
            homeMainFragment = (HomeMainFragmentH5) getSupportFragmentManager().findFragmentByTag(TAB_HOME);
            appCenterFragment = (AppCenterFragment) getSupportFragmentManager().findFragmentByTag(TAB_CENTER);
            myGridFragment = (MyGridFragment) getSupportFragmentManager().findFragmentByTag(TAB_MYGRID);
            settingMainFragment = (SettingMainFragment2) getSupportFragmentManager().findFragmentByTag(TAB_MY);
            getSupportFragmentManager().beginTransaction().hide(appCenterFragment).hide(myGridFragment).
                    hide(settingMainFragment).show(homeMainFragment).commitAllowingStateLoss();
            return;
        }
        // Each tab is added in its own transaction with the state-loss-tolerant commit. Home is
        // added first and shown, and the other three are added hidden into the same container.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content,homeMainFragment,TAB_HOME).show(homeMainFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content,appCenterFragment,TAB_CENTER).hide(appCenterFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content,myGridFragment,TAB_MYGRID).hide(myGridFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content,settingMainFragment,TAB_MY).hide(settingMainFragment).commitAllowingStateLoss();
    }

    private void setListener() {

        ((View)ivHome.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivHome.setImageResource(R.mipmap.ic_shouye_on);
                // Home marks its selected state with color_488DF9, while the other three tabs use
                // color_118ee9; every listener resets all four icon and text pairs before showing
                // its fragment.
                tvHome.setTextColor(getResources().getColor(R.color.color_488DF9));
                ivMsg.setImageResource(R.mipmap.ic_yingyong_off);
                tvMsg.setTextColor(getResources().getColor(R.color.color_333333));
                ivContact.setImageResource(R.mipmap.ic_wodewangge_off);
                tvContact.setTextColor(getResources().getColor(R.color.color_333333));
                ivMy.setImageResource(R.mipmap.ic_wode_off);
                tvMy.setTextColor(getResources().getColor(R.color.color_333333));
                getSupportFragmentManager().beginTransaction().hide(appCenterFragment).hide(myGridFragment).
                        hide(settingMainFragment).show(homeMainFragment).commitAllowingStateLoss();
            }
        });

        ((View)ivMsg.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivHome.setImageResource(R.mipmap.ic_shouye_off);
                tvHome.setTextColor(getResources().getColor(R.color.color_333333));
                ivMsg.setImageResource(R.mipmap.ic_yingyong_on);
                tvMsg.setTextColor(getResources().getColor(R.color.color_118ee9));
                ivContact.setImageResource(R.mipmap.ic_wodewangge_off);
                tvContact.setTextColor(getResources().getColor(R.color.color_333333));
                ivMy.setImageResource(R.mipmap.ic_wode_off);
                tvMy.setTextColor(getResources().getColor(R.color.color_333333));
                getSupportFragmentManager().beginTransaction().hide(myGridFragment).hide(homeMainFragment).
                        hide(settingMainFragment).show(appCenterFragment).commitAllowingStateLoss();
            }
        });
        
        ((View)ivContact.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivHome.setImageResource(R.mipmap.ic_shouye_off);
                tvHome.setTextColor(getResources().getColor(R.color.color_333333));
                ivMsg.setImageResource(R.mipmap.ic_yingyong_off);
                tvMsg.setTextColor(getResources().getColor(R.color.color_333333));
                ivContact.setImageResource(R.mipmap.ic_wodewangge_on);
                tvContact.setTextColor(getResources().getColor(R.color.color_118ee9));
                ivMy.setImageResource(R.mipmap.ic_wode_off);
                tvMy.setTextColor(getResources().getColor(R.color.color_333333));
                getSupportFragmentManager().beginTransaction().hide(appCenterFragment).hide(homeMainFragment).
                        hide(settingMainFragment).show(myGridFragment).commitAllowingStateLoss();
            }
        });
        
        ((View)ivMy.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivHome.setImageResource(R.mipmap.ic_shouye_off);
                tvHome.setTextColor(getResources().getColor(R.color.color_333333));
                ivMsg.setImageResource(R.mipmap.ic_yingyong_off);
                tvMsg.setTextColor(getResources().getColor(R.color.color_333333));
                ivContact.setImageResource(R.mipmap.ic_wodewangge_off);
                tvContact.setTextColor(getResources().getColor(R.color.color_333333));
                ivMy.setImageResource(R.mipmap.ic_wode_on);
                tvMy.setTextColor(getResources().getColor(R.color.color_118ee9));
                getSupportFragmentManager().beginTransaction().hide(appCenterFragment).hide(myGridFragment).
                        hide(homeMainFragment).show(settingMainFragment).commitAllowingStateLoss();
            }
        });
        
    }

    @Override
    protected void onDestroy() {
        // mReceiver stays null only if the try block in onCreate failed before assigning it, and
        // in that case unregistering is skipped.
        if (mReceiver != null) {
            TabBroadCastManager.getInstance().unregisterReceiver(this, mReceiver);
        }
        super.onDestroy();
    }

    //未读消息监听
    class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which hides the badge.
            int count = intent.getIntExtra("tab_num",0);
            setBottomTabBadge(count);
        }

    }

    private void setBottomTabBadge(int count){
        // Only visibility changes and the count is never written into the view: 3 shows the badge,
        // while 0 or a negative value hides it.
        if(count > 0){
            iconTv.setVisibility(View.VISIBLE);
        }else{
            iconTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventBus(Message message) {
        switch (message.what) {
            case R.id.id_jump_home_tab:
                // This message only opens AppActivity and leaves the current tab as it is.
                Intent intent = new Intent(UserMainActivity.this,AppActivity.class);
                startActivity(intent);
                break;
            case R.id.id_task_count_notify:
                // The posters send the count as text: above zero shows the badge.
                if(NumberUtils.stringToInt(String.valueOf(message.obj)) > 0){
                    tvTaskCount.setVisibility(View.VISIBLE);
                }else{
                    tvTaskCount.setVisibility(View.GONE);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, goes to the helper, and its return value is returned without
        // consulting super, so any other key handling must go through the helper.
        return doubleClickExitHelper.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is recorded, in raw screen coordinates, so the popup can be placed
        // at the last touch point. The event still goes on to super unchanged and is not consumed
        // here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Point point = new Point();
            point.x = (int) ev.getRawX();
            point.y = (int) ev.getRawY();
            CustomePopWindow.getInstance().setClickPoint(point);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both the picker and the install-permission
        // screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    List<String> pathList  = new ArrayList<>();
                    for (LocalMedia localMedia : selectList){
                        // The real path is preferred, and the selector's own path is used when the
                        // real one is null or empty.
                        if (localMedia.getRealPath() == null || StringUtils.isEmpty(localMedia.getRealPath())){
                            pathList.add(localMedia.getPath());

                        }else{
                            pathList.add(localMedia.getRealPath());
                        }
                    }


                    // The path list is built before this check and dropped when no handler is
                    // waiting.
                    if (commonCompletionHandler == null) {
                        return;
                    }
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                    jsonObject.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                    // The list is serialized to a JSON string and stored as a string property, so
                    // one path "/a.jpg" gives "list":"[\"/a.jpg\"]" and the receiver must parse it
                    // a second time.
                    jsonObject.addProperty("list",new Gson().toJson(pathList));
                    commonCompletionHandler.complete(jsonObject);

                    break;
                case REQUEST_CODE_APP_INSTALL:
                    // Returning from the unknown-sources screen with RESULT_OK retries the same
                    // update call that checkIsAndroidO makes.
                    UpdateHelper.doUpdate(false, this, this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 通知未开启时提示
     */
    private void createNotificationWarningDialog() {
        // The dialog is stored in mDialog so that openNotification and the next onResume can
        // dismiss it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("通知功能没有打开，是否需要为您打开");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openNotification();
            }
        });

        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * 打开应用的通知设置页
     */
    private void openNotification() {
        // The app notification settings screen is opened only on O and later, so on older versions
        // confirming the dialog opens nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            mDialog.dismiss();
            startActivity(intent);
        }
    }

    /**
     * 判断通知是否打开
     * @param context
     * @return
     */
    private boolean isNotificationEnabled(Context context) {
        // The application context is used, so the check reflects app-wide notification permission.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any dialog left from the previous resume is dismissed before the check, so coming back
        // from settings with notifications still off replaces it with one fresh dialog instead of
        // stacking them.
        connect(userId);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (!isNotificationEnabled(this)) {
            createNotificationWarningDialog();
        }
    }

    /**
     * 请求权限
     * @param context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        // A "package:" URI is built so the unknown-sources settings screen opens on this app's own
        // entry.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Removal is by permission name, so walking backwards only changes the visiting order.
            // For example, missing [CAMERA, RECORD_AUDIO] with results [granted, denied] leaves
            // [RECORD_AUDIO].
            for (int index = grantResults.length - 1; index >= 0; index--) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    // 剔除已经授权成功的权限
                    missingPermission.remove(permissions[index]);
                }
            }
        }
        // This check sits outside the request-code test, so any permission result that leaves
        // entries behind shows the reminder again.
        if (!missingPermission.isEmpty()) {
            ToastUtil.showCenterToast("相关权限没有打开，请及时开启");
        }
    }

    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Shared by startInstallPermissionSettingActivity and the switch in onActivityResult; it is a
     * final constant, so it can serve as a case label.
     */
    private final int REQUEST_CODE_APP_INSTALL = 999;
    private String userId = "";
}
