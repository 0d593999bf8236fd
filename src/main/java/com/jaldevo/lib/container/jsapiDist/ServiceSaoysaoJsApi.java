/*
 * Gives web pages two JavaScript-callable entry points: one photographs a card with the camera,
 * the other opens a QR-code scanning screen. Both store the page's callback in
 * activity.commonCompletionHandler and then launch their screen on the UI thread. Neither
 * completes the handler itself. The captured photo or scanned result returns to the activity under
 * request code 1 or 333.
 */
package com.jaldevo.lib.container.jsapiDist;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.framework.ScanActivity;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;

public class ServiceSaoysaoJsApi extends JsApi {

    public ServiceSaoysaoJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Open the camera to take a photo of a card
     *
     * @param obj
     * @param completionHandler
     */
    @JavascriptInterface
    public void scanCard(Object obj, CompletionHandler completionHandler) {
        // The handler is stored before posting to the UI thread, so it is in place by the time the
        // camera result can return.
        activity.commonCompletionHandler = completionHandler;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Storage permission is checked first and camera permission second. The camera
                // opens only when both are granted, and no denial listener is passed here.
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        PermissionMgr.checkCameraPermission(activity, new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                // forResultActivity(1) returns the captured image to the activity
                                // under request code 1.
                                PictureSelector.create(activity)
                                        .openCamera(SelectMimeType.ofImage())
                                        .forResultActivity(1);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Open QR code reading interface
     *
     * @param jsonArg
     * @param commonCompletionHandler
     */
    @JavascriptInterface
    public void scanEWM(Object jsonArg,
                        CompletionHandler commonCompletionHandler) {
        activity.commonCompletionHandler = commonCompletionHandler;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ScanActivity is started for a result under request code 333, which the activity
                // receives when scanning ends.
                activity.startActivityForResult(new Intent(activity, ScanActivity.class), 333);
            }
        });
    }
}
