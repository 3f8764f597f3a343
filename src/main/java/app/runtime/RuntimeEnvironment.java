package app.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The runtime settings (GGML_*, LLAMA_*, SPRITE_*) in this app process's environment, which a
 * child process would inherit unless its launch changes them.
 */
public final class RuntimeEnvironment {
    private RuntimeEnvironment() {
    }

    public static Map<String, String> snapshot() {
        LinkedHashMap<String, String> settings = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("GGML_") || key.startsWith("LLAMA_") || key.startsWith("SPRITE_")) {
                settings.put(key, entry.getValue());
            }
        }
        return settings;
    }
}
