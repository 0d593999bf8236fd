package com.jaldevo.testing;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What Android does when the app's process starts and Robolectric leaves out. */
public final class Host {

    private Host() {
    }

    /**
     * Creates the content providers the manifest declares, as the app's process start does, and
     * lets Retrofit see Android (it reads the VM's name), so its callbacks run on the main thread.
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }
}
