/*
 * Checks a server for a newer app build and downloads its APK through DownloadManagerHelper.
 * Several entry points differ in whether they ask the user, show toasts, or only record version
 * data. Each networked method builds its own OkHttp client from a socket factory and trust manager
 * filled by SSLCertificatesInit, then enqueues a request. It cuts the <version_info> block out of
 * the reply, parses it with ParseXmlService and stores version fields in AppDistSPManager.
 * Download paths first call configDownloadFilePath, which sets the static filePath, and then clear
 * that file's parent folder, so that order must hold. All static fields are shared by every call
 * and hold whatever the latest response or path call wrote.
 */
package com.jaldevo.lib.base.update;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.SSLCertificatesInit;
import com.jaldevo.lib.base.update.downloaddistmanager.DownloadManagerHelper;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppDistUtils;
import com.jaldevo.lib.base.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every member is static, so the class is used without instances and its fields keep their values
 * for the life of the process.
 */
public class UpdateHelperDist {

    /**
     * Text from the opening <version_info> tag through the closing tag, cut from the most recent
     * response and then parsed; it is reused across calls.
     */
    private static String updateData = null;
    /**
     * Target path for the APK, written by configDownloadFilePath and read later by download code
     * on the main thread; it is null until that method first runs.
     */
    private static String filePath =null;
    /**
     * Map parsed from the latest version block, read by key (VersionCode, VersionName,
     * VersionDescription, VersionURL); each response replaces it with a fresh map before parsing.
     */
    private static HashMap<String, String> versionInfo = null;


    /**
     * Builds an APK path under external storage, stores it in filePath and returns it; the file
     * name is the app name, then a yyyy_MM_dd_HH_mm_ss stamp, then .apk.
     */
    public static  String configDownloadFilePath(Context context) {
        // The stamp has one-second resolution, so two calls within the same second produce the
        // same file name.
        String sampleTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());

