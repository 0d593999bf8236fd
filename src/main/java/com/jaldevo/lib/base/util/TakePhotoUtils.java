/*
 * Starts a PictureSelector image picker, from the gallery or the camera, only after PermissionMgr
 * reports the permission as granted. On grant, the builder is configured and launched with
 * reqCode, so the result comes back to the calling activity under that code. When cut is true, an
 * ImageFileCropEngine is also attached. On denial, each non-null ValueCallback is answered with
 * null, so a caller waiting on either one still gets a reply without a selection.
 */
package com.jaldevo.lib.base.util;

import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

import com.jaldevo.lib.base.R;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;

public class TakePhotoUtils {
    /**
     * Opens the gallery for images only, with the camera tile hidden, at least one and at most max
     * picks, and four thumbnails per row. The caller should pass max of 1 or more, since the
     * minimum is fixed at 1.
     */
    public static void getAlbum(FragmentActivity activity, int max, int reqCode, boolean gif,
                                   boolean cut, ValueCallback<Uri[]> mUploadCallbackAboveL, ValueCallback<Uri> mUploadCallbackBelow) {
        PermissionMgr.reqPermission(activity,
                activity.getResources().getString(R.string.forPermission_tips), "", new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // Both chains set the same picker options. The only difference is that the
                        // cut branch adds the crop engine.
                        if (!cut) {
                            PictureSelector.create(activity).openGallery(SelectMimeType.ofImage())
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .isDisplayCamera(false)
                                    .setMaxSelectNum(max)
                                    .setMinSelectNum(1)
                                    .setImageSpanCount(4)
                                    .forResult(reqCode);
                        } else {
                            PictureSelector.create(activity)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .setMaxSelectNum(max)
                                    .setMinSelectNum(1)
                                    .setImageSpanCount(4)
                                    .isDisplayCamera(false)
                                    .setCropEngine(new ImageFileCropEngine())
                                    .forResult(reqCode);
                        }

                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permission, String mustPermission, String permissionInfo) {
                        // Either callback, or both, may be non-null, and each one present is
                        // called with null. A caller that passes neither gets no signal that
                        // permission was denied.
                        if (mUploadCallbackAboveL != null) {
                            mUploadCallbackAboveL.onReceiveValue(null);
                        }
                        if (mUploadCallbackBelow != null) {
                            mUploadCallbackBelow.onReceiveValue(null);
                        }
                    }
                }, true, "3");
    }

    /**
     * Camera counterpart of getAlbum. It opens the camera, with cropping when cut is true,
     * and delivers through forResultActivity(reqCode).
     */
    public static void getCarema(FragmentActivity activity, int reqCode, boolean gif,
                                   boolean cut, ValueCallback<Uri[]> mUploadCallbackAboveL, ValueCallback<Uri> mUploadCallbackBelow) {
        PermissionMgr.reqPermission(activity,
                activity.getResources().getString(R.string.forPermission_tips), "", new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // Only the cut case attaches ImageFileCropEngine to the camera builder.
                        // Otherwise the camera is opened with no further options.
                        if (cut) {
                            PictureSelector.create(activity).openCamera(SelectMimeType.ofImage())
                                    .setCropEngine(new ImageFileCropEngine())
                                    .forResultActivity(reqCode);
                        } else {
                            PictureSelector.create(activity).openCamera(SelectMimeType.ofImage())
                                    .forResultActivity(reqCode);
                        }
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permission, String mustPermission, String permissionInfo) {
                        // Denial is handled exactly as in getAlbum: each non-null callback
                        // receives null.
                        if (mUploadCallbackAboveL != null) {
                            mUploadCallbackAboveL.onReceiveValue(null);
                        }
                        if (mUploadCallbackBelow != null) {
                            mUploadCallbackBelow.onReceiveValue(null);
                        }
                    }
                }, true, "2");
    }
}
