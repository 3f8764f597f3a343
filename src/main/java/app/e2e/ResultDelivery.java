package app.e2e;

import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Map;

/**
 * Mode 0 comes from the (result, callback) constructor and checks for noResult; mode 1 comes from
 * the (callback, map) constructor and always passes the result to success.
 */
public final class ResultDelivery implements Runnable {
    public final int mode;
    public final Result callback;
    public final Object result;

    public ResultDelivery(Result callback, Map result) {
        mode = 1;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // noResult stands for a method that was not handled
                if (result == E2eBridge.noResult) {
                    callback.notImplemented();
                } else {
                    callback.success(result);
                }
                break;
            default:
                callback.success(result);
        }
    }

    public ResultDelivery(Object result, Result callback) {
        mode = 0;
        this.result = result;
        this.callback = callback;
    }
}
