package engine;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.lang.ref.Reference;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The engine kept under "sprite_main" across screens. keepActive marks a pending release: once no
 * activity is attached, process() takes the engine out of the cache and destroys it. sync() tells
 * the runtime whether a kept engine is attached.
 */
public final class SpriteSession {
    private static final String ENGINE_ID = "sprite_main";

    public final Object lock;
    public final Function1 destroyEngine;
    public final Function1 setAttached;
    public final Function0 onReleased;
    public final Function1 dispatcher;
    public final Function1 log;
    public volatile boolean keepActive;
    public volatile Reference<Activity> attachedActivity;

    public SpriteSession(Object lock, Function1 destroyEngine, Function1 setAttached, Function0 onReleased,
                         Function1 dispatcher, Function1 log) {
        this.lock = lock;
        this.destroyEngine = destroyEngine;
        this.setAttached = setAttached;
        this.onReleased = onReleased;
        this.dispatcher = dispatcher;
        this.log = log;
    }

    public void sync() {
        boolean kept;
        synchronized (lock) {
            kept = !keepActive && FlutterEngineCache.getInstance().get(ENGINE_ID) != null;
        }
        setAttached.invoke(kept);
    }

    /** Runs on the main thread: releases the kept engine when a release is pending and no screen holds it. */
    public void process() {
        FlutterEngine engine;
        synchronized (lock) {
            Reference<Activity> attached = attachedActivity;
            if (!keepActive || (attached != null && attached.get() != null)) return;
            engine = FlutterEngineCache.getInstance().get(ENGINE_ID);
            if (engine == null) return;
            FlutterEngineCache.getInstance().remove(ENGINE_ID);
            keepActive = false;
        }
        log.invoke("Released the kept engine");
        destroyEngine.invoke(engine);
        onReleased.invoke();
    }
}
