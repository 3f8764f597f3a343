// Stand-in for webview_flutter_android's ProxyApiRegistrar (the members the code calls).
package player;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public class ProxyApiRegistrar {
    public final BinaryMessenger messenger;
    public final Object instanceManager;
    public final MessageCodec<Object> codec;
    public maps.ThermalStatusListenerAdapter<Object, surfaces.SurfaceEntry> entries;

    public ProxyApiRegistrar(BinaryMessenger messenger, Object instanceManager, MessageCodec<Object> codec) {
        this.messenger = messenger;
        this.instanceManager = instanceManager;
        this.codec = codec;
    }

    public MessageCodec<Object> getCodec() {
        return codec;
    }

    /** Errors that cannot be answered to Dart are logged. */
    public static void reportError(Throwable error) {
        android.util.Log.e("PigeonProxyApiRegistrar", error.getClass().getSimpleName() + ", Message: " + error.getMessage(), error);
    }

    /** The codec under the pigeon code's other name for it; the stand-in has none. */
    public messaging.CodecHandle codec() {
        return null;
    }
}
