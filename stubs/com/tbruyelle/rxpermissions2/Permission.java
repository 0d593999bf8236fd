/*
 * Stand-in for the RxPermissions library (rxpermissions2, not served by any registry): the
 * outcome of one permission request.
 */
package com.tbruyelle.rxpermissions2;

/**
 * One permission and whether the user granted it.
 */
public class Permission {

    /** The permission name, e.g. android.permission.CAMERA. */
    public final String name;
    /** True when the permission is granted. */
    public final boolean granted;
    /** True when it was denied and the app should explain why it needs it before asking again. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
