/*
 * Carries four strings that describe a model scope and renders them as an ordered map, which also
 * reports a fixed version, the "upstream" mode and the launch environment. Equality and hashing
 * use only the four fields, with the mode treated as a constant, so scopes built from equal
 * strings behave as the same key.
 */
package app.runtime;

import java.util.Map;

public final class GdnScope {
    public final String identity;
    public final String architecture;
    public final String layoutFingerprint;
    public final String reason;

    /**
     * Nothing is checked here, but equals and hashCode call methods on identity and reason
     * directly, so those two must be non-null; architecture and layoutFingerprint may be null.
     */
    public GdnScope(String identity, String architecture, String layoutFingerprint, String reason) {
        this.identity = identity;
        this.architecture = architecture;
        this.layoutFingerprint = layoutFingerprint;
        this.reason = reason;
    }

    public final String getLayoutFingerprint() {
        return this.layoutFingerprint;
    }

    /**
     * mapOf keeps the given pair order, so keys come out from version to proof in this sequence;
     * environment is whatever ModelHashes.gdnSelectEnv returns for "upstream", and
     * environmentApplied is false in every map.
     */
    public final Map toMap() {
        return kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                new kotlin.Pair("version", "gdn-split-cpu-v4"),
                new kotlin.Pair("mode", "upstream"),
                new kotlin.Pair("reason", this.reason),
                new kotlin.Pair("architecture", this.architecture),
                new kotlin.Pair("layoutFingerprint", this.layoutFingerprint),
                new kotlin.Pair("identity", this.identity),
                new kotlin.Pair("environment", ModelHashes.gdnSelectEnv("upstream")),
                new kotlin.Pair("environmentApplied", Boolean.FALSE),
                new kotlin.Pair("proof", "launch_environment_only")
        });
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GdnScope)) {
            return false;
        }
        GdnScope gdnScope = (GdnScope) other;
        // identity and reason use plain equals, while areEqual lets two null architectures or two
        // null fingerprints count as equal.
        return this.identity.equals(gdnScope.identity)
                && kotlin.jvm.internal.Intrinsics.areEqual(this.architecture, gdnScope.architecture)
                && kotlin.jvm.internal.Intrinsics.areEqual(this.layoutFingerprint, gdnScope.layoutFingerprint)
                && this.reason.equals(gdnScope.reason);
    }

    @Override
    public final int hashCode() {
        // Each step multiplies the running value by 31 before adding the next field, and a null
        // field adds 0, which matches the null handling in equals.
        int hashCode = this.identity.hashCode() * 31;
        String architecture = this.architecture;
        int withArchitecture = (hashCode + (architecture == null ? 0 : architecture.hashCode())) * 31;
        String layoutFingerprint = this.layoutFingerprint;
        // The constant stands for the fixed mode field.
        return this.reason.hashCode() + ((1769520603 + (withArchitecture + (layoutFingerprint != null ? layoutFingerprint.hashCode() : 0)) * 31) * 31);
    }

    @Override
    public final String toString() {
        String identity = this.identity;
        String architecture = this.architecture;
        String layoutFingerprint = this.layoutFingerprint;
        String reason = this.reason;
        // The printed label is NpuGdnScope, and the mode is written as fixed text because no field
        // holds it.
        StringBuilder builder = new StringBuilder("NpuGdnScope(identity=").append(identity).append(", architecture=").append(architecture).append(", layoutFingerprint=");
        builder.append(layoutFingerprint);
        builder.append(", mode=upstream, reason=");
        builder.append(reason);
        builder.append(")");
        return builder.toString();
    }
}
