/*
 * Drives the follows and favourites screens with a signed-in user set in setUp and the backend
 * supplying categories and paged rows. Tab counts and list sizes are awaited because each comes
 * from a request. list finds the RecyclerView inside a page's refresh layout. title forces a
 * measure and layout so rows exist as child views before their text is read. The tests cover
 * paging to the end, deleting rows one at a time and two at once, reloading after a delete, and
 * the favourites screen's radio tabs, where the category decides the page class.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.focus;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.view.tablayout.XTabLayout;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.FavoriteListFragment;
import com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.FavouriteTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.jaldevo.lib.container.jsapiDist.DeviceJsApiTest;

/** The follows and favourites screens: tabs per category, paged lists, swipe delete. */
@RunWith(RobolectricTestRunner.class)
public class FocusTabActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        CurrentUser.getCurrentUser().updateCurrentUser(new Gson().fromJson(
                "{userId:'u1001', username:'zhangwei', token:'t1'}", UserDetails.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The list of the page shown (the first category's). */
    private static RecyclerView list(Fragment page) {
        // Searches only the refresh layout's direct children; a page with no RecyclerView there
        // fails the test with an AssertionError.
        ViewGroup refresh = page.requireView().findViewById(R.id.activity_favorite_list);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) refresh.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    private static String title(RecyclerView list, int row) {
        // A 480 by 4000 pixel layout gives room for every row loaded so far; children are indexed
        // from the first laid-out row, so row matches the adapter position only while the first
        // row is on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_focus_list_title)).getText().toString();
    }

    @Test
    public void followsPageThroughAndDeleteARow() {
        FocusTabActivity screen = Robolectric.buildActivity(FocusTabActivity.class).setup().get();
        XTabLayout tabs = screen.findViewById(R.id.message_main_xtab_layout);
        // Two categories are expected; the first fragment in the manager is taken as the first
        // category's page.
        await("the categories", () -> tabs.getTabCount() == 2);
        assertEquals("企业", tabs.getTabAt(0).getText().toString());
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = list(page);
        // The first page holds 10 rows.
        await("page 1", () -> list.getAdapter().getItemCount() == 10);

        // scrolled to the end, the second (last) page is added
        list.scrollBy(0, 100000);
        // Scrolling past the end loads the next page: 10 + 2 = 12 rows in all.
        await("page 2", () -> list.getAdapter().getItemCount() == 12);

        // the delete button under the first row removes that follow on the server and in the list
        assertEquals("华东机电有限公司", title(list, 0));
        // title has just laid out the rows, so getChildAt finds them; the delete button is clicked
        // directly, without a swipe.
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // The count falls from 12 to 11 only once the server confirms, and the former second row
        // moves to the top.
        await("the row deleted", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("删除成功！", DeviceJsApiTest.toast());
        assertEquals("滨江科技股份公司", title(list, 0));
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) page.requireView()).setRefreshing(false);
        ((FocusListFragment) page).onDoRefresh();
        // onDoRefresh, called directly after setRefreshing(false), reloads from the first page: 10
        // rows again, with the deleted follow missing on the server too.
        await("reloaded", () -> list.getAdapter().getItemCount() == 10 && title(list, 0).equals("滨江科技股份公司"));
    }

    @Test
    public void twoDeletesMadeBeforeEitherAnswersRemoveTheirOwnRows() {
        FocusTabActivity screen = Robolectric.buildActivity(FocusTabActivity.class).setup().get();
        XTabLayout tabs = screen.findViewById(R.id.message_main_xtab_layout);
        await("the categories", () -> tabs.getTabCount() == 2);
        RecyclerView list = list(screen.getSupportFragmentManager().getFragments().get(0));
        await("page 1", () -> list.getAdapter().getItemCount() == 10);
        // Called only to lay out the rows so both delete buttons can be reached.
        title(list, 0);
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // The second click targets the third row while the first delete is still pending; each
        // must remove its own row, leaving 10 − 2 = 8.
        list.getChildAt(2).findViewById(R.id.btnDelete).performClick();
        await("both rows deleted", () -> list.getAdapter().getItemCount() == 8);
        // With former rows 0 and 2 gone, former rows 1 and 3 now sit at positions 0 and 1.
        assertEquals("滨江科技股份公司", title(list, 0));
        assertEquals("之江物流有限公司", title(list, 1));
    }

    @Test
    public void favouritesOpenWithRadioTabs() {
        FavouriteTabActivity screen = Robolectric.buildActivity(FavouriteTabActivity.class).setup().get();
        RadioGroup tabs = screen.findViewById(R.id.message_main_tab_layout);
        // The radio buttons are added once the categories arrive, and the group must be visible.
        await("the categories", () -> tabs.getChildCount() == 2);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // category 1 is a favourites page, 3 a follows page
        assertEquals(FavoriteListFragment.class, screen.getSupportFragmentManager().getFragments().get(0).getClass());
        // check takes a view id, so this selects the button whose id is 1; the page that follows
        // must be a FocusListFragment.
        tabs.check(1);
        await("the second page", () -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass() == FocusListFragment.class));
    }
}
