/*
 * Routes Flutter method calls for one account to a native end-to-end device and converts the
 * results into channel values. invoke answers "available" and "forget" without opening a device.
 * Any other method reuses the device cached in devices, or opens one from the PlatformKeys device
 * seed and a 32-byte storage key kept in the vault. It then dispatches on the method name. Byte
 * arrays cross the channel as NO_WRAP Base64 strings and native records as maps. Unhandled names
 * return the noResult sentinel. The devices map is also changed by DeviceTask, which runs on
 * executor.
 */
package app.e2e;

import app.bridge2.SecureVault;
import app.concurrent.NamedThreadFactory;
import app.vault.StartupTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.charset.CharacterCodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.Regex;

import uniffi.sprite_e2e.Commit;
import uniffi.sprite_e2e.E2eDevice;
import uniffi.sprite_e2e.HistoryItem;
import uniffi.sprite_e2e.InternalException;
import uniffi.sprite_e2e.Member;
import uniffi.sprite_e2e.Received;

public abstract class E2eBridge {
    public static final Regex uuidPattern = new Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");

    /**
     * Single worker thread, so queued forget tasks run one at a time, in the order they were
     * submitted.
     */
    public static final ExecutorService executor;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Open devices keyed by account id; invoke fills it on first use and DeviceTask mode 0 removes
     * and closes the entry.
     */
    public static final HashMap devices = new HashMap();
    /**
     * Computed by StartupTask on the first getValue and reused afterwards; invoke reads it as a
     * Boolean.
     */
    public static final Lazy availability;
    /**
     * Identity sentinel for "method not handled"; ResultDelivery compares against this exact
     * object, so it must never be replaced or copied.
     */
    public static final Object noResult;

