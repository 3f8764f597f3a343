/*
 * Bundles four unrelated background jobs behind one Function0: restoring an encrypted backup into
 * a vault, running a transaction query, downloading an authenticated file into the cache and
 * opening it, and sending an approved reply through a notification's reply action. Each
 * constructor fills kind and up to six untyped slots. invoke() switches on kind, and the matching
 * step casts those slots back to the types its constructor stored. Kinds 0 and 1 come from
 * dedicated constructors. The general constructor takes kind from its caller, and any value other
 * than 0, 1 or 2 runs the reply job.
 */
package app.vault;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.ellarix.familyai.MainActivity;

import app.bridge.TimeComparator;
import app.bridge.WebViewTask;
import app.bridge2.FailureNotifier;
import app.mls.Query;
import app.mls.Transaction;
import app.runtime.NotificationAction;
import app.runtime.NotificationRow;
import app.runtime.SpriteNotifications;
import app.runtime.TaskEntry;
import system.util.SystemHelper;

import io.flutter.plugin.common.MethodChannel.Result;
import app.errors.ErrorReporter;
import app.runtime.ReplyCache;
import androidx.core.app.NotificationCompat;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.AEADBadTagException;

import org.json.JSONObject;

/**
 * Deferred job; {@link #kind} selects which of the jobs runs.
 */
public final class WorkTask implements kotlin.jvm.functions.Function0 {
    /**
     * Read only by invoke(). The kind 0 and kind 1 constructors fix it, the general constructor
     * passes it through, and anything outside 0 to 2 falls through to the reply job.
     */
    public final int kind;
    /**
     * These slots are untyped job arguments whose meaning differs per kind. Each step's casts must
     * match the constructor that built the object, and a mismatch only fails with
     * ClassCastException when invoke() runs.
     */
    public final Object first;
    public final Object second;
    public final Serializable third;
    public final Object fourth;
    public final Serializable sixth;
    public final Object fifth;

    /**
     * Builds a kind 0 restore job. The backup id, recovery code, backup bytes and new password
     * land in third, fourth, sixth and fifth, the same slots step0 reads them back from.
     */
    public WorkTask(FlagCheck check, MemberVault vault, String backupId, char[] recoveryCode, byte[] backupData, char[] newPassword) {
        this.kind = 0;
        this.first = check;
        this.second = vault;
        this.third = backupId;
        this.fourth = recoveryCode;
        this.sixth = backupData;
        this.fifth = newPassword;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    return this.step0();
                case 1:
                    return this.step1();
                case 2:
                    return this.step2();
                default:
                    return this.step3();
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the steps leave invoke() unwrapped, even though invoke() declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    /** Restores an encrypted backup into the vault. */
    private StagedChange step0() throws Throwable {
        // Lock state, vault idleness, the requested backup id and the recovery code length are all
        // checked before any backup bytes are parsed. The manifest returned by requireEmptyStore
        // is the one later handed to setup.
        KeyErrorType integrity = KeyErrorType.INTEGRITY;
        FlagCheck check = (FlagCheck) this.first;
        MemberVault vault = (MemberVault) this.second;
        String backupId = (String) this.third;
        char[] recoveryCode = (char[]) this.fourth;
        byte[] backupData = (byte[]) this.sixth;
        char[] newPassword = (char[]) this.fifth;
        Regex logTags = MemberVault.LOG_TAGS;
        VaultSync.requireUnlocked(check);
        vault.ensureIdle();
        VaultSync.requireValidName(backupId);
        VaultSync.requirePasswordLength(recoveryCode);
        VaultManifest manifest = vault.requireEmptyStore();
        int length = backupData.length;
        // Accepts 1 to 4216880 bytes. An empty array, or one of 4216881 bytes or more, fails with
        // CAPACITY before any parsing.
        if (1 > length || length >= 4216881) {
            VaultSync.throwFailure(KeyErrorType.CAPACITY);
            return null;
        }
        // The container is an int marker, an int header length and that many header bytes, then an
        // int payload length and exactly that many payload bytes. DataInputStream reads each int
        // as four big-endian bytes.
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(backupData));
        String headerJson;
        byte[] payload;
        try {
            if (stream.readInt() != 1398161970) {
                throw new VaultException(integrity);
            }
            int readInt = stream.readInt();
            // The header length must be 1 to 16384 and fit in what remains. For example, a
            // 200-byte header with 150 bytes left fails here as an integrity error instead of
            // hitting EOF in readFully.
            if (1 > readInt || readInt >= 16385 || readInt > stream.available()) {
                throw new VaultException(integrity);
            }
            byte[] headerBytes = new byte[readInt];
            stream.readFully(headerBytes);
            headerJson = VaultSync.fromUtf8(headerBytes);
            readInt = stream.readInt();
            // The payload must be at least 28 bytes, below 4200485, and use up every remaining
            // byte, so any trailing data after the payload is rejected.
            if (28 > readInt || readInt >= 4200485 || readInt != stream.available()) {
                throw new VaultException(integrity);
            }
            payload = new byte[readInt];
            stream.readFully(payload);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(stream, e);
            }
        }
        stream.close();

