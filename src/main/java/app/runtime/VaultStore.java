package app.runtime;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import app.dispatch.SignalRegistry;
import app.errors.ErrorReporter;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

/**
 * The model-derivatives vault: prepared (converted) copies of catalog models under root, made by
 * the converter executable. Each prepared copy is root/artifacts/<artifactId>.gguf with its
 * reference beside it as <artifactId>.json. generation moves when the screen goes away, which
 * cancels the work that captured the old value.
 */
public final class VaultStore {
    public static final CodecTools codecs = new CodecTools();

    public final File root;
    public final File converter;
    /** Catalog model id to its model file (ModelFileResolver kind 0). */
    public final Function1 sourceFiles;
    /** A cancel check to the runtime manifest digest (ModelFileResolver kind 1). */
    public final Function1 manifestDigest;
    /** A directory to the bytes free on its volume. */
    public final Function1 freeBytes;
    public final AtomicLong generation = new AtomicLong();
    public final ReentrantLock lock = new ReentrantLock();
    /** Set while a stopped conversion's partial output is still on disk. */
    public volatile boolean cleanupPending;
    public final CopyTracker derivativeTasks = new CopyTracker(4);
    public final SignalRegistry signals = new SignalRegistry();
    /** MainActivity's name for derivativeTasks. */
    public final CopyTracker conversions = derivativeTasks;
    /** Kind 5: the model files being copied into the vault, each CopyJob by its source path. */
    public final CopyTracker copies = new CopyTracker(5);
    public final Heartbeat heartbeat = new Heartbeat();
    public final Storage storage = new Storage();
    public final Availability availability = new Availability();
    public final Function0 freeSpace;

    public VaultStore(File root, File converter, Function1 sourceFiles, Function1 manifestDigest, Function1 freeBytes) {
        this.root = root;
        this.converter = converter;
        this.sourceFiles = sourceFiles;
        this.manifestDigest = manifestDigest;
        this.freeBytes = freeBytes;
        this.freeSpace = () -> freeBytes.invoke(root);
    }

    public static ModelHeader readGgufHeader(File file, Function0 poll) {
        return GgufConverter.readGguf(file, poll);
    }

