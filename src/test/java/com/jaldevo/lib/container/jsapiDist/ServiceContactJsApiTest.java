/*
 * Drives the contact bridge calls through a Shell that hosts the main container screen, and checks
 * both what the API starts and what it answers. The choose test follows one round trip: the call
 * opens the chooser for a result, the reply list stays empty, the test feeds the chooser's result
 * back, and only then does one reply appear. The detail test uses reply, whose answer is read as
 * soon as the call returns, and then looks at the screen started from the application. Each test
 * gets a fresh Shell in setUp, and tearDown closes it.
 */
package com.jaldevo.lib.container.jsapiDist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.gov.contactchoose.UserChooseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** service.contact on the main container screen, called through the bridge as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceContactJsApiTest {

    private Shell shell;

    @Before
    public void setUp() throws Exception {
        shell = new Shell();
    }

    @After
    public void tearDown() {
        shell.close();
    }

    @Test
    public void chooseOpensTheGovChooserAndHandsThePickedPeopleBack() throws Exception {
        // chooseDatas is itself a JSON array sent as a string, so its quotes are escaped twice;
        // maxNum 3 should come out as the int extra numdatas on the chooser intent.
        List<String> replies = shell.call("service.contact.choose",
                "{\"maxNum\":3,\"chooseDatas\":\"[{\\\"userId\\\":\\\"g1002\\\"}]\",\"dataToShow\":\"1\",\"baseId\":\"gb1\",\"userId\":\"g1001\"}");
        // Queued main-thread work is run first, so the chooser's start has happened before the
        // started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(shell.activity).getNextStartedActivityForResult();
        assertEquals(UserChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(ServiceContactJsApi.REQUEST_CODE_MULTI, chooser.requestCode);
        assertEquals(3, chooser.intent.getIntExtra("numdatas", 0));
        assertEquals("1", chooser.intent.getStringExtra("dataToShow"));
        assertEquals("gb1", chooser.intent.getStringExtra("baseId"));
        // No answer yet: the reply waits on the chooser's result.
        assertTrue(replies.isEmpty());

        String people = "[{\"userId\":\"g1002\",\"userName\":\"李娜\"}]";
        // The picked people come back under the extra datas and must reach the page unchanged, as
        // the same string.
        shadowOf(shell.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("datas", people));
        JSONObject reply = new JSONObject(replies.get(0));
        assertEquals("0", reply.getString("code"));
        assertEquals(people, reply.getString("datas"));
    }

    @Test
    public void detailOpensTheMemberScreenAndNeedsAUserId() throws Exception {
        // Without userId the call answers with this error string instead of opening a screen.
        assertTrue(shell.reply("service.contact.detail", "{}").contains(shell.app.getString(R.string.device_basejsapi26)));
        assertTrue(shell.reply("service.contact.detail", "{\"userId\":\"g1003\",\"imId\":\"im_g1003\"}").contains("\"code\":\"0\""));
        // The member screen is started from the application, not the activity, so the
        // application's shadow is the one asked.
        Intent detail = shadowOf(shell.app).getNextStartedActivity();
        assertTrue(detail.getComponent().getClassName().endsWith(".detail.MemberDetailsActivity"));
        assertEquals("g1003", detail.getStringExtra("id"));
        assertEquals("im_g1003", detail.getStringExtra("imId"));
    }
}
