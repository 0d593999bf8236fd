/*
 * Checks a server for newer H5 web bundles, downloads their zip archives with OkHttp, unpacks them
 * under the app's files directory, and records each bundle's version and URL in AppDistSPManager
 * so later checks can compare against them. checkH5Update(Context, ...) builds an update URL from
 * the installed package name and queues the bundles that need a download in zipDownloadList.
 * downloadLoop then fetches them one at a time, and each finished download starts the next. The
 * static ZIP_NAME and zipDownloadList are shared by every path here and are rewritten during a
 * run, so the index passed through downloadLoop and unZipApache is what ties a callback to its
 * queue entry. The appCode overload of checkH5Update and downloadMiniApplication form a second
 * path: it stores per-package metadata plus an MD5 keyed by download URL, then checks that hash
 * before extracting.
 */
package com.jaldevo.lib.base.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.tencent.smtt.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class H5UpdateHelperDist {
    //下载路径
    public static String DOWNLOAD_H5_FILE_PATH = AppDistSPManager.getDefaultCxt().getFilesDir().getAbsolutePath();
    //h5解压路径
    public static final String ZQT_HOME = "dist";
    //当前zip包名
    public static String ZIP_NAME ="dist";
    //本地主地址
    public static String H5_MAIN_URL = "file://" + DOWNLOAD_H5_FILE_PATH
        + "/" + ZQT_HOME + "/" + ZQT_HOME + "/"
        + "index.html";

    public static String BRIDGE_TEST_2 = "";

    /**
     * Download queue. Each map describes one bundle with three keys: name to name, name + "_url"
     * to the URL, and name + "_version" to the version. Position i here matches position i of the
     * name list that downloadLoop walks. unZipApache compares its index with size() - 1 to decide
     * when to report extraction.
     */
    private static List<Map<String,String>> zipDownloadList = new ArrayList<>();

    /**
     * Callbacks from the check, download and unzip steps; the OkHttp paths invoke them from
     * OkHttp's background threads. In downloadLoop, onDownloading fires for every entry, but only
     * the last entry's outcome reaches onDownloadSuccess or onDownloadFailed.
     */
    public interface OnH5DownloadListener{
        /**
         * 无更新
         */
        void onNoUpdate();

        /**
         * Called when an update check cannot finish. Most paths pass the localized
         * download_file_checkError string.
         */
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

        /**
         * From unZipApache this fires only for the last queued index. From the mini-application
         * extraction it fires after every successful extraction.
         */
        void unZipSuccess();

        void unZipFail();
    }

    /**
     * 检查更新
     */
    public static void checkH5Update(Context context, OnH5DownloadListener listener) {
        // Cleared first so indices from a previous check cannot mix with this run's entries,
        // because downloadLoop and unZipApache both index into this list.
        zipDownloadList.clear();
        // The installed package name selects the update endpoint. The branches below append either
        // "gov/" plus the user's base id or "com/" plus a label id.
        String installenPackage = AppDistSPManager.getDefaultCxt().getPackageName();
        String checkUpdateUrl = CommonConstants.BASE_URL + "ecoder/load/";
        // Packages with this prefix and the exact package in the next branch take the "com" label
        // from CommonConstants.LABEL_ID. The fallback branch uses the user's last login label
        // instead. Any package containing "gov" gets the base id, for example
        // .../ecoder/load/gov/<baseId>.
        if (installenPackage.startsWith("com.jaldevo.zqtparkcompany")) {
            if (installenPackage.contains("gov")) {
                checkUpdateUrl += "gov/" + CurrentUserDist.getCurrentUser().getUserDetails().getBaseId();
            } else {
                checkUpdateUrl += "com/" + CommonConstants.LABEL_ID;
            }
        } else if (installenPackage.equals("com.jaldevo.zqt.company.jbnew.njyygqyd")) {
            if (installenPackage.contains("gov")) {
                checkUpdateUrl += "gov/" + CurrentUserDist.getCurrentUser().getUserDetails().getBaseId();
            } else {
                checkUpdateUrl += "com/" + CommonConstants.LABEL_ID;
            }
        } else {
            if (installenPackage.contains("gov")) {
                checkUpdateUrl += "gov/" + CurrentUserDist.getCurrentUser().getUserDetails().getBaseId();
            } else {
                checkUpdateUrl += "com/" + CurrentUserDist.getCurrentUser().getUserDetails().getLastLoginLabelId();
            }
        }

        // The query string is added after the path is complete, so "?" starts it. These packages
        // end with ...?appCode=<APP_CODE>.
        if (installenPackage.startsWith("com.jaldevo.zqtparkcompany") || installenPackage.equals("com.jaldevo.zqt.company.jbnew.njyygqyd")) {
            checkUpdateUrl += "?appCode=" + CommonConstants.APP_CODE;
        }

        if(installenPackage.equals("com.jaldevo.zhihuitaocicompany")){
            checkUpdateUrl += "?appCode=" + CommonConstants.APP_CODE;
        }

        // Each check from here on replaces the whole URL, so when a package matches several checks
        // the last match wins. Example: a package ending ".yxzfd.buildlease" starts with the yxzfd
        // prefix and first gets the eversion URL, then the exact-name check below overwrites it
        // with the lease URL.
        if(installenPackage.startsWith("com.jaldevo.zqtcompany.yxqyd")){
            checkUpdateUrl=CommonConstants.BASE_URL_OTHER+"tng-boot/biz/eversion/load/com/yxzqt";
        }
        if(installenPackage.startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd")){
            checkUpdateUrl=CommonConstants.BASE_URL_OTHER+"tng-boot/biz/eversion/load/gov/"+CurrentUserDist.getCurrentUser().getUserDetails().getBaseId();
        }
        if(installenPackage.startsWith("com.jaldevo.zqt.gov.baseapp.sthjdsj")){
            checkUpdateUrl=CommonConstants.BASE_URL_OTHER+"tng-boot/biz/eversion/load/gov/"+CurrentUserDist.getCurrentUser().getUserDetails().getBaseId();
        }
        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.yxzfd.buildlease")){
            checkUpdateUrl="http://lease-api.example/api/systemSetting/version/v1/getAppNewVersion";
        }
        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.buildleasetest")){
            checkUpdateUrl="https://lease-test.example/api/systemSetting/version/v1/getAppNewVersion";
        }
        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.lyjcxttest")){
            checkUpdateUrl="https://integration-test.example/is/load/ecoderload/get";
        }
        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.appzljcxttest")){
            checkUpdateUrl="https://user-api-test.example/tng-boot/load/ecoderload/get";
        }

        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.appzljcxtformal")){
            checkUpdateUrl="https://user-api.example/tng-boot/load/ecoderload/get";
        }

        // These fixed URLs pick the bundle set through the id query parameter rather than through
        // the path.
        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.zlkcxctest")){
            checkUpdateUrl="https://user-api-test.example/tng-boot/load/ecoderload/get?id=city_manage";
        }

        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.zlkcxcyhdtest")){
            checkUpdateUrl="https://user-api-test.example/tng-boot/load/ecoderload/get?id=city_tenant";
        }

        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.zlnypttest")){
            checkUpdateUrl="https://user-api-test.example/tng-boot/load/ecoderload/get?id=zlnypt";
        }

        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.zlnypt")){
            checkUpdateUrl="https://user-api.example/tng-boot/load/ecoderload/get?id=zlnypt";
        }

        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.zlszlyct")){
            checkUpdateUrl="https://user-api-test.example/tng-boot/load/ecoderload/get?id=zlszlycom";
        }

        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.zlszlycom")){
            checkUpdateUrl="https://user-api.example/tng-boot/load/ecoderload/get?id=zlszlycom";
        }
        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.hctywtest")){
            checkUpdateUrl="https://user-api-test.example/tng-boot/load/ecoderload/get?id=2";
        }
        if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.hctyw")){
            checkUpdateUrl="https://user-api.example/tng-boot/load/ecoderload/get?id=2";
        }

        // A non-empty DIST_UPDATE_URL overrides every package-based choice made above.
        if (!TextUtils.isEmpty(CommonConstants.DIST_UPDATE_URL)) {
            checkUpdateUrl = CommonConstants.DIST_UPDATE_URL;
        }
        LogUtils.e("=====######====开始检查h5包更新..." + checkUpdateUrl);
        //检查更新
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        Request httpRequest = null;
        // Every request carries the current user's token, so getCurrentUser().getUserDetails()
        // must be non-null when this runs, just as the gov branches above already require.
        httpRequest = new Request.Builder()
                .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                .url(checkUpdateUrl)
                .build();
        Call call = httpClientBuilder.build().newCall(httpRequest);
        // Asynchronous. Both callbacks run on an OkHttp thread, not on the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //判断本地是否已经存在文件，如果存在文件不更新 如果不存在报错网络问题
                File resultFile = new File(DOWNLOAD_H5_FILE_PATH + "/" + ZIP_NAME + File.separator + ZIP_NAME + "/index.html");
                if (resultFile.exists()) {
                    if (listener != null) {
                        listener.onNoUpdate();
                    }
                } else {
                    if (listener != null) {
                        listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.download_file_checkError));
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 is parsed. Any other code goes to the else branch, which closes
                // the response and reports a check failure.
                if (response.code() == 200) {
                    // The body can be read only once, so it is kept in result and parsed twice
                    // below: first as a single-bundle {"data":{...}} object, then as an object
                    // with one key per bundle.
                    String result = response.body().string();
                    try {
                        // First pass. A missing "data" object makes dataObj null, so the next call
                        // throws. That exception is only logged, and the second pass still runs.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        String version = dataObj.optString("version");
                        String zipURL = "";
                        //兼容 downloadUrl 与 fileUrl 两种字段
                        if(dataObj.has("downloadUrl")){
                            zipURL = dataObj.optString("downloadUrl");
                        }else if(dataObj.has("fileUrl")){
                            zipURL = dataObj.optString("fileUrl");
                        }

                        // Both values are stored under the current ZIP_NAME before the version
                        // comparison below.
                        AppDistSPManager.saveValue(ZIP_NAME + "_version",version);
                        AppDistSPManager.saveValue(ZIP_NAME + "_zipURL",zipURL);
                        // Describes the main bundle for ContainerUtilDist.hasZip: its URL is
                        // H5_MAIN_URL, its id is null and its name is empty.
                        ContainerApp application = new ContainerApp() {

                            @Override
                            public String getUrl() {
                                return H5_MAIN_URL;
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
                        // If the stored dist_netVersion equals the server version, that version is
                        // recorded as _lastVersion. Otherwise the app object is handed to
                        // ContainerUtilDist.hasZip.
                        String dist_netVersion = AppDistSPManager.getValue(String.class,"dist_netVersion");
                        if(TextUtils.equals(dist_netVersion, version)){
                            //版本一致，记录为最新版本
                            AppDistSPManager.saveValue(ZIP_NAME + "_lastVersion", version);
                        }else{
                            ContainerUtilDist.hasZip(context, application, application.getUrl());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    try {
                        // Second pass. Every top-level key is treated as a bundle name whose value
                        // is an object holding "version" and "zipURL".
                        JSONObject jsonObject = new JSONObject(result);
                        Iterator iterator = jsonObject.keys();
                        // An empty object means nothing to download. onNoUpdate fires and the
                        // queue stays empty.
                        if (iterator == null || !iterator.hasNext()) {
                            if (listener != null) {
                                listener.onNoUpdate();
                            }
                            return;
                        }
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // Skips any key whose directory would resolve outside
                            // DOWNLOAD_H5_FILE_PATH. For example, a key of "../x" resolves to a
                            // sibling of the root and is ignored.
                            if (!isInsideDir(new File(DOWNLOAD_H5_FILE_PATH), new File(DOWNLOAD_H5_FILE_PATH + "/" + key))) {
                                continue;
                            }
                            // getJSONObject throws when a value is not an object. The catch below
                            // then reports a check failure, and no download starts, even for keys
                            // that were already queued.
                            JSONObject jsonItemObject = jsonObject.getJSONObject(key);
                            String version = jsonItemObject.optString("version");
                            String zipURL = jsonItemObject.optString("zipURL");
                            // Reassigns the shared field for each key. After the loop it holds the
                            // last key, and the failure fallback and other methods read that
                            // value.
                            ZIP_NAME = key;
                            String localLastVersion = AppDistSPManager.getValue(String.class, ZIP_NAME + "_version");
                            String localZipURL = AppDistSPManager.getValue(String.class, ZIP_NAME + "_zipURL");
                            File resultFile = new File(DOWNLOAD_H5_FILE_PATH + "/" + ZIP_NAME + File.separator + ZIP_NAME + "/index.html");
                            // Queued when the stored version differs, the stored URL differs, or
                            // index.html is missing. Example: stored "1.0.2" and server "1.0.3"
                            // queues the bundle even though its files exist.
                            if (!TextUtils.equals(localLastVersion, version)
                                    || !TextUtils.equals(localZipURL, zipURL)
                                    || !resultFile.exists()) {
                                // A URL with no "http" in it is relative. For the three package
                                // families below it is prefixed with a base download URL, the test
                                // or production base chosen by whether the package name contains
                                // "test".
                                if(!StringUtils.isEmpty(zipURL)){
                                    if(!zipURL.contains("http") && !zipURL.contains("https")){
                                        if(installenPackage.startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd") ||
                                                installenPackage.startsWith("com.jaldevo.zqtcompany.yxqyd")  ||
                                                installenPackage.startsWith("com.jaldevo.zqt.gov.baseapp.sthjdsj")
                                        ){
                                            if (installenPackage.contains("test")){
                                                zipURL = CommonConstants.BASE_DOWNLOAD_URL_YXCOMTEST + zipURL;
                                            }else{
                                                zipURL = CommonConstants.BASE_DOWNLOAD_URL_YXCOM + zipURL;
                                            }
                                        }
                                    }
                                }

                                // Queue entry layout read back by downloadLoop: key to key,
                                // key_url to the resolved URL, key_version to the version.
                                Map<String, String> map = new HashMap<>();
                                map.put(key, key);
                                map.put(key+"_url", zipURL);
                                map.put(key+"_version",""+version);
                                zipDownloadList.add(map);
                            }
                        }
                        // Takes from each map the key that has neither suffix, which is the bundle
                        // name, so resultList[i] names the bundle described by zipDownloadList[i].
                        List<String> resultList = new ArrayList<>();
                        for (int i = 0;i<zipDownloadList.size();i++) {
                            Set<String> keys = zipDownloadList.get(i).keySet();
                            for(String item : keys){
                                if(!item.endsWith("_version") && !item.endsWith("_url")){
                                    resultList.add(item);
                                }
                            }
                        }

                        // Starts at -1 because downloadLoop increments the index before using it,
                        // so the first download is index 0.
                        if(resultList.size() > 0){
                            downloadLoop(resultList, -1, listener);
                        }else{
                            if (listener != null) {
                                listener.onNoUpdate();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or path error in the second pass ends up here as a check
                        // failure.
                        if (listener != null) {
                            listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.download_file_checkError));
                        }
                    }

                } else {
                    // Non-200 responses are closed here because their body is never read.
                    response.close();
                    if (listener != null) {
                        listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.download_file_checkError));
                    }
                }
            }
        });
    }

    /**
     * Tests whether the default "dist" bundle has been extracted.
     */
    public static boolean checkHasNativeIndex(){
        return checkHasNativeIndex(H5UpdateHelperDist.ZQT_HOME);
    }

    /**
     * Expected layout is <root>/<name>/<name>/index.html. Example: zipName "dist" checks
     * <root>/dist/dist/index.html.
     */
    public static boolean checkHasNativeIndex(String zipName){
        File resultFile = new File(DOWNLOAD_H5_FILE_PATH  + "/" + zipName + File.separator + zipName + "/index.html");
        return resultFile.exists();
    }

    /**
     * 下载循环，保证下载队列数据逐个下载
     * @param resultList 待下载的包名列表
     * @param i 上一个已处理的下标
     * @param listener
     */
    public static void downloadLoop(List<String> resultList, int i, OnH5DownloadListener listener){
        // i is the index finished last, so the call with -1 handles index 0. The new index must be
        // below resultList.size(), and each callback recurses only when its index is not the last
        // one.
        i = i + 1;
        // Sets the shared field that the response callback reads to build the save and extract
        // paths. The callback reads the field itself, not a copy.
        ZIP_NAME = resultList.get(i);
        // The URL comes from the queue map at the same index as the name.
        String zipURL = zipDownloadList.get(i).get(ZIP_NAME + "_url");
        Request httpRequest = new Request.Builder()
                .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                .url(zipURL)
                .build();

        // Each entry gets its own client with connection-failure retries turned on.
        Call call = new OkHttpClient.Builder()
                //设置重试
                .retryOnConnectionFailure(true)
                .build().newCall(httpRequest);

        // Copied into a local that never changes, because the anonymous callback cannot capture i
        // after the reassignment above.
        int finalI = i;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // If a listener exists and this is the last index, the failure is reported.
                // Otherwise the loop moves to the next index, so a failure on an earlier entry
                // never reaches the listener.
                if(listener != null && (finalI == resultList.size() - 1)){
                    listener.onDownloadFailed(e.getMessage());
                }else{
                    downloadLoop(resultList, finalI, listener);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // Saves to <root>/<ZIP_NAME>/<ZIP_NAME>.zip, creating the directory if needed. A
                // zip left by an earlier download is overwritten.
                File file = new File(DOWNLOAD_H5_FILE_PATH + "/" + ZIP_NAME);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File saveFile = new File(file, ZIP_NAME + ".zip");

                try {
                    // A non-2xx status becomes an IOException so it takes the same catch path as a
                    // read error.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    // Progress is computed as a float percentage. Example: 1024 of 4096 bytes
                    // gives 25. When the server sends no length, contentLength is -1 and the
                    // computed values are negative.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(saveFile);
                    long sum = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        int progress = (int) (sum * 1.0f / total * 100);

                        if (listener != null) {
                            listener.onDownloading(progress);
                        }
                    }
                    // Flushed so the FileInputStream that extraction opens on the same file sees
                    // every byte written, even though fos is closed only in finally.
                    fos.flush();
                    //解压缩
                    unZip(DOWNLOAD_H5_FILE_PATH + "/" + ZIP_NAME + File.separator + ZIP_NAME + ".zip",
                            DOWNLOAD_H5_FILE_PATH + "/" + ZIP_NAME,
                            listener, finalI);

                    //保存文件的版本号
                    AppDistSPManager.saveValue(ZIP_NAME + "_version",zipDownloadList.get(finalI).get(ZIP_NAME + "_version"));

                    // For these two package families the base prefix added during the check is
                    // removed before saving. The stored URL then matches the relative form the
                    // server sends, and the URL comparison in the next check does not queue the
                    // bundle again. replaceAll treats the constant as a regular expression.
                    String installenPackage = AppDistSPManager.getDefaultCxt().getPackageName();
                    if(installenPackage.startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd") || installenPackage.startsWith("com.jaldevo.zqtcompany.yxqyd")){
                        String zipUrl = "";
                        if (installenPackage.contains("test")){
                            String item = zipDownloadList.get(finalI).get(ZIP_NAME + "_url");
                            zipUrl = item.replaceAll(CommonConstants.BASE_DOWNLOAD_URL_YXCOMTEST,"");
                        }else{
                            String item = zipDownloadList.get(finalI).get(ZIP_NAME + "_url");
                            zipUrl = item.replaceAll(CommonConstants.BASE_DOWNLOAD_URL_YXCOM,"");
                        }

                        AppDistSPManager.saveValue(ZIP_NAME + "_zipURL",zipUrl);
                    }else{
                        AppDistSPManager.saveValue(ZIP_NAME + "_zipURL",zipDownloadList.get(finalI).get(ZIP_NAME + "_url"));
                    }

                    // The last entry reports the saved zip path. Any other entry starts the next
                    // download.
                    if(listener != null && (finalI == resultList.size() - 1)){
                        listener.onDownloadSuccess(DOWNLOAD_H5_FILE_PATH + "/" + ZIP_NAME + File.separator + ZIP_NAME + ".zip");
                    }else{
                        downloadLoop(resultList, finalI, listener);
                    }

                } catch (Exception e) {
                    // Same rule as onFailure: the last index reports the message, and an earlier
                    // index moves on to the next entry.
                    if(listener != null && (finalI == resultList.size() - 1)){
                        listener.onDownloadFailed(e.getMessage());
                    }else{
                        downloadLoop(resultList, finalI, listener);
                    }
                } finally {
                    // Close errors follow the same rule: report on the last index, otherwise
                    // continue with the next entry.
                    try {
                        if (inputStream != null){
                            inputStream.close();
                        }
                        if (fos != null){
                            fos.close();
                        }
                    } catch (IOException e) {
                        if(listener != null && (finalI == resultList.size() - 1)){
                            listener.onDownloadFailed(e.getMessage());
                        }else{
                            downloadLoop(resultList, finalI, listener);
                        }
                    }
                }
            }
        });
    }

    /**
     * Downloads one URL to <saveDir>/<fileName>.zip and extracts it into saveDir. The shared queue
     * is not touched.
     */
    public static void download(String url, String saveDir, String fileName, OnH5DownloadListener listener) {
        // For example, fileName "abc" saves as abc.zip.
        String zipName = fileName + ".zip";
        Request httpRequest = new Request.Builder()
                .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                .url(url)
                .build();

        Call call = new OkHttpClient.Builder()
                //设置重试
                .retryOnConnectionFailure(true)
                .build().newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onDownloadFailed(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File saveFile = new File(file, zipName);
                try {
                    // The body is streamed whatever the status code, because this method checks no
                    // HTTP status.
                    inputStream = response.body().byteStream();
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(saveFile);
                    long sum = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Same percentage formula as downloadLoop. A length of -1 gives negative
                        // progress.
                        int progress = (int) (sum * 1.0f / total * 100);

                        if (listener != null) {
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    //解压缩
                    unZip(saveDir + File.separator + zipName, saveDir, listener, -1);

                    // Reported after extraction. IO errors inside unZipApache are caught there, so
                    // they do not stop this call.
                    if (listener != null) {
                        listener.onDownloadSuccess(saveDir + File.separator + zipName);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onDownloadFailed(e.getMessage());
                    }
                } finally {
                    // Errors while closing the streams are ignored on this path.
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
    /**
     * 下载小程序zip包
     * @param zipName zip包名
     */
    public static void downloadMiniApplication(String zipName, OnH5DownloadListener listener) {
        // The URL was saved under <zipName>_zipURL by the appCode check. If it is empty, the call
        // fails at once without a request. listener is called without a null check on this path,
        // so it must not be null.
        String zipUrl = AppDistSPManager.getValue(String.class, zipName + "_zipURL");
        if(TextUtils.isEmpty(zipUrl)) {
            listener.onDownloadFailed("下载失败");
            return;
        }
        Request httpRequest = new Request.Builder()
                .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                .url(zipUrl)
                .build();
        // Unlike the other downloads, this client sets 30-second connect, read and write timeouts.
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
                InputStream inputStream = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // Layout matches the other paths: <root>/<zipName>/<zipName>.zip, extracted into
                // <root>/<zipName>.
                File file = new File(DOWNLOAD_H5_FILE_PATH + "/" + zipName);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File saveFile = new File(file, zipName + ".zip");
                try {
                    // A non-2xx status becomes an IOException and reaches the catch, which reports
                    // the message.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(saveFile);
                    long sum = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        int progress = (int) (sum * 1.0f / total * 100);

                        if (listener != null) {
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    //校验md5后解压缩
                    String md5 = AppDistSPManager.getValue(String.class, zipUrl);
                    if(TextUtils.isEmpty(md5)) {
                        unZipMiniApplication(zipName, DOWNLOAD_H5_FILE_PATH + "/" + zipName + File.separator + zipName + ".zip", DOWNLOAD_H5_FILE_PATH + "/" + zipName, listener);
                    } else {
                        // Same file as saveFile. It is reopened only to be hashed.
                        File file1 = new File(file, zipName + ".zip");
                        String md5Result = Md5Utils.getMD5(file1);
                        if(md5.equals(md5Result)) {
                            unZipMiniApplication(zipName, DOWNLOAD_H5_FILE_PATH + "/" + zipName + File.separator + zipName + ".zip", DOWNLOAD_H5_FILE_PATH + "/" + zipName, listener);
                        } else {
                            // On a mismatch the zip is deleted, the failure is reported, and
                            // return skips the success callback. The finally block still closes
                            // the streams.
                            file1.delete();
                            listener.onDownloadFailed("下载失败");
                            return;
                        }
                    }
                    LogUtils.e("=====######====下载成功..." + md5);
                    // Reached after extraction, which has already fired unZipSuccess or unZipFail,
                    // so on this path the listener hears about both extraction and download.
                    listener.onDownloadSuccess(DOWNLOAD_H5_FILE_PATH + "/" + zipName + File.separator + zipName + ".zip");
                } catch (Exception e) {
                    listener.onDownloadFailed(e.getMessage());
                } finally {
                    try {
                        if (inputStream != null){
                            inputStream.close();
                        }
                        if (fos != null){
                            fos.close();
                        }
                    } catch (IOException e) {
                        // A close error is reported as a download failure, even after success was
                        // already reported.
                        listener.onDownloadFailed(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * All queue-driven extraction goes through the Commons Compress implementation.
     */
    private static void unZip(String zipPath, String destDir, OnH5DownloadListener listener, int i) {
        unZipApache(zipPath, destDir, listener, i);
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. A separator is
     * appended to the base so a sibling such as /files2 does not count as inside /files:
     * "/files2/a" does not start with "/files/". getCanonicalPath can throw IOException, which
     * callers must handle.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 使用Commons压缩解压
     * @param zipPath
     * @param destDir
     */
    public static void unZipApache(String zipPath, String destDir, OnH5DownloadListener listener, int i){
        InputStream is = null;
        ZipArchiveInputStream zis = null;
        OutputStream os = null;
        try {
            File zipFile = new File(zipPath);
            is = new FileInputStream(zipFile);
            // Reads the archive as a stream, entry by entry in file order, rather than through the
            // central directory.
            zis = new ZipArchiveInputStream(is);
            ArchiveEntry entry = null;
            while((entry = zis.getNextEntry()) != null){
                //跳过无法读取（如加密）的条目，文件防穿越风险
                if(!zis.canReadEntryData(entry)){
                    continue;
                }
                File file = new File(destDir, entry.getName());
                // Entries whose names resolve outside destDir, for example "../../x", are skipped
                // rather than written.
                if (!isInsideDir(new File(destDir), file)) {
                    continue;
                }
                // Directory entries are created or reused. If creation fails, the exception ends
                // the whole extraction and any remaining entries are not written.
                if (entry.isDirectory()) {
                    if (file.isDirectory() || file.mkdirs()) {
                        continue;
                    } else {
                        throw new IOException("failed to create directory " + file);
                    }
                }
                // Parents are created here as well, because an archive may list a file before its
                // directory entry or leave the directory entry out.
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("failed to create directory " + parent);
                }
                // Each entry overwrites any file already at its path. os is closed every
                // iteration, and the finally block closes the last stream again.
                os = new FileOutputStream(file);
                // The stream ends at the current entry's boundary, so the copy writes only that
                // entry's bytes.
                IOUtils.copy(zis, os);
                os.flush();
                os.close();
            }
            // Completion is reported only for the last queue index. Example: with three queued
            // bundles only i == 2 fires unZipSuccess, and unZipFail follows the same rule.
            if(listener != null && i == (zipDownloadList.size() -1)){
                listener.unZipSuccess();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null && i == (zipDownloadList.size() -1)){
                listener.unZipFail();
            }
        }finally {
            try {
                if(os != null){
                    os.close();
                }
                if(zis != null){
                    zis.close();
                }
                if(is != null){
                    is.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

        }
    }

    /**
     * 使用Apache解压缩
     * @param zipPath
     * @param destDir
     */
    public static void unZipApacheMiniApplication(String zipName, String zipPath, String destDir, OnH5DownloadListener onH5DownloadListener){
        // Same streaming extraction as unZipApache. The differences: a failure to create a
        // directory also deletes the downloaded zip, success is reported whenever a listener
        // exists, and the failure branch calls the listener without a null check.
        InputStream is = null;
        ZipArchiveInputStream zis = null;
        OutputStream os = null;
        try {
            File zipFile = new File(zipPath);
            is = new FileInputStream(zipFile);
            zis = new ZipArchiveInputStream(is);
            ArchiveEntry entry = null;
            while((entry = zis.getNextEntry()) != null){
                //跳过无法读取（如加密）的条目，文件防穿越风险
                if(!zis.canReadEntryData(entry)){
                    continue;
                }

                File file = new File(destDir, entry.getName());
                if (!isInsideDir(new File(destDir), file)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    if (file.isDirectory() || file.mkdirs()) {
                        continue;
                    } else {
                        // Deletes the downloaded archive before failing, so that archive no longer
                        // exists after the failure.
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        throw new IOException("failed to create directory " + file);
                    }
                }
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    throw new IOException("failed to create directory " + parent);
                }

                // Existing files are overwritten one entry at a time. A failure partway through
                // leaves the entries already written in place.
                os = new FileOutputStream(file);
                IOUtils.copy(zis, os);
                os.flush();
                os.close();
            }

            // Fires for every successful extraction, with no queue-index condition.
            if (onH5DownloadListener != null) {
                LogUtils.e("=====######====解压成功..." + destDir);
                onH5DownloadListener.unZipSuccess();
            }
        } catch (IOException e) {
            // listener is dereferenced here without a null check, so this path needs a non-null
            // listener.
            onH5DownloadListener.unZipFail();
            e.printStackTrace();
        }finally {
            try {
                if(os != null){
                    os.close();
                }
                if(zis != null){
                    zis.close();
                }
                if(is != null){
                    is.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }

    /**
     * 解压缩
     */
    private static void unZipMiniApplication(String zipName, String zipPath, String destDir, OnH5DownloadListener onH5DownloadListener) {
        // Mini-application bundles use the Commons Compress version that deletes the archive on
        // failure.
        unZipApacheMiniApplication(zipName, zipPath, destDir, onH5DownloadListener);
    }

    /**
     * 默认解压缩
     * @param zipPath	目标文件路径
     * @param destDir	存放路径
     */
    private static void unzipDefault(String zipPath,String destDir, OnH5DownloadListener listener, int i){
        // Uses java.util.zip instead of Commons Compress and gives both directories and files the
        // same isInsideDir check.
        InputStream is;
        ZipInputStream zis;
        try
        {
            String filename;
            is = new FileInputStream(zipPath);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null)
            {
                filename = ze.getName();
                if (ze.isDirectory()) {
                    // Directory entry names end in a slash, so the last character is dropped
                    // before resolving. Example: "img/" becomes "img".
                    String unzipPath = filename.substring(0, filename.length() - 1);
                    File userDir = new File(destDir + File.separator + unzipPath);
                    if (isInsideDir(new File(destDir), userDir)) {
                        userDir.mkdirs();
                    }
                    continue;
                }
                File f = new File(destDir + File.separator +filename);
                if (!isInsideDir(new File(destDir), f)) {
                    continue;
                }
                // Creates missing parents and the file itself. An existing file is truncated when
                // FileOutputStream opens it.
                if (!f.exists())
                {
                    (f.getParentFile()).mkdirs();
                    f.createNewFile();
                }
                FileOutputStream fout = new FileOutputStream(f);
                byte[] data = new byte[1024];
                int len;
                // Copies in 1 KB chunks and flushes after each write.
                while ((len = zis.read(data)) != -1)
                {
                    fout.write(data, 0, len);
                    fout.flush();
                }
                fout.close();
            }
            zis.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // Runs in finally, so the last queue index reports unZipSuccess even when an exception
            // stopped extraction.
            if(listener != null && i == (zipDownloadList.size() -1)){
                listener.unZipSuccess();
            }
        }

    }

    /**
     * 按应用编码检查h5包更新
     */
    public static void checkH5Update(FragmentActivity context, String appCode, OnH5DownloadListener listener) {
        // This overload has no package-based URL. Without DIST_UPDATE_URL it uses an empty string,
        // which HttpUrl.parse rejects with null, and the check fails right away.
        String checkUpdateUrl;
        if (!TextUtils.isEmpty(CommonConstants.DIST_UPDATE_URL)) {
            checkUpdateUrl = CommonConstants.DIST_UPDATE_URL;
        } else {
            checkUpdateUrl = "";
        }
        LogUtils.e("=====######====开始检查h5包更新..." + checkUpdateUrl);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        HttpUrl parsedUrl = HttpUrl.parse(checkUpdateUrl);
        if (parsedUrl == null) {
            if (listener != null) {
                listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.download_file_checkError));
            }
            return;
        }
        HttpUrl.Builder httpBuilder = parsedUrl.newBuilder();
        String installenPackage = AppDistSPManager.getDefaultCxt().getPackageName();
        // Packages outside the "hky" prefix send appCode and a millisecond timestamp, so each
        // request URL differs from the last.
        if (!installenPackage.startsWith("com.jaldevo.zqt.gov.baseapp.hky")) {
            httpBuilder.addQueryParameter("appCode", appCode);
            httpBuilder.addQueryParameter("timestamp", "" + System.currentTimeMillis());
        }
        String versionName;
        // If VersionUtil throws, the value stored under "version" is used instead. The result is
        // sent in the jaldevo-version header.
        try {
            versionName = VersionUtil.getVersionName(context);
        } catch (Exception e) {
            versionName = AppDistSPManager.getValue(String.class, "version");
        }
        final String finalVersionName = versionName;
        //获取设备标识权限后请求更新信息
        PermissionMgr.askAppID(context, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                Request httpRequest = new Request.Builder()
                        .addHeader("jaldevo-uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + CommonConstants.APP_CODE)
                        .addHeader("jaldevo-version", finalVersionName)
                        .url(httpBuilder.build())
                        .build();
                // Both branches build their client from the one builder created above, with
                // default settings.
                httpClientBuilder.build().newCall(httpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //判断本地是否已经存在文件，如果存在文件不更新 如果不存在报错网络问题
                        File resultFile = new File(DOWNLOAD_H5_FILE_PATH + "/" + ZIP_NAME + File.separator + ZIP_NAME + "/index.html");
                        if (resultFile.exists()) {
                            if (listener != null) {
                                listener.onNoUpdate();
                            }
                        } else {
                            if (listener != null) {
                                listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.download_file_checkError));
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any status other than 200 is reported as a check failure before the body
                        // is read.
                        if (response.code() != 200) {
                            if (listener != null) {
                                listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.download_file_checkError));
                            }
                            return;
                        }
                        String result = response.body().string();
                        // Two reply formats. "hky" packages get a single object whose "code" must
                        // be 0. All other packages get a "data" array with one object per package.
                        if (installenPackage.startsWith("com.jaldevo.zqt.gov.baseapp.hky")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A non-zero code is ignored without any listener callback.
                                if (jsonObject.optInt("code") == 0) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    String version = dataObj.optString("version");
                                    String downloadUrl = dataObj.optString("downloadUrl");
                                    // The version and URL are stored under the current ZIP_NAME.
                                    // The exact "hky" package prefixes downloadUrl with a fixed
                                    // host; other packages under that prefix store it unchanged.
                                    AppDistSPManager.saveValue(ZIP_NAME + "_version", version);
                                    if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.hky")) {
                                        AppDistSPManager.saveValue(ZIP_NAME + "_zipURL", "http://203.0.113.10:18088" + downloadUrl);
                                    } else {
                                        AppDistSPManager.saveValue(ZIP_NAME + "_zipURL", downloadUrl);
                                    }
                                    // Same main-bundle description as in the first overload,
                                    // passed to ContainerUtilDist.hasZip when the version changed.
                                    ContainerApp application = new ContainerApp() {

                                        @Override
                                        public String getUrl() {
                                            return H5_MAIN_URL;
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
                                    String dist_netVersion = AppDistSPManager.getValue(String.class, "dist_netVersion");
                                    if (TextUtils.equals(dist_netVersion, version)) {
                                        AppDistSPManager.saveValue(ZIP_NAME + "_lastVersion", version);
                                    } else {
                                        ContainerUtilDist.hasZip(context, application, application.getUrl());
                                    }
                                }
                            } catch (Exception e) {
                                // Parse errors on this branch are only logged, and the listener
                                // hears nothing.
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Each item must contain packageKey, version, fileUrl, des,
                                // appVersion and md5. getString throws when one is missing, which
                                // stops the loop and leaves the items already saved in place.
                                JSONArray dataArray = new JSONObject(result).getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject itemObj = dataArray.getJSONObject(i);
                                    String packageKey = itemObj.getString("packageKey");
                                    String version = itemObj.getString("version");
                                    String fileUrl = itemObj.getString("fileUrl");
                                    String des = itemObj.getString("des");
                                    String appVersion = itemObj.getString("appVersion");
                                    // Per-package keys. downloadMiniApplication later reads
                                    // <packageKey>_zipURL.
                                    AppDistSPManager.saveValue(packageKey + "_version", version);
                                    AppDistSPManager.saveValue(packageKey + "_zipURL", fileUrl);
                                    AppDistSPManager.saveValue(packageKey + "_zipDes", des);
                                    AppDistSPManager.saveValue(packageKey + "_appVersion", appVersion);
                                    //以下载地址为键保存md5
                                    AppDistSPManager.saveValue(fileUrl, itemObj.getString("md5"));
                                    // The "main" package, matched without regard to case, is also
                                    // copied into the ZIP_NAME keys that the main H5 bundle uses.
                                    if ("main".equalsIgnoreCase(packageKey)) {
                                        //当前应用版本不低于要求版本时才记录主包版本
                                        if (NumberUtils.stringToInt(VersionUtil.getVersionName(context).replace(".", ""))
                                                >= NumberUtils.stringToInt(appVersion.replace(".", ""))) {
                                            AppDistSPManager.saveValue(ZIP_NAME + "_version", version);
                                        }
                                        // URL and description are copied without a condition, even
                                        // when the app version check above fails.
                                        AppDistSPManager.saveValue(ZIP_NAME + "_zipURL", fileUrl);
                                        AppDistSPManager.saveValue(ZIP_NAME + "_zipDes", des);
                                        AppDistSPManager.saveValue(packageKey + "_appVersion", appVersion);
                                        ContainerApp application = new ContainerApp() {

                                            @Override
                                            public String getUrl() {
                                                return H5_MAIN_URL;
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
                                        // Same dist_netVersion comparison as above: record
                                        // _lastVersion when equal, otherwise hand off to hasZip.
                                        String dist_netVersion = AppDistSPManager.getValue(String.class, "dist_netVersion");
                                        if (TextUtils.equals(dist_netVersion, version)) {
                                            AppDistSPManager.saveValue(ZIP_NAME + "_lastVersion", version);
                                        } else {
                                            ContainerUtilDist.hasZip(context, application, application.getUrl());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // In the granted branch any parse failure reports the localized
                                // download_file_checkError string.
                                if (listener != null) {
                                    listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.download_file_checkError));
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, new PermissionMgr.PermissionDeniedListener() {
            @Override
            public void permissionHasDenied(String permission) {
                // With the permission denied, the device part of the identifier becomes the
                // literal "unknown". Everything else matches the granted branch.
                Request httpRequest = new Request.Builder()
                        .addHeader("jaldevo-uuid", "unknown" + CommonConstants.APP_CODE)
                        .addHeader("jaldevo-version", finalVersionName)
                        .url(httpBuilder.build())
                        .build();
                httpClientBuilder.build().newCall(httpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //判断本地是否已经存在文件，如果存在文件不更新 如果不存在报错网络问题
                        File resultFile = new File(DOWNLOAD_H5_FILE_PATH + "/" + ZIP_NAME + File.separator + ZIP_NAME + "/index.html");
                        if (resultFile.exists()) {
                            if (listener != null) {
                                listener.onNoUpdate();
                            }
                        } else {
                            if (listener != null) {
                                listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.download_file_checkError));
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() != 200) {
                            if (listener != null) {
                                listener.onCheckFailure(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.download_file_checkError));
                            }
                            return;
                        }
                        String result = response.body().string();
                        // Response handling here matches the granted branch line for line, apart
                        // from the failure message below.
                        if (installenPackage.startsWith("com.jaldevo.zqt.gov.baseapp.hky")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optInt("code") == 0) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    String version = dataObj.optString("version");
                                    String downloadUrl = dataObj.optString("downloadUrl");
                                    AppDistSPManager.saveValue(ZIP_NAME + "_version", version);
                                    if (installenPackage.equals("com.jaldevo.zqt.gov.baseapp.hky")) {
                                        AppDistSPManager.saveValue(ZIP_NAME + "_zipURL", "http://203.0.113.10:18088" + downloadUrl);
                                    } else {
                                        AppDistSPManager.saveValue(ZIP_NAME + "_zipURL", downloadUrl);
                                    }
                                    ContainerApp application = new ContainerApp() {

                                        @Override
                                        public String getUrl() {
                                            return H5_MAIN_URL;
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
                                    String dist_netVersion = AppDistSPManager.getValue(String.class, "dist_netVersion");
                                    if (TextUtils.equals(dist_netVersion, version)) {
                                        AppDistSPManager.saveValue(ZIP_NAME + "_lastVersion", version);
                                    } else {
                                        ContainerUtilDist.hasZip(context, application, application.getUrl());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                JSONArray dataArray = new JSONObject(result).getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject itemObj = dataArray.getJSONObject(i);
                                    String packageKey = itemObj.getString("packageKey");
                                    String version = itemObj.getString("version");
                                    String fileUrl = itemObj.getString("fileUrl");
                                    String des = itemObj.getString("des");
                                    String appVersion = itemObj.getString("appVersion");
                                    AppDistSPManager.saveValue(packageKey + "_version", version);
                                    AppDistSPManager.saveValue(packageKey + "_zipURL", fileUrl);
                                    AppDistSPManager.saveValue(packageKey + "_zipDes", des);
                                    AppDistSPManager.saveValue(packageKey + "_appVersion", appVersion);
                                    //以下载地址为键保存md5
                                    AppDistSPManager.saveValue(fileUrl, itemObj.getString("md5"));
                                    if ("main".equalsIgnoreCase(packageKey)) {
                                        //当前应用版本不低于要求版本时才记录主包版本
                                        if (NumberUtils.stringToInt(VersionUtil.getVersionName(context).replace(".", ""))
                                                >= NumberUtils.stringToInt(appVersion.replace(".", ""))) {
                                            AppDistSPManager.saveValue(ZIP_NAME + "_version", version);
                                        }
                                        AppDistSPManager.saveValue(ZIP_NAME + "_zipURL", fileUrl);
                                        AppDistSPManager.saveValue(ZIP_NAME + "_zipDes", des);
                                        AppDistSPManager.saveValue(packageKey + "_appVersion", appVersion);
                                        ContainerApp application = new ContainerApp() {

                                            @Override
                                            public String getUrl() {
                                                return H5_MAIN_URL;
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
                                        String dist_netVersion = AppDistSPManager.getValue(String.class, "dist_netVersion");
                                        if (TextUtils.equals(dist_netVersion, version)) {
                                            AppDistSPManager.saveValue(ZIP_NAME + "_lastVersion", version);
                                        } else {
                                            ContainerUtilDist.hasZip(context, application, application.getUrl());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                if (listener != null) {
                                    // Unlike the granted branch, a parse failure here reports the
                                    // literal Chinese message rather than the string resource.
                                    listener.onCheckFailure("数据解析失败");
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

}
