/*
 * Drives ContainerH5DistActivity, the shell that ContainerUtilDist.loginFial starts, against a
 * BackendServer and checks its H5 package update, native update prompt, lease and general
 * containers, debug address screens and log screen. Helpers reach screens in different ways:
 * openShell waits until the WebView shows the downloaded main package, started polls the
 * application's queue of started intents until one matches, and next builds the already started
 * screen as Android would. Taps and confirmations walk view trees or use the latest AlertDialog,
 * idling the main looper so queued UI work runs. setUp clears unpacked packages, and tearDown
 * destroys the shell before the next test.
 */
package com.jaldevo.lib.container.activity;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.base.view.NativeUpdateDialog;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.x5jsapi.util.FileSaveUtil;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Downloads;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The Dist shell's jobs (package update, lease and default pages, debug tools), on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContainerH5DistActivityTest {

    /**
     * Robolectric's application; its shadow holds the queue of started activity intents that every
     * helper below reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ActivityController<ContainerH5DistActivity> shell;
    private Page page;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        // the download folder is fixed when the class loads: clear what another test unpacked there
        FileUtils.delete(new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH, "dist"));
        // The lease folder is cleared too, since one test unpacks the lease package there.
        FileUtils.delete(new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH, "lease"));
        backend = Backend.start();
        // The package check asks for the device id, so the permission is granted before any shell
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        backend.stop();
        if (shell != null) {
            // its fragment leaves the event bus, so no later test's event reaches it
            shell.pause().stop().destroy();
        }
    }

    /** The shell opened with the intent the app builds, once it shows the downloaded main package. */
    private void openShell(Intent intent) {
        // setup() takes the activity through create, start and resume and makes its window
        // visible.
        shell = Robolectric.buildActivity(ContainerH5DistActivity.class, intent).setup();
        page = new Page(Page.find(shell.get().getWindow().getDecorView()));
        // startsWith lets anything follow the main package URL in the address.
        await("the downloaded main package", () -> page.webView.getUrl().startsWith(H5UpdateHelperDist.H5_MAIN_URL));
    }

    private void openShell() {
        // Consent is saved first; then loginFial runs and the intent it starts is taken off the
        // queue to open the shell.
        AppDistSPManager.saveValue("isAgreeYS", "1");
        ContainerUtilDist.loginFial(app);
        openShell(shadowOf(app).getNextStartedActivity());
    }

    /** The screen of this class the app starts (waiting for the network). */
    private Intent started(Class<?> screen) {
        // Matches on the component's class name; intents with no component never match.
        return started(screen.getSimpleName(), next -> next.getComponent() != null
                && screen.getName().equals(next.getComponent().getClassName()));
    }

    /** The next intent of this action the app started (waiting for the network). */
    private Intent started(String action) {
        return started(action, next -> action.equals(next.getAction()));
    }

    private Intent started(String what, java.util.function.Predicate<Intent> wanted) {
        // A one-element array lets the lambda keep a match across polls, since a captured local
        // must be effectively final.
        Intent[] found = new Intent[1];
        await(what, () -> {
            // Each poll takes one intent off the queue: non-matching ones are dropped, and a found
            // match is kept even when later polls return null. Example: with the queue [other
            // screen, shell], the first poll drops the other screen and the second keeps the
            // shell.
            Intent next = shadowOf(app).getNextStartedActivity();
            found[0] = next != null && wanted.test(next) ? next : found[0];
            return found[0] != null;
        });
        return found[0];
    }

    /** The next screen the app started, created as Android would. */
    private <T extends Activity> T next(Class<T> screen) {
        // No waiting here, so the screen must already have been started; an empty queue makes this
        // line throw.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the shown row or button with this text. */
    private static boolean tap(View view, String text) {
        // Matches only shown TextViews, buttons included, whose whole text equals the given text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // Searches depth first, and the first view that takes the click ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void tap(Activity activity, int text) {
        // Idling first lets pending layout and list filling finish before the search.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tap(activity.getWindow().getDecorView(), app.getString(text)));
    }

    private static void confirm() {
        // Idling after the click runs the work it posted, such as loading the saved address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enter(SettingPortActivity screen, String host, String port) {
        ((EditText) screen.findViewById(R.id.editTextTextPersonName)).setText(host);
        ((EditText) screen.findViewById(R.id.editTextTextPortName)).setText(port);
        // Both fields are filled before the button is clicked, since the click reads them.
        screen.findViewById(R.id.buttonEnroll).performClick();
    }

    @Test
    public void afterConsentTheShellShowsTheNewerMainPackageAndTheNextStartOpensIt() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(com.jaldevo.zqt.gov.baseapp.ui.splash.SplashActivity.class, launcher).setup();
        ShadowDialog.getLatestDialog().findViewById(com.jaldevo.zqt.gov.baseapp.R.id.agreeTextView).performClick();
        // Idling a second of looper time lets the splash's delayed work run after agreeing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shell = Robolectric.buildActivity(ContainerH5DistActivity.class, started(ContainerH5DistActivity.class)).setup();
        page = new Page(Page.find(shell.get().getWindow().getDecorView()));
        // The shell first shows the page bundled in the assets, then switches once the newer
        // package is unpacked.
        assertEquals("file:///android_asset/dist/index.html", page.webView.getUrl());
        await("the downloaded main package", () -> page.webView.getUrl().startsWith(H5UpdateHelperDist.H5_MAIN_URL));
        File index = new File(H5UpdateHelperDist.H5_MAIN_URL.substring("file://".length()));
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("资源包版本 2"));

        // the next start goes straight to the downloaded page
        Robolectric.buildActivity(com.jaldevo.zqt.gov.baseapp.ui.splash.SplashActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // On the second start the splash passes the downloaded page itself as the shell's H5_URL.
        assertEquals(H5UpdateHelperDist.H5_MAIN_URL, started(ContainerH5DistActivity.class).getStringExtra("H5_URL"));
    }

    /** The native update prompt once it shows. */
    private static NativeUpdateDialog updateDialog(NativeUpdateDialog before) {
        // Waits for a showing NativeUpdateDialog other than before; passing null accepts the first
        // one.
        await("the update prompt", () -> ShadowDialog.getLatestDialog() instanceof NativeUpdateDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (NativeUpdateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerNativeBuildIsOfferedAtStartAndOnThePagesAskAndItsPackageGoesToTheInstaller() throws Exception {
        backend.publishNative();
        AppDistSPManager.saveValue("isAgreeYS", "1");
        ContainerUtilDist.loginFial(app);
        shell = Robolectric.buildActivity(ContainerH5DistActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        NativeUpdateDialog prompt = updateDialog(null);
        // The prompt shows the server's version name, and the first note row's second child holds
        // its text.
        assertEquals("V.1.1.0", ((TextView) prompt.findViewById(R.id.z_custom_version_view)).getText().toString());
        ViewGroup note = (ViewGroup) ((ViewGroup) prompt.findViewById(R.id.scroll_tip)).getChildAt(0);
        assertEquals("修复已知问题", ((TextView) note.getChildAt(1)).getText().toString());
        // The close control is visible, so this update may be declined.
        assertEquals(View.VISIBLE, prompt.closeUpdate.getVisibility());
        // closed: the H5 package check goes on
        prompt.closeUpdate.performClick();
        // The page is looked up only after the prompt is closed, because the package check goes on
        // from there.
        page = new Page(Page.find(shell.get().getWindow().getDecorView()));
        await("the downloaded main package", () -> page.webView.getUrl().startsWith(H5UpdateHelperDist.H5_MAIN_URL));

        // the page asks for it; with all-files access and installs allowed, 更新 downloads the package
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Both grants are in place before the page asks, so tapping update is expected to queue
        // the download at once.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        page.callAsync("Taro.showUpdateModel", "{}");
        updateDialog(prompt).clickUpdate.performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        await("the download", () -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().startsWith(backend.url(BackendServer.NATIVE_APK)));
        // the phone's download service finishes: the package goes to the installer
        assertTrue(Downloads.finish(app).get(0).length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The installer is reached through ACTION_VIEW with the Android package MIME type.
        assertEquals("application/vnd.android.package-archive", started(Intent.ACTION_VIEW).getType());
    }

    @Test
    public void progressDialogClosesEvenWhenTheDownloadEndsBeforeTheScreenShowsIt() throws Exception {
        AppDistSPManager.saveValue("isAgreeYS", "1");
        ContainerUtilDist.loginFial(app);
        shell = Robolectric.buildActivity(ContainerH5DistActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // the main thread is busy while the package downloads and unpacks
        long end = System.currentTimeMillis() + 15000;
        // The loop waits up to 15 seconds without idling the main looper, so the dialog's show and
        // dismiss stay queued until the download and unpack end; the extra 500 ms and one idle
        // then run them in order.
        while (!"2".equals(AppDistSPManager.getValue(String.class, "dist_lastVersion")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any H5ZipDialog still showing after that fails the test.
            assertFalse(dialog instanceof com.jaldevo.lib.base.view.H5ZipDialog && dialog.isShowing());
        }
    }

    @Test
    public void leasePackageAndDefaultPageOpenTheirScreens() throws Exception {
        openShell();
        // The lease package unpacks to lease/lease/index.html under the download folder.
        String lease = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/lease/lease/index.html";

        // callAsync returns an id that page.replies uses to read the page's answer, which must
        // carry code "0".
        String reply = page.callAsync("Taro.pushApp", "{\"app\":\"LEASE\"}");
        Intent opened = started(ContailerH5LeaseActivity.class);
        assertTrue(page.replies(reply).get(0).contains("\"code\":\"0\""));
        assertEquals(lease, opened.getStringExtra("H5_URL"));
        // lease_lastVersion set to "1" shows the lease package was fetched for this push.
        assertEquals("1", AppDistSPManager.getValue(String.class, "lease_lastVersion"));
        ContailerH5LeaseActivity leaseScreen = Robolectric.buildActivity(ContailerH5LeaseActivity.class, opened).setup().get();
        assertTrue(Page.find(leaseScreen.getWindow().getDecorView()).getUrl().startsWith(lease));

        // a page of another site opens in the general container with its title
        page.callAsync("device.navigation.jumpVC", "{\"JumpAndroidName\":\"ContainerH5V1Activity\","
                + "\"ParamsDic\":\"{\\\"url\\\":\\\"https://guide.example/a\\\",\\\"title\\\":\\\"办事指南\\\"}\"}");
        // The page names ContainerH5V1Activity, yet ContainerH5Activity is the screen expected to
        // start; ParamsDic is a JSON string nested in JSON, hence the double escaping.
        ContainerH5Activity general = next(ContainerH5Activity.class);
        assertEquals("https://guide.example/a", Page.find(general.getWindow().getDecorView()).getUrl());
        assertEquals("办事指南", ((TextView) general.findViewById(R.id.common_toolbar_title)).getText().toString());
    }

    @Test
    public void debugFabLeadsToTheAddressScreensAndTheShellLoadsTheSavedAddress() throws Exception {
        openShell();
        View fab = shell.get().findViewById(R.id.fab);
        // The fab stays hidden until the page asks for the debug tool; the setting is saved as the
        // string "true".
        assertEquals(View.GONE, fab.getVisibility());
        page.callAsync("Taro.showDebugTool", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", AppDistSPManager.getValue(String.class, "DEBUG_TOOL"));
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        // The fab opens SettingIpAddressActivity, whose main page row opens SettingPortActivity.
        tap(next(SettingIpAddressActivity.class), R.string.ac_setting_ip_mainPg);
        enter(next(SettingPortActivity.class), "192.168.1.20", "8080");
        confirm();
        assertEquals("http://192.168.1.20:8080", page.webView.getUrl());

        // the shell is brought back to the front and keeps the address
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerH5DistActivity.class.getName(), back.getComponent().getClassName());
        // The intent carries FLAG_ACTIVITY_CLEAR_TOP; newIntent hands it to the existing shell,
        // which must keep showing the address.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        shell.newIntent(back);
        assertEquals("http://192.168.1.20:8080", page.webView.getUrl());
    }

    @Test
    public void savedAddressIsHostColonPortAndAnEmptyHostIsRefused() throws Exception {
        openShell();
        // KEY_TITLE 0 selects the main page address; 1, used below, selects the sub page.
        Intent main = new Intent(app, SettingPortActivity.class).putExtra("KEY_TITLE", 0);

        SettingPortActivity screen = Robolectric.buildActivity(SettingPortActivity.class, main).setup().get();
        // The latest dialog is kept so the check below can show that the refusal opened no new
        // dialog.
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        enter(screen, "", "8080");
        assertEquals(app.getString(R.string.ac_setting_setip_inputIp), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // An empty host saves nothing.
        assertEquals("", AppDistSPManager.getValue(String.class, "inputMainPortAddress"));

        // a host that names its scheme keeps it; the fields come back when the screen reopens
        enter(screen, "https://dev.example", "8443");
        confirm();
        // The given scheme is kept and the port appended after a colon.
        assertEquals("https://dev.example:8443", page.webView.getUrl());
        screen = Robolectric.buildActivity(SettingPortActivity.class, main).setup().get();
        assertEquals("https://dev.example", ((EditText) screen.findViewById(R.id.editTextTextPersonName)).getText().toString());
        assertEquals("8443", ((EditText) screen.findViewById(R.id.editTextTextPortName)).getText().toString());

        // reset forgets the address and goes back to the downloaded package
        screen.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(H5UpdateHelperDist.H5_MAIN_URL, page.webView.getUrl());
        assertEquals("", AppDistSPManager.getValue(String.class, "inputMainIPAddress"));

        // the sub page's address goes to the lease screen, not to the shell
        shadowOf(app).clearNextStartedActivities();
        screen = Robolectric.buildActivity(SettingPortActivity.class, new Intent(main).putExtra("KEY_TITLE", 1)).setup().get();
        enter(screen, "10.1.1.1", "9000");
        confirm();
        assertEquals("10.1.1.1", AppDistSPManager.getValue(String.class, "inputSubIPAddress"));
        assertEquals(ContailerH5LeaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The shell's own address is unchanged by a sub page setting.
        assertEquals(H5UpdateHelperDist.H5_MAIN_URL, page.webView.getUrl());
    }

    @Test
    public void logScreenListsOpensAndDeletesTheLogFiles() throws Exception {
        openShell();
        FileUtils.delete(new File(FileSaveUtil.FILE_PATH));
        // The log folder is emptied and FileSaveUtil initialised on the shell, so the log list
        // starts from this test's file, whose name is saved under fileLog.
        FileSaveUtil.init(shell.get());
        page.callAsync("Taro.log", "{\"step\":\"支付完成\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String name = AppDistSPManager.getValue(String.class, "fileLog");

        // Built with no intent; its log row opens LogActivity.
        tap(Robolectric.buildActivity(SettingIpAddressActivity.class).setup().get(), R.string.ac_setting_ip_h5);
        LogActivity logs = next(LogActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tap(logs.getWindow().getDecorView(), name));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerH5Activity.class.getName(), opened.getComponent().getClassName());
        // The log file's text travels in the general container's H5_URL, including the JSON the
        // page logged.
        assertTrue(opened.getStringExtra("H5_URL").contains("{\"step\":\"支付完成\"}"));
        assertTrue(opened.getStringExtra("H5_URL").contains("初始化"));

        // Closing asks for confirmation; once confirmed, the file, its row and the list are gone
        // and the empty view shows.
        logs.findViewById(R.id.close).performClick();
        confirm();
        assertFalse(new File(FileSaveUtil.FILE_PATH, name).exists());
        assertFalse(tap(logs.getWindow().getDecorView(), name));
        assertTrue(logs.findViewById(R.id.tv_log_empty).isShown());
    }
}
