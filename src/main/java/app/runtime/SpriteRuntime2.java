package app.runtime;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ellarix.familyai.sprite.SpriteCallService;
import com.ellarix.familyai.sprite.SpriteRuntimeService;

import java.io.File;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import app.sprite.ModelStore;
import app.vault.MultiFunction;
import app.vault.BiFunctionDispatcher;
import app.vault.TaskCallback;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import app.bridge.ResultHandler;
import app.errors.ErrorReporter;
import executors.SerialQueue;
import func.IndexedFunction;
import app.sprite.SpriteSupport;
import kotlin.jvm.internal.Intrinsics;
import dispatch.DispatchTask;
import placement.BackendPlanner;
import system.util.SystemHelper;
import kotlin.text.Charsets;
import kotlin.Pair;

/** Starts, stops, and unloads the local models on this phone. */
public final class SpriteRuntime2 {
  public static final SpriteRuntime2 INSTANCE = new SpriteRuntime2();
  /** The name SpriteMethodHandler and ModelFileResolver read INSTANCE under. */
  public static final SpriteRuntime2 instance = INSTANCE;

  private SpriteRuntime2() {}

  // --- engine registry ---
  public static final ConcurrentHashMap<String, LlamaServerProcess> engines = new ConcurrentHashMap<>();
  public static Context app; public static ModelStore models;
  public static ModelStore modelDerivatives;
  // Concurrent starts of the same engine join the first one here.
  public static final ConcurrentHashMap<String, CompletableFuture> startingFutures = new ConcurrentHashMap<>();
  public static final ConcurrentHashMap<String, StatusHolder> startingRecords = new ConcurrentHashMap<>();
  // Native image jobs, separate from LLM backends.
  public static final ConcurrentHashMap<String, SpriteRuntime> imageJobs = new ConcurrentHashMap<>();
  public static final ConcurrentHashMap<String, BackendHolder> imageJobSlots = new ConcurrentHashMap<>();
  public static final ConcurrentHashMap<String, Object> failedConfigs = new ConcurrentHashMap<>();
  // --- state lock / heavy slot ---
  public static final SpriteCheckController stateGate = new SpriteCheckController();
  public static final Semaphore heavySlot = new Semaphore(1);
  public static volatile String heavyJobHolder;
  public static final AtomicReference<Object> heavyOwner = new AtomicReference<>(null);
  // --- status / lifecycle tracking ---
  // Cancellations that arrive while a start is still loading.
  public static final ConcurrentHashMap<String, Boolean> cancelledStarts = new ConcurrentHashMap<>();
  public static volatile Object cachedOpenClProbe;
  public static volatile long lastStateChangeMs;
  public static volatile int thermalStatus;
  public static ThermalMonitor healthMonitor;
  public static boolean enabled;
  public static volatile Object lastImageJobResult;
  public static final ConcurrentHashMap.KeySetView<String, Boolean> pendingImageJobIds = ConcurrentHashMap.newKeySet();
  public static final ConcurrentHashMap.KeySetView<String, Boolean> cancelledImageJobIds = ConcurrentHashMap.newKeySet();
  /** pendingImageJobIds and cancelledImageJobIds under the names SpriteMethodHandler uses. */
  public static final ConcurrentHashMap.KeySetView<String, Boolean> pendingJobIds = pendingImageJobIds;
  public static final ConcurrentHashMap.KeySetView<String, Boolean> cancelRequests = cancelledImageJobIds;
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  public static final DelayedRecheck cleanupRunner = new DelayedRecheck(
      new SpriteTask(9), new BiFunctionDispatcher(10), new CallbackDispatcher(4), new CallbackDispatcher(6), new SpriteTask(11));
  // --- accelerator copy queue / backend quarantine ---
  public static final CopyTracker copyQueue = new CopyTracker(1);
  public static final CopyTracker backendQuarantine = new CopyTracker(3);
  /** The quarantine, read by engine id for the status call's nativeFailure. */
  public static final CopyTracker nativeFailures = backendQuarantine;

  public static String cachedNativeFingerprint;

  public static void releaseHeavySlot(final Object owner) {
    if (owner == null) return;
    for (Object current = heavyOwner.get(); current == owner; current = heavyOwner.get()) {
      if (heavyOwner.compareAndSet(owner, null)) {
        heavyJobHolder = null;
        heavySlot.release();
        return;
      }
    }
  }

  // --- unload idle engines when the system reports memory pressure ---
  public static void onMemoryPressure(final int level) {
    final long now = System.currentTimeMillis();
    final ArrayList<String> stopped = new ArrayList<>();
    for (final Object item : CollectionsKt.toList(engines.values())) {
      final LlamaServerProcess engine = (LlamaServerProcess) item;
      if (engine.spec.engineId.equals("device.fast")) continue;
      if (Intrinsics.areEqual(engine.pollSlotsBusy(), Boolean.TRUE)) continue;
      if (now - engine.lastBusyMs <= 60000L) continue;
      try {
        unloadEngine(engine.spec.engineId, level >= 0 ? "memory pressure (level " + level + ")" : "memory pressure (low free memory)");
        stopped.add(engine.spec.engineId);
      } catch (final CatalogException e) { Log.w("SpriteRuntime", "memory pressure unload of " + engine.spec.engineId + " pending: " + e.code); }
    }
    EventSink.instance.emit(MapsKt.mapOf(new Pair("type", "memory"), new Pair("level", level),
        new Pair("availMemMb", health().memoryInfo().availMem / 1048576), new Pair("stopped", stopped)));
  }

  // --- thermal protection / pause ---
  public static void publishThermalState(final String backend, final boolean beforeWork) {
    final ThermalProtectionSnapshot snapshot = health().thermalSnapshot(beforeWork);
    thermalStatus = snapshot.androidStatus != null ? snapshot.androidStatus : -1;
    if (!snapshot.isProcessorBlocked(backend)) return;
    ErrorReporter.report("thermal", "Model work is paused while the phone cools",
        MapsKt.mapOf(new Pair("thermalStatus", snapshot.androidStatus),
            new Pair("thermalProtection", snapshot.toPayload())));
  }

  // --- the quarantine rule for engine crashes ---
  public static LinkedHashMap reportEngineExit(final LlamaServerProcess engine, final int exitCode, final boolean directOrJniKill) {
    final boolean gdnClassExit = engine.settings.backend != Backend.CPU
        && engine.loadedAtMs > 0L
        && !engine.stopRequested
        && !directOrJniKill
        && ArraysKt.asList(new Integer[] {132, 134, 135, 136, 138, 139}).contains(exitCode);
    final LinkedHashMap failure = engine.stopRequested ? null : (LinkedHashMap) MapsKt.plus(engine.buildExitReport(exitCode, directOrJniKill), MapsKt.mapOf(
        new Pair("quarantined", gdnClassExit), new Pair("scope", "app_session"), new Pair("replayedRequest", Boolean.FALSE)));
    if (failure != null) backendQuarantine.recordFailure(engine.configurationId, engine.spec.engineId, failure, gdnClassExit);
    return failure;
  }

  // --- reap engines whose process has already exited ---
  public static void reapExitedEngines() {
    for (final LlamaServerProcess engine : engines.values()) {
      final boolean alive = engine.isProcessAlive();
      Integer dead = null;
      if (!alive) {
        final Integer lastExitCode = engine.lastExitCode;
        if (lastExitCode == null) {
          try {
            final Process process = engine.process;
            if (process != null) dead = process.exitValue();
          } catch (final IllegalThreadStateException ignored) {}
        } else {
          dead = lastExitCode;
        }
      }
      if (alive || dead == null) continue;
      final int code = dead;
      final boolean killed = !engine.stopRequested && (code == 137 || code == 9);
      reportEngineExit(engine, code, killed);
      releaseHeavySlot(engine.executionState);
    }
  }

