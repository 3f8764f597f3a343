package app.vault;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One vault request while it runs: its operation (passwordWrap), invocation id (salt) and
 * arguments (wrapsByDevice, which carry the sessionEpoch), the reply, and the secrets typed for it
 * (pendingRecords, pendingWraps), which are wiped when it ends.
 */
public final class SyncSession {
    public final String passwordWrap;
    public final String salt;
    public final Map wrapsByDevice;
    public final MethodChannel.Result result;
    public final List pendingRecords = Collections.synchronizedList(new ArrayList());
    public final List pendingWraps = Collections.synchronizedList(new ArrayList());
    /** Set once a change may have reached the grant authority, so its outcome is no longer known. */
    public volatile boolean uncertain;
    public volatile boolean cancelled;
    public kotlinx.coroutines.Job job;
    /** Set by the one reply the request gets. */
    public final java.util.concurrent.atomic.AtomicBoolean replied = new java.util.concurrent.atomic.AtomicBoolean();

    public SyncSession(String operation, String invocationId, Map arguments, MethodChannel.Result result) {
        this.passwordWrap = operation;
        this.salt = invocationId;
        this.wrapsByDevice = arguments;
        this.result = result;
    }

    /** Zeroes what was typed for the request. */
    public final void wipe() {
        synchronized (this.pendingRecords) {
            for (Object bytes : this.pendingRecords) {
                java.util.Arrays.fill((byte[]) bytes, (byte) 0);
            }
            this.pendingRecords.clear();
        }
        synchronized (this.pendingWraps) {
            for (Object chars : this.pendingWraps) {
                java.util.Arrays.fill((char[]) chars, '\u0000');
            }
            this.pendingWraps.clear();
        }
    }
}
