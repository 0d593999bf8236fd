/*
 * Main tabbed screen that hosts four fragments in one container and switches between them by
 * hiding and showing, so each page keeps its state while the bottom bar icons and text colours
 * follow the selection. onCreate wires the views, adds or restores the fragments, registers a
 * broadcast receiver for the message badge, sends a network request, requests missing runtime
 * permissions and starts the update check. On Android 8.0 and above, that check waits for the
 * install-unknown-apps permission. onResume re-sends the request and re-checks whether
 * notifications are enabled. Task-count and jump events arrive through onEventBus, and every
 * touch-down position is handed to the shared popup window.
 */
package com.jaldevo.zqt.gov.baseapp.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.jaldevo.chat.gov.CustomePopWindow;
import com.jaldevo.chat.gov.main.MessageMainFragment;
import com.jaldevo.chat.gov.main.TabBroadCastManager;
import com.jaldevo.contact.gov.orgstructure.OrgMainFragment;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.update.UpdateHelper;
import com.jaldevo.lib.base.util.AppSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.DoubleClickExitHelper;
import com.jaldevo.lib.base.util.NumberUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.util.status.Eyes;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.AppActivity;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.HomeMainFragmentH5;
import com.jaldevo.zqt.gov.baseapp.ui.setting.SettingMainFragment;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserMainActivity2 extends BaseActivity {

    /**
     * Checked one by one at startup. On API 23 and above, normal permissions declared in the
     * manifest are granted at install, so mostly the dangerous ones such as camera, location,
     * storage, phone state and audio end up in missingPermission.
     */
    private static final String[] REQUIRED_PERMISSION_LIST = new String[]{
        Manifest.permission.VIBRATE,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.CAMERA
    };

    /**
     * Shared permission state: checkAndRequestPermissions appends each permission not yet granted,
     * and onRequestPermissionsResult removes those the user grants. Only onCreate fills it, so one
     * instance never holds duplicates.
     */
    private List<String> missingPermission = new ArrayList<>();

    /**
     * Matched in onRequestPermissionsResult; results carrying any other code leave
     * missingPermission unchanged.
     */
    private static final int REQUEST_PERMISSION_CODE = 12345;
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Links the unknown-sources settings launch to onActivityResult, where the update check
     * resumes.
     */
    private final int REQUEST_CODE_APP_INSTALL = 999;

    private DoubleClickExitHelper doubleClickExitHelper;

    private ImageView ivHome, ivMsg, ivContact, ivMy;
    private TextView tvHome, tvMsg, tvContact, tvMy, iconTv;
    private FrameLayout flContent;
    private TextView tvTaskCount;
    /**
     * Created eagerly, but initFragments replaces them with the instances the FragmentManager
     * restored after recreation, so the tab listeners hide and show the attached fragments.
     */
    MessageMainFragment messageMainFragment = new MessageMainFragment();
    SettingMainFragment settingMainFragment = new SettingMainFragment();
    HomeMainFragmentH5 homeMainFragment = new HomeMainFragmentH5();
    OrgMainFragment contactMainFragment = new OrgMainFragment();
    /**
     * Fragment tags, used both when adding the pages and when looking them up again on recreation.
     */
    private static final String TAB_HOME = "TAB_HOME";
    private static final String TAB_MSG = "TAB_MSG";
    private static final String TAB_CONTACT = "TAB_CONTACT";
    private static final String TAB_MY = "TAB_MY";

    /**
     * The notification warning dialog, kept so that onResume can close an old one before showing a
     * new one, and onDestroy can close it.
     */
    private AlertDialog mDialog;
    private LocalReceiver mReceiver;

    /**
     * Read from preferences in onCreate and passed to connect on create and on every resume.
     */
    private String userId = "";


    @Override
    public int layoutID() {
        return R.layout.activity_new_main;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化双击退出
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
        // Assigned before the receiver is registered, because setBottomTabBadge reads it from
        // inside the receiver.
        iconTv = findViewById(R.id.tv_msg_count);
        // A registration failure only prints the trace, so setup continues and the message badge
        // simply gets no updates.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("tab_num");
            mReceiver = new LocalReceiver();
            TabBroadCastManager.getInstance().registerReceiver(this, mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        userId = AppSPManager.getValue(String.class, "userid");
        connect(userId);
        checkAndRequestPermissions();
        checkIsAndroidO();
    }

    /**
     * 检查并且获取权限
     */
    private void checkAndRequestPermissions() {
        // Collects only the permissions not yet granted, so the system prompt asks for nothing the
        // app already holds.
        for (String requiredPermission : REQUIRED_PERMISSION_LIST) {
            if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                missingPermission.add(requiredPermission);
            }
        }

        // Shows the toast and the system prompt only when something is missing; the answer arrives
        // in onRequestPermissionsResult.
        if (!missingPermission.isEmpty()) {
            ToastUtil.showCenterToast("相关权限没有打开，请及时开启");
            ActivityCompat.requestPermissions(this, missingPermission.toArray(new String[missingPermission.size()]), REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * 判断当前安装app时android版本如果为8.0及以上时需要授权安装未知来源应用权限，才能在线更新app
     */
    private void checkIsAndroidO() {
        // Android 8.0 (API 26) and later need a per-app grant to install packages. If the app has
        // it, the update check runs at once. If not, the settings screen opens and the check waits
        // for onActivityResult. Below API 26, no grant is needed and the check runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //适配android8.0安装
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                UpdateHelper.doUpdate(false, this, this);
            } else {
                ToastUtil.showCenterToast("android8.0以上在线更新，需要授权安装未知来源应用权限才能在线更新");
                startInstallPermissionSettingActivity(this);
            }
        } else {
            UpdateHelper.doUpdate(false, this, this);
        }
    }

    /**
     * Builds a new OkHttpClient and Retrofit on every call. The trailing "/" is added because
     * Retrofit rejects a base URL whose path does not end in a slash. The request is enqueued, so
     * it runs off the main thread and this method returns at once.
     */
    private void connect(String userId) {
        Retrofit retrofit = null;
        OkHttpClient client = new OkHttpClient.Builder()
            .build();
        retrofit = new Retrofit.Builder()
            .baseUrl(CommonConstants.CALL_PARAMS_URL + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
        ApiService sercice = retrofit.create(ApiService.class);
        Call<RspModel<List<CallEnumData>>> callEnum = sercice.findChildByCodeAndTypeId(CommonConstants.CALL_PARAMS_URL);
        callEnum.enqueue(new RetrofitCallBack<RspModel<List<CallEnumData>>>() {
            @Override
            public void onAutoLogin() {

            }

            @Override
            public void onSuc(Response<RspModel<List<CallEnumData>>> data) {

            }

            @Override
            public void onFail(String rspMsg) {

            }
        });
    }

    /**
     * 启动安装权限设置界面
     *
     * @param context Context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        // With a null context, the method returns without opening settings, so the update check is
        // never reached.
        if (context == null) {
            return;
        }
        // The "package:" URI opens this app's own entry in the unknown-sources settings rather
        // than the full list.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The update check runs only when the settings screen returns RESULT_OK for
        // REQUEST_CODE_APP_INSTALL. Otherwise it does not run again until the next onCreate.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_APP_INSTALL)) {
            UpdateHelper.doUpdate(false, this, this);
        }
    }

    @Override
    public void onEventBus(Message msg) {
        // String.valueOf turns a null obj into the text "null" instead of throwing, so a message
        // without a payload still reaches the number conversion.
        if (msg.what == R.id.id_task_count_notify) { // 更新任务数量
            // The posters send the count as text: above zero shows the badge.
            if (NumberUtils.stringToInt(String.valueOf(msg.obj)) > 0) {
                tvTaskCount.setVisibility(View.VISIBLE);
            } else {
                tvTaskCount.setVisibility(View.GONE);
            }
        } else if (msg.what == R.id.id_jump_home_tab) {
            // This event opens AppActivity instead of switching to the home tab inside this
            // screen.
            startActivity(new Intent(UserMainActivity2.this, AppActivity.class));
        }
    }

    /**
     * A fragment tagged TAB_HOME means the FragmentManager restored the pages after recreation.
     * All four tags are added together, so the other three are looked up too, and nothing is added
     * again, which avoids duplicate pages in the container. On a first launch, four separate
     * transactions add the pages, with only home visible. commitAllowingStateLoss lets these
     * commits go through even after state has been saved.
     */
    private void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(TAB_HOME) != null) {
            homeMainFragment = (HomeMainFragmentH5) fragmentManager.findFragmentByTag(TAB_HOME);
            messageMainFragment = (MessageMainFragment) fragmentManager.findFragmentByTag(TAB_MSG);
            contactMainFragment = (OrgMainFragment) fragmentManager.findFragmentByTag(TAB_CONTACT);
            settingMainFragment = (SettingMainFragment) fragmentManager.findFragmentByTag(TAB_MY);
            // The tab bar starts on home, so the restored pages are shown to match it.
            fragmentManager.beginTransaction().hide(messageMainFragment).hide(contactMainFragment)
                    .hide(settingMainFragment).show(homeMainFragment).commitAllowingStateLoss();
            return;
        }
        fragmentManager.beginTransaction().add(R.id.fl_content, homeMainFragment, TAB_HOME).show(homeMainFragment).commitAllowingStateLoss();
        fragmentManager.beginTransaction().add(R.id.fl_content, messageMainFragment, TAB_MSG).hide(messageMainFragment).commitAllowingStateLoss();
        fragmentManager.beginTransaction().add(R.id.fl_content, contactMainFragment, TAB_CONTACT).hide(contactMainFragment).commitAllowingStateLoss();
        fragmentManager.beginTransaction().add(R.id.fl_content, settingMainFragment, TAB_MY).hide(settingMainFragment).commitAllowingStateLoss();

    }

    /**
     * Each listener sits on the parent of a tab icon, so a tap anywhere in that tab cell counts.
     * Every handler resets all four icons and labels to the plain look, then highlights its own
     * tab, so no earlier selection stays highlighted.
     */
    private void setListener() {
        ((View) ivHome.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ivHome.setImageResource(R.mipmap.ic_nav_home_press);
                tvHome.setTextColor(getResources().getColor(R.color.color_488DF9));
                ivMsg.setImageResource(R.mipmap.ic_nav_msg);
                tvMsg.setTextColor(getResources().getColor(R.color.color_333333));
                ivContact.setImageResource(R.mipmap.ic_nav_contact);
                tvContact.setTextColor(getResources().getColor(R.color.color_333333));
                ivMy.setImageResource(R.mipmap.ic_nav_my);
                tvMy.setTextColor(getResources().getColor(R.color.color_333333));
                // Hiding and showing, instead of replacing, keeps each fragment and its view alive
                // between tab switches.
                getSupportFragmentManager().beginTransaction().hide(messageMainFragment).hide(contactMainFragment).hide(settingMainFragment).show(homeMainFragment).commitAllowingStateLoss();

                Eyes.setStatusBarLightMode(UserMainActivity2.this, getResources().getColor(R.color.color_tab_nav));
            }
        });

        ((View) ivMsg.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivHome.setImageResource(R.mipmap.ic_nav_home);
                tvHome.setTextColor(getResources().getColor(R.color.color_333333));
                ivMsg.setImageResource(R.mipmap.ic_nav_msg_press);
                tvMsg.setTextColor(getResources().getColor(R.color.color_118ee9));
                ivContact.setImageResource(R.mipmap.ic_nav_contact);
                tvContact.setTextColor(getResources().getColor(R.color.color_333333));
                ivMy.setImageResource(R.mipmap.ic_nav_my);
                tvMy.setTextColor(getResources().getColor(R.color.color_333333));
                getSupportFragmentManager().beginTransaction().hide(contactMainFragment).hide(homeMainFragment).hide(settingMainFragment).show(messageMainFragment).commitAllowingStateLoss();

                Eyes.setStatusBarLightMode(UserMainActivity2.this, getResources().getColor(R.color.color_tab_nav));
            }
        });

        ((View) ivContact.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivHome.setImageResource(R.mipmap.ic_nav_home);
                tvHome.setTextColor(getResources().getColor(R.color.color_333333));
                ivMsg.setImageResource(R.mipmap.ic_nav_msg);
                tvMsg.setTextColor(getResources().getColor(R.color.color_333333));
                ivContact.setImageResource(R.mipmap.ic_nav_contact_press);
                tvContact.setTextColor(getResources().getColor(R.color.color_118ee9));
                ivMy.setImageResource(R.mipmap.ic_nav_my);
                tvMy.setTextColor(getResources().getColor(R.color.color_333333));
                getSupportFragmentManager().beginTransaction().hide(messageMainFragment).hide(homeMainFragment).hide(settingMainFragment).show(contactMainFragment).commitAllowingStateLoss();

                Eyes.setStatusBarLightMode(UserMainActivity2.this, getResources().getColor(R.color.color_tab_nav));
            }
        });

        ((View) ivMy.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivHome.setImageResource(R.mipmap.ic_nav_home);
                tvHome.setTextColor(getResources().getColor(R.color.color_333333));
                ivMsg.setImageResource(R.mipmap.ic_nav_msg);
                tvMsg.setTextColor(getResources().getColor(R.color.color_333333));
                ivContact.setImageResource(R.mipmap.ic_nav_contact);
                tvContact.setTextColor(getResources().getColor(R.color.color_333333));
                ivMy.setImageResource(R.mipmap.ic_nav_my_press);
                tvMy.setTextColor(getResources().getColor(R.color.color_118ee9));
                getSupportFragmentManager().beginTransaction().hide(messageMainFragment).hide(contactMainFragment).hide(homeMainFragment).show(settingMainFragment).commitAllowingStateLoss();

                // The settings tab gives the status bar view the header background when
                // CommonUtils finds one. Otherwise it falls back to light mode with color_488df9.
                View view = CommonUtils.getStatusBarView(UserMainActivity2.this);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.bg_setting_head);
                } else {
                    Eyes.setStatusBarLightMode(UserMainActivity2.this, getResources().getColor(R.color.color_488df9));
                }
            }
        });
    }

    /**
     * Records the screen position (raw coordinates, not view-relative, truncated to int) of each
     * touch-down before the children see the event, so the popup can open where the user tapped.
     * Dispatch itself is left to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 获取当前点击的坐标，将坐标传递给PopupWindow
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //记录触屏坐标
            Point point = new Point();
            point.x = (int) event.getRawX();
            point.y = (int) event.getRawY();
            CustomePopWindow.getInstance().setClickPoint(point);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 双击退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the helper, and super.onKeyDown is not called, so the helper's return
        // value alone decides whether the key is consumed.
        return doubleClickExitHelper.onKeyDown(keyCode, event);
    }

    /**
     * Only shows or hides the badge; the number itself is not displayed. A count of 3 shows it,
     * while 0 or a negative count hides it.
     */
    private void setBottomTabBadge(int count) {
        if (count > 0) {
            iconTv.setVisibility(View.VISIBLE);
        } else {
            iconTv.setVisibility(View.GONE);
        }
    }

    /**
     * Registered through TabBroadCastManager for the "tab_num" action. A missing extra reads as 0,
     * which hides the badge.
     */
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int num = intent.getIntExtra("tab_num", 0);
            setBottomTabBadge(num);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Walks the results and removes each granted permission by value; denied ones stay in
            // the list. For example, a request for CAMERA and RECORD_AUDIO answered granted and
            // denied leaves only RECORD_AUDIO. An empty result array removes nothing.
            for (int index = grantResults.length - 1; index >= 0; --index) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    missingPermission.remove(permissions[index]);
                }
            }
        }
        // Checked whatever the request code, so any leftover entry brings the toast back.
        if (!missingPermission.isEmpty()) {
            ToastUtil.showCenterToast("相关权限没有打开，请及时开启");
        }
    }

    /**
     * Runs after onCreate and after every return to the screen, for example from notification
     * settings. The old dialog is closed first so that at most one warning is ever showing. It
     * then reappears only while notifications are still off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connect(userId);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        boolean enabled = isNotificationEnabled(this);
        if (!enabled) {
            createNotificationWarningDialog();
        }
    }

    /**
     * Closing a showing dialog before the activity goes away avoids a leaked-window error. The
     * receiver is unregistered so it no longer refers to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mReceiver != null) {
            TabBroadCastManager.getInstance().unregisterReceiver(this, mReceiver);
        }
        super.onDestroy();
    }

    /**
     * 检测消息通知状态是否打开
     */
    private boolean isNotificationEnabled(Context context) {
        // Uses the application context, so the check does not hold on to this activity.
        NotificationManagerCompat manager = NotificationManagerCompat.from(context.getApplicationContext());
        return manager.areNotificationsEnabled();
    }

    /**
     * The dialog is stored in mDialog so that onResume, onDestroy and openNotification can dismiss
     * it. The neutral button does nothing beyond the dismissal that AlertDialog buttons already
     * perform.
     */
    private void createNotificationWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("通知功能没有打开，是否需要为您打开");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //去设置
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
     * 跳转到消息通知设置页面
     */
    private void openNotification() {
        // Acts only on Android 8.0 and later. On older versions, the confirm button just closes
        // the dialog without opening settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            // The dialog is closed before leaving, so it is gone when the user returns.
            mDialog.dismiss();
            startActivity(intent);
        }
    }
}
