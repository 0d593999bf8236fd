/*
 * Drives the apps screen from end to end under Robolectric. Each test signs in a fixed user, opens
 * the H5 container, and has its page call the jumpVC navigation API. It then builds whichever
 * activity that call started and works its two lists: my apps and the catalogue. The public static
 * helpers (login, openFromPage, titles, tap, toast) are also imported by the editor, search and
 * home page tests, so changing them changes those tests too. Edits are saved to the backend and
 * checked again on a newly opened screen, so the steps inside a test depend on their order.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.container.activity.ContainerH5Activity;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;
import com.jaldevo.zqt.gov.baseapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My apps and the catalogue (AppActivity), opened by a page's jumpVC, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppMainFragmentTest {

    /**
     * The Robolectric application; its shadow holds the intents that taps start, which the tests
     * pop to see what was launched.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is started in each setUp and stopped in each tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        // Signing in comes after the backend starts, so the screens opened later send this user's
        // token with their requests.
        login();
    }

    @After
    public void tearDown() {
        // The user is cleared before the backend stops, so a later test in the same process does
        // not start already signed in as u1001.
        CurrentUser.getCurrentUser().removeCurrentUser();
        backend.stop();
    }

    /**
     * Parses a fixed user from JSON with Gson and makes it the current user. The editor and home
     * page tests call this too, so changing its ids changes the data all of them see.
     */
    public static void login() {
        CurrentUser.getCurrentUser().updateCurrentUser(new Gson().fromJson(
                "{\"userId\":\"u1001\",\"baseId\":\"b1001\",\"token\":\"token-u1001\",\"userName\":\"zhangwei\"}", UserDetails.class));
    }

    /** The screen a page's jumpVC opens, from the H5 container. */
    public static Activity openFromPage(Application app, String jumpAndroidName) throws Exception {
        // This only queues an intent to start the container; nothing runs until that intent is
        // built into an activity two steps below.
        ContainerUtilDist.openDefaultH5(app, new ContainerApp() {
            public String getUrl() {
                return "https://h5.example/app/index.html";
            }

            public String getId() {
                return "app-1";
            }

            public String getName() {
                return "应用";
            }
        });
        // Pops the intent that openDefaultH5 queued on the application and runs the container
        // through setup (create, start, resume), so its page exists.
        Activity shell = Robolectric.buildActivity(ContainerH5Activity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The name is put into the JSON as is; for example "AppActivity" becomes
        // {"JumpAndroidName":"AppActivity"}. The call is made on the page found in the shell's
        // view tree.
        new Page(Page.find(shell.getWindow().getDecorView())).callAsync("device.navigation.jumpVC",
                "{\"JumpAndroidName\":\"" + jumpAndroidName + "\"}");
        // The arguments are evaluated left to right: started(shell) peeks at the next intent
        // before getNextStartedActivity pops that same intent.
        return Robolectric.buildActivity(started(shell), shadowOf(shell).getNextStartedActivity()).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> started(Activity shell) throws Exception {
        // Loads the class named by the started component, so the result is the real activity
        // whether jumpVC got a short name or a full class name. The cast is unchecked because
        // Class.forName returns Class<?>.
        return (Class<? extends Activity>) Class.forName(shadowOf(shell).peekNextStartedActivity().getComponent().getClassName());
    }

    /** The apps screen as a page's jumpVC "AppActivity" opens it, with both lists loaded. */
    private Activity openFromPage() throws Exception {
        Activity screen = openFromPage(app, "AppActivity");
        assertTrue(screen instanceof AppActivity);
        // Both lists load from the backend separately, so the screen is returned only once the
        // grid shows a titled cell and the catalogue adapter has at least one row.
        await("both lists", () -> titles(screen.findViewById(R.id.app_frag_main_myapp)).size() > 0
                && ((ListView) screen.findViewById(R.id.app_frag_rv)).getAdapter().getCount() > 0);
        return screen;
    }

    /** The names shown by the app cells under a view, in order. */
    public static List<String> titles(View root) {
        // Walks the tree depth first. A view with the cell id tv_item_homeapp adds its text; any
        // other view is searched only if it is a visible ViewGroup. For example, a grid of two
        // cells yields their two titles in child order.
        List<String> titles = new ArrayList<>();
        // The id is checked first, so a cell's TextView counts even though it is not a ViewGroup,
        // whatever its own visibility.
        if (root.getId() == R.id.tv_item_homeapp) {
            titles.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                titles.addAll(titles(((ViewGroup) root).getChildAt(i)));
            }
        }
        return titles;
    }

    /** Taps the app cell showing this name, as a finger on it would. */
    public static void tap(View root, String title) {
        // If no cell shows this title, find returns null and the parent walk below throws, which
        // fails the test.
        View cell = find(root, title);
        // Climbs from the text view to the row view that is the direct child of the nearest
        // AbsListView (a GridView or ListView here).
        while (!(cell.getParent() instanceof AbsListView)) {
            cell = (View) cell.getParent();
        }
        AbsListView list = (AbsListView) cell.getParent();
        // A list with an item-click listener gets the tap through performItemClick, as a touch
        // would route it. Otherwise the row's own click listener, set by its adapter, gets the
        // tap.
        if (list.getOnItemClickListener() != null) {
            // Maps the row view to its adapter position; the same number is passed as the item id.
            int position = list.getPositionForView(cell);
            list.performItemClick(cell, position, position);
        } else {
            cell.performClick();
        }
        // Runs the work the click posted (toasts, started intents, adapter refreshes) before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Same walk as titles, but returns the first cell whose text equals the title, and it also
     * searches hidden groups.
     */
    private static View find(View root, String title) {
        if (root.getId() == R.id.tv_item_homeapp && ((TextView) root).getText().toString().equals(title)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads tv_msg in the latest toast's custom view, or returns null if no toast was shown. Only
     * the latest toast is read, so each check sees the message from the most recent action.
     */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.jaldevo.lib.base.R.id.tv_msg)).getText().toString();
    }

    @Test
    public void editsMyAppsAndOpensThem() throws Exception {
        Activity screen = openFromPage();
        GridView mine = screen.findViewById(R.id.app_frag_main_myapp);
        ListView catalogue = screen.findViewById(R.id.app_frag_rv);
        TextView edit = screen.findViewById(R.id.app_frag_main_btn);
        // The grid starts with the set the backend returns for this user.
        assertEquals(List.of("行政审批", "公文流转"), titles(mine));
        // menus without apps (and sub-menus without apps) are left out
        assertEquals(List.of("行政审批", "公文流转", "会议室预约", "企业走访", "项目库", "政策直达", "通讯录"), titles(catalogue));

        // In edit mode the label changes; a tap on a my-apps cell removes it, and a tap on a
        // catalogue cell adds it.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        tap(mine, "行政审批");
        assertEquals(List.of("公文流转"), titles(mine));
        // An app already in the set is refused with a toast, and the set stays ["公文流转"].
        tap(catalogue, "公文流转");
        assertEquals("已添加过该应用", toast());
        tap(catalogue, "行政审批");
        tap(catalogue, "政策直达");
        // Added apps go to the end in tap order: after 行政审批 was removed, it comes back after 公文流转,
        // and then 政策直达 follows.
        assertEquals(List.of("公文流转", "行政审批", "政策直达"), titles(mine));
        // Leaving edit mode saves the set; the request runs asynchronously, so the success toast
        // is awaited.
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        await("the save", () -> "编辑成功".equals(toast()));

        // a new screen shows the saved set
        screen.finish();
        // The new screen reads the set from the backend again, not from the finished screen.
        Activity again = openFromPage();
        mine = again.findViewById(R.id.app_frag_main_myapp);
        assertEquals(List.of("公文流转", "行政审批", "政策直达"), titles(mine));

        // outside edit mode a tap opens the app, or says it has no address
        tap(mine, "公文流转");
        // The tap started an H5 container whose H5_URL extra is the app's address.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.jaldevo.lib.container.activity.ContainerH5V1Activity", open.getComponent().getClassName());
        assertEquals("https://apps.example/docs/index.html", open.getStringExtra("H5_URL"));
        tap(again.findViewById(R.id.app_frag_rv), "会议室预约");
        // An app without an address only shows a toast; the null check below confirms that nothing
        // was started.
        assertEquals("应用url配置不存在", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the back button closes the screen
        again.findViewById(R.id.iv).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void editingKeepsOneAppAtLeast() throws Exception {
        Activity screen = openFromPage();
        GridView mine = screen.findViewById(R.id.app_frag_main_myapp);
        TextView edit = screen.findViewById(R.id.app_frag_main_btn);
        edit.performClick();
        tap(mine, "行政审批");
        tap(mine, "公文流转");
        // Leaving edit mode with an empty set is refused: a warning toast appears and the label
        // stays "完成", so the screen is still in edit mode.
        edit.performClick();
        assertEquals("至少保留1个应用", toast());
        assertEquals("完成", edit.getText().toString());
        // a removed app can be added again
        tap(screen.findViewById(R.id.app_frag_rv), "公文流转");
        assertEquals(List.of("公文流转"), titles(mine));
    }
}
