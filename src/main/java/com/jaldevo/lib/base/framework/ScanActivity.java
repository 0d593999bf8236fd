/*
 * The camera starts only once permission is known. Each analysis frame's luminance plane is
 * decoded by zxing on one background thread, and the first decoded text is posted to the main
 * thread, where onScanned sets the result and finishes. The camera binding and the executor are
 * released in onDestroy.
 */
package com.jaldevo.lib.base.framework;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.jaldevo.lib.base.R;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫码页：CameraX 预览后置摄像头，逐帧用 zxing 识别二维码；识别到后以 RESULT_OK 返回，
 * 文本放在 extra "result"。未获相机权限或相机不可用时以 RESULT_CANCELED 关闭。
 */
public class ScanActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult, so results for other requests are ignored.
     */
    private static final int REQUEST_CAMERA = 3001;

    /**
     * One thread, so frames are decoded one at a time and off the main thread.
     */
    private ExecutorService analysisExecutor;
    private ProcessCameraProvider cameraProvider;
    private PreviewView previewView;
    /**
     * Set on the main thread on the first decode. Frames that decode before finish takes effect
     * are dropped.
     */
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        previewView = findViewById(R.id.scan_preview);
        findViewById(R.id.scan_back).setOnClickListener(v -> finish());
        analysisExecutor = Executors.newSingleThreadExecutor();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults array, which the platform returns when the request is cancelled,
        // counts as denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            cameraUnavailable();
        }
    }

    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so cameraProvider and the preview view are
        // touched on the UI thread. Any failure getting or binding the camera closes the screen.
        future.addListener(() -> {
            try {
                cameraProvider = future.get();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                ImageAnalysis analysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
                analysis.setAnalyzer(analysisExecutor, this::analyze);
                cameraProvider.unbindAll();
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
            } catch (Exception e) {
                cameraUnavailable();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void cameraUnavailable() {
        Toast.makeText(this, R.string.scan_no_camera, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void analyze(ImageProxy image) {
        try {
            // Plane 0 of the YUV frame is the luminance plane, which is all zxing needs. Its row
            // stride can exceed the width because of padding.
            ImageProxy.PlaneProxy plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            byte[] luminance = new byte[buffer.remaining()];
            buffer.get(luminance);
            final String text = decodeQRCode(luminance, plane.getRowStride(), image.getWidth(), image.getHeight());
            if (text != null) {
                runOnUiThread(() -> onScanned(text));
            }
        } finally {
            // Closing in finally releases the frame even when decoding throws; CameraX needs this
            // before it delivers the next frame.
            image.close();
        }
    }

    /**
     * 从一帧灰度（Y 平面）数据中识别二维码。
     *
     * @param rowStride 每行字节数（≥ width）
     * @return 二维码文本，未识别到为 null
     */
    public static String decodeQRCode(byte[] luminance, int rowStride, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // The data is read as rowStride by height, cropped to width by height at the origin. For
        // example, a 640x480 frame with stride 704 skips 64 padding bytes per row.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, rowStride, height, 0, 0, width, height, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * 识别成功：带回结果并关闭（只交付第一次结果）。
     */
    protected void onScanned(String text) {
        if (delivered) {
            return;
        }
        delivered = true;
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        // shutdown lets a frame that is already decoding finish, but accepts no new ones.
        analysisExecutor.shutdown();
    }
}
