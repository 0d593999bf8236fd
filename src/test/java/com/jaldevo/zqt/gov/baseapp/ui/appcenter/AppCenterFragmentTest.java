/*
 * Checks the app centre tab of the main screen. When signed in, the tab's app grid and banner fill
 * from the backend, and a grid tap either opens the app or reports that it has no address. When no
 * one is signed in, the main screen sends the user back to login. setUp does not sign in; the
 * first test calls UserMainActivityTest.signIn itself.
 */
package com.jaldevo.zqt.gov.baseapp.ui.appcenter;

import static com.jaldevo.lib.container.jsapiDist.DeviceJsApiTest.toast;
import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivity;
import com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivityTest;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's app centre tab against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void bannersAndMobileAppsShowAndATapOpensTheApp() {
        UserMainActivityTest.signIn();
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        // The main screen adds the app centre tab under the tag TAB_CENTER.
        View tab = main.getSupportFragmentManager().findFragmentByTag("TAB_CENTER").getView();
        GridView grid = tab.findViewById(R.id.app_frag_main_myapp);
        // The backend serves four mobile apps and two banners; both load asynchronously.
        await("the apps", () -> grid.getAdapter().getCount() == 4);
        Banner banner = tab.findViewById(R.id.banner);
        await("the banners", () -> banner.getRealCount() == 2);
        // Drops the intents started while the screen was built, so the next intent popped is the
        // tap's.
        shadowOf(app).clearNextStartedActivities();

        // With a null view, performItemClick calls the item listener directly by position.
        // Position 0 has an address; position 2 has none.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.jaldevo.lib.container.activity.ContainerH5V1Activity", open.getComponent().getClassName());
        grid.performItemClick(null, 2, 2);
        assertEquals("应用url配置不存在", toast());
    }

    @Test
    public void expiredSessionReturnsToLogin() {
        // No one signed in here, so the screen finishes itself and starts the login screen.
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        await("the login screen", main::isFinishing);
        Intent login = shadowOf(app).getNextStartedActivity();
        // Skips any other intents started on the way. If no login intent is found, login ends up
        // null and the flags check throws.
        while (login != null && !UserLoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(app).getNextStartedActivity();
        }
        // Only the two flags are masked in, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(false, CurrentUser.getCurrentUser().hasLogin());
    }
}
