/*
 * Exposes network calls to page scripts. downloadFile and request reply at once with the success
 * body plus the app version and name, while uploadFile checks its arguments and hands a local file
 * to UploadHelper. The upload runs in order: read "type" and "fileUrl", check that the file exists
 * on disk, require type "efs", request storage permission, then upload from the grant callback.
 * Each failure before the upload is reported through the same handler with the FAIL error body.
 */
package com.jaldevo.lib.container.x5jsapi;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.file.UploadHelper;
import com.google.gson.JsonObject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*
网络请求
 */
public class NetworkJsApi extends JsApi {
    public NetworkJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void downloadFile(Object data, CompletionHandler completionHandler) {
        // The argument is not read; the reply fields match those of the storage info calls.
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        jsonObject.addProperty("name", AppUtils.getAppName());
        Log.i("Taro.setStorageSync", jsonObject.toString());
        completionHandler.complete(jsonObject);
    }

    @JavascriptInterface
    public void request(Object data, CompletionHandler completionHandler) {
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        jsonObject.addProperty("name", AppUtils.getAppName());
        Log.i("Taro.setStorageSync", jsonObject.toString());
        completionHandler.complete(jsonObject);

    }


    @JavascriptInterface
    public void uploadFile(Object obj, final CompletionHandler completionHandlerFinal) throws JSONException {
        JSONObject jsonData = (JSONObject) obj;
        // Both fields must be present; if either is missing the call gets keyerror4 without
        // touching the file system.
        if (jsonData.has("type") && jsonData.has("fileUrl")) {
            //取出type
            String type = jsonData.getString("type");
            final String finalFileUrl = jsonData.getString("fileUrl");
            String fileName = "";
            // Takes the segment after the last slash, e.g. "/sdcard/a/b.jpg" gives "b.jpg"; split
            // drops trailing empty strings, so "/sdcard/a/" gives "a".
            String[] fileUrlSlashSplit = finalFileUrl.split("/");
            if (fileUrlSlashSplit.length > 0) {
                fileName = fileUrlSlashSplit[fileUrlSlashSplit.length - 1];
            }
            if (!TextUtils.isEmpty(fileName)) {

            }
            // fileUrl is used as a local path; a path with no file behind it ends the call with
            // the keyerror3 error.
            final File fileFinal = new File(finalFileUrl);
            if (!fileFinal.exists()) {
                JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror3));
                completionHandlerFinal.complete(error);
                return;
            }
            // Only the exact, case-sensitive type "efs" goes on; any other value, e.g. "EFS" or an
            // empty string, gets an "unsupported type" error naming it.
            if (!StringUtils.isEmpty(type) && type.equals("efs")) {
                //申请权限
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {

                        UploadHelper.upload(activity, finalFileUrl, fileFinal, completionHandlerFinal);
                    }
                });

            } else {
                JsonObject error = createErrorJsonObject("unsupported type: " + type);
                completionHandlerFinal.complete(error);
            }
        } else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror4));
            completionHandlerFinal.complete(error);
        }
    }

}
