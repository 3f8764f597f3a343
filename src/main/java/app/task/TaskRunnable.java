package app.task;

import android.content.Context;

import app.runtime.BrowserGuard;
import app.runtime.ResultRelay;
import app.runtime.SocialAppMonitor;

/** Background jobs of the browser guard; kind 25 answers social_apps for the watched apps. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Context context;
    public final ResultRelay relay;

    public TaskRunnable(int kind, Context context, ResultRelay relay) {
        this.kind = kind;
        this.context = context;
        this.relay = relay;
    }

    @Override
    public void run() {
        SocialAppMonitor.report(context, BrowserGuard.socialPackages, relay.result);
    }
}
