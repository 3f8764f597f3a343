package app.vault;

import android.content.Context;

import java.util.Arrays;

/**
 * State 0 loads the vault and may apply a remote update. State 1 passes its key and flag to the
 * handler received as the receiver.
 */
public final class SecureKeyCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int state;
    public final Object arg;
    public Object owner;
    public final boolean requireMatch;

    public SecureKeyCoroutine(SessionHost secureStore, MemberVault vaultFile, boolean requireWrapMatch, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.state = 0;
        this.owner = secureStore;
        this.arg = vaultFile;
        this.requireMatch = requireWrapMatch;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.state) {
            case 0:
                return ((SecureKeyCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                // State 1 always yields unit, whatever j returns.
                SecureKeyCoroutine secureKeyCoroutine = (SecureKeyCoroutine) create((z2.b_2) scope, (kotlin.coroutines.Continuation) continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                secureKeyCoroutine.invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.state) {
            case 0:
                return new SecureKeyCoroutine((SessionHost) this.owner, (MemberVault) this.arg, this.requireMatch, continuation);
            default:
                // Here the receiver becomes the owner, because state 1 has no store of its own.
                SecureKeyCoroutine secureKeyCoroutine = new SecureKeyCoroutine((z2.d_2) this.arg, this.requireMatch, continuation);
                secureKeyCoroutine.owner = obj;
                return secureKeyCoroutine;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.state) {
            case 0:
                MemberVault vaultFile = (MemberVault) this.arg;
                SessionHost secureServer = (SessionHost) this.owner;
                Context context = secureServer.context;
                kotlin.ResultKt.throwOnFailure(result);
                try {
                    Context applicationContext = context.getApplicationContext();
                    applicationContext.getClass();
                    SyncPayload serverKeys = VaultSync.loadVault(applicationContext, vaultFile.config);
                    // With requireMatch set, a loaded record is usable only if matches is true.
                    boolean usable = serverKeys != null && (!this.requireMatch || serverKeys.dirty);
                    // Key bytes are zeroed whether or not the record is usable, and before any
                    // update runs.
                    if (serverKeys != null) {
                        byte[] keyBytes = serverKeys.key;
                        Arrays.fill(keyBytes, 0, keyBytes.length, (byte) 0);
                    }
                    if (usable) {
                        Context applicationContext2 = context.getApplicationContext();
                        applicationContext2.getClass();
                        return VaultSync.applyRemoteUpdate(applicationContext2, vaultFile, new VaultStoreCallback(1, secureServer));
                    }
                } catch (Exception unused) {
                }
                // Reached when nothing was loaded, the record was rejected, or any Exception was
                // thrown.
                return null;
            default:
                z2.b_2 handler = (z2.b_2) this.owner;
                kotlin.ResultKt.throwOnFailure(result);
                handler.d((z2.d_2) this.arg, this.requireMatch);
                return kotlin.Unit.INSTANCE;
        }
    }

    public SecureKeyCoroutine(z2.d_2 key, boolean value, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.state = 1;
        this.arg = key;
        this.requireMatch = value;
    }
}
