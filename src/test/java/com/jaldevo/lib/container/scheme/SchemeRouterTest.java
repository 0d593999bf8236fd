/*
 * Checks SchemeRouter.dealScheme called from a plain FragmentActivity. route() registers the
 * target class with the package manager, dispatches the address and idles the main looper. It then
 * returns the started intent after checking its class and its NEW_TASK flag. The second test
 * covers three cases that start nothing: a path with no entry, a known path whose class is not
 * registered, and a non-zqtrouter scheme.
 */
package com.jaldevo.lib.container.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.jsapiDist.DeviceJsApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** zqtrouter:// paths: which screen each opens, with the query as extras, and the toast when none is there. */
@RunWith(RobolectricTestRunner.class)
public class SchemeRouterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** The screen the address opens, once that class is installed. */
    private Intent route(String url, String className) {
        // Registering first matters: a known path whose class is missing starts nothing, as the
        // assoCompany case in the second test shows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, className));
        SchemeRouter.dealScheme(activity, url);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(className, opened.getComponent().getClassName());
        // Each routed start carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return opened;
    }

    @Test
    public void pathTable() {
        // this app is the gov one, so the contact screens are the gov forms
        assertEquals("7", route("zqtrouter://router:80/organFramework?orgId=7",
                "com.jaldevo.contact.gov.orgstructure.OrgMainActivity").getStringExtra("orgId"));
        route("zqtrouter://router:80/organManager", "com.jaldevo.contact.gov.main.OrgManageListActivity");
        route("zqtrouter://router:80/assoCompany", "com.jaldevo.contact.gov.main.RelatedBusinessActivity");
        Intent tab = route("zqtrouter://router:80/TabViewController?JumpTabNum=2",
                "com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivity");
        assertEquals("2", tab.getStringExtra("JumpTabNum"));
        // The tab path also adds CLEAR_TOP, on top of NEW_TASK.
        assertTrue((tab.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Camera permission is granted before the camera path is routed. The camera is opened with
        // isWaterApp set to true.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(route("zqtrouter://router:80/CaremaController",
                "com.jaldevo.lib.base.framework.water.TakeCameraActivity").getBooleanExtra("isWaterApp", false));
    }

    @Test
    public void noTargetToastsAndOtherSchemesAreLeft() {
        SchemeRouter.dealScheme(activity, "zqtrouter://router:80/nowhere");
        assertNull(shadowOf(app).getNextStartedActivity());
        // The toast text is read through DeviceJsApiTest's helper, which reads the custom toast
        // view.
        assertEquals(app.getString(R.string.schemeruoter_nourl), DeviceJsApiTest.toast());

        // a known path whose screen this build lacks
        SchemeRouter.dealScheme(activity, "zqtrouter://router:80/assoCompany");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Toasts are reset first, so the final null shows the https address raised no toast of its
        // own.
        org.robolectric.shadows.ShadowToast.reset();
        SchemeRouter.dealScheme(activity, "https://router/organFramework");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(DeviceJsApiTest.toast());
    }
}
