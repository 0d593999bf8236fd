/*
 * Bridges JavaScript calls from a JSWebView to native file work: downloading into an app folder on
 * external storage, uploading local files, shrinking images, showing a picture full screen and
 * printing the page. Each bridged method casts its argument to a JSONObject, checks the keys it
 * needs and answers through the CompletionHandler, with error results built from string resources.
 * Downloads and uploads start only inside the SD-card permission callback, which hands off to
 * DownloadHelper or UploadHelper. Image shrinking runs getSmallBitmap, which uses
 * calculateInSampleSize, and then compressImage's JPEG quality loop. The inherited activity and
 * the mWebView field are the only state the methods share.
 */
package com.jaldevo.lib.container.jsapi;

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
import android.text.TextUtils;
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
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.MIMETypeUtil;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.file.DownloadHelper;
import com.jaldevo.lib.container.file.UploadHelper;
import com.jaldevo.lib.container.webview.JSWebView;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its bridged methods take their parameters as an Object that must be a JSONObject; a missing
 * required key is reported through the handler rather than thrown.
 */
public class ServiceFileJsApi extends JsApi {

    /**
     * The page that print() renders; it is set once in the constructor.
     */
    JSWebView mWebView;

    public ServiceFileJsApi(ContainerActivity activity, JSWebView mWebView) {
        this.activity = activity;
        this.mWebView = mWebView;
    }


