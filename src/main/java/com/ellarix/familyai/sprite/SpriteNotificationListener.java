package com.ellarix.familyai.sprite;

import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.lang.ref.WeakReference;

import app.runtime.SpriteNotifications;

/**
 * Feeds the phone's notifications to SpriteNotifications while notification access is granted.
 * All work runs on SpriteNotifications.scheduler, one item at a time.
 */
public final class SpriteNotificationListener extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        SpriteNotifications.listenerRef = new WeakReference<>(this);
        SpriteNotifications.connected = true;
        Context context = getApplicationContext();
        StatusBarNotification[] active;
        try {
            active = getActiveNotifications();
        } catch (RuntimeException e) {
            active = null;
        }
        StatusBarNotification[] current = active;
        SpriteNotifications.scheduler.execute(() -> {
            SpriteNotifications.INSTANCE.ensureLoaded(context);
            if (current != null) {
                long now = System.currentTimeMillis();
                for (StatusBarNotification sbn : current) {
                    SpriteNotifications.onNotificationPosted(context, sbn, now);
                }
            }
        });
    }

    @Override
    public void onListenerDisconnected() {
        SpriteNotifications.connected = false;
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Context context = getApplicationContext();
        long now = System.currentTimeMillis();
        SpriteNotifications.scheduler.execute(() -> {
            SpriteNotifications.INSTANCE.ensureLoaded(context);
            SpriteNotifications.onNotificationPosted(context, sbn, now);
        });
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Context context = getApplicationContext();
        long now = System.currentTimeMillis();
        String key = sbn.getKey();
        SpriteNotifications.scheduler.execute(() -> {
            SpriteNotifications.INSTANCE.ensureLoaded(context);
            SpriteNotifications.dropActions(key);
            SpriteNotifications.markRemoved(context, key, now);
        });
    }
}
