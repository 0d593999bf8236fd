package com.jaldevo.lib.base.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.user.CurrentUser;
import com.tencent.smtt.utils.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * H5 package updates of the plain screens (twin of H5UpdateHelperDist). The package list of the
 * app code is fetched from CommonConstants.DIST_UPDATE_URL and kept in AppSPManager as
 * "&lt;name&gt;_version" / "&lt;name&gt;_zipURL" (and the md5 under the zip url); a package is
 * downloaded to DOWNLOAD_H5_FILE_PATH/&lt;name&gt;/&lt;name&gt;.zip and unpacked beside it, so its
 * page is DOWNLOAD_H5_FILE_PATH/&lt;name&gt;/&lt;name&gt;/index.html. The version last unpacked is
 * "&lt;name&gt;_lastVersion".
 */
public class H5UpdateHelper {
    //下载路径
    public static String DOWNLOAD_H5_FILE_PATH = AppDistSPManager.getDefaultCxt().getFilesDir().getAbsolutePath();
    //首页包名
    private static final String ZQT_HOME = "ZQT_Home";
    //当前zip包名
    public static String ZIP_NAME = ZQT_HOME;

    public static String BRIDGE_TEST_2 = "";

    public interface OnH5DownloadListener {
        /**
         * 无更新
         */
        void onNoUpdate();

        void onCheckFailure(String info);

        /**
         * 下载成功
         * @param filePath
         */
        void onDownloadSuccess(String filePath);

        /**
         * 下载进度
         * @param percent
         */
        void onDownloading(int percent);

        /**
         * 下载失败
         * @param info 失败信息
         */
        void onDownloadFailed(String info);

        void unZipSuccess();
    }

    /** Answer of the package-list request. */
    interface PackageListCallback {
        void onPackages(JSONArray data) throws Exception;

        void onFailure();
    }

    /**
     * 检查更新: stores the package list and downloads the home package (ZQT_Home) when its
     * stored version is newer than the one unpacked, or it is not unpacked yet.
     */
    public static void checkH5Update(final OnH5DownloadListener listener) {
        fetchPackages(listener, new PackageListCallback() {
            @Override
            public void onPackages(JSONArray data) throws Exception {
                storePackages(data);
                final String version = AppSPManager.getValue(String.class, ZQT_HOME + "_version");
                String lastVersion = AppSPManager.getValue(String.class, ZQT_HOME + "_lastVersion");
                String zipURL = AppSPManager.getValue(String.class, ZQT_HOME + "_zipURL");
                if (!TextUtils.isEmpty(zipURL)
                        && (!TextUtils.equals(lastVersion, version) || !checkHasNativeIndex())) {
                    downloadPackage(ZQT_HOME, listener, new Runnable() {
                        @Override
                        public void run() {
                            AppSPManager.saveValue(ZQT_HOME + "_lastVersion", version);
                        }
                    });
                } else {
                    listener.onNoUpdate();
                }
            }

            @Override
            public void onFailure() {
                reportCheckFailure(listener);
            }
        });
    }

    public static boolean checkHasNativeIndex() {
        return checkHasNativeIndex(ZQT_HOME);
    }

    public static boolean checkHasNativeIndex(String zipName) {
        File resultFile = new File(DOWNLOAD_H5_FILE_PATH + "/" + zipName + File.separator + zipName + "/index.html");
        return resultFile.exists();
    }

    /**
     * 下载小程序zip包 from its stored "_zipURL"; it becomes the current ZIP_NAME.
     * @param zipName zip包名
     */
    public static void downloadMiniApplication(String zipName, OnH5DownloadListener listener) {
        ZIP_NAME = zipName;
        downloadPackage(zipName, listener, null);
    }

