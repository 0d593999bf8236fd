/*
 * Tests the namespaces a V1 page gets, calling them through the bridge on a ContainerH5V1Activity
 * built by ContainerH5V1ActivityTest.open. Each test gets a fresh screen and Page, with the local
 * backend running for calls that reach the network. reply() fires an async call and waits for its
 * first callback reply. Some calls first show a dialog or start another screen; for those the test
 * uses callAsync, acts on the dialog or started intent, and only then reads the reply. Coverage
 * runs through base info, alerts, storage, scanning, contact choosing, the refresh list, phone and
 * SMS, maps, recordings, file download and upload, and message removal.
 */
package com.jaldevo.lib.container.jsapi;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.backend.FileRoutes;
import com.jaldevo.lib.base.framework.ScanActivity;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.ContainerH5V1Activity;
import com.jaldevo.lib.container.activity.ContainerH5V1ActivityTest;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The non-Dist namespaces (WebViewUtil.initPublicJsApis) called from a V1 page. */
@RunWith(RobolectricTestRunner.class)
public class V1NamespacesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ContainerH5V1Activity screen;
    private Page page;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        screen = ContainerH5V1ActivityTest.open("https://example.org/app.html", "A").get();
        page = new Page(Page.find(screen.getWindow().getDecorView()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Unlike the helper in DeviceJsApiTest, this takes the first reply without checking that it is
     * the only one.
     */
    private String reply(String method, String args) throws Exception {
        String cb = page.callAsync(method, args);
        await(method, () -> !page.replies(cb).isEmpty());
        return page.replies(cb).get(0);
    }

    @Test
    public void namespacesAnswerTheV1Page() throws Exception {
        // version answers synchronously through call, and its text carries the app's version name.
        assertTrue(page.call("device.base.version", "{}").contains(AppUtils.getAppVersionName()));
        // On V1, device.base.user returns a govId field.
        assertTrue(reply("device.base.user", "{}").contains("\"govId\""));

        String alert = page.callAsync("device.notification.alert", "{\"title\":\"提示\",\"msg\":\"已保存\"}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the reply posted by the button click run before it is read. An alert without
        // msg is then refused with code 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.replies(alert).get(0).contains("\"code\":\"0\""));
        assertTrue(reply("device.notification.alert", "{\"title\":\"提示\"}").contains("\"code\":\"1\""));

        reply("service.storage.put", "{\"key\":\"city\",\"value\":\"杭州\"}");
        assertTrue(reply("service.storage.get", "{\"key\":\"city\"}").contains("\"value\":\"杭州\""));
        // get without a key fails with code 1.
        assertTrue(reply("service.storage.get", "{}").contains("\"code\":\"1\""));

        // the scan screen's text comes back to the page
        String scan = page.callAsync("service.saoysao.scanEWM", "{}");
        // The scan screen is started from a posted task, so the looper is idled before the
        // for-result intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", "QR-42"));
        // The scanned text comes back as a JSON string on its own, not wrapped in an object.
        assertEquals("\"QR-42\"", page.replies(scan).get(0));

        // the contact chooser's pick comes back too
        String contact = page.callAsync("service.contact.choose", "{\"maxNum\":2}");
        // The page's maxNum is passed to the chooser as numdatas.
        started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, started.intent.getIntExtra("numdatas", 0));
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("datas", "u1,u2"));
        // The chooser's datas extra is passed back unchanged inside the reply.
        assertTrue(page.replies(contact).get(0).contains("\"datas\":\"u1,u2\""));

        // An empty refresh list, an openUrl call carrying only a url, and a jumpVC call with no
        // arguments are each refused with code 1.
        assertTrue(reply("other.use.appendToRefreshList", "{}").contains("\"code\":\"1\""));
        assertTrue(reply("device.util.openUrl", "{\"url\":\"https://example.org\"}").contains("\"code\":\"1\""));
        assertTrue(reply("device.navigation.jumpVC", "{}").contains("\"code\":\"1\""));

        // recordings play only from the app's files; nothing to cancel
        String audioUrl = app.getString(R.string.audio_url_faile);
        // A path outside the app's files, such as /etc/hosts, and a missing url both get the
        // audio_url_faile message.
        assertTrue(reply("service.media.playRecord", "{\"url\":\"/etc/hosts\"}").contains(audioUrl));
        assertTrue(reply("service.media.playRecord", "{}").contains(audioUrl));
        // cancelRecord with no recording running reports errMsg 1.
        assertTrue(reply("service.media.cancelRecord", "{}").contains("\"errMsg\":\"1\""));

        // deleting the user's inbox message closes the message page
        CurrentUser.getCurrentUser().updateCurrentUser(new Gson().fromJson(
                "{\"userId\":\"u1001\",\"token\":\"token-u1001\"}", UserDetails.class));
        // removeMsg runs as this user, with this token, against the backend. The screen finishes
        // after the reply, so the test waits for it.
        assertTrue(reply("service.share.removeMsg", "{\"msgId\":\"m1\"}").contains("\"code\":\"0\""));
        await("the message deleted", screen::isFinishing);
    }

    @Test
    public void jumpVCOpensV1OnTheHomePackage() throws Exception {
        // jumpVC to ContainerH5V1Activity loads the downloaded home package's index.html, so one
        // is written under DOWNLOAD_H5_FILE_PATH first.
        File index = new File(H5UpdateHelper.DOWNLOAD_H5_FILE_PATH, "ZQT_Home/ZQT_Home/index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<html></html>".getBytes());
        page.callAsync("device.navigation.jumpVC", "{\"JumpAndroidName\":\"ContainerH5V1Activity\","
                + "\"ParamsDic\":\"{\\\"url\\\":\\\"#/todo\\\",\\\"title\\\":\\\"待办\\\"}\"}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerH5V1Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("file://" + index.getPath() + "#/todo", opened.getStringExtra("H5_URL"));
        assertEquals("待办", opened.getStringExtra("NAME"));
    }

    @Test
    public void callPhoneAsksBeforeDialing() throws Exception {
        // Even with CALL_PHONE granted, callPhone first shows a dialog with the number. Nothing is
        // dialled until its positive button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        page.callAsync("device.util.callPhone", "{\"phone\":\"10086\"}");
        shadowOf(Looper.getMainLooper()).idle();
        PanterDialog dialog = (PanterDialog) ShadowDialog.getLatestDialog();
        assertEquals("10086", ((TextView) dialog.findViewById(R.id.panter_dialog_message)).getText().toString());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        dialog.findViewById(R.id.panter_dialog_positive).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        // callPhone without a phone number is refused with code 1.
        assertTrue(reply("device.util.callPhone", "{}").contains("\"code\":\"1\""));

        // an SMS needs the SMS permission, not the calling one
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE revoked and SEND_SMS granted, the smsto intent still starts once the
        // looper idles.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        page.callAsync("device.util.sendMessage", "{\"phone\":\"10086\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("smsto:10086", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void openMapEncodesTheNames() throws Exception {
        // Installing a package under the map app's package name makes openMap start a route
        // intent.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        page.callAsync("device.navigation.openMap", "{\"dlat\":30.25,\"dlon\":120.15,\"dname\":\"西湖 & 断桥\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Uri route = shadowOf(app).getNextStartedActivity().getData();
        // getQueryParameter decodes the value, so getting the name back intact, with its space and
        // ampersand, shows it was encoded into the URI.
        assertEquals("西湖 & 断桥", route.getQueryParameter("dname"));
        // sourceApplication carries the app_name string.
        assertEquals(app.getString(R.string.app_name), route.getQueryParameter("sourceApplication"));
        assertEquals("30.25", route.getQueryParameter("dlat"));
    }

    @Test
    public void downloadNamesTheFileFromTitleOrNumberedUrl() throws Exception {
        // Downloads land in a folder named after the app on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), AppUtils.getAppName());
        // With a plain file name on the server, the title names the saved file and the reply
        // carries its path. The file's body is the text the download route serves for r.txt.
        String named = reply("service.file.download", "{\"url\":\"" + backend.url(FileRoutes.DOWNLOAD + "r.txt")
                + "\",\"title\":\"报告.txt\",\"autoOpen\":false}");
        assertTrue(named, named.contains(new File(dir, "报告.txt").getPath()));
        assertEquals("文件 r.txt\n", new String(Files.readAllBytes(new File(dir, "报告.txt").toPath()), StandardCharsets.UTF_8));

        // a stored name "id_version_name.ext" is saved as "name_version.ext", whatever the title
        reply("service.file.download", "{\"url\":\"" + backend.url(FileRoutes.DOWNLOAD + "9_v2_plan.txt")
                + "\",\"title\":\"计划.txt\",\"autoOpen\":false}");
        // 9_v2_plan.txt splits into id 9, version v2 and name plan, so it is saved as plan_v2.txt.
        // The title given in the call is not used.
        assertTrue(new File(dir, "plan_v2.txt").exists());
        assertFalse(new File(dir, "计划.txt").exists());

        // Without a url, download answers code 1.
        assertTrue(reply("service.file.download", "{\"title\":\"x\"}").contains("\"code\":\"1\""));
    }

    @Test
    public void uploadSendsImagesUncompressed() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // Seeded random bytes make the file repeatable. A fileSize of 4096 in the reply shows it
        // went up at its original size, and the biz param comes back in the reply too.
        byte[] bytes = new byte[4096];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(photo.toPath(), bytes);
        String up = reply("service.file.upload", "{\"fileUrl\":\"" + photo.getPath() + "\",\"destUrl\":\""
                + backend.url(FileRoutes.UPLOAD) + "\",\"mineType\":\"image/jpeg\",\"params\":{\"biz\":\"7\"}}");
        assertTrue(up, up.contains("\"fileSize\":\"4096\"") && up.contains("\"biz\":\"7\""));

        // A missing file, and a call without destUrl and mineType, are both refused with code 1.
        assertTrue(reply("service.file.upload", "{\"fileUrl\":\"/nope.jpg\",\"destUrl\":\"x\",\"mineType\":\"image/jpeg\"}")
                .contains("\"code\":\"1\""));
        assertTrue(reply("service.file.upload", "{\"fileUrl\":\"/nope.jpg\"}").contains("\"code\":\"1\""));
    }
}
