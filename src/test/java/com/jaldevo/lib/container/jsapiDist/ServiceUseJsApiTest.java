/*
 * Covers the toast, task badge, refresh list, live screen and location calls through the bridge,
 * and checks toasts, EventBus messages, the static refreshList on BaseDistApplication and the
 * activities started from the application. The Shell is built with the fine and coarse location
 * permissions, and the test registers on the default EventBus so that each Message is recorded and
 * the newest one is read. Location answers are driven by hand: the test calls onLocationChanged
 * itself, and each call adds one more reply to the list of the single location request.
 */
package com.jaldevo.lib.container.jsapiDist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Message;

import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.LivePlayActivity;
import com.jaldevo.lib.container.activity.LivePushActivity;

import com.amap.api.location.AMapLocation;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** other.use on the main container screen, called through the bridge as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUseJsApiTest {

    private Shell shell;
    /**
     * Filled by onEvent; the tests read only the newest entry.
     */
    public final List<Message> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Message message) {
        // A copy is kept, so what and obj stay readable even if the sender recycles its Message.
        events.add(Message.obtain(message));
    }

    @Before
    public void setUp() throws Exception {
        shell = new Shell(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        shell.close();
    }

    @Test
    public void toastBadgeRefreshListAndLiveScreens() throws Exception {
        List<String> toast = shell.call("other.use.toast", "{\"msg\":\"已保存\"}");
        // The toast is shown through the main thread, so the looper is idled before reading it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已保存", Shell.toast());
        assertTrue(toast.get(0).contains("\"code\":\"0\""));

        assertTrue(shell.reply("other.use.taskCount", "{\"count\":5}").contains("\"code\":\"0\""));
        // The count is posted as id_task_count_notify, with obj as the string 5 rather than the
        // int.
        assertEquals(R.id.id_task_count_notify, events.get(events.size() - 1).what);
        assertEquals("5", events.get(events.size() - 1).obj);
        // A missing count is answered with an error instead of a post.
        assertTrue(shell.reply("other.use.taskCount", "{}").contains(shell.app.getString(R.string.device_basejsapi40)));

        shell.reply("other.use.appendToRefreshList", "{\"list\":[\"todo\",\"todo\",\"news\"]}");
        assertEquals(1, BaseDistApplication.refreshList.stream().filter("todo"::equals).count());
        assertTrue(BaseDistApplication.refreshList.contains("news"));

        // type 0 starts the push screen with url as an extra, and type 1 starts the play screen.
        shell.reply("other.use.live", "{\"url\":\"rtmp://live/1\",\"type\":0}");
        Intent push = shadowOf(shell.app).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("rtmp://live/1", push.getStringExtra("url"));
        shell.reply("other.use.live", "{\"url\":\"rtmp://live/2\",\"type\":1}");
        assertEquals(LivePlayActivity.class.getName(), shadowOf(shell.app).getNextStartedActivity().getComponent().getClassName());
        // No url gives the same error as a missing count.
        assertTrue(shell.reply("other.use.live", "{\"type\":1}").contains(shell.app.getString(R.string.device_basejsapi40)));
    }

    @Test
    public void locationAnswersWithAFixOrItsError() throws Exception {
        // OpenLocation 3 is answered at once with an error, and no location request is made.
        assertTrue(shell.reply("other.use.location", "{\"OpenLocation\":\"3\"}")
                .contains(shell.app.getString(R.string.device_storagejsapi_keyerror80)));
        // AMap's client gets no fix here (it locates through its service, the device's): the
        // device's answers are handed to the API's listener as AMap hands them
        List<String> replies = shell.call("other.use.location", "{\"OpenLocation\":\"1\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A separate instance on the same activity; its answers still land in the replies of the
        // call above, so the waiting callback is not held only by the instance that took the call.
        ServiceUseJsApi api = new ServiceUseJsApi(shell.activity);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLongitude(120.15);
        fix.setLatitude(30.28);
        fix.setAddress("杭州市西湖区");
        api.onLocationChanged(fix);
        JSONObject reply = new JSONObject(replies.get(0));
        assertEquals("0", reply.getString("code"));
        // Latitude comes back as a number and is compared with a tiny tolerance.
        assertEquals(30.28, reply.getDouble("latitude"), 1e-9);
        assertEquals("杭州市西湖区", reply.getString("address"));

        AMapLocation denied = new AMapLocation("");
        // Error code 12 is answered with the location-permission message and becomes the second
        // reply.
        denied.setErrorCode(12);
        api.onLocationChanged(denied);
        assertTrue(replies.get(1).contains(shell.app.getString(R.string.forPermission_LOCATION)));
        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(4);
        // The same answer path is reached through mLocationListener; error code 4 maps to a
        // different message and becomes the third reply.
        api.mLocationListener.onLocationChanged(failed);
        assertTrue(replies.get(2).contains(shell.app.getString(R.string.device_basejsapi41)));
    }
}
