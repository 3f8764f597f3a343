/*
 * Serves as one holder whose three untyped fields, owner, lock and cache, take a different meaning
 * for each constructor, and each method casts them to the types its role needs. The default branch
 * of the context constructor backs model storage: paths resolved under the models directory, a
 * SHA-256 cache file keyed by path, prepared-copy verification through a VaultStore, and bounded
 * registries for derivative tasks and completion signals. Other constructions back a
 * SharedPreferences key-value store, a trimmed line reader, a timestamped sample writer, a
 * time-indexed cue lookup, a segment template formatter and a flow wrapper. Calling a method on an
 * instance built for another role fails with a ClassCastException or NullPointerException.
 */
package app.sprite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Layout;

import b0.SharedItem;

import c0.CopyJob;
import c0.PipelineCallable;

import kotlinx.coroutines.BuildersKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import o0.FileDownloadTask;
import o0.PcmBlock;

import o3.d0_2;
import o3.g0_2;

import org.json.JSONObject;

import q4.i0_2;

import app.mls.State;

import camera.pigeon.h1_2;

import x5.e0_2;
import x5.z_2;

import y.BaseImageAdapter;

import app.runtime.Backend;
import app.runtime.CatalogException;
import app.runtime.CompletionSignal;
import app.runtime.CopyTracker;
import app.runtime.DerivativeBinding;
import app.runtime.DerivativeTask;
import app.runtime.ExecutionLease;
import app.runtime.ModelFileResolver;
import app.runtime.ModelVerifier;
import app.runtime.PreparedModelReference;
import app.runtime.RelPathValidator;
import app.runtime.VaultStore;
import app.runtime.VerificationException;

import z9.x_2;

/**
 * Which methods are usable depends on how the instance was built, since every role reinterprets
 * the same three fields.
 */
public final class ModelStore implements n5.d_2, z_2, k0.b_2, z9.g_2, kotlinx.coroutines.flow.Flow {

    /**
     * Role-dependent; for example the application Context in model storage, the BufferedReader in
     * line reading, the cue list in h, the template pieces in formatMessage, or the upstream Flow
     * in collect.
     */
    public Object owner;

    /**
     * Role-dependent; in model storage it is the native library directory File, which
     * verifyPreparedCopy passes to ModelVerifier and cachedSha256 uses as its monitor; elsewhere a
     * Context, a queue of pending lines, an adjuster, cue time pairs or template identifier codes.
     */
    public Object lock;

    /**
     * Role-dependent; the VaultStore in model storage, the current line in line reading, a
     * ConcurrentHashMap in variant 7, a long array of times in e, f and m, or the format strings
     * in formatMessage.
     */
    public Object cache;

    /**
     * Variant 7 builds the download-tracking form; any other value builds the model-storage form
     * from the application context.
     */
    public ModelStore(Context context, int variant) {
        switch (variant) {
            case 7:
                // This branch keeps the context exactly as passed, not its application context.
                owner = context;
                lock = new Object();
                cache = new ConcurrentHashMap<>();
                this.context = context;
                // downloads and activeDownloads refer to the same map as cache, so an entry added
                // through any of the three names is visible through the others.
                downloads = cache;
                activeDownloads = cache;
                return;
            default:
                {
                    // Every location below derives from the application context.
                    Context applicationContext = context.getApplicationContext();
                    owner = applicationContext;
                    File nativeLibraryDir = new File(applicationContext.getApplicationInfo().nativeLibraryDir);
                    lock = nativeLibraryDir;
                    // Derivatives live under files/sprite/model_derivatives, the lossless
                    // executable is looked up inside the native library directory, and both
                    // resolvers receive this instance, with selectors 0 and 1.
                    cache = new VaultStore(new File(applicationContext.getFilesDir(), "sprite/model_derivatives"),
                            new File(nativeLibraryDir, "libsprite_lossless_exec.so"), new ModelFileResolver(this, 0),
                            new ModelFileResolver(this, 1), new app.vault.DefaultCallback(24));
                    return;
                }
        }
    }

