/*
 * Runs a per-account grant ledger kept in one JSON file, which holds an installation id, a head
 * (generation plus manifest digest) and invocations keyed by id. createRecord issues a random
 * one-time token and stores only its hash, in state "issued". toCommand checks that token and
 * moves the invocation to "consumed" with a commit deadline. bindTarget then advances the head by
 * exactly one generation and marks the invocation "committed", or "conflict" if the head moved
 * meanwhile. parseResponse reports an invocation's state and works out the expired states as it
 * reads them; every step reloads the file under lock and persists through saveStore's
 * temp-file-and-rename write.
 */
package app.vault;

import android.content.Context;

import app.store.BlobStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call reloads the file, so no store contents are cached between calls. lock serializes calls
 * on this instance only. identityOf depends on the id passed to the AccountProvider constructor.
 */
public final class GrantVault extends AccountProvider {

    public final String accountId;
    public final String memberId;
    public final String localEndpoint = "local://this-phone";
    public final SecureRandom random = new SecureRandom();

    /**
     * Guards each load-check-save sequence; loadStore and saveStore take it again from inside,
     * which Java allows because monitors are reentrant.
     */
    public final Object lock = new Object();
    public final File storeFile;

    public GrantVault(Context context, String accountId, String memberId, String id) {
        super(id);
        try {
            this.accountId = accountId;
            this.memberId = memberId;

            // Both ids must be non-blank and at most 256 characters, else
            // IllegalArgumentException. Every other failure, including the checked IOException
            // from getCanonicalFile, escapes unchanged through sneakyThrow.
            if (kotlin.text.StringsKt.isBlank(accountId) || accountId.length() > 256) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (kotlin.text.StringsKt.isBlank(memberId) || memberId.length() > 256) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            File dir = context.getNoBackupFilesDir().getCanonicalFile();
            File dir2 = new File(dir, "sprite_vault_authority");
            // mkdirs returns false when the directory already exists, so the final isDirectory
            // accepts one created by another thread or process between the calls. Only when all
            // three fail does the constructor throw IllegalStateException.
            if (dir2.isDirectory() || dir2.mkdirs() || dir2.isDirectory()) {
                // The store file is named after the hash of both ids.
                String cellIdentityKey = accountId + "|" + memberId;
                // Example: account "a1" and member "m2" give the key "a1|m2"; its SHA-256 bytes,
                // joined through ValueConverter(3) with ".json" appended, become the file name.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                Charset charset = StandardCharsets.UTF_8;
                charset.getClass();
                byte[] bytes = cellIdentityKey.getBytes(charset);
                bytes.getClass();
                byte[] bytesDigest = digest.digest(bytes);
                bytesDigest.getClass();
                // A limit of -1 means no truncation, so all 32 digest bytes are joined and the
                // "..." marker never appears.
                String shortDigest = kotlin.collections.ArraysKt.joinToString(bytesDigest, "", "", "", -1, "...", new ValueConverter(3));
                this.storeFile = new File(dir2, shortDigest.concat(".json"));
                return;
            }
            throw new IllegalStateException("Check failed.");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public String label() {
        return localEndpoint;
    }

    @Override
    public Snapshot newRequest() {
        // loadStore takes the lock itself. The snapshot can go stale afterwards, which
        // createRecord detects by comparing identity and head again.
        StoreState s = loadStore();
        return new Snapshot(identityOf(s), s.head);
    }

    @Override
    public Grant createRecord(Snapshot requestContext, String action, String invocationId, String commitIntentId, String handle) {
        requestContext.getClass();
        commitIntentId.getClass();

        synchronized (lock) {
            // The target and session-epoch checks run before the file is read, so a rejected
            // request changes nothing on disk.
            BlobStore.checkGrantTarget(requestContext.head, action, handle);
            {
                // invocationId must be 1 to 160 characters from letters, digits, underscore, colon
                // and hyphen: "sync:42" passes, while "sync 42" and an empty id fail.
                Pattern compile = Pattern.compile("[A-Za-z0-9_:-]{1,160}");
                compile.getClass();
                if (!compile.matcher(invocationId).matches()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            BlobStore.requireSessionEpoch(commitIntentId);
            StoreState s = loadStore();
            // The snapshot from newRequest must still match in both identity and head; a commit in
            // between advances the head and fails this check.
            if (!identityOf(s).equals(requestContext.context) || !s.head.equals(requestContext.head)) {
                throw new IllegalStateException("Check failed.");
            }
            // A duplicate id is refused only while its entry is still in the file. saveStore drops
            // old finished entries, after which the same id is accepted again.
            if (s.invocations.containsKey(invocationId)) {
                throw new IllegalStateException("Check failed.");
            }
            byte[] randomBytes = new byte[32];
            random.nextBytes(randomBytes);
            // The token is built from the random bytes via ValueConverter(0), and the bytes are
            // then zeroed. The token itself leaves this method only inside the returned Grant.
            String token = kotlin.collections.ArraysKt.joinToString(randomBytes, "", "", "", -1, "...", new ValueConverter(0));
            Arrays.fill(randomBytes, 0, 32, (byte) 0);
            // A grant issued at time T must be redeemed by toCommand before T+300000, five minutes
            // later.
            long expiresAt = System.currentTimeMillis() + 300000;
            Map<String, Invocation> map = s.invocations;
            long createdAt = System.currentTimeMillis();
            // Only the token's hash is stored, with the expected head and state "issued".
            // commitDeadline starts at 0 and committed at null until the later steps fill them.
            map.put(invocationId, new Invocation(invocationId, action, BlobStore.hashToken(token), s.head, "issued", expiresAt, 0L, null, createdAt));
            saveStore(s);
            return new Grant(requestContext.context, requestContext.head, action, invocationId, commitIntentId, handle, token, expiresAt);
        }
    }

    @Override
    public GrantReceipt toCommand(Grant grant) {
        try {
            grant.getClass();

            synchronized (lock) {
                long now = System.currentTimeMillis();
                // The caller's copy of expiresAt is checked before any file access; the stored
                // expiry is checked again below.
                if (now >= grant.expiresAt) {
                    throw new IllegalStateException("Check failed.");
                }
                StoreState s = loadStore();
                if (!identityOf(s).equals(grant.context) || !s.head.equals(grant.head)) {
                    throw new IllegalStateException("Check failed.");
                }
                Invocation invocation = s.invocations.get(grant.invocationId);
                if (invocation == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                String hashToken = invocation.grantHash;
                String token = grant.token;
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                Charset charset = StandardCharsets.UTF_8;
                charset.getClass();
                byte[] bytes = token.getBytes(charset);
                bytes.getClass();
                byte[] bytesDigest = digest.digest(bytes);
                bytesDigest.getClass();
                // The presented token is rehashed with SHA-256 and joined via ValueConverter(3),
                // so it matches only if BlobStore.hashToken produced the same form at issue. The
                // invocation must also still be "issued", for the same action, and not yet
                // expired.
                if (!hashToken.equals(kotlin.collections.ArraysKt.joinToString(bytesDigest, "", "", "", -1, "...", new ValueConverter(3)))
                        || !kotlin.jvm.internal.Intrinsics.areEqual(invocation.state, "issued")
                        || !invocation.action.equals(grant.action)
                        || now >= invocation.expiresAt) {
                    throw new IllegalStateException("Check failed.");
                }
                // Once the invocation leaves "issued", the same grant cannot pass this method a
                // second time. The commit window restarts from now: a grant redeemed at T+120000
                // must be committed before T+420000.
                invocation.state = "consumed";
                invocation.commitDeadline = now + 300000;
                saveStore(s);
                return new GrantReceipt(grant, invocation.commitDeadline);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public Snapshot bindTarget(GrantReceipt receipt, HeadRecord newHead) {
        receipt.getClass();
        synchronized (lock) {
            if (!AccountProvider.mutatingActions.contains(receipt.grant.action)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            BlobStore.checkGrantTarget(receipt.grant.head, receipt.grant.action, receipt.grant.handle);
            if (System.currentTimeMillis() >= receipt.deadline) {
                throw new IllegalStateException("Check failed.");
            }
            // The new head must be exactly one generation ahead: a grant for generation 4 accepts
            // only 5.
            if (newHead.generation != receipt.grant.head.generation + 1) {
                throw new IllegalStateException("Check failed.");
            }
            // The generation g must satisfy 1 <= g < 2^53 (9007199254740992).
            if (!(1 <= newHead.generation && newHead.generation < 9007199254740992L)) {
                throw new IllegalStateException("Check failed.");
            }
            String str = newHead.manifestDigest;
            // The manifest digest must be exactly 64 characters from 0-9 and a-f and must differ
            // from the granted head's digest, so committing the same digest twice in a row is
            // refused.
            Pattern compile = Pattern.compile("[a-f0-9]{64}");
            compile.getClass();
            if (!compile.matcher(str).matches()) {
                throw new IllegalStateException("Check failed.");
            }
            if (newHead.manifestDigest.equals(receipt.grant.head.manifestDigest)) {
                throw new IllegalStateException("Check failed.");
            }
            StoreState s = loadStore();
            Invocation invocation = s.invocations.get(receipt.grant.invocationId);
            if (invocation == null) {
                throw new IllegalStateException("Required value was null.");
            }
            // The invocation must be "consumed", its stored hash must match the receipt's token,
            // and its own commit deadline must not have passed.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(invocation.state, "consumed")
                    || !invocation.grantHash.equals(BlobStore.hashToken(receipt.grant.token))
                    || System.currentTimeMillis() >= invocation.commitDeadline) {
                throw new IllegalStateException("Check failed.");
            }
            if (!s.head.equals(receipt.grant.head)) {
                // The conflict is saved before throwing. As a result, the invocation can no longer
                // pass the "consumed" check, and parseResponse later reports "conflict".
                invocation.state = "conflict";
                saveStore(s);
                throw new IllegalStateException("head moved");
            }
            // Head and invocation are updated in memory and then written by a single saveStore, so
            // both changes land in the same file write.
            s.head = newHead;
            invocation.state = "committed";
            invocation.committed = newHead;
            saveStore(s);
            return new Snapshot(identityOf(s), newHead);
        }
    }

    @Override
    public Inspection parseResponse(MemberContext expectedContext, String invocationId) {
        invocationId.getClass();
        synchronized (lock) {
            StoreState s = loadStore();
            Snapshot current = new Snapshot(identityOf(s), s.head);
            // The caller's expected identity must match; a different installation id, as after the
            // file was recreated, throws.
            if (!current.context.equals(expectedContext)) {
                throw new IllegalStateException("Check failed.");
            }
            Invocation invocation = s.invocations.get(invocationId);
            if (invocation == null) {
                // An unknown or pruned id is not an error: the current snapshot comes back with a
                // null id, state and heads.
                return new Inspection(current, null, null, null, null);
            }
            long now = System.currentTimeMillis();
            // Expired states are worked out for the report only and never written back. The
            // comparisons use >=, so an issued invocation with expiresAt T+300000 reads as
            // "expired_issued" at exactly that time.
            String state = kotlin.jvm.internal.Intrinsics.areEqual(invocation.state, "issued") && now >= invocation.expiresAt
                    ? "expired_issued"
                    : (kotlin.jvm.internal.Intrinsics.areEqual(invocation.state, "consumed") && now >= invocation.commitDeadline
                ? "expired_consumed"
                : invocation.state);
            return new Inspection(current, invocationId, state, invocation.committed, invocation.expected);
        }
    }

    @Override
    public void close() {
    }

    public final MemberContext identityOf(StoreState s) {
        try {
            String str = s.installationId;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            Charset charset = StandardCharsets.UTF_8;
            charset.getClass();
            byte[] bytes = this.id.getBytes(charset);
            bytes.getClass();
            byte[] bytesDigest = digest.digest(bytes);
            bytesDigest.getClass();
            // The inherited id appears only as its SHA-256 digest joined via ValueConverter(3).
            // The installation id comes from the file, so it changes only when loadStore recreates
            // the file.
            String str2 = kotlin.collections.ArraysKt.joinToString(bytesDigest, "", "", "", -1, "...", new ValueConverter(3));
            String str3 = this.accountId;
            String str4 = this.memberId;
            return new MemberContext(str3, str4, str, str2, "local-1", "master_password_encrypted_export");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final StoreState loadStore() {
        try {
            synchronized (lock) {
                // A missing file starts a fresh store with a new random UUID, generation 0 with a
                // fixed digest and no invocations, saved at once so the next load sees the same
                // id. A deleted file therefore changes identityOf and makes every earlier snapshot
                // and grant fail its context check.
                if (!storeFile.isFile()) {
                    String string = UUID.randomUUID().toString();
                    string.getClass();
                    StoreState state = new StoreState(string, new HeadRecord(0L, "b9c2b2062b267bac119d2199e12460981b2895dc349faea6ee55ea2c11ac0372"), new LinkedHashMap<>());
                    saveStore(state);
                    return state;
                }
                Charset charset = StandardCharsets.UTF_8;
                charset.getClass();
                JSONObject o = new JSONObject(kotlin.io.FilesKt.readText(storeFile, charset));
                LinkedHashMap<String, Invocation> invocations = new LinkedHashMap<>();
                // The invocations array may be absent. Inside each entry, id, action, grant_hash,
                // expected, state and expires_at are required, and a missing one throws
                // JSONException; commit_deadline and created_at default to 0.
                JSONArray array = o.optJSONArray("invocations");
                if (array != null) {
                    int arrayLength = array.length();
                    for (int i = 0; i < arrayLength; ++i) {
                        JSONObject oo = array.getJSONObject(i);
                        String id = oo.getString("id");
                        id.getClass();
                        String action = oo.getString("action");
                        action.getClass();
                        String grantHash = oo.getString("grant_hash");
                        grantHash.getClass();
                        JSONObject expectedJson = oo.getJSONObject("expected");
                        expectedJson.getClass();
                        HeadRecord expected = BlobStore.parseHead(expectedJson);
                        String state = oo.getString("state");
                        state.getClass();
                        long expiresAt = oo.getLong("expires_at");
                        long commitDeadline = oo.optLong("commit_deadline", 0L);
                        JSONObject committedJson = oo.optJSONObject("committed");
                        HeadRecord committed = committedJson != null ? BlobStore.parseHead(committedJson) : null;
                        invocations.put(id, new Invocation(id, action, grantHash, expected, state, expiresAt, commitDeadline, committed, oo.optLong("created_at", 0L)));
                    }
                }
                String string = o.getString("installation_id");
                string.getClass();
                JSONObject headJson = o.getJSONObject("head");
                headJson.getClass();
                long generationValue = headJson.getLong("generation");
                String manifest = headJson.getString("digest");
                // The head must have 0 <= generation < 2^53 and a 64-character digest from 0-9 and
                // a-f. Any failure aborts the whole load with IllegalStateException.
                if (!(0 <= generationValue && generationValue < 9007199254740992L)) {
                    throw new IllegalStateException("Check failed.");
                }
                manifest.getClass();
                Pattern compile = Pattern.compile("[a-f0-9]{64}");
                compile.getClass();
                if (!compile.matcher(manifest).matches()) {
                    throw new IllegalStateException("Check failed.");
                }
                HeadRecord generationUpTo = new HeadRecord(generationValue, manifest);
                return new StoreState(string, generationUpTo, invocations);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void saveStore(StoreState s) {
        try {
            synchronized (lock) {
                // Finished invocations older than a day are dropped.
                long cutoff = System.currentTimeMillis() - 86400000;
                // Pruning only shapes what is written: entries left out stay in s.invocations in
                // memory and are gone after the next load.
                Iterable<Invocation> invocations = s.invocations.values();
                invocations.getClass();
                ArrayList<Invocation> arrayList = new ArrayList<>();
                Iterator<?> iterator = invocations.iterator();
                while (iterator.hasNext()) {
                    Object i = iterator.next();
                    Invocation invocation = (Invocation) i;
                    if (kotlin.jvm.internal.Intrinsics.areEqual(invocation.state, "issued")
                            || kotlin.jvm.internal.Intrinsics.areEqual(invocation.state, "consumed")
                            || invocation.createdAt >= cutoff) {
                        arrayList.add((Invocation) i);
                    }
                }
                // After pruning, only the newest 200 entries by insertion order are written. With
                // 250 kept, the first 50 are dropped whatever their state.
                List<Invocation> last = kotlin.collections.CollectionsKt.takeLast(arrayList, 200);
                JSONArray array = new JSONArray();
                for (Object element : last) {
                    element.getClass();
                    Invocation invocation = (Invocation) element;
                    JSONObject o = new JSONObject();
                    o.put("id", invocation.id);
                    o.put("action", invocation.action);
                    o.put("grant_hash", invocation.grantHash);
                    JSONObject headJson = new JSONObject();
                    headJson.put("generation", invocation.expected.generation);
                    headJson.put("digest", invocation.expected.manifestDigest);
                    headJson.getClass();
                    o = o.put("expected", headJson);
                    o.put("state", invocation.state);
                    o.put("expires_at", invocation.expiresAt);
                    o.put("commit_deadline", invocation.commitDeadline);
                    Object obj;
                    if (invocation.committed != null) {
                        JSONObject committedHead = new JSONObject();
                        committedHead.put("generation", invocation.committed.generation);
                        committedHead.put("digest", invocation.committed.manifestDigest);
                        committedHead.getClass();
                        obj = committedHead;
                    } else {
                        obj = JSONObject.NULL;
                    }
                    o = o.put("committed", obj);
                    array.put(o.put("created_at", invocation.createdAt));
                }
                JSONObject oo = new JSONObject();
                oo.put("v", 1);
                oo.put("installation_id", s.installationId);
                JSONObject headJson = new JSONObject();
                headJson.put("generation", s.head.generation);
                headJson.put("digest", s.head.manifestDigest);
                headJson.getClass();
                oo = oo.put("head", headJson);
                oo.put("invocations", array);
                String text = oo.toString();
                text.getClass();
                Charset charset = StandardCharsets.UTF_8;
                charset.getClass();
                byte[] bytes = text.getBytes(charset);
                bytes.getClass();

                // Write to a temporary file, sync it, then rename it over the store.
                File tempFile = new File(storeFile.getParentFile(), storeFile.getName() + ".tmp");
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                try {
                    fileOutputStream.write(bytes);
                    fileOutputStream.getFD().sync();
                } catch (Throwable t) {
                    try {
                        // On a write or sync failure, the stream is closed with any close
                        // exception added to t, and t is rethrown. The store file is left
                        // untouched.
                        throw t;
                    } finally {
                        kotlin.io.CloseableKt.closeFinally(fileOutputStream, t);
                    }
                }
                fileOutputStream.close();
                // renameTo reports failure by returning false rather than throwing, and that
                // becomes IllegalStateException.
                if (!tempFile.renameTo(storeFile)) {
                    throw new IllegalStateException("Check failed.");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // The store as loaded: installation id, head and invocations by id, in insertion order.
    public static final class StoreState {
        public final String installationId;
        /**
         * Mutable, because bindTarget replaces it. invocations is changed in place by
         * createRecord, and by toCommand and bindTarget through their Invocation objects.
         */
        public HeadRecord head;
        public final LinkedHashMap<String, Invocation> invocations;

        public StoreState(String installationId, HeadRecord head, LinkedHashMap<String, Invocation> invocations) {
            this.installationId = installationId;
            this.head = head;
            this.invocations = invocations;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
