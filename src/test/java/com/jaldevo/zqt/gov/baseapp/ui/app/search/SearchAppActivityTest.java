/*
 * Tests app search as opened from the apps screen's search box. Keys submitted by the button or by
 * the keyboard's search action go to the backend, and each one is saved to the "app" search
 * history in CurrentSearch. A later search screen shows that history as chips, newest first, with
 * no repeats. chips reads that row, and confirm finds the dialog shown before the history is
 * deleted. The single test must run its steps in order, because each step depends on the history
 * the earlier ones left.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.search;

import static com.jaldevo.testing.Async.await;
import static com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest.tap;
import static com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest.titles;
import static com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.common.gov.db.search.CurrentSearch;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** App search, opened from the apps screen's search box, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchAppActivityTest {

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

    /** The search screen as the apps screen's search box opens it. */
    private Activity open() throws Exception {
        Activity apps = AppMainFragmentTest.openFromPage(app, "AppActivity");
        // The click only queues an intent on the apps activity; the search screen is built from
        // that intent on the next line.
        apps.findViewById(R.id.app_frag_main_search).performClick();
        return Robolectric.buildActivity(SearchAppActivity.class, shadowOf(apps).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the history row's chips in child order; every child is cast to TextView.
     */
    private static List<String> chips(Activity screen) {
        List<String> chips = new ArrayList<>();
        android.view.ViewGroup flow = screen.findViewById(R.id.search_history_content);
        for (int i = 0; i < flow.getChildCount(); i++) {
            chips.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return chips;
    }

    private static PanterDialog confirm() {
        // Dismissed dialogs stay in getShownDialogs, so the isShowing check picks the open one. If
        // none is open, this throws an AssertionError.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PanterDialog && dialog.isShowing()) {
                return (PanterDialog) dialog;
            }
        }
        throw new AssertionError("no confirm dialog");
    }

    @Test
    public void searchesKeepsHistoryAndDeletesIt() throws Exception {
        Activity screen = open();
        EditText key = screen.findViewById(R.id.search_company_act_et);
        View grid = screen.findViewById(R.id.search_app_act);
        TextView empty = screen.findViewById(R.id.empty_tv);
        // The first visit has no history yet.
        assertEquals(List.of(), chips(screen));

        screen.findViewById(R.id.search_company_act_btn).performClick();
        // A search with an empty key only shows a toast and adds nothing to the history.
        assertEquals("请输入关键字", toast());
        key.setText("审批");
        screen.findViewById(R.id.search_company_act_btn).performClick();
        // Results come back asynchronously, so the grid is awaited before its titles are checked.
        await("the results", () -> !titles(grid).isEmpty());
        assertEquals(List.of("行政审批"), titles(grid));
        key.setText("不存在的应用");
        // The keyboard's search action submits the key just as the button does.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("no result", () -> "很抱歉，没有找到相关的结果".equals(empty.getText().toString()));
        // With no results the grid is GONE and empty_tv carries the message.
        assertEquals(View.GONE, grid.getVisibility());

        // the history, newest first, on the next visit; a chip searches again without saving
        key.setText("审批");
        // Searching "审批" again moves it ahead of the later "不存在的应用", so the next visit shows
        // ["审批", "不存在的应用"] with no repeat.
        screen.findViewById(R.id.search_company_act_btn).performClick();
        screen.finish();
        screen = open();
        assertEquals(List.of("审批", "不存在的应用"), chips(screen));
        ((android.view.ViewGroup) screen.findViewById(R.id.search_history_content)).getChildAt(1).performClick();
        TextView empty2 = screen.findViewById(R.id.empty_tv);
        await("the chip's search", () -> "很抱歉，没有找到相关的结果".equals(empty2.getText().toString()));
        // The chip search left the stored history in the same order as before.
        assertEquals(List.of("审批", "不存在的应用"), CurrentSearch.getSearch().getHisSearch("app"));

        // a result opens its app
        ((EditText) screen.findViewById(R.id.search_company_act_et)).setText("公文");
        screen.findViewById(R.id.search_company_act_btn).performClick();
        View grid2 = screen.findViewById(R.id.search_app_act);
        await("the results", () -> titles(grid2).contains("公文流转"));
        // Tapping a result opens its app with the app's H5 address.
        tap(grid2, "公文流转");
        assertEquals("https://apps.example/docs/index.html", shadowOf(app).getNextStartedActivity().getStringExtra("H5_URL"));

        // deleting the history asks first
        screen.findViewById(R.id.search_delete_history).performClick();
        // Cancelling the dialog keeps both chips.
        confirm().findViewById(R.id.panter_dialog_negative).performClick();
        assertEquals(2, chips(screen).size());
        screen.findViewById(R.id.search_delete_history).performClick();
        // Confirming clears both the chip row and the stored "app" history.
        confirm().findViewById(R.id.panter_dialog_positive).performClick();
        assertEquals(List.of(), chips(screen));
        assertTrue(CurrentSearch.getSearch().getHisSearch("app").isEmpty());
    }
}
