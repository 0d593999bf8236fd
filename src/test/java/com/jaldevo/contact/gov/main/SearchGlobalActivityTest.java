/*
 * Exercises the global contact search under Robolectric against a local test backend, with a
 * signed-in user set up before each test and removed after it. The test searches by button and by
 * the keyboard's search action, and checks that both keys land in history newest first. It then
 * replays a history chip, opens a member's details, covers no results and an empty keyword, and
 * clears the history.
 */
package com.jaldevo.contact.gov.main;

import static com.jaldevo.contact.gov.Screens.row;
import static com.jaldevo.contact.gov.Screens.text;
import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.common.gov.db.search.CurrentSearch;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.Screens;
import com.jaldevo.contact.gov.detail.MemberDetailsActivity;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.view.gridview.SkuFlowLayout;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.container.jsapiDist.Shell;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The global contact search, opened as a page's jumpVC opens it, on the stand-in's people. */
@RunWith(RobolectricTestRunner.class)
public class SearchGlobalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * Built in setUp only after the current user is set, so the screen starts with a signed-in
     * user.
     */
    private SearchGlobalActivity screen;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        // The user is parsed from JSON holding only userId and baseId, so Gson leaves every other
        // UserDetails field at its default.
        CurrentUser.getCurrentUser().updateCurrentUser(new Gson().fromJson("{\"userId\":\"u1\",\"baseId\":\"b1\"}", UserDetails.class));
        screen = Robolectric.buildActivity(SearchGlobalActivity.class,
                new Intent().setClassName(app, SearchGlobalActivity.class.getName())).setup().get();
    }

    @After
    public void tearDown() {
        // Removing the user keeps the signed-in state set in setUp from reaching the next test.
        CurrentUser.getCurrentUser().removeCurrentUser();
        backend.stop();
    }

    /**
     * Types a key and taps the search button. Results arrive asynchronously, so callers wait for
     * them with text.
     */
    private void search(String key) {
        ((EditText) screen.findViewById(R.id.search_company_act_et)).setText(key);
        screen.findViewById(R.id.search_company_act_btn).performClick();
    }

    @Test
    public void findsMembersAndOuterContactsAndKeepsHistory() {
        search("张");
        text(screen, "张伟");
        text(screen, "张敏");
        text(screen, "张丽");
        ((EditText) screen.findViewById(R.id.search_company_act_et)).setText("周");
        ((EditText) screen.findViewById(R.id.search_company_act_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        text(screen, "周杰");
        // The organisation section hides only once the 周 results are in, so its visibility is
        // polled.
        await("org section hidden", () -> screen.findViewById(R.id.fragment_search_org_ll).getVisibility() == View.GONE);
        // History under SEARCH_ADDRESS_LIST_ lists the newest key first: 周 was searched after 张.
        assertEquals(Arrays.asList("周", "张"), CurrentSearch.getSearch().getHisSearch("SEARCH_ADDRESS_LIST_"));

        // a history chip searches again without saving
        SkuFlowLayout chips = screen.findViewById(R.id.search_history_content);
        // Child 1, the second chip, is 张, matching the stored history order.
        assertEquals("张", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        text(screen, "张伟");
        // History is unchanged, so searching from a chip neither saves the key again nor moves it
        // to the front.
        assertEquals(Arrays.asList("周", "张"), CurrentSearch.getSearch().getHisSearch("SEARCH_ADDRESS_LIST_"));

        row(screen, "张丽").performClick();
        MemberDetailsActivity details = Robolectric.buildActivity(MemberDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        text(details, "浙江恒信建设有限公司");

        search("无此人");
        text(screen, "很抱歉，没有找到相关的结果");
        search("");
        // An empty keyword is refused with a toast instead of being searched.
        assertEquals("请输入关键字", Shell.toast());

        screen.findViewById(R.id.search_delete_history).performClick();
        // Clearing asks for confirmation first, and only 确定 empties the history.
        Screens.click((PanterDialog) ShadowDialog.getLatestDialog(), "确定");
        assertEquals(0, chips.getChildCount());
        // Both the chips on screen and the stored history end up empty.
        assertTrue(CurrentSearch.getSearch().getHisSearch("SEARCH_ADDRESS_LIST_").isEmpty());
    }
}
