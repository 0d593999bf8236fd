/*
 * Exercises the JSWebView bridge on the main screen through Page. A synchronous call returns
 * {code, data} at once. An asynchronous call returns empty and delivers its value later under a
 * callback id, read with page.replies. setUp builds the screen from the intent loginFial starts
 * and adds "pages/list" to the static BaseDistApplication.refreshList before setup() runs
 * onResume. tearDown removes that entry again, because the list outlives each test. Failing calls
 * answer with code -1, and native controls such as back, segments and menus call back into page
 * handlers.
 */
package com.jaldevo.lib.container.webview;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.ContainerH5DistActivity;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;
import com.jaldevo.testing.RecordingWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/** The JS bridge of the main shell, with the namespaces WebViewDistUtil registers there. */
@RunWith(RobolectricTestRunner.class)
public class JSWebViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * Kept as the controller, and the activity is reached through shell.get().
     */
    private ActivityController<ContainerH5DistActivity> shell;
    private Page page;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Must be added before setup(), so that onResume finds it and asks the page about it.
        BaseDistApplication.refreshList.add("pages/list");
        ContainerUtilDist.loginFial(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        shell = Robolectric.buildActivity(ContainerH5DistActivity.class, intent).setup();
        page = new Page(Page.find(shell.get().getWindow().getDecorView()));
    }

    @After
    public void tearDown() {
        backend.stop();
        BaseDistApplication.refreshList.remove("pages/list");
    }

    @Test
    public void pageCallsReachTheNamespacesAndGetTheirReplies() throws Exception {
        // sync: the value comes back at once
        JSONObject login = new JSONObject(page.call("Taro.getLoginInfo", "{}"));
        // Synchronous replies are wrapped as {code, data}, with code 0 for success.
        assertEquals(0, login.getInt("code"));
        assertTrue(login.getString("data").contains("success"));

        // async: the immediate reply is empty, the value comes through the page's callback
        String put = page.callAsync("service.storage.put", "{\"key\":\"city\",\"value\":\"杭州\"}");
        // Only get is awaited; put is then expected to already have its one reply, so the two
        // answer in call order.
        String get = page.callAsync("service.storage.get", "{\"key\":\"city\"}");
        await("the storage replies", () -> !page.replies(get).isEmpty());
        assertEquals(1, page.replies(put).size());
        assertEquals("杭州", new JSONObject(page.replies(get).get(0)).getString("value"));
        // an async method called without a callback still runs; nothing is handed back
        assertEquals("{\"code\":0,\"data\":null}", page.call("service.storage.get", "{\"key\":\"city\"}"));
    }

    @Test
    public void unknownOrFailingCallsGetTheErrorReply() throws Exception {
        // An unknown namespace and an unknown method both give code -1, with the missing name in
        // data.
        assertError(page.call("nope.api.get", "{}"), "namespace \"nope.api\"");
        assertError(page.call("service.storage.nope", "{}"), "no method \"nope\"");
        // public but not @JavascriptInterface: not reachable from the page
        assertError(page.call("device.navigation.checkMapAppsIsExist", "{}"), "no method");
        // the method throws (args of the wrong shape): error reply, no callback, nothing thrown
        assertError(page.call("service.storage.put", "\"text\"", "bad"), "ClassCastException");
        assertError(page.call("service.storage.get", "null", "bad"), "NullPointerException");
        // The callback id "bad" received nothing, because a failure goes only into the immediate
        // reply.
        assertTrue(page.replies("bad").isEmpty());
    }

    @Test
    public void backSegmentsAndRightMenuReachThePageHandlers() throws Exception {
        ContainerH5DistActivity activity = shell.get();
        JSWebView webView = page.webView;
        // onResume asked the page which lists to refresh; its answer is taken off the list
        JSONObject refresh = new JSONObject(page.handlerCalls().get(0));
        assertEquals("checkToRefreshPage", refresh.getString("method"));
        assertEquals("pages/list", new JSONArray(refresh.getString("data")).getString(0));
        page.returnValue(refresh.getInt("callbackId"), "\"pages/list\"");
        // The list changes only once the answer is processed, so the test waits for that before
        // moving on.
        await("the page's answer", () -> !BaseDistApplication.refreshList.contains("pages/list"));

        // back on a page with history: the page's onPhysicalBack gets the url
        // (Robolectric keeps no history of its own)
        RecordingWebView system = Shadow.extract(webView.getView());
        // Two recorded entries give the view back history before back is pressed.
        system.pushEntryToHistory(webView.getUrl());
        webView.loadUrl("file:///android_asset/dist/index.html#/pages/detail");
        system.pushEntryToHistory(webView.getUrl());
        activity.onBackPressed();
        assertEquals("onPhysicalBack", lastHandler().getString("method"));
        assertTrue(new JSONArray(lastHandler().getString("data")).getString(0).endsWith("#/pages/detail"));
        // the page binds back to its own callback
        page.callAsync("device.navigation.bindBackBtn", "{\"callback\":\"goBack\"}");
        // After bindBackBtn, back calls the named callback instead of onPhysicalBack.
        activity.onBackPressed();
        assertEquals("goBack", lastHandler().getString("method"));

        // the segmented control
        page.callAsync("device.navigation.setSegmentedControl", "{\"items\":[\"待办\",\"已办\"]}");
        // The segment titles are set asynchronously. tv_selectT1 shows the second item.
        await("the segments", () -> "已办".contentEquals(((TextView) activity.findViewById(R.id.tv_selectT1)).getText()));
        activity.findViewById(R.id.tv_selectT1).performClick();
        // Tapping it sends the index "1" as a one-element array.
        assertEquals("[\"1\"]", lastHandler().getString("data"));

        // the right text button and the right-top menu built from the page's list
        page.callAsync("device.navigation.setRightWZ", "{\"title\":\"完成\",\"callback\":\"onDone\"}");
        await("the right button", () -> "完成".contentEquals(((TextView) activity.findViewById(R.id.common_toolbar_finish)).getText()));
        activity.findViewById(R.id.common_toolbar_finish).performClick();
        assertEquals("onDone", lastHandler().getString("method"));
        String menu = page.callAsync("device.navigation.setMenu",
                "{\"menus\":[{\"title\":\"分享\",\"callback\":\"onShare\"},{\"title\":\"收藏\",\"callback\":\"onMark\"},{\"title\":\"无\"}]}");
        // setMenu has replied once already, without any wait.
        assertEquals(1, page.replies(menu).size());
        activity.findViewById(R.id.toolbar_right_btn_add).performClick();
        await("the menu", () -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup rows = popup.getContentView().findViewById(R.id.trm_menu_list);
        // There are three entries but only two rows: the third has a title but no callback and
        // gets no row.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertEquals("onMark", lastHandler().getString("method"));
        // A row tap also dismisses the popup.
        assertFalse(popup.isShowing());
        // an entry without a title keeps its row, so a tap still reaches the entry shown there
        page.callAsync("device.navigation.setMenu", "{\"menus\":[{\"callback\":\"onA\"},{\"title\":\"收藏\",\"callback\":\"onB\"}]}");
        activity.findViewById(R.id.toolbar_right_btn_add).performClick();
        // Waiting for a different popup object makes sure the rows read belong to the new menu.
        await("the new menu", () -> shadowOf(app).getLatestPopupWindow() != popup);
        rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.trm_menu_list);
        rows.getChildAt(1).performClick();
        assertEquals("onB", lastHandler().getString("method"));
    }

    /**
     * Page records handler calls in order, so the last one is the latest.
     */
    private JSONObject lastHandler() throws Exception {
        List<String> calls = page.handlerCalls();
        return new JSONObject(calls.get(calls.size() - 1));
    }

    /**
     * An error reply carries code -1 and a data string naming the cause. The reply is used as the
     * assertion message, so a failure prints it whole.
     */
    private static void assertError(String reply, String why) throws Exception {
        JSONObject json = new JSONObject(reply);
        assertEquals(reply, -1, json.getInt("code"));
        assertTrue(reply, json.getString("data").contains(why));
    }
}
