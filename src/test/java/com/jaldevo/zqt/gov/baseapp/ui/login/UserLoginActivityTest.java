/*
 * Drives the login flow end to end under Robolectric. The intro pager is hosted in a bare
 * FragmentActivity and pushed by reflection into a user drag onto its last page. The login screen
 * is then built from the intent that drag starts. Each test starts a backend in setUp and stops it
 * in tearDown, so sign-in, SMS codes and password changes go through real requests, and the tests
 * poll for their results with await. Outcomes are read from toasts, started intents and
 * CurrentUser. The forgot-password test ends by signing in with the changed password on the same
 * login screen.
 */
package com.jaldevo.zqt.gov.baseapp.ui.login;

import static com.jaldevo.lib.container.jsapiDist.DeviceJsApiTest.toast;
import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.backend.MainRoutes;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.login.callback.CallBackActivity;
import com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivity;
import com.jaldevo.zqt.gov.baseapp.ui.splash.SplashViewPagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The intro pager's way in, the login screen against the stand-in, and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    /**
     * The shadow of this application records every activity started; each getNextStartedActivity
     * call takes the next intent from that queue, or returns null when it is empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        // A new backend for each test, stopped in tearDown; the forgot-password test also queries
        // it directly through MainRoutes for the SMS code it recorded.
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Casts the found view to EditText, so the id must name an EditText on that screen: a
     * different view type throws ClassCastException, and an id missing from the layout throws
     * NullPointerException.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * commitNow attaches the pager fragment synchronously, so its view exists before findPager
     * searches for it. The asserts then check that the host finishes and starts UserLoginActivity
     * only after a drag.
     */
    private UserLoginActivity loginFromPager() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SplashViewPagerFragment()).commitNow();
        ViewPager pager = findPager(host.findViewById(android.R.id.content));
        // the user drags on to the last page
        java.lang.reflect.Method state = ViewPager.class.getDeclaredMethod("setScrollState", int.class);
        java.lang.reflect.Method scrolled = ViewPager.class.getDeclaredMethod("onPageScrolled", int.class, float.class, int.class);
        state.setAccessible(true);
        scrolled.setAccessible(true);
        // auto-scroll reaching the last page does not leave; a user's drag there does
        scrolled.invoke(pager, 3, 0f, 0);
        // With the scroll state still idle, the same scroll to position 3 must leave the host
        // running.
        assertFalse(host.isFinishing());
        state.invoke(pager, ViewPager.SCROLL_STATE_DRAGGING);
        scrolled.invoke(pager, 3, 0f, 0);
        // Idling the main looper runs any posted finish and activity start before isFinishing and
        // the started intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        // Returns null if nothing was started, in which case the getComponent call below throws
        // instead of failing an assertion.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the exact intent the pager sent, so any extras it carried reach the login
        // screen's onCreate.
        return Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search of the view tree that checks a view before its children and returns the
     * first ViewPager found, or null when there is none.
     */
    private static ViewPager findPager(android.view.View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void pagerOpensLoginWrongPasswordRefusedRightOneOpensMain() throws Exception {
        // Two attempts on one screen: the first must be refused with no session, and the second
        // must open the main screen and store both the token and the password.
        UserLoginActivity login = loginFromPager();
        type(login, R.id.login_username, "zhangwei");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The sign-in answer arrives asynchronously, so the toast is polled until it equals the
        // refusal text exactly.
        await("the refusal", () -> "用户名或密码错误".equals(toast()));
        assertFalse(CurrentUser.getCurrentUser().hasLogin());

        type(login, R.id.login_password, "Zqt@2024");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishing is the sign that the second attempt succeeded; the started
        // intent is checked right after.
        await("the main screen", login::isFinishing);
        assertEquals(UserMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("token-u1001", CurrentUser.getCurrentUser().getUserDetails().getToken());
        // The password is read back through the per-username accessor, so a successful login also
        // keeps it stored under that username.
        assertEquals("Zqt@2024", CurrentUser.getCurrentUser().getUserDetails("zhangwei").getPassword());
    }

    @Test
    public void forgotPasswordChecksSendsCodeAndChanges() {
        // Built without an intent, unlike the pager path; this same instance is reused at the end
        // to sign in with the changed password.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget).performClick();
        CallBackActivity forgot = Robolectric.buildActivity(CallBackActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView getCode = forgot.findViewById(R.id.call_back_get_code);
        String phone = "13800000001";

        // the checks, in screen order
        forgot.findViewById(R.id.call_back_btn).performClick();
        // Validation toasts appear synchronously on click, so they are read without await; each
        // step fills one more field to reach the next check.
        assertEquals("请输入手机号", toast());
        type(forgot, R.id.call_back_tel, phone);
        forgot.findViewById(R.id.call_back_btn).performClick();
        assertEquals("请输入验证码", toast());
        type(forgot, R.id.call_back_code, "000000");
        // A five-character password with a matching confirmation passes the earlier checks and
        // reaches the length rule.
        type(forgot, R.id.call_back_pdw, "12345");
        type(forgot, R.id.call_back_sure_pdw, "12345");
        forgot.findViewById(R.id.call_back_btn).performClick();
        assertEquals("密码为6-20位", toast());
        type(forgot, R.id.call_back_pdw, "New@2025");
        // Two passwords of valid length that differ produce the mismatch message taken from string
        // resources.
        type(forgot, R.id.call_back_sure_pdw, "New@2026");
        forgot.findViewById(R.id.call_back_btn).performClick();
        assertEquals(app.getString(R.string.call_back_two_error), toast());

        // the SMS code and its 60 s countdown; a second tap meanwhile sends nothing
        getCode.performClick();
        // MainRoutes.codeSent returns null until the backend has recorded a code for this phone,
        // so polling for non-null waits for the request to land.
        await("the code", () -> MainRoutes.codeSent(backend, phone) != null);
        await("the server's message", () -> toast().startsWith("验证码已发送"));
        // Advancing the main looper one simulated second lets the countdown tick once; the label
        // must then match a bracketed count in the fifties followed by S, for example (59S).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(getCode.getText().toString().matches("\\(5\\dS\\)"));
        // Captured before the second tap, so both the comparison below and the correct-code step
        // later use this value.
        String code = MainRoutes.codeSent(backend, phone);
        getCode.performClick();
        assertEquals(code, MainRoutes.codeSent(backend, phone));
        // Sixty more simulated seconds carry past the end of the countdown, after which the label
        // shows the retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", getCode.getText().toString());

        // a wrong code is refused by the server, the right one changes the password
        type(forgot, R.id.call_back_sure_pdw, "New@2025");
        forgot.findViewById(R.id.call_back_btn).performClick();
        await("the wrong code", () -> "验证码错误".equals(toast()));
        type(forgot, R.id.call_back_code, code);
        forgot.findViewById(R.id.call_back_btn).performClick();
        // The forgot screen finishing marks the change as done; the success toast is read after
        // that.
        await("the change", forgot::isFinishing);
        assertEquals("找回密码成功，请重新登录", toast());

        // Back on the first login screen, the changed password must now be accepted.
        type(login, R.id.login_username, "zhangwei");
        type(login, R.id.login_password, "New@2025");
        login.findViewById(R.id.login_btn).performClick();
        await("sign-in with the new password", login::isFinishing);
    }
}
