/*
 * Runs the launch screen: it stores the app version and any deep link, shows the splash image
 * fragment, and makes the rest of startup wait on privacy consent. Once "isAgreeYS" is "1", either
 * already stored or set by PrivacyDialog, it initializes file saving, registers an OpenInstall
 * wake-up listener and, after one second, asks SplashPresenter to check the H5 package. The
 * presenter answers through the SplashContract.View callbacks: checkSuccess opens the downloaded
 * H5 home or falls back, and checkFail goes straight to ContainerUtilDist.loginFial. onDestroy
 * drops any pending delayed check.
 */
package com.jaldevo.zqt.gov.baseapp.ui.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AndroidException;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.update.UpdateHelperDist;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.base.util.status.Eyes;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;
import com.jaldevo.lib.container.x5jsapi.util.FileSaveUtil;
import com.jaldevo.zqt.gov.baseapp.R;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import java.io.File;

/**
 * 启动页
 */

public class SplashActivity extends BaseDistActivity implements SplashContract.View {
    private ZLoadingDialog progressDialog;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together under REQUEST_EXTERNAL_STORAGE. The result handler reads grantResults[0],
     * which corresponds to the first entry here.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    SplashSingleImgFragment splashSingleImgFragment = new SplashSingleImgFragment();
    private Handler handler = new Handler();
    private Runnable runnable;
    SplashPresenter splashPresenter = new SplashPresenter();

    private static final String TAG = "SplashActivity";
    /**
     * Points at the same index.html under the H5 download folder whose presence startH5Activity
     * checks before opening it.
     */
    public static String H5_MAIN_URL = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/dist/dist/index.html";
    AppWakeUpAdapter wakeUpAdapter = null;
    @Override
    public int layoutID() {
        return R.layout.splash_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppDistSPManager.saveValue("IS_FIRST_OPEN",true);

        Eyes.translucentStatusBar(this, true);

        // When the app already has a task and the launcher icon starts this activity again, it
        // finishes at once so a second splash does not run over the existing screens.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent != null) {
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        Uri uri = getIntent().getData();
        if (uri != null) {
            String url = uri.toString();
            if(url.startsWith("buildinglease://")||url.startsWith("buildingLease://")){
                AppDistSPManager.saveValue("openAppUri",uri.toString().substring(16));
                AppDistSPManager.saveValue("openAppUriIsopen",false);
            }
        }
        try {
            AppDistSPManager.saveValue("version", VersionUtil.getVersionName(this));
            AppDistSPManager.saveValue("versioncode", String.valueOf(VersionUtil.getVersionCode(this)));
        } catch (AndroidException e) {
            e.printStackTrace();
        }


        UpdateHelperDist.doUpdateAppInfo();

        SplashSingleImgFragment compatFragment = (SplashSingleImgFragment) getSupportFragmentManager().findFragmentById(R.id.splashFragment);
        // The fragment manager restores the fragment when the activity is recreated, so the
        // consent and update steps below run only on a fresh start, not after a configuration
        // change.
        if (compatFragment == null) {
            compatFragment = new SplashSingleImgFragment();
            FragmentUtils.add(getSupportFragmentManager(), compatFragment, R.id.splashFragment);
            // Consent counts only when the stored string equals "1"; a missing value or "0" shows
            // PrivacyDialog instead.
            if(StringUtils.equals(AppDistSPManager.getValue(String.class,"isAgreeYS"),"1")){
                FileSaveUtil.init(this);
                wakeUpAdapter = new AppWakeUpAdapter() {
                    @Override
                    public void onWakeUp(AppData appData) {
                        //获取渠道数据
                        String channelCode = appData.getChannel();
                        //获取绑定数据
                        String bindData = appData.getData();
                    }
                };
                OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
                // The one-second delay lets the splash image show before the update check.
                // onDestroy cancels this runnable along with any other pending callbacks.
                handler.postDelayed(runnable = new Runnable() {
                    @Override
                    public void run() {
                        splashPresenter.checkUpdateDist(SplashActivity.this, CommonConstants.APP_CODE);

                    }
                }, 1000);
            }else{
                // The callback repeats the consented branch above, so the wake-up listener and the
                // update check start only after the user taps agree.
                PrivacyDialog privacyDialog=  new PrivacyDialog(this, new PrivacyDialog.Callback(){
                    @Override
                    public void onSureClick() {
                        FileSaveUtil.init(SplashActivity.this);
                        wakeUpAdapter = new AppWakeUpAdapter() {
                            @Override
                            public void onWakeUp(AppData appData) {
                                //获取渠道数据
                                String channelCode = appData.getChannel();
                                //获取绑定数据
                                String bindData = appData.getData();
                            }
                        };
                        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
                        handler.postDelayed(runnable = new Runnable() {
                            @Override
                            public void run() {
                                splashPresenter.checkUpdateDist(SplashActivity.this, CommonConstants.APP_CODE);

                            }
                        }, 1000);
                    }
                });

                privacyDialog.show();
            }


        }

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all queued callbacks stops a pending checkUpdateDist from firing against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        wakeUpAdapter = null;
    }

