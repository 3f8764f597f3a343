package app.gdn;

import app.runtime.ObserverLibrary;

import java.io.File;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/** Preloads the pinned GDN placement observer into the server, which then logs sprite_gdn_placement rows. */
public final class GdnObserverInstaller {
    public static final String LIBRARY = "libsprite_gdn_observer.so";
    public static final String SHA256 = "3ba9587a4ed06a4be7d2a823d3d788cb6dd6569dcb1c4f8ffc053ab950040ae9";

    private GdnObserverInstaller() {
    }

    public static void install(Map<String, String> environment, File runtimeDir, Function1 cancel) throws Exception {
        ObserverLibrary.preload(environment, new File(runtimeDir, LIBRARY), SHA256, cancel);
        environment.put("SPRITE_GDN_PLACEMENT", "1");
    }
}
