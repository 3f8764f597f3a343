package app.vault;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation for SessionHost.awaitLock: stores the resume value, sets the
// label's high bit to mark the resumption and calls awaitLock again with itself.
public final class LockContinuation extends ContinuationImpl {
    public final SessionHost screen;
    public Object result;
    public int flags;
    /** The request the password is asked under. */
    public SyncSession request;

    public LockContinuation(SessionHost screen, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.screen = screen;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the top bit, which is Integer.MIN_VALUE; the lower bits of flags are kept.
        this.flags |= 0x80000000;
        // Passes null and false; the state for the call travels in this continuation.
        return this.screen.awaitLock(null, false, this);
    }
}
