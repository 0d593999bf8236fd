package com.jaldevo.testing;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;

import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.framework.water.StorageHelper;
import com.jaldevo.lib.base.framework.water.TakeCameraActivity;

import org.greenrobot.eventbus.EventBus;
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
        freshProcess();
        Context app = RuntimeEnvironment.getApplication();
        Camera.install(app);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next, where Android starts
     * each run in a new process: those the jobs keep across screens start empty again.
     */
    private static void freshProcess() throws Exception {
        BaseDistApplication.refreshList.clear();
        ContainerUtilDist.h5AlertDialog = null;
        Field dialog = BaseDistActivity.class.getDeclaredField("nativeDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        TakeCameraActivity.realBitmap = null;
        // the water-mark store reads the application it found when its class loaded
        Field context = StorageHelper.class.getDeclaredField("mContext");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        unsafe.ensureClassInitialized(StorageHelper.class);
        unsafe.putObject(unsafe.staticFieldBase(context), unsafe.staticFieldOffset(context), RuntimeEnvironment.getApplication());
    }
}
