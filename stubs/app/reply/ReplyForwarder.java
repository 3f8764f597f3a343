// Stand-in for webview_flutter_android's merged pigeon reply lambdas: answer Dart with a call's outcome.
package app.reply;

import java.util.Arrays;
import java.util.Collections;

import app.bridge.FlutterError;
import app.bridge.ImageCloseListener;
import io.flutter.plugin.common.BasicMessageChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ReplyForwarder implements Function1<ImageCloseListener, Unit> {
    public final BasicMessageChannel.Reply reply;
    public final int kind;

    public ReplyForwarder(BasicMessageChannel.Reply reply, int kind) {
        this.reply = reply;
        this.kind = kind;
    }

    @Override
    public Unit invoke(ImageCloseListener outcome) {
        if (outcome.isFailure) {
            Throwable e = outcome.error;
            if (e instanceof FlutterError) {
                FlutterError error = (FlutterError) e;
                reply.reply(Arrays.asList(error.code, error.message, error.details));
            } else {
                reply.reply(Arrays.asList(e.getClass().getSimpleName(), e.toString(),
                    "Cause: " + e.getCause() + ", Stacktrace: " + android.util.Log.getStackTraceString(e)));
            }
        } else {
            reply.reply(Collections.singletonList(outcome.value));
        }
        return Unit.INSTANCE;
    }
}
