package restart;

import android.util.Log;

import app.runtime.LlamaServerProcess;
import app.runtime.SpriteRuntime2;
import app.runtime.Ticket;
import kotlin.jvm.functions.Function0;

/**
 * Starts an engine again with the settings it had when it exited (SpriteRestartTask runs this
 * under the state gate, so a stop in between cancels it). A start already under way is joined.
 */
public final class RestartAction implements Function0 {
    public final String engineId;
    public final int exitCode;
    public final LlamaServerProcess engine;
    public final Ticket ticket;
    public final int kind;

    public RestartAction(String engineId, int exitCode, LlamaServerProcess engine, Ticket ticket, int kind) {
        this.engineId = engineId;
        this.exitCode = exitCode;
        this.engine = engine;
        this.ticket = ticket;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        Log.i("SpriteRuntime", "restarting " + engineId + " after exit " + exitCode);
        return SpriteRuntime2.startOrJoin(engine.spec, 180, "auto-restart", true, ticket);
    }
}
