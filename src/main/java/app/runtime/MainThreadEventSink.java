package app.runtime;

import android.os.Handler;
import android.os.Looper;

import dispatch.StreamDrainer;
import io.flutter.plugin.common.EventChannel;

/**
 * Holds the current sink (volatile, set on listen and cleared on cancel) and
 * posts events through a main-looper handler.
 */
public final class MainThreadEventSink implements EventChannel.StreamHandler {
    /**
     * Volatile because onListen and onCancel may run on a thread other than the one draining
     * posted events.
     */
    public volatile EventChannel.EventSink sink;
    public final String channel;
    public final Handler handler;

    public MainThreadEventSink(String channel) {
        this.channel = channel;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void onCancel(Object arguments) {
        this.sink = null;
    }

    public void postEvent(Object event) {
        // Posting does not check sink, so events posted before onListen or after onCancel still
        // reach the handler.
        handler.post(new StreamDrainer(22, this, event));
    }

    /** The name most callers use for postEvent. */
    public void emit(Object event) {
        postEvent(event);
    }
}
