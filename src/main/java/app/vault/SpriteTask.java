/*
 * Bundles nine actions behind one Kotlin Function0, chosen by mode: exporting a vault backup,
 * deleting a bundle record and staging the new vault state, settling the vault against an expected
 * head through its journal, preparing a biometric decrypt cipher, building a camera session
 * configuration, requesting the microphone permission, answering Flutter method-channel calls
 * about derivative jobs and inspections, reading model identity fields, and reporting a model
 * server as ready. invoke() reads everything from the three fields and may run more than once. The
 * vault modes keep one order: the owner's unlock check runs first, then ensureIdle or lockAndClose
 * is called on the MemberVault session, and only then is any manifest read.
 */
package app.vault;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.security.Key;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import system.util.SystemHelper;
import app.sprite.ModelStore;
import app.errors.ErrorReporter;
import app.queue.TaskQueue;
import app.runtime.ExecutionLease;
import app.runtime.NamedFlag;
import app.runtime.CatalogException;
import app.runtime.StatusHolder;
import app.runtime.Backend;
import app.runtime.IdentityReader;
import app.runtime.CompletionSignal;
import app.runtime.DerivativeTask;
import app.runtime.CopyTracker;
import app.runtime.VaultStore;
import app.runtime.MainBridge;
import app.runtime.LlamaServerProcess;
import app.runtime.LlmSpec;
import app.runtime.PermissionRequests;
import app.runtime.PrepareTask;
import app.runtime.PreparedModelReference;
import app.runtime.ReaderConfig;
import app.runtime.DerivativeBinding;
import app.runtime.SpriteRuntime2;
import app.runtime.CheckAdapter;
import spec.SpecParser;

/**
 * Runs one of several vault, camera, permission, bridge and model actions, chosen by mode. The
 * three fields are typed Object and cast per mode, so a mode paired with the wrong owner, session
 * or input fails with ClassCastException only when invoke() runs.
 */
public final class SpriteTask implements kotlin.jvm.functions.Function0 {
    /**
     * Selects the branch in invoke(): 0 to 7 each pick a listed case, and any other value falls to
     * the model-server-ready branch.
     */
    public final int mode;
    public final Object owner;
    public final Object input;
    public final Object session;

    /**
     * Fixes mode 2, the journal branch, and types the three arguments to match what that branch
     * casts them to.
     */
    public SpriteTask(FlagCheck owner, HeadRecord input, MemberVault session) {
        this.mode = 2;
        this.owner = owner;
        this.input = input;
        this.session = session;
    }

