package tasks;

import io.flutter.plugin.common.MethodChannel;

/** Kind 3 answers an update install that was handed to the installer: true, on the UI thread. */
public final class RunnableTask implements Runnable {
    public final MethodChannel.Result result;
    public final int kind;

    public RunnableTask(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        result.success(Boolean.TRUE);
    }
}
