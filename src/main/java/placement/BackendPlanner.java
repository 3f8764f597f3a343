package placement;

import java.util.ArrayList;
import java.util.List;

import app.runtime.Attempt;
import app.runtime.Backend;
import app.runtime.CodecRules;
import app.runtime.LlmPlacement;
import app.runtime.LlmSpec;
import app.runtime.PowerMode;

/**
 * Which backends a start may try, in order, and how a model is placed on the chosen one.
 */
public final class BackendPlanner {
    private BackendPlanner() {
    }

    /**
     * An explicit backend (or a diagnostic, which runs on the NPU) is the only candidate and must
     * be available. Auto tries the NPU, then the GPU, and always ends with the CPU.
     */
    public static List candidateBackends(LlmSpec config, boolean openClServer, boolean npuServer, boolean npuConfigured, boolean projection) {
        ArrayList candidates = new ArrayList();
        Backend requested = config.prefixDiagnostic == Attempt.GDN_GPU_FALLBACK || projection ? Backend.NPU : config.backend;
        switch (requested) {
            case AUTO:
                if (npuServer) {
                    candidates.add(Backend.NPU);
                }
                if (openClServer) {
                    candidates.add(Backend.GPU);
                }
                candidates.add(Backend.CPU);
                return candidates;
            case GPU:
                if (!openClServer) {
                    throw new IllegalArgumentException("The GPU backend is not available for this model on this phone");
                }
                break;
            case NPU:
                if (!npuServer) {
                    throw new IllegalArgumentException("The NPU backend is not available for this model on this phone");
                }
                break;
            case HYBRID:
                if (!npuConfigured) {
                    throw new IllegalArgumentException("The hybrid backend is not available for this model on this phone");
                }
                break;
            default:
                break;
        }
        candidates.add(requested);
        return candidates;
    }

    /**
     * The spec's own settings win; otherwise the GPU offloads every layer, the NPU gets one
     * session per started GiB of model (up to 4) in the balanced power mode, and hybrid gives each
     * NPU session and the GPU an equal weight. The GDN fallback diagnostic uses two sessions; the
     * Vulkan projection at least two.
     */
    public static LlmPlacement placeFor(LlmSpec config, Backend backend, long modelBytes, Long kvBaseBytes, double relevantFraction,
            CodecRules codec, boolean gdnRuntime) {
        boolean npu = backend == Backend.NPU || backend == Backend.HYBRID;
        boolean gdnGpuFallback = backend == Backend.NPU && config.prefixDiagnostic == Attempt.GDN_GPU_FALLBACK;
        boolean vulkanExpertSingle = backend == Backend.NPU && config.prefixDiagnostic == Attempt.VULKAN_EXPERT_SINGLE;
        int sessions = 1;
        if (npu) {
            sessions = config.npuSessions != null ? config.npuSessions.intValue()
                    : (int) Math.max(1L, Math.min(4L, (modelBytes + (1L << 30) - 1) >> 30));
        }
        if (gdnGpuFallback) {
            sessions = 2;
        } else if (vulkanExpertSingle) {
            sessions = Math.max(2, sessions);
        }
        List splitWeights = null;
        if (backend == Backend.HYBRID) {
            if (config.splitWeights != null) {
                splitWeights = config.splitWeights;
            } else {
                splitWeights = new ArrayList();
                for (int i = 0; i <= sessions; i++) {
                    splitWeights.add(Integer.valueOf(1));
                }
            }
        }
        int offloadLayers = config.offloadLayers != null ? config.offloadLayers.intValue() : backend == Backend.GPU ? 999 : 0;
        PowerMode powerMode = npu ? (config.npuPowerMode != null ? config.npuPowerMode : PowerMode.BALANCED) : null;
        int cpuPoll = backend == Backend.CPU ? 50 : 0;
        return new LlmPlacement(backend == Backend.AUTO ? Backend.CPU : backend, config.threads, offloadLayers, sessions, splitWeights,
                powerMode, gdnGpuFallback, vulkanExpertSingle, cpuPoll);
    }
}
