package com.jaldevo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.CameraApp;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command (README): the app in its host, Robolectric, against the backend stand-in.
 * It starts the manifest's launcher activity as Android does, runs the main looper, and for each
 * screen reached prints what it shows and saves a screenshot under target/screens/. Taps named
 * in -Dstart.taps (texts, comma-separated, e.g. -Dstart.taps=同意) are made in order, as a user
 * would, once the screen showing that text is up. Calls named in -Dstart.js
 * ('namespace.method:{json}', several separated by ';') are a page's part: each is made in order,
 * once a container with a JSWebView is up, through the bridge's JS-facing entry object, as the
 * page's script makes it; each reply is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        Host.installProviders();
        Host.installDevices(System.getProperty("start.qr"), System.getProperty("start.location"));
        BackendServer backend = Backend.start();
        System.out.println("backend stand-in at " + backend.url("/"));
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            main.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<String> taps = new ArrayList<>();
            for (String tap : System.getProperty("start.taps", "").split(",")) {
                if (!tap.trim().isEmpty()) {
                    taps.add(tap.trim());
                }
            }
            List<String> calls = new ArrayList<>();
            for (String call : System.getProperty("start.js", "").split(";")) {
                if (!call.trim().isEmpty()) {
                    calls.add(call.trim());
                }
            }
            run(main, taps, calls);
        } finally {
            backend.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void run(Intent intent, List<String> taps, List<String> calls) throws Exception {
        Deque<Activity> screens = new ArrayDeque<>();
        Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();
        int requestCode = -1;
        Activity activity = null;
        Dialog dialog = null;
        for (int step = 0; step < 30; step++) {
            if (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                ShadowActivity.IntentForResult next = answerPermissions(activity, intent, taps);
                intent = next == null ? null : next.intent;
                requestCode = next == null ? -1 : next.requestCode;
                continue;
            }
            if (intent != null && intent.getComponent() == null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                if (target != null && app.getPackageName().equals(target.activityInfo.packageName)) {
                    intent.setClassName(app, target.activityInfo.name);
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                    System.out.println("\n== the camera app takes a picture to " + intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                    shadowOf(activity).receiveResult(intent, CameraApp.capture(app, intent), null);
                    intent = null;
                } else {
                    System.out.println("\n== hands to another app: " + intent);
                    intent = null;
                }
            }
            if (intent != null) {
                Class<? extends Activity> screen;
                try {
                    screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    System.out.println("\n== opens " + intent.getComponent().getClassName()
                            + " (not in this build) with " + intent.getExtras());
                    return;
                }
                if (activity != null && activity.isFinishing()) {
                    screens.pop();
                    starts.pop();
                }
                Activity open = find(screens, screen);
                if (open != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    // back to the screen already open: those above it close, it gets the intent
                    while (screens.peek() != open) {
                        screens.pop().finish();
                        starts.pop();
                    }
                    activity = open;
                    CONTROLLERS.get(open).newIntent(intent);
                } else {
                    org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                            Robolectric.buildActivity(screen, intent).setup();
                    activity = controller.get();
                    CONTROLLERS.put(activity, controller);
                    screens.push(activity);
                    starts.push(new ShadowActivity.IntentForResult(intent, requestCode, null));
                }
                settle();
                show("activity " + screen.getSimpleName(), activity.getWindow().getDecorView());
                intent = null;
            }
            for (int wait = 0; wait < 50 && intent == null && activity != null; wait++) {
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != null && latest != dialog && latest.isShowing()) {
                    dialog = latest;
                    show("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                }
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                        : activity.getWindow().getDecorView();
                if (!taps.isEmpty() && tap(root, taps.get(0))) {
                    System.out.println("\n-- taps " + taps.remove(0));
                }
                JSWebView webView = Page.find(activity.getWindow().getDecorView());
                if (webView != null && !calls.isEmpty() && (dialog == null || !dialog.isShowing())) {
                    callPage(new Page(webView), calls.remove(0));
                    show("activity " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                }
                settle();
                printReplies();
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                if (next != null) {
                    intent = next.intent;
                    requestCode = next.requestCode;
                } else if (activity.isFinishing()) {
                    System.out.println("\n== " + activity.getClass().getSimpleName() + " closed");
                    activity = back(activity, screens, starts);
                    if (activity != null) {
                        show("activity " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                    }
                }
            }
            if (intent == null) {
                return;
            }
        }
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>>
            CONTROLLERS = new java.util.HashMap<>();

    private static Activity find(Deque<Activity> screens, Class<? extends Activity> screen) {
        for (Activity open : screens) {
            if (open.getClass() == screen && !open.isFinishing()) {
                return open;
            }
        }
        return null;
    }

    /** A screen closed: its result goes to the one that started it for a result, which is shown again. */
    private static Activity back(Activity closed, Deque<Activity> screens,
                                 Deque<ShadowActivity.IntentForResult> starts) throws Exception {
        screens.pop();
        ShadowActivity.IntentForResult start = starts.pop();
        Activity caller = screens.peek();
        if (caller != null && start.requestCode >= 0) {
            shadowOf(caller).receiveResult(start.intent, shadowOf(closed).getResultCode(),
                    shadowOf(closed).getResultIntent());
            settle();
            printReplies();
        }
        return caller;
    }

    /** One call of the page's: 'namespace.method:{json}'; prints the sync reply and what comes back. */
    private static void callPage(Page page, String call) throws Exception {
        int colon = call.indexOf(':');
        String method = colon < 0 ? call : call.substring(0, colon);
        String args = colon < 0 ? "{}" : call.substring(colon + 1);
        System.out.println("\n-- page calls " + method + " " + args);
        String callback = "start" + System.nanoTime();
        System.out.println("   returns: " + page.call(method, args, callback));
        PENDING.add(new Object[]{page, callback, 0});
        settle();
        printReplies();
    }

    /** Calls made so far: {page, callback name, replies printed}. */
    private static final List<Object[]> PENDING = new ArrayList<>();

    /** What the pages' calls have handed back since last time (a reply may come after other screens). */
    private static void printReplies() {
        for (Object[] call : PENDING) {
            List<String> replies = ((Page) call[0]).replies((String) call[1]);
            for (int i = (Integer) call[2]; i < replies.size(); i++) {
                System.out.println("   " + call[1] + " completes: " + replies.get(i));
            }
            call[2] = replies.size();
        }
    }

    /**
     * The system's permission prompt: allowed when the next tap is 允许, else refused, as a user
     * answers it.
     */
    private ShadowActivity.IntentForResult answerPermissions(Activity activity, Intent request, List<String> taps)
            throws Exception {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("\n== permission prompt: " + String.join(", ", names));
        boolean allow = !taps.isEmpty() && taps.get(0).equals("允许");
        if (!taps.isEmpty() && (allow || taps.get(0).equals("拒绝"))) {
            taps.remove(0);
        }
        System.out.println("-- taps " + (allow ? "允许" : "拒绝"));
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        ShadowActivity.IntentForResult next = null;
        for (int wait = 0; wait < 50 && next == null && !activity.isFinishing(); wait++) {
            settle();
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** Runs the main looper a while, letting the network threads answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** A tap on the first shown view with that text, or with that id name for '#idName' (e.g. #btnCheck). */
    private static boolean tap(View view, String text) {
        if (view.isShown() && (text.startsWith("#") ? text.substring(1).equals(idName(view))
                : view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            // A touch on a view that takes no clicks lands on the nearest ancestor that does (a list row).
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            (target.isClickable() ? target : view).performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The entry name of the view's id (e.g. iv_search), or null. */
    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    private void show(String what, View root) throws Exception {
        System.out.println("\n== " + what);
        printTexts(root, "  ");
        JSWebView webView = Page.find(root);
        if (webView != null) {
            System.out.println("  page: " + webView.getUrl());
        }
        if (root.getWidth() == 0) {
            int width = app.getResources().getDisplayMetrics().widthPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shot, what.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
