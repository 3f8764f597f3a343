/*
 * Estimates the memory a GGUF model needs at a given context length, as the model file size plus
 * an f16 key/value cache. buildKvCacheInfo parses the header through GgufReader and reads
 * per-architecture integer metadata through getOptionalLong and getRequiredLong, where joinKey
 * builds each key from the family name and a suffix. From that metadata it counts the cached
 * layers, the KV heads and the head dimensions. For hybrid families, buildSsmConfig separately
 * derives a recurrent-state layout, using getBoundedLong so that bad values yield null instead of
 * an error. Validation failures, read failures and arithmetic overflow all become an error message
 * on the returned estimate instead of an exception.
 */
package app.runtime;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class KvCacheSizing {
    /**
     * Architectures where every non-MTP layer holds a KV cache; such a file must not declare
     * full_attention_interval.
     */
    public static final Set llamaFamilies;
    /**
     * Architectures that cache keys and values only on full-attention layers, and the only ones
     * buildSsmConfig gives a layout for.
     */
    public static final Set hybridFamilies;
    public static final Set metadataSuffixes;

    static {
        Set llama_family_strs = ArraysKt.toSet(new String[]{"llama", "qwen2", "qwen3", "qwen3moe", "qwen3vl"});
        llamaFamilies = llama_family_strs;
        Set hybrid_family_strs = ArraysKt.toSet(new String[]{"qwen35", "qwen35moe", "qwen3next"});
        hybridFamilies = hybrid_family_strs;
        Set metadata_keys = ArraysKt.toSet(new String[]{"block_count", "embedding_length", "nextn_predict_layers", "full_attention_interval", "attention.head_count", "attention.head_count_kv", "attention.key_length", "attention.value_length", "attention.recurrent_layers", "attention.sliding_window", "attention.sliding_window_pattern", "ssm.state_size", "ssm.group_count", "ssm.time_step_rank", "ssm.inner_size"});
        metadataSuffixes = metadata_keys;
    }

    /**
     * Returns an estimate that carries the file length and requested context. On success it adds
     * the padded context, layer counts and byte totals, and on failure an error message. Fields
     * copied from the header before a later check fails (architecture, header end, SSM layout,
     * tensor info) stay in the failed result.
     */
    public static GgufBudgetEstimate buildKvCacheInfo(File file, int requested_ctx, String selectedTensorName, int defaultsMask) {
        // Bit 0x10 of the mask marks the tensor name argument as omitted
        String selected_tensor = (defaultsMask & 0x10) != 0 ? null : selectedTensorName;
        String cache_type_k = "f16";
        String cache_type_v = "f16";
        // The starting estimate holds only the file size and requested context, so a failure
        // before parsing still returns those two.
        GgufBudgetEstimate info = new GgufBudgetEstimate(file.length(), requested_ctx, null, null, null, null, null, null, null, null, null, null, MapsKt.emptyMap(), null);
        try {
            if (requested_ctx <= 0) {
                throw new IllegalArgumentException("Context length must be positive");
            }
            if (!cache_type_k.equals("f16") || !cache_type_v.equals("f16")) {
                throw new IllegalArgumentException("Unsupported KV cache types");
            }
            if (selected_tensor != null) {
                int length = selected_tensor.length();
                boolean in_range = false;
                // Names must be 1 to 256 characters long, so an empty string is rejected as well.
                if (1 <= length) {
                    if (length < 257) {
                        in_range = true;
                    }
                }
                if (!in_range) {
                    throw new IllegalArgumentException("Invalid selected tensor name");
                }
            }
            // Header parsing may throw IOException, which is turned into a message further down.
            GgufHeader ggufheader = new GgufReader(file, selected_tensor).parse();
            LinkedHashMap metadata = ggufheader.values;
            Object rawArchitecture = metadata.get("general.architecture");
            String parsedArchitecture = null;
            // A non-string architecture value is treated the same as a missing one.
            if (rawArchitecture instanceof String) {
                parsedArchitecture = (String) rawArchitecture;
            }
            String architecture = parsedArchitecture;
            if (architecture == null) {
                throw new IllegalArgumentException("Missing architecture");
            }
            String family = architecture;
            // Header details are recorded before the family check, so an unsupported family still
            // reports what was read.
            info = GgufBudgetEstimate.copyWith(info, family, null, null, null, null, null, null, ggufheader.end, null, buildSsmConfig(ggufheader, family), ggufheader.tensorTypes, ggufheader.selectedTensor, 1531);
            if (!llamaFamilies.contains(family)) {
                if (!hybridFamilies.contains(family)) {
                    throw new IllegalArgumentException("Unsupported cache layout: ".concat(family));
                }
            }
            // If any of these keys is present, either as a scalar or as an array, it describes a
            // per-layer layout this estimate does not model, so the file is rejected.
            Iterator<String> iterator = CollectionsKt.listOf(new String[]{"attention.recurrent_layers", "attention.sliding_window", "attention.sliding_window_pattern"}).iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!ggufheader.arrays.contains(joinKey(family, key)) && !metadata.containsKey(joinKey(family, key))) {
                    continue;
                }
                throw new IllegalArgumentException("Explicit " + key + " layout is unsupported");
            }
            // The block count must be positive (enforced by getRequiredLong) and at most 4096,
            // which keeps the later int casts of layer counts exact.
            long blockCount = getRequiredLong(ggufheader, family, "block_count", null);
            if (blockCount <= 4096) {
                Long opt = getOptionalLong(family, "nextn_predict_layers", ggufheader);
                // MTP layers default to 0 when absent and must leave at least one ordinary layer;
                // for example, 48 blocks with 1 MTP layer give size 47.
                long mtpLayers = opt != null ? opt.longValue() : 0L;
                if (0 <= mtpLayers) {
                    if (mtpLayers < blockCount) {
                        long size = blockCount - mtpLayers;
                        long cached = size;
                        // For hybrid families the interval is required, and integer division drops
                        // a partial group: 48 layers with interval 4 cache 12, and the other 36
                        // are recorded as non-cached. A llama-family file that declares an
                        // interval is rejected rather than sized as hybrid.
                        if (!hybridFamilies.contains(family)) {
                            Long interval = getOptionalLong(family, "full_attention_interval", ggufheader);
                            if (interval == null) {
                                cached = size;
                            } else {
                                throw new IllegalArgumentException("Unexpected hybrid layout");
                            }
                        } else {
                            // Hybrid models keep a KV cache only on every n-th (full attention) layer
                            cached = size / getRequiredLong(ggufheader, family, "full_attention_interval", null);
                        }
                        long headCount = getRequiredLong(ggufheader, family, "attention.head_count", null);
                        Object opt2 = getOptionalLong(family, "attention.head_count_kv", ggufheader);
                        // Without head_count_kv, every attention head keeps its own keys and
                        // values.
                        long kvHeadCount = opt2 != null ? ((Long) opt2).longValue() : headCount;
                        if (kvHeadCount <= 0) {
                            throw new IllegalArgumentException("Invalid ".concat(joinKey(family, "attention.head_count_kv")));
                        }
                        // KV heads must not exceed the head count and must divide it evenly; for
                        // example, 32 heads with 8 KV heads pass, while 32 with 12 fail.
                        if (kvHeadCount <= headCount) {
                            if (headCount % kvHeadCount == 0) {
                                // Passed as the fallback, which getRequiredLong invokes only when
                                // the length key is absent; the value it yields must still be
                                // positive. The value-length lookup below works the same way.
                                HeadDimensionRef keyref = new HeadDimensionRef(headCount, ggufheader, family, 0);
                                long keyLen = getRequiredLong(ggufheader, family, "attention.key_length", keyref);

                                HeadDimensionRef headref = new HeadDimensionRef(headCount, ggufheader, family, 1);
                                long valLen = getRequiredLong(ggufheader, family, "attention.value_length", headref);

                                // Context rounded up to a multiple of 256 tokens
                                long padded = Math.multiplyExact(((requested_ctx + 0x100L) - 1L) / 256L, 256L);
                                // Bytes = (key_length + value_length) × KV heads × 2 bytes per f16
                                // element × cached layers × padded context. For example, 128+128,
                                // 8 KV heads, 32 layers and 1000 tokens padded to 1024 give
                                // 134,217,728 bytes. Every exact operation throws
                                // ArithmeticException on overflow.
                                long total = Math.multiplyExact(Math.multiplyExact(Math.multiplyExact(Math.multiplyExact(Math.addExact(keyLen, valLen), kvHeadCount), 2L), cached), padded);
                                // The grand total adds the model file length to the cache bytes,
                                // again with an overflow check.
                                return GgufBudgetEstimate.copyWith(info, null, Long.valueOf(padded), Integer.valueOf((int) cached), Integer.valueOf((int) (size - cached)), Integer.valueOf((int) mtpLayers), Long.valueOf(total), Long.valueOf(Math.addExact(info.modelFileBytes, total)), null, null, null, null, null, 15879);
                            }
                            throw new IllegalArgumentException("Invalid KV head count");
                        }
                        throw new IllegalArgumentException("Invalid KV head count");
                    }
                    throw new IllegalArgumentException("Invalid MTP layer count");
                }
                throw new IllegalArgumentException("Invalid MTP layer count");
            }
            throw new IllegalArgumentException("Invalid layer count");
        } catch (IllegalArgumentException ex) {
            // Each message thrown above becomes the estimate's error; an exception without a
            // message gets a generic text.
            String msg = ex.getMessage();
            if (msg == null) {
                msg = "Unsupported GGUF metadata";
            }
            return GgufBudgetEstimate.copyWith(info, null, null, null, null, null, null, null, null, msg, null, null, null, 15359);
        } catch (IOException ex) {
            String msg = ex.getMessage();
            if (msg == null) {
                msg = "Unreadable GGUF header";
            }
            return GgufBudgetEstimate.copyWith(info, null, null, null, null, null, null, null, null, msg, null, null, null, 15359);
        } catch (ArithmeticException ex) {
            // Overflow from any exact add or multiply in the sizing is reported with a fixed
            // message.
            return GgufBudgetEstimate.copyWith(info, null, null, null, null, null, null, null, null, "GGUF allocation arithmetic overflow", null, null, null, 15359);
        }
    }

    /**
     * For example, qwen2 with block_count gives qwen2.block_count.
     */
    public static final String joinKey(String family, String key) {
        return family + "." + key;
    }

    /**
     * Returns null only when the key is absent. It throws if the key is listed in header.arrays or
     * holds anything other than a Long, so wrong types are never skipped silently.
     */
    public static final Long getOptionalLong(String family, String key, GgufHeader header) {
        String full_key = joinKey(family, key);
        Set arrays = header.arrays;
        LinkedHashMap values = header.values;
        if (!arrays.contains(full_key)) {
            Long sizing_unit = null;
            if (!values.containsKey(full_key)) {
                return null;
            }
            Object value = values.get(full_key);
            if (value instanceof Long) {
                sizing_unit = (Long) value;
            }
            if (sizing_unit != null) {
                return sizing_unit;
            }
            throw new IllegalArgumentException("Noninteger " + full_key);
        } else {
            throw new IllegalArgumentException("Array-valued " + full_key + " is unsupported");
        }
    }

    /**
     * The fallback is used only when the key is absent. A missing key with no fallback, or a
     * fallback that yields null, throws "Missing". Stored and fallback values alike must be
     * strictly positive.
     */
    public static final long getRequiredLong(GgufHeader header, String family, String key, Function0 fallback) {
        Long optional = getOptionalLong(family, key, header);
        if (optional == null) {
            Long fallback_val = null;
            if (fallback != null) {
                fallback_val = (Long) fallback.invoke();
            }
            if (fallback_val == null) {
                throw new IllegalArgumentException("Missing " + joinKey(family, key));
            }
            optional = fallback_val;
        }
        long value = optional.longValue();
        if (value > 0) {
            return value;
        }
        throw new IllegalArgumentException("Invalid ".concat(joinKey(family, key)));
    }

    /**
     * A lenient variant of getOptionalLong: instead of throwing, it returns null for array-valued,
     * absent or non-Long keys and for values outside 1 to 1,048,576.
     */
    public static final Long getBoundedLong(String family, String key, GgufHeader header) {
        String full_key = family + "." + key;
        if (!header.arrays.contains(full_key)) {
            Object value = header.values.get(full_key);
            Long sizing_unit = value instanceof Long ? (Long) value : null;
            if (sizing_unit != null) {
                long long_val = sizing_unit.longValue();
                if (1 <= long_val) {
                    if (long_val < 1048577) {
                        return sizing_unit;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a layout only for hybrid families whose four SSM fields all pass getBoundedLong and
     * are consistent with each other. The time-step rank must be divisible by the group count, and
     * state size times rank must equal the inner size; for example, 128, 16, 32, 4096. Any other
     * case gives null, never an exception. The bound keeps the product within a long and the int
     * casts exact.
     */
    public static GdnLayout buildSsmConfig(GgufHeader header, String str) {
        if (!hybridFamilies.contains(str)) {
            return null;
        }
        Long state_size_opt = getBoundedLong(str, "ssm.state_size", header);
        if (state_size_opt == null) {
            return null;
        }
        long state_size = state_size_opt.longValue();
        Long group_count_opt = getBoundedLong(str, "ssm.group_count", header);
        if (group_count_opt == null) {
            return null;
        }
        long group_count = group_count_opt.longValue();
        Long time_step_rank_opt = getBoundedLong(str, "ssm.time_step_rank", header);
        if (time_step_rank_opt == null) {
            return null;
        }
        long time_step_rank = time_step_rank_opt.longValue();
        Long inner_size_opt = getBoundedLong(str, "ssm.inner_size", header);
        if (inner_size_opt == null) {
            return null;
        }
        long inner_size = inner_size_opt.longValue();
        if ((time_step_rank % group_count == 0) && (state_size * time_step_rank == inner_size)) {
            return new GdnLayout(str, (int)state_size, (int)group_count, (int)time_step_rank, (int)inner_size);
        }
        return null;
    }
}
