package handlers;

import app.runtime.MainBridge;
import app.sprite.ModelStore;
import app.vault.SpriteTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Kind 3 serves sprite/model_derivatives (inspect, prepare, status, cancel) on the model
 * derivatives store. Without the on-device runtime every call answers unavailable. The store's
 * argument checks throw IllegalArgumentException: "unknown_job" answers unknown_job, any other
 * bad_args with the message.
 */
public final class ModelChannelHandler implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final boolean available;

    public ModelChannelHandler(int kind, boolean available) {
        this.kind = kind;
        this.available = available;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        ModelStore derivatives = MainBridge.modelDerivatives;
        if (!available || derivatives == null) {
            result.error("unavailable", "On-device models are not available on this device.", null);
            return;
        }
        try {
            new SpriteTask(call, derivatives, result, 6).invoke();
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            result.error("unknown_job".equals(message) ? "unknown_job" : "bad_args", message, null);
        }
    }
}
