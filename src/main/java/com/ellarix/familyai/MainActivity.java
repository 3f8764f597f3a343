/*
 * Hosts the Flutter UI in a fragment and registers the app's method and event channels on each
 * engine it configures, sending Dart calls to static handlers, MethodRouter instances and helper
 * objects. It also runs a self-update path: an HTTPS APK is downloaded on a worker thread and
 * checked against a size limit, an expected size, a SHA-256 and a package name. It is then
 * committed through a PackageInstaller session, whose status returns as an intent carrying a
 * stored nonce. A separate path decides whether the engine is kept in FlutterEngineCache under one
 * shared id, using keptEngine, saved state and the static keptEngineHolder. Lifecycle callbacks
 * publish foreground state to shared preferences and MainBridge, resume parked vault, speech and
 * update work, and on destroy release this instance's hooks and decide whether runs keep going.
 */
package com.ellarix.familyai;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.Rational;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.bridge2.DownloadTask;
import app.bridge2.EngineChoice;
import app.bridge2.EngineKeepAction;
import app.bridge2.FailureNotifier;
import app.bridge2.KeepResult;
import app.bridge2.MethodRouter;
import app.bridge2.NetworkMonitor;
import app.bridge2.NotificationHelper;
import app.bridge2.PendingUpdate;
import app.bridge2.PreferenceListener;
import app.bridge2.SecureVault;
import app.bridge2.SessionTask;
import app.bridge2.ShareQueue;
import app.bridge2.SharedItem;

import app.runtime.BrowserGuard;
import app.runtime.CheckerListener;
import app.runtime.ConversionJob;
import app.runtime.DerivativeTask;
import app.runtime.CopyJob;
import app.runtime.VaultStore;
import app.runtime.EventSink;
import app.runtime.FileHashCache;
import app.runtime.InstanceRegistry;
import app.runtime.MainBridge;
import app.runtime.ActiveRunTracker;
import app.runtime.RuntimeIdentity;
import app.runtime.ServiceTask;
import app.runtime.SpriteChannelHandler;
import app.runtime.SpriteCheckController;
import app.runtime.PreviewRestrictionHandler;
import app.runtime.SpriteRuntime2;
import app.runtime.StopMode;
import app.runtime.VersionListener;

import app.vault.DocumentPicker;
import app.vault.MultiFunction;
import app.vault.ExecutionRequest;
import app.vault.StartupTask;
import app.vault.TaskCallback;
import app.vault.ValueConverter;
import app.vault.VaultContinuation;
import app.vault.SessionHost;
import app.vault.SyncSession;

import androidx.biometric.BiometricManager;

import callbacks.ResultCallback;

import collections.Closeables;

import com.ellarix.familyai.sprite.SpriteCallService;
import com.ellarix.familyai.sprite.SpriteRuntimeService;

import common.MusicControls;
import common.ShareLists;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import camera.pigeon.PigeonDispatcher;

import app.imaging.StatusSupplier;
import engine.SpriteSession;

import handlers.ModelChannelHandler;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import app.webview.SecureMethodHandler;

import kotlin.Pair;

import io.flutter.plugins.GeneratedPluginRegistrant;

import app.sprite.ModelStore;

import startup.InitTask;

import tasks.RunnableTask;


import app.runtime.CopyTracker;

import util.RangeUtils;

/**
 * Hosts the Flutter UI and wires up the app's platform channels.
 */
public final class MainActivity extends FlutterFragmentActivity {

    /**
     * Shared by the install path: per-session nonces are stored under KEY_SESSION_PREFIX plus the
     * session id, next to the update-started-at and update-expected-version keys that
     * installDownloadedApk writes and handleInstallStatus clears on failure.
     */
    private static final String PREFERENCES = "family_ai_updater";
    private static final String KEY_SESSION_PREFIX = "session-";
    /**
     * 250 MiB, which is 262,144,000 bytes. downloadUpdate checks it against the Content-Length
     * header and again against the running byte count, so a response with no length header is
     * still cut off.
     */
    private static final long MAX_UPDATE_BYTES = 250L * 1024L * 1024L;
    /**
     * Exactly 64 hex characters in either case. It is checked before any download starts, so a
     * missing or malformed checksum fails at once with bad_hash.
     */
    private static final Pattern SHA256_PATTERN = Pattern.compile("^[a-fA-F0-9]{64}$");
    private static final String SPRITE_VAULT_CHANNEL = "family_ai/sprite_vault";
    private static final String SPRITE_BROWSER_CHANNEL = "family_ai/sprite_browser";
    private static final String SPRITE_CODE_CHECK_CHANNEL = "family_ai/sprite_code_check";
    private static final String SPRITE_PREVIEW_CHANNEL = "family_ai/sprite_preview";
    private static final String E2E_CHANNEL = "family_ai/e2e";
    private static final String PLATFORM_KEYS_CHANNEL = "family_ai/platform_keys";
    private static final String SPRITE_RUNTIME_CHANNEL = "sprite/runtime";
    private static final String SPRITE_DERIVATIVES_CHANNEL = "sprite/model_derivatives";
    private static final String SPRITE_RUNTIME_EVENTS_CHANNEL = "sprite/runtime_events";
    /**
     * The single FlutterEngineCache key for the kept engine. getCachedEngineId returns it and
     * applyEngineKeep writes it into the fragment arguments, so at most one engine is cached under
     * it at a time.
     */
    private static final String SPRITE_VAULT_ID = "sprite_main";
    /**
     * Action and extras of the PendingIntent that the package installer fires back at this
     * activity. The nonce extra lets handleInstallStatus ignore any status intent whose nonce it
     * did not store.
     */
    private static final String ACTION_INSTALL_STATUS =
        "com.ellarix.familyai.action.INSTALL_STATUS";
    private static final String EXTRA_INSTALL_SESSION_ID =
        "com.ellarix.familyai.extra.INSTALL_SESSION_ID";
    private static final String EXTRA_INSTALL_NONCE =
        "com.ellarix.familyai.extra.INSTALL_NONCE";
    /**
     * Static, so code that has no activity reference can still post to the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static kept-engine state shared by every instance of this activity. attachedActivity is held
     * through a WeakReference so a destroyed screen is not retained, and each change to keepActive
     * or attachedActivity is followed by sync().
     */
    public static final SpriteSession keptEngineHolder = new SpriteSession(
        new SecureVault(), new ValueConverter(25), new ValueConverter(26),
        new StartupTask(17), new ValueConverter(27),
        new ValueConverter(28)
    );

