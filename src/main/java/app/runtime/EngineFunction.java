package app.runtime;

import kotlin.jvm.functions.Function0;

/** Kind 9, run under the state gate when a start joins an engine that is already running: its description while it still runs. */
public final class EngineFunction implements Function0 {
    public final LlamaServerProcess engine;
    public final int kind;

    public EngineFunction(LlamaServerProcess engine, int kind) {
        this.engine = engine;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (engine.stopRequested || !engine.isProcessAlive()) {
            throw new CatalogException("cancelled", engine.spec.engineId + " stopped before it could be reused");
        }
        return SpriteRuntime2.describeEngine(engine);
    }
}
