/*
 * Checks the share board, favourites and message deletion through the bridge, by looking at
 * dialogs, toasts, started activities and EventBus messages. setUp sets the current user before
 * the Shell exists and then registers the test instance on the default EventBus, which adds each
 * Message it gets to events; assertions read the newest entry. Asynchronous outcomes are waited
 * for with await on toasts or on the screen finishing. tearDown unregisters from EventBus before
 * closing the Shell.
 */
package com.jaldevo.lib.container.jsapiDist;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import com.google.gson.Gson;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.container.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** service.share on the main container screen, as user u1001 of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceShareJsApiTest {

    private Shell shell;
    /**
     * Filled by onEvent from EventBus; the tests check only the newest entry.
     */
    public final List<Message> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Message message) {
        // Message.obtain makes a copy, so the entry keeps its what and obj even if the sender
        // recycles the original.
        events.add(Message.obtain(message));
    }

    @Before
    public void setUp() throws Exception {
        CurrentUser.getCurrentUser().updateCurrentUser(
                new Gson().fromJson("{\"userId\":\"u1001\",\"token\":\"token-u1001\"}", UserDetails.class));
        shell = new Shell();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        shell.close();
    }

    @Test
    public void shareBoardHandsTheLinkToThePlatformShareSheet() throws Exception {
        assertTrue(shell.reply("service.share.share", "{\"url\":\"h5.example/news/7\",\"title\":\"通知\"}").contains("\"code\":\"0\""));
        ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share board hands the link to the platform share sheet, started as a
        // chooser from the application.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(shell.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("通知\nhttp://h5.example/news/7", text);
        // Without url the call answers with an error instead of opening the board.
        assertTrue(shell.reply("service.share.share", "{\"title\":\"通知\"}")
                .contains(shell.app.getString(R.string.device_storagejsapi_keyerror23)));
    }

    @Test
    public void favouriteAndMessageDeleteReachTheServer() throws Exception {
        String article = "{\"articleId\":\"a9\",\"category\":\"news\",\"title\":\"通知\",\"type\":\"1\",\"detailUrl\":\"https://h5.example/a9\"}";
        List<String> star = shell.call("service.share.star", article);
        // The first save and the repeat of the same article are told apart only by their toasts;
        // await waits until each one shows.
        await("the favourite's toast", () -> "收藏成功".equals(Shell.toast()));
        shell.call("service.share.favorite", article);
        await("the repeat's toast", () -> "已收藏过".equals(Shell.toast()));
        // star has answered the page exactly once.
        assertEquals(1, star.size());
        // Missing fields get their own messages: star with only articleId, and favorite without
        // articleId.
        assertTrue(shell.reply("service.share.star", "{\"articleId\":\"a9\"}").contains(shell.app.getString(R.string.device_basejsapi34)));
        assertTrue(shell.reply("service.share.favorite", "{\"title\":\"通知\"}").contains(shell.app.getString(R.string.device_basejsapi32)));

        // removeMsg with no msgId answers with an error right away.
        assertTrue(shell.reply("service.share.removeMsg", "{}").contains(shell.app.getString(R.string.device_basejsapi31)));
        // m3 is refused by the backend and only a toast follows; m1 is accepted, which finishes
        // the screen and posts id_refresh_msg_list with the message id as obj.
        shell.call("service.share.removeMsg", "{\"msgId\":\"m3\"}");
        await("the refused delete's toast", () -> shell.app.getString(R.string.device_basejsapi29).equals(Shell.toast()));
        shell.call("service.share.removeMsg", "{\"msgId\":\"m1\"}");
        await("the screen to close", () -> shell.activity.isFinishing());
        assertEquals(R.id.id_refresh_msg_list, events.get(events.size() - 1).what);
        assertEquals("m1", events.get(events.size() - 1).obj);
    }
}
