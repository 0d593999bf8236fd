/*
 * Drives the page's picture calls from start to finish. Each test builds a Shell with camera and
 * location granted, makes a bridge call and idles the main looper. It then builds
 * TakeCameraActivity by hand from the intent the main screen started for result. run() lets the
 * camera open and its looper clock advance before any shutter or album click. Results are read
 * from the static TakeCameraActivity.realBitmap, which each shot replaces, and from the page's
 * reply. That reply arrives only after the camera's result intent is handed back to the main
 * screen through receiveResult, because Robolectric records the start but does not route the
 * result.
 */
package com.jaldevo.lib.container.jsapiDist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.TakeCameraActivity;
import com.jaldevo.testing.Camera;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A page's water-marked picture call: the camera screen, its shutter on the stand-in camera, the picture back to the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterCameraJsApiTest {

    /**
     * Built fresh in setUp and its backend stopped in tearDown, so each test starts from a newly
     * opened main screen and a new server.
     */
    private Shell shell;

    @Before
    public void setUp() throws Exception {
        // These are passed on to Shell, which grants them along with READ_PHONE_STATE before the
        // main screen is built, so the permission list the calls name ("2") is already satisfied.
        shell = new Shell(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        shell.close();
    }

    /** Lets the camera come up and the main looper's clock run. */
    static void run(int ms) throws InterruptedException {
        // Steps in 100 ms slices, so run(1500) makes 15 passes, an ms below 100 makes none, and
        // any remainder that is not a multiple of 100 is dropped. Each pass both advances the
        // looper's clock and sleeps real time, so posted work and work on other threads can each
        // move on.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Colours equal within a JPEG's loss. */
    static boolean near(int expected, int actual) {
        // Each of red, green and blue must differ by less than 24 out of 255, and alpha is
        // ignored. For example, 0xFFFF0000 against a decoded 0xFFEE1008 passes: red differs by 17,
        // green by 16 and blue by 8.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    @Test
    public void waterMarkedPhotoGoesBackToThePage() throws Exception {
        // call returns a live view of the replies, so the replies.get(0) read at the end sees the
        // reply that arrives only after the camera's result is delivered. The list carries one
        // shown entry and one needFlag entry for the panel.
        List<String> replies = shell.call("service.media.openLib", "{\"type\":2,\"hideAlert\":\"1\",\"permissions\":[\"2\"],"
                + "\"is_need_watermark\":\"true\",\"list\":[{\"title\":\"标题\",\"content\":\"日常巡检\",\"typeFlag\":4,\"showFlag\":true},"
                + "{\"title\":\"巡检人\",\"content\":\"李工\",\"typeFlag\":0,\"showFlag\":true,\"needFlag\":true}]}");
        // Running the main looper lets the bridge dispatch the call and start the camera screen
        // for result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(shell.activity).getNextStartedActivityForResult();
        // Robolectric only records the start, so the screen is built from the recorded intent.
        // started.intent is kept, because the result has to be delivered back under that same
        // intent.
        TakeCameraActivity camera = Robolectric.buildActivity(TakeCameraActivity.class, started.intent).setup().get();
        run(1500);
        View mask = camera.findViewById(R.id.take_water_maskview);
        // A positive height shows the panel overlay was laid out during the 1.5 s wait.
        assertTrue(mask.getHeight() > 0);

        // flash cycles auto → on → off; the lens switches to the front and back again
        View flash = camera.findViewById(R.id.image_flash_left);
        flash.performClick();
        flash.performClick();
        flash.performClick();
        camera.findViewById(R.id.image_switch).performClick();
        camera.findViewById(R.id.image_switch).performClick();
        // Lets the flash and lens changes settle on the looper before the shutter is pressed.
        run(500);

        camera.findViewById(R.id.img_camera).performClick();
        run(1000);
        // After a shot, picture_show is visible and the captured picture is read from the static
        // realBitmap.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.picture_show).getVisibility());
        Bitmap shown = TakeCameraActivity.realBitmap;
        // the landscape back-lens frame is turned upright: its red corner is now top right
        assertTrue(shown.getHeight() > shown.getWidth());
        int w = shown.getWidth(), h = shown.getHeight();
        // Samples sit 5 px in from the edges, so the check stays clear of the border rows and
        // columns.
        assertTrue(near(Color.RED, shown.getPixel(w - 5, 5)));
        assertTrue(near(Camera.BACK, shown.getPixel(5, 5)));
        assertTrue(near(Camera.BACK, shown.getPixel(w / 2, h / 3)));
        // the panel is drawn over the photo's bottom
        int panel = 0;
        // Scans the bottom third along the centre column in 4-pixel steps. With h = 1200 that
        // gives 100 samples, from y = 800 to 1196. More than 10 samples differing from the
        // background colour count as the panel.
        for (int y = h * 2 / 3; y < h; y += 4) {
            panel += near(Camera.BACK, shown.getPixel(w / 2, y)) ? 0 : 1;
        }
        assertTrue("panel rows " + panel, panel > 10);

        // retake shows the live preview again; a new shot is confirmed
        camera.findViewById(R.id.retake_camera).performClick();
        // Retake shows the live preview straight away. The 2 s real sleep gives the camera time
        // before the next shutter click.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.cameraPreviewView).getVisibility());
        Thread.sleep(2000);
        camera.findViewById(R.id.img_camera).performClick();
        run(1000);
        // A different bitmap object shows the second shot replaced the static instead of leaving
        // the first one in place.
        assertTrue(TakeCameraActivity.realBitmap != shown);
        shown = TakeCameraActivity.realBitmap;
        // Confirming ends the camera with RESULT_OK and puts the saved file's path in the "result"
        // extra. The matching width ties the saved file to the picture shown.
        camera.findViewById(R.id.select_photo).performClick();
        ShadowActivity result = shadowOf(camera);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        String path = result.getResultIntent().getStringExtra("result");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(shown.getWidth(), saved.getWidth());
        // Handing the camera's result back to the main screen under the original intent is what
        // makes the main screen answer the page.
        shadowOf(shell.activity).receiveResult(started.intent, Activity.RESULT_OK, result.getResultIntent());
        // The reply's list field is a JSON string that holds an array of paths, so it is parsed
        // twice.
        assertEquals(path, new JSONArray(new JSONObject(replies.get(0)).getString("list")).getString(0));
    }

    /** How many shown views carry this text. */
    private static int shown(View view, String text) {
        // Counts this view once if it is a shown TextView whose text matches exactly, then
        // recurses into each child of a ViewGroup. For a view that is not a group, the loop
        // condition fails at once.
        int count = view instanceof android.widget.TextView && view.isShown()
                && text.contentEquals(((android.widget.TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            count += shown(((android.view.ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    @Test
    public void configsQrCodeIsDrawnOnce() throws Exception {
        // The config form carries a title, a qr address and a key/value list, in place of
        // openLib's title/content list.
        shell.call("service.media.openCamera", "{\"type\":2,\"hideAlert\":\"1\",\"permissions\":[\"2\"],\"is_need_watermark\":\"true\","
                + "\"config\":{\"title\":\"日常巡检\",\"qr\":\"https://example.org/qr/7\",\"list\":[{\"key\":\"巡检人\",\"value\":\"李工\",\"type\":0}]}}");
        shadowOf(Looper.getMainLooper()).idle();
        TakeCameraActivity camera = camera(shadowOf(shell.activity).getNextStartedActivityForResult());
        View mask = camera.findViewById(R.id.take_water_maskview);
        // Exactly one visible QR caption and one visible list value show that each is drawn once
        // and not twice.
        assertEquals(1, shown(mask, "扫码查看更多信息"));
        assertEquals(1, shown(mask, "李工"));
    }

    @Test
    public void albumPictureKnownOnlyByItsPathIsShownUnderThePanel() throws Exception {
        // Media read permissions are added only in the tests that open the album.
        shadowOf(shell.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        shell.call("service.media.openLib", "{\"type\":10,\"hideAlert\":\"1\",\"permissions\":[\"2\"],\"is_need_watermark\":\"true\"}");
        shadowOf(Looper.getMainLooper()).idle();
        TakeCameraActivity camera = camera(shadowOf(shell.activity).getNextStartedActivityForResult());
        // lastClickTime is pushed into the past by reflection, so the album click is not dropped
        // as a repeat click. It is static, so the value lasts across screens.
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000);
        camera.findViewById(R.id.image_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(camera).getNextStartedActivityForResult();
        // A real 40×30 PNG is written, so a LocalMedia that carries only a path points at a file
        // that can be decoded.
        File png = new File(shell.app.getCacheDir(), "site.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // Clearing the static first proves the bitmap set afterwards came from the picked file and
        // not from an earlier shot.
        TakeCameraActivity.realBitmap = null;
        shadowOf(camera).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        assertTrue(TakeCameraActivity.realBitmap != null);
    }

    /** The camera a page's picture call opened, up and running. */
    private TakeCameraActivity camera(ShadowActivity.IntentForResult started) throws InterruptedException {
        // Builds the camera from the recorded intent and waits 1.5 s, the same start-up steps the
        // first test takes inline.
        TakeCameraActivity camera = Robolectric.buildActivity(TakeCameraActivity.class, started.intent).setup().get();
        run(1500);
        return camera;
    }

    @Test
    public void plainPhotoAndAlbumPick() throws Exception {
        shadowOf(shell.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Type 10 with maxNum 3 and no is_need_watermark. The same call string is reused for both
        // the camera round and the album round.
        String call = "{\"type\":10,\"maxNum\":3,\"hideAlert\":\"1\",\"permissions\":[\"2\"]}";
        // without water-mark mode the shot comes back as it was taken: upright, no panel
        List<String> replies = shell.call("service.media.openLib", call);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(shell.activity).getNextStartedActivityForResult();
        TakeCameraActivity camera = camera(started);
        // Without water-mark mode the image_water control is GONE.
        assertEquals(View.GONE, camera.findViewById(R.id.image_water).getVisibility());
        camera.findViewById(R.id.img_camera).performClick();
        run(1000);
        Bitmap shown = TakeCameraActivity.realBitmap;
        assertTrue(near(Color.RED, shown.getPixel(shown.getWidth() - 5, 5)));
        // A pixel 20 px above the bottom still has the background colour, so no panel was drawn.
        assertTrue(near(Camera.BACK, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 20)));
        camera.findViewById(R.id.select_photo).performClick();
        shadowOf(shell.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        String path = new JSONArray(new JSONObject(replies.get(0)).getString("list")).getString(0);
        // An equal height shows the file on disk is the shot as shown.
        assertEquals(shown.getHeight(), BitmapFactory.decodeFile(path).getHeight());

        // type 10 offers the album: the picked pictures go back to the page as they are
        replies = shell.call("service.media.openLib", call);
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(shell.activity).getNextStartedActivityForResult();
        camera = camera(started);
        // Reset again before this second camera's album click, for the same repeat-click reason as
        // above.
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000);
        camera.findViewById(R.id.image_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(camera).getNextStartedActivityForResult();
        // The album is opened for result with request code 188.
        assertEquals(188, gallery.requestCode);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String name : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"}) {
            LocalMedia media = new LocalMedia();
            media.setPath(name);
            picked.add(media);
        }
        shadowOf(camera).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        // A pick from the album ends the camera at once, with the picked paths as its result.
        assertTrue(camera.isFinishing());
        shadowOf(shell.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The paths go back unchanged and in the order they were picked.
        assertEquals("[\"/sdcard/DCIM/a.jpg\",\"/sdcard/DCIM/b.jpg\"]", new JSONObject(replies.get(0)).getString("list"));
    }

    @Test
    public void routerOpensTheCameraWhichSavesToTheAlbum() throws Exception {
        // The router address is a JSON string nested inside ParamsDic, hence the double escaping.
        shell.call("device.navigation.jumpVC", "{\"JumpAndroidName\":\"OpenRouter\","
                + "\"ParamsDic\":\"{\\\"url\\\":\\\"zqtrouter://router:80/CaremaController\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is started plainly here, not for result, so the start is read from the
        // application's queue.
        Intent started = shadowOf(shell.app).getNextStartedActivity();
        assertEquals(TakeCameraActivity.class.getName(), started.getComponent().getClassName());
        TakeCameraActivity camera = Robolectric.buildActivity(TakeCameraActivity.class, started).setup().get();
        run(1500);
        camera.findViewById(R.id.img_camera).performClick();
        run(1000);
        int width = TakeCameraActivity.realBitmap.getWidth();
        camera.findViewById(R.id.select_photo).performClick();
        // In this mode confirming saves to the album and shows a toast. The camera stays open with
        // the preview back instead of finishing.
        assertEquals("保存成功", Shell.toast());
        assertFalse(camera.isFinishing());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.cameraPreviewView).getVisibility());
        // Only .png files under DCIM/Camera in external storage are counted. Exactly one file
        // proves a single save.
        File[] album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, album.length);
        assertEquals(width, BitmapFactory.decodeFile(album[0].getPath()).getWidth());
    }
}
