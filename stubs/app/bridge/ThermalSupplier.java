// Stand-in for webview_flutter_android's merged pigeon reply adapters: turn Dart's reply into a kotlin.Result value for the callback.
package app.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ThermalSupplier implements BasicMessageChannel.Reply<Object> {
    public final int kind;
    public final Function1 callback;

    public ThermalSupplier(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void reply(Object response) {
        if (response instanceof List && ((List) response).size() > 1) {
            List list = (List) response;
            callback.invoke(ResultKt.createFailure(new FlutterError((String) list.get(0), (String) list.get(1), list.get(2))));
        } else if (response instanceof List) {
            callback.invoke(Unit.INSTANCE);
        } else {
            callback.invoke(ResultKt.createFailure(new FlutterError("channel-error", "Unable to establish connection on channel.", "")));
        }
    }
}