    /**
     * Chooses the preference file: a null name in options selects the package's default file,
     * named after the package plus "_preferences", otherwise the named file; mode 0 is private.
     * lock must hold a Context here.
     */
    public SharedPreferences getPreferences(z9.h_2 options) {
        String fileName = options.a;
        Context context = (Context) lock;
        if (fileName == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
            return sharedPreferences;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, 0);
        return sharedPreferences;
    }

    /**
     * Makes sure cache holds the next line and returns false only at end of input. A line already
     * in cache is kept, so repeated calls consume nothing; queued lines come first and are taken
     * as they are, before the BufferedReader in owner is read.
     */
    public boolean advanceLine() throws IOException {
        ArrayDeque queue = (ArrayDeque) lock;
        if (cache == null) {
            if (!queue.isEmpty()) {
                String head = (String) queue.poll();
                cache = head;
                return true;
            }
            String line;
            // Lines from the reader are trimmed and blank ones skipped; at end of stream cache is
            // left null. Example: reader lines "  a ", "", "b" give "a" and then "b".
            do {
                String read = ((BufferedReader) owner).readLine();
                cache = read;
                if (read == null) {
                    return false;
                }
                line = read.trim();
                cache = line;
            } while (line.isEmpty());
        }
        return true;
    }

    /**
     * Returns the stored digest for relPath only when the entry still matches the file and its
     * lowercased value is exactly 64 hex digits; otherwise null. resolveModelFile runs first, so
     * an invalid or escaping path throws before the cache is read.
     */
    public String cachedSha256(String relPath) {
        File file = resolveModelFile(relPath);
        synchronized (lock) {
            JSONObject entry = readShaCache().optJSONObject(relPath);
            String sha256 = null;
            if (entry != null) {
                // The cached hash is only trusted while size and modification time still match.
                if (entry.optLong("bytes") == file.length() && entry.optLong("mtimeMs") == file.lastModified()) {
                    String stored = entry.optString("sha256");
                    // Uppercase hex in the file is accepted and returned lowercased; any other
                    // text, including the empty string optString gives for a missing field, yields
                    // null.
                    String hex = stored.toLowerCase(Locale.ROOT);
                    Pattern pattern = Pattern.compile("^[0-9a-f]{64}$");
                    if (pattern.matcher(hex).matches()) {
                        sha256 = hex;
                    }
                    return sha256;
                }
                return null;
            }
        }
        return null;
    }

    /** The vault SpriteTask's name for resolveModelFile. */
    public File resolve(String relPath) {
        return resolveModelFile(relPath);
    }

    /** SpriteRuntime2's name for cachedSha256. */
    public String getCachedSha256(String relPath) {
        return cachedSha256(relPath);
    }

    /**
     * Prefers app-specific external storage and falls back to files/external when
     * getExternalFilesDir returns null; each call creates every subdirectory listed by
     * RelPathValidator under models.
     */
    public File modelsDir() {
        Context context = (Context) owner;
        File externalFilesDir = context.getExternalFilesDir(null);
        File base = externalFilesDir == null ? new File(context.getFilesDir(), "external") : externalFilesDir;
        File models = new File(base, "models");
        for (String directory : (List<String>) RelPathValidator.SUBDIRECTORIES) {
            new File(models, directory).mkdirs();
        }
        return models;
    }

    /**
     * Takes the line prepared by advanceLine and clears cache so the next call fetches a new one;
     * at end of input it throws NoSuchElementException.
     */
    public String readLine() throws IOException {
        if (advanceLine()) {
            String line = (String) this.cache;
            this.cache = null;
            return line;
        }
        throw new java.util.NoSuchElementException();
    }