        // Default layout: the storage root, then a folder named after LAST_PACKAGE_NAME, then the
        // app name joined directly to the stamp.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/"
                +BaseDistApplication.LAST_PACKAGE_NAME+ "/"
                + AppDistUtils.getAppName()
                + sampleTime
                + ".apk";
        // Build.VERSION_CODES.P is API 28, so apps targeting API 29 or later put the folder under
        // the public Downloads directory and the first path is discarded.
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/"
                    +  Environment.DIRECTORY_DOWNLOADS
                    + "/"+BaseDistApplication.LAST_PACKAGE_NAME+"/"
                    + AppDistUtils.getAppName()
                    + sampleTime
                    + ".apk";
        }


        return filePath;

    }


    /**
     * Deletes a file or a whole directory tree, ignoring the result of each delete(); a path that
     * is neither a file nor a directory, such as one that does not exist, is left alone.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory.isFile()) {
            directory.delete();
            return;
        } else if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles returns null when the folder can't be read; both that case and an empty
            // folder go straight to deleting the folder itself.
            if (files == null || files.length == 0) {
                directory.delete();
                return;
            }
            // Children go first, depth-first, because File.delete() fails on a directory that
            // still has entries.
            for (int i = 0; i < files.length; i++) {
                deleteFilesByDirectory(files[i]);
            }
            directory.delete();
        }
    }

    /**
     *
     *可调用此页面来校验接口 从server中获取此app 的存储信息
     */
    public static void doCheckAppInfo(String serverUrl, final IUpdateInfoCallback callback) {
        // Sends an authenticated GET to serverUrl. successInfo receives the whole body; failInfo
        // covers network errors, a missing or empty version block, and parse failures. No download
        // starts and no UI is touched.
        OkHttpClient client = new OkHttpClient();
        // One-element arrays serve as out-parameters: init fills slot 0 of each, and the builder
        // reads them right after, so init must run first.
        SSLSocketFactory[] sslFactory = new SSLSocketFactory[1];
        X509TrustManager[]  trustManagers=new X509TrustManager[1];
         SSLCertificatesInit.init(sslFactory,trustManagers);

        // Derives a client from the default one with a 5 second connect timeout, 3000 second read
        // and write timeouts, and retry on connection failure.
        client = client.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .sslSocketFactory(sslFactory[0],trustManagers[0])

                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();//失败重连;


        // The token chain dereferences the current user and its details, so both must exist when
        // this runs; with no method set the request is a GET.
        Request request = new Request.Builder()

                .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                .addHeader("Referer", "*.appvendor.example")
                .url(serverUrl)
                .build();
        Call call = client.newCall(request);
        // enqueue runs the call on OkHttp's dispatcher thread, so both callbacks, and the
        // IUpdateInfoCallback calls made from them, happen off the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.failInfo();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // string() reads the whole body into memory and closes it; the body is handled
                // this way whatever the HTTP status.
                String info =response.body().string();
                ParseXmlService service = new ParseXmlService();
                // Clearing updateData here means a failed extraction below leaves it null and ends
                // in failInfo.
                versionInfo = new HashMap<String, String>();
                updateData = null;
                try
                {
                    // Cuts from the opening tag through the end of the closing tag: with the start
                    // tag at index 3 and the closing tag at 20, the end is 20 + 15 = 35. A missing
                    // opening tag gives index -1, which makes substring throw.
                    updateData = info.substring(info.indexOf("<version_info>"),info.indexOf("</version_info>")+"</version_info>".length());
                }
                catch (Exception e)
                {
                    // An extraction failure is only logged; the null check below then routes to
                    // failInfo.
                    e.printStackTrace();
                }
                if(updateData!=null&&!updateData.equals(""))
                {

                    try
                    {
                        // getBytes uses the platform default charset, UTF-8 on Android, to turn
                        // the block into a stream for the XML parser.
                        InputStream inStream = new ByteArrayInputStream(updateData.getBytes()); //将字符串转换为流;
                        versionInfo = service.parseXml(inStream);
                        // A missing VersionCode key or a non-numeric value throws before anything
                        // is saved, and the catch turns that into failInfo.
                        int newVerCode = Integer.parseInt(versionInfo.get("VersionCode").toString());

                        // Name, code and download URL are saved before the callback fires, so a
                        // successInfo handler can read them from AppDistSPManager.
                        AppDistSPManager.saveValue("version", versionInfo.get("VersionName"));
                        AppDistSPManager.saveValue("versioncode",String.valueOf(newVerCode));
                        AppDistSPManager.saveValue("VERSION_APK_URL",versionInfo.get("VersionURL"));
                        // The callback gets the raw body, not the extracted block or the parsed
                        // map.
                        callback.successInfo(info);

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        callback.failInfo();
                    }
                }
                else
                {
                    callback.failInfo();
                }
            }

        });
    }

    /**
     * 蒲公英接口校验app信息
     */
    public static void doPGYCheckAppInfo( String appKeyStr,Context context, final IUpdateInfoCallback callback) {
        // Posts a multipart form with an API key and an app key to a fixed check endpoint. The raw
        // reply goes to successInfo without parsing; failInfo is called on network errors or when
        // the body can't be read.
        OkHttpClient client = new OkHttpClient();
        SSLSocketFactory[] sslFactory = new SSLSocketFactory[1];
        X509TrustManager[] trustManagers = new X509TrustManager[1];
        SSLCertificatesInit.init(sslFactory, trustManagers);

        client = client.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .sslSocketFactory(sslFactory[0], trustManagers[0])
                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();//失败重连;
        // The API key always comes from stored preferences; the app key comes from appKeyStr
        // unless it is null or empty, in which case the stored value is used.
        String apiKey = AppDistSPManager.getValue(String.class, "pgy_API_Key");
        String appKey = TextUtils.isEmpty(appKeyStr)?AppDistSPManager.getValue(String.class, "pgy_APP_Key"):appKeyStr;
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_api_key",
                        apiKey)
                .addFormDataPart("appKey", appKey
                ).build();
        // post makes this a POST, and unlike the other requests it carries no X-Access-Token
        // header.
        Request request = new Request.Builder()
                .addHeader("Referer", "*.appvendor.example")
                .url("https://www.pgyer.com/apiv2/app/check")
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.failInfo();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body is inside the try, so an IOException while reading also ends in
                // failInfo instead of escaping the callback.
                try {
                    String info = response.body().string();
                    callback.successInfo(info);

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.failInfo();
                }
            }

        });
    }



    /**
     * Interactive flow: prepares and clears the download folder, fetches version data from
     * WEB_UPDATE_URL and, when the server's VersionCode is higher, shows a dialog offering to
     * update later or now. isShowToast only decides whether an up-to-date result is announced.
     */
    public static void doUpdate( final boolean isShowToast,final Context context,final FragmentActivity activity) {

        // Must run before the delete below, which reads the filePath it sets; the dialog's
        // download later writes to filePath as it stands at that moment.
        configDownloadFilePath(context);

        // Deletes the parent folder of the new path with everything in it, removing APKs from
        // earlier downloads before a new one starts.
        deleteFilesByDirectory(new File(filePath).getParentFile());

        // A new client and trust setup are built on every call; nothing is shared with the other
        // methods.
        OkHttpClient client = new OkHttpClient();
        SSLSocketFactory[] sslFactory = new SSLSocketFactory[1];
        X509TrustManager[]  trustManagers=new X509TrustManager[1];
        SSLCertificatesInit.init(sslFactory,trustManagers);

        client = client.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .sslSocketFactory(sslFactory[0],trustManagers[0])

                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();//失败重连;

        final Request request = new Request.Builder()

                .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                .addHeader("Referer", "*.appvendor.example")
                .url(CommonConstants.WEB_UPDATE_URL)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Without an activity there is nowhere to post UI work, and the posted runnable is
                // empty, so a network failure shows nothing either way.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {}
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Closing the response releases the connection when the body will not be read.
                if (activity == null) {
                    response.close();
                    return;
                }
                String info =response.body().string();
                ParseXmlService service = new ParseXmlService();
                versionInfo = new HashMap<String, String>();
                try
                {
                    // A missing opening tag throws here and is only logged.
                    updateData = info.substring(info.indexOf("<version_info>"),info.indexOf("</version_info>")+"</version_info>".length());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if(updateData!=null&&!updateData.equals(""))
                {

                    try
                    {
                        InputStream inStream = new ByteArrayInputStream(updateData.getBytes()); //将字符串转换为流;
                        // Kept in a final local so the dialog runnable reads this response's
                        // values even if versionInfo is replaced by a later call.
                        final HashMap<String, String> shownInfo = service.parseXml(inStream);
                        versionInfo = shownInfo;

                        // A missing or non-numeric VersionCode throws here, before anything is
                        // saved or shown.
                        int newVerCode = Integer.parseInt(shownInfo.get("VersionCode").toString());

                        // Only name and code are stored on this path; the download URL is not
                        // saved.
                        AppDistSPManager.saveValue("version", versionInfo.get("VersionName"));
                        AppDistSPManager.saveValue("versioncode",String.valueOf(newVerCode));

                        // Only a strictly greater code counts: server 12 against installed 11
                        // opens the dialog, while 11 against 11 takes the up-to-date branch.
                        if (newVerCode > VersionUtil.getVersionCode(context) ) {
                            // View work is posted to the main thread because this callback runs on
                            // OkHttp's thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String newVerName = shownInfo.get("VersionName");
                                    String versionTips1 = shownInfo.get("VersionDescription");
                                    String downloadUrl	= shownInfo.get("VersionURL");

                                    // Inflated with a null parent because the dialog attaches the
                                    // view itself through setView.
                                    final View dialogView = LayoutInflater.from(activity).inflate(
                                            R.layout.alert_dialog, null);
                                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                                            .setView(dialogView).setCancelable(false).create();
                                    // tv_msg, bt_left and bt_right must exist in alert_dialog, or
                                    // findViewById returns null and the setText calls below throw.
                                    TextView tvMsg = dialogView.findViewById(R.id.tv_msg);
                                    TextView btLeft = dialogView.findViewById(R.id.bt_left);
                                    TextView btRight = dialogView.findViewById(R.id.bt_right);

                                    //弹出更新条目
                                    String updateTitle = context.getResources().getString(R.string.update_title)+newVerName+context.getResources().getString(R.string.update_title1);
                                    // The message is the update_title and update_title1 strings
                                    // placed around the new version name.
                                    tvMsg.setText(updateTitle);
                                    btLeft.setText(context.getResources().getString(R.string.next_tips));
                                    btRight.setText(context.getResources().getString(R.string.now_update));
                                    btLeft.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    btRight.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // The download targets filePath as it stands when the
                                            // button is pressed; appending _t with the current
                                            // milliseconds gives each request a different URL.
                                            DownloadManagerHelper downloadHelper = new DownloadManagerHelper(context);
                                            if (!StringUtils.isEmpty(downloadUrl)) {
                                                downloadHelper.updateForNotification(activity,downloadUrl+"?_t="+System.currentTimeMillis(),filePath);
                                            } else {
                                                // An empty or missing VersionURL shows a toast
                                                // instead of starting a download.
                                                ToastUtil.showCenterToastDist(R.string.no_appUrl);
                                            }

                                        }
                                    });
                                    dialog.show();
                                }
                            });


                        }
                        else
                        {
                            // Ends the callback with no UI when the caller asked for no toast.
                            if (!isShowToast) {

                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showCenterToastDist(R.string.curCode_isNew);
                                }
                            });
                        }
                    } catch (Exception e)
                    {
                        // Parse, number and posting errors are only logged; the user sees nothing.
                        e.printStackTrace();
                    }

                }

            }



        });
    }

    /**
     * 仅仅更新文件
     */
    public static void doUpdateAppNodialog(String appUrl, Context context, FragmentActivity activity)
    {
        // Starts downloading appUrl without any version check; filePath is set first because both
        // the delete and the download below read it.
        configDownloadFilePath(context);

        ToastUtil.showCenterToastDist(R.string.update_pre);

        deleteFilesByDirectory(new File(filePath).getParentFile());

        // runOnUiThread runs at once on the main thread and posts otherwise, so the download
        // starts on the main thread either way; activity is dereferenced without a null check.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadManagerHelper downloadHelper = new DownloadManagerHelper(context);
                if (!StringUtils.isEmpty(appUrl)) {
                    downloadHelper.updateForNotification(activity,appUrl+"?_t="+System.currentTimeMillis(),filePath);
                } else {
                    ToastUtil.showCenterToastDist(R.string.no_appUrl);
                }
            }
        });
    }


    /**
     * Background refresh of stored version data: fetches from WEB_UPDATE_URL, parses the block and
     * saves name, code and URL, with no callback, no UI and no download.
     */
    public static void doUpdateAppInfo(){

        OkHttpClient client = new OkHttpClient();
        SSLSocketFactory[] sslFactory = new SSLSocketFactory[1];
        X509TrustManager[]  trustManagers=new X509TrustManager[1];
        SSLCertificatesInit.init(sslFactory,trustManagers);

        client = client.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .sslSocketFactory(sslFactory[0],trustManagers[0])

                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();//失败重连;

        final Request request = new Request.Builder()

                .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                .addHeader("Referer", "*.appvendor.example")
                .url(CommonConstants.WEB_UPDATE_URL)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // Network failures are ignored entirely on this path.
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // There is no activity check here because nothing touches the UI.
                String info =response.body().string();
                ParseXmlService service = new ParseXmlService();
                versionInfo = new HashMap<String, String>();
                try
                {
                    updateData = info.substring(info.indexOf("<version_info>"),info.indexOf("</version_info>")+"</version_info>".length());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if(updateData!=null&&!updateData.equals(""))
                {

                    try
                    {
                        InputStream inStream = new ByteArrayInputStream(updateData.getBytes()); //将字符串转换为流;
                        versionInfo = service.parseXml(inStream);
                        // Parsing the code first means a malformed block throws before any
                        // preference is written, so nothing partial is stored.
                        int newVerCode = Integer.parseInt(versionInfo.get("VersionCode").toString());

                        AppDistSPManager.saveValue("version", versionInfo.get("VersionName"));
                        AppDistSPManager.saveValue("versioncode",String.valueOf(newVerCode));
                        // This path also saves VersionURL, matching what doCheckAppInfo stores.
                        AppDistSPManager.saveValue("VERSION_APK_URL",versionInfo.get("VersionURL"));

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        });

    }


    /**
     * Like doUpdate but without asking: when the server code is higher, the download starts at
     * once on the main thread; otherwise an up-to-date toast appears only if isShowToast is set.
     */
    public static void doUpdateNodialog( final boolean isShowToast,final Context context,final FragmentActivity activity)
    {


        configDownloadFilePath(context);

        // The preparing toast appears, and the folder below is cleared, before the server answers,
        // even if no update turns out to be available.
        ToastUtil.showCenterToastDist(R.string.update_pre);

        deleteFilesByDirectory(new File(filePath).getParentFile());

        OkHttpClient client = new OkHttpClient();
        SSLSocketFactory[] sslFactory = new SSLSocketFactory[1];
        X509TrustManager[]  trustManagers=new X509TrustManager[1];
        SSLCertificatesInit.init(sslFactory,trustManagers);

        client = client.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .sslSocketFactory(sslFactory[0],trustManagers[0])

                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();//失败重连;

        final Request request = new Request.Builder()

                .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                .addHeader("Referer", "*.appvendor.example")
                .url(CommonConstants.WEB_UPDATE_URL)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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
                if (activity == null) {
                    return;
                }
                String info =response.body().string();
                ParseXmlService service = new ParseXmlService();
                versionInfo = new HashMap<String, String>();
                try
                {
                    updateData = info.substring(info.indexOf("<version_info>"),info.indexOf("</version_info>")+"</version_info>".length());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if(updateData!=null&&!updateData.equals(""))
                {

                    try
                    {
                        InputStream inStream = new ByteArrayInputStream(updateData.getBytes()); //将字符串转换为流;
                        versionInfo = service.parseXml(inStream);
                        // Same rule as elsewhere: a bad or missing VersionCode throws and is only
                        // logged.
                        int newVerCode = Integer.parseInt(versionInfo.get("VersionCode").toString());

                        AppDistSPManager.saveValue("version", versionInfo.get("VersionName"));
                        // VersionURL is not saved here; it is read from versionInfo when the
                        // download starts.
                        AppDistSPManager.saveValue("versioncode",String.valueOf(newVerCode));



                        // Only a strictly greater server code starts the download.
                        if (newVerCode > VersionUtil.getVersionCode(context) ) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Reads the shared versionInfo field when the runnable runs,
                                    // not a value captured in this callback.
                                    String downloadUrl = versionInfo.get("VersionURL");
                                    DownloadManagerHelper downloadHelper = new DownloadManagerHelper(context);

                                    // An empty URL gives the no_appUrl toast instead of a
                                    // download.
                                    if (!StringUtils.isEmpty(downloadUrl)) {
                                        downloadHelper.updateForNotification(activity,downloadUrl+"?_t="+System.currentTimeMillis(),filePath);
                                    } else {
                                        ToastUtil.showCenterToastDist(R.string.no_appUrl);
                                    }
                                }
                            });

                        }
                        else
                        {
                            if (!isShowToast) {

                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showCenterToastDist(R.string.curCode_isNew);
                                }
                            });
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            }
        });
    }




    /**
     * Same as doUpdateAppNodialog, except the URL is handed over unchanged, without the _t query.
     */
    public static void doUpdatePGYNodialog(String appUrl,Context context,FragmentActivity activity) {

        configDownloadFilePath(context);

        ToastUtil.showCenterToastDist(R.string.update_pre);

        deleteFilesByDirectory(new File(filePath).getParentFile());


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadManagerHelper downloadHelper = new DownloadManagerHelper(context);
                if (!StringUtils.isEmpty(appUrl)) {
                    // The download helper receives appUrl exactly as passed.
                    downloadHelper.updateForNotification(activity,appUrl,filePath);
                } else {
                    ToastUtil.showCenterToastDist(R.string.no_appUrl);
                }
            }
        });

    }


    /**
     * Variant of doUpdateNodialog whose request goes to updateUrl; it also stores VersionURL in
     * preferences before comparing codes.
     */
    public static void doUpdateNodialog( final boolean isShowToast, String updateUrl,final Context context,final FragmentActivity activity) {

        configDownloadFilePath(context);

        ToastUtil.showCenterToastDist(R.string.update_pre);


        // Clears earlier downloads before the request, as the other download paths do.
        deleteFilesByDirectory(new File(filePath).getParentFile());

        OkHttpClient client = new OkHttpClient();
        SSLSocketFactory[] sslFactory = new SSLSocketFactory[1];
        X509TrustManager[]  trustManagers=new X509TrustManager[1];
        SSLCertificatesInit.init(sslFactory,trustManagers);

        client = client.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .sslSocketFactory(sslFactory[0],trustManagers[0])
                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();//失败重连;

        // A null or empty updateUrl falls back to WEB_UPDATE_URL, since TextUtils.isEmpty treats
        // both the same.
        final Request request = new Request.Builder()
                .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                .addHeader("Referer", "*.appvendor.example")
                .url(TextUtils.isEmpty(updateUrl) ? CommonConstants.WEB_UPDATE_URL: updateUrl)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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
                 if (activity == null) {
                     return;
                 }


                String info =response.body().string();
                ParseXmlService service = new ParseXmlService();
                versionInfo = new HashMap<String, String>();
                try
                {
                    updateData = info.substring(info.indexOf("<version_info>"),info.indexOf("</version_info>")+"</version_info>".length());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if(updateData!=null&&!updateData.equals(""))
                {

                    try
                    {
                        InputStream inStream = new ByteArrayInputStream(updateData.getBytes()); //将字符串转换为流;
                        versionInfo = service.parseXml(inStream);
                        int newVerCode = Integer.parseInt(versionInfo.get("VersionCode").toString());

                        AppDistSPManager.saveValue("version", versionInfo.get("VersionName"));
                        AppDistSPManager.saveValue("versioncode",String.valueOf(newVerCode));
                        // Storing the URL here lets later readers of VERSION_APK_URL use it even
                        // when no download starts.
                        AppDistSPManager.saveValue("VERSION_APK_URL",versionInfo.get("VersionURL"));


                        // Server code must exceed the installed code; an equal code takes the
                        // up-to-date branch.
                        if (newVerCode > VersionUtil.getVersionCode(context) ) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The URL is taken from the shared versionInfo at run time on
                                    // the main thread.
                                    String downloadUrl = versionInfo.get("VersionURL");
                                    DownloadManagerHelper downloadHelper = new DownloadManagerHelper(context);

                                    if (!StringUtils.isEmpty(downloadUrl)) {
                                        downloadHelper.updateForNotification(activity,downloadUrl+"?_t="+System.currentTimeMillis(),filePath);
                                    } else {
                                        ToastUtil.showCenterToastDist(R.string.no_appUrl);
                                    }
                                }
                            });


                        }
                        else
                        {
                            if (!isShowToast) {

                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showCenterToastDist(R.string.curCode_isNew);
                                }
                            });
                        }

                    } catch (Exception e)
                    {
                        // Errors are only printed; no toast or callback reports them.
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Result hook for doCheckAppInfo and doPGYCheckAppInfo; both methods are called on OkHttp's
     * callback thread, so implementations must switch to the main thread before touching views.
     */
    public interface IUpdateInfoCallback
    {
        /**
         * Receives the full response body text; for doCheckAppInfo the version fields are already
         * saved to preferences when this runs.
         */
        void successInfo(String info);
        /**
         * Carries no detail: the cause is printed to the log or, for network errors, dropped.
         */
        void failInfo();
    }
}
