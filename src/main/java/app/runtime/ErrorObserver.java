package app.runtime;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Watches a Vulkan projection launch: whether its runtime was bound and whether the server's log
 * confirmed the projection device.
 */
public final class ErrorObserver {
    public boolean launchProbed;
    public boolean probeBlocked;
    public boolean probeRepeated;
    public Map runtime;
    public boolean deviceConfirmed;
    public String lastError;

    public synchronized void bind(Map runtime) {
        this.runtime = runtime;
    }

    public synchronized void onError(String line) {
        if (line.contains("ggml_vulkan: Found") || line.contains("Vulkan0")) {
            deviceConfirmed = true;
        }
        if (line.contains("ggml_vulkan") && line.toLowerCase().contains("error")) {
            lastError = line.length() > 256 ? line.substring(0, 256) : line;
        }
    }

    public synchronized boolean isVerified() {
        return runtime != null && deviceConfirmed && lastError == null;
    }

    public synchronized Map snapshot() {
        return MapsKt.mapOf(
                new Pair("launchProbed", launchProbed),
                new Pair("probeRepeated", probeRepeated),
                new Pair("runtime", runtime),
                new Pair("deviceConfirmed", deviceConfirmed),
                new Pair("lastError", lastError));
    }

    /** snapshot() under the name SpriteMethodHandler's status call uses. */
    public final Map toMap() {
        return snapshot();
    }
}
