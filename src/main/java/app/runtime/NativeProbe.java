package app.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

/**
 * Runs a native executable once to prove the device can use it. The Vulkan-expert probe asks the
 * NPU server to list its devices and needs a Vulkan one among them.
 */
public final class NativeProbe {
    public static final ProbeSpec DEFAULT = new ProbeSpec("libsprite_snap_exec.so", Arrays.asList("--list-devices"), 10000L, "Vulkan");

    private NativeProbe() {
    }

    /** Returns when the probe exits 0 within its time and printed the required line; throws otherwise. Each output line goes to log. */
    public static void check(File libDir, Function1 log, ProbeSpec spec) throws Exception {
        ArrayList<String> command = new ArrayList<>();
        command.add(new File(libDir, spec.executable).getPath());
        command.addAll(spec.arguments);
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("LD_LIBRARY_PATH", libDir.getPath());
        Process process = builder.start();
        // Kills the probe at its time limit, so a probe that never closes its output still ends the
        // read loop below.
        Thread watchdog = new Thread(() -> {
            try {
                if (!process.waitFor(spec.timeoutMs, TimeUnit.MILLISECONDS)) {
                    process.destroyForcibly();
                }
            } catch (InterruptedException ignored) {
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        boolean found = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                log.invoke(line);
                if (line.contains(spec.requiredOutput)) {
                    found = true;
                }
            }
        }
        if (!process.waitFor(spec.timeoutMs, TimeUnit.MILLISECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException("probe timed out");
        }
        if (process.exitValue() != 0 || !found) {
            throw new IllegalStateException("probe failed with exit code " + process.exitValue());
        }
    }
}
