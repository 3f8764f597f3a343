/*
 * Handles Flutter method-channel calls that guard WebView pages: a lowercased host allowlist, one
 * page tracker per view, block-list configuration, named WebView profiles for "sprite-private-"
 * and "sprite-social-" tabs, and a watched set of app packages. handleCall dispatches on the
 * method name, and any Exception thrown by a branch is reported as a browser_guard_failed error.
 * Trackers live in viewClients under their view id and are shared with the SpriteWebViewClient
 * wrapper installed by attachClient. Private profiles are torn down in stages: resetPrivateProfile
 * clears the data and records the name in the pending_profile_deletes preference, and
 * sweepPrivateProfiles deletes leftover and pending profiles once per process, before attach or
 * use_profile binds a view. Social calls fail while context is null, and pending deletes are
 * neither read nor written without it.
 */
package app.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import app.bridge.WebViewCallTask;
import app.bridge.CookieRemovalCallback;
import io.flutter.plugins.webviewflutter.WebViewFlutterAndroidExternalApi;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.embedding.engine.FlutterEngine;
import app.cleanup.ProfileWipeTask;
import app.concurrent.NamedThreadFactory;
import app.errors.ErrorHandling;
import androidx.webkit.WebViewFeature;
import kotlin.jvm.internal.Intrinsics;
import app.social.WatchResultCallback;
import app.task.TaskRunnable;
import app.util.TaggedValue;
import app.webcompat.WebViewProviders;
import app.webfeature.Features;
import app.webfeature.FrameworkFeature;
import app.webfeature.NoFrameworkFeature;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;

/** Web guard: hostname allowlist, per-WebView stats and tab profiles. */
public final class BrowserGuard {
    /**
     * Holds lowercased hostnames. set_allow and configure replace the whole array only after it is
     * fully built, so readers on other threads see either the old list or the new one.
     */
    public static volatile String[] allowedHosts = {};
    /**
     * Holds one tracker per Flutter view id. attach adds or reuses an entry, detach removes it,
     * and set_allow refreshes every entry.
     */
    public static final ConcurrentHashMap<Long, PageTracker> viewClients = new ConcurrentHashMap<>();

    public static volatile RegistryIndex policy = RegistryIndex.EMPTY;

    public static volatile boolean initialized;
    public static volatile MethodChannel channel;
    /** Set once the private profile sweep has run in this process. */
    public static boolean sweptThisProcess;
    /**
     * Methods copy this into a local before using it. A null value means pending deletes are
     * neither read nor written, and it makes the social calls fail.
     */
    public static Context context;
    /**
     * Holds at most 32 distinct package names, as filtered by setSocialPackages.
     */
    public static volatile Set<String> socialPackages = Collections.emptySet();
    /**
     * Runs the delayed profile wipes that resetPrivateProfile schedules.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * There is a single worker thread, so configure tasks run one at a time in the order the calls
     * arrived.
     */
    public static final ExecutorService guardExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
    /** Matches <uuid>.site.sprite.invalid and <uuid>.friend.sprite.invalid hosts. */
    public static final Regex partitionHostPattern = new Regex("^([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})\\.(site|friend)\\.sprite\\.invalid$");
    /** CORS headers put on generated responses. */
    public static final Map<String, String> corsHeaders = MapsKt.mapOf(new Pair<>("Access-Control-Allow-Origin", "*"),
            new Pair<>("Cross-Origin-Resource-Policy", "cross-origin"));
    /**
     * The entries are lowercase, so a case-sensitive membership test matches only lowercase header
     * names.
     */
    public static final Set<String> responseHeaderNames = ArraysKt.toSet(new String[]{"content-security-policy", "etag", "content-range",
            "accept-ranges", "cache-control", "x-content-type-options", "referrer-policy"});

