package com.ellarix.familyai.sprite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ellarix.familyai.R;

/**
 * Keeps the process in the foreground, with microphone (and, when asked, camera) access, while a
 * Sprite call runs. running is what the call commands last asked for; active and inCall hold while
 * the service itself is up.
 */
public final class SpriteCallService extends Service {
    public static final String CHANNEL_ID = "sprite_call";
    public static final int NOTIFICATION_ID = 7311;

    public static volatile boolean running;
    public static volatile boolean active;
    public static volatile boolean inCall;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean camera = intent != null && intent.getBooleanExtra("camera", false);
        running = true;
        try {
            // The foreground types (microphone, and camera for video calls) come from the manifest.
            startForeground(NOTIFICATION_ID, buildNotification(camera));
        } catch (RuntimeException e) {
            // A start from the background may be refused: the call ends instead of running
            // without microphone access.
            running = false;
            stopSelf();
            return START_NOT_STICKY;
        }
        active = true;
        inCall = true;
        return START_NOT_STICKY;
    }

    public Notification buildNotification(boolean camera) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= 26 && manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Sprite calls", NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        return builder.setSmallIcon(R.drawable.ic_stat_sprite)
                .setContentTitle("Sprite")
                .setContentText(camera ? "In a video call" : "In a call")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    @Override
    public void onDestroy() {
        active = false;
        inCall = false;
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
