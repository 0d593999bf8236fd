/*
 * Checks a remote update descriptor and, when it reports a higher version code than the installed
 * app, shows a dialog offering to download the new APK. doUpdate first clears the download folder,
 * then fetches the descriptor asynchronously with a custom SSL setup and auth headers. It cuts the
 * version_info element out of the text, parses it into the static map hm, and compares VersionCode
 * with VersionUtil.getVersionCode. UI work is posted to the activity's main thread, and the
 * download goes to DownloadManagerHelper with the fixed APK URL and the shared filePath.
 */
package com.jaldevo.lib.base.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.jaldevo.lib.base.BaseApplication;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.StorageHelper;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.SSLCertificatesInit;
import com.jaldevo.lib.base.update.downloadmanager.DownloadManagerHelper;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.AppUtils;
import com.jaldevo.lib.base.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateHelper {
    /**
     * Parsed descriptor fields keyed by tag name; replaced on each response and read later by the
     * dialog runnable.
     */
    private static HashMap<String, String> hm;
    /**
     * Text of the version_info element cut from the response, or null when the cut throws.
     */
    private static String UpdateData;
    /**
     * Target APK path, set at the start of each doUpdate and read only when the user confirms the
     * download.
     */
    private static String filePath;

    /**
     * Deletes a file, or a directory tree depth-first so each directory is empty before its own
     * delete. Return values of delete are not checked, so an entry that cannot be removed stays in
     * place without notice.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory.isFile()) {
            directory.delete();
        } else if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles returns null when the directory cannot be listed; in that case the
            // directory is just deleted once.
            if (files == null || files.length == 0) {
                directory.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteFilesByDirectory(files[i]);
            }
            directory.delete();
        }
    }

    public static void doUpdate(boolean isShowToast, Context context, FragmentActivity activity) {
        // The path is the external storage root, then LAST_PACKAGE_NAME, then the app name plus
        // ".apk". Clearing its parent removes an earlier download before a new one can land there.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + BaseApplication.LAST_PACKAGE_NAME + "/" + AppUtils.getAppName() + ".apk";
        deleteFilesByDirectory(new File(filePath).getParentFile());

        OkHttpClient okHttpClient = new OkHttpClient();
        // These one-element arrays are filled by SSLCertificatesInit.init, and their single
        // entries are then passed to the builder's sslSocketFactory.
        final SSLSocketFactory[] sslSocketFactory = new SSLSocketFactory[1];
        final X509TrustManager[] trustManager = new X509TrustManager[1];
        SSLCertificatesInit.init(sslSocketFactory, trustManager);
        // Connect timeout is 5 seconds, while read and write allow 3000 seconds each.
        OkHttpClient.Builder newBuilder = okHttpClient.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .sslSocketFactory(sslSocketFactory[0], trustManager[0])
                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // A null current user or null user details throws NullPointerException here, on the
        // calling thread, before any request is sent.
        Request request = new Request.Builder()
                .addHeader("X-Access-Token", CurrentUser.getCurrentUser().getUserDetails().getToken())
                .addHeader("X-Custom-Token", StorageHelper.token())
                .url(CommonConstants.WEB_UPDATE_URL)
                .build();

        // enqueue runs the callbacks on an OkHttp background thread, so every view or toast call
        // below is posted with runOnUiThread.
        Call call = newBuilder.build().newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // With no activity there is nothing to show, so the response is closed and
                // dropped.
                if (activity == null) {
                    response.close();
                    return;
                }

                String data = null;
                //获取xml内容
                data = response.body().string();

                ParseXmlService service = new ParseXmlService();
                hm = new HashMap<>();
                try {
                    // The cut runs from the opening tag to 15 characters past the start of the
                    // closing tag, which is the length of "</version_info>". For example,
                    // "xx<version_info>..</version_info>yy" keeps everything except xx and yy. A
                    // missing opening tag makes the start index -1, so substring throws and
                    // UpdateData becomes null.
                    UpdateData = data.substring(data.indexOf("<version_info>"), data.indexOf("</version_info>") + 15);
                } catch (Exception e) {
                    UpdateData = null;
                    e.printStackTrace();
                }
                if (UpdateData != null && !UpdateData.equals("")) {
                    InputStream is = new ByteArrayInputStream(UpdateData.getBytes());
                    try {
                        hm = service.parseXml(is);
                        // A missing VersionCode makes hm.get return null, so toString throws. That
                        // case and a non-numeric value both land in the catch below and end the
                        // check with no message.
                        int newVerCode = Integer.parseInt(hm.get("VersionCode").toString());
                        int curVerCode = VersionUtil.getVersionCode(context);
                        // Only a strictly higher code offers the update. An equal or lower code
                        // shows the "current is newest" toast, and only when isShowToast is set.
                        if (newVerCode > curVerCode) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String newVersionName = hm.get("VersionName");
                                    final String description = hm.get("VersionDescription");
                                    String downloadUrl = hm.get("NewVersionURL");
                                    View contentView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);

                                    // The dialog is not cancelable, so it closes only through one
                                    // of its two buttons.
                                    final AlertDialog dialog = new AlertDialog.Builder(activity).setView(contentView).setCancelable(false).create();
                                    TextView tv_msg = contentView.findViewById(R.id.tv_msg);
                                    TextView bt_left = contentView.findViewById(R.id.bt_left);
                                    TextView bt_right = contentView.findViewById(R.id.bt_right);
                                    tv_msg.setText(context.getResources().getString(R.string.update_title) + newVersionName + context.getResources().getString(R.string.update_title1));
                                    bt_left.setText(context.getResources().getString(R.string.next_tips));
                                    bt_right.setText(context.getResources().getString(R.string.now_update));

                                    bt_left.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    bt_right.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // From Android 8.0 (API 26), installing APKs needs the
                                            // per-app unknown-sources permission. Without it, the
                                            // user is sent to that settings screen with request
                                            // code 999, and the dialog stays open so the button
                                            // can be pressed again after the permission is
                                            // granted.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                boolean hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                                                if (hasInstallPermission) {
                                                    //有安装未知应用权限
                                                    dialog.dismiss();
                                                    ToastUtil.showCenterToast(R.string.begin_download);
                                                    // The APK comes from
                                                    // CommonConstants.WEB_UPDATE_APK_URL and is saved to
                                                    // filePath, whose folder was cleared at the start of
                                                    // doUpdate.
                                                    DownloadManagerHelper helper = new DownloadManagerHelper(context);
                                                    helper.updateForNotification(activity, CommonConstants.WEB_UPDATE_APK_URL, filePath);
                                                } else {
                                                    //无权限
                                                    // 此方法需要API>=26时才能使用
                                                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                                    activity.startActivityForResult(intent, 999);
                                                }

                                            } else {
                                                //低于8.0的版本，无需申请安装权限
                                                dialog.dismiss();
                                                DownloadManagerHelper helper = new DownloadManagerHelper(context);
                                                ToastUtil.showCenterToast(R.string.begin_download);
                                                helper.updateForNotification(activity, CommonConstants.WEB_UPDATE_APK_URL, filePath);
                                            }

                                        }
                                    });
                                    dialog.show();

                                }
                            });
                        } else {
                            if (isShowToast) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showCenterToast(R.string.curCode_isNew);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Parse and number failures are only printed; no toast or dialog follows.
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