    /** Called with lock held: the vault's directories exist from here on. */
    public final void acquireLocked() {
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("vault lock not held");
        }
        storage.ensureReady();
    }

    public final String readConverterSha(Function0 poll) {
        if (!converter.isFile()) {
            ErrorReporter.report("converter_unavailable");
            return null;
        }
        return CodecTools.sha256(converter, poll);
    }

    public final String readRuntimeSha(Function0 poll) {
        return (String) manifestDigest.invoke(poll);
    }

    /**
     * Copies a model file into root/sources under its own name, in 1 MiB chunks, as a CopyJob that
     * MainActivity can cancel; a cancelled or failed copy leaves no partial file behind.
     */
    public final File importFile(File source) {
        File target = new File(new File(root, "sources"), source.getName());
        File partial = new File(target.getPath() + ".part");
        CopyJob job = new CopyJob(source);
        synchronized (copies) {
            copies.jobs.put(source.getPath(), job);
        }
        try {
            target.getParentFile().mkdirs();
            try (java.io.InputStream input = new java.io.FileInputStream(source);
                 java.io.OutputStream output = new java.io.FileOutputStream(partial)) {
                byte[] buffer = new byte[1048576];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    job.throwIfCancelled();
                    output.write(buffer, 0, read);
                }
            }
            if (!partial.renameTo(target)) {
                throw new java.io.IOException("could not move " + partial + " into place");
            }
            return target;
        } catch (Exception error) {
            partial.delete();
            throw rethrow(error);
        } finally {
            synchronized (copies) {
                copies.jobs.remove(source.getPath(), job);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final File fileFor(String sourceId) {
        return (File) sourceFiles.invoke(sourceId);
    }

    public final File artifactFile(String artifactId, String suffix) {
        return new File(new File(root, "artifacts"), artifactId + suffix);
    }

    /** The stored reference of a prepared copy, or null when it is missing or unreadable. */
    public final PreparedModelReference readReference(File manifest) {
        try {
            JSONObject json = new JSONObject(FilesKt.readText(manifest, Charsets.UTF_8));
            return new PreparedModelReference(json.getString("sourceId"), json.getString("artifactId"), json.getString("codec"),
                    json.getString("sourceSha256"), json.getString("outputSha256"), json.getString("converterSha256"),
                    json.getString("runtimeManifestSha256"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The prepared copies made from this source by this converter for this runtime. */
    public final List buildPrepared(String sourceSha256, String converterSha256, String runtimeSha256) {
        ArrayList prepared = new ArrayList();
        File[] manifests = new File(root, "artifacts").listFiles((dir, name) -> name.endsWith(".json"));
        if (manifests == null) {
            return prepared;
        }
        for (File manifest : manifests) {
            PreparedModelReference reference = readReference(manifest);
            if (reference != null && reference.sourceSha256.equals(sourceSha256) && reference.converterSha256.equals(converterSha256)
                    && reference.runtimeManifestSha256.equals(runtimeSha256)
                    && artifactFile(reference.artifactId, ".gguf").isFile()) {
                prepared.add(kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("artifactId", reference.artifactId),
                        new kotlin.Pair("codec", reference.codec), new kotlin.Pair("outputSha256", reference.outputSha256)}));
            }
        }
        return prepared;
    }

    /**
     * Checks that the prepared copy still matches its reference, the current converter and the
     * current runtime, and leases it to the diagnostic run checkId (a version-4 UUID; anything else
     * is an IllegalArgumentException). source is the model file the caller resolved, which must be
     * the catalog file of the reference's source. poll runs between reads and may throw to stop.
     */
    public final ExecutionLease verifyPreparedCopy(PreparedModelReference reference, String checkId, File source, String backend, Function0 poll) {
        if (!PreparedModelReference.UUID_PATTERN.matches(checkId)) {
            throw new IllegalArgumentException("diagnostic check id");
        }
        if (!source.isFile() || !source.equals(fileFor(reference.sourceId))) {
            throw new VerificationException("prepared_mismatch");
        }
        File artifact = artifactFile(reference.artifactId, ".gguf");
        if (!artifact.isFile() || !reference.equals(readReference(artifactFile(reference.artifactId, ".json")))) {
            throw new VerificationException("prepared_missing");
        }
        if (!reference.converterSha256.equals(readConverterSha(poll)) || !reference.runtimeManifestSha256.equals(readRuntimeSha(poll))) {
            throw new VerificationException("prepared_stale");
        }
        if (!reference.outputSha256.equals(CodecTools.sha256(artifact, poll))) {
            throw new VerificationException("prepared_corrupt");
        }
        LinkedHashSet types = new LinkedHashSet();
        for (Object tensor : readGgufHeader(artifact, poll).tensors) {
            types.add(Integer.valueOf(((TensorInfo) tensor).type));
        }
        // Nothing holds the copy for the lease, so its release has nothing to undo.
        return new ExecutionLease(reference, artifact, types, new app.vault.StartupTask(21));
    }

    /** The derivative jobs by id, as the model_derivatives handler reads them (derivativeTasks). */
    public final CopyTracker registry = derivativeTasks;
    /** Runs the prepare conversions, one at a time. */
    public final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Runs one prepare job: checks the source against the job's digest, plans the target codec,
     * lets the converter write the copy by the SPRLC002 recipe, verifies its size and hashes it,
     * and stores it with its reference under artifacts. The job ends succeeded, cancelled or
     * failed with the error code; a partial output is removed on every path.
     */
    public final void runConversion(DerivativeTask job) {
        DerivativeBinding binding = job.binding;
        long startGeneration = generation.get();
        // A conversion may run for up to an hour.
        long deadline = System.nanoTime() + 3600000000000L;
        TimeLimitedPoll poll = new TimeLimitedPoll(new CheckAdapter(job), this, startGeneration, deadline, new kotlin.jvm.internal.Ref.LongRef());
        // An artifact id is 64 lowercase hex characters (PreparedModelReference checks it).
        byte[] idBytes = new byte[32];
        new java.security.SecureRandom().nextBytes(idBytes);
        String artifactId = GgufConverter.sha256Hex(idBytes);
        File partial = artifactFile(artifactId, ".gguf.part");
        File recipe = artifactFile(artifactId, ".recipe");
        boolean locked = false;
        try {
            poll.ensureActive();
            locked = lock.tryLock();
            if (!locked) {
                throw new ServiceException("busy");
            }
            acquireLocked();
            String converterSha = readConverterSha(poll);
            String runtimeSha = readRuntimeSha(poll);
            File source = fileFor(binding.sourceId);
            job.updateProgress(0L, source.length(), "reading");
            ModelHeader header = readGgufHeader(source, poll);
            if (!binding.sourceSha256.equals(codecs.sourceDigest(source, header, poll))) {
                throw new ServiceException("source_changed");
            }
            ConvertOptions target = null;
            for (Object candidate : ConvertOptions.targets) {
                if (((ConvertOptions) candidate).codec.equals(binding.codec)) {
                    target = (ConvertOptions) candidate;
                }
            }
            if (target == null) {
                throw new ServiceException("unsupported_codec");
            }
            ConversionPlan plan;
            try {
                plan = GgufConverter.buildOutput(header, target);
            } catch (IllegalArgumentException e) {
                throw new ServiceException("unsupported_codec");
            }
            new app.vault.ActionTask(10, poll, this).invoke();
            FilesKt.writeBytes(recipe, plan.binary);
            // The output starts as the derivative's header; the converter adds the tensors the
            // recipe places after it.
            FilesKt.writeBytes(partial, plan.header);
            job.updateProgress(0L, plan.outputBytes, "converting");
            JSONObject reply = CodecTools.runCodec(partial, java.util.Arrays.asList(converter.getPath(), "--recipe", recipe.getPath(),
                    "--source", source.getPath(), "--output"), poll);
            if (reply == null || partial.length() != plan.outputBytes) {
                throw new ServiceException("verification_failed");
            }
            String outputSha = CodecTools.sha256Hex(partial, poll, new app.bridge.ResultHandler(8, job, plan));
            poll.ensureActive();
            PreparedModelReference reference = new PreparedModelReference(binding.sourceId, artifactId, binding.codec, binding.sourceSha256,
                    outputSha, converterSha, runtimeSha);
            JSONObject json = new JSONObject();
            json.put("sourceId", reference.sourceId);
            json.put("artifactId", reference.artifactId);
            json.put("codec", reference.codec);
            json.put("sourceSha256", reference.sourceSha256);
            json.put("outputSha256", reference.outputSha256);
            json.put("converterSha256", reference.converterSha256);
            json.put("runtimeManifestSha256", reference.runtimeManifestSha256);
            if (!partial.renameTo(artifactFile(artifactId, ".gguf"))) {
                throw new ServiceException("storage_unavailable");
            }
            FilesKt.writeText(artifactFile(artifactId, ".json"), json.toString(), Charsets.UTF_8);
            synchronized (job) {
                job.artifact = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("artifactId", artifactId),
                        new kotlin.Pair("codec", binding.codec), new kotlin.Pair("outputSha256", outputSha),
                        new kotlin.Pair("outputBytes", Long.valueOf(plan.outputBytes))});
            }
            job.complete("succeeded", null, true);
        } catch (java.util.concurrent.CancellationException e) {
            job.complete("cancelled", "cancelled", true);
        } catch (CatalogException e) {
            job.complete("failed", e.code, true);
        } catch (ServiceException e) {
            job.complete("failed", e.errorCode, true);
        } catch (BridgeException e) {
            job.complete("failed", e.code, true);
        } catch (Throwable e) {
            job.complete("failed", "io_failure", true);
        } finally {
            recipe.delete();
            // A partial output that cannot be removed blocks new work until it is gone.
            cleanupPending = partial.exists() && !partial.delete();
            if (locked) {
                lock.unlock();
            }
        }
    }

    /** Marks the vault's work as alive; the poll pings it at most every 100 ms. */
    public static final class Heartbeat {
        public volatile long lastPingNanos;

        public final void ping() {
            lastPingNanos = System.nanoTime();
        }
    }

    public final class Storage {
        public final void ensureReady() {
            File artifacts = new File(root, "artifacts");
            artifacts.mkdirs();
            if (!artifacts.isDirectory()) {
                ErrorReporter.report("storage_unavailable");
            }
        }
    }

    public final class Availability {
        public final long availableBytes() {
            return ((Number) freeBytes.invoke(root)).longValue();
        }
    }
}
