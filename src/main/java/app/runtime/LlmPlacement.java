/*
 * Describes where an LLM job runs: backend, thread count, offloaded layers, NPU session count,
 * optional split weights, NPU power mode, two GPU options and a CPU poll value. The constructor
 * throws IllegalArgumentException for any inconsistent combination, so every instance that exists
 * has already passed those rules. weightsPerSession derives the per-device weight list that
 * tensorSplit also returns. backendName reports "hybrid" whenever either GPU option is set, even
 * though those options require the NPU backend. equals, hashCode and toString cover the nine
 * constructor fields but not the kind and gdnOnGpu aliases.
 */
package app.runtime;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.List;

// Where an LLM job runs; every combination is validated on construction.
public final class LlmPlacement {
  public final Backend backend;
  public final int threads;
  public final int offloadLayers;
  
  public final int npuSessions;
  
  public final List splitWeights;
  
  public final PowerMode npuPowerMode;
  
  public final boolean gdnGpuFallback;
  public final boolean vulkanExpertSingle;
  public final int cpuPoll;
  
  public LlmPlacement(Backend backend, int threads, int offloadLayers, int npuSessions, List splitWeights, PowerMode npuPowerMode, boolean gdnGpuFallback, boolean vulkanExpertSingle, int cpuPoll) {
    // Null check on backend: a null backend throws NullPointerException here, before any check
    // below runs.
    backend.getClass();
    this.backend = backend;
    // kind is an alias of backend, and gdnOnGpu below is an alias of gdnGpuFallback; both exist
    // only for callers that read those names.
    this.kind = backend;
    this.threads = threads;
    this.offloadLayers = offloadLayers;
    this.npuSessions = npuSessions;
    this.splitWeights = splitWeights;
    this.npuPowerMode = npuPowerMode;
    this.gdnGpuFallback = gdnGpuFallback;
    this.gdnOnGpu = gdnGpuFallback;
    this.vulkanExpertSingle = vulkanExpertSingle;
    this.cpuPoll = cpuPoll;
    // The single Vulkan projection needs the NPU backend, 2 to 4 sessions, no split weights and no
    // GDN fallback. This also makes it exclusive with gdnGpuFallback.
    if (vulkanExpertSingle && (backend != Backend.NPU || 2 > npuSessions || npuSessions >= 5 || splitWeights != null || gdnGpuFallback)) throw new IllegalArgumentException("Single Vulkan projection requires an isolated NPU placement");
    // GDN fallback pins the layout to two NPU sessions, which weightsPerSession relies on when it
    // returns its fixed three-entry list.
    if (gdnGpuFallback && (backend != Backend.NPU || !(npuSessions == 2 && splitWeights == null))) throw new IllegalArgumentException("GDN GPU fallback requires exactly two NPU weight sessions");
    // A power mode must be present exactly when the backend is NPU or HYBRID. npuSessions must be
    // 1 to 4 and cpuPoll must be 0 to 100.
    if (((backend == Backend.NPU || backend == Backend.HYBRID) ? true : false) != (npuPowerMode == null ? false : true)) throw new IllegalArgumentException("Power mode requires an NPU placement"); if (!(1 <= npuSessions && npuSessions < 5)) throw new IllegalArgumentException("npuSessions out of range"); if (!(cpuPoll >= 0 && cpuPoll < 101)) throw new IllegalArgumentException("cpuPoll out of range");
    Backend backend2 = Backend.HYBRID;
    // Hybrid needs one weight (1..256) per NPU session plus the GPU; other backends take none.
    if (backend == backend2 ? (splitWeights != null && splitWeights.size() == npuSessions + 1) : splitWeights == null) {
           // Each weight must lie in 1..256, read through Number.intValue. For example, HYBRID
           // with npuSessions 2 needs three weights such as [100, 100, 56]; a 0 or 300 anywhere
           // throws.
           if (splitWeights != null && !splitWeights.isEmpty()) { for (Object obj : splitWeights) { int intValue = ((Number) obj).intValue(); if (1 > intValue || intValue >= 257) throw new IllegalArgumentException("splitWeights require hybrid and one weight per NPU session plus GPU"); }}
           return;
           }
  
    throw new IllegalArgumentException("splitWeights require hybrid and one weight per NPU session plus GPU");
  }
  
