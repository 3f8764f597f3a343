package app.logits;

import app.runtime.ObserverLibrary;

import java.io.File;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/** Preloads the pinned numeric logits observer into the server, which then logs sprite_logits_numeric rows. */
public final class LogitsObserverInstaller {
    public static final String LIBRARY = "libsprite_logits_observer.so";
    public static final String SHA256 = "90535f641009b5a6388bfeeaf5f89aaf2dc4b5e2db1d813c8f6a445c3754d0ee";

    private LogitsObserverInstaller() {
    }

    public static void install(Map<String, String> environment, File runtimeDir, Function1 cancel) throws Exception {
        ObserverLibrary.preload(environment, new File(runtimeDir, LIBRARY), SHA256, cancel);
        environment.put("SPRITE_LOGITS_NUMERIC", "1");
    }
}
