/*
 * Stand-in for the phone's camera app, which Robolectric lacks: it is listed in the package
 * manager for MediaStore.ACTION_IMAGE_CAPTURE (an app checks that one is there before handing a
 * capture over), and answers such a request as the user's shutter press does: the back lens's
 * frame (Camera.frame) is written as a JPEG to the request's EXTRA_OUTPUT and RESULT_OK goes back
 * to the calling screen. A picture written to the picture library (Album) is listed there after.
 */
package com.jaldevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public final class CameraApp {

    private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.Camera");

    private CameraApp() {
    }

    /** Lists the camera app for image captures. */
    public static void install(Context app) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(CAMERA);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(CAMERA, capture);
    }

    /** Takes a 1600×1200 picture into the request's output and returns to the caller; returns the output. */
    public static Uri capture(Activity caller, Intent request) throws IOException {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = caller.getContentResolver().openOutputStream(output)) {
            Camera.frame(1600, 1200, Camera.BACK).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        return output;
    }
}