    /**
     * Each branch either answers result directly or passes it on to a task (configure,
     * social_watch, social_apps). Only Exception subclasses are turned into error replies.
     */
    public static void handleCall(final FlutterEngine binding,
                                  MethodCall m, final MethodChannel.Result result) {
        try {
            // Answers a null method name as not implemented. Otherwise switching on a null String
            // would throw a NullPointerException.
            if (m.method == null) {
                result.notImplemented();
                return;
            }
            switch (m.method) {
                case "configure": configure(m, result); break;
                case "wipe_profile": {
                    // Private tab view teardown. Only sprite-private-* names may
                    // be torn down.
                    String name = (String) m.argument("profile");
                    // A missing name becomes empty, which fails the prefix test and is rejected
                    // below.
                    if (name == null) name = "";
                    // This is stricter than checkProfileName: it requires at least 18 characters,
                    // the 15-character prefix plus three more. For example, "sprite-private-abc"
                    // passes but "sprite-private-ab" fails.
                    boolean valid = name.startsWith("sprite-private-")
                            && name.length() >= 18 && name.length() < 81;
                    for (int i = 0; valid && i < name.length(); i++) {
                        char c = name.charAt(i);
                        // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
                        if (!Character.isLetterOrDigit(c) && c != '-') valid = false;
                    }
                    if (!valid) {
                        throw new IllegalArgumentException("Not a private tab profile");
                    }
                    Number vid = (Number) m.argument("view_id");
                    WebView w = null;
                    // A missing or failing view lookup only skips blanking the view. The profile
                    // data is still cleared and the name is still queued for deletion.
                    if (vid != null) { try { w = findWebView(binding, vid); } catch (Throwable t) { w = null; } }
                    result.success(resetPrivateProfile(w, name));
                    break;
                }
                case "clear_profile": {
                    String pname = checkProfileName((String) m.argument("profile"));
                    boolean mp = WebViewFeature.isFeatureSupported("MULTI_PROFILE");
                    boolean done;
                    // false means the WebView has no profile support. A name absent from store.o()
                    // reports true, because there is nothing to clear.
                    if (!mp) {
                        done = false;
                    } else {
                        done = true;
                        if (androidx.lifecycle.i0_2.p().o().contains(pname)) {
                            done = clearProfileData(pname);
                        }
                    }
                    result.success(done);
                    break;
                }
                case "set_allow": {
                    List<String> hosts = (List<String>) m.argument("allow");
                    if (hosts == null) hosts = Collections.emptyList();
                    List<String> lowered = new ArrayList<>();
                    // A null entry throws here, so the call fails and leaves allowedHosts
                    // unchanged, since the assignment comes after the loop.
                    for (String h : hosts) lowered.add(h.toLowerCase(Locale.ROOT));
                    allowedHosts = lowered.toArray(new String[0]);
                    // Pushes the new list to every attached tracker through refresh.
                    for (PageTracker vc : viewClients.values()) vc.refresh();
                    result.success(true);
                    break;
                }
                case "set_view_allow": {
                    Number vid = (Number) m.argument("view_id");
                    PageTracker vc = vid != null ? viewClients.get(vid.longValue()) : null;
                    // Only Boolean true enables. A missing or non-boolean value sets allow to
                    // false.
                    if (vc != null) vc.allow = Objects.equals(m.argument("allow"), Boolean.TRUE);
                    if (vc != null) vc.refresh();
                    // Reports whether a tracker exists for the id. false means attach has not run
                    // for it, or detach already removed it.
                    result.success(vc != null);
                    break;
                }
                case "note_page": {
                    Number vid = (Number) m.argument("view_id");
                    String url = (String) m.argument("url");
                    if (url == null) url = "";
                    if (vid != null) {
                        PageTracker vc = viewClients.get(vid.longValue());
                        // An unknown view id is ignored, and the call is still answered true.
                        if (vc != null) vc.note(url);
                    }
                    result.success(true);
                    break;
                }
                case "private_supported": {
                    // True when the WebView supports multiple profiles.
                    result.success(WebViewFeature.isFeatureSupported("MULTI_PROFILE"));
                    break;
                }
                case "stats": {
                    Number vid = (Number) m.argument("view_id");
                    PageTracker vc = vid != null ? viewClients.get(vid.longValue()) : null;
                    // null tells the caller that no tracker is attached for that view.
                    result.success(vc != null ? vc.snapshot() : null);
                    break;
                }
                case "attach": {
                    Number vid = (Number) m.argument("view_id");
                    // The id is needed both to find the view and as the viewClients key.
                    if (vid == null) throw new IllegalArgumentException("Missing view id");
                    long viewId = vid.longValue();
                    WebView wv = findWebView(binding, viewId);
                    sweepPrivateProfiles(); // drop leftover private profiles once per process
                    attachClient(viewId, wv);
                    result.success(true);
                    break;
                }
                case "detach": {
                    Number vid = (Number) m.argument("view_id");
                    // This only drops the tracker; the wrapping client stays on the view. A later
                    // attach reuses that client's tracker through the instanceof test in
                    // attachClient.
                    if (vid != null) viewClients.remove(vid.longValue());
                    result.success(true);
                    break;
                }
                case "use_profile": {
                    // Bind the view to a named profile in the store, creating it if needed.
                    WebView w = findWebView(binding, (Number) m.argument("view_id"));
                    String pname = checkProfileName((String) m.argument("profile"));
                    // The sweep runs before getOrCreateProfile. Because it runs only once per
                    // process, it can never delete the profile this call is about to bind.
                    sweepPrivateProfiles();
                    androidx.lifecycle.i0_2 store = androidx.lifecycle.i0_2.p();
                    NoFrameworkFeature guard = Features.MULTI_PROFILE;
                    // The support check is repeated before each boundary call. A failed check
                    // throws, and handleCall turns that into a browser_guard_failed error.
                    if (!guard.supportedByWebView()) throw Features.unsupported();
                    BoundaryInterfaceReflectionUtil.castToSuppLibClass(ProfileBoundaryInterface.class,
                            ((ProfileStoreBoundaryInterface) store.t_3).getOrCreateProfile(pname));
                    if (!guard.supportedByWebView()) throw Features.unsupported();
                    WebViewProviders.get(w).boundary.setProfile(pname);
                    // Keep autofill away from private tabs.
                    boolean spritePrivate = pname.startsWith("sprite-private-");
                    if (spritePrivate && Build.VERSION.SDK_INT >= 26) w.setImportantForAutofill(8);
                    if (!guard.supportedByWebView()) throw Features.unsupported();
                    ProfileBoundaryInterface current = (ProfileBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(ProfileBoundaryInterface.class,
                            WebViewProviders.get(w).boundary.getProfile());
                    if (!guard.supportedByWebView()) throw Features.unsupported();
                    // Reports true only if the view now names pname as its profile, which confirms
                    // that setProfile took effect.
                    result.success(Objects.equals(current.getName(), pname));
                    break;
                }
                case "social_watch": {
                  List<?> apps = (List<?>) m.argument("packages");
                  // A missing list empties the watched set.
                  setSocialPackages(apps != null ? apps : Collections.emptyList(), result);
                  break;
                }
                case "social_apps": {
                  Context ctx = context;
                  // Fails before any task is queued when context has not been set.
                  if (ctx == null) throw new IllegalStateException("No context");
                  // The result is not answered here; it is handed to the queued task through the
                  // relay.
                  ResultRelay relay = new ResultRelay(result, 0);
                  Context appContext = ctx.getApplicationContext();
                  SocialAppMonitor.executor.execute(new TaskRunnable(25, appContext, relay));
                  break;
                }
                default: result.notImplemented();
            }
        } catch (Exception e) {
            // Only the method name and the exception class are logged, not the message.
            Log.w("SpriteBrowserGuard", m.method + " failed: " + e.getClass().getSimpleName());
            String msg = e.getMessage();
            // When the exception has no message, the class simple name is sent as the error
            // message instead.
            result.error("browser_guard_failed", msg != null ? msg : e.getClass().getSimpleName(), null);
        }
    }

    /** Wraps the view's client so its page can be tracked, reusing an existing wrapper. */
    public static void attachClient(long viewId, WebView webView) {
        // The current client is needed so the wrapper can be placed in front of it. From API 26 it
        // is read directly; older releases go through the feature checks below.
        int sdk = Build.VERSION.SDK_INT;
        WebViewClient existing;
        if (sdk >= 26) {
            existing = webView.getWebViewClient();
        } else {
            FrameworkFeature feature = Features.GET_WEB_VIEW_CLIENT;
            if (feature.supportedByFramework()) {
                existing = webView.getWebViewClient();
            } else {
                if (!feature.supportedByWebView()) {
                    throw Features.unsupported();
                }
                // From API 28 the caller's looper is compared with the view's own looper, so
                // reading the client off the WebView's thread fails with this exception.
                if (sdk >= 28) {
                    Looper looper = webView.getWebViewLooper();
                    if (looper != Looper.myLooper()) {
                        throw new RuntimeException("A WebView method was called on thread '"
                                + Thread.currentThread().getName()
                                + "'. All WebView methods must be called on the same thread. (Expected Looper " + looper
                                + " called on " + Looper.myLooper() + ", FYI main Looper is " + Looper.getMainLooper()
                                + ")");
                    }
                } else {
                    try {
                        // Before API 28 the same thread check is done by calling checkThread
                        // through reflection. If reflection fails, the error goes to ErrorHandling
                        // and the view is left unwrapped and untracked.
                        Method checkThread = WebView.class.getDeclaredMethod("checkThread", (Class<?>[]) null);
                        checkThread.setAccessible(true);
                        checkThread.invoke(webView, (Object[]) null);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        ErrorHandling.handle(e);
                        return;
                    }
                }
                existing = WebViewProviders.get(webView).boundary.getWebViewClient();
            }
        }
        // The instanceof test stops repeated attach calls from stacking wrappers, so each view
        // keeps one tracker.
        if (existing instanceof SpriteWebViewClient) {
            // Already wrapped: reuse its tracker.
            viewClients.put(viewId, ((SpriteWebViewClient) existing).pageTracker);
            return;
        }
        PageTracker vc = new PageTracker(viewId);
        // The same tracker is stored under the view id and held by the wrapper, so handleCall and
        // the client share one instance.
        viewClients.put(viewId, vc);
        webView.setWebViewClient(new SpriteWebViewClient(existing, vc));
    }

    /** Wipe all of a profile's browsing data. Never throws; false on failure. */
    public static boolean clearProfileData(String name) {
        // Returns true both when the profile does not exist and when all three clears were issued.
        // Any exception, including missing profile support, is logged and gives false.
        try {
            androidx.lifecycle.i0_2 store = androidx.lifecycle.i0_2.p();
            NoFrameworkFeature g = Features.MULTI_PROFILE;
            if (!g.supportedByWebView()) { throw Features.unsupported(); }
            // getProfile does not create a profile, so an unknown name leaves holder null and
            // nothing is cleared.
            InvocationHandler profile = ((ProfileStoreBoundaryInterface) store.t_3).getProfile(name);
            TaggedValue holder;
            if (profile != null) {
                holder = new TaggedValue(28, BoundaryInterfaceReflectionUtil.castToSuppLibClass(ProfileBoundaryInterface.class, profile));
            } else {
                holder = null;
            }
            if (holder != null) {
                ProfileBoundaryInterface p = (ProfileBoundaryInterface) holder.value;
                if (!g.supportedByWebView()) { throw Features.unsupported(); }
                CookieManager cm = p.getCookieManager();
                // removeAllCookies is asynchronous and reports through the callback, so a true
                // return does not mean the cookies are already gone.
                cm.removeAllCookies(new CookieRemovalCallback(2, cm));
                if (!g.supportedByWebView()) { throw Features.unsupported(); }
                p.getWebStorage().deleteAllData();
                if (!g.supportedByWebView()) { throw Features.unsupported(); }
                p.getGeoLocationPermissions().clearAll();
            }
            return true;
        } catch (Exception e) {
            Log.w("SpriteBrowserGuard", "wipe " + e.getClass().getSimpleName());
            return false;
        }
    }

    /** Applies the block lists, rules and host allowlist sent from the app. */
    public static void configure(MethodCall m, MethodChannel.Result result) {
        List<String> empty = Collections.emptyList();
        // Only Boolean true enables; a missing value means disabled.
        boolean isEnabled = Objects.equals(m.argument("enabled"), Boolean.TRUE);
        List<?> lists = (List<?>) m.argument("lists");
        if (lists == null) {
            lists = empty;
        }
        String rules = (String) m.argument("rules");
        if (rules == null) {
            rules = "";
        }
        List<String> hosts = (List<String>) m.argument("allow");
        if (hosts == null) {
            hosts = empty;
        }
        List<String> lowered = new ArrayList<>();
        // A null host throws here and escapes to handleCall, which reports it as an error before
        // anything is queued.
        for (String h : hosts) lowered.add(h.toLowerCase(Locale.ROOT));
        // The allowlist changes at once on the caller's thread, while lists and rules are applied
        // later on guardExecutor. Unlike set_allow, trackers are not refreshed here.
        allowedHosts = lowered.toArray(new String[0]);
        guardExecutor.execute(new WebViewCallTask(lists, rules, isEnabled, result));
    }

    /** Profile names whose deletion is still pending. */
    public static Set<String> pendingProfileDeletes() {
        Context ctx = context;
        SharedPreferences prefs;
        if (ctx != null) {
            prefs = ctx.getSharedPreferences("sprite_browser_guard", 0);
        } else {
            prefs = null;
        }
        Set<String> none = Collections.emptySet();
        if (prefs != null) {
            Set<String> stored = prefs.getStringSet("pending_profile_deletes", none);
            if (stored != null) {
                // Returns a copy, because a set obtained from getStringSet must not be modified.
                // Callers build new sets from it before writing.
                return CollectionsKt.toSet(stored);
            }
        }
        // Empty when context is missing or nothing is stored.
        return none;
    }

    /**
     * Accepts only sprite-private-* and sprite-social-* names of 15 to 80
     * letters, digits or dashes.
     */
    public static String checkProfileName(String raw) {
        // A null name becomes empty and is rejected. The length counts the prefix, so
        // "sprite-social-x" and even a bare "sprite-private-" (15 characters each) pass, while
        // names containing "_" or "." fail.
        if (raw == null) {
            raw = "";
        }
        if (raw.startsWith("sprite-private-") || raw.startsWith("sprite-social-")) {
            int length = raw.length();
            if (15 <= length && length < 81) {
                boolean valid = true;
                for (int i = 0; i < length; i++) {
                    char c = raw.charAt(i);
                    if (!Character.isLetterOrDigit(c) && c != '-') {
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    return raw;
                }
            }
        }
        // Throws IllegalArgumentException, so the return below is never reached.
        Intrinsics.throwIllegalArgument("Not a Sprite tab profile");
        return null;
    }

    /** HTTP reason phrase for a status code. */
    public static String statusText(int code) {
        // For example, 201 misses every explicit case and reaches default, which leaves the switch
        // because 201 is in 200..299, so it returns "OK". 302 and 500 return "Error".
        if (code != 200) {
            if (code == 204) {
                return "No Content";
            }
            if (code == 206) {
                return "Partial Content";
            }
            if (code == 401) {
                return "Unauthorized";
            }
            if (code == 416) {
                return "Range Not Satisfiable";
            }
            if (code == 504) {
                return "Gateway Timeout";
            }
            switch (code) {
                case 403:
                    return "Forbidden";
                case 404:
                    return "Not Found";
                case 405:
                    return "Method Not Allowed";
                default:
                    if (200 <= code && code < 300) {
                        break;
                    }
                    return "Error";
            }
        }
        return "OK";
    }

    /** Uncached plain-text response carrying the CORS headers. */
    public static WebResourceResponse textResponse(int code, String body) {
        // For example, textResponse(404, "blocked") yields reason "Not Found" and a seven-byte
        // body.
        String reason = statusText(code);
        Map<String, String> noStore = Collections.singletonMap("Cache-Control", "no-store");
        // plus builds a new map, so corsHeaders itself is not changed.
        Map<String, String> headers = MapsKt.plus(corsHeaders, noStore);
        // The body is encoded as UTF-8 to match the "utf-8" encoding declared on the response.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        return new WebResourceResponse("text/plain", "utf-8", code, reason, headers, stream);
    }

    /** Keeps up to 32 valid package names and starts watching them. */
    public static void setSocialPackages(List<?> list, MethodChannel.Result result) {
        // For example, ["com.a", "x", "com.b!"] keeps only "com.a": "x" is too short and "com.b!"
        // contains "!".
        ArrayList<String> valid = new ArrayList<>();
        outer:
        for (Object item : list) {
            // A non-string entry throws ClassCastException and a null entry throws
            // NullPointerException. Either one ends the call as an error through handleCall.
            String pkg = (String) item;
            int length = pkg.length();
            // Keeps only names of 3 to 120 characters.
            if (length < 3 || length >= 121) {
                continue;
            }
            for (int i = 0; i < length; i++) {
                char c = pkg.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '.' && c != '_') {
                    continue outer;
                }
            }
            valid.add(pkg);
        }
        // take(32) runs before duplicates are removed. For example, 40 valid names whose first two
        // are equal leave 31 packages.
        Set<String> packages = CollectionsKt.toSet(CollectionsKt.take(valid, 32));
        // The set is stored even when the context check below then fails.
        socialPackages = packages;
        Context ctx = context;
        if (ctx != null) {
            WatchResultCallback callback = new WatchResultCallback(packages, ctx, result, 1);
            Context appContext = ctx.getApplicationContext();
            // The callback holds result, and the task runs on SocialAppMonitor.executor rather
            // than on the caller's thread.
            SocialAppMonitor.executor.execute(new SocialAppTask(appContext, packages, callback, 0));
            return;
        }
        Intrinsics.throwIllegalState("No context");
    }

    /**
     * Once per process, deletes leftover sprite-private-* profiles and retries
     * pending deletes. Names that cannot be deleted stay pending.
     */
    public static void sweepPrivateProfiles() {
        // The flag is set before the work starts, so a sweep that throws is not retried in this
        // process.
        if (!sweptThisProcess && WebViewFeature.isFeatureSupported("MULTI_PROFILE")) {
            sweptThisProcess = true;
            try {
                androidx.lifecycle.i0_2 store = androidx.lifecycle.i0_2.p();
                ArrayList<String> privateNames = new ArrayList<>();
                for (Object o : store.o()) {
                    String n = (String) o;
                    if (n.startsWith("sprite-private-")) {
                        privateNames.add(n);
                    }
                }
                // For example, if store.o() holds "sprite-private-aaa" and "sprite-social-x" and
                // the pending set holds "sprite-private-old", the targets are the two private
                // names.
                Set<String> targets = SetsKt.plus(CollectionsKt.toSet(privateNames), pendingProfileDeletes());
                int deleted = 0;
                for (String n : targets) {
                    boolean ok;
                    try {
                        // A name no longer in store.o() counts as deleted, which drops stale
                        // entries from the pending set.
                        if (!store.o().contains(n)) {
                            ok = true;
                        } else {
                            if (!Features.MULTI_PROFILE.supportedByWebView()) {
                                throw Features.unsupported();
                            }
                            ok = ((ProfileStoreBoundaryInterface) store.t_3).deleteProfile(n);
                        }
                    } catch (IllegalStateException e) {
                        // Still held by a live WebView.
                        ok = false;
                    } catch (Exception e) {
                        Log.w("SpriteBrowserGuard", "delete " + e.getClass().getSimpleName());
                        ok = false;
                    }
                    SharedPreferences prefs = null;
                    if (ok) {
                        Context ctx = context;
                        if (ctx != null) {
                            prefs = ctx.getSharedPreferences("sprite_browser_guard", 0);
                        }
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            if (editor != null) {
                                SharedPreferences.Editor updated = editor.putStringSet("pending_profile_deletes",
                                        SetsKt.minus(pendingProfileDeletes(), n));
                                if (updated != null) {
                                    updated.apply();
                                }
                            }
                        }
                        // Only successful deletions are counted; failures stay pending for a later
                        // process's sweep.
                        deleted++;
                        continue;
                    }
                    Context ctx = context;
                    if (ctx != null) {
                        prefs = ctx.getSharedPreferences("sprite_browser_guard", 0);
                    }
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                            Set<String> pending = pendingProfileDeletes();
                            // Builds a new set rather than changing the one that was read. A name
                            // that is already pending is not duplicated.
                            LinkedHashSet<String> withName = new LinkedHashSet<>(MapsKt.mapCapacity(pending.size() + 1));
                            withName.addAll(pending);
                            withName.add(n);
                            SharedPreferences.Editor updated = editor.putStringSet("pending_profile_deletes", withName);
                            if (updated != null) {
                                updated.apply();
                            }
                        }
                    }
                }
                if (!targets.isEmpty()) {
                    // Logs "deleted: 2 of 2" in the example above, when both deletions succeed.
                    Log.i("SpriteBrowserGuard", "private profiles deleted: " + deleted + " of " + targets.size());
                }
            } catch (Exception e) {
                Log.w("SpriteBrowserGuard", "sweep " + e.getClass().getSimpleName());
            }
        }
    }

    /** Looks up the WebView for a view id; fails when the id or view is missing. */
    public static WebView findWebView(FlutterEngine binding, Number viewId) {
        if (viewId != null) {
            WebView view = WebViewFlutterAndroidExternalApi.getWebView(binding, viewId.longValue());
            if (view != null) {
                return view;
            }
            // Throws IllegalArgumentException, so the final return null is never reached.
            Intrinsics.throwIllegalArgument("WebView is unavailable");
        } else {
            Intrinsics.throwIllegalArgument("Missing view id");
        }
        return null;
    }

    /**
     * Blanks a private tab's view, clears its profile data, marks the profile
     * for deletion and schedules follow-up wipes.
     */
    public static boolean resetPrivateProfile(WebView view, String name) {
        // Without profile support nothing is touched, not even the view.
        if (!WebViewFeature.isFeatureSupported("MULTI_PROFILE")) {
            return false;
        }
        if (view != null) {
            try {
                // Failures here are ignored, so a broken view cannot stop the data clear and the
                // pending mark below.
                view.stopLoading();
                view.loadUrl("about:blank");
                view.clearHistory();
                view.clearFormData();
                view.clearSslPreferences();
                view.clearCache(true);
            } catch (Exception e) {}
        }
        boolean cleared = clearProfileData(name);
        Context ctx = context;
        SharedPreferences prefs;
        if (ctx != null) {
            prefs = ctx.getSharedPreferences("sprite_browser_guard", 0);
        } else {
            prefs = null;
        }
        // The name is recorded as pending whether or not the clear succeeded. If this process has
        // already swept, the deletion waits for the next process's sweep.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                Set<String> pending = pendingProfileDeletes();
                LinkedHashSet<String> withName = new LinkedHashSet<>(MapsKt.mapCapacity(pending.size() + 1));
                withName.addAll(pending);
                withName.add(name);
                SharedPreferences.Editor updated = editor.putStringSet("pending_profile_deletes", withName);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
        Handler handler = mainHandler;
        // Schedules two further wipes of the same name, 1.5 s and 5 s from now, on the main
        // thread.
        handler.postDelayed(new ProfileWipeTask(name, 1), 1500L);
        handler.postDelayed(new ProfileWipeTask(name, 2), 5000L);
        // The return value reflects only the immediate clear, not the delayed wipes.
        return cleared;
    }

}
