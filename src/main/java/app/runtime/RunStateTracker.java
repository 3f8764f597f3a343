package app.runtime;

/** Tells the host's idle or busy callback which one holds now, after work was stopped or started. */
public final class RunStateTracker {
    public final ActiveRunTracker host;

    public RunStateTracker(ActiveRunTracker host) {
        this.host = host;
    }

    public void publish() {
        if (host.pendingCount() == 0) {
            host.onIdle.invoke();
        } else {
            host.onBusy.invoke();
        }
    }
}
