/*
 * Robolectric tests drive the Taro namespace of a V1 container page through the page's
 * script-facing calls and check each reply. setUp starts the backend and opens a
 * ContainerH5V1Activity before wrapping the JSWebView found in its decor view in a Page, and
 * tearDown stops that backend. The reply helper makes an async call and waits for its first reply.
 * The withResult helper also answers the activity that the call starts for a result.
 */
package com.jaldevo.lib.container.x5jsapi;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.blankj.utilcode.util.AppUtils;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.backend.FileRoutes;
import com.jaldevo.lib.base.framework.ScanActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.lib.container.activity.ContainerH5V1Activity;
import com.jaldevo.lib.container.activity.ContainerH5V1ActivityTest;
import com.jaldevo.lib.container.activity.file.FilePickerActivity;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The Taro namespace of a V1 page (WebViewUtil registers TaroJsApi). */
@RunWith(RobolectricTestRunner.class)
public class TaroJsApiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ContainerH5V1Activity screen;
    private Page page;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        // The screen must be open before Page.find runs, because the web view is looked up in this
        // screen's decor view.
        screen = ContainerH5V1ActivityTest.open("https://example.org/app.html", "A").get();
        page = new Page(Page.find(screen.getWindow().getDecorView()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The callback name from callAsync keys the replies. The helper polls until at least one reply
     * arrives and returns only the first one.
     */
    private String reply(String method, String args) throws Exception {
        String cb = page.callAsync(method, args);
        await(method, () -> !page.replies(cb).isEmpty());
        return page.replies(cb).get(0);
    }

    /** Starts what the call opens for a result and hands the result back; returns the page's reply. */
    private String withResult(String method, String args, Class<?> opens, Intent result) throws Exception {
        String cb = page.callAsync(method, args);
        // Idling the main looper lets the call start its activity, so the started-for-result
        // intent can be read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(opens.getName(), started.intent.getComponent().getClassName());
        // The reply is read right after this without waiting, so it must already be posted by the
        // time receiveResult returns.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
        return page.replies(cb).get(0);
    }

    @Test
    public void taroServesTheV1Page() throws Exception {
        reply("Taro.setStorage", "{\"key\":\"city\",\"data\":\"杭州\"}");
        assertTrue(reply("Taro.getStorage", "{\"key\":\"city\"}").contains("\"data\":\"杭州\""));
        // Without a key, getStorage replies with a fail entry, not with data.
        assertTrue(reply("Taro.getStorage", "{}").contains("\"fail\""));

        // system info only once the privacy policy is agreed to
        assertTrue(page.call("Taro.getSystemInfoSync", "{}").contains("\\\"code\\\":\\\"1\\\""));
        AppDistSPManager.saveValue("isAgreeYS", "1");
        // The refused call above carries its JSON as an escaped string, so its check uses
        // backslashed quotes; here only a field name is checked.
        assertTrue(page.call("Taro.getSystemInfoSync", "{}").contains("screenWidth"));
        assertTrue(reply("Taro.getNetworkType", "{}").contains("\"networkType\""));

        // files picked, a code scanned
        String files = withResult("Taro.chooseImage", "{\"type\":2,\"maxNum\":3}", FilePickerActivity.class,
                new Intent().putStringArrayListExtra("SELECTED_DOCS", new ArrayList<>(Arrays.asList("/sdcard/a.pdf"))));
        // The picked path comes back inside the reply, so its file name shows up in the text.
        assertTrue(files, files.contains("a.pdf"));
        // Without a type, no picker is started and the call fails.
        assertTrue(reply("Taro.chooseImage", "{}").contains("\"fail\""));
        String scan = withResult("Taro.scanQRcode", "{\"scanType\":\"qr\"}", ScanActivity.class,
                new Intent().putExtra("result", "QR-7"));
        // The scanned text comes back under the key named by scanType, so "qr" maps to QR-7.
        assertTrue(scan, scan.contains("\"success\"") && scan.contains("\"qr\":\"QR-7\""));

        // a download lands under the app's folder
        String down = reply("Taro.downloadFile", "{\"url\":\"" + backend.url(FileRoutes.DOWNLOAD + "t.txt")
                + "\",\"title\":\"说明.txt\",\"autoOpen\":false}");
        // The saved file is named after the title argument, not the URL, and goes under a folder
        // named after the app.
        File saved = new File(Environment.getExternalStorageDirectory(), AppUtils.getAppName() + "/说明.txt");
        assertTrue(down, saved.exists());
        assertTrue(reply("Taro.downloadFile", "{}").contains("\"fail\""));

        // location refused, or asked for without a mode
        String located = page.callAsync("Taro.getLocation", "{\"OpenLocation\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Every permission named in the prompt is answered as denied, one result per name.
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] refused = new int[names.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused));
        // The refusal reply comes back asynchronously, so it is awaited rather than read at once.
        await("the refusal", () -> !page.replies(located).isEmpty());
        assertTrue(page.replies(located).get(0).contains("\"type\":\"1\""));
        // Without OpenLocation, getLocation answers code 1 and starts no prompt.
        assertTrue(reply("Taro.getLocation", "{}").contains("\"code\":\"1\""));
    }

    @Test
    public void compressImageTakesAPercentQualityAndKeepsThePicture() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The source is a 40 by 30 JPEG saved at quality 100, so a compression at 80 would
            // produce different bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        byte[] before = Files.readAllBytes(photo.toPath());
        String done = reply("Taro.compressImage", "{\"src\":\"" + photo + "\",\"quality\":\"80\"}");
        assertTrue(done, done.contains("\"success\""));
        // The source file's bytes are unchanged, so compression does not overwrite the picture at
        // src.
        assertTrue(Arrays.equals(before, Files.readAllBytes(photo.toPath())));
    }

    @Test
    public void jumpVCOpensV1OnTheHomePackage() throws Exception {
        // The home package's index sits twice nested under the H5 download folder, the path jumpVC
        // resolves a V1 target against.
        File index = new File(H5UpdateHelper.DOWNLOAD_H5_FILE_PATH, "ZQT_Home/ZQT_Home/index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<html></html>".getBytes());
        // ParamsDic is a JSON string inside the JSON arguments, so its quotes are escaped twice.
        page.callAsync("Taro.jumpVC", "{\"JumpAndroidName\":\"ContainerH5V1Activity\","
                + "\"ParamsDic\":\"{\\\"url\\\":\\\"#/mine\\\",\\\"title\\\":\\\"我的\\\"}\"}");
        // The activity is started from the application, so it is read from the application's
        // shadow, not the screen's.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerH5V1Activity.class.getName(), opened.getComponent().getClassName());
        // The fragment #/mine from the url parameter is appended to the file URL of the index.
        assertEquals("file://" + index.getPath() + "#/mine", opened.getStringExtra("H5_URL"));
        // Without JumpAndroidName, jumpVC answers code 1.
        assertTrue(reply("Taro.jumpVC", "{}").contains("\"code\":\"1\""));
    }
}