  // Comma-separated NPU session indexes.
  public final String sessionIndexes() {
    // Joins 0 until npuSessions with commas; a limit of -1 means no truncation. For example, 3
    // sessions give "0,1,2".
    return CollectionsKt.joinToString(RangesKt.until(0, npuSessions), ",", "", "", -1, "...", null);
  }
  
  /**
   * Gives one weight per NPU session and sometimes a trailing GPU entry. Single Vulkan with 3
   * sessions gives [1,1,1,0], where the trailing 0 leaves the GPU without weights. GDN fallback
   * always gives [1,1,0]. HYBRID returns its split weights. Any other case gives one 1 per session
   * with no GPU entry, so NPU with 2 sessions gives [1,1].
   */
  public final List weightsPerSession() {
    if (vulkanExpertSingle) { ArrayList list = new ArrayList(npuSessions); for (int i = 0; i < npuSessions; i++) list.add(1); return CollectionsKt.plus((java.util.Collection) list, (Object) 0); }
    if (gdnGpuFallback) return ArraysKt.asList(new Integer[]{1, 1, 0});
    List list2 = splitWeights;
    if (list2 != null) return list2;
    ArrayList arrayList = new ArrayList(npuSessions);
    for (int i = 0; i < npuSessions; i++) arrayList.add(1);
    return arrayList;
  }
  
  
  public final String backendName() {
    // Both GPU options run on an NPU backend but also involve the GPU, so they report as hybrid
    // instead of the backend's wire name.
    if (gdnGpuFallback || vulkanExpertSingle) return "hybrid";
    return backend.wireName;
  }
  
  public final boolean usesNpu() {
    Backend ex = Backend.NPU;
    // This is the same backend set for which the constructor requires a power mode, so a true
    // result implies npuPowerMode is non-null.
    return backend == ex || backend == Backend.HYBRID;
  }
  
  
  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof LlmPlacement)) return false;
    LlmPlacement llmPlacement = (LlmPlacement) obj;
    if (backend != llmPlacement.backend) return false;
    if (threads != llmPlacement.threads) return false;
    if (offloadLayers != llmPlacement.offloadLayers) return false;
    if (npuSessions != llmPlacement.npuSessions) return false;
    if (!Intrinsics.areEqual(splitWeights, llmPlacement.splitWeights)) return false;
    if (npuPowerMode != llmPlacement.npuPowerMode) return false;
    if (gdnGpuFallback != llmPlacement.gdnGpuFallback) return false;
    if (vulkanExpertSingle != llmPlacement.vulkanExpertSingle) return false;
    return cpuPoll == llmPlacement.cpuPoll;
  }
  
  @Override
  public final int hashCode() {
    // Uses the usual 31-multiplier chain over the same fields that equals compares; a null
    // splitWeights or power mode contributes 0.
    int m = (backend.hashCode() * 31 + threads) * 31;
    int m2 = (m + offloadLayers) * 31;
    int m3 = (m2 + npuSessions) * 31;
    List list = splitWeights;
    int hashCode = (m3 + (list == null ? 0 : list.hashCode())) * 31;
    PowerMode powerMode = npuPowerMode;
    int hashCode2 = (hashCode + (powerMode != null ? powerMode.hashCode() : 0)) * 31;
    int value2 = (Boolean.hashCode(gdnGpuFallback) + hashCode2) * 31;
    int value3 = (Boolean.hashCode(vulkanExpertSingle) + value2) * 31;
    return Integer.hashCode(cpuPoll) + value3;
  }
  
  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("LlmPlacement(backend=");
    sb.append(backend);
    sb.append(", threads=");
    sb.append(threads);
    sb.append(", offloadLayers=");
    sb.append(offloadLayers).append(", npuSessions=").append(npuSessions).append(", splitWeights=");
    return sb.append(splitWeights).append(", npuPowerMode=").append(npuPowerMode).append(", gdnGpuFallback=").append(gdnGpuFallback).append(", vulkanExpertSingle=").append(vulkanExpertSingle).append(", cpuPoll=").append(cpuPoll).append(")").toString();
  }

  /** Names SpriteMethodHandler's status call uses: backend, gdnGpuFallback, weightsPerSession. */
  public final Backend kind;
  public final boolean gdnOnGpu;

  /**
   * Alias of weightsPerSession for callers that use this name.
   */
  public final List tensorSplit() {
    return weightsPerSession();
  }
}
