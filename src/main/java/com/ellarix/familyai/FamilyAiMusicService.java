package com.ellarix.familyai;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.bridge2.MediaSessionCallback;

import common.MusicControls;

import kotlin.jvm.functions.Function2;

/**
 * Offline music in the background: a media session that mirrors what the Dart player reports
 * (family_ai/music_controls update) and a foreground media notification. Commands from the
 * session (play, pause, next, previous, seek, stop) go back to Dart through MusicControls.
 */
public final class FamilyAiMusicService extends Service {
    public static final String ACTION_UPDATE = "com.ellarix.familyai.music.UPDATE";
    public static final String CHANNEL_ID = "family_ai_music";
    public static final int NOTIFICATION_ID = 41019;

    public static volatile boolean running;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public MediaSession session;

    /** Hands a command to the current screen's music-controls handler on the main thread. */
    public static void sendCommand(String command, Object argument) {
        MAIN.post(() -> {
            Function2 handler = MusicControls.handler;
            if (handler != null) handler.invoke(command, argument);
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Music playback", NotificationManager.IMPORTANCE_LOW));
        }
        session = new MediaSession(this, "FamilyAiMusic");
        session.setCallback(new MediaSessionCallback(this));
        session.setActive(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String title = "";
        String artist = "";
        String album = "";
        long duration = 0L;
        long position = 0L;
        boolean playing = false;
        boolean canPrevious = false;
        boolean canNext = false;
        if (intent != null && ACTION_UPDATE.equals(intent.getAction())) {
            title = orEmpty(intent.getStringExtra("title"));
            artist = orEmpty(intent.getStringExtra("artist"));
            album = orEmpty(intent.getStringExtra("album"));
            duration = intent.getLongExtra("duration", 0L);
            position = intent.getLongExtra("position", 0L);
            playing = intent.getBooleanExtra("playing", false);
            canPrevious = intent.getBooleanExtra("canPrevious", false);
            canNext = intent.getBooleanExtra("canNext", false);
        }
        session.setMetadata(new MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, title)
            .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
            .putString(MediaMetadata.METADATA_KEY_ALBUM, album)
            .putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
            .build());
        long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
            | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SEEK_TO
            | (canPrevious ? PlaybackState.ACTION_SKIP_TO_PREVIOUS : 0L)
            | (canNext ? PlaybackState.ACTION_SKIP_TO_NEXT : 0L);
        session.setPlaybackState(new PlaybackState.Builder()
            .setActions(actions)
            .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, position, playing ? 1f : 0f)
            .build());
        Notification notification = buildNotification(title, artist, playing);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        return START_NOT_STICKY;
    }

    public Notification buildNotification(String title, String artist, boolean playing) {
        // The launcher activity is MainActivity; SINGLE_TOP brings the running screen back.
        Intent open = new Intent(Intent.ACTION_MAIN).setPackage(getPackageName())
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent content = PendingIntent.getActivity(this, NOTIFICATION_ID, open,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_sprite)
            .setContentTitle(title.isEmpty() ? "Family AI music" : title)
            .setContentText(artist)
            .setContentIntent(content)
            .setOngoing(playing)
            .setCategory(Notification.CATEGORY_TRANSPORT)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken()))
            .build();
    }

    @Override
    public void onDestroy() {
        running = false;
        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
