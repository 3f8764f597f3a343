/*
 * Runs one llama-server child process from launch to exit. The constructor picks a weight layout
 * from file sizes and memory figures. start checks the placement rules, then hashes the model, the
 * runtime directory and the launch arguments into an execution identity and a prefix cache
 * directory. It then reserves a loopback port, writes a bearer key file, builds the child
 * environment and execs the binary. Finally it polls /health and waits for runtime confirmations
 * before setting status to ready. stopWithReason sets stopRequested, which start checks at several
 * points; pollSlotsBusy moves status between ready and busy; buildExitReport summarizes the
 * process once it ends.
 */
package app.runtime;

import android.os.Build;

import app.errors.ErrorReporter;
import app.gdn.GdnObserverInstaller;
import app.logbuffer.LogBuffer;
import app.logfile.LogWriter;
import app.logits.LogitsObserverInstaller;
import app.npu.NpuOpFusionProfileSelector;
import app.prefill.PrefillSettings;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One llama-server process: binary selection, launch, health, stop.
 * A model becomes "ready" only after the readiness handshake.
 */
public final class LlamaServerProcess {
    public final LlmSpec spec;
    public final String runtimeDir;
    public final File modelFile;
    public final File projectorFile;
    public final File cacheDir;
    public final File workDir;
    /**
     * Memory ceiling in bytes. Together with availableMemoryBytes it chooses memoryMode in the
     * constructor, and it is copied into the exit report.
     */
    public final long allocationLimitBytes;
    public final NpuGdnDecision npuPolicy;
    public final int batchSize;
    /**
     * Backend, sessions, offload layers, power mode and flags for this launch; launchPlan refers
     * to the same object.
     */
    public final LlmPlacement settings;
    public final kotlin.jvm.functions.Function3 hostOptions;

    /**
     * start sets starting and, on success, ready; pollSlotsBusy moves it between ready and busy;
     * failures and stops set unavailable.
     */
    public volatile String status = "cold";      // cold|starting|ready|busy|unavailable
    public volatile Process process;
    /**
     * Zero until start reserves a loopback port; getHealthCode and pollSlotsBusy build their URLs
     * from it.
     */
    public volatile int port;
    /**
     * Path of the on-disk bearer key while that file exists; deleteKeyFile resets it to null, so
     * repeated deletes do nothing.
     */
    public volatile File keyFile;
    /**
     * Stays -1 until CodecRules.awaitReady returns the child's id; kill calls and
     * getLoadedLibraries use it.
     */
    public volatile int pid = -1;
    /**
     * Maintained only by pollSlotsBusy; see the rule at the end of that method.
     */
    public volatile long idleSinceMs;
    public volatile long lastBusyMs;
    /**
     * Set by stopWithReason. start reads it before hashing, before exec, after awaitReady and on
     * every pass of its wait loop.
     */
    public volatile boolean stopRequested;
    public volatile String lastError;
    public Ticket warmupState = new Ticket(-1, -1, "");
    public final LogBuffer logTail = new LogBuffer(200, 11);
    public Thread logThread;
    /**
     * Empty until setConfigurationId is called; the exit report copies it as is.
     */
    public String configurationId = "";

    public String runtimeIdentity = "";
    public String modelSha256;
    public ExecutionLease preparedArtifact;
    public Map identityExtras;
    public final LogWriter logFile;
    public volatile Object executionState;
    /**
     * Fixed in the constructor; cpuRepack and cpuMmap are derived from its packed and mapped
     * flags.
     */
    public final WeightLayout memoryMode;
    public final boolean cpuRepack;
    public final boolean cpuMmap;
    /**
     * Its snapshot map under the key "buffers" drives isAllocationVerified and the buffer list in
     * the exit report.
     */
    public final CopyTracker allocations = new CopyTracker(2);
    /**
     * Must be above zero for NPU readiness, for isAllocationVerified and for
     * isHybridAllocationConfirmed.
     */
    public volatile int layersOffloaded;
    public volatile boolean npuModelAllocated;
    public volatile boolean npuGdnPolicyApplied;
    public volatile boolean processExited;
    /**
     * Read under its own monitor in buildExitReport, so the cause, DSP code and token counts are
     * taken together.
     */
    public final FailureDetails failureDetails = new FailureDetails();
    /**
     * isSingleSequence(spec.ctxSize) on this object gates Vulkan projection, hybrid and GDN GPU
     * fallback readiness.
     */
    public final KvCacheStats placementVerifier = new KvCacheStats();
    public final PrefillSettings prefillCache;
    /**
     * Reset to an empty map at each start, so a launch that fails before hashing keeps no identity
     * from an earlier launch.
     */
    public volatile Object executionIdentity;
    /**
     * After an NPU launch, holds the op-fusion profile, or enabled=false with reason
     * cache_unavailable when loading it failed.
     */
    public volatile Object observerMap;
    public volatile kotlin.jvm.functions.Function2 statusListener;
    /**
     * Exists only when settings use the NPU; start requires isVerified before such a launch counts
     * as ready.
     */
    public final NpuPowerModeTracker powerModeTracker;
    public final GraphReuseFlags prefixDiagnostic;
    public final LogitsTelemetry logitsObserver;
    public final GdnPlacementParser gdnObserver;
    public final ErrorObserver vulkanProjection;
    /**
     * Wall-clock time of the latest start; buildExitReport derives lifetimeMs and loadMs from it.
     */
    public volatile long startedAtMs;
    /**
     * Zero until the server is ready. Above zero, exit reports put the phase as inference and
     * include loadMs.
     */
    public volatile long loadedAtMs;
    /**
     * Cleared to null at each start.
     */
    public volatile Integer lastExitCode;
    /** Set once the process's resident buffers passed allocationLimitBytes and that was logged. */
    public volatile boolean ready;
    /** Bearer key of the running server. */
    public String authToken = "";

