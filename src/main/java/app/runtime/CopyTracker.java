package app.runtime;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Buffer allocations that a model server reports in its log, one entry per device and part, e.g.
 * "HTP0:1 KV buffer size = 64.00 MiB" is kept as HTP0:1:KV = 67108864 bytes.
 */
public final class CopyTracker {
    public static final Pattern BUFFER_LINE = Pattern.compile("([A-Za-z][A-Za-z0-9_]*(?::[0-9]+)?) (model|KV|compute) buffer size = +([0-9]+(?:\\.[0-9]+)?) MiB");
    public final int kind;
    private final LinkedHashMap<String, Long> buffers = new LinkedHashMap<>();
    /** Kind 1, the model copy queue: the copy task waiting or running. */
    public final Object activeTask;
    /** Kind 1: the queue that runs one copy at a time. Kind 3, the backend quarantine: the quarantined configuration ids, each with its engine id. */
    public final Object state;
    /** Kind 3: the last failure recorded for each configuration id. */
    private final LinkedHashMap<String, Map> failures = new LinkedHashMap<>();

    /** Kind 4, the derivative jobs: each DerivativeTask by its id, in registration order (at most 64). */
    public final LinkedHashMap tasks = new LinkedHashMap();
    /** Kind 4: the one unfinished task that may be waiting or running, or null. */
    public Object pending;
    /** MainActivity's name for tasks: the jobs a tracker holds (DerivativeTask for kind 4, CopyJob for kind 5). */
    public final LinkedHashMap jobs = tasks;

    public CopyTracker(int kind) {
        this.kind = kind;
        this.activeTask = kind == 1 ? new AtomicReference<DownloadTask>() : null;
        this.state = kind == 1 ? new executors.SerialQueue() : kind == 3 ? new LinkedHashMap<String, String>() : null;
    }

    /** Kind 1: a copy still waiting or running for this engine stops at its next chunk. */
    public void cancelFor(LlamaServerProcess engine) {
        DownloadTask task = (DownloadTask) ((AtomicReference) activeTask).get();
        if (task != null && task.request == engine) {
            task.cancelled = true;
        }
    }

    /** Kind 3: keeps the failure for the configuration, and quarantines it when asked. */
    public synchronized void recordFailure(String configurationId, String engineId, Map failure, boolean quarantine) {
        failures.put(configurationId, failure);
        engineFailures.put(engineId, failure);
        if (quarantine) {
            ((LinkedHashMap) state).put(configurationId, engineId);
        }
    }

    /** Kind 3: the last failure recorded for the configuration, or null. */
    public synchronized Map failureDetails(String configurationId) {
        return failures.get(configurationId);
    }

    /** A later line for the same device and part adds to it: some devices report in pieces. */
    public synchronized void parse(String line) {
        Matcher matcher = BUFFER_LINE.matcher(line);
        if (!matcher.find()) {
            return;
        }
        String key = matcher.group(1) + ":" + matcher.group(2);
        long bytes = (long) (Double.parseDouble(matcher.group(3)) * 1048576.0);
        buffers.merge(key, bytes, Long::sum);
    }

    public synchronized Map snapshot() {
        return MapsKt.mapOf(new Pair("buffers", new LinkedHashMap<>(buffers)));
    }

    public synchronized long allocatedBytes() {
        long total = 0;
        for (long bytes : buffers.values()) {
            total += bytes;
        }
        return total;
    }

    public synchronized long allocatedComputeBytes() {
        long total = 0;
        for (Map.Entry<String, Long> entry : buffers.entrySet()) {
            if (entry.getKey().endsWith(":compute")) {
                total += entry.getValue();
            }
        }
        return total;
    }

    /** Memory the process holds itself: mapped model buffers are file pages and are left out. */
    public synchronized long residentBytes() {
        long total = 0;
        for (Map.Entry<String, Long> entry : buffers.entrySet()) {
            if (!entry.getKey().contains("_Mapped")) {
                total += entry.getValue();
            }
        }
        return total;
    }

    /** Every NPU session holds model, KV and compute buffers, and the GPU holds its model share. */
    public synchronized boolean confirmsSessions(int sessions) {
        for (int session = 0; session < sessions; session++) {
            for (String part : new String[]{"model", "KV", "compute"}) {
                Long bytes = buffers.get("HTP0:" + session + ":" + part);
                if (bytes == null || bytes <= 0) {
                    return false;
                }
            }
        }
        Long gpu = buffers.get("OpenCL:model");
        return gpu != null && gpu > 0;
    }

    /** Kind 3: the last failure recorded for each engine id, whatever its configuration. */
    private final LinkedHashMap<String, Map> engineFailures = new LinkedHashMap<>();

    /** Kind 3: the last failure recorded for the engine, or null. */
    public synchronized Map snapshot(String engineId) {
        return engineFailures.get(engineId);
    }

    /** confirmsSessions and snapshot under the names SpriteMethodHandler's status call uses. */
    public boolean hybridVerified(int sessions) {
        return confirmsSessions(sessions);
    }

    public Map toMap() {
        return snapshot();
    }
}
