/*
 * Keeps a per-scope vault sync record in SecureVault, checks a signed device roster, and writes a
 * vault generation to a JSON file under the app's no-backup directory when it is newer than the
 * stored one. applyRemoteUpdate is the main path: it loads the stored state and roster, asks the
 * MemberVault to export, and on a newer generation hands off to commitVault. commitVault signs
 * through PlatformKeys, replaces the file atomically and then records the new generation. State
 * and roster entries are keyed by storageName, so every call given the same ScopeKey reads and
 * writes the same entries. The other static helpers validate input, fsync directories and raise
 * VaultException or StoreException through sneakyThrow.
 */
package app.vault;

import android.content.Context;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;
import android.util.Base64;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge2.SecureVault;
import app.e2e.PlatformKeys;
import app.e2e.Signatures;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.Pair;

public final class VaultSync {

    /**
     * Singleton set in the static initializer; every member shown is static, so it carries no
     * state of its own.
     */
    public static final VaultSync INSTANCE;

    /**
     * Returns null when there is no stored state, no roster, a vault failure, a vault id mismatch
     * or no newer generation; otherwise returns the result of commitVault. Non-vault exceptions
     * from the export propagate unchanged.
     */
    public static TimestampedKey applyRemoteUpdate(Context context, MemberVault vault, Function0 listener) throws JSONException {
        ScopeKey scope = vault.scopeKey;

        SyncPayload vaultState = loadVault(context, scope);
        if (vaultState == null) {
            return null;
        }

        // Same array object as vaultState.key, so the finally block zeroes the stored state's key
        // copy as well.
        byte[] memberKey = vaultState.key;
        try {
            Pair<String, List<byte[]>> roster = loadRoster(context, scope);
            if (roster == null) {
                return null;
            }
            List<byte[]> memberKeys = roster.getSecond();

            SyncHeader header;
            try {
                header = vault.exportRecords(memberKey, listener);
            } catch (Exception exception) {
                // Only a vault failure marks the stored state dirty; anything else propagates.
                if (!(exception instanceof VaultException)) {
                    throw sneakyThrow(exception);
                }
                // Rebuilds the state with dirty set to true and every other field kept, so
                // vaultStatus reports the failed export until a later commit clears it.
                saveVault(context, scope, new SyncPayload(vaultState.vault, vaultState.key, vaultState.salt, vaultState.wrap, vaultState.profile, vaultState.generation, true));
                return null;
            }

            // An export for a different vault id means the stored state no longer matches this
            // vault, so the state and its file are removed instead of being overwritten.
            if (!Intrinsics.areEqual(header.vaultId, vaultState.vault)) {
                clearVaultState(context, scope);
                return null;
            }

            // Only a strictly newer generation is committed: with stored generation 5, an export
            // at 5 or 4 returns null and an export at 6 proceeds.
            if (header.head.generation <= vaultState.generation) {
                return null;
            }

            TimestampedKey commitResult = commitVault(context, scope, vaultState, header, memberKeys);
            return commitResult;
        } finally {
            // Runs on every exit, including the early returns and rethrows above.
            Arrays.fill(memberKey, (byte) 0);
        }
    }

