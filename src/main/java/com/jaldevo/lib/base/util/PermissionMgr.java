/*
 * Turns each public request into a list of Android permission names and passes it to request. That
 * method checks what is still missing and asks the user, through RxPermissions, only for those
 * permissions. The plain calls go through single and report the joined permission names. The H5
 * calls go through reqCodes, which maps codes to permissions and display names and reports the
 * codes. Either path may first pass through explainThenRequest, whose dialog must be confirmed
 * before the system prompt appears; the outcome comes back through ResultCallback and is turned
 * into the matching listener call.
 */
package com.jaldevo.lib.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jaldevo.lib.base.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.functions.Consumer;

/**
 * Runtime permission requests on an activity's main thread: permissions already granted are
 * answered at once, the others are asked for through RxPermissions and the grant or denied
 * listener gets the answer.
 * <p>
 * The H5 side names permission groups by code: "1" location, "2" camera, "3" photos and files
 * (read), "4" storage (write), "5" phone calls, "6" microphone, "7" SMS.
 */
public class PermissionMgr {

    /**
     * Receives a comma-joined list of everything that was asked for: Android permission names from
     * single and the content overload of reqPermission, and the joined codes from the code
     * overloads.
     */
    public interface PermissionGrantListener {
        void permissionHasGranted(String permission);
    }

    /**
     * Receives only the permissions that are still denied at the end, comma-joined.
     */
    public interface PermissionDeniedListener {
        void permissionHasDenied(String permission);
    }

    public interface MultiPermissionDeniedListener {
        /**
         * @param permission     the denial message to show, e.g. "请开启相机权限"
         * @param mustPermission the denied Android permission names, comma separated
         * @param permissionInfo the permission code(s) that were asked for
         */
        void permissionHasDenied(String permission, String mustPermission, String permissionInfo);
    }

    /** Outcome of one request. */
    private interface ResultCallback {
        void onGranted();

        /**
         * denied holds the Android permission names that are not granted at that point.
         */
        void onDenied(List<String> denied);
    }

    public static void checkSDcardPermission(FragmentActivity activity, PermissionGrantListener grantListener) {
        checkSDcardPermission(activity, grantListener, null);
    }

    /**
     * Storage access for reading and writing shared files. From Android 11 on no permission is
     * asked for (scoped storage), so it is granted at once.
     */
    public static void checkSDcardPermission(FragmentActivity activity, PermissionGrantListener grantListener,
                                             PermissionDeniedListener deniedListener) {
        // On Android 11 and later the array is empty, so request finds nothing missing and grants
        // at once.
        single(activity, writeStoragePermissions(), grantListener, deniedListener);
    }

    /**
     * Phone state, which the device id for the update checks is tied to.
     */
    public static void askAppID(Context context, PermissionGrantListener grantListener,
                                PermissionDeniedListener deniedListener) {
        // Takes a plain Context; when it is not an Activity, request only checks the current grant
        // state and never shows the system prompt.
        single(context, new String[]{Manifest.permission.READ_PHONE_STATE}, grantListener, deniedListener);
    }

    public static void reqLocationPermission(FragmentActivity activity, PermissionGrantListener grantListener) {
        single(activity, locationPermissions(), grantListener, null);
    }

    public static void checkLocationPermission(FragmentActivity activity, PermissionGrantListener grantListener) {
        checkLocationPermission(activity, grantListener, null, false);
    }

    /**
     * @param showTip when true a denial also shows a toast asking to turn location on
     */
    public static void checkLocationPermission(final FragmentActivity activity, PermissionGrantListener grantListener,
                                               final PermissionDeniedListener deniedListener, final boolean showTip) {
        // The wrapper shows the optional toast first and then forwards, so the caller's listener
        // runs after the toast is posted.
        single(activity, locationPermissions(), grantListener, new PermissionDeniedListener() {
            @Override
            public void permissionHasDenied(String permission) {
                if (showTip) {
                    ToastUtil.showCenterToast(deniedMessage(activity, activity.getString(R.string.forPermission_LOCATION)));
                }
                if (deniedListener != null) {
                    deniedListener.permissionHasDenied(permission);
                }
            }
        });
    }

    public static void checkCameraPermission(FragmentActivity activity, PermissionGrantListener grantListener) {
        // Like the phone-call and SMS checks below, this passes no denial listener, so a refusal
        // reaches no caller.
        single(activity, new String[]{Manifest.permission.CAMERA}, grantListener, null);
    }

    public static void checkCallPhonePermission(FragmentActivity activity, PermissionGrantListener grantListener) {
        single(activity, new String[]{Manifest.permission.CALL_PHONE}, grantListener, null);
    }

    public static void checkSMSPermission(FragmentActivity activity, PermissionGrantListener grantListener) {
        single(activity, new String[]{Manifest.permission.SEND_SMS}, grantListener, null);
    }

