/*
 * Exposes file bridge calls to page script in a WebView: downloading into a folder named after the
 * app on external storage, viewing one large image, printing the current page, uploading files,
 * and shrinking images before upload. Most bridge methods read their arguments from a JSONObject
 * and answer through the CompletionHandler, often from inside a PermissionMgr grant callback that
 * starts DownloadTaroDistHelper or UploadHelperDist. download may call getFileName, which makes a
 * blocking HTTP request and passes its result back through the shared fileName field.
 * compressImage, getSmallBitmap and calculateInSampleSize form one chain: a bounds decode, a
 * subsampled decode, then a JPEG re-encode into the cache directory.
 */
package com.jaldevo.lib.container.jsapiDist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.framework.BigPhotoActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.MIMETypeUtil;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.PermissonDialog;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.file.DownloadTaroDistHelper;
import com.jaldevo.lib.container.file.UploadHelperDist;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.lib.container.x5jsapi.util.PermissionUtils;
import com.google.gson.JsonObject;
import com.umeng.socialize.utils.ContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFileJsApi extends JsApi {

    /**
     * WebView whose content print() turns into a print document; set once by the constructor.
     */
    JSWebView mWebView;

    /**
     * The activity field is inherited from JsApi, and the dialogs, permission requests and intents
     * in this class all use it, so it must be set before any bridge call arrives.
     */
    public ServiceFileJsApi(ContainerActivity activity, JSWebView mWebView) {
        this.activity = activity;
        this.mWebView = mWebView;
    }

    /**
     * 下载文件至应用目录
     */
    @JavascriptInterface
    public void download(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Empty result object that is only sent back from the cancel branch of the overwrite
        // dialog, with the existing file's path added.
        final JsonObject jsonObject = createJsonObject();
        final JSONObject obj = (JSONObject) object;
        String typeTemp = "";
        if (obj.has("mineType")) {
            typeTemp = obj.getString("mineType");
        }
        String titleTemp = "";
        if (obj.has("title")) {
            titleTemp = obj.getString("title");
        }
        if (obj.has("url")) {
            String urlTemp = obj.getString("url");
            String fileName1 = titleTemp;
            String fileType = typeTemp;
            // A title with no dot is treated as having no usable file name, so the last URL
            // segment is used instead, e.g. a URL ending in /docs/report.pdf gives "report.pdf".
            if (TextUtils.isEmpty(fileName1) || !fileName1.contains(".")) {
                int start = urlTemp.lastIndexOf("/");
                fileName1 = urlTemp.substring(start + 1);
            }

            // Defaults to true, so the downloaded file is passed on for opening unless the page
            // sends autoOpen false.
            final Boolean autoOpenFinal;
            if(obj.has("autoOpen")){
                 autoOpenFinal = obj.getBoolean("autoOpen");
            }else{
                autoOpenFinal = true;
            }

            String apiKey = "";
            if (obj.has("api-key")) {
                apiKey = obj.getString("api-key");
            }
            final String apiKeyEfs = apiKey;

            // The name is still empty only when the URL ends in "/"; the blocking HTTP lookup then
            // takes the name from the final request URL.
            if (StringUtils.isEmpty(fileName1)) {
                fileName1 = getFileName(urlTemp, apiKeyEfs);
            }

            final String fileName = fileName1;
            // With no mineType given, the type comes from the URL's extension and, failing that,
            // from the text after the first dot in the name.
            if (StringUtils.isEmpty(typeTemp)) {
                if (!StringUtils.isEmpty(urlTemp)) {
                    try {
                        fileType = MimeTypeMap.getFileExtensionFromUrl(urlTemp);
                        if (StringUtils.isEmpty(fileType) && !StringUtils.isEmpty(fileName) && fileName.contains(".") && fileName.split("\\.").length > 1) {
                            fileType = fileName.split("\\.")[1];
                        }
                    } catch (Exception e) {
                        if (!StringUtils.isEmpty(fileName) && fileName.contains(".") && fileName.split("\\.").length > 1) {
                            fileType = fileName.split("\\.")[1];
                        }
                    }
                } else if (!StringUtils.isEmpty(fileName) && fileName.contains(".") && fileName.split("\\.").length > 1) {
                    fileType = fileName.split("\\.")[1];
                }

            }
            // A full MIME type is cut to its subtype, e.g. "application/PDF" becomes "pdf"; a
            // plain extension passes through unchanged.
            if (!StringUtils.isEmpty(fileType)) {
                if (fileType.contains("/")) {
                    fileType = fileType.substring(fileType.lastIndexOf("/") + 1, fileType.length()).toLowerCase();
                }
            }
            // The name is rebuilt from the text before its first dot plus fileType, so
            // "report.v2.docx" with type "pdf" becomes "report.pdf".
            if (!StringUtils.isEmpty(fileName) && fileName.contains(".") && (fileName.split("\\.").length > 1)) {
                fileName1 = fileName.split("\\.")[0] + "." + fileType;
            } else {
                if (!StringUtils.isEmpty(urlTemp) && fileName != null && fileName.contains("/") && fileName.split("/").length > 1) {
                    String[] temp = urlTemp.split("/");
                    fileName1 = temp[temp.length - 1];
                    fileName1 = fileName1 + "." + fileType;
                }
            }
            // 形如 a_b_c.ext 的文件名改为 c_b.ext
            if (urlTemp.contains("/") && urlTemp.contains(".")) {
                String fileSource = urlTemp.substring(urlTemp.lastIndexOf("/") + 1);
                if (fileSource.contains("_")) {
                    String[] fileSourceArr = fileSource.split("_");
                    if (fileSourceArr.length > 2 && fileSourceArr[2].contains(".")) {
                        String temp1 = fileSourceArr[2];
                        temp1 = temp1.substring(0, temp1.lastIndexOf("."));
                        String temp2 = fileSourceArr[2].substring(fileSourceArr[2].lastIndexOf("."));
                        fileName1 = temp1 + "_" + fileSourceArr[1] + temp2;
                    }
                }


            }


            // Target path is external storage root / app name / file name, and it is both the key
            // for the overwrite prompt and the destination handed to the downloader.
            final String localFilePath = Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppName() + "/" + fileName1;
            // Canonical paths resolve "..", so a name such as "../x.pdf" resolves outside the app
            // folder and the call ends with an error before any dialog or download.
            if (!isInsideDir(Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppName(), localFilePath)) {
                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror23)));
                return;
            }
            // An existing file prompts the user: confirm downloads again over the same path,
            // cancel reuses the local copy.
            if (isFileExist(localFilePath)) {
                final String fileNameFinal = fileName1;
                new AlertDialog.Builder(activity)
                        .setTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi27))
                        .setMessage(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi28))
                        .setPositiveButton(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.layout_alert_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The download starts only from the grant callback; if storage
                                // permission is refused, this method never calls completionHandler
                                // itself.
                                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                                    @Override
                                    public void permissionHasGranted(String permission) {
                                        DownloadTaroDistHelper.download(activity, urlTemp, fileNameFinal, localFilePath, apiKeyEfs, autoOpenFinal, completionHandler);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.layout_alert_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The existing path goes back to the page before the viewer
                                // launches, so the page still gets a result when no app can open
                                // the file.
                                File file = new File(localFilePath);
                                jsonObject.addProperty("filePath", localFilePath);
                                completionHandler.complete(jsonObject);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    try {

                                        Uri path = FileProvider.getUriForFile(activity, CommonConstants.APPLICATION_ID + ".provider", file);

                                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                                        i1.addCategory("android.intent.category.DEFAULT");
                                        i1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        i1.setDataAndType(path, MIMETypeUtil.getMIMEType(file));
                                        activity.startActivity(i1);

                                    } catch (ActivityNotFoundException e) {
                                        // With no app able to view the file, only a toast is
                                        // shown; the page has already been answered.
                                        ToastUtil.showCenterToastDist(R.string.progress_loading_result);
                                        String message = e.getMessage();
                                    }
                                } else {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.addCategory("android.intent.category.DEFAULT");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Uri uri = Uri.fromFile(file);
                                        intent.setDataAndType(uri,
                                                MIMETypeUtil.getMIMEType(file));
                                        // setData resets the type set just above, so the intent
                                        // carries only the Uri.
                                        intent.setData(uri);
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        ToastUtil.showCenterToastDist(R.string.progress_loading_result);
                                        String message = e.getMessage();
                                    }


                                }
                            }
                        })
                        .show();

            } else {
                final String fileNameFinal = fileName1;
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // With no existing file, the download starts as soon as storage permission
                        // is granted, with no prompt.
                        DownloadTaroDistHelper.download(activity, urlTemp, fileNameFinal, localFilePath, apiKeyEfs, autoOpenFinal, completionHandler);
                    }
                });
            }

        } else {
            // Without a url key nothing is downloaded and the page gets the same error used for a
            // path outside the app folder.
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror23)));
        }

    }

    /**
     * Shared result slot for getFileName, written by its Runnable and reset to null at the start
     * of each call.
     */
    String fileName = null;

    // 请求文件名，返回本次解析到的文件名
    public synchronized String getFileName(final String url, final String apikey) {
        fileName = null;
        if (!TextUtils.isEmpty(url)) {
            class MyThread implements Runnable {
                @Override
                public void run() {
                    try {
                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        // Sends the current user's token on every lookup; if there is no current
                        // user, the exception is swallowed and null is returned.
                        String header = CurrentUserDist.getCurrentUser().getUserDetails().getToken();
                        builder.addHeader("X-Access-Token", header);
                        builder.addHeader("Accept", "application/json");
                        // apikey is added only when non-empty; download passes "" when the page
                        // gave no api-key.
                        if (!apikey.isEmpty()){
                            builder.addHeader("apikey",apikey);
                        }
                        builder.get();
                        Request request = builder.build();
                        Call call = new OkHttpClient().newCall(request);
                        Response response = call.execute();
                        // The URL is read from the request the response answered, so after a
                        // redirect the last segment of the final URL becomes the name, e.g. a
                        // final URL ending in /files/guide.pdf gives "guide.pdf".
                        HttpUrl httpUrl = response.request().url();
                        response.close();
                        if (httpUrl != null) {
                            String urlTemp = httpUrl.toString();
                            int tempIndex = urlTemp.lastIndexOf("/");
                            fileName = urlTemp.substring(tempIndex + 1);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // run() is called directly rather than on a new Thread, so the request runs on the
            // calling thread and fileName is set before the return below.
            new MyThread().run();
        }
        return fileName;
    }


    private Boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * The trailing separator on the base stops a sibling folder whose name merely starts with the
     * app name from counting as inside.
     */
    private boolean isInsideDir(String baseDir, String filePath) {
        try {
            String basePath = new File(baseDir).getCanonicalPath() + File.separator;
            String targetPath = new File(filePath).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so download reports an error
            // instead of writing.
            return false;
        }
    }

    /**
     * 单图片直接查看
     */
    @JavascriptInterface
    public void bigPhoto(Object object, CompletionHandler completionHandler) throws JSONException {
        JsonObject jsonObject = createJsonObject();
        JSONObject obj = (JSONObject) object;
        if (obj.has("fileUrl")) {
            // The viewer activity gets the raw fileUrl string in the "url" extra; no check is made
            // that it points to an image.
            Intent intent = new Intent(activity, BigPhotoActivity.class);
            String url = obj.getString("fileUrl");
            activity.startActivity(intent.putExtra("url", url));
            // Completes right after launching the viewer, without waiting for the user to close
            // it.
            completionHandler.complete(jsonObject);
        } else {
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror4)));
        }
    }

    @JavascriptInterface
    public String printPaper(Object object) {
        JsonObject jsonObject = createJsonObject();
        // JavascriptInterface methods are called off the UI thread, so the WebView and print work
        // is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                print();
            }
        });
        return jsonObject.toString();
    }

    private void print() {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4) //A4
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME) //黑白
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(); //无边距
        // The adapter renders whatever the WebView shows when print() runs; "printDemo html" and
        // "test Document" are the fixed document and job names.
        PrintDocumentAdapter adapter = mWebView.createPrintDocumentAdapter("printDemo " +
                "html");
        printManager.print("test Document", adapter, attributes);
    }

    /**
     * 上传文件至efs
     */
    @JavascriptInterface
    public void upload(Object object, final CompletionHandler completionHandler) throws JSONException {
        JSONObject obj = (JSONObject) object;
        if (obj.has("fileUrl") && obj.has("destUrl") && obj.has("mineType")) {
            // Double quotes are stripped because the path may arrive wrapped in quotes inside the
            // string value.
            final String filePath = obj.getString("fileUrl").replace("\"", "");
            String destUrl = obj.getString("destUrl");
            String mineType = obj.getString("mineType");
            String apiKey = "";
            if (obj.has("api-key")) {
                apiKey = obj.getString("api-key");
            }
            final String keyFinal = apiKey;
            //传递用户的自定义参数
            final Map<String, String> params = new HashMap<>();
            // Each custom param is copied as a string through optString, so numbers and booleans
            // reach the upload as their text form.
            if (obj.has("params")) {
                JSONObject paramsObj = obj.getJSONObject("params");
                Iterator<String> iterator = paramsObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, paramsObj.optString(key));
                }
            }
            String[] temp = filePath.split("/");
            if (temp.length > 0) {
                TextUtils.isEmpty(temp[temp.length - 1]);
            }
            File file = new File(filePath);
            // The missing-file check runs on the original path, before any compression.
            if (!file.exists()) {
                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror3)));
                return;
            }
            String appName = AppDistSPManager.getDefaultCxt().getPackageName();
            // 图片先压缩再上传
            if(mineType.contains("image")){
                String filePathCompress = compressImage(filePath, "90");
                file = new File(filePathCompress);
            }
            final File fileFinal = file;

            boolean showAlert = true;
            // Only the exact string "1" hides the permission dialog; every other value leaves it
            // shown.
            if (obj.has("hideAlert") && obj.getString("hideAlert").equals("1")) {
                showAlert = false;
            }
            // The two branches differ in how the permission request is described: the first passes
            // the fixed code "4", the second needs the page to supply a permissions array.
            if(PermissionUtils.judgeIsOnline()) {
                PermissionMgr.reqPermission(
                        activity,
                        "",
                        "",
                        new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                //权限通过进行上传
                                UploadHelperDist.upload(activity, destUrl, keyFinal, fileFinal, params, completionHandler);
                            }
                        },
                        new PermissionMgr.MultiPermissionDeniedListener() {
                            @Override
                            public void permissionHasDenied(String permission1, String permission2, String permission) {
                                //权限未通过
                                final JsonObject json = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror25));
                                completionHandler.complete(json);
                            }
                        },
                        showAlert,
                        "4");

            }else{
                // A missing permissions key is reported in the fail format, with type "1", before
                // any permission request is made.
                if (!obj.has("permissions")) {
                    // 无数据返回缺少参数错误
                    JsonObject json = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78), String.valueOf(JsonCode.FAIL.getCode()));
                    json.addProperty("type","1");
                    completionHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroFailJsonObject(json));
                    return;
                }
                // getJSONArray throws JSONException, not null, when the value is not an array, so
                // the exception goes out of this bridge method instead of reaching
                // completionHandler.
                JSONArray permissionJSON = obj.getJSONArray("permissions");
                if(permissionJSON == null){
                    // 无数据返回缺少参数错误
                    JsonObject json = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78), String.valueOf(JsonCode.FAIL.getCode()));
                    json.addProperty("type","1");
                    completionHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroFailJsonObject(json));
                    return;
                }
                PermissionMgr.reqPermission(
                        activity,
                        "",
                        "",
                        new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                //权限通过进行上传
                                UploadHelperDist.upload(activity, destUrl, keyFinal, fileFinal, params, completionHandler);
                            }
                        },
                        new PermissionMgr.MultiPermissionDeniedListener() {
                            @Override
                            public void permissionHasDenied(String permission1, String permission2, String permission) {
                                //权限未通过
                                JsonObject json = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permission1, permission2, permission);
                                completionHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroFailJsonObject(json));
                            }
                        },
                        showAlert,
                        permissionJSON);
            }

        } else {
            //fileUrl、destUrl 或 mineType 缺失
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror25)));
        }

    }

    /**
     * Shows the storage permission dialog: closing it answers the page with a fail result carrying
     * the given type and permission "3", while the settings button opens this app's settings page
     * and sends no result.
     */
    private void askAppLocationSettings(final CompletionHandler completionHandler, final String type) {
        final PermissonDialog dialog = new PermissonDialog(activity);
        dialog.setTipText(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_tips))
                .setContentText("应用存储权限受限，请在设置中为应用授权")
                .show();
        dialog.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                JsonObject json = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_dealError), String.valueOf(JsonCode.FAIL.getCode()));
                json.addProperty("type", type);
                // The type comes from the caller, but the permission code "3" is the same on every
                // call.
                json.addProperty("permission", "3");
                completionHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroFailJsonObject(json));
            }
        });
        dialog.sureButton.setText(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_gosetting));
        dialog.sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goPrivateSettings();
            }
        });
    }

    public void goPrivateSettings() {
        // Opens the system details page for this package so the user can grant permissions by
        // hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", ContextUtil.getPackageName(), null));
        activity.startActivity(intent);
    }


    /**
     * 上传文件至efs
     */
    @JavascriptInterface
    public void uploadFile(Object object, final CompletionHandler completionHandler) throws JSONException {
        JSONObject obj = (JSONObject) object;
        // Both keys are required; quality is optional and optString gives "" when it is absent,
        // which compressImage treats as full quality.
        if (obj.has("type") && obj.has("fileUrl")) {
            String upLoadtype = obj.getString("type");
            String filePath = obj.getString("fileUrl");
            String quality = obj.optString("quality");
            String[] temp = filePath.split("/");
            if (temp.length > 0) {
                TextUtils.isEmpty(temp[temp.length - 1]);
            }
            File file = new File(filePath);
            if (!file.exists()) {
                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror3)));
                return;
            }

            String packageName = AppDistSPManager.getDefaultCxt().getPackageName();
            // 指定应用上传前先压缩图片
            if (packageName.equals("com.jaldevo.zqt.gov.baseapp.yxzfd.hajjwgzfd")
                    || packageName.equals("com.jaldevo.zqt.gov.baseapp.yxzfd.hajjwgzfdtest")) {
                filePath = compressImage(filePath, quality);
                file = new File(filePath);
            }

            final String filePathFinal = filePath;
            final File fileFinal = file;
            // The empty-type check comes after the existence check and any compression, so a
            // missing file is reported first.
            if (StringUtils.isEmpty(upLoadtype)) {
                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror4)));
                return;
            }
            // "efs" is the only upload type handled; any other value gets the same error as a
            // missing key.
            if (upLoadtype.equals("efs")) {
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // Starts only once storage permission is granted; a refusal sends no
                        // result from here.
                        UploadHelperDist.upload(activity, filePathFinal, fileFinal, completionHandler);
                    }
                });
            } else {
                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror4)));
            }
        } else {
            //type 或者fileUrl缺失
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror4)));
        }

    }


    /**
     * Returns the path of a JPEG copy under cacheDir/compress with the source's file name, or the
     * original path when the image cannot be decoded or the copy cannot be written, so callers can
     * always build a File from the result.
     */
    public static String compressImage(String filePath, String quality) {
        File fileFinal = new File(filePath);
        String outPath = new File(AppDistSPManager.getDefaultCxt().getCacheDir(), "compress" + File.separator + fileFinal.getName()).getPath();

        int outquality = 100;
        // A number above 10 is used as is and 10 or below is scaled by 10: "75" gives 75, "8"
        // gives 80, "10" gives 100. Empty or unparsable text leaves the quality at 100.
        if(!TextUtils.isEmpty(quality)){
            try {
                Integer outqualityInt = Integer.parseInt(quality);
                if(outqualityInt > 10){
                    outquality = outqualityInt;
                }else{
                    outquality = outqualityInt * 10;
                }
            }catch (Exception e){

            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bitmap = getSmallBitmap(filePath);
        // Decoding fails for files that are not images BitmapFactory can read, and the caller then
        // gets the original path back.
        if (bitmap == null) {
            return filePath;
        }

        // The first pass only measures the encoded size; the bytes in baos are thrown away and the
        // file is encoded again below at the final quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, outquality, baos);
        //循环判断如果压缩后图片是否大于300kb,大于继续压缩
        while (baos.toByteArray().length > 300 * 1024) {
            // 重置baos即清空baos
            baos.reset();
            // 每次都减少10
            outquality -= 10;
            // 这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, outquality, baos);
        }

        // Output is always JPEG, even if the name keeps another extension such as .png, and a copy
        // with the same name from an earlier call is overwritten.
        File file = new File(outPath);
        try {
            // 如果图片不存在就新建一个然后写入
            if (!file.exists()) {
                //文件夹不存在，则先创建文件夹
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, outquality, out);
            out.close();
        } catch (Exception e) {
            // 获取文件输出流出错就直接返回原文件
            e.printStackTrace();
            // On a write failure, the original, uncompressed path is returned, so the upload still
            // goes ahead.
            return filePath;
        }
        return file.getPath();
    }

    /**
     * Decodes in two passes so the full-size image is never loaded: the first pass only fills
     * outWidth and outHeight, the second decodes at the sample size computed from them. Returns
     * null when the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        //解码图片
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        //将image进行压缩
        options.inSampleSize = calculateInSampleSize(options, 1080, 1920);

        //过滤不需要的数据
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);

    }

    /**
     * Returns 1 when the image already fits in reqWidth by reqHeight, otherwise the smaller of the
     * two rounded ratios, so the side closer to its bound decides and the other side can stay
     * larger than its bound.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //图片原始尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        //计算压缩大小
        if (height > reqHeight || width > reqWidth) {
            // Trace: a 4000 by 3000 image against 1080 by 1920 gives heightRatio round(3000 / 1920
            // = 1.56) = 2 and widthRatio round(4000 / 1080 = 3.70) = 4, so the result is 2.
            int heightRatio = Math.round(height / (float) reqHeight);
            int widthRatio = Math.round(width / (float) reqWidth);

            // Rounding can give 1 for an image only slightly over the bounds, e.g. height 2100
            // gives round(1.09) = 1, so it is decoded at full size.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }



}
