/*
 * Talks to a vault server over HTTPS JSON posts, and checks each reply before turning it into
 * snapshots, grants and receipts. Every call goes through postRequest, which sends the bearer
 * token and device id, and parseSession, which checks the protocol version, the device hash and
 * the recovery policy. A change takes three calls in order: createRecord gets a grant from
 * "authorize", toCommand spends it at "consume", and bindTarget sends the new head to "commit"
 * before the receipt's deadline. parseResponse asks "resolve" for the state of an invocation, and
 * newRequest reads the current context. The volatile token and connection are shared with close,
 * which empties the token and drops the open connection.
 */
package app.vault;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.ArraysKt;
import app.protocol.VaultProtocol;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class VaultClient extends AccountProvider {
    public final String baseUrl;

    public volatile String token;

    public volatile HttpURLConnection connection;

    public VaultClient(String baseUrl, String token, String androidId) {
        super(androidId);
        try {
            // Slashes are trimmed from both ends, so a base given with a trailing slash still has
            // an empty raw path below and never gives a double slash when postRequest appends its
            // path.
            baseUrl = StringsKt.trim(baseUrl, new char[]{'/'});
            String localBase = StringsKt.trim("", new char[]{'/'});
            if (localBase.isEmpty() || !Intrinsics.areEqual(baseUrl, localBase)) {
                Intrinsics.throwIllegalState("Check failed.");
                throw null;
            }
            URI parsedBase = new URI(baseUrl);
            String rawPath = parsedBase.getRawPath();
            // The base must be a bare origin: https, or plain http only on 127.0.0.1 with an explicit port.
            if (parsedBase.getRawUserInfo() != null || parsedBase.getRawQuery() != null || parsedBase.getRawFragment() != null || rawPath != null && !rawPath.isEmpty() || parsedBase.getHost() == null || parsedBase.getHost().isEmpty() || !Intrinsics.areEqual(parsedBase.getScheme(), "https") && (!Intrinsics.areEqual(parsedBase.getScheme(), "http") || !Intrinsics.areEqual(parsedBase.getHost(), "127.0.0.1") || parsedBase.getPort() <= 0)) {
                Intrinsics.throwIllegalState("Check failed.");
                throw null;
            }
            this.baseUrl = baseUrl;
            this.token = token;
            // A token with CR or LF would break the Authorization header line; tokens are also
            // limited to 16384 characters.
            if (StringsKt.isBlank(token) || token.length() > 16 * 1024 || token.indexOf('\r') >= 0 || token.indexOf('\n') >= 0) {
                Intrinsics.throwIllegalArgument("Failed requirement.");
                throw null;
            }
        } catch (Throwable t) {
            // Any throwable, including the checked URISyntaxException, leaves the constructor
            // unchanged but undeclared.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String label() {
        // The label is the normalized base URL, without its trailing slash.
        return baseUrl;
    }

    @Override
    public final Snapshot newRequest() {
        // An empty request body asks only for the server's current context and head.
        return parseSession(postRequest(new JSONObject(), "context"));
    }

    @Override
    public final Grant createRecord(Snapshot base, String mutation, String invocationId, String sessionEpoch, String targetHandle) throws JSONException {
        HeadRecord head = base.head;
        VaultProtocol.validateOperation(head, mutation, targetHandle);
        if (!invocationId.matches("[A-Za-z0-9_:-]{1,160}")) {
            Intrinsics.throwIllegalArgument("Failed requirement.");
            return null;
        }
        VaultProtocol.validateSessionEpoch(sessionEpoch);
        MemberContext context = base.context;
        // A null target handle is sent as JSON null so the key is always present.
        JSONObject request = new JSONObject().put("context", context.toJson()).put("head", VaultProtocol.headToJson(head)).put("operation", mutation).put("invocation_id", invocationId).put("session_epoch", sessionEpoch).put("target_handle", targetHandle == null ? JSONObject.NULL : targetHandle);
        JSONObject response = postRequest(request, "authorize");
        Snapshot parsedBase = parseSession(response);
        // The reply must describe exactly the snapshot the grant was asked for, with the same
        // context and head, and echo the same invocation id; otherwise the grant may belong to
        // another state.
        if (!parsedBase.equals(base) || !Intrinsics.areEqual(response.getString("invocation_id"), invocationId)) {
            Intrinsics.throwIllegalState("Check failed.");
            return null;
        }
        String grant = response.getString("grant");
        if (!grant.matches("[a-f0-9]{64}")) {
            Intrinsics.throwIllegalState("Check failed.");
            return null;
        }
        String expiresAt = response.getString("expires_at");
        // The length bounds match the pattern: the shortest form, seconds with "Z", is 20
        // characters, and the longest, with nine fraction digits and a "+hh:mm" offset, is 19 + 10
        // + 6 = 35, so anything of 36 or more is rejected.
        if (expiresAt.length() < 20 || expiresAt.length() >= 36 || !expiresAt.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}(?:\\.[0-9]{1,9})?(?:Z|[+-][0-9]{2}:[0-9]{2})")) {
            Intrinsics.throwIllegalArgument("Failed requirement.");
            return null;
        }
        // The expiry is kept as epoch milliseconds so toCommand can compare it with
        // System.currentTimeMillis.
        long expiresMillis = OffsetDateTime.parse(expiresAt, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli();
        return new Grant(context, head, mutation, invocationId, sessionEpoch, targetHandle, grant, expiresMillis);
    }

    @Override
    public final Snapshot bindTarget(GrantReceipt consumed, HeadRecord nextHead) {
        try {
            String nextDigest = nextHead.digest;
            Grant g = consumed.grant;
            String invocationId = g.invocationId;
            MemberContext context = g.context;
            String targetHandle = g.targetHandle;
            // Only operations in the inherited mutatingActions set may be committed.
            if (!mutatingActions.contains(g.operation)) {
                Intrinsics.throwIllegalArgument("Failed requirement.");
                return null;
            }
            VaultProtocol.validateOperation(g.head, g.operation, targetHandle);
            // The new head must follow the current one directly; 2^53 keeps generations exact in JSON.
            if (System.currentTimeMillis() >= consumed.commitDeadlineMillis || nextHead.generation != g.head.generation + 1 || nextHead.generation < 1 || nextHead.generation >= 9007199254740992L || !nextDigest.matches("[a-f0-9]{64}") || nextDigest.equals(g.head.digest)) {
                Intrinsics.throwIllegalState("Check failed.");
                return null;
            }
            // The body repeats every field of the grant request, so the server can match the
            // commit to the same grant.
            JSONObject request = new JSONObject().put("context", context.toJson()).put("head", VaultProtocol.headToJson(g.head)).put("operation", g.operation).put("invocation_id", invocationId).put("session_epoch", g.sessionEpoch).put("target_handle", targetHandle == null ? JSONObject.NULL : targetHandle);
            request.put("grant", g.grant);
            request.put("new_head", VaultProtocol.headToJson(nextHead));
            JSONObject response = postRequest(request, "commit");
            Snapshot parsedBase = parseSession(response);
            // After a commit the context must be unchanged, while both committed_head and the
            // reply's own head must equal the head that was sent.
            if (!parsedBase.context.equals(context) || !Intrinsics.areEqual(response.getString("invocation_id"), invocationId) || !Intrinsics.areEqual(response.getString("state"), "committed") || !VaultProtocol.parseHead(response.getJSONObject("committed_head")).equals(nextHead) || !parsedBase.head.equals(nextHead)) {
                Intrinsics.throwIllegalState("Check failed.");
                return null;
            }
            return parsedBase;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final GrantReceipt toCommand(Grant g) {
        try {
            String invocationId = g.invocationId;
            HeadRecord head = g.head;
            MemberContext context = g.context;
            // An expired grant is refused locally, without a request.
            if (System.currentTimeMillis() >= g.expiresAtMillis) {
                Intrinsics.throwIllegalState("Check failed.");
                return null;
            }
            JSONObject request = new JSONObject().put("context", context.toJson()).put("head", VaultProtocol.headToJson(head)).put("operation", g.operation).put("invocation_id", invocationId).put("session_epoch", g.sessionEpoch).put("target_handle", g.targetHandle == null ? JSONObject.NULL : g.targetHandle);
            request.put("grant", g.grant);
            JSONObject response = postRequest(request, "consume");
            // Consuming must not move the head, so the reply is compared with the grant's own
            // context and head.
            Snapshot base = new Snapshot(context, head);
            Snapshot parsedBase = parseSession(response);
            if (!parsedBase.equals(base) || !Intrinsics.areEqual(response.getString("invocation_id"), invocationId) || !response.getBoolean("consumed") || !Intrinsics.areEqual(response.getString("state"), "consumed")) {
                Intrinsics.throwIllegalState("Check failed.");
                return null;
            }
            String deadline = response.getString("commit_deadline");
            // The commit deadline uses the same timestamp bounds as the grant expiry; a deadline
            // that fails them ends in an IllegalArgumentException.
            if (deadline.length() >= 20 && deadline.length() < 36 && deadline.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}(?:\\.[0-9]{1,9})?(?:Z|[+-][0-9]{2}:[0-9]{2})")) {
                return new GrantReceipt(g, OffsetDateTime.parse(deadline, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli());
            }
            Intrinsics.throwIllegalArgument("Failed requirement.");
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Inspection parseResponse(MemberContext context, String invocationId) throws JSONException {
        JSONObject request = new JSONObject().put("context", context.toJson()).put("invocation_id", invocationId);
        JSONObject response = postRequest(request, "resolve");
        Snapshot parsedBase = parseSession(response);
        if (!parsedBase.context.equals(context)) {
            Intrinsics.throwIllegalState("Check failed.");
            return null;
        }
        // With no invocation record, only the snapshot is returned and the other fields are null.
        JSONObject recordJson = response.optJSONObject("invocation");
        if (recordJson == null) {
            return new Inspection(parsedBase, null, null, null, null);
        }
        if (!Intrinsics.areEqual(recordJson.getString("invocation_id"), invocationId)) {
            Intrinsics.throwIllegalState("Check failed.");
            return null;
        }
        String state = recordJson.getString("state");
        // Only these six states are accepted from the server.
        if (!ArraysKt.asList(new String[]{"issued", "consumed", "committed", "conflict", "expired_issued", "expired_consumed"}).contains(state)) {
            Intrinsics.throwIllegalState("Check failed.");
            return null;
        }
        HeadRecord committedHead = null;
        JSONObject committedJson = recordJson.optJSONObject("committed_head");
        if (committedJson != null) {
            long generation = committedJson.getLong("generation");
            String digest = committedJson.getString("digest");
            // Generation 0 is allowed here, unlike in bindTarget, where a committed head must have
            // generation 1 or more.
            if (generation < 0 || generation >= 9007199254740992L || !digest.matches("[a-f0-9]{64}")) {
                Intrinsics.throwIllegalState("Check failed.");
                return null;
            }
            committedHead = new HeadRecord(generation, digest);
        }
        HeadRecord expectedHead = null;
        JSONObject expectedJson = recordJson.optJSONObject("expected_head");
        if (expectedJson != null) {
            long generation = expectedJson.getLong("generation");
            String digest = expectedJson.getString("digest");
            if (generation < 0 || generation >= 9007199254740992L || !digest.matches("[a-f0-9]{64}")) {
                Intrinsics.throwIllegalState("Check failed.");
                return null;
            }
            expectedHead = new HeadRecord(generation, digest);
        }
        return new Inspection(parsedBase, invocationId, state, committedHead, expectedHead);
    }

    @Override
    public final void close() {
        // Emptying the token makes any running postRequest fail at its next token check, and stops
        // new calls from starting.
        token = "";
        HttpURLConnection current = connection;
        if (current != null) {
            // Disconnecting the published connection aborts the request that is in flight.
            current.disconnect();
        }
        connection = null;
    }

    public final Snapshot parseSession(JSONObject response) {
        try {
            // Only protocol version 2 is accepted; every reply passes through here, so this check
            // covers every operation.
            if (response.getInt("protocol_version") != 2) {
                Intrinsics.throwIllegalState("Check failed.");
                return null;
            }
            JSONObject contextJson = response.getJSONObject("context");
            String memberId = VaultProtocol.requireString(contextJson, "member_id");
            String householdId = VaultProtocol.requireString(contextJson, "household_id");
            String installationId = VaultProtocol.requireString(contextJson, "installation_id");
            String contextDeviceHash = VaultProtocol.requireString(contextJson, "device_id_hash");
            String permissionRevision = VaultProtocol.requireString(contextJson, "permission_revision");
            String recoveryPolicy = VaultProtocol.requireString(contextJson, "recovery_policy");
            MemberContext context = new MemberContext(memberId, householdId, installationId, contextDeviceHash, permissionRevision, recoveryPolicy);
            // The server must answer for this device and use the expected recovery policy.
            if (!contextDeviceHash.equals(VaultProtocol.hashDeviceId(id)) || !recoveryPolicy.equals("master_password_encrypted_export")) {
                Intrinsics.throwIllegalState("Check failed.");
                return null;
            }
            JSONObject headJson = response.getJSONObject("head");
            HeadRecord head = VaultProtocol.parseHead(headJson);
            return new Snapshot(context, head);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends the body to the operation's path and returns the reply as parsed JSON; status, size
     * and token are checked along the way.
     */
    public final JSONObject postRequest(JSONObject body, String operation) {
        try {
            if (token.isEmpty()) {
                Intrinsics.throwIllegalState("Check failed.");
                return null;
            }
            HttpURLConnection current = (HttpURLConnection) new URI(baseUrl + "/api/sprite/vault/" + operation).toURL().openConnection();
            // Publishing the connection before any I/O lets close disconnect it from another
            // thread.
            connection = current;
            try {
                // With redirects off, a 3xx reply fails the status check instead of being followed
                // to another host.
                current.setInstanceFollowRedirects(false);
                current.setUseCaches(false);
                current.setConnectTimeout(7_000);
                current.setReadTimeout(12_000);
                current.setRequestMethod("POST");
                current.setDoOutput(true);
                current.setRequestProperty("Authorization", "Bearer " + token);
                current.setRequestProperty("X-Family-AI-Device-ID", id);
                current.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                current.setRequestProperty("Accept", "application/json");
                byte[] requestBody = body.toString().getBytes(StandardCharsets.UTF_8);
                // The exact body length is set, so the request is sent with a Content-Length
                // header and is not chunked.
                current.setFixedLengthStreamingMode(requestBody.length);
                // The client may have been closed meanwhile.
                if (token.isEmpty()) {
                    throw new IllegalStateException("Check failed.");
                }
                OutputStream requestStream = current.getOutputStream();
                try {
                    requestStream.write(requestBody);
                } catch (Throwable t) {
                    CloseableKt.closeFinally(requestStream, t);
                    throw t;
                }
                requestStream.close();
                int status = current.getResponseCode();
                // These statuses mean access is refused and become a VaultAccessException, not a
                // generic state failure.
                if (status == 401 || status == 403 || status == 404) {
                    throw new VaultAccessException(0);
                }
                // Only "authorize" creates a resource, so it expects 201; every other operation
                // expects 200.
                int expected = operation.equals("authorize") ? 201 : 200;
                // A declared length over 64 KiB is refused early; an unknown length gives -1 and
                // passes, so the read loop below enforces the cap as well.
                if (status != expected || current.getContentLengthLong() > 64L * 1024L) {
                    throw new IllegalStateException("Check failed.");
                }
                InputStream responseStream = current.getInputStream();
                String response;
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int count;
                    // Response bodies are capped at 64 KiB.
                    while ((count = responseStream.read(buffer)) >= 0) {
                        // With 4096-byte reads, a body fails as soon as the total would go past
                        // 65536 bytes, before the extra bytes are stored.
                        if (output.size() + count > 64 * 1024) {
                            throw new IllegalStateException("Check failed.");
                        }
                        output.write(buffer, 0, count);
                    }
                    // The text is decoded only after the whole body is read, so a multibyte UTF-8
                    // character is never split across buffers.
                    response = output.toString(StandardCharsets.UTF_8.name());
                } catch (Throwable t) {
                    CloseableKt.closeFinally(responseStream, t);
                    throw t;
                }
                responseStream.close();
                // A close during the read empties the token, and the reply is thrown away instead
                // of being returned.
                if (token.isEmpty()) {
                    throw new IllegalStateException("Check failed.");
                }
                return new JSONObject(response);
            } finally {
                current.disconnect();
                // The field is cleared only if it still holds this connection, since a later call
                // may already have replaced it.
                if (connection == current) {
                    connection = null;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as it is; the
        // RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
