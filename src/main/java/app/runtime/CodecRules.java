package app.runtime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The model server's command line, its configuration key, and the start and stop of its process.
 */
public final class CodecRules {
    private CodecRules() {
    }

    /**
     * The server's argv: llama-server flags for the model, projector, loopback port, key file,
     * prefix cache and the spec's and placement's settings. The last argument is the callers'
     * defaults mask and chooses nothing.
     */
    public static List<String> buildArgs(String bin, String model, String projector, LlmSpec spec, int port, String keyFile, String prefixCacheDir, LlmPlacement placement, boolean cpuRepack, boolean cpuMmap, int batchSize, int defaults) {
        ArrayList<String> args = new ArrayList<>();
        args.add(bin);
        add(args, "-m", model);
        if (projector != null) {
            add(args, "--mmproj", projector);
        }
        add(args, "--host", "127.0.0.1");
        add(args, "--port", String.valueOf(port));
        add(args, "--api-key-file", keyFile);
        if (prefixCacheDir != null) {
            add(args, "--slot-save-path", prefixCacheDir);
        }
        add(args, "-c", String.valueOf(spec.ctxSize));
        add(args, "-t", String.valueOf(placement.threads));
        if (spec.batchThreads != null) {
            add(args, "-tb", String.valueOf(spec.batchThreads));
        }
        if (batchSize > 0) {
            add(args, "-b", String.valueOf(batchSize));
        }
        if (spec.prefillMicrobatch != null) {
            add(args, "-ub", String.valueOf(spec.prefillMicrobatch));
        }
        if (spec.reasoningBudget != null) {
            add(args, "--reasoning-budget", String.valueOf(spec.reasoningBudget));
        }
        if (spec.embedding) {
            args.add("--embedding");
        }
        if (spec.imageMaxTokens != null) {
            add(args, "--image-max-tokens", String.valueOf(spec.imageMaxTokens));
        }
        if (spec.mtpDraftMax != null) {
            add(args, "--draft-max", String.valueOf(spec.mtpDraftMax));
        }
        if (placement.backend == Backend.CPU) {
            if (!cpuMmap) {
                args.add("--no-mmap");
            }
            if (!cpuRepack) {
                args.add("--no-repack");
            }
        } else {
            add(args, "-ngl", String.valueOf(placement.offloadLayers));
        }
        if (placement.backend == Backend.HYBRID || placement.gdnGpuFallback || placement.vulkanExpertSingle) {
            StringBuilder split = new StringBuilder();
            for (Object weight : placement.weightsPerSession()) {
                split.append(split.length() == 0 ? "" : ",").append(weight);
            }
            add(args, "--tensor-split", split.toString());
        }
        add(args, "--poll", String.valueOf(placement.cpuPoll));
        add(args, "-np", "1");
        return args;
    }

    private static void add(List<String> args, String flag, String value) {
        args.add(flag);
        args.add(value);
    }

    /** Lowercase hex SHA-256 of the launch configuration text and the diagnostic variant. */
    public static String cacheKey(String text, Attempt diagnostic) {
        return GgufConverter.sha256Hex((text + "\0diagnostic=" + (diagnostic != null ? diagnostic.kind : "none"))
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The pid of the started server. Waits up to 2 s for /proc to show the process with its own
     * command line (marker is part of argv), so that the pid names the server and not a launcher
     * that has not exec'd yet.
     */
    public static int awaitReady(Process process, String bin, String marker) throws InterruptedException {
        int pid = (int) process.pid();
        File cmdline = new File("/proc/" + pid + "/cmdline");
        long deadline = System.currentTimeMillis() + 2000L;
        while (process.isAlive() && System.currentTimeMillis() < deadline) {
            try {
                String text = new String(Files.readAllBytes(cmdline.toPath()), StandardCharsets.UTF_8).replace('\0', ' ');
                if (text.contains(marker + " ") || text.endsWith(marker)) {
                    break;
                }
            } catch (java.io.IOException error) {
                break;
            }
            Thread.sleep(20L);
        }
        return pid;
    }

    /** Asks the server to stop, then kills it when it has not exited after 3 s. */
    public static void kill(Process process, int pid) {
        process.destroy();
        try {
            if (!process.waitFor(3, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                process.waitFor(2, TimeUnit.SECONDS);
            }
        } catch (InterruptedException error) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
        }
    }

    /** The pid of a started image job, logged with its job id so a stuck run can be traced. */
    public static int attach(Process process, String bin, String jobId) {
        int pid = (int) process.pid();
        android.util.Log.i("SpriteRuntime", "sd job " + jobId + " started " + new File(bin).getName() + " pid=" + pid);
        return pid;
    }

    /** Ends a job that must not go on: SIGTERM, then a forced kill after waitMs. */
    public static void terminate(Process process, int pid, long waitMs) {
        process.destroy();
        try {
            if (!process.waitFor(waitMs, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException error) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
        }
    }

    /** Lets go of a job that ran past its time: it is killed so it frees the memory it holds. */
    public static void detach(Process process, int pid) {
        terminate(process, pid, 1000L);
    }
}
