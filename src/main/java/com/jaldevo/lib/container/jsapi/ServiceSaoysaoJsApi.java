/*
 * Exposes two page calls that open native capture screens: a code scanner and a camera for card
 * images. Each one stores its handler on the container activity and returns without completing it,
 * then switches to the UI thread to start the screen.
 */
package com.jaldevo.lib.container.jsapi;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.framework.ScanActivity;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;

/**
 * @Description: 扫一扫功能类
 */
public class ServiceSaoysaoJsApi extends JsApi {
    public ServiceSaoysaoJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * The launch is posted with runOnUiThread because JavascriptInterface calls arrive on a
     * WebView background thread, not the UI thread. ScanActivity is started for result with
     * request code 333.
     */
    @JavascriptInterface
    public void scanEWM(Object obj, final CompletionHandler commonCompletionHandler) {
        activity.commonCompletionHandler = commonCompletionHandler;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent =  new Intent(activity, ScanActivity.class);
                activity.startActivityForResult(intent, 333);
            }
        });

    }

    /**
     * Storage permission is checked first, and the camera check runs only inside its grant
     * callback, so the camera opens only when both are granted. The image capture is requested
     * with code 1.
     */
    @JavascriptInterface
    public void scanCard(Object obj, final CompletionHandler commonCompletionHandler) {
        activity.commonCompletionHandler = commonCompletionHandler;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        PermissionMgr.checkCameraPermission(activity, new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                // 进入相机 以下是例子 不需要的api可以不写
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
}
