/*
 * Downloads a file over HTTP into a folder named after the app on external storage, with a
 * horizontal progress dialog shown during the transfer. Both download overloads take the same
 * path. Each builds the dialog, registers a progress handler with ProgressHelper, builds an OkHttp
 * client through ProgressHelper.addProgress, sends a GET carrying the current user's access token,
 * then streams the body to disk on OkHttp's callback thread. The first overload reports a JSON
 * result to a CompletionHandler and can open the saved file. The second reports through a
 * DownloadListener. resolveInside keeps the saved file inside the target folder.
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

import com.blankj.utilcode.util.AppUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.progress.DownloadProgressHandler;
import com.jaldevo.lib.base.service.web.progress.ProgressHelper;
import com.jaldevo.lib.base.user.CurrentUser;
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

public class DownloadTaroHelper {
    /**
     * Connect and read limits in seconds. In each builder chain the later connectTimeout call
     * replaces the literal 10 given just before it, so the connect limit ends up at this value.
     */
    private static long SERVICE_CONNECT_TIMEOUT = 10L;
    private static long SERVICE_READ_TIMEOUT = 20L;
    /**
     * Overwritten by every call of the first download overload and shared by all calls. Its null
     * check decides whether a result is reported, but the result itself goes to the
     * completionHandler captured by that call.
     */
    private static  CompletionHandler mHandler;

    /**
     * Callbacks for the second download overload. They are invoked from OkHttp's callback thread,
     * not the UI thread, so implementations must post any UI work themselves.
     */
    public interface DownloadListener {

        void onDownloadSuccess(String message);

        void onDownloading(int progress);

        void onDownloadFailed(String message);

    }

    /**
     * Folder name under the external storage root. It is read once, from the app's display name,
     * when the class is loaded, and both overloads write into that same folder.
     */
    private static String apkDirName = AppUtils.getAppName();

    /**
     * Saves url to external storage/app name/fileName. apikey must be non-null because isEmpty is
     * called on it; an empty value only omits the apikey header. On success the handler gets
     * statusCode, errMsg and filePath. filePath echoes the caller's localFilePath, not the path
     * actually written.
     */
    public static void download(final Activity activity, String url, final String fileName, final String localFilePath, String apikey, final boolean autoOpen, final CompletionHandler completionHandler){
        mHandler = completionHandler;

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.progress_loading_title);
        progressDialog.setMessage(activity.getResources().getString(R.string.progress_loading_content));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Registered before the client is built. The percentage is computed in long arithmetic
        // before the cast, so large files don't overflow int. Example: 512 of 2048 bytes gives
        // 512*100/2048 = 25. The zero check skips the division when the reported length is 0.
        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {

            @Override
            protected void onProgress(long bytesWritten, long contentLength, boolean done) {
                if (contentLength != 0) {
                    int progress = (int) (bytesWritten * 100 / contentLength);
                    progressDialog.setProgress(progress);
                }
                if (done) {
                    progressDialog.dismiss();
                }
            }
        });

        OkHttpClient client = null;
        new OkHttpClient();

        // retryOnConnectionFailure lets OkHttp retry silently on some connection failures before
        // onFailure is reached.
        client = ProgressHelper.addProgress(client).connectTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(SERVICE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SERVICE_READ_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        final Request.Builder builder = new Request.Builder();


        //添加请求头
        builder.addHeader("X-Access-Token", CurrentUser.getCurrentUser().getUserDetails().getToken());

        builder.url(url);

        builder.addHeader("Accept", "application/json");

        builder.get();

        if (!apikey.isEmpty()) {
            builder.addHeader("apikey", apikey);
        }

        Request request = builder.build();

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which is why
        // dialog and toast work is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // A result is sent only while the static mHandler is non-null. It carries the FAIL
                // code, a localized download error and the requested localFilePath.
                if (mHandler != null) {
                    JsonObject returnResult = new JsonObject();
                    returnResult.addProperty("statusCode", String.valueOf(JsonCode.FAIL.getCode()));
                    returnResult.addProperty("errMsg", activity.getResources().getString(R.string.download_file_error));
                    returnResult.addProperty("filePath", localFilePath);
                    completionHandler.complete(returnResult);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // A non-2xx status becomes an IOException so it takes the same path as a
                    // network error. The catch below calls onFailure, which dismisses the dialog
                    // and reports FAIL.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    // SD卡的目录
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + apkDirName);
                    // mkdirs also creates missing parent folders. Its result is not checked, so a
                    // failure only surfaces when the FileOutputStream is opened, as an
                    // IOException.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Names such as ../x that would land outside the folder make resolveInside
                    // throw. That happens before anything is written, and the failure path is
                    // taken.
                    final File saveFile = resolveInside(file, fileName);
                    fos = new FileOutputStream(saveFile);
                    BufferedInputStream bis = new BufferedInputStream(is);

                    // Copies in 1024-byte chunks and flushes after each one. read returns -1 only
                    // at end of stream.
                    byte[] buffer = new byte[1024];
                    int ch = 0;
                    while ((ch = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, ch);
                        fos.flush();
                    }
                    // The streams are closed before success is reported, so the file is complete
                    // by the time the handler or a viewer app reads it.
                    fos.close();
                    bis.close();
                    is.close();
                    // Same reporting gate as on failure, now with the SUCCESS code and name.
                    if (mHandler != null) {
                        JsonObject returnResult = new JsonObject();
                        returnResult.addProperty("statusCode", String.valueOf(JsonCode.SUCCESS.getCode()));
                        returnResult.addProperty("errMsg", String.valueOf(JsonCode.SUCCESS.getName()));
                        returnResult.addProperty("filePath", localFilePath);
                        completionHandler.complete(returnResult);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showCenterToast(R.string.download_suc);
                        }
                    });
                    if (autoOpen) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Uri contentUri = FileProvider.getUriForFile(activity, CommonConstants.APPLICATION_ID + ".provider", saveFile);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(contentUri, MIMETypeUtil.getMIMEType(saveFile));
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                ToastUtil.showCenterToast(R.string.progress_loading_result);
                                anfe.getMessage();
                            }
                        } else {
                            // Before N a plain file URI can be passed to the viewer directly.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                final Uri saveUri = Uri.fromFile(saveFile);
                                intent.setDataAndType(saveUri, MIMETypeUtil.getMIMEType(saveFile));
                                intent.setData(saveUri);
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                ToastUtil.showCenterToast(R.string.progress_loading_result);
                                anfe.getMessage();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                } finally {
                    response.close();
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        });
    }

    /**
     * 下载文件
     */
    public static void download(final Activity activity, String url, final String fileName, final DownloadListener listener) {

        // Same request as the first overload, but without the apikey header and without a response
        // status check, so whatever body arrives is saved. Success and failure go to listener, and
        // no CompletionHandler is involved.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.progress_loading_title);
        progressDialog.setMessage(activity.getResources().getString(R.string.progress_loading_content));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {

            @Override
            protected void onProgress(long bytesWritten, long contentLength, boolean done) {
                // Same percentage rule as the first overload, e.g. 300 of 1200 bytes gives 25.
                if (contentLength != 0) {
                    int progress = (int) (bytesWritten * 100 / contentLength);
                    progressDialog.setProgress(progress);
                }
                if (done) {
                    progressDialog.dismiss();
                }
            }
        });

        OkHttpClient client = null;
        new OkHttpClient();

        client = ProgressHelper.addProgress(client).connectTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(SERVICE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SERVICE_READ_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        final Request.Builder builder = new Request.Builder();


        //添加请求头
        builder.addHeader("X-Access-Token", CurrentUser.getCurrentUser().getUserDetails().getToken());

        builder.url(url);

        builder.addHeader("Accept", "application/json");

        builder.get();

        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // The listener gets the exception text on the worker thread, after the dismissal
                // has been posted.
                listener.onDownloadFailed(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // SD卡的目录
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + apkDirName);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File saveFile = resolveInside(file, fileName);
                    fos = new FileOutputStream(saveFile);
                    BufferedInputStream bis = new BufferedInputStream(is);

                    byte[] buffer = new byte[1024];
                    int ch = 0;
                    while ((ch = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, ch);
                        fos.flush();
                    }
                    fos.close();
                    bis.close();
                    is.close();
                    // The written file is passed to FileUtils.saveImage before the success
                    // callback fires. An IOException there is reported as a failure instead.
                    FileUtils.saveImage(activity, saveFile);
                    listener.onDownloadSuccess(activity.getResources().getString(R.string.download_file_suc));
                } catch (IOException e) {
                    listener.onDownloadFailed(e.toString());
                    e.printStackTrace();
                } finally {
                    // Releases the connection on every path. fos is null if opening the file or
                    // resolving its name failed.
                    response.close();
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        });
    }

    /**
     * Builds dir/name and accepts it only if its canonical path lies strictly below dir's
     * canonical path. Example: dir /sdcard/App with name ../x.apk resolves to /sdcard/x.apk, which
     * does not start with /sdcard/App/, so it throws. Appending the separator also rejects
     * ../AppOld/f, whose path starts with /sdcard/App but not /sdcard/App/.
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String base = dir.getCanonicalPath();
        if (!target.getCanonicalPath().startsWith(base + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }
}
