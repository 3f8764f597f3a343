package app.runtime;

import io.flutter.plugin.common.MethodChannel;

/** Carries a channel reply to the worker that answers it. */
public final class ResultRelay {
    public final MethodChannel.Result result;
    public final int kind;

    public ResultRelay(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }
}
