/*
 * Exercises the main tab screen, either built directly or reached the way a web page reaches it.
 * openFromPage opens an H5 container page, calls its jumpVC bridge with the router address, and
 * builds the activity from the intent that call starts. setUp signs in the seed user through
 * signIn, which UserMainActivity2Test also calls. The tests check tab switching by tag and icon
 * resource, the unread badge driven by a local broadcast, the press-back-twice exit and
 * restoration after recreate. They also cover bridge calls from the home page that set the task
 * badge and open the apps screen.
 */
package com.jaldevo.zqt.gov.baseapp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.container.activity.ContainerH5Activity;
import com.jaldevo.testing.Backend;
import static com.jaldevo.lib.container.jsapiDist.DeviceJsApiTest.toast;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;
import com.jaldevo.zqt.gov.baseapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main tab screen, opened as a page opens it (jumpVC → zqtrouter://…/TabViewController). */
@RunWith(RobolectricTestRunner.class)
public class UserMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        signIn();
    }

    /** The seed user signed in, as the login screen leaves it. */
    public static void signIn() {
        // Gson maps the JSON fields onto UserDetails, so the keys must match its field names; the
        // token equals the one the login test expects after a real sign-in.
        CurrentUser.getCurrentUser().updateCurrentUser(new Gson().fromJson("{\"userId\":\"u1001\",\"baseId\":\"b1001\","
                + "\"token\":\"token-u1001\",\"username\":\"zhangwei\"}", UserDetails.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A Dist page's jumpVC to the router address of the tab screen, and the screen it opens. */
    public static UserMainActivity openFromPage(Application app) throws Exception {
        // The anonymous ContainerApp supplies only a URL, an id and a name; openDefaultH5 starts
        // the container activity, which is then built from the recorded intent.
        ContainerUtilDist.openDefaultH5(app, new ContainerApp() {
            public String getUrl() {
                return "https://h5.example/app/index.html";
            }

            public String getId() {
                return "app-1";
            }

            public String getName() {
                return "应用";
            }
        });
        ContainerH5Activity page = Robolectric.buildActivity(ContainerH5Activity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The ParamsDic value is itself a JSON string nested inside JSON, hence the double
        // escaping; OpenRouter with this router URL must start UserMainActivity.
        new Page(Page.find(page.getWindow().getDecorView())).callAsync("device.navigation.jumpVC",
                "{\"JumpAndroidName\":\"OpenRouter\",\"ParamsDic\":\"{\\\"url\\\":\\\"zqtrouter://router:80/TabViewController\\\"}\"}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserMainActivity.class.getName(), intent.getComponent().getClassName());
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class, intent).setup().get();
        // Clearing the queue stops later getNextStartedActivity calls from returning intents left
        // over from opening the page.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /**
     * Reads the resource id that the ImageView's current drawable was created from, so a tab's
     * selected state can be checked by its icon.
     */
    private static int icon(UserMainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchAndMessageBadgeAndBackTwiceExits() throws Exception {
        UserMainActivity main = openFromPage(app);
        FragmentManager fm = main.getSupportFragmentManager();
        assertFalse(fm.findFragmentByTag("TAB_HOME").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_CENTER").isHidden());

        ((View) main.findViewById(R.id.iv_msg).getParent()).performClick();
        // The message slot maps to TAB_CENTER, so the tap shows that fragment and swaps the
        // message and home icons to their on and off resources.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fm.findFragmentByTag("TAB_CENTER").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_HOME").isHidden());
        assertEquals(R.mipmap.ic_yingyong_on, icon(main, R.id.iv_msg));
        assertEquals(R.mipmap.ic_shouye_off, icon(main, R.id.iv_home));
        // The selected label's text colour must equal this exact ARGB value.
        assertEquals(0xFF118EE9, ((TextView) main.findViewById(R.id.tv_msg)).getCurrentTextColor());

        ((View) main.findViewById(R.id.iv_contact).getParent()).performClick();
        ((View) main.findViewById(R.id.iv_my).getParent()).performClick();
        // Both taps run before a single idle; only the last selection must count, and the contact
        // slot's fragment, TAB_MYGRID, is left hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fm.findFragmentByTag("TAB_MY").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_MYGRID").isHidden());
        assertEquals(R.mipmap.ic_wode_on, icon(main, R.id.iv_my));
        assertEquals(R.mipmap.ic_wodewangge_off, icon(main, R.id.iv_contact));

        // the unread count broadcast
        View badge = main.findViewById(R.id.tv_msg_count);
        // sendBroadcastSync delivers to the receiver before it returns, so visibility is checked
        // at once: a count of 2 shows the badge, and an intent with no count extra hides it.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("tab_num").putExtra("tab_num", 2));
        assertEquals(View.VISIBLE, badge.getVisibility());
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("tab_num"));
        assertEquals(View.GONE, badge.getVisibility());

        // The first back press is consumed and only shows a hint; the second, sent right after
        // with the same event, finishes the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", toast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** Turned or restored, the screen keeps one set of tab pages, on home as its tab bar shows. */
    @Test
    public void recreatedScreenKeepsOneSetOfTabPages() {
        // Built with no intent, unlike openFromPage; the me tab is selected before recreate.
        ActivityController<UserMainActivity> screen = Robolectric.buildActivity(UserMainActivity.class).setup();
        ((View) screen.get().findViewById(R.id.iv_my).getParent()).performClick();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = screen.get().getSupportFragmentManager();
        // Only four TAB_ fragments remain, so recreation reused the restored pages, and home is
        // shown again rather than the me tab.
        assertEquals(4, fm.getFragments().stream().filter(f -> f.getTag().startsWith("TAB_")).count());
        assertFalse(fm.findFragmentByTag("TAB_HOME").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_MY").isHidden());
    }

    /** The home tab's page: the task count badge and the jump to the apps screen (slips 1 and 2). */
    @Test
    public void homePageSetsTaskBadgeAndJumpsToApps() throws Exception {
        UserMainActivity main = openFromPage(app);
        // Page.find locates the web page inside the home fragment's view, so bridge calls can be
        // made as that page would make them.
        Page home = new Page(Page.find(main.getSupportFragmentManager().findFragmentByTag("TAB_HOME").getView()));
        View badge = main.findViewById(R.id.tv_task_count);

        // The count is sent as a string here and as a number below; a positive value shows the
        // badge and zero hides it.
        home.callAsync("other.use.taskCount", "{\"count\":\"3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.callAsync("other.use.taskCount", "{\"count\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());

        // ISJumpTab with index 1 opens the apps activity, which is checked by class name given as
        // a string.
        home.callAsync("device.navigation.jumpVC", "{\"ISJumpTab\":\"yes\",\"index\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.jaldevo.zqt.gov.baseapp.ui.app.AppActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
