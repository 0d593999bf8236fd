/*
 * Drives the splash screen as the launcher starts it, with a fresh backend for each test. Consent
 * lives in AppDistSPManager under isAgreeYS: "1" when agreed, "0" when declined. Without consent a
 * PrivacyDialog shows. Once consent is given, openedContainer catches the container intent the
 * splash starts, and its H5_URL and ID extras show which page was picked. A downloaded
 * dist/dist/index.html gives a file URL; otherwise the bundled asset is used, and ID is formal-001
 * when the app code has no main package or the server is down. Further tests cover the policy
 * links, buildinglease links and a restart after process death.
 */
package com.jaldevo.zqt.gov.baseapp.ui.splash;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The splash screen's jobs, started as the launcher starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String CONTAINER = "com.jaldevo.lib.container.activity.ContainerH5DistActivity";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        // the user allows the device id the package check asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Removes a page left on disk by mainPackageOpensTheDownloadedPage, so it doesn't change
        // which page the other tests expect.
        new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH, "dist/dist/index.html").delete();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so the splash
        // starts as it would from the home screen.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private SplashActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume before the test looks at it.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The container screen the splash opens once its 1 s delayed check has answered. */
    private Intent openedContainer() {
        // Moving the clock one second lets the delayed check run. The container may start only
        // after its answer arrives, so the start is awaited rather than read once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A one-element array, because the lambda may only capture effectively final locals. The
        // first container intent stays in started[0] across later polls.
        Intent[] started = new Intent[1];
        await("the container screen", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Any other started screen is popped and dropped here, so only the container intent
            // counts.
            if (next != null && CONTAINER.equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void firstLaunchAsksForConsentAndDeclineCloses() {
        SplashActivity splash = launch(launcher());
        // The cast fails if the latest dialog shown is not the privacy dialog.
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.unAgreeTextView).performClick();
        assertEquals("0", AppDistSPManager.getValue(String.class, "isAgreeYS"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeSavesConsentAndRunsThePackageCheck() {
        launch(launcher());
        ShadowDialog.getLatestDialog().findViewById(R.id.agreeTextView).performClick();

        assertEquals("1", AppDistSPManager.getValue(String.class, "isAgreeYS"));
        // With consent and no downloaded page, the bundled asset is opened.
        assertEquals("file:///android_asset/dist/index.html", openedContainer().getStringExtra("H5_URL"));
    }

    @Test
    public void mainPackageOpensTheDownloadedPage() throws Exception {
        AppDistSPManager.saveValue("isAgreeYS", "1");
        File index = new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH, "dist/dist/index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<html></html>".getBytes());
        // The downloaded index.html and a saved dist_lastVersion are set up together before
        // launch.
        AppDistSPManager.saveValue("dist_lastVersion", "2");

        launch(launcher());
        Intent container = openedContainer();
        assertEquals("file://" + index.getAbsolutePath(), container.getStringExtra("H5_URL"));
        // The main-package path sets no ID, unlike the fallback path, which passes formal-001.
        assertNull(container.getStringExtra("ID"));
    }

    @Test
    public void appCodeWithoutMainPackageTakesTheFallback() throws Exception {
        AppDistSPManager.saveValue("isAgreeYS", "1");
        AppDistSPManager.saveValue("dist_lastVersion", "2");
        // APP_CODE is a static shared by every test in the JVM. The finally block puts back the
        // resource value even when an assert fails.
        CommonConstants.APP_CODE = "leaseonly";
        try {
            launch(launcher());
            Intent container = openedContainer();
            assertEquals("formal-001", container.getStringExtra("ID"));
            assertEquals("file:///android_asset/dist/index.html", container.getStringExtra("H5_URL"));
        } finally {
            CommonConstants.APP_CODE = app.getString(R.string.APP_CODE);
        }
    }

    @Test
    public void serverDownTakesTheFallback() {
        AppDistSPManager.saveValue("isAgreeYS", "1");
        // The backend is stopped before launch, so the check gets no answer and the fallback page
        // is taken.
        backend.stop();
        launch(launcher());
        assertEquals("formal-001", openedContainer().getStringExtra("ID"));
    }

    @Test
    public void privacyLinksOpenThePolicyPages() {
        launch(launcher());
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        // Both policy pages are this base URL plus a fixed file name.
        String base = app.getString(R.string.BASE_SERVER_URL);

        dialog.findViewById(R.id.openYSWeb).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals("com.jaldevo.lib.container.activity.ContainerH5PrivacyActivity", policy.getComponent().getClassName());
        assertEquals(base + "/managep.html", policy.getStringExtra("H5_URL"));

        // The first intent was already taken off the queue, so this read gets the second link's
        // screen.
        dialog.findViewById(R.id.fwContentView).performClick();
        assertEquals(base + "/manages.html", shadowOf(app).getNextStartedActivity().getStringExtra("H5_URL"));
    }

    @Test
    public void buildingLeaseLinkIsKeptOnColdStartAndNewIntent() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("buildinglease://pages/lease/detail?id=7"));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, link).setup();
        assertEquals("pages/lease/detail?id=7", AppDistSPManager.getValue(String.class, "openAppUri"));

        // newIntent reaches the running activity. The scheme's other casing is handled the same
        // way, and the stored value is overwritten with pages/home.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("buildingLease://pages/home")));
        assertEquals("pages/home", AppDistSPManager.getValue(String.class, "openAppUri"));
    }

    @Test
    public void restartAfterProcessDeathGoesBackToTheSplash() {
        // A non-null saved state stands for the activity being recreated after its process died.
        // The splash is expected to start itself again, clearing the task.
        Robolectric.buildActivity(SplashActivity.class, launcher()).create(new Bundle());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
