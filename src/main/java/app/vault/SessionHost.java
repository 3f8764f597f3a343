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
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.SupervisorKt;

/**
 * The host of the {@code family_ai/sprite_vault} channel (MainActivity calls it VaultStore): one per
 * activity. It holds the configured grant authority and member vault, the open sessions, the
 * prompt on screen and the document picker, and runs the vault work on its own single thread.
 */
public final class SessionHost {
    /** The operations on the vault as a whole; every other one names a record, or none to create one. */
    public static final Set vaultMethods = kotlin.collections.SetsKt.setOf(new String[]{"setup", "changePassword", "exportBackup", "restoreBackup", "enableBiometrics", "disableBiometrics"});
    /** The requests that are running, over every host of the process. */
    public static final Set registry = Collections.synchronizedSet(new LinkedHashSet());

    public final MainActivity activity;
    public final Context context;
    public final Context appContext;
    /** Looks up a WebView of the engine by its id (the fill method). */
    public final TaskCallback webViews;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DocumentPicker picker;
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
        request.job = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UnlockContinuation(this, request, operation, call));
    }

    /**
     * Imports another device's published packet ({header, headerSignature, packet, roster,
     * rosterSignature, vaultId}); the reply is {outcome, ...}. A newer call supersedes this one.
     */
    public final void openCopy(MethodCall call, MethodChannel.Result result) {
        long attempt = this.generationCounter.incrementAndGet();
        String vaultId = call.argument("vaultId");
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
        if (!registry.remove(request)) {
            return;
        }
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

    public final void attach(SyncSession session) {
        registry.add(session);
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
}
