package app.social;

import android.content.Context;

import java.util.Set;

import app.runtime.SocialAppMonitor;
import io.flutter.plugin.common.MethodChannel;

/** Answers social_watch, once the watch is set, with the state of the watched apps. */
public final class WatchResultCallback implements Runnable {
    public final Set<String> packages;
    public final Context context;
    public final MethodChannel.Result result;
    public final int kind;

    public WatchResultCallback(Set<String> packages, Context context, MethodChannel.Result result, int kind) {
        this.packages = packages;
        this.context = context;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        SocialAppMonitor.report(context, packages, result);
    }
}
