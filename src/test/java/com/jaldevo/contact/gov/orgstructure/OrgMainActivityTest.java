/*
 * Walks the org structure under Robolectric against a local test backend. A bare FragmentActivity
 * routes the organFramework scheme, and the root lists departments in the server's sort order. A
 * department opens another OrgMainActivity with its members, and a department without children
 * opens OrgChildActivity. Along the way the test checks the chat refusal, the call confirm dialog
 * and its intent, member details, and the jump to global search.
 */
package com.jaldevo.contact.gov.orgstructure;

import static com.jaldevo.contact.gov.Screens.row;
import static com.jaldevo.contact.gov.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.Screens;
import com.jaldevo.contact.gov.detail.MemberDetailsActivity;
import com.jaldevo.contact.gov.main.SearchGlobalActivity;
import com.jaldevo.lib.container.jsapiDist.Shell;
import com.jaldevo.lib.container.scheme.SchemeRouter;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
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

/** The org structure reached from a page's zqtrouter://…/organFramework, on the stand-in's org tree. */
@RunWith(RobolectricTestRunner.class)
public class OrgMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Asserts the intent's target before building it, so a wrong route fails at the assertion
     * instead of building the wrong screen.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads starts through the application's shadow, which also sees the start made by the router
     * page, not only those made by OrgMainActivity.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void walksDepartmentsToMembersAndCallsOne() {
        // A plain FragmentActivity acts as the page that hands the scheme to SchemeRouter.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SchemeRouter.dealScheme(page, "zqtrouter://router:80/organFramework");
        OrgMainActivity root = open(OrgMainActivity.class, next());
        text(root, "区政府办公室");
        // the departments in the server's sort order, not in the order it sent them
        RecyclerView depts = root.findViewById(R.id.first_dep_and_user_department_listview);
        // Child indexes follow the laid-out order, which text has just forced by measuring and
        // laying out the screen.
        assertEquals("区政府办公室", ((TextView) depts.getChildAt(0)).getText().toString());
        assertEquals("区发展改革局", ((TextView) depts.getChildAt(1)).getText().toString());
        assertEquals("区市场监管局", ((TextView) depts.getChildAt(2)).getText().toString());
        // The combined departments-and-members layout stays hidden at the root level, where only
        // departments are listed.
        assertEquals(View.GONE, root.findViewById(R.id.dep_and_user_layout).getVisibility());

        row(root, "区政府办公室").performClick();
        OrgMainActivity office = open(OrgMainActivity.class, next());
        // The department's name becomes the child screen's toolbar title.
        assertEquals("区政府办公室", ((TextView) office.findViewById(R.id.common_toolbar_title)).getText().toString());
        // a member without an IM id can't chat
        row(office, "王强").findViewById(R.id.item_common_msg).performClick();
        assertEquals("该联系人无法聊天!", Shell.toast());
        // the call icon asks for the permission, then confirms the number
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(office, "张伟").findViewById(R.id.item_common_tel).performClick();
        PanterDialog dialog = (PanterDialog) ShadowDialog.getLatestDialog();
        // Confirming with 呼叫 starts an ACTION_CALL intent with the member's number as a tel: URI.
        Screens.click(dialog, "呼叫");
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800001001", call.getDataString());

        row(office, "张伟").performClick();
        MemberDetailsActivity details = open(MemberDetailsActivity.class, next());
        // Details show the member's number and department, read from the backend.
        text(details, "13800001001");
        text(details, "区政府办公室");

        // a department without children opens its member list
        row(office, "综合科").performClick();
        // A department without children opens OrgChildActivity instead of another OrgMainActivity.
        OrgChildActivity leaf = open(OrgChildActivity.class, next());
        text(leaf, "李娜");
        // Tapping the search field opens SearchGlobalActivity instead of filtering the list in
        // place.
        leaf.findViewById(R.id.contact_organization_input_edittext).performClick();
        open(SearchGlobalActivity.class, next());
    }
}
