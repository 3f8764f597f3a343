/*
 * Runs one of seven vault-sync jobs as a coroutine body, chosen by a state tag fixed at
 * construction: it can start a session and derive cipher state, read a picked content document
 * into memory, build or parse account records, answer sync method calls, or run an export. The
 * constructors store up to three captured objects in owner, extra and input, and their meaning
 * depends on the tag. invoke calls create to build a fresh copy bound to the new continuation,
 * then runs invokeSuspend on that copy. invokeSuspend switches on the tag and returns its result
 * directly. Any throwable from a job is rethrown unchanged.
 */
package app.vault;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.bridge2.SecureVault;
import io.flutter.plugin.common.MethodCall;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import exporting.ExportHandler;
import exporting.ExportTask;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import logging.Logger;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two-parameter coroutine lambda whose behaviour is selected by state; each case casts the three
 * Object fields back to its own types, so every tag must be paired with the matching argument
 * order.
 */
public final class SyncCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Job selector: 0 to 5 choose the matching case in create, invokeSuspend and invoke, while 6,
     * set only by the export constructor, falls to the default branches.
     */
    public final int state;
    /**
     * Not final because create for the export job assigns the lambda's first argument to it after
     * construction; for the other tags it holds the session host or account provider.
     */
    public Object owner;
    public final Object extra;
    public final Object input;

    /**
     * Builds the method-call job (tag 5), keeping the host for its context and the member vault
     * for its config.
     */
    public SyncCoroutine(MethodCall args, SessionHost sessionHost, MemberVault memberVault, Continuation continuation) {
        super(2, continuation);
        this.state = 5;
        this.input = args;
        this.owner = sessionHost;
        this.extra = memberVault;
    }

    @Override
    public final Continuation create(Object object, Continuation completion) {
        switch (this.state) {
            case 0:
                return (Continuation)new SyncCoroutine((SessionHost)this.owner, (SyncSession)this.input, (MemberVault)this.extra, completion, 0);
            case 1:
                return (Continuation)new SyncCoroutine((SessionHost)this.owner, (Uri)this.extra, (SyncSession)this.input, completion, 1);
            case 2:
                return (Continuation)new SyncCoroutine((AccountProvider)this.owner, (Ref.ObjectRef)this.extra, (SyncSession)this.input, completion, 2);
            case 3:
                return (Continuation)new SyncCoroutine((AccountProvider)this.owner, (Snapshot)this.extra, (SyncSession)this.input, completion, 3);
            case 4:
                return (Continuation)new SyncCoroutine((AccountProvider)this.owner, (Snapshot)this.input, (String)this.extra, completion, 4);
            case 5:
                return (Continuation)new SyncCoroutine((MethodCall)this.input, (SessionHost)this.owner, (MemberVault)this.extra, completion);
            default: {
                SyncCoroutine coroutine = new SyncCoroutine((ExportTask)this.input, (String)this.extra, completion);
                // The export handler arrives as the lambda's first argument rather than at
                // construction, so it is stored here for the default branch of invokeSuspend to
                // read.
                coroutine.owner = object;
                return (Continuation)coroutine;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object object) {
        try {
            int index = 0;
            Object result = null;
            switch (this.state) {
                case 0: {
                    SessionHost host = (SessionHost)this.owner;
                    SyncSession session = (SyncSession)this.input;
                    Set activeSessions = SessionHost.ACTIVE_SESSIONS;
                    // Registers the session with the host before any key work, so later
                    // isSessionActive checks, as in tag 1, see it.
                    host.beginSession(session);
                    MemberVault vault = (MemberVault)this.extra;
                    SyncSession session2 = (SyncSession)this.input;
                    String salt = session2.salt;
                    FlagCheck action = new FlagCheck((SessionHost)this.owner, session2, 1);
                    KeyedCipherState cipherState;
                    // Holds the vault's monitor while the file lock runs the task, serializing
                    // cipher-state derivation with other code synchronized on the same vault.
                    synchronized (vault) {
                        cipherState = (KeyedCipherState)vault.withFileLock(new SpriteTask(action, vault, salt, 3));
                    }
                    return cipherState;
                }
                case 1: {
                    SessionHost host = (SessionHost)this.owner;
                    DocumentPicker picker = host.documentPicker;
                    Uri uri = (Uri)this.extra;
                    SyncSession session = (SyncSession)this.input;
                    // These getClass calls throw NullPointerException on a null picker or uri
                    // before any reading starts.
                    picker.getClass();
                    uri.getClass();
                    // Only content URIs belonging to an active session are read; anything else
                    // reaches the throw at the end of this case.
                    if (Intrinsics.areEqual(uri.getScheme(), "content")) {
                        Set activeSessions = SessionHost.ACTIVE_SESSIONS;
                        if (host.isSessionActive(session)) {
                            InputStream stream = picker.activity.getContentResolver().openInputStream(uri);
                            if (stream != null) {
                                byte[] decodedData;
                                try {
                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                    byte[] buf = new byte[8192];
                                    try {
                                        // Reads the document in chunks, failing once the session is no longer active.
                                        while (true) {
                                            Set activeSessions2 = SessionHost.ACTIVE_SESSIONS;
                                            if (!host.isSessionActive(session)) {
                                                throw new IllegalStateException("Check failed.");
                                            }
                                            int read = stream.read(buf);
                                            if (read < 0) {
                                                break;
                                            }
                                            // Caps the document size: with 4216000 bytes buffered,
                                            // an 8192-byte read would make 4224192, which is above
                                            // 4216880, so the read fails instead of growing
                                            // further.
                                            if ((output.size() + read) > 4216880) {
                                                throw new IllegalStateException("Check failed.");
                                            }
                                            output.write(buf, 0, read);
                                        }
                                        Set activeSessions3 = SessionHost.ACTIVE_SESSIONS;
                                        if (!host.isSessionActive(session)) {
                                            throw new IllegalStateException("Check failed.");
                                        }
                                        int newBufSize = output.size();
                                        // An empty document is rejected with the same exception as
                                        // an oversized one or an ended session.
                                        if (newBufSize <= 0) {
                                            throw new IllegalStateException("Check failed.");
                                        }
                                        decodedData = output.toByteArray();
                                    } finally {
                                        // Wipes the read buffer.
                                        Arrays.fill(buf, 0, 8192, (byte) 0);
                                    }
                                }
                                catch (Throwable th) {
                                    // On failure the stream is closed while keeping the original
                                    // throwable as the primary one, and that throwable then
                                    // propagates.
                                    try {
                                        throw th;
                                    } finally {
                                        CloseableKt.closeFinally(stream, th);
                                    }
                                }
                                // On success the stream is closed here, because the block above
                                // closes it only on error.
                                stream.close();
                                if (decodedData != null) {
                                    return decodedData;
                                }
                            }
                            // Reached when the resolver returns no stream; the failure is logged
                            // and null is returned instead of throwing.
                            Logger.logReadFailure();
                            return result;
                        }
                    }
                    Intrinsics.throwIllegalState("Check failed.");
                    return result;
                }
                case 2: {
                    AccountProvider provider = (AccountProvider)this.owner;
                    Ref.ObjectRef holder = (Ref.ObjectRef)this.extra;
                    SyncSession session = (SyncSession)this.input;
                    // Builds a record from the snapshot held in the shared reference, using the
                    // session's password wrap and salt; getValue throws NoSuchElementException if
                    // wrapsByDevice lacks a sessionEpoch entry.
                    return provider.createRecord((Snapshot)holder.element, session.passwordWrap, session.salt, (String)MapsKt.getValue(session.wrapsByDevice, "sessionEpoch"), null);
                }
                case 3:
                    // Same as tag 2, except the snapshot is captured directly and the fixed label
                    // exportBackup takes the place of the password wrap.
                    return ((AccountProvider)this.owner).createRecord((Snapshot)this.extra, "exportBackup", ((SyncSession)this.input).salt, (String)MapsKt.getValue(((SyncSession)this.input).wrapsByDevice, "sessionEpoch"), null);
                case 4:
                    // Parses the captured string within the snapshot's context.
                    return ((AccountProvider)this.owner).parseResponse(((Snapshot)this.input).context, (String)this.extra);
                case 5: {
                    String command = ((MethodCall)this.input).method;
                    // Dispatches on the channel method name; any name other than the two checked
                    // here falls to the export-data branch below.
                    if (Intrinsics.areEqual(command, "syncConfigure")) {
                        Base64.Decoder decoder = Base64.getDecoder();
                        String roster = (String)((MethodCall)this.input).argument("roster");
                        // A missing argument decodes as an empty array, while malformed Base64
                        // throws IllegalArgumentException.
                        byte[] decodedRoster = decoder.decode((roster != null) ? roster : "");
                        Base64.Decoder decoder2 = Base64.getDecoder();
                        String signature = (String)((MethodCall)this.input).argument("signature");
                        byte[] decodedSignature = decoder2.decode((signature != null) ? signature : "");
                        VaultSync vaultSync = VaultSync.INSTANCE;
                        Context appContext = ((SessionHost)this.owner).context.getApplicationContext();
                        ScopeKey memberConfig = ((MemberVault)this.extra).config;
                        String profile = (String)((MethodCall)this.input).argument("profile");
                        if (profile == null) {
                            profile = "";
                        }
                        // Lower-casing with the root locale keeps the stored and verified profile
                        // independent of the device's language.
                        String lowerCaseProfile = profile.toLowerCase(Locale.ROOT);
                        int deviceCount;
                        // Verification and storage run under the VaultSync monitor, so two
                        // configure calls cannot interleave their roster writes.
                        synchronized (vaultSync) {
                            List rosterResults = VaultSync.verifyRoster(appContext, lowerCaseProfile, decodedRoster, decodedSignature);
                            SecureVault vault = SecureVault.secondary;
                            // The storage key is derived from the member config, so each config
                            // keeps its own roster entry.
                            String accountId = "vault_sync_roster_v1_".concat(VaultSync.storageKey(memberConfig));
                            JSONObject jsonObject = new JSONObject().put("profile", lowerCaseProfile);
                            // Initial capacity is the size of the verified list, with 10 used only
                            // when the result is not a collection.
                            ArrayList rosterResults2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rosterResults, 10));
                            ArrayList verified = (ArrayList)rosterResults;
                            int count = verified.size();
                            while (index < count) {
                                Object device = verified.get(index);
                                index++;
                                // Each verified device entry is a byte array and is stored as
                                // Base64 text in the devices array.
                                rosterResults2.add(SyncPacketCodec.encodeBase64((byte[])device));
                            }
                            String rosterJson = jsonObject.put("devices", new JSONArray(rosterResults2)).toString();
                            // The stored JSON has the shape {"profile": lower-cased name,
                            // "devices": [Base64 strings]}.
                            vault.writeValue(appContext, accountId, rosterJson);
                            deviceCount = verified.size();
                        }
                        // Returns the vault status map with a devices count added; for example,
                        // three verified devices add devices=3.
                        return MapsKt.plus(VaultSync.vaultStatus(((SessionHost)this.owner).context.getApplicationContext(), ((MemberVault)this.extra).config), new Pair("devices", Integer.valueOf(deviceCount)));
                    }
                    else if (Intrinsics.areEqual(command, "syncState")) {
                        Context appContext = ((SessionHost)this.owner).context.getApplicationContext();
                        // Reports status without reading or changing the stored roster.
                        return VaultSync.vaultStatus(appContext, ((MemberVault)this.extra).config);
                    }
                    else {
                        Context appContext = ((SessionHost)this.owner).context.getApplicationContext();
                        SyncPayload exportOut = VaultSync.loadVault(appContext, ((MemberVault)this.extra).config);
                        if (exportOut == null) {
                            // Null tells the caller that no vault is stored for this config.
                            return null;
                        }
                        // Only the vault name is needed here, so the loaded key bytes are zeroed
                        // immediately.
                        Arrays.fill(exportOut.key, 0, exportOut.key.length, (byte) 0);
                        File vaultFile = VaultSync.vaultFile(appContext, exportOut.vault);
                        if (!vaultFile.isFile()) {
                            return null;
                        }
                        // getString and getLong throw JSONException if any of the five fields is
                        // missing, so a partial file fails the call instead of returning partial
                        // data.
                        JSONObject payload = new JSONObject(FilesKt.readText(vaultFile, Charsets.UTF_8));
                        Pair[] pairs = new Pair[5];
                        String vaultId = payload.getString("vault_id");
                        pairs[0] = new Pair("vaultId", vaultId);
                        Long generation = payload.getLong("generation");
                        pairs[1] = new Pair("generation", generation);
                        String header = payload.getString("header");
                        pairs[2] = new Pair("header", header);
                        Object headerSignature = payload.getString("header_signature");
                        pairs[3] = new Pair("headerSignature", headerSignature);
                        Object packet = payload.getString("packet");
                        pairs[4] = new Pair("packet", packet);
                        // The returned keys are the camel-case forms of the stored snake-case
                        // fields.
                        return MapsKt.mapOf(pairs);
                    }
                }
                default: {
                    ExportHandler exportHandler = (ExportHandler)this.owner;
                    // Runs the export for the captured task and string on the handler that create
                    // stored in owner.
                    exportHandler.runExport((ExportTask)this.input, (String)this.extra);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Every failure goes through rethrowUnchecked, so checked exceptions such as
            // IOException from the stream propagate without a throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.state) {
            case 0:
                return ((SyncCoroutine) create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((SyncCoroutine) create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((SyncCoroutine) create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((SyncCoroutine) create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((SyncCoroutine) create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((SyncCoroutine) create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SyncCoroutine) create((ExportHandler) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Stores the second argument in extra and the third in input, matching tags 1 to 3.
     */
    public SyncCoroutine(AutoCloseable twoArgs, Object obj, SyncSession third, Continuation prev, int lastArg) {
        super(2, prev);
        this.state = lastArg;
        this.owner = twoArgs;
        this.extra = obj;
        this.input = third;
    }

    /**
     * Differs from the previous constructor only in storing the second argument in input and the
     * third in extra, matching tags 0 and 4.
     */
    public SyncCoroutine(AutoCloseable twoArgs, Object second, Object third, Continuation prev, int lastArg) {
        super(2, prev);
        this.state = lastArg;
        this.owner = twoArgs;
        this.input = second;
        this.extra = third;
    }

    /**
     * Export job constructor; owner stays unset until create assigns the handler.
     */
    public SyncCoroutine(ExportTask task, String str, Continuation completion) {
        super(2, completion);
        this.state = 6;
        this.input = task;
        this.extra = str;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}
