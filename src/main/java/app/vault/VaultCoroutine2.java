package app.vault;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import system.util.SystemHelper;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Suspend lambda that runs one {@link MemberVault} operation for a {@link SyncSession}.
 * {@code variant} selects the operation; the secret buffers taken from the map are wiped
 * once the operation has finished.
 */
public final class VaultCoroutine2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;
    public final SessionHost host;
    public final SyncSession syncSession;
    public final MemberVault syncManager;
    public final Map<String, char[]> secretMap;

    public VaultCoroutine2(SessionHost accountSectionController, SyncSession syncSession, MemberVault syncManager, Map<String, char[]> map, Continuation completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.host = accountSectionController;
        this.syncSession = syncSession;
        this.syncManager = syncManager;
        this.secretMap = map;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                Map<String, char[]> map = this.secretMap;
                return new VaultCoroutine2(this.host, this.syncSession, this.syncManager, map, continuation, 0);
            case 1:
                Map<String, char[]> map2 = this.secretMap;
                return new VaultCoroutine2(this.host, this.syncSession, this.syncManager, map2, continuation, 1);
            case 2:
                Map<String, char[]> map3 = this.secretMap;
                return new VaultCoroutine2(this.host, this.syncSession, this.syncManager, map3, continuation, 2);
            case 3:
                Map<String, char[]> map4 = this.secretMap;
                return new VaultCoroutine2(this.host, this.syncSession, this.syncManager, map4, continuation, 3);
            case 4:
                Map<String, char[]> map5 = this.secretMap;
                return new VaultCoroutine2(this.host, this.syncSession, this.syncManager, map5, continuation, 4);
            case 5:
                Map<String, char[]> map6 = this.secretMap;
                return new VaultCoroutine2(this.host, this.syncSession, this.syncManager, map6, continuation, 5);
            default:
                Map<String, char[]> map7 = this.secretMap;
                return new VaultCoroutine2(this.host, this.syncSession, this.syncManager, map7, continuation, 6);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                VaultCoroutine2 coroutine = (VaultCoroutine2) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            case 1:
                return ((VaultCoroutine2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((VaultCoroutine2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((VaultCoroutine2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((VaultCoroutine2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((VaultCoroutine2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((VaultCoroutine2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                ResultKt.throwOnFailure(obj);
                Set entries = SessionHost.ENTRIES;
                this.host.pauseAccountSync(this.syncSession);
                MemberVault memberVault = this.syncManager;
                char[] buffer = MapsKt.getValue(this.secretMap, "master");
                String salt = this.syncSession.salt;
                SessionHost sessionHost = this.host;
                FlagCheck check = new FlagCheck(sessionHost, this.syncSession, 0);
                synchronized (memberVault) {
                    buffer.getClass();
                    try {
                        memberVault.execute(new VaultCall(check, salt, memberVault, buffer));
                    } finally {
                        Arrays.fill(buffer, 0, buffer.length, '\u0000');
                    }
                }
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure(obj);
                Set entries2 = SessionHost.ENTRIES;
                this.host.pauseAccountSync(this.syncSession);
                MemberVault memberVault2 = this.syncManager;
                char[] buffer2 = MapsKt.getValue(this.secretMap, "master");
                char[] buffer3 = MapsKt.getValue(this.secretMap, "backup");
                String salt2 = this.syncSession.salt;
                SessionHost sessionHost2 = this.host;
                FlagCheck check2 = new FlagCheck(sessionHost2, this.syncSession, 3);
                synchronized (memberVault2) {
                    buffer2.getClass();
                    buffer3.getClass();
                    try {
                        return (byte[]) memberVault2.execute(new VaultTask(check2, memberVault2, salt2, buffer3, buffer2, 2));
                    } finally {
                        Arrays.fill(buffer2, 0, buffer2.length, '\u0000');
                        Arrays.fill(buffer3, 0, buffer3.length, '\u0000');
                    }
                }
            case 2:
                ResultKt.throwOnFailure(obj);
                Set entries3 = SessionHost.ENTRIES;
                this.host.pauseAccountSync(this.syncSession);
                MemberVault memberVault3 = this.syncManager;
                char[] buffer4 = MapsKt.getValue(this.secretMap, "master");
                String salt3 = this.syncSession.salt;
                SessionHost sessionHost3 = this.host;
                FlagCheck check3 = new FlagCheck(sessionHost3, this.syncSession, 4);
                synchronized (memberVault3) {
                    buffer4.getClass();
                    try {
                        return (StagedChange) memberVault3.execute(new VaultCall(check3, memberVault3, salt3, buffer4, 0));
                    } finally {
                        Arrays.fill(buffer4, 0, buffer4.length, '\u0000');
                    }
                }
            case 3:
                return changeMasterPassword(obj);
            case 4:
                return openMasterSession(obj);
            case 5:
                return openBiometricSession(obj);
            default:
                ResultKt.throwOnFailure(obj);
                Set entries4 = SessionHost.ENTRIES;
                this.host.pauseAccountSync(this.syncSession);
                Context applicationContext = this.host.context.getApplicationContext();
                applicationContext.getClass();
                MemberVault memberVault4 = this.syncManager;
                char[] value = MapsKt.getValue(this.secretMap, "master");
                SessionHost sessionHost4 = this.host;
                SyncSession session = this.syncSession;
                FlagCheck check4 = new FlagCheck(sessionHost4, session, 9);
                memberVault4.getClass();
                value.getClass();
                char[] copyOf = Arrays.copyOf(value, value.length);
                byte[] vaultKey = SystemHelper.randomBytes(32);
                try {
                    Pair roster = VaultSync.loadRoster(applicationContext, memberVault4.config);
                    if (roster == null) {
                        VaultSync.throwRosterError("roster_missing");
                        throw null;
                    }
                    String rosterId = (String) roster.getFirst();
                    List list = (List) roster.getSecond();
                    SyncHeader header;
                    synchronized (memberVault4) {
                        try {
                            header = (SyncHeader) memberVault4.execute(new VaultCall(check4, memberVault4, value, vaultKey));
                        } finally {
                            Arrays.fill(value, 0, value.length, '\u0000');
                        }
                    }
                    byte[] keySalt = SystemHelper.randomBytes(16);
                    BigInteger base = SyncPacketCodec.FIELD_PRIME;
                    String accountId = header.vaultId;
                    accountId.getClass();
                    byte[] derivedKey = SystemHelper.deriveKey(copyOf, keySalt, "argon2id-v19-m65536-t8-p4-l32");
                    String wrappedKey;
                    try {
                        wrappedKey = SyncPacketCodec.encodeBase64(SystemHelper.encryptAesGcm(derivedKey, vaultKey, SyncPacketCodec.buildPasswordContext(accountId, SyncPacketCodec.encodeBase64(keySalt))));
                    } finally {
                        Arrays.fill(derivedKey, 0, 32, (byte) 0);
                    }
                    SyncPayload bundle = new SyncPayload(header.vaultId, Arrays.copyOf(vaultKey, vaultKey.length), SyncPacketCodec.encodeBase64(keySalt), wrappedKey, rosterId, 0L, false);
                    return VaultSync.commitVault(applicationContext, memberVault4.config, bundle, header, list);
                } finally {
                    Arrays.fill(value, 0, value.length, '\u0000');
                    Arrays.fill(copyOf, 0, copyOf.length, '\u0000');
                    Arrays.fill(vaultKey, 0, vaultKey.length, (byte) 0);
                }
        }
    }

    private final Object changeMasterPassword(Object obj) {
        ResultKt.throwOnFailure(obj);
        Set entries = SessionHost.ENTRIES;
        this.host.pauseAccountSync(this.syncSession);
        MemberVault memberVault = this.syncManager;
        char[] buffer = MapsKt.getValue(this.secretMap, "old");
        char[] buffer2 = MapsKt.getValue(this.secretMap, "new");
        String salt = this.syncSession.salt;
        SessionHost sessionHost = this.host;
        FlagCheck check = new FlagCheck(sessionHost, this.syncSession, 5);
        synchronized (memberVault) {
            buffer.getClass();
            buffer2.getClass();
            try {
                return (StagedChange) memberVault.execute(new VaultTask(check, memberVault, salt, buffer2, buffer, 1));
            } finally {
                Arrays.fill(buffer, 0, buffer.length, '\u0000');
                Arrays.fill(buffer2, 0, buffer2.length, '\u0000');
            }
        }
    }

    private final Object openMasterSession(Object obj) {
        ResultKt.throwOnFailure(obj);
        Set entries = SessionHost.ENTRIES;
        this.host.pauseAccountSync(this.syncSession);
        MemberVault memberVault = this.syncManager;
        char[] buffer = MapsKt.getValue(this.secretMap, "master");
        String salt = this.syncSession.salt;
        SessionHost sessionHost = this.host;
        FlagCheck check = new FlagCheck(sessionHost, this.syncSession, 7);
        synchronized (memberVault) {
            buffer.getClass();
            try {
                return (StagedChange) memberVault.execute(new VaultCall(check, memberVault, salt, buffer, 2));
            } finally {
                Arrays.fill(buffer, 0, buffer.length, '\u0000');
            }
        }
    }

    private final Object openBiometricSession(Object obj) {
        ResultKt.throwOnFailure(obj);
        Set entries = SessionHost.ENTRIES;
        this.host.pauseAccountSync(this.syncSession);
        MemberVault memberVault = this.syncManager;
        char[] buffer = MapsKt.getValue(this.secretMap, "master");
        String salt = this.syncSession.salt;
        SessionHost sessionHost = this.host;
        FlagCheck check = new FlagCheck(sessionHost, this.syncSession, 8);
        synchronized (memberVault) {
            buffer.getClass();
            try {
                return (KeyedCipherState) memberVault.execute(new VaultCall(check, memberVault, salt, buffer, 3));
            } finally {
                Arrays.fill(buffer, 0, buffer.length, '\u0000');
            }
        }
    }
}
