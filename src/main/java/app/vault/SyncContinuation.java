/*
 * Keeps the state of one SessionHost.syncStep call while it is suspended. Its public fields hold
 * the step's locals, and label holds its resume point. When it is resumed, invokeSuspend records
 * the result and re-enters syncStep with null arguments and this object, so syncStep reads
 * everything it needs from these fields.
 */
package app.vault;

import android.webkit.WebView;

import org.json.JSONException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncContinuation extends ContinuationImpl {
    public app.vault.MemberVault memberVault;
    public app.vault.SyncSession session;
    public app.vault.AccountProvider accountProvider;
    public app.vault.LoginCandidate loginCandidate;
    public app.vault.SensitiveBundle sensitiveBundle;
    public app.vault.Snapshot snapshot;
    public String accountName;
    public int stepIndex;
    public Object result;
    /**
     * The low bits give the resume point; invokeSuspend also sets the sign bit.
     */
    public int label;
    public final app.vault.SessionHost owner;
    public WebView webView;

    public SyncContinuation(app.vault.SessionHost owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    /** The form the suspend body starts it with: any caller continuation. */
    public SyncContinuation(app.vault.SessionHost owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the object as resuming, so syncStep reuses it instead of wrapping the
        // call in a new continuation.
        this.label |= Integer.MIN_VALUE;
        // Every argument except the continuation is null, because on resume syncStep takes its
        // state from this object's fields.
        return app.vault.SessionHost.syncStep(this.owner, null, null, null, null, null, this);
    }
}
