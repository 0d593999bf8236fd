/*
 * Runs as a started service that, on Android 8.0 and later, moves itself to the foreground with a
 * high-importance notification that opens ContainerH5DistActivity. onCreate builds that
 * notification and the media player; each onStartCommand restarts a one-second counter on a
 * Handler and loops a bundled audio asset at zero volume; onDestroy stops the player and the
 * counter. START_STICKY asks the system to recreate the service after it is killed.
 */
package com.jaldevo.lib.container.x5jsapi.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.ContainerH5DistActivity;

public class ForegroundService extends Service {
    private MediaPlayer mediaPlayer = null;
    /**
     * Increased once per second by countRunnable and never reset, so it keeps growing across
     * repeated starts.
     */
    private int countNum = 0;
    /**
     * Kept so that the next start and onDestroy can remove the pending callback.
     */
    private Runnable countRunnable;
    private Handler mHandler = null;


    /**
     * 创建前台通知
     *
     * @return 通知
     */
    private Notification createForegroundNotification() {
        //8.0以上需要创建通知渠道
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.foregroundservice_voice_channelName);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id "NotificationService" must match the id given to the builder below,
            // or on 8.0 and later the notification has no channel.
            NotificationChannel mChannel = new NotificationChannel("NotificationService", channelName, importance);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(mChannel);
        }
        Intent intent = new Intent(this, ContainerH5DistActivity.class);
        // FLAG_IMMUTABLE exists from API 23, so older devices pass 0.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NotificationService");
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.foregroundservice_voice_channelName));
        builder.setContentText(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.foregroundservice_voice_tips));
        builder.setWhen(System.currentTimeMillis());
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);

        return builder.build();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // 如果当前版本超过8.0
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = createForegroundNotification();
            // Plain assignment replaces every flag the builder set, leaving only FLAG_NO_CLEAR, so
            // a clear-all action does not remove the notification.
            notification.flags = Notification.FLAG_NO_CLEAR;
            // Below 8.0 this branch is skipped, so the service is never moved to the foreground.
            startForeground(1, notification);
        }

        mediaPlayer = new MediaPlayer();
        // 设置操作音乐的模式
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Created on the thread running onCreate, so the counter runs on that thread's looper.
        mHandler = new Handler();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("=======推送被注销========++++++++++++++");

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            // 释放后置null
            mediaPlayer = null;
        }
        // The runnable reposts itself every second, so without this removal the counter would keep
        // running after the service is destroyed.
        mHandler.removeCallbacks(countRunnable);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 每次启动服务都会调用这个方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 每秒计数一次
        mHandler.removeCallbacks(countRunnable);
        // The removal above keeps a single counter chain per service, even when the service is
        // started many times.
        countRunnable = new Runnable() {
            @Override
            public void run() {
                countNum++;
                // Reposting from inside run gives one tick per second until the callback is
                // removed.
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(countRunnable, 1000);
        try {
            // openFd works only on an asset stored uncompressed; any failure here lands in the
            // catch below and the service keeps running.
            AssetFileDescriptor fileDescriptor = getAssets().openFd("test.aac");
            mediaPlayer.setVolume(0, 0);
            // 设置是否循环播放音乐
            mediaPlayer.setLooping(true);
            // 设置要播放的文件
            try {
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                fileDescriptor.close();
            }
            // 准备播放
            mediaPlayer.prepare();
            // 开始播放
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY makes the system restart the service after a kill, which calls
        // onStartCommand again.
        return START_STICKY;
    }
}
