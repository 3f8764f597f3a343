package spec;

import app.runtime.Attempt;
import app.runtime.Backend;
import app.runtime.LlmSpec;
import app.runtime.PowerMode;
import app.runtime.PreparedModelReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a startLlm request into an LlmSpec. Names are LlmSpec's field names; enums travel by their
 * wire names. A missing or mistyped value throws IllegalArgumentException, as do the combinations
 * LlmSpec itself rejects.
 */
public final class SpecParser {
    private SpecParser() {
    }

    public static LlmSpec parse(Map args) {
        String engineId = string(args, "engineId", true);
        if (!LlmSpec.modelIdPattern.matches(engineId)) {
            throw new IllegalArgumentException("invalid engineId");
        }
        Integer ctxSize = integer(args, "ctxSize");
        if (ctxSize == null || ctxSize <= 0) {
            throw new IllegalArgumentException("ctxSize must be positive");
        }
        Integer threads = integer(args, "threads");
        int threadCount = threads != null ? threads : Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors()));
        if (threadCount <= 0) {
            throw new IllegalArgumentException("threads must be positive");
        }
        Backend backend = Backend.AUTO;
        String backendName = string(args, "backend", false);
        if (backendName != null) {
            backend = null;
            for (Backend candidate : Backend.values()) {
                if (candidate.wireName.equals(backendName)) {
                    backend = candidate;
                }
            }
            if (backend == null) {
                throw new IllegalArgumentException("unknown backend " + backendName);
            }
        }
        PowerMode powerMode = null;
        String powerName = string(args, "npuPowerMode", false);
        if (powerName != null) {
            for (PowerMode candidate : PowerMode.values()) {
                if (candidate.value.equals(powerName)) {
                    powerMode = candidate;
                }
            }
            if (powerMode == null) {
                throw new IllegalArgumentException("unknown npuPowerMode " + powerName);
            }
        }
        Attempt diagnostic = null;
        String diagnosticName = string(args, "prefixDiagnostic", false);
        if (diagnosticName != null) {
            for (Attempt candidate : Attempt.values()) {
                if (candidate.wireName.equals(diagnosticName)) {
                    diagnostic = candidate;
                }
            }
            if (diagnostic == null) {
                throw new IllegalArgumentException("unknown prefixDiagnostic " + diagnosticName);
            }
        }
        ArrayList<Integer> splitWeights = null;
        Object weights = args.get("splitWeights");
        if (weights != null) {
            if (!(weights instanceof List)) {
                throw new IllegalArgumentException("splitWeights must be a list");
            }
            splitWeights = new ArrayList<>();
            for (Object weight : (List) weights) {
                if (!(weight instanceof Integer || weight instanceof Long)) {
                    throw new IllegalArgumentException("splitWeights must be integers");
                }
                splitWeights.add(((Number) weight).intValue());
            }
        }
        PreparedModelReference prepared = null;
        Object preparedArgs = args.get("preparedArtifact");
        if (preparedArgs != null) {
            if (!(preparedArgs instanceof Map)) {
                throw new IllegalArgumentException("preparedArtifact must be a map");
            }
            Map fields = (Map) preparedArgs;
            prepared = new PreparedModelReference(string(fields, "sourceId", true), string(fields, "artifactId", true),
                    string(fields, "codec", true), string(fields, "sourceSha256", true), string(fields, "outputSha256", true),
                    string(fields, "converterSha256", true), string(fields, "runtimeManifestSha256", true));
        }
        return new LlmSpec(engineId, string(args, "modelRelPath", true), string(args, "mmprojRelPath", false), ctxSize,
                threadCount, integer(args, "reasoningBudget"), bool(args, "embedding"), integer(args, "imageMaxTokens"),
                integer(args, "mtpDraftMax"), bool(args, "gpu"), backend, integer(args, "offloadLayers"),
                integer(args, "npuSessions"), splitWeights, powerMode, diagnostic, prepared,
                string(args, "diagnosticCheckId", false), integer(args, "prefillMicrobatch"), integer(args, "batchThreads"));
    }

    private static String string(Map args, String key, boolean required) {
        Object value = args.get(key);
        if (value == null && !required) {
            return null;
        }
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new IllegalArgumentException(key + " must be a non-empty string");
        }
        return (String) value;
    }

    private static Integer integer(Map args, String key) {
        Object value = args.get(key);
        if (value == null) {
            return null;
        }
        if (!(value instanceof Integer || value instanceof Long) || ((Number) value).longValue() != ((Number) value).intValue()) {
            throw new IllegalArgumentException(key + " must be an integer");
        }
        return ((Number) value).intValue();
    }

    private static boolean bool(Map args, String key) {
        Object value = args.get(key);
        if (value != null && !(value instanceof Boolean)) {
            throw new IllegalArgumentException(key + " must be a boolean");
        }
        return Boolean.TRUE.equals(value);
    }
}