    public MethodChannel spriteVaultChannel;
    public boolean restoredFromState;
    /**
     * Tri-state: null means not yet decided. getCachedEngineId fills it from the preference,
     * onCreate fills it from saved state, and applyEngineKeep does nothing while it is null.
     */
    public Boolean keptEngine;
    /**
     * An update request parked while the user is sent to grant the install-unknown-apps
     * permission. onResume retries it; onDestroy or a newer request fails its result instead.
     */
    public PendingUpdate pendingUpdate;
    /**
     * Result of the voice call waiting for the recognizer activity; onActivityResult answers it
     * and clears it.
     */
    public MethodChannel.Result pendingSpeechResult;
    public TextToSpeech textToSpeech;
    public boolean speechReady;
    public MethodChannel sharedTextChannel;
    public MethodChannel inviteLinkChannel;
    public String pendingInviteLink;
    public MethodChannel notificationChannel;
    public Object pendingNotificationOpen;
    public MethodChannel musicControlsChannel;
    public MethodChannel screenChannel;
    /**
     * Remembered so that onDestroy clears RangeUtils.screenCallback only while it still holds this
     * instance's callback.
     */
    private TaskCallback ownScreenCallback;
    /**
     * Set from the pip call's ready flag and read by buildPipParams and onUserLeaveHint.
     */
    public boolean autoEnterPip;
    public MultiFunction musicControlsHandler;
    public MethodChannel.Result pendingCallback;
    public SessionHost vaultHost;
    public final String VOICE_CHANNEL = "family_ai/voice";
    public final String UPDATER_CHANNEL = "family_ai/updater";
    public final String SHARE_INTENT_CHANNEL = "family_ai/share_intent";
    public final String INVITE_LINK_CHANNEL = "family_ai/invite_link";
    public final String BACKGROUND_NOTIFICATIONS_CHANNEL =
        "family_ai/background_notifications";
    public final String SECURE_OFFLINE_CHANNEL =
        "family_ai/secure_offline";
    public final String OFFLINE_MUSIC_CHANNEL = "family_ai/offline_music";
    public final String MUSIC_CONTROLS_CHANNEL = "family_ai/music_controls";
    public final String FILES_CHANNEL = "family_ai/files";
    public final String OAUTH_CHANNEL = "family_ai/oauth";
    public final String DEVICE_AUTH_CHANNEL = "family_ai/device_auth";
    public final String QUICK_PIN_CHANNEL = "family_ai/quick_pin";
    public final String NETWORK_CHANNEL = "family_ai/network";
    public final String SCREEN_CHANNEL = "family_ai/screen";
    /**
     * Both codes are matched in onActivityResult. Results for INSTALL_REQUEST_CODE are dropped
     * there, because onResume re-checks the install permission instead.
     */
    public final int SPEECH_REQUEST_CODE = 41017;
    public final int INSTALL_REQUEST_CODE = 41018;
    public String ttsEnginePackage = "com.google.android.tts";
    public final ArrayList<Pair<String, MethodChannel.Result>> pendingEvents = new ArrayList<>();
    /**
     * Starts at 16:9 and is replaced by the pip call with the clamped ratio of the size it is
     * given.
     */
    public Rational aspectRatio = new Rational(16, 9);
    /**
     * Each listener that onCreate registers is stored with its preferences, so onDestroy can
     * unregister exactly those pairs and then clear the list.
     */
    public final ArrayList<Pair<SharedPreferences,
            SharedPreferences.OnSharedPreferenceChangeListener>>
        preferenceListeners = new ArrayList<>();

