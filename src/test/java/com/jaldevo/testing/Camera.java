package com.jaldevo.testing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the phone's camera device, which Robolectric lacks: a back lens ("0") and a front
 * lens ("1") added to Robolectric's CameraManager, so CameraX's camera2 backend finds, opens and
 * binds them as on a phone. CameraX starts opening them a moment after the process starts, as a
 * device does once the first screen is drawn. The sensor (registered in robolectric.properties)
 * answers a bound ImageCapture's takePicture with a landscape JPEG frame of the bound resolution:
 * the lens's colour with a red mark in its top-left corner. While a bound ImageAnalysis has an
 * analyzer, the lens (the Analysis shadow, also registered there) hands it a YUV frame ten times a
 * second: the lens's colour, showing the QR code of {@link #qr} in the middle when that is set, as a
 * code held before the camera (the start command's -Dstart.qr), else nothing.
 */
public final class Camera {

    /** Sensor sizes the lenses offer for JPEG, preview and analysis streams. */
    private static final int[][] SIZES = {{1600, 1200}, {1280, 720}, {640, 480}, {320, 240}};
    /** Frame colour per lens (back, front). */
    public static final int BACK = 0xFF3366AA, FRONT = 0xFFAA6633;
    /** The text of the QR code before the lenses, or null for none. */
    public static volatile String qr;

    private Camera() {
    }

    /** Shuts down the previous test's CameraX and gives this process the two lenses. */
    public static void install(Context app) throws Exception {
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS);
        qr = null;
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


    /** The lenses' stream to a bound ImageAnalysis: a frame each 100 ms once the last one is closed. */
    @Implements(ImageAnalysis.class)
    public static class Analysis {
        @RealObject
        private ImageAnalysis analysis;
        private volatile ImageAnalysis.Analyzer analyzer;

        @Implementation
        protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
            this.analyzer = analyzer;
            Thread stream = new Thread(() -> stream(executor, analyzer), "camera-frames");
            stream.setDaemon(true);
            stream.start();
        }

        @Implementation
        protected void clearAnalyzer() {
            analyzer = null;
        }

        /** Runs until the analyzer is replaced, the use case unbound or the analyzer's executor shut down. */
        private void stream(Executor executor, ImageAnalysis.Analyzer analyzer) {
            boolean bound = false;
            Frame last = null;
            while (this.analyzer == analyzer && !(executor instanceof ExecutorService && ((ExecutorService) executor).isShutdown())) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                if (analysis.getCamera() == null) {
                    if (bound) {
                        return;
                    }
                    continue;
                }
                bound = true;
                if (last != null && !last.closed) {
                    continue;
                }
                boolean front = analysis.getCamera().getCameraInfoInternal().getLensFacing() == CameraSelector.LENS_FACING_FRONT;
                Size size = analysis.getResolutionInfo() == null ? new Size(640, 480) : analysis.getResolutionInfo().getResolution();
                Frame frame = new Frame(size.getWidth(), size.getHeight(), front ? FRONT : BACK, qr);
                last = frame;
                try {
                    executor.execute(() -> analyzer.analyze(frame));
                } catch (RejectedExecutionException e) {
                    return;
                }
            }
        }
    }

    /** A YUV_420_888 frame of the lens's colour (its Y plane grey), with a QR code of text in the middle if given. */
    private static final class Frame implements ImageProxy {
        private final int width, height;
        private final PlaneProxy[] planes;
        private final ImageInfo info = ImmutableImageInfo.create(TagBundle.emptyBundle(), System.nanoTime(), 0, new Matrix(), 0);
        private Rect crop;
        volatile boolean closed;

        Frame(int width, int height, int color, String text) {
            this.width = width;
            this.height = height;
            crop = new Rect(0, 0, width, height);
            byte[] y = new byte[width * height];
            Arrays.fill(y, (byte) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)));
            if (text != null) {
                int side = Math.min(width, height) * 3 / 4;
                BitMatrix code;
                try {
                    code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                            Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
                } catch (WriterException e) {
                    throw new IllegalArgumentException(e);
                }
                int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
                for (int row = 0; row < code.getHeight(); row++) {
                    for (int column = 0; column < code.getWidth(); column++) {
                        y[(top + row) * width + left + column] = (byte) (code.get(column, row) ? 0 : 255);
                    }
                }
            }
            byte[] chroma = new byte[width * height / 4];
            Arrays.fill(chroma, (byte) 128);
            planes = new PlaneProxy[]{plane(y, width), plane(chroma, width / 2), plane(chroma, width / 2)};
        }

        private static PlaneProxy plane(byte[] bytes, int rowStride) {
            return new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(bytes);
                }
            };
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public Rect getCropRect() {
            return crop;
        }

        @Override
        public void setCropRect(Rect rect) {
            crop = rect == null ? new Rect(0, 0, width, height) : rect;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return planes;
        }

        @Override
        public ImageInfo getImageInfo() {
            return info;
        }

        @Override
        public Image getImage() {
            return null;
        }
    }
}
