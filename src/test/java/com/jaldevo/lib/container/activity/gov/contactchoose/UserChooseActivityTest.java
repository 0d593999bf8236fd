/*
 * Tests the contact chooser against org data served by the local backend, opened with the extras
 * that the contact-choose bridge call sends. Host providers and a signed-in user are set before
 * each test, and the backend is stopped after it. Rows appear only after an asynchronous load, so
 * row() polls: it measures and lays out the RecyclerView at 1080×1920 until a child shows the
 * wanted text. shows() searches that child's view tree depth first. One test walks into org units,
 * picks up to the limit and checks the result, and the other checks that confirming an empty pick
 * is refused.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.container.R;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.lib.container.jsapiDist.Shell;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gov contact chooser on the stand-in's org data, opened with the extras service.contact.choose sends. */
@RunWith(RobolectricTestRunner.class)
public class UserChooseActivityTest {

    private BackendServer backend;
    /**
     * Each test sets this before calling row(), because row reads its list from this screen.
     */
    private UserChooseActivity screen;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        // the signed-in user the chooser looks people up for
        CurrentUser.getCurrentUser().updateCurrentUser(
                new Gson().fromJson("{\"userId\":\"g1001\",\"baseId\":\"gb1\"}", UserDetails.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The list row showing text, once the stand-in's answer is on screen. */
    private View row(String text) {
        RecyclerView list = screen.findViewById(R.id.choose_list);
        View[] found = new View[1];
        await("row " + text, () -> {
            // Robolectric runs no layout pass on its own, so the list is measured and laid out on
            // every poll. Without this the RecyclerView would have no children to search.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // The loop stops at the first match. found is a one-element array so the lambda can
            // write to it.
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares by content against the CharSequence, so styled or non-String
            // text still matches.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void walksTheOrgKeepsTheLimitAndReturnsThePicked() throws Exception {
        // chooseDatas preloads one already-picked person and numdatas sets the limit to 2.
        // chooseType and chooseRange of 0, baseId and userId mirror what the bridge passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserChooseActivity.class)
                .putExtra("chooseDatas", "[{\"userId\":\"g1002\"}]").putExtra("numdatas", 2)
                .putExtra("chooseType", 0).putExtra("chooseRange", 0)
                .putExtra("baseId", "gb1").putExtra("userId", "g1001");
        screen = Robolectric.buildActivity(UserChooseActivity.class, intent).setup().get();
        TextView sure = screen.findViewById(R.id.choose_sure);
        // The preloaded person makes the confirm button show a count of 1 once the screen has read
        // its extras.
        await("the page's picked person", () -> sure.getText().toString().contains("1"));

        // Tapping a unit row opens that level, and tapping a person adds them, bringing the count
        // to 2.
        row("区政府办公室").performClick();
        row("张伟").performClick();
        await("two picked", () -> sure.getText().toString().contains("2"));
        // A third pick past the limit of 2 is refused with the max message formatted with 2, and
        // the screen stays open.
        row("综合科").performClick();
        row("王强").performClick();
        assertEquals(screen.getString(R.string.contact_choose_max, 2), Shell.toast());
        assertFalse(screen.isFinishing());

        sure.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result lists the preloaded person g1002 first, then the person picked through the
        // tree, g1001.
        JSONArray datas = new JSONArray(shadowOf(screen).getResultIntent().getStringExtra("datas"));
        assertEquals(2, datas.length());
        assertEquals("g1002", datas.getJSONObject(0).getString("userId"));
        assertEquals("g1001", datas.getJSONObject(1).getString("userId"));
    }

    @Test
    public void nothingPickedIsRefused() {
        // With no extras at all, nothing is preloaded. row() is called only to wait for the first
        // level to load before confirming.
        screen = Robolectric.buildActivity(UserChooseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserChooseActivity.class)).setup().get();
        row("区政府办公室");
        screen.findViewById(R.id.choose_sure).performClick();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
        assertEquals(screen.getString(R.string.contact_choose_none), Shell.toast());
    }
}
