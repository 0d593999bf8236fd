/*
 * Starts the local backend server and rewrites the app's static URL settings in CommonConstants so
 * they point at it, with the fixed routes appended where a setting names one endpoint. Code that
 * copies these settings must run after start, or it keeps the old hosts.
 */
package com.jaldevo.testing;

import com.jaldevo.backend.AppRoutes;
import com.jaldevo.backend.BackendServer;
import com.jaldevo.backend.JsApiRoutes;
import com.jaldevo.backend.MainRoutes;
import com.jaldevo.lib.base.service.CommonConstants;

import java.io.IOException;

/** Starts the backend stand-in on loopback and points the app's settings at it. */
public final class Backend {

    private Backend() {
    }

    public static BackendServer start() throws IOException {
        BackendServer server = BackendServer.start();
        CommonConstants.BASE_URL = server.url("/");
        CommonConstants.BASE_URL_OTHER = server.url("/");
        CommonConstants.UPDATE_URL = server.url("");
        CommonConstants.BASE_URL_GOV_AUTH = server.url("/");
        CommonConstants.BASE_URL_COM_AUTH = server.url("/");
        CommonConstants.SPZF_JSBRIDGE_URL = server.url(JsApiRoutes.JSBRIDGE_CONFIG);
        CommonConstants.DIST_UPDATE_URL = server.url(BackendServer.DIST_CHECK);
        CommonConstants.NATIVE_UPDATE_URL = server.url(BackendServer.NATIVE_CHECK);
        CommonConstants.WEB_UPDATE_URL = server.url(BackendServer.NATIVE_VERSION);
        CommonConstants.WEB_UPDATE_APK_URL = server.url(BackendServer.NATIVE_APK);
        CommonConstants.JB_TASK_URL = server.url(AppRoutes.TASKS);
        CommonConstants.CALL_PARAMS_URL = server.url(MainRoutes.DICT_ITEMS + "tc_call_params");
        // Taro.getDomain's list: the same settings, under their names
        for (String name : CommonConstants.DIST_URL_MAP.keySet()) {
            try {
                // Each key of the map is taken as the name of a public static String field of
                // CommonConstants. Its value becomes that field's current value, which the
                // assignments above have already set.
                CommonConstants.DIST_URL_MAP.put(name, (String) CommonConstants.class.getField(name).get(null));
            } catch (ReflectiveOperationException e) {
                // A key with no matching public field makes start fail, rather than leaving an old
                // host in the map.
                throw new IllegalStateException(e);
            }
        }
        return server;
    }
}
