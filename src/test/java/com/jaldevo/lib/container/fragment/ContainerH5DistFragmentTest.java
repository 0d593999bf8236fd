/*
 * Tests jobs the Dist container screens do around the page: the toolbar title and its setTitle
 * checks, load progress, back, the web view's file chooser, and the card-photo scan that posts a
 * picture to the backend and returns its recognition. Each test first opens a screen through
 * ContainerUtilDist. started() then builds that activity from the application's next started
 * intent. Picture picks go through PictureSelector, whose repeat-pick guard is reset by reflection
 * before each pick, and picks are answered with receiveResult. Native graphics mode lets jpeg()
 * encode real JPEG files for those picks.
 */
package com.jaldevo.lib.container.fragment;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.ContainerH5Activity;
import com.jaldevo.lib.container.activity.ContainerH5DistActivity;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The container screens' own jobs: title, back, input type=file and the card photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContainerH5DistFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        // Phone, camera and storage/media permissions are granted up front so the permission
        // checks on the picker and camera paths succeed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private <A extends Activity> A started(Class<A> screen) {
        // The screen must already have been started by a ContainerUtilDist call, because its
        // intent is taken from the application's started queue.
        A activity = Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(activity).getNextStartedActivityForResult(); // the start of this screen itself
        return activity;
    }

    /**
     * PictureSelector ignores a pick within 600 ms of the last one by SystemClock; a device's
     * clock has run long before, Robolectric's starts near 0 in every test.
     */
    private static void lastPickLongAgo() throws Exception {
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // A value of -1000 puts the last pick far enough before the clock's start that the 600 ms
        // window has already passed.
        last.setLong(null, -1000);
    }

    private static Page page(Activity activity) {
        return new Page(Page.find(activity.getWindow().getDecorView()));
    }

    @Test
    public void pageSetsTheTitleAndBackClosesTheScreen() throws Exception {
        // openDefaultH5 opens ContainerH5Activity, and the app's name becomes the first toolbar
        // title.
        ContainerUtilDist.openDefaultH5(app, new ContainerApp() {
            public String getUrl() {
                return "https://example.org/guide.html";
            }

            public String getId() {
                return "guide-001";
            }

            public String getName() {
                return "指南";
            }
        });
        ContainerH5Activity activity = started(ContainerH5Activity.class);
        TextView title = activity.findViewById(R.id.common_toolbar_title);
        assertEquals("指南", title.getText().toString());

        Page page = page(activity);
        // the page's load progress reaches the screen's progress bar
        page.webView.getWebChromeClient().onProgressChanged(page.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        // The new title is applied after the call returns, so the test waits for it.
        page.callAsync("device.navigation.setTitle", "{\"title\":\"办事指南\",\"color\":\"#333333\"}");
        await("the title", () -> "办事指南".contentEquals(title.getText()));
        // Both calls are refused with code 1. One has no title, and the other gives a colour name
        // instead of the #RRGGBB form the earlier call used. The title stays as last set.
        String noTitle = page.callAsync("device.navigation.setTitle", "{\"color\":\"#333333\"}");
        String badColor = page.callAsync("device.navigation.setTitle", "{\"title\":\"x\",\"color\":\"red\"}");
        assertEquals("1", new JSONObject(page.replies(noTitle).get(0)).getString("code"));
        assertEquals("1", new JSONObject(page.replies(badColor).get(0)).getString("code"));
        assertEquals("办事指南", title.getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileInputGetsThePickedPictureOrNothing() throws Exception {
        // loginFial starts ContainerH5DistActivity, which started() then builds.
        ContainerUtilDist.loginFial(app);
        ContainerH5DistActivity activity = started(ContainerH5DistActivity.class);
        // The page's view here is a system WebView, so the chrome client is read from the WebView
        // shadow.
        android.webkit.WebView system = (android.webkit.WebView) Page.find(activity.getWindow().getDecorView()).getView();
        WebChromeClient chrome = shadowOf(system).getWebChromeClient();
        File picture = jpeg("pick.jpg");

        // got[0] holds the first pass's result and got[1] the second's. A null value is stored as
        // an empty array so its length can be checked.
        Uri[][] got = new Uri[2][];
        for (int i = 0; i < 2; i++) {
            final int call = i;
            ValueCallback<Uri[]> input = value -> got[call] = value == null ? new Uri[0] : value;
            // The guard is reset on each pass because both picks fall within 600 ms of each other
            // on the test clock.
            lastPickLongAgo();
            chrome.onShowFileChooser(system, input, null);
            // The file chooser shows a choice dialog. tap() finds its buttons by their string
            // resource text.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            if (i == 0) {
                // First pass: choose the album and confirm. The gallery request is then answered
                // with one LocalMedia whose path is the JPEG, so the callback must get that file's
                // Uri.
                tap(dialog, activity.getString(R.string.photo_album2));
                tap(dialog, activity.getString(R.string.layout_alert_sure));
                ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
                LocalMedia media = new LocalMedia();
                media.setPath(picture.getPath());
                ArrayList<LocalMedia> list = new ArrayList<>();
                list.add(media);
                shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
            } else {
                // Second pass: cancelling must still answer the callback, with no files.
                tap(dialog, activity.getString(R.string.layout_alert_cancel));
            }
        }
        assertArrayEquals(new Uri[]{Uri.fromFile(picture)}, got[0]);
        assertEquals(0, got[1].length);
    }

    @Test
    public void cardPhotoIsPostedAndTheRecognitionGoesBackToThePage() throws Exception {
        ContainerUtilDist.loginFial(app);
        ContainerH5DistActivity activity = started(ContainerH5DistActivity.class);
        Page page = page(activity);

        lastPickLongAgo();
        // scanCard opens the camera with request code 1. The photo is posted to the backend, and
        // the recognition comes back in the reply's info field.
        String card = page.callAsync("service.saoysao.scanCard", "{}");
        ShadowActivity.IntentForResult camera = takePhoto(activity, jpeg("card.jpg"));
        assertEquals(1, camera.requestCode);
        // The recognition needs a round trip to the backend, so the test waits for the first
        // reply.
        await("the recognition", () -> !page.replies(card).isEmpty());
        JSONObject reply = new JSONObject(page.replies(card).get(0));
        assertEquals(reply.toString(), "0", reply.getString("code"));
        JSONObject info = new JSONObject(reply.getString("info"));
        // The backend reports the image's size and format. 40 is the width that jpeg() draws.
        assertEquals(40, info.getInt("width"));
        assertEquals("jpeg", info.getString("format"));

        // a photo that can't be read is refused before any post
        File broken = new File(app.getCacheDir(), "broken.jpg");
        new FileOutputStream(broken).close();
        lastPickLongAgo();
        String again = page.callAsync("service.saoysao.scanCard", "{}");
        takePhoto(activity, broken);
        assertEquals("1", new JSONObject(page.replies(again).get(0)).getString("code"));
    }

    private ShadowActivity.IntentForResult takePhoto(Activity activity, File photo) {
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        // Polls until the camera's for-result start appears. The assignment inside the lambda
        // keeps the intent it found.
        await("the camera", () -> (camera[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        LocalMedia media = new LocalMedia();
        // The camera result carries the photo as the real path, while the gallery pick above sets
        // the plain path.
        media.setRealPath(photo.getPath());
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        shadowOf(activity).receiveResult(camera[0].intent, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
        return camera[0];
    }

    private File jpeg(String name) throws Exception {
        // A 40×30 bitmap filled with one colour and compressed at quality 90 gives a small valid
        // JPEG whose width and format the card test checks.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static boolean tap(View view, String text) {
        // Clicks the first TextView, depth first, whose text equals the string. A true result from
        // performClick stops the search.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
