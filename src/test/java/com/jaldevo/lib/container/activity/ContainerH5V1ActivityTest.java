/*
 * Tests the V1 web container screen by opening it the same way production code does, through
 * ContainerUtil.openPublicH5, and then driving the resulting Robolectric activity.
 * V1NamespacesTest reuses the static open helper to build its own screen. Page wraps the web view
 * found in the window's decor view. Each test uses it to fire bridge calls with callAsync, read
 * the replies sent to a callback id, and inspect the calls the native side made to the page's
 * handler. Host.installProviders runs before each test, so the providers are in place before any
 * screen is built.
 */
package com.jaldevo.lib.container.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jaldevo.lib.base.BaseApplication;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.container.R;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The V1 page as ContainerUtil opens it (device.util.openUrl, the app grid, jumpVC). */
@RunWith(RobolectricTestRunner.class)
public class ContainerH5V1ActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
    }

    /** The screen ContainerUtil.openPublicH5 starts for this url and name. */
    public static ActivityController<ContainerH5V1Activity> open(String url, String name) {
        // openPublicH5 only fires an intent. The anonymous ContainerApp supplies the url, a fixed
        // id and the name that the toolbar is expected to show.
        ContainerUtil.openPublicH5(RuntimeEnvironment.getApplication(), new ContainerApp() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getId() {
                return "app-1";
            }

            @Override
            public String getName() {
                return name;
            }
        });
        // The started intent is taken from the application's shadow, so the assertion below fails
        // at once if openPublicH5 routed to a different screen class.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerH5V1Activity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the web view and toolbar exist when the caller
        // gets the controller. Returning the controller rather than the activity lets a test drive
        // pause and resume later.
        return Robolectric.buildActivity(ContainerH5V1Activity.class, intent).setup();
    }

    @Test
    public void opensThePageTitledByItsNameAndBackClosesOrGoesToThePage() throws Exception {
        ContainerH5V1Activity screen = open("https://example.org/app.html", "办事指南").get();
        Page page = new Page(Page.find(screen.getWindow().getDecorView()));
        assertEquals("https://example.org/app.html", page.webView.getUrl());
        // Calling the chrome client directly simulates load progress, and the activity's progress
        // bar must mirror the value, here 40.
        page.webView.getWebChromeClient().onProgressChanged(page.webView, 40);
        assertEquals(40, screen.progressBar.getProgress());
        assertEquals("办事指南", ((TextView) screen.findViewById(R.id.common_toolbar_title)).getText().toString());

        // a bound back key goes to the page's handler and the screen stays
        String bound = page.callAsync("device.navigation.bindBackBtn", "{\"callback\":\"onBack\"}");
        // A reply with code "0" confirms the back handler is registered before back is pressed.
        // onBackPressed then forwards to the page instead of finishing the screen.
        assertTrue(page.replies(bound).get(0).contains("\"code\":\"0\""));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        List<String> calls = page.handlerCalls();
        // The newest handler call must name the bound callback, onBack.
        assertTrue(calls.get(calls.size() - 1).contains("\"method\":\"onBack\""));

        // no handler bound: back closes
        ContainerH5V1Activity plain = open("https://example.org/b.html", "B").get();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }

    @Test
    public void titleBarControlsReachThePageAndResumeAsksToRefresh() throws Exception {
        ActivityController<ContainerH5V1Activity> controller = open("https://example.org/app.html", "A");
        ContainerH5V1Activity screen = controller.get();
        Page page = new Page(Page.find(screen.getWindow().getDecorView()));

        // The segment items become tab views. tv_selectT1 is the second tab, so its text is the
        // second item.
        page.callAsync("device.navigation.setSegmentedControl", "{\"items\":[\"待办\",\"已办\"]}");
        TextView second = screen.findViewById(R.id.tv_selectT1);
        assertEquals("已办", second.getText().toString());
        assertTrue(second.isShown());
        second.performClick();
        // setRightWZ puts a text button with callback onSave in the toolbar's finish slot, and
        // clicking common_toolbar_finish must call it.
        page.callAsync("device.navigation.setRightWZ", "{\"title\":\"保存\",\"callback\":\"onSave\"}");
        screen.findViewById(R.id.common_toolbar_finish).performClick();
        // A single menu entry with an empty icon. Its button is toolbar_right_btn_add.
        page.callAsync("device.navigation.setMenu", "{\"menus\":[{\"title\":\"分享\",\"icon\":\"\",\"callback\":\"onShare\"}]}");
        screen.findViewById(R.id.toolbar_right_btn_add).performClick();
        List<String> calls = page.handlerCalls();
        // Handler calls are read from the end because the three clicks happened in order. size-3
        // is the segment tap carrying index 1 for the second tab, size-2 is the text button and
        // size-1 is the menu.
        assertTrue(calls.toString(), calls.get(calls.size() - 3).contains("\"method\":\"setSegmentedControl\"")
                && calls.get(calls.size() - 3).contains("1"));
        assertTrue(calls.get(calls.size() - 2).contains("\"method\":\"onSave\""));
        assertTrue(calls.get(calls.size() - 1).contains("\"method\":\"onShare\""));

        // a module the page asked to refresh is offered on resume and dropped once the page answers
        page.callAsync("other.use.appendToRefreshList", "{\"list\":[\"todo\"]}");
        // Pausing and resuming the controller triggers the refresh check, which sends
        // checkToRefreshPage with the pending module names.
        controller.pause().resume();
        calls = page.handlerCalls();
        String check = calls.get(calls.size() - 1);
        assertTrue(check, check.contains("\"method\":\"checkToRefreshPage\"") && check.contains("todo"));
        // The regex pulls the numeric callbackId out of the call's JSON so the test can answer
        // exactly that call. For example, text containing "callbackId":12 yields 12.
        int id = Integer.parseInt(check.replaceAll(".*\"callbackId\":(\\d+).*", "$1"));
        page.returnValue(id, "\"todo\"");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaseApplication.refreshList.contains("todo"));
    }
}
