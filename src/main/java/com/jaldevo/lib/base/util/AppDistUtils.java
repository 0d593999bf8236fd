/*
 * Reads this app's label and version name from the PackageManager. When an activity is being
 * recreated from saved state, it restarts the app from a splash activity chosen by package name.
 * Every method takes its Context from AppDistSPManager.getDefaultCxt(), so that context must be
 * set before any call. The class keeps no state and cannot be instantiated.
 */
package com.jaldevo.lib.base.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 多渠道使用
 */
public class AppDistUtils {


    /**
     * Prevents instantiation
     *
     * @throws UnsupportedOperationException
     */
    private AppDistUtils() {
        // Throwing here, rather than only making the constructor private, also stops creation
        // through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName() {
        try {
            PackageManager pm = AppDistSPManager.getDefaultCxt().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(AppDistSPManager.getDefaultCxt().getPackageName(), 0);
            // labelRes is the string resource of the manifest label. Only NameNotFoundException is
            // caught, and null is returned after it.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return AppDistSPManager.getDefaultCxt().getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取当前程序的版本名
     */
    public static String getAppVersionName() {
        String versionName = null;
        try {
            PackageManager mPackageManager = AppDistSPManager.getDefaultCxt().getPackageManager();
            PackageInfo info = mPackageManager.getPackageInfo(AppDistSPManager.getDefaultCxt().getPackageName(), 0);
            // If the package lookup fails, this assignment never runs and null is returned.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static void gotoSplashActivity(Bundle savedInstanceState, Activity activity) {
        // Does nothing on a fresh launch, when the bundle is null. A non-null bundle means the
        // system is recreating this activity, so the whole app is restarted from its splash screen
        // instead.
        if (null != savedInstanceState) {//被回收后恢复的情况，重新从启动页进入
            Intent intent = new Intent();
            String packageName = AppDistSPManager.getDefaultCxt().getPackageName();

            // The first test in each group uses startsWith and the rest use contains, so a package
            // that holds one of these names as a substring also matches. Any other package falls
            // back to "<package>.ui.splash.SplashActivity".
            if (packageName.startsWith("com.jaldevo.zqt.gov.baseapp")
                    || packageName.contains("com.jaldevo.zqt.gov.parkapp")
                    || packageName.contains("com.jaldevo.zqt.gov.jbnew")
                    || packageName.contains("com.jaldevo.zqt.gov.xswghapp")
                    || packageName.contains("com.jaldevo.zqt.gov.huanke")
                    || packageName.contains("com.jaldevo.zqt.gov.stoneapp")) {
                intent.setClassName(activity, "com.jaldevo.zqt.gov.baseapp.ui.splash.SplashActivity");
            } else if (packageName.startsWith("com.jaldevo.zqtcompany")
                    || packageName.contains("com.jaldevo.zqtparkcompany")
                    || packageName.contains("com.jaldevo.zqt.company.jbnew")
                    || packageName.contains("com.jaldevo.zhihuitaocicompany")) {
                intent.setClassName(activity, "com.jaldevo.zqtcompany.ui.splash.SplashActivity");
            } else {
                intent.setClassName(activity, packageName + ".ui.splash.SplashActivity");
            }
            // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so the
            // restored stack is replaced by one fresh splash activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);// 清空任务栈并新建
            activity.startActivity(intent);
        }
    }
}
