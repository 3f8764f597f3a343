package app.vault;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellarix.familyai.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.SupervisorKt;

/**
 * The host of the {@code family_ai/sprite_vault} channel (MainActivity calls it VaultStore): one per
 * activity. It holds the configured grant authority and member vault, the open sessions, the
 * prompt on screen and the document picker, and runs the vault work on its own single thread.
 */
public final class SessionHost implements AutoCloseable {
    /** The operations on the vault as a whole; every other one names a record, or none to create one. */
    public static final Set vaultMethods = kotlin.collections.SetsKt.setOf(new String[]{"setup", "changePassword", "exportBackup", "restoreBackup", "enableBiometrics", "disableBiometrics", "enableSync"});
    /** The requests that are running, over every host of the process. */
    public static final Set registry = Collections.synchronizedSet(new LinkedHashSet());
    /** The same set, under the names the coroutine bodies read it by. */
    public static final Set ENTRIES = registry;
    public static final Set TRACKED = registry;
    public static final Set ACTIVE_SESSIONS = registry;
    public static final Set REGISTERED = registry;

    public final MainActivity activity;
    public final Context context;
    public final Context appContext;
    /** Looks up a WebView of the engine by its id (the fill method). */
    public final TaskCallback webViews;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DocumentPicker picker;
    public final DocumentPicker documentPicker;
    /** Vault work runs here, one task at a time. */
    public final CoroutineDispatcher dispatcher = ExecutorsKt.from(Executors.newSingleThreadExecutor());
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));
    public MethodChannel channel;

    public boolean initialized = true;
    public boolean released;
    public boolean resumed = true;

    /** Configuration: each configure call takes the next epoch, and a result of an older one is dropped. */
    public final AtomicLong epochCounter = new AtomicLong();
    public String clientKey;
    public String configKey;
    /** The provider a running setup has opened; the store owns it once the setup completes. */
    public AccountProvider state;
    public AccountProvider provider;
    public MemberContext memberContext;
    public Map binding;
    public MemberVault vaultFile;

    /** The request the document picker waits for, and the unlocked session: its id, deadlines and auto-lock generation. */
    public SyncSession session;
    public final AtomicLong lockGeneration = new AtomicLong();
    public final AtomicLong generationCounter = new AtomicLong();
    public String opaqueId;
    public long expiresAt;
    public long expiresAtElapsed;
    /** The vault id of the configured store (null while it is empty), and the store once loaded. */
    public String vaultId;
    public MemberVault cachedVault;

    /** The prompt on screen, the callback that answers it, and the request it belongs to. */
    public AlertDialog activeDialog;
    public Object activeCallback;
    public Object activeRequest;

    public SessionHost(MainActivity activity, TaskCallback webViews) {
        this.activity = activity;
        this.context = activity;
        this.appContext = activity.getApplicationContext();
        this.webViews = webViews;
        this.picker = new DocumentPicker(activity);
        this.documentPicker = this.picker;
    }

    /**
     * Starts the setup for the arguments' mode, member and device; the reply is
     * {available, binding, clientId, configurationId, metadata}, or available:false.
     */
    public final void configure(MethodCall call, MethodChannel.Result result) {
        Map args = call.arguments() instanceof Map ? (Map) call.arguments() : new LinkedHashMap();
        String clientId = String.valueOf(args.get("clientId"));
        String configurationId = String.valueOf(args.get("configurationId"));
        long epoch = epochCounter.incrementAndGet();
        release();
        this.clientKey = clientId;
        this.configKey = configurationId;
        ExportSetupTask task = new ExportSetupTask(this, args, epoch, clientId, configurationId, new AtomicBoolean(), result);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> task.runSetup(continuation));
    }

    /** A call is authorized when it names the configuration that is in place. */
    public final boolean isAuthorized(MethodCall call) {
        return this.binding != null && this.clientKey != null && this.clientKey.equals(call.argument("clientId"))
                && this.configKey != null && this.configKey.equals(call.argument("configurationId"));
    }

    /**
     * Runs one vault operation ({operation, invocationId, sessionEpoch, handle?, webViewId?}) of
     * the configured member; the reply is its status.
     */
    public final void execute(MethodCall call, MethodChannel.Result result) {
        String operation = call.argument("operation");
        String invocationId = call.argument("invocationId");
        if (!isAuthorized(call) || this.vaultFile == null || operation == null || invocationId == null) {
            result.success(kotlin.collections.MapsKt.mapOf(new kotlin.Pair("status", "unavailable")));
            return;
        }
        SyncSession request = new SyncSession(operation, invocationId, new LinkedHashMap((Map) call.arguments()), result);
        SyncSession previous = (SyncSession) this.activeRequest;
        if (previous != null) {
            previous.cancelled = true;
        }
        this.activeRequest = request;
        beginSession(request);
        // A request the user leaves open goes no further once its grant would have expired.
        this.handler.postAtTime(new DispatchTask(0, this, request), request, android.os.SystemClock.uptimeMillis() + 300000L);
        request.job = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UnlockContinuation(this, request, operation, call));
    }

    /**
     * Imports another device's published packet ({header, headerSignature, packet, roster,
     * rosterSignature, profile}); the reply is {outcome, ...}. A newer call supersedes this one.
     */
    public final void openCopy(MethodCall call, MethodChannel.Result result) {
        long attempt = this.generationCounter.incrementAndGet();
        // The platform-keys profile whose device key opens the copy, as syncConfigure takes it.
        String profile = call.argument("profile");
        String vaultId = profile == null ? "" : profile.toLowerCase(java.util.Locale.ROOT);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> VaultUnlockCoroutineKt.unlockVault(new TaskCallback(0, call), this, attempt, result, vaultId, continuation));
    }

    /** A request goes no further once it was cancelled or another one took its place. */
    public final void checkActive(SyncSession request) {
        if (request.cancelled || this.activeRequest != request || this.released) {
            throw new java.util.concurrent.CancellationException();
        }
    }

    public final void setStatus(SyncSession request, String status) {
        setStatus(request, status, null, null, null);
    }

    /** Replies once for the request: {status, entries?, session?, vault?}. */
    public final void setStatus(SyncSession request, String status, java.util.List entries, Map session, Object info) {
        registry.remove(request);
        this.handler.removeCallbacksAndMessages(request);
        if (!request.replied.compareAndSet(false, true)) {
            return;
        }
        request.wipe();
        if (this.activeRequest == request) {
            this.activeRequest = null;
        }
        LinkedHashMap reply = new LinkedHashMap();
        reply.put("status", status);
        if (entries != null) {
            reply.put("entries", entries);
        }
        if (session != null) {
            reply.put("session", session);
        }
        if (info != null) {
            reply.put("vault", info);
        }
        request.result.success(reply);
    }

    /** The configured store, once its header is the current one. */
    public final MemberVault loadVault(MemberVault file, VaultManifest header) {
        if (!header.equals(file.readHeader())) {
            VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
        }
        return file;
    }

    public final void saveVault(MemberVault vault) {
        this.cachedVault = vault;
        // A publish that found the vault locked (dirty) goes out once it is unlocked again.
        BuildersKt.launch(scope, this.dispatcher, CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new SecureKeyCoroutine(this, vault, true, null));
    }

    public final Map describeVault(MemberVault vault) {
        return openSession(this, vault);
    }

    /** Drops the configuration: the next call has to configure again. */
    public final void refresh() {
        this.epochCounter.incrementAndGet();
        release();
    }

    /** Locks the vault: every open session ends and the unlocked keys are wiped. */
    public final void lock() {
        this.lockGeneration.incrementAndGet();
        this.opaqueId = null;
        this.cachedVault = null;
        this.session = null;
        SyncSession request = (SyncSession) this.activeRequest;
        if (request != null) {
            request.cancelled = true;
        }
        AlertDialog dialog = this.activeDialog;
        this.activeDialog = null;
        this.activeCallback = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        MemberVault vault = this.vaultFile;
        if (vault != null) {
            synchronized (vault) {
                vault.closeSessions();
            }
        }
    }

    /** The activity is going away: the session ends and the configured store is closed. */
    public final void close() {
        this.released = true;
        release();
        this.handler.removeCallbacksAndMessages(null);
        CoroutineScopeKt.cancel(this.scope, null);
        ((ExecutorCoroutineDispatcher) this.dispatcher).close();
    }

    /** An unlocked session does not outlive the app going to the background. */
    public final void onBackgrounded() {
        lock();
    }

    /** While the document picker is in front, the session stays; only the prompt goes. */
    public final void suspendWork() {
        AlertDialog dialog = this.activeDialog;
        if (dialog != null) {
            dialog.hide();
        }
    }

    /** Expiry of the session this timer was started for. */
    public final void expire() {
        lock();
    }

    public final void onRequestTimeout() {
        AlertDialog dialog = this.activeDialog;
        this.activeRequest = null;
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void release() {
        lock();
        AccountProvider opened = this.provider;
        MemberVault vault = this.vaultFile;
        this.provider = null;
        this.vaultFile = null;
        this.binding = null;
        this.memberContext = null;
        try {
            if (vault != null) {
                vault.close();
            }
            if (opened != null) {
                opened.close();
            }
        } catch (Exception ignored) {
        }
    }

    /** The request's grant is being consumed: from here on its outcome rests with the authority. */
    public final void attach(SyncSession session) {
        session.uncertain = true;
        requireSessionOpen(session);
    }

    public final void beginSession(SyncSession session) {
        registry.add(session);
    }

    public final void clear(SyncSession session) {
        registry.remove(session);
    }

    public final boolean isSessionOpen(SyncSession session) {
        return !this.released && registry.contains(session);
    }

    public final boolean isSessionActive(SyncSession session) {
        return isSessionOpen(session);
    }

    public final boolean matchesSession(SyncSession session) {
        return isSessionOpen(session);
    }

    public final boolean isActive(SyncSession session) {
        return isSessionOpen(session);
    }

    public final boolean checkFlag(SyncSession session) {
        return isSessionOpen(session);
    }

    public final void requireSessionOpen(SyncSession session) {
        if (!isSessionOpen(session)) {
            VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
        }
    }

    /** Sync publishing waits while a local change of this session is in flight. */
    public final void pauseAccountSync(SyncSession session) {
        requireSessionOpen(session);
    }

    /** Opens this member's vault store on the device (the scope is the endpoint, member and device). */
    public static MemberVault launchSession(SessionHost host, AccountProvider provider, Snapshot snapshot) {
        MemberContext member = snapshot.context;
        MemberVault vault = new MemberVault(host.appContext, new ScopeKey(provider.label(), member.memberId, member.householdId, member.installationId, provider.id));
        vault.confirmHead(snapshot.head);
        return vault;
    }

    /** What the configured store holds: {state, vaultId, generation, biometric}. */
    public static Map openSession(SessionHost host, MemberVault vault) {
        VaultManifest manifest = vault.readManifest();
        host.vaultId = manifest.vaultId;
        LinkedHashMap metadata = new LinkedHashMap();
        metadata.put("state", manifest.generation == 0 ? "empty" : "ready");
        metadata.put("vaultId", manifest.vaultId);
        metadata.put("generation", manifest.generation);
        metadata.put("biometric", manifest.biometric != null);
        return metadata;
    }

    /**
     * Opens another device's published copy ({header, headerSignature, packet, roster,
     * rosterSignature}) of the vault with the stored key, the device key or the password.
     */
    public final VaultSyncResult readSnapshot(String vaultId, java.util.List parts, char[] password) {
        return (VaultSyncResult) new VaultCoroutine(this, vaultId, parts, password, null).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /**
     * Shows the opened copy read-only: each record's title, user name and site. A copy of an
     * attempt that a newer one superseded is not shown.
     */
    public final void applySnapshot(VaultSyncResult snapshot, long generation) {
        if (this.generationCounter.get() != generation || this.released) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Object value : snapshot.records.values()) {
            try {
                org.json.JSONObject record = new org.json.JSONObject(new String((byte[]) value, kotlin.text.Charsets.UTF_8));
                text.append(record.optString("title")).append('\n');
                String username = record.optString("username");
                if (username.length() != 0) {
                    text.append(username).append('\n');
                }
                String url = record.optString("url");
                if (url.length() != 0) {
                    text.append(url).append('\n');
                }
                text.append('\n');
            } catch (org.json.JSONException ignored) {
            }
        }
        AlertDialog previous = this.activeDialog;
        if (previous != null) {
            previous.dismiss();
        }
        this.activeDialog = new AlertDialog.Builder(this.activity)
                .setTitle(snapshot.header.vaultId)
                .setMessage(text.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Opening another device's copy (openSyncedCopy) runs its blocking work on the vault thread too. */
    public final CoroutineDispatcher getForegroundStarting() {
        return this.dispatcher;
    }

    /** A strong biometric is enrolled, so a key can be bound to it. */
    public final boolean getBiometricAvailable() {
        return androidx.biometric.BiometricManager.from(this.activity).canAuthenticate(15) == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** Work of a request goes on only while the request is still open. */
    public final void selectSession(SyncSession session) {
        requireSessionOpen(session);
    }

    /** An answer from Dart counts only for an open request while the activity is in front. */
    public final boolean checkReady(SyncSession session) {
        return isSessionOpen(session) && this.resumed;
    }

    /**
     * Before a method runs: no change may be left unfinished (that is for resolve), and the store
     * must be empty exactly for setup and restoreBackup.
     */
    public final void verifyVault(SyncSession request, MemberVault vault, VaultManifest header) {
        Object pending;
        synchronized (vault) {
            pending = vault.withStoreLock(new ReadBlock(vault, 2));
        }
        if (pending != null) {
            VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
        }
        if ((header.generation == 0) != AccountProvider.setupActions.contains(request.passwordWrap)) {
            throw sneakyThrow(new VaultAccessException());
        }
    }

    /** Opens a session with the master password ({"master": chars}). */
    public final void unlockWithPassword(SyncSession request, MemberVault vault, Map values) {
        new VaultCoroutine2(this, request, vault, values, null, 0).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /** The decrypting cipher of the biometric slot, ready for authentication. */
    public final KeyedCipherState loadBiometricKey(SyncSession request, MemberVault vault) {
        return (KeyedCipherState) new SyncCoroutine(this, request, vault, null, 0).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /** Opens a session with the root key that the authenticated cipher unwraps from the biometric slot. */
    public final void unlockWithBiometric(SyncSession request, MemberVault vault, KeyedCipherState key, javax.crypto.Cipher cipher) {
        synchronized (vault) {
            vault.withStoreLock(() -> {
                vault.checkCipherSession(key, cipher, false);
                VaultManifest manifest = vault.requireReadyManifest();
                BioSlot slot = manifest.biometric;
                if (slot == null || !slot.id.equals(key.label) || !manifest.head().equals(key.headRecord)) {
                    VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
                    return null;
                }
                byte[] wrapped = VaultSync.decodeBase64(60, slot.wrappedKey);
                byte[] rootKey;
                try {
                    rootKey = cipher.doFinal(wrapped, 12, wrapped.length - 12);
                } catch (java.security.GeneralSecurityException e) {
                    throw sneakyThrow(new VaultException(KeyErrorType.INTEGRITY));
                } finally {
                    vault.cipherSession = null;
                    key.close();
                }
                try {
                    VaultSync.requireUnlocked(new FlagCheck(this, request, 10));
                    vault.closeSessions();
                } catch (RuntimeException e) {
                    java.util.Arrays.fill(rootKey, (byte) 0);
                    throw e;
                }
                vault.keySession = new KeySession(rootKey, manifest.head(), manifest.rootEpoch, android.os.SystemClock.elapsedRealtime() + 120000L);
                return kotlin.Unit.INSTANCE;
            });
        }
    }

    /**
     * Ends enableBiometrics after authentication: the authenticated cipher wraps the root key into
     * the new biometric slot, and the next generation with that slot is staged under the journal
     * that began the change.
     */
    public final StagedChange finishEnrolment(SyncSession request, MemberVault vault, KeyedCipherState state, javax.crypto.Cipher cipher) {
        synchronized (vault) {
            return (StagedChange) vault.withStoreLock(() -> {
                LinkedHashMap records = null;
                try {
                    vault.checkCipherSession(state, cipher, true);
                    // The enrolment's own journal is open, so the manifest is read past it; the head
                    // check below ties it to the generation the enrolment began on.
                    VaultManifest manifest = vault.readManifest();
                    JournalEntry journal = vault.readJournal();
                    if (manifest.biometric != null || journal == null || !"enableBiometrics".equals(journal.kind) || journal.after != null
                            || !state.label.equals(journal.newBioId) || !manifest.head().equals(state.headRecord)) {
                        VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
                        return null;
                    }
                    byte[] rootKey = state.keyBytes;
                    byte[] sealed = cipher.doFinal(rootKey);
                    byte[] iv = cipher.getIV();
                    byte[] blob = new byte[iv.length + sealed.length];
                    System.arraycopy(iv, 0, blob, 0, iv.length);
                    System.arraycopy(sealed, 0, blob, iv.length, sealed.length);
                    BioSlot slot = new BioSlot(state.label, android.util.Base64.encodeToString(blob, android.util.Base64.NO_WRAP));
                    byte[] plain = system.util.SystemHelper.decryptAesGcm(rootKey, vault.readPacket(manifest), vault.payloadAad(manifest.vaultId, manifest.rootEpoch, manifest.packetId, manifest.generation));
                    try {
                        records = MemberVault.decodeRecords(plain);
                    } finally {
                        java.util.Arrays.fill(plain, (byte) 0);
                    }
                    vault.cipherSession = null;
                    return MemberVault.stageChange(vault, manifest, records, rootKey, manifest.vaultId, manifest.rootEpoch, manifest.passwordSlot, slot, request.salt, "enableBiometrics", new FlagCheck(this, request, 10), journal, 1024);
                } catch (java.security.GeneralSecurityException e) {
                    throw sneakyThrow(new VaultException(KeyErrorType.INTEGRITY));
                } catch (Exception e) {
                    throw sneakyThrow(e);
                } finally {
                    if (records != null) {
                        for (Object value : records.values()) {
                            java.util.Arrays.fill((byte[]) value, (byte) 0);
                        }
                    }
                    state.close();
                }
            });
        }
    }

    /** A wrong master password may be tried again while the request is still the one in front. */
    public final boolean canRetry(SyncSession request) {
        return isSessionOpen(request) && this.resumed;
    }

    public final void handleWrongPassword(SyncSession request) {
        android.widget.Toast.makeText(this.activity, "Wrong master password.", android.widget.Toast.LENGTH_SHORT).show();
    }

    /** The column a dialog of the vault lays its rows out in. */
    public final android.widget.LinearLayout buildLayout() {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(this.activity);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        int padding = (int) (20 * this.activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        return layout;
    }

    public final android.widget.TextView createLabel(String text) {
        android.widget.TextView label = new LabelView(this.activity);
        label.setText(text);
        return label;
    }

    /** A value shown read-only: it can be neither edited nor selected or copied. */
    public static void markReadOnly(android.widget.TextView view) {
        view.setTextIsSelectable(false);
        view.setFocusable(false);
        view.setLongClickable(false);
        view.setOnLongClickListener(new LongClickIgnorer());
        view.setCustomSelectionActionModeCallback(new NoOpActionModeCallback());
        view.setAccessibilityDelegate(new SecureAccessibilityDelegate());
    }

    public final android.widget.ScrollView wrapInScroll(android.widget.LinearLayout layout) {
        android.widget.ScrollView scroll = new android.widget.ScrollView(this.activity);
        scroll.addView(layout);
        return scroll;
    }

    /*
     * The continuation-passing forms of the host's suspend jobs (see SessionHostFlows.kt). Each
     * state class keeps the job's arguments; a first call runs the body with the state class as
     * its continuation, and the state class's invokeSuspend comes back here with the sign bit of
     * its label set, to hand the body's result on.
     */

    /** resolve. */
    public final Object continueSync(SyncSession request, MemberVault file, MemberVault vault, VaultManifest header, kotlin.coroutines.Continuation completion) {
        ResumeContinuation state;
        if (completion instanceof ResumeContinuation && (((ResumeContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            state = (ResumeContinuation) completion;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new ResumeContinuation(this, completion);
        }
        switch (state.label) {
            case 0:
                state.sessionHost = this;
                state.session = request;
                state.provider = this.provider;
                state.value = vault;
                state.label = 1;
                return SessionHostFlows.resolveBody(this, request, vault, state);
            case 1:
                kotlin.ResultKt.throwOnFailure(state.result);
                return state.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /**
     * The operations on the vault as a whole. exportBackup and restoreBackup suspend here, in the
     * document picker, between the parts of their bodies.
     */
    public final Object execute(SyncSession request, MemberVault file, MemberVault vault, VaultManifest header, kotlin.coroutines.Continuation completion) {
        ContinuationState state;
        if (completion instanceof ContinuationState && (((ContinuationState) completion).first & Integer.MIN_VALUE) != 0) {
            state = (ContinuationState) completion;
            state.first -= Integer.MIN_VALUE;
        } else {
            state = new ContinuationState(this, completion);
        }
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object outcome = state.document;
        switch (state.first) {
            case 0:
                state.session = request;
                state.memberVault = vault;
                state.provider = this.provider;
                if ("restoreBackup".equals(request.passwordWrap)) {
                    state.first = 2;
                    outcome = this.picker.pickDocument(false, state);
                    if (outcome == suspended) {
                        return suspended;
                    }
                    return restoreStep(state, outcome);
                }
                state.first = 1;
                outcome = SessionHostFlows.vaultMethodBody(this, request, vault, state, state);
                if (outcome == suspended) {
                    return suspended;
                }
                return exportStep(state, outcome);
            case 1:
                kotlin.ResultKt.throwOnFailure(outcome);
                return exportStep(state, outcome);
            case 2:
                kotlin.ResultKt.throwOnFailure(outcome);
                return restoreStep(state, outcome);
            case 3:
                kotlin.ResultKt.throwOnFailure(outcome);
                state.first = 4;
                return SessionHostFlows.exportBody(this, state.session, state.memberVault, (android.net.Uri) outcome, state.flags, state);
            case 4:
                kotlin.ResultKt.throwOnFailure(outcome);
                return outcome;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** The sealed backup goes to a document the user picks; any other outcome is the method's own. */
    private Object exportStep(ContinuationState state, Object outcome) {
        if (!(outcome instanceof byte[])) {
            return outcome;
        }
        state.flags = (byte[]) outcome;
        state.first = 3;
        Object picked = this.picker.pickDocument(true, state);
        if (picked == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return picked;
        }
        state.first = 4;
        return SessionHostFlows.exportBody(this, state.session, state.memberVault, (android.net.Uri) picked, state.flags, state);
    }

    private Object restoreStep(ContinuationState state, Object picked) {
        state.uri = (android.net.Uri) picked;
        state.first = 4;
        return SessionHostFlows.restoreBody(this, state.session, state.memberVault, state.uri, state, state);
    }

    /** create, view, edit and delete of one record. */
    public final Object runSuspended(SyncSession request, MemberVault file, MemberVault vault, VaultManifest header, String handle, kotlin.coroutines.Continuation completion) {
        SuspendContinuation state;
        if (completion instanceof SuspendContinuation && (((SuspendContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            state = (SuspendContinuation) completion;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new SuspendContinuation(this, (kotlin.coroutines.jvm.internal.ContinuationImpl) completion);
        }
        switch (state.label) {
            case 0:
                state.selection = request;
                state.store = vault;
                state.tag = handle;
                state.label = 1;
                return SessionHostFlows.entryBody(this, request, vault, handle, state, state);
            case 1:
                kotlin.ResultKt.throwOnFailure(state.result);
                return state.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** fill. */
    public static Object syncStep(SessionHost host, SyncSession request, MemberVault file, MemberVault vault, VaultManifest header, Long webViewId, kotlin.coroutines.Continuation completion) {
        SyncContinuation state;
        if (completion instanceof SyncContinuation && (((SyncContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            state = (SyncContinuation) completion;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new SyncContinuation(host, completion);
        }
        switch (state.label) {
            case 0:
                state.session = request;
                state.memberVault = vault;
                state.accountProvider = host.provider;
                state.label = 1;
                return SessionHostFlows.fillBody(host, request, vault, webViewId, state);
            case 1:
                kotlin.ResultKt.throwOnFailure(state.result);
                return state.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** A passphrase dialog ({@link PasswordField}s) for the request: name to chars, or null. */
    public final Object retry(SyncSession request, String title, java.util.List fields, Object first, Object second, kotlin.coroutines.Continuation completion) {
        RetryContinuation state;
        if (completion instanceof RetryContinuation && (((RetryContinuation) completion).resumeState & Integer.MIN_VALUE) != 0) {
            state = (RetryContinuation) completion;
            state.resumeState -= Integer.MIN_VALUE;
        } else {
            state = new RetryContinuation(this, completion);
        }
        switch (state.resumeState) {
            case 0:
                state.savedRequest = request;
                state.savedText = title;
                state.savedList = fields;
                state.savedFirst = first;
                state.savedSecond = second;
                state.resumeState = 1;
                return SessionHostFlows.promptBody(this, request, title, fields, state);
            case 1:
                kotlin.ResultKt.throwOnFailure(state.result);
                return state.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** The snapshot, grant and its consumption for the request's operation on a record (handle) or the vault. */
    public static Object poll(SessionHost host, SyncSession request, AccountProvider provider, MemberVault vault, String handle, kotlin.coroutines.Continuation completion) {
        PollContinuation state;
        if (completion instanceof PollContinuation && (((PollContinuation) completion).resumeState & Integer.MIN_VALUE) != 0) {
            state = (PollContinuation) completion;
            state.resumeState -= Integer.MIN_VALUE;
        } else {
            state = new PollContinuation(host, completion);
        }
        switch (state.resumeState) {
            case 0:
                state.savedRequest = request;
                state.savedKey = provider;
                state.savedFirst = vault;
                state.savedName = handle;
                state.savedText = request.passwordWrap;
                state.resumeState = 1;
                return SessionHostFlows.authorizeBody(host, request, provider, vault, handle, state);
            case 1:
                kotlin.ResultKt.throwOnFailure(state.result);
                return state.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /**
     * The password of another device's copy (openSyncedCopy): asked under a request of its own,
     * which ends with the answer.
     */
    public final Object awaitLock(SyncSession request, boolean wrong, kotlin.coroutines.Continuation completion) {
        LockContinuation state;
        if (completion instanceof LockContinuation && (((LockContinuation) completion).flags & Integer.MIN_VALUE) != 0) {
            state = (LockContinuation) completion;
            state.flags -= Integer.MIN_VALUE;
        } else {
            state = new LockContinuation(this, completion);
        }
        Object outcome;
        switch (state.flags) {
            case 0:
                if (request == null) {
                    request = new SyncSession("openSyncedCopy", java.util.UUID.randomUUID().toString(), new LinkedHashMap(), null);
                }
                beginSession(request);
                state.request = request;
                state.flags = 1;
                try {
                    outcome = SessionHostFlows.passwordBody(this, request, wrong, state);
                } catch (RuntimeException e) {
                    clear(request);
                    throw e;
                }
                if (outcome == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return outcome;
                }
                break;
            case 1:
                outcome = state.result;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        clear(state.request);
        kotlin.ResultKt.throwOnFailure(outcome);
        return outcome == null ? null : ((Map) outcome).get("password");
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
