/*
 * Drives the company contacts screen under Robolectric against a local test backend. The test
 * calls a linkman, opens his details and sends an SMS, adds a linkman through the two-step form,
 * edits him and swipe-deletes another. Each step waits for the server's answer through
 * Screens.text or await. Child screens' results are handed back with receiveResult, because
 * activities built one by one with Robolectric do not return results to each other. The
 * frequent-contact rows are checked directly in the app's SQLite database.
 */
package com.jaldevo.contact.company.government;

import static com.jaldevo.contact.gov.Screens.row;
import static com.jaldevo.contact.gov.Screens.text;
import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.common.gov.db.GovDbHelper;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.Screens;
import com.jaldevo.contact.gov.company.CompanyDetailsActivity;
import com.jaldevo.contact.gov.company.addlink.AddLinkActivity;
import com.jaldevo.contact.gov.company.addlink.NextAddLinkActivity;
import com.jaldevo.contact.gov.company.addlink.selectlink.LinkTypePickDialog;
import com.jaldevo.lib.base.view.wheelview.CustomWheelView;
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

/** The company contacts, opened as a page's jumpVC "GovernContactActivity" opens them. */
@RunWith(RobolectricTestRunner.class)
public class GovernContactActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started before each test and stopped after it, so server-side changes such as the added and
     * deleted linkmen do not carry over between tests.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        // Both permissions are granted before any screen opens, so the call and message actions
        // take their granted path.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Pops the next activity that this screen started, fails unless it targets the expected class,
     * and returns the intent so the test can build that screen from it.
     */
    private Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Counts the freq_contact rows of type 'gov' for one contact key by opening the app's database
     * file directly. Only the row count is used, not the selected data.
     */
    private long frequent(String key) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(GovDbHelper.NAME).getPath(), null, 0);
             Cursor rows = db.rawQuery("SELECT data FROM freq_contact WHERE type = 'gov' AND contact_key = ?",
                     new String[]{key})) {
            return rows.getCount();
        }
    }

    @Test
    public void listsCallsAddsEditsAndDeletesLinkmen() {
        // Built from an intent that carries only the class name and no extras, the way a page's
        // jump builds it.
        GovernContactActivity list = Robolectric.buildActivity(GovernContactActivity.class,
                new Intent().setClassName(app, "com.jaldevo.contact.company.government.GovernContactActivity")).setup().get();
        // Waiting for the company name means waiting until the contact list has come back from the
        // backend.
        text(list, "浙江恒信建设有限公司");
        ((ExpandableListView) list.findViewById(R.id.govern_contact_listview)).expandGroup(0);
        // Tapping the call icon should record contact key l1 once as a frequent contact and show
        // the number in a confirm dialog.
        row(list, "周杰").findViewById(R.id.item_common_tel).performClick();
        assertEquals(1, frequent("l1"));
        assertEquals("13900002001", ((TextView) ShadowDialog.getLatestDialog().findViewById(
                R.id.panter_dialog_message)).getText().toString());

        row(list, "周杰").performClick();
        CompanyDetailsActivity details = Robolectric.buildActivity(CompanyDetailsActivity.class,
                next(list, CompanyDetailsActivity.class)).setup().get();
        text(details, "zhoujie");
        details.findViewById(R.id.member_detail_sendMessage).performClick();
        // The message button starts an intent addressed with smsto: and the same number the call
        // dialog showed.
        assertEquals("smsto:13900002001", shadowOf(details).getNextStartedActivity().getDataString());

        // add: the "add linkman" row opens step one, whose checks run in order
        row(list, "＋ 添加联系人").performClick();
        // The intent is kept, because the list's receiveResult later needs the same request
        // intent.
        Intent addIntent = next(list, AddLinkActivity.class);
        AddLinkActivity add = Robolectric.buildActivity(AddLinkActivity.class, addIntent).setup().get();
        TextView nextBtn = add.findViewById(R.id.toolbar_right_btn_save);
        // Each tap of save stops at the first check that fails: type, then name, then mobile
        // number, then number format. For example, 1390000333 has 10 digits and gets the format
        // toast, while 13900003333 has 11 digits and passes.
        nextBtn.performClick();
        assertEquals("请选择联系人类型", Shell.toast());
        add.findViewById(R.id.company_add_act_type_ll).performClick();
        // The picker dialog may appear only after an asynchronous step, so the test polls until
        // the latest dialog is a LinkTypePickDialog.
        await("type picker", () -> ShadowDialog.getLatestDialog() instanceof LinkTypePickDialog);
        LinkTypePickDialog picker = (LinkTypePickDialog) ShadowDialog.getLatestDialog();
        ((CustomWheelView) picker.findViewById(R.id.picker_type)).setValue(2);
        Screens.click(picker, "确定");
        // Wheel value 2, once confirmed, is expected to read 办事员 on step one.
        assertEquals("办事员", ((TextView) add.findViewById(R.id.company_add_act_type)).getText().toString());
        nextBtn.performClick();
        assertEquals("请输入联系人姓名", Shell.toast());
        type(add, R.id.outer_add_name, "钱多");
        nextBtn.performClick();
        assertEquals("请输入联系人手机号码", Shell.toast());
        type(add, R.id.outer_add_tel, "1390000333");
        nextBtn.performClick();
        assertEquals("手机号码不合法，请重新输入", Shell.toast());
        type(add, R.id.outer_add_tel, "13900003333");
        nextBtn.performClick();
        Intent stepTwo = next(add, NextAddLinkActivity.class);
        NextAddLinkActivity second = Robolectric.buildActivity(NextAddLinkActivity.class, stepTwo).setup().get();
        type(second, R.id.outer_add_duty, "出纳");
        second.findViewById(R.id.toolbar_right_btn_save).performClick();
        // Saving step two sends the linkman to the backend, and the screen finishes only when the
        // backend answers.
        await("added", second::isFinishing);
        // Step two's result is passed to step one by hand, which then finishes. Step one's own
        // result goes to the list, which reloads and shows the new name.
        shadowOf(add).receiveResult(stepTwo, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        assertTrue(add.isFinishing());
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        text(list, "钱多");

        // edit: a long press opens the same two steps, filled in
        row(list, "钱多").performLongClick();
        // A long press reopens AddLinkActivity with the row's values filled in, as the phone and
        // duty checks below confirm.
        Intent editIntent = next(list, AddLinkActivity.class);
        AddLinkActivity edit = Robolectric.buildActivity(AddLinkActivity.class, editIntent).setup().get();
        assertEquals("13900003333", ((EditText) edit.findViewById(R.id.outer_add_tel)).getText().toString());
        type(edit, R.id.outer_add_name, "钱多多");
        edit.findViewById(R.id.toolbar_right_btn_save).performClick();
        Intent editTwo = next(edit, NextAddLinkActivity.class);
        NextAddLinkActivity editSecond = Robolectric.buildActivity(NextAddLinkActivity.class, editTwo).setup().get();
        assertEquals("出纳", ((EditText) editSecond.findViewById(R.id.outer_add_duty)).getText().toString());
        editSecond.findViewById(R.id.toolbar_right_btn_save).performClick();
        await("updated", editSecond::isFinishing);
        shadowOf(edit).receiveResult(editTwo, Activity.RESULT_OK, shadowOf(editSecond).getResultIntent());
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        text(list, "钱多多");

        // swipe delete, and the server's list no longer has him
        ((android.view.View) row(list, "何芳").getParent()).findViewById(R.id.btnDelete).performClick();
        await("deleted", () -> "删除成功！".equals(Shell.toast()));
        ExpandableListView groups = list.findViewById(R.id.govern_contact_listview);
        // Collapsing and re-expanding group 0 rebuilds its child rows, so the checks below read
        // the list as it stands after the delete.
        groups.collapseGroup(0);
        groups.expandGroup(0);
        text(list, "钱多多");
        // shows does not wait, so it runs only after text has confirmed the rebuilt list is on
        // screen.
        assertFalse(Screens.shows(list, "何芳"));
    }
}
