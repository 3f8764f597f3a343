package app.sprite;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

import app.runtime.ModelSet;
import app.runtime.SdSpec;

/**
 * Helpers of the image jobs. The companion files of a profile sit beside its main model, in the
 * same directory under the models directory.
 */
public final class SpriteSupport {
    /** The LoRA the video profile names in its prompt. */
    public static final String VIDEO_LORA = "wan21_self_forcing_dmd_1_3b_lora";

    private SpriteSupport() {
    }

    public static ModelSet resolveModels(SdSpec spec) {
        String main = spec.modelRelPath;
        int slash = main.lastIndexOf('/');
        String dir = slash >= 0 ? main.substring(0, slash + 1) : "";
        LinkedHashMap<String, String> companions = new LinkedHashMap<>();
        switch (spec.profile) {
            case "video":
                companions.put("tae", dir + "tae.safetensors");
                companions.put("t5xxl", dir + "umt5_xxl.gguf");
                companions.put("lora", dir + "lora/" + VIDEO_LORA + ".safetensors");
                break;
            case "quality":
            case "edit":
                companions.put("vae", dir + "vae.safetensors");
                companions.put("llm", dir + "text_encoder.gguf");
                break;
            case "sketch":
                break;
            default:
                companions.put("taesd", dir + "taesd.safetensors");
                break;
        }
        return new ModelSet(main, companions);
    }

    /** SpriteRuntime2's name for resolveModels. */
    public static ModelSet resolveFiles(SdSpec spec) {
        return resolveModels(spec);
    }

    /** A number as the sd program reads it: 7.0 gives "7", 4.50 gives "4.5". */
    public static String formatDecimal(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
