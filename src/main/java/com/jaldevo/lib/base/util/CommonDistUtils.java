/*
 * Groups static helpers for an app built under several package names. They cover a
 * permission-gated photo source menu, navigation and status bar detection and sizing, screen
 * sizes, and clearing web storage. They also derive a type string from the package name, match
 * phone numbers and load Glide images into an ImageView. Helpers that take no Context read it from
 * AppDistSPManager.getDefaultCxt(), which must be initialised first. Navigation bar checks start
 * from the framework resource config_showNavigationBar, then let the qemu.hw.mainkeys system
 * property, read by reflection on the hidden SystemProperties class, override it. No state is kept
 * between calls.
 */
package com.jaldevo.lib.base.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.jaldevo.lib.base.view.menufragment.BottomMenuFragment;
import com.jaldevo.lib.base.view.menufragment.MenuItem;
import com.jaldevo.lib.base.view.menufragment.MenuItemOnClickListener;
import com.luck.picture.lib.config.PictureConfig;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebStorage;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CommonDistUtils {
    /**
     * 拍照
     *
     * @param manager
     */
    public static void camoraContoller(final FragmentManager manager, final FragmentActivity activity) {
        // Only WRITE_EXTERNAL_STORAGE is requested. When it is granted, a bottom menu with a
        // camera item and an album item is shown through the given FragmentManager. When it is
        // denied, nothing is shown and no message is given.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {//针对某一个权限的回调
                        if (permission.granted) {
                            // 权限申请成功
                            BottomMenuFragment fragment = new BottomMenuFragment();
                            List<MenuItem> menuItems = new ArrayList<MenuItem>();
                            MenuItem cameraItem = new MenuItem();
                            cameraItem.setText("拍摄");
                            cameraItem.setMenuItemOnClickListener(new MenuItemOnClickListener(fragment, cameraItem) {
                                @Override
                                public void onClickMenuItem(View v, MenuItem menuItem) {
                                    // Both items pass PictureConfig.CHOOSE_REQUEST, so the result
                                    // that comes back to the activity carries the same request
                                    // code whichever item was picked.
                                    TakePhotoUtils.getCarema(activity, PictureConfig.CHOOSE_REQUEST, false, true, null, null);
                                }
                            });
                            MenuItem chooseItem = new MenuItem();
                            chooseItem.setText("从手机相册选择");
                            chooseItem.setMenuItemOnClickListener(new MenuItemOnClickListener(fragment, chooseItem) {
                                @Override
                                public void onClickMenuItem(View v, MenuItem menuItem) {
                                    TakePhotoUtils.getAlbum(activity, 1, PictureConfig.CHOOSE_REQUEST, false, true, null, null);
                                }
                            });
                            // The order of adding sets the menu order: the camera item first, then
                            // the album item.
                            menuItems.add(cameraItem);
                            menuItems.add(chooseItem);
                            fragment.setMenuItems(menuItems);
                            // The fragment is shown under the tag "BottomMenuFragment" in the
                            // passed manager.
                            fragment.show(manager, "BottomMenuFragment");
                        }
                    }
                });
    }

    /**
     * 检测导航栏是否存在
     *
     * @return
     */
    public static boolean checkNavigationBarShow(Context context) {
        // Starts from the framework default config_showNavigationBar. It stays false if that
        // resource id is not found, which getIdentifier reports as 0.
        boolean hasNav = false;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            hasNav = resources.getBoolean(resourceId);
        }
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            // SystemProperties.get is static and is invoked reflectively. Any exception, for
            // example the hidden class not being reachable, is swallowed and the resource value is
            // returned unchanged.
            String navBarOverride = (String) m.invoke(c, "qemu.hw.mainkeys");
            // 导航栏被手动隐藏时为1
            int navigationBarIsMin;
            // The navigationbar_is_min key is read from System settings before Lollipop and from
            // Global settings from Lollipop on. A missing key gives 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                navigationBarIsMin = Settings.System.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
            } else {
                navigationBarIsMin = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
            }
            // Override order: a property of "1" or a minimised bar forces false, and "0" forces
            // true. Any other value, including null, keeps the resource value. For example,
            // resource true, property null and setting 1 give false.
            if ("1".equals(navBarOverride) || 1 == navigationBarIsMin) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {

        }
        return hasNav;
    }

    /**
     * 清除应用缓存
     */
    public static void clearWebCache() {
        // Clears web storage and cookies through the com.tencent.smtt WebView classes, then
        // deletes the two WebView database files that sit directly in the app's databases
        // directory.
        WebStorage.getInstance().deleteAllData();
        // createInstance runs before CookieSyncManager.getInstance().sync() two lines below, which
        // needs an existing instance.
        CookieSyncManager.createInstance(AppDistSPManager.getDefaultCxt());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // The path is built from the fixed /data/data/<package>/databases layout and the package
        // name, not asked from the Context.
        String path = "/data/data/" + AppDistSPManager.getDefaultCxt().getPackageName() + "/databases";
        File file = new File(path);
        deleteFileByDirectory(file, "webview.db");
        deleteFileByDirectory(file, "webviewCache.db");
    }


    /**
     * 删除目录下的文件(直接文件)
     *
     * @param file
     * @param fileName
     */
    private static void deleteFileByDirectory(File file, String fileName) {
        // Only direct children are compared by exact name; subdirectories are not searched. The
        // result of delete is ignored, so a file that cannot be removed stays without notice.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                if (item.getName().equals(fileName)) {
                    item.delete();
                }
            }
        }
    }

    /**
     * 删除目录下的文件所有文件
     *
     * @param file
     */
    private static void deleteFileByDirectory(File file) {
        // Deletes every direct child. A child that is a non-empty directory stays, because
        // File.delete does not remove a directory that still has contents.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * dp -> px
     *
     * @param dpVal
     * @return
     */
    public static float dp2Px(float dpVal) {
        // Multiplies by the display density; for example, 16dp at density 3.0 gives 48px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, AppDistSPManager.getDefaultCxt().getResources().getDisplayMetrics());
    }

    /**
     * 获取导航栏的设置
     *
     * @return
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        // Returns null below KitKat, or when the reflective call fails, in which case the failure
        // is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                // get is static, so after setAccessible it is invoked with a null receiver.
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Exception e) {
                LogUtils.d(e.toString());
            }
        }
        return sNavBarOverride;
    }

    /**
     * 获取导航栏高度
     *
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when hasNavBar finds no bar or the framework defines no navigation_bar_height.
        // The value is the framework dimen, not a measurement of the current window.
        if (hasNavBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * 获取真实的屏幕大小
     *
     * @param activity
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Point getScreenRealSize(Activity activity) {
        Point realSize = new Point();
        // getRealSize reports the display size without subtracting window decor, so it can be
        // larger than the sizes from getScreenResolution.
        activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
        LogUtils.d("=======getScreenRealSize==========" + realSize.x + "$$" + realSize.y);
        return realSize;
    }

    /**
     * 获取屏幕大小 [宽,高]
     *
     * @return
     */
    public static int[] getScreenResolution() {
        // Reads the application resources' DisplayMetrics, whose width and height can be smaller
        // than the real display size from getScreenRealSize.
        DisplayMetrics metrics = AppDistSPManager.getDefaultCxt().getResources().getDisplayMetrics();
        int width = metrics.widthPixels; // 屏幕宽度
        int height = metrics.heightPixels; // 屏幕高度
        LogUtils.d("=====getScreenWidth=====" + width + "@" + height);
        int resolutions[] = {width, height};
        return resolutions;
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = AppDistSPManager.getDefaultCxt().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = AppDistSPManager.getDefaultCxt().getResources().getDimensionPixelSize(resourceId);
        }
        LogUtils.d("======getStatusBarHeight====" + statusBarHeight);
        //在某些的平板上面，取不到状态栏高度，需要手动指定一个
        if (statusBarHeight == 0) {
            // Falls back to 20dp rounded up to whole pixels; for example, density 2.75 gives
            // ceil(55.0) = 55 and density 1.5 gives 30.
            statusBarHeight = (int) Math.ceil(20.0F * AppDistSPManager.getDefaultCxt().getResources().getDisplayMetrics().density);
            LogUtils.d("======getStatusBarHeight@@@=====" + statusBarHeight);
        }
        return statusBarHeight;
    }

    public static View getStatusBarView(Activity activity) {
        // Looks up the framework view id statusBarBackground in this activity's window. Callers
        // must handle a null result when the window holds no such view.
        int id = activity.getResources().getIdentifier("statusBarBackground", "id", "android");
        return activity.getWindow().findViewById(id);
    }

    /**
     * 获取String 类型
     *
     * @param context
     * @return
     */
    public static String getDistType(Context context) {
        // Exact package matches are tested first, and the substring tests for "gov" and "company"
        // only after them. So each listed package gets its own value even when its name also
        // contains "gov". Appending to the empty string has the same effect as assigning.
        String distType = "";
        if (context.getPackageName().equals("com.jaldevo.zqt.gov.parkapp")) {
            distType += "govpark";
        } else if (context.getPackageName().equals("com.jaldevo.zqtparkcompany")) {
            distType += "park";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.gov.baseapp")) {
            distType += "gov";
        } else if (context.getPackageName().equals("com.jaldevo.zqtcompany")) {
            distType += "company";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp")) {
            distType += "bridgetest";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.gov.xswghapp")) {
            distType += "govxswgh";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.company.jbnew")) {
            distType += "companyjbnew";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.gov.jbnew")) {
            distType += "govjbnew";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.gov.stoneapp")) {
            distType += "govstone";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.gov.guanlin")) {
            distType += "govguanlin";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.company.guanlin")) {
            distType += "companyguanlin";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.gov.huanke")) {
            distType += "huanke";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.gov.jiangsu")) {
            distType += "jiangsu";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.gov.shenpizhifa")) {
            distType += "shenpizhifa";
        } else if (context.getPackageName().equals("com.jaldevo.zqt.gov.zhihuitaoci") ||
                context.getPackageName().equals("com.jaldevo.zhihuitaocicompany")) {
            distType += "zhihuitaoci";
        } else if (context.getPackageName().contains("gov")) {
            distType += "gov";
        } else if (context.getPackageName().contains("company")) {
            distType += "company";
        } else {
            distType += "";
        }

        return distType;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static boolean hasNavBar(Context context) {
        boolean hasNav = false;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            hasNav = resources.getBoolean(resourceId);
        }
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(c, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {

        }
        Log.e("shz", "hasNavigationBar = " + hasNav);
        return hasNav;
    }


    /**
     * 是否是手机号
     *
     * @param mobiles 传入的手机号码
     * @return
     */
    public static boolean matchPhone(String mobiles) {
        // Null or empty input returns false before any pattern is compiled.
        if (StringUtils.isEmpty(mobiles)) return false;
        // Accepts exactly 11 digits whose first three match one of the listed prefixes, for
        // example 13812345678. The pattern is compiled anew on every call.
        Pattern p = Pattern.compile("^((13[0-9])|(147)|(15[0-9])|(17[0-9])|(14[0-9])|(16[0-9])|(18[0,0-9])|(19[0-9]))\\d{8}$");
        // When the prefix pattern fails, the next check still accepts any all-digit, 11-character
        // string that starts with 1. For example, 12012345678 returns true.
        if (p.matcher(mobiles).matches()) {
            return true;
        }
        // 以1开头的11位号码也视为手机号
        return !TextUtils.isEmpty(mobiles) && mobiles.startsWith("1") && mobiles.length() == 11 && mobiles.matches("\\d+");
    }

    /**
     * 通过网络图片设置ImageView
     *
     * @param url
     * @param view
     * @param defResId
     */
    public static void setImageByUrl(Context context, ImageView view, String url, int defResId) {
        // A null or empty URL sets defResId directly, without Glide. Otherwise defResId is shown
        // while the image loads and again if the load fails.
        if (!TextUtils.isEmpty(url)) {
            // The GlideUrl carries an empty header set built by LazyHeaders.
            GlideUrl glideUrl = new GlideUrl(url,
                    new LazyHeaders.Builder().build());
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(defResId);
            requestOptions.placeholder(defResId);
            Glide.with(context).load(glideUrl)
                    .apply(requestOptions)
                    .into(view);
        } else {
            view.setImageResource(defResId);
        }
    }

    /**
     * 通过网络图片设置ImageView
     *
     * @param url
     * @param view
     * @param defResId
     */
    public static void setImageByUrl(Context context, ImageView view, String url, int height, int width, int defResId) {
        if (!TextUtils.isEmpty(url)) {
            GlideUrl glideUrl = new GlideUrl(url,
                    new LazyHeaders.Builder().build());
            RequestOptions requestOptions = new RequestOptions();
            // override takes width first and then height, while the parameters arrive as height
            // then width. Both are treated as dp, converted with CommonUtils.dp2Px and cut to int;
            // for example, width 100 at density 3.0 becomes 300px.
            requestOptions.override(((int) CommonUtils.dp2Px(width)), ((int) CommonUtils.dp2Px(height)));
            requestOptions.error(defResId);
            requestOptions.placeholder(defResId);
            Glide.with(context).load(glideUrl)
                    .apply(requestOptions)
                    .into(view);
        } else {
            view.setImageResource(defResId);
        }
    }

    /**
     * 通过网络图片设置ImageView
     *
     * @param url
     * @param view
     *
     */
    public static void setImageByUrl(Context context, ImageView view, String url) {
        // Unlike the overloads that take defResId, a null or empty URL leaves the ImageView
        // untouched, so it keeps whatever image it already shows.
        if (!TextUtils.isEmpty(url)) {
            GlideUrl glideUrl = new GlideUrl(url,
                    new LazyHeaders.Builder().build());
            // No placeholder or error drawable is set, so nothing replaces the current image while
            // loading or after a failure.
            RequestOptions requestOptions = new RequestOptions();
            Glide.with(context).load(glideUrl)
                    .apply(requestOptions)
                    .into(view);
        }
    }

    /**
     * 通过网络图片设置ImageView
     *
     * @param url
     * @param view
     *
     */
    public static void setImageByUrl(Context context, ImageView view, String url, int height, int width) {
        if (!TextUtils.isEmpty(url)) {
            GlideUrl glideUrl = new GlideUrl(url,
                    new LazyHeaders.Builder().build());
            RequestOptions requestOptions = new RequestOptions();
            // Uses the same width-then-height order and dp conversion as the other sized overload,
            // but with no placeholder or error image.
            requestOptions.override(((int) CommonUtils.dp2Px(width)), ((int) CommonUtils.dp2Px(height)));
            Glide.with(context).load(glideUrl)
                    .apply(requestOptions)
                    .into(view);
        }
    }
}
