package app.store;

import app.vault.AccountProvider;
import app.vault.HeadRecord;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// Checks shared by the grant authorities: which head, action and target a grant may name, and
// how heads and tokens are encoded.
public class BlobStore {
    private static final Pattern DIGEST = Pattern.compile("[a-f0-9]{64}");
    private static final Pattern SESSION_EPOCH = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

    protected BlobStore() {
    }

    /**
     * The action must be known. Record actions (view, edit, delete) name a record handle. Setup actions need an empty vault (generation 0), the others an existing one.
     */
    public static void checkGrantTarget(HeadRecord head, String action, String handle) {
        boolean record = AccountProvider.viewActions.contains(action);
        if (!record && !AccountProvider.adminActions.contains(action)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (record && (handle == null || handle.isEmpty())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (AccountProvider.setupActions.contains(action) ? head.generation != 0 : head.generation < 1) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public static void requireSessionEpoch(String sessionEpoch) {
        if (!SESSION_EPOCH.matcher(sessionEpoch).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /** Lowercase hex SHA-256 of the token's UTF-8 bytes. */
    public static String hashToken(String token) {
        return app.vault.SyncPacketCodec.sha256Hex(token.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads {generation, digest}; the generation must fit a JSON number, the digest be 64 hex. */
    public static HeadRecord parseHead(JSONObject json) throws JSONException {
        long generation = json.getLong("generation");
        String digest = json.getString("digest");
        if (generation < 0 || generation >= 9007199254740992L || !DIGEST.matcher(digest).matches()) {
            throw new IllegalStateException("Check failed.");
        }
        return new HeadRecord(generation, digest);
    }
}
