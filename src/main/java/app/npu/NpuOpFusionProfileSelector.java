package app.npu;

import java.io.File;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

/**
 * Chooses the NPU operator fusion profile for a model. A profile is a file
 * "npu_opfusion.profile" in the runtime directory with one VARIABLE=value per line; without one,
 * fusion stays off and the environment is left as it is.
 */
public final class NpuOpFusionProfileSelector {
    public static final String PROFILE = "npu_opfusion.profile";

    private NpuOpFusionProfileSelector() {
    }

    public static Map load(Map<String, String> environment, String runtimeDir, File workDir, File modelFile, Function0 cancel) throws java.io.IOException {
        cancel.invoke();
        File profile = new File(runtimeDir, PROFILE);
        if (!profile.isFile()) {
            return MapsKt.mapOf(new Pair("enabled", Boolean.FALSE), new Pair("reason", "no_profile"));
        }
        int applied = 0;
        for (String line : java.nio.file.Files.readAllLines(profile.toPath())) {
            int equals = line.indexOf('=');
            if (equals > 0 && line.startsWith("GGML_HEXAGON_")) {
                environment.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                applied++;
            }
        }
        return MapsKt.mapOf(new Pair("enabled", applied > 0), new Pair("reason", applied > 0 ? "profile" : "empty_profile"), new Pair("variables", applied));
    }
}
