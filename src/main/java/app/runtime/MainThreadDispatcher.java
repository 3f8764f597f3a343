package app.runtime;

import java.util.List;

import dispatch.StreamDrainer;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Posts each value to the listener on a main-thread handler: kind 0 takes a
 * List, any other kind a {@link MicPermissionState}.
 */
public final class MainThreadDispatcher implements Function1 {
    public final int kind;
    public final MethodChannel.Result listener;

    public MainThreadDispatcher(MethodChannel.Result listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public Object invoke(Object o) {
        // Kind 0 posts through BrowserGuard's handler, other kinds through MainBridge's. A value
        // of the wrong type throws ClassCastException on the calling thread, and nothing is
        // posted.
        switch (kind) {
            case 0: {
                List progressEvent = (List) o;
                BrowserGuard.mainHandler.post(
                        new StreamDrainer(12, listener, progressEvent));
                break;
            }
            default: {
                MicPermissionState event = (MicPermissionState) o;
                MainBridge.mainHandler.post(
                        new StreamDrainer(13, listener, event));
                break;
            }
        }

        return Unit.INSTANCE;
    }
}
