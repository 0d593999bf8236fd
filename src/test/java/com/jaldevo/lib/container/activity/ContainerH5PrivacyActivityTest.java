/*
 * Opens SplashActivity with the launcher intent so it shows the consent dialog, then checks each
 * policy link in turn. openAndGoBack taps a link, builds ContainerH5PrivacyActivity from the
 * intent the tap started, and compares the WebView address and toolbar title with the expected
 * ones. After back is pressed, the policy screen must be finishing while the same dialog is still
 * the latest one and still showing.
 */
package com.jaldevo.lib.container.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldevo.lib.container.R;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The consent dialog's policy links open the policy page; back returns to the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ContainerH5PrivacyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the link, opens the page it starts, checks address and title, and goes back. */
    private void openAndGoBack(Dialog dialog, int link, String page, String title) {
        dialog.findViewById(link).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Built from the intent the tap queued, as Android would start it.
        ContainerH5PrivacyActivity policy = Robolectric.buildActivity(ContainerH5PrivacyActivity.class, intent).setup().get();
        // The expected address is the BASE_SERVER_URL string resource followed by the page path.
        String base = app.getString(com.jaldevo.zqt.gov.baseapp.R.string.BASE_SERVER_URL);
        assertEquals(base + page, ((WebView) policy.findViewById(R.id.wv_webview)).getUrl());
        assertEquals(title, ((TextView) policy.findViewById(R.id.common_toolbar_title)).getText().toString());

        policy.onBackPressed();
        assertTrue(policy.isFinishing());
        // assertSame shows that no new dialog was created on the way back.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void policyLinksOpenTheirPagesAndBackReturnsToTheDialog() throws Exception {
        Host.installProviders();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Host.installProviders runs first, before the splash is created.
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();

        openAndGoBack(dialog, com.jaldevo.zqt.gov.baseapp.R.id.openYSWeb, "/managep.html", "隐私政策");
        // The second link is tapped after the first round trip, so the dialog must still work once
        // it has been returned to.
        openAndGoBack(dialog, com.jaldevo.zqt.gov.baseapp.R.id.fwContentView, "/manages.html", "服务协议");
    }
}
