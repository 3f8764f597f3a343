/*
 * Holds the saved locals of SessionHost.continueSync between suspensions. When resumed,
 * invokeSuspend stores the incoming result and calls continueSync again, with this object as the
 * continuation and null for every other argument.
 */
package app.vault;

// Continuation state of SessionHost.continueSync.
public final class ResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object otherEntry;
    public String otherName;
    public Object batch;
    public SessionHost sessionHost;
    public Object lastEntry;
    public String lastName;
    public Object result;
    public int label;
    public Object entry;
    public AccountProvider provider;
    public SyncSession session;
    public Snapshot snapshot;
    public Object value;
    public final SessionHost host;

    public ResumeContinuation(SessionHost host, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before re-entry; the low bits are kept.
        this.label |= Integer.MIN_VALUE;
        return this.host.continueSync(null, null, null, null, this);
    }
}
