package app.runtime;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import androidx.core.content.ContextCompat;

import app.errors.ErrorReporter;
import app.sync.ChangeTask;
import app.vault.WorkTask;
import io.flutter.plugin.common.MethodCall;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

/**
 * The sprite/device and sprite/audio commands that run on the worker pool, chosen by kind: 0
 * startDuplexEars, 1 systemTts, 2 setCallSpeaker, 3 prepareNotificationReply, 4
 * replyToNotification, 5 openNotification, 6 sendSms, 7 listSms, 8 smsThreads, 9 smsThread, 10
 * watchSms, 11 smsArrived, 12 searchContacts, 13 runShell, 14 listNotifications, 15 notification.
 * A failure throws CatalogException, which MainBridge.executeOnPool answers as the error.
 */
public final class CommandHandler implements Function0 {
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static final String[] SMS_COLUMNS = {"thread_id", "address", "body", "date", "type", "read"};

    public final Context context;
    public final MethodCall call;
    public final int kind;

    public CommandHandler(Context context, MethodCall call, int kind) {
        this.context = context;
        this.call = call;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        try {
            switch (kind) {
                case 0:
                    return startDuplexEars();
                case 1:
                    return systemTts();
                case 2:
                    return SpriteAudio.setSpeaker(context, Boolean.TRUE.equals(call.argument("on")));
                case 3:
                    return prepareNotificationReply();
                case 4:
                    return SpriteNotifications.runSerially(new WorkTask(context, MainBridge.requireString(call, "key"),
                            stringArg("text", ""), MainBridge.requireString(call, "approvalId"),
                            stringArg("owner", ""), stringArg("task", ""), 3)) != null;
                case 5:
                    SpriteNotifications.INSTANCE.openNotification(context, MainBridge.requireString(call, "key"));
                    return Boolean.TRUE;
                case 6:
                    return sendSms();
                case 7:
                    return listSms();
                case 8:
                    return smsThreads();
                case 9:
                    return smsThread();
                case 10:
                    return watchSms();
                case 11:
                    return smsArrived();
                case 12:
                    return searchContacts();
                case 13:
                    return runShell();
                case 14:
                    return listNotifications();
                default:
                    return notification();
            }
        } catch (CatalogException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            ErrorReporter.report("bad_args", e.getMessage(), null);
            return null;
        } catch (java.io.IOException e) {
            ErrorReporter.report("io_failure", e.getMessage(), null);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            ErrorReporter.report("cancelled", "the command was interrupted", null);
            return null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.report("start_failed", e.getMessage(), null);
            return null;
        }
    }

    private String stringArg(String key, String fallback) {
        String value = call.argument(key);
        return value != null ? value : fallback;
    }

    private int intArg(String key, int fallback, int min, int max) {
        Number value = call.argument(key);
        int n = value != null ? value.intValue() : fallback;
        if (n < min || n > max) {
            throw new IllegalArgumentException(key + " must be " + min + " to " + max);
        }
        return n;
    }

    private void requirePermission(String permission, String what) {
        if (ContextCompat.checkSelfPermission(context, permission) != 0) {
            ErrorReporter.report("permission_denied", "Sprite has no permission to " + what, null);
        }
    }

    // ---- audio --------------------------------------------------------------------------------

    private Object startDuplexEars() throws Exception {
        String sessionId = MainBridge.requireString(call, "sessionId");
        String modelDir = call.argument("modelDir");
        File dir = modelDir != null ? new File(modelDir) : SpriteRuntime2.modelStore().modelsDir();
        TurnTakingSession session = new TurnTakingSession(sessionId);
        Map started = session.startProcess(context, dir);
        SpriteAudio.pendingPlayback = session;
        return started;
    }

    private Object systemTts() throws InterruptedException {
        String text = MainBridge.requireString(call, "text");
        Number rate = call.argument("rate");
        return SpeechSynth.INSTANCE.speakToFile(context, text, rate != null ? rate.floatValue() : 1.0f, stringArg("voice", ""));
    }

    // ---- notifications ------------------------------------------------------------------------

    /** Keeps the reply the user approved for two minutes under a fresh approval id. */
    private Object prepareNotificationReply() {
        String key = MainBridge.requireString(call, "key");
        String text = MainBridge.requireString(call, "text");
        String owner = stringArg("owner", "");
        String task = stringArg("task", "");
        Pair found = SpriteNotifications.INSTANCE.findLive(context, key);
        NotificationRow row = (NotificationRow) found.getFirst();
        NotificationAction action = (NotificationAction) found.getSecond();
        if (action.action == null) {
            ErrorReporter.report("cannot_reply", "that notification has no reply box", null);
        }
        String approvalId = UUID.randomUUID().toString();
        ReplyCache cache = SpriteNotifications.replyCache;
        synchronized (cache) {
            cache.entries.put(approvalId, new TaskEntry(key, owner, task, text, action, SystemClock.elapsedRealtime()));
        }
        return MapsKt.mapOf(new Pair("approvalId", approvalId), new Pair("key", key),
                new Pair("app", row.app), new Pair("title", row.title), new Pair("text", text));
    }

