/*
 * Reads this app's label and version name. When an activity is being recreated from saved state,
 * it restarts the app from a splash activity chosen by package name. Package lookups use
 * StorageHelper.getDefaultCxt(), the label string is resolved through
 * AppDistSPManager.getDefaultCxt(), and the splash routing uses the passed activity's own package
 * name. Both contexts must therefore be set before getAppName is called. The class keeps no state
 * and cannot be instantiated.
 */
package com.jaldevo.lib.base.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jaldevo.lib.base.framework.water.StorageHelper;

public class AppUtils {


    /**
     * Prevents instantiation
     *
     * @throws UnsupportedOperationException
     */
    private AppUtils() {
        // Throwing here, rather than only hiding the constructor, also stops creation through
        // reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName() {
        try {
            PackageManager pm = StorageHelper.getDefaultCxt().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(StorageHelper.getDefaultCxt().getPackageName(), 0);
            // labelRes is the resource id of the manifest label. Only NameNotFoundException is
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
            PackageManager mPackageManager = StorageHelper.getDefaultCxt().getPackageManager();
            PackageInfo info = mPackageManager.getPackageInfo(StorageHelper.getDefaultCxt().getPackageName(), 0);
            // If the package lookup throws, this assignment is skipped and null is returned.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static void gotoSplashActivity(Bundle savedInstanceState, Activity activity) {
        // A null bundle means a fresh start, and nothing happens. A non-null bundle means the
        // activity is being recreated, so the app restarts from its splash screen.
        if (null != savedInstanceState) {//被回收后恢复的情况，重新从启动页进入
            Intent intent = new Intent();
            final String packageName = activity.getPackageName();

            // Only the first test in each group is a prefix match; the others match anywhere in
            // the name. An unmatched package uses "<package>.ui.splash.SplashActivity".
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
            // These flags clear the whole current task, so the restored stack is replaced by a
            // single new splash activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);// 清空任务栈并新建
            activity.startActivity(intent);
        }
    }
}