    /**
     * 压缩图片
     *
     * @param srcPath
     */
    public static String compressImage(String srcPath, String quality) {
        // The target is 300 KB, so the loop below keeps compressing while the encoded bytes exceed
        // 300 * 1024 = 307200.
        int size = 300;//压缩到300KB 以下
        // The output goes to a "compress" folder in the app cache and keeps the source file's
        // name, so compressing two sources with the same name into this folder writes the same
        // output path.
        String outPath = new File(AppDistSPManager.getDefaultCxt().getCacheDir(), "compress" + File.separator + new File(srcPath).getName()).getPath();//根据路径获得file
        int jpegQuality = 100;//压缩倍数
        if (!TextUtils.isEmpty(quality)) {
            try {
                jpegQuality = Integer.parseInt(quality);
                // Small values are taken as a ten-step scale: "8" becomes 80 and "50" stays 50. A
                // value that fails to parse, for example "abc", falls back to 100. Because
                // uploadFile passes optString, a missing quality is an empty string and also keeps
                // 100.
                if (jpegQuality <= 10) {
                    jpegQuality = jpegQuality * 10;
                }
            } catch (Exception e) {
                jpegQuality = 100;
            }
        }
        //数组输出流 动态添加，
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A subsampled decode keeps memory bounded for large camera images; if decoding fails, the
        // original path is returned unchanged.
        Bitmap bitmap = getSmallBitmap(srcPath);
        if (bitmap == null) {
            return srcPath;
        }
        //压缩图片 将bitmap压缩后的图片保存到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
        //循环如果压缩后的图片依然大于size
        //继续压缩
        while (baos.toByteArray().length > size * 1024) {
            baos.reset();//清空
            //压缩jpegQuality%， 把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, (jpegQuality -= 10), baos);
        }
        File image = new File(outPath);//建立空图片文件
        try {
            if (!image.exists()) {//判断文件是否存在 不存在创建
                // mkdirs is needed the first time, because FileOutputStream cannot create the
                // missing "compress" parent folder.
                image.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(image);//建立文件输出流
            // The final quality from the loop is used again here, so the file written matches the
            // size the loop reached.
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fos);
            fos.close();//最后bitmap输出文件关闭流
        } catch (Exception e) {
            e.printStackTrace();
            // If writing fails, callers get the source path back and go on with the uncompressed
            // file.
            return srcPath;
        }
        return image.getPath();//返回image
    }


    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight
     * without allocating pixels, and the second decodes at the sample size computed for a
     * 1080x1920 box.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
// Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 1080, 1920);
// Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so the decoded image stays at
     * least about as large as the box on one side. For example, a 4000 wide by 3000 high photo
     * gives heightRatio round(3000/1920)=2 and widthRatio round(4000/1080)=4, so the sample size
     * is 2 and the decode is about 2000x1500. An image that fits inside the box keeps a sample
     * size of 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeigh) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeigh || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeigh);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 验证文件是否存在
     *
     * @param path
     * @return
     */
    private Boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Reads "mineType", "title", "url", "autoOpen" (default true) and "api-key" from the params.
     * It works out a file name and extension, then either downloads or, when the file is already
     * on disk, asks whether to download again.
     */
    @JavascriptInterface
    public void download(Object paramsObj, final CompletionHandler handler) throws JSONException {

        // Stays empty until the cancel branch adds "filePath"; the anonymous listener can capture
        // it because it is never reassigned.
        JsonObject result = createJsonObject();

        final JSONObject params = (JSONObject) paramsObj;

        String mineTypeFinal = "";
        if (params.has("mineType")) {
            mineTypeFinal = params.getString("mineType");
        }
        final String fileNameFinal;
        if (params.has("title")) {
            fileNameFinal = params.getString("title");
        } else {
            fileNameFinal = "";
        }
        if (params.has("url")) {
            final String urlFinal = params.getString("url");
            final Boolean autoOpenValue = params.has("autoOpen") ? Boolean.valueOf(params.getBoolean("autoOpen")) : Boolean.TRUE;
            String apiKeyFinal = "";
            if (params.has("api-key")) {
                apiKeyFinal = params.getString("api-key");
            }

            String fileName = fileNameFinal;
            // Without a title, the name comes from a blocking HTTP request in getFileName, which
            // can return null.
            if (StringUtils.isEmpty(fileName)) {
                fileName = getFileName(urlFinal, apiKeyFinal);
            }

            if (StringUtils.isEmpty(mineTypeFinal)) {
                if (!StringUtils.isEmpty(urlFinal)) {
                    try {
                        // When no type is given, the extension is taken from the URL first, then
                        // from the second dot-separated part of the name, so "report.pdf" gives
                        // "pdf".
                        mineTypeFinal = MimeTypeMap.getFileExtensionFromUrl(urlFinal);
                        if (StringUtils.isEmpty(mineTypeFinal)) {
                            if (!StringUtils.isEmpty(fileName) && fileName.contains(".") && fileName.split("\\.").length > 1) {
                                mineTypeFinal = fileName.split("\\.")[1];
                            }
                        }
                    } catch (Exception e) {
                        if (!StringUtils.isEmpty(fileName) && fileName.contains(".") && fileName.split("\\.").length > 1) {
                            mineTypeFinal = fileName.split("\\.")[1];
                        }
                    }
                } else {
                    if (!StringUtils.isEmpty(fileName) && fileName.contains(".") && fileName.split("\\.").length > 1) {
                        mineTypeFinal = fileName.split("\\.")[1];
                    }
                }
            }
            if (!StringUtils.isEmpty(mineTypeFinal)) {
                if (mineTypeFinal.contains("/")) {
                    mineTypeFinal = mineTypeFinal.substring(mineTypeFinal.lastIndexOf("/"), mineTypeFinal.length()).toLowerCase();
                }
            }
            // Rebuilds the name from its first dot-separated part and the derived extension, so
            // "report.pdf" with extension "pdf" stays "report.pdf".
            if (!StringUtils.isEmpty(fileName) && fileName.contains(".") && fileName.split("\\.").length > 1) {
                fileName = fileName.split("\\.")[0] + "." + mineTypeFinal;
            } else {
                if (!StringUtils.isEmpty(urlFinal) && fileName != null && fileName.contains("/") && fileName.split("/").length > 1) {
                    String[] names = urlFinal.split("/");
                    fileName = names[names.length - 1] + "." + mineTypeFinal;
                }
            }

            // For a last URL segment with at least three underscore parts whose third part holds a
            // dot, the name is reassembled and replaces whatever was derived above. For example,
            // ".../x_name_abc.pdf" splits into "x", "name" and "abc.pdf", giving "abc_name.pdf".
            if (urlFinal.contains("/") && urlFinal.contains(".")) {
                String filename = urlFinal.substring(urlFinal.lastIndexOf("/") + 1);
                if (filename.contains("_")) {
                    String[] fs = filename.split("_");
                    if (fs.length > 2 && fs[2].contains(".")) {
                        String end = fs[2];
                        String end1 = end.substring(0, end.lastIndexOf("."));
                        String end2 = end.substring(end.lastIndexOf("."));
                        fileName = end1 + "_" + fs[1] + end2;
                    }
                }

            }
            // Downloads always land in a folder named after the app under external storage, so the
            // same derived name maps to the same file across calls.
            final String filePath = Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppName() + "/" + fileName;
            // An existing file triggers a confirm dialog. Confirming downloads again over that
            // path, and cancelling reports the existing path to the page and tries to open it.
            if (isFileExist(filePath)) {
                final String efsApiKeyFinal = apiKeyFinal;
                final String fileNameFinal1 = fileName;
                // The captured copies above are needed because the listeners can only reference
                // effectively final locals, and apiKeyFinal and fileName are reassigned earlier.
                new AlertDialog.Builder(activity)
                        .setTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi27))
                        .setMessage(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi28))
                        .setPositiveButton(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.layout_alert_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                                    @Override
                                    public void permissionHasGranted(String permission) {
                                        // The download starts only after the storage permission is
                                        // granted; DownloadHelper receives the handler and
                                        // completes it.
                                        DownloadHelper.download(activity, urlFinal, fileNameFinal1, filePath, efsApiKeyFinal, autoOpenValue, handler);
                                    }
                                });
                            }
                        }).setNegativeButton(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.layout_alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(filePath);
                        result.addProperty("filePath",filePath);
                        // The page gets its answer before the viewer is launched, so a missing
                        // viewer app still leaves the JavaScript call completed.
                        handler.complete(result);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Uri data = FileProvider.getUriForFile(activity, CommonConstants.APPLICATION_ID + ".provider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(data, MIMETypeUtil.getMIMEType(file));
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // If no installed app handles the MIME type, a toast is shown
                                // instead of crashing.
                                ToastUtil.showCenterToast(R.string.progress_loading_result);
                                String exception = e.getMessage();
                            }
                        } else {// Android7.0之前 直接使用文件Uri
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // NEW_TASK is added on this older path only, while the newer path
                                // relies on the read-permission flag.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromFile(file);
                                intent.setDataAndType(uri, MIMETypeUtil.getMIMEType(file));
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.showCenterToast(R.string.progress_loading_result);
                                String exception = e.getMessage();
                            }
                        }
                    }
                }).show();

            } else {
                final String efsApiKeyFinal = apiKeyFinal;
                final String fileNameFinal1 = fileName;
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        DownloadHelper.download(activity, urlFinal, fileNameFinal1, filePath, efsApiKeyFinal, autoOpenValue, handler);
                    }
                });
            }
        } else {
            // Without "url" nothing is downloaded and the page gets an error result.
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror23)));
        }
    }


    /**
     * 请求文件地址，取最终地址的最后一段作为文件名
     *
     * @return
     */
    public String getFileName(String fileUrl, String api_key) {
        // Sends a blocking GET on the calling thread, with the current user's token, a JSON Accept
        // header and an optional apikey header, and takes the last path segment of the final URL.
        // OkHttp follows redirects, so response.request() holds the redirected URL, and a redirect
        // to ".../files/a.pdf" yields "a.pdf". It returns null for an empty URL or on IOException.
        // api_key must not be null, because isEmpty is called on it.
        String fileName = null;
        if (!TextUtils.isEmpty(fileUrl)) {
            Request.Builder requestBuilder = null;
            try {
                requestBuilder = new Request.Builder();
                requestBuilder.url(fileUrl);
                requestBuilder.addHeader("X-Access-Token", CurrentUser.getCurrentUser().getUserDetails().getToken());
                requestBuilder.addHeader("Accept", "application/json");
                requestBuilder.get();
                if (!api_key.isEmpty()) {
                    requestBuilder.addHeader("apikey", api_key);
                }
                Request request = requestBuilder.build();

                OkHttpClient client = new OkHttpClient();

                okhttp3.Response response = client.newCall(request).execute();
                HttpUrl httpUrl = response.request().url();
                if (httpUrl != null) {
                    fileName = httpUrl.toString();
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                }
                // Closing the response releases the connection; the body is never read, because
                // only the resolved URL matters here.
                response.close();
            } catch (IOException e) {

            }

        }
        return fileName;
    }


    /**
     * Needs "type" and "fileUrl" and takes an optional "quality". The value "efs" is the only
     * accepted type; any other type, or missing keys, returns the keyerror4 message.
     */
    @JavascriptInterface
    public void uploadFile(Object paramsObj, final CompletionHandler handler) throws JSONException {
        JSONObject params = (JSONObject) paramsObj;
        if (params.has("type") && params.has("fileUrl")) {
            String type = params.getString("type");
            String fileUrl = params.getString("fileUrl");
            String quality = params.optString("quality");
            File file;

            String[] names = fileUrl.split("/");
            if (names.length > 0) {
                TextUtils.isEmpty(names[names.length - 1]);
            }
            try {
                // The path arrives URL-encoded, so for example "%20" becomes a space. Without
                // UTF-8 support the raw string is used instead.
                file = new File(URLDecoder.decode(fileUrl, "UTF-8")); //解码
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                file = new File(fileUrl);
            }

            // A missing local file stops the call with an error before any compression or
            // permission request.
            if (!file.exists()) {
                handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror3)));
                return;
            }

            //指定应用按quality对图片进行压缩
            String packageName = AppDistSPManager.getDefaultCxt().getPackageName();

            // Compression runs only for two specific application package IDs; every other app
            // uploads the file as it is.
            if (packageName.equals("com.jaldevo.zqt.gov.baseapp.yxzfd.hajjwgzfd") || packageName.equals("com.jaldevo.zqt.gov.baseapp.yxzfd.hajjwgzfdtest")) {
                fileUrl = compressImage(file.getPath(), quality);
                file = new File(fileUrl);
            }

            if (!StringUtils.isEmpty(type) && type.equals("efs")) {
                final String fileUrlFinal = fileUrl;
                final File fileFinal = file;
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // fileUrlFinal points at the compressed copy when compression ran, so
                        // UploadHelper receives the path that matches fileFinal.
                        UploadHelper.upload(activity, fileUrlFinal, fileFinal, handler);
                    }
                });
            } else {
                handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror4)));
            }

        } else {
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror4)));
        }

    }

    /**
     * Needs "fileUrl", "destUrl" and "mineType". The optional "api-key" and the "params" object
     * are forwarded to UploadHelper together with the file.
     */
    @JavascriptInterface
    public void upload(Object paramsObj, final CompletionHandler handler) throws JSONException {
        JSONObject params = (JSONObject) paramsObj;
        if (params.has("fileUrl") && params.has("destUrl") && params.has("mineType")) {
            String fileUrl = params.getString("fileUrl");
            final String destUrlFinal = params.getString("destUrl");
            params.getString("mineType");
            String api_key = "";
            if (params.has("api-key")) {
                api_key = params.getString("api-key");
            }
            final String api_key_Final = api_key;
            Map<String, String> paramMap = new HashMap<>();
            // Each entry of "params" is turned into a string with optString, so nested objects or
            // numbers are sent as their text form.
            if (params.has("params")) {
                JSONObject reqParams = params.getJSONObject("params");
                Iterator<String> it = reqParams.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    paramMap.put(key, reqParams.optString(key));
                }
            }

            final File file;
            //去除路径中的双引号
            fileUrl = fileUrl.replace("\"", "");
            String[] names = fileUrl.split("/");
            if (names.length > 0) {
                TextUtils.isEmpty(names[names.length - 1]);
            }
            file = new File(fileUrl);

            if (!file.exists()) {
                handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror3)));
                return;
            }

            /**
             * 指定应用的图片进行90 压缩
             */
            String packageName = AppDistSPManager.getDefaultCxt().getPackageName();

            File fileFinal = file;
            // For two other package IDs the image is recompressed at quality 90. compressImage
            // returns the source path on failure, so fileFinal still points at a readable file.
            if (packageName.equals("com.jaldevo.zqt.gov.baseapp.hctywtest") || packageName.equals("com.jaldevo.zqt.gov.baseapp.hctyw")) {
                String newFileUrl = compressImage(fileUrl, "90");
                fileFinal = new File(newFileUrl);
            }

            final File fileFinal1 = fileFinal;
            PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    // The upload runs only after the storage permission is granted; UploadHelper
                    // completes the handler.
                    UploadHelper.upload(activity, destUrlFinal, api_key_Final, fileFinal1, paramMap, handler);
                }
            });
        } else {
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror25)));
        }
    }

    /**
     * Opens the full-screen viewer with "fileUrl" as the "url" extra; without that key nothing
     * happens.
     */
    @JavascriptInterface
    public void bigPhoto(Object paramsObj, final CompletionHandler handler) throws JSONException {
        createJsonObject();
        JSONObject params = (JSONObject) paramsObj;
        if(params.has("fileUrl")){
            activity.startActivity(new Intent(activity, BigPhotoActivity.class).putExtra("url", params.getString("fileUrl")));
        }
    }

    /**
     * Returns the base JSON at once, while printing is posted to the UI thread because WebView
     * methods must run there and bridged calls arrive on another thread.
     */
    @JavascriptInterface
    public String printPaper(Object paramsObj) {
        JsonObject result = createJsonObject();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                print();
            }
        });
        return result.toString();
    }

    // 打印当前WebView的内容
    private void print() {
        // Printing uses A4 paper, monochrome output and no margins; PrintManager then shows the
        // system print dialog for the WebView's current content.
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter("printDemo html");
        String jobName = "test Document";
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4) //设置打印标准
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME) //单色
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS) //设置边界
                .build();
        printManager.print(jobName, printAdapter, attributes);
    }
}
