package app.runtime;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ModelHashes {
    public static final kotlin.text.Regex idPattern = new kotlin.text.Regex("[a-z0-9_.-]{1,64}");
    public static final kotlin.text.Regex sha256HexPattern = new kotlin.text.Regex("[0-9a-f]{64}");

    public static final String hashValues(List list) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            for (Object item : list) {
                String text;
                if (item == null || (text = item.toString()) == null) {
                    text = "<none>";
                }
                byte[] bytes = text.getBytes(kotlin.text.Charsets.UTF_8);
                // Each value is preceded by its byte length.
                byte[] lengthPrefix = (bytes.length + ":").getBytes(kotlin.text.Charsets.US_ASCII);
                // The byte-length prefix keeps boundaries distinct. ["ab","c"] feeds "2:ab1:c" and
                // ["a","bc"] feeds "1:a2:bc". The length counts encoded bytes, not characters.
                messageDigest.update(lengthPrefix);
                messageDigest.update(bytes);
            }
            byte[] digest = messageDigest.digest();
            return kotlin.collections.ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02x", b));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only the five listed modes are accepted. "hvx" sets GGML_HEXAGON_GDN_SELECT to 1. Both
     * fallbacks set it to 0. "upstream" and "not_applicable" return kotlin.collections.MapsKt.emptyMap().
     */
    public static final Map gdnSelectEnv(String mode) {
        if (!kotlin.collections.ArraysKt.toSet(new String[]{"hvx", "cpu_fallback", "gpu_fallback", "upstream", "not_applicable"}).contains(mode)) {
            throw new IllegalArgumentException("Invalid GDN mode");
        }
        // The hash only narrows the choice. equals confirms the mode, so a colliding string still
        // falls to kotlin.collections.MapsKt.emptyMap().
        int modeHash = mode.hashCode();
        if (modeHash == -166284391) {
            if (!mode.equals("cpu_fallback")) {
                return kotlin.collections.MapsKt.emptyMap();
            }
        } else if (modeHash == 103722) {
            if (mode.equals("hvx")) {
                Map<String, String> hvxEnv = Collections.singletonMap("GGML_HEXAGON_GDN_SELECT", "1");
                return hvxEnv;
            }
            return kotlin.collections.MapsKt.emptyMap();
        } else if (modeHash != 350046485 || !mode.equals("gpu_fallback")) {
            return kotlin.collections.MapsKt.emptyMap();
        }
        Map<String, String> fallbackEnv = Collections.singletonMap("GGML_HEXAGON_GDN_SELECT", "0");
        return fallbackEnv;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