        JSONObject envelope = new JSONObject(headerJson);
        // The envelope must hold exactly two keys; an extra key fails here even when core and
        // wrapped are both present.
        if (envelope.length() != 2) {
            VaultSync.throwFailure(integrity);
            return null;
        }
        JSONObject core = envelope.getJSONObject("core");
        // core needs exactly twelve keys, the fixed schema, kind and kdf values, and an owner
        // equal to this vault's accountDigest, so a backup for another account fails as an
        // integrity error. Epoch and generation must be at least 1.
        if (core.length() != 12
                || core.getInt("schema") != 2
                || !Intrinsics.areEqual(core.getString("kind"), "sprite-encrypted-backup")
                || !Intrinsics.areEqual(core.getString("owner"), vault.accountDigest)
                || !Intrinsics.areEqual(core.getString("kdf"), "argon2id-v19-m65536-t3-p4-l32")
                || core.getLong("rootEpoch") < 1L
                || core.getLong("generation") < 1L) {
            VaultSync.throwFailure(integrity);
            return null;
        }
        int recordCount = core.getInt("recordCount");
        // recordCount must be 0 through 128. It is compared again with the decoded records after
        // decryption.
        if (recordCount < 0 || recordCount >= 129) {
            VaultSync.throwFailure(integrity);
            return null;
        }
        Regex headPattern = MemberVault.LOG_TAGS;
        String head = core.getString("head");
        if (!headPattern.matches(head)) {
            VaultSync.throwFailure(integrity);
            return null;
        }
        int deviceLength = core.getString("sourceDevice").length();
        // sourceDevice must be 1 to 2048 characters long.
        if (1 > deviceLength || deviceLength >= 2049) {
            VaultSync.throwFailure(integrity);
            return null;
        }
        // These calls only validate, and their results are discarded; the salt is checked by
        // decoding it with size 16, and all three values are read again below.
        VaultSync.checkId(core.getString("backupId"));
        VaultSync.checkId(core.getString("vaultId"));
        VaultSync.decodeBase64(16, core.getString("salt"));
        String storedBackupId = core.getString("backupId");
        String owner = core.getString("owner");
        String sourceDevice = core.getString("sourceDevice");
        String vaultId = core.getString("vaultId");
        long rootEpoch = core.getLong("rootEpoch");
        HeadRecord headRecord = new HeadRecord(core.getLong("generation"), Objects.requireNonNull(core.getString("head")));
        int count = core.getInt("recordCount");
        String saltText = core.getString("salt");
        // Rebuilds core from the parsed fields. The resulting string is compared against the
        // header and is also the associated data for both decryptions, so a header change breaks
        // the string check and decryption alike.
        String coreJson = MemberVault.backupHeaderJson(
                storedBackupId, owner, sourceDevice, vaultId, rootEpoch, headRecord, count, saltText
        );
        // For example, reordered keys or added whitespace pass JSON parsing but still fail the
        // string comparison below.
        String wrapped = envelope.getString("wrapped");
        // The header must be exactly the canonical serialization of its fields.
        if (!headerJson.equals("{\"core\":" + coreJson + ",\"wrapped\":\"" + wrapped + "\"}")) {
            VaultSync.throwFailure(integrity);
            return null;
        }
        // The wrapped key is decoded with size 60. The key-encryption key is derived from
        // newPassword using the header's salt and kdf string.
        byte[] wrappedKey = VaultSync.decodeBase64(60, wrapped);
        byte[] salt = VaultSync.decodeBase64(16, core.getString("salt"));
        byte[] derivedKey = SystemHelper.argon2Hash(newPassword, salt, core.getString("kdf"));
        // These start null so the failure path can tell which buffers exist when an error occurs.
        byte[] records = null;
        byte[] dataKey = null;
        StagedChange change;
        try {
            try {
                // The labels differ for unwrap and payload, and both append coreJson. A tag
                // failure here becomes WRONG_PASSWORD, while a tag failure on the payload below
                // propagates as the raw exception.
                dataKey = SystemHelper.decryptAesGcm(
                        derivedKey, wrappedKey, VaultSync.utf8Bytes("sprite-vault/2/backup-wrap/".concat(coreJson))
                );
            } catch (Exception e) {
                if (e instanceof AEADBadTagException) {
                    throw new VaultException(KeyErrorType.WRONG_PASSWORD);
                }
                throw e;
            }
            records = SystemHelper.decryptAesGcm(
                    dataKey, payload, VaultSync.utf8Bytes("sprite-vault/2/backup-data/".concat(coreJson))
            );
            LinkedHashMap recordMap = MemberVault.decodeRecords(records);
            try {
                if (recordMap.size() != core.getInt("recordCount")) {
                    throw new VaultException(integrity);
                }
                // Checked again after the slow key derivation and decryption, so a lock that
                // happened meanwhile stops the restore before setup runs.
                VaultSync.requireUnlocked(check);
                change = vault.setup(manifest, recordMap, recoveryCode, backupId, "restoreBackup", check);
            } finally {
                // wipe the decrypted record bytes
                Iterator iterator = recordMap.values().iterator();
                while (iterator.hasNext()) {
                    Arrays.fill((byte[]) iterator.next(), (byte) 0);
                }
            }
        } catch (Throwable e) {
            // Key and plaintext buffers are zeroed on this failure path and again on the success
            // path below. A buffer that is still null was never created and is skipped.
            Arrays.fill(derivedKey, 0, 32, (byte) 0);
            if (dataKey != null) {
                Arrays.fill(dataKey, 0, dataKey.length, (byte) 0);
            }
            if (records != null) {
                Arrays.fill(records, 0, records.length, (byte) 0);
            }
            throw e;
        }
        Arrays.fill(derivedKey, 0, 32, (byte) 0);
        Arrays.fill(dataKey, 0, dataKey.length, (byte) 0);
        Arrays.fill(records, 0, records.length, (byte) 0);
        return change;
    }

    /**
     * Runs a kind 1 job: hands the stored query and four collections straight to
     * Transaction.execute and returns its result unchanged.
     */
    private Object step1() {
        Transaction transaction = (Transaction) this.first;
        Query query = (Query) this.second;
        ArrayList seen = (ArrayList) this.third;
        LinkedHashMap counts = (LinkedHashMap) this.fourth;
        List pending = (List) this.fifth;
        ArrayList out = (ArrayList) this.sixth;
        return transaction.execute(query, seen, counts, pending, out);
    }

    /** Downloads an authenticated file into the cache and opens it. */
    private Object step2() {
        // Slot layout from the general constructor: second is the URL, third the file name, fourth
        // the header map, fifth the channel result and sixth the request id.
        MainActivity activity = (MainActivity) this.first;
        String fileName = (String) this.third;
        URL url = (URL) this.second;
        Map headers = (Map) this.fourth;
        Result callback = (Result) this.fifth;
        String requestId = (String) this.sixth;
        Handler handler = MainActivity.mainHandler;
        try {
            // Downloads live in cache/shared_media. Each call first collects, then deletes, files
            // last modified more than 86400000 ms (24 hours) ago.
            File sharedDir = new File(activity.getCacheDir(), "shared_media");
            sharedDir.mkdirs();
            File[] files = sharedDir.listFiles();
            if (files != null) {
                // drop cached files older than a day
                ArrayList<File> stale = new ArrayList<>();
                for (File file : files) {
                    if (System.currentTimeMillis() - file.lastModified() > 86400000L) {
                        stale.add(file);
                    }
                }
                for (File item : stale) {
                    item.delete();
                }
            }

            // Each run of characters outside letters, digits, dot, underscore and hyphen becomes
            // one hyphen, edge hyphens are trimmed and the result is capped at 120 characters. For
            // example, "my report (1).pdf" becomes "my-report-1-.pdf", and "???" trims to empty
            // and falls back to the default name.
            Pattern pattern = Pattern.compile("[^A-Za-z0-9._-]+");
            String sanitized = pattern.matcher(fileName).replaceAll("-");
            String trimmed = StringsKt.take(StringsKt.trim(sanitized, new char[]{'-'}), 120);
            String safeName = StringsKt.isBlank(trimmed) ? "family-ai-file" : trimmed;
            // The random UUID prefix keeps two downloads with the same name from overwriting each
            // other.
            File target = new File(sharedDir, UUID.randomUUID() + "-" + safeName);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(120000);
            // Redirects are not followed, so a 3xx response falls outside 200 to 299 and fails
            // below with its code.
            connection.setInstanceFollowRedirects(false);

            // only the allowed headers are forwarded
            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (StringsKt.equals(key, "Authorization", true)
                        || StringsKt.equals(key, "X-Family-AI-Device-ID", true)
                        || StringsKt.equals(key, "Accept", true)) {
                    connection.setRequestProperty(key, value);
                }
            }

            int responseCode = connection.getResponseCode();
            if (200 > responseCode || responseCode >= 300) {
                connection.disconnect();
                throw new IllegalStateException("The server returned HTTP " + responseCode + ".");
            }

            // A declared length above 536870912 bytes (512 MiB) fails early. An unknown length of
            // -1 passes here, and the running count below enforces the same cap.
            if (connection.getContentLengthLong() > 536870912L) {
                connection.disconnect();
                throw new IllegalStateException("The file is too large to open.");
            }

            InputStream inputStream = connection.getInputStream();
            try {
                FileOutputStream output = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[65536];
                    long total = 0L;
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        total += (long) read;
                        // The total is checked before each write, so the chunk that crosses the
                        // cap is never written to the file.
                        if (total > 536870912L) {
                            throw new IllegalStateException("The file is too large to open.");
                        }
                        output.write(buffer, 0, read);
                    }
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(output, e);
                    }
                }
                output.close();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(inputStream, e);
                }
            }
            inputStream.close();

            String contentType = connection.getContentType();
            String mimeType;
            if (contentType != null) {
                // Parameters after the first semicolon are dropped, so "application/pdf;
                // charset=binary" yields "application/pdf". A missing header becomes an empty
                // string.
                mimeType = StringsKt.trim(StringsKt.substringBefore(contentType, ';', contentType)).toString();
            } else {
                mimeType = null;
            }
            String resolvedType = mimeType == null ? "" : mimeType;
            connection.disconnect();
            if (!target.isFile() || target.length() <= 0L) {
                throw new IllegalStateException("The downloaded file is empty.");
            }

            // Opening happens on the UI thread. Any exception above is logged and reported to the
            // same channel result through FailureNotifier, also on the UI thread.
            activity.runOnUiThread(new WebViewTask(activity, target, resolvedType, callback, requestId));
        } catch (Exception e) {
            Log.e("FamilyAiFiles", "Authenticated file open failed", e);
            activity.runOnUiThread(new FailureNotifier(callback, e, 1));
        }
        // Returns Unit on success and on failure alike, so the caller learns the outcome only
        // through the channel result.
        return kotlin.Unit.INSTANCE;
    }

    /** Sends an approved reply through a notification's reply action. */
    private Object step3() {
        // Slot layout here: second is the reply text, third the notification key, fourth the
        // approval id, fifth the owner and sixth the task.
        Context context = (Context) this.first;
        String notificationKey = (String) this.third;
        String replyText = (String) this.second;
        String approvalId = (String) this.fourth;
        String owner = (String) this.fifth;
        String task = (String) this.sixth;
        SpriteNotifications notifications = SpriteNotifications.INSTANCE;
        // The rebind is requested before any validation, so even a rejected call triggers it.
        SpriteNotifications.requestRebind(context);
        // Each rejection in this job reports a coded error and returns null rather than throwing.
        if (StringsKt.isBlank(replyText) || replyText.length() > 2000) {
            ErrorReporter.report("bad_args", "the reply must be 1 to 2000 characters", null);
            return null;
        }
        kotlin.Pair found = notifications.findLive(context, notificationKey);
        NotificationRow row = (NotificationRow) found.getFirst();
        NotificationAction notification = (NotificationAction) found.getSecond();
        ReplyCache cache = SpriteNotifications.replyCache;
        long now = SystemClock.elapsedRealtime();
        boolean approved;
        // The approval is removed before it is compared, so it is single-use. A failed comparison
        // still consumes it, and a second send with the same id finds nothing.
        synchronized (cache) {
            TaskEntry entry = (TaskEntry) ((LinkedHashMap) cache.entries).remove(approvalId);
            if (entry == null) {
                approved = false;
            } else {
                // drop expired approvals
                Set entries = ((LinkedHashMap) cache.entries).entrySet();
                // While holding the cache lock, the remaining entries are pruned through
                // TimeComparator using the same current time.
                kotlin.collections.CollectionsKt.removeAll(entries, new TimeComparator(now, cache));
                long created = entry.createdMs;
                // Uses the monotonic clock. The approval must be under 120000 ms old, every field
                // must match, and the action must be the identical object. For example, created at
                // 10000 and sent at 130000 gives 120000, which fails.
                approved = now >= created && now - created < 120000L
                        && entry.key.equals(notificationKey)
                        && entry.owner.equals(owner)
                        && entry.task.equals(task)
                        && entry.text.equals(replyText)
                        && entry.action == notification;
            }
        }

        if (!approved) {
            ErrorReporter.report("reply_changed", "the notification or approval changed; prepare and approve a fresh reply", null);
            return null;
        }
        NotificationCompat.Action pendingAction = notification.action;
        if (pendingAction == null) {
            ErrorReporter.report("cannot_reply", "that notification has no reply box", null);
            return null;
        }
        androidx.core.app.RemoteInput[] remoteInputs = pendingAction.getRemoteInputs();
        List inputs;
        if (remoteInputs != null) {
            // Only inputs that allow free-form text are kept. A reply action whose inputs are all
            // choice-only ends up empty and is refused below.
            ArrayList<androidx.core.app.RemoteInput> textInputs = new ArrayList<>();
            inputs = textInputs;
            for (androidx.core.app.RemoteInput holder : remoteInputs) {
                if (holder.getAllowFreeFormInput()) {
                    textInputs.add(holder);
                }
            }
        } else {
            inputs = null;
        }
        if (inputs == null) {
            inputs = kotlin.collections.CollectionsKt.emptyList();
        }

        PendingIntent pendingIntent = pendingAction.getActionIntent();
        if (inputs.isEmpty() || pendingIntent == null) {
            ErrorReporter.report("cannot_reply", "that notification has no reply box", null);
            return null;
        }
        // The same text is stored under every kept input's result key.
        Bundle result = new Bundle();
        for (androidx.core.app.RemoteInput input : (List<androidx.core.app.RemoteInput>) inputs) {
            result.putCharSequence(input.getResultKey(), replyText);
        }

        Intent intent = new Intent();
        androidx.core.app.RemoteInput[] inputArray = (androidx.core.app.RemoteInput[]) inputs.toArray(new androidx.core.app.RemoteInput[0]);
        int sdk = Build.VERSION.SDK_INT;
        // At API 26 and above the framework call writes all results at once. Otherwise each input
        // is added one at a time, carrying over existing results, any data-type URIs and the
        // results source.
        if (sdk >= 26) {
            RemoteInput.addResultsToIntent(androidx.core.app.RemoteInput.fromCompat(inputArray), intent, result);
        } else {
            Bundle existing = RemoteInput.getResultsFromIntent(intent);
            int source;
            if (sdk >= 28) {
                source = RemoteInput.getResultsSource(intent);
            } else {
                Intent clipIntent = androidx.core.app.RemoteInput.getClipDataIntentFromIntent(intent);
                source = clipIntent == null ? 0 : clipIntent.getExtras().getInt("android.remoteinput.resultsSource", 0);
            }
            if (existing != null) {
                existing.putAll(result);
                result = existing;
            }

            for (androidx.core.app.RemoteInput input : inputArray) {
                String resultKey = input.getResultKey();
                Map dataMap;
                if (Build.VERSION.SDK_INT >= 26) {
                    dataMap = SystemHelper.getResultsFromIntent(intent, resultKey);
                } else {
                    Intent clipIntent = androidx.core.app.RemoteInput.getClipDataIntentFromIntent(intent);
                    if (clipIntent != null) {
                        HashMap<String, Uri> uris = new HashMap<>();
                        dataMap = uris;
                        for (String extraKey : clipIntent.getExtras().keySet()) {
                            if (extraKey.startsWith("android.remoteinput.dataTypeResultsData")) {
                                // Strips the 39-character data-type prefix, leaving the MIME type.
                                // A key that is exactly the prefix is skipped.
                                String mimeType = extraKey.substring(39);
                                if (mimeType.isEmpty()) {
                                    continue;
                                }
                                String uriString = clipIntent.getBundleExtra(extraKey).getString(resultKey);
                                if (uriString != null && !uriString.isEmpty()) {
                                    uris.put(mimeType, Uri.parse(uriString));
                                }
                            }
                        }
                        if (uris.isEmpty()) {
                            dataMap = null;
                        }
                    } else {
                        dataMap = null;
                    }
                }

                RemoteInput.addResultsToIntent(androidx.core.app.RemoteInput.fromCompat(new androidx.core.app.RemoteInput[]{input}), intent, result);
                if (dataMap != null) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        SystemHelper.addResultsToIntent(input, intent, dataMap);
                    } else {
                        Intent clipIntent = androidx.core.app.RemoteInput.getClipDataIntentFromIntent(intent);
                        if (clipIntent == null) {
                            clipIntent = new Intent();
                        }
                        for (Map.Entry entry : (Set<Map.Entry>) dataMap.entrySet()) {
                            String mimeType = (String) entry.getKey();
                            Uri uri = (Uri) entry.getValue();
                            if (mimeType == null) {
                                continue;
                            }
                            Bundle dataBundle = clipIntent.getBundleExtra("android.remoteinput.dataTypeResultsData"
                                    .concat(mimeType));
                            if (dataBundle == null) {
                                dataBundle = new Bundle();
                            }
                            dataBundle.putString(input.getResultKey(), uri.toString());
                            clipIntent.putExtra("android.remoteinput.dataTypeResultsData"
                                    .concat(mimeType), dataBundle);
                        }
                        // The rebuilt extras are attached as clip data under the remote-input
                        // results label.
                        intent.setClipData(ClipData.newIntent("android.remoteinput.results", clipIntent));
                    }
                }
            }
            androidx.core.app.RemoteInput.setResultsSource(intent, source);
        }
        // The results source is set to 0 whichever branch ran above.
        androidx.core.app.RemoteInput.setResultsSource(intent, 0);

        try {
            // If the target app cancelled the intent, the stored pending action under this row's
            // system key is removed and notification_gone is reported.
            pendingIntent.send(context, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            SpriteNotifications.pendingActions.remove(row.sysKey);
            ErrorReporter.report("notification_gone", "the app withdrew that reply box", null);
            return null;
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * General constructor, used for kind 2, kind 3 and any other value passed in. second is typed
     * Serializable and holds either the URL or the reply text.
     */
    public WorkTask(Context context, String third, Serializable second, Object fourth, Object fifth, String sixth, int kind) {
        this.kind = kind;
        this.first = context;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * Builds a kind 1 job whose slots are passed to Transaction.execute in this same order.
     */
    public WorkTask(Transaction transaction, Query query, ArrayList seen, LinkedHashMap counts, List pending, ArrayList out) {
        this.kind = 1;
        this.first = transaction;
        this.second = query;
        this.third = seen;
        this.fourth = counts;
        this.fifth = pending;
        this.sixth = out;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves as itself. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
