package app.runtime;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.WebViewCallTask;
import app.concurrent.NamedThreadFactory;
import io.flutter.plugin.common.MethodChannel;

/**
 * The social-app watch of the browser: which of the watched apps are installed and which of
 * their notifications are on the phone, answered as {access, installed, live}.
 */
public final class SocialAppMonitor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(7));

    private SocialAppMonitor() {
    }

    /** Works out the answer on the calling (worker) thread and replies on the main thread. */
    public static void report(Context context, Set<String> packages, MethodChannel.Result result) {
        PackageManager pm = context.getPackageManager();
        ArrayList<String> installed = new ArrayList<>();
        for (String pkg : packages) {
            try {
                pm.getPackageInfo(pkg, 0);
                installed.add(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                // Not on this phone.
            }
        }
        boolean access = SpriteNotifications.hasNotificationAccess(context);
        List<Map> live = new ArrayList<>();
        if (access) {
            SpriteNotifications.INSTANCE.ensureLoaded(context);
            for (NotificationRow row : SpriteNotifications.history.rows()) {
                if (row.isActive() && packages.contains(row.packageName)) {
                    live.add(SpriteNotifications.toMap(row));
                }
            }
        }
        MainBridge.mainHandler.post(new WebViewCallTask(result, access, installed, live, 3));
    }
}
