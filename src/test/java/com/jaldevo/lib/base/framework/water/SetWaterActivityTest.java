/*
 * Drives the watermark template editor under Robolectric. AddWaterActivity lists a template's
 * items in a RecyclerView, and tapping an item starts SetWaterActivity for result. The helper
 * back() saves there and hands the result intent to AddWaterActivity by hand. Before any activity
 * is built, each test starts a local backend, grants location permissions and stores a signed-in
 * user in the "sp_zqtong" preferences. The first test walks through title, text and option items,
 * a deletion, a drag reorder and the end of location updates. The second test picks an album
 * picture and waits for its uploaded address.
 */
package com.jaldevo.lib.base.framework.water;

import static com.jaldevo.lib.base.framework.water.WaterTemplateTest.idle;
import static com.jaldevo.lib.base.framework.water.WaterTemplateTest.texts;
import static com.jaldevo.lib.base.framework.water.WaterTemplateTest.toast;
import static com.jaldevo.lib.base.framework.water.WaterTemplateTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.adapter.MoveTouchCallback;
import com.jaldevo.lib.base.framework.water.adapter.WaterListAdapter;
import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** AddWaterActivity's items edited one by one in SetWaterActivity, reordered by drag. */
@RunWith(RobolectricTestRunner.class)
public class SetWaterActivityTest {

    /**
     * The shared Robolectric application: its shadow grants permissions and its preferences hold
     * the user record.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * add and rows are fields so that edit() and back() can reach the template under test.
     */
    private AddWaterActivity add;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        // Granted up front so the template can start location updates without a prompt; the first
        // test asserts the client has started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // commit() writes synchronously, so the user record is in place before any activity reads
        // it.
        app.getSharedPreferences("sp_zqtong", 0).edit()
                .putString("userInfo", "{\"id\":\"u200\",\"realname\":\"李工\",\"projectId\":\"p1\"}").commit();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void itemsEditedPerTypeAndReordered() throws Exception {
        Intent open = new Intent(app, AddWaterActivity.class).putExtra("projectId", "p1").putExtra("typeFlag", 0);
        // The controller is kept so the template can be taken through pause, stop and destroy at
        // the end of the test.
        ActivityController<AddWaterActivity> template = Robolectric.buildActivity(AddWaterActivity.class, open).setup();
        add = template.get();
        rows = add.findViewById(R.id.water_rv);
        // A new template shows seven default items; the later counts of 8 and 7 are measured
        // against this.
        until("default items", () -> rows.getChildCount() == 7);
        // mLocationClient is private. It is read by reflection so isStarted can be checked now and
        // again after destroy.
        java.lang.reflect.Field location = AddWaterActivity.class.getDeclaredField("mLocationClient");
        location.setAccessible(true);
        AMapLocationClient updates = (AMapLocationClient) location.get(add);
        assertTrue(updates.isStarted());

        // a ticked title item without content is refused by the template's save
        rows.getChildAt(1).findViewById(R.id.item_water_check).performClick();
        add.findViewById(R.id.add_water_btn).performClick();
        assertEquals("标题内容必填", toast());

        // the title item (type 4): content alone, required, at most 30 characters, not deletable
        ShadowActivity.IntentForResult toSet = edit(1);
        SetWaterActivity set = Robolectric.buildActivity(SetWaterActivity.class, toSet.intent).setup().get();
        assertEquals(View.GONE, set.findViewById(R.id.set_water_nameLl).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.set_water_deletebtn).getVisibility());
        set.findViewById(R.id.set_water_savebtn).performClick();
        assertEquals("内容必填", toast());
        EditText content = set.findViewById(R.id.set_water_content);
        // Six repeats of a six-character phrase give 36 characters. The assert shows the field
        // keeps only 30.
        content.setText("日常巡检记录".repeat(6));
        assertEquals(30, content.length());
        // Read after truncation, so the wait below looks for exactly the 30 characters kept.
        String saved = content.getText().toString();
        // 2100 ms gets past the save button's 2 s throttle, which the refused click above has just
        // set off.
        back(set, toSet, 2100);
        until("title content shown", () -> texts(rows).contains(saved));

