package app.runtime;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * The Vulkan expert projection runtime. This build packages no qualified projection runtime, so
 * a projection launch is refused as unsupported before anything starts.
 */
public final class VulkanProjectionSupport {
    private VulkanProjectionSupport() {
    }

    public static void prepare(LlmSpec spec) {
        throw new IllegalArgumentException("Vulkan projection runtime is not packaged in this build");
    }

    public static void probeForLaunch(String modelSha256, long modelBytes, GgufTensorSelection tensor) {
        throw new IllegalArgumentException("Vulkan projection runtime is not packaged in this build");
    }

    public static Map installRuntime(Map environment, File runtimeDir, Function1 cancel) {
        throw new IllegalArgumentException("Vulkan projection runtime is not packaged in this build");
    }

    /** The projection runtime's default settings; none while it is not packaged. */
    public static final Map defaults = java.util.Collections.emptyMap();

    public static void start(File runtimeDir, kotlin.jvm.functions.Function0 cancel, Map settings) {
        throw new IllegalArgumentException("Vulkan projection runtime is not packaged in this build");
    }

    public static long adjustBudget(long needBytes) {
        throw new IllegalArgumentException("Vulkan projection runtime is not packaged in this build");
    }

    public static CodecRules modelFor(String modelSha256, long modelBytes, GgufTensorSelection tensor) {
        throw new IllegalArgumentException("Vulkan projection runtime is not packaged in this build");
    }

    /** Drops inherited Vulkan loader settings, so only this launch's own apply. */
    public static void configureEnvironment(Map<String, String> environment) {
        for (String key : new ArrayList<>(environment.keySet())) {
            if (key.startsWith("GGML_VK_") || key.startsWith("VK_")) {
                environment.remove(key);
            }
        }
    }
}
