/*
 * Checks that the scan call opens the scan screen for a result and passes what that screen returns
 * back to the page, or an error message when the result is empty. The helper scan drives one full
 * round trip, and both cases in the test go through it. Each test gets a fresh Shell that tearDown
 * closes.
 */
package com.jaldevo.lib.container.jsapiDist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jaldevo.lib.base.framework.ScanActivity;
import com.jaldevo.lib.container.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** service.saoysao on the main container screen: the scan screen's result goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSaoysaoJsApiTest {

    private Shell shell;

    @Before
    public void setUp() throws Exception {
        shell = new Shell();
    }

    @After
    public void tearDown() {
        shell.close();
    }

    /** The page asks for a scan; the scan screen answers with result. */
    private List<String> scan(String result) throws Exception {
        List<String> replies = shell.call("service.saoysao.scanEWM", "{}");
        // Queued main-thread work runs first so the scan screen's start can be read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(shell.activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scan screen is expected with request code 333; its answer is fed back under the
        // extra result.
        assertEquals(333, started.requestCode);
        shadowOf(shell.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
        // Only the first reply is kept, with escaped slashes put back so a URL compares as it was
        // written.
        return java.util.Collections.singletonList(replies.get(0).replace("\\/", "/"));
    }

    @Test
    public void scanResultOrItsErrorGoesBackToThePage() throws Exception {
        assertEquals("[\"https://h5.example/t?id=7\"]", scan("https://h5.example/t?id=7").toString());
        // An empty result reaches the page as the scan error message rather than as an empty
        // string.
        assertEquals("[\"" + shell.app.getString(R.string.result_scanqrError) + "\"]", scan("").toString());
    }
}
