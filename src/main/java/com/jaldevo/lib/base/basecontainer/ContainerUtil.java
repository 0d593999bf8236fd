/*
 * Opens web mini-apps in the H5 container activity, first making sure their packaged files are on
 * the device. openPrivateH5 and openPublicH5 log the visit and then ask hasZip about the app URL.
 * When hasZip returns true they launch the activity themselves. When hasZip starts a download it
 * returns false, and the download listener launches the activity after unzipping. The shared
 * static h5AlertDialog is created on demand and closed through finishDialog, which moves the call
 * to the main thread. loginFial and openDebugH5 launch the same activity on fixed bundled asset
 * pages.
 */
package com.jaldevo.lib.base.basecontainer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.StorageHelper;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.AppSPManager;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.lib.base.util.H5UpdateHelper3;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;

import java.io.File;

public class ContainerUtil {

    /**
     * The single loading dialog shared by every download started in hasZip. It is set while a
     * download is pending, and finishDialog sets it back to null. A second call before that reuses
     * the existing dialog instead of stacking another one.
     */
    public static ZLoadingDialog h5AlertDialog;

    // 检查本地是否有包
    private static boolean hasZip(Context context, ContainerApp gotoApp, String url) {

        // An empty URL is rejected with a toast, and the caller does not launch anything.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showCenterToast(context.getResources().getString(R.string.url_error));
            return false;
        }
        String localPrefix = "";
        String relativePath = "";
        if (url.startsWith("file://")) {
            localPrefix = "file://" + H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/";
            relativePath = url.substring(url.indexOf(localPrefix) + localPrefix.length());
            url = relativePath.substring(0, relativePath.indexOf("/"));
        } else if (url.startsWith("http://ZQT_") || url.startsWith("https://ZQT_")) {
            url = url.substring(url.indexOf("ZQT_"));
            if (url.contains("/")) {
                url = url.substring(0, url.indexOf("/"));
            }
        } else if (url.startsWith("ZQT_")) {
            if (url.contains("/")) {
                url = url.substring(0, url.indexOf("/"));
            }
        } else {
            // Any other URL, such as an ordinary web address, gives an empty key.
            url = "";
        }
        // Which of the checks below runs depends on the host app's package name.
        String applicationId = StorageHelper.getDefaultCxt().getPackageName();
        // The four package names tested here take the else branch at the end, which works from a
        // stored zip URL and update flag. Every other package name goes through the branches
        // directly below.
        if(!(applicationId.equals("com.jaldevo.zqt.gov.baseapp.yxzfd")||applicationId.equals("com.jaldevo.zqtcompany.yxqyd")||applicationId.equals("com.jaldevo.zqt.gov.baseapp.yxzfdtest")||applicationId.equals("com.jaldevo.zqtcompany.yxqydtest"))) {
            // For this second list of package names, the package is fetched again when the stored
            // values under the key plus _lastVersion and _version differ, or when the index file
            // is missing.
            if (applicationId.equals("com.jaldevo.zqt.gov.baseapp.lyjcxttest") || applicationId.equals("com.jaldevo.zqt.gov.baseapp.lyjcxt")||applicationId.equals("com.jaldevo.zqt.gov.baseapp.buildleasetest") || applicationId.equals("com.jaldevo.zqt.gov.baseapp.yxzfd.buildlease") || applicationId.equals("com.jaldevo.zqt.gov.baseapp.appzljcxttest") || applicationId.equals("com.jaldevo.zqt.gov.baseapp.appzljcxtformal") || applicationId.equals("com.jaldevo.zqt.gov.baseapp.hctywtest") || applicationId.equals("com.jaldevo.zqt.gov.baseapp.hctyw")) {
                String lastVersion = AppSPManager.getValue(String.class, url + "_lastVersion");
                String version = AppSPManager.getValue(String.class, url + "_version");
                // For key ZQT_Demo the file checked is
                // DOWNLOAD_H5_FILE_PATH/ZQT_Demo/ZQT_Demo/index.html.
                if (!TextUtils.equals(lastVersion, version) || !new File(H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/" + url + File.separator + url + "/index.html").exists()) {
                    // The dialog is built and shown only if none exists. The show call after it
                    // also reshows a dialog left over from an earlier call.
                    if (h5AlertDialog == null) {
                        h5AlertDialog = new ZLoadingDialog(context);
                        h5AlertDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                                .setHintText(context.getResources().getString(R.string.progress_loading))
                                .setHintTextColor(Color.WHITE)
                                .setCanceledOnTouchOutside(false)
                                .setDialogBackgroundColor(Color.parseColor("#cc111111"))//设置背景色
                                .show();
                    }
                    if (h5AlertDialog != null) {
                        h5AlertDialog.show();
                    }
                    // hasZip returns false right after starting this download, so the caller does
                    // not launch. On unZipSuccess the listener records the version and opens the
                    // container itself. Every outcome except onNoUpdate and progress updates runs
                    // finishDialog.
                    H5UpdateHelper.downloadMiniApplication(url, new H5UpdateHelper.OnH5DownloadListener() {
                        @Override
                        public void onDownloadSuccess(String zipPath) {
                            finishDialog.run();
                        }

                        @Override
                        public void onNoUpdate() {

                        }

                        @Override
                        public void onCheckFailure(String message) {
                            finishDialog.run();
                        }

                        @Override
                        public void onDownloading(int progress) {

                        }

                        @Override
                        public void onDownloadFailed(String info) {
                            // A failed download opens the bundled page through loginFial, and then
                            // the dialog is closed.
                            loginFial(context);
                            finishDialog.run();
                        }

                        @Override
                        public void unZipSuccess() {
                            // Stores the version value that was read before the download began.
                            AppSPManager.saveValue(H5UpdateHelper.ZIP_NAME + "_lastVersion", version);
                            Intent intent = new Intent();
                            intent.setClassName(context, "com.jaldevo.lib.container.activity.ContainerH5V1Activity");
                            intent.putExtra("H5_URL", gotoApp.getUrl());
                            intent.putExtra("NAME", gotoApp.getName());
                            intent.putExtra("ID", gotoApp.getId());
                            intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
                            // This launch is tagged THIRDPART even when hasZip was called from
                            // openPrivateH5, whose own direct launch passes HOUSE.
                            intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
                            intent.putExtra("ENV", ContainerEnv.PROD.getCode());
                            ActivityUtils.startActivity(intent);
                            finishDialog.run();
                        }
                    });
                    return false;
                }
            } else if (!TextUtils.isEmpty(url) && !H5UpdateHelper.checkHasNativeIndex(url)) {
                if(!StringUtils.isEmpty(applicationId)&&applicationId.startsWith("com.jaldevo.zqt.gov.parkapp")) {
                    ToastUtil.showCenterToast(context.getResources().getString(R.string.go_pc));
                }else {
                    ToastUtil.showCenterToast(context.getResources().getString(R.string.contact_us));
                }

                return false;
            }
        }else{
            // For the four listed packages, only a non-empty key other than ZQT_Home is checked.
            // The home key and empty keys fall through to true.
            if(!StringUtils.isEmpty(url)&&!url.equals("ZQT_Home")) {
                // Three stored facts choose the case: whether index.html exists, the key's
                // _zipURL, and the key's _needUpdate flag. The flag counts only when it equals the
                // string true.
                boolean hasDownload = new File(H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/" + url + File.separator + url + "/index.html").exists();
                String zipURL = AppSPManager.getValue(String.class, url + "_zipURL");
                String needUpdate = AppSPManager.getValue(String.class, url + "_needUpdate");

                // If the package is not downloaded and there is no zip URL, there is nothing to
                // fetch, so a toast is shown and the launch stops. Two cases fall through to true:
                // a downloaded package without the flag, and a missing package that has a zip URL
                // but no flag.
                if (!hasDownload && StringUtils.isEmpty(zipURL)) {
                    ToastUtil.showCenterToast(context.getResources().getString(R.string.contact_us));
                    return false;
                } else if (!hasDownload && !StringUtils.isEmpty(zipURL) && !StringUtils.isEmpty(needUpdate) && needUpdate.equals("true")) {
                    LayoutInflater.from(context).inflate(R.layout.pb, null);
                    if (h5AlertDialog == null) {
                        h5AlertDialog = new ZLoadingDialog(context);
                        h5AlertDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                                .setHintText(context.getResources().getString(R.string.progress_loading))
                                .setHintTextColor(Color.WHITE)
                                .setCanceledOnTouchOutside(false)
                                .setDialogBackgroundColor(Color.parseColor("#cc111111"))//设置背景色
                                .show();
                    }
                    if (h5AlertDialog != null) {
                        h5AlertDialog.show();
                    }

                    H5UpdateHelper3.downloadMiniApplication(url, new H5UpdateHelper3.OnH5DownloadListener() {
                        @Override
                        public void onDownloadSuccess(String zipPath) {
                            finishDialog.run();
                        }

                        @Override
                        public void onNoUpdate() {

                            // In this listener onNoUpdate also closes the dialog.
                            finishDialog.run();
                        }

                        @Override
                        public void onCheckFailure(String message) {
                            finishDialog.run();
                        }

                        @Override
                        public void onDownloading(int progress) {

                        }

                        @Override
                        public void onDownloadFailed(String info) {
                            finishDialog.run();
                        }

                        @Override
                        public void unZipSuccess() {
                            Intent intent = new Intent();
                            intent.setClassName(context, "com.jaldevo.lib.container.activity.ContainerH5V1Activity");
                            String h5ApplicationUrl = gotoApp.getUrl();
                            intent.putExtra("H5_URL", h5ApplicationUrl);

                            if (h5ApplicationUrl.startsWith("http://ZQT_") || h5ApplicationUrl.startsWith("https://ZQT_")) {
                                h5ApplicationUrl = h5ApplicationUrl.substring(h5ApplicationUrl.indexOf("ZQT_"));
                                if (h5ApplicationUrl.contains("/")) {
                                    intent.putExtra("H5_URL", h5ApplicationUrl);
                                }
                            }
                            intent.putExtra("NAME", gotoApp.getName());
                            intent.putExtra("ID", gotoApp.getId());
                            intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
                            intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
                            intent.putExtra("ENV", ContainerEnv.PROD.getCode());
                            ActivityUtils.startActivity(intent);
                            finishDialog.run();
                        }
                    });
                    return false;
                } else if (hasDownload && !StringUtils.isEmpty(zipURL) && !StringUtils.isEmpty(needUpdate) && needUpdate.equals("true")) {
                    LayoutInflater.from(context).inflate(R.layout.pb, null);
                    if (h5AlertDialog == null) {
                        h5AlertDialog = new ZLoadingDialog(context);
                        h5AlertDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                                .setHintText(context.getResources().getString(R.string.progress_loading))
                                .setHintTextColor(Color.WHITE)
                                .setCanceledOnTouchOutside(false)
                                .setDialogBackgroundColor(Color.parseColor("#cc111111"))//设置背景色
                                .show();
                    }
                    if (h5AlertDialog != null) {
                        h5AlertDialog.show();
                    }
                    H5UpdateHelper3.downloadMiniApplication(url, new H5UpdateHelper3.OnH5DownloadListener() {
                        @Override
                        public void onDownloadSuccess(String zipPath) {
                            finishDialog.run();
                        }

                        @Override
                        public void onNoUpdate() {

                        }

                        @Override
                        public void onCheckFailure(String message) {
                            finishDialog.run();
                        }

                        @Override
                        public void onDownloading(int progress) {
                        }

                        @Override
                        public void onDownloadFailed(String info) {
                            finishDialog.run();
                        }

                        @Override
                        public void unZipSuccess() {
                            Intent intent = new Intent();
                            intent.setClassName(context, "com.jaldevo.lib.container.activity.ContainerH5V1Activity");
                            String h5ApplicationUrl = gotoApp.getUrl();
                            intent.putExtra("H5_URL", h5ApplicationUrl);

                            if (h5ApplicationUrl.startsWith("http://ZQT_") || h5ApplicationUrl.startsWith("https://ZQT_")) {
                                h5ApplicationUrl = h5ApplicationUrl.substring(h5ApplicationUrl.indexOf("ZQT_"));
                                if (h5ApplicationUrl.contains("/")) {
                                    intent.putExtra("H5_URL", h5ApplicationUrl);
                                }
                            }
                            intent.putExtra("NAME", gotoApp.getName());
                            intent.putExtra("ID", gotoApp.getId());
                            intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
                            intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
                            intent.putExtra("ENV", ContainerEnv.PROD.getCode());
                            ActivityUtils.startActivity(intent);
                            finishDialog.run();
                        }
                    });
                    return false;
                }
            }
        }


        // Reached when no download was started and nothing blocked the launch, so the caller opens
        // the container itself straight away.
        return true;
    }

    // Dismisses the shared loading dialog on the main thread
    public static Runnable finishDialog = new Runnable() {
        @Override
        public void run() {
            // Off the main thread, the runnable posts itself to the main looper and returns, so
            // the dismissal and the null check run on the UI thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(this);
                return;
            }
            if (h5AlertDialog != null) {
                h5AlertDialog.dismiss();
                // Clearing the field makes the next hasZip build a new dialog with its own
                // context.
                h5AlertDialog = null;
            }
        }
    };

