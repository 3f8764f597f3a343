/*
 * Records the GDN mode chosen for the NPU within a scope, along with the reason and the
 * configuration it applies to, and turns that decision into a status payload. equals and hashCode
 * are value-based over all four fields.
 */
package app.runtime;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;

public final class NpuGdnDecision {
  public final GdnScope scope;
  
  public final String mode;
  
  public final String reason;
  
  public final String configurationIdentity;
  
  /**
   * The scope, mode and reason must be non-null and throw NullPointerException otherwise, while
   * configurationIdentity may be null.
   */
  public NpuGdnDecision(GdnScope scope, String mode, String reason, String configurationIdentity) {
    scope.getClass();
    mode.getClass();
    reason.getClass();
    this.scope = scope;
    this.mode = mode;
    this.reason = reason;
    this.configurationIdentity = configurationIdentity;
  }
  
  /**
   * Merges the scope's map with six decision entries; on a duplicate key, the decision entry wins.
   * The environment values come from ModelHashes.gdnSelectEnv(mode). proof is "not_applicable"
   * only when mode is "not_applicable" and "launch_environment_only" otherwise. The caller says
   * through environmentApplied whether that environment was actually used.
   */
  public final LinkedHashMap toPayload(boolean environmentApplied) {
    String str = mode;
    return (LinkedHashMap) MapsKt.plus(scope.toMap(), MapsKt.mapOf(new Pair("mode", str), new Pair("reason", reason), new Pair("configurationIdentity", configurationIdentity), new Pair("environment", ModelHashes.gdnSelectEnv(str)), new Pair("environmentApplied", Boolean.valueOf(environmentApplied)), new Pair("proof", !Intrinsics.areEqual(str, "not_applicable") ? "launch_environment_only" : "not_applicable")));
  }
  
  @Override
  public final boolean equals(Object obj) {
    if (this != obj) {
      if (!(obj instanceof NpuGdnDecision)) return false;
      NpuGdnDecision npuGdnDecision = (NpuGdnDecision) obj;
      if (!Intrinsics.areEqual(scope, npuGdnDecision.scope) || !Intrinsics.areEqual(mode, npuGdnDecision.mode) || !Intrinsics.areEqual(reason, npuGdnDecision.reason) || !Intrinsics.areEqual(configurationIdentity, npuGdnDecision.configurationIdentity)) return false;
    }
    return true;
  }
  
  @Override
  public final int hashCode() {
    // A null configurationIdentity contributes 0, which matches equals treating two nulls as
    // equal.
    int mixString = ((scope.hashCode() * 31 + mode.hashCode()) * 31 + reason.hashCode()) * 31;
    return (configurationIdentity == null ? 0 : configurationIdentity.hashCode()) + mixString;
  }
  
  @Override
  public final String toString() {
    return "NpuGdnDecision(scope=" + scope + ", mode=" + mode + ", reason=" + reason + ", configurationIdentity=" + configurationIdentity + ")";
  }
}
