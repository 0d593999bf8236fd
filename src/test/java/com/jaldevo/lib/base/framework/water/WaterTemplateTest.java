/*
 * Opens TakeCameraActivity in app watermark mode against a local backend and drives its template
 * popups by clicks and popup fields. Setup stores a signed-in user and an admin flag, so both the
 * custom and the application template lists fill. The first test picks a template, fills a
 * required item, cancels and confirms, then cleans the mask. The second test adds a template,
 * opens the user's own for editing, and deletes it, checking the backend's list over HTTP. The
 * static helpers until, texts, idle and toast are also used by the other watermark tests.
 */
package com.jaldevo.lib.base.framework.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.backend.WaterRoutes;
import com.jaldevo.lib.base.R;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The camera in app mode (as zqtrouter://…/CaremaController opens it): its templates from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WaterTemplateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // what the page keeps through service.storage: the signed-in user, a super admin
        app.getSharedPreferences("sp_zqtong", 0).edit()
                .putString("userInfo", "{\"id\":\"u200\",\"realname\":\"李工\",\"projectId\":\"p1\"}")
                .putString("admin", "true").commit();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the main looper's clock until the condition holds (15 s at most). */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper 100 ms of fake time and sleeps 100 ms of real time, so
        // posted work and background threads both progress. 150 rounds give about 15 s, after
        // which the assertion reports what never happened.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** All text shown in a view tree, one line per view. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Only the view's own visibility is checked, so a visible TextView under a GONE parent
        // still counts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    static TakeCameraActivity appCamera() {
        // isWaterApp set to true opens the camera in app mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeCameraActivity.class).putExtra("isWaterApp", true);
        return Robolectric.buildActivity(TakeCameraActivity.class, intent).setup().get();
    }

    @Test
    public void pickFillAndCleanATemplate() throws Exception {
        TakeCameraActivity camera = appCamera();
        View mask = camera.findViewById(R.id.take_water_maskview);
        camera.findViewById(R.id.image_water).performClick();
        until("plate popup", () -> camera.platePopwindow != null && camera.platePopwindow.isShowing());
        View plate = camera.platePopwindow.getContentView();
        RecyclerView custom = plate.findViewById(R.id.pop_water_rv);
        // Both the adapter count and the child count are awaited, because rows exist only after
        // layout.
        until("custom templates", () -> custom.getAdapter().getItemCount() == 1 && custom.getChildCount() == 1);
        assertTrue(texts(custom).contains("巡检水印"));
        // a super admin also sees the application templates
        RecyclerView application = plate.findViewById(R.id.pop_water_rv2);
        // clickText clicks every TextView with exactly this text, here the tab title.
        clickText(plate, "应用水印");
        until("application templates", () -> application.getAdapter().getItemCount() == 1 && application.getChildCount() == 1);
        assertTrue(texts(application).contains("施工水印"));
        clickText(plate, "自定义水印");
        until("custom templates again", () -> custom.getChildCount() == 1);

        custom.getChildAt(0).performClick();
        // The stored id is checked right after the tap, so selection must save it synchronously.
        assertEquals("tpl1", StorageHelper.getWaterId());
        until("mask redrawn", () -> texts(mask).contains("巡检人"));

        // the shutter refuses while 巡检人 (required) is empty, and opens the edit popup
        camera.findViewById(R.id.img_camera).performClick();
        assertEquals("填写必填项，才可拍照", toast());
        until("edit popup", () -> camera.editWPopwindow != null && camera.editWPopwindow.isShowing());
        View edit = camera.editWPopwindow.getContentView();
        RecyclerView rows = edit.findViewById(R.id.editplate_rv);
        until("edit rows", () -> rows.getChildCount() == 1);
        assertTrue(texts(rows).contains("巡检人"));

        // a filled value is dropped by cancel, kept by confirm
        fill(camera, rows, "王五");
        edit.findViewById(R.id.editplate_cancel).performClick();
        until("cancel", () -> !camera.editWPopwindow.isShowing());
        // Half a second for any pending redraw, so the missing value is not just a matter of
        // timing.
        idle(500);
        assertFalse(texts(mask).contains("王五"));
        mask.performClick();
        until("edit popup again", () -> camera.editWPopwindow.isShowing());
        RecyclerView rows2 = camera.editWPopwindow.getContentView().findViewById(R.id.editplate_rv);
        until("edit rows again", () -> rows2.getChildCount() == 1);
        fill(camera, rows2, "王五");
        camera.editWPopwindow.getContentView().findViewById(R.id.editplate_sure).performClick();
        until("mask filled", () -> texts(mask).contains("王五"));

        // clean forgets the template and empties the mask
        plate.findViewById(R.id.pop_water_clean).performClick();
        // Cleaning stores an empty id rather than removing it.
        assertEquals("", StorageHelper.getWaterId());
        until("mask cleared", () -> !texts(mask).contains("巡检人"));
    }

    @Test
    public void buildEditAndDeleteTemplates() throws Exception {
        TakeCameraActivity camera = appCamera();
        camera.findViewById(R.id.image_water).performClick();
        until("plate popup", () -> camera.platePopwindow != null && camera.platePopwindow.isShowing());
        View plate = camera.platePopwindow.getContentView();
        RecyclerView custom = plate.findViewById(R.id.pop_water_rv);
        until("custom templates", () -> custom.getChildCount() == 1);

        // a new custom template: the default items, a name required, saved with its preview
        plate.findViewById(R.id.pop_water_add).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(camera).getNextStartedActivityForResult();
        AddWaterActivity add = Robolectric.buildActivity(AddWaterActivity.class, toAdd.intent).setup().get();
        RecyclerView items = add.findViewById(R.id.water_rv);
        until("default items", () -> items.getChildCount() == 7);
        EditText name = add.findViewById(R.id.add_water_name);
        // Emptied first so that the save hits the name check.
        name.setText("");
        add.findViewById(R.id.add_water_btn).performClick();
        assertEquals("水印名称必填", toast());
        name.setText("新水印");
        // Clears the 2 s throttle started by the refused click just above.
        idle(2100);
        add.findViewById(R.id.add_water_btn).performClick();
        until("added", add::isFinishing);
        assertEquals("新增成功", toast());
        // The existing template stays at index 0 and the new one is appended at 1; after the
        // deletion below, only the new one remains at 0.
        JsonObject added = list().get(1).getAsJsonObject();
        assertEquals("新水印", added.get("title").getAsString());
        // A 200 from the preview address shows that the picture was uploaded along with the
        // template.
        assertEquals(200, ((HttpURLConnection) new URL(added.get("pic").getAsString()).openConnection()).getResponseCode());
        shadowOf(camera).receiveResult(toAdd.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        until("listed", () -> custom.getChildCount() == 2);

        // the user's own template opens for editing from the edit popup
        custom.getChildAt(0).performClick();
        camera.findViewById(R.id.take_water_maskview).performClick();
        until("edit popup", () -> camera.editWPopwindow != null && camera.editWPopwindow.isShowing());
        camera.editWPopwindow.getContentView().findViewById(R.id.editplate_bottom_btn).performClick();
        Intent toEdit = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals("tpl1", toEdit.getStringExtra("id"));
        AddWaterActivity edit = Robolectric.buildActivity(AddWaterActivity.class, toEdit).setup().get();
        EditText title = edit.findViewById(R.id.add_water_name);
        RecyclerView rows = edit.findViewById(R.id.water_rv);
        // The detail loads asynchronously, so the wait covers both the title and the four item
        // rows.
        until("detail", () -> "巡检水印".contentEquals(title.getText()) && rows.getChildCount() == 4);
        // unticking an item is a change: back asks to save it
        rows.getChildAt(1).findViewById(R.id.item_water_check).performClick();
        navigateUp(edit);
        // Markup tags are stripped before comparing, since the message text may carry formatting.
        assertEquals("部分设置发生变化，是否保存？", dialogText(R.id.panter_dialog_message).replaceAll("<[^>]*>", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.panter_dialog_negative).performClick();
        assertTrue(edit.isFinishing());

        // delete asks first
        AddWaterActivity del = Robolectric.buildActivity(AddWaterActivity.class, toEdit).setup().get();
        until("detail again", () -> del.findViewById(R.id.add_water_deletebtn).getVisibility() == View.VISIBLE);
        del.findViewById(R.id.add_water_deletebtn).performClick();
        assertEquals("确定要删除水印模版？", dialogText(R.id.panter_dialog_message).replaceAll("<[^>]*>", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.panter_dialog_positive).performClick();
        until("deleted", del::isFinishing);
        assertTrue(shadowOf(del).getResultIntent().getBooleanExtra("del", false));
        assertEquals(1, list().size());
        assertEquals("新水印", list().get(0).getAsJsonObject().get("title").getAsString());
    }

    /** The stand-in's custom templates of project p1. */
    private JsonArray list() throws Exception {
        // Queries the same project p1 and typeFlag 0 that the editor uses, and returns the
        // response's "data" array.
        try (InputStream in = new URL(backend.url(WaterRoutes.LIST) + "?projectId=p1&typeFlag=0").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("data");
        }
    }

    /**
     * Clicks every ImageButton in the toolbar, the way the navigation button is reached.
     */
    private static void navigateUp(android.app.Activity activity) {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.common_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Taps the first row, types into the fill popup and confirms, then waits until the rows show
     * the value.
     */
    private static void fill(TakeCameraActivity camera, RecyclerView rows, String value) throws InterruptedException {
        rows.getChildAt(0).performClick();
        until("fill popup", () -> camera.fillValuePopwindow != null && camera.fillValuePopwindow.isShowing());
        View fill = camera.fillValuePopwindow.getContentView();
        ((EditText) fill.findViewById(R.id.fillplate_et)).setText(value);
        fill.findViewById(R.id.fillplate_sure).performClick();
        until("fill shown", () -> texts(rows).contains(value));
    }

    /**
     * Unlike tab(), this clicks the TextView itself and keeps searching after a match, so every
     * matching view is clicked.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    static void idle(int ms) throws InterruptedException {
        until("time", new BooleanSupplier() {
            // The deadline is fixed when the supplier is built. With 2100 ms the loop ends after
            // about 21 rounds; anything over 15 s would fail the assertion.
            final long end = System.currentTimeMillis() + ms;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** The text of the latest toast: the app's toasts show it in a custom view (tv_msg). */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Falls back to the plain toast text when there is no toast or no custom view.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }
}