    private Object listNotifications() {
        int limit = intArg("limit", 50, 1, 500);
        SpriteNotifications.INSTANCE.ensureLoaded(context);
        ArrayList<Map> out = new ArrayList<>();
        for (NotificationRow row : SpriteNotifications.history.rows()) {
            if (out.size() >= limit) {
                break;
            }
            out.add(SpriteNotifications.toMap(row));
        }
        return MapsKt.mapOf(new Pair("access", SpriteNotifications.hasNotificationAccess(context)),
                new Pair("connected", SpriteNotifications.connected), new Pair("notifications", out));
    }

    private Object notification() {
        String key = MainBridge.requireString(call, "key");
        SpriteNotifications.INSTANCE.ensureLoaded(context);
        NotificationRow row = SpriteNotifications.history.findByRef(key);
        return row != null ? SpriteNotifications.toMap(row) : null;
    }

    // ---- texts --------------------------------------------------------------------------------

    private Object sendSms() throws Exception {
        String to = SmsStatus.normalizePhone(MainBridge.requireString(call, "to"));
        String body = MainBridge.requireString(call, "body");
        if (to == null) {
            throw new IllegalArgumentException("not a phone number");
        }
        if (body.length() > 2000) {
            throw new IllegalArgumentException("the text must be 1 to 2000 characters");
        }
        requirePermission("android.permission.SEND_SMS", "send texts");
        SmsManager manager = context.getSystemService(SmsManager.class);
        if (manager == null) {
            manager = SmsManager.getDefault();
        }
        ArrayList<String> parts = manager.divideMessage(body);
        int id = SettingsLauncher.requestCounter.incrementAndGet();
        SmsSendWatch watch = new SmsSendWatch(context, id, parts.size());
        synchronized (SettingsLauncher.pendingRequests) {
            SettingsLauncher.pendingRequests.add(id);
        }
        try {
            manager.sendMultipartTextMessage(to, null, parts, watch.sentIntents(), null);
            // The radio reports each part; a phone without one never does, and the text stays
            // queued.
            boolean done = watch.await(10000L);
            List<Integer> codes = watch.codes();
            return MapsKt.mapOf(new Pair("to", to), new Pair("parts", parts.size()),
                    new Pair("state", SmsStatus.deliveryState(parts.size(), done, codes)));
        } catch (RuntimeException e) {
            ErrorReporter.report("start_failed", "the phone could not send it: " + e.getMessage(), null);
            return null;
        } finally {
            watch.close();
            synchronized (SettingsLauncher.pendingRequests) {
                SettingsLauncher.pendingRequests.remove(id);
            }
        }
    }

    private Map rowMap(SmsRow row, Map<String, String> names) {
        String name = names.get(row.address);
        if (name == null && !names.containsKey(row.address)) {
            name = SettingsLauncher.findContactName(context, row.address);
            names.put(row.address, name);
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("threadId", row.threadId);
        map.put("address", row.address);
        map.put("name", name);
        map.put("body", row.body);
        map.put("dateMs", row.dateMs);
        map.put("type", SmsStatus.statusName(row.type));
        map.put("read", row.read);
        return map;
    }

    /** Rows of the texts provider, newest first. Selection values go in as parameters. */
    private List<SmsRow> querySms(String selection, String[] args, String order, int limit) {
        requirePermission("android.permission.READ_SMS", "read texts");
        ContentResolver resolver = context.getContentResolver();
        ArrayList<SmsRow> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(SMS_URI, SMS_COLUMNS, selection, args, order)) {
            if (cursor == null) {
                return rows;
            }
            while (cursor.moveToNext() && rows.size() < limit) {
                String address = cursor.getString(1);
                String body = cursor.getString(2);
                rows.add(new SmsRow(cursor.getLong(0), address != null ? address : "", body != null ? body : "",
                        cursor.getLong(3), cursor.getInt(4), cursor.getInt(5) != 0));
            }
        }
        return rows;
    }

    private Object listSms() {
        int limit = intArg("limit", 50, 1, 500);
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        ArrayList<Map> out = new ArrayList<>();
        for (SmsRow row : querySms(null, null, "date DESC", limit)) {
            out.add(rowMap(row, names));
        }
        return out;
    }

    private Object smsThreads() {
        int limit = intArg("limit", 30, 1, 200);
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        LinkedHashMap<Long, Map> threads = new LinkedHashMap<>();
        LinkedHashMap<Long, Integer> unread = new LinkedHashMap<>();
        for (SmsRow row : querySms(null, null, "date DESC", 5000)) {
            if (!row.read && row.type == 1) {
                unread.merge(row.threadId, 1, Integer::sum);
            }
            if (!threads.containsKey(row.threadId) && threads.size() < limit) {
                threads.put(row.threadId, rowMap(row, names));
            }
        }
        ArrayList<Map> out = new ArrayList<>();
        for (Map.Entry<Long, Map> entry : threads.entrySet()) {
            LinkedHashMap<String, Object> thread = new LinkedHashMap<>(entry.getValue());
            thread.put("unread", unread.getOrDefault(entry.getKey(), 0));
            out.add(thread);
        }
        return out;
    }

