package com.ellarix.familyai.sprite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.dispatch.DispatchTask;
import app.runtime.SpriteRuntime2;
import com.ellarix.familyai.R;

/**
 * Keeps the process in the foreground while the on-device models work. Its notification says
 * what they do (SpriteRuntime2.describeStatus); a check every ten minutes stops the service once
 * nothing is active.
 */
public final class SpriteRuntimeService extends Service {
    public static final String CHANNEL_ID = "sprite_runtime";
    public static final int NOTIFICATION_ID = 7310;

    public static volatile SpriteRuntimeService instance;
    public static volatile boolean running;
    public static volatile Boolean foregroundRunning;

    public final Handler handler = new Handler(Looper.getMainLooper());
    // Any kind past DispatchTask's numbered cases is the idle check of the service it is given.
    public final DispatchTask idleCheck = new DispatchTask(29, this);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        try {
            startForeground(NOTIFICATION_ID, buildNotification());
            foregroundRunning = Boolean.TRUE;
        } catch (RuntimeException e) {
            // A start from the background may be refused; the work goes on without it.
            foregroundRunning = Boolean.FALSE;
        }
        handler.removeCallbacks(idleCheck);
        handler.postDelayed(idleCheck, 600000L);
        return START_NOT_STICKY;
    }

    /** Shows the current status in the notification. */
    public void refresh() {
        if (!running) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, buildNotification());
        }
    }

    public Notification buildNotification() {
        return ongoingNotification(this, CHANNEL_ID, "Sprite models", SpriteRuntime2.describeStatus());
    }

    /** Sprite's ongoing foreground notification with this text, on its low-importance channel (made once). */
    static Notification ongoingNotification(Service service, String channelId, String channelName, String text) {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= 26 && manager != null && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(service, channelId)
                : new Notification.Builder(service);
        return builder.setSmallIcon(R.drawable.ic_stat_sprite)
                .setContentTitle("Sprite")
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(idleCheck);
        if (instance == this) {
            instance = null;
        }
        running = false;
        foregroundRunning = Boolean.FALSE;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
