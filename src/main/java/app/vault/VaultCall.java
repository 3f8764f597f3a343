/*
 * Runs one of eight deferred operations picked by variant. Each branch casts the four captured
 * Objects to the types it needs, so the caller must put the right values in the slots that branch
 * reads. Variants 0 to 4 work on a MemberVault after checking the FlagCheck, and the password is a
 * char array. They set up an empty store, or unwrap the root key and then open a timed key
 * session, stage biometric removal, start biometric enrollment, or export a backup. Variants 5 and
 * 6 build camera objects under a trace section, the default branch launches a permission request,
 * and any Throwable leaves invoke unwrapped.
 */
package app.vault;

import android.content.Context;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import app.runtime.PermissionStatusCallback;
import app.runtime.ResultPoster;
import app.runtime.SettingsLauncher;
import kotlin.Lazy;
import kotlin.Unit;
import system.util.SystemHelper;
import kotlin.jvm.functions.Function0;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/**
 * One deferred operation selected by {@code variant}; the meaning of the four captured values
 * depends on the variant.
 */
public final class VaultCall implements Function0 {
    /**
     * Selects the invoke branch. Values 0 to 6 have their own case, and any other value runs the
     * permission request.
     */
    public final int variant;
    /**
     * The four payload slots are untyped, and each invoke branch casts them. A wrong type shows up
     * only as a ClassCastException when invoke runs.
     */
    public final Object context;
    public final Object repository;
    public final Object password;
    public final Object data;

    /**
     * The third argument goes to data and the fourth to password, not in declaration order. For
     * example, new VaultCall(check, vault, name, key, 2) stores the name in data and the key in
     * password.
     */
    public VaultCall(Object obj, Object obj2, Object obj3, Object obj4, int variant) {
        this.variant = variant;
        this.context = obj;
        this.repository = obj2;
        this.data = obj3;
        this.password = obj4;
    }

