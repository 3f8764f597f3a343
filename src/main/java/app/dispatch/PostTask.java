package app.dispatch;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Ref;

/**
 * Asks the Dart side, on the main thread, for one file of a published site ("site_request" with
 * {view_id, site, path, method, range, kind}). The reply map lands in result; any reply, an error
 * included, releases the waiting WebView thread.
 */
public final class PostTask implements Runnable {
    public final MethodChannel channel;
    public final Map<String, Object> params;
    public final CountDownLatch latch;
    public final Ref.ObjectRef result;

    public PostTask(MethodChannel channel, Map<String, Object> params, CountDownLatch latch, Ref.ObjectRef result) {
        this.channel = channel;
        this.params = params;
        this.latch = latch;
        this.result = result;
    }

    @Override
    public void run() {
        channel.invokeMethod("site_request", params, new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                result.element = value instanceof Map ? value : null;
                latch.countDown();
            }

            @Override
            public void error(String code, String message, Object details) {
                latch.countDown();
            }

            @Override
            public void notImplemented() {
                latch.countDown();
            }
        });
    }
}