    /**
     * Parameters run owner, session, input, which differs from the field order, so callers must
     * pass the session second; nothing here checks the types against mode.
     */
    public SpriteTask(Object owner, Object session, Object input, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.session = session;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        // Every Throwable, checked ones from Cipher and the key store included, leaves invoke()
        // unchanged through rethrow.
        try {
            int i = this.mode;
            Object obj = this.input;
            switch (i) {
                // The manifest is read only after ensureIdle, and the session key is taken from
                // that same manifest, so both describe one vault state.
                case 0: {
                    kotlin.jvm.functions.Function0 deferredTask = (kotlin.jvm.functions.Function0) this.owner;
                    MemberVault memberVault = (MemberVault) this.session;
                    byte[] data = (byte[]) obj;
                    // Static reads only make sure the classes are initialised.
                    Object tags = MemberVault.LOG_TAGS;
                    VaultSync.requireUnlocked(deferredTask);
                    memberVault.ensureIdle();
                    VaultManifest manifest = memberVault.currentManifest();
                    return memberVault.exportBackup(manifest, memberVault.sessionKey(manifest), data);
                }
                case 1: {
                    FlagCheck flagCheck = (FlagCheck) this.owner;
                    MemberVault memberVault2 = (MemberVault) this.session;
                    SensitiveBundle bundle = (SensitiveBundle) obj;
                    Object tags = MemberVault.LOG_TAGS;
                    VaultSync.requireUnlocked(flagCheck);
                    memberVault2.ensureIdle();
                    VaultManifest manifest = memberVault2.currentManifest();
                    // The bundle is checked for DELETE access against this manifest before any
                    // packet is read or decrypted.
                    VaultAccess access = VaultAccess.DELETE;
                    String name = bundle.name;
                    memberVault2.checkBundle(bundle, access, manifest, name);
                    byte[] key = memberVault2.sessionKey(manifest);
                    byte[] signatures = memberVault2.readPacket(manifest);
                    String vaultId = manifest.vaultId;
                    long l = manifest.rootEpoch;
                    String str = manifest.packetId;
                    // The AAD is built from this manifest's vault id, root epoch, packet id and
                    // generation, so the packet has to match exactly that manifest to decrypt.
                    byte[] aad = memberVault2.payloadAad(vaultId, l, str, manifest.generation);
                    byte[] data2 = SystemHelper.decryptAesGcm(key, signatures, aad);
                    StagedChange result;
                    try {
                        // Two nested finally blocks zero the decoded records and then the
                        // plaintext on every exit; if decoding throws, only the plaintext needs
                        // clearing.
                        LinkedHashMap records = MemberVault.decodeRecords(data2);
                        try {
                            // The record is looked up by the bundle's packetId, not its name, and
                            // a missing entry fails with INVALID_STATE before anything is staged.
                            byte[] remove = (byte[]) records.remove(bundle.packetId);
                            if (remove == null) {
                                KeyErrorType keyErrorType = KeyErrorType.INVALID_STATE;
                                throw new VaultException(keyErrorType);
                            }
                            // The removed record leaves the map that the finally block clears, so
                            // it is zeroed here at once.
                            Arrays.fill(remove, 0, remove.length, (byte) 0);
                            byte[] key2 = memberVault2.sessionKey(manifest);
                            long revision = manifest.rootEpoch;
                            // Only the records still in the map are staged, together with the
                            // manifest's password and biometric slots, the bundle name and the
                            // label delete.
                            result = MemberVault.stageChange(memberVault2, manifest, records, key2, vaultId, revision, manifest.passwordSlot, manifest.biometric, name, "delete", flagCheck, null, 2048);
                        } finally {
                            // Runs whether staging succeeds or throws, so any of these arrays that
                            // stageChange keeps a reference to reads as zeros afterwards.
                            Iterator iterator = records.values().iterator();
                            while (iterator.hasNext()) {
                                Arrays.fill((byte[]) iterator.next(), (byte) 0);
                            }
                        }
                    } finally {
                        Arrays.fill(data2, 0, data2.length, (byte) 0);
                    }
                    return result;
                }
                // Accepts the requested head only if the stored state is at it or can be brought
                // to it. Example: for a journal from head A to head B, asking for B completes the
                // journal, asking for A while A is still stored rolls the change back, and asking
                // for C, or for A when the stored head is not A, fails with UNCERTAIN.
                case 2: {
                    KeyErrorType keyErrorType2 = KeyErrorType.UNCERTAIN;
                    FlagCheck flagCheck2 = (FlagCheck) this.owner;
                    HeadRecord head = (HeadRecord) obj;
                    MemberVault memberVault3 = (MemberVault) this.session;
                    Object tags = MemberVault.LOG_TAGS;
                    VaultSync.requireUnlocked(flagCheck2);
                    // The requested head's generation is validated before lockAndClose runs.
                    VaultSync.requireValidGeneration(head);
                    memberVault3.lockAndClose();
                    JournalEntry journal = memberVault3.loadJournal();
                    // With no journal, the only accepted case is a stored manifest whose head
                    // already equals the requested one.
                    if (journal == null) {
                        if (!memberVault3.loadManifest().head().equals(head)) {
                            VaultSync.throwFailure(keyErrorType2);
                            return null;
                        }
                    } else {
                        VaultManifest base = journal.before;
                        VaultManifest target = journal.after;
                        // A journal without an after manifest gives a null target head, which
                        // areEqual compares without throwing.
                        HeadRecord targetHead = target == null ? null : target.head();
                        if (kotlin.jvm.internal.Intrinsics.areEqual(targetHead, head)) {
                            // The journal already leads to the requested head, so it is completed
                            // rather than undone.
                            memberVault3.completeJournal(journal, new OutputListener(flagCheck2, 0));
                        } else {
                            if (!base.head().equals(head)) {
                                VaultSync.throwFailure(keyErrorType2);
                                return null;
                            } else if (!memberVault3.loadManifest().head().equals(base.head())) {
                                VaultSync.throwFailure(keyErrorType2);
                                return null;
                            } else {
                                // Removes what the journal created: the new packet and new
                                // biometric key when recorded, then the candidate, and last both
                                // journal files, so the journal stays on disk until the items it
                                // names are gone.
                                String pendingPath = journal.newPacketId;
                                if (pendingPath != null) {
                                    memberVault3.deletePacket(pendingPath, new OutputListener(flagCheck2, 1));
                                }
                                String backupPath = journal.newBioId;
                                if (backupPath != null) {
                                    memberVault3.deleteBiometricKey(backupPath, new OutputListener(flagCheck2, 2));
                                }
                                memberVault3.deleteCandidate(journal, new OutputListener(flagCheck2, 3));
                                OutputListener outputListener = new OutputListener(flagCheck2, 4);
                                memberVault3.deleteFile(memberVault3.storeFile("journal.json.pending"), outputListener);
                                memberVault3.deleteFile(memberVault3.storeFile("journal.json"), outputListener);
                            }
                        }
                    }
                    // The unlock check is repeated after the file work, and expectedHead is set
                    // only once every check above has passed.
                    VaultSync.requireUnlocked(flagCheck2);
                    memberVault3.expectedHead = head;
                    return kotlin.Unit.INSTANCE;
                }
                // Builds an AES-GCM decrypt cipher from the biometric slot but processes no
                // ciphertext here; the initialised cipher is returned inside a KeyedCipherState
                // and also stored as the vault's cipherSession.
                case 3: {
                    FlagCheck flagCheck3 = (FlagCheck) this.owner;
                    MemberVault memberVault4 = (MemberVault) this.session;
                    String alias = (String) obj;
                    Object tags = MemberVault.LOG_TAGS;
                    VaultSync.requireUnlocked(flagCheck3);
                    memberVault4.ensureIdle();
                    VaultSync.requireValidName(alias);
                    VaultManifest manifest = memberVault4.currentManifest();
                    BioSlot bioSlot = manifest.biometric;
                    SecretKey secretKey = null;
                    // A manifest without a biometric slot fails with INVALID_STATE; a slot whose
                    // key is absent from the key store, or is not a SecretKey, fails with
                    // KEY_LOST.
                    if (bioSlot != null) {
                        String slotAlias = bioSlot.id;
                        memberVault4.ensureBioAvailable();
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        byte[] slot = VaultSync.decodeBase64(60, bioSlot.wrappedKey);
                        // Ownership of the slot alias is verified before its key is fetched from
                        // the Android key store.
                        memberVault4.verifyOwnership("bio", slotAlias, memberVault4.bioOwnedFile(slotAlias));
                        Key key = VaultSync.androidKeyStore().getKey(memberVault4.keyAlias(slotAlias), null);
                        if (key instanceof SecretKey) {
                            secretKey = (SecretKey) key;
                        }
                        if (secretKey != null) {
                            MemberVault.verifyBiometricKey(secretKey);
                            // The IV is the first 12 bytes of the decoded slot; opmode 2 is
                            // Cipher.DECRYPT_MODE, and the tag is 128 bits.
                            byte[] iv = Arrays.copyOfRange(slot, 0, 12);
                            cipher.init(2, secretKey, new GCMParameterSpec(128, iv));
                            String vaultId = manifest.vaultId;
                            // The AAD covers the root epoch, vault id and slot alias, so data
                            // sealed under a different epoch, vault or slot fails the GCM tag
                            // check.
                            byte[] aad2 = memberVault4.biometricAad(manifest.rootEpoch, vaultId, slotAlias);
                            cipher.updateAAD(aad2);
                            HeadRecord currentHead = manifest.head();
                            // The deadline is two minutes on the elapsedRealtime clock, which
                            // keeps counting through deep sleep and ignores wall-clock changes; at
                            // 5,000 ms it becomes 125,000 ms.
                            long deadline = SystemClock.elapsedRealtime() + 120000L;
                            KeyedCipherState authCipherState = new KeyedCipherState(cipher, alias, false, currentHead, slotAlias, flagCheck3, null, deadline);
                            memberVault4.cipherSession = authCipherState;
                            return authCipherState;
                        }
                        VaultSync.throwFailure(KeyErrorType.KEY_LOST);
                        return null;
                    }
                    VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
                    return null;
                }
                case 4: {
                    t.i0_2 cameraConfig = (t.i0_2) this.owner;
                    y.h_2 configBuilder = (y.h_2) this.session;
                    t.a0_2 sessionConfig = (t.a0_2) obj;
                    o0.e2_2 modeInfo = (o0.e2_2) cameraConfig.e.getValue();
                    o0.f2_2 modeConfig = modeInfo.c() ? (o0.f2_2) cameraConfig.f.getValue() : null;
                    // Without a mode config the operating mode is 0, and the builder below is
                    // still called, with a null config.
                    int operatingMode = modeConfig == null ? 0 : modeConfig.h;
                    if (operatingMode != 0 && operatingMode != 1) {
                        if (operatingMode == 0 || operatingMode == 1) {
                            Log.e("CXCP", "Custom operating mode " + operatingMode + " conflicts with standard modes");
                            kotlin.jvm.internal.Intrinsics.throwIllegalArgument("kotlin.Unit");
                            return null;
                        }
                    }
                    return configBuilder.a(operatingMode, modeConfig, false, sessionConfig, null, (Map) cameraConfig.c.getValue(), (Map) cameraConfig.d.getValue());
                }
                case 5: {
                    SharedPreferences sharedPreferences = (SharedPreferences) this.owner;
                    androidx.activity.ComponentActivity activity = (androidx.activity.ComponentActivity) this.session;
                    kotlin.jvm.functions.Function0 onResult = (kotlin.jvm.functions.Function0) obj;
                    // The asked flag is saved with apply(), asynchronously, before the request is
                    // launched, so it is recorded even if no result ever arrives.
                    sharedPreferences.edit().putBoolean("mic_permission_asked", true).apply();
                    // incrementAndGet gives each request a new number for its registry key, so
                    // repeated requests never register under the same key.
                    String key = g9.g0_2.i(PermissionRequests.sequence.incrementAndGet(), "sprite_mic_permission_");
                    // The launcher exists only once register returns, so the callback gets a
                    // holder that is filled right after registration.
                    kotlin.jvm.internal.Ref.ObjectRef launcherRef = new kotlin.jvm.internal.Ref.ObjectRef();
                    androidx.activity.result.ActivityResultLauncher launcher = activity.getActivityResultRegistry().register(key, new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), new f1.v0_2(launcherRef, onResult, activity));
                    launcherRef.element = launcher;
                    launcher.launch("android.permission.RECORD_AUDIO");
                    return kotlin.Unit.INSTANCE;
                }
                case 6: {
                    io.flutter.plugin.common.MethodCall call = (io.flutter.plugin.common.MethodCall) this.owner;
                    ModelStore store = (ModelStore) this.session;
                    io.flutter.plugin.common.MethodChannel.Result callback = (io.flutter.plugin.common.MethodChannel.Result) obj;
                    String method = call.method;
                    // A null or unknown method is answered with callback.notImplemented().
                    if (method != null) {
                        switch (method) {
                            case "status": {
                                Handler handler = MainBridge.mainHandler;
                                String jobId = MainBridge.requireString(call, "jobId");
                                VaultStore runner = (VaultStore) store.cache;
                                CopyTracker registry = runner.derivativeTasks;
                                DerivativeTask job;
                                // Validation and lookup happen under the registry lock, while the
                                // snapshot is taken after the lock is released.
                                synchronized (registry) {
                                    // Accepts only lowercase version-4 UUID text such as
                                    // 123e4567-e89b-42d3-a456-426614174000; uppercase text or
                                    // another version throws bad_args.
                                    Pattern pattern = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$");
                                    if (!pattern.matcher(jobId).matches()) {
                                        throw new IllegalArgumentException("bad_args");
                                    }
                                    job = (DerivativeTask) ((LinkedHashMap) registry.jobs).get(jobId);
                                    // An unknown id propagates out of invoke() as an exception
                                    // instead of being answered through the callback.
                                    if (job == null) {
                                        throw new IllegalArgumentException("unknown_job");
                                    }
                                }
                                callback.success(job.snapshot());
                                break;
                            }
                            case "cancel": {
                                // An inspectionId argument selects inspection cancellation;
                                // otherwise all four job arguments are required. Both paths
                                // register with true, where prepare and inspect pass false.
                                if (call.argument("inspectionId") != null) {
                                    Handler handler = MainBridge.mainHandler;
                                    CompletionSignal inspection = store.registerSignal(MainBridge.requireString(call, "inspectionId"), MainBridge.requireString(call, "sourceId"), true);
                                    MainBridge.respond(callback, new DeferredTask(20, inspection));
                                } else {
                                    Handler handler = MainBridge.mainHandler;
                                    String jobId = MainBridge.requireString(call, "jobId");
                                    String sourceId = MainBridge.requireString(call, "sourceId");
                                    String sourceSha256 = MainBridge.requireString(call, "sourceSha256");
                                    String codec = MainBridge.requireString(call, "codec");
                                    DerivativeTask job = store.registerDerivativeTask(jobId, new DerivativeBinding(sourceId, sourceSha256, codec), true);
                                    MainBridge.respond(callback, new DeferredTask(21, job));
                                }
                                break;
                            }
                            case "prepare": {
                                Handler handler = MainBridge.mainHandler;
                                String jobId = MainBridge.requireString(call, "jobId");
                                String sourceId = MainBridge.requireString(call, "sourceId");
                                String expectedSha256 = MainBridge.requireString(call, "expectedSourceSha256");
                                String codec = MainBridge.requireString(call, "codec");
                                DerivativeTask job = store.registerDerivativeTask(jobId, new DerivativeBinding(sourceId, expectedSha256, codec), false);
                                VaultStore runner = (VaultStore) store.cache;
                                boolean start = false;
                                // The start decision is made under the job's lock, so among
                                // concurrent prepare calls for one job at most one submits it; a
                                // job already started, already done, or whose latch has reached
                                // zero is only reported.
                                synchronized (job) {
                                    if (!job.started && !job.done && job.latch.getCount() != 0L) {
                                        job.started = true;
                                        start = true;
                                    }
                                }
                                if (start) {
                                    try {
                                        runner.executor.submit(new app.runtime.ConversionRunnable(10, runner, job));
                                    } catch (Exception e) {
                                        job.complete("failed", "busy", true);
                                    }
                                }
                                // Every prepare call answers with the current snapshot, whether or
                                // not it started the job.
                                callback.success(job.snapshot());
                                break;
                            }
                            case "inspect": {
                                Handler handler = MainBridge.mainHandler;
                                CompletionSignal inspection = store.registerSignal(MainBridge.requireString(call, "inspectionId"),
                                        MainBridge.requireString(call, "sourceId"), false);
                                MainBridge.respond(callback, new PrepareTask(store, inspection, 0));
                                break;
                            }
                            default:
                                callback.notImplemented();
                                break;
                        }
                    } else {
                        callback.notImplemented();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 7: {
                    String cancelledMessage = "Identity read was cancelled";
                    // result stays empty when no lease is taken, so identity is then just a copy
                    // of the read fields.
                    Map result = kotlin.collections.MapsKt.emptyMap();
                    NamedFlag request = (NamedFlag) this.owner;
                    io.flutter.plugin.common.MethodCall call = (io.flutter.plugin.common.MethodCall) this.session;
                    Context context = (Context) obj;
                    TaskQueue registry = MainBridge.requests;
                    LinkedHashMap identity;
                    try {
                        // A request that is already cancelled is rejected before the arguments are
                        // parsed.
                        if (request != null && request.cancelled.get()) {
                            throw new CancellationException(cancelledMessage);
                        }
                        Object schema = LlmSpec.modelIdPattern;
                        Handler handler = MainBridge.mainHandler;
                        LlmSpec spec = SpecParser.parse(MainBridge.arguments(call));
                        String checkId = spec.checkId;
                        SpriteRuntime2 runtime = SpriteRuntime2.INSTANCE;
                        File file = SpriteRuntime2.storage().resolve(spec.modelPath);
                        PreparedModelReference prepared = spec.preparedArtifact;
                        ExecutionLease lease = null;
                        // A prepared artifact is read through a lease, which needs both a request
                        // and a checkId; the lease's check callback calls the request's check().
                        if (prepared != null) {
                            if (request != null) {
                                ModelStore derivatives = SpriteRuntime2.modelDerivatives;
                                if (derivatives != null) {
                                    if (checkId == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    Backend options = spec.backend;
                                    lease = derivatives.leasePrepared(prepared, checkId, file, options,
                                            new CheckAdapter(0, request, NamedFlag.class, "check", "check()V", 0, 0, 3));
                                } else {
                                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("modelDerivatives");
                                    throw null;
                                }
                            } else {
                                throw new IllegalArgumentException(
                                        "Prepared identity reads require cancellable request ownership");
                            }
                        }
                        try {
                            ReaderConfig readerConfig = IdentityReader.config;
                            // Reads from the leased file when a lease was taken, otherwise from
                            // the model path resolved against runtime storage.
                            Map fields = IdentityReader.read(context, lease != null ? lease.file : file,
                                    spec.identitySource, new DeferredTask(19, request));
                            if (lease != null) {
                                LinkedHashMap details = new LinkedHashMap<>(lease.describe());
                                details.remove("leaseHeld");
                                // Example: a description holding leaseHeld and one key k shrinks
                                // to a singleton map of k; holding only leaseHeld, it keeps the
                                // empty map; with two or more keys left, the copy is used.
                                int size = details.size();
                                if (size != 0) {
                                    if (size != 1) {
                                        result = details;
                                    } else {
                                        Map.Entry entry = (Map.Entry) details.entrySet().iterator().next();
                                        result = Collections.singletonMap(entry.getKey(), entry.getValue());
                                    }
                                }
                                // result is then replaced by three entries: the artifact details
                                // plus verifiedUnderLease set to true, the check id, and the
                                // source model hash.
                                kotlin.Pair[] pairs = new kotlin.Pair[3];
                                Map verified = Collections.singletonMap("verifiedUnderLease", Boolean.TRUE);
                                pairs[0] = new kotlin.Pair("preparedArtifact", kotlin.collections.MapsKt.plus(result, verified));
                                pairs[1] = new kotlin.Pair("diagnosticCheckId", checkId);
                                pairs[2] = new kotlin.Pair("sourceModelSha256", lease.execution.sourceSha256);
                                result = kotlin.collections.MapsKt.mapOf(pairs);
                            }
                            // Where a key appears in both maps, plus takes the value from result
                            // over the read field.
                            identity = (LinkedHashMap) kotlin.collections.MapsKt.plus(fields, result);
                        } finally {
                            // The lease is closed after the read, whether the read succeeded or
                            // threw.
                            if (lease != null) {
                                lease.close();
                            }
                        }
                    } catch (CancellationException cancelled) {
                        // Cancellation, from the early check or raised during the read, becomes a
                        // CatalogException with code cancelled, keeping its own message or falling
                        // back to the default.
                        String message = cancelled.getMessage();
                        throw new CatalogException("cancelled", message != null ? message : cancelledMessage, null);
                    } finally {
                        // The request leaves the shared registry on every exit: success,
                        // cancellation or any other failure.
                        if (request != null) {
                            registry.release(request);
                        }
                    }
                    return identity;
                }
                default: {
                    StatusHolder copyRequest = (StatusHolder) this.owner;
                    LlamaServerProcess server = (LlamaServerProcess) this.session;
                    LlmSpec spec = (LlmSpec) obj;
                    SpriteRuntime2 runtime = SpriteRuntime2.INSTANCE;
                    // checkRequest runs before readiness is tested.
                    SpriteRuntime2.checkRequest(copyRequest);
                    // The ready path needs both no stop request and a ready server; otherwise the
                    // start fails as cancelled.
                    if (!server.stopRequested && server.isReady()) {
                        SpriteRuntime2.markReady();
                        String modelId = spec.modelId;
                        kotlin.Pair[] content = new kotlin.Pair[4];
                        content[0] = new kotlin.Pair("port", server.port);
                        // Load time is loadedAtMs minus startedAtMs; for example 1,200 and 4,700
                        // give 3,500 ms, and the same difference is logged below.
                        content[1] = new kotlin.Pair("loadMs", Long.valueOf(server.loadedAtMs - server.startedAtMs));
                        content[2] = new kotlin.Pair("backend", server.getBackendName());
                        content[3] = new kotlin.Pair("backendFallback", server.identityExtras);
                        SpriteRuntime2.emit(modelId, "ready", kotlin.collections.MapsKt.mapOf(content));
                        Log.i("SpriteRuntime", spec.modelId + " ready port=" + server.port + " pid=" + server.pid + " load=" + (server.loadedAtMs - server.startedAtMs) + "ms backend=" + server.getBackendName());
                        // The connection is returned only after the ready event has been emitted
                        // and logged.
                        return SpriteRuntime2.connect(server);
                    }
                    ErrorReporter.fail("cancelled", "stopped as model became ready", null);
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original Throwable is thrown unchanged. The method never returns; its return type only
        // lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
