/*
 * Routes Flutter method-channel calls to native Android features. Each channel gets its own
 * MethodRouter, and handlerId picks the branch of onMethodCall that serves it: drawing calls,
 * Google sign-in, device unlock, quick PIN, speech, app update, authenticated file opening, the
 * files path, music controls, shared text, links and sharing, background notifications, or, for
 * any other id, secure storage. State the branches share lives on MainActivity. One-slot fields
 * such as pendingCallback, pendingSpeechResult, pendingInviteLink and pendingNotificationOpen
 * either hold a reply for later or hand a value over once. Calls that finish later (sign-in,
 * unlock, speech, file download) keep the MethodChannel.Result and answer it from another task
 * instead of returning a value at once.
 */
package app.bridge2;

import app.vault.WorkTask;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.biometric.BiometricPrompt;
import androidx.credentials.CredentialOption;
import androidx.credentials.GetCredentialRequest;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;

import com.ellarix.familyai.FamilyAiMusicService;
import com.ellarix.familyai.FamilyAiNotificationService;
import com.ellarix.familyai.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import common.ShareLists;
import tasks.SuspendTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * One MethodCallHandler type serves every channel, so the only thing that tells two instances
 * apart is handlerId. Each call is answered exactly once per branch, by success, error or
 * notImplemented, or later by the task or callback that took the result.
 */
public final class MethodRouter implements MethodChannel.MethodCallHandler {
    /**
     * Selects the branch in onMethodCall. Values 0 to 11 each name one feature, and any other
     * value, negative ones included, falls through to the secure-storage branch.
     */
    public final int handlerId;
    /**
     * Every branch takes its Context from this activity and reads or writes its pending fields.
     * Because those fields are one-slot, routers that share an activity also share them.
     */
    public final MainActivity activity;

    public MethodRouter(MainActivity activity, int handlerId) {
        this.handlerId = handlerId;
        this.activity = activity;
    }

    /**
     * Serves getInitialSharedText and acknowledgeSharedText. Both load and save the stored share
     * list while holding the ShareQueue.INSTANCE monitor, so a load and the save that follows it
     * cannot interleave with another caller.
     */
    private final void handleSharedText(MethodCall args, MethodChannel.Result result) {
        // The local handler taken from MainActivity.mainHandler is never read in this method.
        MainActivity activity = this.activity;
        Handler handler = MainActivity.mainHandler;
        // Dereferencing args makes a null call fail at once with a NullPointerException, before
        // any branch runs.
        args.getClass();
        String method = args.method;
        boolean isInitialRequest = Intrinsics.areEqual(method, "getInitialSharedText");
        if (isInitialRequest) {
            Map sharedText;
            synchronized (ShareQueue.INSTANCE) {
                Iterable entries = ShareQueue.load(activity);
                // The window is 172800000 ms, which is 48 × 3,600,000 ms. An entry created 1,000
                // ms ago passes; one created exactly 172,800,000 ms ago fails, because the test is
                // strict.
                long now = System.currentTimeMillis();
                ArrayList recentEntries = new ArrayList();
                for (Object entry : entries) {
                    // Only offer shares received within the last two days.
                    if (now - ((SharedItem) entry).createdAt < 172800000) {
                        recentEntries.add(entry);
                    }
                }
                sharedText = null;
                // The newest share is taken as the last entry in the order load returned them,
                // after filtering. If every entry is older than two days, latest stays null and
                // the Dart side receives null.
                SharedItem latest = recentEntries.isEmpty() ? null : (SharedItem) recentEntries.get(recentEntries.size() - 1);
                if (latest != null) {
                    sharedText = ShareQueue.toMap(latest);
                }
            }
            // The reply is sent after the monitor is released, so the Flutter call never runs
            // while ShareQueue is locked.
            result.success(sharedText);
            return;
        }
        if (Intrinsics.areEqual(method, "acknowledgeSharedText")) {
            ShareQueue queueLock = ShareQueue.INSTANCE;
            String id = (String) args.argument("id");
            // A missing id becomes the empty string, which is blank. The locked block then does
            // nothing and the call answers false.
            if (id == null) {
                id = "";
            }
            boolean acknowledged = false;
            synchronized (queueLock) {
                if (!StringsKt.isBlank(id)) {
                    // The id is added to ShareQueue.queue before the stored list is checked, so it
                    // is recorded even when no stored entry carries it.
                    ShareQueue.queue.add(id);
                    List entries = ShareQueue.load(activity);
                    List remaining = ShareLists.removeById(id, entries);
                    // A change in size is the only sign that removeById dropped something. The
                    // list is saved, and true returned, only when at least one entry went. An id
                    // that is not stored writes nothing and answers false.
                    if (remaining.size() != entries.size()) {
                        ShareQueue.save(activity, remaining);
                        acknowledged = true;
                    }
                }
            }
            result.success(Boolean.valueOf(acknowledged));
            return;
        }
        // Any method name other than the two above is reported as not implemented.
        result.notImplemented();
    }

