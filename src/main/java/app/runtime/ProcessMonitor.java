/*
 * Watches a started process on behalf of the runtime object, in one of two roles picked by mode.
 * Mode 0 reads the process output as UTF-8 lines, skips blank ones, and hands each line to the
 * runtime's parsers and observers, updating flags such as NPU allocation, offloaded layer count
 * and allocation overrun, before appending it to the log tail and log file. Any other mode blocks
 * until the process exits, records the exit code, briefly lets the reader thread drain, tells a
 * system kill from a requested stop, updates status and error, and then calls cleanup and the exit
 * callback.
 */
package app.runtime;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Depending on the mode, reads the process output line by line or waits for the process to exit. */
public final class ProcessMonitor implements Runnable {
    /** 0 reads the process output; any other value waits for the process to exit. */
    public final int mode;
    public final LlamaServerProcess runtime;
    public final Process process;

    public ProcessMonitor(LlamaServerProcess runtime, Process process, int mode) {
        this.mode = mode;
        this.runtime = runtime;
        this.process = process;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    // The stream is read lazily and ends when the process closes its output; a
                    // read failure surfaces as an unchecked exception, which the catch below
                    // swallows, ending the loop silently.
                    for (String line : (Iterable<String>) reader.lines()::iterator) {
                        if (kotlin.text.StringsKt.isBlank(line)) continue;
                        // Failure details get every non-blank line; the optional observers that
                        // follow are null-checked because their fields may be unset.
                        runtime.failureDetails.record(line);
                        NpuPowerModeTracker tracker = runtime.powerModeTracker;
                        if (tracker != null) tracker.onLogLine(line);
                        GraphReuseFlags graphReuseFlags = runtime.prefixDiagnostic;
                        if (graphReuseFlags != null) {
                            // The variant check and the acknowledged write run as one step with
                            // respect to other code that synchronizes on the same flags object.
                            synchronized (graphReuseFlags) {
                                // Uses matches, not find, so the whole trimmed line must fit the
                                // pattern, and only lines of at most 256 characters are tried.
                                if (graphReuseFlags.variant == Attempt.GRAPH_REUSE_DISABLED
                                        && line.length() <= 256
                                        && GraphReuseFlags.GRAPH_REUSE_PATTERN.matches(kotlin.text.StringsKt.trim((CharSequence) line).toString())) {
                                    graphReuseFlags.acknowledged = true;
                                }
                            }
                        }
                        LogitsTelemetry logitsObserver = runtime.logitsObserver;
                        if (logitsObserver != null) logitsObserver.consume(line);
                        GdnPlacementParser gdnObserver = runtime.gdnObserver;
                        if (gdnObserver != null) gdnObserver.handleLine(line);
                        ErrorObserver vulkanProjection = runtime.vulkanProjection;
                        if (vulkanProjection != null) vulkanProjection.onError(line);
                        runtime.allocations.parse(line);
                        // ready acts as a one-shot latch: with a limit of 1000 and 1200 resident
                        // bytes, the warning is logged once, and later lines skip it.
                        if (!runtime.ready && runtime.allocations.residentBytes() > runtime.allocationLimitBytes) {
                            runtime.ready = true;
                            Log.w("SpriteRuntime", runtime.spec.engineId + " allocation above estimate residentBytes=" + runtime.allocations.residentBytes()
                                    + " limitBytes=" + runtime.allocationLimitBytes);
                        }
                        runtime.placementVerifier.parseLine(line);
                        runtime.prefillCache.accept(line);
                        // find matches anywhere in the line, for example "HTP0:12 model buffer
                        // size"; the flag is only ever set here, never cleared.
                        if (Pattern.compile("HTP[0-9]+:[0-9]+ model buffer size").matcher(line).find()) {
                            runtime.npuModelAllocated = true;
                        }
                        // For "offloaded 28/33 layers", group 1 is "28", so layersOffloaded
                        // becomes 28; digits too long for an int give null and leave the old
                        // value.
                        Matcher offloaded = Pattern.compile("offloaded ([0-9]+)/[0-9]+ layers").matcher(line);
                        if (offloaded.find()) {
                            Integer layers = kotlin.text.StringsKt.toIntOrNull(offloaded.group(1));
                            if (layers != null) runtime.layersOffloaded = layers;
                        }
                        if (kotlin.text.StringsKt.startsWith(line, "packed_tensor_cache:", false)) {
                            // Builds a new map whose latestCounters entry is replaced by the first
                            // 512 characters of the line.
                            runtime.observerMap = kotlin.collections.MapsKt.plus(
                                    (java.util.Map) runtime.observerMap,
                                    Collections.singletonMap("latestCounters", kotlin.text.StringsKt.take(line, 512)));
                        }
                        runtime.logTail.append(line);
                        runtime.logFile.write(line);
                    }
                } catch (Exception ignored) {
                } finally {
                    // Runs whether the stream ended normally or the read failed.
                    runtime.logFile.close();
                }
                return;
            }
            default: {
                // Stays -1 if the wait is interrupted.
                int exitCode = -1;
                try {
                    exitCode = process.waitFor();
                } catch (InterruptedException ignored) {
                }
                runtime.lastExitCode = exitCode;
                if (!runtime.stopRequested) {
                    // Give the output reader a moment to drain the remaining lines.
                    try {
                        Thread outputThread = runtime.logThread;
                        if (outputThread != null) {
                            outputThread.join(250L);
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
                // 137 (128 + SIGKILL) or 9 without a stop request means the system killed the process.
                boolean lowMemoryKill = !runtime.stopRequested && (exitCode == 137 || exitCode == 9);
                // An unavailable status is kept; any other status becomes cold.
                if (!runtime.status.equals("unavailable")) {
                    runtime.status = "cold";
                }
                if (!runtime.stopRequested) {
                    // Only unrequested exits set an error; for example, code 137 gives "exited
                    // with code 137 (killed by the system for memory)".
                    runtime.lastError = "exited with code " + exitCode + (
                            lowMemoryKill ? " (killed by the system for memory)" : "");
                }
                runtime.logTail.append("[sprite] exit code " + exitCode + (lowMemoryKill ? " (low-memory kill)" : ""));
                Log.i("SpriteRuntime", runtime.spec.engineId + " exited code=" + exitCode + " lmk=" + lowMemoryKill
                        + " stopRequested=" + runtime.stopRequested);
                // Cleanup runs before the callback receives the runtime, the exit code and the
                // low-memory flag.
                runtime.cleanup();
                runtime.hostOptions.invoke(runtime, exitCode, lowMemoryKill);
                return;
            }
        }
    }
}
