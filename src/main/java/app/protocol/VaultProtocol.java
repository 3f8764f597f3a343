package app.protocol;

import app.store.BlobStore;
import app.vault.HeadRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The grant checks of {@link BlobStore} under the names the server client (VaultClient) calls
 * them by, and the encodings of its wire format: heads as {generation, digest}, context fields as
 * non-empty strings, and the device id as the hex SHA-256 that the server keeps of it.
 */
public final class VaultProtocol extends BlobStore {
    private VaultProtocol() {
    }

    public static void validateOperation(HeadRecord head, String action, String handle) {
        checkGrantTarget(head, action, handle);
    }

    public static void validateSessionEpoch(String sessionEpoch) {
        requireSessionEpoch(sessionEpoch);
    }

    public static JSONObject headToJson(HeadRecord head) throws JSONException {
        return new JSONObject().put("generation", head.generation).put("digest", head.manifestDigest);
    }

    /** A string field that must be present and non-empty. */
    public static String requireString(JSONObject json, String key) throws JSONException {
        String value = json.getString(key);
        if (value.isEmpty()) {
            throw new IllegalStateException("Check failed.");
        }
        return value;
    }

    public static String hashDeviceId(String deviceId) {
        return hashToken(deviceId);
    }
}
