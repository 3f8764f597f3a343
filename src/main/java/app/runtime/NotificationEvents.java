package app.runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Apps whose notifications the browser's social watch follows; their posts and removals are
 * told to the Dart side on the main thread (SocialNotificationEvent).
 */
public final class NotificationEvents {
    public static final Set<String> watchedPackages = ConcurrentHashMap.newKeySet();
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private NotificationEvents() {
    }
}