    private Object smsThread() {
        Number threadId = call.argument("threadId");
        if (threadId == null) {
            throw new IllegalArgumentException("threadId is required");
        }
        int limit = intArg("limit", 50, 1, 500);
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        List<SmsRow> rows = querySms("thread_id = ?", new String[]{String.valueOf(threadId.longValue())}, "date DESC", limit);
        ArrayList<Map> out = new ArrayList<>();
        // Oldest first, as a conversation reads.
        for (int i = rows.size() - 1; i >= 0; i--) {
            out.add(rowMap(rows.get(i), names));
        }
        return out;
    }

    private Object smsArrived() {
        Number since = call.argument("since");
        int limit = intArg("limit", 20, 1, 200);
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        ArrayList<Map> out = new ArrayList<>();
        for (SmsRow row : querySms("type = 1 AND date > ?", new String[]{String.valueOf(since != null ? since.longValue() : 0L)}, "date DESC", limit)) {
            out.add(rowMap(row, names));
        }
        return out;
    }

    /** watchSms{on}: while on, a change to the texts sends {type: sms_changed} on runtime_events. */
    private Object watchSms() {
        boolean on = !Boolean.FALSE.equals(call.argument("on"));
        ContentResolver resolver = context.getContentResolver();
        synchronized (SettingsLauncher.instance) {
            DebouncedContentObserver observer = SettingsLauncher.contentObserver;
            if (on && observer == null) {
                requirePermission("android.permission.READ_SMS", "read texts");
                observer = new DebouncedContentObserver(MainBridge.mainHandler, new ChangeTask("sms_changed"));
                resolver.registerContentObserver(SMS_URI, true, observer);
                SettingsLauncher.contentObserver = observer;
            } else if (!on && observer != null) {
                resolver.unregisterContentObserver(observer);
                MainBridge.mainHandler.removeCallbacks(observer.changeTask);
                SettingsLauncher.contentObserver = null;
            }
        }
        return on;
    }

    // ---- contacts -----------------------------------------------------------------------------

    private Object searchContacts() throws java.io.IOException {
        String query = MainBridge.requireString(call, "query").trim();
        int limit = intArg("limit", 20, 1, 200);
        requirePermission("android.permission.READ_CONTACTS", "read contacts");
        ArrayList<Map> out = new ArrayList<>();
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        String like = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"display_name", "data1"}, "display_name LIKE ? ESCAPE '\\' OR data1 LIKE ? ESCAPE '\\'",
                new String[]{like, like}, "display_name ASC")) {
            if (cursor == null) {
                return out;
            }
            while (cursor.moveToNext() && out.size() < limit) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                String phone = number != null ? SmsStatus.normalizePhone(number) : null;
                if (phone == null || !seen.add(name + "\n" + phone)) {
                    continue;
                }
                out.add(MapsKt.mapOf(new Pair("name", name != null ? name : phone), new Pair("phone", phone)));
            }
        }
        return out;
    }

    // ---- shell --------------------------------------------------------------------------------

    /** runShell{command, timeoutMs}: runs the command with sh and answers its output and exit code. */
    private Object runShell() throws InterruptedException {
        String command = MainBridge.requireString(call, "command");
        int timeoutMs = intArg("timeoutMs", 10000, 100, 120000);
        Process process;
        try {
            process = new ProcessBuilder("/system/bin/sh", "-c", command).directory(context.getFilesDir()).start();
        } catch (Exception first) {
            try {
                process = new ProcessBuilder("sh", "-c", command).directory(context.getFilesDir()).start();
            } catch (Exception e) {
                ErrorReporter.report("start_failed", "the shell did not start: " + e.getMessage(), null);
                return null;
            }
        }
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        Thread out = new Thread(new StreamDrainer(process, stdout, 0), "sprite-shell-out");
        Thread err = new Thread(new StreamDrainer(process, stderr, 1), "sprite-shell-err");
        out.start();
        err.start();
        boolean finished;
        try {
            finished = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            process.destroyForcibly();
            throw e;
        }
        if (!finished) {
            process.destroyForcibly();
            process.waitFor(2, TimeUnit.SECONDS);
        }
        out.join(2000L);
        err.join(2000L);
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.put("exitCode", finished ? process.exitValue() : null);
        result.put("timedOut", !finished);
        result.put("stdout", new String(stdout.toByteArray(), StandardCharsets.UTF_8));
        result.put("stderr", new String(stderr.toByteArray(), StandardCharsets.UTF_8));
        return result;
    }
}
