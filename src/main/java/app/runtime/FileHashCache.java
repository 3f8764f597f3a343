package app.runtime;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * SHA-256 of files, cached in memory by path|bytes|mtime and, when a
 * {@link #cacheFile} is set, in a JSON index keyed by the file's identity.
 */
public final class FileHashCache {
    public final int capacity;
    public final ReentrantLock lock;
    public final LruStringCache memo;
    public volatile File cacheFile;

    /** Reads a file's identity. */
    public final kotlin.jvm.functions.Function1 statReader;
    public final int maxKeys;
    public final kotlin.jvm.functions.Function1 keyFilter;
    public final kotlin.jvm.functions.Function0 clock;

    public FileHashCache(int flags) {
        // Bit 0 of flags picks a capacity of 64; with the bit clear it is 4.
        capacity = (flags & 1) != 0 ? 64 : 4;
        cacheFile = null;
        statReader = AcceleratorIdentityFunction2.FUNCTION;
        maxKeys = 256;
        keyFilter = (kotlin.jvm.functions.Function1<String, Boolean>) k -> new File(k).isFile();
        clock = CurrentTimeMillisRef.CLOCK_MILLIS;
        lock = new ReentrantLock();
        memo = new LruStringCache(this);
    }

    public static JSONObject toJson(AcceleratorFileIdentity a) throws JSONException {
        return new JSONObject().put("bytes", a.bytes).put("modified", a.modified).put("created",
                a.created).put("fileKey", a.fileKey).put("changed", a.changed);
    }

    /**
     * Full lowercase SHA-256 of {@code file}, served from cache when its
     * path|bytes|mtime key matches, computed streaming (64 KiB blocks) and
     * cached otherwise — and polled between blocks so large files stay
     * cancellable.
     */
    public String computeSha256(File file, kotlin.jvm.functions.Function0 cancelled) {
        try {
            // Cancellation is polled while waiting, in 25 ms slices, so a call queued behind a
            // long hash can still be cancelled.
            do {
                cancelled.invoke();
            } while (!lock.tryLock(25L, TimeUnit.MILLISECONDS));
            try {
                cancelled.invoke();
                // Length and mtime are part of the key, so a rewritten file misses the memo. The
                // canonical path lets different spellings of one file share an entry.
                String key = file.getCanonicalPath() + "|" + file.length() + "|" + file.lastModified();
                // In-memory map first; on a miss the disk index below may still
                // know the hash.
                String hit = (String) memo.get(key);
                if (hit != null) {
                    return hit;
                }
                // The identity is taken before reading so it can be compared with a second read
                // afterwards. Without a cacheFile the disk index is skipped entirely.
                AcceleratorFileIdentity acceleratedIdentityBefore = cacheFile != null ? readIdentity(file) : null;
                // A disk index entry counts only when every identity field matches.
                if (acceleratedIdentityBefore != null) {
                    String externalHit = lookupCached(acceleratedIdentityBefore);
                    if (externalHit != null) {
                        memo.put(key, externalHit);
                        return externalHit;
                    }
                }
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), 65536);
                try {
                    byte[] buf = new byte[65536];
                    while (true) {
                        cancelled.invoke(); // cancellable between blocks
                        int read = in.read(buf);
                        if (read < 0) {
                            break;
                        }
                        md.update(buf, 0, read);
                    }
                } catch (Throwable t) {
                    kotlin.io.CloseableKt.closeFinally(in, t);
                    throw t;
                }
                in.close();
                // Checked once more after the last block, so a cancelled call caches nothing.
                cancelled.invoke();
                byte[] digest = md.digest();
                String hex = kotlin.collections.ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02x", b));
                memo.put(key, hex);
                if (acceleratedIdentityBefore != null) {
                    AcceleratorFileIdentity acceleratedIdentityAfter = readIdentity(file);
                    // Index the hash only if the file did not change while it was read.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(acceleratedIdentityAfter, acceleratedIdentityBefore)) {
                        try {
                            JSONObject index = loadIndex();
                            // The entry stores the identity from before the read, plus the hash
                            // and a "used" stamp.
                            index.put(acceleratedIdentityBefore.path,
                                    toJson(acceleratedIdentityBefore).put("sha256", hex)
                                            .put("used", ((Number) clock.invoke()).longValue()));
                            saveIndex(index);
                        } catch (Exception e) {
                            // index is an optimization; never fail a hash over it.
                        }
                    }
                }
                return hex;
            } finally {
                lock.unlock();
            }
        } catch (Throwable t) {
            // Checked exceptions, including ones from the cancel poll, leave unchanged even though
            // the method declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * The identity of {@code file}, or null when it has no file key or change
     * stamp or cannot be read.
     */
    private AcceleratorFileIdentity readIdentity(File file) {
        try {
            AcceleratorFileIdentity identity = (AcceleratorFileIdentity) statReader.invoke(file);
            // A null identity means this file never uses the disk index.
            return identity.fileKey == null || identity.changed == null ? null : identity;
        } catch (Exception e) {
            // Only I/O and security failures mean "no identity"; any other exception propagates.
            if (e instanceof IOException || e instanceof SecurityException) {
                return null;
            }
            throw e;
        }
    }

    public JSONObject loadIndex() {
        try {
            File file = cacheFile;
            if (file != null) {
                // Only read index files between 2 bytes and about 4 MB.
                if (file.isFile()) {
                    long length = file.length();
                    // Accepts 2 to 4000000 bytes. "{}" is the smallest JSON object, so a shorter
                    // file cannot hold an index.
                    if (2L > length || length >= 4000001L) {
                        file = null;
                    }
                } else {
                    file = null;
                }
                if (file != null) {
                    return new JSONObject(kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8));
                }
            }
            return new JSONObject();
        } catch (Exception e) {
            // corrupt index = empty index
            return new JSONObject();
        }
    }

    /**
     * Disk-index hit for the given identity when every identity field matches
     * the stored entry. The entry's "used" stamp from {@link #clock} is
     * refreshed when it is over an hour old or lies in the future.
     */
    public String lookupCached(AcceleratorFileIdentity accelerated) throws JSONException {
        JSONObject index = loadIndex();
        String path = accelerated.path;
        JSONObject entry = index.optJSONObject(path);
        if (entry != null) {
            String sha = entry.optString("sha256");
            // A stored hash must be exactly 64 lowercase hex characters; anything else counts as a
            // miss.
            Pattern pattern = Pattern.compile("[0-9a-f]{64}");
            if (pattern.matcher(sha).matches()) {
                JSONObject current = toJson(accelerated);
                // Only the identity fields are compared, as strings, so "sha256" and "used" are
                // ignored. A field missing from the entry compares as null.
                Iterator<String> keys = current.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    Object cached = entry.opt(k);
                    String cach = cached != null ? cached.toString() : null;
                    Object now = current.opt(k);
                    String cur = now != null ? now.toString() : null;
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(cach, cur)) {
                        return null;
                    }
                }
                long now = ((Number) clock.invoke()).longValue();
                // The stamp is rewritten only when it is over 3600000 ms (one hour) old or ahead
                // of now. This avoids rewriting the index file on every hit.
                if (now - entry.optLong("used", 0L) <= 3600000L
                        && now >= entry.optLong("used", 0L)) {
                    return sha;
                }
                index.put(path, entry.put("used", now));
                saveIndex(index);
                return sha;
            }
        }
        return null;
    }

    /**
     * Write the index atomically (tmp + rename), pruning keys the validator
     * rejects and dropping the entries that sort first above [maxKeys]. No-op
     * without a [cacheFile]; a write failure is ignored.
     */
    public void saveIndex(JSONObject index) {
        File file = cacheFile;
        if (file == null) {
            return;
        }
        try {
            Iterator<String> keys = index.keys();
            for (String k : (List<String>) kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.asSequence(keys))) {
                if (!(Boolean) keyFilter.invoke(k)) {
                    index.remove(k);
                }
            }
            // Removes length - maxKeys entries, the first in KeyComparator order; for example, 300
            // entries with maxKeys 256 drops 44.
            if (index.length() > maxKeys) {
                Iterator<String> allKeys = index.keys();
                for (String victim : (List<String>) kotlin.collections.CollectionsKt.take(kotlin.collections.CollectionsKt.sortedWith(kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.asSequence(allKeys)),
                        (a, b) -> Long.compare(index.optJSONObject((String) a).optLong("used", 0L), index.optJSONObject((String) b).optLong("used", 0L))), index.length() - maxKeys)) {
                    index.remove(victim);
                }
            }
            File parentDir = file.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }
            // The temp file sits beside the target, so the rename stays within one directory.
            File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
            String index_toString = index.toString();
            kotlin.io.FilesKt.writeText(tmp, index_toString, kotlin.text.Charsets.UTF_8);
            // Between the delete and the second rename no index exists. If that rename also fails,
            // the index is lost, and loadIndex then reads it as empty.
            if (!tmp.renameTo(file)) {
                // rename failed: delete the old index and retry
                file.delete();
                tmp.renameTo(file);
            }
        } catch (Exception e) {
            // swallow: the entry is dropped, the hash result already returned
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
