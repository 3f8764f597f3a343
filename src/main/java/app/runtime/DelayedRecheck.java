package app.runtime;

import app.dispatch.DispatchTask;
import app.vault.BiFunctionDispatcher;

/**
 * Posts a delayed recheck while a condition holds and cancels it once the condition no longer holds.
 */
public final class DelayedRecheck {
    /** Condition checked on every update. */
    public final SpriteTask gate;
    public final BiFunctionDispatcher handler;
    public final CallbackDispatcher dispatchTarget;
    public final CallbackDispatcher removeTarget;
    public final SpriteTask auxGate;

    /** Callback posted to the handler. */
    public final DispatchTask recheckTask;
    /** True while a recheck is scheduled on the handler - avoids stacking duplicate chains. */
    public boolean scheduled;
    public boolean paused;

    public DelayedRecheck(SpriteTask gate, BiFunctionDispatcher handler,
                          CallbackDispatcher dispatchTarget, CallbackDispatcher removeTarget,
                          SpriteTask auxGate) {
        this.gate = gate;
        this.handler = handler;
        this.dispatchTarget = dispatchTarget;
        this.removeTarget = removeTarget;
        this.auxGate = auxGate;
        this.recheckTask = new DispatchTask(24, this);
    }

    /** Schedules the recheck when the gate holds, removes it when it does not. */
    public final synchronized void updateSchedule() {
        // When the gate fails, a pending recheck goes to dispatchTarget, and scheduled is cleared
        // even if nothing was pending.
        if (!(Boolean) gate.invoke()) {
            if (scheduled) dispatchTarget.invoke(recheckTask);
            scheduled = false;
            return;
        }
        // Pausing blocks new schedules but leaves an already pending recheck in place.
        if (paused || scheduled) return;
        scheduled = true;
        // The recheck runs 5,000 ms after scheduling.
        handler.invoke(recheckTask, 5_000L);
    }
}
