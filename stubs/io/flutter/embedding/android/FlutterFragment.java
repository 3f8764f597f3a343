// Stand-in for Flutter's FlutterFragment: it takes its engine from the cache (argument cached_engine_id) or creates one, and tells whether the host injected it.
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragment extends Fragment {
    public static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    public static final String ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment";

    FlutterEngine engine;
    boolean engineInjected;

    public FlutterEngine getFlutterEngine() { return engine; }

    /** Public here; in the embedding it is package-private. */
    public boolean isFlutterEngineInjected() { return engineInjected; }

    public String getCachedEngineId() {
        Bundle args = getArguments();
        return args == null ? null : args.getString(ARG_CACHED_ENGINE_ID, null);
    }

    public boolean shouldDestroyEngineWithHost() {
        Bundle args = getArguments();
        boolean fallback = getCachedEngineId() == null;
        return args == null ? fallback : args.getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, fallback);
    }
}