    /**
     * Nothing is launched here. The constructor derives the weight layout and the CPU repack and
     * mmap flags, and creates only the observers that spec.prefixDiagnostic and settings ask for.
     * modelFile must exist for its length to be meaningful; a missing file reads as zero bytes and
     * keeps MAPPED_ONLY.
     */
    public LlamaServerProcess(LlmSpec spec, String runtimeDir, File modelFile, File projectorFile,
                              File cacheDir, File workDir, long allocationLimitBytes,
                              Long availableMemoryBytes, NpuGdnDecision npuPolicy, int batchSize,
                              File logDir, LlmPlacement settings, kotlin.jvm.functions.Function3 hostOptions) {
        this.spec = spec;
        this.runtimeDir = runtimeDir;
        this.modelFile = modelFile;
        this.projectorFile = projectorFile;
        this.cacheDir = cacheDir;
        this.workDir = workDir;
        this.allocationLimitBytes = allocationLimitBytes;
        this.npuPolicy = npuPolicy;
        this.batchSize = batchSize;
        this.settings = settings;
        this.launchPlan = settings;
        this.hostOptions = hostOptions;
        // One log file per engine id under logDir, for example llama-<engineId>.log.
        this.logFile = new LogWriter(new File(logDir, "llama-" + spec.engineId + ".log"));
        long modelBytes = modelFile.length();
        long projectorBytes = projectorFile != null ? projectorFile.length() : 0L;
        // Saturate instead of overflowing.
        long weightBytes = Long.MAX_VALUE;
        // For example, a model of Long.MAX_VALUE - 10 bytes with a 20-byte projector fails this
        // test, so weightBytes stays Long.MAX_VALUE.
        if (modelBytes <= Long.MAX_VALUE - projectorBytes) weightBytes = modelBytes + projectorBytes;
        // True exactly when there is no projector; only then may the streamed layout be chosen.
        boolean mappedOnly = projectorFile == null;
        WeightLayout selected = WeightLayout.MAPPED_ONLY;
        // A layout other than MAPPED_ONLY needs positive weights, a known non-negative
        // availableMemoryBytes, a positive limit, and available memory not above the limit.
        if (weightBytes > 0 && availableMemoryBytes != null &&
                availableMemoryBytes >= 0 && allocationLimitBytes > 0 &&
                availableMemoryBytes <= allocationLimitBytes) {
            // Example with a limit of 8 GiB and 2 GiB available: the threshold is (8 - 2) / 2 = 3
            // GiB, so 2.5 GiB of weights gets PACKED_MMAP. Without a projector, 3.5 GiB fails this
            // test but passes 3.5 <= 4 and 3.5 <= 6, so it gets PACKED_STREAMED. 5 GiB gets
            // neither and stays MAPPED_ONLY.
            if (weightBytes <= (allocationLimitBytes - availableMemoryBytes) / 2L) {
                selected = WeightLayout.PACKED_MMAP;
            } else if (mappedOnly && weightBytes <= allocationLimitBytes / 2L &&
                    weightBytes <= allocationLimitBytes - availableMemoryBytes) {
                selected = WeightLayout.PACKED_STREAMED;
            }
        }
        this.memoryMode = selected;
        // Repacking applies only to the CPU backend, and only when the chosen layout is packed.
        this.cpuRepack = settings.backend == Backend.CPU && selected.packed;
        this.cpuMmap = selected.mapped;
        this.observerMap = MapsKt.emptyMap();
        this.prefillCache = new PrefillSettings(spec, settings);
        // prefill and prefillCache are the same object, so clearing one in start clears both.
        this.prefill = this.prefillCache;
        this.executionIdentity = MapsKt.emptyMap();
        // NPU settings must carry npuPowerMode, or requireNonNull throws while the object is being
        // built.
        this.powerModeTracker = settings.usesNpu() ? new NpuPowerModeTracker(
                Objects.requireNonNull(settings.npuPowerMode), settings.npuSessions) : null;
        this.prefixDiagnostic = spec.prefixDiagnostic != null ? new GraphReuseFlags(spec.prefixDiagnostic) : null;
        // The logits observer exists only for the GDN_HVX_LOGITS and PRODUCTION_LOGITS
        // diagnostics.
        this.logitsObserver = spec.prefixDiagnostic != null &&
                (spec.prefixDiagnostic == Attempt.GDN_HVX_LOGITS ||
                spec.prefixDiagnostic == Attempt.PRODUCTION_LOGITS) ?
                new LogitsTelemetry() : null;
        this.gdnObserver = settings.gdnGpuFallback ? new GdnPlacementParser() : null;
        this.vulkanProjection = settings.vulkanExpertSingle ? new ErrorObserver() : null;
    }