    /**
     * Asks for the given Android permissions; a non-empty content is shown in a dialog first.
     */
    public static void reqPermission(final FragmentActivity activity, String content,
                                     final PermissionGrantListener grantListener,
                                     final PermissionDeniedListener deniedListener, final String[] permissions) {
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onGranted() {
                if (grantListener != null) {
                    // Reports every requested permission, not only the ones that had to be asked
                    // for.
                    grantListener.permissionHasGranted(TextUtils.join(",", permissions));
                }
            }

            @Override
            public void onDenied(List<String> denied) {
                if (deniedListener != null) {
                    deniedListener.permissionHasDenied(TextUtils.join(",", denied));
                }
            }
        };
        // The dialog is skipped when there is no text or when nothing is missing, so a user who
        // has already granted everything never sees an explanation.
        if (TextUtils.isEmpty(content) || allGranted(activity, permissions)) {
            request(activity, permissions, callback);
        } else {
            explainThenRequest(activity, null, content, permissions, callback);
        }
    }

    /**
     * Asks for the permission group of one code ("1".."7", see the class comment). With showAlert
     * a dialog (title, content, or a default text naming the permission) explains the request
     * before the system asks.
     */
    public static void reqPermission(FragmentActivity activity, String title, String content,
                                     PermissionGrantListener grantListener,
                                     MultiPermissionDeniedListener deniedListener,
                                     boolean showAlert, String permissionCode) {
        reqCodes(activity, title, content, grantListener, deniedListener, showAlert,
                new String[]{permissionCode});
    }

    /**
     * Same as the single-code request, for a JSON array of codes; all must be granted.
     */
    public static void reqPermission(FragmentActivity activity, String title, String content,
                                     PermissionGrantListener grantListener,
                                     MultiPermissionDeniedListener deniedListener,
                                     boolean showAlert, JSONArray permissionCodes) {
        // A null array gives zero codes; the request then has no permissions and is granted at
        // once with an empty code text.
        String[] codes = new String[permissionCodes == null ? 0 : permissionCodes.length()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = permissionCodes.optString(i);
        }
        reqCodes(activity, title, content, grantListener, deniedListener, showAlert, codes);
    }

    private static void reqCodes(final FragmentActivity activity, String title, String content,
                                 final PermissionGrantListener grantListener,
                                 final MultiPermissionDeniedListener deniedListener,
                                 boolean showAlert, String[] codes) {
        // For example, codes "1" and "2" give "1,2", which is what the grant listener and the
        // permissionInfo argument receive.
        final String codeText = TextUtils.join(",", codes);
        // A LinkedHashSet drops permissions shared by several codes and keeps first-seen order.
        // Below Android 11, codes "3" then "4" give READ_EXTERNAL_STORAGE, then
        // WRITE_EXTERNAL_STORAGE, so the read permission is asked for once.
        Set<String> permissions = new LinkedHashSet<>();
        List<String> names = new ArrayList<>();
        for (String code : codes) {
            // Unknown codes add no permissions and no name.
            permissions.addAll(Arrays.asList(permissionsOf(code)));
            String name = nameOf(activity, code);
            // Codes "3" and "4" map to the same storage name, so that name is listed once.
            if (name != null && !names.contains(name)) {
                names.add(name);
            }
        }
        final String[] permissionArray = permissions.toArray(new String[0]);
        // Joined with the Chinese enumeration comma for the dialog and denial texts.
        final String nameText = TextUtils.join("、", names);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onGranted() {
                if (grantListener != null) {
                    grantListener.permissionHasGranted(codeText);
                }
            }

            @Override
            public void onDenied(List<String> denied) {
                if (deniedListener != null) {
                    // The first argument is built from all requested names, not just the denied
                    // ones; the denied Android names go in the second.
                    deniedListener.permissionHasDenied(deniedMessage(activity, nameText),
                            TextUtils.join(",", denied), codeText);
                }
            }
        };
        // Without showAlert, or when everything is already granted, the call goes straight to
        // request with no dialog.
        if (!showAlert || allGranted(activity, permissionArray)) {
            request(activity, permissionArray, callback);
        } else {
            // An empty content falls back to a resource text formatted with the joined names.
            String message = TextUtils.isEmpty(content)
                    ? activity.getString(R.string.util_permission_explain, nameText) : content;
            explainThenRequest(activity, title, message, permissionArray, callback);
        }
    }

    private static void single(Context context, String[] permissions,
                               final PermissionGrantListener grantListener,
                               final PermissionDeniedListener deniedListener) {
        // Joined once up front, so the grant report names every permission passed in, for example
        // both location permissions as one comma-separated string.
        final String names = TextUtils.join(",", permissions);
        request(context, permissions, new ResultCallback() {
            @Override
            public void onGranted() {
                if (grantListener != null) {
                    grantListener.permissionHasGranted(names);
                }
            }

            @Override
            public void onDenied(List<String> denied) {
                if (deniedListener != null) {
                    deniedListener.permissionHasDenied(TextUtils.join(",", denied));
                }
            }
        });
    }

    private static void explainThenRequest(final FragmentActivity activity, final String title, final String message,
                                           final String[] permissions, final ResultCallback callback) {
        // Dialogs must be built on the main thread; runOnUiThread runs the block at once when
        // already there and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity can no longer show a dialog, so in that case nothing is
                // shown and no callback is made.
                if (activity.isFinishing()) {
                    return;
                }
                // The dialog is not cancelable, so only its two buttons close it: cancel reports
                // the missing permissions as denied, and OK goes on to the system request.
                new AlertDialog.Builder(activity)
                        .setTitle(TextUtils.isEmpty(title) ? activity.getString(R.string.forPermission_tips) : title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(R.string.util_permission_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Recomputed when the button is tapped, so a permission granted in
                                // the meantime is not reported.
                                callback.onDenied(missing(activity, permissions));
                            }
                        })
                        .setPositiveButton(R.string.util_permission_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request(activity, permissions, callback);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Grants when nothing is missing; otherwise asks through RxPermissions when the context is a
     * FragmentActivity, and denies when it cannot ask. For an activity the answer comes on its
     * main thread.
     */
    private static void request(final Context context, final String[] permissions, final ResultCallback callback) {
        // Without an Activity there is no way to prompt, so the answer comes synchronously on the
        // calling thread from the current grant state.
        if (!(context instanceof Activity)) {
            List<String> missing = missing(context, permissions);
            if (missing.isEmpty()) {
                callback.onGranted();
            } else {
                callback.onDenied(missing);
            }
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, so only permissions that are still missing get
                // requested. An empty list, such as the write-storage array on Android 11 and
                // later, grants at once.
                final List<String> missing = missing(context, permissions);
                if (missing.isEmpty()) {
                    callback.onGranted();
                    return;
                }
                // RxPermissions needs a FragmentActivity; a plain Activity gets its missing
                // permissions reported as denied.
                if (!(context instanceof FragmentActivity)) {
                    callback.onDenied(missing);
                    return;
                }
                // requestEach emits one result per requested permission. The one-element array is
                // a counter the inner class can change, and the outcome is reported once the count
                // reaches the number asked for, e.g. after 2 results for the 2 location
                // permissions.
                final List<String> denied = new ArrayList<>();
                final int[] answered = {0};
                new RxPermissions((FragmentActivity) context).requestEach(missing.toArray(new String[0]))
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) {
                                if (!permission.granted) {
                                    denied.add(permission.name);
                                }
                                answered[0]++;
                                if (answered[0] == missing.size()) {
                                    if (denied.isEmpty()) {
                                        callback.onGranted();
                                    } else {
                                        callback.onDenied(denied);
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // A failed request reports every permission that was missing as
                                // denied.
                                LogUtils.e("permission request failed: " + throwable);
                                callback.onDenied(missing);
                            }
                        });
            }
        });
    }

    private static boolean allGranted(Context context, String[] permissions) {
        return missing(context, permissions).isEmpty();
    }

    /**
     * Returns the names in input order; an empty input gives an empty list, which callers treat as
     * all granted.
     */
    private static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static String[] locationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /** Reading photos and files: media permissions from Android 13 on, storage before. */
    private static String[] readStoragePermissions() {
        // From Android 13, storage reading is split into media permissions; images and videos are
        // asked for together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** Writing shared storage: nothing to ask from Android 11 on. */
    private static String[] writeStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[0];
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Codes match only exactly; null or anything outside "1".."7" gives an empty array, which
     * request treats as granted.
     */
    private static String[] permissionsOf(String code) {
        if ("1".equals(code)) {
            return locationPermissions();
        } else if ("2".equals(code)) {
            return new String[]{Manifest.permission.CAMERA};
        } else if ("3".equals(code)) {
            return readStoragePermissions();
        } else if ("4".equals(code)) {
            return writeStoragePermissions();
        } else if ("5".equals(code)) {
            return new String[]{Manifest.permission.CALL_PHONE};
        } else if ("6".equals(code)) {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        } else if ("7".equals(code)) {
            return new String[]{Manifest.permission.SEND_SMS};
        }
        return new String[0];
    }

    /**
     * Returns null for unknown codes, so reqCodes leaves them out of the name list.
     */
    private static String nameOf(Activity activity, String code) {
        int resId;
        if ("1".equals(code)) {
            resId = R.string.forPermission_LOCATION;
        } else if ("2".equals(code)) {
            resId = R.string.forPermission_CAMERA;
        } else if ("3".equals(code) || "4".equals(code)) {
            resId = R.string.forPermission_STORAGE;
        } else if ("5".equals(code)) {
            resId = R.string.forPermission_CALL_PHONE;
        } else if ("6".equals(code)) {
            resId = R.string.forPermission_RECORD_AUDIO;
        } else if ("7".equals(code)) {
            resId = R.string.forPermission_SMS;
        } else {
            return null;
        }
        return activity.getString(resId);
    }

    private static String deniedMessage(Context context, String names) {
        // The names are placed between two resource texts, e.g. the location name alone for the
        // location toast.
        return context.getString(R.string.forPermission_msg1) + names + context.getString(R.string.forPermission_msg2);
    }
}
