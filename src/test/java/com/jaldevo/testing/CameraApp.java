package com.jaldevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the phone's camera app, which answers MediaStore.ACTION_IMAGE_CAPTURE: a press of
 * its shutter writes the back lens's frame (the camera stand-in's, as a JPEG) to the output the
 * caller gave in EXTRA_OUTPUT, and the app hands back RESULT_OK. It is installed on the phone
 * (Robolectric's package manager) so that callers find an app for the action.
 */
public final class CameraApp {

    private static final ComponentName ACTIVITY = new ComponentName("com.android.camera", "com.android.camera.Camera");

    private CameraApp() {
    }

    public static void install(Context app) throws PackageManager.NameNotFoundException {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(ACTIVITY);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(ACTIVITY, filter);
    }

    /** Takes the picture a capture request asks for; returns the app's result code. */
    public static int capture(Context app, Intent request) throws IOException {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            return Activity.RESULT_CANCELED;
        }
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Camera.frame(1600, 1200, false).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Activity.RESULT_OK;
    }
}