    /**
     * Serves takeInitialLink and shareText. Neither touches persistent storage; the link comes
     * from the activity's pendingInviteLink field and sharing goes through the system chooser.
     */
    private final void handleLinkAndShare(MethodCall args, MethodChannel.Result result) {
        Handler handler = MainActivity.mainHandler;
        args.getClass();
        String method = args.method;
        boolean isTakeLink = Intrinsics.areEqual(method, "takeInitialLink");
        MainActivity activity = this.activity;
        if (isTakeLink) {
            // takeInitialLink hands the link over once: it is sent and the field cleared, so a
            // second call answers null until the activity stores a new link.
            String initialLink = activity.pendingInviteLink;
            result.success(initialLink);
            activity.pendingInviteLink = null;
            return;
        }
        if (Intrinsics.areEqual(method, "shareText")) {
            String text = (String) args.argument("text");
            if (text == null) {
                text = "";
            }
            String subject = (String) args.argument("subject");
            if (subject == null) {
                subject = "";
            }
            // Blank or missing text launches nothing and answers false. The subject is optional
            // and added only when it is not blank.
            boolean textBlank = StringsKt.isBlank(text);
            boolean shared = false;
            if (!textBlank) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                if (!StringsKt.isBlank(subject)) {
                    intent.putExtra("android.intent.extra.SUBJECT", subject);
                }
                try {
                    // The chooser is given no title. If no activity accepts it, the
                    // ActivityNotFoundException is swallowed and the reply is false instead of an
                    // error.
                    activity.startActivity(Intent.createChooser(intent, null));
                    shared = true;
                } catch (ActivityNotFoundException ignored) {
                }
            }
            result.success(Boolean.valueOf(shared));
            return;
        }
        result.notImplemented();
    }

    /**
     * Serves the background-notification calls. Every write to the
     * family_ai_background_notifications preferences here runs under
     * FamilyAiNotificationService.stateLock, and the owner fence stored there gates configure and
     * endOwner.
     */
    private final void handleNotifications(MethodCall args, MethodChannel.Result result) {
        MainActivity activity = this.activity;
        Handler handler = MainActivity.mainHandler;
        args.getClass();
        String method = args.method;
        if (method != null) {
            boolean complete = false;
            // Dispatch switches on method.hashCode() and confirms each case with equals, so a
            // different name that shares a hash falls out through break. A null method or any
            // unmatched name reaches notImplemented at the end.
            switch (method.hashCode()) {
                case -950745532:
                    if (method.equals("markShown")) {
                        Object lock = FamilyAiNotificationService.stateLock;
                        String sourceId = (String) args.argument("sourceId");
                        // A missing sourceId is passed as the empty string, while ownerFence is
                        // passed as given, possibly null. The reply is always true, whatever
                        // markShown did.
                        NotificationHelper.markShown(activity, sourceId == null ? "" : sourceId, (String) args.argument("ownerFence"));
                        Boolean marked = Boolean.TRUE;
                        result.success(marked);
                        return;
                    }
                    break;
                case -804429082:
                    if (method.equals("configure")) {
                        Boolean enabledArg = (Boolean) args.argument("enabled");
                        // A missing enabled flag means disabled, and a missing pollSeconds means
                        // 20. Every other missing text argument becomes the empty string.
                        boolean enabled = enabledArg != null ? enabledArg.booleanValue() : false;
                        Object lock = FamilyAiNotificationService.stateLock;
                        String serverUrl = (String) args.argument("serverUrl");
                        if (serverUrl == null) {
                            serverUrl = "";
                        }
                        String portalServerUrl = (String) args.argument("portalServerUrl");
                        if (portalServerUrl == null) {
                            portalServerUrl = "";
                        }
                        String nodeId = (String) args.argument("nodeId");
                        if (nodeId == null) {
                            nodeId = "";
                        }
                        String tokenArg = (String) args.argument("token");
                        String token = tokenArg != null ? tokenArg : "";
                        String userIdArg = (String) args.argument("userId");
                        String userId = userIdArg != null ? userIdArg : "";
                        String deviceId = (String) args.argument("deviceId");
                        if (deviceId == null) {
                            deviceId = "";
                        }
                        Integer pollSecondsArg = (Integer) args.argument("pollSeconds");
                        int pollSeconds = pollSecondsArg != null ? pollSecondsArg.intValue() : 20;
                        String ownerFence = (String) args.argument("ownerFence");
                        boolean configured;
                        // The stored fence is read and the settings written under the same
                        // stateLock monitor, so no other fenced write can land between the check
                        // and the write.
                        synchronized (FamilyAiNotificationService.stateLock) {
                            String storedFence = activity.getSharedPreferences("family_ai_background_notifications", 0).getString("owner_fence", "");
                            // Configuration is applied only when OwnerFence.sameOwner accepts the
                            // stored fence and the caller's fence. Otherwise nothing is written,
                            // the service is left as it is, and the reply is false.
                            if (!OwnerFence.sameOwner(storedFence == null ? "" : storedFence, ownerFence)) {
                                configured = false;
                            } else {
                                // A blank token leaves any token already in SecureVault.secondary
                                // untouched, so reconfiguring without a token keeps the old one.
                                if (!StringsKt.isBlank(token)) {
                                    SecureVault.secondary.writeValue(activity, "access_token", token);
                                }
                                // The token lives in secure storage; drop any plain copy.
                                activity.getSharedPreferences("family_ai_background_notifications", 0).edit().putBoolean("enabled", enabled).putString("server_url", serverUrl).putString("portal_server_url", portalServerUrl).putString("node_id", nodeId).putString("user_id", userId).putString("device_id", deviceId).putInt("poll_seconds", pollSeconds).remove("token").apply();
                                // The log records only whether a server URL and a token were
                                // given, never their values.
                                Log.i("FamilyAiNotify", "Configured background notifications enabled=" + enabled + " server=" + (true ^ StringsKt.isBlank(serverUrl)) + " token=" + (true ^ StringsKt.isBlank(token)));
                                // The service is started or stopped on every successful configure,
                                // so its running state follows the enabled flag just written.
                                if (enabled) {
                                    NotificationHelper.startNotificationService(activity);
                                } else {
                                    NotificationHelper.stopNotificationService(activity);
                                }
                                configured = true;
                            }
                        }
                        result.success(Boolean.valueOf(configured));
                        return;
                    }
                    break;
                case -372024179:
                    if (method.equals("openSettings")) {
                        try {
                            // The intent asks for this app's notification settings page, and the
                            // flag added lets it start outside the current task.
                            activity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName()).addFlags(268435456));
                            Boolean opened = Boolean.TRUE;
                            result.success(opened);
                            return;
                        } catch (ActivityNotFoundException ignored) {
                            Boolean notOpened = Boolean.FALSE;
                            result.success(notOpened);
                            return;
                        }
                    }
                    break;
                case 52242628:
                    if (method.equals("takeBackRead")) {
                        Object lock = FamilyAiNotificationService.stateLock;
                        List unreadIds = (List) args.argument("unreadIds");
                        // A missing unreadIds list becomes empty and a missing complete flag stays
                        // false. The Integer from withdrawReadNotifications, which may be null, is
                        // passed back unchanged.
                        if (unreadIds == null) {
                            unreadIds = CollectionsKt.emptyList();
                        }
                        Boolean completeArg = (Boolean) args.argument("complete");
                        if (completeArg != null) {
                            complete = completeArg.booleanValue();
                        }
                        Integer withdrawn = NotificationHelper.withdrawReadNotifications(activity, unreadIds, complete, (String) args.argument("ownerFence"));
                        result.success(withdrawn);
                        return;
                    }
                    break;
                case 129405591:
                    if (method.equals("hasShown")) {
                        Object lock = FamilyAiNotificationService.stateLock;
                        String sourceId = (String) args.argument("sourceId");
                        // The ownerFence argument goes through as given, possibly null, so
                        // wasShown can apply the fence check itself.
                        Boolean wasShown = NotificationHelper.wasShown(activity, sourceId == null ? "" : sourceId, (String) args.argument("ownerFence"));
                        result.success(wasShown);
                        return;
                    }
                    break;
                case 213008508:
                    if (method.equals("takeNotificationOpen")) {
                        // Like takeInitialLink, this hands over the pending notification tap once
                        // and then clears it.
                        Object notificationOpen = activity.pendingNotificationOpen;
                        result.success(notificationOpen);
                        activity.pendingNotificationOpen = null;
                        return;
                    }
                    break;
                case 1097501578:
                    if (method.equals("beginOwner")) {
                        Object lock = FamilyAiNotificationService.stateLock;
                        String owner = (String) args.argument("owner");
                        if (owner == null) {
                            owner = "";
                        }
                        String ownerFenceArg = (String) args.argument("ownerFence");
                        String ownerFence = ownerFenceArg != null ? ownerFenceArg : "";
                        boolean began;
                        synchronized (FamilyAiNotificationService.stateLock) {
                            // Both owner and fence must be non-blank. Otherwise nothing changes
                            // and the reply is false, so an empty fence can never be stored by
                            // this call.
                            if (!StringsKt.isBlank(owner) && !StringsKt.isBlank(ownerFence)) {
                                SharedPreferences sharedPreferences = activity.getSharedPreferences("family_ai_background_notifications", 0);
                                // A new owner always starts with notifications disabled and the
                                // service stopped, and must call configure with the matching fence
                                // to turn them back on.
                                SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean("enabled", false).putString("owner_fence", ownerFence).putString("owner_id", owner);
                                // A different owner must not inherit the shown notification ids.
                                if (!Intrinsics.areEqual(sharedPreferences.getString("owner_id", ""), owner)) {
                                    editor.remove("shown_ids");
                                }
                                // commit writes synchronously, so the new fence and the disabled
                                // flag are saved before the service is stopped and before the
                                // reply.
                                editor.commit();
                                NotificationHelper.stopNotificationService(activity);
                                began = true;
                            } else {
                                began = false;
                            }
                        }
                        result.success(Boolean.valueOf(began));
                        return;
                    }
                    break;
                case 1710869144:
                    if (method.equals("endOwner")) {
                        Object lock = FamilyAiNotificationService.stateLock;
                        String ownerFence = (String) args.argument("ownerFence");
                        if (ownerFence == null) {
                            ownerFence = "";
                        }
                        boolean ended;
                        synchronized (FamilyAiNotificationService.stateLock) {
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("family_ai_background_notifications", 0);
                            String storedFence = sharedPreferences.getString("owner_fence", "");
                            if (storedFence == null) {
                                storedFence = "";
                            }
                            // Only the current owner, as judged by OwnerFence.sameOwner, can end
                            // ownership. A stale fence answers false and leaves everything as it
                            // was.
                            if (!OwnerFence.sameOwner(storedFence, ownerFence)) {
                                ended = false;
                            } else {
                                // The stored fence gets "-ended" appended; for example "f1"
                                // becomes "f1-ended". Whether later calls that still carry "f1"
                                // match it depends on OwnerFence.sameOwner.
                                sharedPreferences.edit().putBoolean("enabled", false).putString("owner_fence", ownerFence + "-ended").commit();
                                NotificationHelper.stopNotificationService(activity);
                                ended = true;
                            }
                        }
                        result.success(Boolean.valueOf(ended));
                        return;
                    }
                    break;
            }
        }
        // Reached when the method name is null or matched no case, since every matched case
        // returns earlier.
        result.notImplemented();
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.handlerId) {
            case 0:
                // Drawing calls are handled entirely by MainActivity.handleSpriteCall.
                MainActivity.handleSpriteCall(this.activity, call, result);
                break;
            case 1: {
                MainActivity activity = this.activity;
                Handler handler = MainActivity.mainHandler;
                String nonce = "";
                call.getClass();
                if (Intrinsics.areEqual(call.method, "signInWithGoogle")) {
                    String serverClientId = (String) call.argument("serverClientId");
                    if (serverClientId == null) {
                        serverClientId = "";
                    }
                    String nonceArg = (String) call.argument("nonce");
                    if (nonceArg != null) {
                        nonce = nonceArg;
                    }
                    // Both serverClientId and nonce are required. A missing or blank one answers
                    // google_config at once and no credential request is made.
                    if (StringsKt.isBlank(serverClientId) || StringsKt.isBlank(nonce)) {
                        result.error("google_config", "Google sign-in is not configured.", null);
                    } else if (serverClientId.length() > 0) {
                        // The nonce goes into the sign-in option so the token that comes back can
                        // be tied to this request.
                        GetSignInWithGoogleOption signInOption = new GetSignInWithGoogleOption.Builder(serverClientId).setNonce(nonce).build();
                        ArrayList options = new ArrayList();
                        options.add(signInOption);
                        GetCredentialRequest credentialRequest = new GetCredentialRequest(CollectionsKt.toList(options));
                        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(activity);
                        // The request runs in a coroutine on the activity's lifecycle scope, which
                        // is cancelled when the activity is destroyed. SuspendTask receives the
                        // result and answers it later, so nothing is replied here.
                        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendTask(activity, credentialRequest, result, null, 12));
                    } else {
                        throw new IllegalArgumentException("serverClientId should not be empty");
                    }
                } else {
                    result.notImplemented();
                }
                break;
            }
            case 2: {
                MainActivity activity = this.activity;
                Handler handler = MainActivity.mainHandler;
                call.getClass();
                String method = call.method;
                if (Intrinsics.areEqual(method, "canAuthenticate")) {
                    // canAuthenticate is true exactly when the activity reports some authenticator
                    // flags. The same null test gates authenticate below.
                    result.success(Boolean.valueOf(activity.getAuthenticatorFlags() != null));
                } else if (Intrinsics.areEqual(method, "authenticate")) {
                    String reason = (String) call.argument("reason");
                    if (reason == null) {
                        reason = "Unlock Family AI";
                    }
                    // Only one unlock prompt may be open. A second authenticate while
                    // pendingCallback is set answers auth_busy without touching the held result.
                    if (activity.pendingCallback != null) {
                        result.error("auth_busy", "Device unlock is already open.", null);
                    } else {
                        Integer authenticatorFlags = activity.getAuthenticatorFlags();
                        if (authenticatorFlags == null) {
                            result.error("auth_unavailable", "This phone has no screen lock or fingerprint.", null);
                        } else {
                            // The result is parked in pendingCallback before the prompt is shown,
                            // so any call arriving while the prompt is open sees it as busy. The
                            // prompt's callback runs on the main executor.
                            activity.pendingCallback = result;
                            Executor mainExecutor = activity.getMainExecutor();
                            mainExecutor.getClass();
                            BiometricCallback biometricCallback = new BiometricCallback(activity);
                            BiometricPrompt biometricAuthRequest = new BiometricPrompt(activity, mainExecutor, biometricCallback);
                            BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
                            promptInfoBuilder.setTitle("Unlock Family AI");
                            // The caller's reason is cut to its first 120 characters; shorter text
                            // passes unchanged. A missing reason falls back to the default text.
                            promptInfoBuilder.setDescription(StringsKt.take(reason, 120));
                            // Older releases only support the device credential flag.
                            if (Build.VERSION.SDK_INT >= 30) {
                                promptInfoBuilder.setAllowedAuthenticators(authenticatorFlags);
                            } else {
                                promptInfoBuilder.setDeviceCredentialAllowed(true);
                            }
                            biometricAuthRequest.authenticate(promptInfoBuilder.build());
                        }
                    }
                } else {
                    result.notImplemented();
                }
                break;
            }
            case 3: {
                MainActivity activity = this.activity;
                Handler handler = MainActivity.mainHandler;
                call.getClass();
                // Any IllegalArgumentException from the PIN calls becomes an invalid_pin error
                // carrying its message. Any other exception is logged and reported as quick_pin
                // with a fixed message, so storage details never reach Dart.
                try {
                    String method = call.method;
                    if (method != null) {
                        switch (method) {
                            case "clearQuickPin": {
                                // Deletion holds the SecureVault.primary monitor, the same one
                                // hasQuickPin reads under, so the two cannot interleave.
                                synchronized (SecureVault.primary) {
                                    SecureVault.secondary.deleteValue(activity, "quick_pin_config_v1");
                                }
                                Boolean cleared = Boolean.TRUE;
                                result.success(cleared);
                                return;
                            }
                            case "verifyQuickPin": {
                                SecureVault quickPin = SecureVault.primary;
                                String pin = (String) call.argument("pin");
                                // A missing pin is checked as the empty string, and the Map from
                                // verifyQuickPin is returned to Dart unchanged.
                                Map verification = quickPin.verifyQuickPin(activity, pin == null ? "" : pin);
                                result.success(verification);
                                return;
                            }
                            case "setQuickPin": {
                                SecureVault quickPin = SecureVault.primary;
                                String pin = (String) call.argument("pin");
                                // The reply true is sent only if setQuickPin returns normally. An
                                // exception skips it and goes to the catches below.
                                quickPin.setQuickPin(activity, pin == null ? "" : pin);
                                Boolean stored = Boolean.TRUE;
                                result.success(stored);
                                return;
                            }
                            case "hasQuickPin": {
                                SecureVault quickPin = SecureVault.primary;
                                boolean hasPin;
                                synchronized (quickPin) {
                                    hasPin = SecureVault.loadQuickPinConfig(activity) != null;
                                }
                                result.success(Boolean.valueOf(hasPin));
                                return;
                            }
                            default:
                                break;
                        }
                    }
                    result.notImplemented();
                } catch (IllegalArgumentException e) {
                    String message = e.getMessage();
                    result.error("invalid_pin", message, null);
                } catch (Exception e) {
                    Log.e("FamilyAiQuickPin", "Quick PIN operation failed", e);
                    result.error("quick_pin", "Quick PIN storage failed.", null);
                }
                break;
            }
            case 4: {
                MainActivity activity = this.activity;
                Handler handler = MainActivity.mainHandler;
                call.getClass();
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "speak": {
                            String text = (String) call.argument("text");
                            // Text is trimmed first, so whitespace-only or missing text answers
                            // false and never reaches the engine.
                            String spokenText = StringsKt.trim((CharSequence) (text == null ? "" : text)).toString();
                            if (spokenText.length() == 0) {
                                Boolean spoken = Boolean.FALSE;
                                result.success(spoken);
                                return;
                            }
                            // Once the engine is ready, speakText takes over the result and
                            // answers it.
                            if (activity.speechReady) {
                                activity.speakText(result, spokenText);
                                return;
                            }
                            // Queue the text until the engine has finished initialising.
                            activity.pendingEvents.add(new Pair(spokenText, result));
                            // The engine is created only once. Later speak calls made before it is
                            // ready just join pendingEvents, and the listener is left to drain
                            // them. A configured ttsEnginePackage picks a specific engine; null
                            // uses the default.
                            if (activity.textToSpeech == null) {
                                String engine = activity.ttsEnginePackage;
                                TtsInitListener initListener = new TtsInitListener(0, activity, engine);
                                activity.textToSpeech = engine == null ? new TextToSpeech(activity, initListener) : new TextToSpeech(activity, initListener, engine);
                            }
                            // Returns without replying; the queued pair carries the result until
                            // the queued text is handled.
                            return;
                        }
                        case "listenOnce": {
                            String locale = (String) call.argument("locale");
                            if (locale == null) {
                                locale = "en-US";
                            }
                            // Only one recognition may be pending. A second listenOnce answers
                            // busy while the first result is held.
                            if (activity.pendingSpeechResult != null) {
                                result.error("busy", "Speech recognition is already listening.", null);
                                return;
                            }
                            // The result is claimed before any recognizer is tried. listenResult
                            // keeps a local reference for the failure reply after the field is
                            // cleared.
                            MethodChannel.Result listenResult = activity.pendingSpeechResult = result;
                            // A null package lets the system pick any recognizer.
                            for (String packageName : (List<String>) CollectionsKt.listOf(new String[]{"com.google.android.googlequicksearchbox", "com.google.android.tts", null})) {
                                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                                intent.putExtra("android.speech.extra.LANGUAGE", locale);
                                intent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", locale);
                                intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
                                intent.putExtra("android.speech.extra.PARTIAL_RESULTS", false);
                                intent.putExtra("calling_package", activity.getPackageName());
                                intent.putExtra("android.speech.extra.PROMPT", "Speak to Family AI");
                                if (packageName != null) {
                                    intent.setPackage(packageName);
                                }
                                try {
                                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                        Log.i("FamilyAiVoice", "Starting recognizer activity package=" + packageName);
                                        // Returns with pendingSpeechResult still set, so the call
                                        // stays open until something answers that field.
                                        activity.startActivityForResult(intent, activity.SPEECH_REQUEST_CODE);
                                        return;
                                    }
                                } catch (ActivityNotFoundException ignored) {
                                }
                            }
                            // No candidate resolved, so the slot is freed before the error.
                            // Otherwise every later listenOnce would answer busy.
                            activity.pendingSpeechResult = null;
                            listenResult.error("unavailable", "No usable speech recognizer activity is installed.", null);
                            return;
                        }
                        case "stopSpeaking": {
                            TextToSpeech textToSpeech = activity.textToSpeech;
                            if (textToSpeech != null) {
                                // Stopping is a no-op when no engine was ever created, and the
                                // reply is true either way.
                                textToSpeech.stop();
                            }
                            Boolean stopped = Boolean.TRUE;
                            result.success(stopped);
                            return;
                        }
                        case "stopListening": {
                            // Clears the slot without answering the held result, and any later
                            // answer then has no pending result to reach.
                            activity.pendingSpeechResult = null;
                            Boolean stopped = Boolean.TRUE;
                            result.success(stopped);
                            return;
                        }
                        default:
                            break;
                    }
                }
                result.notImplemented();
                break;
            }
            case 5:
                // Update calls are handled entirely by MainActivity.handleUpdateCall.
                MainActivity.handleUpdateCall(this.activity, call, result);
                break;
            case 6: {
                MainActivity activity = this.activity;
                Handler handler = MainActivity.mainHandler;
                call.getClass();
                if (Intrinsics.areEqual(call.method, "openAuthenticatedUrl")) {
                    // A missing url becomes the empty string, which the URL parse below rejects as
                    // bad_url. filename, mimeType and headers have working defaults.
                    String urlText = (String) call.argument("url");
                    if (urlText == null) {
                        urlText = "";
                    }
                    String filename = (String) call.argument("filename");
                    if (filename == null) {
                        filename = "family-ai-file";
                    }
                    String mimeTypeArg = (String) call.argument("mimeType");
                    String mimeType = mimeTypeArg == null ? "application/octet-stream" : mimeTypeArg;
                    Map headers = (Map) call.argument("headers");
                    if (headers == null) {
                        headers = MapsKt.emptyMap();
                    }
                    URL url;
                    try {
                        // Any parse failure, not only MalformedURLException, is reported as
                        // bad_url.
                        url = new URL(urlText);
                    } catch (Exception e) {
                        result.error("bad_url", "The file URL is invalid.", null);
                        return;
                    }
                    if (Intrinsics.areEqual(url.getProtocol(), "https") || Intrinsics.areEqual(url.getProtocol(), "http")) {
                        WorkTask workTask = new WorkTask(activity, filename, url, headers, result, mimeType, 2);
                        // The download runs on a new, non-daemon thread with default name and
                        // priority. WorkTask owns the result and answers it when done.
                        ThreadsKt.thread(true, false, null, null, -1, workTask);
                    } else {
                        result.error("bad_url", "Only HTTP or HTTPS files can be opened.", null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            }
            case 7: {
                MainActivity activity = this.activity;
                Handler handler = MainActivity.mainHandler;
                call.getClass();
                if (Intrinsics.areEqual(call.method, "applicationFilesPath")) {
                    // The path is read fresh from getFilesDir on every call.
                    String absolutePath = activity.getFilesDir().getAbsolutePath();
                    result.success(absolutePath);
                } else {
                    result.notImplemented();
                }
                break;
            }
            case 8: {
                MainActivity activity = this.activity;
                Handler handler = MainActivity.mainHandler;
                call.getClass();
                String method = call.method;
                if (Intrinsics.areEqual(method, "update")) {
                    boolean serviceRunning = FamilyAiMusicService.running;
                    Object arguments = call.arguments;
                    // Arguments that are not a map skip the service update, yet the call still
                    // answers true.
                    Map state = arguments instanceof Map ? (Map) arguments : null;
                    if (state != null) {
                        Intent action = new Intent(activity, (Class<?>) FamilyAiMusicService.class).setAction("com.ellarix.familyai.music.UPDATE");
                        // Text fields fall back to "". For example, a null title sends "" and a
                        // numeric artist is sent as its toString text.
                        Object title = state.get("title");
                        String titleText = title != null ? title.toString() : null;
                        Intent withTitle = action.putExtra("title", titleText == null ? "" : titleText);
                        Object artist = state.get("artist");
                        String artistText = artist != null ? artist.toString() : null;
                        Intent withArtist = withTitle.putExtra("artist", artistText == null ? "" : artistText);
                        Object album = state.get("album");
                        String albumText = album != null ? album.toString() : null;
                        Intent withAlbum = withArtist.putExtra("album", albumText != null ? albumText : "");
                        Object duration = state.get("duration");
                        // Only real numbers count. A duration of 215000 sent as an int becomes
                        // 215000L, while "215000" sent as a string becomes 0L.
                        Number durationNumber = duration instanceof Number ? (Number) duration : null;
                        Intent withDuration = withAlbum.putExtra("duration", durationNumber != null ? durationNumber.longValue() : 0L);
                        Object position = state.get("position");
                        Number positionNumber = position instanceof Number ? (Number) position : null;
                        Intent withPosition = withDuration.putExtra("position", positionNumber != null ? positionNumber.longValue() : 0L);
                        Object playing = state.get("playing");
                        // Flags must be real booleans; anything else, including a missing key,
                        // sends false.
                        Boolean playingFlag = playing instanceof Boolean ? (Boolean) playing : null;
                        Intent withPlaying = withPosition.putExtra("playing", playingFlag != null ? playingFlag.booleanValue() : false);
                        Object canPrevious = state.get("canPrevious");
                        Boolean canPreviousFlag = canPrevious instanceof Boolean ? (Boolean) canPrevious : null;
                        Intent withCanPrevious = withPlaying.putExtra("canPrevious", canPreviousFlag != null ? canPreviousFlag.booleanValue() : false);
                        Object canNext = state.get("canNext");
                        Boolean canNextFlag = canNext instanceof Boolean ? (Boolean) canNext : null;
                        Intent updateIntent = withCanPrevious.putExtra("canNext", canNextFlag != null ? canNextFlag.booleanValue() : false);
                        // A service that is not running is started as a foreground service; a
                        // running one just receives the update through startService.
                        if (FamilyAiMusicService.running) {
                            activity.startService(updateIntent);
                        } else {
                            activity.startForegroundService(updateIntent);
                        }
                    }
                    Boolean updated = Boolean.TRUE;
                    result.success(updated);
                } else if (Intrinsics.areEqual(method, "stop")) {
                    boolean serviceRunning = FamilyAiMusicService.running;
                    // Stopping does not depend on the running flag. stopService is called even
                    // when nothing is running, and the reply is always true.
                    activity.stopService(new Intent(activity, (Class<?>) FamilyAiMusicService.class));
                    Boolean stopped = Boolean.TRUE;
                    result.success(stopped);
                } else {
                    result.notImplemented();
                }
                break;
            }
            case 9:
                // Shared-text calls go to handleSharedText, which takes the ShareQueue lock
                // itself.
                handleSharedText(call, result);
                break;
            case 10:
                handleLinkAndShare(call, result);
                break;
            case 11:
                // Notification calls go to handleNotifications, which applies the owner fence.
                handleNotifications(call, result);
                break;
            // Secure storage for every handlerId without a case above. All of its operations go
            // through SecureVault.secondary.
            default: {
                MainActivity activity = this.activity;
                Handler handler = MainActivity.mainHandler;
                SecureVault secureVault = SecureVault.secondary;
                call.getClass();
                try {
                    String method = call.method;
                    if (method != null) {
                        switch (method) {
                            case "delete": {
                                String key = (String) call.argument("key");
                                if (key == null) {
                                    key = "";
                                }
                                // Blank or missing keys are rejected with invalid_key before the
                                // vault is touched. read, write, delete and compareAndSet all
                                // apply the same rule.
                                if (StringsKt.isBlank(key)) {
                                    result.error("invalid_key", "Secure storage key is required.", null);
                                } else {
                                    secureVault.deleteValue(activity, key);
                                    Boolean deleted = Boolean.TRUE;
                                    result.success(deleted);
                                }
                                break;
                            }
                            case "compareAndSet": {
                                String key = (String) call.argument("key");
                                if (key == null) {
                                    key = "";
                                }
                                if (StringsKt.isBlank(key)) {
                                    result.error("invalid_key", "Secure storage key is required.", null);
                                } else {
                                    // expected and value are passed as given, possibly null.
                                    // Whatever verifyValue returns goes straight back as the
                                    // reply.
                                    result.success(secureVault.verifyValue(activity, key, (String) call.argument("expected"), (String) call.argument("value")));
                                }
                                break;
                            }
                            case "hasSnapshot": {
                                String profileId = (String) call.argument("profileId");
                                if (profileId == null) {
                                    profileId = "";
                                }
                                // A blank profile answers false without touching the disk.
                                // Otherwise the snapshot file must exist and be a regular file; a
                                // directory at that path answers false.
                                result.success(Boolean.valueOf((StringsKt.isBlank(profileId) ^ true) && SecureVault.snapshotFile(activity, profileId).isFile()));
                                break;
                            }
                            case "readSnapshot": {
                                String profileId = (String) call.argument("profileId");
                                if (profileId == null) {
                                    profileId = "";
                                }
                                if (StringsKt.isBlank(profileId)) {
                                    result.error("invalid_profile", "Offline profile is required.", null);
                                } else {
                                    // The snapshot content comes from readSnapshot and is returned
                                    // unchanged.
                                    result.success(secureVault.readSnapshot(activity, profileId));
                                }
                                break;
                            }
                            case "writeSnapshot": {
                                String profileId = (String) call.argument("profileId");
                                if (profileId == null) {
                                    profileId = "";
                                }
                                if (StringsKt.isBlank(profileId)) {
                                    result.error("invalid_profile", "Offline profile is required.", null);
                                } else {
                                    String json = (String) call.argument("json");
                                    if (json == null) {
                                        // A missing json argument is written as an empty snapshot
                                        // rather than rejected.
                                        json = "";
                                    }
                                    secureVault.writeSnapshot(activity, profileId, json);
                                    Boolean written = Boolean.TRUE;
                                    result.success(written);
                                }
                                break;
                            }
                            case "deleteSnapshot": {
                                String profileId = (String) call.argument("profileId");
                                if (profileId == null) {
                                    profileId = "";
                                }
                                // A blank profile deletes nothing. The file is deleted under the
                                // secureVault monitor, and the result of delete is ignored, so the
                                // reply is true even when no file existed.
                                if (!StringsKt.isBlank(profileId)) {
                                    synchronized (secureVault) {
                                        SecureVault.snapshotFile(activity, profileId).delete();
                                    }
                                }
                                Boolean deleted = Boolean.TRUE;
                                result.success(deleted);
                                break;
                            }
                            case "read": {
                                String key = (String) call.argument("key");
                                if (key == null) {
                                    key = "";
                                }
                                if (StringsKt.isBlank(key)) {
                                    result.error("invalid_key", "Secure storage key is required.", null);
                                } else {
                                    // Whatever readValue returns for the key, possibly null, is
                                    // sent back unchanged.
                                    result.success(secureVault.readValue(activity, key));
                                }
                                break;
                            }
                            case "write": {
                                String key = (String) call.argument("key");
                                if (key == null) {
                                    key = "";
                                }
                                if (StringsKt.isBlank(key)) {
                                    result.error("invalid_key", "Secure storage key is required.", null);
                                } else {
                                    String value = (String) call.argument("value");
                                    if (value == null) {
                                        value = "";
                                    }
                                    // A missing value is stored as the empty string, not treated
                                    // as a delete.
                                    secureVault.writeValue(activity, key, value);
                                    Boolean written = Boolean.TRUE;
                                    result.success(written);
                                }
                                break;
                            }
                            default:
                                result.notImplemented();
                                break;
                        }
                    } else {
                        result.notImplemented();
                    }
                } catch (SecureStorageException e) {
                    Log.e("FamilyAiSecure", "Secure storage operation failed", e);
                    result.error("secure_store", e.getMessage(), null);
                } catch (Exception e) {
                    Log.e("FamilyAiSecure", "Unexpected secure storage failure", e);
                    result.error("secure_store", "Secure storage operation failed.", null);
                }
                break;
            }
        }
    }
}
