package com.ellarix.familyai.sprite;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import dispatch.DispatchTask;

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
            // Microphone, and camera only for a video call, so an audio call needs no camera permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(NOTIFICATION_ID, buildNotification(camera), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    | (camera ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA : 0));
            } else {
                startForeground(NOTIFICATION_ID, buildNotification(camera));
            }
        } catch (RuntimeException e) {
            // A start from the background may be refused: the call ends instead of running
            // without microphone access, and Dart hears why.
            new DispatchTask(this, this, "The call could not keep the microphone: " + e.getMessage(), 26).run();
            return START_NOT_STICKY;
        }
        active = true;
        inCall = true;
        return START_NOT_STICKY;
    }

    public Notification buildNotification(boolean camera) {
        return SpriteRuntimeService.ongoingNotification(this, CHANNEL_ID, "Sprite calls", camera ? "In a video call" : "In a call");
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
