/*
 * Hosts the me tab on its own in a bare FragmentActivity and follows the screens it opens, with
 * the backend answering profile, edit and session requests. signIn sets the seed user with a given
 * token before openTab commits the fragment. next polls the host's started activities until one
 * for the wanted class appears. Edit screens are built from the intent the tab sent, and their
 * result is handed back with receiveResult so the tab updates the value it shows. The last test
 * covers signing out and the return to login when the token is empty.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.FavouriteTabActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.FocusTabActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.duty.DutyActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.email.EmailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.jaldevo.lib.container.jsapiDist.DeviceJsApiTest;

/** The me tab (hosted on its own) and the edit screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingMainFragmentTest {

    private BackendServer backend;
    private FragmentActivity host;
    /**
     * Set by openTab, so it always refers to the tab opened most recently.
     */
    private SettingMainFragment2 tab;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The seed's user, signed in (token given) or with the session gone (no token). */
    static void signIn(String token) {
        // Gson accepts this lenient JSON with unquoted keys and single quotes; the token is
        // concatenated into the text, so it must not contain a quote.
        CurrentUser.getCurrentUser().updateCurrentUser(new Gson().fromJson(
                "{userId:'u1001', username:'zhangwei', password:'Zqt@2024', token:'" + token + "'}", UserDetails.class));
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists when openTab returns; a
     * second call replaces both host and tab with new ones.
     */
    private void openTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new SettingMainFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    private String text(int id) {
        return ((TextView) tab.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Takes one intent from the host's queue per poll, passing over intents for other classes,
     * until one for the given screen turns up; intents passed over are gone for later calls.
     */
    private Intent next(Class<?> screen) {
        Intent[] started = new Intent[1];
        await(screen.getSimpleName(), () -> {
            Intent next = shadowOf(host).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void meTabShowsTheProfileAndOpensItsScreens() {
        signIn("t1");
        openTab();
        // The profile loads asynchronously, so the name is awaited before the unit text is checked
        // directly.
        await("the profile", () -> text(R.id.setting_main_name).equals("张伟"));
        assertEquals("区政府办公室", text(R.id.setting_main_unit_tv));
        // Each tap is followed by next, which consumes the matching intent, so the next lookup
        // starts after it.
        tab.requireView().findViewById(R.id.setting_main_favourite).performClick();
        next(FavouriteTabActivity.class);
        tab.requireView().findViewById(R.id.setting_main_focus).performClick();
        next(FocusTabActivity.class);

        // the job edit starts from the server's value; saving it shows the new one on the tab
        tab.requireView().findViewById(R.id.setting_main_job).performClick();
        Intent edit = next(DutyActivity.class);
        // The edit intent carries type 1 and the current value; getIntExtra defaults to -1, so a
        // missing extra fails the assertion.
        assertEquals(1, edit.getIntExtra("type", -1));
        assertEquals("主任", edit.getStringExtra("value"));
        DutyActivity duty = Robolectric.buildActivity(DutyActivity.class, edit).setup().get();
        ((TextView) duty.findViewById(R.id.activity_setting_pinfo_et)).setText("副主任");
        // The toolbar finish button saves; the screen finishes only after the save is answered,
        // hence the await.
        duty.findViewById(R.id.common_toolbar_finish).performClick();
        await("the job saved", duty::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(duty).getResultCode());
        // Robolectric does not deliver the result by itself, so it is passed to the host, which
        // forwards it to the tab; the tab's job text then changes to the new value.
        shadowOf(host).receiveResult(edit, Activity.RESULT_OK, shadowOf(duty).getResultIntent());
        await("the new job", () -> text(R.id.setting_main_job_tv).equals("副主任"));
    }

    @Test
    public void emailEditRefusesABadAddress() {
        signIn("t1");
        openTab();
        tab.requireView().findViewById(R.id.setting_main_email).performClick();
        Intent edit = next(EmailActivity.class);
        assertEquals("zhangwei@example.com", edit.getStringExtra("email"));
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, edit).setup().get();
        TextView input = email.findViewById(R.id.activity_setting_email_et);
        // Three inputs: one without an at-sign, one without a dotted domain and one starting with
        // a dot; each must show the error toast synchronously and leave the screen open.
        for (String bad : new String[]{"zhangwei", "zhangwei@example", ".zw@example.com"}) {
            input.setText(bad);
            email.findViewById(R.id.common_toolbar_finish).performClick();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.email_error), DeviceJsApiTest.toast());
            assertFalse(email.isFinishing());
        }
        // A valid address is saved and its result fed back in the same way as the job edit.
        input.setText("zw.new@gov-example.cn");
        email.findViewById(R.id.common_toolbar_finish).performClick();
        await("the e-mail saved", email::isFinishing);
        shadowOf(host).receiveResult(edit, Activity.RESULT_OK, shadowOf(email).getResultIntent());
        await("the new e-mail", () -> text(R.id.setting_main_email_tv).equals("zw.new@gov-example.cn"));
    }

    @Test
    public void signOutAndAnExpiredSessionReturnToLogin() {
        signIn("t1");
        openTab();
        tab.requireView().findViewById(R.id.setting_main_logout).performClick();
        Intent login = next(UserLoginActivity.class);
        // Only the two task flags are masked out and compared, so other flags on the intent do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Signing out clears the current user's id as well as the password stored under the
        // username.
        assertNull(CurrentUser.getCurrentUser().getUserDetails().getUserId());
        // the password kept for the next start's sign-in is gone too
        assertNull(CurrentUser.getCurrentUser().getUserDetails("zhangwei"));
        assertTrue(host.isFinishing());

        // the gateway refuses a request without a session: the tab goes back to login too
        signIn("");
        // A fresh host and tab are built after the second signIn; the tab's request is refused, so
        // it opens login and finishes this new host.
        openTab();
        next(UserLoginActivity.class);
        assertTrue(host.isFinishing());
    }
}
