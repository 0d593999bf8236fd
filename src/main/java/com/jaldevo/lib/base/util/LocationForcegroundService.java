/*
 * Enters the foreground with one ongoing, low-importance notification as soon as the service is
 * created, and leaves it when destroyed. The notification channel is created before the
 * notification is built and posted. Binding is refused, so the service is run with startService
 * and stopService.
 */
package com.jaldevo.lib.base.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jaldevo.lib.base.R;

/**
 * Foreground service that keeps the app's process in the foreground while it locates, so the
 * continuous AMap fixes are not cut off in the background. It shows one ongoing notification.
 */
public class LocationForcegroundService extends Service {

    private static final String CHANNEL_ID = "LocationForegroundService";
    private static final int NOTIFICATION_ID = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android 8; on older releases the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.water_location_channel), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.water_location_channel))
                .setContentText(getString(R.string.water_location_tips))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build();
        // Called in onCreate, so it runs once per service instance, before the first
        // onStartCommand; the notification id must not be 0.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it recreates it and calls this again with a null
        // intent, which is harmless here because the intent is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