    /**
     * Runs on the caller's thread until the server is ready, has failed or was stopped. Failures
     * either throw a CatalogException or go to ErrorReporter.report before an early return. A
     * requestedPort of zero or less always gets an ephemeral port, and a null requestedKey gets a
     * fresh random key.
     */
    public static void start(LlamaServerProcess server, int requestedPort, String requestedKey) {
        try {
            // Used to reset executionIdentity and as the fallback payload when no power-mode
            // report exists.
            Map emptyMap = MapsKt.emptyMap();
            // NPU placements must arrive with a GDN policy, because the environment and the cache
            // path both encode it.
            if (server.settings.usesNpu() && server.npuPolicy == null) {
                ErrorReporter.report("start_failed", "NPU GDN policy identity is missing", null);
                return;
            }
            // With vulkanExpertSingle, the policy must be mode cpu_fallback with scope reason
            // pinned_upstream_hvx. An IllegalArgumentException from that check or from prepare
            // becomes an unsupported CatalogException carrying its message.
            if (server.settings.vulkanExpertSingle) try {
                VulkanProjectionSupport.prepare(server.spec);
                NpuGdnDecision npuPolicy = server.npuPolicy;
                if (npuPolicy == null || !"cpu_fallback".equals(npuPolicy.mode) ||
                        !npuPolicy.scope.reason.equals("pinned_upstream_hvx"))
                    throw new IllegalArgumentException(
                            "Projection check must retain the pinned ordinary CPU GDN safety route");
            } catch (IllegalArgumentException e) {
                throw new CatalogException("unsupported",
                        e.getMessage() != null ? e.getMessage() : "Projection placement unavailable", null);
            }
            try {
                // The diagnostic must accept the chosen backend; a rejection is rethrown as
                // unsupported.
                if (server.spec.prefixDiagnostic != null)
                    server.spec.prefixDiagnostic.validate(server.settings.backend);
            } catch (IllegalArgumentException e) {
                throw new CatalogException("unsupported",
                        e.getMessage() != null ? e.getMessage() : "Diagnostic placement unavailable");
            }
            File bin = new File(server.getServerBinaryPath());
            if (!bin.isFile()) {
                throw new CatalogException("unsupported", "llama-server is not packaged in this build");
            }
            // Checked before the slow hashing, so a stop that is already pending costs no I/O.
            if (server.stopRequested) {
                throw new CatalogException("cancelled", "stopped before it loaded");
            }
            server.status = "starting";
            PrefillSettings prefill = server.prefillCache;
            // Values from an earlier launch are cleared under the settings object's own monitor
            // before anything new is recorded.
            synchronized (prefill) {
                ((LinkedHashMap) prefill.values).clear();
            }
            server.executionIdentity = emptyMap;
            server.lastExitCode = null;
            server.startedAtMs = System.currentTimeMillis();
            server.loadedAtMs = 0;
            File prefixCache;
            // Embedding models get no prefix cache, so buildArgs later receives null for its path.
            if (server.spec.embedding) {
                prefixCache = null;
            } else {
                // Built with placeholders for the model, projector and key, and port 0. The
                // resulting digest therefore depends on the launch options but not on real paths,
                // the port or the key.
                List graphRoutes = CodecRules.buildArgs(bin.getName(), "<model>",
                        server.projectorFile != null ? "<projector>" : null, server.spec,
                        0, "<key>", null, server.settings,
                        server.cpuRepack, server.cpuMmap, server.batchSize, 192);
                // Each long hash receives its own LaunchCancelCheck bound to this server.
                String modelSha = FileHashes.hashFile(server.modelFile, new LaunchCancelCheck(server, 3));
                if (server.settings.vulkanExpertSingle) {
                    GgufBudgetEstimate report = KvCacheSizing.buildKvCacheInfo(server.modelFile, server.spec.ctxSize,
                            "blk.0.ffn_gate_exps.weight", 12);
                    try {
                        ErrorObserver observer = server.vulkanProjection;
                        if (observer == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        long modelLength = server.modelFile.length();
                        GgufTensorSelection tensor = report.selectedTensor;
                        // The launch probe runs at most once per observer.
                        synchronized (observer) {
                            // Under the observer's lock the launch probe runs at most once; a
                            // repeat call, or a blocked probe, only sets probeRepeated.
                            if (!observer.launchProbed && !observer.probeBlocked) {
                                VulkanProjectionSupport.probeForLaunch(modelSha, modelLength, tensor);
                                observer.launchProbed = true;
                            } else {
                                observer.probeRepeated = true;
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        throw new CatalogException("unsupported",
                                e.getMessage() != null ? e.getMessage() : "Projection model unavailable", null);
                    }
                }
                String manifestSha = FileHashes.hashDirectory(new File(server.runtimeDir),
                        new LaunchCancelCheck(server, 4));
                String projectorSha = server.projectorFile == null ? null :
                        FileHashes.hashFile(server.projectorFile, new LaunchCancelCheck(server, 5));
                // Arguments are joined with NUL characters, which cannot appear inside a process
                // argument, so different argument lists cannot join to the same text.
                String graphRoutesText = CollectionsKt.joinToString(graphRoutes, "\0", "", "", -1, "...", null);
                String gdnIdentity = server.npuPolicy != null ? server.npuPolicy.configurationIdentity : null;
                PreparedModelReference prepared = server.spec.preparedArtifact;
                String preparedSuffix = prepared != null ? "\0prepared=".concat(prepared.fingerprint()) : "";
                // A null policy contributes the text "null" to the key, so launches with and
                // without a policy never share a key.
                graphRoutesText = graphRoutesText + "\0gdn=" + gdnIdentity + preparedSuffix;
                String launchConfigurationSha = CodecRules.cacheKey(
                        graphRoutesText, server.spec.prefixDiagnostic);
                // All three content hashes must match the SHA-256 hex pattern before they name a
                // directory; otherwise the launch fails.
                if (!SpriteCacheFiles.sha256HexPattern.matches(modelSha) ||
                        !SpriteCacheFiles.sha256HexPattern.matches(manifestSha) ||
                        (projectorSha != null && !SpriteCacheFiles.sha256HexPattern.matches(projectorSha))) {
                    throw new IllegalArgumentException("Invalid prefix content identity");
                }
                String projectorIdentity = projectorSha != null ? projectorSha : "none";
                // Changing either fixed tag string moves every launch into a new content-v1
                // directory and a new configuration digest.
                String configurationSha = SpriteCacheFiles.computeDigest(
                        CollectionsKt.listOf(
                        "sprite-prefix-content-v1",
                        modelSha,
                        projectorIdentity,
                        manifestSha,
                        launchConfigurationSha,
                        "sprite-llm-v14-pinned-gdn-cpu-fallback"));
                // Published before the process starts, so an exit report for a failed load still
                // shows what was being launched.
                server.executionIdentity = MapsKt.mapOf(
                        new Pair<>("modelSha256", modelSha),
                        new Pair<>("runtimeManifestSha256", manifestSha),
                        new Pair<>("configurationSha256", configurationSha),
                        new Pair<>("deviceFingerprint", Build.FINGERPRINT),
                        new Pair<>("runtimePolicyVersion", "sprite-llm-v14-pinned-gdn-cpu-fallback"));
                /* The cache directory name encodes parallelism and routing policy. */
                LlmPlacement placement = server.settings;
                int npuSessions = placement.npuSessions;
                int offloadLayers = placement.offloadLayers;
                String parallelism;
                // The cache segment follows the backend ordinal. Example: ordinal 3 with 2
                // sessions and 30 offloaded layers gives slots-npu-b11719-2-30. Ordinal 2 with 99
                // layers gives slots-gpu-99. Ordinals not listed give plain slots.
                switch (placement.backend.ordinal()) {
                    case 2 -> parallelism = "slots-gpu-" + offloadLayers;
                    case 3 -> parallelism = "slots-npu-b11719-" + npuSessions + "-" + offloadLayers;
                    case 4 -> parallelism = "slots-hybrid-b11719-"
                            + npuSessions + "-" + offloadLayers
                            + "-" + CollectionsKt.joinToString(
                            placement.splitWeights,
                            "-", "", "", -1, "...", null);
                    default -> parallelism = "slots";
                }
                PowerMode powerMode;
                // The power suffix is appended only for NPU placements whose mode differs from
                // SUSTAINED_HIGH_PERFORMANCE.
                if (placement.usesNpu() && (powerMode = placement.npuPowerMode) != PowerMode.SUSTAINED_HIGH_PERFORMANCE)
                    parallelism += "-power-" + powerMode.value;
                // The memory-mode suffix applies only on CPU. The GDN mode and prepared-check
                // markers follow, and the diagnostic kind comes last, so each policy gets its own
                // directory.
                String policy = (server.settings.backend == Backend.CPU ? server.memoryMode.suffix : "") +
                        (server.npuPolicy != null ? "-gdn-" + server.npuPolicy.mode : "") +
                        (server.spec.preparedArtifact != null ? "-prepared-check" : "");
                parallelism += policy;
                if (server.spec.prefixDiagnostic != null)
                    parallelism = parallelism + "-diag-" + server.spec.prefixDiagnostic.kind;
                LaunchCancelCheck cancelCheck = new LaunchCancelCheck(server, 6);
                // A malformed segment or digest, or a directory that cannot be made, fails the
                // launch.
                if (SpriteCacheFiles.slotsPattern.matches(parallelism) &&
                        SpriteCacheFiles.sha256HexPattern.matches(configurationSha)) {
                    cancelCheck.check();
                    File canonicalFile = server.cacheDir.getCanonicalFile();
                    prefixCache = SpriteCacheFiles.resolveOwnedFile(SpriteCacheFiles.resolveOwnedFile(
                            SpriteCacheFiles.resolveOwnedFile(canonicalFile, "sprite"), parallelism),
                            "content-v1-".concat(configurationSha));
                    cancelCheck.check();
                    // Succeeds whether mkdirs creates the directory or it already exists; a plain
                    // file at that path fails the launch.
                    if (prefixCache.mkdirs() || prefixCache.isDirectory()) {
                        cancelCheck.check();
                    } else {
                        throw new IllegalArgumentException("Prefix cache directory is unavailable");
                    }
                } else {
                    throw new IllegalArgumentException("Invalid prefix cache directory");
                }
                // Runs after the directory exists, with its own cancellation check.
                SpriteCacheFiles.pruneStaleCacheFiles(
                        prefixCache, server.spec.engineId, new LaunchCancelCheck(server, 7));
            }

            // The last stop check before a port and a key are claimed.
            server.abortIfStopping();
            /* Use the requested port when it is free on loopback,
               otherwise reserve an ephemeral loopback port. */
            int reservedPort = requestedPort;
            portSelection: {
                if (requestedPort > 0) {
                    boolean free;
                    try {
                        // The test socket is closed at once, so the port is free again when the
                        // server binds it.
                        new ServerSocket(requestedPort, 1, InetAddress.getByName("127.0.0.1")).close();
                        free = true;
                    } catch (Exception e) {
                        free = false;
                    }
                    if (free) break portSelection;
                }
                try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                    reservedPort = socket.getLocalPort();
                }
            }
            server.port = reservedPort;
            String apiKey;
            if (requestedKey == null) {
                // 32 random bytes, each formatted as two hex digits, give a 64-character key.
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                apiKey = ArraysKt.joinToString(bytes, "", "", "", -1, "...",
                        b -> String.format("%02x", b));
            } else {
                apiKey = requestedKey;
            }
            server.authToken = apiKey;
            // One key file per engine id under cacheDir/sprite/keys, written with a trailing
            // newline; the server receives its path, not the key itself.
            File key = new File(server.cacheDir, "sprite/keys");
            key.mkdirs();
            File keyPath = new File(key, server.spec.getEngineId().concat(".key"));
            FilesKt.writeText(keyPath, server.authToken + "\n", Charsets.UTF_8);
            /* Key file readable and writable by the owner only. */
            keyPath.setReadable(false, false);
            keyPath.setReadable(true, true);
            keyPath.setWritable(false, false);
            keyPath.setWritable(true, true);
            server.keyFile = keyPath;

            String bin2 = server.getServerBinaryPath();
            File projector = server.projectorFile;
            // The real argument list, with absolute paths, the reserved port and the key file
            // path.
            List<String> argv = CodecRules.buildArgs(
                    bin2,
                    server.modelFile.getAbsolutePath(),
                    projector != null ? projector.getAbsolutePath() : null,
                    server.spec, server.port, keyPath.getAbsolutePath(), prefixCache != null ?
                            prefixCache.getAbsolutePath() : null, server.settings,
                    server.cpuRepack, server.cpuMmap, server.batchSize, 128);
            // The key file path is masked as <key-file> in the logged command line.
            server.logTail.append("[sprite] exec ".concat(StringsKt.replace(
                    CollectionsKt.joinToString(argv, " ", "", "", -1, "...", null),
                    keyPath.getAbsolutePath(), "<key-file>", false)));
            server.logFile.writeLine("---- start " + new Date() + " " + server.spec.getEngineId()
                    + " " + server.spec.modelRelPath);

            // The working directory is cacheDir, and stderr is merged into stdout so a single
            // stream carries all server output.
            ProcessBuilder pb = new ProcessBuilder(argv).directory(server.cacheDir)
                    .redirectErrorStream(true);
            /* Drop inherited runtime settings before installing this launch's own. */
            pb.environment().remove("GGML_BACKEND_PATH");
            pb.environment().remove("GGML_HEXAGON_POWER_MODE");
            Attempt diagnostic = server.spec.prefixDiagnostic;
            VulkanProjectionSupport.configureEnvironment(pb.environment());
            pb.environment().remove("GGML_HEXAGON_GDN_SELECT");
            pb.environment().remove("LLAMA_GRAPH_REUSE_DISABLE");
            pb.environment().remove("SPRITE_LOGITS_NUMERIC");
            pb.environment().remove("GGML_HEXAGON_OPFUSION");
            pb.environment().remove("SPRITE_GDN_PLACEMENT");
            // Diagnostic variables are added after the inherited ones were removed, so only this
            // launch's values apply.
            if (diagnostic != null)
                pb.environment().putAll(diagnostic.environment());
            // The policy's GDN selector replaces whatever the diagnostic may have set.
            if (server.npuPolicy != null) {
                pb.environment().remove("GGML_HEXAGON_GDN_SELECT");
                pb.environment().putAll(ModelHashes.gdnSelectEnv(server.npuPolicy.mode));
            }
            pb.environment().remove("LD_PRELOAD");
            // The key set is copied first, because removing entries while iterating the live key
            // set would throw ConcurrentModificationException.
            for (String key2 : List.copyOf(pb.environment().keySet()))
                if (StringsKt.startsWith(key2, "SPRITE_REPACK_", false)) pb.environment().remove(key2);
            // GPU, hybrid, GDN GPU fallback and Vulkan projection launches all load vendor
            // libraries, so /vendor/lib64 is appended to the search path.
            boolean vendorVulkan = server.settings.backend == Backend.GPU ||
                    server.settings.backend == Backend.HYBRID || server.settings.gdnGpuFallback ||
                    server.settings.vulkanExpertSingle;
            pb.environment().put("LD_LIBRARY_PATH",
                    vendorVulkan || server.isNpuEnabled()
                            ? server.runtimeDir + ":/vendor/lib64" : server.runtimeDir);
            // NPU launches also get the DSP library path, the session device list and the
            // requested power mode.
            if (server.isNpuEnabled()) {
                pb.environment().put("ADSP_LIBRARY_PATH",
                        server.runtimeDir + ";/vendor/lib/rfsa/adsp;/vendor/dsp");
                pb.environment().put("GGML_HEXAGON_DEVICES", server.settings.sessionIndexes());
                pb.environment().put("GGML_HEXAGON_POWER_MODE", server.settings.npuPowerMode.value);
                try {
                    Map fusionProfile;
                    try {
                        // A CatalogException aborts the launch; any other failure only disables
                        // fusion with reason cache_unavailable. Either way, a thrown exception
                        // deletes the key file first.
                        fusionProfile = NpuOpFusionProfileSelector.load(
                                pb.environment(), server.runtimeDir, server.workDir, server.modelFile,
                                new LaunchCancelCheck(server, 8));
                    } catch (CatalogException q) {
                        // Rethrown as is, so it reaches the outer catch, which deletes the key
                        // file.
                        throw q;
                    } catch (Exception e) {
                        // Any other loading failure is recorded as a disabled profile, and the
                        // launch goes on.
                        fusionProfile = MapsKt.mapOf(new Pair<>("enabled", Boolean.FALSE),
                                new Pair<>("reason", "cache_unavailable"));
                    }
                    server.observerMap = fusionProfile;
                } catch (Exception e) {
                    // Any exception leaving the fusion step removes the key file before it
                    // propagates.
                    server.deleteKeyFile();
                    throw e;
                }
            }
            /* Under x86_64 with ARM translation, the guest loader needs the runtime directory. */
            String[] abis = Build.SUPPORTED_ABIS;
            // The guest path is set only when the first ABI is x86_64, arm64-v8a is also listed,
            // and the translation library exists.
            if ("x86_64".equals(abis.length == 0 ? null : abis[0]) &&
                    ArraysKt.contains(abis, "arm64-v8a") &&
                    new File("/system/lib64/libndk_translation.so").isFile())
                pb.environment().put("BERBERIS_GUEST_LD_LIBRARY_PATH", server.runtimeDir);
            GdnPlacementParser gdnObserver = server.gdnObserver;
            if (gdnObserver != null) try {
                // Observer installs follow one rule: a CatalogException propagates as is, and any
                // other failure becomes "unsupported". The key file is deleted in both cases.
                GdnObserverInstaller.install(pb.environment(), new File(server.runtimeDir),
                        new ServerCallback(server, 2));
                // pinned is set under the observer's lock, and only after the install succeeded.
                synchronized (gdnObserver) {
                    gdnObserver.pinned = true;
                }
            } catch (CatalogException q) {
                server.deleteKeyFile();
                throw q;
            } catch (Exception e) {
                server.deleteKeyFile();
                throw new CatalogException("unsupported",
                        "Pinned GDN placement observer is not packaged");
            }
            LogitsTelemetry logitsObserver = server.logitsObserver;
            if (logitsObserver != null) try {
                LogitsObserverInstaller.install(pb.environment(), new File(server.runtimeDir),
                        new ServerCallback(server, 3));
                // Same rule as the GDN observer: pinned only after a successful install.
                synchronized (logitsObserver) {
                    logitsObserver.pinned = true;
                }
            } catch (CatalogException q) {
                server.deleteKeyFile();
                throw q;
            } catch (Exception e) {
                server.deleteKeyFile();
                throw new CatalogException("unsupported",
                        "Pinned numeric logits observer is not packaged");
            }
            ErrorObserver vulkanProjection = server.vulkanProjection;
            if (vulkanProjection != null) try {
                // The observer is bound to whatever installRuntime returns, so its later
                // verification refers to this launch's runtime.
                vulkanProjection.bind(VulkanProjectionSupport.installRuntime(pb.environment(),
                        new File(server.runtimeDir), new ServerCallback(server, 1)));
            } catch (CatalogException q) {
                server.deleteKeyFile();
                throw q;
            } catch (Exception e) {
                server.deleteKeyFile();
                throw new CatalogException("unsupported",
                        "Pinned Vulkan projection runtime is not qualified");
            }
            // HOME and TMPDIR point inside cacheDir, so the server's own files stay under the app
            // cache.
            pb.environment().put("HOME", server.cacheDir.getAbsolutePath());
            File sprite = new File(server.cacheDir, "tmp"); sprite.mkdirs();
            pb.environment().put("TMPDIR", sprite.getAbsolutePath());

            Process process;
            try {
                // A CatalogException here keeps its kind. Any other failure to exec marks the
                // server unavailable, keeps the message in lastError, deletes the key file and
                // throws start_failed.
                server.abortIfStopping();
                process = pb.start();
            }
            catch (CatalogException q) { server.deleteKeyFile(); throw q; }
            catch (Exception e) { server.status = "unavailable"; server.lastError =
                    "exec failed: " + e.getMessage(); server.deleteKeyFile(); throw new CatalogException(
                            "start_failed", Objects.requireNonNull(server.lastError)); }
            server.process = process;
            // True only when the selector in the environment the process was started with equals
            // the policy's expected value.
            server.npuGdnPolicyApplied = server.npuPolicy != null &&
                    Objects.equals(pb.environment().get("GGML_HEXAGON_GDN_SELECT"),
                            ModelHashes.gdnSelectEnv(server.npuPolicy.mode).get(
                            "GGML_HEXAGON_GDN_SELECT"));
            // The diagnostic records the launch environment, together with the expected GDN
            // selector when a policy exists.
            if (server.prefixDiagnostic != null)
                server.prefixDiagnostic.applyEnvironment(pb.environment(),
                        server.npuPolicy != null ? ModelHashes.gdnSelectEnv(server.npuPolicy.mode) :
                        null);
            // awaitReady yields the child's pid, which later kill calls and getLoadedLibraries
            // use.
            server.pid = CodecRules.awaitReady(process, server.getServerBinaryPath(),
                    "--port " + server.port);

            // Two daemon ProcessMonitor threads follow the process, so neither keeps the runtime
            // alive; only the log thread is kept in logThread.
            Thread logThread = new Thread(new ProcessMonitor(server, process, 0),
                    "sprite-llama-log-".concat(server.spec.getEngineId()));
            logThread.setDaemon(true); logThread.start();
            server.logThread = logThread;
            Thread waiter = new Thread(new ProcessMonitor(server, process, 1),
                    "sprite-llama-wait-".concat(server.spec.getEngineId()));
            waiter.setDaemon(true); waiter.start();

            // A stop that arrived during awaitReady kills the process before the health loop
            // starts.
            if (server.stopRequested) {
                CodecRules.kill(process, server.pid); server.deleteKeyFile();
                server.status = "unavailable"; throw new CatalogException("cancelled", "stopped while loading");
            }
            // Five minutes for /health to answer 200, counted from this point.
            long deadline = System.currentTimeMillis() + 300000L;
            while (!server.stopRequested) {
                try {
                    // exitValue throws while the process runs, so the waiting happens in the catch
                    // block. If it returns normally, the process has exited and control falls
                    // through to the exit handling below.
                    process.exitValue();
                } catch (IllegalThreadStateException alive) {
                    // Anything other than 200, including -1 for a refused connection, waits 500 ms
                    // and retries. Once the deadline has passed, stopWithReason("timeout") is
                    // called and a timeout is thrown.
                    if (server.getHealthCode() != 200) {
                        if (System.currentTimeMillis() > deadline) {
                            server.lastError = "llama-server not ready after " + 300000L / 1000 + " s";
                            server.stopWithReason("timeout");
                            throw new CatalogException("timeout", Objects.requireNonNull(server.lastError));
                        }
                        Thread.sleep(500L);
                        continue;
                    }
                    /* A 200 from /health alone does not make the server ready; wait briefly
                       for the runtime to confirm allocation and placement. */
                    long thisStrict = System.currentTimeMillis() + 2000;
                    while (true) {
                        // Every confirmation the launch needs: NPU allocation, offload, power
                        // mode, hybrid and GDN fallback placement, the diagnostic, and Vulkan
                        // projection with the full context.
                        boolean strict = (!server.isNpuEnabled() ||
                                (server.npuModelAllocated && server.layersOffloaded > 0 &&
                                server.powerModeTracker != null && server.powerModeTracker.isVerified() &&
                                (server.settings.backend != Backend.HYBRID || server.isHybridAllocationConfirmed()) &&
                                (!server.settings.gdnGpuFallback ||
                                (server.isAllocationVerified() && server.gdnObserver != null &&
                                server.gdnObserver.isUsable())))) &&
                                (server.prefixDiagnostic == null || server.prefixDiagnostic.isSatisfied()) &&
                                (server.vulkanProjection == null || server.vulkanProjection.isVerified()) &&
                                (!server.settings.vulkanExpertSingle ||
                                server.placementVerifier.isSingleSequence(server.spec.ctxSize));
                        // The wait ends as soon as everything is confirmed, the process dies, or
                        // the two seconds run out.
                        if (strict || !server.isProcessAlive() || System.currentTimeMillis() >= thisStrict) break;
                        server.abortIfStopping();
                        Thread.sleep(25);
                    }
                    server.abortIfStopping();
                    // After the wait, each confirmation is checked again in a fixed order. Some
                    // failures go to ErrorReporter and return; the policy, power-mode and GDN
                    // fallback failures throw CatalogException with a diagnostic payload.
                    if (server.prefixDiagnostic != null && !server.prefixDiagnostic.isSatisfied()) {
                        ErrorReporter.report("start_failed",
                                "Runtime did not confirm the requested prefix diagnostic",
                                MapsKt.mapOf(TuplesKt.to("prefixDiagnostic", server.prefixDiagnostic.describe())));
                        return;
                    }
                    if (server.vulkanProjection != null && (!server.vulkanProjection.isVerified() ||
                            !server.placementVerifier.isSingleSequence(server.spec.ctxSize))) {
                        ErrorReporter.report("start_failed",
                                "Vulkan projection runtime did not confirm its qualified device and full context",
                                MapsKt.plus(MapsKt.mapOf(TuplesKt.to(
                                "vulkanExpertProjection", server.vulkanProjection.snapshot())),
                                server.placementVerifier.toMap()));
                        return;
                    }
                    if (server.isNpuEnabled() && !server.npuGdnPolicyApplied)
                        throw new CatalogException("start_failed", "NPU GDN launch policy was not applied",
                        MapsKt.mapOf(TuplesKt.to("npuGdnPolicy",
                        server.npuPolicy != null ? server.npuPolicy.toPayload(false) : null)));
                    if (server.isNpuEnabled() && (!server.npuModelAllocated || server.layersOffloaded <= 0)) {
                        ErrorReporter.report("start_failed", "NPU runtime did not confirm model allocation and offloaded layers",
                                MapsKt.mapOf(
                                TuplesKt.to("npuModelAllocated", server.npuModelAllocated),
                                TuplesKt.to("layersOffloaded", server.layersOffloaded),
                                TuplesKt.to("libraries", server.getLoadedLibraries()),
                                TuplesKt.to("logTail", server.logTail.tail(120))));
                        return;
                    }
                    if (server.isNpuEnabled() && (server.powerModeTracker == null || !server.powerModeTracker.isVerified()))
                        throw new CatalogException("start_failed",
                                "NPU runtime did not confirm the requested power mode for every session",
                                server.powerModeTracker != null ? server.powerModeTracker.toReport() : emptyMap);
                    if (server.settings.backend == Backend.HYBRID && !server.isHybridAllocationConfirmed()) {
                        ErrorReporter.report("start_failed", "Hybrid runtime did not confirm every NPU/GPU allocation and the full single-slot context",
                                MapsKt.plus(server.allocations.snapshot(), server.placementVerifier.toMap()));
                        return;
                    }
                    if (server.settings.gdnGpuFallback && (!server.isAllocationVerified() ||
                            server.gdnObserver == null || !server.gdnObserver.isUsable()))
                        throw new CatalogException("start_failed",
                                "GDN GPU fallback allocation or observer load was not verified",
                                MapsKt.plus(MapsKt.plus(server.allocations.snapshot(),
                                server.placementVerifier.toMap()),
                                MapsKt.mapOf(TuplesKt.to("gdnPlacement",
                                server.gdnObserver != null ? server.gdnObserver.toReport() : null))));
                    // On success the key file is removed; authToken stays in memory for the bearer
                    // header in pollSlotsBusy. lastBusyMs starts at the load time.
                    server.deleteKeyFile(); server.loadedAtMs = System.currentTimeMillis();
                    server.lastBusyMs = server.loadedAtMs;
                    server.status = "ready";
                    server.logTail.append("[sprite] ready in "
                            + (server.loadedAtMs - server.startedAtMs) / 1000.0 + " s on loopback");
                    return;
                }
                // Reached only when exitValue returned, so -1 here marks an exit code that could
                // not be read. The error message takes the last six log lines, and the report
                // takes thirty.
                int code;
                try { code = process.exitValue(); } catch (Exception ignored) { code = -1; }
                server.status = "unavailable";
                server.lastError = "llama-server exited during load (code " + code + "): "
                        + CollectionsKt.joinToString(server.logTail.tail(6), " | ", "", "", -1, "...", null);
                server.deleteKeyFile();
                ErrorReporter.report("start_failed", server.lastError,
                        MapsKt.mapOf(TuplesKt.to("exitCode", code),
                        TuplesKt.to("logTail", server.logTail.tail(30))));
                return;
            }
            // The loop ends only because stopRequested became true, so the load is cancelled and
            // the process killed.
            CodecRules.kill(process, server.pid); server.deleteKeyFile();
            server.status = "unavailable"; throw new CatalogException("cancelled", "stopped while loading");
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException or InterruptedException leave start
            // unchanged, without being declared.
            throw sneakyThrow(thrown);
        }
    }

    /** Once a stop was requested, remove the key file and report cancellation. */
    public final void abortIfStopping() {
        if (!stopRequested) return;
        // Status becomes unavailable before the report call, so the report sees the final state.
        deleteKeyFile(); status = "unavailable";
        ErrorReporter.report("cancelled", "stopped while loading", null);
    }

    /** The key file holds the server's bearer key. */
    public final void deleteKeyFile() {
        // The volatile field is read once, so the check and the delete use the same file.
        final File file = keyFile; if (file != null) file.delete();
        keyFile = null;
    }

    /** After the process exited: its key file goes, and a prepared artifact it held is released. */
    public final void cleanup() {
        // The key file goes first; closePreparedArtifact then releases the artifact only if the
        // process is no longer alive.
        deleteKeyFile();
        closePreparedArtifact();
    }

    /**
     * Builds an insertion-ordered map describing an exited process, to be called after the exit.
     */
    public final LinkedHashMap buildExitReport(int exitCode, boolean lmkKill) {
        // The first match wins. An LMK kill outranks a requested stop, which outranks a load that
        // never finished. Example: exit code 139 with loadedAtMs 0 is a startup_failure; after a
        // load and without a stop it is a native_fault; code 1 after a load is an unexpected_exit.
        String classification = lmkKill ? "resource_pressure"
                : stopRequested ? "requested_stop"
                : loadedAtMs <= 0 ? "startup_failure"
                : ArraysKt.toSet(new Integer[]{132, 134, 135, 136, 138, 139}).contains(exitCode) ? "native_fault"
                : "unexpected_exit";
        LinkedHashMap mutable = new LinkedHashMap();
        mutable.put("configurationId", configurationId);
        mutable.put("runtimeIdentity", runtimeIdentity);
        mutable.put("modelSha256", modelSha256);
        mutable.put("preparedArtifact",
                preparedArtifact != null ? preparedArtifact.describe() : null);
        mutable.put("identityBasis", "file_metadata_and_packaged_runtime");
        mutable.put("backend", getBackendName());
        mutable.put("requestedBackend", spec.backend.wireName);
        mutable.put("pid", pid);
        mutable.put("exitCode", exitCode);
        mutable.put("atMs", Long.valueOf(System.currentTimeMillis()));
        mutable.put("requested", stopRequested);
        mutable.put("killedByLmk", lmkKill);
        mutable.put("phase", loadedAtMs > 0 ? "inference" : "loading");
        mutable.put("classification", classification);
        // A negative lifetime, such as when startedAtMs was never set, or after a clock step, is
        // reported as zero.
        long lifetimeMs = System.currentTimeMillis() - startedAtMs;
        mutable.put("lifetimeMs", Long.valueOf(lifetimeMs < 0 ? 0L : lifetimeMs));
        // Null when the server never became ready.
        mutable.put("loadMs", loadedAtMs > 0 ? Long.valueOf(loadedAtMs - startedAtMs) : null);
        mutable.put("contextTokens", spec.ctxSize);
        mutable.put("threads", settings.threads);
        mutable.put("prefillSettings", prefillCache.snapshot());
        mutable.put("executionIdentity", executionIdentity);
        mutable.put("offloadLayers", settings.offloadLayers);
        mutable.put("npuSessions", settings.npuSessions);
        mutable.put("splitWeights", settings.splitWeights);
        mutable.put("allocatedBytes", allocations.allocatedBytes());
        mutable.put("allocatedComputeBytes", allocations.allocatedComputeBytes());
        mutable.put("allocationLimitBytes", Long.valueOf(allocationLimitBytes));
        // cpuRepack and cpuMmap are null for any backend other than CPU.
        mutable.put("cpuRepack", settings.backend == Backend.CPU ? Boolean.valueOf(cpuRepack) : null);
        mutable.put("cpuRepackPolicy", getCpuRepackPolicy());
        mutable.put("cpuMmap", settings.backend == Backend.CPU ? Boolean.valueOf(cpuMmap) : null);
        // Carries the same memory-mode label as cpuRepackPolicy, or null off CPU.
        mutable.put("weightLoadPolicy", getCpuRepackPolicy());
        // Missing or non-map buffer data reads as an empty map rather than an error.
        Object bufferValue = allocations.snapshot().get("buffers");
        Map bufferMap = bufferValue instanceof Map ? (Map) bufferValue : null;
        Map source = bufferMap == null ? MapsKt.emptyMap() : bufferMap;
        // Only well-formed buffer names with non-negative byte counts are reported.
        List<Pair> validBuffers = new ArrayList<>();
        for (Object item : source.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object name = entry.getKey();
            Object value = entry.getValue();
            if (name instanceof String && value instanceof Number) {
                long bytes = ((Number) value).longValue();
                if (FailureDetails.BUFFER_KEY.matches((String) name) && bytes >= 0L)
                    validBuffers.add(new Pair<>((String) name, Long.valueOf(bytes)));
            }
        }
        // At most the first 128 valid entries, in the snapshot's iteration order.
        mutable.put("buffers", MapsKt.toMap((Iterable<Pair<String, Long>>) (List) CollectionsKt.take(validBuffers, 128)));
        mutable.put("prefixDiagnostic",
                prefixDiagnostic != null ? prefixDiagnostic.describe() : null);
        mutable.put("logitsNumeric",
                logitsObserver != null ? logitsObserver.snapshot() : null);
        mutable.put("gdnPlacement",
                gdnObserver != null ? gdnObserver.toReport() : null);
        mutable.put("vulkanExpertProjection",
                vulkanProjection != null ? vulkanProjection.snapshot() : null);
        // Fixed description of the GDN operator routed to the OpenCL GPU; only tensorSplit and
        // allocationVerified vary between launches.
        mutable.put("operatorFallback",
                settings.gdnGpuFallback ? MapsKt.mapOf(
                new Pair<>("version", 1),
                new Pair<>("operator", "GATED_DELTA_NET"),
                new Pair<>("backend", "gpu"), new Pair<>("device", "GPUOpenCL"),
                new Pair<>("layerWeight", 0),
                new Pair<>("tensorSplit", settings.weightsPerSession()),
                new Pair<>("allocationVerified", isAllocationVerified())) : null);
        mutable.put("npuGdnPolicy",
                npuPolicy != null ? npuPolicy.toPayload(npuGdnPolicyApplied) : null);
        // Only the failure fields that are set appear in the map; token counts are written as
        // longs.
        synchronized (failureDetails) {
            String cause = failureDetails.cause;
            if (cause != null) mutable.put("cause", cause);
            String dspErrorCode = failureDetails.dspErrorCode;
            if (dspErrorCode != null) mutable.put("dspErrorCode", dspErrorCode);
            Number promptTokens = failureDetails.lastPromptTokens;
            if (promptTokens != null) mutable.put("lastPromptTokens", promptTokens.longValue());
            Number cachedTokens = failureDetails.lastCachedTokens;
            if (cachedTokens != null) mutable.put("lastCachedTokens", cachedTokens.longValue());
            Number checkpointTokens = failureDetails.lastCheckpointTokens;
            if (checkpointTokens != null) mutable.put("lastCheckpointTokens", checkpointTokens.longValue());
        }
        // Power-mode fields are merged at the top level and replace any earlier key of the same
        // name.
        if (powerModeTracker != null) mutable.putAll(powerModeTracker.toReport());
        return mutable;
    }

    /**
     * Requires at least one offloaded layer and positive model, KV and compute buffers for HTP0
     * devices 0 and 1. It also needs positive OpenCL compute, OpenCL model and KV present and
     * exactly zero, and a single-sequence context.
     */
    public final boolean isAllocationVerified() {
        if (layersOffloaded <= 0) return false;
        Object bufferValue = allocations.snapshot().get("buffers");
        Map buffers = bufferValue instanceof Map ? (Map) bufferValue : null;
        if (buffers == null) return false;
        /* Every HTP session needs model, KV and compute buffers; OpenCL may hold
           compute only, with model and KV explicitly zero. */
        IntIterator sessions = new IntRange(0, 1).iterator();
        while (sessions.hasNext()) {
            int device = sessions.nextInt();
            for (Object part : CollectionsKt.listOf("model", "KV", "compute")) {
                // A missing entry counts as zero and fails the check; for example, HTP0:1:KV
                // absent returns false.
                Long bytes = (Long) buffers.get("HTP0:" + device + ":" + (String) part);
                if ((bytes != null ? bytes.longValue() : 0L) <= 0L) return false;
            }
        }
        // An absent OpenCL model or KV entry fails too, since only an explicit zero is accepted.
        Long compute = (Long) buffers.get("OpenCL:compute");
        if ((compute != null ? compute.longValue() : 0L) > 0L) {
            Long model = (Long) buffers.get("OpenCL:model");
            if (model != null && model.longValue() == 0L) {
                Long kv = (Long) buffers.get("OpenCL:KV");
                if (kv != null && kv.longValue() == 0L && placementVerifier.isSingleSequence(spec.ctxSize)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * exitValue throws IllegalThreadStateException while the process runs; a null process counts
     * as not alive.
     */
    public final boolean isProcessAlive() {
        Process p = process;
        if (p == null) return false;
        try {
            p.exitValue(); return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    public final String getBackendName() {
        return settings.backend.wireName;
    }

    public final String getCpuRepackPolicy() {
        return settings.backend == Backend.CPU ? memoryMode.label : null;
    }

    /**
     * The binary follows the backend ordinal: ordinal 2 maps to one executable, 3 and 4 share
     * another, and all others use the default; each is resolved inside runtimeDir.
     */
    public final String getServerBinaryPath() {
        String name;
        switch (settings.backend.ordinal()) {
            case 2 -> name = "libllama_server_ocl_exec.so";
            case 3, 4 -> name = "libsprite_snap_exec.so";
            default -> name = "libllama_server_exec.so";
        }
        return new File(runtimeDir, name).getAbsolutePath();
    }

    public final String getConfigurationId() { return configurationId; }
    public final Object getExecutionState() { return executionState; }
    public final boolean isNpuEnabled() { return settings.usesNpu(); }

    /**
     * Any failure, including a refused connection while the server is still starting, returns -1;
     * connecting may take up to 1 s and reading up to 2 s.
     */
    public final int getHealthCode() {
        try {
            HttpURLConnection c = (HttpURLConnection)
                    new URL("http://127.0.0.1:" + port + "/health").openConnection();
            c.setConnectTimeout(1000); c.setReadTimeout(2000);
            int code = c.getResponseCode(); c.disconnect(); return code;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Requires offloaded layers, allocation confirmed for every configured NPU session, and a
     * single-sequence context.
     */
    public final boolean isHybridAllocationConfirmed() {
        return layersOffloaded > 0 && allocations.confirmsSessions(
                settings.npuSessions) &&
                placementVerifier.isSingleSequence(spec.ctxSize);
    }

    /** Reads /proc/<pid>/maps of the server process for the exit report. */
    public final List getLoadedLibraries() {
        // Any failure, such as pid -1 giving a /proc path that does not exist, returns an empty
        // list.
        List empty = CollectionsKt.emptyList();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File("/proc/" + pid + "/maps")),
                Charsets.UTF_8), 8192)) {
            kotlin.sequences.Sequence allLines = kotlin.io.TextStreamsKt.lineSequence(r);
            // Each line is mapped through the callback, and lines it maps to null are dropped.
            kotlin.sequences.Sequence mapped = kotlin.sequences.SequencesKt.mapNotNull(allLines, new ServerCallback(this, 0));
            ArrayList target = new ArrayList<>();
            java.util.Iterator iterator = kotlin.sequences.SequencesKt.distinct(mapped).iterator();
            while (iterator.hasNext()) {
                target.add(iterator.next());
            }
            // Duplicates are removed before sorting, so every library appears once, in sorted
            // order.
            CollectionsKt.sort(target);
            return CollectionsKt.toList(target);
        } catch (Exception ignored) {
            return empty;
        }
    }

    /**
     * Authenticated /slots probe: whether any slot is processing, or null when unknown.
     */
    public final Boolean pollSlotsBusy() {
        // Returns null outside ready or busy. Returns true when any slot is processing, false when
        // every slot reports idle, and null for errors, non-200 answers, an empty array or a slot
        // without a boolean is_processing.
        if (!status.equals("ready") && !status.equals("busy")) return null;
        Boolean busy = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + port + "/slots").openConnection();
            c.setConnectTimeout(800); c.setReadTimeout(1500);
            // The in-memory token is used, since the key file is gone once the server is ready.
            c.setRequestProperty("Authorization", "Bearer " + authToken);
            String body = null;
            try {
                if (c.getResponseCode() == 200) {
                    try (BufferedReader r = new BufferedReader(
                            new InputStreamReader(c.getInputStream(), Charsets.UTF_8), 8192)) {
                        body = kotlin.io.TextStreamsKt.readText(r);
                    }
                }
            } catch (Throwable e) {
                // The connection is closed before rethrowing; the outer catch then turns the
                // failure into null.
                c.disconnect();
                throw e;
            }
            c.disconnect();
            if (body != null) {
                JSONArray slots = new JSONArray(body);
                // An empty array gives no answer, so busy stays null.
                if (slots.length() != 0) {
                    boolean any = false;
                    boolean schemaOk = true;
                    for (int i = 0; i < slots.length(); i++) {
                        JSONObject s = slots.optJSONObject(i);
                        Object f = s == null ? null : s.opt("is_processing");
                        if (!(f instanceof Boolean)) {
                            /* A missing busy field is unknown, not idle. */
                            schemaOk = false;
                            break;
                        }
                        // One processing slot is enough: [false, true] yields true.
                        any |= (Boolean) f;
                    }
                    if (schemaOk) {
                        if (any) lastBusyMs = System.currentTimeMillis();
                        // status is checked again because it may have changed during the request,
                        // for example to unavailable after a stop.
                        if (status.equals("ready") || status.equals("busy")) {
                            String next = any ? "busy" : "ready";
                            if (!next.equals(status)) {
                                status = next;
                                // The listener runs only when the status actually changes, on the
                                // polling thread.
                                kotlin.jvm.functions.Function2 listener = statusListener;
                                if (listener != null)
                                    listener.invoke(this, next);
                            }
                        }
                        busy = any;
                    }
                }
            }
        } catch (Exception ignored) {
            busy = null;
        }
        // An unknown result keeps an existing idleSinceMs, or starts it at the current time if it
        // was 0; a known result, true or false, resets it to 0.
        idleSinceMs = busy == null ? idleSinceMs != 0 ? idleSinceMs : System.currentTimeMillis() : 0;
        return busy;
    }

    public final void closePreparedArtifact() {
        ExecutionLease prepared = preparedArtifact;
        // Does nothing while the process is alive or when no artifact is set; the field keeps its
        // value after close.
        if (!isProcessAlive() && prepared != null) prepared.close();
    }

    public final void setIdentityExtras(Map value) { identityExtras = value; }
    public final void setConfigurationId(String value) { configurationId = value; }
    public final void setModelSha256(String value) { modelSha256 = value; }
    public final void setRuntimeIdentity(String value) { runtimeIdentity = value; }
    public final void setExecutionState(Object value) { executionState = value; }
    public final void setStatusListener(kotlin.jvm.functions.Function2 listener) {
        statusListener = listener;
    }
    public final void setPreparedArtifact(ExecutionLease value) { preparedArtifact = value; }

    public final void setWarmupState(Ticket value) {
        warmupState = value;
    }

    /**
     * The flag is set first, so start sees it even when no process exists yet; with a process, it
     * is killed and the key file removed.
     */
    public final void stopWithReason(String why) {
        stopRequested = true;
        logTail.append("[sprite] stop: ".concat(why));
        Process p = process;
        if (p == null) return;
        CodecRules.kill(p, pid);
        deleteKeyFile();
    }

    /**
     * Type erasure lets a checked Throwable leave start without being declared; the method always
     * throws, and callers use its return type only to write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Names SpriteMethodHandler's status call uses: settings, prefillCache, placementVerifier. */
    public final LlmPlacement launchPlan;
    /**
     * Same object as prefillCache.
     */
    public final PrefillSettings prefill;
    /**
     * Same object as placementVerifier.
     */
    public final KvCacheStats contextInfo = placementVerifier;

    /**
     * isAlive, weightPolicy, backendName, runtimeLibraries and allocationVerified each return the
     * getter they call, unchanged.
     */
    public final boolean isAlive() { return isProcessAlive(); }
    /** Brings the ready/busy state up to date with the server's slots. */
    public final void refreshState() { pollSlotsBusy(); }
    public final String weightPolicy() { return getCpuRepackPolicy(); }
    public final String backendName() { return getBackendName(); }

    /** Loaded and answering: ready, or busy with a request. */
    public final boolean isReady() {
        String current = status;
        return "ready".equals(current) || "busy".equals(current);
    }
    public final List runtimeLibraries() { return getLoadedLibraries(); }
    public final boolean allocationVerified() { return isAllocationVerified(); }
}
