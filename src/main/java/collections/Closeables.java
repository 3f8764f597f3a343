package collections;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import app.bridge2.MediaSessionCallback;

import com.ellarix.familyai.R;

/**
 * The Sprite watch playback notification (family_ai/screen playback): a media session whose
 * transport commands go to the screen's control channel, and a media notification while a video
 * is active. Inactive removes both.
 */
public final class Closeables {
    public static final String CHANNEL_ID = "sprite_watch_playback";
    public static final int NOTIFICATION_ID = 41020;

    private static MediaSession session;

    private Closeables() {}

    public static synchronized void updatePlaybackNotification(Activity activity, boolean active, boolean playing,
                                                               boolean pending, String title, boolean canPrevious,
                                                               boolean canNext) {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        if (!active) {
            if (manager != null) manager.cancel(NOTIFICATION_ID);
            if (session != null) {
                session.setActive(false);
                session.release();
                session = null;
            }
            return;
        }
        if (manager == null) throw new IllegalStateException("No notification manager");
        manager.createNotificationChannel(
            new NotificationChannel(CHANNEL_ID, "Video playback", NotificationManager.IMPORTANCE_LOW));
        if (session == null) {
            session = new MediaSession(activity.getApplicationContext(), "SpriteWatch");
            session.setCallback(new MediaSessionCallback());
            session.setActive(true);
        }
        session.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title).build());
        long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
            | PlaybackState.ACTION_STOP
            | (canPrevious ? PlaybackState.ACTION_SKIP_TO_PREVIOUS : 0L)
            | (canNext ? PlaybackState.ACTION_SKIP_TO_NEXT : 0L);
        int state = pending ? PlaybackState.STATE_BUFFERING
            : playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        session.setPlaybackState(new PlaybackState.Builder()
            .setActions(actions)
            .setState(state, PlaybackState.PLAYBACK_POSITION_UNKNOWN, playing ? 1f : 0f)
            .build());
        Intent open = new Intent(activity, activity.getClass())
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent content = PendingIntent.getActivity(activity, NOTIFICATION_ID, open,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(activity, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_sprite)
            .setContentTitle(title.isEmpty() ? "Sprite" : title)
            .setContentIntent(content)
            .setOngoing(playing || pending)
            .setCategory(Notification.CATEGORY_TRANSPORT)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken()))
            .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
