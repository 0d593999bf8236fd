/*
 * Runs the native update check against a BackendServer from Backend.start(), with one
 * TestDistActivity passed as both activity arguments of doUpdateNodialog. The result is read in
 * two places: Robolectric's DownloadManager shadow, where a queued request means an update was
 * taken, and the latest toast, whose text signals that the version is current. Every test gets a
 * fresh server and activity, and the server is stopped afterwards.
 */
package com.jaldevo.lib.base.update;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.testing.Backend;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.testing.TestDistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The native version decision: a newer version code is downloaded, the same one is reported as current. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperDistTest {

    private BackendServer backend;
    private TestDistActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        activity = Robolectric.setupActivity(TestDistActivity.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ShadowDownloadManager downloads() {
        // A fresh shadow lookup on each call, so the await condition sees requests queued after
        // the test started.
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void newerVersionCodeIsDownloaded() {
        // publishNative makes the server offer a newer native build; the second test leaves it out
        // and expects no download.
        backend.publishNative();
        UpdateHelperDist.doUpdateNodialog(true, activity, activity);

        await("the download", () -> downloads().getRequestCount() == 1);
        DownloadManager.Request request = downloads().getRequest(0);
        // Only the URL up to and including the "?_t=" query parameter is checked, not the value
        // after it.
        assertTrue(shadowOf(request).getUri().toString().startsWith(backend.url(BackendServer.NATIVE_APK) + "?_t="));
        // The version code the server published is stored in AppDistSPManager under "versioncode".
        assertEquals("2", AppDistSPManager.getValue(String.class, "versioncode"));
    }

    @Test
    public void sameVersionCodeIsReportedAsCurrent() {
        UpdateHelperDist.doUpdateNodialog(true, activity, activity);

        String current = activity.getString(R.string.curCode_isNew);
        await("the toast", () -> current.equals(latestToast()));
        // When the version is current, no download request may be queued.
        assertEquals(0, downloads().getRequestCount());
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom view, so its text is read from the tv_msg TextView; null is
        // returned until a toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }
}
