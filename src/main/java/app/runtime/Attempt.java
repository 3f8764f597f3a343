package app.runtime;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * A diagnostic launch variant. Each sets its own runtime environment and may only run on some
 * backends. kind names the variant in the prefix cache directory, wireName on the channel.
 */
public enum Attempt {
    GDN_HVX("gdn_hvx", true, new String[]{"GGML_HEXAGON_GDN_SELECT", "1"}),
    GDN_HVX_LOGITS("gdn_hvx_logits", true, new String[]{"GGML_HEXAGON_GDN_SELECT", "1", "SPRITE_LOGITS_NUMERIC", "1"}),
    GDN_HVX_NO_CACHE_FUSION("gdn_hvx_no_cache_fusion", true, new String[]{"GGML_HEXAGON_GDN_SELECT", "1", "GGML_HEXAGON_OPFUSION", "0"}),
    GDN_CPU("gdn_cpu", true, new String[]{"GGML_HEXAGON_GDN_SELECT", "0"}),
    GDN_GPU_FALLBACK("gdn_gpu_fallback", true, new String[]{"SPRITE_GDN_PLACEMENT", "1"}),
    PRODUCTION_LOGITS("production_logits", false, new String[]{"SPRITE_LOGITS_NUMERIC", "1"}),
    VULKAN_EXPERT_SINGLE("vulkan_expert_single", true, new String[]{}),
    GRAPH_REUSE_DISABLED("graph_reuse_disabled", false, new String[]{"LLAMA_GRAPH_REUSE_DISABLE", "1"});

    public final String kind;
    public final String wireName;
    public final String variantName;
    /** True when the variant only makes sense with the NPU runtime. */
    public final boolean needsNpu;
    private final String[] variables;

    Attempt(String kind, boolean needsNpu, String[] variables) {
        this.kind = kind;
        this.wireName = kind;
        this.variantName = kind;
        this.needsNpu = needsNpu;
        this.variables = variables;
    }

    /** The variables this variant sets in the server's environment. */
    public Map environment() {
        Pair[] pairs = new Pair[variables.length / 2];
        for (int index = 0; index < pairs.length; index++) {
            pairs[index] = new Pair(variables[2 * index], variables[2 * index + 1]);
        }
        return MapsKt.mapOf(pairs);
    }

    public void validate(Backend backend) {
        if (needsNpu && backend != Backend.NPU && backend != Backend.HYBRID) {
            throw new IllegalArgumentException(kind + " requires an NPU placement");
        }
        if (this == VULKAN_EXPERT_SINGLE && backend != Backend.NPU) {
            throw new IllegalArgumentException(kind + " requires an isolated NPU placement");
        }
    }
}
