package app.runtime;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a channel call on the main thread once a job that may finish on another thread is
 * done: an error when one is given, else the value. kind only tells the callers apart.
 */
public final class ResultPoster {
    public final MethodChannel.Result result;
    public final int kind;

    public ResultPoster(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    public void deliver(Object value, CatalogException error) {
        MainBridge.mainHandler.post(() -> {
            if (error != null) {
                result.error(error.code, error.getMessage(), error.details);
            } else {
                result.success(value);
            }
        });
    }
}
