package com.jaldevo.testing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.lifecycle.ProcessCameraProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the phone's camera device, which Robolectric lacks: a back lens ("0") and a front
 * lens ("1") added to Robolectric's CameraManager, so CameraX's camera2 backend finds, opens and
 * binds them as on a phone. CameraX starts opening them a moment after the process starts, as a
 * device does once the first screen is drawn. The sensor (registered in robolectric.properties)
 * answers a bound ImageCapture's takePicture with a landscape JPEG frame of the bound resolution:
 * the lens's colour with a red mark in its top-left corner.
 */
public final class Camera {

    /** Sensor sizes the lenses offer for JPEG, preview and analysis streams. */
    private static final int[][] SIZES = {{1600, 1200}, {1280, 720}, {640, 480}, {320, 240}};
    /** Frame colour per lens (back, front). */
    public static final int BACK = 0xFF3366AA, FRONT = 0xFFAA6633;

    private Camera() {
    }

    /** Shuts down the previous test's CameraX and gives this process the two lenses. */
    public static void install(Context app) throws Exception {
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        ShadowCameraManager shadow = Shadow.extract(manager);
        for (String id : manager.getCameraIdList()) {
            shadow.removeCamera(id);
        }
        shadow.addCamera("0", lens(CameraMetadata.LENS_FACING_BACK, 90));
        shadow.addCamera("1", lens(CameraMetadata.LENS_FACING_FRONT, 270));
        Gate gate = new Gate();
        ProcessCameraProvider.configureInstance(CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                .setCameraExecutor(gate).build());
        new Handler(Looper.getMainLooper()).postDelayed(gate::open, 50);
    }

    private static CameraCharacteristics lens(int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        List<StreamConfiguration> configurations = new ArrayList<>();
        List<StreamConfigurationDuration> durations = new ArrayList<>();
        // HAL formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (preview), YCbCr_420_888 (analysis)
        for (int format : new int[]{0x21, 0x22, 0x23}) {
            for (int[] size : SIZES) {
                configurations.add(new StreamConfiguration(format, size[0], size[1], false));
                durations.add(new StreamConfigurationDuration(format, size[0], size[1], 33_333_333L));
            }
        }
        StreamConfigurationDuration[] d = durations.toArray(new StreamConfigurationDuration[0]);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                configurations.toArray(new StreamConfiguration[0]), d, d, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, false));
        return characteristics;
    }

    /** CameraX's camera thread pool, holding its work until the device has come up. */
    private static final class Gate implements Executor {
        private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-device");
            t.setDaemon(true);
            return t;
        });
        private final List<Runnable> held = new ArrayList<>();
        private boolean open;

        @Override
        public synchronized void execute(Runnable task) {
            if (open) {
                threads.execute(task);
            } else {
                held.add(task);
            }
        }

        synchronized void open() {
            open = true;
            held.forEach(threads::execute);
            held.clear();
        }
    }

    /** A frame the lens of that colour captures: the colour with a red mark in its top-left corner. */
    public static Bitmap frame(int width, int height, int colour) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(colour);
        Paint mark = new Paint();
        mark.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 8f, height / 8f, mark);
        return frame;
    }

    /** The lenses' sensor: what the shutter of a bound ImageCapture captures. */
    @Implements(ImageCapture.class)
    public static class Sensor {
        @RealObject
        private ImageCapture capture;

        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor,
                                   ImageCapture.OnImageSavedCallback callback) {
            if (capture.getCamera() == null) {
                executor.execute(() -> callback.onError(new ImageCaptureException(
                        ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)));
                return;
            }
            boolean front = capture.getCamera().getCameraInfoInternal().getLensFacing() == CameraSelector.LENS_FACING_FRONT;
            Size size = capture.getResolutionInfo().getResolution();
            try (FileOutputStream out = new FileOutputStream(options.getFile())) {
                frame(size.getWidth(), size.getHeight(), front ? FRONT : BACK).compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                executor.execute(() -> callback.onError(new ImageCaptureException(
                        ImageCapture.ERROR_FILE_IO, "Failed to write temp file", e)));
                return;
            }
            executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(options.getFile()))));
        }
    }
}
