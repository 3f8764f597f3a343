// Stand-in for a Play services callback stub that completes a TaskCompletionSource.
package gms;

import android.os.Binder;

import completion.CompletionSource;

public class CompletionStub extends Binder {
    public final CompletionSource source;
    public final int kind;

    public CompletionStub(CompletionSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }
}
