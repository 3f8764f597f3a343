package app.runtime;

import kotlin.jvm.functions.Function0;

/** A reading taken from the monitor when invoked: kind 0 the Android thermal status, kind 1 the thermal headroom. */
public final class DeferredValue implements Function0 {
    public final ThermalMonitor monitor;
    public final int kind;

    public DeferredValue(ThermalMonitor monitor, int kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return kind == 0 ? monitor.currentThermalStatus() : ThermalMonitor.readThermalHeadroom(monitor);
    }
}
