/*
 * Checks the main screen's two WebView tabs. The home tab downloads its H5 package into the
 * ZQT_Home folder under the H5 download path, shows a progress dialog while it does, then loads
 * the page. setUp deletes that folder first, so each test makes a fresh download. A pull to
 * refresh is triggered by calling the layout's listener directly, and reloads are counted on the
 * WebView's Robolectric shadow. The my-grid tab's refresh layout reloads only after a scroll back
 * up.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.FileUtils;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.contact.gov.cosquare.CoSquareActivity;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.testing.Async;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivity;
import com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivityTest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The home and my-grid tabs of the main screen: the ZQT_Home package, pull to refresh, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentH5Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the home package is unpacked into.
     */
    private final File home = new File(H5UpdateHelper.DOWNLOAD_H5_FILE_PATH, "ZQT_Home");
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Deleted before anything starts, so the first open must download the package and show the
        // progress dialog.
        FileUtils.delete(home);
        Host.installProviders();
        backend = Backend.start();
        UserMainActivityTest.signIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ShadowWebView web(View tab) {
        // The tab's WebView wraps a platform view; getView() returns it, and its shadow counts
        // reload calls.
        return Shadow.extract(((com.tencent.smtt.sdk.WebView) tab.findViewById(R.id.wv_webview)).getView());
    }

    /** A pull gesture that got past the layout's gate. */
    private static void pull(View tab) throws Exception {
        // Calls the private mListener directly and skips the touch handling that decides whether a
        // pull starts. This depends on that field name in the SwipeRefreshLayout in use.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.srl))).onRefresh();
    }

    @Test
    public void homePackageIsFetchedWithProgressThenLoadedAndThePageRefreshesAndSearches() throws Exception {
        UserMainActivity main = UserMainActivityTest.openFromPage(app);
        View tab = main.getSupportFragmentManager().findFragmentByTag("TAB_HOME").getView();
        Async.await("home page loaded", () -> HomeMainFragmentH5.H5_MAIN_URL.equals(((com.tencent.smtt.sdk.WebView) tab.findViewById(R.id.wv_webview)).getUrl()));
        // The package unpacks to a nested ZQT_Home/index.html inside the home folder.
        assertTrue(new String(Files.readAllBytes(new File(home, "ZQT_Home/index.html").toPath())).contains("ZQT_Home"));
        // the first open's progress dialog was shown while downloading and is gone now
        assertTrue(ShadowDialog.getShownDialogs().contains(main.h5AlertDialog));
        assertFalse(main.h5AlertDialog.isShowing());

        // Counting before the pull shows that one pull gives exactly one reload.
        int reloads = web(tab).getReloadInvocations();
        pull(tab);
        assertEquals(reloads + 1, web(tab).getReloadInvocations());

        // The search icon starts CoSquareActivity on the application.
        tab.findViewById(R.id.iv_search).performClick();
        assertEquals(CoSquareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** My grid: refresh starts off and a scroll back up near the top turns it on (slip item 6). */
    @Test
    public void myGridRefreshTurnsOnWhenScrolledBackToTheTop() throws Exception {
        UserMainActivity main = UserMainActivityTest.openFromPage(app);
        View tab = main.getSupportFragmentManager().findFragmentByTag("TAB_MYGRID").getView();
        SmartRefreshLayout srl = tab.findViewById(R.id.srl);
        // Before any scroll, autoRefresh leaves the reload count unchanged.
        int reloads = web(tab).getReloadInvocations();
        srl.autoRefresh();
        assertEquals(reloads, web(tab).getReloadInvocations());

        View webView = tab.findViewById(R.id.wv_webview);
        // The scroll down to 150 comes before the move back up to 80. Idling lets the tab's scroll
        // handling run, so the next autoRefresh reloads exactly once.
        webView.scrollTo(0, 150);
        webView.scrollTo(0, 80);
        shadowOf(Looper.getMainLooper()).idle();
        srl.autoRefresh();
        assertEquals(reloads + 1, web(tab).getReloadInvocations());
    }
}
