// Stand-in for webview_flutter_android's ValueCallback lambdas: hand the value on as a successful outcome.
package app.bridge;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

public final class ValueCallbackAdapter implements ValueCallback {
    public final int kind;
    public final Function1 callback;

    public ValueCallbackAdapter(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(Object value) {
        callback.invoke(new ImageCloseListener(value, null));
    }
}
