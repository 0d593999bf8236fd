package com.jaldevo.lib.base;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application of the plain (non-Dist) screens: the context the static helpers use.
 */
public class BaseApplication extends Application {

    public static Application application;

    /** Folder name on shared storage that downloaded APKs go under. */
    public static String LAST_PACKAGE_NAME;

    /** Pages that asked to be refreshed when their screen shows again. */
    public static List<String> refreshList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        LAST_PACKAGE_NAME = getPackageName();
    }
}
