package app.runtime;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Tells the browser channel that a watched app posted or removed a notification. Nothing is
 * sent while no browser channel is set.
 */
public final class SocialNotificationEvent implements Runnable {
    public final String packageName;
    public final String ref;
    public final long postedMs;
    public final boolean removed;
    public final int kind;

    public SocialNotificationEvent(String packageName, String ref, long postedMs, boolean removed, int kind) {
        this.packageName = packageName;
        this.ref = ref;
        this.postedMs = postedMs;
        this.removed = removed;
        this.kind = kind;
    }

    @Override
    public void run() {
        io.flutter.plugin.common.MethodChannel channel = BrowserGuard.channel;
        if (channel != null) {
            channel.invokeMethod("social_notification", MapsKt.mapOf(new Pair("package", packageName),
                    new Pair("ref", ref), new Pair("postedMs", postedMs), new Pair("removed", removed)));
        }
    }
}
