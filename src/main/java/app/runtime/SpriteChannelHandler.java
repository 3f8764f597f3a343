/*
 * Routes Flutter MethodChannel calls to native work for three call groups, chosen by the mode
 * fixed at construction: 0 for runtime and model calls, 1 for phone and notification control, and
 * any other value for audio and call handling. Each call name either replies at once on the
 * calling thread, posts work to the main thread, or hands the Result and a task object to
 * MainBridge.executeOnPool or executeOn and returns without replying itself. The available flag
 * and a lookup of the declared SpriteRuntimeService decide which names are refused with an
 * "unsupported" error. State shared across calls sits in statics: MainBridge.bridgeHost for active
 * runs and request tracking, WakeScheduler for the wake lock, and SpriteAudio for mic, playback
 * and call mode.
 */
package app.runtime;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import app.clock.AudioClock;
import app.imaging.StatusSupplier;
import app.jobs.EnvironmentJob;
import app.jobs.PermissionRequestJob;
import dispatch.StreamDrainer;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import com.ellarix.familyai.sprite.SpriteCallService;
import com.ellarix.familyai.sprite.SpriteRuntimeService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * One handler instance serves one channel group. Every mode reads or writes statics in MainBridge,
 * so handlers of different modes can see each other's effects there.
 */
public final class SpriteChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Selects the branch in onMethodCall: 0 goes to handleSpriteRuntimeCall, 1 to the
     * device-control switch, and every other value, negatives included, to the audio switch.
     */
    public final int mode;
    /**
     * Used for package lookups, starting activities and services, and passed into most task
     * objects; being final, it never changes after construction.
     */
    public final Context context;
    /**
     * In mode 0 this flag is the reply to "supported" and gates every name past the first switch.
     * In mode 1 a false value lets through only names in MainBridge.allowedMethods, and only when
     * the runtime service is declared. In other modes it gates names in
     * DuplexSettings.earsCommands.
     */
    public final boolean available;

    /**
     * Stores the three values unchanged with no validation, so any int is accepted as a mode.
     */
    public SpriteChannelHandler(int mode, Context context, boolean available) {
        this.mode = mode;
        this.context = context;
        this.available = available;
    }

    /**
     * Handles mode 0 in two passes. The first switch covers names that work with or without the
     * on-device runtime: active runs, capabilities, supported, the wake lock and wake scheduling.
     * Any other name is refused with "unsupported" when available is false, then matched against
     * the runtime-only names. For example "listModels" with available false gets the "unsupported"
     * error, while an unknown name such as "foo" with available true gets notImplemented.
     */
    private final void handleSpriteRuntimeCall(MethodCall call, MethodChannel.Result result) {
        Context ctx = this.context;
        boolean available = this.available;
        // call.method may be null; a null name skips both switches and ends as "unsupported" or
        // notImplemented depending on available.
        String key = call.method;
        if (key != null) {
            switch (key) {
                case "setActiveRuns": {
                    // The cast only needs a List; its elements are filtered below instead of being
                    // trusted as strings.
                    List runIds = (List) call.argument("runIds");
                    // A missing runIds argument iterates kotlin.collections.CollectionsKt.emptyList() instead, so the active set is
                    // cleared rather than the call failing.
                    Iterable ids = runIds == null ? kotlin.collections.CollectionsKt.emptyList() : runIds;
                    ArrayList<String> names = new ArrayList<>();
                    // Non-String elements are dropped rather than failing the whole call, so ["a",
                    // 5] keeps only "a".
                    for (Object element : ids) {
                        String name;
                        if (element instanceof String) {
                            name = (String) element;
                        } else {
                            name = null;
                        }
                        if (name != null) {
                            names.add(name);
                        }
                    }
                    // The runtime-ready flag is read once, before the gate lock is taken, and that
                    // value decides the busy callback below.
                    ActiveRunTracker gate = MainBridge.bridgeHost;
                    boolean ready = MainBridge.runtimeReady.get();
                    boolean nowEmpty;
                    boolean becameIdle = false;
                    // The set is cleared and refilled inside one block synchronized on bridgeHost,
                    // the same monitor modelRequest uses, so that code never sees a half-updated
                    // set.
                    synchronized (gate) {
                        boolean wasEmpty = gate.activeRunIds.isEmpty();
                        gate.activeRunIds.clear();
                        AbstractCollection active = gate.activeRunIds;
                        ArrayList<String> nonBlank = new ArrayList<>();
                        int size = names.size();
                        int index = 0;
                        while (index < size) {
                            String id = names.get(index);
                            index++;
                            // Blank ids never enter the active set.
                            if (!kotlin.text.StringsKt.isBlank(id)) {
                                nonBlank.add(id);
                            }
                        }
                        active.addAll(nonBlank);
                        // Only a non-empty to empty transition stamps lastDrainAt. Example:
                        // previous {"a"} and new list [] stamp the time; previous {} and new []
                        // leave it unchanged.
                        if (!wasEmpty && gate.activeRunIds.isEmpty()) {
                            gate.lastDrainAt = ((Number) CurrentTimeFunction.CURRENT_TIME.invoke()).longValue();
                        }
                        nowEmpty = gate.activeRunIds.isEmpty();
                        // The same transition test is kept in becameIdle so the idle callback can
                        // run after the lock is released.
                        if (!wasEmpty && gate.activeRunIds.isEmpty()) {
                            becameIdle = true;
                        }
                    }
                    // Callbacks run outside the synchronized block. onBusy fires on every call
                    // that leaves the set non-empty while the runtime is ready, not only on
                    // transitions. onIdle fires only on the transition to empty. A non-empty set
                    // with ready false fires neither.
                    if (!nowEmpty && ready) {
                        gate.onBusy.invoke();
                    } else if (becameIdle) {
                        gate.onIdle.invoke();
                    }
                    // When a runtime service instance exists, a ServiceTask for it is posted to
                    // the main thread after each update, whatever the set became.
                    SpriteRuntimeService runService = SpriteRuntimeService.instance;
                    if (runService != null) {
                        MainBridge.postToMain(new ServiceTask(runService, 1));
                    }
                    // The reply is sent without waiting for the posted ServiceTask.
                    result.success(null);
                    return;
                }
                case "capabilities":
                    // Capabilities are computed on the pool whatever available is, with the flag
                    // passed into the task.
                    MainBridge.executeOnPool(result, new DeviceCapabilities(ctx, available));
                    return;
                case "supported": {
                    // Replies with the construction-time flag directly, without touching the
                    // runtime.
                    Boolean supported = available;
                    result.success(supported);
                    return;
                }
                case "scheduledRunAwake":
                    // Only an exact Boolean.TRUE turns the lock on; false, a missing argument or
                    // any other type takes the release path.
                    if (Intrinsics.areEqual(call.argument("on"), Boolean.TRUE)) {
                        WakeScheduler wakeScheduler = WakeScheduler.instance;
                        Number ms = (Number) call.argument("ms");
                        // A missing ms falls back to 600000 ms, which is ten minutes.
                        wakeScheduler.acquireWakeLock(ctx, ms != null ? ms.longValue() : 600000L);
                    } else {
                        // Release happens under the WakeScheduler monitor and behind an isHeld
                        // check, so an "off" call while nothing is held does nothing and still
                        // succeeds.
                        synchronized (WakeScheduler.instance) {
                            PowerManager.WakeLock wakeLock = WakeScheduler.wakeLock;
                            if (wakeLock != null && wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        }
                    }
                    result.success(null);
                    return;
                case "scheduleWake": {
                    Number at = (Number) call.argument("at");
                    // A missing "at" is passed through as null rather than replaced by a default
                    // time.
                    WakeScheduler.scheduleWake(ctx, at != null ? Long.valueOf(at.longValue()) : null);
                    result.success(null);
                    return;
                }
                default:
                    break;
            }
        }
        // Reached by every name the first switch did not handle, including a null name.
        if (!available) {
            result.error("unsupported", "Sprite's on-device runtime is not in this build", null);
            return;
        }
        if (key != null) {
            switch (key) {
                case "modelsDir":
                    // From here each pool case passes result to MainBridge.executeOnPool along
                    // with a task object and returns at once, so this method sends no reply for
                    // it.
                    MainBridge.executeOnPool(result, new SpriteTask(5));
                    return;
                case "stopAll":
                    MainBridge.executeOnPool(result, new SpriteTask(3));
                    return;
                case "stopLlm":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 11));
                    return;
                case "deleteConversationFiles":
                    MainBridge.executeOnPool(result, new SpriteTask(4));
                    return;
                case "cancelImage":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 5));
                    return;
                case "deviceHealth":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 6));
                    return;
                case "llmPerformanceEnvironment": {
                    NamedFlag environment;
                    try {
                        String requestId = (String) call.argument("requestId");
                        // The reservation is made on the calling thread before any pool work, so a
                        // busy or invalid request is reported right away. A missing requestId
                        // skips reserving and gives EnvironmentJob a null environment.
                        environment = requestId != null ? MainBridge.sharedQueue.reserve(requestId) : null;
                    } catch (CatalogStateException e) {
                        result.error("busy", e.getMessage(), null);
                        return;
                    } catch (IllegalArgumentException e2) {
                        result.error("bad_args", e2.getMessage(), null);
                        return;
                    }
                    MainBridge.executeOnPool(result, new EnvironmentJob(environment, call, ctx, 7));
                    return;
                }
                case "sha256":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 9));
                    return;
                case "status":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 12));
                    return;
                case "cancelLlmPerformanceEnvironment": {
                    String requestId = (String) call.argument("requestId");
                    // Cancelling without a requestId does nothing and still replies success.
                    if (requestId != null) {
                        MainBridge.sharedQueue.cancel(requestId);
                    }
                    result.success(null);
                    return;
                }
                case "cancelDownload":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 8));
                    return;
                case "networkState":
                    MainBridge.executeOnPool(result, new StatusSupplier(ctx, 4));
                    return;
                case "listModels":
                    MainBridge.executeOnPool(result, new SpriteTask(6));
                    return;
                case "modelRequest": {
                    // A missing id becomes "". With active=TRUE the id is timestamped in recent
                    // unless the gate is suspended, in which case the reply is false. Ids
                    // that are blank are accepted without being recorded.
                    String id = (String) call.argument("requestId");
                    if (id == null) {
                        id = "";
                    }
                    boolean accepted = true;
                    Object active = call.argument("active");
                    Boolean yes = Boolean.TRUE;
                    // Any active value other than Boolean.TRUE, including a missing one, takes the
                    // release path below.
                    if (Intrinsics.areEqual(active, yes)) {
                        ActiveRunTracker throttleGate = MainBridge.bridgeHost;
                        // Example: requestId "r1", active true, gate not suspended: recent gains
                        // "r1" with the current time and the reply is true. The same id while
                        // suspended replies false and records nothing.
                        synchronized (throttleGate) {
                            if (!kotlin.text.StringsKt.isBlank(id)) {
                                if (throttleGate.suspended) {
                                    accepted = false;
                                } else {
                                    throttleGate.recent.put(id, CurrentTimeFunction.CURRENT_TIME.call());
                                }
                            }
                        }
                        Boolean acceptedResult = accepted;
                        result.success(acceptedResult);
                        return;
                    }
                    // Release path: lastTouchAt is stamped only when the id was actually in
                    // recent, so releasing an unknown or blank id changes nothing; the reply is
                    // true either way.
                    ActiveRunTracker throttleGate2 = MainBridge.bridgeHost;
                    synchronized (throttleGate2) {
                        if (throttleGate2.recent.remove(id) != null) {
                            throttleGate2.lastTouchAt = ((Number) CurrentTimeFunction.CURRENT_TIME.call()).longValue();
                        }
                    }
                    result.success(yes);
                    return;
                }
                case "startLlm":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 10));
                    return;
                case "modelsFreeBytes":
                    MainBridge.executeOnPool(result, new SpriteTask(1));
                    return;
                case "processIdentity":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 13));
                    return;
                case "startDownload":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 7));
                    return;
                case "probeOpenCl":
                    MainBridge.executeOnPool(result, new SpriteTask(2));
                    return;
                case "generateImage":
                    MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 14));
                    return;
                default:
                    break;
            }
        }
        // Reached only with available true, for a name neither switch knows.
        result.notImplemented();
    }

    /**
     * Dispatches on mode. Mode 0 goes to handleSpriteRuntimeCall; the other two branches are
     * inline, and each case ends with a reply, an error, a main-thread post or a hand-off to a
     * pool helper.
     */
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // flag stays false unless openAppSettings sets it; the audio branch also uses it as the
        // false default for the request and camera arguments.
        boolean flag = false;
        switch (this.mode) {
            case 0:
                handleSpriteRuntimeCall(call, result);
                return;
            case 1: {
                Context ctx = this.context;
                boolean available = this.available;
                String method = call.method;
                // The three intent-launching cases post a StartTask through this handler instead
                // of using the pool.
                Handler mainHandler = MainBridge.mainHandler;
                if (!available) {
                    // Some device-control calls are still allowed when the runtime service is installed.
                    boolean serviceInstalled = false;
                    // Names outside MainBridge.allowedMethods skip the lookup, so with available
                    // false they fail straight away.
                    if (MainBridge.allowedMethods.contains(method)) {
                        // This branch repeats the declared-service lookup on every such call,
                        // unlike the cached lookup in the audio branch.
                        try {
                            ctx.getPackageManager()
                                    .getServiceInfo(new ComponentName(ctx, SpriteRuntimeService.class), 0);
                            serviceInstalled = true;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                    if (!serviceInstalled) {
                        result.error("unsupported", "Sprite's device control is not in this build", null);
                        return;
                    }
                }
                if (method != null) {
                    switch (method) {
                        case "clearNotificationHistory":
                            MainBridge.executeOnPool(result, new StatusSupplier(ctx, 6));
                            return;
                        case "smsThreads":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 8));
                            return;
                        case "openUrl": {
                            String url = (String) call.argument("url");
                            // A missing url, package or page becomes "" and is still posted, so
                            // StartTask receives the empty target.
                            String target = url != null ? url : "";
                            mainHandler.post(new StartTask(result, ctx, target, 1));
                            return;
                        }
                        case "listNotifications":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 14));
                            return;
                        case "smsArrived":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 11));
                            return;
                        case "replyToNotification":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 4));
                            return;
                        case "phoneAccessState":
                            MainBridge.executeOnPool(result, new StatusSupplier(ctx, 7));
                            return;
                        case "launchApp": {
                            String packageName = (String) call.argument("package");
                            String target = packageName != null ? packageName : "";
                            mainHandler.post(new StartTask(result, ctx, target, 0));
                            return;
                        }
                        case "requestPhoneGrant": {
                            // The activity is looked up before the grant is parsed but is only
                            // used when some permission is missing.
                            Activity activityLookup = MainBridge.currentActivity();
                            String grant = (String) call.argument("grant");
                            // A missing grant becomes "" and then fails as an unknown grant with
                            // the message "unknown grant: ".
                            if (grant == null) {
                                grant = "";
                            }
                            ResultPoster poster = new ResultPoster(result, 2);
                            String[] permissions;
                            // "sms" needs both send and read permissions; "contacts" needs only
                            // read.
                            if (grant.equals("sms")) {
                                permissions = new String[]{"android.permission.SEND_SMS", "android.permission.READ_SMS"};
                            } else {
                                if (!grant.equals("contacts")) {
                                    poster.deliver(null, new CatalogException("bad_args", "unknown grant: ".concat(grant), null));
                                    return;
                                }
                                permissions = new String[]{"android.permission.READ_CONTACTS"};
                            }
                            // The first missing permission starts a request; if none is missing the grant is reported.
                            for (String permission : permissions) {
                                // Permissions already granted (checkSelfPermission gives 0) are skipped.
                                if (ContextCompat.checkSelfPermission(ctx, permission) == 0) {
                                    continue;
                                }
                                ComponentActivity host;
                                // Asking needs the current activity to be a ComponentActivity. Otherwise the
                                // call fails with permission_denied instead of prompting.
                                if (activityLookup instanceof ComponentActivity) {
                                    host = (ComponentActivity) activityLookup;
                                } else {
                                    host = null;
                                }
                                if (host == null) {
                                    poster.deliver(null,
                                            new CatalogException("permission_denied",
                                                    "Sprite must be on screen to ask for this", null));
                                    return;
                                }
                                // The whole permissions array goes to PermissionRequestJob with
                                // the poster, not only the missing entry; for example, with
                                // READ_SMS granted and SEND_SMS missing, both names are passed.
                                // This method sends no reply here.
                                MainBridge.postToMain(new PermissionRequestJob(host, permissions, poster, ctx, 7));
                                return;
                            }
                            // Reached only when every permission is already granted, so the reply
                            // reports granted true and blocked false without needing an activity
                            // on screen.
                            Pair[] entries = new Pair[2];
                            entries[0] = new Pair("granted", Boolean.TRUE);
                            entries[1] = new Pair("blocked", Boolean.FALSE);
                            poster.deliver(kotlin.collections.MapsKt.mapOf(entries), null);
                            return;
                        }
                        case "openNotification":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 5));
                            return;
                        case "listSms":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 7));
                            return;
                        case "watchSms":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 10));
                            return;
                        case "notification":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 15));
                            return;
                        case "smsThread":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 9));
                            return;
                        case "runShell":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 13));
                            return;
                        case "openPhoneSettings": {
                            String page = (String) call.argument("page");
                            String target = page != null ? page : "";
                            mainHandler.post(new StartTask(result, ctx, target, 2));
                            return;
                        }
                        case "launchableApps":
                            MainBridge.executeOnPool(result, new StatusSupplier(ctx, 5));
                            return;
                        case "prepareNotificationReply":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 3));
                            return;
                        case "searchContacts":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 12));
                            return;
                        case "sendSms":
                            MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 6));
                            return;
                        case "captureWindow": {
                            Activity activityLookup2 = MainBridge.currentActivity();
                            ResultPoster poster = new ResultPoster(result, 1);
                            // Errors go through the poster, like the success path, rather than
                            // through result directly.
                            if (activityLookup2 == null) {
                                poster.deliver(null, new CatalogException("unsupported", "Sprite is not on screen", null));
                                return;
                            }
                            // API level 26 is the lowest level this capture path accepts; lower
                            // devices get an "unsupported" error.
                            if (Build.VERSION.SDK_INT < 26) {
                                poster.deliver(null, new CatalogException("unsupported", "window capture needs Android 8", null));
                                return;
                            }
                            // Capture runs on the activity's UI thread through StreamDrainer,
                            // which receives the poster for its reply.
                            activityLookup2.runOnUiThread(new StreamDrainer(20, activityLookup2, poster));
                            return;
                        }
                        default:
                            break;
                    }
                }
                // Also reached when method is null.
                result.notImplemented();
                return;
            }
            default: {
                Context ctx = this.context;
                boolean available = this.available;
                String method = call.method;
                // Service presence is looked up once and stored in the static
                // MainBridge.serviceDeclared. Later calls reuse it until something resets that field.
                Boolean sessionFlag = MainBridge.serviceDeclared;
                boolean serviceInstalled;
                if (sessionFlag != null) {
                    serviceInstalled = sessionFlag;
                } else {
                    serviceInstalled = false;
                    try {
                        ctx.getPackageManager()
                                .getServiceInfo(new ComponentName(ctx, SpriteRuntimeService.class), 0);
                        serviceInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // A false result is cached too, so an undeclared service is not looked up
                    // again.
                    MainBridge.serviceDeclared = serviceInstalled;
                }
                // Two gates: the service must be declared for any audio name, and names in
                // DuplexSettings.earsCommands also need available. Example: a name in earsCommands
                // with available false gets the "unsupported" error even when the service is
                // declared.
                if (serviceInstalled && (!DuplexSettings.earsCommands.contains(method) || available)) {
                    if (method != null) {
                        switch (method) {
                            case "stopMic":
                                // Stops on the calling thread and replies success with no value.
                                SpriteAudio.INSTANCE.stopMic();
                                result.success(null);
                                return;
                            case "micPermission": {
                                Activity activityLookup = MainBridge.currentActivity();
                                // A missing request argument defaults to false through flag; the
                                // reply comes from MainThreadDispatcher, not from this case.
                                Boolean request = (Boolean) call.argument("request");
                                SpriteAudio.checkMicPermission(ctx, activityLookup,
                                        request != null ? request.booleanValue() : flag,
                                        new MainThreadDispatcher(result, 1));
                                return;
                            }
                            case "startReferenceDuplex":
                                MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 0));
                                return;
                            case "callRoute":
                                MainBridge.executeOnPool(result, new StatusSupplier(ctx, 3));
                                return;
                            case "systemVoices":
                                MainBridge.executeOnPool(result, new StatusSupplier(ctx, 2));
                                return;
                            case "setCallSpeaker":
                                MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 2));
                                return;
                            case "resetDuplexEars": {
                                // The session id is read through requireString before the pending
                                // session is checked.
                                String sessionId = MainBridge.requireString(call, "sessionId");
                                TurnTakingSession pending = SpriteAudio.pendingPlayback;
                                if (pending != null) {
                                    // A reset for any other session is dropped without error, and
                                    // the caller still gets success.
                                    if (!pending.sessionId.equals(sessionId)) {
                                        pending = null;
                                    }
                                    if (pending != null) {
                                        synchronized (pending) {
                                            // Frames are queued only while the session is running;
                                            // a stopped session ignores the reset.
                                            if (pending.running.get()) {
                                                ArrayBlockingQueue outputQueue = pending.outputQueue;
                                                // The sequence is incremented in place before use,
                                                // so a session at 4 writes 5 and later frames
                                                // continue from 5.
                                                long sequence = pending.sequence += 1L;
                                                long generatedAtNs = System.nanoTime();
                                                // 32-byte reset control frame: magic, type, sequence, timestamp, padding
                                                ByteBuffer frame = ByteBuffer.allocate(32)
                                                        .order(ByteOrder.LITTLE_ENDIAN);
                                                // The fields fill the 32 allocated bytes exactly: 4
                                                // + 4 + 8 + 8 + 4 + 4.
                                                frame.putInt(827474245);
                                                frame.putInt(2);
                                                frame.putLong(sequence);
                                                frame.putLong(generatedAtNs);
                                                frame.putInt(0);
                                                frame.putInt(0);
                                                // offer does not block; when the queue is full the
                                                // frame is dropped and the session is told through
                                                // reportError, while the caller still gets success.
                                                if (!outputQueue.offer(frame.array())) {
                                                    pending.reportError("Turn-taking reset could not be queued");
                                                }
                                            }
                                        }
                                    }
                                }
                                result.success(null);
                                return;
                            }
                            case "feedReferenceFixture":
                                // The fixture feed, start and stop cases go to
                                // MainBridge.sharedCache through executeOn instead of
                                // executeOnPool.
                                MainBridge.executeOn(result, MainBridge.sharedCache, new SpriteMethodHandler(call, 3));
                                return;
                            case "stopReferenceDuplex":
                                SpriteAudio.INSTANCE.stopReferenceDuplex(MainBridge.requireString(call, "sessionId"));
                                result.success(null);
                                return;
                            case "play": {
                                byte[] pcm = (byte[]) call.argument("pcm");
                                Integer sampleRateOverride = (Integer) call.argument("sampleRate");
                                // Playback defaults to 24000 Hz and a missing utteranceId becomes
                                // ""; both defaults are applied before the pcm check.
                                int sampleRate = sampleRateOverride != null ? sampleRateOverride.intValue() : 24000;
                                String utteranceId = (String) call.argument("utteranceId");
                                if (utteranceId == null) {
                                    utteranceId = "";
                                }
                                // pcm is the only required argument, and its absence is reported
                                // with the "start_failed" code.
                                if (pcm == null) {
                                    result.error("start_failed", "pcm is required", null);
                                    return;
                                }
                                try {
                                    // Enqueueing runs on the calling thread; a CatalogException is
                                    // reported with its own code and message.
                                    SpriteAudio.INSTANCE.enqueuePlayback(ctx, pcm, sampleRate, utteranceId);
                                    result.success(null);
                                    return;
                                } catch (CatalogException e) {
                                    result.error(e.code, e.getMessage(), null);
                                    return;
                                }
                            }
                            case "startReferenceFixture":
                                MainBridge.executeOn(result, MainBridge.sharedCache, new SpriteMethodHandler(call, 1));
                                return;
                            case "openAppSettings": {
                                Activity activityLookup = MainBridge.currentActivity();
                                // The settings page is addressed by this app's own package name,
                                // built with Uri.fromParts.
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                        Uri.fromParts("package", ctx.getPackageName(), null));
                                try {
                                    // Without a current activity the intent is started from the
                                    // context with an extra flag added.
                                    if (activityLookup != null) {
                                        activityLookup.startActivity(intent);
                                    } else {
                                        ctx.startActivity(intent.addFlags(268435456));
                                    }
                                    // flag becomes true only when startActivity returns normally;
                                    // any exception is logged and the reply is false.
                                    flag = true;
                                } catch (Exception e) {
                                    android.util.Log.w("SpriteAudio", "app settings did not open: " + e.getMessage());
                                }
                                Boolean opened = flag;
                                result.success(opened);
                                return;
                            }
                            case "startCallService": {
                                Boolean camera = (Boolean) call.argument("camera");
                                boolean wantCam = camera != null ? camera.booleanValue() : flag;
                                try {
                                    // Read before CallServiceStarter.start so the branch below
                                    // reflects the state from before this call.
                                    boolean previouslyRunning = SpriteCallService.running;
                                    Map status = CallServiceStarter.start(ctx, wantCam);
                                    // Call mode is switched on unless the service was already
                                    // running and SpriteAudio.inCall is already true, in which
                                    // case it is left alone.
                                    if (previouslyRunning) {
                                        if (!SpriteAudio.inCall) {
                                            SpriteAudio.setCallMode(ctx, true);
                                        }
                                    } else {
                                        SpriteAudio.setCallMode(ctx, true);
                                    }
                                    // The reply is the status map returned by
                                    // CallServiceStarter.start.
                                    result.success(status);
                                    return;
                                } catch (CatalogException e) {
                                    result.error(e.code, e.getMessage(), null);
                                    return;
                                } catch (Exception e2) {
                                    String message = e2.getMessage();
                                    String reason = message == null ? e2.getClass().getSimpleName() : message;
                                    result.error("start_failed", reason, null);
                                    return;
                                }
                            }
                            case "startDuplexEars":
                                MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 0));
                                return;
                            case "stopDuplexEars":
                                SpriteAudio.INSTANCE.stopPending(MainBridge.requireString(call, "sessionId"));
                                result.success(null);
                                return;
                            case "stopPlayback":
                                SpriteAudio.INSTANCE.stopPlayback();
                                result.success(null);
                                return;
                            case "stopReferenceFixture":
                                MainBridge.executeOn(result, MainBridge.sharedCache, new SpriteMethodHandler(call, 2));
                                return;
                            case "stopCallService":
                                // Stops the service, clears the running flag and turns call mode
                                // off, in that order, before replying.
                                ctx.stopService(new Intent(ctx, SpriteCallService.class));
                                SpriteCallService.running = false;
                                SpriteAudio.setCallMode(ctx, false);
                                result.success(null);
                                return;
                            case "systemTts":
                                MainBridge.executeOnPool(result, new CommandHandler(ctx, call, 1));
                                return;
                            case "feedDuplexFixture":
                                MainBridge.executeOnPool(result, new SpriteMethodHandler(call, 4));
                                return;
                            case "startMic": {
                                Integer sampleRateOverride = (Integer) call.argument("sampleRate");
                                // Capture defaults to 16000 Hz, unlike the 24000 Hz playback
                                // default.
                                int sampleRate = sampleRateOverride != null ? sampleRateOverride.intValue() : 16000;
                                Activity activityLookup = MainBridge.currentActivity();
                                ResultPoster poster = new ResultPoster(result, 0);
                                AudioClock micLock = SpriteAudio.micLock;
                                long generation;
                                // The mic generation is read under micLock before the permission
                                // check, which may wait for the user. MicrophonePermissionCallback gets that
                                // value along with the rate and poster.
                                synchronized (micLock) {
                                    generation = micLock.generation;
                                }
                                // Always asks with request true, so starting the mic may prompt;
                                // the reply comes through the poster inside the callback.
                                SpriteAudio.checkMicPermission(ctx, activityLookup, true,
                                        new MicrophonePermissionCallback(sampleRate, generation, poster));
                                return;
                            }
                            case "audioState": {
                                // Answered on the calling thread from SpriteAudio.statusSnapshot.
                                Map statusSnapshot = SpriteAudio.statusSnapshot();
                                result.success(statusSnapshot);
                                return;
                            }
                            default:
                                break;
                        }
                    }
                    result.notImplemented();
                } else {
                    // Covers both an undeclared service and an ears name without available; in
                    // either case no audio code runs.
                    result.error("unsupported", "Sprite's audio is not in this build", null);
                }
                return;
            }
        }
    }
}