    /**
     * GET the app code's package list (uuid and version headers as in the Dist check).
     */
    static void fetchPackages(final OnH5DownloadListener listener, final PackageListCallback callback) {
        HttpUrl checkUrl = TextUtils.isEmpty(CommonConstants.DIST_UPDATE_URL)
                ? null : HttpUrl.parse(CommonConstants.DIST_UPDATE_URL);
        LogUtils.e("=====######====开始检查h5包更新..." + checkUrl);
        if (checkUrl == null) {
            callback.onFailure();
            return;
        }
        Context context = AppDistSPManager.getDefaultCxt();
        HttpUrl url = checkUrl.newBuilder()
                .addQueryParameter("appCode", CommonConstants.APP_CODE)
                .addQueryParameter("timestamp", "" + System.currentTimeMillis())
                .build();
        String versionName;
        try {
            versionName = VersionUtil.getVersionName(context);
        } catch (Exception e) {
            versionName = AppSPManager.getValue(String.class, "version");
        }
        Request httpRequest = new Request.Builder()
                .addHeader("jaldevo-uuid", Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID) + CommonConstants.APP_CODE)
                .addHeader("jaldevo-version", versionName)
                .url(url)
                .build();
        new OkHttpClient.Builder().build().newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (response.code() != 200) {
                    callback.onFailure();
                    return;
                }
                try {
                    callback.onPackages(new JSONObject(result).getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCheckFailure("数据解析失败");
                }
            }
        });
    }

    /**
     * Keeps each listed package's version, zip url and md5. The "main" package is the home
     * package; its version is kept only when this app version is at least its "appVersion".
     */
    static void storePackages(JSONArray data) throws Exception {
        for (int i = 0; i < data.length(); i++) {
            JSONObject itemObj = data.getJSONObject(i);
            String packageKey = itemObj.getString("packageKey");
            String version = itemObj.getString("version");
            String fileUrl = itemObj.getString("fileUrl");
            String md5 = itemObj.optString("md5");
            String name = packageKey;
            boolean keepVersion = true;
            if ("main".equalsIgnoreCase(packageKey)) {
                name = ZQT_HOME;
                keepVersion = appVersionFits(itemObj.optString("appVersion"));
            }
            if (keepVersion) {
                AppSPManager.saveValue(name + "_version", version);
            }
            AppSPManager.saveValue(name + "_zipURL", fileUrl);
            if (!TextUtils.isEmpty(md5)) {
                //以下载地址为键保存md5
                AppSPManager.saveValue(fileUrl, md5);
            }
        }
    }

    private static boolean appVersionFits(String appVersion) {
        String versionName;
        try {
            versionName = VersionUtil.getVersionName(AppDistSPManager.getDefaultCxt());
        } catch (Exception e) {
            versionName = AppSPManager.getValue(String.class, "version");
        }
        return NumberUtils.stringToInt(versionName.replace(".", ""))
                >= NumberUtils.stringToInt(appVersion.replace(".", ""));
    }

    /**
     * A failed check still counts as "no update" when the home package is already unpacked.
     */
    static void reportCheckFailure(OnH5DownloadListener listener) {
        if (checkHasNativeIndex()) {
            listener.onNoUpdate();
        } else {
            listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources()
                    .getString(R.string.download_file_checkError));
        }
    }

    /**
     * Downloads and unpacks one package: onDownloading while loading, then (md5 permitting) the
     * unzip with onUnzipped and unZipSuccess, then onDownloadSuccess. A zip whose md5 differs
     * from the stored one is deleted and not unpacked.
     */
    static void downloadPackage(final String zipName, final OnH5DownloadListener listener,
                                final Runnable onUnzipped) {
        final String zipUrl = AppSPManager.getValue(String.class, zipName + "_zipURL");
        if (TextUtils.isEmpty(zipUrl)) {
            listener.onDownloadFailed("下载失败");
            return;
        }
        Request httpRequest = new Request.Builder()
                .addHeader("X-Access-Token", CurrentUser.getCurrentUser().getUserDetails().getToken())
                .url(zipUrl)
                .build();
        Call call = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                //设置重试
                .retryOnConnectionFailure(true)
                .build().newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(DOWNLOAD_H5_FILE_PATH + "/" + zipName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File saveFile = new File(dir, zipName + ".zip");
                try {
                    save(response, saveFile, listener);
                } catch (IOException e) {
                    listener.onDownloadFailed(e.getMessage());
                    return;
                }
                //校验md5后解压缩
                String md5 = AppSPManager.getValue(String.class, zipUrl);
                if (TextUtils.isEmpty(md5) || md5.equals(Md5Utils.getMD5(saveFile))) {
                    H5UpdateHelperDist.unZipApacheMiniApplication(zipName, saveFile.getAbsolutePath(),
                            dir.getAbsolutePath(), new UnzipListener(listener, onUnzipped));
                } else {
                    saveFile.delete();
                }
                LogUtils.e("=====######====下载成功..." + md5);
                listener.onDownloadSuccess(saveFile.getAbsolutePath());
            }
        });
    }

    private static void save(Response response, File saveFile, OnH5DownloadListener listener) throws IOException {
        byte[] buf = new byte[2048];
        int len;
        InputStream inputStream = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(saveFile);
        try {
            long total = response.body().contentLength();
            long sum = 0;
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                listener.onDownloading((int) (sum * 1.0f / total * 100));
            }
            fos.flush();
        } finally {
            fos.close();
            inputStream.close();
        }
    }

    /**
     * Hands the Dist unzipper's result to a plain listener: success runs onUnzipped first; the
     * plain listener has no failure callback, so a failed unzip only ends in onDownloadSuccess
     * without unZipSuccess.
     */
    private static class UnzipListener implements H5UpdateHelperDist.OnH5DownloadListener {
        private final OnH5DownloadListener listener;
        private final Runnable onUnzipped;

        UnzipListener(OnH5DownloadListener listener, Runnable onUnzipped) {
            this.listener = listener;
            this.onUnzipped = onUnzipped;
        }

        @Override
        public void unZipSuccess() {
            if (onUnzipped != null) {
                onUnzipped.run();
            }
            listener.unZipSuccess();
        }

        @Override
        public void unZipFail() {
            LogUtils.e("=====######====解压失败...");
        }

        @Override
        public void onNoUpdate() {
        }

        @Override
        public void onCheckFailure(String info) {
        }

        @Override
        public void onDownloadSuccess(String filePath) {
        }

        @Override
        public void onDownloading(int percent) {
        }

        @Override
        public void onDownloadFailed(String info) {
        }
    }
}