    @Override
    public void checkSuccess() {
        startH5Activity();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            String url = uri.toString();

            if(url.startsWith("buildinglease://")||url.startsWith("buildingLease://")){
                AppDistSPManager.saveValue("openAppUri",uri.toString().substring(16));
                AppDistSPManager.saveValue("openAppUriIsopen",false);
            }
        }
        if(StringUtils.equals(AppDistSPManager.getValue(String.class,"isAgreeYS"),"1")){
            wakeUpAdapter = new AppWakeUpAdapter() {
                @Override
                public void onWakeUp(AppData appData) {
                    //获取渠道数据
                    String channelCode = appData.getChannel();
                    //获取绑定数据
                    String bindData = appData.getData();
                }
            };
            OpenInstall.getWakeUp(intent, wakeUpAdapter);


        }

    }
    @Override
    public void checkFail() {
        ContainerUtilDist.loginFial(this);
    }

    /**
     * 启动H5
     */

    private void startH5Activity() {

        ContainerApp containerApp = new ContainerApp() {
            @Override
            public String getUrl() {
                return  H5_MAIN_URL;
            }

            @Override
            public String getId() {
                return null;
            }

            @Override
            public String getName() {
                return "";
            }
        };
        String retVersion = AppDistSPManager.getValue(String.class, "dist_netVersion");

        String lastVersion = AppDistSPManager.getValue(String.class, "dist_lastVersion");
        // Same routing rule as PushOfflineActivity: a recorded last version that differs from the
        // server version, plus an existing index.html, opens the downloaded H5. Any other case
        // falls back.
        if (TextUtils.isEmpty(lastVersion) || TextUtils.equals(retVersion, lastVersion) || !new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/dist" + File.separator + "dist/index.html").exists()) {
            // On the fallback path, the shell package version is recorded under ZIP_NAME plus
            // "_lastVersion" before loginFial runs.
            AppDistSPManager.saveValue(H5UpdateHelperDist.ZIP_NAME + "_lastVersion", AppDistSPManager.getValue(String.class, "dist_shellVersion"));
            ContainerUtilDist.loginFial(this);
        }else{
            ContainerUtilDist.openPublicH5(this, containerApp);
        }


        // finish runs after either branch, so the splash is removed once routing is done.
        finish();
    }


    @Override
    public void loginSuccess() {

    }

    @Override
    public void showProgress() {
        // The dialog is built and shown only on the first call; later calls leave the existing
        // instance untouched.
        if (progressDialog == null) {
            progressDialog = new ZLoadingDialog(this);
            progressDialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                    .setHintText("自动登录中…")
                    .setHintTextColor(Color.WHITE)
                    .setCanceledOnTouchOutside(false)
                    .setDialogBackgroundColor(Color.parseColor("#cc111111"))
                    .show();
        }

    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void loginFail() {

    }

    @Override
    public void register() {
        super.register();
        // Attaching here lets the presenter deliver checkSuccess and checkFail to this activity;
        // unRegister detaches it.
        splashPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        splashPresenter.detachView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Recording that the prompt was answered makes the next openHome skip the request,
                // so the calls below reach startH5Activity whether or not access was granted.
                AppDistSPManager.saveValue("storageSelect",true);
                // Result of the storage permission request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult granted");
                    openHome();
                    // Only a granted result sets openAppUriIsopen to true.
                    AppDistSPManager.saveValue("openAppUriIsopen",true);
                } else {
                    Log.i(TAG, "onRequestPermissionsResult denied");
                    openHome();
                }
                break;
        }
    }

    public void openHome(){
        // The prompt appears only while write access is missing and no earlier answer is recorded
        // in "storageSelect". Otherwise it goes straight to startH5Activity.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED&&!AppDistSPManager.getValue(Boolean.class,"storageSelect")) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    SplashActivity.this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }else{
            startH5Activity();
        }
    }

}
