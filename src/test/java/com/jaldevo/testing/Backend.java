package com.jaldevo.testing;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.service.CommonConstants;

import java.io.IOException;

/** Starts the backend stand-in on loopback and points the app's settings at it. */
public final class Backend {

    private Backend() {
    }

    public static BackendServer start() throws IOException {
        BackendServer server = BackendServer.start();
        CommonConstants.DIST_UPDATE_URL = server.url(BackendServer.DIST_CHECK);
        CommonConstants.WEB_UPDATE_URL = server.url(BackendServer.NATIVE_VERSION);
        CommonConstants.WEB_UPDATE_APK_URL = server.url(BackendServer.NATIVE_APK);
        return server;
    }
}
