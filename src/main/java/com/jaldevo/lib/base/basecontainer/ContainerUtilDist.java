/*
 * Launches the H5 container activities by class name, giving each Intent the same six extras:
 * H5_URL, NAME, ID, TYPE, LEVEL and ENV. Before some launches it checks whether a downloaded H5
 * package needs updating. The two hasZip methods turn a url into a package name and compare that
 * package's saved last-unpacked version with its current version in AppDistSPManager. On a
 * mismatch they show the shared h5AlertDialog on the UI thread and start
 * H5UpdateHelperDist.downloadMiniApplication, whose callbacks close the dialog through
 * finishDialog and record the unpacked version. openPrivateH5, openDefaultH5 and openPrivacyH5
 * launch only when hasZip returns true; openPublicH5 skips the check.
 */
package com.jaldevo.lib.base.basecontainer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.H5ZipDialog;

import java.io.File;

public class ContainerUtilDist {
    /**
     * Fully qualified class names passed to Intent.setClassName, so the activity is resolved by
     * name within the context's package rather than through a class reference.
     */
    private static final String MAIN_H5_ACTIVITY = "com.jaldevo.lib.container.activity.ContainerH5DistActivity";
    private static final String MAIN_LEASE_ACTIVITY = "com.jaldevo.lib.container.activity.ContailerH5LeaseActivity";
    public static final int REQUEST_CODE_CHANGEAPP = 100103;
    /**
     * Event id posted, with an empty payload, by the two-argument hasZip when a package other than
     * lease is already up to date.
     */
    public static final int REQUEST_H5Bridge_ExitLeaseActivity = 10010013;

