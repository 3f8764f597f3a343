package app.prefill;

import app.runtime.LlmPlacement;
import app.runtime.LlmSpec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** The prefill settings asked for, and those the server reported on its log while loading. */
public final class PrefillSettings {
    private static final Pattern SETTING = Pattern.compile("\\b(n_batch|n_ubatch|n_threads|n_threads_batch)\\s*=\\s*([0-9]+)\\b");
    public final LlmSpec spec;
    public final LlmPlacement placement;
    public final Map values = new LinkedHashMap();

    public PrefillSettings(LlmSpec spec, LlmPlacement placement) {
        this.spec = spec;
        this.placement = placement;
    }

    public void accept(String line) {
        Matcher matcher = SETTING.matcher(line);
        while (matcher.find()) {
            synchronized (this) {
                values.put(matcher.group(1), Long.parseLong(matcher.group(2)));
            }
        }
    }

    public synchronized Map snapshot() {
        return MapsKt.mapOf(
                new Pair("requestedMicrobatch", spec.prefillMicrobatch),
                new Pair("requestedBatchThreads", spec.batchThreads),
                new Pair("threads", placement.threads),
                new Pair("reported", new LinkedHashMap(values)));
    }

    /** snapshot() under the name SpriteMethodHandler's status call uses. */
    public Map settingsMap() {
        return snapshot();
    }
}
