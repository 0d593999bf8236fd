/*
 * Tests the native home fragment inside Host4, a small activity that puts the fragment above a
 * four-tab bottom bar, because the fragment's "更多" cell switches that bar. The single test walks
 * the page in order: the my-apps grid with a trailing "更多" cell, the two notice banners and one
 * notice's detail screen, the profile's name, and the paged to-do and done task lists. Data comes
 * from the backend after AppMainFragmentTest.login, and cells are read and tapped with that
 * class's helpers.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage;

import static com.jaldevo.testing.Async.await;
import static com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest.tap;
import static com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.chat.gov.push.datail.PushDetailActivity;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.view.bottomnavigationviewex.BottomNavigationViewEx;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The legacy native home page, in a screen with a bottom bar as a main screen would host it. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentTest {

    /** A main screen: the page over a bottom bar of four tabs. */
    public static class Host4 extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, so the AppCompat views are built with it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            FrameLayout content = new FrameLayout(this);
            content.setId(View.generateViewId());
            // Width MATCH_PARENT, height 0 and weight 1, so the content takes all the space above
            // the bar.
            root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
            BottomNavigationViewEx bnve = new BottomNavigationViewEx(this, null);
            // The bar gets the app's bnve id, the id the test looks it up by.
            bnve.setId(R.id.bnve);
            // Each tab takes a generated id and its index as its order, so item 2 is "应用".
            for (String tab : new String[]{"首页", "消息", "应用", "我的"}) {
                bnve.getMenu().add(0, View.generateViewId(), bnve.getMenu().size(), tab);
            }
            root.addView(bnve);
            setContentView(root);
            // commitNow adds the fragment at once, so its view exists when setup returns.
            getSupportFragmentManager().beginTransaction().add(content.getId(), new HomeMainFragment()).commitNow();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        AppMainFragmentTest.login();
    }

    @After
    public void tearDown() {
        CurrentUser.getCurrentUser().removeCurrentUser();
        backend.stop();
    }

    /**
     * Reads each child's text in order; every child is cast to TextView.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsAppsNoticesAndTaskPages() throws Exception {
        Host4 screen = Robolectric.buildActivity(Host4.class).setup().get();
        View grid = screen.findViewById(R.id.fragment_homepage_main_scgv);
        // Three cells: the user's two apps and the trailing "更多".
        await("my apps", () -> titles(grid).size() == 3);
        assertEquals(List.of("行政审批", "公文流转", "更多"), titles(grid));
        tap(grid, "更多");
        BottomNavigationViewEx bnve = screen.findViewById(R.id.bnve);
        // "更多" selects the third tab (index 2) instead of starting an activity.
        assertEquals(bnve.getMenu().getItem(2).getItemId(), bnve.getSelectedItemId());
        tap(grid, "公文流转");
        assertEquals("https://apps.example/docs/index.html", shadowOf(app).getNextStartedActivity().getStringExtra("H5_URL"));

        // two banners, the second one a notice ahead; a notice opens its detail
        ViewGroup notices = screen.findViewById(R.id.homepage_notice_1);
        await("the notices", () -> notices.getChildCount() == 2);
        assertEquals(List.of("关于开展安全生产检查的通知", "本周五下午召开工作例会"), texts(notices));
        // The second banner shows the same two notices starting one ahead: [A, B] in the first and
        // [B, A] in the second.
        assertEquals(List.of("本周五下午召开工作例会", "关于开展安全生产检查的通知"), texts(screen.findViewById(R.id.homepage_notice_2)));
        notices.getChildAt(0).performClick();
        // The detail intent is started on the activity, so it is popped from the screen's shadow,
        // not the application's.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PushDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("通知公告", detail.getStringExtra("title"));
        assertEquals("0", detail.getStringExtra("msgType"));
        PushDetailActivity details = Robolectric.buildActivity(PushDetailActivity.class, detail).setup().get();
        android.widget.ListView lines = details.findViewById(R.id.push_detail_list);
        // The detail screen loads that notice type's list, which has one line here.
        await("the app's notices", () -> lines.getAdapter().getCount() == 1);
        assertEquals("关于开展安全生产检查的通知", lines.getAdapter().getItem(0));

        // the profile's name, then the task pages: ten to-dos, the next page on scrolling to the end
        ViewPager pager = screen.findViewById(R.id.homepage_view_pager);
        await("the task tabs", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // By now the profile request has filled CurrentUser's real name.
        assertEquals("张伟", CurrentUser.getCurrentUser().getRealName());
        assertEquals("待办中心", pager.getAdapter().getPageTitle(0));
        RecyclerView todo = screen.findViewById(R.id.fragment_homepage_rec_list_rv);
        // The first page has ten to-dos. Scrolling to the end loads three more, 13 in all, and a
        // second scroll loads nothing, so 13 is the full list.
        await("the first page", () -> todo.getAdapter().getItemCount() == 10);
        todo.scrollBy(0, 100000);
        await("the second page", () -> todo.getAdapter().getItemCount() == 13);
        todo.scrollBy(0, 100000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(13, todo.getAdapter().getItemCount());
        // Scrolls back so child 0 is the first to-do again before it is tapped.
        todo.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        todo.getChildAt(0).performClick();
        Intent task = shadowOf(app).getNextStartedActivity();
        assertEquals("com.jaldevo.lib.container.activity.ContainerH5V1Activity", task.getComponent().getClassName());
        // The task opens in an H5 container with its own address, which here carries the signed-in
        // user's id, and its name.
        assertEquals("https://tasks.example/todo/1.html?uid=u1001", task.getStringExtra("H5_URL"));
        assertEquals("企业走访登记审核", task.getStringExtra("NAME"));

        // the done page: one page of four
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The done list is read from the fragment the adapter returns for page 1. Four items with
        // no more means one page of four.
        androidx.fragment.app.Fragment donePage = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        RecyclerView done = donePage.getView().findViewById(R.id.fragment_homepage_rec_list_rv);
        await("the done tasks", () -> done.getAdapter().getItemCount() == 4);
    }
}