    /**
     * Handles three calls: playback updates the playback notification, pip stores readiness and
     * the aspect ratio, and keepOn toggles FLAG_KEEP_SCREEN_ON. Each handled case answers once and
     * returns before the fall-through, so only a null method or an unknown name reaches
     * notImplemented.
     */
    public static void handleSpriteCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "playback": {
                    try {
                        // Comparing with Boolean.TRUE treats a missing or non-boolean argument as
                        // false, where unboxing would throw.
                        Boolean yes = Boolean.TRUE;
                        boolean active = yes.equals(call.argument("active"));
                        boolean playing = yes.equals(call.argument("playing"));
                        boolean pending = yes.equals(call.argument("pending"));
                        String title = call.argument("title");
                        // A null title becomes "". Any failure while updating the notification is
                        // logged and answered with success(false), so the caller gets false
                        // instead of a channel error.
                        Closeables.updatePlaybackNotification(activity, active, playing, pending,
                            title == null ? "" : title, yes.equals(call.argument("canPrevious")),
                            yes.equals(call.argument("canNext")));
                        result.success(yes);
                        return;
                    } catch (Exception e) {
                        Log.w("SpriteWatch", "Watch playback notification unavailable", e);
                        result.success(Boolean.FALSE);
                        return;
                    }
                }
                case "pip": {
                    boolean loaded = Boolean.TRUE.equals(call.argument("ready"));
                    Integer rawWidth = call.argument("width");
                    // A missing width or height falls back to 16 or 9, which gives the 16:9
                    // default.
                    int width = rawWidth != null ? rawWidth : 16;
                    Integer rawHeight = call.argument("height");
                    int height = rawHeight != null ? rawHeight : 9;
                    activity.autoEnterPip = loaded;
                    // Math.max(1, height) avoids dividing by zero when height is zero or negative.
                    // Example: 1920 by 1080 gives 1.777…, which lies inside the bounds and is
                    // kept. 100 by 1000 gives 0.1, which is raised to the lower bound 0.4194….
                    double ratio = RangesKt.coerceIn((double) width / Math.max(1, height),
                        0.41941004184100417, 2.3890000000000002);
                    // The ratio is kept to three decimals by truncation: 1.777… becomes
                    // Rational(1777, 1000), and the lower bound becomes Rational(419, 1000).
                    activity.aspectRatio = new Rational((int) (ratio * 1000), 1000);
                    // The params are applied only on Android O or later and only on devices with
                    // the picture-in-picture feature. A refusal is logged, and the call still
                    // answers true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && activity.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                        try {
                            activity.setPictureInPictureParams(activity.buildPipParams());
                        } catch (Exception e) {
                            Log.w("SpriteWatch", "picture-in-picture params refused", e);
                        }
                    }
                    result.success(Boolean.TRUE);
                    return;
                }
                case "keepOn": {
                    if (Boolean.TRUE.equals(call.argument("on"))) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    result.success(Boolean.TRUE);
                    return;
                }
                default:
                    break;
            }
        }
        // Reached only for a null method or a name that no case handles.
        result.notImplemented();
    }

    /**
     * Answers versionInfo with the version code, version name and package name. Answers
     * installApkFromUrl by checking, in order, the package, the URL parse, the https scheme, the
     * hash and a blank URL. It then starts a download thread or parks the request behind the
     * permission screen. A NameNotFoundException from getPackageInfo is rethrown unchecked.
     */
    public static void handleUpdateCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        try {
            String method = call.method;
            if ("versionInfo".equals(method)) {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // getLongVersionCode exists from API 28; older devices use the int versionCode. A
                // null versionName is sent as "".
                long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? info.getLongVersionCode() : info.versionCode;
                result.success(MapsKt.mapOf(
                        new Pair<String, Object>("versionCode", code),
                        new Pair<String, Object>("versionName",
                                info.versionName == null ? "" : info.versionName),
                        new Pair<String, Object>("packageName", activity.getPackageName())));
                return;
            }
            if ("installApkFromUrl".equals(method)) {
                String rawUrl = call.argument("url");
                // A missing url or sha256 becomes "", so it fails the checks below as an error
                // result rather than a NullPointerException. A missing byteSize becomes 0, which
                // turns off the size comparison in downloadUpdate.
                String urlText = rawUrl == null ? "" : rawUrl;
                String rawHash = call.argument("sha256");
                String expectedHash = rawHash == null ? "" : rawHash;
                Number sizeNumber = call.argument("byteSize");
                long expectedSize = sizeNumber == null ? 0 : sizeNumber.longValue();
                String expectedPackage = call.argument("expectedPackage");
                // A null expectedPackage skips this check and also the archive package check in
                // downloadUpdate.
                if (expectedPackage != null && !expectedPackage.equals(activity.getPackageName())) {
                    result.error("wrong_package", "This update belongs to a different app.", null);
                    return;
                }
                URL url;
                try {
                    url = new URL(urlText);
                } catch (Exception ignored) {
                    result.error("bad_url", "Update URL is invalid.", null);
                    return;
                }
                // Only https is accepted, so an http URL or another scheme fails here before any
                // connection is opened.
                if (!"https".equals(url.getProtocol())) {
                    result.error("bad_url", "App updates require HTTPS.", null);
                    return;
                }
                if (!SHA256_PATTERN.matcher(expectedHash).matches()) {
                    result.error("bad_hash", "The update checksum is missing or invalid.", null);
                    return;
                }
                if (StringsKt.isBlank(urlText)) {
                    result.error("bad_url", "Update URL is empty.", null);
                    return;
                }
                // On O and later without the install permission, the request is stored and the
                // settings screen opened. Any request parked earlier is failed first with
                // install_superseded, so only one parked result is ever pending. onResume later
                // resumes the stored request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !activity.getPackageManager().canRequestPackageInstalls()) {
                    PendingUpdate superseded = activity.pendingUpdate;
                    if (superseded != null) superseded.result.error("install_superseded",
                        "A newer update request replaced this one.", null);
                    activity.pendingUpdate = new PendingUpdate(url, expectedHash, expectedSize, expectedPackage, result);
                    try {
                        Intent permission = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(permission, activity.INSTALL_REQUEST_CODE);
                    } catch (ActivityNotFoundException e) {
                        activity.pendingUpdate = null;
                        result.error("install_permission", NotificationHelper.getAppLabel(activity) + " can't install updates until you allow it under Install unknown apps.", null);
                    }
                    return;
                }
                // The request is handed to a DownloadTask on a new thread. The first two arguments
                // start the thread at once and make it non-daemon, so the work runs off the UI
                // thread.
                DownloadTask task = new DownloadTask(activity, url, expectedSize, expectedHash, expectedPackage, result); ThreadsKt.thread(true, false, null, null, -1, task);
                return;
            }
            result.notImplemented();
        } catch (PackageManager.NameNotFoundException e) {
            // rethrow throws the checked exception unchanged while the compiler sees an unchecked
            // return; nothing after it runs.
            throw rethrow(e);
        }
    }

    /**
     * Runs on a worker thread. It downloads into cache/updates/family-ai-update.apk, hashes the
     * bytes as they are written, validates the file and then installs it. Every exception from any
     * step, the install included, is logged and handed to FailureNotifier on the UI thread. A
     * success is posted through RunnableTask, so the result is answered once either way.
     */
    public static void downloadUpdate(final MainActivity activity, final URL source, final long expectedSize,
                                      final String expectedHash, final String expectedPackage,
                                      final MethodChannel.Result result) {
        Exception failure;
        try {
            File directory = new File(activity.getCacheDir(), "updates");
            directory.mkdirs();
            File apk = new File(directory, "family-ai-update.apk");
            // A file left from an earlier attempt is deleted, so it cannot pass the existence and
            // length check further down.
            if (apk.exists()) apk.delete();
            URLConnection opened = source.openConnection();
            HttpURLConnection connection = (HttpURLConnection) opened;
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(120_000);
            // Redirects are not followed: a 3xx response falls into the non-2xx branch below and
            // fails. The download therefore stays on the URL that passed the https check.
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                connection.disconnect();
                throw new IllegalStateException("The update server returned HTTP " + status + ".");
            }
            // getContentLengthLong returns -1 when the length is unknown, and -1 passes this
            // check; the read loop enforces the limit in that case.
            if (connection.getContentLengthLong() > MAX_UPDATE_BYTES) {
                connection.disconnect();
                throw new IllegalStateException("The update is too large.");
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long actualSize = 0;
            // The running total is checked before each chunk is written, so the chunk that crosses
            // MAX_UPDATE_BYTES is never written and the file never exceeds the limit.
            try (InputStream input = connection.getInputStream(); FileOutputStream output = new FileOutputStream(apk)) {
                byte[] buffer = new byte[64 * 1024]; int read;
                while ((read = input.read(buffer)) >= 0) {
                    actualSize += read;
                    if (actualSize > MAX_UPDATE_BYTES) throw new IllegalStateException("The update is too large.");
                    digest.update(buffer, 0, read);
                    output.write(buffer, 0, read);
                }
            }
            connection.disconnect();
            if (!apk.isFile() || apk.length() <= 0) throw new IllegalStateException("Downloaded APK is empty.");
            // An expectedSize of 0 or less turns this comparison off. A mismatched file is deleted
            // before the exception is thrown.
            if (expectedSize > 0 && actualSize != expectedSize) {
                apk.delete();
                throw new IllegalStateException("The update size did not match its manifest.");
            }
            // The digest covers every byte streamed to disk. The bytes are joined through the
            // converter with empty separators and compared case-insensitively, because
            // SHA256_PATTERN accepts either case.
            String actualHash = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new ValueConverter(29));
            if (!actualHash.equalsIgnoreCase(expectedHash)) {
                apk.delete();
                throw new IllegalStateException("The update checksum did not match.");
            }
            // getPackageArchiveInfo parses the downloaded file. If it returns null while
            // expectedPackage is set, null does not equal the expected name and the update is
            // rejected. With no expected package, a null archive gives an expected version code of
            // 0.
            PackageInfo archive = activity.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
            if (expectedPackage != null && !java.util.Objects.equals(archive != null ? archive.packageName : null, expectedPackage)) {
                apk.delete();
                throw new IllegalStateException("The downloaded update belongs to a different app.");
            }
            activity.installDownloadedApk(apk, archive == null ? 0 :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? archive.getLongVersionCode() : archive.versionCode);
            // The outcome is posted with runOnUiThread because a Flutter MethodChannel.Result must
            // be answered on the platform main thread, not on this worker.
            activity.runOnUiThread(new RunnableTask(result, 3));
            return;
        } catch (Exception e) {
            failure = e;
        }
        android.util.Log.e("FamilyAiUpdater", "Update install failed", failure);
        activity.runOnUiThread(new FailureNotifier(result, failure, 0));
    }

    /**
     * Only ACTION_VIEW intents whose data has the familyai scheme and the invite host are stored
     * as pendingInviteLink; any other intent leaves an earlier link unchanged. Nothing is sent
     * from here: configureFlutterEngine and onNewIntent deliver the link once the invite channel
     * exists.
     */
    public final void handleInviteIntent(final Intent intent) {
        if (intent == null) return;
        Uri data = intent.getData();
        if (data == null || !Intent.ACTION_VIEW.equals(intent.getAction())
            || !"familyai".equals(data.getScheme()) || !"invite".equals(data.getHost())) return;
        pendingInviteLink = data.toString();
    }

    /**
     * Stores the notification-open kind and site id as a map, with a missing site id sent as "". A
     * blank or missing kind leaves pendingNotificationOpen untouched. The extras are then removed,
     * so the same intent, for example one read again through getIntent, does not produce a second
     * open.
     */
    public final void captureOpenIntent(final Intent intent) {
        String kind = intent != null
            ? intent.getStringExtra("family_ai_open_kind") : null;
        if (kind == null) kind = "";
        if (StringsKt.isBlank(kind)) return;
        String siteId = intent == null ? null
            : intent.getStringExtra("family_ai_open_site");
        pendingNotificationOpen = MapsKt.mapOf(
            new Pair<String, Object>("kind", kind),
            new Pair<String, Object>("site_id", siteId == null ? "" : siteId));
        if (intent != null) {
            intent.removeExtra("family_ai_open_kind");
            intent.removeExtra("family_ai_open_site");
        }
    }

    public final void handleSharedText(final Intent intent, boolean notify) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) return;
        String mime = intent.getType();
        if (mime == null) mime = "";
        if (!StringsKt.startsWith(mime, "text/", false)) return;
        String rawText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (rawText == null) rawText = "";
        String text = StringsKt.trim((CharSequence) rawText).toString();
        if (text.length() == 0) return;
        String captureId = intent.getStringExtra(
            "com.ellarix.familyai.extra.SHARE_CAPTURE_ID");
        // A blank id counts as absent and is replaced below with a random UUID.
        if (captureId != null && StringsKt.isBlank(captureId))
            captureId = null;
        if (captureId == null) {
            captureId = UUID.randomUUID().toString();
            intent.putExtra("com.ellarix.familyai.extra.SHARE_CAPTURE_ID",
                captureId);
        }
        String rawSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (rawSubject == null) rawSubject = "";
        String subject = StringsKt.trim((CharSequence) rawSubject).toString();
        long capturedAt = System.currentTimeMillis();
        Map payload;
        // Holding the ShareQueue.INSTANCE lock keeps this load, add and save sequence from
        // interleaving with other code that locks the same object. Truncation caps the id at 160
        // characters, the text at 8192, the subject at 512 and the MIME type at 160.
        synchronized (ShareQueue.INSTANCE) {
            String id = StringsKt.take(captureId, 160);
            SharedItem item = new SharedItem(
                id,
                StringsKt.take(text, 8192),
                StringsKt.take(subject, 512),
                StringsKt.take(mime, 160), capturedAt);
            // Only queue a share that has not already been delivered.
            if (!ShareQueue.queue.contains(id)) {
                ShareQueue.save(this, ShareLists.add(ShareQueue.load(this), item, System.currentTimeMillis()));
            }
            // The payload is built even when the id was already queued, so a repeated share is
            // still sent with the same id.
            payload = ShareQueue.toMap(item);
        }
        MethodChannel channel = sharedTextChannel;
        if (notify && channel != null) {
            channel.invokeMethod("sharedText", payload, null);
        }
    }

    /**
     * Reads the owner id and fence from the background notifications preferences and passes them,
     * with Flutter's shared preferences wrapped in a TaskCallback, to EngineChoice.keepRequested.
     * Any exception gives false, so the engine is not kept.
     */
    public final boolean isEngineKeepPreferred() {
        try {
            SharedPreferences main = getSharedPreferences(
                "family_ai_background_notifications", Context.MODE_PRIVATE);
            String ownerId = main.getString("owner_id", null);
            String ownerFence = main.getString("owner_fence", null);
            SharedPreferences flutter = getSharedPreferences(
                "FlutterSharedPreferences", Context.MODE_PRIVATE);
            return EngineChoice.keepRequested(ownerId, ownerFence, new TaskCallback(14, flutter));
        } catch (Exception e) {
            android.util.Log.w("FamilyAiEngine",
                "Engine choice fell back to the flavor default", e);
            return false;
        }
    }

    /**
     * On R and later it returns 32783, which is 15 | 32768, when canAuthenticate(15) succeeds, and
     * otherwise 32768 when the device is secure or canAuthenticate(32768) succeeds. Below R it
     * returns 0 when canAuthenticate(255) succeeds or the device is secure. Null means none of
     * these cases held.
     */
    public final Integer getAuthenticatorFlags() {
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        boolean secure = keyguardManager != null && keyguardManager.isDeviceSecure();
        // canAuthenticate returns 0 on success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            BiometricManager support = BiometricManager.from(this);
            if (support.canAuthenticate(15) == 0) {
                return 32783;
            }
            if (secure || support.canAuthenticate(32768) == 0) {
                return 32768;
            }
        } else if (BiometricManager.from(this).canAuthenticate(255) == 0 || secure) {
            return 0;
        }
        return null;
    }

    /**
     * Keeps, or stops keeping, this screen's engine according to the signed-in
     * member's choice.
     */
    public final void applyEngineKeep() {
        Boolean stored = keptEngine;
        // Nothing is done until keptEngine has been decided by getCachedEngineId or restored in
        // onCreate.
        if (stored == null) return;
        boolean keep = stored;
        // Skipped while finishing, destroyed, changing configuration or after state has been
        // saved; onResume calls this again on each resume.
        if (isFinishing() || isDestroyed() || isChangingConfigurations()
            || getSupportFragmentManager().isStateSaved()) return;
        boolean preferred = isEngineKeepPreferred();
        // Example table: keep and preferred gives KEEP; keep without preference gives NOTHING; no
        // keep with preference gives PROMOTE, which does nothing below; neither gives NOTHING.
        EngineKeepAction action = keep && preferred ? EngineKeepAction.KEEP
            : keep ? EngineKeepAction.NOTHING
            : preferred ? EngineKeepAction.PROMOTE : EngineKeepAction.NOTHING;
        switch (action) {
            case KEEP: {
                FlutterFragment fragment = null;
                // The first FlutterFragment found is used. If none is found, or it is not added or
                // is being removed, the attempt ends without changes.
                for (Fragment candidate : getSupportFragmentManager().getFragments()) {
                    if (candidate instanceof FlutterFragment) {
                        fragment = (FlutterFragment) candidate;
                        break;
                    }
                }
                if (fragment == null || !fragment.isAdded()
                    || fragment.isRemoving()) return;
                FlutterEngine engine = null;
                // An exception from getFlutterEngine is treated the same as having no engine.
                try { engine = fragment.getFlutterEngine(); }
                catch (RuntimeException e) { }
                if (engine == null) return;
                Bundle args = fragment.getArguments();
                if (args == null) return;

                SpriteSession holder = keptEngineHolder;
                FlutterEngine current = SecureVault.currentEngine();
                KeepResult result;
                // Three cases: this engine is already cached, so the holder is reattached here;
                // another engine is cached, so the attempt gives up; or nothing is cached, so this
                // engine is cached under SPRITE_VAULT_ID and then attached. Both attach paths
                // reset keepActive and call sync().
                if (current == engine) {
                    holder.keepActive = false;
                    holder.attachedActivity = new WeakReference<>(this);
                    holder.sync();
                    result = KeepResult.ALREADY_KEPT;
                } else if (current != null) {
                    result = KeepResult.HELD_BY_ANOTHER;
                } else {
                    FlutterEngineCache.getInstance().put(SPRITE_VAULT_ID, engine);
                    holder.keepActive = false;
                    holder.attachedActivity = new WeakReference<>(this);
                    holder.sync();
                    result = KeepResult.PROMOTED;
                }
                if (result == KeepResult.HELD_BY_ANOTHER) {
                    android.util.Log.i("FamilyAiEngine",
                        "Did not keep this screen's engine: " +
                        "another screen holds the kept engine");
                    return;
                }
                // The old argument values, including whether each key was present at all, are
                // saved so they can be restored exactly if the fragment does not take the new
                // ones.
                boolean hadId = args.containsKey("cached_engine_id");
                String oldId = args.getString("cached_engine_id");
                boolean hadDestroy = args.containsKey("destroy_engine_with_fragment");
                boolean oldDestroy = args.getBoolean("destroy_engine_with_fragment");
                args.putString("cached_engine_id", SPRITE_VAULT_ID);
                args.putBoolean("destroy_engine_with_fragment", false);
                boolean kept;
                try {
                    // The keep counts only if the fragment now reports the cached id and says it
                    // will not destroy the engine with its host. An exception counts as not kept.
                    kept = SPRITE_VAULT_ID.equals(fragment.getCachedEngineId())
                        && !fragment.shouldDestroyEngineWithHost();
                } catch (RuntimeException ignored) {
                    kept = false;
                }
                if (kept) {
                    // Marks the engine as attached. If the bridge host has pending work its
                    // scheduler is invoked, and a running SpriteRuntimeService instance gets a
                    // ServiceTask posted through MainBridge.
                    keptEngine = Boolean.TRUE;
                    MainBridge.engineAttached.set(true);
                    ActiveRunTracker host = MainBridge.bridgeHost;
                    boolean empty;
                    // Only the pending check runs under the host lock; the scheduler is invoked
                    // after the lock is released.
                    synchronized (host) {
                        empty = host.pending.isEmpty();
                    }
                    if (!empty) {
                        host.scheduler.invoke();
                    }
                    SpriteRuntimeService service = SpriteRuntimeService.instance;
                    if (service != null) {
                        MainBridge.post(new ServiceTask(service, 0));
                    }
                    Log.i("FamilyAiEngine", "Kept this screen's engine: "
                        + "a member with the Sprite UI signed in");
                    return;
                }
                // The fragment would still destroy the engine: restore its arguments.
                if (hadId) args.putString("cached_engine_id", oldId);
                else args.remove("cached_engine_id");
                if (hadDestroy) {
                    args.putBoolean("destroy_engine_with_fragment", oldDestroy);
                } else {
                    args.remove("destroy_engine_with_fragment");
                }
                // The cache entry is undone only if the cached engine is this one, and the
                // attachment is cleared only if it still points at this activity.
                if (SecureVault.currentEngine() == engine) {
                    FlutterEngineCache.getInstance().put(SPRITE_VAULT_ID, null);
                    Reference<?> attached = holder.attachedActivity;
                    if ((attached != null ? attached.get() : null) == this) {
                        holder.attachedActivity = null;
                    }
                    holder.keepActive = false;
                    holder.sync();
                }
                android.util.Log.w("FamilyAiEngine",
                    "Could not keep this screen's engine: " +
                    "its fragment would still destroy it");
                return;
            }
            case NOTHING: {
                SpriteSession holder = keptEngineHolder;
                // keepActive is cleared only while an engine is cached; otherwise nothing changes.
                if (SecureVault.currentEngine() != null && holder.keepActive) {
                    holder.keepActive = false;
                    holder.sync();
                }
                return;
            }
            case PROMOTE:
            default:
                return;
        }
    }

    /**
     * Accepts only intents with ACTION_INSTALL_STATUS whose nonce equals the one stored for their
     * session id; a missing id (-1) or a missing nonce fails the match. STATUS_PENDING_USER_ACTION
     * launches the installer's confirmation and keeps the nonce for a later status of the same
     * session. Any other status removes the nonce, and a failure also clears the update tracking
     * keys.
     */
    public final void handleInstallStatus(final Intent intent) {
        if (intent == null || !ACTION_INSTALL_STATUS.equals(intent.getAction())) return;
        int sessionId = intent.getIntExtra(EXTRA_INSTALL_SESSION_ID, -1);
        String nonce = intent.getStringExtra(EXTRA_INSTALL_NONCE);
        if (nonce == null) nonce = "";
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        String expected = sessionId >= 0
                ? prefs.getString(KEY_SESSION_PREFIX + sessionId, null) : null;
        if (expected == null || !nonce.equals(expected)) {
            android.util.Log.w("FamilyAiUpdater", "Ignored an untrusted installer callback");
            return;
        }
        // A missing EXTRA_STATUS is treated as STATUS_FAILURE.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        if (message == null) message = "";
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent approval;
            // From Android 13 the typed getParcelableExtra is used; older versions check the type
            // by hand and treat anything else as missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                approval = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            } else {
                Parcelable candidate = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                approval = candidate instanceof Intent ? (Intent) candidate : null;
            }
            if (approval == null) {
                android.util.Log.e("FamilyAiUpdater", "Installer requested approval without an intent");
                return;
            }
            approval.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(approval);
            return;
        }
        if (status == PackageInstaller.STATUS_SUCCESS) {
            android.util.Log.i("FamilyAiUpdater", "Update installed successfully");
        } else {
            android.util.Log.e("FamilyAiUpdater",
                    "Update install failed status=" + status + " message=" + message);
            getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit()
                .remove("update-started-at")
                .remove("update-expected-version")
                .apply();
        }
        prefs.edit().remove(KEY_SESSION_PREFIX + sessionId).apply();
    }

    /**
     * Creates a full-install session for this package and, on S and later, requires user action.
     * It streams the APK in as base.apk, stores the nonce and update tracking keys, then commits
     * with a PendingIntent back to this activity. If any step inside the try fails, the nonce and
     * tracking keys are removed, the session is abandoned and the exception is rethrown to
     * downloadUpdate.
     */
    public final void installDownloadedApk(final File apk, long expectedVersionCode) throws IOException {
        PackageInstaller installer =
            getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
            new PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED);
        }
        int sessionId = installer.createSession(params);
        String nonce = UUID.randomUUID().toString();
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        try {
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (FileInputStream input = new FileInputStream(apk);
                     OutputStream output = session.openWrite("base.apk", 0, apk.length())) {
                    ByteStreamsKt.copyTo(input, output, 64 * 1024);
                    session.fsync(output);
                }
                Intent status = new Intent(this, MainActivity.class);
                status.setAction(ACTION_INSTALL_STATUS);
                // SINGLE_TOP with CLEAR_TOP sends the status to a running instance through
                // onNewIntent, or to onCreate if a new instance is created.
                status.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                status.putExtra(EXTRA_INSTALL_SESSION_ID, sessionId);
                status.putExtra(EXTRA_INSTALL_NONCE, nonce);
                // From S the mutability flag must be given; FLAG_MUTABLE lets the installer add
                // its status extras. Using sessionId as the request code gives each session its
                // own PendingIntent, so FLAG_UPDATE_CURRENT cannot overwrite another session's
                // nonce.
                int pending = PendingIntent.FLAG_UPDATE_CURRENT |
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.FLAG_MUTABLE : 0);
                PendingIntent callback = PendingIntent.getActivity(this, sessionId,
                    status, pending);
                // The nonce is stored before commit, so a status intent that arrives at once still
                // finds it. The tracking keys are written with the synchronous commit().
                prefs.edit().putString(KEY_SESSION_PREFIX + sessionId, nonce).apply();
                getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit()
                    .putLong("update-started-at", System.currentTimeMillis())
                    .putLong("update-expected-version", expectedVersionCode)
                    .commit();
                session.commit(callback.getIntentSender());
            }
        } catch (Exception e) {
            prefs.edit().remove(KEY_SESSION_PREFIX + sessionId).apply();
            getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().remove("update-started-at")
                .remove("update-expected-version").apply();
            installer.abandonSession(sessionId);
            throw e;
        }
    }

    /**
     * QUEUE_FLUSH drops any speech already queued. The result is false when the engine is null or
     * speak does not return SUCCESS. The utterance id is built from the current time.
     */
    public final void speakText(final MethodChannel.Result result, String text) {
        boolean started = textToSpeech != null
                && textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null,
                "family-ai-" + System.currentTimeMillis()) == TextToSpeech.SUCCESS;
        android.util.Log.i("FamilyAiVoice", "TTS speak started=" + started);
        result.success(started);
    }

    /**
     * Callers check for Android O before using these params. On S and later, auto-enter follows
     * autoEnterPip and seamless resize is on.
     */
    public final PictureInPictureParams buildPipParams() {
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder()
            .setAspectRatio(aspectRatio);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(autoEnterPip).setSeamlessResizeEnabled(true);
        }
        return builder.build();
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Plugins are registered only when no host fragment is found or the fragment did not
        // receive an injected engine. Every channel below is then bound to this engine's
        // messenger.
        FlutterFragment hostFragment = flutterFragment;
        if (hostFragment == null) {
            hostFragment = (FlutterFragment) getSupportFragmentManager().findFragmentByTag("flutter_fragment");
        }
        if (hostFragment == null || !hostFragment.isFlutterEngineInjected()) {
            GeneratedPluginRegistrant.registerWith(flutterEngine);
        }
        SpriteSession holder = keptEngineHolder;
        // When this engine is the kept one, the holder is reattached to this activity.
        if (SecureVault.currentEngine() == flutterEngine) {
            holder.attachedActivity = new WeakReference<>(this);
        }
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new MethodChannel(messenger,
            SPRITE_PREVIEW_CHANNEL).setMethodCallHandler(
            new PreviewRestrictionHandler(flutterEngine, 1));
        BrowserGuard.context = getApplicationContext().getApplicationContext();
        BrowserGuard.channel = new MethodChannel(messenger,
            SPRITE_BROWSER_CHANNEL);
        BrowserGuard.channel.setMethodCallHandler(
            new PreviewRestrictionHandler(flutterEngine, 0));
        Context appContext = getApplicationContext();
        WeakHashMap registry = InstanceRegistry.REGISTRY;
        // The registry is a WeakHashMap keyed by engine, so the code-check controller, its channel
        // and its lifecycle listener are created once per engine even if the same engine is
        // configured again.
        if (!registry.containsKey(flutterEngine)) {
            SpriteCheckController checkController = new SpriteCheckController(
                Objects.requireNonNull(appContext.getApplicationContext()));
            registry.put(flutterEngine, checkController);
            MethodChannel codeCheckChannel = new MethodChannel(
                messenger, SPRITE_CODE_CHECK_CHANNEL);
            codeCheckChannel.setMethodCallHandler(
                new PigeonDispatcher(23, checkController));
            flutterEngine.addEngineLifecycleListener(new CheckerListener(
                checkController, codeCheckChannel, flutterEngine));
        }
        new MethodChannel(messenger, PLATFORM_KEYS_CHANNEL).setMethodCallHandler(
            new SecureMethodHandler(getApplicationContext().getApplicationContext(), 1));
        new MethodChannel(messenger, E2E_CHANNEL).setMethodCallHandler(
            new SecureMethodHandler(getApplicationContext().getApplicationContext(), 2));
        // One SessionHost is created per activity and reused, but its channel is rebound to each
        // engine configured.
        SessionHost vault = vaultHost;
        if (vault == null) {
            vault = new SessionHost(this,
                new TaskCallback(
                    15, flutterEngine));
            vaultHost = vault;
        }
        MethodChannel vaultChannel = new MethodChannel(messenger,
            SPRITE_VAULT_CHANNEL);
        vault.channel = vaultChannel;
        vaultChannel.setMethodCallHandler(new PigeonDispatcher(21, vault));
        spriteVaultChannel = vaultChannel;
        EventChannel networkChannel = new EventChannel(messenger, NETWORK_CHANNEL);
        Context networkContext = getApplicationContext();
        // Double-checked creation under NetworkMonitor.LOCK gives one process-wide NetworkMonitor,
        // shared by every engine as the network stream handler.
        NetworkMonitor monitor = NetworkMonitor.instance;
        if (monitor == null) {
            synchronized (NetworkMonitor.LOCK) {
                monitor = NetworkMonitor.instance;
                if (monitor == null) {
                    monitor = new NetworkMonitor(
                        Objects.requireNonNull(networkContext.getApplicationContext()));
                    NetworkMonitor.instance = monitor;
                }
            }
        }
        networkChannel.setStreamHandler(monitor);

        MethodChannel screenChannel = new MethodChannel(messenger, SCREEN_CHANNEL);
        // The callback is published globally and also kept in ownScreenCallback, so onDestroy can
        // tell whether it is still this instance's.
        RangeUtils.screenCallback = ownScreenCallback =
            new TaskCallback(13, screenChannel);
        this.screenChannel = screenChannel;
        // Each channel gets a MethodRouter bound to this activity with its own index.
        screenChannel.setMethodCallHandler(new MethodRouter(this, 0));
        new MethodChannel(messenger, OAUTH_CHANNEL).setMethodCallHandler(
            new MethodRouter(this, 1));
        new MethodChannel(messenger,
            DEVICE_AUTH_CHANNEL).setMethodCallHandler(new MethodRouter(this, 2));
        new MethodChannel(messenger,
            QUICK_PIN_CHANNEL).setMethodCallHandler(new MethodRouter(this, 3));
        new MethodChannel(messenger,
            VOICE_CHANNEL).setMethodCallHandler(new MethodRouter(this, 4));
        new MethodChannel(messenger,
            UPDATER_CHANNEL).setMethodCallHandler(new MethodRouter(this, 5));
        new MethodChannel(messenger,
            FILES_CHANNEL).setMethodCallHandler(new MethodRouter(this, 6));
        new MethodChannel(messenger,
            OFFLINE_MUSIC_CHANNEL).setMethodCallHandler(new MethodRouter(this, 7));
        MethodChannel musicControlsChannel = new MethodChannel(messenger,
            MUSIC_CONTROLS_CHANNEL);
        musicControlsChannel.setMethodCallHandler(new MethodRouter(this, 8));
        MusicControls.handler =
            musicControlsHandler = new MultiFunction(3, musicControlsChannel);
        this.musicControlsChannel = musicControlsChannel;
        MethodChannel sharedTextChannel = new MethodChannel(messenger,
            SHARE_INTENT_CHANNEL);
        sharedTextChannel.setMethodCallHandler(new MethodRouter(this, 9));
        this.sharedTextChannel = sharedTextChannel;
        Intent launchIntent = getIntent();
        int launchFlags = launchIntent != null ? launchIntent.getFlags() : 0;
        // The launch intent's share is queued without a notify. It is skipped after a state
        // restore or a launch from recents, so an old share delivered again is not queued a second
        // time.
        if (!restoredFromState && (launchFlags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            handleSharedText(getIntent(), false);
        }

        MethodChannel inviteChannel = new MethodChannel(messenger,
            INVITE_LINK_CHANNEL);
        inviteChannel.setMethodCallHandler(new MethodRouter(this, 10));
        inviteLinkChannel = inviteChannel;
        // An invite link captured in onCreate is delivered here, now that the channel exists, with
        // a ResultCallback that receives the link.
        String link = pendingInviteLink;
        if (link != null && inviteLinkChannel != null) {
            inviteLinkChannel.invokeMethod("inviteLink", link,
                new ResultCallback(this, link, 3, false));
        }

        notificationChannel = new MethodChannel(messenger,
            BACKGROUND_NOTIFICATIONS_CHANNEL);
        notificationChannel.setMethodCallHandler(new MethodRouter(this, 11));
        new MethodChannel(messenger,
            SECURE_OFFLINE_CHANNEL).setMethodCallHandler(
            new MethodRouter(this, 12));
        // After the channels, the holder is synced, MainBridge points weakly at this screen and at
        // the application context, and the host's startedAt is reset under its lock.
        holder.sync();
        MainBridge.screen =
            new WeakReference<>(this);
        Context context = getApplicationContext();
        MainBridge.appContext = context;
        ActiveRunTracker host = MainBridge.bridgeHost;
        synchronized (host) {
            host.startedAt = 0L;
        }
        // The on-device decision is cached in MainBridge for the process. It needs
        // SpriteRuntimeService declared in the manifest, arm64-v8a as the first supported ABI, and
        // libllama_server_exec.so in nativeLibraryDir. Example: a device whose first ABI is
        // armeabi-v7a gets false even when the other two conditions hold.
        Boolean knownRuntime = MainBridge.onDeviceRuntime;
        boolean onDevice;
        if (knownRuntime != null) {
            onDevice = knownRuntime;
        } else {
            Boolean declared = MainBridge.serviceDeclared;
            boolean hasService;
            if (declared != null) {
                hasService = declared;
            } else {
                hasService = false;
                try {
                    context.getPackageManager()
                        .getServiceInfo(new ComponentName(context, SpriteRuntimeService.class), 0);
                    hasService = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                MainBridge.serviceDeclared = hasService;
            }
            String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            boolean hasServer = nativeLibraryDir != null && nativeLibraryDir.length() != 0
                && new File(nativeLibraryDir, "libllama_server_exec.so").isFile();
            List abis = ArraysKt.toList(Build.SUPPORTED_ABIS);
            // The on-device runtime ships only for arm64 devices.
            onDevice = hasService && "arm64-v8a".equals(CollectionsKt.firstOrNull(abis)) && hasServer;
            MainBridge.onDeviceRuntime = onDevice;
        }
        if (onDevice) {
            // SpriteRuntime2 is set up once per process under its lock. A version store with no
            // value gives a version of -1, and InitTask runs on MainBridge's executor only after
            // enabled is set.
            synchronized (SpriteRuntime2.INSTANCE) {
                if (!SpriteRuntime2.enabled) {
                    Context app = context.getApplicationContext();
                    SpriteRuntime2.app = app;
                    SpriteRuntime2.models = new ModelStore(app, 7);
                    SpriteRuntime2.identity = new RuntimeIdentity(SpriteRuntime2.app);
                    SpriteRuntime2.modelDerivatives = new ModelStore(SpriteRuntime2.app, 6);
                    File digests = new File(SpriteRuntime2.app.getFilesDir(), "sprite/file_digests.json");
                    RuntimeIdentity.hasher.cacheFile = digests;
                    Integer version = SpriteRuntime2.versionStore().load();
                    SpriteRuntime2.version = version != null ? version : -1;
                    SpriteRuntime2.versionStore().listen(new VersionListener(7));
                    SpriteRuntime2.enabled = true;
                    MainBridge.executor.execute(new InitTask(10));
                }
            }
            MainBridge.modelDerivatives =
                SpriteRuntime2.modelDerivatives;
        }
        // The runtime, device, audio and derivatives channels are registered even when onDevice is
        // false; each handler receives the flag.
        new MethodChannel(messenger, SPRITE_RUNTIME_CHANNEL).setMethodCallHandler(
            new SpriteChannelHandler(0, context, onDevice));
        new MethodChannel(messenger, "sprite/device").setMethodCallHandler(
            new SpriteChannelHandler(1, context, onDevice));
        new MethodChannel(messenger, "sprite/audio").setMethodCallHandler(
            new SpriteChannelHandler(2, context, onDevice));
        new MethodChannel(messenger, SPRITE_DERIVATIVES_CHANNEL).setMethodCallHandler(
            new ModelChannelHandler(3, onDevice));
        new EventChannel(messenger, SPRITE_RUNTIME_EVENTS_CHANNEL)
            .setStreamHandler(EventSink.runtimeEvents);
        new EventChannel(messenger, "sprite/mic")
            .setStreamHandler(EventSink.mic);
        new EventChannel(messenger, "sprite/audio_events")
            .setStreamHandler(EventSink.audioEvents);
    }

    @Override
    public final void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        SpriteSession holder = keptEngineHolder;
        Reference<?> attached = holder.attachedActivity;
        if ((attached != null ? attached.get() : null) == this) {
            holder.attachedActivity = null;
            if (holder.keepActive) {
                holder.dispatcher.invoke(new SessionTask(holder, 0));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        SessionHost vault = vaultHost;
        if (vault != null) {
            DocumentPicker picker = vault.picker;
            // Request codes in this range belong to the vault's document picker.
            if (24576 <= requestCode && requestCode < 28672) {
                ExecutionRequest pending = picker.pending;
                // A picker code that does not match the pending request is dropped without
                // reaching super.
                if (pending == null || requestCode != pending.index) return;
                pending.enabled = true;
                Uri picked = null;
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null && "content".equals(uri.getScheme())) {
                        picked = uri;
                    }
                }
                pending.secondary = picked;
                picker.deliver();
                return;
            }
        }
        if (requestCode == SPEECH_REQUEST_CODE) {
            MethodChannel.Result result = pendingSpeechResult;
            // The field is cleared before answering, so a later result cannot answer the same call
            // twice.
            pendingSpeechResult = null;
            if (resultCode != RESULT_OK || data == null) {
                android.util.Log.i("FamilyAiVoice", "Recognizer activity cancelled resultCode=" + resultCode);
                if (result != null) result.error("speech_cancelled", "No speech was captured.", null);
                return;
            }
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition alternative is used; no alternatives gives "".
            String transcript = results == null ? null : (String) CollectionsKt.firstOrNull(results);
            if (transcript == null) transcript = "";
            android.util.Log.i("FamilyAiVoice", "Recognizer activity returned text=" + !StringsKt.isBlank(transcript));
            if (result != null) result.success(transcript);
            return;
        }
        if (requestCode != INSTALL_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Recorded first, because configureFlutterEngine reads restoredFromState to decide whether
        // to queue the launch share.
        restoredFromState = savedInstanceState != null;
        Intent launchIntent = getIntent();
        int launchFlags = launchIntent != null ? launchIntent.getFlags() : 0;
        if (!restoredFromState && (launchFlags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            handleInviteIntent(getIntent());
        }
        // Notification-open extras are read only on fresh creation; captureOpenIntent removes them
        // after reading.
        if (savedInstanceState == null) captureOpenIntent(getIntent());
        // The saved keep choice is restored before super.onCreate, so getCachedEngineId finds
        // keptEngine set and does not read the preference again. A missing key counts as false.
        if (savedInstanceState != null) {
            Boolean storedKeep = savedInstanceState.containsKey(
                "com.ellarix.familyai.state.KEPT_ENGINE")
                ? savedInstanceState.getBoolean(
                    "com.ellarix.familyai.state.KEPT_ENGINE") : null;
            boolean keep = storedKeep != null ? storedKeep : false;
            keptEngine = keep;
            // Restore the engine choice made before the activity was recreated.
            if (keep) SecureVault.prepare(getApplicationContext());
            else SecureVault.release();
        }
        super.onCreate(savedInstanceState);
        // Only on fresh creation. A restored activity's installer callback was already handled.
        if (savedInstanceState == null) handleInstallStatus(getIntent());
        // Listeners are attached to both preference files so engine choice can follow sign-ins; if
        // this fails it is logged and the screen runs without them.
        try {
            for (String name : (List<String>) CollectionsKt.listOf(new String[]{
                "family_ai_background_notifications",
                "FlutterSharedPreferences"
            })) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                    name, MODE_PRIVATE);
                PreferenceListener listener = new PreferenceListener(name, this);
                sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
                preferenceListeners.add(new Pair<>(sharedPreferences, listener));
            }
        } catch (Exception e) {
            android.util.Log.w("FamilyAiEngine",
                "Engine choice will not follow sign-ins in this screen", e);
        }
    }

    @Override
    public final void onDestroy() {
        // The global callback is cleared only if it is still this activity's, since a newer screen
        // may have replaced it.
        if (RangeUtils.screenCallback == ownScreenCallback) {
            RangeUtils.screenCallback = null;
        }
        ownScreenCallback = null;
        PendingUpdate declined = pendingUpdate;
        if (declined != null) declined.result.error("install_permission", NotificationHelper.getAppLabel(this) + " can't install updates until you allow it under Install unknown apps.", null);
        pendingUpdate = null;
        // The kept engine is released only when this screen held it, is not being recreated, and
        // the preference no longer asks to keep it.
        if (Boolean.TRUE.equals(keptEngine) && !isChangingConfigurations() && !isEngineKeepPreferred()) {
            SecureVault.release();
        }
        for (Pair<SharedPreferences,
            SharedPreferences.OnSharedPreferenceChangeListener> watched : preferenceListeners) {
            try {
                watched.getFirst().unregisterOnSharedPreferenceChangeListener(watched.getSecond());
            } catch (Exception e) {
            }
        }
        preferenceListeners.clear();
        if (spriteVaultChannel != null) spriteVaultChannel.setMethodCallHandler(null);
        spriteVaultChannel = null;
        if (vaultHost != null) vaultHost.close();
        vaultHost = null;
        if (!isChangingConfigurations()) {
            // preserve holds when this screen kept the engine, keepActive is unset and an engine
            // is cached. If another screen is attached, nothing changes. Otherwise an active call
            // is ended, and without an on-device runtime the host evaluates with preserve or
            // resets. With the runtime, derivative jobs are cancelled before the evaluation, and
            // KEEP_WORKING also runs the sweeper.
            boolean preserve = Boolean.TRUE.equals(keptEngine)
                && !keptEngineHolder.keepActive
                && SecureVault.currentEngine() != null;
            Reference<?> screenRef = MainBridge.screen;
            Activity attachedScreen = screenRef != null
                ? (Activity) screenRef.get() : null;
            if (preserve && attachedScreen != null && attachedScreen != this) {
                android.util.Log.i("SpriteRuntime",
                    "screen closed: another Sprite screen is attached; nothing changes");
            } else {
                Context applicationContext = getApplicationContext();
                if (SpriteCallService.active) {
                    android.util.Log.i("SpriteRuntime",
                        "call ended natively: ".concat("Sprite's screen was closed"));
                    MainBridge.executor.execute(
                        new app.bridge2.RunnableTask(new StatusSupplier(applicationContext.getApplicationContext(), 1), 0));
                }
                if (!Boolean.TRUE.equals(MainBridge.onDeviceRuntime)) {
                    ActiveRunTracker host = MainBridge.bridgeHost;
                    if (preserve) host.evaluate(
                        "Sprite's screen was closed", true);
                    else host.reset();
                    android.util.Log.i("SpriteRuntime",
                        "screen closed: keptEngine=" + preserve
                            + "; no on-device runtime, runs "
                            + (preserve ? "keep going" : "end with the engine"));
                } else {
                    ModelStore derivatives = MainBridge.modelDerivatives;
                    if (derivatives != null) {
                        VaultStore derivativeEngine = (VaultStore) derivatives.cache;
                        // The derivative generation counter is bumped, then every conversion and
                        // copy job is cancelled while its tracker's lock is held.
                        derivativeEngine.generation.incrementAndGet();
                        CopyTracker conversions = derivativeEngine.conversions;
                        synchronized (conversions) {
                            for (Object job : conversions.jobs.values()) {
                                ((DerivativeTask) job).cancel();
                            }
                        }
                        CopyTracker copies = derivativeEngine.copies;
                        synchronized (copies) {
                            for (Object job : copies.jobs.values()) {
                                ((CopyJob) job).cancel();
                            }
                        }
                    }
                    ActiveRunTracker host = MainBridge.bridgeHost;
                    StopMode stop = host.evaluate(
                        "Sprite's screen was closed", preserve);
                    if (stop == StopMode.KEEP_WORKING) {
                        if (SpriteRuntime2.enabled) {
                            SpriteRuntime2.sweeper.run();
                        }
                    }
                    int hosted = host.pendingCount();
                    android.util.Log.i("SpriteRuntime",
                        "screen closed: keptEngine=" + preserve + " -> " + stop
                            + " (active runs " + hosted + ")");
                }
            }
        }
        pendingSpeechResult = null;
        // The global music handler is cleared only if it is still the one this instance installed.
        if (MusicControls.handler == musicControlsHandler) {
            MusicControls.handler = null;
        }
        musicControlsHandler = null;
        if (musicControlsChannel != null) musicControlsChannel.setMethodCallHandler(null);
        musicControlsChannel = null;
        if (sharedTextChannel != null) sharedTextChannel.setMethodCallHandler(null);
        sharedTextChannel = null;
        // A callback still waiting is answered false, so its caller is not left without a result.
        if (pendingCallback != null) pendingCallback.success(Boolean.FALSE);
        pendingCallback = null;
        // stop then shutdown releases the speech engine before the field is cleared.
        if (textToSpeech != null) textToSpeech.stop();
        if (textToSpeech != null) textToSpeech.shutdown();
        textToSpeech = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent. Install status, share with
        // notify, invite link and notification open are then handled in that order.
        setIntent(intent);
        handleInstallStatus(intent);
        handleSharedText(intent, true);
        handleInviteIntent(intent);
        String link = pendingInviteLink;
        if (link != null && inviteLinkChannel != null) {
            inviteLinkChannel.invokeMethod("inviteLink", link,
                new ResultCallback(this, link, 3, false));
        }
        captureOpenIntent(intent);
        Object payload = pendingNotificationOpen;
        if (payload != null && notificationChannel != null) {
            // The payload stays in pendingNotificationOpen and is also handed to the
            // ResultCallback.
            notificationChannel.invokeMethod("notificationOpened", payload,
                new ResultCallback(this, payload, 4, false));
        }
    }

    @Override
    public final void onPause() {
        // commit() writes synchronously, so app_foreground is false on disk before the pause
        // finishes.
        getSharedPreferences(
            "family_ai_background_notifications", MODE_PRIVATE)
            .edit().putBoolean(
                "app_foreground", false)
            .commit();
        MainBridge.foreground = false;
        MainBridge.backgroundedAt = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean inPictureInPictureMode,
                                                    Configuration configuration) {
        super.onPictureInPictureModeChanged(inPictureInPictureMode, configuration);
        if (screenChannel != null) {
            // Picture-in-picture changes are reported on the screen channel as a map with one key,
            // on.
            screenChannel.invokeMethod("pipChanged",
                Collections.singletonMap("on", inPictureInPictureMode), null);
        }
    }

    @Override
    public final void onResume() {
        // On each resume the keep decision is applied again, the picker gets a chance to deliver,
        // and the foreground flag is written synchronously and set in MainBridge. A fixed
        // notification id is then cancelled, with any error ignored.
        super.onResume();
        applyEngineKeep();
        SessionHost vault = vaultHost;
        if (vault != null) {
            vault.resumed = true;
            DocumentPicker picker = vault.picker;
            picker.resumed = true;
            picker.deliver();
        }
        getSharedPreferences("family_ai_background_notifications",
            MODE_PRIVATE).edit().putBoolean(
            "app_foreground", true).commit();
        MainBridge.foreground = true;
        try {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.cancel(1579092605);
            }
        } catch (Exception e) {
        }
        // A parked update is retried once: without the permission it fails with
        // install_permission, otherwise a new download thread is started with the stored values.
        PendingUpdate update = pendingUpdate;
        if (update == null) return;
        pendingUpdate = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && !getPackageManager().canRequestPackageInstalls()) {
            update.result.error("install_permission", NotificationHelper.getAppLabel(this) +
                " can't install updates until you allow it under Install unknown apps.",
                null);
            return;
        }
        DownloadTask task = new DownloadTask(this, update.url, update.size, update.hash, update.expectedPackage, update.result);
        ThreadsKt.thread(true, false, null, null, -1, task);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once decided; onCreate reads a missing key as false.
        if (keptEngine != null) outState.putBoolean(
            "com.ellarix.familyai.state.KEPT_ENGINE", keptEngine);
    }

    @Override
    public final void onStop() {
        SessionHost vault = vaultHost;
        if (vault != null) {
            vault.resumed = false;
            DocumentPicker picker = vault.picker;
            picker.resumed = false;
            // While the picker waits for a result, vault work is suspended and a continuation is
            // launched on the vault's scope for an open session. Otherwise the vault is simply
            // told it was backgrounded.
            if (picker.pending != null) {
                vault.suspendWork();
                SyncSession session = vault.session;
                if (session != null) {
                    BuildersKt.launch(vault.scope, vault.dispatcher, CoroutineStart.DEFAULT,
                        new VaultContinuation(session, null, 9));
                }
            } else {
                vault.onBackgrounded();
            }
        }
        super.onStop();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Trim requests reach SpriteRuntime2 only when the on-device runtime was detected.
        if (Boolean.TRUE.equals(MainBridge.onDeviceRuntime)) SpriteRuntime2.onTrimMemory(level);
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // From Android 12 the system enters picture-in-picture on its own.
        if (autoEnterPip && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.S
            && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            try {
                enterPictureInPictureMode(buildPipParams());
            } catch (Exception e) {
                android.util.Log.w("SpriteWatch", "picture-in-picture refused", e);
            }
        }
    }

    @Override
    public final String getCachedEngineId() {
        // The decision is made once per instance, from keptEngine when already set or else from
        // the preference. Keeping prepares the vault and returns SPRITE_VAULT_ID. Not keeping
        // releases it and falls back to the launch intent's cached_engine_id extra, which may be
        // null.
        boolean keep = keptEngine != null ? keptEngine
            : isEngineKeepPreferred();
        keptEngine = keep;
        if (!keep) {
            SecureVault.release();
            return getIntent().getStringExtra("cached_engine_id");
        }
        SecureVault.prepare(getApplicationContext());
        return SPRITE_VAULT_ID;
    }

    /**
     * Throws any Throwable without declaring it. The unchecked cast to T is erased at runtime, so
     * the original exception propagates unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
