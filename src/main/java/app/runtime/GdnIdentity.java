package app.runtime;

import java.io.File;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * The identity of a model on the NPU runtime: the model digest, the runtime manifest digest and
 * the model's GDN layout, hashed together. A model without a GDN layout keeps the upstream path.
 */
public final class GdnIdentity {
    private GdnIdentity() {
    }

    public static String digestModel(File model, Function0 check) {
        return RuntimeIdentity.hasher.computeSha256(model, check);
    }

    public static String runtimeManifestDigest(File libraryDir, Function0 check) {
        return RuntimeIdentity.runtimeManifestDigest(libraryDir, check);
    }

    public static GdnScope build(File libraryDir, String modelDigest, String runtimeDigest, GgufBudgetEstimate estimate, Function0 check) {
        check.invoke();
        GdnLayout layout = estimate.gdnLayout;
        String layoutKey = layout != null ? layout.layoutKey() : null;
        String identity = ModelHashes.hashValues(CollectionsKt.listOf(new String[]{"gdn-split-cpu-v4", modelDigest, runtimeDigest,
                layoutKey != null ? layoutKey : "none"}));
        return new GdnScope(identity, estimate.getArchitecture(), layoutKey, layout != null ? "gdn_layout" : "no_gdn_layout");
    }
}
