package app.runtime;

import java.util.Map;

/**
 * The model files an image job needs, as paths relative to the models directory: the main
 * model and its companions by role (taesd, vae, llm, tae, t5xxl, lora).
 */
public final class ModelSet {
    public final String main;
    public final Map<String, String> companions;

    public ModelSet(String main, Map<String, String> companions) {
        this.main = main;
        this.companions = companions;
    }
}
