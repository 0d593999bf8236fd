/*
 * Tests the app editor screen, reached by passing its full class name to the shared openFromPage
 * helper, with the same login and backend lifecycle as the apps screen test. One test removes and
 * adds apps, saves with the toolbar button, and checks the result the editor returns and the set a
 * new editor shows. The other signs in a second user whose catalogue comes back empty and checks
 * the empty message. Cells are read and tapped with AppMainFragmentTest's helpers.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.editor;

import static com.jaldevo.testing.Async.await;
import static com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest.tap;
import static com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest.titles;
import static com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldevo.lib.base.user.UserDetails;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.AppMainFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app editor, opened by class name through a page's jumpVC, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppEditorActivityTest {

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

    private Activity open() throws Exception {
        // Here jumpVC gets a full class name, not a short name like "AppActivity".
        Activity editor = AppMainFragmentTest.openFromPage(app, AppEditorActivity.class.getName());
        assertTrue(editor instanceof AppEditorActivity);
        View mine = editor.findViewById(R.id.app_editor_myapp);
        // The editor's my-apps view has its own id, but its catalogue uses the same app_frag_rv id
        // as the apps screen; both load separately, so both are awaited.
        await("both lists", () -> !titles(mine).isEmpty() && !titles(editor.findViewById(R.id.app_frag_rv)).isEmpty());
        return editor;
    }

    @Test
    public void addsRemovesAndSaves() throws Exception {
        Activity editor = open();
        View mine = editor.findViewById(R.id.app_editor_myapp);
        View catalogue = editor.findViewById(R.id.app_frag_rv);
        assertEquals(List.of("行政审批", "公文流转"), titles(mine));
        tap(mine, "行政审批");
        tap(catalogue, "公文流转");
        assertEquals("已添加过该应用", toast());
        // Edits happen without an edit-mode button: a my-apps tap removes an app, and a catalogue
        // tap adds one at the end.
        tap(catalogue, "企业走访");
        assertEquals(List.of("公文流转", "企业走访"), titles(mine));

        // The toolbar button saves the set; the editor finishes only after the save returns, so
        // finishing is awaited.
        editor.findViewById(R.id.common_toolbar_finish).performClick();
        await("the save", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor returns RESULT_OK with "OK" in the result extra and sets the user's
        // refresh-app flag, so the screen that opened it can see that the set changed.
        assertEquals("OK", shadowOf(editor).getResultIntent().getStringExtra("result"));
        assertTrue(CurrentUser.getCurrentUser().isRefreshApp());
        assertEquals(List.of("公文流转", "企业走访"), titles(open().findViewById(R.id.app_editor_myapp)));
    }

    @Test
    public void aUnitWithoutAppsShowsNoCatalogue() throws Exception {
        // Replaces the signed-in user before the editor opens, so its requests use token-u1002 and
        // baseId b2002.
        CurrentUser.getCurrentUser().updateCurrentUser(new Gson().fromJson(
                "{\"userId\":\"u1002\",\"baseId\":\"b2002\",\"token\":\"token-u1002\"}", UserDetails.class));
        Activity editor = AppMainFragmentTest.openFromPage(app, AppEditorActivity.class.getName());
        TextView empty = editor.findViewById(R.id.empty_tv);
        await("the empty catalogue", () -> "没有更多数据了".equals(empty.getText().toString()));
        // When the catalogue is empty, its list is GONE and empty_tv shows the message instead.
        assertEquals(View.GONE, editor.findViewById(R.id.app_frag_rv).getVisibility());
    }
}
