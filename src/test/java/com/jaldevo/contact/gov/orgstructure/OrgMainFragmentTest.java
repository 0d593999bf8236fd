/*
 * Hosts the contacts tab in a bare FragmentActivity under Robolectric and checks its list and
 * empty panels against the refresh layout's state. A local backend is started before the test and
 * stopped after it. The single test first waits for the root department name to appear and for the
 * refresh to end. It then calls the fragment's success and error callbacks directly to see how it
 * treats answers that arrive outside a refresh. Finally it triggers a pull through the refresh
 * listener read by reflection.
 */
package com.jaldevo.contact.gov.orgstructure;

import static com.jaldevo.contact.gov.Screens.text;
import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.contact.gov.R;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The contacts tab (OrgMainFragment) hosted on its own: first load, pull to refresh, late answers. */
@RunWith(RobolectricTestRunner.class)
public class OrgMainFragmentTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Providers are installed before the backend starts and before any fragment exists.
        Host.installProviders();
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loadsTheRootAndReloadsOnPullDroppingLateAnswers() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OrgMainFragment tab = new OrgMainFragment();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the host
        // on the very next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        SmartRefreshLayout refresh = host.findViewById(R.id.refreshLayout);
        View list = host.findViewById(R.id.dep_and_user_contract_scrollview);
        View empty = host.findViewById(R.id.empty_Ll);
        text(host, "区市场监管局");
        // Once the state is None the refresh has ended, so the success callback below arrives
        // late.
        await("refresh ended", () -> refresh.getState() == RefreshState.None);

        // an answer arriving after the refresh ended is dropped: the list stays
        tab.getOrgDeptSuccess(null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        // a pull loads again and replaces the error panel with the list
        tab.getOrgDeptError();
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The listener sits in a private field declared on SwipeRefreshLayout. Calling its
        // onRefresh directly starts the same reload a pull would, without simulating a drag
        // gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(refresh)).onRefresh();
        // The state becomes Refreshing as soon as onRefresh returns, before any answer from the
        // backend.
        assertEquals(RefreshState.Refreshing, refresh.getState());
        await("reloaded", () -> list.getVisibility() == View.VISIBLE && refresh.getState() == RefreshState.None);
        assertEquals(View.GONE, empty.getVisibility());
        text(host, "区政府办公室");
    }
}
