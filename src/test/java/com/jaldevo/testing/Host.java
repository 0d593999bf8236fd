package com.jaldevo.testing;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.lang.reflect.Modifier;

import com.amap.api.location.AMapLocationClient;

import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.zqt.gov.baseapp.ui.app.SingleUtil;
import com.jaldevo.lib.base.framework.water.StorageHelper;
import com.jaldevo.lib.base.framework.water.TakeCameraActivity;

import com.jaldevo.lib.base.user.CurrentUser;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;

/** What Android does when the app's process starts and Robolectric leaves out. */
public final class Host {

    /** The screens this test's process created: their location clients end with the process. */
    private static final List<Activity> screens = new ArrayList<>();

    /** AMap's own static numbers and flags (clock marks, counters, started flags) as a new process has them. */
    private static Map<Field, Object> amapStart;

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
        // the phone's shared storage (Environment.isExternalStorageManager asks about it)
        ShadowEnvironment.addExternalDir("sdcard");
        ((Application) app).registerActivityLifecycleCallbacks(new Screens());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /**
     * The phone's devices as the start command sets them up: a QR code before the camera (qr,
     * null for none) and a GPS fix (location "LAT,LNG", null for none).
     */
    public static void installDevices(String qr, String location) throws Exception {
        Camera.qr = qr;
        if (location != null) {
            Gps.install(RuntimeEnvironment.getApplication(), location);
        }
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next, where Android starts
     * each run in a new process: those the jobs keep across screens start empty again.
     */
    private static void freshProcess() throws Exception {
        // AMap's repeating fixes (the water-mark camera, AddWaterActivity) would outlive the process
        for (Activity screen : screens) {
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == AMapLocationClient.class) {
                    field.setAccessible(true);
                    AMapLocationClient client = (AMapLocationClient) field.get(screen);
                    if (client != null) {
                        client.onDestroy();
                    }
                }
            }
        }
        screens.clear();
        if (amapStart == null) {
            amapStart = amapStatics();
        } else {
            for (Map.Entry<Field, Object> start : amapStart.entrySet()) {
                start.getKey().set(null, start.getValue());
            }
        }
        BaseDistApplication.refreshList.clear();
        ContainerUtilDist.h5AlertDialog = null;
        Field dialog = BaseDistActivity.class.getDeclaredField("nativeDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the signed-in user and the apps' refresh flag are kept in singletons
        for (Class<?> single : new Class<?>[]{CurrentUser.class, SingleUtil.class}) {
            for (Field f : single.getDeclaredFields()) {
                if (f.getType() == single) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        TakeCameraActivity.realBitmap = null;
        // FileProvider keeps each authority's roots, which name the last run's folders
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the water-mark store reads the application it found when its class loaded
        Field context = StorageHelper.class.getDeclaredField("mContext");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        unsafe.ensureClassInitialized(StorageHelper.class);
        unsafe.putObject(unsafe.staticFieldBase(context), unsafe.staticFieldOffset(context), RuntimeEnvironment.getApplication());
    }

    /** AMap's static fields of plain values, its classes loaded as the first run finds them. */
    private static Map<Field, Object> amapStatics() throws Exception {
        Map<Field, Object> values = new HashMap<>();
        ClassLoader loader = AMapLocationClient.class.getClassLoader();
        String self = loader.getResource("com/amap/api/location/AMapLocationClient.class").getPath();
        try (JarFile jar = new JarFile(new java.net.URI(self.substring(0, self.indexOf("!/"))).getPath())) {
            for (java.util.jar.JarEntry entry : java.util.Collections.list(jar.entries())) {
                String name = entry.getName();
                if (!name.endsWith(".class")) {
                    continue;
                }
                Class<?> type;
                try {
                    type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true, loader);
                } catch (Throwable unloadable) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    int mods = field.getModifiers();
                    if (Modifier.isStatic(mods) && !Modifier.isFinal(mods)
                            && (field.getType().isPrimitive() || field.getType() == String.class)) {
                        field.setAccessible(true);
                        values.put(field, field.get(null));
                    }
                }
            }
        }
        return values;
    }

    private static final class Screens implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, android.os.Bundle state) {
            screens.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
