/*
 * Runs one of ten vault operations, chosen by label: tasks against a MemberVault (0, 1, 4, 7, 8,
 * 9), record creation through an AccountProvider (2, 6), writing bytes to a content URI (3), and
 * verifying and decrypting a sync packet (5). Constructors store four references in owner,
 * request, secondary and payload, whose types depend on label. create copies them into a fresh
 * instance bound to the new continuation, and invoke runs create and then invokeSuspend. Most
 * bodies first require the session to be open. Any exception leaves invokeSuspend unchanged
 * through sneakyThrow.
 */
package app.vault;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.AEADBadTagException;

import system.util.SystemHelper;
import app.e2e.PlatformKeys;
import app.e2e.Signatures;
import app.bridge2.SecureVault;

public final class VaultCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Selects the body in invoke, create and invokeSuspend; the five-argument constructor fixes it
     * at 5, the others take it as a parameter, and create passes 9 for any label outside 0 to 8.
     */
    public final int label;
    /**
     * owner, request, secondary and payload change type with label, so every cast in create or
     * invokeSuspend must match how the constructor filled them; for label 5, request holds the
     * parts list and secondary the password.
     */
    public final AutoCloseable owner;
    public final Object payload;
    public final Object request;
    public final Object secondary;

    /**
     * parts must hold at least five byte arrays, read in the order header, header signature,
     * packet, roster, roster signature. password may be null; the finally around the verification
     * steps zeroes it, which clears the caller's own array because create passes the same
     * reference on.
     */
    public VaultCoroutine(SessionHost sessionHost, String accountId, List parts, char[] password, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.label = 5;
        this.owner = sessionHost;
        this.payload = accountId;
        this.request = parts;
        this.secondary = password;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Labels 3, 4 and any label above 8 discard the body's result and return Unit; the rest
        // return what invokeSuspend produced.
        switch (this.label) {
            case 0:
                return ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 1:
                return ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 2:
                return ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 3:
                ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
                return kotlin.Unit.INSTANCE;
            case 4:
                ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
                return kotlin.Unit.INSTANCE;
            case 5:
                return ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 6:
                return ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 7:
                return ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 8:
                return ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                ((VaultCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
                return kotlin.Unit.INSTANCE;
        }
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // The scope argument is ignored; the new instance shares every stored reference with this
        // one and differs only in its continuation.
        switch (this.label) {
            case 0:
                return new VaultCoroutine((SessionHost) this.owner, (SyncSession) this.request, (MemberVault) this.secondary, (String) this.payload, continuation, 0);
            case 1:
                return new VaultCoroutine((SessionHost) this.owner, (SyncSession) this.request, (MemberVault) this.secondary, (LoginCandidate) this.payload, continuation, 1);
            case 2:
                return new VaultCoroutine((AccountProvider) this.owner, (Snapshot) this.secondary, (SyncSession) this.request, (LoginCandidate) this.payload, continuation, 2);
            case 3:
                return new VaultCoroutine((SessionHost) this.owner, (SyncSession) this.request, (Uri) this.secondary, (byte[]) this.payload, continuation, 3);
            case 4:
                return new VaultCoroutine((SessionHost) this.owner, (SyncSession) this.request, (MemberVault) this.secondary, (kotlin.jvm.internal.Ref.ObjectRef) this.payload, continuation, 4);
            case 5:
                return new VaultCoroutine((SessionHost) this.owner, (String) this.payload, (List) this.request, (char[]) this.secondary, continuation);
            case 6:
                return new VaultCoroutine((AccountProvider) this.owner, (Snapshot) this.secondary, (SyncSession) this.request, (String) this.payload, continuation, 6);
            case 7:
                return new VaultCoroutine((SessionHost) this.owner, (SyncSession) this.request, (MemberVault) this.secondary, (byte[]) this.payload, continuation, 7);
            case 8:
                return new VaultCoroutine((SessionHost) this.owner, (SyncSession) this.request, (MemberVault) this.secondary, (SensitiveBundle) this.payload, continuation, 8);
            default:
                return new VaultCoroutine((SessionHost) this.owner, (SyncSession) this.request, (MemberVault) this.secondary, (Inspection) this.payload, continuation, 9);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.label) {
                case 0: {
                    // Rethrows if the value this coroutine was resumed with is a failure, before
                    // any work starts; every body begins this way.
                    kotlin.ResultKt.throwOnFailure(obj);
                    SessionHost host = (SessionHost) this.owner;
                    SyncSession syncSession = (SyncSession) this.request;
                    host.requireSessionOpen(syncSession);
                    MemberVault memberVault = (MemberVault) this.secondary;
                    String name = (String) this.payload;
                    List list;
                    // The MemberVault monitor is held around withFileLock, so bodies 0, 8 and 9
                    // working on the same instance run one at a time within this process.
                    synchronized (memberVault) {
                        list = (List) memberVault.withFileLock(new ActionTask(0, memberVault, name));
                    }
                    return list;
                }
                case 1: {
                    kotlin.ResultKt.throwOnFailure(obj);
                    SessionHost host = (SessionHost) this.owner;
                    SyncSession syncSession = (SyncSession) this.request;
                    host.requireSessionOpen(syncSession);
                    MemberVault memberVault = (MemberVault) this.secondary;
                    LoginCandidate loginCandidate = (LoginCandidate) this.payload;
                    // Rekeys the candidate's handle with the session salt and VIEW access, passing
                    // a FlagCheck built from the host and session.
                    return memberVault.rekey(loginCandidate.handle, syncSession.salt, VaultAccess.VIEW, new FlagCheck(host, syncSession, 2));
                }
                case 2: {
                    kotlin.ResultKt.throwOnFailure(obj);
                    AccountProvider provider = (AccountProvider) this.owner;
                    Snapshot snapshot = (Snapshot) this.secondary;
                    SyncSession syncSession = (SyncSession) this.request;
                    // MapsKt.getValue throws NoSuchElementException when wrapsByDevice has no
                    // sessionEpoch entry; unlike label 6, this passes the literal view in place of
                    // the session's password wrap and takes the handle from a LoginCandidate.
                    return provider.createRecord(snapshot, "view", syncSession.salt, (String) kotlin.collections.MapsKt.getValue(syncSession.wrapsByDevice, "sessionEpoch"), ((LoginCandidate) this.payload).handle);
                }
                case 3: {
                    kotlin.ResultKt.throwOnFailure(obj);
                    SessionHost host = (SessionHost) this.owner;
                    SyncSession syncSession = (SyncSession) this.request;
                    host.requireSessionOpen(syncSession);
                    DocumentPicker documentPicker = host.picker;
                    Uri uri = (Uri) this.secondary;
                    byte[] data = (byte[]) this.payload;
                    // Only non-empty content URIs within the size limit are written, and only while the session stays open.
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(uri.getScheme(), "content") || data.length == 0 || data.length > 4216880 || !host.isSessionOpen(syncSession)) {
                        kotlin.jvm.internal.Intrinsics.throwIllegalState("Check failed.");
                        return null;
                    }
                    // Mode wt opens for writing and truncates, so a shorter payload leaves none of
                    // the old file's bytes behind.
                    OutputStream openOutputStream = documentPicker.activity.getContentResolver().openOutputStream(uri, "wt");
                    if (openOutputStream == null) {
                        k4.c_2.n();
                        return null;
                    }
                    try {
                        int i = 0;
                        // Writes at most 8192 bytes per call and checks the session before each
                        // one; 20000 bytes go out as 8192, 8192 and 3616, and a session closed
                        // between chunks stops the loop with what was already written left in
                        // place.
                        while (i < data.length) {
                            if (!host.isSessionOpen(syncSession)) {
                                throw new IllegalStateException("Check failed.");
                            }
                            int min = Math.min(8192, data.length - i);
                            openOutputStream.write(data, i, min);
                            i += min;
                        }
                        if (!host.isSessionOpen(syncSession)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        openOutputStream.flush();
                    } catch (Throwable th) {
                        kotlin.io.CloseableKt.closeFinally(openOutputStream, th);
                        throw th;
                    }
                    openOutputStream.close();
                    // The session is checked again after close, so a session that ended during the
                    // write fails the call even though the bytes were written.
                    if (host.isSessionOpen(syncSession)) {
                        return kotlin.Unit.INSTANCE;
                    }
                    kotlin.jvm.internal.Intrinsics.throwIllegalState("Check failed.");
                    return null;
                }
                case 4: {
                    kotlin.ResultKt.throwOnFailure(obj);
                    SessionHost host = (SessionHost) this.owner;
                    SyncSession syncSession = (SyncSession) this.request;
                    host.requireSessionOpen(syncSession);
                    ((MemberVault) this.secondary).confirmHead(((Snapshot) ((kotlin.jvm.internal.Ref.ObjectRef) this.payload).element).head);
                    return kotlin.Unit.INSTANCE;
                }
                case 5: {
                    kotlin.ResultKt.throwOnFailure(obj);
                    // Label 5 needs no open session; it reads and writes its stored values through
                    // SecureVault using the application context.
                    Context applicationContext = ((SessionHost) this.owner).context.getApplicationContext();
                    String accountId = (String) this.payload;
                    List parts = (List) this.request;
                    byte[] headerBytes = (byte[]) parts.get(0);
                    byte[] headerSignature = (byte[]) parts.get(1);
                    byte[] packet = (byte[]) parts.get(2);
                    byte[] roster = (byte[]) parts.get(3);
                    byte[] rosterSignature = (byte[]) parts.get(4);
                    char[] password = (char[]) this.secondary;
                    SecureVault secureVault = SecureVault.secondary;
                    try {
                        // The roster is verified first; its entries are compared below as byte
                        // arrays against the header's writer key.
                        List writers = VaultSync.verifyRoster(applicationContext, accountId, roster, rosterSignature);
                        String headerText = new String(headerBytes, kotlin.text.Charsets.UTF_8);
                        VaultHeader vaultHeader;
                        try {
                            // Any parse failure is reported as header_invalid rather than as the
                            // parser's own exception.
                            vaultHeader = SyncPacketCodec.parseHeader(headerText);
                        } catch (Exception ex) {
                            VaultSync.throwRosterError("header_invalid");
                            throw null;
                        }
                        String vaultId = vaultHeader.vaultId;
                        // The header's writer field is decoded with decodeBase64Checked, given 32
                        // as the length.
                        byte[] writerKey = SyncPacketCodec.decodeBase64Checked(32, vaultHeader.writer);
                        // An empty roster and a roster without the writer key both end in
                        // writer_not_in_roster; membership is by content, since Arrays.equals
                        // compares bytes rather than references.
                        if (writers.isEmpty()) {
                            VaultSync.throwRosterError("writer_not_in_roster");
                            throw null;
                        }
                        Iterator it = writers.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                VaultSync.throwRosterError("writer_not_in_roster");
                                throw null;
                            }
                            if (Arrays.equals((byte[]) it.next(), writerKey)) {
                                break;
                            }
                        }
                        // The header signature is checked only after the writer is known to be in
                        // the roster, using that writer key over the raw header bytes with the
                        // context string vault-sync-v1.
                        if (!Signatures.verify("vault-sync-v1", writerKey, headerBytes, headerSignature)) {
                            VaultSync.throwRosterError("header_signature");
                            throw null;
                        }
                        // Compares the packet's SHA-256 hex with the header value as exact
                        // strings, so the header must use the same letter case as sha256Hex.
                        if (!SyncPacketCodec.sha256Hex(packet).equals(vaultHeader.packetSha256)) {
                            VaultSync.throwRosterError("integrity");
                            throw null;
                        }
                        String seenValue = secureVault.readValue(applicationContext, "vault_sync_seen_v1_" + vaultId);
                        Long seenGeneration;
                        // A missing or non-numeric stored generation counts as 0; a header
                        // generation equal to the stored one passes, so with 7 stored, generation
                        // 7 is accepted and 6 fails as rollback.
                        long longValue = (seenValue == null || (seenGeneration = kotlin.text.StringsKt.toLongOrNull(seenValue)) == null) ? 0L : seenGeneration.longValue();
                        long generation = vaultHeader.generation;
                        if (generation < longValue) {
                            VaultSync.throwRosterError("rollback");
                            throw null;
                        }
                        // The context is built from vaultId, rootEpoch, generation, head and
                        // recordCount and passed to every decryptAesGcm call below, tying
                        // decryption to those header fields.
                        byte[] dataContext = SyncPacketCodec.buildDataContext(vaultHeader.vaultId, vaultHeader.rootEpoch, generation, vaultHeader.head, vaultHeader.recordCount);
                        String storedKeyValue = secureVault.readValue(applicationContext, "vault_sync_key_v1_" + vaultId);
                        // Tries the stored key first, then the platform key, then a key derived from the password.
                        byte[] key = null;
                        if (storedKeyValue != null) {
                            // A stored key that fails decoding is treated as absent, so the next
                            // source is tried.
                            try {
                                key = SyncPacketCodec.decodeBase64Checked(32, storedKeyValue);
                            } catch (Exception ex) {
                                key = null;
                            }
                        }
                        byte[] plaintext = null;
                        if (key != null) {
                            try {
                                plaintext = SystemHelper.decryptAesGcm(key, packet, dataContext);
                            } catch (Exception ex) {
                                // Only AEADBadTagException, the GCM tag mismatch, moves on to the
                                // next key source; any other exception leaves the body.
                                if (!(ex instanceof AEADBadTagException)) {
                                    throw ex;
                                }
                                plaintext = null;
                            }
                        }
                        // Each rejected key is zeroed before the next candidate replaces it.
                        if (plaintext == null) {
                            if (key != null) {
                                Arrays.fill(key, 0, key.length, (byte) 0);
                            }
                            // Asks PlatformKeys for a key through a MultiFunction over the header;
                            // a null answer skips this attempt.
                            key = (byte[]) PlatformKeys.withKeys(applicationContext, accountId, new MultiFunction(0, vaultHeader));
                            if (key != null) {
                                try {
                                    plaintext = SystemHelper.decryptAesGcm(key, packet, dataContext);
                                } catch (Exception ex) {
                                    if (!(ex instanceof AEADBadTagException)) {
                                        throw ex;
                                    }
                                    plaintext = null;
                                }
                            }
                        }
                        if (plaintext == null) {
                            if (key != null) {
                                Arrays.fill(key, 0, key.length, (byte) 0);
                            }
                            // The password route needs both a password and a non-empty
                            // passwordWrap in the header; otherwise the error is need_password.
                            if (password == null || vaultHeader.passwordWrap.length() == 0) {
                                VaultSync.throwRosterError("need_password");
                                throw null;
                            }
                            try {
                                // A tag failure while deriving the key is reported as
                                // wrong_password, separate from the integrity error a failed
                                // decryption gives below.
                                key = SyncPacketCodec.derivePasswordKey(vaultHeader, password);
                            } catch (Exception ex) {
                                if (!(ex instanceof AEADBadTagException)) {
                                    throw ex;
                                }
                                VaultSync.throwRosterError("wrong_password");
                                throw null;
                            }
                            // A tag failure here leaves plaintext null, which the check below
                            // turns into an integrity error after zeroing the key.
                            try {
                                plaintext = SystemHelper.decryptAesGcm(key, packet, dataContext);
                            } catch (Exception ex) {
                                if (!(ex instanceof AEADBadTagException)) {
                                    throw ex;
                                }
                            }
                            if (plaintext == null) {
                                Arrays.fill(key, 0, key.length, (byte) 0);
                                VaultSync.throwRosterError("integrity");
                                throw null;
                            }
                        }
                        try {
                            LinkedHashMap parseRecords;
                            try {
                                // Any failure to parse the decrypted bytes is reported as
                                // integrity.
                                parseRecords = SyncPacketCodec.parseRecords(plaintext);
                            } catch (Exception ex) {
                                VaultSync.throwRosterError("integrity");
                                throw null;
                            }
                            // A record count that differs from the header zeroes every parsed
                            // value before failing; a header saying 3 with 2 parsed records wipes
                            // both arrays, then raises integrity.
                            if (parseRecords.size() != vaultHeader.recordCount) {
                                Iterator values = parseRecords.values().iterator();
                                while (values.hasNext()) {
                                    Arrays.fill((byte[]) values.next(), (byte) 0);
                                }
                                VaultSync.throwRosterError("integrity");
                                throw null;
                            }
                            // Both values are written only after decryption and the count check
                            // succeed: the generation raises the rollback floor for later packets,
                            // and the key that worked, whatever its source, becomes the stored key
                            // tried first next time.
                            secureVault.writeValue(applicationContext, "vault_sync_seen_v1_" + vaultHeader.vaultId, String.valueOf(vaultHeader.generation));
                            secureVault.writeValue(applicationContext, "vault_sync_key_v1_" + vaultHeader.vaultId, SyncPacketCodec.encodeBase64(key));
                            return new VaultSyncResult(vaultHeader, parseRecords);
                        } finally {
                            // Runs after the result is built, so plaintext and key are wiped on
                            // success and failure alike; the key is wiped only after it was
                            // encoded for storage.
                            Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                            Arrays.fill(key, 0, key.length, (byte) 0);
                        }
                    } finally {
                        // Reached on every exit from the verification steps, including roster,
                        // signature and decryption errors.
                        if (password != null) {
                            Arrays.fill(password, 0, password.length, (char) 0);
                        }
                    }
                }
                case 6: {
                    kotlin.ResultKt.throwOnFailure(obj);
                    AccountProvider provider = (AccountProvider) this.owner;
                    Snapshot snapshot = (Snapshot) this.secondary;
                    SyncSession syncSession = (SyncSession) this.request;
                    // Same call as label 2 but with the session's passwordWrap and the string
                    // payload as the last argument.
                    return provider.createRecord(snapshot, syncSession.passwordWrap, syncSession.salt, (String) kotlin.collections.MapsKt.getValue(syncSession.wrapsByDevice, "sessionEpoch"), (String) this.payload);
                }
                case 7: {
                    kotlin.ResultKt.throwOnFailure(obj);
                    SessionHost host = (SessionHost) this.owner;
                    SyncSession syncSession = (SyncSession) this.request;
                    host.requireSessionOpen(syncSession);
                    MemberVault memberVault = (MemberVault) this.secondary;
                    byte[] secret = (byte[]) this.payload;
                    String salt = syncSession.salt;
                    // Reads the secret with the session salt, null as the third argument and a
                    // FlagCheck built from the host and session.
                    FlagCheck flagCheck = new FlagCheck(host, syncSession, 11);
                    return memberVault.readSecret(secret, salt, null, flagCheck);
                }
                case 8: {
                    kotlin.ResultKt.throwOnFailure(obj);
                    SessionHost host = (SessionHost) this.owner;
                    SyncSession syncSession = (SyncSession) this.request;
                    host.requireSessionOpen(syncSession);
                    MemberVault memberVault = (MemberVault) this.secondary;
                    SensitiveBundle sensitiveBundle = (SensitiveBundle) this.payload;
                    SessionHost callbackHost = (SessionHost) this.owner;
                    SyncSession callbackSession = (SyncSession) this.request;
                    FlagCheck flagCheck = new FlagCheck(callbackHost, callbackSession, 13);
                    StagedChange bundleResult;
                    synchronized (memberVault) {
                        // Stages the bundle inside the file lock and returns the StagedChange the
                        // task produced.
                        bundleResult = (StagedChange) memberVault.withFileLock(new SpriteTask(flagCheck, memberVault, sensitiveBundle, 1));
                    }
                    return bundleResult;
                }
                default: {
                    kotlin.ResultKt.throwOnFailure(obj);
                    SessionHost host = (SessionHost) this.owner;
                    SyncSession syncSession = (SyncSession) this.request;
                    host.requireSessionOpen(syncSession);
                    MemberVault memberVault = (MemberVault) this.secondary;
                    HeadRecord headRecord = ((Inspection) this.payload).snapshot.head;
                    SessionHost callbackHost = (SessionHost) this.owner;
                    SyncSession callbackSession = (SyncSession) this.request;
                    FlagCheck flagCheck = new FlagCheck(callbackHost, callbackSession, 14);
                    synchronized (memberVault) {
                        // Runs the task on the head of the inspection's snapshot and returns Unit
                        // whatever the task yields.
                        memberVault.withFileLock(new SpriteTask(flagCheck, headRecord, memberVault));
                    }
                    return kotlin.Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable, checked or not, so callers see the body's own
            // exception.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Used for labels 0, 1, 3, 4, 7, 8 and 9; secondary and payload are stored untyped and cast
     * back by label.
     */
    public VaultCoroutine(SessionHost sessionHost, SyncSession syncSession, Object secondary, Object payload, kotlin.coroutines.Continuation continuation, int label) {
        super(2, continuation);
        this.label = label;
        this.owner = sessionHost;
        this.request = syncSession;
        this.secondary = secondary;
        this.payload = payload;
    }

    /**
     * Used for labels 2 and 6, storing the provider as owner and the snapshot as secondary.
     */
    public VaultCoroutine(AccountProvider accountProvider, Snapshot snapshot, SyncSession syncSession, Object payload, kotlin.coroutines.Continuation continuation, int label) {
        super(2, continuation);
        this.label = label;
        this.owner = accountProvider;
        this.secondary = snapshot;
        this.request = syncSession;
        this.payload = payload;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns; the RuntimeException return type lets callers write throw
        // sneakyThrow(...) so the compiler sees the branch end.
        throw (T) thrown;
    }
}
