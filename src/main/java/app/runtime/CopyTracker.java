package app.runtime;

import java.util.LinkedHashMap;
import java.util.Map;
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

    public CopyTracker(int kind) {
        this.kind = kind;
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
}
