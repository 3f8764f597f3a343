package tasks;

import app.bridge2.NetworkMonitor;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

/**
 * Kind 23 delivers a network snapshot to the monitor's current listener on the main thread. A
 * snapshot equal to the last one delivered is dropped, so the listener hears only changes.
 */
public final class MapDispatchTask implements Runnable {
    public final int kind;
    public final Map event;
    public final NetworkMonitor monitor;

    public MapDispatchTask(int kind, Map event, NetworkMonitor monitor) {
        this.kind = kind;
        this.event = event;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        EventChannel.EventSink listener = monitor.listener;
        if (listener == null || event.equals(monitor.lastState)) return;
        monitor.lastState = event;
        listener.success(event);
    }
}
