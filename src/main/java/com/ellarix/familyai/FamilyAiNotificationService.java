package com.ellarix.familyai;

import static app.bridge2.NotificationHelper.classifyPath;
import static app.bridge2.NotificationHelper.getAppLabel;
import static app.bridge2.NotificationHelper.markShown;
import static app.bridge2.NotificationHelper.stableHash;
import static app.bridge2.NotificationHelper.wasShown;
import static app.bridge2.NotificationHelper.withdrawReadNotifications;
import static kotlin.ranges.RangesKt.coerceIn;
import static kotlin.text.StringsKt.isBlank;
import static kotlin.text.StringsKt.trim;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.bridge2.HttpResult;
import app.bridge2.NotificationHelper;
import app.bridge2.RefreshedSession;
import app.bridge2.RelayConfig;
import app.bridge2.SecureVault;
import app.bridge2.TokenPersistResult;

import kotlin.jvm.internal.Intrinsics;

import app.dispatch.DispatchTask;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;

import notify.ExpandedTextStyle;
import notify.NotificationBuilder;

import kotlin.io.TextStreamsKt;


import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class FamilyAiNotificationService extends Service {
    private static final int FOREGROUND_ID = 72001;
    public static final Object stateLock = new Object();
    public ScheduledExecutorService pollExecutor;
    public static volatile boolean foregroundStarting;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        boolean foregrounded = intent != null
                && intent.getBooleanExtra("foreground_start", false);
        var prefs = getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE);
        String token;
        try {
            token = SecureVault.secondary.readValue(this, "access_token");
        } catch (Exception e) {
            Log.w("FamilyAiNotify", "Could not read secure notification token: " + e.getMessage());
            token = null;
        }
        boolean enabled = prefs.getBoolean("enabled", false);
        boolean credentialUnavailable = token == null || isBlank(token);
        Regex routePattern = RelayConfig.PATTERN;
        List<String> actions;
        if (enabled && !credentialUnavailable) {
            actions = CollectionsKt.listOf(new String[] {"foreground", "poll"});
        } else if (foregrounded) {
            actions = CollectionsKt.listOf(new String[] {"foreground", "leave_foreground", "stop"});
        } else {
            actions = CollectionsKt.listOf("stop");
        }

        try {
            if (Intrinsics.areEqual(CollectionsKt.first(actions), "foreground")) {
                try {
                    Notification notification = buildForegroundNotification();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        startForeground(FOREGROUND_ID, notification,
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
                    } else {
                        startForeground(FOREGROUND_ID, notification);
                    }
                } catch (RuntimeException e) {
                    Log.e("FamilyAiNotify", "Could not enter foreground mode; stopping notification service: "
                            + e.getClass().getSimpleName(), e);
                    stopSelf(startId);
                    return START_NOT_STICKY;
                }
            }
        } finally {
            // The pending foreground start is cleared once the foreground step has run.
            if (foregrounded) foregroundStarting = false;
        }
        if (actions.contains("stop")) {
            Log.i("FamilyAiNotify", "Background notification service stopped: disabled or missing token");
            if (actions.contains("leave_foreground")) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (pollExecutor == null) {
            int requestedSeconds = getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE)
                    .getInt("poll_seconds", 20);
            final int pollSeconds = coerceIn(requestedSeconds, 10, 300);
            Log.i("FamilyAiNotify", "Background notification service started pollSeconds=" + pollSeconds);
            var next = Executors.newSingleThreadScheduledExecutor();
            next.scheduleWithFixedDelay(new DispatchTask(16, this), 0L, pollSeconds, TimeUnit.SECONDS);
            pollExecutor = next;
        }
        return START_STICKY;
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        Log.w("FamilyAiNotify", "Foreground notification service timed out type=" + fgsType + "; stopping safely");
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf(startId);
    }

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationHelper.createChannels(this);
    }

    @Override
    public final void onDestroy() {
        if (pollExecutor != null) pollExecutor.shutdownNow();
        pollExecutor = null;
        Log.i("FamilyAiNotify", "Background notification service destroyed");
        super.onDestroy();
    }

    public final Notification buildForegroundNotification() {
        Intent open = new Intent(this, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(this, "family_ai_background");
        builder.notification.icon = R.drawable.ic_stat_sprite;
        builder.contentTitle = NotificationBuilder.textOf(getAppLabel(this) + " notifications active");
        builder.contentText = NotificationBuilder.textOf("Watching for family messages and reminders.");
        builder.contentIntent = pending;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.silent = true;
        builder.priority = Notification.PRIORITY_MIN;
        return builder.build();
    }

    public final void pollNotifications() throws IOException, InterruptedException, JSONException {
        String ownerFence = getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE)
                .getString("owner_fence", "");
        if (ownerFence == null) ownerFence = "";
        var prefs = getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE);
        if (!prefs.getBoolean("enabled", false)) {
            synchronized (stateLock) {
                String current = getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE)
                        .getString("owner_fence", "");
                if ((current == null ? "" : current).equals(ownerFence)
                        && !prefs.getBoolean("enabled", false)) {
                    stopSelf();
                }
            }
            return;
        }
        // No background polling while the app reports itself in the foreground.
        if (prefs.getBoolean("app_foreground", false)) return;

        RefreshedSession route;
        String deviceId;
        synchronized (stateLock) {
            if (!isOwnerFenceActive(ownerFence)) return;
            route = loadActiveRoute();
            String storedDeviceId = prefs.getString("device_id", "");
            deviceId = storedDeviceId == null ? "" : storedDeviceId;
        }
        String inspectionServerUrl = route != null ? route.serverUrl : null;
        String server = inspectionServerUrl == null ? "" : inspectionServerUrl;
        String inspectionToken = route != null ? route.accessToken : null;
        String token = inspectionToken == null ? "" : inspectionToken;
        if (isBlank(server) || isBlank(token)) return;
        HttpResult res;
        try {
            res = fetchNotifications(server, token, deviceId);
        } catch (Exception e) {
            Log.w("FamilyAiNotify", "Notification route unavailable route=" + classifyPath(server)
                    + "; recovering through portal: " + e.getClass().getSimpleName());
            RefreshedSession refreshed = recoverSession(token, ownerFence);
            if (refreshed == null) refreshed = refreshNodeSession(server, ownerFence);
            if (refreshed == null) refreshed = refreshPortalSession(server, ownerFence);
            if (refreshed == null) throw e;
            server = refreshed.serverUrl;
            token = refreshed.accessToken;
            res = fetchNotifications(server, token, deviceId);
        }
        if (res.statusCode == 401) {
            Log.w("FamilyAiNotify", "Notification access rejected route=" + classifyPath(server)
                    + "; refreshing session");
            RefreshedSession refreshed = refreshNodeSession(server, ownerFence);
            if (refreshed == null) refreshed = refreshPortalSession(server, ownerFence);
            if (refreshed == null) refreshed = recoverSession(token, ownerFence);
            if (refreshed != null) {
                res = fetchNotifications(refreshed.serverUrl, refreshed.accessToken,
                        deviceId);
            } else {
                Log.w("FamilyAiNotify", "Notification session refresh did not produce a usable access route");
            }
        }
        if (!isOwnerFenceActive(ownerFence)) return;
        if (res.statusCode < 200 || res.statusCode >= 300) return;
        var arr = new JSONObject(res.body).optJSONArray("notifications");
        if (arr == null) return;
        List<String> unreadIds = new ArrayList<>();
        for (int i = 0; i < arr.length(); i += 1) {
            JSONObject item = arr.optJSONObject(i);
            String id = item != null ? item.optString("id", "") : null;
            if (id != null) unreadIds.add(id);
        }
        // A page shorter than 100 entries is reported as complete.
        withdrawReadNotifications(
                this, unreadIds, arr.length() < 100, ownerFence);
        long now = System.currentTimeMillis();
        for (int i = 0; i < arr.length(); i += 1) {
            var it = arr.optJSONObject(i);
            if (it == null) continue;
            if (!it.isNull("read_at")) continue;
            String dueAt = it.optString("due_at", "");
            Long dueMillis = null;
            if (!isBlank(dueAt) && !dueAt.equals("null")) {
                try {
                    dueMillis = OffsetDateTime.parse(dueAt).toInstant().toEpochMilli();
                } catch (Exception ignored) {}
            }
            if (dueMillis != null && dueMillis > now) continue;
            String id = it.optString("id", "");
            if (isBlank(id)) continue;
            var meta = it.optJSONObject("metadata");
            String kind = meta != null ? meta.optString("kind", "") : null;
            kind = kind != null ? kind : "";
            String kindLc = kind.toLowerCase(Locale.ROOT);
            String messageId = meta != null ? meta.optString("message_id", "") : null;
            messageId = messageId != null ? messageId : "";
            String sourceId = (StringsKt.contains(kindLc, "message", false) && !isBlank(messageId))
                    ? "message-" + messageId : id;
            if (wasShown(this, id, ownerFence) || wasShown(this, sourceId, ownerFence)) continue;
            String appLabel = getAppLabel(this);
            String title = it.optString("title", appLabel);
            title = isBlank(title) ? appLabel : title;
            String body = it.optString("body", "");
            body = isBlank(body) ? "New family notification" : body;
            synchronized (stateLock) {
                if (!isOwnerFenceActive(ownerFence)) return;
                postNotification(sourceId, title, body, StringsKt.contains(kindLc, "message", false), kindLc, meta != null ? meta.optString("site_id", "") : "");
                markShown(this, id, ownerFence);
                markShown(this, sourceId, ownerFence);
            }
        }
    }

    public final boolean isOwnerFenceActive(String ownerFence) {
        synchronized (stateLock) {
            if (!getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE)
                    .getBoolean("enabled", false)) {
                return false;
            }
            String current = getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE)
                    .getString("owner_fence", "");
            return (current != null ? current : "").equals(ownerFence);
        }
    }

    public final RefreshedSession loadActiveRoute() {
        SecureVault vault = SecureVault.secondary;
        String json = null;
        try {
            json = vault.readValue(this, "active_route_v1");
        } catch (Exception e) {
            Log.w("FamilyAiNotify", "Could not decrypt the active route: " + e.getMessage());
            json = null;
        }
        if (json != null && !isBlank(json)) {
            try {
                JSONObject object = new JSONObject(json);
                String url = trim(trim((CharSequence) object.optString("url", "")).toString(), '/');
                String storedToken = object.optString("token", "");
                String token = trim((CharSequence) storedToken).toString();
                if (!isBlank(url) && !isBlank(token)) {
                    return new RefreshedSession(url, token);
                }
            } catch (Exception e) {
                Log.w("FamilyAiNotify", "Ignoring an unreadable active route record");
            }
        }
        String configuredUrl = getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE)
                .getString("server_url", "");
        String url = trim((CharSequence) (configuredUrl == null ? "" : configuredUrl)).toString();
        url = trim(url, '/');
        String token = "";
        try {
            String storedToken = vault.readValue(this, "access_token");
            token = trim((CharSequence) (storedToken == null ? "" : storedToken)).toString();
        } catch (Exception e) {
            Log.w("FamilyAiNotify", "Could not decrypt notification token: " + e.getMessage());
        }
        return !isBlank(url) && !isBlank(token)
                ? new RefreshedSession(url, token) : null;
    }

    /** Persist only credentials whose owner matches the poll that obtained them. */
    public final boolean persistRoute(String url, String token, String ownerFence) throws JSONException {
        synchronized (stateLock) {
            if (!isOwnerFenceActive(ownerFence)) return false;
            SecureVault vault = SecureVault.secondary;
            String routeJson = new JSONObject()
                    .put("url", url)
                    .put("token", token)
                    .toString();
            vault.writeValue(this, "active_route_v1", routeJson);
            vault.writeValue(this, "access_token", token);
            vault.writeValue(this, "active_server_url", url);
            getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE)
                    .edit()
                    .putString("server_url", url)
                    .commit();
            return true;
        }
    }

    public final RefreshedSession refreshNodeSession(String serverUrl, String ownerFence)
            throws IOException, JSONException {
        String currentRefreshToken;
        String deviceId;
        synchronized (stateLock) {
            if (!isOwnerFenceActive(ownerFence)) return null;
            try {
                String storedRefreshToken = SecureVault.secondary
                        .readValue(this, "node_refresh_token");
                currentRefreshToken = trim((CharSequence) (storedRefreshToken == null ? "" : storedRefreshToken)).toString();
            } catch (Exception e) {
                currentRefreshToken = "";
            }
            String storedDeviceId = getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE)
                    .getString("device_id", "");
            deviceId = storedDeviceId == null ? "" : storedDeviceId;
        }
        Regex routePattern = RelayConfig.PATTERN;
        if (isBlank(serverUrl) || StringsKt.contains(serverUrl, "/api/relay/", false)
                || isBlank(currentRefreshToken)) {
            return null;
        }

        String body = new JSONObject()
                .put("node_refresh_token", currentRefreshToken)
                .put("device_id", deviceId)
                .toString();
        HttpURLConnection connection = (HttpURLConnection)
                new URL(serverUrl + "/api/node/sessions/refresh").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(8_000);
            connection.setReadTimeout(12_000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            if (!isBlank(deviceId)) {
                connection.setRequestProperty("X-Family-AI-Device-ID", deviceId);
            }
            byte[] requestBytes = body.getBytes(Charsets.UTF_8);
            connection.setFixedLengthStreamingMode(requestBytes.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(requestBytes);
            }

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                if (status == 401) {
                    synchronized (stateLock) {
                        if (!isOwnerFenceActive(ownerFence)) return null;
                        // Clear the rejected node grant if it is still the stored one.
                        SecureVault.secondary.verifyValue(
                                this,
                                "node_refresh_token",
                                currentRefreshToken,
                                null);
                    }
                }
                Log.w("FamilyAiNotify", "Direct node refresh rejected status=" + status);
                return null;
            }

            InputStream stream = connection.getInputStream();
            String response;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, Charsets.UTF_8))) {
                response = TextStreamsKt.readText(reader);
            }
            JSONObject object = new JSONObject(response);
            String token = object.optString("token", "");
            String nextRefreshToken = object.optString(
                    "node_refresh_token",
                    currentRefreshToken);
            if (isBlank(token)) return null;
            synchronized (stateLock) {
                if (!isOwnerFenceActive(ownerFence)) return null;
                persistRoute(serverUrl, token, ownerFence);
                if (!isBlank(nextRefreshToken)) {
                    SecureVault.secondary.verifyValue(
                            this,
                            "node_refresh_token",
                            currentRefreshToken,
                            nextRefreshToken);
                }
            }
            Log.i("FamilyAiNotify", "Notification session renewed directly through the trusted node");
            return new RefreshedSession(serverUrl, token);
        } finally {
            connection.disconnect();
        }
    }

    public final RefreshedSession refreshPortalSession(String serverUrl, String ownerFence)
            throws IOException, JSONException {
        String currentRefreshToken;
        String deviceId;
        String storedPortalUrl;
        String nodeId;
        synchronized (stateLock) {
            if (!isOwnerFenceActive(ownerFence)) return null;
            var prefs = getSharedPreferences("family_ai_background_notifications", MODE_PRIVATE);
            try {
                String storedRefreshToken = SecureVault.secondary
                        .readValue(this, "refresh_token");
                currentRefreshToken = storedRefreshToken != null ? storedRefreshToken : "";
            } catch (Exception e) {
                currentRefreshToken = "";
            }
            String prefsDeviceId = prefs.getString("device_id", "");
            deviceId = prefsDeviceId == null ? "" : prefsDeviceId;
            String prefsPortalUrl = prefs.getString("portal_server_url", "");
            String raw = trim((CharSequence) (prefsPortalUrl == null ? "" : prefsPortalUrl)).toString();
            storedPortalUrl = trim(raw, '/');
            if (isBlank(storedPortalUrl)) storedPortalUrl = serverUrl;
            String prefsNodeId = prefs.getString("node_id", "");
            nodeId = prefsNodeId == null ? "" : prefsNodeId;
        }
        if (isBlank(currentRefreshToken)) return null;

        String portalUrl = storedPortalUrl;

        String body = new JSONObject()
                .put("refresh_token", currentRefreshToken)
                .put("device_id", deviceId)
                .toString();
        HttpURLConnection connection = (HttpURLConnection)
                new URL(portalUrl + "/api/portal/sessions/refresh").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(8_000);
            connection.setReadTimeout(12_000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            byte[] requestBytes = body.getBytes(Charsets.UTF_8);
            connection.setFixedLengthStreamingMode(requestBytes.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(requestBytes);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w("FamilyAiNotify", "Portal refresh rejected status=" + status);
                return null;
            }
            InputStream stream = connection.getInputStream();
            String response;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, Charsets.UTF_8))) {
                response = TextStreamsKt.readText(reader);
            }
            JSONObject object = new JSONObject(response);
            String newAccessToken = object.optString("token", "");
            String newRefreshToken = object.optString("refresh_token", "");
            String newPortalToken = object.optString("token", "");
            if (!isBlank(newRefreshToken) && !isBlank(newPortalToken)) {
                synchronized (stateLock) {
                    if (!isOwnerFenceActive(ownerFence)) return null;
                    SecureVault vault = SecureVault.secondary;

                    // Persist the rotated credential before any route exchange.
                    boolean refreshVerified = vault.verifyValue(
                            this,
                            "refresh_token",
                            currentRefreshToken,
                            newRefreshToken);
                    String savedRefreshToken = refreshVerified
                            ? newRefreshToken
                            : vault.readValue(this, "refresh_token");
                    TokenPersistResult persistResult = refreshVerified
                            ? TokenPersistResult.PERSISTED
                            : Intrinsics.areEqual(savedRefreshToken, newRefreshToken)
                                    ? TokenPersistResult.ALREADY_CURRENT
                                    : TokenPersistResult.SUPERSEDED;
                    switch (persistResult) {
                        case PERSISTED -> {}
                        case ALREADY_CURRENT -> Log.i(
                                "FamilyAiNotify",
                                "Portal refresh joined the app's rotation of the same token");
                        case SUPERSEDED -> {
                            Log.w("FamilyAiNotify", "Portal refresh superseded by a newer stored credential; discarding it");
                            return null;
                        }
                        default -> throw new NoWhenBranchMatchedException();
                    }
                    vault.writeValue(this, "portal_access_token", newPortalToken);
                    String fb = object.optString("fallback_lease", "");
                    if (!isBlank(fb)) vault.writeValue(this, "fallback_lease", fb);
                }
                Log.i("FamilyAiNotify", "Persisted rotated portal credentials before route exchange");
                String accessToken = newAccessToken;
                String url = serverUrl;
                if (!isBlank(nodeId)) {
                    var connection2 = object.optJSONObject("connection");
                    var arr = connection2 != null ? connection2.optJSONArray("nodes") : null;
                    String directGrant = "";
                    String relayGrant = "";
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i += 1) {
                            var candidate = arr.optJSONObject(i);
                            String id = candidate != null ? candidate.optString("id", "") : null;
                            if (candidate != null && Intrinsics.areEqual(id, nodeId)) {
                                String dg = candidate.optString("direct_grant", "");
                                directGrant = dg != null ? dg : "";
                                String rg = candidate.optString("relay_grant", "");
                                relayGrant = rg != null ? rg : "";
                                break;
                            }
                        }
                    }
                    if (!StringsKt.contains(serverUrl, "/api/relay/", false)) {
                        if (isBlank(directGrant)) {
                            accessToken = "";
                        } else {
                            try {
                                accessToken = exchangeNodeSession(serverUrl, directGrant, deviceId, ownerFence);
                                if (accessToken == null) accessToken = "";
                            } catch (Exception e) {
                                Log.w("FamilyAiNotify", "Direct notification session exchange failed; relay remains available: " + e.getClass().getSimpleName());
                                accessToken = "";
                            }
                        }
                        if (isBlank(accessToken)) {
                            Regex routePattern = RelayConfig.PATTERN;
                            String base = trim(trim((CharSequence) portalUrl).toString(), '/');
                            String node = trim((CharSequence) nodeId).toString();
                            String relayUrl = !isBlank(base) && !isBlank(node)
                                    ? base + "/api/relay/" + node : null;
                            if (isBlank(relayGrant) || relayUrl == null) {
                                accessToken = "";
                            } else {
                                Log.i("FamilyAiNotify", "Direct notification route unavailable; selected portal relay");
                                url = relayUrl;
                                accessToken = relayGrant;
                            }
                        }
                    } else {
                        accessToken = relayGrant;
                    }
                }
                if (isBlank(accessToken)) {
                    Log.w("FamilyAiNotify", "Rotated portal session has no usable node access grant");
                    return null;
                }
                if (!persistRoute(url, accessToken, ownerFence)) return null;
                Log.i("FamilyAiNotify", "Notification session refresh complete route=" + classifyPath(url));
                return new RefreshedSession(url, accessToken);
            }
            Log.w("FamilyAiNotify", "Portal refresh response omitted required credentials");
            return null;
        } finally {
            connection.disconnect();
        }
    }

    /** Waits briefly for a stored session whose token differs from the rejected one. */
    public final RefreshedSession recoverSession(String rejectedToken, String ownerFence)
            throws InterruptedException {
        for (int attempt = 0; attempt < 6 && isOwnerFenceActive(ownerFence); attempt += 1) {
            if (attempt > 0) Thread.sleep(200L);
            RefreshedSession current;
            synchronized (stateLock) {
                if (!isOwnerFenceActive(ownerFence)) return null;
                current = loadActiveRoute();
            }
            if (current != null && !Intrinsics.areEqual(current.accessToken, rejectedToken)) {
                Log.i("FamilyAiNotify", "Joined a concurrent session refresh route=" + classifyPath(current.serverUrl));
                return current;
            }
        }
        return null;
    }

    public final String exchangeNodeSession(
            String serverUrl, String directGrantToken, String deviceId, String ownerFence)
            throws IOException, JSONException {
        if (!isOwnerFenceActive(ownerFence)) return null;
        String body = new JSONObject()
                .put("direct_grant", directGrantToken)
                .put("device_id", deviceId)
                .toString();
        HttpURLConnection connection = (HttpURLConnection)
                new URL(serverUrl + "/api/node/sessions").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(8_000);
            connection.setReadTimeout(12_000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            byte[] requestBytes = body.getBytes(Charsets.UTF_8);
            connection.setFixedLengthStreamingMode(requestBytes.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(requestBytes);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) return null;
            InputStream stream = connection.getInputStream();
            String response;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, Charsets.UTF_8))) {
                response = TextStreamsKt.readText(reader);
            }
            JSONObject object = new JSONObject(response);
            String nodeRefreshToken = object.optString("node_refresh_token", "");
            synchronized (stateLock) {
                // Store the node grant only while the same owner is still active.
                if (!isOwnerFenceActive(ownerFence)) return null;
                if (!isBlank(nodeRefreshToken)) {
                    SecureVault.secondary.writeValue(this, "node_refresh_token", nodeRefreshToken);
                }
            }
            String token = object.optString("token", "");
            return !isBlank(token) ? token : null;
        } finally {
            connection.disconnect();
        }
    }

    public static HttpResult fetchNotifications(String serverUrl, String token, String deviceId)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL(serverUrl + "/api/notifications?unread_only=true").openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(8_000);
            connection.setReadTimeout(12_000);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("Accept", "application/json");
            if (!isBlank(deviceId)) {
                connection.setRequestProperty("X-Family-AI-Device-ID", deviceId);
            }
            int statusCode = connection.getResponseCode();
            boolean ok = statusCode >= 200 && statusCode < 300;
            InputStream stream = ok ? connection.getInputStream() : connection.getErrorStream();
            String body = null;
            if (stream != null) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(stream, Charsets.UTF_8))) {
                    body = TextStreamsKt.readText(reader);
                }
            }
            return new HttpResult(statusCode, body != null ? body : "");
        } finally {
            connection.disconnect();
        }
    }

    public final void postNotification(String sourceId, String title, String body, boolean isMessage, String kind, String siteId) {
        Intent open = new Intent(this, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!isBlank(kind)) open.putExtra("family_ai_open_kind", kind);
        if (!isBlank(siteId)) open.putExtra("family_ai_open_site", siteId);
        PendingIntent pending = PendingIntent.getActivity(this, stableHash("open-" + sourceId), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = isMessage ? "family_ai_messages"
                : "family_ai_reminders";
        NotificationBuilder builder = new NotificationBuilder(this, channelId);
        builder.notification.icon = R.drawable.ic_stat_sprite;
        builder.contentTitle = NotificationBuilder.textOf(title);
        builder.contentText = NotificationBuilder.textOf(body);
        ExpandedTextStyle style = new ExpandedTextStyle(0);
        style.bigText = NotificationBuilder.textOf(body);
        builder.setStyle(style);
        builder.contentIntent = pending;
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        builder.priority = Notification.PRIORITY_HIGH;
        builder.category = isMessage ? "msg" : "reminder";
        getSystemService(NotificationManager.class)
                .notify(stableHash(sourceId), builder.build());
        Log.i("FamilyAiNotify", "Posted background notification sourceId=" + sourceId
                + " isMessage=" + isMessage);
    }

}
