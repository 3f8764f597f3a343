// Stand-in for the Flutter engine: no renderer and no Dart VM, only the messenger on which channels are registered and the lifecycle listeners.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final List<EngineLifecycleListener> listeners = new ArrayList<>();
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public DartExecutor getDartExecutor() { return dartExecutor; }

    public void addEngineLifecycleListener(EngineLifecycleListener listener) { listeners.add(listener); }

    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        for (EngineLifecycleListener listener : new ArrayList<>(listeners)) listener.onEngineWillDestroy();
    }

    public interface EngineLifecycleListener {
        void onPreEngineRestart();

        void onEngineWillDestroy();
    }
}
