/*
 * Keeps two 32-byte Ed25519 seeds per account, "anchor" and "device", as a version-1 JSON record
 * with Base64 fields in SecureVault.secondary. loadKeys reads and validates that record. withKeys
 * lends the seeds to a callback and zeroes them afterwards. getOrCreateKeys generates and stores a
 * pair when none exists and returns only the public keys derived through Signatures. Creating a
 * pair also queues a wipe of the account's end-to-end device storage through
 * E2eBridge.scheduleForget.
 */
package app.e2e;

import android.content.Context;
import android.util.Base64;

import app.bridge2.SecureVault;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformKeys {
    public static final PlatformKeys instance = new PlatformKeys();
    /**
     * Accepts only lowercase hex UUIDs, so an uppercase account id fails the check in withKeys.
     */
    public static final Regex uuidPattern = new Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");

    /**
     * Returns null only when nothing is stored. A version other than 1, a seed not exactly 32
     * bytes, bad Base64 or missing JSON fields all throw. The pair is (anchor, device), and the
     * caller owns and zeroes the arrays.
     */
    public static Pair loadKeys(Context context, String accountId) {
        try {
            String stored = SecureVault.secondary.readValue(context, storageKey(accountId));
            if (stored == null) {
                return null;
            }

            JSONObject json = new JSONObject(stored);
            if (json.getInt("v") != 1) {
                Intrinsics.throwIllegalArgument("Failed requirement.");
                return null;
            }

            byte[] anchor = Base64.decode(json.getString("anchor"), 2);
            byte[] device = Base64.decode(json.getString("device"), 2);
            if (anchor.length == 32 && device.length == 32) {
                return new Pair(anchor, device);
            }

            Intrinsics.throwIllegalArgument("Failed requirement.");
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The same vault key is read by E2eBridge's "available" check and by loadKeys.
     */
    public static String storageKey(String accountId) {
        return "platform_keys_v1_".concat(accountId);
    }

    /**
     * Returns null when the account id fails the pattern check or no keys are stored. Both keys are
     * zeroed in finally, even when the action throws.
     */
    public static Object withKeys(Context context, String accountId, Function2 action) {
        accountId.getClass();

        // A mismatched id returns null without touching the vault.
        if (uuidPattern.matches(accountId)) {
            Context applicationContext = context.getApplicationContext();
            applicationContext.getClass();

            Pair keys = loadKeys(applicationContext, accountId);
            if (keys != null) {
                try {
                    return action.invoke(keys.getFirst(), keys.getSecond());
                } finally {
                    Arrays.fill((byte[]) keys.getFirst(), (byte) 0);
                    Arrays.fill((byte[]) keys.getSecond(), (byte) 0);
                }
            }
        }

        return null;
    }

    /**
     * Synchronized on the shared instance so that two concurrent first calls cannot both find no
     * record and store different pairs.
     */
    public final synchronized Map getOrCreateKeys(Context context, String accountId) throws JSONException {
        Pair keys;
        boolean created = false;
        keys = loadKeys(context, accountId);
        if (keys == null) {
            Set contexts = Signatures.validContexts;

            SecureRandom secureRandom = new SecureRandom();
            byte[] anchor = new byte[32];
            secureRandom.nextBytes(anchor);
            SecureRandom secureRandom2 = new SecureRandom();
            byte[] device = new byte[32];
            secureRandom2.nextBytes(device);

            keys = new Pair(anchor, device);
            JSONObject json = new JSONObject()
                    .put("v", 1)
                    .put("anchor", Base64.encodeToString(anchor, 2))
                    .put("device", Base64.encodeToString(device, 2));
            SecureVault vault = SecureVault.secondary;
            String storageKey = storageKey(accountId);
            String serialized = json.toString();
            serialized.getClass();
            vault.writeValue(context, storageKey, serialized);
            // A newly created pair means any device storage left for this account is queued for
            // deletion before use.
            E2eBridge.scheduleForget(context, accountId);
            created = true;
        }

        try {
            Set contexts = Signatures.validContexts;

            // The result carries only public keys plus whether this call created the pair; private
            // keys are zeroed before returning.
            Pair[] entries = new Pair[3];
            // Only public keys derived from the seeds leave this method, and created tells whether
            // this call generated them.
            String encodeToString = Base64.encodeToString(Signatures.derivePublicKey((byte[]) keys.getFirst()), 2);

            entries[0] = new Pair("anchor_pub", encodeToString);
            encodeToString = Base64.encodeToString(Signatures.derivePublicKey((byte[]) keys.getSecond()), 2);
            entries[1] = new Pair("device_pub", encodeToString);
            Boolean createdValue = created;
            entries[2] = new Pair("created", createdValue);

            return MapsKt.mapOf(entries);
        } finally {
            Arrays.fill((byte[]) keys.getFirst(), (byte) 0);
            Arrays.fill((byte[]) keys.getSecond(), (byte) 0);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
