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
    /** Takes the recheck's pending post off the handler. */
    public final CallbackDispatcher unschedule;
    /** Runs a task on the background executor. */
    public final CallbackDispatcher runInBackground;
    /** The recheck's work. */
    public final SpriteTask work;

    /** Callback posted to the handler. */
    public final DispatchTask recheckTask;
    /** True while a recheck is scheduled on the handler - avoids stacking duplicate chains. */
    public boolean scheduled;
    public boolean paused;

    public DelayedRecheck(SpriteTask gate, BiFunctionDispatcher handler,
                          CallbackDispatcher unschedule, CallbackDispatcher runInBackground,
                          SpriteTask work) {
        this.gate = gate;
        this.handler = handler;
        this.unschedule = unschedule;
        this.runInBackground = runInBackground;
        this.work = work;
        this.recheckTask = new DispatchTask(24, this);
    }

    /** Schedules the recheck when the gate holds, removes it when it does not. */
    public final synchronized void updateSchedule() {
        // When the gate fails, a pending recheck is taken off the handler, and scheduled is cleared
        // even if nothing was pending.
        if (!(Boolean) gate.invoke()) {
            if (scheduled) unschedule.invoke(recheckTask);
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