    /**
     * Kotlin's Function0 lets this be passed wherever a no-argument function is expected. Every
     * branch is wrapped in one try, so no exception is translated.
     */
    @Override
    public final Object invoke() {
        try {
            switch (this.variant) {
                case 0: {
                    FlagCheck check = (FlagCheck) this.context;
                    MemberVault memberVault = (MemberVault) this.repository;
                    String name = (String) this.data;
                    char[] key = (char[]) this.password;
                    kotlin.text.Regex tag = MemberVault.LOG_TAGS;
                    // The FlagCheck is tested before any store access, and later branches repeat
                    // the test before installing long-lived state.
                    VaultSync.requireUnlocked(check);
                    memberVault.ensureIdle();
                    VaultSync.requireValidName(name);
                    VaultSync.requirePasswordLength(key);
                    // Setup gets the result of requireEmptyStore and an empty initial record map,
                    // and it is labelled "setup" for the operation record.
                    return memberVault.setup(memberVault.requireEmptyStore(), kotlin.collections.MapsKt.emptyMap(), key, name, "setup", check);
                }
                case 1: {
                    FlagCheck check = (FlagCheck) this.context;
                    String name = (String) this.data;
                    MemberVault memberVault = (MemberVault) this.repository;
                    char[] key = (char[]) this.password;
                    kotlin.text.Regex tag = MemberVault.LOG_TAGS;
                    VaultSync.requireUnlocked(check);
                    VaultSync.requireValidName(name);
                    memberVault.ensureIdle();
                    // clearSessions runs before the unwrap, so it takes effect even when the
                    // password later proves wrong.
                    VaultManifest manifest = memberVault.requireReadyManifest();
                    memberVault.clearSessions();
                    // On success the session takes ownership of masterKey. The catch below wipes
                    // it only when something in between throws.
                    byte[] masterKey = memberVault.unwrapRootKey(manifest, key);
                    try {
                        byte[] packet = memberVault.readPacket(manifest);
                        String vaultId = manifest.vaultId;
                        // getClass on a null reference throws NullPointerException, so this line
                        // and others like it act as null checks before the value is used.
                        vaultId.getClass();
                        long rootEpoch = manifest.rootEpoch;
                        String packetId = manifest.packetId;
                        packetId.getClass();
                        // Decrypting the stored packet shows that the unwrapped key actually opens
                        // this vault. The AAD binds vault id, root epoch, packet id and
                        // generation, so a packet from another vault or generation fails
                        // authentication.
                        byte[] payload = SystemHelper.decryptAesGcm(masterKey, packet, memberVault.payloadAad(vaultId, rootEpoch, packetId, manifest.generation));
                        try {
                            // The decoded records are only needed to prove the payload parses.
                            // Each record array is zeroed straight away, and the payload is zeroed
                            // in the finally even if decoding throws.
                            Iterator<byte[]> it = MemberVault.decodeRecords(payload).values().iterator();
                            while (it.hasNext()) {
                                Arrays.fill(it.next(), (byte) 0);
                            }
                        } finally {
                            Arrays.fill(payload, 0, payload.length, (byte) 0);
                        }
                        // The condition is checked again after the unwrap and decrypt, so no
                        // session is installed if it has stopped holding meanwhile.
                        VaultSync.requireUnlocked(check);
                        HeadRecord head = manifest.head();
                        long epoch = manifest.rootEpoch;
                        kotlin.text.Regex sessionTag = MemberVault.LOG_TAGS;
                        // The session expires 120000 ms, which is two minutes, later on the
                        // elapsedRealtime clock. That clock keeps counting through device sleep
                        // and ignores wall-clock changes. For example, a start at 5,000,000 gives
                        // an expiry of 5,120,000.
                        long expiresAt = SystemClock.elapsedRealtime() + 120000L;
                        memberVault.keySession = new KeySession(masterKey, head, epoch, expiresAt);
                        return Unit.INSTANCE;
                    } catch (Throwable e) {
                        // the session keeps the key on success; wipe it only on failure
                        Arrays.fill(masterKey, 0, masterKey.length, (byte) 0);
                        throw e;
                    }
                }
                case 2: {
                    FlagCheck check = (FlagCheck) this.context;
                    MemberVault memberVault = (MemberVault) this.repository;
                    String name = (String) this.data;
                    char[] key = (char[]) this.password;
                    kotlin.text.Regex tag = MemberVault.LOG_TAGS;
                    VaultSync.requireUnlocked(check);
                    memberVault.ensureIdle();
                    VaultSync.requireValidName(name);
                    VaultManifest manifest = memberVault.requireReadyManifest();
                    String vaultId = manifest.vaultId;
                    // Disabling biometrics only makes sense when a biometric slot exists.
                    // Otherwise INVALID_STATE is reported through throwFailure.
                    if (manifest.biometric != null) {
                        memberVault.clearSessions();
                        byte[] masterKey = memberVault.unwrapRootKey(manifest, key);
                        Object committed;
                        try {
                            byte[] packet = memberVault.readPacket(manifest);
                            vaultId.getClass();
                            long rootEpoch = manifest.rootEpoch;
                            String packetId = manifest.packetId;
                            packetId.getClass();
                            byte[] payload = SystemHelper.decryptAesGcm(masterKey, packet, memberVault.payloadAad(vaultId, rootEpoch, packetId, manifest.generation));
                            try {
                                LinkedHashMap decodedPayload = MemberVault.decodeRecords(payload);
                                try {
                                    long epoch = manifest.rootEpoch;
                                    PasswordSlot passwordSlot = manifest.passwordSlot;
                                    passwordSlot.getClass();
                                    // The change is staged with the existing password slot and
                                    // null where the biometric slot would go, under the label
                                    // "disableBiometrics". The 3072 is passed through as given.
                                    committed = MemberVault.stageChange(memberVault, manifest, decodedPayload, masterKey, vaultId, epoch, passwordSlot, null, name, "disableBiometrics", check, null, 3072);
                                } finally {
                                    Iterator it = decodedPayload.values().iterator();
                                    while (it.hasNext()) {
                                        Arrays.fill((byte[]) it.next(), (byte) 0);
                                    }
                                }
                            } finally {
                                Arrays.fill(payload, 0, payload.length, (byte) 0);
                            }
                        } finally {
                            // Unlike case 1, nothing here keeps masterKey, so it is wiped on every
                            // path, as are the decoded records and the payload.
                            Arrays.fill(masterKey, 0, masterKey.length, (byte) 0);
                        }
                        return committed;
                    }
                    VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
                    return null;
                }
                case 3: {
                    FlagCheck check = (FlagCheck) this.context;
                    MemberVault memberVault = (MemberVault) this.repository;
                    String name = (String) this.data;
                    char[] key = (char[]) this.password;
                    kotlin.text.Regex tag = MemberVault.LOG_TAGS;
                    VaultSync.requireUnlocked(check);
                    memberVault.ensureIdle();
                    VaultSync.requireValidName(name);
                    VaultManifest manifest = memberVault.requireReadyManifest();
                    String vaultId = manifest.vaultId;
                    // Enrollment is only allowed while no biometric slot exists, which is the
                    // opposite test from case 2.
                    if (manifest.biometric == null) {
                        memberVault.clearSessions();
                        byte[] masterKey = memberVault.unwrapRootKey(manifest, key);
                        try {
                            byte[] packet = memberVault.readPacket(manifest);
                            vaultId.getClass();
                            long rootEpoch = manifest.rootEpoch;
                            String packetId = manifest.packetId;
                            packetId.getClass();
                            byte[] payload = SystemHelper.decryptAesGcm(masterKey, packet, memberVault.payloadAad(vaultId, rootEpoch, packetId, manifest.generation));
                            try {
                                Iterator<byte[]> it = MemberVault.decodeRecords(payload).values().iterator();
                                while (it.hasNext()) {
                                    Arrays.fill(it.next(), (byte) 0);
                                }
                            } finally {
                                Arrays.fill(payload, 0, payload.length, (byte) 0);
                            }
                            VaultSync.requireUnlocked(check);
                            String keyId = VaultSync.newId();
                            // A fresh id must not match an existing owned-marker file, a pending
                            // marker or a keystore alias. Any such leftover is treated as an
                            // integrity fault rather than reused.
                            if (memberVault.bioOwnedFile(keyId).exists() || memberVault.storeFile(keyId.concat(".bio.owned.pending")).exists()
                                    || VaultSync.androidKeyStore().containsAlias(memberVault.keyAlias(keyId))) {
                                throw new VaultException(KeyErrorType.INTEGRITY);
                            }
                            String journalId = VaultSync.newId();
                            JournalEntry journalEntry = new JournalEntry(journalId, name, "enableBiometrics", manifest, null, null, keyId);
                            OutputListener fileOperation = new OutputListener(check, 0);
                            MemberVault.validateJournal(journalEntry);
                            // The journal entry, which names keyId, is written atomically before
                            // the ownership marker. Both are written before the keystore key is
                            // created, so every created key already has a journal record and a
                            // marker on disk.
                            memberVault.writeAtomically(memberVault.storeFile("journal.json"), VaultSync.utf8Bytes(memberVault.journalJson(journalEntry)), fileOperation);
                            memberVault.writeAtomically(memberVault.bioOwnedFile(keyId), memberVault.ownershipMarker("bio", keyId), new OutputListener(check, 1));
                            VaultSync.requireUnlocked(check);
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            // Mode 1 is Cipher.ENCRYPT_MODE. The AAD binds the root epoch, vault
                            // id and key id, so the resulting ciphertext only verifies in that
                            // context.
                            cipher.init(1, memberVault.createBiometricKey(keyId));
                            cipher.updateAAD(memberVault.biometricAad(manifest.rootEpoch, vaultId, keyId));
                            VaultSync.requireUnlocked(check);
                            HeadRecord head = manifest.head();
                            long expiresAt = SystemClock.elapsedRealtime() + 120000L;
                            // The returned state keeps masterKey, the enrollment name, the head
                            // record, keyId and the same FlagCheck, and it expires two minutes
                            // from now. It is also stored as the vault's cipherSession.
                            KeyedCipherState keyedCipherState = new KeyedCipherState(cipher, name, true, head, keyId, check, masterKey, expiresAt);
                            memberVault.cipherSession = keyedCipherState;
                            return keyedCipherState;
                        } catch (Throwable e) {
                            // the cipher state keeps the key on success; wipe it only on failure
                            Arrays.fill(masterKey, 0, masterKey.length, (byte) 0);
                            throw e;
                        }
                    }
                    VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
                    return null;
                }
                case 4: {
                    FlagCheck check = (FlagCheck) this.context;
                    MemberVault memberVault = (MemberVault) this.repository;
                    char[] masterPassword = (char[]) this.password;
                    byte[] payload = (byte[]) this.data;
                    kotlin.text.Regex tag = MemberVault.LOG_TAGS;
                    VaultSync.requireUnlocked(check);
                    memberVault.ensureIdle();
                    VaultManifest manifest = memberVault.requireReadyManifest();
                    byte[] aesKey = memberVault.unwrapRootKey(manifest, masterPassword);
                    try {
                        // The backup is produced while the unwrapped key is live. The finally
                        // zeroes the key after the result is computed, whether exportBackup
                        // returns or throws.
                        return memberVault.exportBackup(manifest, aesKey, payload);
                    } finally {
                        Arrays.fill(aesKey, 0, aesKey.length, (byte) 0);
                    }
                }
                case 5: {
                    Context appContext = (Context) this.context;
                    o0.e_2 appComponent = (o0.e_2) this.repository;
                    m1.c_2 cameraBundle = (m1.c_2) this.data;
                    q9.g_2 provider = (q9.g_2) this.password;
                    Trace.beginSection("CameraFactoryAdapter#appComponent");
                    // The build time is measured in nanoseconds and divided by 1E06 for the log.
                    // For example, 2,500,000 ns is logged as "2.500 ms".
                    long startNanos = SystemClock.elapsedRealtimeNanos();
                    // Only the field a of the bundle is lazy, and reading its value here may
                    // trigger its creation inside the traced section.
                    b0.b0_2 cameraPipe = (b0.b0_2) ((Lazy) cameraBundle.a).getValue();
                    t.e_2 cameraConfig = (t.e_2) cameraBundle.e;
                    i0.b0_2 cameraExtras = (i0.b0_2) cameraBundle.d;
                    cameraPipe.getClass();
                    provider.getClass();
                    cameraConfig.getClass();
                    b4.m_2 builder = new b4.m_2();
                    builder.a = appContext;
                    builder.b = appComponent;
                    builder.c = cameraPipe;
                    builder.d = provider;
                    builder.e = cameraConfig;
                    builder.f = cameraExtras;
                    x.a_2 adapter = new x.a_2(builder);
                    // Timing is logged only when this check on the "CXCP" tag passes, but the time
                    // is measured either way.
                    if (i0.d_2.C("CXCP")) {
                        Log.d("CXCP",
                                "Created CameraFactoryAdapter in "
                                .concat(String.format(null, "%.3f ms",
                                Arrays.copyOf(new Object[]{Double.valueOf((SystemClock.elapsedRealtimeNanos()
                                - startNanos) / 1E06)}, 1))));
                    }
                    Trace.endSection();
                    return adapter;
                }
                case 6: {
                    t.f_2 deviceProvider = (t.f_2) this.context;
                    Context application = (Context) this.repository;
                    o0.e_2 appComponent = (o0.e_2) this.data;
                    e0.f_2 pipeConfig = (e0.f_2) this.password;
                    b0.b0_2 cameraPipe;
                    try {
                        // Unlike case 5, the section is closed in a finally, so a failed pipe
                        // build still ends the trace section it opened.
                        Trace.beginSection("Create CameraPipe");
                        long startNanos = SystemClock.elapsedRealtimeNanos();
                        Context appContext = r0.f_2.a(application);
                        appContext.getClass();
                        Executor executor = appComponent.a;
                        // The component's executor is wrapped before it goes into the pipe
                        // options. The 119 is passed through unchanged.
                        s0.g_2 serialExecutor = new s0.g_2(executor);
                        b0.a0_2 options = new b0.a0_2(serialExecutor, 119);
                        q9.g_2 provider = deviceProvider.a;
                        y.i_2 stateLock = (y.i_2) provider.t_3;
                        q9.g_2 threads = (q9.g_2) provider.u;
                        b0.w_2 dependencies = new b0.w_2(stateLock, threads, pipeConfig);
                        cameraPipe = b0.c0_2.a(new b0.y_2(appContext, options, dependencies));
                        if (i0.d_2.C("CXCP")) {
                            Log.d("CXCP",
                                    "Created CameraPipe in "
                                    .concat(String.format(null, "%.3f ms",
                                    Arrays.copyOf(new Object[]{Double.valueOf((SystemClock.elapsedRealtimeNanos()
                                    - startNanos) / 1E06)}, 1))));
                        }
                    } finally {
                        Trace.endSection();
                    }
                    return cameraPipe;
                }
                default: {
                    androidx.activity.ComponentActivity registry = (androidx.activity.ComponentActivity) this.context;
                    String[] permissions = (String[]) this.repository;
                    ResultPoster callback = (ResultPoster) this.data;
                    Context context2 = (Context) this.password;
                    // incrementAndGet gives each call a new counter value, so every registration
                    // uses a distinct registry key.
                    String requestKey = g9.g0_2.i(SettingsLauncher.requestCounter.incrementAndGet(), "sprite_phone_permission_");
                    // The callback has to be built before register returns a launcher. It receives
                    // this holder, which is filled in right after, so the callback can reach the
                    // launcher once results arrive.
                    kotlin.jvm.internal.Ref.ObjectRef holder = new kotlin.jvm.internal.Ref.ObjectRef();
                    androidx.activity.result.ActivityResultLauncher launcher = registry.getActivityResultRegistry().register(requestKey, new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(), new PermissionStatusCallback(holder, permissions, callback, context2, registry));
                    holder.element = launcher;
                    // The launch uses the same permission array that the callback was given, so
                    // results can be matched against it.
                    launcher.launch(permissions);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached. It only tells the
            // compiler that the statement ends the method. Checked exceptions, such as those from
            // Cipher, leave invoke unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the variant 1 call that opens a key session.
     */
    public VaultCall(FlagCheck check, String name, MemberVault memberVault, char[] key) {
        this.variant = 1;
        this.context = check;
        this.data = name;
        this.repository = memberVault;
        this.password = key;
    }

    /**
     * Builds the variant 4 call that exports a backup. The key goes to password and the bytes to
     * data, which is the slot case 4 reads.
     */
    public VaultCall(FlagCheck check, MemberVault memberVault, char[] key, byte[] payload) {
        this.variant = 4;
        this.context = check;
        this.repository = memberVault;
        this.password = key;
        this.data = payload;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original Throwable is
        // rethrown as is, with no wrapping and no declared checked exception.
        throw (T) thrown;
    }
}
