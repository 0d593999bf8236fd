/*
 * Tests the Dist bridge namespaces on a ContainerH5Activity that setUp opens through
 * ContainerUtilDist.openDefaultH5. The local backend runs during each test, and the signed-in user
 * is cleared after it. Calls go through Page in three ways. call gets synchronous answers.
 * callAsync is used when a dialog or started screen must be acted on before the reply is read.
 * reply() is used when exactly one callback reply is expected. Error replies are compared against
 * the string resources the namespaces use, and toast() reads the message from the toast helper's
 * own layout.
 */
package com.jaldevo.lib.container.jsapiDist;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.ContainerH5Activity;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** device.base, device.notification, device.util, device.navigation and service.storage, called by a page on a container screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJsApiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ContainerH5Activity screen;
    private Page page;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
        ContainerUtilDist.openDefaultH5(app, new ContainerApp() {
            @Override
            public String getUrl() {
                return "https://h5.example/app/index.html";
            }

            @Override
            public String getId() {
                return "app-1";
            }

            @Override
            public String getName() {
                return "应用";
            }
        });
        // openDefaultH5 only starts an intent. It is taken from the application's queue and built
        // with setup(), so the page exists before any call.
        Intent intent = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(ContainerH5Activity.class, intent).setup().get();
        page = new Page(Page.find(screen.getWindow().getDecorView()));
    }

    @After
    public void tearDown() {
        // CurrentUser is shared across tests, so clearing it keeps one test's login out of the
        // next.
        CurrentUser.getCurrentUser().removeCurrentUser();
        backend.stop();
    }

    /** The reply the page's callback got (the only one). */
    private String reply(String method, String args) throws Exception {
        String cb = page.callAsync(method, args);
        await(method, () -> !page.replies(cb).isEmpty());
        // A second reply to one callback id fails the test, so double answers are caught.
        assertEquals(1, page.replies(cb).size());
        return page.replies(cb).get(0);
    }

    /** The text of the last centred toast (ToastUtil's own view). */
    public static String toast() {
        // Returns null when no toast has been shown. Otherwise the text is read from tv_msg in the
        // toast's custom view.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.jaldevo.lib.base.R.id.tv_msg)).getText().toString();
    }

    private String text(int id) {
        return app.getString(id);
    }

    private static void login() {
        CurrentUser.getCurrentUser().updateCurrentUser(new Gson().fromJson(
                "{\"userId\":\"u1001\",\"baseId\":\"b7\",\"token\":\"token-u1001\"}", UserDetails.class));
    }

    @Test
    public void deviceBaseAnswersWhoAndWhatThroughTheBackend() throws Exception {
        // Replies from call carry their data as an escaped JSON string, hence the escaped quotes
        // in the expected text.
        assertTrue(page.call("device.base.version", "{}").contains("\\\"version\\\":\\\"1.0.0\\\""));
        assertTrue(page.call("device.base.devicetype", "{}").contains("\\\"type\\\":\\\"android\\\""));
        // login() puts a user with id, baseId and token into CurrentUser, and the following calls
        // read it.
        login();
        JSONObject user = new JSONObject(reply("device.base.user", "{}")).getJSONObject("user");
        assertEquals("u1001", user.getString("userId"));
        assertEquals("token-u1001", user.getString("token"));
        assertEquals("1", user.getString("unitType"));
        assertEquals("b7", new JSONObject(reply("device.base.baseId", "{}")).getString("baseId"));
        // While signed in, loginAccount answers code 1 and starts nothing. Signed out, it answers
        // 0 and starts the login screen.
        assertEquals("1", new JSONObject(reply("device.base.loginAccount", "{}")).getString("code"));
        // the code for a client goes out and comes back as the user's id
        assertEquals("u1001", new JSONObject(reply("device.base.code", "{\"clientId\":\"c9\"}")).getString("userId"));
        // encode joins clientId and userId with a colon and Base64 URL-encodes the result. For c9
        // and u1001 it decodes to c9:u1001.
        String encoded = new JSONObject(reply("device.base.encode", "{\"clientId\":\"c9\"}")).getString("encode");
        assertEquals("c9:u1001", new String(java.util.Base64.getUrlDecoder().decode(encoded), "UTF-8"));
        JSONObject config = new JSONObject(reply("device.base.jsUrl", "{}"));
        assertEquals("https://h5.example/jsbridge/bridge.js", config.getJSONObject("data").getString("jsUrl"));
        // code without a clientId is refused with exactly this JSON: code 1 and the
        // device_basejsapi4 message.
        assertEquals("{\"code\":\"1\",\"msg\":\"" + text(R.string.device_basejsapi4) + "\"}",
                reply("device.base.code", "{}"));
        // signed out: the login screen is asked for
        CurrentUser.getCurrentUser().removeCurrentUser();
        assertEquals("0", new JSONObject(reply("device.base.loginAccount", "{}")).getString("code"));
        // The login intent is started from the screen and names a class outside this library. The
        // manifest resolves that name to the activity checked below.
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.jaldevo.zqtcompany.ui.login.UserLoginActivity", login.getComponent().getClassName());
        // that name is this app's login screen
        assertEquals("com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity",
                app.getPackageManager().resolveActivity(login, 0).activityInfo.targetActivity);
    }

    @Test
    public void notificationDialogsAnswerWithTheButtonTapped() throws Exception {
        String alert = page.callAsync("device.notification.alert", "{\"title\":\"提示\",\"msg\":\"已保存\"}");
        // The alert replies only after a button is tapped, so its reply list is empty until then.
        // The reply posted by the click runs when the looper idles.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(page.replies(alert).isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.replies(alert).size());

        String confirm = page.callAsync("device.notification.confirm", "{\"title\":\"删除\",\"msg\":\"确定吗\"}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the negative button of confirm answers result 2.
        assertEquals("2", new JSONObject(page.replies(confirm).get(0)).getString("result"));

        // confirm without a title is refused with device_basejsapi13. actionSheet with an empty
        // item list and with no list at all each get their own message.
        assertTrue(reply("device.notification.confirm", "{\"msg\":\"x\"}").contains(text(R.string.device_basejsapi13)));
        assertTrue(reply("device.notification.actionSheet", "{\"title\":\"t\",\"msg\":\"m\",\"items\":[]}")
                .contains(text(R.string.device_storagejsapi_keyerror54)));
        assertTrue(reply("device.notification.actionSheet", "{\"title\":\"t\"}")
                .contains(text(R.string.device_storagejsapi_keyerror55)));

        reply("device.notification.showPreloader", "{}");
        // The preloader is the latest dialog, and hidePreloader dismisses that same instance.
        Dialog preloader = ShadowDialog.getLatestDialog();
        assertTrue(preloader.isShowing());
        reply("device.notification.hidePreloader", "{}");
        assertFalse(preloader.isShowing());
    }

    @Test
    public void utilCallsTextsAndOpensPages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        // hideAlert 1 skips the confirmation dialog, so the call intent starts once the looper
        // idles.
        page.callAsync("device.util.callPhone", "{\"phone\":\"12345\",\"hideAlert\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345", call.getDataString());
        page.callAsync("device.util.sendMessage", "{\"phone\":\"12345\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("smsto:12345", shadowOf(screen).getNextStartedActivity().getDataString());
        // callPhone without a phone number answers the device_basejsapi14 message.
        assertTrue(reply("device.util.callPhone", "{}").contains(text(R.string.device_basejsapi14)));

        // openUrl with a title and appId opens the V1 container, with the url as H5_URL and the
        // title as NAME. Without the title and appId it is refused with device_basejsapi15.
        page.callAsync("device.util.openUrl", "{\"url\":\"https://h5.example/b\",\"title\":\"办事\",\"appId\":\"a2\"}");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.jaldevo.lib.container.activity.ContainerH5V1Activity", open.getComponent().getClassName());
        assertEquals("https://h5.example/b", open.getStringExtra("H5_URL"));
        assertEquals("办事", open.getStringExtra("NAME"));
        assertTrue(reply("device.util.openUrl", "{\"url\":\"https://h5.example/b\"}")
                .contains(text(R.string.device_basejsapi15)));

        String date = page.callAsync("device.util.datepicker", "{}");
        // Confirming the picker at its preset date answers the date in yyyy/MM/dd form.
        ShadowDialog.getLatestDialog().findViewById(com.jaldevo.lib.base.R.id.timepick_sure).performClick();
        assertTrue(new JSONObject(page.replies(date).get(0)).getString("datetime").matches("\\d{4}/\\d{2}/\\d{2}"));

        // closeWindow answers synchronously with a numeric code 0 and finishes the screen.
        assertTrue(page.call("device.util.closeWindow", "{}").contains("\"code\":0"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storageKeepsThePagesValues() throws Exception {
        // Three keys are stored so that each removal path can be checked on a key of its own.
        reply("service.storage.put", "{\"key\":\"city\",\"value\":\"杭州\"}");
        reply("service.storage.put", "{\"key\":\"zone\",\"value\":\"西湖\"}");
        reply("service.storage.put", "{\"key\":\"day\",\"value\":\"1\"}");
        assertEquals("杭州", new JSONObject(reply("service.storage.get", "{\"key\":\"city\"}")).getString("value"));
        reply("service.storage.remove", "{\"key\":\"city\"}");
        // A removed or missing key reads back as an empty value, not an error.
        assertEquals("", new JSONObject(reply("service.storage.get", "{\"key\":\"city\"}")).getString("value"));
        // removeWhenDismiss takes a list of keys, and the zone key is already gone when read back
        // right after.
        reply("service.storage.removeWhenDismiss", "{\"keys\":[\"zone\"]}");
        assertEquals("", new JSONObject(reply("service.storage.get", "{\"key\":\"zone\"}")).getString("value"));
        reply("service.storage.removeAll", "{}");
        assertEquals("", new JSONObject(reply("service.storage.get", "{\"key\":\"day\"}")).getString("value"));

        // put without a value, get or remove without a key, and removeWhenDismiss without keys
        // each answer their own error string.
        assertTrue(reply("service.storage.put", "{\"key\":\"k\"}").contains(text(R.string.device_storagejsapi_keyerror1)));
        assertTrue(reply("service.storage.get", "{}").contains(text(R.string.device_storagejsapi_keyerror2)));
        assertTrue(reply("service.storage.remove", "{}").contains(text(R.string.device_storagejsapi_keyerror2)));
        assertTrue(reply("service.storage.removeWhenDismiss", "{}").contains(text(R.string.device_basejsapi39)));
    }

    @Test
    public void navigationJumpsToNativeScreensAndRoutes() throws Exception {
        // jumpVC with a full class name starts that screen and unpacks the JSON string in
        // ParamsDic into extras, here url.
        page.callAsync("device.navigation.jumpVC", "{\"JumpAndroidName\":\"com.jaldevo.lib.base.framework.BigPhotoActivity\","
                + "\"ParamsDic\":\"{\\\"url\\\":\\\"https://h5.example/1.png\\\"}\"}");
        Intent photo = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.jaldevo.lib.base.framework.BigPhotoActivity", photo.getComponent().getClassName());
        assertEquals("https://h5.example/1.png", photo.getStringExtra("url"));

        page.callAsync("device.navigation.jumpVC", "{\"JumpAndroidName\":\"com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivity2\"}");
        assertEquals("com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivity2",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // An unknown class starts nothing and shows the keyerror17 toast.
        page.callAsync("device.navigation.jumpVC", "{\"JumpAndroidName\":\"com.jaldevo.nowhere.NoActivity\"}");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(text(R.string.device_storagejsapi_keyerror17), toast());

        // a zqtrouter:// address goes through SchemeRouter
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.callAsync("device.navigation.jumpVC", "{\"JumpAndroidName\":\"OpenRouter\","
                + "\"ParamsDic\":\"{\\\"url\\\":\\\"zqtrouter://router:80/CaremaController\\\"}\"}");
        // With CAMERA granted, the CaremaController route starts the camera screen with isWaterApp
        // set once the looper idles. A url that is not a router address shows the keyerror18
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals("com.jaldevo.lib.base.framework.water.TakeCameraActivity", camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("isWaterApp", false));
        page.callAsync("device.navigation.jumpVC", "{\"JumpAndroidName\":\"OpenRouter\","
                + "\"ParamsDic\":\"{\\\"url\\\":\\\"https://h5.example/x\\\"}\"}");
        assertEquals(text(R.string.device_storagejsapi_keyerror18), toast());

        // another H5 package of the app, on its downloaded page
        page.callAsync("device.navigation.jumpVC", "{\"JumpAndroidName\":\"ContainerH5V1Activity\","
                + "\"ParamsDic\":\"{\\\"url\\\":\\\"#/detail\\\",\\\"app\\\":\\\"ZQT_Oa\\\",\\\"title\\\":\\\"办公\\\"}\"}");
        // With app set, the url is resolved against that package's downloaded index.html, giving
        // DOWNLOAD_H5_FILE_PATH/ZQT_Oa/ZQT_Oa/index.html#/detail. It opens in ContainerH5Activity
        // rather than the V1 screen.
        Intent h5 = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals("file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/ZQT_Oa/ZQT_Oa/index.html#/detail",
                h5.getStringExtra("H5_URL"));
        assertEquals("办公", h5.getStringExtra("NAME"));

        // ISJumpTab answers code 0 without any class name. A call with no arguments at all gets
        // the keyerror19 message.
        assertTrue(reply("device.navigation.jumpVC", "{\"ISJumpTab\":\"yes\"}").contains("\"code\":\"0\""));
        assertTrue(reply("device.navigation.jumpVC", "{}").contains(text(R.string.device_storagejsapi_keyerror19)));
    }

    @Test
    public void openMapStartsAmapOrOffersItsSite() throws Exception {
        // Without the map package installed, openMap shows a dialog and starts nothing.
        page.call("device.navigation.openMap", "{\"dlat\":30.25,\"dlon\":120.16,\"dname\":\"西湖\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        page.callAsync("device.navigation.openMap", "{\"dlat\":30.25,\"dlon\":120.16,\"dname\":\"西湖\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the package is installed, the route intent targets it directly. Its uri starts with
        // the route scheme and sourceApplication, then carries dlat, dlon and dname in that order.
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        String uri = route.getDataString();
        assertTrue(uri, uri.startsWith("androidamap://route?sourceApplication="));
        assertTrue(uri, uri.contains("&dlat=30.25&dlon=120.16&dname="));
        assertEquals("西湖", route.getData().getQueryParameter("dname"));
    }
}
