package com.jaldevo.lib.container.jsapiDist;

import static com.jaldevo.testing.Async.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.container.activity.ContainerH5DistActivity;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;
import com.jaldevo.testing.Page;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The main container screen as the splash opens it, with the page's script on its JSWebView. */
public final class Shell {

    final Application app = RuntimeEnvironment.getApplication();
    final BackendServer backend;
    final ContainerH5DistActivity activity;
    final Page page;

    /** Starts the backend and the shell; the user has allowed the given permissions. */
    Shell(String... granted) throws Exception {
        Host.installProviders();
        backend = Backend.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).grantPermissions(granted);
        ContainerUtilDist.loginFial(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(ContainerH5DistActivity.class, intent).setup().get();
        page = new Page(Page.find(activity.getWindow().getDecorView()));
        shadowOf(app).clearNextStartedActivities();
    }

    /** An async call; waits for its first reply. */
    String reply(String method, String args) throws Exception {
        String cb = page.callAsync(method, args);
        await(method + " reply", () -> !page.replies(cb).isEmpty());
        return page.replies(cb).get(0);
    }

    /** An async call whose replies are read later. */
    List<String> call(String method, String args) throws Exception {
        String cb = page.callAsync(method, args);
        return new java.util.AbstractList<String>() {
            @Override
            public String get(int i) {
                return page.replies(cb).get(i);
            }

            @Override
            public int size() {
                return page.replies(cb).size();
            }
        };
    }

    /** The text of the latest toast: the app's toasts show it in a custom view (tv_msg). */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        android.widget.TextView text = toast.getView().findViewById(com.jaldevo.lib.base.R.id.tv_msg);
        return text.getText().toString();
    }

    void close() {
        backend.stop();
    }
}
