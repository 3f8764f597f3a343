package app.runtime;

import java.util.concurrent.atomic.AtomicInteger;

/** Numbers the one-off permission launchers, so each registration key is new. */
public final class PermissionRequests {
    public static final AtomicInteger sequence = new AtomicInteger();

    private PermissionRequests() {
    }
}
