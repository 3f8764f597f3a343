// Stand-in for Flutter's FlutterFragmentActivity: onCreate builds the FlutterFragment with the engine that getCachedEngineId names (or a new one) and calls configureFlutterEngine; onDestroy calls cleanUpFlutterEngine and destroys an engine that the fragment owns.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterFragmentActivity extends FragmentActivity {
    public static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";

    /** Public here; in the embedding it is private. */
    public FlutterFragment flutterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterFragment fragment = new FlutterFragment();
        Bundle args = new Bundle();
        String cachedEngineId = getCachedEngineId();
        if (cachedEngineId != null) args.putString(FlutterFragment.ARG_CACHED_ENGINE_ID, cachedEngineId);
        args.putBoolean(FlutterFragment.ARG_DESTROY_ENGINE_WITH_FRAGMENT,
            cachedEngineId == null || shouldDestroyEngineWithHost());
        fragment.setArguments(args);
        FlutterEngine engine = cachedEngineId == null ? null : FlutterEngineCache.getInstance().get(cachedEngineId);
        if (engine == null) engine = provideFlutterEngine(this);
        if (engine != null) {
            fragment.engineInjected = true;
        } else {
            engine = new FlutterEngine(getApplicationContext());
            engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
        fragment.engine = engine;
        flutterFragment = fragment;
        getSupportFragmentManager().add(fragment, TAG_FLUTTER_FRAGMENT);
        configureFlutterEngine(engine);
    }

    @Override
    protected void onDestroy() {
        FlutterFragment fragment = flutterFragment;
        if (fragment != null && fragment.engine != null) {
            cleanUpFlutterEngine(fragment.engine);
            if (fragment.shouldDestroyEngineWithHost()) fragment.engine.destroy();
            getSupportFragmentManager().remove(fragment);
        }
        super.onDestroy();
    }

    public FlutterEngine provideFlutterEngine(Context context) { return null; }

    public void configureFlutterEngine(FlutterEngine flutterEngine) { }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) { }

    public String getCachedEngineId() { return getIntent().getStringExtra(FlutterFragment.ARG_CACHED_ENGINE_ID); }

    public boolean shouldDestroyEngineWithHost() { return getCachedEngineId() == null; }
}
