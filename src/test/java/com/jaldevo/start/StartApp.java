package com.jaldevo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.testing.Album;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.CameraApp;
import com.jaldevo.testing.Downloads;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * The start command (README): the app in its host, Robolectric, against the backend stand-in.
 * It starts the manifest's launcher activity as Android does, runs the main looper, and for each
 * screen reached prints what it shows and saves a screenshot under target/screens/. Steps named
 * in -Dstart.taps (comma-separated, e.g. -Dstart.taps=同意) are made in order, as a user would,
 * once the screen showing their view is up: a text (tap), #idName (tap), long:TEXT,
 * type:KEY=VALUE, back and leave (see act). Calls named in -Dstart.js
 * ('namespace.method:{json}', several separated by ';') are a page's part: each is made in order,
 * once a container with a JSWebView is up, through the bridge's JS-facing entry object, as the
 * page's script makes it; each reply, the app's calls of the page's handlers and each toast are
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private int shot;
    /** The texts of the window shown last. */
    private List<String> shownTexts;

    @Test
    public void start() throws Exception {
        Host.installProviders();
        Host.installDevices(System.getProperty("start.qr"), System.getProperty("start.location"));
        BackendServer backend = Backend.start();
        System.out.println("backend stand-in at " + backend.url("/"));
        if (Boolean.getBoolean("start.newBuild")) {
            backend.publishNative();
        }
        Album.install();
        CameraApp.install(app);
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
                    System.out.println("\n== the phone's camera app saved a picture to " + CameraApp.capture(activity, intent));
                    intent = null;
                } else if (SPECIAL_ACCESS.contains(intent.getAction())) {
                    answerSettings(activity, intent, taps);
                    intent = null;
                } else {
                    System.out.println("\n== hands to another app: " + intent);
                    intent = null;
                }
            }
            if (intent != null) {
                Class<? extends Activity> screen;
                try {
                    // an activity-alias opens its target
                    ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
                    String name = resolved != null && resolved.activityInfo.targetActivity != null
                            ? resolved.activityInfo.targetActivity : intent.getComponent().getClassName();
                    screen = (Class<? extends Activity>) Class.forName(name);
                } catch (ClassNotFoundException e) {
                    System.out.println("\n== opens " + intent.getComponent().getClassName()
                            + " (not in this build) with " + intent.getExtras());
                    return;
                }
                if (activity != null && activity.isFinishing()) {
                    screens.pop();
                    starts.pop();
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    // a new task in place of the old one: the open screens close
                    while (!screens.isEmpty()) {
                        screens.pop().finish();
                        starts.pop();
                    }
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
                Dialog latest = topDialog(activity);
                if (latest != null && latest != dialog) {
                    dialog = latest;
                    show("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                }
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                        : activity.getWindow().getDecorView();
                JSWebView webView = Page.find(activity.getWindow().getDecorView());
                // The user and the page act once the screens being opened are up; the page makes
                // its calls once loaded, so back and leave on its screen come after them.
                boolean opening = shadowOf(activity).peekNextStartedActivityForResult() != null;
                boolean pageCalls = webView != null && !calls.isEmpty() && !opening;
                String acted = null;
                if (!taps.isEmpty() && !opening && !(pageCalls && taps.get(0).matches("back|leave"))
                        && act(activity, root, taps.get(0))) {
                    acted = taps.remove(0);
                    System.out.println("\n-- " + (acted.matches("back|leave") ? "" : "taps ") + acted);
                }
                if (pageCalls && (dialog == null || !dialog.isShowing())) {
                    callPage(new Page(webView), calls.remove(0));
                    show("activity " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                }
                settle();
                for (File download : Downloads.finish(app)) {
                    System.out.println("\n-- the phone's download service saved " + download);
                    settle();
                }
                printReplies();
                Dialog onTop = topDialog(activity);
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
                } else if (acted != null && !acted.startsWith("type:") && (onTop == dialog || onTop == null)) {
                    // the step changed the window in place (a list filled, a dialog closed): shown again
                    boolean onDialog = dialog != null && dialog.isShowing();
                    View top = onDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                    if (!texts(top, new ArrayList<>()).equals(shownTexts)) {
                        show(onDialog ? "dialog " + dialog.getClass().getSimpleName()
                                : "activity " + activity.getClass().getSimpleName(), top);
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

    /** The screen's dialog on top: the last shown that still shows (one shown after it may have closed). */
    private static Dialog topDialog(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == activity)) {
                return dialog;
            }
        }
        return null;
    }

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

    /** Pages shown so far: {page, the app's calls of its handlers printed}. */
    private static final List<Object[]> PAGES = new ArrayList<>();

    /** Toasts printed so far. */
    private static int toasts;

    /**
     * What the pages' calls have handed back since last time (a reply may come after other
     * screens), the app's calls of the pages' handlers, and the toasts shown.
     */
    private static void printReplies() {
        for (Object[] call : PENDING) {
            List<String> replies = ((Page) call[0]).replies((String) call[1]);
            for (int i = (Integer) call[2]; i < replies.size(); i++) {
                System.out.println("   " + call[1] + " completes: " + replies.get(i));
            }
            call[2] = replies.size();
        }
        for (Object[] page : PAGES) {
            List<String> handlers = ((Page) page[0]).handlerCalls();
            for (int i = (Integer) page[1]; i < handlers.size(); i++) {
                System.out.println("   app calls the page: " + handlers.get(i));
            }
            page[1] = handlers.size();
        }
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            Toast toast = shownToasts.get(toasts);
            System.out.println("-- toast " + (toast.getView() == null
                    ? ReflectionHelpers.getField(Shadow.extract(toast), "text")
                    : String.join(" ", texts(toast.getView(), new ArrayList<>()))));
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

    /** The phone's settings screens for the special accesses the app sends the user to. */
    private static final List<String> SPECIAL_ACCESS = java.util.Arrays.asList(
            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);

    /**
     * The phone's settings screen for a special access (all-files access, installing unknown
     * apps): turned on when the next tap is 允许, and the user comes back to the app.
     */
    private void answerSettings(Activity activity, Intent request, List<String> taps) throws Exception {
        System.out.println("\n== phone settings: " + request.getAction());
        boolean allow = !taps.isEmpty() && taps.get(0).equals("允许");
        if (allow) {
            taps.remove(0);
            if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(request.getAction())) {
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            } else {
                shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                        AppOpsManager.MODE_ALLOWED);
            }
        }
        System.out.println("-- " + (allow ? "taps 允许" : "back"));
        shadowOf(activity).receiveResult(request, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        settle();
    }

    /** Runs the main looper a while, letting the network threads answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * One step of the user's on the top window (root): 'back' (the back key, through the window
     * as a key comes), 'leave' (the app goes to the background and comes back), 'type:KEY=VALUE'
     * (into the field of that hint or id name), '#idName' (a tap on that view), 'long:TEXT' (a
     * long press on the text), else a tap on the text. False while no such view is shown.
     */
    private static boolean act(Activity activity, View root, String step) {
        if (step.equals("back")) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }
        if (step.equals("leave")) {
            CONTROLLERS.get(activity).pause().stop().restart().resume();
            return true;
        }
        if (step.startsWith("type:") && step.contains("=")) {
            String key = step.substring(5, step.indexOf('='));
            View field = firstShown(root, view -> view instanceof EditText
                    && (key.equals(String.valueOf(((EditText) view).getHint())) || key.equals(idName(view))));
            if (field != null) {
                field.requestFocus();
                ((EditText) field).setText(step.substring(step.indexOf('=') + 1));
            }
            return field != null;
        }
        String text = step.startsWith("long:") ? step.substring(5) : step;
        View target = firstShown(root, view -> step.startsWith("#") ? step.substring(1).equals(idName(view))
                : view instanceof TextView && text.contentEquals(((TextView) view).getText()));
        if (target != null && step.startsWith("long:")) {
            longPress(root, target);
        } else if (target != null) {
            // A touch on a view that takes no clicks lands on the nearest ancestor that does, or on
            // the row of a list it is in.
            View clicked = target;
            while (!clicked.isClickable() && !(clicked.getParent() instanceof AdapterView)
                    && clicked.getParent() instanceof View) {
                clicked = (View) clicked.getParent();
            }
            if (!clicked.isClickable() && clicked.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) clicked.getParent();
                int position = list.getPositionForView(clicked);
                list.performItemClick(clicked, position, list.getItemIdAtPosition(position));
            } else {
                (clicked.isClickable() ? clicked : target).performClick();
            }
        }
        return target != null;
    }

    /** The first shown view under view that matches, or null. */
    private static View firstShown(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstShown(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The entry name of the view's id (e.g. iv_search), or null. */
    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** A finger held on the view past the long-press time, then lifted; it comes through the window as a touch does. */
    private static void longPress(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private void show(String what, View root) throws Exception {
        System.out.println("\n== " + what);
        shownTexts = texts(root, new ArrayList<>());
        for (String text : shownTexts) {
            System.out.println("  " + text);
        }
        JSWebView webView = Page.find(root);
        if (webView != null) {
            System.out.println("  page: " + webView.getUrl());
            if (PAGES.stream().noneMatch(page -> ((Page) page[0]).webView == webView)) {
                PAGES.add(new Object[]{new Page(webView), 0});
            }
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

    /** The texts the view shows, in order: an empty field shows its [hint], a password its dots. */
    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getTransformationMethod() == null ? text.getText().toString()
                        : text.getTransformationMethod().getTransformation(text.getText(), text).toString());
            } else if (text instanceof EditText && text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }
}
