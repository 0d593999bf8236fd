/*
 * Streams an authenticated OkHttp GET into a file while a non-cancelable progress dialog shows the
 * percentage, then passes the saved file to FileUtils. The first download overload saves into a
 * folder named after the app and reports statusCode, errMsg and filePath to a completion handler;
 * it can also open the file in another app. The second overload saves into screenShot and reports
 * a message to a DownloadListener. On versions above Q both write under the app's own external
 * files directory, otherwise under the shared storage root. Both confine the name with
 * resolveInside, and their callbacks run on an OkHttp worker thread.
 */
package com.jaldevo.lib.container.file;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.progress.DownloadProgressHandler;
import com.jaldevo.lib.base.service.web.progress.ProgressHelper;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.util.AppDistUtils;
import com.jaldevo.lib.base.util.MIMETypeUtil;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.jsapi.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.FileUtils;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTaroDistHelper {

    /**
     * Folder name used by the first overload, read once from AppDistUtils when the class loads.
     */
    private static String apkDirName = AppDistUtils.getAppName();
    /**
     * Shared by every call and overwritten by each one; both result paths test it for null and
     * then call the handler passed to their own call.
     */
    private static CompletionHandler mHandler;

    /**
     * Timeouts in seconds, used by both overloads when building their clients.
     */
    private static long SERVICE_CONNECT_TIMEOUT = 10;
    private static long SERVICE_READ_TIMEOUT = 20;

    /**
     * apikey must not be null, and an empty value sends no apikey header. fileName is used exactly
     * as given. localFilePath is returned as filePath only when the download fails. The token
     * header comes from CurrentUserDist at call time.
     */
    public static void download(final Activity activity, String url, final String fileName,
                                final String localFilePath, final String apikey, final boolean autoOpen,
                                final CompletionHandler completionHandler) {
        mHandler = completionHandler;

        // Created and shown on the caller's thread, so this should run on the main thread. The
        // user cannot cancel it; it closes when the progress callback reports done, or on failure.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.progress_loading_title);
        dialog.setMessage(activity.getResources().getString(R.string.progress_loading_content));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();

        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {
            @Override
            protected void onProgress(long bytesRead, long contentLength, boolean done) {
                // Zero length is skipped to avoid dividing by zero. For example, 300 of 1200 bytes
                // gives 300*100/1200 = 25, computed in long before the cast to int.
                if (contentLength != 0) {
                    int progress = (int) ((bytesRead * 100) / contentLength);
                    dialog.setProgress(progress);
                }
                if (done) {
                    // Download complete
                    dialog.dismiss();
                }
            }
        });


        OkHttpClient client = new OkHttpClient();
        // Replaces the plain client with one built from ProgressHelper.addProgress(null), which
        // goes together with the handler registered above. Retry is enabled on connection failure.
        client = ProgressHelper.addProgress(null)
                .connectTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(SERVICE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SERVICE_READ_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        Request.Builder request = new Request.Builder();
        request.addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken());
        request.url(url);
        request.addHeader("Accept", "application/json");
        request.get();
        if (!apikey.isEmpty()){
            request.addHeader("apikey", apikey);
        }
        Call call = client.newCall(request.build());
        // Both callbacks below run on an OkHttp worker thread after enqueue returns.
        call.enqueue(new Callback() {
                         @Override
                         public void onFailure(Call call, IOException e) {
                             // Reached for network errors and, through the catch below, for any
                             // IOException in onResponse. The result uses FAIL, the
                             // download_file_error text and the caller's localFilePath, not a
                             // saved path.
                             dialog.dismiss();
                             if (mHandler != null) {
                                 JsonObject params = new JsonObject();
                                 params.addProperty("statusCode", String.valueOf(JsonCode.FAIL.getCode()));
                                 params.addProperty("errMsg", activity.getResources().getString(R.string.download_file_error));
                                 params.addProperty("filePath", localFilePath);
                                 completionHandler.complete(params);
                             }
                         }

                         @Override
                         public void onResponse(Call call, Response response) throws IOException {
                             //存储卡下载处理返回
                             try {
                                 // A non-2xx status is turned into an IOException so it follows
                                 // the same failure route as disk errors; for a 404 the message is
                                 // HTTP 404.
                                 if (!response.isSuccessful()) {
                                     throw new IOException("HTTP " + response.code());
                                 }
                                 InputStream inputStream = response.body().byteStream();
                                 File file = null;
                                 // Above Q (Android 11 and later) the file goes under the app's
                                 // own external files directory, which needs no storage
                                 // permission. Earlier versions write under the shared storage
                                 // root.
                                 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                     file = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/"
                                             + apkDirName );
                                 } else {
                                     file = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                                             + apkDirName );
                                 }
                                 if (!file.exists()) {
                                     file.mkdirs();
                                 }
                                 // A name that resolves outside the folder throws IOException
                                 // here, before the output file is created.
                                 File saveFile = resolveInside(file, fileName);
                                 FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                                 BufferedInputStream in = new BufferedInputStream(inputStream);
                                 try {
                                     byte[] buffer = new byte[1024];
                                     int len1;
                                     // Copies 1 KB at a time until read returns -1, flushing each
                                     // chunk. A file with the same name is overwritten.
                                     while ((len1 = in.read(buffer)) != -1) {
                                         fileOutputStream.write(buffer, 0, len1);
                                         fileOutputStream.flush();
                                     }
                                 } finally {
                                     fileOutputStream.close();
                                     in.close();
                                     inputStream.close();
                                 }
                                 // Runs only after the streams are closed, so FileUtils sees the
                                 // complete file. It gets a path on Android 11 and later and a
                                 // File before that.
                                 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                    FileUtils.saveImgFileToAlbum(activity, saveFile.getPath());
                                 } else {
                                     FileUtils.saveImage(activity, saveFile);
                                 }
                                 // Success uses the same keys as failure, with SUCCESS and the
                                 // saved path, so callers can read statusCode on either outcome.
                                 if (mHandler != null) {
                                     JsonObject params = new JsonObject();
                                     params.addProperty("statusCode", String.valueOf(JsonCode.SUCCESS.getCode()));
                                     params.addProperty("errMsg", String.valueOf(JsonCode.SUCCESS.getName()));
                                     params.addProperty("filePath", saveFile.getPath());
                                     completionHandler.complete(params);
                                 }

                                 activity.runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         ToastUtil.showCenterToast(R.string.download_suc);
                                     }
                                 });
                                 // Opening follows the same split as the other helper: a
                                 // FileProvider content Uri with a read grant from N on, and a
                                 // file Uri before. If no app handles the type, nothing is shown.
                                 if (autoOpen) {
                                     //下载完成后，自动打开
                                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                         try {
                                             //判断是否是AndroidN以及更高的版本
                                             Uri contentUri = FileProvider.getUriForFile(activity, CommonConstants.APPLICATION_ID + ".provider", saveFile);
                                             Intent intent = new Intent(Intent.ACTION_VIEW);
                                             intent.addCategory(Intent.CATEGORY_DEFAULT);
                                             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                             String type = MIMETypeUtil.getMIMEType(saveFile);
                                             intent.setDataAndType(contentUri, type);
                                             activity.startActivity(intent);
                                         } catch (ActivityNotFoundException e) {
                                             e.getMessage();
                                         }
                                     } else {
                                         try {
                                             //android 6 文件open
                                             Intent intent = new Intent(Intent.ACTION_VIEW);
                                             intent.addCategory(Intent.CATEGORY_DEFAULT);
                                             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                             Uri uri = Uri.fromFile(saveFile);
                                             String type = MIMETypeUtil.getMIMEType(saveFile);
                                             intent.setDataAndType(uri, type);
                                             activity.startActivity(intent);
                                         } catch (ActivityNotFoundException e) {
                                             e.getMessage();
                                         }
                                     }
                                 }
                             } catch (IOException e) {
                                 e.printStackTrace();
                                 onFailure(call, e);
                             } finally {
                                 // Closes the response on every path, success included, which
                                 // releases the connection.
                                 response.close();
                             }
                         }
                     }
        );
    }


    /**
     * Variant without apikey or auto-open that saves into the fixed screenShot folder and reports
     * through listener, which must not be null.
     */
    public static void download(final Activity activity, String url, final String fileName, DownloadListener listener) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.progress_loading_title);
        dialog.setMessage(activity.getResources().getString(R.string.progress_loading_content));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();

        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {
            @Override
            protected void onProgress(long bytesRead, long contentLength, boolean done) {
                if (contentLength != 0) {
                    int progress = (int) ((bytesRead * 100) / contentLength);
                    dialog.setProgress(progress);
                }
                if (done) {
                    // Download complete
                    dialog.dismiss();
                }
            }
        });


        OkHttpClient client = new OkHttpClient();
        client = ProgressHelper.addProgress(null)
                .connectTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(SERVICE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SERVICE_READ_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        Request.Builder request = new Request.Builder();
        request.addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken());
        request.url(url);
        request.addHeader("Accept", "application/json");
        request.get();
        Call call = client.newCall(request.build());
        call.enqueue(new Callback() {
                         @Override
                          public void onFailure(Call call, IOException e) {
                             dialog.dismiss();
                             // Receives e.toString(); for a 404 that is java.io.IOException: HTTP
                             // 404.
                             listener.onDownloadFailed(e.toString());
                         }

                         @Override
                         public void onResponse(Call call, Response response) throws IOException {
                             try {
                                 if (!response.isSuccessful()) {
                                     throw new IOException("HTTP " + response.code());
                                 }
                                 InputStream inputStream = response.body().byteStream();
                                 File file = null;
                                 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                     // The version split matches the first overload, but the
                                     // folder is screenShot rather than the app name.
                                     file = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/"
                                             + "screenShot/");
                                 } else {
                                     file = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                                             + "screenShot/" );
                                 }
                                 if (!file.exists()) {
                                     file.mkdirs();
                                 }
                                 // Same confinement rule, applied inside screenShot.
                                 File saveFile = resolveInside(file, fileName);
                                 FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                                 BufferedInputStream in = new BufferedInputStream(inputStream);
                                 try {
                                     byte[] buffer = new byte[1024];
                                     int len1;
                                     while ((len1 = in.read(buffer)) != -1) {
                                         fileOutputStream.write(buffer, 0, len1);
                                         fileOutputStream.flush();
                                     }
                                 } finally {
                                     fileOutputStream.close();
                                     in.close();
                                     inputStream.close();
                                 }
                                 // FileUtils receives the closed, complete file before the
                                 // listener hears about success.
                                 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                     FileUtils.saveImgFileToAlbum(activity, saveFile.getPath());
                                 } else {
                                     FileUtils.saveImage(activity, saveFile);
                                 }
                                 // The listener gets the download_file_suc text, not the saved
                                 // path.
                                 listener.onDownloadSuccess(activity.getResources().getString(R.string.download_file_suc));
                             } catch (IOException e) {
                                 e.printStackTrace();
                                 onFailure(call, e);
                             } finally {
                                 // Runs on both the success and the failure path.
                                 response.close();
                             }
                         }
                     }
        );
    }

    /**
     * Builds dir/name and throws IOException unless the canonical result lies inside dir's
     * canonical path plus a separator. A nested name such as sub/x.png passes, but a/../../b
     * resolves above dir and is rejected.
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * 回调监听
     */
    public interface DownloadListener {
        /**
         * Called once, with the download_file_suc text, after the file is written and passed to
         * FileUtils.
         */
        void onDownloadSuccess(String message);
        void onDownloading(int progress);
        /**
         * Called with the exception text for network errors, non-2xx statuses, rejected names and
         * write errors.
         */
        void onDownloadFailed(String message);
    }
}