    public static void openPrivateH5(Context context, ContainerApp gotoApp) {
        // The visit is logged before the package check, so it is recorded even when hasZip stops
        // the launch.
        saveVisit(gotoApp, 1);
        LogUtils.e("@@@@ openPrivate" + gotoApp.getUrl());
        if (!hasZip(context, gotoApp, gotoApp.getUrl())) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.jaldevo.lib.container.activity.ContainerH5V1Activity");
        intent.putExtra("H5_URL", gotoApp.getUrl());
        intent.putExtra("NAME", gotoApp.getName());
        intent.putExtra("ID", gotoApp.getId());
        intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
        // The direct launch here carries LEVEL HOUSE. openPublicH5 and the download callbacks pass
        // THIRDPART.
        intent.putExtra("LEVEL", ContainerLevel.HOUSE.getCode());
        intent.putExtra("ENV", ContainerEnv.PROD.getCode());
        ActivityUtils.startActivity(intent);
    }

    public static void openPublicH5(Context context, ContainerApp gotoApp) {
        // A clickApp event is logged only for an app with a non-empty id, and only for two package
        // pairs. The first pair sends the user's company id, and the second sends the base id.
        if (gotoApp != null && gotoApp.getId() != null && !StringUtils.isEmpty(gotoApp.getId())) {
            String applicationId = StorageHelper.getDefaultCxt().getPackageName();
            if (applicationId.equals("com.jaldevo.zqt.gov.baseapp.yxzfd") || applicationId.equals("com.jaldevo.zqt.gov.baseapp.yxzfdtest")) {
                SaveLogUtil.save("gov", "clickApp", gotoApp.getId(), CurrentUser.getCurrentUser().getUserDetails().getCompanyId());
            } else if (applicationId.equals("com.jaldevo.zqtcompany.yxqyd") || applicationId.equals("com.jaldevo.zqtcompany.yxqydtest")) {
                SaveLogUtil.save("com", "clickApp", gotoApp.getId(), CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }

        // Type 0 marks the public path, so saveVisit logs the visit for both package pairs.
        saveVisit(gotoApp, 0);
        LogUtils.e("@@@@" + gotoApp.getUrl());
        if (!hasZip(context, gotoApp, gotoApp.getUrl())) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.jaldevo.lib.container.activity.ContainerH5V1Activity");
        String url = gotoApp.getUrl();
        intent.putExtra("H5_URL", url);

        // Same rewrite as in the download callbacks: the extra becomes the part from ZQT_ on only
        // when that part still contains a slash.
        if (url.startsWith("http://ZQT_") || url.startsWith("https://ZQT_")) {
            url = url.substring(url.indexOf("ZQT_"));
            if (url.contains("/")) {
                intent.putExtra("H5_URL", url);
            }
        }

        intent.putExtra("NAME", gotoApp.getName());
        intent.putExtra("ID", gotoApp.getId());
        intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
        intent.putExtra("ENV", ContainerEnv.PROD.getCode());
        ActivityUtils.startActivity(intent);


    }

    private static void saveVisit(final ContainerApp gotoApp, final int appType) {
        // A null or empty id is logged as an empty string.
        String id = TextUtils.isEmpty(gotoApp.getId()) ? "" : gotoApp.getId();
        String applicationId = StorageHelper.getDefaultCxt().getPackageName();

        if (applicationId.equals("com.jaldevo.zqt.gov.baseapp.yxzfd") || applicationId.equals("com.jaldevo.zqt.gov.baseapp.yxzfdtest")) {
            SaveLogUtil.save("gov", "visit", id, CurrentUser.getCurrentUser().getUserDetails().getBaseId());
        } else if (applicationId.equals("com.jaldevo.zqtcompany.yxqyd") || applicationId.equals("com.jaldevo.zqtcompany.yxqydtest")) {
            // Type 1 from openPrivateH5 logs nothing for the company pair. The first pair logs
            // every visit with the base id regardless of type.
            if (appType == 0) {
                SaveLogUtil.save("com", "visit", id, CurrentUser.getCurrentUser().getUserDetails().getBaseId());
            }
        }
    }

    private static final String MAIN_H5_ACTIVITY = "com.jaldevo.lib.container.activity.ContainerH5V1Activity";

    /**
     * Opens the bundled dist index page under a fixed id with production settings. hasZip calls it
     * when a download fails.
     */
    public static void loginFial(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, MAIN_H5_ACTIVITY);
        intent.putExtra("H5_URL", "file:///android_asset/dist/index.html");
        intent.putExtra("NAME", context.getResources().getString(R.string.url_code_prod));
        intent.putExtra("ID", "formal-001");
        intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.THIRDPART.getCode());
        intent.putExtra("ENV", ContainerEnv.PROD.getCode());
        ActivityUtils.startActivity(intent);
    }


    /**
     * 打开用于调试
     */
    public static void openDebugH5(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, MAIN_H5_ACTIVITY);
        intent.putExtra("H5_URL", "file:///android_asset/debug.html");
        intent.putExtra("NAME", context.getResources().getString(R.string.url_code_debug));
        intent.putExtra("ID", "debug-001");
        // Unlike the other launches, this one is tagged LOCAL_H5, HOUSE and DEV and loads the
        // bundled debug page.
        intent.putExtra("TYPE", ContainerType.LOCAL_H5.getCode());
        intent.putExtra("LEVEL", ContainerLevel.HOUSE.getCode());
        intent.putExtra("ENV", ContainerEnv.DEV.getCode());
        ActivityUtils.startActivity(intent);
    }


}
