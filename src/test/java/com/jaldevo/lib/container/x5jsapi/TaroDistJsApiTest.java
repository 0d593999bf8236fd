/*
 * Tests the Taro namespace the way a user reaches it. openShell launches the splash with the
 * launcher intent and taps agree on any showing PrivacyDialog. It then advances the main looper by
 * a second and polls started activities until the main screen's intent appears, builds that screen
 * and wraps its web view in a Page. reply() is the common path for async methods: it asserts
 * exactly one reply and parses it. Replies put their results under success or fail, with string
 * codes "0" and "1"; a few refusals carry code at the top level.
 */
package com.jaldevo.lib.container.x5jsapi;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.location.Location;
import android.location.LocationManager;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.framework.ScanHMSActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.container.activity.ContainerH5DistActivity;
import com.jaldevo.lib.container.activity.SettingIpAddressActivity;
import com.jaldevo.lib.container.activity.file.FilePickerActivity;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.splash.PrivacyDialog;
import com.jaldevo.zqt.gov.baseapp.ui.splash.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The page's Taro namespace on the main shell, opened from the launcher after the user's consent. */
@RunWith(RobolectricTestRunner.class)
public class TaroDistJsApiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * The main screen activity itself, so shadowOf(shell) can see the intents it starts for
     * result.
     */
    private ContainerH5DistActivity shell;
    private Page page;

    @Before
    public void openShell() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The app's own launch intent, as the launcher would send it.
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // the user agrees in the privacy dialog: the app's own consent gate (isAgreeYS)
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PrivacyDialog && dialog.isShowing()) {
                // Only a showing PrivacyDialog is tapped; other dialogs and dismissed ones are
                // skipped.
                dialog.findViewById(R.id.agreeTextView).performClick();
            }
        }
        // One second on the looper clock lets the splash's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A one-element array lets the lambda record the intent. Other started intents are taken
        // off the queue and ignored until the main screen's one turns up.
        Intent[] started = new Intent[1];
        await("the shell", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && ContainerH5DistActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        shell = Robolectric.buildActivity(ContainerH5DistActivity.class, started[0]).setup().get();
        page = new Page(Page.find(shell.getWindow().getDecorView()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Calls an async method and returns the one reply it has handed back (as JSON). */
    private JSONObject reply(String method, String args) throws Exception {
        // The Taro namespace is added here, so callers pass the bare method name.
        String cb = page.callAsync("Taro." + method, args);
        await(method, () -> !page.replies(cb).isEmpty());
        // A second reply at this point fails the test, so a method that answers twice is caught.
        assertEquals(method + " replies once", 1, page.replies(cb).size());
        return new JSONObject(page.replies(cb).get(0));
    }

    @Test
    public void storage() throws Exception {
        // setStorage answers under success with code "0".
        assertEquals("0", reply("setStorage", "{\"key\":\"city\",\"data\":\"杭州\"}").getJSONObject("success").getString("code"));
        // The Sync variants also answer through the callback here.
        reply("setStorageSync", "{\"key\":\"road\",\"data\":\"文三路\"}");
        assertEquals("杭州", reply("getStorage", "{\"key\":\"city\"}").getJSONObject("success").getString("data"));
        assertEquals("文三路", reply("getStorageSync", "{\"key\":\"road\"}").getJSONObject("success").getString("data"));
        // the page's store is the app's "sp_zqtong" file
        assertEquals("杭州", app.getSharedPreferences("sp_zqtong", Context.MODE_PRIVATE).getString("city", null));

        reply("removeStorage", "{\"key\":\"city\"}");
        // A removed key reads back as an empty string, not as a missing field.
        assertEquals("", reply("getStorage", "{\"key\":\"city\"}").getJSONObject("success").getString("data"));
        // clearStorage empties the whole store, so road is gone as well.
        reply("clearStorage", "{}");
        assertEquals("", reply("getStorageSync", "{\"key\":\"road\"}").getJSONObject("success").getString("data"));

        // a missing key or data is refused
        assertEquals("1", reply("setStorage", "{\"key\":\"city\"}").getJSONObject("fail").getString("code"));
        assertEquals("1", reply("getStorage", "{}").getJSONObject("fail").getString("code"));
        assertEquals("1", reply("removeStorageSync", "{}").getJSONObject("fail").getString("code"));
    }

    @Test
    public void systemAndDeviceInfo() throws Exception {
        JSONObject info = reply("getSystemInfo", "{}").getJSONObject("success");
        assertEquals("Android", info.getString("platform"));
        assertEquals(app.getString(R.string.APP_CODE), info.getString("Appcode"));
        // the phone-state permission is granted, so the device id is there
        assertTrue(info.getString("deviceID").endsWith(app.getString(R.string.APP_CODE)));

        // the sync form answers at once, with the bare object
        JSONObject sync = new JSONObject(new JSONObject(page.call("Taro.getSystemInfoSync", "{}")).getString("data"));
        assertEquals(info.getInt("screenWidth"), sync.getInt("screenWidth"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A music volume of 0 gives audioMode "0", and a volume of 5 gives "1".
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertEquals("0", reply("getRingerMode", "{}").getJSONObject("success").getString("audioMode"));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertEquals("1", reply("getRingerMode", "{}").getJSONObject("success").getString("audioMode"));
    }

    @Test
    public void domainsAreTheAppsServerAddresses() throws Exception {
        JSONObject domains = reply("getDomain", "{}").getJSONObject("success");
        // Both update addresses equal the running test backend's URLs.
        assertEquals(backend.url(BackendServer.NATIVE_CHECK), domains.getString("NATIVE_UPDATE_URL"));
        assertEquals(backend.url(BackendServer.DIST_CHECK), domains.getString("DIST_UPDATE_URL"));
    }

    @Test
    public void networkState() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes networkType "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", reply("getNetworkType", "{}").getJSONObject("success").getString("networkType"));

        String listener = page.callAsync("Taro.onNetworkStatusChange", "{}");
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the listener
        // reply with isConnected false.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("the offline change", () -> !page.replies(listener).isEmpty());
        assertEquals(false, new JSONObject(page.replies(listener).get(0)).getJSONObject("success").getBoolean("isConnected"));
        assertEquals("none", reply("getNetworkType", "{}").getJSONObject("success").getString("networkType"));

        // once off, a change reaches the page no more
        assertEquals("0", reply("offNetworkStatusChange", "{}").getJSONObject("success").getString("code"));
        // After off, a second broadcast and an idle leave the listener at its single reply.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.replies(listener).size());
    }

    @Test
    public void pickFiles() throws Exception {
        // the page's types start at 0: type 2 is the file picker, at most 5 files
        String cb = page.callAsync("Taro.chooseVideo", "{\"type\":2,\"maxNum\":8}");
        await("the file picker", () -> shadowOf(shell).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // maxNum 8 is capped: the picker is asked for 5, passed as a string extra.
        assertEquals("5", picker.intent.getStringExtra("CUSTOM_MAX_COUNT"));
        // The picker's result uses SELECTED_DOCS, and its paths reach the page as the list string.
        shadowOf(shell).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_DOCS", new ArrayList<>(Arrays.asList("/sdcard/a.pdf"))));
        await("the picked files", () -> !page.replies(cb).isEmpty());
        assertEquals("[\"/sdcard/a.pdf\"]", new JSONObject(page.replies(cb).get(0)).getString("list"));

        // Without a type the call fails with code "1".
        assertEquals("1", reply("chooseVideo", "{}").getJSONObject("fail").getString("code"));
    }

    @Test
    public void location() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled, and a fixed position at 30.27, 120.15 is fed on each tick.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        // a one-shot request through AMap, while the GPS reports: a position or its failure, once
        String cb = page.callAsync("Taro.getLocation", "{\"OpenLocation\":\"1\",\"hideAlert\":\"1\",\"permissions\":[\"1\"]}");
        // Up to 60 ticks run, ending at the first reply. Each tick stamps the location with the
        // current time, delivers it, advances the looper 500 ms and sleeps 100 ms. That caps the
        // wait at 30 s of looper time and about 6 s of real time.
        for (int tick = 0; tick < 60 && page.replies(cb).isEmpty(); tick++) {
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(here);
            // AMap's own timers run on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        assertEquals(1, page.replies(cb).size());
        JSONObject fix = new JSONObject(page.replies(cb).get(0));
        // Either a success or a fail whose longitude is 0 is accepted, and the assertion message
        // prints the reply.
        assertTrue(fix.toString(), fix.has("success") || fix.getJSONObject("fail").getInt("longitude") == 0);

        // an offline package must name the permissions; an unknown mode is refused
        JSONObject noPermissions = reply("getLocation", "{\"OpenLocation\":\"2\"}").getJSONObject("fail");
        assertEquals("1", noPermissions.getString("type"));
        // Mode "3" fails with code "1" at the top level, not under fail.
        assertEquals("1", reply("getLocation", "{\"OpenLocation\":\"3\"}").getString("code"));
    }

    @Test
    public void scan() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The tag comes back inside the reply's data string.
        String cb = page.callAsync("Taro.scanQRcode", "{\"hideAlert\":\"1\",\"permissions\":[\"2\"],\"tag\":\"t1\"}");
        await("the scan screen", () -> shadowOf(shell).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(ScanHMSActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan screen is started for result with request code 3333.
        assertEquals(3333, scan.requestCode);
        shadowOf(shell).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "QR-42"));
        await("the scan result", () -> !page.replies(cb).isEmpty());
        JSONObject result = new JSONObject(page.replies(cb).get(0)).getJSONObject("success");
        assertEquals("QR-42", result.getString("qr"));
        // data is a JSON string that holds the call's tag.
        assertEquals("t1", new JSONObject(result.getString("data")).getString("tag"));

        // an offline package must name the permissions
        assertEquals("1", reply("scanQRcode", "{}").getJSONObject("fail").getString("type"));
    }

    @Test
    public void navigation() throws Exception {
        // pushApp keeps the info for the next app's getLoginInfo and switches to the home package
        reply("pushApp", "{\"info\":\"{\\\"user\\\":\\\"u1\\\"}\",\"app\":\"HOME\"}");
        // After switching to HOME, H5CurrentPage holds "0".
        assertEquals("0", AppDistSPManager.getValue(String.class, "H5CurrentPage"));
        // getLoginInfo then returns the pushed info under success.info, with data parsed as a JSON
        // string.
        JSONObject login = new JSONObject(new JSONObject(page.call("Taro.getLoginInfo", "{}")).getString("data"));
        assertEquals("u1", login.getJSONObject("success").getJSONObject("info").getString("user"));

        // jumpVC opens a native screen by class name, handing the params as extras
        page.callAsync("Taro.jumpVC", "{\"JumpAndroidName\":\"" + SettingIpAddressActivity.class.getName()
                + "\",\"ParamsDic\":\"{\\\"from\\\":\\\"page\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Other started intents are skipped until the settings screen is found. If none is found,
        // null ends the loop and the next check fails.
        while (opened != null && !SettingIpAddressActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        // ParamsDic entries arrive as string extras.
        assertEquals("page", opened.getStringExtra("from"));
        // an unknown screen is told by a toast; no name is refused
        page.callAsync("Taro.jumpVC", "{\"JumpAndroidName\":\"com.example.Nowhere\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The app's toasts use a custom view, so the text is read from tv_msg.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg);
        assertEquals(app.getString(R.string.device_storagejsapi_keyerror17), toast.getText().toString());
        // jumpVC without a name fails with code "1" at the top level.
        assertEquals("1", reply("jumpVC", "{}").getString("code"));
    }

    @Test
    public void oneKeyLoginFailsWithoutAToken() throws Exception {
        // the sign-in stand-in yields no token: the page gets the failure with its code, and may try again
        for (int attempt = 0; attempt < 2; attempt++) {
            JSONObject fail = reply("oneKeylogin", "{}").getJSONObject("fail");
            assertEquals("1", fail.getString("code"));
            assertEquals("600008", fail.getString("authcode"));
            // Idling between attempts lets work posted by the first attempt finish before the
            // second starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void modalAnswersWithTheTappedButton() throws Exception {
        String cb = page.callAsync("Taro.showModal", "{\"title\":\"提示\",\"msg\":\"确定提交？\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is replied until a button is tapped.
        assertTrue(page.replies(cb).isEmpty());
        // bt_right is tapped on every showing dialog that has one.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.bt_right) != null) {
                dialog.findViewById(R.id.bt_right).performClick();
            }
        }
        // Exactly one reply follows the tap, and it reports confirm as true.
        assertEquals(1, page.replies(cb).size());
        assertTrue(page.replies(cb).get(0).contains("\"confirm\":true"));
    }

    /** The merge of TaroDistJsApi.java and its pieces .2 … .8 kept each page method exactly once. */
    @Test
    public void mergeKeptEachPageMethodOnce() {
        // A sorted list of every name that must carry @JavascriptInterface. A name added, lost or
        // declared twice breaks the equality.
        List<String> expected = Arrays.asList("appPay", "base64ToShot", "canIUse", "checkVersion", "chooseImage",
                "chooseVideo", "clearLoginInfo", "clearStorage", "clearStorageSync", "closeSpeech", "compressImage",
                "downloadFile", "fullScreenToggle", "getDeviceToken", "getDomain", "getH5version", "getLocation",
                "getLoginInfo", "getNetworkType", "getRingerMode", "getSpeechStatus", "getStorage", "getStorageSync",
                "getSystemInfo", "getSystemInfoSync", "goSetting", "havePermisson", "hideHomeButton", "hideKeyboard",
                "hideLoading", "hideNavigationBarLoading", "hideToast", "isOpenMobileNet", "jumpVC", "log",
                "makePhoneCall", "offNetworkStatusChange", "onKeyboardHeightChange", "onNetworkStatusChange",
                "oneKeylogin", "openLog", "openSpeech", "openWebView", "playSpeech", "previewImage", "pushApp",
                "pushMapVC", "reloadXLayout", "removeStorage", "removeStorageSync", "request",
                "resetAPPScreenBrightness", "saveImageToPhotosAlbum", "saveVideoToPhotosAlbum", "scanQRcode",
                "screenShot", "setAPPScreenBrightness", "setNavigationBarColor", "setNavigationBarTitle", "setStorage",
                "setStorageSync", "showActionSheet", "showDebugTool", "showLoading", "showModal",
                "showNavigationBarLoading", "showToast", "showUpdateModel", "stopSpeech", "updataApp", "uploadFile",
                "vibrateLong", "vibrateShort", "webviewDidLoad");
        List<String> exposed = new ArrayList<>();
        // getDeclaredMethods lists only this class's own methods, not inherited ones, and in no
        // set order, hence the sort.
        for (Method method : TaroDistJsApi.class.getDeclaredMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                exposed.add(method.getName());
            }
        }
        // sort(null) uses natural String order, which matches the order of the expected list.
        exposed.sort(null);
        assertEquals(expected, exposed);
    }
}
