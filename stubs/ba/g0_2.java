// Stand-in for webview_flutter pigeon API registrar (R8 name ba.g0_2): u = instance manager, t = messenger, j() = codec.
package ba;

public class g0_2 {
    public Object u = new ea.c_2();
    public Object t;
    public Object w = new kotlin.collections.ArrayDeque();

    public io.flutter.plugin.common.MessageCodec j() {
        return null;
    }
}