    /**
     * Writes the signed vault file first and only then saves the new generation, so the stored
     * generation never runs ahead of a file that was written.
     */
    public static TimestampedKey commitVault(Context context, ScopeKey scope, SyncPayload vaultState, SyncHeader syncHeader, List<byte[]> roster) {
        try {
            PlatformKeys platformKeys = PlatformKeys.instance;
            // SyncWrapFunction runs with the keys for vaultState.profile and yields the header
            // text plus its signature; a null result means no device keys are available.
            Pair<String, byte[]> encoded = (Pair) PlatformKeys.withKeys(context, vaultState.profile,
                    new SyncWrapFunction(roster, syncHeader, vaultState));
            if (encoded == null) {
                VaultSync.throwRosterError("no_device_keys");
                // Unreachable, since throwRosterError always throws; it tells the compiler this
                // branch ends here.
                throw null;
            }
            String headerBase64 = (String) encoded.getFirst();
            byte[] headerSignature = (byte[]) encoded.getSecond();

            String vaultId = syncHeader.vaultId;
            HeadRecord head = syncHeader.head;
            long generation = head.generation;
            File vaultFile = vaultFile(context, vaultId);

            // The header string is turned into UTF-8 bytes and base64-encoded again, and the
            // signature and packet are base64-encoded alongside it.
            JSONObject json = new JSONObject()
                    .put("vault_id", vaultId)
                    .put("generation", generation)
                    .put("header", SyncPacketCodec.encodeBase64(headerBase64.getBytes(Charsets.UTF_8)))
                    .put("header_signature", SyncPacketCodec.encodeBase64(headerSignature))
                    .put("packet", SyncPacketCodec.encodeBase64(syncHeader.packet));

            String outer = json.toString();
            // The side file sits in the same directory as the target, which the rename below
            // needs.
            File tempFile = new File(vaultFile.getParentFile(), vaultFile.getName() + ".pending");

            // Write to a side file and sync it, then atomically move it into place.
            FileOutputStream outputStream = new FileOutputStream(tempFile, false);
            try {
                byte[] bytes = outer.getBytes(Charsets.UTF_8);
                outputStream.write(bytes);
                FileDescriptor fd = outputStream.getFD();
                fd.sync();
            } catch (Throwable t) {
                // Closes the stream while keeping the original throwable as primary before
                // rethrowing it.
                kotlin.io.CloseableKt.closeFinally(outputStream, t);
                throw t;
            }
            outputStream.close();

            // Os.rename replaces the target in one step, so readers see either the old file or the
            // complete new one.
            Os.rename(tempFile.getAbsolutePath(), vaultFile.getAbsolutePath());

            // Stores the committed generation and clears dirty while keeping vault id, key, salt,
            // wrap and profile.
            saveVault(context, scope, new SyncPayload(vaultState.vault, vaultState.key, vaultState.salt, vaultState.wrap, vaultState.profile, head.generation, false));

            return new TimestampedKey(generation, vaultId);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A stored state that fails to load is reported the same as a missing one, while errors from
     * loadRoster propagate.
     */
    public static Map<String, Object> vaultStatus(Context context, ScopeKey scope) {
        SyncPayload vaultState = null;
        try {
            vaultState = loadVault(context, scope);
        } catch (Exception ignored) {
        }

        try {
            Boolean enabled = vaultState != null;
            Pair<String, Object> enabledEntry = new Pair("enabled", enabled);

            Boolean configured = loadRoster(context, scope) != null;
            Pair<String, Object> configuredEntry = new Pair("configured", configured);

            // With no state every field falls back to a default: enabled false, vaultId "",
            // generation 0, dirty false and passwordWrap false.
            String vaultId = vaultState != null && vaultState.vault != null ? vaultState.vault : "";
            Pair<String, Object> vaultIdEntry = new Pair("vaultId", vaultId);

            Long generation = vaultState != null ? vaultState.generation : 0L;
            Pair<String, Object> generationEntry = new Pair("generation", generation);

            Boolean dirty = vaultState != null ? vaultState.dirty : false;
            Pair<String, Object> dirtyEntry = new Pair("dirty", dirty);

            // A non-empty wrap string counts as a password wrap.
            Boolean passwordWrap = vaultState != null && vaultState.wrap.length() > 0;
            Pair<String, Object> passwordWrapEntry = new Pair("passwordWrap", passwordWrap);

            Map<String, Object> result = MapsKt.mapOf(enabledEntry, configuredEntry, vaultIdEntry, generationEntry, dirtyEntry, passwordWrapEntry);
            return result;
        } finally {
            if (vaultState != null) {
                // The loaded key is only needed for the load, so it is zeroed before returning.
                Arrays.fill(vaultState.key, (byte) 0);
            }
        }
    }

    /**
     * Returns null when nothing is stored; a version other than 1 throws IllegalStateException,
     * and missing fields throw JSONException.
     */
    public static SyncPayload loadVault(Context context, ScopeKey scope) throws JSONException {
        SecureVault secureVault = SecureVault.secondary;
        String storageName = storageName(scope);
        String storedJson = secureVault.getString(context, "vault_sync_v1_".concat(storageName));

        if (storedJson == null) {
            return null;
        }

        JSONObject json = new JSONObject(storedJson);
        if (json.getInt("v") != 1) {
            kotlin.jvm.internal.Intrinsics.throwIllegalState("Check failed.");
            return null;
        }

        String vaultId = json.getString("vault");
        // The key must decode to exactly 32 bytes in canonical base64, or a VaultException is
        // thrown.
        byte[] key = SyncPacketCodec.decodeBase64Checked(32, json.getString("key"));
        String salt = json.getString("salt");
        String wrap = json.getString("wrap");
        String profile = json.getString("profile");
        long generation = json.getLong("generation");
        boolean dirty = json.getBoolean("dirty");

        return new SyncPayload(vaultId, key, salt, wrap, profile, generation, dirty);
    }

    /**
     * Returns the roster's profile and its device keys, or null when none is stored; parse errors
     * are rethrown unchecked.
     */
    public static Pair<String, List<byte[]>> loadRoster(Context context, ScopeKey scope) {
        try {
            String storageName = storageName(scope);
            String rawJson = SecureVault.secondary.getString(context, "vault_sync_roster_v1_".concat(storageName));

            if (rawJson == null) {
                return null;
            }

            JSONObject json = new JSONObject(rawJson);
            JSONArray devicesArray = json.getJSONArray("devices");
            String profile = json.getString("profile");

            IntRange indices = RangesKt.until(0, devicesArray.length());
            List<byte[]> devices = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator<Integer> iterator = indices.iterator();
            while (iterator.hasNext()) {
                int index = iterator.next();
                String base64String = devicesArray.getString(index);
                // Each device entry must decode to exactly 32 bytes, so one bad entry fails the
                // whole load.
                byte[] raw = SyncPacketCodec.decodeBase64Checked(32, base64String);
                devices.add(raw);
            }

            return new Pair<>(profile, devices);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the same fields, with version 1, that loadVault reads back, replacing any earlier
     * entry under the same key.
     */
    public static void saveVault(Context context, ScopeKey scope, SyncPayload vaultState) throws JSONException {
        SecureVault secureVault = SecureVault.secondary;
        String storageName = storageName(scope);
        String prefKey = "vault_sync_v1_".concat(storageName);

        JSONObject json = new JSONObject()
                .put("v", 1)
                .put("vault", vaultState.vault)
                .put("key", SyncPacketCodec.encodeBase64(vaultState.key))
                .put("salt", vaultState.salt)
                .put("wrap", vaultState.wrap)
                .put("profile", vaultState.profile)
                .put("generation", vaultState.generation)
                .put("dirty", vaultState.dirty);

        String jsonString = json.toString();
        secureVault.putString(context, prefKey, jsonString);
    }

    /**
     * The stored entry is removed even if it cannot be parsed, but the vault file is deleted only
     * when the state loads and names its vault.
     */
    public static void clearVaultState(Context context, ScopeKey scope) {
        SyncPayload vaultState = null;
        try {
            vaultState = loadVault(context, scope);
        } catch (Exception ignored) {
        }

        String storageName = storageName(scope);
        SecureVault.secondary.remove(context, "vault_sync_v1_".concat(storageName));

        if (vaultState != null) {
            File vaultFile = vaultFile(context, vaultState.vault);
            vaultFile.delete();
            Arrays.fill(vaultState.key, (byte) 0);
        }
    }

    /**
     * Accepts a roster only if it parses, its signature checks against its own anchor, this
     * device's key is listed and the anchor matches any earlier pin for this vault id; otherwise
     * it throws StoreException with a reason code.
     */
    public static List<byte[]> verifyRoster(Context context, String vaultId,
            byte[] rosterBytes, byte[] signature) {
        Roster roster;
        try {
            roster = SyncPacketCodec.parseDeviceRoster(rosterBytes);
        } catch (Exception ignored) {
            throwRosterError("roster_invalid");
            throw null;
        }

        List<byte[]> devices = roster.devices;
        byte[] seed = roster.anchor;

        // The signature covers the raw roster bytes under the "roster-v1" context and is checked
        // with the anchor carried inside the roster.
        boolean valid = Signatures.verify("roster-v1", seed, rosterBytes, signature);
        if (!valid) {
            throwRosterError("roster_signature");
            throw null;
        }

        PlatformKeys platformKeys = PlatformKeys.instance;
        // The pair's first element is compared with the anchor and its second with the device list
        // below.
        Pair<byte[], byte[]> keyPair = (Pair) PlatformKeys.withKeys(context, vaultId,
                new BiFunctionDispatcher(0));

        if (keyPair == null) {
            throwRosterError("no_device_keys");
            throw null;
        }

        boolean found = false;
        // Arrays.equals compares contents, because byte arrays compare by identity under equals.
        for (byte[] device : devices) {
            if (Arrays.equals(device, keyPair.getSecond())) {
                found = true;
                break;
            }
        }

        if (!found) {
            throwRosterError("not_in_roster");
            throw null;
        }

        SecureVault secureVault = SecureVault.secondary;
        String anchorStorageKey = "vault_sync_anchor_v1_".concat(vaultId);
        String pinnedAnchor = secureVault.getString(context, anchorStorageKey);
        String anchorBase64 = SyncPacketCodec.encodeBase64(seed);

        // A foreign anchor is pinned on first sight and must not change afterwards.
        boolean isOwnAnchor = Arrays.equals(seed, keyPair.getFirst());
        if (!isOwnAnchor) {
            if (pinnedAnchor == null) {
                secureVault.putString(context, "vault_sync_anchor_v1_".concat(vaultId), anchorBase64);
            } else if (!pinnedAnchor.equals(anchorBase64)) {
                throwRosterError("roster_anchor_changed");
                throw null;
            }
        }

        return devices;
    }

    /**
     * Uses mkdir, not mkdirs, so the parent must already exist; a failed create throws
     * VaultException UNCERTAIN.
     */
    public static void ensureDir(File directory) {
        try {
            Regex logTags = MemberVault.LOG_TAGS;
            if (!directory.isDirectory()) {
                if (!directory.mkdir()) {
                    throwFailure(KeyErrorType.UNCERTAIN);
                    throw null;
                }
            }

            // A canonical path differing from the absolute path means a link or dot segment is
            // involved, which is rejected as INTEGRITY.
            File canonical = directory.getCanonicalFile();
            File expected = directory.getAbsoluteFile();
            if (!Intrinsics.areEqual(canonical, expected)) {
                throwFailure(KeyErrorType.INTEGRITY);
                throw null;
            }

            File parent = directory.getParentFile();
            if (parent == null) {
                throwFailure(KeyErrorType.INTEGRITY);
                throw null;
            }

            // Syncing the parent makes the new directory entry durable.
            syncDir(parent);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Creates the sync directory if needed and returns the per-vault file path.
     */
    public static File vaultFile(Context context, String vaultId) {
        File dir = new File(context.getNoBackupFilesDir(), "sprite_vault_sync");
        dir.mkdirs();

        // Only 36 characters of lowercase hex digits and hyphens are accepted, so the id cannot
        // add path separators or dots to the file name.
        Pattern idPattern = Pattern.compile("[0-9a-f-]{36}");

        if (idPattern.matcher(vaultId).matches()) {
            return new File(dir, vaultId.concat(".json"));
        }

        // Any other id throws IllegalStateException; the return below is never reached.
        kotlin.jvm.internal.Intrinsics.throwIllegalState("Check failed.");
        return null;
    }

    public static void syncDir(File directory) {
        try {
            if (!Intrinsics.areEqual(directory.getCanonicalFile(), directory.getAbsoluteFile())) {
                throwFailure(KeyErrorType.INTEGRITY);
                throw null;
            }

            // The opened descriptor and the path must name the same directory, not a swapped-in link.
            FileDescriptor fd = Os.open(directory.getAbsolutePath(), OsConstants.O_RDONLY, 0);
            try {
                StructStat fdStat = Os.fstat(fd);
                // lstat does not follow links, so if the path is now a symlink its mode fails
                // S_ISDIR; matching device and inode numbers prove both stats name one directory.
                StructStat pathStat = Os.lstat(directory.getAbsolutePath());
                if (!OsConstants.S_ISDIR(fdStat.st_mode) || !OsConstants.S_ISDIR(pathStat.st_mode)
                        || fdStat.st_dev != pathStat.st_dev || fdStat.st_ino != pathStat.st_ino) {
                    throwFailure(KeyErrorType.INTEGRITY);
                    throw null;
                }
                Os.fsync(fd);
            } finally {
                // The descriptor is closed whether the checks pass or throw.
                Os.close(fd);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] utf8Bytes(String str) {
        return str.getBytes(Charsets.UTF_8);
    }

    /**
     * A decoder from newDecoder reports malformed input by default, so invalid UTF-8 throws
     * CharacterCodingException, rethrown unchecked, instead of being replaced.
     */
    public static String fromUtf8(byte[] bytes) {
        try {
            Charset charset = Charsets.UTF_8;
            CharsetDecoder decoder = charset.newDecoder();
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            return decoder.decode(buffer).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] decodeBase64(int expectedLength, String base64String) {
        Regex logTags = MemberVault.LOG_TAGS;
        // Longest padded base64 for the expected byte count: for 32 bytes, (32 + 2) / 3 * 4 = 44
        // characters, checked before decoding any longer input.
        int maxLength = (expectedLength + 2) / 3 * 4;

        if (base64String.length() > maxLength) {
            throwFailure(KeyErrorType.INTEGRITY);
            throw null;
        }

        // Flag 2 is Base64.NO_WRAP, so no line breaks are produced and the re-encoded string can
        // be compared directly.
        byte[] decoded = Base64.decode(base64String, 2);
        if (decoded.length != expectedLength) {
            throwFailure(KeyErrorType.INTEGRITY);
            throw null;
        }

        // Reject non-canonical encodings.
        String reencoded = Base64.encodeToString(decoded, 2);
        if (!Intrinsics.areEqual(reencoded, base64String)) {
            throwFailure(KeyErrorType.INTEGRITY);
            throw null;
        }

        return decoded;
    }

    /**
     * Hashes the key with SHA-256 and joins the digest bytes, each converted by ValueConverter,
     * with no separator; a limit of -1 means none are truncated.
     */
    public static String fingerprint(byte[] publicKey) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(publicKey);
            return ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", new ValueConverter(2));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Throws VaultException LOCKED unless the supplier returns true.
     */
    public static void requireUnlocked(Function0 get) {
        Regex logTags = MemberVault.LOG_TAGS;
        boolean unlocked = (Boolean) get.invoke();
        if (!unlocked) {
            throwFailure(KeyErrorType.LOCKED);
            throw null;
        }
    }

    public static void requirePasswordLength(char[] password) {
        Regex logTags = MemberVault.LOG_TAGS;
        int length = password.length;
        // Accepts lengths 12 through 1024 inclusive: 11 and 1025 are rejected.
        if (12 > length || length >= 1025) {
            throwFailure(KeyErrorType.INVALID_STATE);
            throw null;
        }
    }

    public static void requireValidName(String value) {
        Regex logTags = MemberVault.LOG_TAGS;
        // Accepts 1 to 160 characters of ASCII letters, digits, colon, dot, underscore and hyphen.
        Pattern namePattern = Pattern.compile("[a-zA-Z0-9:._-]{1,160}");
        boolean matches = namePattern.matcher(value).matches();
        if (!matches) {
            throwFailure(KeyErrorType.INVALID_STATE);
            throw null;
        }
    }

    public static void requireValidGeneration(HeadRecord head) {
        Regex logTags = MemberVault.LOG_TAGS;
        // Rejects a negative generation or a manifest digest that does not match
        // MemberVault.LOG_TAGS.
        if (head.generation < 0L || !MemberVault.LOG_TAGS.matches(head.manifestDigest)) {
            throwFailure(KeyErrorType.INVALID_STATE);
            throw null;
        }
    }

    public static void checkId(String vaultId) {
        Regex logTags = MemberVault.LOG_TAGS;
        // UUID.fromString followed by toString yields the lowercase canonical form, so ids that
        // match the pattern but use another spelling fail the equality check.
        if (!MemberVault.UUID_PATTERN.matches(vaultId) || !Intrinsics.areEqual(UUID.fromString(vaultId).toString(), vaultId)) {
            throwFailure(KeyErrorType.INTEGRITY);
            throw null;
        }
    }

    /**
     * Always throws; the void return forces callers to add an unreachable throw.
     */
    public static void throwFailure(KeyErrorType errorType) {
        VaultException exception = new VaultException(errorType);
        throw sneakyThrow(exception);
    }

    /**
     * Always throws a StoreException carrying the given reason code.
     */
    public static void throwRosterError(String errorType) {
        StoreException exception = new StoreException(errorType);
        throw sneakyThrow(exception);
    }

    public static String newId() {
        Regex logTags = MemberVault.LOG_TAGS;
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    /** storageName, under the name the sync configure step calls it by. */
    public static String storageKey(ScopeKey scopeKey) {
        return storageName(scopeKey);
    }

    /**
     * Joins endpoint, member, household, installation and device ids with newlines, hashes the
     * UTF-8 bytes and keeps the first 40 hex characters, so storage keys have a fixed length
     * whatever the inputs.
     */
    public static String storageName(ScopeKey scopeKey) {
        String[] elements = new String[]{scopeKey.endpoint, scopeKey.memberId, scopeKey.householdId,
            scopeKey.installationId, scopeKey.deviceId};
        String joined = CollectionsKt.joinToString(ArraysKt.asList(elements), "\n", "", "", -1, "...", null);
        byte[] bytes = joined.getBytes(Charsets.UTF_8);
        String hexHash = SyncPacketCodec.sha256Hex(bytes);
        String hexRange = hexHash.substring(0, 40);
        return hexRange;
    }

    public static KeyStore androidKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        Regex logTags = MemberVault.LOG_TAGS;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before use; the Android key store takes no stream, hence the
        // null.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * The five base entries keep insertion order; session and metadata are added only when
     * non-null, so they are absent rather than null.
     */
    public static LinkedHashMap buildAuditEntry(LinkedHashMap binding, String invocationId, String action,
            String outcome, List handles, Map session, Map metadata) {
        LinkedHashMap result = MapsKt.linkedMapOf(
                new Pair("binding", binding),
                new Pair("invocationId", invocationId),
                new Pair("action", action),
                new Pair("outcome", outcome),
                new Pair("handles", handles)
        );

        if (session != null) {
            result.put("session", session);
        }
        if (metadata != null) {
            result.put("metadata", metadata);
        }
        return result;
    }

    public static LinkedHashMap buildLockedEntry(LinkedHashMap binding, String invocationId, String action) {
        // Locked entries carry outcome "locked", an empty handle list and no session or metadata.
        LinkedHashMap entry = buildAuditEntry(binding, invocationId, action, "locked", CollectionsKt.emptyList(), null, null);
        return entry;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is; declaring a
        // RuntimeException result lets callers write throw sneakyThrow(...) to end a path.
        throw (T) thrown;
    }

    static {
        // Runs once at class initialization, before any static method can read INSTANCE.
        VaultSync instance = new VaultSync();
        INSTANCE = instance;
    }
}
