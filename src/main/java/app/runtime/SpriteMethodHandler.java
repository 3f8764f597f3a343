/*
 * Carries out one platform-channel call: the constructor stores a MethodCall and an integer
 * opcode, and invoke() switches on that opcode to run a single operation and return its result: a
 * map, a string or null. The operations cover audio echo-cancellation sessions and frames (opcodes
 * 0 to 4), image job cancel and start (5 and the default branch), health statistics (6), model
 * downloads and file hashing (7 to 9), and engine start, unload and status (10 to 13). Nothing is
 * kept between calls except the request and opcode; all other state lives in static fields of
 * SpriteRuntime2, SpriteAudio and SpriteRuntimeService, and in the ModelStore's download map and
 * lock. Opcodes 0 to 3 hold the SpriteAudio instance's monitor while they read or replace its
 * sessions, and opcode 7 holds the download map's monitor while it checks for and registers a
 * download.
 */
package app.runtime;

import android.content.Context;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;
import android.system.Os;
import android.system.OsConstants;

import com.ellarix.familyai.sprite.SpriteRuntimeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.json.JSONObject;

import io.flutter.plugin.common.MethodCall;
import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import download.DownloadRunnable;
import app.errors.ErrorReporter;
import kotlin.io.FilesKt;
import func.IndexedFunction;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.logbuffer.LogBuffer;
import proc.ProcStat;
import kotlin.random.Random;
import spec.SpecParser;
import app.sprite.ModelStore;
import kotlin.io.TextStreamsKt;
import app.vault.ActionTask;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.text.Regex;
import kotlin.Pair;

/**
 * A Function0, so the runner that calls invoke() does not need to know which operation it runs. A
 * new instance is needed for each call because the request and opcode are final.
 */
public final class SpriteMethodHandler implements Function0 {
    /**
     * Chooses the branch in invoke(): 0 to 13 have their own cases, and any other value starts an
     * image or video job.
     */
    public final int opcode;
    /**
     * The incoming call. Each branch reads its arguments from it, either by name or after
     * MainBridge.asMap turns it into a map.
     */
    public final MethodCall request;

    /**
     * The first argument is the request and the second is the opcode, in the opposite order from
     * the fields.
     */
    public SpriteMethodHandler(MethodCall argsMap, int i) {
        opcode = i;
        request = argsMap;
    }

