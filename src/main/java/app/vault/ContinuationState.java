/*
 * Holds the locals of a suspended SessionHost.execute call between suspension points, one field
 * per saved value, together with the owning host. On resumption, invokeSuspend stores the resumed
 * value in document and calls execute again with this object as its continuation, passing null for
 * the other four arguments.
 */
package app.vault;

import android.net.Uri;

public final class ContinuationState extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public byte[] flags;
    public Uri uri;
    public Object pending;
    public Object target;
    public KeyedCipherState result;
    public boolean flag;
    public Object document;
    public int first;
    public SyncSession session;
    public AccountProvider provider;
    public MemberVault memberVault;
    public kotlin.jvm.internal.Ref.ObjectRef holder;
    public kotlin.jvm.internal.Ref.ObjectRef otherHolder;
    public final SessionHost this$0;

    public ContinuationState(SessionHost sessionHost, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = sessionHost;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.document = obj;
        // Marks the state as resumed before re-entering execute.
        this.first |= Integer.MIN_VALUE;
        return this.this$0.execute(null, null, null, null, this);
    }
}