    /**
     * Reads files/sprite/sha_cache.json as UTF-8; a missing file, or any Exception while reading
     * or parsing, yields an empty object.
     */
    public JSONObject readShaCache() {
        try {
            File file = new File(((Context) owner).getFilesDir(), "sprite/sha_cache.json");
            if (file.isFile()) {
                return new JSONObject(kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8));
            }
            return new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Looks up or creates the derivative task for taskId, all under the tracker's monitor. The id
     * must be a lowercase version-4 UUID, at most 64 tasks are kept, and a repeated id must come
     * with an equal binding; finished marks the task done immediately.
     */
    public DerivativeTask registerDerivativeTask(String taskId, DerivativeBinding binding, boolean finished) {
        VaultStore vault = (VaultStore) this.cache;
        CopyTracker tracker = vault.derivativeTasks;
        DerivativeTask task;
        synchronized (tracker) {
            // Example: "123e4567-e89b-42d3-a456-426614174000" passes; uppercase hex, a third group
            // not starting with 4, or a fourth group starting outside 8, 9, a, b fails with
            // bad_args.
            Pattern pattern = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$");
            if (!pattern.matcher(taskId).matches()) {
                throw new IllegalArgumentException("bad_args");
            }
            task = (DerivativeTask) ((LinkedHashMap) tracker.tasks).get(taskId);
            if (task == null) {
                // The limit counts every stored task, finished ones included, and this method
                // never removes entries.
                if (((LinkedHashMap) tracker.tasks).size() >= 64) {
                    throw new IllegalArgumentException("busy");
                }
                if (!finished) {
                    // Only one unfinished task may be pending at a time.
                    DerivativeTask pending = (DerivativeTask) tracker.pending;
                    if (pending != null) {
                        // A pending task whose latch has reached zero counts as done and no longer
                        // blocks a new unfinished one.
                        int done;
                        synchronized (pending) {
                            done = pending.latch.getCount() == 0L ? 1 : 0;
                        }
                        if (done == 0) {
                            throw new IllegalStateException("busy");
                        }
                    }
                }
                DerivativeTask created = new DerivativeTask(taskId, binding);
                ((LinkedHashMap) tracker.tasks).put(taskId, created);
                // A task created already finished does not replace the pending one, so any current
                // pending task stays in place.
                if (finished) {
                    created.finish();
                } else {
                    tracker.pending = created;
                }
                return created;
            }
            // A repeated id with a different binding is rejected, not merged.
            if (!task.binding.equals(binding)) {
                throw new IllegalArgumentException("bad_args");
            }
            if (finished) {
                task.finish();
            }
        }
        return task;
    }

    /**
     * Same scheme as registerDerivativeTask for completion signals: a version-4 UUID id, a
     * 64-entry limit, and a matching name for a repeated id, but with no single-pending rule.
     */
    public CompletionSignal registerSignal(String signalId, String name, boolean finished) {
        VaultStore vault = (VaultStore) this.cache;
        app.dispatch.SignalRegistry signals = vault.signals;
        CompletionSignal signal;
        synchronized (signals) {
            Pattern pattern = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$");
            if (!pattern.matcher(signalId).matches()) {
                throw new IllegalArgumentException("bad_args");
            }
            // Names are 1 to 96 characters of lowercase letters, digits, dot, underscore and
            // hyphen, starting with a letter or digit.
            Pattern namePattern = Pattern.compile("^[a-z0-9][a-z0-9._-]{0,95}$");
            if (!namePattern.matcher(name).matches()) {
                throw new IllegalArgumentException("bad_args");
            }
            signal = (CompletionSignal) ((LinkedHashMap) signals.entries).get(signalId);
            if (signal == null) {
                // Example: with 64 stored signals a new id throws busy, while re-registering one
                // of the stored 64 still succeeds.
                if (((LinkedHashMap) signals.entries).size() >= 64) {
                    throw new IllegalArgumentException("busy");
                }
                CompletionSignal created = new CompletionSignal(signalId, name);
                ((LinkedHashMap) signals.entries).put(signalId, created);
                if (finished) {
                    created.finish();
                }
                return created;
            }
            if (!signal.detail.equals(name)) {
                throw new IllegalArgumentException("bad_args");
            }
            if (finished) {
                signal.finish();
            }
        }
        return signal;
    }

    /**
     * Validates relPath, canonicalizes models/relPath and accepts it only when the canonical path
     * starts with the canonical models path plus a separator. A path whose canonical form leaves
     * models through ".." or a symbolic link is rejected, and so is one that resolves to the
     * models directory itself, since the prefix needs the trailing separator.
     */
    public File resolveModelFile(String relPath) {
        try {
            File models = modelsDir();
            RelPathValidator.validate(relPath);
            File canonicalFile = new File(models, relPath).getCanonicalFile();
            String prefix = models.getCanonicalPath() + File.separator;
            String path = canonicalFile.getPath();
            // The comparison is case-sensitive.
            if (kotlin.text.StringsKt.startsWith(path, prefix, false)) {
                return canonicalFile;
            }
            kotlin.jvm.internal.Intrinsics.throwIllegalArgument("relPath escapes the models directory");
            return null;
        } catch (Throwable thrown) {
            // IOException from canonicalization, the IllegalArgumentException above and any other
            // failure reach the caller unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores the object that readShaCache reads back, at the same path under the app's files
     * directory, creating the sprite directory first.
     */
    public void writeShaCache(JSONObject object) {
        File file = new File(((Context) owner).getFilesDir(), "sprite/sha_cache.json");
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        // Write to a temporary file first, then move it into place.
        File tempFile = new File(file.getPath() + ".tmp");
        String json = object.toString();
        kotlin.io.FilesKt.writeText(tempFile, json, kotlin.text.Charsets.UTF_8);
        tempFile.renameTo(file);
    }

    @Override
    public z9.a0_2 a(String key, z9.h_2 options) {
        SharedPreferences preferences = getPreferences(options);
        if (preferences.contains(key)) {
            String string = preferences.getString(key, "");
            // The "!" form must be tested first, because every such string also starts with the
            // bare prefix.
            if (kotlin.text.StringsKt.startsWith(string, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!", false)) {
                return new z9.a0_2(string, z9.y_2.JSON_ENCODED);
            }
            if (kotlin.text.StringsKt.startsWith(string, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu", false)) {
                return new z9.a0_2(null, z9.y_2.PLATFORM_ENCODED);
            }
            return new z9.a0_2(null, z9.y_2.UNEXPECTED_STRING);
        }
        return null;
    }

    @Override
    public void b(d0_2 timestampAdjuster, q4.s_2 extractorOutput, e0_2 idGenerator) {
        lock = timestampAdjuster;
        idGenerator.a();
        idGenerator.b();
        i0_2 output = extractorOutput.z(idGenerator.d, 5);
        cache = output;
        output.b((l3.p_2) owner);
    }

    @Override
    public void c(o3.s_2 data) {
        d0_2 adjuster = (d0_2) lock;
        long timeUs;
        synchronized (adjuster) {
            long lastAdjusted = adjuster.c;
            timeUs = lastAdjusted != -9223372036854775807L ? lastAdjusted + adjuster.b : adjuster.d();
        }
        d0_2 offsetAdjuster = (d0_2) lock;
        long offsetUs;
        synchronized (offsetAdjuster) {
            offsetUs = offsetAdjuster.b;
        }
        if (timeUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
            l3.p_2 format = (l3.p_2) owner;
            // A changed offset rebuilds the object in owner with builder field r set to it and
            // sends it to the output before the sample; example: offset 1000 against a stored s of
            // 0 rebuilds once, and later samples with 1000 skip this.
            if (offsetUs != format.s) {
                l3.o_2 builder = format.a();
                builder.r = offsetUs;
                l3.p_2 updated = new l3.p_2(builder);
                owner = updated;
                ((i0_2) cache).b(updated);
            }
            // Writes all of data's bytes, then one sample at timeUs with flag 1 covering exactly
            // those bytes.
            int length = data.a();
            ((i0_2) cache).f(length, data);
            ((i0_2) cache).e(timeUs, 1, length, 0, null);
        }
    }

    @Override
    public Map d(List list, z9.h_2 options) {
        Map<String, ?> all = getPreferences(options).getAll();
        HashMap map = new HashMap<>();
        for (Map.Entry entry : all.entrySet()) {
            if (x_2.b((String) entry.getKey(), entry.getValue(), list != null ? kotlin.collections.CollectionsKt.toSet(list) : null)) {
                Object value = entry.getValue();
                if (value != null) {
                    Object key = entry.getKey();
                    Object decoded = x_2.c(value, (h1_2) cache);
                    map.put(key, decoded);
                }
            }
        }
        return map;
    }

    @Override
    public int e(long timeUs) {
        long[] times = (long[]) this.cache;
        int index = g0_2.b(times, timeUs, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    @Override
    public long f(int index) {
        long[] times = (long[]) this.cache;
        androidx.media3.common.util.Assertions.checkArgument(index >= 0);
        androidx.media3.common.util.Assertions.checkArgument(index < times.length);
        return times[index];
    }

    @Override
    public Boolean g(String key, z9.h_2 options) {
        SharedPreferences preferences = getPreferences(options);
        if (preferences.contains(key)) {
            return preferences.getBoolean(key, true);
        }
        return null;
    }

    @Override
    public List h(long timeUs) {
        List cues = (List) owner;
        ArrayList result = new ArrayList<>();
        ArrayList unpositioned = new ArrayList<>();
        int i = 0;
        for (int index = 0; index < cues.size(); index++) {
            long[] times = (long[]) lock;
            int timeIndex = index * 2;
            if (times[timeIndex] <= timeUs) {
                timeIndex++;
                if (timeUs < times[timeIndex]) {
                    w5.c_2 entry = (w5.c_2) cues.get(index);
                    n3.b_2 cue = entry.a;
                    // Active cues whose e is -3.4028235E38 are held back, sorted with a6.h_2(17)
                    // and re-added after all the others.
                    if (cue.e == -3.4028235E38F) {
                        unpositioned.add(entry);
                    } else {
                        result.add(cue);
                    }
                }
            }
        }
        Collections.sort(unpositioned, new a6.h_2(17));
        // Cues without a line position are stacked upwards from the bottom, one line each.
        for (; i < unpositioned.size(); i++) {
            n3.b_2 cue = ((w5.c_2) unpositioned.get(i)).a;
            CharSequence text = cue.a;
            Bitmap bitmap = cue.d;
            Layout.Alignment textAlignment = cue.b;
            Layout.Alignment multiRowAlignment = cue.c;
            int lineAnchor = cue.g;
            float position = cue.h;
            int positionAnchor = cue.i;
            int textSizeType = cue.n;
            float textSize = cue.o;
            float size = cue.j;
            float bitmapHeight = cue.k;
            boolean windowColorSet = cue.l;
            int windowColor = cue.m;
            int verticalType = cue.p;
            float shearDegrees = cue.q;
            int zIndex = cue.r;
            // Every argument is copied from the original cue except the fifth, -1 - i, so the
            // first sorted cue gets -1 and the next -2, and the sixth, fixed at 1.
            result.add(new n3.b_2(text, textAlignment, multiRowAlignment, bitmap, -1 - i, 1, lineAnchor, position,
                    positionAnchor, textSizeType, textSize, size, bitmapHeight, windowColorSet, windowColor,
                    verticalType, shearDegrees, zIndex));
        }
        return result;
    }

    @Override
    public Double i(String key, z9.h_2 options) {
        SharedPreferences preferences = getPreferences(options);
        if (preferences.contains(key)) {
            Object decoded = x_2.c(preferences.getString(key, ""), (h1_2) cache);
            return (Double) decoded;
        }
        return null;
    }

    @Override
    public List j(List list, z9.h_2 options) {
        Map<String, ?> all = getPreferences(options).getAll();
        LinkedHashMap map = new LinkedHashMap<>();
        for (Map.Entry entry : all.entrySet()) {
            Object key = entry.getKey();
            if (x_2.b((String) key, entry.getValue(), list != null ? kotlin.collections.CollectionsKt.toSet(list) : null)) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return kotlin.collections.CollectionsKt.toList(map.keySet());
    }

    @Override
    public Object collect(kotlinx.coroutines.flow.FlowCollector collector, kotlin.coroutines.Continuation continuation) {
        Object result = ((kotlinx.coroutines.flow.Flow) owner).collect(new jb.s_2(collector, (z2.d_2) lock, (z9.w_2) cache), continuation);
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void l(String key, String value, z9.h_2 options) {
        getPreferences(options).edit().putString(key, value).apply();
    }

    @Override
    public int m() {
        return ((long[]) cache).length;
    }

    @Override
    public void n(String key, long value, z9.h_2 options) {
        getPreferences(options).edit().putLong(key, value).apply();
    }

    @Override
    public void o(List list, z9.h_2 options) {
        SharedPreferences preferences = getPreferences(options);
        SharedPreferences.Editor editor = preferences.edit();
        Map<String, ?> all = preferences.getAll();
        ArrayList keysToRemove = new ArrayList<>();
        for (String key : all.keySet()) {
            if (x_2.b(key, all.get(key), list != null ? kotlin.collections.CollectionsKt.toSet(list) : null)) {
                keysToRemove.add(key);
            }
        }
        Iterator iterator = keysToRemove.iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            editor.remove((String) key);
        }
        editor.apply();
    }

    @Override
    public void p(String key, List list, z9.h_2 options) throws IOException {
        String encoded = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu".concat(((h1_2) cache).c(list));
        getPreferences(options).edit().putString(key, encoded).apply();
    }

    @Override
    public boolean q(PcmBlock block) {
        y.Defaults defaults = new y.Defaults();
        BaseImageAdapter adapter = new BaseImageAdapter();
        SharedItem shared = (SharedItem) owner;
        String name = ((CopyJob) shared).name;
        q9.Label label = new q9.Label(name);
        v.TaskProvider provider = (v.TaskProvider) this.cache;
        State state = new State();
        FileDownloadTask task = provider.get();
        w.TaskHolder holder = new w.TaskHolder(task);
        Map empty = kotlin.collections.MapsKt.emptyMap();
        y.Session session = new y.SessionFactory(defaults, adapter, label, provider, state, holder, shared, null, null)
                .create(0, block, true, null, null, empty, empty);
        PipelineCallable callable = new PipelineCallable(this, session, null, 17);
        try {
            return (Boolean) BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, callable);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before turning the interruption into a
            // CancellationException, so code higher up can still see it.
            Thread.currentThread().interrupt();
            throw new java.util.concurrent.CancellationException("interrupted");
        }
    }

    @Override
    public ArrayList r(String key, z9.h_2 options) {
        SharedPreferences preferences = getPreferences(options);
        if (preferences.contains(key)) {
            String string = preferences.getString(key, "");
            if (kotlin.text.StringsKt.startsWith(string, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu", false)
                    && !kotlin.text.StringsKt.startsWith(string, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!", false)) {
                Iterable stored = (List) x_2.c(preferences.getString(key, ""), (h1_2) cache);
                if (stored != null) {
                    ArrayList list = new ArrayList<>();
                    for (Object item : stored) {
                        if (item instanceof String) {
                            list.add(item);
                        }
                    }
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public String t(String key, z9.h_2 options) {
        SharedPreferences preferences = getPreferences(options);
        if (preferences.contains(key)) {
            return preferences.getString(key, "");
        }
        return null;
    }

    @Override
    public void u(String key, String value, z9.h_2 options) {
        getPreferences(options).edit().putString(key, value).apply();
    }

    @Override
    public void v(String key, double value, z9.h_2 options) {
        // Stores the double's string form after a prefix distinct from p's, so 1.5 becomes that
        // prefix followed by "1.5".
        getPreferences(options).edit().putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + value).apply();
    }

    @Override
    public void w(String key, boolean value, z9.h_2 options) {
        getPreferences(options).edit().putBoolean(key, value).apply();
    }

    @Override
    public Long x(String key, z9.h_2 options) {
        SharedPreferences preferences = getPreferences(options);
        if (preferences.contains(key)) {
            long value;
            try {
                value = preferences.getLong(key, 0L);
            } catch (ClassCastException e) {
                // Values stored as int are read back as long.
                value = preferences.getInt(key, 0);
            }
            return value;
        }
        return null;
    }

    /**
     * Checks the executable in lock for the backend's wire name, then delegates to the vault.
     * Apart from CatalogException, each failure is reported with a code and turns into null, so a
     * null lease means verification did not complete.
     */
    public ExecutionLease verifyPreparedCopy(PreparedModelReference reference, String modelId, File file,
                                             Backend backend, kotlin.jvm.functions.Function0 progress) {
        String backendName = backend.wireName;
        try {
            ModelVerifier.verifyExecutable((File) lock, backendName, progress);
            return ((VaultStore) cache).verifyPreparedCopy(reference, modelId, file, backendName, progress);
        } catch (CatalogException e) {
            // Being handled first, CatalogException is rethrown even if it also matches a later
            // clause.
            throw e;
        } catch (CancellationException e) {
            // Cancellation is reported and returns null instead of propagating.
            app.errors.ErrorReporter.report("cancelled", "Prepared-copy verification stopped", null);
            return null;
        } catch (VerificationException e) {
            // The VerificationException's own code goes into the report.
            app.errors.ErrorReporter.report(e.code, "Prepared-copy verification could not complete", null);
            return null;
        } catch (IllegalArgumentException e) {
            app.errors.ErrorReporter.report("bad_args", "Invalid prepared-copy diagnostic identity", null);
            return null;
        } catch (Exception e) {
            // Any other Exception is reported under a generic code; Errors still propagate.
            app.errors.ErrorReporter.report("verification_failed", "Prepared-copy verification could not complete", null);
            return null;
        }
    }

    /**
     * Interleaves the literal pieces in owner with values chosen by the codes in lock: 1 inserts
     * representationId; 2, 3 and 4 format segmentNumber, bandwidth or time with the format string
     * at the same index in cache, using Locale.US; other codes insert nothing. pieces needs one
     * more entry than identifiers.
     */
    public String formatMessage(String representationId, long segmentNumber, int bandwidth, long time) {
        ArrayList formats = (ArrayList) this.cache;
        ArrayList identifiers = (ArrayList) lock;
        StringBuilder builder = new StringBuilder();
        int index = 0;
        while (true) {
            int size = identifiers.size();
            ArrayList pieces = (ArrayList) owner;
            if (index >= size) {
                // Example: pieces ["a/", "-", ".m4s"], codes [1, 2], formats [null, "%05d"], id
                // "v1", segment 7 give "a/v1-00007.m4s".
                return builder.append((String) pieces.get(identifiers.size())).toString();
            }
            builder.append((String) pieces.get(index));
            if (((Integer) identifiers.get(index)).intValue() == 1) {
                builder.append(representationId);
            } else if (((Integer) identifiers.get(index)).intValue() == 2) {
                builder.append(String.format(Locale.US, (String) formats.get(index), Long.valueOf(segmentNumber)));
            } else if (((Integer) identifiers.get(index)).intValue() == 3) {
                builder.append(String.format(Locale.US, (String) formats.get(index), Integer.valueOf(bandwidth)));
            } else if (((Integer) identifiers.get(index)).intValue() == 4) {
                builder.append(String.format(Locale.US, (String) formats.get(index), Long.valueOf(time)));
            }
            index++;
        }
    }

    /**
     * Stores the values as given; each role is defined by what its methods later cast them to.
     */
    public ModelStore(Object owner, Object lock, Object cache) {
        this.owner = owner;
        this.lock = lock;
        this.cache = cache;
    }

    /**
     * Sets builder fields l and m from l3.g0_2.n of "video/mp2t" and of tsMimeType; lock and cache
     * stay null until b runs.
     */
    public ModelStore(String tsMimeType) {
        l3.o_2 builder = new l3.o_2();
        builder.l = l3.g0_2.n("video/mp2t");
        builder.m = l3.g0_2.n(tsMimeType);
        owner = new l3.p_2(builder);
    }

    /**
     * cache starts null, so the first advanceLine reads input.
     */
    public ModelStore(ArrayDeque queue, BufferedReader reader) {
        lock = queue;
        owner = reader;
    }

    /**
     * Leaves all three fields null.
     */
    public ModelStore() {}

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Variant 7 under the names the runtime's callers use: the context (owner) and the download map (cache). */
    public Object context;
    public Object downloads;
    public Object activeDownloads;

    /** The vault SpriteTask's name for verifyPreparedCopy. */
    public ExecutionLease leasePrepared(PreparedModelReference reference, String checkId, File file, Backend backend,
                                        kotlin.jvm.functions.Function0 progress) {
        return verifyPreparedCopy(reference, checkId, file, backend, progress);
    }

    /**
     * Same result as readShaCache.
     */
    public JSONObject loadShaCache() {
        return readShaCache();
    }

    /**
     * Same effect as writeShaCache.
     */
    public void saveShaCache(JSONObject object) {
        writeShaCache(object);
    }
}
