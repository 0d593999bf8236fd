/*
 * Tests the screen opened from a tapped vendor-channel notification, which carries its payload in
 * the "body" extra. With a body, the test expects three things: the inner "extra" string is saved
 * under openjcAppUri with openjcAppUriIsopen false, the container screen starts at once, and the
 * activity finishes. Without a body, the container starts only after four seconds of main-looper
 * time. idleFor moves the looper's clock forward, so the delay can be checked step by step.
 */
package com.jaldevo.zqt.gov.baseapp.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A tapped vendor-channel notification: the page it names is kept and home opens. */
@RunWith(RobolectricTestRunner.class)
public class PushOfflineActivityTest {

    private static final String CONTAINER = "com.jaldevo.lib.container.activity.ContainerH5DistActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
    }

    @Test
    public void messageKeepsItsPageAndOpensHome() {
        // The body is JSON whose "extra" field is itself a JSON string. The test expects that
        // inner string to be stored as it is, {"path":"/pages/notice/detail"}, not parsed.
        Intent tap = new Intent(app, PushOfflineActivity.class)
                .putExtra("body", "{\"title\":\"通知\",\"extra\":\"{\\\"path\\\":\\\"/pages/notice/detail\\\"}\"}");
        PushOfflineActivity activity = Robolectric.buildActivity(PushOfflineActivity.class, tap).setup().get();
        // Runs whatever setup posted to the main looper, so the saving and the start have happened
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"path\":\"/pages/notice/detail\"}", AppDistSPManager.getValue(String.class, "openjcAppUri"));
        assertFalse(AppDistSPManager.getValue(Boolean.class, "openjcAppUriIsopen"));
        // getNextStartedActivity removes the intent it returns, so the null at the end means no
        // second start came after this one.
        assertEquals(CONTAINER, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the 4 s fallback was cancelled: home opens once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutAMessageHomeOpensAfterFourSeconds() {
        Robolectric.buildActivity(PushOfflineActivity.class, new Intent(app, PushOfflineActivity.class)).setup();
        // Nothing is started at 3 s, and the container appears after one more second. Together
        // these pin the fallback to a delay over 3 s and at most 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CONTAINER, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
