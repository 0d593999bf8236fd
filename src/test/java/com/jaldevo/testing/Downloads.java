/*
 * Stand-in for the phone's download service: Robolectric's DownloadManager only records the
 * requests the app enqueues. finish() fetches each one not yet done from its address into its
 * destination file, marks it successful and sends the system's completion broadcast, as the
 * service does when a download ends.
 */
package com.jaldevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Downloads {

    private Downloads() {
    }

    /** Finishes the downloads the app has asked for; returns the files written. */
    public static java.util.List<File> finish(Context context) throws IOException {
        java.util.List<File> done = new java.util.ArrayList<>();
        ShadowDownloadManager service = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id < service.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(service.getRequest(id));
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done.add(file);
        }
        return done;
    }
}