    /**
     * Checks a download request, registers it in the model store's download map and hands it to
     * the background executor. The method returns null whether it succeeds or is rejected. A
     * rejected source, host or entry is reported through ErrorReporter and the method returns. A
     * bad downloadId or relPath, or a download that is already running, raises an exception
     * instead.
     */
    private final Object startDownload() {
        MethodCall request = this.request;
        SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
        Handler mainHandler = MainBridge.mainHandler;
        Map mapAsMap = MainBridge.asMap(request);
        ModelStore models = SpriteRuntime2.getModels();
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(2);
        SpriteTask spriteTask = new SpriteTask(10);
        Object obj = mapAsMap.get("downloadId");
        String str = obj instanceof String ? (String) obj : null;
        // A missing or non-string downloadId becomes "", and the pattern below rejects it because
        // it needs at least one character.
        String downloadId = str == null ? "" : str;
        // Allows 1 to 80 characters from letters, digits, underscore, dot and hyphen. For example,
        // "model_7b.q4-v2" passes, while "a/b" and an 81-character id fail.
        Pattern downloadIdPattern = Pattern.compile("^[A-Za-z0-9_.-]{1,80}$");
        if (!downloadIdPattern.matcher(downloadId).matches()) {
            // throwIllegalArgument throws an IllegalArgumentException. The return after it only
            // ends the branch.
            Intrinsics.throwIllegalArgument("downloadId is required");
            return null;
        }
        Object obj2 = mapAsMap.get("url");
        String str2 = obj2 instanceof String ? (String) obj2 : null;
        String url = str2 == null ? "" : str2;
        Object obj3 = mapAsMap.get("relPath");
        String str3 = obj3 instanceof String ? (String) obj3 : null;
        String relPath = str3 == null ? "" : str3;
        Object obj4 = mapAsMap.get("sha256");
        String str4 = obj4 instanceof String ? (String) obj4 : null;
        // Lowercased with Locale.ROOT, so the device language does not change the result of the
        // hash comparisons below.
        String lowerCase = (str4 == null ? "" : str4).toLowerCase(Locale.ROOT);
        Object obj5 = mapAsMap.get("bytes");
        Number number = obj5 instanceof Number ? (Number) obj5 : null;
        // An absent or non-numeric "bytes" becomes -1. The catalog check skips the size comparison
        // for any value of zero or less, and the manifest check rejects such values.
        long jLongValue = number != null ? number.longValue() : -1L;
        // Only a real Boolean true counts. A missing value, or the string "true", gives false.
        boolean keepExisting = Intrinsics.areEqual(mapAsMap.get("keepExisting"), Boolean.TRUE);
        // The relative path is checked before either source branch, so an invalid path ends the
        // call with an exception before any host or catalog check.
        RelPathValidator.validateRelPath(relPath);
        Object obj6 = mapAsMap.get("source");
        String source = obj6 instanceof String ? (String) obj6 : null;
        // Callers that leave out "source" are treated as catalog downloads.
        if (source == null) {
            source = "catalog";
        }
        if (source.equals("catalog")) {
            Set allowedHosts = ModelStoreKt.allowedHosts;
            Collection catalog;
            try {
                // The catalog is read from the app's bundled Flutter assets on every call and is
                // not cached here.
                InputStream inputStreamOpen = ((Context) models.context).getAssets()
                        .open("flutter_assets/assets/sprite/model_catalog.json");
                Charset charset = Charsets.UTF_8;
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStreamOpen, charset), 8192);
                try {
                    catalog = ModelStoreKt.toCatalog(TextStreamsKt.readText(reader));
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                android.util.Log.w("SpriteRuntime", "model catalog unreadable: " + e.getMessage());
                catalog = EmptyList.INSTANCE;
            }
            // The host is checked against the allow-list before the entries are searched, so an
            // unlisted host is rejected even if a catalog entry has the same URL.
            if (!ModelStoreKt.isAllowedHost(url) || catalog.isEmpty()) {
                ErrorReporter.report("url_not_allowed",
                        "only bundled catalog entries or pinned manifest entries on an allowed host can be downloaded",
                        null);
                return null;
            }
            // Only an entry that matches url, path, hash and (if given) size may be downloaded.
            Iterator iterator = catalog.iterator();
            CatalogFile catalogFile;
            String catalogUrl;
            String catalogSha;
            // The loop ends only when an entry matches the request. If the entries run out, the
            // download is reported as not allowed and the method returns.
            do {
                if (!iterator.hasNext()) {
                    ErrorReporter.report("url_not_allowed",
                            "only bundled catalog entries or pinned manifest entries on an allowed host can be downloaded",
                            null);
                    return null;
                }
                catalogFile = (CatalogFile) iterator.next();
                catalogUrl = catalogFile.url;
                catalogSha = catalogFile.sha256;
            } while (!catalogUrl.equals(url) || !catalogFile.relPath.equals(relPath)
                    || !catalogSha.equalsIgnoreCase(lowerCase) || catalogSha.length() != 64
                    || catalogFile.bytes != jLongValue && jLongValue > 0L);
        } else {
            // Any source other than "catalog" or "manifest" is rejected here. A manifest download
            // must also use an allowed host, give a positive size and give a hash accepted by
            // digestValidator, because no bundled entry vouches for it.
            if (!source.equals("manifest") || !ModelStoreKt.isAllowedHost(url) || jLongValue <= 0L
                    || !ModelStoreKt.digestValidator.matches(lowerCase)) {
                ErrorReporter.report("url_not_allowed",
                        "only bundled catalog entries or pinned manifest entries on an allowed host can be downloaded",
                        null);
                return null;
            }
            try {
                RelPathValidator.validateRelPath(relPath);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report("url_not_allowed",
                        "only bundled catalog entries or pinned manifest entries on an allowed host can be downloaded",
                        null);
                return null;
            }
        }
        // The task is built before the lock is taken. It only gets into the shared map if both
        // busy checks below pass.
        ActiveConnection downloadTask = new ActiveConnection(models, downloadId, url, models.resolveModelFile(relPath), relPath,
                lowerCase, jLongValue, callbackDispatcher, keepExisting);
        // Locks the map object itself so that the two busy checks and the put happen as one step.
        // Two concurrent requests with the same id or the same relPath cannot both be registered.
        synchronized ((ConcurrentHashMap) models.downloads) {
            if (((ConcurrentHashMap) models.downloads).containsKey(downloadId)) {
                throw new CatalogException("busy", "download " + downloadId + " is already running", null);
            }
            Collection running = ((ConcurrentHashMap) models.downloads).values();
            if (!running.isEmpty()) {
                Iterator iterator = running.iterator();
                while (iterator.hasNext()) {
                    // A second download may not write to a path that an active download is already
                    // using, even under a different id.
                    if (((ActiveConnection) iterator.next()).relPath.equals(relPath)) {
                        throw new CatalogException("busy", relPath + " is already being downloaded", null);
                    }
                }
            }
            ((ConcurrentHashMap) models.downloads).put(downloadId, downloadTask);
        }
        // The task is started only after it is in the map, so the cancel operation (opcode 8) can
        // find it as soon as this method returns.
        MainBridge.backgroundExecutor.execute(new DownloadRunnable(downloadTask, models, downloadId, spriteTask));
        SpriteRuntime2.onDownloadStarted();
        return null;
    }

    /**
     * Returns the SHA-256 of a model file as a string, using a JSON cache stored through the
     * ModelStore. A cache entry counts only if both the file length and the modification time are
     * unchanged. For a missing file, the method reports "model_missing" and returns null.
     */
    private final Object fileSha256() {
        try {
            MethodCall request = this.request;
            SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
            ModelStore models = SpriteRuntime2.getModels();
            Handler mainHandler = MainBridge.mainHandler;
            String relPath = MainBridge.requireString(request, "relPath");
            File file = models.resolveModelFile(relPath);
            if (file.isFile()) {
                synchronized (models.lock) {
                    JSONObject cached = models.loadShaCache().optJSONObject(relPath);
                    // A cache entry is used only if the file has not changed. For example, a
                    // cached entry of 100 bytes for a file that is now 120 bytes is a miss, and
                    // the file is hashed again.
                    if (cached != null && cached.optLong("bytes") == file.length()
                            && cached.optLong("mtimeMs") == file.lastModified()) {
                        return cached.optString("sha256");
                    }
                }
                // Hashing happens outside models.lock, so reading a large file does not block
                // other users of the cache.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    // A 1 MiB buffer, so each read hands up to 1,048,576 bytes to the digest.
                    byte[] buffer = new byte[1048576];
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        messageDigest.update(buffer, 0, read);
                    }
                } catch (Throwable e) {
                    // closeFinally closes the stream and keeps the original exception as the one
                    // that is rethrown.
                    CloseableKt.closeFinally(fileInputStream, e);
                    throw e;
                }
                fileInputStream.close();
                byte[] digest = messageDigest.digest();
                // Each digest byte is formatted by the IndexedFunction transform and joined with
                // no separator, prefix or postfix. A limit of -1 means the result is never cut
                // short.
                String sha256 = ArraysKt.joinToString(digest, "", "", "", -1, "...", new IndexedFunction(6));
                synchronized (models.lock) {
                    // The cache is loaded again under the lock rather than reusing the earlier
                    // read, so entries that other calls saved in the meantime are kept when it is
                    // saved.
                    JSONObject shaCache = models.loadShaCache();
                    shaCache.put(relPath,
                            new JSONObject().put("bytes", file.length()).put("mtimeMs", file.lastModified())
                            .put("sha256", sha256));
                    models.saveShaCache(shaCache);
                }
                return sha256;
            }
            ErrorReporter.report("model_missing", relPath.concat(" is not on this phone"), null);
            return null;
        } catch (Throwable e) {
            // Rethrows any exception, including checked I/O and algorithm exceptions, unchanged
            // and unwrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * Parses the request into an LlmSpec and starts the engine through the state gate. Under the
     * gate's lock it takes the current global generation and the per-engine generation as a
     * Ticket. stateGate.run receives that ticket along with the action built from the same spec
     * and ticket, and its result is returned as a map.
     */
    private final Object startEngine() {
        MethodCall request = this.request;
        SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
        Regex engineIdPattern = LlmSpec.modelIdPattern;
        Handler mainHandler = MainBridge.mainHandler;
        LlmSpec llmSpec = SpecParser.parse(MainBridge.asMap(request));
        SpriteCheckController stateGate = SpriteRuntime2.stateGate;
        String engineId = llmSpec.engineId;
        Ticket ticket;
        synchronized (stateGate.lock) {
            long generation = ((AtomicLong) stateGate.generation).get();
            ConcurrentHashMap engineGenerations = (ConcurrentHashMap) stateGate.engineGenerations;
            IndexedFunction newCounter = new IndexedFunction(27);
            // computeIfAbsent creates the counter the first time an engineId is seen, using the
            // adapter around IndexedFunction(27). Reading both generations while holding the lock
            // gives a pair of values taken at the same moment.
            long engineGeneration = ((AtomicLong) engineGenerations.computeIfAbsent(engineId,
                    new app.lambdas.FunctionAdapter(2, newCounter))).get();
            ticket = new Ticket(generation, engineGeneration, engineId);
        }
        return (Map) stateGate.run(ticket, new ActionTask(12, llmSpec, ticket));
    }

    /**
     * Builds the full status map for one engine. "device.sd" gets a short image-job summary. An
     * engine that is not loaded gets only its state and any native failure. A loaded engine gets
     * process metrics from /proc plus its launch plan, allocation and diagnostic details.
     */
    private final Object engineStatus() {
        MethodCall request = this.request;
        SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
        Handler mainHandler = MainBridge.mainHandler;
        String engineId = MainBridge.requireString(request, "engineId");
        String cold = "cold";
        // This id stands for image jobs rather than a server process, so its status comes from the
        // image job map and not from the engines map.
        if (engineId.equals("device.sd")) {
            Object openClProbe = SpriteRuntime2.cachedOpenClProbe;
            ConcurrentHashMap imageJobs = SpriteRuntime2.imageJobs;
            // Reported as "busy" while any image job is registered, and "cold" otherwise.
            String state = !imageJobs.isEmpty() ? "busy" : cold;
            Set jobIds = imageJobs.keySet();
            List jobs = CollectionsKt.toList(jobIds);
            String logTail = "";
            // Takes the first value in the ConcurrentHashMap's iteration order. That order is not
            // defined, so when several jobs run, it is not fixed which one supplies the log tail.
            SpriteRuntime firstJob = (SpriteRuntime) CollectionsKt.firstOrNull(imageJobs.values());
            if (firstJob != null) {
                LogBuffer log = firstJob.log;
                if (log != null) {
                    // The last 20 log lines, joined by newlines, with no limit on the result.
                    logTail = CollectionsKt.joinToString(log.tail(20), "\n", "", "", -1, "...", null);
                }
            }
            return MapsKt.mapOf(
                    new Pair("engineId", engineId),
                    new Pair("state", state),
                    new Pair("jobs", jobs),
                    new Pair("heavyHolder", SpriteRuntime2.heavyJobHolder),
                    new Pair("openCl", openClProbe != null ? ((Map) openClProbe).get("available") : null),
                    new Pair("openClDevice", openClProbe != null ? ((Map) openClProbe).get("device") : null),
                    new Pair("lastJob", SpriteRuntime2.lastImageJobResult),
                    new Pair("logTail", logTail));
        }
        LlamaServerProcess engine = SpriteRuntime2.engines.get(engineId);
        if (engine == null) {
            // An engine that has no process object yet but has a pending start future reports
            // "starting", and otherwise "cold".
            String state = SpriteRuntime2.startingFutures.containsKey(engineId) ? "starting" : cold;
            return MapsKt.mapOf(
                    new Pair("engineId", engineId),
                    new Pair("state", state),
                    new Pair("logTail", ""),
                    new Pair("nativeFailure", SpriteRuntime2.nativeFailures.snapshot(engineId)));
        }
        // Updates the engine's state before its fields are read below, so the returned state
        // matches the current process.
        engine.refreshState();
        Pair engineIdPair = new Pair("engineId", engine.spec.engineId);
        Pair statePair = new Pair("state", engine.status);
        int port = engine.port;
        // Port and pid are reported only while the process is alive and the value is positive.
        // Otherwise they are null, so callers never see the number of a dead process.
        Pair portPair = new Pair("port", port <= 0 || !engine.isAlive() ? null : Integer.valueOf(port));
        int pid = engine.pid;
        Pair pidPair = new Pair("pid", pid <= 0 || !engine.isAlive() ? null : Integer.valueOf(pid));
        // Resident memory from /proc/<pid>/status; null when unavailable.
        Long rssKb = null;
        if (engine.isAlive()) {
            int enginePid = engine.pid;
            if (enginePid > 0) {
                try {
                    // Reads the kernel's status file for the engine's pid. This only works while
                    // the process exists, which is why the read is guarded by isAlive and by the
                    // pid check above.
                    File statusFile = new File("/proc/" + enginePid + "/status");
                    Charset charset = Charsets.UTF_8;
                    ArrayList<String> lines = new ArrayList<>();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(statusFile), charset));
                    try {
                        for (Iterator iterator = TextStreamsKt.lineSequence(reader).iterator(); iterator.hasNext();) {
                            lines.add((String) iterator.next());
                        }
                    } catch (Throwable e) {
                        // closeFinally closes the reader and keeps the read failure as the
                        // exception that is thrown. The catch below then turns that failure into a
                        // null value.
                        CloseableKt.closeFinally(reader, e);
                        throw e;
                    }
                    reader.close();
                    String rssLine = null;
                    for (String line : lines) {
                        if (StringsKt.startsWith(line, "VmRSS:", false)) {
                            rssLine = line;
                            break;
                        }
                    }
                    if (rssLine != null) {
                        Pattern nonDigits = Pattern.compile("[^0-9]");
                        // Removes every non-digit from the first VmRSS line. For example, "VmRSS:
                        // 123456 kB" becomes "123456", which gives 123456. If nothing is left,
                        // toLongOrNull returns null.
                        rssKb = StringsKt.toLongOrNull(nonDigits.matcher(rssLine).replaceAll(""));
                    }
                } catch (Exception e) {
                    rssKb = null;
                }
            }
        }
        Pair rssPair = new Pair("rssKb", rssKb);
        Long processCpuMs;
        if (engine.isAlive()) {
            int enginePid = engine.pid;
            if (enginePid > 0) {
                try {
                    String stat = FilesKt.readText(new File("/proc/" + enginePid + "/stat"), Charsets.UTF_8);
                    // Passes the kernel's clock ticks per second and the raw /proc stat text to
                    // ProcStat, which works out the CPU time. Any read or parse failure gives
                    // null.
                    processCpuMs = ProcStat.cpuTimeMs(Os.sysconf(OsConstants._SC_CLK_TCK), stat);
                } catch (Exception e) {
                    processCpuMs = null;
                }
            } else {
                processCpuMs = null;
            }
        } else {
            processCpuMs = null;
        }
        Pair cpuPair = new Pair("processCpuMs", processCpuMs);
        Pair allocatedPair = new Pair("allocatedBytes", engine.allocations.allocatedBytes());
        Pair allocatedComputePair = new Pair("allocatedComputeBytes", engine.allocations.allocatedComputeBytes());
        Pair allocationLimitPair = new Pair("allocationLimitBytes", engine.allocationLimitBytes);
        Backend kind = engine.settings.backend;
        Backend cpu = Backend.CPU;
        // Reported only when the settings backend is CPU, and null for other backends. cpuMmap
        // below is decided by the launch plan's kind instead.
        Pair cpuRepackPair = new Pair("cpuRepack", kind == cpu ? Boolean.valueOf(engine.cpuRepack) : null);
        Pair cpuRepackPolicyPair = new Pair("cpuRepackPolicy", engine.weightPolicy());
        Pair cpuMmapPair = new Pair("cpuMmap", engine.launchPlan.kind == cpu ? Boolean.valueOf(engine.cpuMmap) : null);
        Pair weightLoadPolicyPair = new Pair("weightLoadPolicy", engine.weightPolicy());
        Pair lastErrorPair = new Pair("lastError", engine.lastError);
        // Engines return their last 40 log lines, twice as many as the image-job summary.
        Pair logTailPair = new Pair("logTail", CollectionsKt.joinToString(engine.logTail.tail(40), "\n", "", "", -1, "...", null));
        Pair modelRelPathPair = new Pair("modelRelPath", engine.spec.modelRelPath);
        ExecutionLease preparedArtifact = engine.preparedArtifact;
        LinkedHashMap preparedArtifactMap = preparedArtifact != null ? preparedArtifact.toMap() : null;
        Pair preparedArtifactPair = new Pair("preparedArtifact", preparedArtifactMap);
        LlmSpec spec = engine.spec;
        Pair diagnosticCheckIdPair = new Pair("diagnosticCheckId", spec.diagnosticCheckId);
        Pair mmprojRelPathPair = new Pair("mmprojRelPath", spec.mmprojRelPath);
        Pair threadsPair = new Pair("threads", engine.launchPlan.threads);
        Pair prefillSettingsPair = new Pair("prefillSettings", engine.prefill.settingsMap());
        Pair executionIdentityPair = new Pair("executionIdentity", engine.executionIdentity);
        Pair ctxPair = new Pair("ctx", engine.spec.ctx);
        Pair backendPair = new Pair("backend", engine.backendName());
        Pair requestedBackendPair = new Pair("requestedBackend", engine.spec.requestedBackend.id);
        Pair offloadLayersPair = new Pair("offloadLayers", engine.launchPlan.offloadLayers);
        Pair npuSessionsPair = new Pair("npuSessions",
                engine.launchPlan.usesNpu() ? Integer.valueOf(engine.launchPlan.npuSessions) : null);
        Pair splitWeightsPair = new Pair("splitWeights", engine.launchPlan.splitWeights);
        Pair npuModelAllocatedPair = new Pair("npuModelAllocated", engine.npuModelAllocated);
        // False unless the settings backend is HYBRID. If it is, the allocation tracker decides,
        // given the planned number of NPU sessions.
        Boolean hybridVerified = engine.settings.backend == Backend.HYBRID
                && engine.allocations.hybridVerified(engine.launchPlan.npuSessions);
        Pair hybridVerifiedPair = new Pair("hybridAllocationVerified", hybridVerified);
        Pair buffersPair = new Pair("buffers", engine.allocations.toMap().get("buffers"));
        Pair actualContextPair = new Pair("actualContextTokens", engine.contextInfo.contextTokens);
        Pair actualSequenceContextPair = new Pair("actualSequenceContextTokens", engine.contextInfo.sequenceContextTokens);
        Pair actualSequenceCountPair = new Pair("actualSequenceCount", engine.contextInfo.sequenceCount);
        Pair layersOffloadedPair = new Pair("layersOffloaded", engine.layersOffloaded);
        Pair packedWeightsPair = new Pair("packedWeights", engine.observerMap);
        // The runtime library list is read only for a live NPU engine. Every other case gives an
        // empty list, not null.
        List runtimeLibraries = engine.launchPlan.usesNpu() && engine.isAlive()
                ? engine.runtimeLibraries() : EmptyList.INSTANCE;
        Pair runtimeLibrariesPair = new Pair("runtimeLibraries", runtimeLibraries);
        Pair startedAtPair = new Pair("startedAtMs", engine.startedAtMs);
        // Load time is reported once loadedAtMs is positive. For example, startedAtMs = 1000 and
        // loadedAtMs = 4500 give 3500. Before loading finishes, it is null.
        Long loadMs = engine.loadedAtMs > 0L ? Long.valueOf(engine.loadedAtMs - engine.startedAtMs) : null;
        Pair loadMsPair = new Pair("loadMs", loadMs);
        Pair lastActivePair = new Pair("lastActiveMs", engine.lastBusyMs);
        Pair exitCodePair = new Pair("exitCode", engine.lastExitCode);
        Pair backendFallbackPair = new Pair("backendFallback", engine.identityExtras);
        GraphReuseFlags prefixDiagnostic = engine.prefixDiagnostic;
        Pair prefixDiagnosticPair = new Pair("prefixDiagnostic", prefixDiagnostic != null ? prefixDiagnostic.toMap() : null);
        LogitsTelemetry logitsNumeric = engine.logitsObserver;
        Pair logitsNumericPair = new Pair("logitsNumeric", logitsNumeric != null ? logitsNumeric.toMap() : null);
        GdnPlacementParser gdnPlacement = engine.gdnObserver;
        Pair gdnPlacementPair = new Pair("gdnPlacement", gdnPlacement != null ? gdnPlacement.toMap() : null);
        ErrorObserver vulkanExpertProjection = engine.vulkanProjection;
        Pair vulkanExpertProjectionPair = new Pair("vulkanExpertProjection",
                vulkanExpertProjection != null ? vulkanExpertProjection.toMap() : null);
        Map operatorFallback;
        // The operator fallback record exists only when the launch plan puts the gated delta net
        // on the GPU. Its fields are fixed apart from the tensor split and the allocation check.
        if (engine.launchPlan.gdnOnGpu) {
            operatorFallback = MapsKt.mapOf(
                    new Pair("version", 1),
                    new Pair("operator", "GATED_DELTA_NET"),
                    new Pair("backend", "gpu"),
                    new Pair("device", "GPUOpenCL"),
                    new Pair("layerWeight", 0),
                    new Pair("tensorSplit", engine.launchPlan.tensorSplit()),
                    new Pair("allocationVerified", engine.allocationVerified()));
        } else {
            operatorFallback = null;
        }
        Pair operatorFallbackPair = new Pair("operatorFallback", operatorFallback);
        NpuGdnDecision npuGdnPolicy = engine.npuPolicy;
        // The policy's payload depends on whether it was applied. Without a policy, the field is
        // null.
        LinkedHashMap npuGdnPolicyMap = npuGdnPolicy != null ? npuGdnPolicy.toPayload(engine.npuGdnPolicyApplied) : null;
        Pair npuGdnPolicyPair = new Pair("npuGdnPolicy", npuGdnPolicyMap);
        // Kotlin's mapOf keeps the pairs in insertion order. Keys added later with plus() replace
        // these values if they have the same key.
        Map status = MapsKt.mapOf(
                engineIdPair,
                statePair,
                portPair,
                pidPair,
                rssPair,
                cpuPair,
                allocatedPair,
                allocatedComputePair,
                allocationLimitPair,
                cpuRepackPair,
                cpuRepackPolicyPair,
                cpuMmapPair,
                weightLoadPolicyPair,
                lastErrorPair,
                logTailPair,
                modelRelPathPair,
                preparedArtifactPair,
                diagnosticCheckIdPair,
                mmprojRelPathPair,
                threadsPair,
                prefillSettingsPair,
                executionIdentityPair,
                ctxPair,
                backendPair,
                requestedBackendPair,
                offloadLayersPair,
                npuSessionsPair,
                splitWeightsPair,
                npuModelAllocatedPair,
                hybridVerifiedPair,
                buffersPair,
                actualContextPair,
                actualSequenceContextPair,
                actualSequenceCountPair,
                layersOffloadedPair,
                packedWeightsPair,
                runtimeLibrariesPair,
                startedAtPair,
                loadMsPair,
                lastActivePair,
                exitCodePair,
                backendFallbackPair,
                prefixDiagnosticPair,
                logitsNumericPair,
                gdnPlacementPair,
                vulkanExpertProjectionPair,
                operatorFallbackPair,
                npuGdnPolicyPair);
        NpuPowerModeTracker runtimeReport = engine.powerModeTracker;
        // plus() lets the right-hand map win on a shared key. Any key in the power-mode report
        // therefore replaces the status value above, and an engine without a tracker adds nothing.
        Map withReport = MapsKt.plus(status, runtimeReport != null ? runtimeReport.toReport() : MapsKt.emptyMap());
        String heavyHolder = SpriteRuntime2.heavyJobHolder;
        SpriteRuntimeService service = SpriteRuntimeService.instance;
        Boolean foreground = SpriteRuntimeService.foregroundRunning;
        Map nativeFailure = SpriteRuntime2.nativeFailures.snapshot(engineId);
        // These three keys are added last, so they win over both the status map and the power-mode
        // report.
        return MapsKt.plus(withReport, MapsKt.mapOf(
                new Pair("heavyHolder", heavyHolder),
                new Pair("fgs", foreground),
                new Pair("nativeFailure", nativeFailure)));
    }

    @Override
    public final Object invoke() {
        // Opcodes 0 to 13 are listed below. Every other value falls to the default branch, which
        // starts an image or video job.
        switch (opcode) {
            // Starts a reference duplex session for hardware echo cancellation. Any pending work
            // and the previous duplex session are stopped first. The call fails with
            // "duplex_unavailable" when the device has no echo canceller, and leaves no session
            // behind.
            case 0:
                {
                    MethodCall request = this.request;
                    SpriteAudio spriteAudio = SpriteAudio.INSTANCE;
                    Handler mainHandler = MainBridge.mainHandler;
                    String sessionId = MainBridge.requireString(request, "sessionId");
                    Map audioPayload;
                    synchronized (spriteAudio) {
                        spriteAudio.stopPending(null);
                        spriteAudio.stopReferenceDuplex(null);
                        if (!AcousticEchoCanceler.isAvailable()) {
                            throw new CatalogException("duplex_unavailable",
                                    "This device does not expose acoustic echo cancellation", null);
                        }
                        SpriteAudio.referenceDuplex = new EchoCanceller(sessionId);
                        // The same fixed payload is returned for every device. The 40 ms lookahead
                        // is a constant here.
                        audioPayload = MapsKt.mapOf(new Pair("ready", Boolean.TRUE),
                                new Pair("backend", "android_aec_reference"), new Pair("lookaheadMs", 40));
                    }
                    return audioPayload;
                }
            // Starts a synthetic reference session that is fed by frames from the caller instead
            // of the microphone. Any earlier synthetic session is disabled before it is replaced,
            // so it stops processing frames.
            case 1:
                {
                    MethodCall request = this.request;
                    SpriteAudio spriteAudio = SpriteAudio.INSTANCE;
                    Handler mainHandler = MainBridge.mainHandler;
                    String sessionId = MainBridge.requireString(request, "sessionId");
                    Map audioPayload;
                    synchronized (spriteAudio) {
                        if (SpriteAudio.micRunning) {
                            throw new IllegalArgumentException("Synthetic input requires the microphone to be stopped");
                        }
                        EchoCanceller echoCanceller = SpriteAudio.lastReferenceDuplex;
                        if (echoCanceller != null) {
                            echoCanceller.enabled = false;
                        }
                        SpriteAudio.lastReferenceDuplex = new EchoCanceller(sessionId);
                        // The payload states that the hardware echo canceller is not used in this
                        // mode.
                        audioPayload = MapsKt.mapOf(new Pair("ready", Boolean.TRUE),
                                new Pair("hardwareAecExercised", Boolean.FALSE));
                    }
                    return audioPayload;
                }
            // Ends the synthetic session. The sessionId is optional. Without it, any active
            // session is ended. With it, only a session with the same id is ended, and a different
            // id leaves the current one running. The call always returns null.
            case 2:
                {
                    MethodCall request = this.request;
                    SpriteAudio spriteAudio = SpriteAudio.INSTANCE;
                    String sessionId = (String) request.argument("sessionId");
                    synchronized (spriteAudio) {
                        EchoCanceller echoCanceller = SpriteAudio.lastReferenceDuplex;
                        if (echoCanceller != null) {
                            if (sessionId != null && !echoCanceller.sessionId.equals(sessionId)) {
                                echoCanceller = null;
                            }
                            if (echoCanceller != null) {
                                SpriteAudio.lastReferenceDuplex = null;
                                echoCanceller.enabled = false;
                            }
                        }
                    }
                    return null;
                }
            // Runs one mic frame and one agent reference frame through the active synthetic
            // session. It returns the processed frame, the time taken and the canceller's
            // statistics.
            case 3:
                {
                    MethodCall request = this.request;
                    SpriteAudio spriteAudio = SpriteAudio.INSTANCE;
                    Handler mainHandler = MainBridge.mainHandler;
                    String sessionId = MainBridge.requireString(request, "sessionId");
                    byte[] pcm = (byte[]) request.argument("pcm");
                    if (pcm == null) {
                        Intrinsics.throwIllegalArgument("pcm required");
                        return null;
                    }
                    byte[] agentPcm = (byte[]) request.argument("agentPcm");
                    if (agentPcm == null) {
                        Intrinsics.throwIllegalArgument("agentPcm required");
                        return null;
                    }
                    Number sampleEnd = (Number) request.argument("sampleEndNs");
                    if (sampleEnd == null) {
                        Intrinsics.throwIllegalArgument("sampleEndNs required");
                        return null;
                    }
                    long sampleEndNs = sampleEnd.longValue();
                    synchronized (spriteAudio) {
                        if (SpriteAudio.micRunning) {
                            throw new IllegalArgumentException("Synthetic input requires the microphone to be stopped");
                        }
                        // Each stream must be exactly 640 bytes, which is 320 PCM16 samples at 2
                        // bytes each. The error message calls this one 20 ms frame.
                        if (pcm.length != 640 || agentPcm.length != 640) {
                            throw new IllegalArgumentException("Expected one 20 ms PCM16 frame per stream");
                        }
                        EchoCanceller echoCanceller = SpriteAudio.lastReferenceDuplex;
                        if (echoCanceller != null) {
                            // The session must have the same id and still be enabled. A session
                            // that was replaced or stopped falls through to the
                            // "duplex_unavailable" error below.
                            if (!echoCanceller.sessionId.equals(sessionId) || !echoCanceller.enabled) {
                                echoCanceller = null;
                            }
                            if (echoCanceller != null) {
                                long startNs = System.nanoTime();
                                short[] micSamples = SpriteAudio.decodePcm16Copy(pcm);
                                short[] agentSamples = SpriteAudio.decodePcm16Copy(agentPcm);
                                ArrayList arrayList = new ArrayList<>(agentSamples.length);
                                for (short sample : agentSamples) {
                                    // Turns 16-bit samples into floats in [-1, 1). For example,
                                    // -32768 becomes -1.0 and 16384 becomes 0.5.
                                    arrayList.add(Float.valueOf(sample / 32768.0F));
                                }
                                short[] processed = echoCanceller.processFrame(micSamples,
                                        CollectionsKt.toFloatArray(arrayList), sampleEndNs);
                                long elapsedNs = System.nanoTime() - startNs;
                                byte[] out = new byte[640];
                                int length = processed.length;
                                for (int i = 0; i < length; i++) {
                                    int offset = i * 2;
                                    short sample = processed[i];
                                    // Writes the processed samples back as little-endian PCM16,
                                    // low byte first. For example, 0x1234 is stored as 0x34 and
                                    // then 0x12.
                                    out[offset] = (byte) sample;
                                    out[offset + 1] = (byte) (sample >> 8);
                                }
                                // The elapsed nanoseconds divided by one million give
                                // milliseconds. For example, 1,250,000 ns gives 1.25.
                                Double processMs = elapsedNs / 1E06;
                                LinkedHashMap stats = echoCanceller.collectStats();
                                return MapsKt.mapOf(new Pair("pcm", out), new Pair("processMs", processMs),
                                        new Pair("stats", stats));
                            }
                        }
                        throw new CatalogException("duplex_unavailable", "Synthetic reference session is not active",
                                null);
                    }
                }
            // Pushes a mic frame and a reference frame into the running turn-taking session.
            // Unlike opcode 3, frames may be of any matching length, and the call returns null.
            case 4:
                {
                    MethodCall request = this.request;
                    SpriteAudio spriteAudio = SpriteAudio.INSTANCE;
                    byte[] pcm = (byte[]) request.argument("pcm");
                    if (pcm == null) {
                        Intrinsics.throwIllegalArgument("pcm is required");
                        return null;
                    }
                    byte[] agentPcm = (byte[]) request.argument("agentPcm");
                    if (agentPcm == null) {
                        Intrinsics.throwIllegalArgument("agentPcm is required");
                        return null;
                    }
                    Number sampleEnd = (Number) request.argument("sampleEndNs");
                    if (sampleEnd == null) {
                        Intrinsics.throwIllegalArgument("sampleEndNs is required");
                        return null;
                    }
                    long sampleEndNs = sampleEnd.longValue();
                    Boolean speakingArg = (Boolean) request.argument("speaking");
                    boolean speaking = speakingArg != null ? speakingArg.booleanValue() : false;
                    if (SpriteAudio.micRunning) {
                        Intrinsics.throwIllegalArgument("Synthetic duplex input requires the microphone to be stopped");
                        return null;
                    }
                    // Both buffers must have the same length and a whole number of 2-byte samples,
                    // with at most 10240 bytes, which is 5120 samples. For example, 641 bytes
                    // fails because the length is odd.
                    if (pcm.length != agentPcm.length || pcm.length % 2 != 0 || pcm.length > 10240) {
                        Intrinsics.throwIllegalArgument("Failed requirement.");
                        return null;
                    }
                    TurnTakingSession turnTakingSession = SpriteAudio.pendingPlayback;
                    if (turnTakingSession == null) {
                        // Without a running turn-taking session, this is reported as an error
                        // rather than thrown, and the frame is dropped.
                        ErrorReporter.report("duplex_unavailable", "Turn-taking is not running", null);
                        return null;
                    }
                    short[] micSamples = SpriteAudio.decodePcm16(pcm);
                    short[] agentSamples = SpriteAudio.decodePcm16(agentPcm);
                    ArrayList arrayList = new ArrayList<>(agentSamples.length);
                    int length = agentSamples.length;
                    for (int i = 0; i < length; i++) {
                        arrayList.add(Float.valueOf(agentSamples[i] / 32768.0F));
                    }
                    float[] reference = CollectionsKt.toFloatArray(arrayList);
                    // The speaking flag travels with the reference frame and is false when the
                    // caller leaves it out.
                    turnTakingSession.pushAudio(micSamples, new ReferenceFrame(reference, speaking), sampleEndNs);
                    return null;
                }
            // Cancels an image job by id. An unknown id that is not pending is ignored, and the
            // call returns null.
            case 5:
                {
                    MethodCall request = this.request;
                    SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
                    Handler mainHandler = MainBridge.mainHandler;
                    String jobId = MainBridge.requireString(request, "jobId");
                    ConcurrentHashMap imageJobs = SpriteRuntime2.imageJobs;
                    SpriteRuntime job = (SpriteRuntime) imageJobs.get(jobId);
                    if (job != null) {
                        job.cancel();
                    } else if (SpriteRuntime2.pendingJobIds.contains(jobId)) {
                        // Job not registered yet: remember the cancel and retry once.
                        SpriteRuntime2.cancelRequests.add(jobId);
                        // The job may register between the first lookup and the line above, in
                        // which case it could miss the cancel request. The second lookup cancels
                        // such a job directly.
                        SpriteRuntime registered = (SpriteRuntime) imageJobs.get(jobId);
                        if (registered != null) {
                            registered.cancel();
                        }
                    }
                    return null;
                }
            case 6:
                {
                    MethodCall request = this.request;
                    SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
                    // The thermal reading is refreshed only when the caller passes a real Boolean
                    // true.
                    return SpriteRuntime2.health().collectStats(Intrinsics.areEqual(request.argument("refreshThermal"), Boolean.TRUE));
                }
            case 7:
                return startDownload();
            case 8:
                {
                    // Cancels a running download. The flag is set first, and then the HTTP
                    // connection is closed to interrupt a blocked read. Failures while closing are
                    // ignored, and an unknown id does nothing.
                    MethodCall request = this.request;
                    SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
                    Handler mainHandler = MainBridge.mainHandler;
                    String downloadId = MainBridge.requireString(request, "downloadId");
                    ActiveConnection downloadTask = (ActiveConnection) ((ConcurrentHashMap) SpriteRuntime2.getModels().downloads).get(downloadId);
                    if (downloadTask != null) {
                        downloadTask.cancelled = true;
                        try {
                            HttpURLConnection connection = downloadTask.connection;
                            if (connection != null) {
                                connection.disconnect();
                            }
                        } catch (Exception e) {}
                    }
                    return null;
                }
            case 9:
                return fileSha256();
            case 10:
                return startEngine();
            case 11:
                {
                    MethodCall request = this.request;
                    SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
                    Handler mainHandler = MainBridge.mainHandler;
                    // Unloads the engine and records "requested" as the reason.
                    SpriteRuntime2.unloadEngine(MainBridge.requireString(request, "engineId"), "requested");
                    return null;
                }
            case 12:
                return engineStatus();
            // A shorter status than opcode 12. It does not refresh the engine or read /proc, and
            // only checks whether the process has exited.
            case 13:
                {
                    MethodCall request = this.request;
                    SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
                    Handler mainHandler = MainBridge.mainHandler;
                    String engineId = MainBridge.requireString(request, "engineId");
                    String cold = "cold";
                    LlamaServerProcess engine = SpriteRuntime2.engines.get(engineId);
                    Map payload;
                    if (engine != null) {
                        Process process = engine.process;
                        boolean running = false;
                        if (process != null) {
                            try {
                                // exitValue() throws IllegalThreadStateException while the process
                                // is still running. That exception is how "running" gets set.
                                process.exitValue();
                            } catch (IllegalThreadStateException e) {
                                running = true;
                            }
                        }
                        // The engine's own state is used when there is no process yet, or while
                        // the process runs. After the process exits, the state is "cold".
                        String state = process == null || running ? engine.status : cold;
                        int pid = engine.pid;
                        Integer pidValue = pid > 0 && running ? Integer.valueOf(pid) : null;
                        int port = engine.port;
                        Integer portValue = port <= 0 || !running ? null : Integer.valueOf(port);
                        payload = MapsKt.mapOf(
                                new Pair("engineId", engine.spec.engineId),
                                new Pair("state", state),
                                new Pair("pid", pidValue),
                                new Pair("port", portValue),
                                new Pair("startedAtMs", engine.startedAtMs));
                    } else {
                        String state = SpriteRuntime2.startingFutures.containsKey(engineId) ? "starting" : cold;
                        payload = MapsKt.mapOf(new Pair("engineId", engineId), new Pair("state", state));
                    }
                    return payload;
                }
            // Checks every image or video job argument, fills in defaults, and passes an SdSpec to
            // runImageJob, whose result is returned. A bad value ends the call with an
            // IllegalArgumentException before anything starts.
            default:
                {
                    MethodCall request = this.request;
                    SpriteRuntime2 spriteRuntime2 = SpriteRuntime2.instance;
                    Regex jobIdPattern = SdSpec.JOB_ID_PATTERN;
                    Handler mainHandler = MainBridge.mainHandler;
                    Map mapAsMap = MainBridge.asMap(request);
                    String emptyNegative = "";
                    Object obj = mapAsMap.get("jobId");
                    String jobId = obj instanceof String ? (String) obj : null;
                    if (jobId == null) {
                        jobId = "";
                    }
                    if (!jobIdPattern.matches(jobId)) {
                        Intrinsics.throwIllegalArgument("jobId must be 1-64 characters of [A-Za-z0-9_-]");
                        return null;
                    }
                    Object obj2 = mapAsMap.get("profile");
                    String profile = obj2 instanceof String ? (String) obj2 : null;
                    // A blank profile counts as missing and becomes "fast". Any other name must be
                    // one of SdSpec.PROFILES.
                    if (profile != null && StringsKt.isBlank(profile)) {
                        profile = null;
                    }
                    if (profile == null) {
                        profile = "fast";
                    }
                    if (!SdSpec.PROFILES.contains(profile)) {
                        Intrinsics.throwIllegalArgument("unknown profile ".concat(profile));
                        return null;
                    }
                    Object obj3 = mapAsMap.get("prompt");
                    String promptArg = obj3 instanceof String ? (String) obj3 : null;
                    // The prompt is trimmed before its length is checked, so a prompt of only
                    // spaces is rejected as empty. The limit is 2000 characters.
                    String prompt = StringsKt.trim((CharSequence) (promptArg == null ? "" : promptArg)).toString();
                    if (prompt.length() <= 0 || prompt.length() > 2000) {
                        Intrinsics.throwIllegalArgument("prompt must be 1-2000 characters");
                        return null;
                    }
                    boolean isVideo = profile.equals("video");
                    Object obj4 = mapAsMap.get("width");
                    Number widthArg = obj4 instanceof Number ? (Number) obj4 : null;
                    int width;
                    // Without values, a video is 480 by 272 and an image is 512 by 512.
                    if (widthArg != null) {
                        width = widthArg.intValue();
                    } else if (isVideo) {
                        width = 480;
                    } else {
                        width = 512;
                    }
                    Object obj5 = mapAsMap.get("height");
                    Number heightArg = obj5 instanceof Number ? (Number) obj5 : null;
                    int height = 512;
                    if (heightArg != null) {
                        height = heightArg.intValue();
                    } else if (isVideo) {
                        height = 272;
                    }
                    if (isVideo) {
                        // Video sides must be 160 to 832 and multiples of 16. For example, 480
                        // passes, and 500 fails because 500 % 16 = 4.
                        if (160 > width || width >= 833 || width % 16 != 0) {
                            Intrinsics.throwIllegalArgument("video width must be 160-832 and a multiple of 16");
                            return null;
                        }
                        if (160 > height || height >= 833 || height % 16 != 0) {
                            Intrinsics.throwIllegalArgument("video height must be 160-832 and a multiple of 16");
                            return null;
                        }
                    } else {
                        // Image sides must be 256 to 1024 and multiples of 64. For example, 768
                        // passes, and 500 fails because 500 % 64 = 52.
                        if (256 > width || width >= 1025 || width % 64 != 0) {
                            Intrinsics.throwIllegalArgument("width must be 256-1024 and a multiple of 64");
                            return null;
                        }
                        if (256 > height || height >= 1025 || height % 64 != 0) {
                            Intrinsics.throwIllegalArgument("height must be 256-1024 and a multiple of 64");
                            return null;
                        }
                    }
                    Object obj6 = mapAsMap.get("frames");
                    Number framesArg = obj6 instanceof Number ? (Number) obj6 : null;
                    int frames;
                    if (framesArg != null) {
                        frames = framesArg.intValue();
                    } else if (isVideo) {
                        frames = 17;
                    } else {
                        frames = 1;
                    }
                    // Video frame counts must be 5 to 81 and of the form 4n+1. For example, 17 =
                    // 4·4+1 passes, and 20 fails because 19 % 4 = 3. Images skip this check.
                    if (isVideo && (5 > frames || frames >= 82 || (frames - 1) % 4 != 0)) {
                        Intrinsics.throwIllegalArgument("video frames must be 5-81 and 4n+1");
                        return null;
                    }
                    Object obj7 = mapAsMap.get("fps");
                    Number fpsArg = obj7 instanceof Number ? (Number) obj7 : null;
                    int fps = fpsArg != null ? fpsArg.intValue() : 16;
                    // fps defaults to 16 and must be 4 to 30. It is checked for every profile,
                    // including still images.
                    if (4 > fps || fps >= 31) {
                        Intrinsics.throwIllegalArgument("fps must be 4-30");
                        return null;
                    }
                    Object obj8 = mapAsMap.get("steps");
                    Number stepsArg = obj8 instanceof Number ? (Number) obj8 : null;
                    int steps;
                    if (stepsArg != null) {
                        steps = stepsArg.intValue();
                    } else if (!profile.equals("quality") && !profile.equals("edit") && !isVideo) {
                        steps = 2;
                    } else {
                        steps = 4;
                    }
                    if (1 > steps || steps >= 51) {
                        Intrinsics.throwIllegalArgument("steps must be 1-50");
                        return null;
                    }
                    Object obj9 = mapAsMap.get("cfg");
                    Number cfgArg = obj9 instanceof Number ? (Number) obj9 : null;
                    double cfg = cfgArg != null ? cfgArg.doubleValue() : 1.0;
                    // cfg must be 0 to 30 inclusive. A NaN fails both comparisons and is rejected.
                    if (!(0.0 <= cfg && cfg <= 30.0)) {
                        Intrinsics.throwIllegalArgument("cfg out of range");
                        return null;
                    }
                    Object obj10 = mapAsMap.get("seed");
                    Number seedArg = obj10 instanceof Number ? (Number) obj10 : null;
                    long seed;
                    if (seedArg != null) {
                        long requestedSeed = seedArg.longValue();
                        // A negative or missing seed is replaced by a random 64-bit seed. Zero is
                        // kept.
                        seed = requestedSeed >= 0L ? requestedSeed : Random.Default.nextLong();
                    } else {
                        seed = Random.Default.nextLong();
                    }
                    Object obj11 = mapAsMap.get("initImagePath");
                    String initImagePath = obj11 instanceof String ? (String) obj11 : null;
                    if (initImagePath == null || StringsKt.isBlank(initImagePath)) {
                        initImagePath = null;
                    }
                    // "img2img" and "edit" need a source image. A blank path counts as missing.
                    if ((profile.equals("img2img") || profile.equals("edit")) && initImagePath == null) {
                        Intrinsics.throwIllegalArgument(profile.concat(" needs initImagePath"));
                        return null;
                    }
                    Object obj12 = mapAsMap.get("strength");
                    Number strengthArg = obj12 instanceof Number ? (Number) obj12 : null;
                    Double strength = strengthArg != null ? Double.valueOf(strengthArg.doubleValue()) : null;
                    if (strength != null) {
                        double strengthValue = strength;
                        // Strength is optional, but when given it must be 0 to 1. A NaN fails both
                        // comparisons and is rejected.
                        if (!(0.0 <= strengthValue) || !(strengthValue <= 1.0)) {
                            Intrinsics.throwIllegalArgument("strength must be 0-1");
                            return null;
                        }
                    }
                    Object obj13 = mapAsMap.get("modelRelPath");
                    String modelRelPath = obj13 instanceof String ? (String) obj13 : null;
                    if (modelRelPath == null) {
                        modelRelPath = "";
                    }
                    Object obj14 = mapAsMap.get("negative");
                    String negative = obj14 instanceof String ? (String) obj14 : null;
                    // The negative prompt is cut to its first 1000 characters. Non-video jobs
                    // always get a frame count of 1, whatever value was passed.
                    return SpriteRuntime2.runImageJob(new SdSpec(jobId, profile, modelRelPath, prompt,
                            StringsKt.take(negative != null ? negative : emptyNegative, 1000), width, height,
                            steps, cfg, seed, initImagePath, strength, isVideo ? frames : 1, fps));
                }
        }
    }

    /**
     * Lets a checked exception pass through a method that does not declare it. The cast to T is
     * erased at run time, so the original Throwable is thrown unchanged. The method never returns,
     * and callers write "throw sneakyThrow(e)" so that the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