    static {
        StartupTask startupTask = new StartupTask(19);
        int factoryMode = 1;
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(factoryMode));
        availability = LazyKt.lazy(startupTask);
        noResult = new Object();
    }

    /**
     * Decodes a NO_WRAP Base64 argument. A missing or non-Base64 value throws
     * IllegalArgumentException with a message naming the argument.
     */
    public static byte[] requireBytes(MethodCall args, String name) {
        String encoded = (String) args.argument(name);
        if (encoded != null) {
            try {
                // Intrinsics.throwIllegalArgument always throws, so the null returns in this
                // method are never reached.
                byte[] decode = Base64.decode(encoded, 2);
                decode.getClass();
                return decode;
            } catch (IllegalArgumentException e) {
                Intrinsics.throwIllegalArgument(name.concat(" is not base64"));
                return null;
            }
        } else {
            Intrinsics.throwIllegalArgument(name.concat(" is missing"));
            return null;
        }
    }

    /**
     * Builds a three-entry map: commit and welcome as NO_WRAP Base64 strings, and epoch as the
     * boxed Long from the commit.
     */
    public static Map commitToMap(Commit commit) {
        Pair[] entries = new Pair[3];
        String encodeToString = Base64.encodeToString(commit.getCommit(), 2);

        entries[0] = new Pair("commit", encodeToString);
        encodeToString = Base64.encodeToString(commit.getWelcome(), 2);
        entries[1] = new Pair("welcome", encodeToString);
        Long epoch = commit.getEpoch();
        entries[2] = new Pair("epoch", epoch);

        return MapsKt.mapOf(entries);
    }

    /**
     * Returns as soon as the task is queued, so storage may still exist when this returns; the
     * single-thread executor keeps later wipes behind earlier ones.
     */
    public static void scheduleForget(Context context, String accountId) {
        context.getClass();
        DeviceTask deviceTask = new DeviceTask(0, context, accountId);
        executor.execute(deviceTask);
    }

    public static Object invoke(Context context, String accountId, MethodCall args) throws CharacterCodingException, InternalException, FlutterError {
        E2eDevice open;
        SecureVault vault = SecureVault.secondary;
        String method = args.method;
        // "available" is true only when availability holds and a platform-keys record exists for
        // the account; it never opens or caches a device.
        if (Intrinsics.areEqual(method, "available")) {
            boolean available = false;
            if (((Boolean) availability.getValue()).booleanValue()) {
                Context appContext = context;
                PlatformKeys platformKeys = PlatformKeys.instance;
                appContext.getClass();
                String id = accountId;
                if (vault.readValue(appContext, PlatformKeys.storageKey(id)) != null) {
                    available = true;
                }
            }
            return available;
        }

        // Answers TRUE before the wipe has run, because the deletion happens later on the
        // executor.
        if (Intrinsics.areEqual(method, "forget")) {
            Context appContext = context;
            scheduleForget(appContext, accountId);
            return Boolean.TRUE;
        }

        String deviceKey = accountId;
        HashMap openDevices = devices;

        E2eDevice device = (E2eDevice) openDevices.get(deviceKey);
        // A device is opened only on the first call for an account; later calls reuse the cached
        // one and skip key loading.
        if (device == null) {
            if (!((Boolean) availability.getValue()).booleanValue()) {
                throw new FlutterError("End-to-end messaging is not available on this phone.");
            }

            Context appContext = context;
            PlatformKeys platformKeys = PlatformKeys.instance;
            appContext.getClass();
            String id = accountId;

            // Only the device seed is needed to open the device; the anchor key is zeroed right
            // away.
            Pair keys = PlatformKeys.loadKeys(appContext, id);
            byte[] deviceSeed = null;
            if (keys != null) {
                Arrays.fill((byte[]) keys.getFirst(), (byte) 0);
                deviceSeed = (byte[]) keys.getSecond();
            }

            // A null seed means no record is stored, since loadKeys returns null only then and
            // throws on malformed data.
            if (deviceSeed != null) {
                // A missing or malformed storage key is replaced and the old storage wiped.
                String storedKey = vault.readValue(appContext, "e2e_storage_v1_".concat(id));
                byte[] storageKey = storedKey != null ? Base64.decode(storedKey, 2) : null;
                // Example: a stored key that decodes to 16 bytes is treated like a missing one.
                // The storage directory is deleted and 32 fresh random bytes are written under
                // "e2e_storage_v1_" plus the account id.
                if (storageKey == null || storageKey.length != 32) {
                    byte[] newKey = new byte[32];
                    new SecureRandom().nextBytes(newKey);
                    // Storage written under the previous key is removed before the new key is
                    // saved, so the device opens on empty storage.
                    FilesKt.deleteRecursively(storageFile(appContext, id));

                    String concat = "e2e_storage_v1_".concat(id);
                    String encodeToString = Base64.encodeToString(newKey, 2);
                    encodeToString.getClass();

                    vault.writeValue(appContext, concat, encodeToString);

                    storageKey = newKey;
                }

                // If open throws, nothing is put in devices and the next call tries again. Either
                // way both key arrays are zeroed in finally.
                try {
                    E2eDevice.Companion companion = E2eDevice.Companion;
                    String absolutePath = storageFile(appContext, id).getAbsolutePath();
                    absolutePath.getClass();
                    open = companion.open(absolutePath, deviceSeed, storageKey);
                    openDevices.put(id, open);
                } finally {
                    Arrays.fill(deviceSeed, 0, deviceSeed.length, (byte) 0);
                    Arrays.fill(storageKey, 0, storageKey.length, (byte) 0);
                }
            } else {
                throw new FlutterError("This phone has no keys for the account yet.");
            }
        } else {
            open = device;
        }

        Object unhandled = noResult;

        // Without a method name, the call is treated as unhandled.
        if (method == null) {
            return unhandled;
        }

        switch (method) {
            case "open":
                // Returns the device id and its public key, Base64-encoded, as device_id and
                // device_pub.
                Pair idEntry = new Pair("device_id", open.deviceId());
                String encodeToString2 = Base64.encodeToString(open.publicKey(), 2);
                return MapsKt.mapOf(new Pair[]{idEntry, new Pair("device_pub", encodeToString2)});
            case "createGroup":
                return open.createGroup_I7RO_PI(requireBytes(args, "group_id"));
            case "deleteGroup":
                open.deleteGroup(requireBytes(args, "group_id"));
                return Boolean.TRUE;
            case "exportSecret":
                // Returns the same sentinel as an unknown method name.
                return unhandled;
            case "confirmCommit":
                return open.confirmCommit_I7RO_PI(requireBytes(args, "group_id"));
            case "discardCommit":
                open.discardCommit(requireBytes(args, "group_id"));
                return Boolean.TRUE;
            case "encrypt":
                // Both arguments are decoded from Base64 before encrypting, and the ciphertext is
                // returned as Base64.
                return Base64.encodeToString(open.encrypt(requireBytes(args, "group_id"), requireBytes(args, "plaintext")), 2);
            case "historyAppend":
                // The record travels as a plain string and is stored as its UTF-8 bytes, not
                // Base64.
                String recordText = (String) args.argument("record");
                if (recordText != null) {
                    return open.historyAppend_ZIaKswc(requireBytes(args, "group_id"), recordText.getBytes(Charsets.UTF_8));
                }
                Intrinsics.throwIllegalArgument("record is missing");
                return null;
            case "historyRead":
                Number after = (Number) args.argument("after");
                // Defaults are after 0 and limit 100. after must be at least 0 and limit 1 to
                // 1000; limit 0 or 1001 throws.
                long afterSeq = after != null ? after.longValue() : 0L;
                Number limitNumber = (Number) args.argument("limit");
                int limit = limitNumber != null ? limitNumber.intValue() : 100;
                if (afterSeq >= 0L && 1 <= limit && limit < 1001) {
                    Iterable<HistoryItem> history = open.historyRead_7pzH9BY(requireBytes(args, "group_id"), afterSeq, limit);
                    ArrayList historyMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(history, 10));
                    for (HistoryItem historyItem : history) {
                        Pair[] entries = new Pair[2];
                        Long seq = historyItem.getSeq();
                        entries[0] = new Pair("seq", seq);
                        // Records are decoded back from UTF-8, matching how historyAppend stored
                        // them.
                        String historyStr = new String(historyItem.getRecord(), Charsets.UTF_8);
                        entries[1] = new Pair("record", historyStr);
                        historyMaps.add(MapsKt.mapOf(entries));
                    }
                    return historyMaps;
                }
                Intrinsics.throwIllegalArgument("after/limit out of range");
                return null;
            case "commitUpdate":
                return commitToMap(open.commitUpdate(requireBytes(args, "group_id")));
            case "groups":
                // Each group id is returned as a NO_WRAP Base64 string.
                Iterable<byte[]> groups = open.groups();
                List<String> groupIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(groups, 10));
                for (byte[] bytes : groups) {
                    groupIds.add(Base64.encodeToString(bytes, 2));
                }
                return groupIds;
            case "members":
                Iterable<Member> members = open.memberDetails(requireBytes(args, "group_id"));
                List<Map<String, Object>> memberMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(members, 10));
                for (Member member : members) {
                    Pair[] memberEntries = new Pair[3];
                    // The mask reads the index as unsigned: an index of -1 becomes 4294967295.
                    Long index = member.getIndex() & 0xFFFFFFFFL;
                    memberEntries[0] = new Pair("index", index);
                    String deviceId = member.getDeviceId();
                    memberEntries[1] = new Pair("device_id", deviceId);
                    String enc = Base64.encodeToString(member.getPublicKey(), 2);
                    memberEntries[2] = new Pair("device_pub", enc);
                    memberMaps.add(MapsKt.mapOf(memberEntries));
                }
                return memberMaps;
            case "keyPackages":
                Integer count = (Integer) args.argument("count");
                // A missing count becomes 0 and therefore fails the 1 to 50 check.
                int countValue = count != null ? count : 0;
                if (1 <= countValue && countValue < 51) {
                    IntRange range = new IntRange(1, countValue);
                    List<String> keyPackageList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));

                    // Calls keyPackage once per step, so count 3 yields three separately generated
                    // packages.
                    for (IntIterator it = range.iterator(); it.hasNext(); ) {
                        it.nextInt();
                        keyPackageList.add(Base64.encodeToString(open.keyPackage(), 2));
                    }

                    return keyPackageList;
                } else {
                    Intrinsics.throwIllegalArgument("count must be 1 to 50");
                    return null;
                }
            case "epoch":
                return open.epoch_I7RO_PI(requireBytes(args, "group_id"));
            case "join":
                return Base64.encodeToString(open.join(requireBytes(args, "welcome")), 2);
            case "commitAdd":
                List keyPackages = (List) args.argument("key_packages");
                // A missing list is replaced by an empty one. A non-Base64 entry throws
                // IllegalArgumentException here instead of the named message from requireBytes.
                List packageList = keyPackages != null ? keyPackages : CollectionsKt.emptyList();
                List<byte[]> decodedPackages = new ArrayList(CollectionsKt.collectionSizeOrDefault(packageList, 10));
                Iterator packageIterator = packageList.iterator();
                while (packageIterator.hasNext()) {
                    byte[] decode = Base64.decode((String) packageIterator.next(), 2);
                    decodedPackages.add(decode);
                }
                // group_id is decoded only after all key packages have been decoded.
                return commitToMap(open.commitAdd(requireBytes(args, "group_id"), decodedPackages));
            case "commitRemove":
                byte[] removeGroupId = requireBytes(args, "group_id");
                List deviceIds = (List) args.argument("device_ids");
                // The device ids are passed on without decoding; a missing list becomes empty.
                return commitToMap(open.commitRemove(removeGroupId, deviceIds != null ? deviceIds : CollectionsKt.emptyList()));
            case "hasPendingCommit":
                return open.hasPendingCommit(requireBytes(args, "group_id"));
            case "receive":
                Received received = open.receive(requireBytes(args, "group_id"), requireBytes(args, "message"));
                Pair[] receivedEntries = new Pair[5];
                String kind = received.getKind();
                receivedEntries[0] = new Pair("kind", kind);
                String plaintext = Base64.encodeToString(received.getPlaintext(), 2);
                receivedEntries[1] = new Pair("plaintext", plaintext);
                // Same unsigned reading of the sender index as members uses.
                Long sender = received.getSenderIndex() & 0xFFFFFFFFL;
                receivedEntries[2] = new Pair("sender_index", sender);
                String senderDevice = received.getSenderDevice();
                receivedEntries[3] = new Pair("sender_device", senderDevice);
                Long epoch = received.getEpoch();
                receivedEntries[4] = new Pair("epoch", epoch);
                return MapsKt.mapOf(receivedEntries);
        }

        // Names not matched by any case fall through to the sentinel.
        return unhandled;
    }

    /**
     * Each account gets the directory noBackupFilesDir/e2e/v1/ followed by the SHA-256 of its
     * UTF-8 id in lowercase hex. Whatever the id contains, the name is 64 hex characters with no
     * path separators.
     */
    public static File storageFile(Context context, String accountId) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = accountId.getBytes(Charsets.UTF_8);
            bytes.getClass();

            byte[] digest = messageDigest.digest(bytes);
            digest.getClass();

            // %02x turns a negative byte into its unsigned value: -1 becomes "ff". Each of the 32
            // bytes gives two characters, and limit -1 disables truncation.
            String join = ArraysKt.joinToString(digest, "", "", "", -1, "...", (Function1<Byte, CharSequence>) b -> String.format("%02x", b));
            return new File(context.getNoBackupFilesDir(), "e2e/v1/".concat(join));
        } catch (Throwable e) {
            // Any failure, such as a missing SHA-256 provider, is rethrown unchanged even though
            // it is checked.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