        // a new text item (type 0): title and content, the title required and at most 20 characters
        add.findViewById(R.id.add_water_addbtn).performClick();
        toSet = shadowOf(add).getNextStartedActivityForResult();
        set = Robolectric.buildActivity(SetWaterActivity.class, toSet.intent).setup().get();
        assertEquals(View.VISIBLE, set.findViewById(R.id.set_water_content_ll).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.set_water_deletebtn).getVisibility());
        set.findViewById(R.id.set_water_savebtn).performClick();
        assertEquals("标题必填", toast());
        EditText name = set.findViewById(R.id.set_water_name);
        // Five repeats of six characters give 30, which the title field cuts to 20.
        name.setText("巡检人员姓名".repeat(5));
        assertEquals(20, name.length());
        name.setText("巡检人");
        ((EditText) set.findViewById(R.id.set_water_content)).setText("王五");
        back(set, toSet, 2100);
        // The new item is appended at index 7, taking the count from 7 to 8; edit(7) below reopens
        // it.
        until("item added", () -> rows.getChildCount() == 8 && texts(rows).contains("巡检人"));

        // the same item switched to options: blank options refused, filled ones kept as a JSON list
        toSet = edit(7);
        set = Robolectric.buildActivity(SetWaterActivity.class, toSet.intent).setup().get();
        assertEquals("巡检人", ((EditText) set.findViewById(R.id.set_water_name)).getText().toString());
        // tab() finds the text of the options tab and clicks its nearest clickable ancestor,
        // switching the content type to options.
        tab(set.findViewById(R.id.set_water_contentType), "预设选项");
        set.findViewById(R.id.set_water_savebtn).performClick();
        assertEquals("选项内容必填", toast());
        RecyclerView options = set.findViewById(R.id.set_water_pickRv);
        // Two blank option rows appear, and filling both lets the save pass.
        until("options", () -> options.getChildCount() == 2);
        ((EditText) options.getChildAt(0).findViewById(R.id.item_water_pick_et)).setText("甲");
        ((EditText) options.getChildAt(1).findViewById(R.id.item_water_pick_et)).setText("乙");
        WaterItem picked = back(set, toSet, 2100);
        // The options are kept in content as a JSON array string, and customFlag is set for this
        // item.
        assertEquals("[\"甲\",\"乙\"]", picked.getContent());
        assertTrue(picked.isCustomFlag());

        // reopened, it shows its options; delete asks first, then removes it
        toSet = edit(7);
        set = Robolectric.buildActivity(SetWaterActivity.class, toSet.intent).setup().get();
        assertEquals(View.VISIBLE, set.findViewById(R.id.set_water_pickRv).getVisibility());
        set.findViewById(R.id.set_water_deletebtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.panter_dialog_positive).performClick();
        // No save is clicked here, so the delete result is handed back directly rather than
        // through back().
        shadowOf(add).receiveResult(toSet.intent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        until("item deleted", () -> rows.getChildCount() == 7 && !texts(rows).contains("巡检人"));

        // dragging 时间 below 地点 reorders the items
        new MoveTouchCallback((WaterListAdapter) rows.getAdapter())
                .onMove(rows, rows.findViewHolderForAdapterPosition(2), rows.findViewHolderForAdapterPosition(3));
        until("reordered", () -> texts(rows).indexOf("地点") < texts(rows).indexOf("时间"));

        // leaving the template ends its location updates
        template.pause().stop().destroy();
        until("updates stopped", () -> !updates.isStarted());
    }

    @Test
    public void pictureItemUploaded() throws Exception {
        // Media read permissions let the album open without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Intent open = new Intent(app, AddWaterActivity.class).putExtra("projectId", "p1").putExtra("typeFlag", 0);
        add = Robolectric.buildActivity(AddWaterActivity.class, open).setup().get();
        rows = add.findViewById(R.id.water_rv);
        until("default items", () -> rows.getChildCount() == 7);
        // the picture item offers camera or album; the picked picture goes to the stand-in, its address into the item
        rows.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View menu = add.getFragmentManager().findFragmentByTag("BottomMenuFragment").getView();
        // The picker library's static last click time is set far in the past, so the album tap
        // below is not swallowed by its click timing check.
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000);
        assertTrue(tab(menu, "从手机相册选择"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult album = shadowOf(add).getNextStartedActivityForResult();
        // receiveResult below must be given this same started intent for the template to accept
        // the answer.
        assertEquals(188, album.requestCode);
        java.io.File png = new java.io.File(app.getCacheDir(), "site.png");
        // A four-byte file; the download check at the end expects exactly these four bytes back.
        java.nio.file.Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setRealPath(png.getPath());
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
        picked.add(media);
        shadowOf(add).receiveResult(album.intent, Activity.RESULT_OK, com.luck.picture.lib.basic.PictureSelector.putIntentResult(picked));
        // The item object is captured once; the wait below polls its content, so the template must
        // update this same object after the upload.
        WaterItem picture = ((WaterListAdapter) rows.getAdapter()).getList().get(0);
        until("uploaded", () -> picture.getContent().startsWith("http"));
        // Downloading from the returned address checks that the backend stored the file: 4 bytes
        // in, 4 bytes out.
        try (java.io.InputStream in = new java.net.URL(picture.getContent()).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }
        until("picture shown", () -> rows.getChildAt(0).findViewById(R.id.item_water_img).getVisibility() == View.VISIBLE);
    }

    /** Taps item i of the template and returns the SetWaterActivity start it makes. */
    private ShadowActivity.IntentForResult edit(int i) {
        rows.getChildAt(i).performClick();
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        // The target is asserted here, so a tap that opens the wrong screen fails at once rather
        // than at a later step.
        assertEquals(SetWaterActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Saves (after the save button's 2 s throttle) and hands the result back to the template; returns the item. */
    private WaterItem back(SetWaterActivity set, ShadowActivity.IntentForResult toSet, int wait) throws InterruptedException {
        // idle() moves both the looper clock and real time forward, so the button throttle has
        // passed by the time of the click.
        idle(wait);
        set.findViewById(R.id.set_water_savebtn).performClick();
        // A save that passes validation finishes the activity; a refused save would leave it open
        // and fail here.
        assertTrue(set.isFinishing());
        Intent result = shadowOf(set).getResultIntent();
        shadowOf(add).receiveResult(toSet.intent, Activity.RESULT_OK, result);
        // The saved item travels back parcelled under the "data" extra.
        return result.getParcelableExtra("data");
    }

    /** Taps the tab showing the text (its clickable title view). */
    private static boolean tab(View view, String text) {
        // The match is on exact text. The search then climbs to the first ancestor with a click
        // listener, since the label itself may not be clickable.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
        // Depth-first; the search stops at the first match, so at most one view is clicked.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tab(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
