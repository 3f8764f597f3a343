// Stand-in for webview_flutter_android's merged pigeon reply adapter (invented name app.bridge.ReplyWrapper).
package app.bridge;

public class ReplyWrapper {
    public final int kind;
    public final Object callback;

    public ReplyWrapper(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
