package app.runtime;

import android.content.Context;

import java.util.Set;

/** Makes packages the watched set (NotificationEvents), then runs the reply callback. */
public final class SocialAppTask implements Runnable {
    public final Context context;
    public final Set<String> packages;
    public final Runnable callback;
    public final int kind;

    public SocialAppTask(Context context, Set<String> packages, Runnable callback, int kind) {
        this.context = context;
        this.packages = packages;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        NotificationEvents.watchedPackages.retainAll(packages);
        NotificationEvents.watchedPackages.addAll(packages);
        callback.run();
    }
}