  public static String nativeLibsFingerprint() {
    try {
      String fingerprint = cachedNativeFingerprint;
      if (fingerprint == null) {
        final String libraryDir = nativeLibDir();
        File[] entries = new File(nativeLibDir()).listFiles();
        if (entries == null) entries = new File[0];
        final ArrayList<File> libraries = new ArrayList<>();
        for (final File file : entries) {
          if (file.getName().endsWith(".so")) libraries.add(file);
        }
        final String base = String.join("", libraryDir, "|sprite-llm-v14-pinned-gdn-cpu-fallback|",
            CollectionsKt.joinToString(CollectionsKt.sortedWith(libraries, java.util.Comparator.comparing(File::getName)), "|", "", "", -1, "...", new CallbackDispatcher(5)));
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(base.getBytes(Charsets.UTF_8));
        fingerprint = ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02x", b));
        cachedNativeFingerprint = fingerprint;
      }
      return fingerprint;
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // --- background copy queue scheduling ---
  public static void scheduleModelCopy(final LlamaServerProcess engine, final File copy, final long reserve) {
    if (engine.spec.isDeviceEngine() && copy.length() >= 268435456L && reserve >= 268435456L) {
      final String engineId = engine.spec.engineId;
      final CopyTracker tracker = copyQueue;
      final ResultHandler completion = new ResultHandler(10, engineId, copy);
      final DownloadTask task = new DownloadTask(engine, copy, Math.max(0L, Math.min(reserve, copy.length())));
      // A newer copy request supersedes the pending one.
      final DownloadTask previous = (DownloadTask) ((AtomicReference) tracker.activeTask).getAndSet(task);
      if (previous != null) previous.cancelled = true;
      ((SerialQueue) tracker.state).submit(new DispatchTask(tracker, task, completion, 24));
    }
  }

  // --- start an engine, or join a start that is already running ---
  public static Map startOrJoin(
      final LlmSpec config, final int waitSeconds, final String requester, final boolean skipIfStarting,
      final Ticket ticket) {
    if (stateGate.isCurrent(ticket)) {
      final CompletableFuture future = new CompletableFuture<>();
      final String selectedBackend = config.prefixDiagnostic == Attempt.GDN_GPU_FALLBACK || config.prefixDiagnostic == Attempt.VULKAN_EXPERT_SINGLE
          ? "hybrid" : config.backend.wireName;
      final StatusHolder holder = new StatusHolder();
      holder.value = selectedBackend;
      CompletableFuture existing;
      synchronized (stateGate.lock) {
        existing = startingFutures.putIfAbsent(config.engineId, future);
        if (existing == null) startingRecords.put(config.engineId, holder);
      }
      if (existing != null) {
        if (skipIfStarting) return null;
        return awaitSharedStart(config, existing, ticket);
      }
      cleanupRunner.updateSchedule();
      cancelledStarts.remove(config.engineId);
      if (!skipIfStarting) failedConfigs.remove(config.engineId);
      try {
        final Map urls = startModel(config, waitSeconds, requester, ticket, holder);
        future.complete(urls); return urls;
      } catch (final Throwable t) {
        future.completeExceptionally(t); throw t;
      } finally {
        startingFutures.remove(config.engineId, future); startingRecords.remove(config.engineId, holder);
        cancelledStarts.remove(config.engineId); cleanupRunner.updateSchedule();
        final SpriteRuntimeService svc = SpriteRuntimeService.instance; if (svc != null) MainBridge.runOnMain(new ServiceTask(svc, 5));
      }
    }
    ErrorReporter.report("cancelled", "stopped before the model started", null);
    return null;
  }

  // --- stop-all: cancel waiters, cancel downloads, stop engine-by-engine ---
  public static void stopAll(final String reason) {
    if (!enabled) {
      EventSink.instance.emit(MapsKt.mapOf(
          new Pair("type", "stopped_all"), new Pair("reason", reason), new Pair("pending_engines", CollectionsKt.emptyList())));
      MainBridge.bridgeHost.stateTracker.publish();
      return;
    }
    synchronized (stateGate.lock) { ((AtomicLong) stateGate.generation).incrementAndGet(); }
    for (final Object item : CollectionsKt.toList(((ConcurrentHashMap) modelStore().activeDownloads).values())) {
      final ActiveConnection connection = (ActiveConnection) item;
      connection.cancelled = true;
      try {
        final HttpURLConnection http = connection.connection;
        if (http != null) http.disconnect();
      } catch (final Exception ignored) {}
    }
    for (final Object id : CollectionsKt.toList(startingFutures.keySet())) cancelledStarts.put((String) id, Boolean.TRUE);
    for (final Object item : CollectionsKt.toList(engines.keySet())) {
      final String id = (String) item;
      try { unloadEngine(id, reason); } catch (final CatalogException e) { Log.w("SpriteRuntime", "stop still pending for " + id + ": " + e.code); }
    }
    for (final Object job : CollectionsKt.toList(imageJobs.values())) ((SpriteRuntime) job).cancel();
    cancelledImageJobIds.addAll(pendingImageJobIds);
    final ArrayList<String> remaining = new ArrayList<>();
    for (final LlamaServerProcess engine : engines.values()) if (engine.isProcessAlive()) remaining.add(engine.spec.engineId);
    EventSink.instance.emit(MapsKt.mapOf(new Pair("type", !remaining.isEmpty() ? "stopping_all" : "stopped_all"),
        new Pair("reason", reason), new Pair("pending_engines", remaining)));
    MainBridge.bridgeHost.stateTracker.publish();
    if (remaining.isEmpty()) return;
    ErrorReporter.report("busy", "Still stopping: ".concat(CollectionsKt.joinToString(remaining, ", ", "", "", -1, "...", null)), null);
  }

  // --- unload idle big-tier engines; waits until the release is observed ---
  public static boolean unloadIdleEngines() {
    try {
      boolean released = false;
      for (final Object item : CollectionsKt.toList(engines.values())) {
        final LlamaServerProcess engine = (LlamaServerProcess) item;
        final LlmSpec config = engine.spec;
        if (!config.isBigEngine()) continue;
        if (!Intrinsics.areEqual(engine.pollSlotsBusy(), Boolean.FALSE)) continue;
        unloadEngine(config.engineId, "unloaded to make room");
        released = true;
      }
      if (released) {
        final long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline) {
          boolean idle = true;
          for (final LlamaServerProcess engine : engines.values()) if (engine.spec.isBigEngine() && engine.isProcessAlive()) { idle = false; break; }
          if (idle) break;
          Thread.sleep(100L);
        }
        Thread.sleep(300L);
      }
      return released;
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // --- generation fence + stop ---
  public static void unloadEngine(final String engineId, final String requester) {
    synchronized (stateGate.lock) {
      final ConcurrentHashMap counts = (ConcurrentHashMap) stateGate.counts;
      final IndexedFunction counterFactory = new IndexedFunction(26);
      ((AtomicLong) counts.computeIfAbsent(engineId, new app.lambdas.FunctionAdapter(1, counterFactory))).incrementAndGet();
    }
    stopEngineById(engineId, requester);
  }

  // --- graceful stop; waits up to five seconds for the process to exit ---
  public static void stopEngine(final LlamaServerProcess engine, final String requester) {
    try {
      final String engineId = engine.spec.engineId;
      copyQueue.cancelFor(engine);
      synchronized (stateGate.lock) { engine.stopRequested = true; }
      engine.stopWithReason(requester);
      final long deadline = System.currentTimeMillis() + 5000;
      while (engine.isProcessAlive() && System.currentTimeMillis() < deadline) Thread.sleep(50L);
      if (!engine.isProcessAlive()) {
        engines.remove(engineId, engine);
        if (!engine.isProcessAlive()) releaseHeavySlot(engine.executionState);
        persistPids();
        return;
      }
      ErrorReporter.report("busy", displayName(engineId).concat(" has not exited yet"), null);
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static void stopEngineById(final String engineId, final String requester) {
    final LlamaServerProcess engine = engines.get(engineId);
    if (engine == null) { if (startingFutures.containsKey(engineId)) cancelledStarts.put(engineId, Boolean.TRUE); return; }
    stopEngine(engine, requester);
  }

  // --- app-facing subtitle ---
  public static String describeStatus() {
    final int pending = MainBridge.bridgeHost.pendingCount();
    final String jobs = pending == 1 ? "Working on a task" : "Working on " + pending + " tasks";
    if (!enabled) {
      if (pending > 0) return jobs;
    } else {
      final ArrayList<String> parts = new ArrayList<>();
      if (pending > 0) parts.add(jobs);
      for (final LlamaServerProcess engine : engines.values()) {
        if (!engine.isProcessAlive()) continue;
        parts.add(displayName(engine.spec.engineId) + " " + engine.status);
      }
      for (final String id : startingFutures.keySet()) {
        final LlamaServerProcess engine = engines.get(id);
        if (engine != null && engine.isProcessAlive()) continue;
        parts.add(displayName(id).concat(" loading"));
      }
      if (!imageJobs.isEmpty()) parts.add("drawing an image");
      if (((ConcurrentHashMap) modelStore().activeDownloads).size() > 0) parts.add("downloading a model");
      if (!parts.isEmpty()) return CollectionsKt.joinToString(parts, " \u00b7 ", "", "", -1, "...", null);
    }
    return "Models idle";
  }

  public static void ensureForeground() {
    final Context context = app;
    if (context == null) { Intrinsics.throwUninitializedPropertyAccessException("app"); throw null; }
    RuntimeHelpers.startRuntimeService(context);
    cleanupRunner.updateSchedule();
  }

  /** A model download keeps the runtime service (and so the process) up until it ends. */
  public static void onDownloadStarted() {
    ensureForeground();
  }

  // --- heavy slot / memory budget ---
  public static Object acquireHeavySlot(final String jobId) {
    if (!heavySlot.tryAcquire()) {
      final String current = heavyJobHolder;
      final String holder = current == null ? "another job" : current;
      throw new CatalogException("busy", "the heavy slot is in use by ".concat(holder), Collections.singletonMap("holder", heavyJobHolder));
    }
    final Object owner = new Object();
    heavyOwner.set(owner);
    heavyJobHolder = jobId;
    return owner;
  }

  public static void enforceMemoryBudget(final long needBytes, final String jobId) {
    try {
      final long deadline = System.currentTimeMillis() + 3000;
      long available = health().memoryInfo().availMem;
      while (available < needBytes && System.currentTimeMillis() < deadline) {
        Thread.sleep(200L);
        available = health().memoryInfo().availMem;
      }
      if (available >= needBytes) return;
      final long availableMb = available / 1048576;
      final long neededMb = needBytes / 1048576;
      ErrorReporter.report("insufficient_memory", "not enough free memory for " + jobId + ": " + availableMb + " MB free, " + neededMb + " MB needed", MapsKt.mapOf(
          new Pair("availMemMb", availableMb), new Pair("needMb", neededMb)));
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static void waitForMemoryBudgetQuiet(final long needBytes, final String jobId) {
    try {
      final long deadline = System.currentTimeMillis() + 3000;
      long available = health().memoryInfo().availMem;
      while (available < needBytes && System.currentTimeMillis() < deadline) { Thread.sleep(200L); available = health().memoryInfo().availMem; }
      if (available >= needBytes) return;
      final long availableMb = available / 1048576;
      final long neededMb = needBytes / 1048576;
      ErrorReporter.report("insufficient_memory", "not enough free memory for " + jobId + ": " + availableMb + " MB free, " + neededMb + " MB needed", MapsKt.mapOf(
          new Pair("availMemMb", availableMb), new Pair("needMb", neededMb)));
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static Map awaitSharedStart(final LlmSpec config, final CompletableFuture future, final Ticket ticket) {
    try {
      try {
        future.get(330L, TimeUnit.SECONDS);
      } catch (final ExecutionException e) {
        final Throwable cause = e.getCause();
        CatalogException failure = cause instanceof CatalogException ? (CatalogException) cause : null;
        if (failure == null) {
          final Throwable original = e.getCause();
          String message = original != null ? original.getMessage() : null;
          if (message == null) message = "start failed";
          failure = new CatalogException("start_failed", message, null);
        }
        throw failure;
      }
      final String engineId = config.engineId;
      final LlamaServerProcess started = engines.get(engineId);
      if (started != null) {
        if (started.spec.equals(config)) return reuseRunningEngine(ticket, started);
        stopEngineById(engineId, "restarting with a different model");
        final Map retry = startOrJoin(config, 0, null, false, ticket);
        if (retry != null) return retry;
        ErrorReporter.report("busy", engineId.concat(" is already starting"), null);
      } else ErrorReporter.report("cancelled", "model stopped after shared start", null);
      return null;
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // --- backend selection with per-configuration quarantine ---
  public static Pair selectBackend(
      final LlmSpec config, final File sourceModel, final long modelBytes, final Long kvBaseBytes, final GdnScope runtimeIdentity,
      final boolean acceleratorQualified, final boolean copyUnchanged, final File cpuModel, final double relevantTensorFraction,
      final boolean projection, final CodecRules selectedCodec) {
    reapExitedEngines();
    final String[] abis = Build.SUPPORTED_ABIS;
    final String abi = abis.length == 0 ? null : abis[0];
    final boolean openClDevice = Intrinsics.areEqual(abi, "arm64-v8a") && acceleratorQualified && config.isDeviceEngine()
        && config.mmprojRelPath == null && !config.embedding && config.imageMaxTokens == null;
    final boolean openClServer = openClDevice && copyUnchanged && new File(nativeLibDir(), "libllama_server_ocl_exec.so").isFile();
    final boolean npuServer = openClDevice && Build.VERSION.SDK_INT >= 34 && new File(nativeLibDir(), "libsprite_snap_exec.so").isFile() && new File("/vendor/lib64/libcdsprpc.so").isFile();
    final boolean npuConfigured = npuServer && OpenClLibraryCheck.hasValidOpenClLibrary(nativeLibDir()) && new File("/vendor/lib64/libOpenCL.so").isFile();
    final Iterable candidates;
    try {
      candidates = BackendPlanner.candidateBackends(config, openClServer, npuServer, npuConfigured, projection);
    } catch (final IllegalArgumentException invalid) {
      final String message = invalid.getMessage();
      throw new CatalogException("unsupported", message == null ? "backend unavailable" : message, null);
    }
    final ArrayList<Pair> ordered = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(candidates, 10));
    for (final Object item : candidates) {
      final Backend backend = (Backend) item;
      final File source = backend == Backend.CPU ? cpuModel : sourceModel;
      final long backendBytes = source == sourceModel ? modelBytes : source.length() + (modelBytes - sourceModel.length());
      final double backendFraction = source == cpuModel && source != sourceModel ? 0.0 : relevantTensorFraction;
      final boolean gdnRuntime = (runtimeIdentity != null ? runtimeIdentity.layoutFingerprint : null) != null;
      final String key = computeCacheKey(config, source, BackendPlanner.placeFor(config, backend, backendBytes, kvBaseBytes, backendFraction, selectedCodec, gdnRuntime), runtimeIdentity);
      ordered.add(new Pair(backend, key));
    }

    final CopyTracker quarantine = backendQuarantine;
    final boolean auto = config.backend == Backend.AUTO && config.prefixDiagnostic == null && config.preparedArtifact == null;
    final Backend selected;
    synchronized (quarantine) {
      if (auto) {
        // Auto skips quarantined candidates in order.
        Pair usable = null;
        for (final Pair pair : ordered) {
          if (!((LinkedHashMap) quarantine.state).containsKey(pair.getSecond())) { usable = pair; break; }
        }
        selected = usable != null ? (Backend) usable.getFirst() : null;
      } else {
        // An explicit choice only ever uses its first candidate.
        Pair first = (Pair) CollectionsKt.firstOrNull(ordered);
        if (first != null && ((LinkedHashMap) quarantine.state).containsKey(first.getSecond())) first = null;
        selected = first != null ? (Backend) first.getFirst() : null;
      }
    }
    if (selected != null) {
      final ArrayList<Pair> skipped = new ArrayList<>();
      for (final Pair pair : ordered) {
        if (pair.getFirst() == selected) break;
        skipped.add(pair);
      }
      final ArrayList<Map> failures = new ArrayList<>();
      for (final Pair pair : skipped) {
        final Map failure = backendQuarantine.failureDetails((String) pair.getSecond());
        if (failure != null) failures.add(failure);
      }
      final Map failure = failures.isEmpty() ? null : failures.get(failures.size() - 1);
      final Map selection = failure == null ? null : MapsKt.mapOf(
          new Pair("from", failure.get("backend")), new Pair("to", selected.wireName), new Pair("reason", failure.get("classification")),
          new Pair("configurationId", failure.get("configurationId")), new Pair("scope", "app_session"), new Pair("replayedRequest", Boolean.FALSE));
      if (selection != null) Log.w("SpriteRuntime", config.engineId + ": using " + selected.wireName + " after an earlier backend failure for this configuration");
      return new Pair(selected, selection);
    }
    final Map nativeFailure = Collections.singletonMap("nativeFailure", backendQuarantine.failureDetails((String) ((Pair) CollectionsKt.first(ordered)).getSecond()));
    ErrorReporter.report("backend_quarantined", "This backend failed for this model and configuration during this app session; choose Auto or another backend.",
        nativeFailure);
    return null;
  }

  public static String computeCacheKey(
      final LlmSpec config, final File sourceModel, final LlmPlacement placement, final GdnScope runtimeIdentity) {
    try {
      final String modelIdentity = fileSignature(sourceModel);
      final String runtime = nativeLibsFingerprint();
      final String projectorPath = config.mmprojRelPath;
      final String projector = projectorPath != null ? fileSignature(modelStore().resolveModelFile(projectorPath)) : null;
      final NpuGdnDecision npuGdn = buildPreparedArtifact(config, placement, runtimeIdentity);
      final String artifact = npuGdn != null ? npuGdn.configurationIdentity : null;
      final PowerMode powerMode = placement.npuPowerMode;
      final String segments = CollectionsKt.joinToString(CollectionsKt.listOf(
          modelIdentity, runtime, projector, config.ctxSize, config.embedding, config.reasoningBudget, config.mtpDraftMax,
          config.imageMaxTokens, placement.backend.wireName, placement.threads, placement.offloadLayers, placement.npuSessions,
          placement.splitWeights, powerMode != null ? powerMode.value : null,
          artifact), "|", "", "", -1, "...", null);
      final Integer prefillMicrobatch = config.prefillMicrobatch;
      final Integer batchThreads = config.batchThreads;
      final String prefillSegment = prefillMicrobatch == null && batchThreads == null
          ? "" : "|prefill=" + prefillMicrobatch + ":" + batchThreads;
      final PreparedModelReference prepared = config.preparedArtifact;
      final String raw = String.join("", segments, prefillSegment, prepared != null ? "|prepared=".concat(prepared.fingerprint()) : "");
      final String key = CodecRules.cacheKey(raw, config.prefixDiagnostic);
      final byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charsets.UTF_8));
      return ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02x", b));
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // --- unload idle engines once the app is closed and the work is done ---
  public static void maybeIdleUnload(final boolean forceClose) {
    if (!enabled || !MainBridge.bridgeHost.isAppClosed()) return;
    final ArrayList<LlamaServerProcess> unloadable = new ArrayList<>();
    for (final LlamaServerProcess engine : engines.values()) if (engine.isProcessAlive()) unloadable.add(engine);
    final long now = System.currentTimeMillis();
    boolean busy = !startingFutures.isEmpty() || !imageJobs.isEmpty() || !pendingImageJobIds.isEmpty();
    if (!busy) {
      for (final LlamaServerProcess engine : unloadable) {
        final String status = engine.status;
        final long idleSinceMs = engine.idleSinceMs;
        if (status.equals("busy") || status.equals("starting") || idleSinceMs != 0L && now - idleSinceMs < 600000L) { busy = true; break; }
      }
    }
    Long latestBusy = null;
    for (final LlamaServerProcess engine : unloadable) {
      if (latestBusy == null || latestBusy < engine.lastBusyMs) latestBusy = engine.lastBusyMs;
    }
    final long lastBusyMs = latestBusy != null ? latestBusy : 0L;
    if (!unloadable.isEmpty()) {
      final ActiveRunTracker host = MainBridge.bridgeHost;
      final boolean force = forceClose || isMemoryLow();
      final boolean unload;
      synchronized (host) {
        unload = host.shouldUnload(lastBusyMs, busy, force);
        if (unload) host.unloading = true;
      }
      if (unload) {
        final ArrayList<String> unloaded = new ArrayList<>();
        try {
          for (final LlamaServerProcess engine : unloadable) {
            try { unloadEngine(engine.spec.engineId, "Sprite was closed and the work is done"); unloaded.add(engine.spec.engineId); }
            catch (final CatalogException e) { Log.w("SpriteRuntime", "background unload of " + engine.spec.engineId + " pending: " + e.code); }
          }
        } finally {
          synchronized (host) { host.unloading = false; }
        }
        final int active = MainBridge.bridgeHost.pendingCount();
        Log.i("SpriteRuntime", "Sprite closed and idle: unloaded " + unloaded + " (active runs " + active + ")");
        EventSink.instance.emit(MapsKt.mapOf(
            new Pair("type", "engines_unloaded"), new Pair("reason", "background_idle"), new Pair("engines", unloaded)));
      }
    }
    if (!hasActiveWork()) MainBridge.runOnMain(new SpriteTask(12));
  }

  public static void checkThermalCancel(final StatusHolder statusTarget) {
    if (!statusTarget.ready) return;
    ErrorReporter.report("thermal", "Model work was stopped while the phone cooled", null);
  }

  public static Map startModel(
      final LlmSpec config, final int waitSeconds, final String requester, final Ticket ticket, final StatusHolder holder) {
    try {
      final ConcurrentHashMap<String, Boolean> cancelledStarts = SpriteRuntime2.cancelledStarts;
      final ConcurrentHashMap<String, LlamaServerProcess> engines = SpriteRuntime2.engines;
      final SpriteCheckController stateGate = SpriteRuntime2.stateGate;
      checkThermalCancel(holder);
      final String initialTemperatureBackend = config.prefixDiagnostic == Attempt.GDN_GPU_FALLBACK || config.prefixDiagnostic == Attempt.VULKAN_EXPERT_SINGLE
          ? "hybrid" : config.backend.wireName;
      publishThermalState(initialTemperatureBackend, true);
      final boolean projection = config.prefixDiagnostic == Attempt.VULKAN_EXPERT_SINGLE;
      if (projection) {
        try {
          VulkanProjectionSupport.prepare(config);
          VulkanProjectionSupport.start(new File(nativeLibDir()), new CancellableTask(ticket, config, holder, 3), VulkanProjectionSupport.defaults);
        } catch (final IllegalArgumentException invalid) {
          final String message = invalid.getMessage();
          throw new CatalogException("unsupported", message == null ? "Projection unavailable" : message);
        }
      }
      final File sourceModel = modelStore().resolveModelFile(config.modelRelPath);
      final PreparedModelReference preparedArtifact = config.preparedArtifact;
      final ExecutionLease preparedModel;
      if (preparedArtifact != null) {
        final ModelStore derivatives = modelDerivatives;
        if (derivatives == null) { Intrinsics.throwUninitializedPropertyAccessException("modelDerivatives"); throw null; }
        final String sourceKey = config.preparedSourceKey();
        if (sourceKey == null) {
          throw new IllegalArgumentException("Required value was null.");
        }
        preparedModel = derivatives.verifyPreparedCopy(preparedArtifact, sourceKey, sourceModel, config.backend, new CancellableTask(ticket, config, holder, 0));
      } else {
        preparedModel = null;
      }
      LlamaServerProcess engine = null;
      Map result;
      try {
        final File preparedFile = preparedModel != null ? preparedModel.getFile() : sourceModel;
        if (!preparedFile.isFile()) throw new CatalogException("model_missing", config.modelRelPath.concat(" is not on this phone"));
        final String projectorPath = config.mmprojRelPath;
        final File projector = projectorPath != null ? modelStore().resolveModelFile(projectorPath) : null;
        if (projector != null && !projector.isFile()) throw new CatalogException("model_missing", config.mmprojRelPath + " is not on this phone");
        final GgufBudgetEstimate runtimeIdentitySource = KvCacheSizing.buildKvCacheInfo(preparedFile, config.ctxSize, projection ? "blk.0.ffn_gate_exps.weight" : null, 12);
        final AcceleratorCopy qualifyingCopy = preparedModel == null && !runtimeIdentitySource.allTensorTypeIdsBelow100()
            ? FileLocking.runLocked(preparedFile, new CancellableTask(ticket, config, holder, 1), new TaskCallback(23, config)) : null;
        final File backendCopy = qualifyingCopy != null ? qualifyingCopy.getFile() : preparedFile;
        final long modelBytes = Math.max(preparedFile.length(), backendCopy.length()) + (projector != null ? projector.length() : 0L);
        final long kvBytes = runtimeIdentitySource.kvBytes != null ? runtimeIdentitySource.kvBytes : 0L;
        long needBytes;
        if (config.isBigEngine()) needBytes = (long) (modelBytes * 0.95) + 2000000000L + kvBytes;
        else needBytes = (long) (modelBytes * 1.3) + kvBytes + 1500000000L;
        if (projection) needBytes = VulkanProjectionSupport.adjustBudget(needBytes);
        Log.i("SpriteRuntime", config.getEngineId() + " admission ctx=" + config.ctxSize + " kvBytes=" + runtimeIdentitySource.kvBytes + " needBytes=" + needBytes
                + " layout=" + runtimeIdentitySource.getArchitecture() + " unknown=" + runtimeIdentitySource.getUnknownReason());
        if (!stateGate.isCurrent(ticket) || Intrinsics.areEqual(cancelledStarts.get(config.getEngineId()), Boolean.TRUE))
          throw new CatalogException("cancelled", "stopped before it loaded");
        // Engines that must be reloaded for this one are stopped only when none of them is working.
        final ArrayList<LlamaServerProcess> conflicting = new ArrayList<>();
        for (final LlamaServerProcess other : engines.values()) {
          if (other.isProcessAlive() && config.requiresReloadFrom(other.spec)) conflicting.add(other);
        }
        for (final LlamaServerProcess other : conflicting) {
          if (!Intrinsics.areEqual(other.pollSlotsBusy(), Boolean.FALSE)) {
            throw new CatalogException("busy", displayName(other.spec.getEngineId()) + " is working; stop or pause its task before switching");
          }
        }
        for (final LlamaServerProcess other : conflicting) {
          unloadEngine(other.spec.getEngineId(), "switching to " + displayName(config.getEngineId()));
        }
        if (config.isBigEngine()) waitForMemoryBudgetQuiet(needBytes, config.getEngineId());
        else try { enforceMemoryBudget(needBytes, config.getEngineId()); }
        catch (final CatalogException e) {
          if (!Intrinsics.areEqual(e.code, "insufficient_memory") || !unloadIdleEngines()) throw e;
          enforceMemoryBudget(needBytes, config.getEngineId());
        }
        reapExitedEngines();
        final Object executionState = config.isThinkerEngine() ? acquireHeavySlot(config.getEngineId()) : null;
        final LlmPlacement placement;
        final File selectedSource;
        final long osMappingBudgetBytes;
        final LlamaServerProcess starting;
        try {
          final String temperatureBackend = config.prefixDiagnostic == Attempt.GDN_GPU_FALLBACK || config.prefixDiagnostic == Attempt.VULKAN_EXPERT_SINGLE
              ? "hybrid" : config.backend.wireName;
          publishThermalState(temperatureBackend, true);
          if (!stateGate.isCurrent(ticket) || Intrinsics.areEqual(cancelledStarts.remove(config.getEngineId()), Boolean.TRUE))
            throw new CatalogException("cancelled", "stopped before it loaded");
          CodecRules codec = null;
          GdnScope runtimeIdentity = null;
          // The GDN identity is only needed when the NPU runtime can serve this engine.
          if (!ArraysKt.asList(new Backend[] {Backend.CPU, Backend.GPU}).contains(config.backend)
              && config.isDeviceEngine() && config.mmprojRelPath == null && !config.isAuxiliary()
              && new File(nativeLibDir(), "libsprite_snap_exec.so").isFile()) {
            final CancellableTask check = new CancellableTask(ticket, config, holder, 2);
            final File libraryDir = new File(nativeLibDir());
            final String modelDigest = qualifyingCopy != null ? qualifyingCopy.outputSha256 : GdnIdentity.digestModel(backendCopy, check);
            if (projection) {
              try {
                codec = VulkanProjectionSupport.modelFor(modelDigest, backendCopy.length(), runtimeIdentitySource.getSelectedTensor());
              } catch (final IllegalArgumentException invalid) {
                final String message = invalid.getMessage();
                throw new CatalogException("unsupported", message == null ? "Projection model unavailable" : message);
              }
            }
            runtimeIdentity = GdnIdentity.build(libraryDir, modelDigest, GdnIdentity.runtimeManifestDigest(libraryDir, check), runtimeIdentitySource, check);
          }
          final long modelBytesWithProjector = backendCopy.length() + (projector != null ? projector.length() : 0L);
          final boolean qualifiedQuantizedCodec = runtimeIdentitySource.allTensorTypeIdsBelow100() || qualifyingCopy != null && qualifyingCopy.isQualified();
          final boolean codecUnchanged = qualifyingCopy == null || qualifyingCopy.getUnchanged();
          final double backendRelevantFraction = qualifyingCopy == null ? runtimeIdentitySource.relevantTensorFraction() : 0.0;
          final Pair selectedBackend = selectBackend(
              config, backendCopy, modelBytesWithProjector, runtimeIdentitySource.kvBytes, runtimeIdentity, qualifiedQuantizedCodec, codecUnchanged,
              preparedFile, backendRelevantFraction, projection, codec);
          final Backend backend = (Backend) selectedBackend.component1();
          File source = backendCopy;
          if (backend == Backend.CPU) source = preparedFile;
          if (source != preparedFile) {
            Log.i("SpriteRuntime", config.getEngineId() + ": " + backend.wireName + " runs the exact " + (qualifyingCopy != null ? qualifyingCopy.getCodec() : null) + " copy " + source.getName());
          }
          final long selectedModelBytes = source.length() + (projector != null ? projector.length() : 0L);
          final double selectedBackendRelevantFraction = source == preparedFile ? runtimeIdentitySource.relevantTensorFraction() : 0.0;
          final String layoutFingerprint = runtimeIdentity != null ? runtimeIdentity.getLayoutFingerprint() : null;
          placement = BackendPlanner.placeFor(
              config, backend, selectedModelBytes, runtimeIdentitySource.kvBytes,
              selectedBackendRelevantFraction, codec, layoutFingerprint != null);
          holder.setValue(placement.backendName());
          checkThermalCancel(holder);
          publishThermalState(placement.backendName(), false);
          final long availableBeforeLoad = health().availableBytes();
          // One gigabyte stays free for the rest of the phone.
          final Long allocationLimit = needBytes > 0L && availableBeforeLoad >= needBytes && availableBeforeLoad > 1000000000L
              ? Long.valueOf(availableBeforeLoad - 1000000000L) : null;
          if (allocationLimit == null) {
            throw new CatalogException("insufficient_memory", "not enough free memory before loading " + config.getEngineId(), MapsKt.mapOf(
                new Pair("availMemMb", availableBeforeLoad / 1048576), new Pair("needMb", needBytes / 1048576),
                new Pair("allocationReserveBytes", 1000000000L)));
          }
          final long allocationLimitBytes = allocationLimit;
          Log.i("SpriteRuntime", config.getEngineId() + " allocation budget availableBytes=" + availableBeforeLoad + " admissionNeedBytes=" + needBytes
              + " allocationLimitBytes=" + allocationLimitBytes + " reserveBytes=1000000000");
          osMappingBudgetBytes = Math.min(source.length(), availableBeforeLoad - 1000000000L);
          selectedSource = source;
          final String nativeLibDir = nativeLibDir();
          final Context context = app;
          if (context == null) { Intrinsics.throwUninitializedPropertyAccessException("app"); throw null; }
          final File filesDir = context.getFilesDir(); final File cacheDir = context.getCacheDir();
          final Long kvBaseBytesFinal = runtimeIdentitySource.kvBytes;
          final long totalMemoryBytes = health().memoryInfo().totalMem;
          final int parallel = totalMemoryBytes >= 16106127360L ? 2048 : totalMemoryBytes >= 7516192768L ? 1024 : 512;
          File logsDir = context.getExternalFilesDir("logs"); if (logsDir == null) logsDir = new File(context.getFilesDir(), "logs"); logsDir.mkdirs();
          final NpuGdnDecision preparedGdnPolicy = buildPreparedArtifact(config, placement, runtimeIdentity);
          starting = new LlamaServerProcess(config, nativeLibDir, selectedSource, projector, filesDir, cacheDir,
              allocationLimitBytes, kvBaseBytesFinal, preparedGdnPolicy, parallel, logsDir, placement, new ProcessExitHandler());
          starting.setWarmupState(ticket);
          starting.setPreparedArtifact(preparedModel);
          engine = starting;
          starting.setRuntimeIdentity(nativeLibsFingerprint());
          starting.setConfigurationId(computeCacheKey(config, selectedSource, placement, runtimeIdentity));
          final String accelerationSha;
          if (selectedSource == preparedFile) {
            accelerationSha = preparedArtifact == null ? modelStore().getCachedSha256(config.modelRelPath) : preparedArtifact.getOutputSha256();
          } else {
            accelerationSha = qualifyingCopy != null ? qualifyingCopy.outputSha256 : null;
          }
          starting.setModelSha256(accelerationSha);
          starting.setIdentityExtras((Map) selectedBackend.component2());
          starting.setExecutionState(executionState);
          starting.setStatusListener(new BiFunctionDispatcher(11));
        } catch (final Throwable t) {
          releaseHeavySlot(executionState);
          throw t;
        }
        emitEngineStateSimple(config.getEngineId(), "starting");
        ensureForeground();
        final LlamaServerProcess previous = engines.put(config.getEngineId(), starting);
        if (previous != null && previous != starting && previous.isProcessAlive()) previous.stopWithReason("replaced");
        if (!stateGate.isCurrent(ticket) || Intrinsics.areEqual(cancelledStarts.remove(config.getEngineId()), Boolean.TRUE) || holder.isReady()) {
          starting.stopWithReason("stopped while starting");
        }
        Throwable loadFailure = null;
        try {
          if (qualifyingCopy != null && placement.backend != Backend.CPU && !((Boolean) ((UnchangedCheck) qualifyingCopy.getUnchangedCheck()).check())) {
            throw new CatalogException("model_changed", "accelerator copy changed before launch; try the model again");
          }
          scheduleModelCopy(starting, selectedSource, osMappingBudgetBytes);
          LlamaServerProcess.start(starting, 0, null);
          publishThermalState(placement.backendName(), true);
          checkThermalCancel(holder);
        } catch (final Throwable t) {
          loadFailure = t;
        }
        if (loadFailure == null) {
          if (!stateGate.isCurrent(ticket) || starting.stopRequested || !starting.isProcessAlive()) {
            if (starting.isProcessAlive()) stopEngine(starting, "stopped as model became ready");
            throw new CatalogException("cancelled", "stopped as model became ready");
          }
          result = (Map) stateGate.runIfActive(ticket, new app.vault.SpriteTask(holder, starting, config, 8));
        } else {
          copyQueue.cancelFor(starting);
          final boolean cancelledLoad = starting.stopRequested || !stateGate.isCurrent(ticket);
          Integer exitCode = starting.lastExitCode;
          if (exitCode == null) {
            try {
              final Process process = starting.process;
              if (process != null) exitCode = process.exitValue();
            } catch (final IllegalThreadStateException ignored) {}
          }
          if (starting.isProcessAlive()) stopEngine(starting, "model load failed");
          final boolean registryOwned = engines.remove(config.getEngineId(), starting) || engines.get(config.getEngineId()) == null;
          if (!starting.isProcessAlive()) releaseHeavySlot(starting.getExecutionState());
          // An Auto start that failed on an accelerator quarantines that configuration and tries the next backend.
          boolean tryNextBackend = false;
          if (starting.settings.backend != Backend.CPU) {
            final boolean auto = config.backend == Backend.AUTO && config.prefixDiagnostic == null && config.preparedArtifact == null;
            if (auto && registryOwned && !starting.isProcessAlive() && !cancelledLoad && loadFailure instanceof CatalogException) {
              final String code = ((CatalogException) loadFailure).code;
              tryNextBackend = !code.equals("cancelled") && !code.equals("thermal");
            }
          }
          if (tryNextBackend) {
            final CopyTracker quarantine = backendQuarantine;
            final String configurationId = starting.getConfigurationId();
            final String engineId = config.getEngineId();
            final LinkedHashMap exitReport = starting.buildExitReport(exitCode != null ? exitCode : -1, false);
            quarantine.recordFailure(configurationId, engineId, MapsKt.plus(exitReport, MapsKt.mapOf(
                new Pair("classification", "startup_failure"), new Pair("quarantined", Boolean.TRUE),
                new Pair("scope", "app_session"), new Pair("errorCode", ((CatalogException) loadFailure).code))), true);
            Log.w("SpriteRuntime", config.getEngineId() + ": " + starting.getBackendName() + " start failed for this configuration; trying the next backend");
            result = startModel(config, waitSeconds, requester, ticket, holder);
          } else {
            if (cancelledLoad) {
              if (registryOwned) emitEngineStateSimple(config.getEngineId(), "cold");
              throw new CatalogException("cancelled", "stopped while loading");
            }
            if (registryOwned) {
              final String message = loadFailure.getMessage();
              emitEngineState(config.getEngineId(), "unavailable",
                  MapsKt.mapOf(new Pair("error", message == null ? "start failed" : message)));
            }
            throw loadFailure;
          }
        }
      } catch (final Throwable problem) {
        if (engine == null) {
          if (preparedModel != null) preparedModel.close();
        } else {
          engine.closePreparedArtifact();
        }
        throw problem;
      }
      engine.closePreparedArtifact();
      return result;
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static void emitEngineState(final String engineId, final String state, final Map extra) {
    EventSink.instance.emit(MapsKt.plus(MapsKt.mapOf(new Pair("type", "state"), new Pair("engineId", engineId), new Pair("state", state)), extra));
  }

  public static void emitEngineStateSimple(final String engineId, final String state) { emitEngineState(engineId, state, MapsKt.emptyMap()); }

  public static String fileSignature(final File file) {
    try {
      return file.getCanonicalPath() + "|" + file.length() + "|" + file.lastModified();
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static void onThermalPause(final ThermalStops thermalStops) {
    for (final Object item : (List) thermalStops.engines) {
      final LlamaServerProcess engine = (LlamaServerProcess) item;
      try { stopEngine(engine, "paused for heat"); }
      catch (final CatalogException e) { Log.w("SpriteRuntime", "thermal stop pending for " + engine.spec.engineId + ": " + e.code); }
    }
    for (final Object job : (Iterable) thermalStops.callbacks) ((SpriteRuntime) job).cancel();
  }

  public static NpuGdnDecision buildPreparedArtifact(
      final LlmSpec config, final LlmPlacement placement, final GdnScope runtimeIdentity) {
    if (!placement.usesNpu()) return null;
    if (runtimeIdentity == null) { Intrinsics.throwIllegalArgument("NPU GDN identity is unavailable"); return null; }
    final String baseConfig = CollectionsKt.joinToString(CodecRules.buildArgs("<exe>", "<model>", config.mmprojRelPath != null ? "<projector>" : null, config, 0, "<key>", null, placement, false, false, 0, 3776), "\u0000", "", "", -1, "...", null);
    final PowerMode powerMode = placement.npuPowerMode;
    final String launchIdentity = String.join("", baseConfig, "\u0000npu-power=", powerMode != null ? powerMode.value : null);
    final Attempt diagnostic = config.prefixDiagnostic;
    final boolean expertGpuBackend = placement.backend == Backend.HYBRID;
    final int npuSessions = placement.npuSessions;
    final String gdnIdentity = ModelHashes.hashValues(CollectionsKt.listOf(new String[] {"gdn-split-cpu-v4", runtimeIdentity.identity, launchIdentity}));
    final Pair policy;
    if (CollectionsKt.contains(ArraysKt.asList(new Attempt[] {Attempt.GDN_HVX, Attempt.GDN_HVX_LOGITS, Attempt.GDN_HVX_NO_CACHE_FUSION}), diagnostic))
      policy = new Pair("hvx", "diagnostic_hvx");
    else if (diagnostic == Attempt.GDN_CPU)
      policy = new Pair("cpu_fallback", "diagnostic_cpu");
    else if (diagnostic == Attempt.GDN_GPU_FALLBACK)
      policy = new Pair("gpu_fallback", "diagnostic_gpu");
    else if (diagnostic != null && diagnostic != Attempt.PRODUCTION_LOGITS && diagnostic != Attempt.VULKAN_EXPERT_SINGLE)
      policy = new Pair("upstream", "diagnostic_upstream");
    else if (runtimeIdentity.layoutFingerprint != null && npuSessions > 1 && !expertGpuBackend)
      policy = new Pair("cpu_fallback", "multi_session_gdn_cpu");
    else
      policy = new Pair("upstream", runtimeIdentity.reason);
    final Object mode = policy.getFirst();
    if (diagnostic != null && diagnostic != Attempt.PRODUCTION_LOGITS || !Intrinsics.areEqual(mode, "cpu_fallback") || !expertGpuBackend) {
      final String reason = (String) policy.getSecond();
      final String artifact = ModelHashes.hashValues(CollectionsKt.listOf(new String[] {gdnIdentity, (String) mode, reason, diagnostic != null ? diagnostic.wireName : null}));
      return new NpuGdnDecision(runtimeIdentity, (String) mode, reason, artifact);
    }
    ErrorReporter.report("unsupported", "This GDN safety policy requires NPU-only placement; use Auto or NPU", null);
    return null;
  }

  // --- image jobs ---
  public static Map runImageJob(final SdSpec request) {
    try {
      publishThermalState("cpu", true);
      if (thermalStatus < 3 && (!request.isRefinementProfile() && !request.profile.equals("video") || thermalStatus < 2)) {
        final ModelSet resolved = SpriteSupport.resolveFiles(request);
        final List mainFile = CollectionsKt.listOf(resolved.main);
        for (final Object item : CollectionsKt.plus(resolved.companions.values(), mainFile)) {
          final String file = (String) item;
          if (!modelStore().resolveModelFile(file).isFile()) {
            ErrorReporter.report("model_missing", file.concat(" is not on this phone"), null);
            return null;
          }
        }
        final String initImagePath = request.initImagePath;
        if (initImagePath != null) {
          final File image = new File(initImagePath).getCanonicalFile();
          final Context context = app;
          if (context == null) { Intrinsics.throwUninitializedPropertyAccessException("app"); throw null; }
          final List roots = CollectionsKt.listOf(new String[] {context.getFilesDir().getCanonicalPath(), context.getCacheDir().getCanonicalPath(),
              modelStore().modelsDir().getParentFile().getCanonicalPath()});
          if (!image.isFile() || roots.isEmpty()) {
            ErrorReporter.report("model_missing", "the input image must be a file in Sprite's own storage", null);
            return null;
          }
          boolean insideOwnStorage = false;
          for (final Object root : roots) {
            if (StringsKt.startsWith(image.getPath(), (String) root + File.separator, false)) { insideOwnStorage = true; break; }
          }
          if (!insideOwnStorage) {
            ErrorReporter.report("model_missing", "the input image must be a file in Sprite's own storage", null);
            return null;
          }
        }
        long profileBytes = 6000000000L;
        switch (request.profile) {
          case "sketch":
            profileBytes = 1900000000L;
            break;
          case "edit":
            profileBytes = 6400000000L;
            break;
          case "video":
            break;
          case "quality":
            break;
          default:
            profileBytes = 2500000000L;
            break;
        }
        final long denoiserHeadroomBytes = profileBytes + (!request.isRefinementProfile() && !request.profile.equals("video") ? 1500000000L : 3000000000L);
        final Object freed;
        if (health().memoryInfo().availMem < denoiserHeadroomBytes && !SpriteCallService.inCall) {
          final ArrayList<String> unloaded = new ArrayList<>();
          freed = unloaded;
          for (final Object item : CollectionsKt.toList(engines.values())) {
            final LlamaServerProcess engine = (LlamaServerProcess) item;
            if (!engine.isProcessAlive() || !Intrinsics.areEqual(engine.pollSlotsBusy(), Boolean.FALSE)) continue;
            try { unloadEngine(engine.spec.engineId, "unloaded for an image job"); unloaded.add(engine.spec.engineId); }
            catch (final CatalogException e) { Log.w("SpriteRuntime", "image job could not unload " + engine.spec.engineId + ": " + e.code); }
          }
          if (!unloaded.isEmpty()) {
            Log.i("SpriteRuntime", "unloaded " + freed + " to make room for an image job");
            EventSink.instance.emit(MapsKt.mapOf(new Pair("type", "engines_unloaded"), new Pair("reason", "image"), new Pair("engines", freed)));
            final long deadline = System.currentTimeMillis() + 3000;
            while (health().memoryInfo().availMem < denoiserHeadroomBytes && System.currentTimeMillis() < deadline) Thread.sleep(200L);
          }
        } else freed = CollectionsKt.emptyList();
        final long available = health().memoryInfo().availMem;
        if (available < denoiserHeadroomBytes) {
          throw new CatalogException("insufficient_memory", "not enough free memory for the image job: " + available / 1048576 + " MB free, " + denoiserHeadroomBytes / 1048576 + " MB needed"
              + (SpriteCallService.inCall ? " (the brain stays loaded during a call)" : ""), null);
        }
        final BackendHolder slot = new BackendHolder();
        synchronized (stateGate.lock) {
          final String jobId = request.jobId;
          if (imageJobs.containsKey(jobId) || !pendingImageJobIds.add(jobId))
            throw new CatalogException("busy", "job " + jobId + " is already running", null);
          imageJobSlots.put(jobId, slot);
        }
        cleanupRunner.updateSchedule();
        final Object executionState;
        try {
          executionState = acquireHeavySlot("device.sd:" + request.jobId);
        } catch (final Throwable t) {
          pendingImageJobIds.remove(request.jobId);
          imageJobSlots.remove(request.jobId, slot);
          cancelledImageJobIds.remove(request.jobId);
          cleanupRunner.updateSchedule();
          throw t;
        }
        final SpriteRuntime job;
        final boolean willUseOpenCl;
        try {
          willUseOpenCl = request.isRefinementProfile() && Intrinsics.areEqual(probeOpenCl(false).get("available"), Boolean.TRUE);
          slot.config.value = willUseOpenCl ? "gpu" : "cpu";
          checkThermalCancel(slot.config);
          publishThermalState(willUseOpenCl ? "gpu" : "cpu", true);
          if (cancelledImageJobIds.remove(request.jobId)) throw new CatalogException("cancelled", "image job cancelled before it started", null);
          if (thermalStatus >= 3 || (request.isRefinementProfile() || request.profile.equals("video")) && thermalStatus >= 2)
            throw new CatalogException("thermal", "paused for heat: image jobs wait until the phone cools (thermal status " + thermalStatus + ")", null);
          final String nativeLibDir = nativeLibDir();
          final Context context = app;
          if (context == null) { Intrinsics.throwUninitializedPropertyAccessException("app"); throw null; }
          job = new SpriteRuntime(request, nativeLibDir, context.getFilesDir(), context.getCacheDir(), new CallbackDispatcher(3), willUseOpenCl);
          imageJobs.put(request.jobId, job);
          slot.backend = job;
          if (cancelledImageJobIds.remove(request.jobId) || slot.config.ready) job.cancel();
        } catch (final Throwable t) {
          pendingImageJobIds.remove(request.jobId);
          imageJobSlots.remove(request.jobId, slot);
          cancelledImageJobIds.remove(request.jobId);
          releaseHeavySlot(executionState);
          cleanupRunner.updateSchedule();
          throw t;
        }
        ensureForeground();
        final boolean openCl = willUseOpenCl;
        EventSink.instance.emit(MapsKt.mapOf(new Pair("type", "image"), new Pair("jobId", request.jobId), new Pair("state", "running"), new Pair("step", 0), new Pair("steps", request.steps), new Pair("openCl", openCl)));
        final Map result;
        try {
          try {
            final double seconds = job.generate(new MultiFunction(4, request));
            result = MapsKt.mapOf(new Pair("pngPath", job.outputFile().getAbsolutePath()), new Pair("seconds", seconds), new Pair("seed", request.seed),
                new Pair("profile", request.profile), new Pair("openCl", openCl), new Pair("bytes", job.outputFile().length()), new Pair("unloadedEngines", freed));
            lastImageJobResult = MapsKt.plus(result, MapsKt.mapOf(new Pair("jobId", request.jobId), new Pair("finishedAtMs", System.currentTimeMillis())));
            EventSink.instance.emit(MapsKt.mapOf(new Pair("type", "image"), new Pair("jobId", request.jobId), new Pair("state", "done"), new Pair("seconds", seconds)));
            Log.i("SpriteRuntime", "sd " + request.profile + " job " + request.jobId + " done in " + String.format("%.1f", seconds) + " s openCl=" + openCl);
          } catch (final CatalogException e) {
            lastImageJobResult = MapsKt.mapOf(new Pair("jobId", request.jobId), new Pair("error", e.getMessage()), new Pair("code", e.code));
            EventSink.instance.emit(MapsKt.mapOf(new Pair("type", "image"), new Pair("jobId", request.jobId), new Pair("state", Intrinsics.areEqual(e.code, "cancelled") ? "cancelled" : "failed"), new Pair("error", e.getMessage())));
            throw e;
          }
        } finally {
          imageJobs.remove(request.jobId, job); imageJobSlots.remove(request.jobId, slot); pendingImageJobIds.remove(request.jobId); cancelledImageJobIds.remove(request.jobId);
          releaseHeavySlot(executionState); cleanupRunner.updateSchedule(); final SpriteRuntimeService svc = SpriteRuntimeService.instance; if (svc != null) MainBridge.runOnMain(new ServiceTask(svc, 3));
        }
        return result;
      }
      ErrorReporter.report("thermal",
          "paused for heat: image jobs wait until the phone cools (thermal status " + thermalStatus + ")", null);
      return null;
    } catch (final Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static ThermalMonitor health() {
    // Made once per process from the app context (InitTask then registers its thermal listener).
    synchronized (INSTANCE) { if (healthMonitor == null && app != null) healthMonitor = new ThermalMonitor(app); }
    final ThermalMonitor monitor = healthMonitor;
    if (monitor == null) { Intrinsics.throwUninitializedPropertyAccessException("health"); throw null; }
    return monitor;
  }

  public static ModelStore modelStore() {
    final ModelStore store = models;
    if (store == null) { Intrinsics.throwUninitializedPropertyAccessException("models"); throw null; }
    return store;
  }

  /** modelStore() under the name its callers use. */
  public static ModelStore getModels() {
    return modelStore();
  }

  public static String nativeLibDir() {
    final Context context = app;
    if (context == null) { Intrinsics.throwUninitializedPropertyAccessException("app"); throw null; }
    return context.getApplicationInfo().nativeLibraryDir;
  }

  /** The runtime version the Flutter side recorded, or -1; VersionListener keeps it current. */
  public static volatile int version = -1;
  private static VersionStore versionStore;

  public static synchronized VersionStore versionStore() {
    if (versionStore == null) {
      final Context context = app;
      if (context == null) { Intrinsics.throwUninitializedPropertyAccessException("app"); throw null; }
      versionStore = new VersionStore(context);
    }
    return versionStore;
  }

  /** The native runtime's identity, set up with the runtime (MainActivity). */
  public static RuntimeIdentity identity;

  /** Run when the screen closes while runs go on: unloads engines that are idle by then, off the main thread. */
  public static final Runnable sweeper = () -> MainBridge.backgroundExecutor.execute(() -> maybeIdleUnload(false));

  /** The vault SpriteTask's name for modelStore. */
  public static ModelStore storage() {
    return modelStore();
  }

  /** A start that was paused for heat stops here (the vault SpriteTask's name for checkThermalCancel). */
  public static void checkRequest(final StatusHolder holder) {
    checkThermalCancel(holder);
  }

  /** An engine became ready: the runtime's state changed now. */
  public static void markReady() {
    lastStateChangeMs = System.currentTimeMillis();
  }

  /** The vault SpriteTask's name for emitEngineState. */
  public static void emit(final String engineId, final String state, final Map extra) {
    emitEngineState(engineId, state, extra);
  }

  /** What a caller needs to talk to a ready engine (the vault SpriteTask's name for describeEngine). */
  public static Map connect(final LlamaServerProcess engine) {
    return describeEngine(engine);
  }

  public static Map describeEngine(final LlamaServerProcess engine) {
    final String engineId = engine.spec.engineId;
    final ExecutionLease prepared = engine.preparedArtifact;
    return MapsKt.mapOf(new Pair("engineId", engineId), new Pair("port", engine.port), new Pair("apiKey", engine.authToken),
        new Pair("pid", engine.pid), new Pair("backend", engine.getBackendName()), new Pair("backendFallback", engine.identityExtras),
        new Pair("preparedArtifact", prepared != null ? prepared.describe() : null), new Pair("diagnosticCheckId", engine.spec.diagnosticCheckId));
  }

  public static boolean hasActiveWork() {
    final ActiveRunTracker host = MainBridge.bridgeHost;
    final boolean started = MainBridge.startedFlag.get();
    final boolean running;
    synchronized (host) {
      running = started && !host.activeRuns.isEmpty();
    }
    if (running) return true;
    if (enabled) {
      for (final LlamaServerProcess engine : engines.values()) if (engine.isProcessAlive()) return true;
      if (!startingFutures.isEmpty() || !imageJobs.isEmpty() || ((ConcurrentHashMap) modelStore().activeDownloads).size() > 0) return true;
    }
    return false;
  }

  public static String displayName(final String engineId) {
    return switch (engineId) {
      case "device.vlm"       -> "Eyes";
      case "device.thinker"   -> "Deep brain";
      case "device.big_light" -> "Big brain (light)";
      case "device.big"       -> "Big brain";
      case "device.fast"      -> "Quick brain";
      case "device.embed"     -> "Memory index";
      default -> engineId;
    };
  }

  public static boolean isMemoryLow() {
    final ActivityManager.MemoryInfo info = health().memoryInfo();
    return info.lowMemory || info.availMem < info.threshold + 1_000_000_000L;
  }

  public static void onTrimMemory(final int level) {
    if (!enabled) return;
    final boolean aggressive = level == 10 || level == 15 || level >= 40;
    MainBridge.backgroundExecutor.execute(new RefreshTask(level, aggressive));
  }

  /** Probes OpenCL support and caches the result unless a fresh probe is forced. */
  public static Map probeOpenCl(final boolean forceCheck) {
    final Object cached = cachedOpenClProbe;
    if (cached != null && !forceCheck) return (Map) cached;
    final String nativeLibDir = nativeLibDir();
    final Context context = app;
    if (context == null) { Intrinsics.throwUninitializedPropertyAccessException("app"); throw null; }
    final Map fresh = SystemHelper.probeOpenClDevices(context.getCacheDir(), nativeLibDir);
    cachedOpenClProbe = fresh;
    Log.i("SpriteRuntime", "OpenCL probe: available=" + fresh.get("available") + " device=" + fresh.get("device") + " exit=" + fresh.get("exitCode"));
    return fresh;
  }

  public static Map reuseRunningEngine(final Ticket ticket, final LlamaServerProcess engine) {
    publishThermalState(engine.settings.backendName(), false);
    return (Map) stateGate.runIfActive(ticket, new EngineFunction(engine, 9));
  }

  public static void persistPids() {
    try {
      final JSONObject obj = new JSONObject();
      for (final LlamaServerProcess engine : engines.values())
        if (engine.pid > 0 && engine.isProcessAlive()) obj.put(engine.spec.engineId, engine.pid);
      final Context context = app;
      if (context == null) { Intrinsics.throwUninitializedPropertyAccessException("app"); throw null; }
      final File file = new File(context.getFilesDir(), "sprite/pids.json");
      final File parent = file.getParentFile();
      if (parent != null) parent.mkdirs();
      FilesKt.writeText(file, obj.toString(), Charsets.UTF_8);
    } catch (final Exception ignored) {}
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