    /**
     * Opens the dist1 page bundled in the app's assets in the main H5 activity with the id
     * formal-002; it never looks at downloaded packages.
     */
    public static void login1Fial(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, MAIN_H5_ACTIVITY);
        intent.putExtra("H5_URL", "file:///android_asset/dist1/index.html");
        intent.putExtra("NAME", context.getResources().getString(R.string.url_code_prod));
        intent.putExtra("ID", "formal-002");
        intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
        intent.putExtra("ENV", ContainerEnv.PROD.getCode());
        ActivityUtils.startActivity(intent);
    }

    /**
     * Opens the dist package's index page in the main H5 activity, preferring the downloaded copy
     * and falling back to the copy bundled in assets. Both hasZip overloads call it when a
     * download fails.
     */
    public static void loginFial(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, MAIN_H5_ACTIVITY);
        String url = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + "dist" + "/dist/index.html";
        boolean exist = new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + "dist" + File.separator + "dist/index.html").exists();
        if (exist) {
            intent.putExtra("H5_URL", url);
        } else {
            intent.putExtra("H5_URL", "file:///android_asset/dist/index.html");
        }
        intent.putExtra("NAME", context.getResources().getString(R.string.url_code_prod));
        intent.putExtra("ID", "formal-001");
        intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
        intent.putExtra("ENV", ContainerEnv.PROD.getCode());
        ActivityUtils.startActivity(intent);
    }

    /**
     * Returns true when the package named by url is already at its current version, so the caller
     * may launch at once. Returns false after an error toast for an empty url, or after starting a
     * download. context must be a BaseDistActivity because it is cast to reach runOnUiThread.
     * baseApp is read only after a successful unzip, for the url in the posted event.
     */
    public static boolean hasZip(final Context context, final ContainerApp baseApp, String url) {
        String zipName = "";
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showCenterToast(context.getResources().getString(R.string.url_error));
            return false;
        }
        if (url.startsWith("file://")) { //本地资源
            String localPrefix = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/";
            zipName = url.substring(url.indexOf(localPrefix) + localPrefix.length());
            zipName = zipName.substring(0, zipName.indexOf("/"));
        } else if (url.startsWith("http://ZQT_") || url.startsWith("https://ZQT_")) {
            zipName = url.substring(url.indexOf("ZQT_"));
            if (zipName.contains("/")) {
                zipName = zipName.substring(0, zipName.indexOf("/"));
            }
        } else if (url.startsWith("ZQT_")) {
            zipName = url;
            if (zipName.contains("/")) {
                zipName = zipName.substring(0, zipName.indexOf("/"));
            }
        }
        // The three keys are prefixed with the package name, as in ZQT_abc_lastVersion.
        // TextUtils.equals treats two nulls as equal, so a package with neither version saved
        // counts as up to date and no download starts.
        final String lastSaveVerson = AppDistSPManager.getValue(String.class, zipName + "_lastVersion");
        final String currentVersion = AppDistSPManager.getValue(String.class, zipName + "_version");
        final String zipDetail = AppDistSPManager.getValue(String.class, zipName + "_zipDes");
        if (!TextUtils.equals(lastSaveVerson, currentVersion)) {
            ((BaseDistActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String versionName;
                    // If the app version can't be read, the value saved under the key version is
                    // used instead.
                    try {
                        versionName = VersionUtil.getVersionName(context);
                    } catch (Exception e) {
                        versionName = AppDistSPManager.getValue(String.class, "version");
                    }
                    String versionLabel = versionName;
                    // Adds a V prefix unless one is already present in either case: app version
                    // 1.2 with package version 5 shows V1.2.5.
                    if (!versionName.startsWith("V") && !versionName.startsWith("v")) {
                        versionLabel = "V" + versionName;
                    }
                    // A dialog still held in the field is reused with its old text, because only
                    // finishDialog clears it. Either way the dialog is shown again.
                    if (h5AlertDialog == null) {
                        h5AlertDialog = new H5ZipDialog(context);
                        h5AlertDialog.setHintText(context.getResources().getString(R.string.progress_loading2)).
                                setVersionText(versionLabel + "." + currentVersion).setTipText(zipDetail).
                                show();
                    }
                    if (h5AlertDialog != null) {
                        h5AlertDialog.show();
                    }
                }
            });

            // zipName is reassigned above, so the anonymous listener needs a final copy of it.
            final String downloadedName = zipName;
            H5UpdateHelperDist.downloadMiniApplication(zipName, new H5UpdateHelperDist.OnH5DownloadListener() {
                @Override
                public void onDownloadFailed(String info) {
                    // A failed download opens the default dist page instead, then closes the
                    // dialog and reports the error.
                    loginFial(context);
                    finishDialog.run();
                    showLoadingError(context);
                }

                @Override
                public void onCheckFailure(String info) {
                    // A failed check closes the dialog and reports the error without opening any
                    // page.
                    finishDialog.run();
                    showLoadingError(context);
                }

                @Override
                public void onDownloadSuccess(String filePath) {
                    // The dialog is closed here; neither unzip callback in this overload closes
                    // it.
                    finishDialog.run();
                }

                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onNoUpdate() {
                }

                @Override
                public void unZipSuccess() {
                    // Marks currentVersion as unpacked so the next check passes. The posted app
                    // url lets a listener reopen the app.
                    AppDistSPManager.saveValue(downloadedName + "_lastVersion", currentVersion);
                    EventBusHelper.post(R.id.id_h5_unzip_success, baseApp.getUrl());
                }

                @Override
                public void unZipFail() {
                    // After a failed unzip, the value saved under dist_shellVersion is stored as
                    // this package's last version, and the next hasZip compares currentVersion
                    // against it.
                    showLoadingError(context);
                    AppDistSPManager.saveValue(downloadedName + "_lastVersion",
                            AppDistSPManager.getValue(String.class, "dist_shellVersion"));
                }
            });
            // false tells the caller not to launch now, because the package is still being
            // fetched.
            return false;
        }
        return true;
    }

    /**
     * Works like the three-argument hasZip but handles the lease package itself. After a
     * successful unzip it opens the lease activity. When the package is already current, it opens
     * lease directly or posts REQUEST_H5Bridge_ExitLeaseActivity for any other package. context
     * must be a BaseDistActivity here too.
     */
    public static boolean hasZip(final Context context, String url) {
        String zipName = "";
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showCenterToast(context.getResources().getString(R.string.url_error));
            return false;
        }
        // Uses the same name derivation as the other overload; the lease checks below rely on a
        // local url under DOWNLOAD_H5_FILE_PATH/lease/ yielding the name lease.
        if (url.startsWith("file://")) { //本地资源
            String localPrefix = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/";
            zipName = url.substring(url.indexOf(localPrefix) + localPrefix.length());
            zipName = zipName.substring(0, zipName.indexOf("/"));
        } else if (url.startsWith("http://ZQT_") || url.startsWith("https://ZQT_")) {
            zipName = url.substring(url.indexOf("ZQT_"));
            if (zipName.contains("/")) {
                zipName = zipName.substring(0, zipName.indexOf("/"));
            }
        } else if (url.startsWith("ZQT_")) {
            zipName = url;
            if (zipName.contains("/")) {
                zipName = zipName.substring(0, zipName.indexOf("/"));
            }
        }
        final String lastSaveVerson = AppDistSPManager.getValue(String.class, zipName + "_lastVersion");
        final String currentVersion = AppDistSPManager.getValue(String.class, zipName + "_version");
        final String zipDetail = AppDistSPManager.getValue(String.class, zipName + "_zipDes");
        if (!TextUtils.equals(lastSaveVerson, currentVersion)) {
            ((BaseDistActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String versionName;
                    try {
                        versionName = VersionUtil.getVersionName(context);
                    } catch (Exception e) {
                        versionName = AppDistSPManager.getValue(String.class, "version");
                    }
                    String versionLabel = versionName;
                    if (!versionName.startsWith("V") && !versionName.startsWith("v")) {
                        versionLabel = "V" + versionName;
                    }
                    if (h5AlertDialog == null) {
                        h5AlertDialog = new H5ZipDialog(context);
                        h5AlertDialog.setHintText(context.getResources().getString(R.string.progress_loading2)).
                                setVersionText(versionLabel + "." + currentVersion).setTipText(zipDetail).
                                show();
                    }
                    if (h5AlertDialog != null) {
                        h5AlertDialog.show();
                    }
                }
            });

            final String downloadedName = zipName;
            H5UpdateHelperDist.downloadMiniApplication(zipName, new H5UpdateHelperDist.OnH5DownloadListener() {
                @Override
                public void onDownloadFailed(String info) {
                    // For the lease package, a failed download also clears the saved pushAppinfo
                    // value before falling back to the default dist page. equalsIgnoreCase also
                    // matches LEASE.
                    if (downloadedName.equalsIgnoreCase("lease")) {
                        AppDistSPManager.saveValue("pushAppinfo", "");
                    }
                    loginFial(context);
                    finishDialog.run();
                    showLoadingError(context);
                }

                @Override
                public void onCheckFailure(String info) {
                    finishDialog.run();
                    showLoadingError(context);
                }

                @Override
                public void onDownloadSuccess(String filePath) {
                    finishDialog.run();
                }

                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onNoUpdate() {
                }

                @Override
                public void unZipSuccess() {
                    // Records the unpacked version first, so a later call finds the package
                    // current and skips the download.
                    AppDistSPManager.saveValue(downloadedName + "_lastVersion", currentVersion);
                    // The unpacked page is expected at DOWNLOAD_H5_FILE_PATH/name/name/index.html,
                    // as in .../lease/lease/index.html; the up-to-date branch below uses the same
                    // layout.
                    final String utl = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + downloadedName + "/" + downloadedName + "/index.html";
                    LogUtils.e("=====######====更新app地址..." + utl);
                    Intent intent = new Intent();
                    intent.setClassName(context, MAIN_LEASE_ACTIVITY);
                    intent.putExtra("H5_URL", utl);
                    intent.putExtra("NAME", context.getResources().getString(R.string.url_code_prod));
                    intent.putExtra("ID", "formal-001");
                    intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
                    intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
                    intent.putExtra("ENV", ContainerEnv.PROD.getCode());
                    ActivityUtils.startActivity(intent);
                    // This overload also closes the dialog after unzipping. onDownloadSuccess has
                    // already posted one close, and finishDialog does nothing once the field is
                    // null.
                    finishDialog.run();

                }

                @Override
                public void unZipFail() {
                    // A failed unzip only reports the error and leaves the saved last version
                    // unchanged, so the next call finds the versions still different and downloads
                    // again.
                    showLoadingError(context);
                }
            });
            return false;
        }
        // The package is already current: lease opens its own activity at once, and any other
        // package posts the exit event instead.
        if (zipName.equalsIgnoreCase("lease")) {

            final String utl = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + zipName + "/" + zipName + "/index.html";
            Intent intent = new Intent();
            intent.setClassName(context, MAIN_LEASE_ACTIVITY);
            intent.putExtra("H5_URL", utl);
            intent.putExtra("NAME", context.getResources().getString(R.string.url_code_prod));
            intent.putExtra("ID", "formal-001");
            intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
            intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
            intent.putExtra("ENV", ContainerEnv.PROD.getCode());
            ActivityUtils.startActivity(intent);
        } else {
            EventBusHelper.post(REQUEST_H5Bridge_ExitLeaseActivity, "");
        }
        return true;
    }

    /**
     * Shows the loading error. The download callbacks arrive off the main thread, so the toast is
     * posted to the main looper.
     */
    private static void showLoadingError(Context context) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, context.getResources().getString(R.string.loading_error), Toast.LENGTH_LONG).show());
    }

    /**
     * Shared by both hasZip overloads and finishDialog. It stays non-null from the first show
     * until finishDialog dismisses a showing dialog.
     */
    public static H5ZipDialog h5AlertDialog;
    /**
     * Clears the field only when the dialog is showing. After that, the next download builds a
     * fresh dialog with new version text. It runs on the main thread after the show that hasZip
     * posted there, however soon the download ends.
     */
    public static Runnable finishDialog = new Runnable() {
        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(() -> {
            if (h5AlertDialog != null && h5AlertDialog.isShowing()) {
                h5AlertDialog.dismiss();
                h5AlertDialog = null;
            }
            });
        }
    };

    /**
     * Opens the debug page bundled in assets; it is the only launcher here that uses the LOCAL_H5
     * type and the DEV environment.
     */
    public static void openDebugH5(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, MAIN_H5_ACTIVITY);
        intent.putExtra("H5_URL", "file:///android_asset/debug.html");
        intent.putExtra("NAME", context.getResources().getString(R.string.url_code_debug));
        intent.putExtra("ID", "debug-001");
        intent.putExtra("TYPE", ContainerType.LOCAL_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.HOUSE.getCode()); //设定为内部
        intent.putExtra("ENV", ContainerEnv.DEV.getCode()); //设定为开发环境
        ActivityUtils.startActivity(intent);

    }

    /**
     * Launches an in-house app only when hasZip finds its package current. Otherwise hasZip has
     * shown an error or started a download, and nothing is launched here.
     */
    public static void openPrivateH5(final Context context, ContainerApp baseApp) {
        //检测app是否更新
        if (!hasZip(context, baseApp, baseApp.getUrl())) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, MAIN_H5_ACTIVITY);
        intent.putExtra("H5_URL", baseApp.getUrl());
        intent.putExtra("NAME", baseApp.getName());
        intent.putExtra("ID", baseApp.getId());
        intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.HOUSE.getCode()); //设定为内部
        intent.putExtra("ENV", ContainerEnv.PROD.getCode());
        ActivityUtils.startActivity(intent);
    }

    /**
     * Launches a third-party app without any package check. When baseApp has a non-empty id and
     * the app's package name matches one of two pairs, the click goes to SaveLogUtil.save. It is
     * tagged gov with the user's company id or com with the base id; other packages record
     * nothing.
     */
    public static void openPublicH5(final Context context, ContainerApp baseApp) {
        if (baseApp != null && null != baseApp.getId() && !StringUtils.isEmpty(baseApp.getId())) {
            String pkgName = AppDistSPManager.getDefaultCxt().getPackageName();
            if (pkgName.equals("com.jaldevo.zqt.gov.baseapp.yxzfd") || pkgName.equals("com.jaldevo.zqt.gov.baseapp.yxzfdtest")) {
                SaveLogUtil.save("gov", "clickApp", baseApp.getId(), CurrentUserDist.getCurrentUser().getUserDetails().getCompanyId());
            } else if (pkgName.equals("com.jaldevo.zqtcompany.yxqyd") || pkgName.equals("com.jaldevo.zqtcompany.yxqydtest")) {
                SaveLogUtil.save("com", "clickApp", baseApp.getId(), CurrentUserDist.getCurrentUser().getUserDetails().getBaseId());
            }
        }
        LogUtils.e("@@@@" + baseApp.getUrl());
        LogUtils.e("@@@@" + baseApp.getUrl());
        Intent intent = new Intent();
        intent.setClassName(context, MAIN_H5_ACTIVITY);
        final String url = baseApp.getUrl();
        intent.putExtra("H5_URL", url);
        if (url.startsWith("http://ZQT_") || url.startsWith("https://ZQT_")) {
            String schemelessUrl  = url.substring(url.indexOf("ZQT_"));
            if (schemelessUrl.contains("/")) {
                intent.putExtra("H5_URL", schemelessUrl);
            }
        }
        intent.putExtra("NAME", baseApp.getName());
        intent.putExtra("ID", baseApp.getId());
        intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
        intent.putExtra("ENV", ContainerEnv.PROD.getCode());
        ActivityUtils.startActivity(intent);
    }

    /**
     * Follows the same flow as openPrivateH5 but starts ContainerH5Activity.
     */
    public static void openDefaultH5(final Context context, ContainerApp baseApp) {
        //检测app是否更新
        if (!hasZip(context, baseApp, baseApp.getUrl())) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.jaldevo.lib.container.activity.ContainerH5Activity");
        intent.putExtra("H5_URL", baseApp.getUrl());
        intent.putExtra("NAME", baseApp.getName());
        intent.putExtra("ID", baseApp.getId());
        intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.HOUSE.getCode()); //设定为内部
        intent.putExtra("ENV", ContainerEnv.PROD.getCode());
        ActivityUtils.startActivity(intent);
    }

    /**
     * Follows the same flow as openPrivateH5 but starts ContainerH5PrivacyActivity.
     */
    public static void openPrivacyH5(final Context context, ContainerApp baseApp) {
        //检测app是否更新
        if (!hasZip(context, baseApp, baseApp.getUrl())) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.jaldevo.lib.container.activity.ContainerH5PrivacyActivity");
        intent.putExtra("H5_URL", baseApp.getUrl());
        intent.putExtra("NAME", baseApp.getName());
        intent.putExtra("ID", baseApp.getId());
        intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.HOUSE.getCode()); //设定为内部
        intent.putExtra("ENV", ContainerEnv.PROD.getCode());
        ActivityUtils.startActivity(intent);
    }


}
