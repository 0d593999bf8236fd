/*
 * Exercises H5UpdateHelperDist's package flow: checkH5Update reads the server's package list, and
 * downloadMiniApplication fetches a zip, compares its MD5 with the stored value and unpacks it
 * under DOWNLOAD_H5_FILE_PATH. Results are observed through one listener that records a failure
 * message or a successful download, through keys saved in AppDistSPManager, and through whether
 * dist/dist/index.html exists. Tests that seed AppDistSPManager do it before the call, because the
 * helper reads the zip URL and the expected MD5 from there.
 */
package com.jaldevo.lib.base.util;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.blankj.utilcode.util.FileUtils;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.TestDistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app-code package check, download, MD5 check and unzip, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class H5UpdateHelperDistTest {

    private BackendServer backend;
    /**
     * The page that an unpacked main package provides; whether it exists is how these tests tell
     * whether unpacking happened.
     */
    private final File index = new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH, "dist/dist/index.html");
    private String failure;
    private boolean downloaded;

    @Before
    public void setUp() throws Exception {
        // the download folder is fixed when the class loads: clear what another test unpacked there
        FileUtils.delete(new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH, "dist"));
        // The server starts only after the old unpacked files are gone, so no check can see them.
        backend = Backend.start();
        // the user allows the device id the check asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Only the failure callbacks and the download success record anything; progress, no-update and
     * unzip events are ignored, so unpacking is judged by files and stored keys.
     */
    private final H5UpdateHelperDist.OnH5DownloadListener listener = new H5UpdateHelperDist.OnH5DownloadListener() {
        @Override
        public void onNoUpdate() {
        }

        @Override
        public void onCheckFailure(String info) {
            failure = info;
        }

        @Override
        public void onDownloadSuccess(String filePath) {
            downloaded = true;
        }

        @Override
        public void onDownloading(int percent) {
        }

        @Override
        public void onDownloadFailed(String info) {
            failure = info;
        }

        @Override
        public void unZipSuccess() {
        }

        @Override
        public void unZipFail() {
        }
    };

    @Test
    public void newerMainPackageIsDownloadedAndUnpacked() throws Exception {
        TestDistActivity activity = Robolectric.setupActivity(TestDistActivity.class);
        H5UpdateHelperDist.checkH5Update(activity, "baseapp", listener);

        // The wait ends when dist_lastVersion reaches "2"; the unpacked page must then carry the
        // version 2 marker text, and dist_version is updated too.
        await("the unpacked main package", () -> "2".equals(AppDistSPManager.getValue(String.class, "dist_lastVersion")));
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("资源包版本 2"));
        assertEquals("2", AppDistSPManager.getValue(String.class, "dist_version"));
        // The same package list also records the lease package's version.
        assertEquals("1", AppDistSPManager.getValue(String.class, "lease_version"));
    }

    @Test
    public void mainPackageNeedingANewerAppIsNotTaken() {
        // Both keys seeded to "1" give the check a current version to compare the listed one with.
        AppDistSPManager.saveValue("dist_version", "1");
        AppDistSPManager.saveValue("dist_lastVersion", "1");
        TestDistActivity activity = Robolectric.setupActivity(TestDistActivity.class);

        // its main package asks for app version 9.0.0; this one is 1.0.0
        H5UpdateHelperDist.checkH5Update(activity, "newerapp", listener);
        // A non-empty dist_zipURL shows that the list has been read; dist_version must still be
        // "1" and nothing may be unpacked.
        await("the package list", () -> !AppDistSPManager.getValue(String.class, "dist_zipURL").isEmpty());
        assertEquals("1", AppDistSPManager.getValue(String.class, "dist_version"));
        assertFalse(index.exists());
    }

    @Test
    public void zipWithAnotherMd5IsNotUnpacked() {
        String zipUrl = backend.url(BackendServer.DIST_ZIP + "baseapp/main.zip");
        AppDistSPManager.saveValue("dist_zipURL", zipUrl);
        // The expected MD5 is stored under the zip URL itself as key; this value does not match
        // the served zip, so the download must end without success.
        AppDistSPManager.saveValue(zipUrl, "0123456789abcdef0123456789abcdef");

        // Called directly, with dist_zipURL already seeded, which skips the package list check.
        H5UpdateHelperDist.downloadMiniApplication("dist", listener);
        await("the download", () -> downloaded || failure != null);
        assertFalse(downloaded);
        assertFalse(index.exists());
        // Apart from not unpacking, the rejected zip must not remain in the dist folder either.
        assertFalse(new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH, "dist/dist.zip").exists());
    }

    @Test
    public void packageTheServerDoesNotHaveIsADownloadFailure() {
        // A zip path that the server does not serve.
        AppDistSPManager.saveValue("dist_zipURL", backend.url(BackendServer.DIST_ZIP + "baseapp/none.zip"));

        H5UpdateHelperDist.downloadMiniApplication("dist", listener);
        await("the download", () -> downloaded || failure != null);
        assertFalse(downloaded);
        assertFalse(new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH, "dist/dist.zip").exists());
    }

    @Test
    public void serverDownWithoutAPackageIsACheckFailure() {
        // Stopping the server before the check makes the list request fail, so no package is
        // downloaded and the failure message comes through the listener.
        backend.stop();
        TestDistActivity activity = Robolectric.setupActivity(TestDistActivity.class);
        H5UpdateHelperDist.checkH5Update(activity, "baseapp", listener);
        await("the failure", () -> failure != null);
        assertFalse(index.exists());
    }
}
