/*
 * Checks the four-tab variant of the main screen with the seed user signed in. Fragments are
 * looked up by their TAB_ tags to see which one is shown and which are hidden. Each tap goes to
 * the icon's parent view and is followed by idling the main looper, so fragment transactions
 * finish before the asserts run. The message tab's list and badge fill from the backend and are
 * therefore awaited. A second test recreates the screen and counts the tagged fragments to show
 * that restoring it does not add a second set of tab pages.
 */
package com.jaldevo.zqt.gov.baseapp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.chat.gov.main.MessageMainFragment;
import com.jaldevo.contact.gov.orgstructure.OrgMainFragment;
import com.jaldevo.testing.Async;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.HomeMainFragmentH5;
import com.jaldevo.zqt.gov.baseapp.ui.setting.SettingMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The four-tab variant of the main screen (home, messages, contacts, me). */
@RunWith(RobolectricTestRunner.class)
public class UserMainActivity2Test {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        // Reuses the other test class's seed sign-in, so tabs that load user data have a session.
        UserMainActivityTest.signIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The click listener sits on the icon's parent, so the tap is sent there; idling afterwards
     * runs the pending fragment transaction before any assertion.
     */
    private static void tap(UserMainActivity2 main, int icon) {
        ((View) main.findViewById(icon).getParent()).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithFourTabsAndTheMessageTabListsTheUsersNotices() throws Exception {
        UserMainActivity2 main = Robolectric.buildActivity(UserMainActivity2.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("TAB_HOME") instanceof HomeMainFragmentH5);
        assertFalse(fm.findFragmentByTag("TAB_HOME").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_MSG").isHidden());

        // the message tab: the signed-in user's notices only, and their count on the tab's badge
        tap(main, R.id.iv_msg);
        assertTrue(fm.findFragmentByTag("TAB_MSG") instanceof MessageMainFragment);
        assertFalse(fm.findFragmentByTag("TAB_MSG").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_HOME").isHidden());
        // Once its tab is selected, the message icon's drawable must come from the pressed
        // resource.
        assertEquals(R.mipmap.ic_nav_msg_press, shadowOf(((ImageView) main.findViewById(R.id.iv_msg)).getDrawable()).getCreatedFromResId());
        ListView list = fm.findFragmentByTag("TAB_MSG").getView().findViewById(R.id.message_list);
        // The list fills asynchronously from the backend; exactly two notices are expected for
        // this user, and the first is compared as the adapter's string item.
        Async.await("notices", () -> list.getAdapter().getCount() == 2);
        assertEquals("关于开展安全生产检查的通知", list.getAdapter().getItem(0));
        // The badge becomes visible only after the count arrives, so it is polled rather than
        // asserted at once.
        Async.await("badge", () -> main.findViewById(R.id.tv_msg_count).getVisibility() == View.VISIBLE);

        tap(main, R.id.iv_contact);
        assertTrue(fm.findFragmentByTag("TAB_CONTACT") instanceof OrgMainFragment);
        assertFalse(fm.findFragmentByTag("TAB_CONTACT").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_MSG").isHidden());
        tap(main, R.id.iv_my);
        assertTrue(fm.findFragmentByTag("TAB_MY") instanceof SettingMainFragment);
        assertFalse(fm.findFragmentByTag("TAB_MY").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_CONTACT").isHidden());
        // After the move to the me tab, the contact icon is back on its unpressed resource.
        assertEquals(R.mipmap.ic_nav_contact, shadowOf(((ImageView) main.findViewById(R.id.iv_contact)).getDrawable()).getCreatedFromResId());
    }

    /** Turned or restored, the screen keeps one set of tab pages, on home as its tab bar shows. */
    @Test
    public void recreatedScreenKeepsOneSetOfTabPages() {
        // setup() drives the activity to resumed; recreate() then destroys it and builds a new
        // instance from its saved state, and screen.get() returns that new instance.
        ActivityController<UserMainActivity2> screen = Robolectric.buildActivity(UserMainActivity2.class).setup();
        tap(screen.get(), R.id.iv_msg);
        screen.recreate();
        UserMainActivity2 main = screen.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FragmentManager fm = main.getSupportFragmentManager();
        // Exactly four TAB_ fragments after recreation means the restored pages were reused and
        // none were added again.
        assertEquals(4, fm.getFragments().stream().filter(f -> f.getTag().startsWith("TAB_")).count());
        // The restored screen shows home, even though messages was selected before recreation.
        assertFalse(fm.findFragmentByTag("TAB_HOME").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_MSG").isHidden());
        // A tap after recreation still switches tabs, so the restored fragments remain wired to
        // the tab bar.
        tap(main, R.id.iv_msg);
        assertFalse(fm.findFragmentByTag("TAB_MSG").isHidden());
        assertTrue(fm.findFragmentByTag("TAB_HOME").isHidden());
    }
}
